/*
 * Forwards the register id carried by a broadcast to the PushMan given at construction; the
 * receiver keeps no other state.
 */
package bridavex.swiftconnection.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the register id broadcast (GooglePush.ACTION_GCM_REGISTER, extra GooglePush.GCM_REGISTER_ID) and hands
 * it to its PushMan.
 */
public class GooglePushBroadcastReceiver extends BroadcastReceiver {
    private final PushMan m_pushMan;

    public GooglePushBroadcastReceiver(PushMan p_pushMan) {
        m_pushMan = p_pushMan;
    }

    @Override
    public void onReceive(Context p_context, Intent p_intent) {
        // Null intents and other actions are ignored; if the extra is absent, getStringExtra
        // yields null and that null is passed on.
        if (p_intent != null && GooglePush.ACTION_GCM_REGISTER.equals(p_intent.getAction())) {
            m_pushMan.setRegisterId(p_intent.getStringExtra(GooglePush.GCM_REGISTER_ID));
        }
    }
}

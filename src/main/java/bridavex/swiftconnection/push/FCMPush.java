package bridavex.swiftconnection.push;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

/**
 * FCM push notification receiving service.
 *
 */
public class FCMPush extends PushMan
{
    /**
     * Log tag.
     */
    final static String TAG = "__FCMPush__";

    /**
     * A reference to the activity context that this instance is bound to.
     */
    private Context m_context;

    /**
     * A reference to the receiver which geting the broadcast from GCM. */
    private GooglePushBroadcastReceiver m_receiver;

    /**
     * A reference to the preference storage.
     */
    private PushPreference m_preference;

    /**
     * Class constructor.
     *
     * @param context
     *            The activity context that this instance is bound to.
     */
    public FCMPush(AppCompatActivity context) {
        super(context);

        m_context = context;
        m_receiver = new GooglePushBroadcastReceiver(this);
        // The receiver is registered as soon as the object is built; unregister() is the matching
        // release.
        m_context.registerReceiver(m_receiver,
                new IntentFilter(GooglePush.ACTION_GCM_REGISTER));
    }

    @Override
    public void register() {
        // The register id is read from stored preferences; no network request is made.
        m_preference = new PushPreference(m_context);
        String registerId = m_preference.getRegisterId();
        Log.d(TAG, "[register] " + registerId);
        setRegisterId(registerId);
    }

    @Override
    public void unregister() {
        // unregisterReceiver throws when the receiver is not registered, for example on a second
        // call; that is only logged.
        try {
            m_context.unregisterReceiver(m_receiver);
        } catch (Exception e) {
            Log.w(TAG, "[unregister] " + e.getMessage());
        }
    }

    @Override
    public PushType getType() {
        return PushType.GOOGLE;
    }

    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();
    }
}

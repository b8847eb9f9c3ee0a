package bridavex.swiftconnection.push;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

/**
 * GCM push notification receiving service.
 *
 */
public class GooglePush extends PushMan
{
    /**
     * Log tag.
     */
    final static String TAG = "__GooglePush__";
    
    /**
     * The broadcast action string.
     */
    public static String ACTION_GCM_REGISTER = "ACTION_GCM_REGISTER";
    
    /**
     * The register Id of shared preference.
     */
    public static String GCM_REGISTER_ID = "gcm_r_id";
    
    /**
     * A reference to the receiver which geting the broadcast from GCM. */
    private GooglePushBroadcastReceiver m_receiver;

    /**
     * A reference to the activity context that this instance is bound to.
     */
    private Context m_context;
    
    /**
     * The Lock Object.
     */
    private Object m_lock = new Object();


    /**
     * Class constructor.
     * 
     * @param context
     *            The activity context that this instance is bound to.
     */
    public GooglePush(AppCompatActivity context) {
        super(context);

        m_receiver = new GooglePushBroadcastReceiver(this);

        m_context = context;
        // The receiver is registered as soon as the object is built; unregister() is the matching
        // release.
        m_context.registerReceiver(m_receiver, new IntentFilter(
                GooglePush.ACTION_GCM_REGISTER));
    }

    /**
     * Help checking Registration Id in GCM.
     */
    private void asyncFetchRegisterId() {
        // Each call starts a new thread; m_lock serializes the checks when register and
        // onNetworkConnected run close together.
        new Thread() {
            @Override
            public void run() {
                Log.d(TAG, "[asyncFetchRegisterId] ");
                
                synchronized (m_lock) {
                    // The thread returns at once when an id is already set or the network is down.
                    if (null != m_registerId) {
                        Log.w(TAG, "[asyncFetchRegisterId] registerId is ready");
                        return;
                    }

                    if (!isNetworkConnected()) {
                        Log.w(TAG, "[asyncFetchRegisterId] network is disconnected");
                        return;
                    }

                    // no registration request is made here
                }
            }
        }.start();
    }

    @Override
    public void register() {
        Log.d(TAG, "[register]");
        asyncFetchRegisterId();
    }

    @Override
    public void unregister() {
        try {
            // unregisterReceiver throws when the receiver is not registered, for example on a
            // second call; that is only logged.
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
        
        // A fetch starts only while no register id is known, so later reconnects do not start more
        // threads.
        if(null == getRegisterId()){
            asyncFetchRegisterId();
        }
    }
}

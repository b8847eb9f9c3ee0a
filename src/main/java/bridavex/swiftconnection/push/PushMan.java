/*
 * Base for push clients that hold a registration id and react to connectivity changes. The
 * constructor registers the object as a connectivity receiver on the activity. onReceive then
 * routes each broadcast to two hooks, which do nothing unless a subclass overrides them.
 * Subclasses supply getType, register and unregister.
 */
package bridavex.swiftconnection.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public abstract class PushMan extends BroadcastReceiver{

    final String TAG = "__PushMan__";

    protected String m_registerId;
    protected AppCompatActivity m_context;
    protected ConnectivityManager m_cm;

    protected PushMan(AppCompatActivity p_context){
        m_context = p_context;
        m_cm = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        m_context.registerReceiver(this,filter);
    }

    /**
     * The setter and getRegisterId share this object's lock, so a reader sees the id last set. The
     * id is null until the first call.
     */
    protected synchronized void setRegisterId(String p_registerId) {
        String y_msg = "[setRegisterId] " + p_registerId;
        Log.d(TAG, y_msg);
        m_registerId = p_registerId;
    }

    public synchronized String getRegisterId(){
        return m_registerId;
    }

    public abstract PushType getType();

    public abstract void register();

    public abstract void unregister();

    /**
     * Counts a network that is still connecting as connected, and returns false when there is no
     * active network.
     */
    public boolean isNetworkConnected() {
        boolean y_return = false;
        // test for connection
        NetworkInfo y_activeNetwork = m_cm.getActiveNetworkInfo();
        if (y_activeNetwork != null) {
            y_return = y_activeNetwork.isConnectedOrConnecting();
        }
        return y_return;
    }

    protected void onNetworkConnected(){

    }

    protected void onNetworkDisconnected(){

    }

    @Override
    public void onReceive(Context p_context, Intent p_intent) {
        if(p_intent == null || p_intent.getAction() == null)
            return;

        if(p_intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            NetworkInfo y_ni = p_intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // Unlike isNetworkConnected, a network that is only connecting reaches
            // onNetworkDisconnected here.
            if(y_ni.isConnected()){
                onNetworkConnected();
            }else{
                onNetworkDisconnected();
            }
        }
    }
}

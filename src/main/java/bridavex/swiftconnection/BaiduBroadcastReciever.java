/*
 * Receives a broadcast and reads a BaiduResultReceiver from its extras under a fixed key. When one
 * is present, it builds a result Bundle.
 */
package bridavex.swiftconnection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BaiduBroadcastReciever  extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Bundle b = intent.getExtras();
		 
		BaiduResultReceiver callback = (BaiduResultReceiver) b.getParcelable("bundle.broadcast.reciever.callback");
		 
		if (callback != null) 
		{
			Bundle resultData = new Bundle();
		}
	}
}

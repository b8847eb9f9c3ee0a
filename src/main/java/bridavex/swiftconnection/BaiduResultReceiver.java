/*
 * A plain ResultReceiver whose constructor's handler decides the thread that delivers results.
 */
package bridavex.swiftconnection;

import android.os.Handler;
import android.os.ResultReceiver;

/**
 * The callback a push broadcast carries (extra "bundle.broadcast.reciever.callback") for BaiduBroadcastReciever.
 */
public class BaiduResultReceiver extends ResultReceiver {
	public BaiduResultReceiver(Handler handler) {
		super(handler);
	}
}

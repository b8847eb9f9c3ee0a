/*
 * A popup button builds a time span centered on the playback time and opens BackupActivity with
 * it.
 */
package bridavex.swiftconnection;

import java.util.Calendar;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import bridavex.swiftconnection.Native.PeerSDK.Type.DateTime;
import bridavex.swiftconnection.widget.QuickAction.QuickAction;

/**
 * Popup of the playback screen: opens the backup screen with a default span around the playback time.
 */
public class PopupWindowBackup extends QuickAction {
	public static final String TAG = "__PopupWindowBackup__";

	public PopupWindowBackup(final Context context, int layoutID, final DateTime playTime) {
		super(context, layoutID);
		mRootView.findViewById(R.id.button_backup_open).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				Calendar c = Calendar.getInstance();
				// Clearing first leaves the milliseconds at zero instead of the current time's.
				c.clear();
				// Calendar months start at 0, so the DateTime month is lowered by one; the time is
				// taken in the device's default zone.
				c.set(playTime.getYear(), playTime.getMonth() - 1, playTime.getDay(),
						playTime.getHour(), playTime.getMinute(), playTime.getSecond());
				// The span starts half the default duration before the play time and ends half
				// after it, with the play time in its middle.
				long start = c.getTimeInMillis() - BackupActivity.DEFAULT_BACKUP_DURATION / 2;
				Intent intent = new Intent(context, BackupActivity.class);
				intent.putExtra(BackupActivity.TIMESET, new long[] { start, start + BackupActivity.DEFAULT_BACKUP_DURATION });
				context.startActivity(intent);
			}
		});
	}
}

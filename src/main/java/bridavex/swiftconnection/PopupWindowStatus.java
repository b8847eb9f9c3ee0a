/*
 * Builds one row per channel at construction, with a channel label and hidden LOSS and MOTION
 * markers. The update methods show or hide markers by channel index.
 */
package bridavex.swiftconnection;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bridavex.swiftconnection.widget.QuickAction.QuickAction;

/**
 * Popup of the live screen: a row per channel that marks its video loss and its motion.
 */
public class PopupWindowStatus extends QuickAction {
	public static final String TAG = "__PopupWindowStatus__";

	protected TextView[] mVideoLoss;
	protected TextView[] mMotion;

	public PopupWindowStatus(Context context, int layoutID, int count) {
		super(context, layoutID);
		ViewGroup rows = (ViewGroup) mRootView.findViewById(R.id.status_rows);
		mVideoLoss = new TextView[count];
		mMotion = new TextView[count];
		for (int ch = 0; ch < count; ch++) {
			LinearLayout row = new LinearLayout(context);
			// Labels count from 1, so index 0 shows "CH01".
			row.addView(newText(context, String.format("CH%02d", ch + 1), Color.WHITE));
			mVideoLoss[ch] = newText(context, "LOSS", Color.RED);
			mMotion[ch] = newText(context, "MOTION", Color.YELLOW);
			row.addView(mVideoLoss[ch]);
			row.addView(mMotion[ch]);
			rows.addView(row);
		}
	}

	private static TextView newText(Context context, String text, int color) {
		TextView t = new TextView(context);
		t.setText(text);
		t.setTextColor(color);
		t.setPadding(8, 4, 8, 4);
		// Only the white channel label starts visible; the markers wait for an update.
		if (color != Color.WHITE)
			t.setVisibility(View.INVISIBLE);
		return t;
	}

	private static void mark(TextView[] views, int[] active, int[] deactive) {
		// Indexes are 0-based and must be below count. Hiding runs after showing, so a channel in
		// both arrays ends hidden.
		for (int ch : active)
			views[ch].setVisibility(View.VISIBLE);
		for (int ch : deactive)
			views[ch].setVisibility(View.INVISIBLE);
	}

	public void updateChannelVideoLossStatus(int[] active, int[] deactive) {
		mark(mVideoLoss, active, deactive);
	}

	public void updateChannelMotionStatus(int[] active, int[] deactive) {
		mark(mMotion, active, deactive);
	}
}

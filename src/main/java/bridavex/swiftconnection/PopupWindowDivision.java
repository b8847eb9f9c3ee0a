/*
 * Four popup buttons switch the display screen's layout to 1, 4, 9 or 16 panes.
 */
package bridavex.swiftconnection;

import android.view.View;

import bridavex.swiftconnection.widget.QuickAction.QuickAction;

/**
 * Popup of the playback screen: 1x1, 2x2, 3x3 or 4x4 division, as the live screen's division buttons.
 */
public class PopupWindowDivision extends QuickAction {
	public static final String TAG = "__PopupWindowDivision__";

	public PopupWindowDivision(final DisplayActivity context, int layoutID) {
		super(context, layoutID);
		int[] ids = { R.id.button_division_1x1, R.id.button_division_2x2, R.id.button_division_3x3, R.id.button_division_4x4 };
		for (int i = 0; i < ids.length; i++) {
			// i of 0 to 3 gives 1, 4, 9 and 16 panes; final so the click listener can read it.
			final int divide = (i + 1) * (i + 1);
			mRootView.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
					context.gotoNextVisual(divide);
				}
			});
		}
	}
}

/*
 * Builds a channel-picking popup from the given layout. Up to four buttons, looked up by
 * consecutive IDs, are shown when their index is below count and hidden otherwise. Each shown
 * button stores its index in an ActionItemExtraHolder tag, and a click passes 9 and that index to
 * DisplayActivity.gotoNextVisual, then dismisses the popup.
 */
package bridavex.swiftconnection;

import android.view.View;
import android.widget.TextView;

import bridavex.swiftconnection.widget.QuickAction.QuickAction;

public class PopupWindow3x3Channels extends QuickAction 
{
	public static final String TAG = "__PopupWindow3x3Channels__";
	protected int mCount;
	public PopupWindow3x3Channels(final DisplayActivity context, int layoutID, int count) 
	{
		super(context, layoutID);
		mCount = count;
		
		/////////////////////////////////////////////////////////////////
		// Initialize for channel menu
		int loop = 4;
		int id = R.id.button__8ch_ch00; 
		// Only four buttons are shown or hidden, whatever mCount is above 4.
		for(int i = 0; i < loop; i++) {
			// 3x3 channel
			final TextView ch = (TextView) mRootView.findViewById(id + i);
			// With count 2, buttons 0 and 1 show, while 2 and 3 are GONE and take no layout space.
			final boolean isShow = (i < mCount);
			ch.setVisibility(isShow ? View.VISIBLE : View.GONE);
			if (isShow) {
				final ActionItemExtraHolder holder = new ActionItemExtraHolder(i);
				ch.setTag(holder);
				ch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// try to Change Mode
						ActionItemExtraHolder holder = (ActionItemExtraHolder) v.getTag();
						int index = holder.getIndex();
						context.gotoNextVisual(9, index);
						dismiss();
					}
				});
			}
		}
	}
}

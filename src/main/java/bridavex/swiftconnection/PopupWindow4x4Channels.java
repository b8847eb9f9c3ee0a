/*
 * Uses the same scheme as the 3x3 popup, but over two buttons starting at button___4x4_ch00. A
 * button shows when its index is below count and keeps that index in an ActionItemExtraHolder tag.
 * On click it passes 16 and the index to gotoNextVisual, then dismisses the popup.
 */
package bridavex.swiftconnection;

import android.view.View;
import android.widget.TextView;

import bridavex.swiftconnection.widget.QuickAction.QuickAction;

public class PopupWindow4x4Channels extends QuickAction 
{
	public static final String TAG = "__PopupWindow16Channels__";
	protected int mCount;
	public PopupWindow4x4Channels(final DisplayActivity context, int layoutID, int count) 
	{
		super(context, layoutID);
		mCount = count;
		
		/////////////////////////////////////////////////////////////////
		// Initialize for channel menu
		int loop = 2;
		int id = R.id.button___4x4_ch00; 
		// Only the first two buttons are handled; a count above 2 shows no more buttons.
		for(int i = 0; i < loop; i++) {
			// Looking up id + i assumes the buttons' resource IDs are consecutive integers; a
			// missing view comes back null, and setVisibility then throws.
			final TextView ch = (TextView) mRootView.findViewById(id + i);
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
						context.gotoNextVisual(16, index);
						dismiss();
					}
				});
			}
		}
	}
}

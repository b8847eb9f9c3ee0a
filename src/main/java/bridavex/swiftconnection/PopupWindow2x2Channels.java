/*
 * Builds the quad-view picker popup from 8 buttons with consecutive IDs starting at
 * R.id.button__quad_ch00. It shows the first count and hides the rest. A tap switches the activity
 * to divide 4 at the tapped index and closes the popup.
 */
package bridavex.swiftconnection;

import android.widget.TextView;

import bridavex.swiftconnection.widget.QuickAction.QuickAction;

public class PopupWindow2x2Channels extends QuickAction {

    public static final String TAG = "__PopupWindowQuadChannels__";
    
    protected int mCount;

    
    public PopupWindow2x2Channels(final DisplayActivity context,
        int layoutID, int count) {
        super(context, layoutID);
        
    	mCount = count;
        TextView textView = null;
        int action_id = R.id.button__quad_ch00;
        // the number of quad buttons in the layout
        int size = 8;
        
        for (int cnt = 0; cnt < size; ++cnt) {
        	textView = (TextView) mRootView.findViewById(action_id + cnt);
        	// A count above 8 shows all 8 buttons; a count of 0 or less hides them all.
        	boolean exist = (cnt < mCount);
        	int status = (exist) ? android.view.View.VISIBLE : android.view.View.GONE;
        	textView.setVisibility(status);
        	
        	if (exist) {
        		ActionItemExtraHolder holder = new ActionItemExtraHolder(cnt);
                textView.setTag(holder);
                textView.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        // The index stored in the holder becomes the visual ID passed to
                        // gotoNextVisual.
                        int visualID = ((ActionItemExtraHolder) v.getTag()).getIndex();
                        int newDivide = 4;
                        context.gotoNextVisual(newDivide, visualID);
                        dismiss();
                    }
                });
        	}
        }        
    }
}

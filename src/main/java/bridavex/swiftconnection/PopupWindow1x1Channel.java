/*
 * Builds the single-channel picker popup. It shows the first count of 32 buttons and hides the
 * rest. Each shown button is labelled with its channel's name or "CH", and gets the PTZ icon when
 * that channel's PTZ is enabled. A tap switches the activity to divide 1 at that index and closes
 * the popup. Buttons are found by adding the loop index to R.id.button__single_ch00, so their IDs
 * must be consecutive.
 */
package bridavex.swiftconnection;

import android.widget.TextView;

import bridavex.swiftconnection.Native.PeerSDK.Peer.Channel.PeerChannel;
import bridavex.swiftconnection.Native.PeerSDK.Peer.IO.PeerPTZ;
import bridavex.swiftconnection.widget.QuickAction.QuickAction;

public class PopupWindow1x1Channel extends QuickAction {

    public static final String CHANNEL = "channel";
    public static final String TAG = "__PopupWindow1x1Channel__";
    
    /**
     * Number of buttons to show, as given by the caller.
     */
    protected int mCount;
    
    protected int mIndex;

    @Override
    protected void onShow() {
    }
    
    public PopupWindow1x1Channel(final DisplayActivity context,
        int layoutID, int count) {
        super(context, layoutID);
        mCount = count;
        
        /*  Channel */
        BridaVexApplication app = (BridaVexApplication)context.getApplication();
        // Without an application or peer the popup keeps the layout's own button state, with no
        // labels or listeners.
        if(app==null || app.getPeer()==null ) return;
        
        PeerChannel [] channels = app.getPeer().getChannels();
        
        TextView view = null;
        int value = R.id.button__single_ch00;
        
        for (int cnt = 0; cnt < 32; ++cnt) {
                
            view = (TextView) mRootView.findViewById(value + cnt);
            
            // Example: with count 4, buttons 0 to 3 are shown and 4 to 31 are set to GONE.
            boolean exist = (cnt < mCount);
            int status = (exist) ? android.view.View.VISIBLE : android.view.View.GONE;
            view.setVisibility(status);
            
            if (exist) {
                // When count is larger than the channel array, the loop stops here; this button
                // stays visible but unlabelled, and later buttons keep their layout visibility.
                if(channels.length <= cnt) break;
                
                if(channels[cnt] != null) {
                    PeerPTZ ptz = channels[cnt].getVideo().getPTZ();
                    if ( ptz.getEnabled() ) {
                        view.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            context.getResources().getDrawable( 
                                    R.drawable.selector_button_1x1_ptz ),
                            null,
                            null );
                    }
                }
                
                // The holder carries the loop index, which onClick reads back as the visual ID.
                QuickAction.ActionItemExtraHolder holder = new ActionItemExtraHolder(cnt);
                view.setTag(holder);
                if (channels[cnt] != null) {
                    view.setText(channels[cnt].getName());
                }
                else {
                    view.setText("CH");
                }
                view.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        int visualID = ((ActionItemExtraHolder) v.getTag()).getIndex();
                        int newDivide = 1;
                        context.gotoNextVisual(newDivide, visualID);
                        dismiss();
                    }
                });
            }
        }
    }
}

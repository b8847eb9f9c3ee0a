/*
 * Quick-action popup for switching one relay on or off. The constructor wires each relay view in
 * the relayRow layout to record its index in mClicked. The On and Off buttons dismiss the popup
 * and post a PEERRELAY_SWITCH message to the activity's event handler, with arg1 holding that
 * relay index and arg2 holding the pole. Setup errors are caught and logged, so the popup can
 * still be built with some listeners missing. updateChannelVideoLossStatus separately shows or
 * hides status icons in channel rows, finding views by adding offsets to resource ids.
 */
package bridavex.swiftconnection;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import bridavex.swiftconnection.Native.PeerSDK.Peer.IO.PeerRelay;
import bridavex.swiftconnection.Native.PeerSDK.RelayPole;
import bridavex.swiftconnection.widget.QuickAction.QuickAction;

public class PopupWindowRelayStatus extends QuickAction {
	public static final String TAG = "__PopupWindowRelayStatus__";
	public static final String CHANNEL = "channel";

	protected static final int UPDATE_CHANNEL_STAUTS = 160;

	protected Handler mHandler;
	protected PeerRelay[] mRelays;

	/**
	 * Starts at 0, so pressing On or Off before picking a relay acts on relay 0.
	 */
	private int mClicked = 0;

	public PopupWindowRelayStatus(DisplayActivity context, int layout)
	{
		super(context, layout);
		try {
			BridaVexApplication application = (BridaVexApplication) context.getApplication();

			ViewGroup vgrelays = (ViewGroup)mRootView.findViewById(R.id.relayRow);

			// Only the first three children get click listeners; later ones are hidden. A null
			// child stops the loop, so any children after it stay unwired.
			for (int index = 0, childCount = vgrelays.getChildCount() 
					; index < childCount; index++) {
				final int i = index;
				View v = vgrelays.getChildAt(index);
				if (v == null) {
					Log.e(TAG, "ERROR: relay view NULL");
					break; 
				} else if (index >= 3) {
					v.setVisibility(View.GONE);
					continue;
                }
				v.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Log.d(TAG, "relay onClick: " + i);
						synchronized (this) {
							mClicked = i;
						}
					}
				});
			}

			Button b = (Button)mRootView.findViewById(R.id.button_relayOn);
			b.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
                    dismiss();
    				Message m = Message.obtain();
	    			m.what = Event.PEERRELAY_SWITCH;
		    		m.arg1 = mClicked;
			    	m.arg2 = RelayPole.NC; // closed: on
    				context.getEvent().sendMessage(m);
				}
			});
			b = (Button)mRootView.findViewById(R.id.button_relayOff);
			b.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
                    dismiss();
    				Message m = Message.obtain();
	    			m.what = Event.PEERRELAY_SWITCH;
		    		m.arg1 = mClicked;
			    	m.arg2 = RelayPole.NO; // open: off
    				context.getEvent().sendMessage(m);
				}
			});

		} catch (Exception e) {
			Log.e(TAG, "[" + "PopupWindowRelayStatus" + "] " + e.getMessage());
		}
	}

	/**
	 * The REC, MOT and BLD ids are found by adding the channel offset to the base id, so these ids
	 * must be laid out at matching offsets. Hidden icons use INVISIBLE, so they keep their space
	 * in the row.
	 */
	protected void updateChannelStatusVisible(View row, int channel, boolean v, boolean m, boolean b) {
		row.findViewById(R.id.REC + channel).setVisibility(v ? View.VISIBLE : View.INVISIBLE);
		row.findViewById(R.id.MOT + channel).setVisibility(m ? View.VISIBLE : View.INVISIBLE);
		row.findViewById(R.id.BLD + channel).setVisibility(b ? View.VISIBLE : View.INVISIBLE);
	}

	public void InitializeRelay(boolean relays) {
		return;
	}
	/**
	 * Each entry is multiplied by 4 to give the id offset, so entry 2 reaches channel0 + 8 and
	 * REC, MOT and BLD + 8. Video-loss entries show only MOT, and relay entries show only REC. The
	 * relay loop runs second, so its pattern wins for a channel found in both arrays.
	 */
	public void updateChannelVideoLossStatus(int[] vlosses, int[] relays) {
		for (int i = 0; i < vlosses.length; i++) {
			int channel = vlosses[i] * 4;
			View v = mRootView.findViewById(R.id.channel0 + channel);
			updateChannelStatusVisible(v, channel, false, true, false);
		}
		for (int i = 0; i < relays.length; i++) {
			int channel = relays[i] * 4;
			View v = mRootView.findViewById(R.id.channel0 + channel);
			updateChannelStatusVisible(v, channel, true, false, false);
		}
	}
}

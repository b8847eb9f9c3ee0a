/*
 * Popup that wires only the 1, 3, 5 and 8 activate buttons, with handlers identical to
 * PopupWindowRelay's second menu. Each handler dismisses the popup, reads the channel index from
 * the RelayActivity owning the view, and sends PEERRELAY_ACTIVATE to its getEvent() with the index
 * in arg1 and the button's number in arg2. Unlike PopupWindowRelay, it does not check the layout
 * ID.
 */
package bridavex.swiftconnection;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import bridavex.swiftconnection.widget.QuickAction.QuickAction;

public class PopupWindowRelayPole extends QuickAction 
{
	public static final String TAG = "__PopupWindowRelayPole__";
	
	public PopupWindowRelayPole(Context context, int layoutID) 
	{
		// The layout must contain all four activate buttons, since a missing one comes back null
		// and setting its listener throws.
		super(context, layoutID);
		
		/////////////////////////////////////////////////////////////////
		// Initialize for activate-second menu
		TextView _1sec = (TextView) mRootView.findViewById(R.id.button_relay_1sec);
		_1sec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// try to Activate Second
				RelayActivity context = (RelayActivity) v.getContext();
				// getIndex is read on each click, so the channel current at that moment is the one
				// sent.
				int index = context.getIndex();
				Message m = Message.obtain();
				// PEERRELAY_ACTIVATE with arg2 1, 3, 5 or 8, matching the number in each button's name.
				m.what = Event.PEERRELAY_ACTIVATE;
				m.arg1 = index;
				m.arg2 = 1;
				context.getEvent().sendMessage(m);
			}
		});

		TextView _3sec = (TextView) mRootView.findViewById(R.id.button_relay_3sec);
		_3sec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// try to Activate Second
				RelayActivity context = (RelayActivity) v.getContext();
				int index = context.getIndex();
				Message m = Message.obtain();
				m.what = Event.PEERRELAY_ACTIVATE;
				m.arg1 = index;
				m.arg2 = 3;
				context.getEvent().sendMessage(m);
			}
		});
		
		TextView _5sec = (TextView) mRootView.findViewById(R.id.button_relay_5sec);
		_5sec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// try to Activate Second
				RelayActivity context = (RelayActivity) v.getContext();
				int index = context.getIndex();
				Message m = Message.obtain();
				m.what = Event.PEERRELAY_ACTIVATE;
				m.arg1 = index;
				m.arg2 = 5;
				context.getEvent().sendMessage(m);
			}
		});
		
		TextView _8sec = (TextView) mRootView.findViewById(R.id.button_relay_8sec);
		_8sec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// try to Activate Second
				RelayActivity context = (RelayActivity) v.getContext();
				int index = context.getIndex();
				Message m = Message.obtain();
				m.what = Event.PEERRELAY_ACTIVATE;
				m.arg1 = index;
				m.arg2 = 8;
				context.getEvent().sendMessage(m);
			}
		});
	}
}

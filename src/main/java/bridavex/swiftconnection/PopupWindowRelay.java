/*
 * Relay popup menu whose constructor wires either the pole buttons or the activate buttons, chosen
 * by the layout ID. Every handler dismisses the popup and reads the channel index from the
 * RelayActivity the view belongs to. It then sends a Message to that activity's getEvent(), with
 * the event code in what, the index in arg1 and the choice in arg2.
 */
package bridavex.swiftconnection;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import bridavex.swiftconnection.Native.PeerSDK.RelayPole;
import bridavex.swiftconnection.widget.QuickAction.QuickAction;

public class PopupWindowRelay extends QuickAction 
{
	public static final String TAG = "__PopupWindowRelay__";
	/**
	 * Set by casting the constructor's context, which throws ClassCastException unless it is a
	 * RelayActivity; the click handlers use the view's context instead.
	 */
	protected RelayActivity mContext;
	
	public PopupWindowRelay(Context context, int layoutID) 
	{
		super(context, layoutID);
		mContext = (RelayActivity) context;
		// Any layout ID other than these two gets no listeners, since the switch has no default.
		switch(layoutID) {
		case R.layout.popup_relay_pole:
			InitRelayPole();
			break;
		case R.layout.popup_relay_second: 
			InitRelaySecond();
			break;
		}
	}
	
	/**
	 * Each button sends PEERRELAY_ACTIVATE with the channel from getIndex() in arg1 and the number in
	 * the button's name in arg2: 1, 3, 5 or 8.
	 */
	protected void InitRelaySecond() {
		/////////////////////////////////////////////////////////////////
		// Initialize for activate-second menu
		TextView _1sec = (TextView) mRootView.findViewById(R.id.button_relay_1sec);
		_1sec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// try to Activate Second
				RelayActivity context = (RelayActivity) v.getContext();
				// The index is read at click time, so it follows whichever channel the activity
				// holds then, not the one it held when the popup was built.
				int index = context.getIndex();
				// Message.obtain takes a message from the shared pool; once sent, it belongs to
				// the queue and must not be reused here.
				Message m = Message.obtain();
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

	/**
	 * Each button sends PEERRELAY_SWITCH with the channel index in arg1 and the button's pole in
	 * arg2.
	 */
	protected void InitRelayPole() {
		/////////////////////////////////////////////////////////////////
		// Initialize for pole menu
		TextView no = (TextView) mRootView.findViewById(R.id.button_relay_no);
		// Each pole button is looked up from the layout, so popup_relay_pole must contain all
		// three, or setOnClickListener on a null view throws.
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// try to Change Mode
				RelayActivity context = (RelayActivity) v.getContext();
				int index = context.getIndex();
				Message m = Message.obtain();
				// Pole buttons use PEERRELAY_SWITCH rather than PEERRELAY_ACTIVATE, and take arg2
				// from RelayPole instead of a literal.
				m.what = Event.PEERRELAY_SWITCH;
				m.arg1 = index;
				m.arg2 = RelayPole.NO;
				context.getEvent().sendMessage(m);
			}
		});

		TextView nc = (TextView) mRootView.findViewById(R.id.button_relay_nc);
		nc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// try to Change Mode
				RelayActivity context = (RelayActivity) v.getContext();
				int index = context.getIndex();
				Message m = Message.obtain();
				m.what = Event.PEERRELAY_SWITCH;
				m.arg1 = index;
				m.arg2 = RelayPole.NC;
				context.getEvent().sendMessage(m);
			}
		});
		
		TextView auto = (TextView) mRootView.findViewById(R.id.button_relay_auto);
		auto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// try to Change Mode
				RelayActivity context = (RelayActivity) v.getContext();
				int index = context.getIndex();
				Message m = Message.obtain();
				m.what = Event.PEERRELAY_SWITCH;
				m.arg1 = index;
				// Auto is the third pole choice; its handler differs from the NO and NC handlers
				// only in this value.
				m.arg2 = RelayPole.Auto;
				context.getEvent().sendMessage(m);
			}
		});
	}
}

/*
 * Control popup menu whose buttons launch the PTZ, relay or zoom screen or switch push
 * notifications. The three launch handlers share one sequence: dismiss, mark the preference to
 * continue the stream, set the no-disconnect flag, start the activity, then set the flag again.
 * The public methods run after construction to hide or disable buttons for the current device and
 * push state. They change only visibility or enabled state, never the listeners.
 */
package bridavex.swiftconnection;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import bridavex.swiftconnection.widget.QuickAction.QuickAction;

/**
 * Every click handler casts the view's context to BridaVexActivity, so the popup must be built
 * from such an activity or a click throws ClassCastException.
 */
public class PopupWindowControl extends QuickAction {
	public static final String TAG = "__PopupWindowControl__";
	public static final String CHANNEL = "channel";
	
	public PopupWindowControl(Context context, int layoutID) 
	{
		super(context, layoutID);
		
		/////////////////////////////////////////////////////////////////
		// Initialize for control menu
		TextView ptz = (TextView) mRootView.findViewById(R.id.button_control_ptz);
		ptz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// try to Change Mode
				BridaVexActivity context = (BridaVexActivity) v.getContext();
				// The continue-stream preference and the no-disconnect flag are set before
				// startActivity, so both are already in place when this activity is left.
				context.getPreference().setContinueStream(true);
				context.setNoDisconnected(true);
				Intent intent = new Intent();
				intent.setClass(v.getContext(), PTZActivity.class);
				v.getContext().startActivity(intent);
				// Setting the flag again after startActivity leaves it true once the call returns,
				// whatever ran in between.
				context.setNoDisconnected(true);
			}
		});

		TextView relay = (TextView) mRootView.findViewById(R.id.button_control_relay);
		relay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// try to Change Mode
				BridaVexActivity context = (BridaVexActivity) v.getContext();
				context.getPreference().setContinueStream(true);
				context.setNoDisconnected(true);
				Intent intent = new Intent();
				intent.setClass(v.getContext(), RelayActivity.class);
				v.getContext().startActivity(intent);
				context.setNoDisconnected(true);
			}
		});

		TextView zoom = (TextView) mRootView.findViewById(R.id.button_control_zoom);
		zoom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// try to Change Mode
				BridaVexActivity context = (BridaVexActivity) v.getContext();
				// Only the zoom path sets m_bFromZoomMode, and it does so before the launch.
				context.m_bFromZoomMode = true;
				context.getPreference().setContinueStream(true);
				context.setNoDisconnected(true);
				Intent intent = new Intent();
				intent.setClass(v.getContext(), ZoomActivity.class);
				v.getContext().startActivity(intent);
				context.setNoDisconnected(true);
			}
		});
					
		TextView notify = (TextView) mRootView.findViewById(R.id.button_control_notify);
		TextView unnotify = (TextView) mRootView.findViewById(R.id.button_control_unnotify);
		// push
		notify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				((BridaVexActivity)v.getContext()).EnablePushNotification(false);
			}
		});
		unnotify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				((BridaVexActivity)v.getContext()).EnablePushNotification(true);
			}
		});
	}
	
	public void InitializeNotificationButton(boolean push, boolean isRegister) {
		TextView notify = (TextView) mRootView.findViewById(R.id.button_control_notify);
		TextView unnotify = (TextView) mRootView.findViewById(R.id.button_control_unnotify);
		// With push off, both notify buttons are GONE; with push on, exactly one is visible and
		// the other is kept INVISIBLE, so it still holds its layout space.
		if (push == false) {
			notify.setVisibility(View.GONE);
			unnotify.setVisibility(View.GONE);
		} else {
			if (isRegister) {
				// When registered, notify is the visible button, and its handler passes false to
				// EnablePushNotification; when unregistered, unnotify shows and passes true.
				notify.setVisibility(View.VISIBLE);
				unnotify.setVisibility(View.INVISIBLE);
			} else {
				notify.setVisibility(View.INVISIBLE);
				unnotify.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void InitializeRelay(boolean isEnabled)
	{
		View relay = mRootView.findViewById(R.id.button_control_relay);
		relay.setVisibility((isEnabled) ? View.VISIBLE : View.GONE);
	}
	
	public void SetPTZEnable(boolean enable)
	{
		TextView ptz = (TextView) mRootView.findViewById(R.id.button_control_ptz);
		// A disabled button stays visible but does not deliver clicks to its listener.
		ptz.setEnabled(enable);
	}
	
	public void SetZoomEnable(boolean enable)
	{
		TextView zoom = (TextView) mRootView.findViewById(R.id.button_control_zoom);
		zoom.setEnabled(enable);
	}
}

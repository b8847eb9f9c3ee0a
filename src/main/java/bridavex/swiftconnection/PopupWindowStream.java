/*
 * Popup of the live screen. Each button dismisses the popup and sends one request to the activity.
 * The sound and talk controls each hold two buttons, of which only the one for the opposite state
 * is shown.
 */
package bridavex.swiftconnection;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import bridavex.swiftconnection.widget.QuickAction.QuickAction;

/**
 * Popup of the live screen: main or sub stream (PEERSTREAM_SET_ACTIVE), sound on / off (AUDIO_PLAY / AUDIO_PAUSE)
 * and two-way talk start / stop (TWOWAY_START / TWOWAY_STOP).
 */
public class PopupWindowStream extends QuickAction {
	public static final String TAG = "__PopupWindowStream__";

	protected BridaVexActivity mActivity;
	protected TextView mSoundOn, mSoundOff, mTalkStart, mTalkStop;

	public PopupWindowStream(Context context, int layoutID) {
		super(context, layoutID);
		// The context has to be a BridaVexActivity, or this cast throws ClassCastException.
		mActivity = (BridaVexActivity) context;
		mSoundOn = (TextView) mRootView.findViewById(R.id.button_stream_soundOn);
		mSoundOff = (TextView) mRootView.findViewById(R.id.button_stream_soundOff);
		mTalkStart = (TextView) mRootView.findViewById(R.id.button_stream_talkStart);
		mTalkStop = (TextView) mRootView.findViewById(R.id.button_stream_talkStop);
		mRootView.findViewById(R.id.button_stream_main).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// arg1 is 1 for the main stream and 0 for the sub stream.
				SetActive(1);
			}
		});
		mRootView.findViewById(R.id.button_stream_sub).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetActive(0);
			}
		});
		mSoundOn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				mActivity.sendUIMessage(DisplayActivity.AUDIO_PLAY);
				SetSound(true);
			}
		});
		mSoundOff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				mActivity.sendUIMessage(DisplayActivity.AUDIO_PAUSE);
				SetSound(false);
			}
		});
		mTalkStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				mActivity.sendUIMessage(DisplayActivity.TWOWAY_START);
				SetTalk(true);
			}
		});
		mTalkStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				DoTwoWayStop(mActivity);
			}
		});
		// It starts with sound off and talk stopped, so the "on" and "start" buttons show.
		SetSound(false);
		SetTalk(false);
	}

	void SetActive(int active) {
		dismiss();
		// The message comes from Android's message pool and goes to the activity's event handler.
		Message m = Message.obtain();
		m.what = Event.PEERSTREAM_SET_ACTIVE;
		m.arg1 = active;
		mActivity.getEvent().sendMessage(m);
	}

	void SetSound(boolean on) {
		// With sound on only the off button shows, and the reverse.
		mSoundOn.setVisibility(on ? View.GONE : View.VISIBLE);
		mSoundOff.setVisibility(on ? View.VISIBLE : View.GONE);
	}

	void SetTalk(boolean on) {
		mTalkStart.setVisibility(on ? View.GONE : View.VISIBLE);
		mTalkStop.setVisibility(on ? View.VISIBLE : View.GONE);
	}

	/** Stops two-way talk and resets its button. */
	public void DoTwoWayStop(BridaVexActivity context) {
		context.sendUIMessage(DisplayActivity.TWOWAY_STOP);
		SetTalk(false);
	}

	/** An ONVIF camera has no DVR sound or two-way talk: their buttons hide. */
	public void DoSoundUI(ICatchEnumConnectionMethod method) {
		boolean onvif = method == ICatchEnumConnectionMethod.IC_METHOD_ONVIF;
		// Any other connection method shows the sound group again.
		mRootView.findViewById(R.id.stream_sound_group).setVisibility(onvif ? View.GONE : View.VISIBLE);
	}
}

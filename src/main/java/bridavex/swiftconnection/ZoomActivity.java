/*
 * Hosts a zoomable GL panel for a peer stream and routes work through two queues: an Event for
 * peer messages and a Handler for panel updates. onCreate posts PEER_INIT to the Event. Handling
 * it loads the stream, dispatcher and preference from the application and posts PANEL_INIT, then
 * CHANNELNAME_SET, to the Handler. Mask changes posted by Visuals arrive as
 * PEERSTREAM_SET_CHANNELS_MASK and are applied with the stream's setChannelMask. doNotification
 * hands a notification's extras on to BridaVexActivity.
 */
package bridavex.swiftconnection;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import bridavex.swiftconnection.Native.PeerSDK.Peer.Channel.PeerChannel;

public class ZoomActivity extends DisplayActivity {
	public final static String TAG = "__ZoomActivity__";

	GLPanel mGLView;

	final static int UPDATE_RECT = 187;

	ImageView mRect;
	ImageView mRectPointCenter;
	ImageView mRectScaleCenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_zoom);
		InitialGLView();
		// Zoom is enabled right after the panel is looked up, and again each time the layout is
		// re-inflated.
		mGLView.setZoomable(true);

		// mHandler is created before PEER_INIT is posted because handling PEER_INIT posts to
		// mHandler.
		InitializeAndHandleMessage();

		BridaVexApplication app = (BridaVexApplication) getApplication();

		mPreference = app.getPreference();

		mEvent = new Event(this, true) {
			@Override
			public void HandleMessage(Message msg) {
				switch (msg.what) {
				case Event.PEER_INIT:
					Log.i("__Event__", "PEER_INIT");
					PeerNativeObjectInitialize(true);
					break;
				case Event.PEERSTREAM_SET_CHANNELS_MASK:
					Log.i("__Event__", "PEERSTREAM_SET_CHANNELS_MASK: videoMask=" + msg.arg1);
					// arg1 is the video mask and arg2 the audio mask, as built by
					// Visuals.sendMessageForNextVisual.
					mStream.setChannelMask(msg.arg1, msg.arg2);

					break;
				case Event.PEER_NATIVEOBJECT_RELEASE:
					Log.i("__Event__", "PEER_NATIVEOBJECT_RELEASE");
					PeerNativeObjectRelease();
					break;
				}
			}
		};

		Message msg = Message.obtain();
		msg.what = Event.PEER_INIT;
		mEvent.sendMessage(msg);

		app.m_bForceNoDisconnect = false;
	}

	@Override
	public void onResume() {

		super.onResume();

		// The flag is cleared before handling, so a pending notification is acted on once.
		if (mHasNotification) {
			mHasNotification = false;
			onNotificationConfirm(getIntent(), this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mGLView.OnAppPaused();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mEvent != null) {
			mEvent.release();
			mEvent = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Re-inflating the layout replaces the GL panel, so its reference and zoom flag are set
		// again before the channel name is refreshed.
		setContentView(R.layout.page_zoom);
		InitialGLView();
		mGLView.setZoomable(true);
		InitializePanel();

		mHandler.sendEmptyMessage(CHANNELNAME_SET);
	}

	private void InitialGLView() {
		mGLView = (GLPanel) findViewById(R.id.glpanel);
	}

	private void InitializeAndHandleMessage() {
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case PANEL_INIT:
					Log.i(TAG, "PANEL_INIT");
					InitializePanel();
					break;
				}
				// Returning true marks every message as handled, so Handler.handleMessage is not
				// called.
				return true;
			}
		});
	}

	private void InitializePanel() {

	}

	String getChannelName(int divide, int visualID) {
		BridaVexApplication app = (BridaVexApplication) getApplication();
		PeerChannel[] pChannels = app.getPeer().getChannels();
		String name;
		// Only single-view pages get a name: the peer channel at index visualID, or "CH01" when
		// that slot is null; other divides give an empty string.
		if (divide == 1) {
			if (pChannels[visualID] != null) {
				name = pChannels[visualID].getName();
			} else
				name = "CH01";
		} else { // unsupported now
			Log.i(TAG, "unsupport multiple name divde=" + divide);
			name = "";
		}
		return name;
	}

	protected void doUpdateRect(int offX, int offY, int width, int height, int scaleX, int scaleY, int pointX,
			int pointY) {
		// Margins in the RelativeLayout place the rectangle's top-left corner at (offX, offY) and
		// set its size; the two center markers are moved by their margins only.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRect.getLayoutParams();
		layoutParams.leftMargin = offX;
		layoutParams.topMargin = offY;
		layoutParams.width = width;
		layoutParams.height = height;
		mRect.setLayoutParams(layoutParams);

		layoutParams = ((RelativeLayout.LayoutParams) mRectScaleCenter.getLayoutParams());
		layoutParams.leftMargin = scaleX;
		layoutParams.topMargin = scaleY;
		mRectScaleCenter.setLayoutParams(layoutParams);

		layoutParams = ((RelativeLayout.LayoutParams) mRectPointCenter.getLayoutParams());
		layoutParams.leftMargin = pointX;
		layoutParams.topMargin = pointY;
		mRectPointCenter.setLayoutParams(layoutParams);

	}

	public void updateRect(int[] rect) {
		// The rectangle is posted to mHandler under the key "rect" instead of being applied here,
		// so view changes run on the thread that created mHandler in onCreate.
		Message msgUpdate = Message.obtain();
		msgUpdate.what = UPDATE_RECT;

		Bundle bundle = new Bundle();
		bundle.putIntArray("rect", rect);
		msgUpdate.setData(bundle);
		mHandler.sendMessage(msgUpdate);
	}

	@Override
	public void gotoNextVisual(int divide) {
		// The panel switches pages first, so the CHANNELNAME_SET posted next sees the new page.
		mGLView.nextVisual(divide);
		mHandler.sendEmptyMessage(CHANNELNAME_SET);
	}

	@Override
	public boolean PeerNativeObjectInitialize(boolean doCreate) {
		BridaVexApplication app = (BridaVexApplication) getApplication();

		mStream = app.getStream();
		mDispatcher = app.getDispatcher();
		mPreference = app.getPreference();

		// The handler queue keeps this order, so PANEL_INIT runs before CHANNELNAME_SET.
		mHandler.sendEmptyMessage(PANEL_INIT);
		mHandler.sendEmptyMessage(CHANNELNAME_SET);

		return true;
	}

	@Override
	public void doNotification(Intent intent) {
		Intent intentNotification = new Intent(this, BridaVexActivity.class);
		Bundle bundle = intent.getExtras();
		// CLEAR_TOP with SINGLE_TOP reuses a running BridaVexActivity and closes the activities
		// above it.
		intentNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// NSender is added to the copied extras with this activity's short class name.
		bundle.putString("NSender", getComponentName().getShortClassName());

		intentNotification.putExtras(bundle);
		startActivity(intentNotification);
	}

}

/*
 * Shows the peer's video channels in a GL panel and lets the user switch the split layout, drive
 * up to four relay buttons and save screenshots. onCreate loads the layout and reads screenshot
 * settings from an XML asset. It then builds the UI handler and posts PEER_INIT to an Event, whose
 * handler loads the relays and queues PANEL_INIT and CHANNELNAME_SET back onto mHandler. Relay
 * commands arrive as Event messages, and any failure returns through mHandler as a toast. The
 * popups are created once and reused across configuration changes, while mIndex records which
 * relay button was tapped last.
 */
package bridavex.swiftconnection;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import bridavex.swiftconnection.Native.PeerSDK.Peer.Channel.PeerChannel;
import bridavex.swiftconnection.Native.PeerSDK.Peer.IO.PeerRelay;
import bridavex.swiftconnection.Native.PeerSDK.RelayPole;

public class RelayActivity extends DisplayActivity {
	public final static String TAG = "__RelayActivity__";
	/**
	 * What-code that mHandler turns into a toast; arg1 carries the string resource id to show.
	 */
	private final static int SHOW_RELAY_ACTED_FAILED_MESSAGE = 221;

	/**
	 * Relays reported by the peer; null until PeerNativeObjectInitialize runs, and InitializePanel
	 * and InitializePopup both read its length.
	 */
	PeerRelay[] mRelays;
	GLPanel mGLView;
	PopupWindow1x1Channel m1x1PopupPort;
	PopupWindow1x1Channel m1x1PopupLand;
	PopupWindow2x2Channels m2x2PopupPort;
	PopupWindow2x2Channels m2x2PopupLand;
	PopupWindow3x3Channels m3x3Popup;
	PopupWindow4x4Channels m4x4Popup;
	PopupWindowRelay mRelayPopup;
	/**
	 * Relay index of the last tapped relay button, computed as the view id's offset from
	 * R.id.relay00 and exposed through getIndex.
	 */
	int mIndex;
	
	//screenshot support
	private final static String m_sConfigFileName = "screenshot_config.xml";
	ICatchScreenshotConfig m_screenshotConf;
	/**
	 * Minimum milliseconds between accepted snapshot taps, read from the config asset; 0 when the
	 * asset gives none.
	 */
	int m_nClickThreshold = 0;
	/**
	 * System.nanoTime of the last accepted snapshot tap; 0 means no tap yet, so the first tap
	 * always passes.
	 */
	long m_nPreviousTime = 0;
	/**
	 * Length in milliseconds of the white-flash fade shown on each snapshot.
	 */
	int m_nAnimDuration = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_relay);

		InitialGLView();
		InitScreenshot();
		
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
				case Event.PEERRELAY_ACTIVATE:
					Log.i("__Event__", "PEERRELAY_ACTIVATE, index=" + msg.arg1
							+ ", seconds=" + msg.arg2);
					// arg1 is the relay index into mRelays and arg2 the seconds passed to
					// activate; a false result queues a failure toast.
					if (mRelays[msg.arg1].activate(msg.arg2) == false)
						ShowupRelayActedFailMessage(R.string.relayActivationFailed);
					break;
				case Event.PEERRELAY_SWITCH:
					Log.i("__Event__", "PEERRELAY_SWITCH, index=" + msg.arg1);
					// arg2 is passed to doSwitch unchanged; a false result queues the
					// switch-failed toast.
					if (mRelays[msg.arg1].doSwitch(msg.arg2) == false)
						ShowupRelayActedFailMessage(R.string.relaySwitchFailed);
					break;
				case Event.PEERSTREAM_SET_CHANNELS_MASK:
					Log.i("__Event__",
							mContext.getLocalClassName()
									+ ", PEERSTREAM_SET_CHANNELS_MASK: videoMask="
									+ msg.arg1);
					// arg1 is the video mask and arg2 is passed as the second argument of
					// setChannelMask.
					mStream.setChannelMask(msg.arg1, msg.arg2);
					break;
				default:
					break;
				}
			}
		};
		// PEER_INIT runs PeerNativeObjectInitialize, which fills mRelays and queues panel setup.
		// The relay messages index mRelays, so they depend on this having run first.
		Message msg = Message.obtain();
		msg.what = Event.PEER_INIT;
		mEvent.sendMessage(msg);
		
		app.m_bForceNoDisconnect = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The flag is cleared before confirming, so a later resume does not handle the same
		// notification twice.
		if (mHasNotification) {
			mHasNotification = false;
			onNotificationConfirm(getIntent(), this);
		}
	}
	
	/**
	 * Each TEXT event is stored into the config field named by the enclosing start tag. The output
	 * directory is then chosen, and the next file number is set from the newest file already in
	 * it.
	 */
	private void InitScreenshot() {
		Log.i(TAG, "Entering Screenshot");
		try {
			m_screenshotConf = new ICatchScreenshotConfig();
			
			AssetManager assetManager = getAssets();
			InputStream inputStream = null;
			try {
				inputStream = assetManager.open(m_sConfigFileName);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage() + " not found");
			}
			XmlPullParserFactory xmlparser = XmlPullParserFactory.newInstance();
			
			xmlparser.setNamespaceAware(true);
			XmlPullParser xpp = xmlparser.newPullParser();
			
			xpp.setInput(inputStream, null);
			int eventType = xpp.getEventType();
			// Name of the element currently open; END_TAG resets it, so whitespace text between
			// elements matches no field and is ignored.
			String sToken = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					Log.i("Start document ", "start");
				} else if (eventType == XmlPullParser.END_DOCUMENT) {
					Log.i("End document ", "end");
				} else if (eventType == XmlPullParser.START_TAG) {
					Log.i("Start tag ", xpp.getName());
					sToken = xpp.getName();
				} else if (eventType == XmlPullParser.END_TAG) {
					Log.i("End tag ", xpp.getName());
					sToken = "";
				} else if (eventType == XmlPullParser.TEXT) {
					Log.i("Content ", xpp.getText());
					if (sToken.compareTo("ScreenshotName") == 0) {
						m_screenshotConf.m_sFileName = xpp.getText();
					} else if (sToken.compareTo("ScreenshotExt") == 0) {
						m_screenshotConf.m_sFileExt = xpp.getText();
					} else if (sToken.compareTo("ScreenshotQual") == 0) {
						m_screenshotConf.m_nFileCompression = Integer.parseInt(xpp.getText());
					} else if (sToken.compareTo("ScreenshotDir") == 0) {
						m_screenshotConf.m_sFileDir = xpp.getText();
					} else if (sToken.compareTo("ScreenshotSubDir") == 0) {
						m_screenshotConf.m_sFileSubDir = xpp.getText();
					} else if (sToken.compareTo("ScreenshotClickThreshold") == 0) {
						m_nClickThreshold = Integer.parseInt(xpp.getText());
					} else if (sToken.compareTo("ScreenshotAnimDuration") == 0) {
						m_nAnimDuration = Integer.parseInt(xpp.getText());
					}
						
				}
				eventType = xpp.next();
			}
			inputStream.close();
	
			//Get the last file number from screenshot destination directory
			File dir;
			// "Ext" selects external storage, "Root" the system root and "Data" the data
			// directory; any other value falls back to external storage.
			if (m_screenshotConf.m_sFileDir.compareTo("Ext") == 0) {
				dir = new File(Environment.getExternalStorageDirectory() + 
						"/" + m_screenshotConf.m_sFileSubDir);
			} else if (m_screenshotConf.m_sFileDir.compareTo("Root") == 0) {
				dir = new File(Environment.getRootDirectory() + 
						"/" + m_screenshotConf.m_sFileSubDir);
			} else if (m_screenshotConf.m_sFileDir.compareTo("Data") == 0) {
				dir = new File(Environment.getDataDirectory() + 
						"/" + m_screenshotConf.m_sFileSubDir);
			} else {
				dir = new File(Environment.getExternalStorageDirectory() + 
						"/" + m_screenshotConf.m_sFileSubDir);
			}
			
			// Creating the directory first lets listFiles return an array even on first use; a
			// null result still ends the method with the file number left as it was.
			dir.mkdirs();
	
			File[] files = dir.listFiles(new FileFilter() {
				public boolean accept(File file) {
					return file.isFile();
				}
			});
	
			if (null == files)
				return;
			// Scans for the most recently modified regular file, which is taken as the last
			// screenshot saved.
			long lastMod = Long.MIN_VALUE;
			File choice = null;
			for (File file : files) {
				if (file.lastModified() > lastMod) {
					choice = file;
					lastMod = file.lastModified();
				}
			}
	
			if (choice != null) {
				String fileNumber = choice.getName();
				// Every non-digit run is stripped, so "shot12.jpg" gives "12" and the next number
				// is 13; a name with no digits gives "", which fails to parse and resets the
				// number to 0.
				fileNumber = fileNumber.replaceAll("\\D+","");
				try {
					m_screenshotConf.m_nFileNumber = Integer.parseInt(fileNumber) + 1;
				} catch (Exception e) {
					m_screenshotConf.m_nFileNumber = 0;
					e.printStackTrace();
				}
			} else {
				m_screenshotConf.m_nFileNumber = 0;
			}
		} catch (FileNotFoundException exception) {
			Log.e(TAG, exception.getMessage());
		} catch (XmlPullParserException exception) {
			Log.e(TAG, exception.getMessage());
		} catch (IOException exception) {
			Log.e(TAG, exception.getMessage());
		}
		Log.i(TAG, "Leaving Screenshot");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mEvent.release();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-inflating the layout replaces every view, so the GL panel reference and all click
		// listeners must be bound again.
		setContentView(R.layout.page_relay);
		InitialGLView();
		InitializePanel();
		mHandler.sendEmptyMessage(CHANNELNAME_SET);
	}

	private void InitialGLView() {
		// Obtain the glview which is used to display all content
		mGLView = (GLPanel) findViewById(R.id.glpanel);
	}

	private void InitializeAndHandleMessage() {
		// The Handler is bound to the looper of the thread running onCreate, so these cases run on
		// the UI thread and may touch views.
		mHandler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case CHANNELNAME_SET:
					Log.i(TAG, "CHANNELNAME_SET");
					TextView channelName = (TextView) findViewById(R.id.text_channelName);
					channelName.setText(getChannelName(mPreference.getDivide(),
							mPreference.getVisualID()));
					break;
				case PANEL_INIT:
					Log.i(TAG, "PANEL_INIT");
					InitializePanel();
					break;
				case SHOW_RELAY_ACTED_FAILED_MESSAGE:
					Log.i(TAG, "SHOW_RELAY_ACTED_FAILED_MESSAGE");
					DoShowupRelayActedFailMessage(msg.arg1);
					break;
				}
				return true;
			}
		});
	}

	private void InitializePanel() {
		// Register button to support the user need to finish this activity
		ImageButton home = (ImageButton) findViewById(R.id.button_home);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// snapshot
		ImageButton snapshot = (ImageButton) findViewById(R.id.button_snapshot);
		snapshot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				long nCurTime = System.nanoTime();
				// With a threshold of 500 the limit is 500,000,000 ns, so a second tap 300 ms
				// after the last accepted one is ignored.
				if (0 == m_nPreviousTime || (nCurTime - m_nPreviousTime > m_nClickThreshold * 1000000L)) {
					
					// The flash panel is shown fully opaque, faded to transparent over
					// m_nAnimDuration, then removed from layout when the animation ends.
					findViewById(R.id.pnlFlash).setVisibility(View.VISIBLE);
					
					AlphaAnimation fade = new AlphaAnimation(1f, 0f);
					fade.setDuration(m_nAnimDuration);
					
					fade.setAnimationListener(new Animation.AnimationListener () {
						@Override
						public void onAnimationStart(Animation arg0) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							findViewById(R.id.pnlFlash).setVisibility(View.GONE);
						}
					});
						
					findViewById(R.id.pnlFlash).startAnimation(fade);
					
					// The time is recorded before the snapshot call, so the threshold is measured
					// from accepted taps only.
					m_nPreviousTime = nCurTime;
					mGLView.DoSnapshot(m_screenshotConf);
				}
			}
		});

		InitializePopup();

		InitDivide();

		// enable or disable divide buttons by channel count
		int n = ((BridaVexApplication) getApplication()).getPeer().getChannels().length;
		switch (n) {
		case 4:
			Init4Channels();
			break;
		case 8:
		case 9:
			Init8Channels();
			break;
		case 10:
			Init10Channels();
			break;
		case 16:
			Init16Channels();
			break;
		case 20:
			Init20Channels();
			break;
		case 32:
			Init32Channels();
			break;
		}

		// add button event for relays
		for (int i = 0; i < 4; i++) {
			TextView relay = (TextView) findViewById(R.id.relay00 + i);
			if (i >= mRelays.length)
				relay.setVisibility(View.GONE);
			else
				relay.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						synchronized (this) {
							mIndex = v.getId() - R.id.relay00;
						}
						// The relay popup shown here reads the chosen relay back through getIndex.
						mRelayPopup.show(v);
					}
				});
		}
	}

	private void Init4Channels() {
		findViewById(R.id.button_relay_3x3).setEnabled(false);
		findViewById(R.id.button_relay_4x4).setEnabled(false);
	}

	private void Init8Channels() {
		findViewById(R.id.button_relay_4x4).setEnabled(false);
	}

	private void Init10Channels() {
	}

	private void Init16Channels() {
	}

	private void Init20Channels() {
	}

	private void Init32Channels() {
	}

	/**
	 * A short tap switches to a layout whose argument is the number of cells (1, 4, 9 or 16). A
	 * long press opens a channel picker, chosen by the current orientation for 1x1 and 2x2.
	 */
	private void InitDivide() {
		TextView _1x1 = (TextView) findViewById(R.id.button_relay_1x1);
		TextView _2x2 = (TextView) findViewById(R.id.button_relay_2x2);
		TextView _3x3 = (TextView) findViewById(R.id.button_relay_3x3);
		TextView _4x4 = (TextView) findViewById(R.id.button_relay_4x4);

		_1x1.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				int n = getResources().getConfiguration().orientation;
				// An orientation that is neither portrait nor landscape shows no popup, but the
				// long press is still consumed.
				switch (n) {
				case Configuration.ORIENTATION_PORTRAIT:
					m1x1PopupPort.show(v);
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					m1x1PopupLand.show(v);
					break;
				}
				return true;
			}
		});
		_2x2.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				int n = getResources().getConfiguration().orientation;
				switch (n) {
				case Configuration.ORIENTATION_PORTRAIT:
					m2x2PopupPort.show(v);
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					m2x2PopupLand.show(v);
					break;
				}
				return true;
			}
		});

		_1x1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gotoNextVisual(1);
			}
		});
		_2x2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gotoNextVisual(4);
			}
		});
		_3x3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gotoNextVisual(9);
			}
		});
		_3x3.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				m3x3Popup.show(v);
				return true;
			}
		});
		_4x4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gotoNextVisual(16);
			}
		});
		_4x4.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				m4x4Popup.show(v);
				return true;
			}
		});
	}

	/**
	 * Popups are built only once, so a configuration change keeps them. Any popup still showing is
	 * dismissed because it was anchored to views of the replaced layout.
	 */
	private void InitializePopup() {
		synchronized (this) {
			PeerChannel[] chs = ((BridaVexApplication) getApplication())
					.getPeer().getChannels();
			// When the peer reports no channel array nothing is created or dismissed.
			if (chs != null) {
				int ch = chs.length;
				if (m1x1PopupPort == null)
					m1x1PopupPort = new PopupWindow1x1Channel(this,
							R.layout.popup_1x1, ch);
				if (m1x1PopupLand == null)
					m1x1PopupLand = new PopupWindow1x1Channel(this,
							R.layout.popup_1x1, ch);
				if (m2x2PopupPort == null)
					m2x2PopupPort = new PopupWindow2x2Channels(this,
							R.layout.popup_2x2, (int) Math.ceil(ch / 4.0));
				if (m2x2PopupLand == null)
					m2x2PopupLand = new PopupWindow2x2Channels(this,
							R.layout.popup_2x2, (int) Math.ceil(ch / 4.0));
				if (m3x3Popup == null)
					m3x3Popup = new PopupWindow3x3Channels(this,
							R.layout.popup_8ch, (int) Math.ceil(ch / 8.0));
				if (m4x4Popup == null)
					m4x4Popup = new PopupWindow4x4Channels(this,
							R.layout.popup_4x4, (int) Math.ceil(ch / 16.0));
				// The relay popup exists only when at least one relay is reported. Its layout
				// follows the first relay's getPole(): Legacy selects the "second" layout, anything
				// else the "pole" one.
				if (mRelayPopup == null && mRelays.length > 0)
					mRelayPopup = new PopupWindowRelay(this,
							mRelays[0].getPole() == RelayPole.Legacy ? R.layout.popup_relay_second
									: R.layout.popup_relay_pole);

				if (m1x1PopupPort.isShowing())
					m1x1PopupPort.dismiss();
				if (m1x1PopupLand.isShowing())
					m1x1PopupLand.dismiss();
				if (m2x2PopupPort.isShowing())
					m2x2PopupPort.dismiss();
				if (m2x2PopupLand.isShowing())
					m2x2PopupLand.dismiss();
				if (m3x3Popup.isShowing())
					m3x3Popup.dismiss();
				if (m4x4Popup.isShowing())
					m4x4Popup.dismiss();
				if (mRelayPopup != null && mRelayPopup.isShowing())
					mRelayPopup.dismiss();
			}
		}
	}

	public int getIndex() {
		return mIndex;
	}

	String getChannelName(int divide, int visualID) {
		String s;
		PeerChannel[] chs = ((BridaVexApplication) getApplication())
				.getPeer().getChannels();
		int ch = chs.length;
		// A null channel slot falls back to the fixed name "CH01".
		if (divide == 1)
			s = chs[visualID] != null ? chs[visualID].getName() : "CH01";
		else if (divide == 4)
			s = getResources().getString(R.string._2x2_ch0 + visualID);
		else if (divide == 9) {
			// With exactly 10 channels the 3x3 view always shows the same single title regardless
			// of visualID.
			if (ch == 10)
				s = getResources().getString(R.string._3x3_9ch_ch0);
			else
				s = getResources().getString(R.string._3x3_ch0 + visualID);
		} else if (divide == 16)
			s = getResources().getString(R.string._4X4_ch0 + visualID);
		else {
			// Other divide values yield an empty title rather than an error.
			Log.i(TAG, "unsupport multiple name divde=" + divide);
			s = "";
		}
		return s;
	}

	private void ShowupRelayActedFailMessage(int resStrId) {
		// Posting through mHandler makes the toast appear on the UI thread, whichever thread
		// handled the relay Event.
		mHandler.obtainMessage(SHOW_RELAY_ACTED_FAILED_MESSAGE, resStrId, 0).sendToTarget();
	}

	private void DoShowupRelayActedFailMessage(int resStrId) {
		Toast.makeText(this, resStrId, Toast.LENGTH_LONG).show();
	}

	@Override
	public int getOnTouchChannel(int x, int y) {
		// The single-channel view has no cell to pick and returns -1; split views let the GL panel
		// map the touch point to a channel.
		return mPreference.getDivide() == 1 ? -1 : mGLView.getTouchChannel(
				mPreference.getDivide(), mPreference.getVisualID(), x, y);
	}

	@Override
	public void gotoNextVisual(int divide, int visualID) {
		mGLView.nextVisual(divide, visualID);
		// The title is refreshed through the handler after the GL panel has switched layout.
		mHandler.sendEmptyMessage(CHANNELNAME_SET);

	}

	@Override
	public void gotoNextVisual(int divide) {
		mGLView.nextVisual(divide);
		mHandler.sendEmptyMessage(CHANNELNAME_SET);
	}

	@Override
	public boolean PeerNativeObjectInitialize(boolean doCreate) {
		// obtain the lowerlayers object
		BridaVexApplication app = (BridaVexApplication) getApplication();
		mStream = app.getStream();
		mDispatcher = app.getDispatcher();
		mPreference = app.getPreference();
		// mRelays is filled before PANEL_INIT is queued, so InitializePanel and InitializePopup
		// see the relay list when they run.
		mRelays = mEvent.Peer().getRelays();

		mHandler.sendEmptyMessage(PANEL_INIT);
		mHandler.sendEmptyMessage(CHANNELNAME_SET);
		return true;
	}

	@Override
	public void doNotification(Intent intent) {
		// The incoming extras are forwarded to BridaVexActivity with NSender set to this
		// activity's short class name, so the receiver can tell which screen sent them.
		Intent notify = new Intent(this, BridaVexActivity.class);
		Bundle data = intent.getExtras();
		// CLEAR_TOP with SINGLE_TOP brings back an existing BridaVexActivity and delivers the
		// intent to it instead of stacking a new copy.
		notify.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		data.putString("NSender", getComponentName().getShortClassName());
		notify.putExtras(data);
		startActivity(notify);
	}
}

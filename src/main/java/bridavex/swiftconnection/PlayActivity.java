/*
 * Plays back recorded video from the shared peer, starting at a time taken from the launching
 * intent: either explicit date/time extras or a notification timestamp. onCreate reads the
 * snapshot settings and builds the channel layout in mPreference. It then routes stream commands
 * through mEvent and UI updates through mHandler, and queues PEER_INIT_AND_CONNECT to build the
 * stream, dispatcher and audio render. The app-wide live stream has its channel masks cleared on
 * entry and exit, and restored when the retry timer reconnects. The home button and onDestroy
 * share m_bAlreadyStopped, so the native release runs at most once.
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
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import bridavex.swiftconnection.Native.LibMedia.MediaDispatcher;
import bridavex.swiftconnection.Native.NativeBaseObject;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Channel.PeerChannel;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Args.ErrorOccurredEventArgs;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Peer;
import bridavex.swiftconnection.Native.PeerSDK.Peer.RecordList.PeerRecordList;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Stream.PeerStream;
import bridavex.swiftconnection.Native.PeerSDK.Type.DateTime;
import bridavex.swiftconnection.Native.PeerSDK.Type.TimeSpan;

public class PlayActivity extends DisplayActivity{
	public static final String TAG = "__PlayActivity__";

    /**
     * Bundle keys read by InitializePlay when the intent carries no non-negative NId; the month
     * value is zero-based and gets one added.
     */
    public static final String PLAY_DATETIME_YEAR = "Y";
    public static final String PLAY_DATETIME_MONTH = "M";
    public static final String PLAY_DATETIME_DAY = "D";
    public static final String PLAY_DATETIME_HOUR = "H";
    public static final String PLAY_DATETIME_MINUTE = "m";
    public static final String PLAY_DATETIME_SECOND = "S";
    public static final String PLAY_CHANNEL = "channel";
    
    /**
     * Message codes handled by mEvent that clear or restore the channel masks of the application's
     * live stream.
     */
    public static final int LIVE_PEERSTREAM_PAUSE = 224;
    public static final int LIVE_PEERSTREAM_START = 225;
    
    /**
     * Posted to mHandler when a notification-launched playback finds no recorded minutes on the
     * requested day; it is only logged.
     */
    protected static final int MESSAGE_NO_RECORDED_DATA = 209;

    Peer mPeer;
    DateTime mPlayTime;
    
    AudioRender mAudioRender = null;
    
    GLPanel mGLView = null;
	GridView mGrid;
    PopupWindowDivision mDivisionPopup;
    PopupWindowBackup mBackupPopup;
    
    /**
     * Sign gives the direction and magnitude the multiplier: rewind cycles -2, -4 … -32 and back
     * to -2, forward cycles 2, 4 … 32 and back to 2. It is cast to int for the message argument.
     */
    double mPlaySpeed = 1.0;
    /**
     * True while the play button is visible and pause hidden, that is when paused or at a trick
     * speed; onConfigurationChanged restores the buttons from it.
     */
    Boolean mPlayShow = false;
    
    int mStreamActive = 0;
	boolean mIsNotifyPlay = false;
	boolean mIsFirstFrame = false;
	boolean isplaymusic=false;

    private static final String m_sConfigFileName = "screenshot_config.xml";
    ICatchScreenshotConfig m_screenshotConf;
	
    final private int m_nFirstInterval = 15000;		///< 第一次触发的时间间隔
	final private int m_nOffsetInterval = 1000;		///< 每次倒计数的时间间隔
	private Handler m_handler = new Handler();		///< 消息句柄 
	/**
	 * Seconds of countdown toasts shown before each reconnect attempt; m_nCountDown is refilled
	 * from it after every attempt.
	 */
	private int m_nRefilCountDown = 8;
	private int m_nCountDown = m_nRefilCountDown;			///< 倒计数的计数器
	private boolean m_bIsFirstFrame = false;		///< 是否已经开始播放
	private boolean m_bIsRunning = false;           ///< 是否正在播放或是暂停在界面上
	int m_nClickThreshold = 0;                      ///< 截图点击最小间隔
	long m_nPreviousTime = 0;                       ///< 上一次截图的时间
	int m_nAnimDuration = 0;                        ///< 截图闪光持续时间
	private boolean m_bAlreadyStopped = false;         ///< 播放是否已退出

	///< 未收到首帧时倒计数并重新连接回放
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The timer stops rescheduling itself once the first video frame arrives or the
			// activity is destroyed. Trace: it first runs 15 s after onCreate with the count at 8,
			// then counts down 7…0 at one-second steps with a toast each time. On the next run the
			// count is 0, so it reconnects about 24 s after start, refills to 8 and waits 15 s
			// again.
			if (m_bIsRunning && !m_bIsFirstFrame) {
				if (m_nCountDown == 0) {
					Message msg = Message.obtain();
					msg.what = Event.PEER_INIT_AND_CONNECT;
					mEvent.sendMessage(msg);
					// Reconnecting also restores the live stream's channel masks from the
					// application preference.
					mEvent.sendEmptyMessage(LIVE_PEERSTREAM_START);
					m_nCountDown = m_nRefilCountDown;
					m_handler.postDelayed(runnable, m_nFirstInterval);
				} else {
					m_nCountDown--;
					String sRetry = getResources().getString(R.string.RetryPlayBack);
					String sSeconds = getResources().getString(R.string.Second);
					Toast.makeText(PlayActivity.this, sRetry + m_nCountDown + " " + sSeconds, Toast.LENGTH_SHORT).show();
					m_handler.postDelayed(runnable, m_nOffsetInterval);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Runs before the layout exists because it only fills m_screenshotConf and the click and
		// animation settings used by the snapshot button.
		InitScreenshot();
		
		//app initialize
		BridaVexApplication app = (BridaVexApplication)getApplication();
		// mPeer must be set before InitializePlay, which builds DateTime objects with it and reads
		// its channel count in SetChannel.
		mPeer = app.getPeer();
		
		app.m_bForceNoDisconnect = false;
		app.m_bFromOtherActivity = true;
		//activity initialze
		InitializePlay();
		
		
		// The layout must be set before InitializeGLView and InitializePanel, which look up views
		// in it.
		setContentView(R.layout.page_play);

		InitializeGLView();
		
		//handle messages
		mEvent = new Event(this, true){
			@Override
			public void HandleMessage(Message msg) {
				switch (msg.what) {
				case Event.PEER_NATIVEOBJECT_RELEASE:
		    		Log.i("__Event__", "PEER_NATIVEOBJECT_RELEASE");
		    		PeerNativeObjectRelease();
		    		break;
				case Event.PEER_INIT_AND_CONNECT:
	    			Log.i("__Event__", "PEER_INIT_AND_CONNECT");
	    			PeerNativeObjectInitialize(true);
	    			// The GL view is reset to the current channel count, division and visual each
	    			// time the stream is rebuilt, including on retry.
	    			mGLView.initializeVisual(mPeer.getChannels().length, mPreference.getDivide(), mPreference.getVisualID());
	    			break;
				case Event.PEERSTREAM_PLAY:
		    		Log.i("__Event__", "PEERSTREAM_PLAY");
		    		mStream.play();
		    		break;
		    	case Event.PEERSTREAM_PAUSE:
		    		Log.i("__Event__", "PEERSTREAM_PAUSE");
		    		mStream.pause();
		    		break;
		    	case Event.PEERSTREAM_STEP:
		    		Log.i("__Event__", "PEERSTREAM_STEP");
		    		mStream.step();
		    		break;
		    	case Event.PEERSTREAM_SET_CHANNELS_MASK:
		    		Log.i("__Event__", "Play_PEERSTREAM_SET_CHANNELS_MASK: videoMask="+msg.arg1+", audioMask="+msg.arg2);
		    		mStream.setChannelMask(msg.arg1, msg.arg2);
		    		break;
		    	case Event.PEERSTREAM_SET_SPEED:
		    		Log.i("__Event__", "PEERSTREAM_SET_SPEED="+Integer.toString(msg.arg1));
		    		mStream.setSpeed(msg.arg1);
		    		break;
		    	case PlayActivity.LIVE_PEERSTREAM_PAUSE:
		    		Log.i("__Event__", "play, LIVE_PEERSTREAM_PAUSE");
		    		PauseLiveStream();
		    		break;
		    	case PlayActivity.LIVE_PEERSTREAM_START:
		    		Log.i("__Event__", "play, LIVE_PEERSTREAM_START");
		    		StartLiveStream();
		    		break;
				}
				
			}
		};
			
		

		// Arms the no-first-frame retry timer; the video listener set in
		// PeerNativeObjectInitialize clears the condition it checks.
		m_bIsFirstFrame = false;
		m_bIsRunning = true;
		m_handler.postDelayed(runnable, m_nFirstInterval);
				
		
    	//Activity initialize
		mEvent.sendEmptyMessage(LIVE_PEERSTREAM_PAUSE);
		// mHandler must exist before PEER_INIT_AND_CONNECT is handled, because
		// PeerNativeObjectInitialize posts to it.
		InitializeAndHandleMessage();
		InitializePanel();
		
		//stream initialize
		Message msg = Message.obtain();
		msg.what = Event.PEER_INIT_AND_CONNECT;
		// Queued last, after mHandler and the panel exist, so the stream build can post progress
		// and channel-name updates.
		mEvent.sendMessage(msg);
		
		
    }
	
    ///< 截图配置初始化
    private void InitScreenshot() {
    	try {
    		m_screenshotConf = new ICatchScreenshotConfig();
    		
    		//读取截图配置
    		AssetManager assetManager = this.getAssets();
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
    		
    		// Holds the name of the element being read; END_TAG clears it so text between elements
    		// is not assigned to the previous field.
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
    					// ScreenshotQual, ScreenshotClickThreshold and ScreenshotAnimDuration must
    					// hold plain integers, since Integer.parseInt throws on anything else.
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
    			eventType = xpp.next(); //advance to next node
    		}
    		inputStream.close();
    		
    		File fl;
    		// m_sFileDir selects the base directory: "Ext" or any unknown value uses external
    		// storage, "Root" the system root and "Data" the data directory. The subdirectory is
    		// created if it is missing.
    		if (m_screenshotConf.m_sFileDir.compareTo("Ext") == 0) {
    			fl = new File(Environment.getExternalStorageDirectory() + "/" + m_screenshotConf.m_sFileSubDir);
    		} else if (m_screenshotConf.m_sFileDir.compareTo("Root") == 0) {
    			fl = new File(Environment.getRootDirectory() + "/" + m_screenshotConf.m_sFileSubDir);
    		} else if (m_screenshotConf.m_sFileDir.compareTo("Data") == 0) {
    			fl = new File(Environment.getDataDirectory() + "/" + m_screenshotConf.m_sFileSubDir);
    		} else {
    			fl = new File(Environment.getExternalStorageDirectory() + "/" + m_screenshotConf.m_sFileSubDir);
    		}
    		fl.mkdirs();
    		
    		// Only regular files are considered; subfolders are ignored when looking for the most
    		// recent snapshot.
    		File[] files = fl.listFiles(new FileFilter() {
	    			public boolean accept(File file) {
	    				return file.isFile();
	    			}
	    		});

    		if (null == files)
    			return;
    		// Picks the file with the greatest lastModified; on ties the first one listed wins
    		// because the comparison is strict.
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
    			
    			// Keeps only the digits of the newest name and adds one. For example, a file named
    			// shot0012.jpg gives 12, so the next number is 13; a name with no digits fails to
    			// parse and sets 0.
    			fileNumber = fileNumber.replaceAll("\\D+","");
    			
    			try {
    				m_screenshotConf.m_nFileNumber = Integer.parseInt(fileNumber) + 1;
    				
    			} catch (Exception e) {
    				m_screenshotConf.m_nFileNumber = 0;
    				e.printStackTrace();
    			}
    		}
    		else {
    			m_screenshotConf.m_nFileNumber = 0;
    		}

    	} catch (FileNotFoundException e) {
    		Log.e(TAG, e.getMessage());
    	} catch (XmlPullParserException e) {
    		Log.e(TAG, e.getMessage());
    	} catch (IOException e) {
    		Log.e(TAG, e.getMessage());
    	}
    }
    
    /**
     * Sets both masks of the application's stream to 0, so no video or audio channel is selected;
     * it does nothing when there is no stream.
     */
    protected void PauseLiveStream(){
		BridaVexApplication app = (BridaVexApplication)getApplication();
    	if(app.getStream() != null)
			app.getStream().setChannelMask(0, 0);
    }
    
    /**
     * Restores the masks stored in the application preference, and only when both the preference
     * and the stream exist.
     */
    protected void StartLiveStream(){
		BridaVexApplication app = (BridaVexApplication)getApplication();
		Preference preference = app.getPreference();
		if(preference != null && app.getStream() != null)
			app.getStream().setChannelMask(preference.getVideoChbits(), preference.getAudioChBits());
    }
    
   @Override
   protected void onResume() {
		super.onResume();

	   // Audio resumes only when the user last chose unmute, since isplaymusic is set by the mute
	   // buttons.
	   if(mAudioRender != null && isplaymusic)
		   mAudioRender.play();
	   
	   String sender = getIntent().getStringExtra("NSender");
		// A notification is handled here only when the intent was not sent by doNotification,
		// which always adds NSender; mHasNotification is cleared first so it runs once.
		if(sender == null && mHasNotification){
			mHasNotification = false;
			onNotificationConfirm(getIntent(), this);
		}
   }
   

    @Override
	public void onPause() {
    	super.onPause();
    	if(mAudioRender != null)
    		mAudioRender.pause();
		// Audio is paused on every pause regardless of the mute state; onResume restarts it only
		// if unmuted.
		mGLView.OnAppPaused();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		m_bIsRunning = false;
		// The home button sets m_bAlreadyStopped after releasing, so this path runs only when the
		// activity is left another way.
		if(!m_bAlreadyStopped){
			mEvent.sendEmptyMessage(PlayActivity.LIVE_PEERSTREAM_PAUSE);
			Message msg = Message.obtain();
			msg.what = Event.PEER_NATIVEOBJECT_RELEASE;
			mEvent.sendMessage(msg);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);

		// The layout is inflated again on rotation, so the GL view reference and every button
		// listener must be bound anew.
		setContentView(R.layout.page_play);
		
		InitializeGLView();
		InitializePanel();
		
		findViewById(R.id.button_play_pause).setVisibility(mPlayShow?View.INVISIBLE:View.VISIBLE);
		findViewById(R.id.button_play_play).setVisibility(mPlayShow?View.VISIBLE:View.INVISIBLE);
		
		//refresh channelname
		mHandler.sendEmptyMessage(CHANNELNAME_SET);
	}
	
	/**
	 * Decides the play time and the channel layout from the intent extras; with no extras neither
	 * is set.
	 */
	private void InitializePlay(){
		mPreference = new Preference();
		
		Intent intent = getIntent();
		int id = -99999;
		int year, month,day,hour,minute,second,ch;
		
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			// A missing or negative NId means a direct launch with explicit date/time and channel
			// extras; otherwise the intent came from a notification.
			id = bundle.getInt("NId", -1);
			if(id < 0){
				year = bundle.getInt(PLAY_DATETIME_YEAR);
				month = bundle.getInt(PLAY_DATETIME_MONTH);
				day = bundle.getInt(PLAY_DATETIME_DAY);
				hour = bundle.getInt(PLAY_DATETIME_HOUR);
				minute = bundle.getInt(PLAY_DATETIME_MINUTE);
				second = bundle.getInt(PLAY_DATETIME_SECOND);
				ch = bundle.getInt(PLAY_CHANNEL);
				mPlayTime = new DateTime(year, month+1, day,
						hour, minute, second, mPeer);
				mIsNotifyPlay = false;
				// A non-negative channel gives a single-channel view; a negative one selects a
				// multi-channel division.
				SetChannel(ch);
			}
			else{
				Calendar c = Calendar.getInstance();
				// NDateTime holds seconds, so it is scaled to milliseconds and split into local
				// calendar fields.
				c.setTimeInMillis(bundle.getLong("NDateTime") * 1000);
				try {
					Thread.sleep(4000);
					mPlayTime = new DateTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1,c.get(Calendar.DAY_OF_MONTH),
							c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), mPeer);
				} catch (Exception e) {
					Log.e(TAG, "ERROR in InitializePlay");
					e.printStackTrace();
				}
				// Makes PeerNativeObjectInitialize snap the time to a recorded minute before
				// starting.
				mIsNotifyPlay = true;
				SetChannel(bundle.getInt("NChannel"));
			}
		}
	}
	
	private void InitializePanel(){
		
		//button home
		ImageButton homeButton = (ImageButton)findViewById(R.id.button_home);
		homeButton.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				// When no frame has arrived yet, the release waits 1.5 s first.
				if(!m_bIsFirstFrame)
				{
					try
					{
						Thread.sleep(1500);
					}
					catch(Exception e)
					{
						
					}
				}
				// The guard keeps the release from being queued twice by this button and
				// onDestroy.
				if(!m_bAlreadyStopped){
					mEvent.sendEmptyMessage(PlayActivity.LIVE_PEERSTREAM_PAUSE);
					Message msg = Message.obtain();
					msg.what = Event.PEER_NATIVEOBJECT_RELEASE;
					mEvent.sendMessage(msg);
					m_bAlreadyStopped = true;
				}
				
				try
				{
					Thread.sleep(1000);
				}
				catch(Exception e)
				{
					
				}
				PlayActivity.this.finish();
			}
		});
		
		ImageButton btnSnapshot = (ImageButton)findViewById(R.id.button_snapshot);
		btnSnapshot.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				long nCurTime = System.nanoTime();

				// m_nClickThreshold is in milliseconds and nanoTime in nanoseconds, hence the
				// factor of one million. For example, a threshold of 500 ignores clicks within
				// 500,000,000 ns of the last snapshot; the very first click always passes because
				// m_nPreviousTime starts at 0.
				if (0 == m_nPreviousTime || (nCurTime - m_nPreviousTime) > m_nClickThreshold * 1000000) {
					findViewById(R.id.pnlFlash).setVisibility(View.VISIBLE);
					
					AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
					alphaAnim.setDuration(m_nAnimDuration);
					alphaAnim.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation anim) {}
						
						@Override
						public void onAnimationRepeat(Animation anim) {}
						
						@Override
						public void onAnimationEnd(Animation anim) {
							// The flash panel is hidden only after the fade from opaque to
							// transparent finishes, which lasts m_nAnimDuration milliseconds.
							findViewById(R.id.pnlFlash).setVisibility(View.GONE);
						}
					});
					findViewById(R.id.pnlFlash).startAnimation(alphaAnim);
					m_nPreviousTime = nCurTime;
					mGLView.DoSnapshot(m_screenshotConf);
				}
			}
		});
		
		
		//button play--->pause
		TextView play = (TextView)findViewById(R.id.button_play_play);
		TextView pause = (TextView)findViewById(R.id.button_play_pause);
		TextView rewind = (TextView)findViewById(R.id.button_play_rewind);
		TextView forward = (TextView)findViewById(R.id.button_play_forward);
		TextView step = (TextView)findViewById(R.id.button_play_step);
		TextView backup = (TextView)findViewById(R.id.button_play_backup);
		TextView muteon = (TextView)findViewById(R.id.button_play_muteon);
		TextView muteoff = (TextView)findViewById(R.id.button_play_muteoff);
		
		//button play--->pause
		pause.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				//pause event
				Message msg = Message.obtain();
				msg.what = Event.PEERSTREAM_PAUSE;
				mEvent.sendMessage(msg);
				
				//toggle play and pause
				view.setVisibility(View.INVISIBLE);
				findViewById(R.id.button_play_play).setVisibility(View.VISIBLE);
				
				mPlayShow=true;
			}
		});
		//button pause--->play
		play.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				//play event
				Message msg = Message.obtain();
				// At a trick speed, play is done by setting speed 1 instead of sending
				// PEERSTREAM_PLAY, and mPlaySpeed is reset so later rewind and forward start from
				// normal speed.
				if(mPlaySpeed!=1.0){
					mPlaySpeed = 1;
					msg.what = Event.PEERSTREAM_SET_SPEED;
					msg.arg1=(int)mPlaySpeed;
				}else{
					msg.what = Event.PEERSTREAM_PLAY;
				}
				mEvent.sendMessage(msg);
				
				//toggle play and pause
				view.setVisibility(View.INVISIBLE);
				findViewById(R.id.button_play_pause).setVisibility(View.VISIBLE);
				
				mPlayShow=false;
			}
		});
		
		//rewind
		rewind.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				//set speed event
				Message msg = Message.obtain();
				msg.what = Event.PEERSTREAM_SET_SPEED;
				if(mPlaySpeed < 0)
					mPlaySpeed = mPlaySpeed==-32?-2:mPlaySpeed*2;
				else
					mPlaySpeed = mPlaySpeed==1?-2:-mPlaySpeed;
				msg.arg1 = (int)mPlaySpeed;
				mEvent.sendMessage(msg);
				
				//toggle play and pause
				if(findViewById(R.id.button_play_play).getVisibility() !=View.VISIBLE){
					findViewById(R.id.button_play_play).setVisibility(View.VISIBLE);
					findViewById(R.id.button_play_pause).setVisibility(View.INVISIBLE);
					mPlayShow=true;
				}
				
				Toast.makeText(view.getContext(), Double.toString(mPlaySpeed)+" x", Toast.LENGTH_LONG).show();
			}
		});
		
		//forward
		forward.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				//set speed event
				Message msg = Message.obtain();
				msg.what = Event.PEERSTREAM_SET_SPEED;
				if(mPlaySpeed > 0)
					mPlaySpeed = mPlaySpeed==32?2:mPlaySpeed*2;
				else
					mPlaySpeed = -mPlaySpeed;
				msg.arg1 = (int)mPlaySpeed;
				mEvent.sendMessage(msg);
				
				//toggle play and pause
				if(findViewById(R.id.button_play_play).getVisibility() !=View.VISIBLE){
					findViewById(R.id.button_play_play).setVisibility(View.VISIBLE);
					findViewById(R.id.button_play_pause).setVisibility(View.INVISIBLE);
					mPlayShow=true;
				}
				
				Toast.makeText(view.getContext(), Double.toString(mPlaySpeed)+" x", Toast.LENGTH_LONG).show();
			}
		});
		
		//step
		step.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				Message msg = Message.obtain();
				msg.what = Event.PEERSTREAM_STEP;
				mEvent.sendMessage(msg);
			}
		});
		
		//backup
		backup.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				mBackupPopup.show(view);
			}
		});
		
		//muteon
		muteon.setOnClickListener(new OnClickListener(){
			// The muteon button mutes: it pauses audio through mHandler, records the choice for
			// onResume and swaps to the muteoff button.
			public void onClick(View view) {
				sendUIMessage(AUDIO_PAUSE,0);
				isplaymusic=false;
				findViewById(R.id.button_play_muteon).setVisibility(View.INVISIBLE);
				findViewById(R.id.button_play_muteoff).setVisibility(View.VISIBLE);
				
			}
		});
		
		//muteoff
		muteoff.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				sendUIMessage(AUDIO_PLAY,0);
				isplaymusic=true;
				findViewById(R.id.button_play_muteoff).setVisibility(View.INVISIBLE);
				findViewById(R.id.button_play_muteon).setVisibility(View.VISIBLE);
				
			}
		});
		
		//play dvision parameter
		InitializePopup();
		
	}
	
	/**
	 * The popups are created once and kept across configuration changes; any popup still showing
	 * is dismissed and the buttons are rebound to the new layout.
	 */
	private void InitializePopup(){
		
		//division
		if(mDivisionPopup == null){
			mDivisionPopup = new PopupWindowDivision(this, R.layout.popup_division);
		}
		if(mBackupPopup == null)
			mBackupPopup = new PopupWindowBackup(this, R.layout.popup_backup, mPlayTime);
		

		if(mDivisionPopup.isShowing())
			mDivisionPopup.dismiss();
		if(mBackupPopup.isShowing())
			mBackupPopup.dismiss();
		
		TextView division = (TextView)findViewById(R.id.button_play_division);
		division.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				mDivisionPopup.show(view);
				
			}
		});
		
		TextView backup = (TextView)findViewById(R.id.button_play_backup);
		backup.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				mBackupPopup.show(view);
			}
		});
		
	}
	
	private void InitializeGLView(){
		mGLView = (GLPanel)findViewById(R.id.glpanel);
	}
	
	
	/**
	 * Built in onCreate on the main thread, so its messages run on the UI thread; every code is
	 * reported as consumed by returning true.
	 */
	private void InitializeAndHandleMessage(){
		mHandler = new Handler(new Handler.Callback(){
			@Override
			public boolean handleMessage(Message message) {
				switch(message.what){
				case PROGRESS_SHOW:
					Log.i(TAG, "PROGRESS_SHOW");
					PlayActivity.this.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
					break;
				case PROGRESS_DISMISS:
					Log.i(TAG, "PROGRESS_DISMISS");
					PlayActivity.this.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
					break;
				case CHANNELNAME_SET:
					Log.i(TAG, "CHANNELNAME_SET");
					// Skipped after the home button has stopped playback.
					if(!m_bAlreadyStopped){
						TextView tvchannelName = (TextView)findViewById(R.id.text_channelName);
						tvchannelName.setText(getChannelName(mPreference.getDivide(), mPreference.getVisualID()));
					}
					break;
				case AUDIO_PAUSE:
					Log.i(TAG, "AUDIO_PAUSE");
					if(mAudioRender != null)
						mAudioRender.pause();
					break;
				case AUDIO_PLAY:
					Log.i(TAG, "AUDIO_PLAY");
					if(mAudioRender != null)
						mAudioRender.play();
					break;
				case PlayActivity.MESSAGE_NO_RECORDED_DATA:
					Log.i(TAG, "MESSAGE_NO_RECORD_DATA");
					break;
				}
				return true;
			}
			
		});
	}
	
	/**
	 * Stores the division, visible channel and channel masks in mPreference. StreamStart applies
	 * them later.
	 */
	void SetChannel(int channel) {
		int divide = 0;
		int count = 0;
		// Single view: channel 2 gives mask 1 << 2 = 4, used for both video and audio.
		if (channel >= 0) {
			divide = 1;
		} else {
			BridaVexApplication app = (BridaVexApplication)getApplication();
			count = app.getPeer().getChannels().length;
			// Device channel counts map to a layout: 4 to 2x2, 8 or 9 to 3x3, and 10, 16, 20 or 32
			// to 4x4. Any other count leaves divide 0 and is logged.
			switch (count) {
			case 4:
				divide = 4;
				break;
			case 9:
			case 8:
				divide = 9;
				break;
			case 10:
			case 16:
			case 20:
			case 32:
				divide = 16;
				break;
			default:
				Log.e(TAG, "unspport multi-divide");
				break;
			}
		}
		mPreference.setDivide(divide);
		
		switch (divide) {
		case 1: {
			int mask = 1 << channel;
			mPreference.setVisualID(channel);
			mPreference.setVideoChbits(mask);
			mPreference.setAudioChBits(mask);
			break;
		}
		default:
			mPreference.setVisualID(0);
			int mask = 0;
			// Multi view selects every channel for video, for example 8 channels give 0xFF = 255,
			// and 32 channels set all bits (int value -1). The audio mask is left unchanged.
			for (int i = 0; i < count; i++) {
				mask |= (1 << i);
			}
			mPreference.setVideoChbits(mask);
			break;
		}
	}
	
	/**
	 * Returns the channel's own name for a single view, or a layout caption from string resources
	 * otherwise.
	 */
	String getChannelName(int divide, int visualID){
		PeerChannel[] chs = mPeer.getChannels();
		int ch = chs.length;
		String name;
		if(divide == 1){
			// Falls back to "CH01" when the visible index has no channel object.
			if(chs != null && visualID <chs.length && chs[visualID] != null)
				name = chs[visualID].getName();
			else
				name = "CH01";
		}
		else if(divide == 4){
			// Picks the resource whose id is the 2x2 base id plus visualID; the 3x3 and 4x4 cases
			// use the same offset scheme.
			name = this.getResources().getString(R.string._2x2+visualID);
		}
		else if(divide == 9){
			// A 9-channel device shown as 3x3 always uses one fixed caption regardless of
			// visualID.
			if(ch == 9)
				name = this.getResources().getString(R.string._3x3_9ch_ch0);
			else
				name = this.getResources().getString(R.string._3x3+visualID);
		}
		else if(divide == 16){
			name = this.getResources().getString(R.string._4x4+visualID);
		}
		else{
			name = "";
			Log.i(TAG, "unsupport multiple name divde="+divide);
		}
		return name;
	}
	
	@Override
	public int getOnTouchChannel(int x, int y) {
		// A single-channel view has no sub-panels, so -1 is returned; otherwise the GL view maps
		// the point to a panel of the current layout.
		if(mPreference.getDivide() == 1)
			return -1;
		return mGLView.getTouchChannel(mPreference.getDivide(), mPreference.getVisualID(), x, y);
	}
	
	@Override 
	public void gotoNextVisual(int divide, int visualID){
		// After the GL view changes layout, the caption is refreshed and the touch handler is told
		// the new division so later touches map correctly.
		mGLView.nextVisual(divide, visualID);
	
		mHandler.sendEmptyMessage(CHANNELNAME_SET);
		mGLView.SetTouchHandlerDivide(divide);
	}
	
	@Override
	public void gotoNextVisual(int divide) {
		mGLView.nextVisual(divide);
		mHandler.sendEmptyMessage(CHANNELNAME_SET);
		mGLView.SetTouchHandlerDivide(divide);
	}
	
	@Override
	public boolean PeerNativeObjectInitialize(boolean doCreate /*not use*/){
		// Rebuilds the whole playback pipeline at mPlayTime and returns true in every case;
		// doCreate is ignored.
		mHandler.sendEmptyMessage(PROGRESS_SHOW);
		// a retry replaces the stream, dispatcher and audio render of the try before
		if(mStream != null){
			mStream.deleteStreamListener();
			mStream.release();
		}
		if(mDispatcher != null)
			mDispatcher.release();
		if(mAudioRender != null)
			mAudioRender.release();
		mAudioRender = new AudioRender();
		BridaVexApplication app = (BridaVexApplication)getApplication();
    	// The dispatcher is sized by the device channel count and by the number of processors
    	// available for video decoding, and feeds the GL view and audio render.
    	int vdecodenum = app.getAvailableProcessorNumber();
    	mDispatcher = new MediaDispatcher(mPeer.getChannels().length, vdecodenum, mGLView, mAudioRender);
    	
		mStream = new PeerStream();
		// The recorded stream is created through the peer held by mEvent, starting at mPlayTime.
		mEvent.Peer().createRecordedStream(mPlayTime, mStream);
		
		mStream.setDispatcher(mDispatcher);
		mStream.setVideoArrivedEventListener(new NativeBaseObject.VideoArrivedEventListener() {	
			@Override
			public void onVideoArrived(NativeBaseObject videoStream) {
				PeerStream s = (PeerStream)videoStream;
				// firstFrameGot is per stream, so progress is dismissed once per rebuild; setting
				// m_bIsFirstFrame also stops the retry timer.
				if(s.firstFrameGot == false){
					s.firstFrameGot = true;
					mHandler.sendEmptyMessage(PROGRESS_DISMISS);
					m_bIsFirstFrame = true;
				}
			}
		});
		
		mStream.setAudioArrivedEventListener(new NativeBaseObject.AudioArrivedEventListener() {
			@Override
			public void onAudioArrived(NativeBaseObject audioStream) {
			}
		});
		
		mStream.setErrorOccurredListener(new NativeBaseObject.ErrorOccurredListener() {
			@Override
			public void onErrorOccurred(NativeBaseObject object,ErrorOccurredEventArgs e){
				Log.i(TAG, "onErrorOccurred !!!!!!!!!!!!!!!!!!!!! java");
				// Errors are only flagged and reported to the application; the stream is not
				// rebuilt here.
				DoErrorOccurred();
			}
		});
		
		if(mIsNotifyPlay){
			// Notification playback first moves mPlayTime onto a recorded minute and starts only
			// if that day has recordings.
			if(RecvRecordList())
				StreamStart();
			else
				mHandler.sendEmptyMessage(MESSAGE_NO_RECORDED_DATA);
		}
		else{
			StreamStart();
		}
		
		return true;
	}
	
	void DoErrorOccurred(){
		((BridaVexApplication)getApplication()).m_bErrOccurred = true;
		((BridaVexApplication)getApplication()).OnErrorOccured();
	}
	
	@Override
	public void PeerNativeObjectRelease(){
		if(mStream != null){
			mStream.deleteStreamListener();
			mStream.release();
			mStream = null;
		}
			
		if(mDispatcher != null){
			mDispatcher.release();
			mDispatcher = null;
		}
		
		if(mAudioRender != null){
			mAudioRender.release();
			mAudioRender = null;
		}
		
		if(mEvent != null){
			mEvent.release();
			mEvent = null;
		}
		
	}
	
	protected void StreamStart() {
		// Does nothing once the home button has stopped playback. Otherwise it applies the masks
		// prepared by SetChannel before starting, then refreshes the channel caption.
		if(!m_bAlreadyStopped){
			mStream.setActive(0);
			mStream.setChannelMask(mPreference.getVideoChbits(), mPreference.getAudioChBits());
			mStream.start();
			mHandler.sendEmptyMessage(CHANNELNAME_SET);
		}
	}
		
	/**
	 * Chooses the latest recorded minute at or before the requested time. Trace: 10:37 gives 637.
	 * Spans 09:00, 10:30 and 11:00 give diffs 97, 7 and -23, so playback starts at 10:30:00. If
	 * every span starts later, bestid stays 0 and the first span is used.
	 */
	protected boolean RecvRecordList(){
		PeerRecordList recordlist = new PeerRecordList();
		mEvent.Peer().createRecordList(recordlist);
		TimeSpan timespans[] = recordlist.getRecordedMinutesOfDay(
				mPlayTime.getYear(), 
				mPlayTime.getMonth(), 
				mPlayTime.getDay());

		if (timespans.length > 0) {
			int reqtime = mPlayTime.getHour() * 60 + mPlayTime.getMinute();
			int bestid = 0;
			int bestdiff=Integer.MAX_VALUE;
			for (int i = 0; i < timespans.length; i++) {
				int time = timespans[i].getHours() * 60 + timespans[i].getMinutes();
				int diff = reqtime-time;
				if(diff >= 0 && diff < bestdiff){
					bestdiff = diff;
					bestid = i;
				}
			}
			// Seconds are dropped because the record list has minute resolution; the date is kept.
			mPlayTime = new DateTime(
					mPlayTime.getYear(), mPlayTime.getMonth(), mPlayTime.getDay(),
					timespans[bestid].getHours(),
					timespans[bestid].getMinutes(),
					0, /*seconds*/ mEvent.Peer());
			recordlist.release();
			return true;
		}
		else{
			recordlist.release();
		}
		return false;
	}

	@Override
	public void doNotification(Intent intent){
		Preference pref = ((BridaVexApplication)getApplication()).getPreference();
		Intent notify;
		// The same host and port reopen this activity. Any other device goes through
		// BridaVexActivity with its login extras. CLEAR_TOP with SINGLE_TOP reuses an existing
		// instance of the target.
		if(pref.getHost().compareTo(intent.getStringExtra("host")) == 0
				&& pref.getPort().compareTo(intent.getStringExtra("port")) == 0){
			notify = new Intent(this, PlayActivity.class);
		}
		else{
			notify = new Intent(this, BridaVexActivity.class);
			notify.putExtra("_id", intent.getStringExtra("_id"));
            notify.putExtra("user", intent.getStringExtra("user"));
            notify.putExtra("password", intent.getStringExtra("password"));
            notify.putExtra("host", intent.getStringExtra("host"));
            notify.putExtra("port", intent.getStringExtra("port"));
            String method = intent.getStringExtra("method");
            if(method == null ||method.equals(""))
            	method = getResources().getString(R.string.connectmethod1);
            
            notify.putExtra("method", method);
		}
		notify.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// NSender marks this intent as coming from doNotification, and NId makes InitializePlay
		// take the notification path when the value is non-negative.
		notify.putExtra("NSender", getComponentName().getShortClassName());
		notify.putExtra("NId", intent.getIntExtra("NId", -1));
		startActivity(notify);
	}
	
}

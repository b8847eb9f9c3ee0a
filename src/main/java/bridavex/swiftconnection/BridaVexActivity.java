/*
 * Runs the main live-view screen: it connects to a recorder either directly by host name or, when
 * the host has no dot, through a P2P tunnel mapped to a local port, then creates the peer, live
 * stream and media dispatcher and builds the channel-layout UI. Work is split over two queues:
 * mEvent runs connection, channel-mask and notification jobs, while mHandler runs all view
 * updates, dialogs, popups and the playback-or-live decision. DoConnect is the single way in: it
 * resets preference and popups, checks the network, then posts PEER_CREATE_AND_CONNECT, whose
 * success calls PeerNativeObjectInitialize, which in turn queues CHANNELNAME_SET and PANEL_INIT.
 * Lifecycle callbacks and push-notification intents decide when to reconnect, open live or
 * playback, or return to the login page, while the application object holds the shared peer,
 * stream and last-connection values.
 */
package bridavex.swiftconnection;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.tutk.IOTC.P2PTunnelAPIs;
import com.tutk.IOTC.sP2PTunnelSessionInfo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

import org.apache.commons.codec.binary.Base64;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import bridavex.swiftconnection.Native.NativeBaseObject;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Channel.PeerChannel;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Args.ErrorOccurredEventArgs;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Args.VideoLossChangedEventArgs;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Args.VideoMotionChangedEventArgs;
import bridavex.swiftconnection.Native.PeerSDK.Peer.IO.PeerPTZ;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Peer;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Stream.PeerStream;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Type.PeerPermission;

/**
 * The tunnel callback interface is implemented only to log tunnel status; InitializeTUTK hands
 * this activity to the tunnel API as its callback.
 */
public class BridaVexActivity extends DisplayActivity implements  P2PTunnelAPIs.IP2PTunnelCallback
{
	// load the native libraries on application startup
    static 
    {
        // The shared C++ runtime is loaded before the tunnel and peer JNI libraries, and all three
        // load once when the class is first used, before any native method here can run.
        System.loadLibrary("stlport_shared");
        System.loadLibrary("P2PTunnelAPIs");
        System.loadLibrary("peersdk-jni");
    }
    
    protected static final int GOTO_LOGINPAGE = 208;                    // goto login page
    
    public static final String TAG = "__BridaVexActivity__";           // tag name for this activity
    Boolean mPortInit = false;                                          // has initialize portrait UI
    Boolean mLandInit = false;                                          // has initialize landscape UI
    /**
     * Selects which stream button is shown: 1 shows the main-stream button, 0 the sub-stream
     * button; PEERSTREAM_SET_ACTIVE writes it and HANDLE_STREAM_SETACTIVE and InitializePanel read
     * it.
     */
    int mStreamActive = 0;
    int mLastActiveVideoBits = 0;                                       // playing channel list
    int mLastActiveAudioBits = 0;                                       // playing channel list
    public static final String CONNECTION_BROADCAST_ACTION = "bridavex.swiftconnection.CONNECTION_BROADCAST2";
    private ConnectionStatusReceiver m_statusReceiver;
    
    PopupWindowControl mControlPopup;                                    // popup control
    PopupWindowSearch mSearchPopup;                                      // popup search
    PopupWindowStatus mStatusPopupPort;                                  // popup status
    PopupWindowStatus mStatusPopupLand;                                  // popup status
    PopupWindow1x1Channel m1x1PopupPort;                                // popup 1x1 channel select in main screen portrait
    PopupWindow1x1Channel m1x1PopupLand;                                // popup 1x1 channel select in main screen landscape
    PopupWindow2x2Channels m2x2PopupPort;                               // popup 2x2 channels select in main screen
    PopupWindow2x2Channels m2x2PopupLand;                               // popup 2x2 channels select in main screen
    PopupWindow3x3Channels m3x3Popup;                                   // popup 3x3/8channel select in main screen
    PopupWindow4x4Channels m4x4Popup;                                   // popup 4x4 channels select in main screen
    PopupWindowStream mStreamPopup;                                      // popup stream
    LinearLayout mActionBar;                                            // action bar
    TextView mChannelName;                                              // channel name
    AudioRender mAudioRender = null;                                    // audio render play on audio track
    GLPanel mGLView = null;
    String mRegisterId;
	ADPCMAudioEncoder mAudioEncoder;
	boolean mNotifyRequestOnCreate = false;
	boolean mIsPushNotificationSupported = false;
	boolean mIsPushNotificationRegistered = false;
	boolean mHasRelayPermission = false;
	boolean mNeedProgressDismiss = false;
	boolean mIsFirstFrame = false;
	boolean mPeerError = false;
	boolean isplaymusic = false;
	/**
	 * Snapshot debounce in milliseconds and flash fade length in milliseconds; both stay 0 until
	 * InitScreenshot reads them from the asset config.
	 */
	int m_nClickThreshold = 0;
	/**
	 * System.nanoTime of the last accepted snapshot tap; 0 means no snapshot has been taken yet,
	 * so the first tap always passes the debounce check.
	 */
	long m_nPreviousTime = 0;
	int m_nAnimDuration = 0;
	ICatchScreenshotConfig m_screenshotConf;
	/**
	 * Extras of the last playback notification; the HAVE_PLAYBACK and DONT_HAVE_PLAYBACK handlers
	 * read them back once the HTTP recording check answers.
	 */
	Bundle m_NotifBundle;
	/**
	 * True between TWOWAY_START and TWOWAY_STOP; the home button checks it to stop talk before
	 * tearing the connection down.
	 */
	boolean m_bTwoWayActive = false;
	private static final String m_sConfigFileName = "screenshot_config.xml";
	/**
	 * When true, onResume forces landscape, and the next configuration change with a live peer
	 * clears it and hands orientation back to the sensor.
	 */
	boolean m_bFromZoomMode = false;
	String m_sAppName = "";												// app name
	
	//-----------------------------------
	//	TUTK P2PT Service Interface
	//-----------------------------------
	private P2PTunnelAPIs m_TUTKHandler = null;
	/**
	 * Port-mapping index returned by the tunnel agent; -1 means no mapping is active, and
	 * DestroyTUTK stops the mapping only when this is 0 or more.
	 */
	private int m_nTUTKIndex = -1;
	private int m_nTUTKPort = 23561;
	/**
	 * Result of the tunnel agent initialize call; -1 marks "not initialized", and DestroyTUTK
	 * disconnects and deinitializes only when it is above -1.
	 */
	private int m_nTUTKInit = -1;
	private int m_nTUTKID = -1;
	/**
	 * Buffer size passed to P2PTunnel_SetBufSize for each session: 640 * 800 = 512000.
	 */
	private int m_nTUTKBufSize = 640 * 800;
	/**
	 * Set by each connect attempt; when true, a failed native peer does not fall back to ONVIF and
	 * an NReconnect intent in onResume is ignored.
	 */
	private boolean m_bLastConnectionIsTUTK = false;
	/**
	 * Set when the peer was torn down by DoDeleteIfNeeded or by a failed native init; onResume
	 * uses it with m_Bundle to reconnect and then clears it.
	 */
	private boolean m_bIsTempPaused = false;
	
	/**
	 * Push channel id delivered by ConnectionStatusReceiver; empty until that broadcast arrives,
	 * and EnableNotification cannot register while it is empty.
	 */
	String m_sBaiduID = "";
	/**
	 * Counts re-registration attempts made by EnableNotification while the push id is empty;
	 * capped at 5 and reset to 0 after a register call.
	 */
	int m_nReDo = 0;
	
	//-----------------------------------
	// event handling
	//-----------------------------------
	protected static final int HANDLE_EVENT_VLOSS = 192;
    protected static final int HANDLE_EVENT_MOTION = 193;
    protected static final int HANDLE_STREAM_SETACTIVE = 194;

    protected static final int NOTIFICATION_PLAY = 195;
    protected static final int NOTIFICATION_LIVE = 196;
    protected static final int NOTIFICATION_VIEW_UPDATE = 197;
    /**
     * Posted by ICatchThreadCheckPlaybackVideo: HAVE_PLAYBACK opens playback for m_NotifBundle,
     * DONT_HAVE_PLAYBACK shows it live.
     */
    protected static final int HAVE_PLAYBACK = 240;
    protected static final int DONT_HAVE_PLAYBACK = 241;
    
    BridaVexApplication mApp; 
    /**
     * Connection extras of the current device (_id, name, host, port, user, password, method);
     * DoConnect stores it on its first pass, and reconnects, the panel and the method switch read
     * or update it.
     */
    private Bundle m_Bundle;
    /**
     * Watch type saved with m_Bundle so checkConnectionStatus can pass it on to the second
     * DoConnect pass.
     */
    private int m_nNotif;
    /**
     * True once the user accepted the mobile-data dialog, which skips the dialog on later
     * connects; onCreate and onResume set it back to false.
     */
    private boolean m_bIsInit = false;
    
    /**
     * Reads the api_key entry from this package's manifest meta-data; returns null when the
     * package lookup fails, there is no meta-data, or the key is absent.
     */
    private String GetBaiduAPIKey(Context context)
    {
    	String sApiKey = null;
    	Bundle metaData = null;
        try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
			if (ai != null) 
			{
				metaData = ai.metaData;
			} 
			if (metaData != null) {
				sApiKey = metaData.getString("api_key");
			} 
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
        	return sApiKey;
        }
        return sApiKey;
    }
    
    /** Register to notification **/
    protected void RegisterGCM()
    {
    	final Context activity = this;
    	// Push registration runs on a new thread on every call; any exception is printed and
    	// dropped, and the id used for later registration is read only from the broadcast
    	// ConnectionStatusReceiver handles.
    	Thread registerThread = new Thread() {
    		public void run() {
	    		try
	    		{
	    			String sApiKey = GetBaiduAPIKey(activity);
	    			PushManager.startWork(getApplicationContext(), 0, sApiKey);
	    		} 
	    		catch (Exception e) 
	    		{
	    			e.printStackTrace();
	    		} 
    		}
    	};
    	registerThread.start();
    }
    
    /**
     * Asks the recorder over HTTP whether a recording exists near a notification time; the answer
     * is never returned but posted to mHandler as HAVE_PLAYBACK or DONT_HAVE_PLAYBACK, and
     * failures post nothing.
     */
    class ICatchThreadCheckPlaybackVideo extends AsyncTask<String, Void, Boolean> 
    {
    	/**
    	 * Applied to both connect and read, so a silent recorder can hold this task for up to 10
    	 * seconds per phase.
    	 */
    	public final int m_nTimeout = 10000;
    	public final String m_sURLCommand = "/cn/cmd";
    	
    	/**
    	 * Any start tag named exactly Item marks a recording; a parse error is caught, so a
    	 * malformed reply counts as no recording unless an Item tag was seen before the error.
    	 */
    	private void DoPlaybackVideoParse(String sPlaybackVid)
    	{
    		boolean bHasVideo = false;
    		try
    		{
    			XmlPullParserFactory xmlparser = XmlPullParserFactory.newInstance();
    			xmlparser.setNamespaceAware(true);
    			XmlPullParser xpp =  xmlparser.newPullParser();
    			xpp.setInput(new StringReader (sPlaybackVid));
    			
    			int eventType = xpp.getEventType();
    			while (eventType != XmlPullParser.END_DOCUMENT) 
    			{  
    				if (eventType == XmlPullParser.START_DOCUMENT)
    				{  
    					Log.i("Start document ", "start");
    				}
    				else if (eventType == XmlPullParser.END_DOCUMENT)
    				{  
    					Log.i("End document ", "end");
    				}
    				else if (eventType == XmlPullParser.START_TAG) 
    				{
    					Log.i("Start tag ", xpp.getName());
    					if (xpp.getName().compareTo("Item") == 0)
    						bHasVideo = true;
    				}
    				else if (eventType == XmlPullParser.END_TAG) 
    				{  
    					Log.i("End tag ", xpp.getName());  
    				}
    				else if (eventType == XmlPullParser.TEXT)
    				{  
    					Log.i("Content ", xpp.getText());  
    				}  
    				eventType = xpp.next();  
    			}
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
    		if (bHasVideo)
    		{
    			Log.i(TAG, "Do " + sPlaybackVid.replace("\n" , "").replace("\r", ""));
    			Log.i("DoPlaybackVideoParse", "Do Playback");
    			// The result goes through mHandler so the UI thread starts PlayActivity or
    			// switches to the live view.
    			Message msg = new Message();
    			msg.what = HAVE_PLAYBACK;
    			mHandler.sendMessage(msg);
    		}
    		else
    		{
    			Log.i(TAG, "Do " + sPlaybackVid.replace("\n" , "").replace("\r", ""));
    			Log.i("DoPlaybackVideoParse", "Do Live");
    			Message msg = new Message();
    			msg.what = DONT_HAVE_PLAYBACK;
    			mHandler.sendMessage(msg);
    		}
    	}
    	
    	@Override
		protected Boolean doInBackground(String ... sIndex) 
		{
			try
			{
				String sHost = sIndex[0];
				int nPort = Integer.parseInt(sIndex[1]);
				String sAcc = sIndex[2];
				String sPass = sIndex[3];
				String sAppName = sIndex[4];
				long lBeginTime = Long.parseLong(sIndex[5]);
				// The query window is the begin value plus 120, e.g. begin 1000 gives End 1120.
				long lEndTime = lBeginTime + 2 * 60;
				String urlParameters = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>" +
						"<DVR Platform='Hi3520'> <GetRecordList Type='Min' Begin='" + 
						lBeginTime + "' End='" + lEndTime + "'/> </DVR>";
				URL url = new URL("http://" + sHost + ":" + nPort + m_sURLCommand);
				HttpURLConnection connection;
				DataOutputStream wr;
				// Basic authentication: the header carries Base64 of "user:password".
				byte[] encodedBytes = Base64.encodeBase64((sAcc + ":" + sPass).getBytes());
				String encoding = new String(encodedBytes);
				connection = (HttpURLConnection) url.openConnection();
				connection.setInstanceFollowRedirects(true);
				// This static call changes the redirect default for every HttpURLConnection
				// created afterwards in the process, not only this one.
				HttpURLConnection.setFollowRedirects(true);
				connection.setConnectTimeout(m_nTimeout);
	            connection.setReadTimeout(m_nTimeout);
	            connection.setRequestMethod("POST");
	            connection.setUseCaches(false);
	            connection.setDoInput(true);
	            connection.setDoOutput(true);
	            connection.setRequestProperty("User-Agent", sAppName);
	            connection.setRequestProperty("charset", "utf-8");
	            connection.setRequestProperty("Authorization", "Basic " + encoding);
	            connection.setRequestProperty("Content-Disposition", "form-data; name='datafile'; filename='command.xml'");
	            connection.setRequestProperty("Content-Type", "text/xml");
	            // The body holds only ASCII, so this byte count equals what writeBytes sends at
	            // one byte per character.
	            connection.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));
	            
	        	// getOutputStream already opens the connection, so the later connect() call does
	        	// nothing more.
	        	wr = new DataOutputStream(connection.getOutputStream());
	        	wr.writeBytes(urlParameters);
	        	wr.flush();
	        	wr.close();
	            connection.connect();
	            int result = connection.getResponseCode();
	            // Only a 200 reply is parsed; any other code is logged and no message is posted.
	            if (HttpURLConnection.HTTP_OK == result)
				{
	            	String sAllMessage = GetResponseInString(connection.getInputStream());
	            	connection.disconnect();
	            	DoPlaybackVideoParse(sAllMessage);	
				}
                else
				{
					Log.e("Connection", "ICatchThreadCheckPlaybackVideo Result is not 200, Result code is " + result + " host = " + sHost
							+ " port = " + nPort + "PARAM= " + urlParameters);
				}				
			}
			catch (Exception e)
			{
				Log.e("Connection", "ICatchThreadCheckPlaybackVideo socket error2");
				e.printStackTrace();
			}
			return null;
		}
    	
    	/** Get the background message parse as string **/
    	private String GetResponseInString(InputStream content) throws Exception
    	{
    		BufferedReader in = new BufferedReader(new InputStreamReader(content));
    		StringBuilder sbEverything = new StringBuilder();
    		String line = in.readLine(); 
    		while (line != null && !line.equals("--myboundary")) 
    		{
    			try
    			{
    				sbEverything.append(line + "\n");
    				line = in.readLine(); 
    				if (line == null)
    					break;
    				else if (line.equals("--myboundary"))
    					break;
    			}
    			catch (IOException e)
    			{
    				e.printStackTrace();
    			}
    		}
    		content.close();
    		in.close();
    		return sbEverything.toString();
    	}
    }

    /**
     * Loads screenshot settings from the asset XML, then creates the save directory and sets the
     * next file number from the newest file in it.
     */
    private void InitScreenshot()
    {
    	Log.i(TAG, "Entering Screenshot");
    	try
    	{
    		m_screenshotConf = new ICatchScreenshotConfig();
    		AssetManager assetManager = getAssets();
    		InputStream inputStream = null;
    		try 
    		{
    			inputStream = assetManager.open(m_sConfigFileName);
    		} 
    		catch (IOException e)
    		{
    			Log.e(TAG, e.getMessage() + " not found");
    		}
    		
    		XmlPullParserFactory xmlparser = XmlPullParserFactory.newInstance();
    		xmlparser.setNamespaceAware(true);
			XmlPullParser xpp =  xmlparser.newPullParser();
			xpp.setInput(inputStream, null);
			
			int eventType = xpp.getEventType();
			String sToken = "";
			while (eventType != XmlPullParser.END_DOCUMENT) 
			{  
				if (eventType == XmlPullParser.START_DOCUMENT)
				{  
					Log.i("Start document ", "start");
				}
				else if (eventType == XmlPullParser.END_DOCUMENT)
				{  
					Log.i("End document ", "end");
				}
				else if (eventType == XmlPullParser.START_TAG) 
				{
					Log.i("Start tag ", xpp.getName()); 
					// Text is applied only while its element is the current tag; END_TAG resets
					// sToken, so whitespace between tags matches no setting.
					sToken = xpp.getName();
				}
				else if (eventType == XmlPullParser.END_TAG) 
				{  
					Log.i("End tag ", xpp.getName());  
					sToken = "";
				}
				else if (eventType == XmlPullParser.TEXT)
				{  
					Log.i("Content ", xpp.getText()); 
					if (sToken.compareTo("ScreenshotName") == 0)
					{
						m_screenshotConf.m_sFileName = xpp.getText();
					}
					else if (sToken.compareTo("ScreenshotExt") == 0)
					{
						m_screenshotConf.m_sFileExt = xpp.getText();
					}
					else if (sToken.compareTo("ScreenshotQual") == 0)
					{
						m_screenshotConf.m_nFileCompression = Integer.parseInt(xpp.getText());
					}
					else if (sToken.compareTo("ScreenshotDir") == 0)
					{
						m_screenshotConf.m_sFileDir = xpp.getText();
					}
					else if (sToken.compareTo("ScreenshotSubDir") == 0)
					{
						m_screenshotConf.m_sFileSubDir = xpp.getText();
					}
					else if (sToken.compareTo("ScreenshotClickThreshold") == 0)
					{
						m_nClickThreshold = Integer.parseInt(xpp.getText());
					}
					else if (sToken.compareTo("ScreenshotAnimDuration") == 0)
					{
						m_nAnimDuration = Integer.parseInt(xpp.getText());
					}
				}  
				eventType = xpp.next();  
			}
			inputStream.close();
			
	    	File fl; 
	    	
    		// "Ext", "Root" and "Data" pick the matching Environment directory; any other value
    		// falls back to external storage, and the subdirectory is appended in every case.
    		if (m_screenshotConf.m_sFileDir.compareTo("Ext") == 0)
    			fl = new File(Environment.getExternalStorageDirectory() + "/" + m_screenshotConf.m_sFileSubDir);
    		else if (m_screenshotConf.m_sFileDir.compareTo("Root") == 0)
    			fl = new File(Environment.getRootDirectory() + "/" + m_screenshotConf.m_sFileSubDir);
    		else if (m_screenshotConf.m_sFileDir.compareTo("Data") == 0)
    			fl = new File(Environment.getDataDirectory() + "/" + m_screenshotConf.m_sFileSubDir);
    		else
    			fl = new File(Environment.getExternalStorageDirectory() + "/" + m_screenshotConf.m_sFileSubDir);
	    	// mkdirs returns false both when the directory exists and when creation fails; the
	    	// null check on listFiles below covers a directory that is still missing.
	    	fl.mkdirs(); 
	    	File[] files = 
	    			fl.listFiles(new FileFilter() 
	    			{
	    				public boolean accept(File file) 
	    				{
	    					return file.isFile();
	    				}
	    			});

	    	// A null listing returns early, leaving m_nFileNumber as it was and skipping the
	    	// leaving log line.
	    	if (null == files) 
	    		return;
	    	long lastMod = Long.MIN_VALUE;
	    	File choice = null;
	    	for (File file : files) 
	    	{
	    		// Keeps the regular file with the newest modification time; with an empty
	    		// directory choice stays null and numbering starts at 0.
	    		if (file.lastModified() > lastMod) 
	    		{
	    			choice = file;
	    			lastMod = file.lastModified();
	    		}
	    	}
	    	if (null != choice)
	    	{
	    		String fileNumber = choice.getName();
	    		// All non-digits are stripped before parsing, e.g. "snap12.jpg" becomes "12" and
	    		// the next number is 13; a name with no digits gives "" and the parse failure
	    		// resets the number to 0.
	    		fileNumber = fileNumber.replaceAll("\\D+","");
	    		try
	    		{
	    			m_screenshotConf.m_nFileNumber = Integer.parseInt(fileNumber) + 1;
	    		}
	    		catch (Exception ex)
	    		{
	    			m_screenshotConf.m_nFileNumber = 0;
	    			ex.printStackTrace();
	    		}
	    	}
	    	else
	    	{
	    		m_screenshotConf.m_nFileNumber = 0;
	    	}	
		}
		catch (FileNotFoundException ex)
		{
			Log.e(TAG, ex.getMessage());
		}
		catch (XmlPullParserException ex)
		{
			Log.e(TAG, ex.getMessage());
		}
		catch (IOException ex)
		{
			Log.e(TAG, ex.getMessage());
		}
    	Log.i(TAG, "Leaving Screenshot");
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The layout must be set before InitialGLView and InitializeActionBar look up views, and
		// mHandler is created before the preference and event queue that post to it.
		super.onCreate(savedInstanceState);
		DismissDialog();
		setContentView(R.layout.main);
		mApp = (BridaVexApplication)getApplication();
		// A new activity instance starts with no receiver, so this registers once per instance;
		// onDestroy unregisters it.
		if (m_statusReceiver == null)
        {
            m_statusReceiver = new ConnectionStatusReceiver();
            registerReceiver(m_statusReceiver, new IntentFilter(CONNECTION_BROADCAST_ACTION));
        }
		RegisterGCM();
		InitialGLView();
		InitializeActionBar();
		InitializeTUTK();
		InitializeAndHandleMessage(this);
		mPreference = mApp.getPreference();
		InitializeEvent();
		InitScreenshot();
		m_bIsInit = false;
		
		// The audio encoder runs for the activity's life and is stopped in onDestroy only when the
		// application is exiting.
		mAudioEncoder = new ADPCMAudioEncoder();
		mAudioEncoder.start();
		// Checking the current handler type keeps a recreated activity from installing a second
		// crash reporter.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof AndiCrashReport))
    		Thread.setDefaultUncaughtExceptionHandler(new AndiCrashReport(this));
	}
	
	@Override
    public void onResume()
	{
		super.onResume();
		// mEvent is null after PeerNativeObjectRelease, so a resume after release rebuilds the
		// event queue before anything posts to it.
		if(mEvent == null)
			InitializeEvent();
		// Once one branch starts a connect, this flag stops the notification branches below from
		// starting a second one in the same resume.
		boolean bIsConnecting = false;
		Intent intent = getIntent();
		try
		{
			m_bIsInit = false;
			// come from other activity
			if(mApp.m_bFromOtherActivity == true) 
			{
				if(intent.getExtras() != null) 
				{
					SetPreparing(true);
					DoConnect(intent.getExtras(), PushNotificationWatchType.LIVE, false);
				}
				else 
				{
					SetPreparing(true);
					DoConnect(m_Bundle, PushNotificationWatchType.LIVE, false);
				}
				bIsConnecting = true;
				mApp.m_bFromOtherActivity = false;
			} 
			else if(m_bIsTempPaused && m_Bundle != null) 
			{
				// A temporary teardown is undone only when no peer exists, no connect is in
				// progress and the forced no-disconnect flag is off.
				if(mApp.getPeer() == null && !Preparing() && !mApp.m_bForceNoDisconnect) 
				{
					if(intent.getExtras() != null)
					{
						SetPreparing(true);
						DoConnect(intent.getExtras(), PushNotificationWatchType.LIVE, false);
					}
					else
					{
						SetPreparing(true);
						DoConnect(m_Bundle, PushNotificationWatchType.LIVE, false);
					}
					bIsConnecting = true;
				}
				m_bIsTempPaused = false;
				Log.i(TAG, "peer recovered temp");
			}
			if (m_bFromZoomMode)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			DismissDialog();
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		// handle music 
		try
		{
			// isplaymusic is set by AUDIO_PLAY and cleared by AUDIO_PAUSE, so audio resumes here
			// only if the user had it playing before onPause.
			if(mAudioRender != null && isplaymusic) 
			{
				mAudioRender.play();
			}
		}
		catch(Exception e) 
		{ 
			// do nothing
		}
		try
		{
			BridaVexApplication app = ((BridaVexApplication)getApplication());
			// After an error flagged on the application, a fresh event queue replaces the old one
			// before any connect request is posted.
			if(app.m_bErrOccurred) 
			{
				app.m_bErrOccurred = false;
				InitializeEvent();
			}
			// NId is present only on notification intents; -1 means an ordinary resume.
			int id = intent.getIntExtra("NId", -1);
			Log.i(TAG, "NId=" + id);
			if(intent.getBooleanExtra("NFinish", false) && mHasNotification)
			{
				Log.w(TAG, "Finish application due to peer error!!!!!!!!!!!!");
				SetGotoLoginPage(false);
				mHandler.sendEmptyMessage(GOTO_LOGINPAGE);
			}
			if(id < 0)
			{
				// NReconnect reconnects with the intent's watch type, but never after a tunnel
				// connection.
				if(intent.getBooleanExtra("NReconnect", false) && !m_bLastConnectionIsTUTK) 
				{
					if(!bIsConnecting) 
					{
						SetPreparing(true);
						DoConnect(intent.getExtras(), intent.getIntExtra("NType", 0), false);
					}
				}
				else if (intent != null && intent.getBooleanExtra("NPeerError", false))
				{
					// For a peer error flagged NlCoud the notification is confirmed only when
					// connected and idle; any other peer error reconnects.
					if (intent.getBooleanExtra("NlCoud", false))
					{
						if (mApp.m_bConnected && !Preparing())
							onNotificationConfirm(intent, this);
					}
					else
					{
						// do reconnect since of error
						Log.w(TAG, "Do Reconnect since of error");
						if (!bIsConnecting) 
						{
							SetPreparing(true);
							DoConnect(intent.getExtras(), intent.getIntExtra("NType", 0), false);
						}
					}
				}
				else 
				{
					// On a plain resume a connect starts only if no stream exists and a saved
					// bundle exists; the current channel masks from preference are then re-sent to
					// the stream through mEvent.
					if(mApp.mStream == null && m_Bundle != null && !Preparing()) 
					{
						SetPreparing(true);
						DoConnect(intent.getExtras(), intent.getIntExtra("NType", 0), false);
					}
					// normal connect: set channels mask
					Message msg2 = Message.obtain();
					msg2.what = Event.PEERSTREAM_SET_CHANNELS_MASK;
					msg2.arg1 = mPreference.getVideoChbits();
					msg2.arg2 = mPreference.getAudioChBits();
					mEvent.sendMessage(msg2);
					Log.w(TAG, "Normal connect, has no notification");
				}
			} 
			else
			{
				SetGotoLoginPage(false);
				// Reopening from the recent-apps list replays the old intent, so the notification
				// is acted on only when the activity was not launched from history.
				boolean launchedFromHistory = ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0);
				if (!launchedFromHistory)
				{
					String sender = intent.getStringExtra("NSender");
					// With no peer, the live connect starts first; for a playback notification the
					// HTTP recording check runs alongside, and its HAVE_PLAYBACK or
					// DONT_HAVE_PLAYBACK reply then uses m_NotifBundle.
					if(app.getPeer() == null && (!bIsConnecting)) 
					{
						SetPreparing(true);
						DoConnect(intent.getExtras(), PushNotificationWatchType.LIVE, false);
						if (PushNotificationWatchType.PLAYBACK == intent.getIntExtra("NType", 0))
						{
							String sHost = intent.getStringExtra("host");
	        				String sPort = intent.getStringExtra("port");
	        				String sAcc = intent.getStringExtra("user");
	        				String sPass = intent.getStringExtra("password");
	        				m_NotifBundle = intent.getExtras();
	        				long lTime = m_NotifBundle.getLong("NDateTime");
	        				String sTime = Long.toString(lTime);
	        				// check whether a recording exists at the notification time
	        				new ICatchThreadCheckPlaybackVideo().execute(sHost, sPort, sAcc, sPass, m_sAppName, sTime);
						}
					}
					else if(sender != null && sender.length() > 0) 
					{	
						// sender only
						doNotification(intent);
					}
					else 
					{
						// The intent is replaced with an empty one, so the next resume reads NId
						// as -1 and takes the plain path instead of repeating this notification.
						mApp.m_bForceNoDisconnect = true;
						if(mApp.m_bConnected && !Preparing())  
						{
							onNotificationConfirm(intent, this);
						}
						setIntent(new Intent());
					}
				}
			}
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/** Control the dialog dispear or not **/
	@Override
	protected void onPostResume()
	{
		// After the resume has run, a peer error finishes the activity; otherwise a pending
		// login-page request is consumed once and sent to mHandler.
		super.onPostResume();
		DismissDialog();
		if(mPeerError == true) 
		{
			finish();
		}
		else if(GetGotoLoginPage()) 
		{
			SetGotoLoginPage(false);
			mHandler.sendEmptyMessage(GOTO_LOGINPAGE);
		}
	}
	
	@Override
	public void onPause() 
	{
		// Pausing only stops audio output and tells the GL view; the connection is left open here.
		super.onPause();
		if (mAudioRender != null)
			mAudioRender.pause();
		if (mGLView != null) 
			mGLView.OnAppPaused();
	}
	
	/** Delete if needed **/
	public void DoDeleteIfNeeded()
	{
		// Tears down only a live peer that is not already paused and not held by the forced
		// no-disconnect flag, and marks it paused so onResume can reconnect from m_Bundle.
		if(mApp.getPeer() != null && !m_bIsTempPaused && !mApp.m_bForceNoDisconnect) 
		{
			PeerDisconnect();
			m_bIsTempPaused = true;
			Log.i(TAG, "peer deleted temp");
			return;
		}
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		mApp = (BridaVexApplication)getApplication();
		// The receiver is unregistered on every destroy, while native objects, the tunnel and the
		// encoder are released only when the application reports it is exiting.
		unregisterReceiver(m_statusReceiver);
		if(mApp.isExit()) 
		{
			try 
			{
				// Streaming is stopped with an all-zero channel mask before the native objects are
				// released.
				if (mStream != null)
					mStream.setChannelMask(0, 0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			PeerNativeObjectRelease();
			DestroyTUTK();
			mAudioEncoder.stop();
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		// Not connected and not connecting: the login page is flagged and the normal back action
		// runs.
		if(!mApp.m_bConnected && !Preparing()) 
		{
			mApp.setGotoLoginPage(true);
			super.onBackPressed();
		}
		else 
		{
			// Otherwise back acts like the home button, whose handler tears down the connection
			// and opens the login page; the button is shown pressed before performClick fires.
			ImageButton home = (ImageButton)findViewById(R.id.button_home);
			if(home != null) 
			{
				final Runnable synClickHomeButton = new Runnable()
				{
					@Override
					public void run() 
					{
						((ImageButton)findViewById(R.id.button_home)).setPressed(true);
					}
				};
				runOnUiThread(synClickHomeButton);
				home.performClick();
			}
			else
			{
				super.onBackPressed();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && resultCode == RESULT_OK) 
		{	
			// An _id of "Back Pressed" means the user left login without choosing a device, so the
			// extras are rebuilt from m_Bundle to reconnect the same device, or login opens again
			// if there is none.
			if (data.getExtras().getString("_id").equals("Back Pressed"))
			{
				Log.i(TAG, "entering reconnect from Back press");
				Bundle extras = new Bundle();
				try
				{
					if (m_Bundle == null)
					{
						gotoLoginPage();
						return;
					}
					extras.putString("_id", m_Bundle.getString("_id"));
					extras.putString("name", m_Bundle.getString("name"));
					extras.putString("user", m_Bundle.getString("user"));
					extras.putString("host", m_Bundle.getString("host"));
					extras.putString("password", m_Bundle.getString("password"));
					extras.putString("port", m_Bundle.getString("port"));
					String sMethod = m_Bundle.getString("method");
					// An empty or missing method falls back to the first connection method string.
					if (sMethod != null && !sMethod.equals(""))
						extras.putString("method", sMethod);
					else
						extras.putString("method", getResources().getString(R.string.connectmethod1));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				SetPreparing(true);
				DoConnect(extras, PushNotificationWatchType.NONE, false);
			}
			else
			{
				SetPreparing(true);
				DoConnect(data.getExtras(), PushNotificationWatchType.NONE, false);
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		try
		{
			// The layout is inflated again, so every view reference is looked up afresh before
			// panel messages are queued.
			setContentView(R.layout.main);
			InitialGLView();
			InitializeActionBar();
			if(mApp.getPeer() != null) 
			{
				Log.i(TAG, "onConfigchg");
				// init panel, then set channel name
				mHandler.sendEmptyMessage(PANEL_INIT);
				mHandler.sendEmptyMessage(CHANNELNAME_SET);
				if (m_bFromZoomMode)
				{
					m_bFromZoomMode = false;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			}
		}
		catch(Exception e) 
		{
			Log.e(TAG, "init main entering catch");
			e.printStackTrace();
			// Any failure while rebuilding the screen sends the user back to the login page.
			gotoLoginPage();
		}
	}

	public void setNoDisconnected(boolean bNoDisconnect) 
	{
		mApp.m_bForceNoDisconnect = bNoDisconnect;
	}
	
	private void InitialGLView() 
	{
		// The GL view is looked up again after each setContentView because the old reference
		// belongs to the previous view tree.
		mGLView = (GLPanel)findViewById(R.id.glpanel);
	}
	
	public void setZoomable(boolean bStatus) 
	{
		if(mGLView != null) 
		{
			mGLView.setZoomable(bStatus);
		}
	}
	
	/**
	 * Called from the connect job, so the progress dismiss and the failure dialog are posted to
	 * mHandler, dismiss first.
	 */
	private void FailToConnect() 
	{
		Log.i(TAG, "connect error -_-");
		mApp.m_bConnected = false;
		// dismiss progress, then show the failure dialog
		mHandler.sendEmptyMessage(PROGRESS_DISMISS);
		Message m = Message.obtain();
		m.what = MESSAGE_DIALOG_SHOW;
		m.arg1 = R.string.connetFailed;
		mHandler.sendMessage(m);
	}
	
	/**
	 * Teardown order: zero the channel mask, clear the GL view, release audio output, then have
	 * the application dispose the peer and stream; any exception is printed and swallowed.
	 */
	private void PeerDisconnect() 
	{
		try 
		{
			if (mStream != null)
				mStream.setChannelMask(0, 0);
			mGLView.clean();
			Log.i(TAG, "BridaVex DISCONNECT, PEERSTREAM_SET_CHANNELS_MASK: videoMask=0, audioMask=0");

			Log.i(TAG, "PeerDisconnect Release audio render and call dispose all");
			if(mAudioRender != null) 
			{
				mAudioRender.release();
				mAudioRender = null;
			}
			mApp.disposeAll();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	//-----------------------------------
	// connect
	//-----------------------------------
	private void InitializeEvent() 
	{
		// Every connection-level job posted with mEvent.sendMessage is handled in this switch; a
		// new Event replaces any previous one.
		mEvent = new Event(this) 
		{
			@Override
			public void HandleMessage(Message msg) 
			{
				switch(msg.what) 
				{					
					case Event.PEER_NATIVEOBJECT_RELEASE: 
					{
						// release NativeObjcet
						Log.i(TAG, "PEER_NATIVEOBJECT_RELEASE");
						// deinitialize
						PeerNativeObjectRelease();
						break;
					}
					// Creates and connects a peer from the bundle, with a tunnel if needed and a
					// fallback between native and ONVIF, then records the device and starts the
					// stream.
					case Event.PEER_CREATE_AND_CONNECT: 
					{
						Bundle data = msg.getData();
						Log.i(TAG, "PEER_CREATE_AND_CONNECT=" +
								data.getString("_id") + ", " + "" +
								data.getString("user") + ":" +
								"******" + "@" +
								data.getString("host") + ":" +
								data.getString("port") + " method : " +
								data.getString("method"));

						// create session
						if(data.getString("_id") == null) 
						{
							FailToConnect();
							break;
						}
						boolean isCreated = false;
						Integer nID=0, nPort=0;
						String sHost, sUser, sPass, sName, sMethod;
						if(mAudioRender != null) 
							mAudioRender.release();

						// An existing peer is disposed and the job waits two seconds for disposal
						// to finish before creating a new one.
						if(mPeer != null) 
						{
							// dispose peer
							mApp.disposeAll();
							try
							{
								// temporary sleep dispose thread
								Log.i(TAG, "Waiting dispose thread peer, Sleep 2 seconds");
								Thread.sleep(2000);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
						// A reconnect reuses the last saved values; if any of them fails to parse,
						// e.g. a null saved id, the bundle's values are used and saved instead.
						if(data.getBoolean("NReconnect", false)) 
						{
							try
							{
								nID = Integer.parseInt(mApp.m_sLastID);
								nPort = Integer.parseInt(mApp.m_sLastPort);
								sHost = mApp.m_sLastHost;
								sUser = mApp.m_sLastUser;
								sPass = mApp.m_sLastPass;
								sName = mApp.m_sLastName;
								sMethod = mApp.m_sLastMethod;
							}
							catch (Exception e)
							{
								String sTempID = data.getString("_id");
								String sTempPort = data.getString("port");
								
								// An empty _id becomes 0 and an empty port becomes 80, e.g. port
								// "8080" gives 8080 and "" gives 80.
								if (!sTempID.equals(""))
									nID = Integer.parseInt(data.getString("_id"));
								else
									nID = 0;
								if (!sTempPort.equals(""))
									nPort = Integer.parseInt(data.getString("port"));
								else
									nPort = 80;
									
								sHost = data.getString("host");
								sUser = data.getString("user");
								sPass = data.getString("password");
								sName = data.getString("name");
								
								sMethod = data.getString("method");
								// A missing method is defaulted and written back into the bundle
								// so later reads of "method" agree.
								if (sMethod == null || sMethod.equals(""))
								{
									sMethod = getResources().getString(R.string.connectmethod1);
									data.putString("method", sMethod);
								}
								// record current connect message
								mApp.m_sLastID = nID.toString();
								mApp.m_sLastHost = sHost;
								mApp.m_sLastName = sName;
								mApp.m_sLastPort = nPort.toString();
								mApp.m_sLastUser = sUser;
								mApp.m_sLastPass = sPass;
								mApp.m_sLastMethod = sMethod;
							}
						}
						else
						{
							String sTempID = data.getString("_id");
							String sTempPort = data.getString("port");
							
							if (!sTempID.equals(""))
								nID = Integer.parseInt(data.getString("_id"));
							else
								nID = 0;
							if (!sTempPort.equals(""))
								nPort = Integer.parseInt(data.getString("port"));
							else
								nPort = 80;
								
							sHost = data.getString("host");
							sUser = data.getString("user");
							sPass = data.getString("password");
							sName = data.getString("name");
							
							sMethod = data.getString("method");
							if (sMethod == null || sMethod.equals(""))
							{
								sMethod = getResources().getString(R.string.connectmethod1);
								data.putString("method", sMethod);
							}
							// record current connect message
							mApp.m_sLastID = nID.toString();
							mApp.m_sLastHost = sHost;
							mApp.m_sLastName = sName;
							mApp.m_sLastPort = nPort.toString();
							mApp.m_sLastUser = sUser;
							mApp.m_sLastPass = sPass;
							mApp.m_sLastMethod = sMethod;
						}
						
						// a host without a dot is a TUTK UID, connect through the P2P tunnel
						if (sHost.indexOf(".") <= 0)
						{
							m_bLastConnectionIsTUTK = true;
							// Any earlier tunnel session and mapping is released before the agent
							// is initialized again.
							DestroyTUTK(); // the previous tunnel and its mapping
							m_nTUTKInit = m_TUTKHandler.P2PTunnelAgentInitialize(4);
							Log.i(TAG, "TUTK init return = " + m_nTUTKInit);
							
							String sUsername = "Tutk.com";
							String sPassword = "P2P Platform";
							// Both login strings are padded with NUL characters to exactly 64
							// characters and sent as one 128-character block.
							if (sUsername.length() < 64)
							{
								while (sUsername.length() < 64)
								{
									sUsername += "\0";
								}
							}
							if (sPassword.length() < 64)
							{
								while (sPassword.length() < 64)
								{
									sPassword += "\0";
								}
							}
							Log.i(TAG, "TUTK id = " + sUsername + " Password = ******");
							byte[] baAuthData = (sUsername + sPassword).getBytes();
							int[] pnErrFromDeviceCB = new int[1];
							m_nTUTKID = m_TUTKHandler.P2PTunnelAgent_Connect(sHost, baAuthData, baAuthData.length, pnErrFromDeviceCB);
							Log.i(TAG, "P2PTunnelAgent_Connect id=" + m_nTUTKID);
							Log.i(TAG, "P2PTunnelAgent_Connect Error Message = " + pnErrFromDeviceCB[0]);
							// A negative session id leaves host and port as the UID and device
							// port, so the socket probe below fails and the connect ends in
							// FailToConnect.
							if (m_nTUTKID >= 0)
							{
								int ret = m_TUTKHandler.P2PTunnel_SetBufSize(m_nTUTKID, m_nTUTKBufSize);
								Log.i(TAG, "P2PTunnel_SetBufSize SID[" + m_nTUTKID + "], result=>" + ret);
								m_nTUTKIndex = m_TUTKHandler.P2PTunnelAgent_PortMapping(m_nTUTKID, m_nTUTKPort, nPort);
								Log.i(TAG, "P2PTunnelAgent_PortMapping " + nPort.toString() + " = " + m_nTUTKIndex);
								// the saved device keeps its UID and port; only this connect goes to the mapping
								sHost = "127.0.0.1";
								nPort = m_nTUTKPort;
							}
						}
						else
						{
							m_bLastConnectionIsTUTK = false;
						}
						
						// if the socket is available
						Socket socket = null;
						boolean bIsSuccess = false;
						try 
						{
							socket = new Socket(sHost, nPort);
							bIsSuccess = true;
						} 
						catch (IOException e) 
						{
							e.printStackTrace();
						} 
						finally
						{
							if (bIsSuccess)
							{
								try
								{
									socket.close();
								}
								catch (IOException e)
								{
									bIsSuccess = false;
									e.printStackTrace();
								}
							}
						}
						
						boolean bNeedToChangeConnection = false;
						if (bIsSuccess)
						{
							// get method
							sMethod = data.getString("method");
							if (sMethod == null || sMethod.equals(""))
							{
								sMethod = getResources().getString(R.string.connectmethod1);
								data.putString("method", sMethod);
							}
	
							// ONVIF tries an ONVIF peer first and falls back to the native peer;
							// other methods try native first and fall back to ONVIF except over a
							// tunnel. A successful fallback rewrites the method in m_Bundle and
							// flags a database update.
							if (GetConnectionMethod(sMethod) == ICatchEnumConnectionMethod.IC_METHOD_ONVIF)
							{
								isCreated = CreateOnvPeer(sHost, nPort, sUser,
										sPass, "ONVIF", false, ICatchEnumConnectionMethod.IC_METHOD_ONVIF);
								if(!isCreated) 
								{
									mApp.disposePeer();
									isCreated = CreatePeer(sHost, nPort, sUser,
											sPass, "Maya_Mobile", false);
									if (isCreated)
									{
										bNeedToChangeConnection = true;
										int nMethodID = getResources().getIdentifier("connectmethod1", "string",
												getPackageName());
										m_Bundle.putString("method", getResources().getString(nMethodID));
										sMethod = m_Bundle.getString("method");
									}
								}
							}
							else
							{
								isCreated = CreatePeer(sHost, nPort, sUser,
										sPass, "Maya_Mobile", false);
								if(!isCreated && !m_bLastConnectionIsTUTK) 
								{	
									mApp.disposePeer();
									isCreated = CreateOnvPeer(sHost, nPort, sUser, sPass, "ONVIF", false,
											ICatchEnumConnectionMethod.IC_METHOD_ONVIF);
									if (isCreated)
									{
										bNeedToChangeConnection = true;
										int nMethodID = getResources().getIdentifier("connectmethod2", "string",
												getPackageName());
										m_Bundle.putString("method", getResources().getString(nMethodID));
										sMethod = m_Bundle.getString("method");
									}
								}
							}
						}
						
						// The connected flag stays false unless a peer was created.
						mApp.m_bConnected = false;
						if(isCreated) 
						{
							Log.i(TAG, "DEBUG Peer Connected: enter");
							mApp.m_bConnected = true;
							// Push support and registration are read right after connect;
							// registration reads m_sBaiduID, which may still be empty.
							mIsPushNotificationSupported = IsSupportPushNotification();
							mIsPushNotificationRegistered = IsPushNotificationRegistered();
							mHasRelayPermission = mPeer.hasPermission(PeerPermission.Relay);
							DismissDialog();
							Log.i(TAG, "connect ok ^_^, notify: supported=" + Boolean.toString(mIsPushNotificationSupported)
								+ ", registered=" + Boolean.toString(mIsPushNotificationRegistered) + ", relay permission=" + 
								Boolean.toString(mHasRelayPermission));
							// record host port
							mPreference.setHost(sHost);
							mPreference.setPort(nPort.toString());
							// update channels and version to database
							if(nID >= 0 && mPeer != null) 
							{
								updateDVRListIconAndVersionAndUuid(nID,
										mPeer.getChannels().length,
										mPeer.getVersion(),
										mPeer.getDeviceUUID());
							}
							// initialize native object
							if (!PeerNativeObjectInitialize(true))
							{
								PeerDisconnect();
								
								m_bIsTempPaused = true;
								Log.i(TAG, "peer failed to init deleted temp");
								gotoLoginPage();
							}
							if (GetConnectionMethod(sMethod) == ICatchEnumConnectionMethod.IC_METHOD_ONVIF)
								mPreference.SetPreferenceForIPCam();
							mGLView.initializeVisual(mPeer.getChannels().length, mPreference.getDivide(), mPreference.getVideoChbits());
							SetPreparing(false);
							
							// keep the login for two way audio
							mPeer.save_peer_host = sHost;
							mPeer.save_peer_pass = sPass;
							mPeer.save_peer_port = nPort;
							String sTempUsrName = sUser.toLowerCase(Locale.getDefault());
							sTempUsrName = sTempUsrName.replaceAll("\\s", "");
							mPeer.save_peer_user = sTempUsrName;
							if (bNeedToChangeConnection)
								AlertWhenDeviceWantToChangeConnectionMethod();
						}
						else
						{
							FailToConnect();
						}
						// After a successful connect for a playback notification, the bundle goes
						// to mHandler as NOTIFICATION_PLAY, which opens PlayActivity.
						if(msg.arg1 == NOTIFICATION_PLAY && isCreated) 
						{
							Message m = Message.obtain();
							m.what = NOTIFICATION_PLAY;
							m.setData(data);
							mContext.getHandler().sendMessage(m);
						}
						// The progress bar is hidden on the UI thread whether the connect
						// succeeded or not.
						runOnUiThread(new Runnable() 
						{
							@Override
							public void run() 
							{
								if(findViewById(R.id.progressBar) != null) 
								{
									findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
								}
							}
						});
						break;
					}
					case Event.PEER_DISCONNECT: 
					{
						// disconnect peer
						PeerDisconnect();
						break;
					}
					case Event.PEERSTREAM_SET_CHANNELS_MASK: 
					{
						try
						{
							Log.i(TAG, "BridaVex SET_CHANNELS_MASK, PEERSTREAM_SET_CHANNELS_MASK: videoMask=" + msg.arg1
									+ ", audioMask=" + msg.arg2);
							mGLView.clean();
							// If the stream is missing or not yet connected, the job waits two
							// seconds once and then applies the mask only if both conditions are
							// met.
							if (mStream == null || !mApp.m_bConnected)
							{
								Log.w(TAG, "stream is NULL or not connected");
								Thread.sleep(2000);
							}
							if(mStream != null && mApp.m_bConnected) 
							{
								// In any multi-channel layout the stream is set to active 0 before
								// the mask is applied.
								if(mPreference.getDivide() > 1) 
								{
									mStream.setActive(0);
								}
								mStream.setChannelMask(msg.arg1, msg.arg2);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						break;
					}
					case Event.PEERSTREAM_SET_ACTIVE: 
					{
						Log.i(TAG, "PEERSTREAM_SET_ACTIVE=" + msg.arg1);
						if(mStream != null) 
						{
							// The stream, the dispatcher and mStreamActive get the same value, and
							// the stream buttons are refreshed on the UI thread.
							mStream.setActive(msg.arg1);
							mDispatcher.setHQ(msg.arg1);
							mStreamActive = msg.arg1;
							mContext.getHandler().sendEmptyMessage(HANDLE_STREAM_SETACTIVE);
						}
						break;
					}
					case Event.PEER_NOTIFICATION_ENABLE: 
					{
						Log.i(TAG, "NOTIFICATION_ENABLE=" + Boolean.toString(((Boolean)msg.obj)));
						// enable notification
						EnableNotification((Boolean)msg.obj);
						break;
					}
					default: Log.i(TAG, "Unsupport Event=" + msg.what); break;
				}
			}
		};
	}
	
	/** Update channel count, version and UUID of the device in the database **/
	private void updateDVRListIconAndVersionAndUuid(int id, int channel, String version, String uuid) 
	{
		ContentValues values = new ContentValues();
		values.put("channel", Integer.toString(channel));
		values.put("version", version);
		Log.i(TAG, "uuid = " + uuid);
		values.put("uuid", uuid);

		final Uri uri = mApp.getURIById(id);
		getContentResolver().update(uri, values, null, null);
	}

	private void InitializeActionBar() 
	{
		// add home
		ImageButton home = (ImageButton)findViewById(R.id.button_home);
		// Home: waits for a running connect, stops talk and streaming, releases audio, closes the
		// tunnel, temporarily deletes the peer, then opens the login page.
		home.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				try
				{
					int nRetry = 0;
					while(Preparing()) 
					{
						// Three waits of 300 ms are allowed; on the fourth check a still-running
						// connect aborts to the login page after closing the tunnel.
						if(nRetry >= 3) 
						{
							DestroyTUTK();
							gotoLoginPage();
							return;
						}
						Log.i(TAG, "BridaVex, Waiting for connection finish");
						nRetry++;
						System.gc();
						Thread.sleep(300);
					}
					if (m_bTwoWayActive && mStreamPopup != null)
						mStreamPopup.DoTwoWayStop(BridaVexActivity.this);
					if (null != mStream)
					{
						Log.i(TAG, "BridaVex, PEERSTREAM_SET_CHANNELS_MASK: videoMask=0, audioMask=0");
						mStream.setChannelMask(0, 0);
					}
					Log.i(TAG, "Release audio render and call dispose all");
					if (mAudioRender != null) 
					{
						mAudioRender.release();
						mAudioRender = null;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				DestroyTUTK();
				try
				{
					mStream.deleteStreamListener();
					Log.i(TAG, "Sleep 1500ms to make sure Onvif is off");
					// DoDeleteIfNeeded marks the peer temporarily paused, so returning from login
					// can reconnect the same device.
					DoDeleteIfNeeded();
					Thread.sleep(1500);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				System.gc();
				try
				{
					Thread.sleep(1000);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				gotoLoginPage();
			}
		});
		
		// add snapshot
		ImageButton snapshot = (ImageButton)findViewById(R.id.button_snapshot);
		snapshot.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				long nCurTime = System.nanoTime();
				// The threshold is in milliseconds and the clock in nanoseconds, hence the 1000000
				// factor, e.g. a 500 ms threshold ignores a second tap 0.3 s after the last.
				if (0 == m_nPreviousTime || (nCurTime - m_nPreviousTime > m_nClickThreshold * 1000000))
				{
					findViewById(R.id.pnlFlash).setVisibility(View.VISIBLE);
					
					// The flash panel fades from opaque to transparent over m_nAnimDuration and is
					// hidden when the fade ends.
					AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
					fade.setDuration(m_nAnimDuration);
					fade.setAnimationListener(new Animation.AnimationListener() 
					{
						
						@Override
						public void onAnimationStart(Animation animation) 
						{
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) 
						{
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) 
						{
							findViewById(R.id.pnlFlash).setVisibility(View.GONE);
						}
			        });
					findViewById(R.id.pnlFlash).startAnimation(fade);
					m_nPreviousTime = nCurTime;
					mGLView.DoSnapshot(m_screenshotConf);
				}
			}
		});
		
	}
	
	/**
	 * Runs through PANEL_INIT after a connect or layout change; popups are built first because
	 * InitDivide below needs mControlPopup.
	 */
	private void InitializePanel() 
	{
		InitializePopupExceptControl();
		InitializePopupControl();
		InitDivide();
		try 
		{
			if(mApp.getPeer() != null)
			{
				// Layout buttons follow the channel count: 1 disables 2x2, 3x3 and 4x4; 4 disables
				// 3x3 and 4x4; 8 or 9 enables 3x3 only; 10, 16, 20 and 32 enable both; any other
				// count leaves the layout's own settings.
				switch(mApp.getPeer().getChannels().length) 
				{
					case 1: Init1Channels(); break;
					case 4: Init4Channels(); break;
					case 9:
					case 8: Init8Channels(); break;
					case 10: Init10Channels(); break;
					case 16: Init16Channels(); break;
					case 20: Init20Channels(); break;
					case 32: Init32Channels(); break;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// search
		TextView search = (TextView)findViewById(R.id.button_search);
		search.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(mSearchPopup != null) 
				{
					mSearchPopup.show(v);
				}
			}
		});
		// control
		TextView control = (TextView)findViewById(R.id.button_control);
		control.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(mControlPopup != null) 
				{
					mControlPopup.show(v);
				}
			}
		});
		// main stream
		TextView mainStream = (TextView)findViewById(R.id.button_mainStream);
		// sub stream
		TextView subStream = (TextView)findViewById(R.id.button_subStream);
		// stream
		subStream.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(mStreamPopup != null) 
				{
					mStreamPopup.show(v);
				}
			}
		});
		mainStream.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(mStreamPopup != null) 
				{
					mStreamPopup.show(v);
				}
			}
		});
		// Only one stream button is visible at a time, chosen by mStreamActive.
		mainStream.setVisibility(mStreamActive == 1
				? View.VISIBLE
						: View.INVISIBLE);
		subStream.setVisibility(mStreamActive == 0
				? View.VISIBLE
						: View.INVISIBLE);
		// status
		TextView status = (TextView)findViewById(R.id.button_status);
		status.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(mStatusPopupPort != null) 
				{
					int orientation = getResources().getConfiguration().orientation;
					if(orientation == Configuration.ORIENTATION_PORTRAIT) {
						mStatusPopupPort.show(v); 
					} else if(orientation == Configuration.ORIENTATION_LANDSCAPE) 
					{
						mStatusPopupLand.show(v);
					}
				}
			}
		});
		
		// For ONVIF devices the 2x2 layout, search and status buttons are disabled; other methods
		// enable them.
		if (GetConnectionMethod(m_Bundle.getString("method")) != ICatchEnumConnectionMethod.IC_METHOD_ONVIF)
		{
			if (null != findViewById(R.id.button_2x2))
				findViewById(R.id.button_2x2).setEnabled(true);
			if (null != search)
				search.setEnabled(true);
			if (null != status)
				status.setEnabled(true);
		}
		else
		{
			if (null != findViewById(R.id.button_2x2))
				findViewById(R.id.button_2x2).setEnabled(false);
			if (null != search)
				search.setEnabled(false);
			if (null != status)
				status.setEnabled(false);
		}
		// A missing method is treated as the first connection method for the sound controls.
		String sMethod = m_Bundle.getString("method");
		if (sMethod == null)
			sMethod = getResources().getString(R.string.connectmethod1);
		if (mStreamPopup != null)
			mStreamPopup.DoSoundUI(GetConnectionMethod(sMethod));
	}
	
	private void Init1Channels() 
	{
		// Each button is checked for presence before it is disabled.
		if (null != findViewById(R.id.button_2x2))
			findViewById(R.id.button_2x2).setEnabled(false);
		if (null != findViewById(R.id.button_3x3))
			findViewById(R.id.button_3x3).setEnabled(false);
		if (null != findViewById(R.id.button_4x4))
			findViewById(R.id.button_4x4).setEnabled(false);
	}
	
	private void Init4Channels() 
	{
		findViewById(R.id.button_3x3).setEnabled(false);
		findViewById(R.id.button_4x4).setEnabled(false);
	}
	
	private void Init8Channels() 
	{
		findViewById(R.id.button_3x3).setEnabled(true);
		findViewById(R.id.button_4x4).setEnabled(false);
	}

	private void Init10Channels() 
	{
		findViewById(R.id.button_3x3).setEnabled(true);
		findViewById(R.id.button_4x4).setEnabled(true);
	}

	private void Init16Channels() 
	{
		findViewById(R.id.button_3x3).setEnabled(true);
		findViewById(R.id.button_4x4).setEnabled(true);
	}
	
	private void Init20Channels() 
	{
		findViewById(R.id.button_3x3).setEnabled(true);
		findViewById(R.id.button_4x4).setEnabled(true);
	}
	
	private void Init32Channels() 
	{
		findViewById(R.id.button_3x3).setEnabled(true);
		findViewById(R.id.button_4x4).setEnabled(true);
	}

	/**
	 * Taps switch the layout to 1, 4, 9 or 16 tiles; long presses open the channel picker for that
	 * layout.
	 */
	private void InitDivide() 
	{
		TextView _1x1 = (TextView)findViewById(R.id.button_1x1);
		TextView _1x1ptz = (TextView)findViewById(R.id.button_1x1_ptz);
		TextView _2x2 = (TextView)findViewById(R.id.button_2x2);
		TextView _3x3 = (TextView)findViewById(R.id.button_3x3);
		TextView _4x4 = (TextView)findViewById(R.id.button_4x4);

		_1x1.setOnLongClickListener(new View.OnLongClickListener() 
		{
			@Override
			public boolean onLongClick(View v) 
			{
				if(m1x1PopupPort != null) 
				{
					m1x1PopupPort.show(v);
				}
				return true;
			}
		});

		_1x1.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (mControlPopup != null)
				{
					mControlPopup.SetZoomEnable(true);
					gotoNextVisual(1);
				}
			}
		});
		
		_1x1ptz.setOnLongClickListener(new View.OnLongClickListener() 
		{
			@Override
			public boolean onLongClick(View v) 
			{
				if(m1x1PopupPort != null) 
				{
					m1x1PopupPort.show(v);
				}
				return true;
			}
		});
		
		_1x1ptz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{	
				if (mControlPopup != null)
				{
					mControlPopup.SetZoomEnable(true);
					gotoNextVisual(1);
				}
			}
		});
		
		try 
		{
			// PTZ state is read only when the selected channel index is within the peer's channel
			// count.
			if(mApp != null && mApp.getPeer() != null
					&& mPreference.getVisualID() < mApp.getPeer().getChannels().length) 
			{
				PeerPTZ ptz = null;
				// Native connections take PTZ from the selected channel's video, ONVIF connections
				// from the peer itself.
				if (GetConnectionMethod(m_Bundle.getString("method")) != ICatchEnumConnectionMethod.IC_METHOD_ONVIF)
				{
					ptz = mApp.getPeer().getChannels()[mPreference.getVisualID()].getVideo().getPTZ();
				}
				else
				{
					if (null != mApp.getPeer().getPTZ())
						ptz = mApp.getPeer().getPTZ();
				}
				if (null != ptz)
				{
					// An enabled PTZ shows the PTZ variant of the 1x1 button in place of the plain
					// one.
					_1x1.setVisibility(ptz.getEnabled() ? View.INVISIBLE : View.VISIBLE);
					_1x1ptz.setVisibility(ptz.getEnabled() ? View.VISIBLE : View.INVISIBLE);
				}
				// In single view, PTZ follows the camera and zoom is on; in any grid both are off.
				if(mPreference.getDivide() == 1) 
				{
					if (null != ptz)
						mControlPopup.SetPTZEnable(ptz.getEnabled());
					mControlPopup.SetZoomEnable(true);
				} 
				else 
				{
					if (null != ptz)
						mControlPopup.SetPTZEnable(false);
					mControlPopup.SetZoomEnable(false);
				}
			}
		} 
		catch (Exception e)
		{
			// Exceptions here may carry no message, so a fixed text is logged in that case.
			Log.e(TAG, e.getMessage() == null ? "mPreference null" : e.getMessage());
		}

		_2x2.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				if(m2x2PopupPort != null) {
					m2x2PopupPort.show(v);
				}
				return true;
			}
		});

		_2x2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mControlPopup != null)
				{
					mControlPopup.SetZoomEnable(false);
					gotoNextVisual(4);
				}
			}
		});

		_3x3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mControlPopup != null)
				{
					mControlPopup.SetZoomEnable(false);
					gotoNextVisual(9);
				}
			}
		});

		_3x3.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				if(m3x3Popup != null) {
					m3x3Popup.show(v);
				}
				return true;
			}
		});

		_4x4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mControlPopup != null)
				{
					mControlPopup.SetZoomEnable(false);
					gotoNextVisual(16);
				}
			}
		});

		_4x4.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				if(m4x4Popup != null) {
					m4x4Popup.show(v);
				}
				return true;
			}
		});
	}

	/**
	 * Drops every popup tied to the device's channel count so InitializePanel rebuilds them for
	 * the next device; search and stream popups are kept. Notification flags reset until the next
	 * connect reads them again.
	 */
	private void ReInitializePopupRelatedDVR() 
	{
		mStatusPopupPort = null;
		mStatusPopupLand = null;
		m1x1PopupPort = null;
		m1x1PopupLand = null;
		m2x2PopupPort = null;
		m2x2PopupLand = null;
		m3x3Popup = null;
		m4x4Popup = null;
		mControlPopup = null;
		mIsPushNotificationRegistered = false;
		mIsPushNotificationSupported = false;
	}

	private void InitializePopupControl() 
	{
		// The control popup is built once per device with the notification and relay state known
		// at that moment; NOTIFICATION_VIEW_UPDATE refreshes its notification button later.
		if(mControlPopup == null) 
		{
			mControlPopup = new PopupWindowControl(this, R.layout.popup_control);
			mControlPopup.InitializeNotificationButton(mIsPushNotificationSupported,
					mIsPushNotificationRegistered);
			mControlPopup.InitializeRelay(mHasRelayPermission);
		}
		if(mControlPopup.isShowing()) 
		{
			mControlPopup.dismiss();
		}
	}

	private void InitializePopupExceptControl() {
		synchronized (this) {
			// With no channel list the count stays 1.
			int count = 1;
			Peer peer = mApp.getPeer();
			if(mApp.getPeer() != null) {
				if(peer.getChannels() != null) {
					count = peer.getChannels().length;
				}
				if(mSearchPopup == null) {
					mSearchPopup = new PopupWindowSearch(this, R.layout.popup_search);
				}
				if(mStreamPopup == null) {
					mStreamPopup = new PopupWindowStream(this, R.layout.popup_stream);
				}
				if(mStatusPopupPort == null) {
					mStatusPopupPort = new PopupWindowStatus(this, R.layout.popup_status, count);
				}
				if(mStatusPopupLand == null) {
					mStatusPopupLand = new PopupWindowStatus(this, R.layout.popup_status, count);
				}
				if(m1x1PopupPort == null) {
					m1x1PopupPort = new PopupWindow1x1Channel(this, R.layout.popup_1x1, count);
				}
				if(m1x1PopupLand == null) {
					m1x1PopupLand = new PopupWindow1x1Channel(this, R.layout.popup_1x1, count);
				}
				if(m2x2PopupPort == null) {
					// Page counts round up, e.g. 10 channels give 3 pages of 4, 2 of 8 and 1 of
					// 16.
					m2x2PopupPort = new PopupWindow2x2Channels(this, R.layout.popup_2x2, 
							(int)Math.ceil(count/4.0));
				}
				if(m2x2PopupLand == null) {
					m2x2PopupLand = new PopupWindow2x2Channels(this, R.layout.popup_2x2, 
							(int)Math.ceil(count/4.0));
				}
				if(m3x3Popup == null)
					m3x3Popup = new PopupWindow3x3Channels(this, R.layout.popup_8ch,
							(int)Math.ceil(count/8.0));
				if(m4x4Popup == null)
					m4x4Popup = new PopupWindow4x4Channels(this, R.layout.popup_4x4, 
							(int)Math.ceil(count/16.0));
				// Any popup left open from the previous layout is dismissed.
				if(mSearchPopup.isShowing()) {
					mSearchPopup.dismiss();
				}
				if(mStatusPopupPort.isShowing())
					mStatusPopupPort.dismiss();
				if(mStatusPopupLand.isShowing())
					mStatusPopupLand.dismiss();
				if(m1x1PopupPort.isShowing()) {
					m1x1PopupPort.dismiss();
				}
				if(m1x1PopupLand.isShowing()) {
					m1x1PopupLand.dismiss();
				}
				if(m2x2PopupPort.isShowing())
					m2x2PopupPort.dismiss();
				if(m2x2PopupLand.isShowing())
					m2x2PopupLand.dismiss();
				if(m3x3Popup.isShowing())
					m3x3Popup.dismiss();
				if(m4x4Popup.isShowing())
					m4x4Popup.dismiss();
			}
		}
	}

	private void gotoLoginPage() 
	{
		// The result of this screen comes back to onActivityResult with request code 1.
		Intent intent = new Intent(this, TabsActivity.class);
		startActivityForResult(intent, 1);
	}	

	private void SetGotoLoginPage(boolean value) 
	{
		mApp.setGotoLoginPage(value);
	}

	private boolean GetGotoLoginPage() 
	{
		return mApp.getGotoLoginPage();
	}

	@SuppressWarnings("unused")
	private void AlertWithOneButton(String sAlert, String sYes)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(sAlert).setCancelable(false)
		.setPositiveButton(sYes,
				new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,
					int id) 
					{
						dialog.cancel();
					}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("HandlerLeak")
	private void InitializeAndHandleMessage(final Context context) 
	{
		// The Handler binds to the looper of the creating thread; onCreate calls this on the UI
		// thread, so every case below may touch views.
		mHandler = new Handler(new Handler.Callback() 
		{
			@Override
			public boolean handleMessage(Message msg) 
			{
				switch(msg.what) 
				{
					case PANEL_INIT: 
					{
						Log.i(TAG, "PANEL_INIT");
						InitializePanel();
						break;
					}
					case CHANNELNAME_SET:
					{
						Log.i(TAG, "CHANNELNAME_SET");
						TextView channelName = (TextView)findViewById(R.id.text_channelName);
						// The title comes from getChannelName for the current layout and selected
						// visual.
						channelName.setText(getChannelName(mPreference.getDivide(),
								mPreference.getVisualID()));
						break;
					}
					case MESSAGE_DIALOG_SET_MESSAGE: 
					{
						Log.i(TAG, "MESSAGE_DIALOG_SET_MESSAGE");
						SetDialogMessage(msg.arg1);
						break;
					}
					case MESSAGE_DIALOG_SHOW: 
					{
						Log.i(TAG, "MESSAGE_DIALOG_SHOW");
						ShowDialog(msg.arg1);
						break;
					}
					case MESSAGE_DIALOG_DISMISS:
					{
						Log.i(TAG, "MESSAGE_DIALOG_DISMISS");
						DismissDialog();
						break;
					}
					case PROGRESS_SHOW: 
					{
						Log.i(TAG, "PROGRESS_SHOW");
						if(findViewById(R.id.progressBar) != null) 
						{
							findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
						}
						break;
					}
					case PROGRESS_DISMISS: 
					{
						Log.i(TAG, "PROGRESS_DISMISS");
						if(findViewById(R.id.progressBar) != null) 
						{
							findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
						}
						break;
					}
					case AUDIO_PAUSE: 
					{
						Log.i(TAG, "AUDIO_PAUSE");
						isplaymusic = false;
						if(mAudioRender != null) 
						{
							mAudioRender.pause();
						}
						break;
					}
					case AUDIO_PLAY: 
					{
						Log.i(TAG, "AUDIO_PLAY");
						isplaymusic = true;
						if(mAudioRender != null) 
						{
							mAudioRender.play();
						}
						break;
					}
					case GOTO_LOGINPAGE:
					{
						Log.i(TAG, "GOTO_LOGINPAGE");
						gotoLoginPage();
						break;
					}
					case TWOWAY_START:
					{
						Log.i(TAG, "TWOWAY_START");
						// translate
						m_bTwoWayActive = true;
						// The talk session opens before the capture thread starts sending into it.
						Twoway_Start();
						Twoway_Send();
						break;
					}
					case TWOWAY_STOP:
					{
						Log.i(TAG, "TWOWAY_STOP");
						try
						{
							m_bTwoWayActive = false;
							Twoway_Stop();
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						break;
					}
					case HANDLE_EVENT_VLOSS: 
					{
						Log.i(TAG, "HANDLE_EVENT_VLOSS");
						try 
						{
							// Motion and video-loss events can arrive before PANEL_INIT, so the
							// status popups are created on demand; both orientations are updated.
							if(mStatusPopupPort == null || mStatusPopupLand == null) 
							{
								InitializePopupExceptControl();
							}
							VideoLossChangedEventArgs args = (VideoLossChangedEventArgs)msg.obj;
							if(args != null && mStatusPopupPort != null && mStatusPopupLand != null) 
							{
								mStatusPopupPort.updateChannelVideoLossStatus(args.getActive(), args.getDeactive());
								mStatusPopupLand.updateChannelVideoLossStatus(args.getActive(), args.getDeactive());
							}
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
						break;
					}
					case HANDLE_EVENT_MOTION: 
					{
						Log.i(TAG, "HANDLE_EVENT_MOTION");
						try 
						{
							if(mStatusPopupPort == null || mStatusPopupLand == null) 
							{
								InitializePopupExceptControl();
							}
							VideoMotionChangedEventArgs args = (VideoMotionChangedEventArgs)msg.obj;
							mStatusPopupPort.updateChannelMotionStatus(args.getActive(), args.getDeactive());
							mStatusPopupLand.updateChannelMotionStatus(args.getActive(), args.getDeactive());
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
						break;
					}
					case HANDLE_STREAM_SETACTIVE: 
					{
						Log.i(TAG, "HANDLE_STREAM_SETACTIVE");
						TextView mainStream = (TextView)findViewById(R.id.button_mainStream);
						TextView subStream = (TextView)findViewById(R.id.button_subStream);
						mainStream.setVisibility(mStreamActive == 1
								? View.VISIBLE
										: View.INVISIBLE);
						subStream.setVisibility(mStreamActive == 0
								? View.VISIBLE
										: View.INVISIBLE);
						break;
					}
					case NOTIFICATION_PLAY: 
					{
						Log.i(TAG, "NOTIFICATION_PLAY");
						DoNotificationPlay(msg.getData());
						break;
					}
					case HAVE_PLAYBACK:
					{
						Log.i(TAG, "GOTO_PLAYBACK");
						// HAVE_PLAYBACK and DONT_HAVE_PLAYBACK carry no data and read the bundle
						// stored when the recording check started.
						DoNotificationPlay(m_NotifBundle);
						break;
					}
					case DONT_HAVE_PLAYBACK:
					{
						Log.i(TAG, "GOTO_LIVE");
						DoNotificationLive(m_NotifBundle);
						break;
					}
					case NOTIFICATION_LIVE: 
					{
						Log.i(TAG, "NOTIFICATION_LIVE");
						DoNotificationLive(msg.getData());
						break;
					}
					case NOTIFICATION_PLAY_CONFIRM: 
					{
						Log.i(TAG, "NOTIFICATION_PLAY_CONFIRM");
						// A notification is confirmed only when connected and no connect is in
						// progress.
						if(mApp.m_bConnected && !Preparing()) 
						{
							onNotificationConfirm((Intent)msg.obj, context);
						}
						break;
					}
					case NOTIFICATION_VIEW_UPDATE: 
					{
						Log.i(TAG, "NOTIFICATION_VIEW_UPDATE");
						if(mControlPopup != null) 
						{
							mControlPopup.InitializeNotificationButton(mIsPushNotificationSupported, mIsPushNotificationRegistered);
						}
						break;
					}
					default: break;
				}
				// Returning true marks every message as handled, including unknown codes.
				return true;
			}
		});
	}
	
	/**
	 * Stores the push id from the BAIDUID extra; onCreate registers it for
	 * CONNECTION_BROADCAST_ACTION and onDestroy unregisters it.
	 */
	public class ConnectionStatusReceiver extends BroadcastReceiver
    {
		@Override
        public void onReceive(Context context, Intent intent) 
		{
			Log.i(TAG, "RECEIVING BAIDU ID");
			m_sBaiduID = intent.getStringExtra("BAIDUID");
        }
    }
	
	/** Do what is needed in sending data **/
	@SuppressLint("NewApi")
	protected void Twoway_Start()
	{
		// Uses the login saved on the peer at connect time, so it needs a connected peer.
		Peer mypeer = mApp.getPeer();
		String two_addr, two_user, two_pass;
		int two_port;
		two_addr = mypeer.save_peer_host;
		two_user = mypeer.save_peer_user;
		two_pass = mypeer.save_peer_pass;
		two_port = mypeer.save_peer_port;
		
		Log.i(TAG, TAG + two_addr);
		Log.i(TAG, TAG + two_user);
		Log.i(TAG, TAG + "******");
		Log.i(TAG, TAG + Integer.toString(two_port));
		mypeer.twowayInit(two_addr, two_port, two_user, two_pass);
		mypeer.twowayBegin();
	}
	
	/** Do send data if needed **/
	protected void Twoway_Send()
	{
		Log.i(TAG, "Twoway_Send()");
		// Captures audio on a new thread until mAudioEncoder.mRun goes false, encoding each block
		// to ADPCM and sending it over the talk session.
		mAudioEncoder.mThread = new Thread()
		{
			@Override
			public void run()
			{
				Log.i(TAG, "Twoway_Send() - Thread");
				Peer mypeer = mApp.getPeer();
				
				// mono, 16 bits per sample
				mypeer.ADPCMEncoderInit(1, 16, mAudioEncoder.m_nRate);
				
				try
				{
					mAudioEncoder.mRecorder.startRecording();
					mAudioEncoder.mRun = true;
					while (mAudioEncoder.mRun)
					{
						int readSize = mAudioEncoder.mRecorder.read(mAudioEncoder.mBuffer, 0, mAudioEncoder.mBuffer.length);
						if (readSize > 0)
						{
							// PCM parameters and buffers
							int nPCMBufLength = 640;
							int nADPCMBufLength = 640;
							int nTwoWayBufLength = 164;
							// Each read is cut into 640-byte slices, with the slice count taken
							// from m_nSize rather than readSize, e.g. m_nSize 1920 gives slices 0,
							// 1 and 2.
							for (int count = 0; count * nPCMBufLength < mAudioEncoder.m_nSize; count++)
							{
								short[] sADPCMBuf = new short[nPCMBufLength];	// PCM data go here!
								short[] sADPCMBufTemp = new short[320];		// PCM data go here!
								byte[] bADPCMBuf = new byte[nADPCMBufLength];	// raw PCM bytes go here!
								byte[] bTwoWayOutput = new byte[nTwoWayBufLength];
								
								// Copy PCM from buffer #1 to buffer #2
								System.arraycopy(mAudioEncoder.mBuffer, count * nPCMBufLength, bADPCMBuf, 0, nADPCMBufLength);
								
                                // 640 bytes become 320 little-endian 16-bit samples, copied into
                                // the first half of a 640-sample buffer whose rest stays zero.
                                ByteBuffer.wrap(bADPCMBuf).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(sADPCMBufTemp);
                                
                                System.arraycopy(sADPCMBufTemp, 0, sADPCMBuf, 0, 320);
                                
								// translate to ADPCM
								mypeer.ADPCMEncoderProcess(sADPCMBuf, nPCMBufLength, bTwoWayOutput, nTwoWayBufLength);
								
								// send buffer
								mypeer.twowaySendbuffer(bTwoWayOutput, nTwoWayBufLength);
							}
						}
                    }
					// The recorder stops once the loop ends; Twoway_Stop calls stop() and then
					// waits for this thread.
					mAudioEncoder.mRecorder.stop();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Log.e(TAG, "Audio Error");
				}
			}
		};
		mAudioEncoder.mThread.start();
	}
	
	/** thread are locked, reSetup **/
	protected void Twoway_Stop() throws InterruptedException
	{
		Log.i(TAG, "Twoway_Stop()");
		
		try
		{
			if (mAudioEncoder != null)
			{
				// Joining the capture thread before twowayEnd means no packet is sent after the
				// talk session is closed.
				mAudioEncoder.stop();
				if (mAudioEncoder.mThread != null)
				{
					mAudioEncoder.mThread.join();
					
					if (mApp != null)
					{	
						Peer mypeer = mApp.getPeer();
						mypeer.twowayEnd();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Do notification while play **/
	protected void DoNotificationPlay(Bundle data) 
	{
		// Live channels are stopped before PlayActivity opens, and the forced no-disconnect flag
		// keeps this connection from being torn down meanwhile.
		if (null != mStream)
			mStream.setChannelMask(0, 0);
		// play
		Intent intent = new Intent(BridaVexActivity.this, PlayActivity.class);
		intent.putExtras(data);
		startActivity(intent);
		setNoDisconnected(true);
	}

	/** Do notification while alive **/
	protected void DoNotificationLive(Bundle data) 
	{
		// A missing NChannel reads as 0 and shows channel 0 alone; a negative channel shows a grid
		// of all channels capped at 16, e.g. 32 channels give 16, 8 give 8.
		int channel = data.getInt("NChannel");
		if(channel >= 0) 
		{
			// one channel
			gotoNextVisual(1, channel);
		}
		else
		{
			if(mApp.getPeer() == null || mApp.getPeer().getChannels() == null) return;
			int count = mApp.getPeer().getChannels().length;
			// show all channels, at most 16 (4x4)
			if(count > 16) 
			{
				count = 16;
			}
			gotoNextVisual(count);
		}
	}
	
	/** Is push notification supported **/
	public boolean IsSupportPushNotification() 
	{
		return mApp.getPeer() != null ? mApp.getPeer().isSupportedPushNotification() : false;
	}

	/** Is push notification registered **/
	public boolean IsPushNotificationRegistered() 
	{
		return mApp.getPeer() != null ? mApp.getPeer().isPushNotificationRegistered(m_sBaiduID) : false;
	}

	/** Enables push notification based on the given preference **/
	public void EnablePushNotification(boolean enable) 
	{
		// The register or unregister call is posted to mEvent rather than run on the calling
		// thread.
		Message msg = Message.obtain();
		msg.what = Event.PEER_NOTIFICATION_ENABLE;
		msg.obj = enable;
		mEvent.getHandler().sendMessage(msg);
	}
	
	/** Register or unregister push notification on the device **/
	protected void EnableNotification(boolean enable) 
	{
		// Acts only when the requested state differs from the current one, e.g. registered false
		// and enable true registers.
		if(mIsPushNotificationRegistered ^ enable) 
		{
			if(enable) 
			{
				if (!m_sBaiduID.equals(""))
				{
					try
					{
						// The device is registered under the Bluetooth adapter name, or the app
						// name when that name is null.
						BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
						String sName = myDevice.getName();
						if (sName == null)
							sName = getResources().getString(R.string.appName);
						Log.i(TAG, "Notif name : " + sName);
						mIsPushNotificationRegistered = mApp.getPeer().registerPushNotification(m_sBaiduID, sName);
						m_nReDo = 0;
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					// With no push id yet, registration restarts and this method calls itself
					// again, up to five times before giving up.
					if (m_nReDo < 5)
					{
						RegisterGCM();
						m_nReDo++;
						EnableNotification(enable);
					}
				}
			} 
			else 
			{
				mIsPushNotificationRegistered = mApp.getPeer().unregisterPushNotification(m_sBaiduID);
				// The unregister result is inverted: a true result from the peer leaves the flag
				// false, meaning not registered.
				mIsPushNotificationRegistered = !mIsPushNotificationRegistered;
			}
			// The control popup's notification button is refreshed after every attempt, successful
			// or not.
			mHandler.sendEmptyMessage(NOTIFICATION_VIEW_UPDATE);
		}
	}


	/**
	 * Runs at the start of every DoConnect: fresh preference, cleared GL view and device popups
	 * dropped so they rebuild for the new device.
	 */
	protected void ReInitialize() 
	{
		mPreference = mApp.createPreference();
		if(mGLView != null) 
		{
			mGLView.reset();
		}
		ReInitializePopupRelatedDVR();
	}
	
	protected void checkConnectionStatus()
	{
		// Wi-Fi or no connectivity manager connects at once; on mobile data the user is asked
		// once, and m_bIsInit skips the question afterwards. Every path passes true so DoConnect
		// does not come back here.
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr != null)
		{
			NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifi.isAvailable())
			{
				DoConnect(m_Bundle, m_nNotif, true);
			}
			else
			{
				if (!m_bIsInit)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					String sAlert = getResources().getString(R.string.alert3G);
					String sYes = getResources().getString(R.string.ok);
					String sNo = getResources().getString(R.string.cancel);
					builder.setMessage(sAlert).setCancelable(false)
					.setPositiveButton(sYes,
							new DialogInterface.OnClickListener() 
					{
								public void onClick(DialogInterface dialog, int id) 
								{
									DoConnect(m_Bundle, m_nNotif, true);
									m_bIsInit = true;
								}
					})
					.setNegativeButton(sNo, new DialogInterface.OnClickListener() 
					{
								public void onClick(DialogInterface dialog, int id) 
								{
									dialog.cancel();
									m_bIsInit = false;
								}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
				else
				{
					DoConnect(m_Bundle, m_nNotif, true);
				}
			}
		}
		else
		{
			DoConnect(m_Bundle, m_nNotif, true);
		}
	}

	/** Connect to BRIDAVEX **/
	protected void DoConnect(Bundle data, int notificationWatchType, Boolean ... bWifiAlreadyChecked) 
	{
		boolean bChecked = false;
		ReInitialize();
		if (bWifiAlreadyChecked.length > 0)
			bChecked = bWifiAlreadyChecked[0];
		
		if (!bChecked)
		{
			m_Bundle = data;
			m_nNotif = notificationWatchType;
			checkConnectionStatus();
		}
		else
		{
			Log.i(TAG, "Entering DoConnect");
			// show progress
			Message msg = Message.obtain();
			msg.what = PROGRESS_SHOW;
			mHandler.sendMessage(msg);
			// connect to session
			Message msg2 = Message.obtain();
			msg2.what = Event.PEER_CREATE_AND_CONNECT;
			msg2.setData(data);
			// LIVE maps to NOTIFICATION_LIVE and PLAYBACK to NOTIFICATION_PLAY; other types leave
			// arg1 at 0.
			switch(notificationWatchType) 
			{
				case PushNotificationWatchType.LIVE: msg2.arg1 = NOTIFICATION_LIVE; break;
				case PushNotificationWatchType.PLAYBACK: msg2.arg1 = NOTIFICATION_PLAY; break;
			}
			mEvent.sendMessage(msg2);
		}
	}

	protected boolean CreatePeer(String host, int port, String user, String password, String type, boolean tryOthers) 
	{
		// Video-loss and motion events are forwarded to mHandler as messages; on a successful
		// connect mEvent is bound to the new peer.
		mApp.createPeer();
		mApp.getPeer().setVideoLossChangedListener(new NativeBaseObject.VideoLossChangedListener() 
		{
			@Override
			public void onVideoLossChanged(NativeBaseObject object, VideoLossChangedEventArgs args) 
			{
				Message msg = Message.obtain();
				msg.what = HANDLE_EVENT_VLOSS;
				msg.obj = args;
				mHandler.sendMessage(msg);
			}
		});
		mApp.getPeer().setVideoMotionChangedListener(new NativeBaseObject.VideoMotionChangedListener() 
		{
			@Override
			public void onVideoMotionChanged(NativeBaseObject object, VideoMotionChangedEventArgs args) 
			{
				Message msg = Message.obtain();
				msg.what = HANDLE_EVENT_MOTION;
				msg.obj = args;
				mHandler.sendMessage(msg);
			}
		});
		
		if(!mApp.getPeer().connect(host, port, user, password, type, true)) 
		{
			return false;
		} 
		else 
		{
			mEvent.setPeerObject();
		}
		return true;
	}

	protected ContentValues GenDateBaseContentItem(Bundle bundle) 
	{
		// Copies the eight device fields as strings; keys missing from the bundle are stored as
		// null.
		ContentValues values = new ContentValues();
		values.put("_id", bundle.getString("_id"));
		values.put("name", bundle.getString("name"));
		values.put("host", bundle.getString("host"));
		values.put("port", bundle.getString("port"));
		values.put("user", bundle.getString("user"));
		values.put("password", bundle.getString("password"));
		values.put("method", bundle.getString("method"));
		values.put("uuid", bundle.getString("uuid"));
		return values;
	}
	
	/**
	 * Shows no dialog: it writes m_Bundle, including its new method, back to the device's row
	 * found by _id.
	 */
	private void AlertWhenDeviceWantToChangeConnectionMethod()
	{
		// store the connection method that worked for this device
		Uri uri = ((BridaVexApplication)getApplication()).getURI();
		int nId = Integer.parseInt(m_Bundle.getString("_id"));
		Uri _uri = ContentUris.withAppendedId(uri, nId);
		getContentResolver().update(_uri, GenDateBaseContentItem(m_Bundle), null, null);
	}
	
	private ICatchEnumConnectionMethod GetConnectionMethod(String sMethod)
	{
		// Matches the method text against connectmethod1 to connectmethodN; a match at count gives
		// enum entry count - 1, so enum order must follow the resource numbering.
		int nTotalDropdown = Integer.parseInt(getResources().getString(R.string.connectmethodtotal));
		for (int count = 1; count <= nTotalDropdown; count++)
		{
			int nMethodID = getResources().getIdentifier("connectmethod" + count, "string",
					getPackageName());
			String sNeedle = getResources().getString(nMethodID);
			// A null or empty method returns ONVIF on the first pass; with no match the result is
			// IC_UNKNOWN.
			if (sMethod == null || sNeedle == null || sMethod.equals("") || sNeedle.equals(""))
				return ICatchEnumConnectionMethod.IC_METHOD_ONVIF;
			if (sMethod.equals(sNeedle))
				return ICatchEnumConnectionMethod.values()[count - 1];
		}
		return ICatchEnumConnectionMethod.IC_UNKNOWN;
	}
	
	protected boolean CreateOnvPeer(String host, int port, String user, String password, String type, boolean tryOthers, ICatchEnumConnectionMethod nMethod) 
	{
		// Unlike CreatePeer, no video-loss or motion listeners are attached to this peer.
		mApp.createPeer(nMethod);
		if(!mApp.getPeer().connect(host, port, user, password, type, true))
		{
			return false;
		}
		else 
		{
			mEvent.setPeerObject();
		}
		return true;
	}

	protected String getChannelName(int divide, int visualID) 
	{
		String s = "";
		try
		{
			// In single view the channel's own name is used, or "CH01" when that entry is null.
			if(divide == 1 && mApp.getPeer() != null && mApp.getPeer().getChannels().length > visualID) 
			{
				s = mApp.getPeer().getChannels()[visualID] != null ? mApp.getPeer().getChannels()[visualID].getName() : "CH01";
			} 
			else if(divide == 4) 
			{
				// Grid names rely on consecutive string ids, e.g. divide 4 with visual 2 uses
				// _2x2_4ch_ch0 + 2; any exception leaves the name empty.
				s = getResources().getString(R.string._2x2_4ch_ch0 + visualID);
			} 
			else if(divide == 9)
			{
				s = mApp.getPeer().getChannels().length == 9 ?
						getResources().getString(R.string._3x3_9ch_ch0) : getResources().getString(R.string._3x3_8ch_ch0 + visualID);
			} 
			else if(divide == 16) 
			{
				s = getResources().getString(R.string._4x4_16ch_ch0 + visualID);
			} 
			else
			{
				Log.i(TAG, "unsupport multiple name divde=" + divide);
				s = new String();
			}
		}
		catch (Exception e)
		{
			
		}
		return s;
	}

	@Override
	public void gotoNextVisual(int divide, int visualID) 
	{
		if(mGLView == null || mApp == null || mHandler == null || mControlPopup == null 
				|| mApp.getPeer() == null || mApp.getPeer().getChannels() == null || mApp.getPeer().getChannels().length <= 0) 
		{
			return;
		}
		
		// ONVIF connections ignore this channel switch.
		if (GetConnectionMethod(m_Bundle.getString("method")) == ICatchEnumConnectionMethod.IC_METHOD_ONVIF)
			return;
			
		PeerChannel[] chs = mApp.getPeer().getChannels();
		mGLView.nextVisual(divide, visualID);
		mGLView.SetTouchHandlerDivide(divide);
		mHandler.sendEmptyMessage(CHANNELNAME_SET);
		
		if(divide == 1) 
		{
			// The index wraps, e.g. with 16 channels 16 becomes 0 and -1 becomes 15.
			if(visualID >= chs.length) 
			{
				visualID = 0;
			} else if(visualID < 0)
			{
				visualID = chs.length - 1;
			}
			PeerPTZ ptz = null;
			// A null channel entry falls back to the peer's own PTZ.
			if(chs[visualID] != null) 
			{
				ptz = chs[visualID].getVideo().getPTZ();
			}
			else 
			{
				ptz = mApp.getPeer().getPTZ();
			}
			if (ptz != null)
			{
				findViewById(R.id.button_1x1).setVisibility(ptz.getEnabled() ? View.INVISIBLE : View.VISIBLE);
				findViewById(R.id.button_1x1_ptz).setVisibility(ptz.getEnabled() ? View.VISIBLE : View.INVISIBLE);
				mControlPopup.SetPTZEnable(ptz.getEnabled());
			}
			else
			{
				findViewById(R.id.button_1x1).setVisibility(View.VISIBLE);
				findViewById(R.id.button_1x1_ptz).setVisibility(View.INVISIBLE);
				mControlPopup.SetPTZEnable(false);
			}
			mControlPopup.SetZoomEnable(true);
		} 
		else 
		{
			mControlPopup.SetPTZEnable(false);
			mControlPopup.SetZoomEnable(false);
		}
	}

	@Override
	public void gotoNextVisual(int divide) 
	{
		mGLView.nextVisual(divide);
		mHandler.sendEmptyMessage(CHANNELNAME_SET);
		mGLView.SetTouchHandlerDivide(divide);
		// Uses the preference's selected channel; PTZ comes from the channel for native
		// connections and from the peer for ONVIF.
		if(divide == 1 && mApp != null && mApp.getPeer() != null 
				&& mApp.getPeer().getChannels().length > mPreference.getVisualID()) 
		{
			PeerPTZ ptz = null;
			if (GetConnectionMethod(m_Bundle.getString("method")) != ICatchEnumConnectionMethod.IC_METHOD_ONVIF)
			{
				ptz = mApp.getPeer().getChannels()[mPreference.getVisualID()].getVideo().getPTZ();
			}
			else
			{
				ptz = mApp.getPeer().getPTZ();
			}
			if (ptz != null)
			{
				mControlPopup.SetPTZEnable(ptz.getEnabled());
			}
			findViewById(R.id.button_1x1).setVisibility(ptz != null && ptz.getEnabled() ? View.INVISIBLE : View.VISIBLE);
			findViewById(R.id.button_1x1_ptz).setVisibility(ptz != null && ptz.getEnabled() ? View.VISIBLE : View.INVISIBLE);
		}
		else 
		{
			mControlPopup.SetPTZEnable(false);
		}
	}

	@Override
	public int getOnTouchChannel(int x, int y) 
	{
		// Single view has no tile to pick, so -1; otherwise the GL view maps the point to a
		// channel.
		return mPreference.getDivide() == 1 ? -1 : 
		mGLView.getTouchChannel( mPreference.getDivide(), mPreference.getVisualID(), x, y);
	}

	@Override
	public int getNextDivide() 
	{
		int divide = -1;
		// Layouts step 1 to 4 to 9; any other current layout gives -1.
		switch(mPreference.getDivide()) 
		{
			case 1: 	divide = 4; break;
			case 4: 	divide = 9; break;
		}
		return divide;
	}

	@Override
	public Preference getPreference() 
	{
		return mPreference;
	}

	@Override
	public void doNotification(Intent intent) 
	{
		String host = intent.getStringExtra("host");
		String port = intent.getStringExtra("port");
		int type = intent.getIntExtra("NType", 0);
		// A reconnect is needed when no preference exists or its saved host or port differs from
		// the notification's.
		boolean reconnect = (mPreference == null) || 
						(host.compareTo(mPreference.getHost()) != 0 || 
						port.compareTo(mPreference.getPort()) != 0);
		// A connect starts only when not connected, idle and reconnect is true; otherwise playback
		// runs the HTTP recording check and other types are handled directly.
		if(!mApp.m_bConnected && !Preparing() && reconnect) 
		{
			SetPreparing(true);
			DoConnect(intent.getExtras(), type, false);
		}
		else
		{
			if (PushNotificationWatchType.PLAYBACK == type)
			{
				String sAcc = intent.getStringExtra("user");
				String sPass = intent.getStringExtra("password");
				m_NotifBundle = intent.getExtras();
				long lTime = m_NotifBundle.getLong("NDateTime");
				String sTime = Long.toString(lTime);
				new ICatchThreadCheckPlaybackVideo().execute(host, port, sAcc, sPass, m_sAppName, sTime);
			}
			else
			{
				switch(type) 
				{
					case PushNotificationWatchType.LIVE: DoNotificationLive(intent.getExtras()); break;
					case PushNotificationWatchType.PLAYBACK: DoNotificationPlay(intent.getExtras()); break;
					default: Log.w(TAG, "Unsupport PushNotificationWatchType=" + type); break;
				}
			}
		}
	}

	/**
	 * Called from the stream's error listener; the application object handles the error.
	 */
	protected void DoErrorOccurred() 
	{
		((BridaVexApplication)getApplication()).OnErrorOccured();
	}

	@Override
	public boolean PeerNativeObjectInitialize(boolean streamNeedCreate) 
	{
		BridaVexApplication app = ((BridaVexApplication)getApplication());
		int cpus = app.getAvailableProcessorNumber();
		Log.i(TAG, "__available cpu=" + cpus);
		if(mApp.getPeer() == null) 
		{
			return false;
		}
		else 
		{
			int videoBits, audioBits;
			if(streamNeedCreate) 
			{
				mAudioRender = new AudioRender();
				// decoder
				String sMethod = m_Bundle.getString("method");
				app.createLiveStream(GetConnectionMethod(sMethod));
				Log.i(TAG, "DEBUG_createLiveStream");
				app.createMediaDispatcher(mApp.getPeer().getChannels().length, cpus, mGLView, mAudioRender);
				Log.i(TAG, "DEBUG_createMediaDispatcher");
				videoBits = mPreference.getVideoChbits();
				Log.i(TAG, "DEBUG_getVideoChbits");
				audioBits = mPreference.getAudioChBits();
				Log.i(TAG, "DEBUG_getAudioChbits");
			}
			else
			{
				videoBits = mPreference.getLastActiveVideoChbits();
				audioBits = mPreference.getLastActiveAudioChbits();
			}
			mStream = app.getStream();
			mDispatcher = app.getDispatcher();
			mStream.setDispatcher(mDispatcher);
			// listener
			final BridaVexActivity activity = this;
			mStream.setVideoArrivedEventListener(new NativeBaseObject.VideoArrivedEventListener() 
			{
				@Override
				public void onVideoArrived(NativeBaseObject stream) 
				{
					// first frame arrived, dismiss the progress bar
					PeerStream s = (PeerStream)stream;
					// firstFrameGot is kept on the stream, so the progress bar is dismissed once
					// per stream.
					if(!s.firstFrameGot) 
					{
						s.firstFrameGot = true;
						activity.sendUIMessage(PROGRESS_DISMISS);
					}
				}
			});
			mStream.setAudioArrivedEventListener(new NativeBaseObject.AudioArrivedEventListener() 
			{
				@Override
				public void onAudioArrived(NativeBaseObject stream) 
				{
				}
			});
			mStream.setErrorOccurredListener(new NativeBaseObject.ErrorOccurredListener() 
			{
				@Override
				public void onErrorOccurred(NativeBaseObject object, ErrorOccurredEventArgs e) 
				{
					DoErrorOccurred();
				}
			});
			mStream.setChannelMask(videoBits, audioBits);
			// start
			if(streamNeedCreate) 
			{
				mStream.start();
			}
			// set channel name, then init panel
			mHandler.sendEmptyMessage(CHANNELNAME_SET);
			mHandler.sendEmptyMessage(PANEL_INIT);
			return true;
		}
	}
	
	@Override
	public void PeerNativeObjectRelease() 
	{
		try
		{
			if(mEvent != null) 
			{
				// The event queue disposes the peer and itself, and mEvent becomes null so
				// onResume builds a new one.
				mEvent.DisposePeerAndSelf();
				mEvent = null;
			}
			mStream = null;
			mDispatcher = null;
			if(mAudioRender != null) 
			{
				mAudioRender.release();
				mAudioRender = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void InitializeTUTK()
	{
		m_TUTKHandler = new P2PTunnelAPIs(this);
	}
	
	private void DestroyTUTK()
	{
		if (null != m_TUTKHandler)
		{
			// The port mapping is stopped first, then the session is closed and the agent
			// deinitialized; the markers reset so a second call does nothing.
			if (m_nTUTKIndex >= 0)
			{
				m_TUTKHandler.P2PTunnelAgent_StopPortMapping(m_nTUTKIndex);
				m_nTUTKIndex = -1;
			}
			if (m_nTUTKInit > -1)
			{
				m_TUTKHandler.P2PTunnelAgent_Disconnect(m_nTUTKID);
				m_TUTKHandler.P2PTunnelAgentDeInitialize();
				m_nTUTKInit = -1;
			}
		}
	}
	
	@Override
	public void onTunnelStatusChanged(int nErrCode, int nSID)
	{
		// Tunnel status changes are only logged.
		Log.i(TAG, "TunnelStatusCB: SID[ " + nSID + "] ErrorCode[" + nErrCode + "]");
	}
	
	@Override
	public void onTunnelSessionInfoChanged(sP2PTunnelSessionInfo object)
	{
		Log.i(TAG, "P2PTunnel_SetBufSize SID[" + object.getSID() + "] Port[" + object.getRemotePort() + 
				"], Current TUTK Port[" + m_nTUTKPort + "]");
	}
}

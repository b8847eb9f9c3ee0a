/*
 * Shows one camera channel's video and lets the user drive pan, tilt, zoom, iris, focus and
 * presets, and take snapshots. onCreate wires the views and mHandler, reads the snapshot settings
 * from an asset XML file and then posts PEER_INIT to mEvent. That handler resolves mPTZ through
 * PeerNativeObjectInitialize, which posts PANEL_INIT and CHANNELNAME_SET back to mHandler, and it
 * builds the preset dialogs on the UI thread. From then on the touch and click listeners only post
 * message codes, and the mEvent handler turns them into PeerPTZ calls. mPTZ, the two dialogs and
 * m_gocmd/m_setcmd are shared between these paths.
 */
package bridavex.swiftconnection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import bridavex.swiftconnection.Native.PeerSDK.Peer.IO.PeerPTZ;

/**
 * PTZ control screen. Buttons never call PeerPTZ directly: they post message codes to mEvent, and
 * its handler makes the PeerPTZ call. The controls only work after the init round trip (PEER_INIT, then
 * PeerNativeObjectInitialize, then PANEL_INIT) has run.
 */
public class PTZActivity extends DisplayActivity implements android.view.View.OnTouchListener {

    /**
     * Log tag for this screen's own messages.
     */
    public static final String TAG = "__PTZActivity__";
    
    /**
     * Asset file read by InitScreenshot for snapshot naming, folder, click throttling and flash
     * timing.
     */
    private static final String m_sConfigFileName = "screenshot_config.xml";
    
    /**
     * Preset number that goPTZForUTC sends as arg1 of a go-preset message.
     */
    private static int nUTCEnter = 127;
    /**
     * Minimum gap in milliseconds between accepted snapshot taps, read from
     * ScreenshotClickThreshold; it stays 0 if the config has no such value.
     */
    int m_nClickThreshold;
    /**
     * System.nanoTime of the last accepted snapshot tap; 0 means none yet, so the first tap always
     * passes the throttle.
     */
    long m_nPreviousTime;
    /**
     * Fade length in milliseconds for the snapshot flash, read from ScreenshotAnimDuration.
     */
    int m_nAnimDuration;
    
	GLPanel mGLView;
	/**
	 * Null until PEER_INIT resolves it, and it may stay null for a channel without PTZ; the
	 * message handler and the preset buttons check it before use.
	 */
	protected PeerPTZ mPTZ;
	/**
	 * Both preset dialogs are built only by InitializeDialog, and only when mPTZ is non-null, so
	 * they are null otherwise.
	 */
	AlertDialog mGoPresetDialog;
	AlertDialog mSetPresetDialog;
	/**
	 * The six press-and-hold buttons; onTouch tells them apart by reference, so these fields must
	 * point at the views that currently carry the listener.
	 */
	android.view.View mZoomIn;
	android.view.View mZoomOut;
	android.view.View mIrisOpen;
	android.view.View mIrisClose;
	android.view.View mFocusIn;
	android.view.View mFocusOut;
	/**
	 * Filled by InitScreenshot and handed to mGLView.DoSnapshot on each accepted snapshot tap.
	 */
	ICatchScreenshotConfig m_screenshotConf;
    
    /**
     * Message codes the preset grids post. InitializeDialog sets them; until then they hold Java's
     * default of 0, and goPTZForUTC reads m_gocmd as it stands.
     */
    int m_gocmd;
    int m_setcmd;
    
    /**
     * Zero defaults; InitScreenshot overwrites the threshold and duration from the config file.
     */
    public PTZActivity() {
        m_nClickThreshold = 0;
        m_nPreviousTime = 0;
        m_nAnimDuration = 0;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      // The layout must be set before InitialGLView looks up the GL panel.
      setContentView(R.layout.page_ptz);
      InitialGLView();
      // mHandler must exist before PEER_INIT is posted, because PeerNativeObjectInitialize posts
      // PANEL_INIT and CHANNELNAME_SET to it.
      InitializeAndHandleMessage();
      BridaVexApplication app = ((BridaVexApplication)getApplication());
      mPreference = app.getPreference();

      InitScreenshot();
      
      // The PTZ cases assume mPTZ was set by PEER_INIT. Press-and-hold actions use +1.0 or -1.0 as
      // direction and run until PEERPTZ_STOP stops them.
      mEvent = new Event(this, true) {
          @Override
          public void HandleMessage(Message msg) {
              // Every message except PEER_INIT needs mPTZ, so messages that arrive before it is
              // resolved, or on a channel where it stays null, are dropped.
              if (mPTZ == null && msg.what != Event.PEER_INIT)
                  return; // a channel without PTZ
              switch (msg.what) {
              case Event.PEER_INIT:
              {
                  Log.i("__Event__", "PEER_INIT");
                  // This sets mPTZ, and InitializeDialog needs it. runOnUiThread makes the dialog
                  // building run on the UI thread, whatever thread this handler runs on.
                  PeerNativeObjectInitialize(true);
                  runOnUiThread(new Runnable() {
                      public void run() {
                          InitializeDialog();
                      }
                  });
                  break;
              }
              case Event.PEERPTZ_MOVE:
              {
                  Log.i("__Event__", "PEERPTZ_MOVE");
                  // The sender must put a PointF in obj; its x and y go straight to move.
                  PointF ptr = (PointF)msg.obj;
                  mPTZ.move(ptr.x, ptr.y, false);
                  break;
              }
              case Event.PEERPTZ_ZOOMIN:
              {
                  Log.i("__Event__", "PEERPTZ_ZOOMIN");
                  mPTZ.doZoom(1.0, false);
                  break;
              }
              case Event.PEERPTZ_ZOOMOUT:
              {
                  Log.i("__Event__", "PEERPTZ_ZOOMOUT");
                  mPTZ.doZoom(-1.0, false);
                  break;
              }
              case Event.PEERPTZ_IRISOPEN:
              {
                  Log.i("__Event__", "PEERPTZ_IRISOPEN");
                  mPTZ.doIris(1.0, false);
                  break;
              }
              case Event.PEERPTZ_IRISCLOSE:
              {
                  Log.i("__Event__", "PEERPTZ_IRISCLOSE");
                  mPTZ.doIris(-1.0, false);
                  break;
              }
              case Event.PEERPTZ_FOCUSIN:
              {
                  Log.i("__Event__", "PEERPTZ_FOCUSIN");
                  mPTZ.doFocus(1.0, false);
                  break;
              }
              case Event.PEERPTZ_FOCUSOUT:
              {
                  Log.i("__Event__", "PEERPTZ_FOCUSOUT");
                  mPTZ.doFocus(-1.0, false);
                  break;
              }
              case Event.PEERPTZ_GOPRESET:
              {
                  // arg1 carries the preset number, taken from the tapped grid entry or from
                  // nUTCEnter.
                  Log.i("__Event__", "PEERPTZ_GOPRESET="+msg.arg1);
                  mPTZ.goPreset(msg.arg1);
                  break;
              }
              case Event.PEERPTZ_SETPRESET:
              {
                  Log.i("__Event__", "PEERPTZ_SETPRESET="+msg.arg1);
                  mPTZ.setPreset(msg.arg1);
                  break;
              }
              case Event.PEERPTZ_STOP:
              {
                  Log.i("__Event__", "PEERPTZ_STOP");
                  mPTZ.stop();
                  break;
              }
              default:
                  break;
              }
          }
      };
      
      // Starts the init round trip; nothing is usable until the handler has processed this
      // message.
      Message msg = Message.obtain();
      msg.what = Event.PEER_INIT;
      mEvent.sendMessage(msg);
      app.m_bForceNoDisconnect = false;
    }
    
    /**
     * The parser records the name of the current start tag in sToken, so each TEXT event is stored
     * in the config field named by the enclosing tag. The method then picks the folder, creates it
     * if needed, and sets the next snapshot number from the newest file already there.
     */
    private void InitScreenshot() {
        Log.i(TAG, "Entering Screenshot");
        try { 
            m_screenshotConf = new ICatchScreenshotConfig();
            
            AssetManager assetManager = getAssets();
            InputStream inputStream = null;
            try {
                inputStream = assetManager.open(m_sConfigFileName);
            } 
            catch (IOException e) {
                Log.e(TAG, e.getMessage() + " not found");
            } 
            
            XmlPullParserFactory xmlparser = XmlPullParserFactory.newInstance();
            xmlparser.setNamespaceAware(true);
            XmlPullParser xpp = xmlparser.newPullParser();
            xpp.setInput(inputStream, null);
            int eventType = xpp.getEventType();
            // sToken is cleared at each end tag, so whitespace text between elements is not
            // assigned to the element that just closed.
            String sToken = ""; 
            
            while (eventType != XmlPullParser.END_DOCUMENT) {
               if (eventType == XmlPullParser.START_DOCUMENT) {
                  Log.i("Start document ", "start");
               } 
               else if (eventType == XmlPullParser.END_DOCUMENT) {
                   Log.i("End document ", "end");
               } 
               else if (eventType == XmlPullParser.START_TAG) {
                   Log.i("Start tag ", xpp.getName());
                   sToken = xpp.getName(); 
               } 
               else if (eventType == XmlPullParser.END_TAG) {
                   Log.i("End tag ", xpp.getName());
                   sToken = ""; 
               } 
               else if (eventType == XmlPullParser.TEXT) {
                   Log.i("Content ", xpp.getText());
                   if(sToken.compareTo("ScreenshotName") == 0) {
                       m_screenshotConf.m_sFileName = xpp.getText();
                   }
                   else if(sToken.compareTo("ScreenshotExt") == 0) {
                       m_screenshotConf.m_sFileExt = xpp.getText();
                   }    
                   else if(sToken.compareTo("ScreenshotQual") == 0) {
                       // The element text must be a plain decimal integer for parseInt to accept
                       // it.
                       m_screenshotConf.m_nFileCompression = Integer.parseInt(xpp.getText());
                   }    
                   else if(sToken.compareTo("ScreenshotDir") == 0) {
                       m_screenshotConf.m_sFileDir = xpp.getText();
                   }    
                   else if(sToken.compareTo("ScreenshotSubDir") == 0) {
                       m_screenshotConf.m_sFileSubDir = xpp.getText();
                   } 
                   else if(sToken.compareTo("ScreenshotClickThreshold") == 0) {
                       m_nClickThreshold = Integer.parseInt(xpp.getText());
                   } 
                   else if(sToken.compareTo("ScreenshotAnimDuration") == 0) {
                       m_nAnimDuration = Integer.parseInt(xpp.getText());
                   } 
               } 
               eventType = xpp.next();
            }
            inputStream.close();
            
            File fl;
            // The ScreenshotDir value picks the base folder: "Ext", "Root" or "Data". Any other
            // value falls back to external storage. ScreenshotSubDir is appended to it.
            if(m_screenshotConf.m_sFileDir.compareTo("Ext") == 0) {
                // Example: with ScreenshotDir "Ext" and ScreenshotSubDir "Shots", the folder is
                // the external storage root plus "/Shots".
                fl = new File(Environment.getExternalStorageDirectory() + "/" + m_screenshotConf.m_sFileSubDir);
            }
            else if(m_screenshotConf.m_sFileDir.compareTo("Root") == 0) {
                fl = new File(Environment.getRootDirectory() + "/" + m_screenshotConf.m_sFileSubDir);
            }
            else if(m_screenshotConf.m_sFileDir.compareTo("Data") == 0) {
                fl = new File(Environment.getDataDirectory() + "/" + m_screenshotConf.m_sFileSubDir);
            }
            else {
                fl = new File(Environment.getExternalStorageDirectory() + "/" + m_screenshotConf.m_sFileSubDir);
            }
            // mkdirs creates the folder and any missing parents; its boolean result is not
            // checked.
            fl.mkdirs();
            
            File [] files = fl.listFiles(new FileFilter() {          
                public boolean accept(File file) {
                  return file.isFile();
              }
            });
            
            // listFiles returns null when the path is not a readable directory; the method then
            // returns and m_nFileNumber keeps its current value.
            if (null == files)
                return;
            // Keeps the file with the largest lastModified; on a tie the first one listed wins,
            // because the comparison is strict.
            long lastMod = Long.MIN_VALUE;
            File choice = null;
            for (File file : files) {
                if (file.lastModified() > lastMod) {
                    choice = file;
                    lastMod = file.lastModified();
                }
            }
            if(choice!=null) {
                String fileNumber = choice.getName();
                // All non-digit runs are removed, so "snap_0012.jpg" becomes "0012", which parses
                // to 12, and the next number is 13.
                fileNumber = fileNumber.replaceAll( "\\D+","");
                
                try {
                m_screenshotConf.m_nFileNumber =  Integer.parseInt(fileNumber) + 1;
                }
                catch(Exception e) {
                    // A name with no digits leaves an empty string, parseInt throws, and numbering
                    // restarts at 0.
                    m_screenshotConf.m_nFileNumber = 0;
                    e.printStackTrace();
                }
            }
            else {
                m_screenshotConf.m_nFileNumber = 0;
            }
        }
        catch(FileNotFoundException fe) {
            Log.e(TAG, fe.getMessage());
        } 
        catch (XmlPullParserException pe) {
            Log.e(TAG, pe.getMessage());
        } 
        catch (IOException ie) {
            Log.e(TAG, ie.getMessage());
        }
        
        Log.i(TAG, "Leaving Screenshot");       
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before onNotificationConfirm runs, so a pending notification is
        // handled once per resume.
        if(mHasNotification) {
            mHasNotification = false;
            onNotificationConfirm(getIntent(), this);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Tells the GL panel the activity has paused, after the base class's own pause handling.
        mGLView.OnAppPaused();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases mEvent after the base class has torn down.
        mEvent.release();
    }
    
    /**
     * Builds the go and set preset dialogs from one list of preset numbers, each in its own
     * inflated layout because a view can have only one parent. Labels are the numbers as strings:
     * presets {1, 5, 9} show "1", "5" and "9", and tapping the second item posts arg1 = 5. Each
     * tap posts the message and then closes its dialog.
     */
    private void InitializeDialog() {
        if (mPTZ != null) {
        	int dialogResid = R.layout.dialog_ptz_preset;
            int gotitleResid = R.string.goPreset;
            m_gocmd = Event.PEERPTZ_GOPRESET;
        	int settitleResid = R.string.setPreset;
            m_setcmd = Event.PEERPTZ_SETPRESET;
            // Declared final so both item listeners can capture it; position indexes it directly
            // because the labels are in the same order.
            final int [] preset = mPTZ.getAvailablePreset();
            String [] presetName = new String[preset.length];
            
            for (int i = 0; i < presetName.length; i++) {
            	presetName[i] = Integer.toString(preset[i]);
            }
            
            ArrayAdapter<String> goadapter = new ArrayAdapter<String>(this, 
            		R.layout.gridview_item_gopreset, presetName);  
            ArrayAdapter<String> setadapter = new ArrayAdapter<String>(this, 
            		R.layout.gridview_item_setpreset, presetName);
            
            android.view.View goview = ((LayoutInflater) getSystemService(
            		Context.LAYOUT_INFLATER_SERVICE)).inflate(dialogResid, null);
            GridView gocontent = (GridView)goview.findViewById(R.id.ptz_preset_grid);
            android.view.View setview = ((LayoutInflater) getSystemService(
            		Context.LAYOUT_INFLATER_SERVICE)).inflate(dialogResid, null);
            GridView setcontent = (GridView)setview.findViewById(R.id.ptz_preset_grid);
            mGoPresetDialog =  new AlertDialog.Builder(this).setTitle(gotitleResid)
            		.setView(goview).create();
            mSetPresetDialog =  new AlertDialog.Builder(this).setTitle(settitleResid)
            		.setView(setview).create();
           
            gocontent.setAdapter(goadapter);
            gocontent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            	@Override
			    public void onItemClick(AdapterView<?> parent, android.view.View view, 
			                        int position, long id) {
            		Message msg = Message.obtain();
			        msg.what = m_gocmd;
			        msg.arg1 = preset[position];
			        mEvent.sendMessage(msg);
			        mGoPresetDialog.dismiss();
			    }
            });
            
            setcontent.setAdapter(setadapter);
            setcontent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        	@Override
			    public void onItemClick(AdapterView<?> parent, android.view.View view, 
			                        int position, long id) {
	        		Message msg = Message.obtain();
			        msg.what = m_setcmd;
			        msg.arg1 = preset[position];
			        mEvent.sendMessage(msg);
			        mSetPresetDialog.dismiss();
	    		}
            });
        }
    }
    /**
     * Posts a go-preset to nUTCEnter through the same mEvent path as the grid, and closes the go
     * dialog if it exists.
     */
    @Override
    public void goPTZForUTC()
    {
    	Message msg = Message.obtain();
    	msg.what = m_gocmd;
        msg.arg1 = nUTCEnter;
        mEvent.sendMessage(msg);
        if(mGoPresetDialog!=null)
        	mGoPresetDialog.dismiss();
        
        Log.i(TAG, "goPTZForUTC, set ptz to " + nUTCEnter);
    }
    
    /**
     * The layout is rebuilt on rotation, so mGLView and every button listener must be bound again.
     * The panel is built directly here rather than through PANEL_INIT, and the channel name is
     * refreshed through CHANNELNAME_SET.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // The rebuilt layout holds new views, so the GL panel lookup and the listeners in
      // InitializePanel must run again.
      setContentView(R.layout.page_ptz);
      InitialGLView();
      InitializePanel();
      mHandler.sendEmptyMessage(CHANNELNAME_SET);     
    }
    
    /**
     * Caches the GL panel from the current layout; call it again after each setContentView.
     */
    private void InitialGLView() {
    	mGLView = (GLPanel) findViewById(R.id.glpanel);
    }
    
    /**
     * Wires the home, snapshot, six hold and two preset buttons. PANEL_INIT and
     * onConfigurationChanged both call it, and each call replaces the listeners on the views of
     * the current layout.
     */
    private void InitializePanel() {
        ImageButton imageButton = (ImageButton) findViewById(R.id.button_home);
        imageButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                finish();
            }
        });
        
        imageButton = (ImageButton) findViewById(R.id.button_snapshot);
        imageButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Example: with a threshold of 500 ms the limit is 500,000,000 ns, so a second tap
                // 300 ms after the last accepted one is ignored. The L suffix makes the product a
                // long, which keeps large thresholds from overflowing int.
                final long nCurTime = System.nanoTime();
                // the threshold is in milliseconds, the timestamps in nanoseconds
                if(0 == m_nPreviousTime || 
                    ((nCurTime - m_nPreviousTime) > (m_nClickThreshold * 1000000L) ) ) {
                    // The flash panel is shown, faded from opaque to clear over m_nAnimDuration,
                    // and hidden again when the fade ends.
                    findViewById(R.id.pnlFlash).setVisibility(android.view.View.VISIBLE); 
                    AlphaAnimation alpha = new AlphaAnimation(1F, 0F); 
                    alpha.setDuration( m_nAnimDuration );
                    alpha.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}
                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            findViewById(R.id.pnlFlash).setVisibility(android.view.View.GONE); 
                        }
                    });
                    findViewById(R.id.pnlFlash).startAnimation(alpha);
                    // Only accepted taps update the time, so ignored taps do not push the window
                    // forward.
                    m_nPreviousTime = nCurTime;
                    mGLView.DoSnapshot(m_screenshotConf);                    
                }
            }
        });
        
        // Looked up as TextView but kept as plain views; onTouch only compares references.
        mZoomIn = (TextView) findViewById(R.id.button_ptz_zoomIn);
        mZoomOut = (TextView) findViewById(R.id.button_ptz_zoomOut);
        mIrisOpen = (TextView) findViewById(R.id.button_ptz_irisOpen);
        mIrisClose = (TextView) findViewById(R.id.button_ptz_irisClose);
        mFocusIn = (TextView) findViewById(R.id.button_ptz_focusIn);
        mFocusOut = (TextView) findViewById(R.id.button_ptz_focusOut);
        
        mZoomIn.setOnTouchListener(this);
        mZoomOut.setOnTouchListener(this);
        mIrisOpen.setOnTouchListener(this);
        mIrisClose.setOnTouchListener(this);
        mFocusIn.setOnTouchListener(this);
        mFocusOut.setOnTouchListener(this);
        
        TextView textView = (TextView) findViewById(R.id.button_ptz_setPreset);
        textView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The dialogs exist only when mPTZ was set before InitializeDialog ran, so the
                // null check also guards the dialog reference.
                if (mPTZ != null) {
                    mSetPresetDialog.show();
                }
            }
        });
        
        textView = (TextView) findViewById(R.id.button_ptz_goPreset);
        textView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (mPTZ != null) {
                    mGoPresetDialog.show();
                }
            }
        });
    }
    
    /**
     * The handler is created in onCreate, so it binds to the UI thread's looper. CHANNELNAME_SET
     * refreshes the channel name and PANEL_INIT wires the panel; both touch views.
     */
    private void InitializeAndHandleMessage() {
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message msg) {
                switch (msg.what) {
                case CHANNELNAME_SET:
                {
                    Log.i(TAG, "CHANNELNAME_SET");
                    TextView channelName = (TextView) findViewById(R.id.text_channelName);
                    // The name depends on the saved divide and visual ID; see getChannelName.
                    channelName.setText(getChannelName(mPreference.getDivide(), mPreference.getVisualID()));
                    break;
                }
                
                case PANEL_INIT:
                {
                    Log.i(TAG, "PANEL_INIT");
                    InitializePanel();
                    break;
                }
                
                
                default:
                    break;
                }
                return true;
            }
        });
    }
    
    @Override
    public boolean PeerNativeObjectInitialize(boolean doCreate) {
        // Caches the stream, dispatcher and preference from the application and picks the PTZ
        // object. It then posts PANEL_INIT before CHANNELNAME_SET, and mHandler handles them in
        // that order. It returns true whether or not a PTZ object was found.
        BridaVexApplication app = (BridaVexApplication)getApplication();
        mStream = app.getStream();
        mDispatcher = app.getDispatcher();
        mPreference = app.getPreference();
        
        // The visual ID is used as an index into the peer's channel array. When that slot is
        // empty, the peer-level PTZ is used instead of a channel's.
        if (app.getPeer().getChannels()[mPreference.getVisualID()] != null) {
            mPTZ = app.getPeer().getChannels()[mPreference.getVisualID()].getVideo().getPTZ();
    	}
    	else {
            mPTZ = app.getPeer().getPTZ(); 
    	}
    
        mHandler.sendEmptyMessage(PANEL_INIT);
        mHandler.sendEmptyMessage(CHANNELNAME_SET);  
        
        return true;
    }
    
    public PeerPTZ getPTZ() {
        return mPTZ;
    }
    
    /**
     * Divide 1 uses the channel's own name, or "CH01" when the slot is empty. Divides 4, 9 and 16
     * add visualID to a base string resource ID, so the per-channel strings must have consecutive
     * IDs: divide 4 with visualID 2 reads R.string._2x2_4ch_ch0 + 2. Any other divide is logged
     * and gives an empty name.
     */
    String getChannelName(int divide, int visualID) {
        String channelName;

        if (divide == 1) {
        	channelName = ((BridaVexApplication)getApplication()).getPeer().getChannels()[visualID] != null ? 
        			((BridaVexApplication)getApplication()).getPeer().getChannels()[visualID].getName() : "CH01";
        }
        else if (divide == 4) {
            channelName = getResources().getString(R.string._2x2_4ch_ch0 + visualID);
        }
        else if (divide == 9) {
            channelName = getResources().getString(R.string._3x3_8ch_ch0 + visualID);
        }
        else if (divide == 16) {
            channelName = getResources().getString(R.string._4x4_16ch_ch0 + visualID);
        }
        else {
            Log.i(TAG, "unsupport multiple name divde="+divide);
            channelName = "";
        }

        return channelName;
    }
    
	/**
	 * ACTION_DOWN starts the action and ACTION_UP sends PEERPTZ_STOP. Other actions send nothing.
	 * Returning false leaves the view's own touch handling in place.
	 */
	@Override
	public boolean onTouch(android.view.View v, MotionEvent event) {
		// The six branches below differ only in which start code they send; every release sends
		// the same PEERPTZ_STOP.
		int motion = event.getAction();
		if (v == mIrisOpen) {			
			if (motion == MotionEvent.ACTION_DOWN) {								
				mEvent.sendEmptyMessage(Event.PEERPTZ_IRISOPEN);								
			}
			else if (motion == MotionEvent.ACTION_UP) {
				mEvent.sendEmptyMessage(Event.PEERPTZ_STOP);
			}			
		}
		else if (v == mIrisClose) {
			if (motion == MotionEvent.ACTION_DOWN) {
				mEvent.sendEmptyMessage(Event.PEERPTZ_IRISCLOSE);									
			}
			else if (motion == MotionEvent.ACTION_UP) {
				mEvent.sendEmptyMessage(Event.PEERPTZ_STOP);
			}			
		}
		else if (v == mZoomIn) {			
			if (motion == MotionEvent.ACTION_DOWN) {
				mEvent.sendEmptyMessage(Event.PEERPTZ_ZOOMIN);									
			}
			else if (motion == MotionEvent.ACTION_UP) {
				mEvent.sendEmptyMessage(Event.PEERPTZ_STOP);
			}			
		}
		else if (v == mZoomOut) {
			if (motion == MotionEvent.ACTION_DOWN) {
				mEvent.sendEmptyMessage(Event.PEERPTZ_ZOOMOUT);									
			}
			else if (motion == MotionEvent.ACTION_UP) {
				mEvent.sendEmptyMessage(Event.PEERPTZ_STOP);
			}			
		}
		else if (v == mFocusIn) {			
			if (motion == MotionEvent.ACTION_DOWN) {
				mEvent.sendEmptyMessage(Event.PEERPTZ_FOCUSIN);									
			}
			else if (motion == MotionEvent.ACTION_UP) {
				mEvent.sendEmptyMessage(Event.PEERPTZ_STOP);
			}			
		}
		else if (v == mFocusOut) {
			if (motion == MotionEvent.ACTION_DOWN) {
				mEvent.sendEmptyMessage(Event.PEERPTZ_FOCUSOUT);									
			}
			else if (motion == MotionEvent.ACTION_UP) {
				mEvent.sendEmptyMessage(Event.PEERPTZ_STOP);
			}			
		}
		// False is returned for every view and action.
		return false;
	}

	/**
	 * Hands the notification extras to BridaVexActivity, tagged with this screen's short class
	 * name as sender. SINGLE_TOP with CLEAR_TOP reuses an existing instance and closes whatever is
	 * above it.
	 */
	@Override
	public void doNotification(Intent intent) {
	    Intent notify = new Intent(this, BridaVexActivity.class);
        // The notification extras are reused as the bundle for the new intent, with the sender
        // name added.
        Bundle data = intent.getExtras();
        notify.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP 
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The receiving activity can read NSender to see which screen forwarded the notification.
        data.putString("NSender", getComponentName().getShortClassName());
        notify.putExtras(data);
        startActivity(notify);
	}
}

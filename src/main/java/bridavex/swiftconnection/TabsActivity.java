/*
 * Hosts the app's three tab pages (device list, backup files, about) and backs up or restores the
 * saved device list to a Google Drive file. A TabHost and a ViewPager are kept in step by
 * TabsAdapter, which also recolours the tab icons and text for the selected page. The Drive work
 * runs as a chain of asynchronous callbacks. After connecting, CheckIsFileExist finds the newest
 * matching file and stores its id in m_idFile. Import and export then read that file or write to
 * it, creating a new one when no id is known. Push-notification intents are queued by onNewIntent,
 * confirmed in a dialog on resume, and forwarded to BridaVexActivity.
 */
package bridavex.swiftconnection;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import bridavex.swiftconnection.dvr.DVRHosts;

public class TabsActivity extends FragmentActivity implements INotification, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<DriveFolder.DriveFileResult>{
    TabHost mTabHost;
    ViewPager mViewPager;
    TabsAdapter mTabsAdapter;
    /**
     * Set by onNewIntent and consumed by onResume, so the notification dialog is only built once
     * the activity is visible again.
     */
    boolean mHasNotification=false;
    TabHost.TabSpec tabSpecDVR, tabSpecBackupList, tabSpecAbout;
    public static final String TAG = "__TabsActivity__";
    /**
     * Each entry is a drawable resource name for the tab at the same index; the selected tab uses
     * the same name plus "_high". Both arrays must have an entry for every tab added in onCreate,
     * or the index lookups go out of range.
     */
    public static String[] m_sTabIconFile = { "button_dvrlist", "button_backuplist", "button_infomationlist" };
    /**
     * View tags given to the tab widgets so a touch listener can find which tab was touched; index
     * i here matches index i of m_sTabIconFile.
     */
    public static String[] m_sTabTag = { "tab", "tab2", "tab3" };
    /**
     * Values used as Message.what codes for m_UIhandler; only IMPORT_GDRIVE, EXPORT_GDRIVE and
     * SHOW_GDRIVE_ALERT are handled there.
     */
    static public final int EXCEED_DEVICE = 16;
    static public final int EXPORT_GDRIVE = 14;
    static public final int IMPORT_GDRIVE = 13;
    static public final int EXCEED_GDRIVE_DEVICE = 17;
    static public final int SHOW_GDRIVE_ALERT = 15;
    /**
     * Drive id of the backup file. CheckFileCallback sets it and AddFileCallback sets it after a
     * new file is created. UpdateFileCallback clears it when the file cannot be opened. A null
     * value means export creates a new file and import fails.
     */
    DriveId m_idFile = null;
    String m_sGDriveReturnedString = new String();
    String m_sFileName = new String();
    GoogleApiClient m_GoogleApiClient;
    GoogleAccountCredential m_credential;

    /**
     * Starts true and is cleared only by onConnected, so it means "not connected yet" as well as
     * "connection failed"; runnableGDrive and the Drive menu both gate on it.
     */
    boolean m_bErrOccurred = true;
    /**
     * Together with m_nConnectInterval this bounds the wait for a connection: at most 6 checks
     * spaced 1500 ms apart, roughly 9 seconds.
     */
    int m_nConnectFailedThreshold = 6;
    int m_nConnectInterval = 1500;
    /**
     * Counts down remaining connection checks in runnableGDrive and is reset to the threshold
     * whenever polling ends, so the next click starts a full round.
     */
    int m_nGDriveFailedCounter = m_nConnectFailedThreshold;
    android.app.AlertDialog m_waitDialog;
    /**
     * Bound to the main thread's looper because fields are initialised when the activity is
     * created there; used to schedule runnableGDrive.
     */
    private Handler m_handler = new Handler(); 

    /**
     * Marshals the Drive menu choices and the "connected" event back to the main thread, where the
     * confirmation dialogs can be shown.
     */
    private Handler m_UIhandler = new Handler() {
    	@Override
	    public void handleMessage(Message msg){
    		Log.d("New Thread","Proccess Complete.");
    		if (msg.what == IMPORT_GDRIVE)
    			AlertWhenDeviceWantToBeImported();
    		else if (msg.what == EXPORT_GDRIVE)
    			AlertWhenDeviceWantToBeExported();
    		else if (msg.what == SHOW_GDRIVE_ALERT)
    			ShowGDriveAlert();
    		
    		super.handleMessage(msg);
    	}
    };

    /**
     * Polls the connection state after a Drive click. On success it opens the Drive menu via
     * SHOW_GDRIVE_ALERT and closes the wait dialog. Otherwise it reposts itself until the counter
     * runs out, then shows a connection-error toast. m_waitDialog must already exist, which
     * onGDriveClicked ensures before posting.
     */
    private Runnable runnableGDrive  = new Runnable() {

    	@Override
    	public void run() {

    		if (m_bErrOccurred == false)
    		{
	    		Message msg = m_UIhandler.obtainMessage();
				msg.what = SHOW_GDRIVE_ALERT;
				m_UIhandler.sendMessage(msg);
		        
		        m_nGDriveFailedCounter = m_nConnectFailedThreshold;
		        if (m_waitDialog.isShowing() == true)
		        	m_waitDialog.cancel();
    		}
    		else
    		{
    			// Example: the counter starts at 6, so the fifth failed check leaves 1 and
    			// reposts; the sixth leaves 0 and gives up.
    			m_nGDriveFailedCounter--;
		        if (m_nGDriveFailedCounter > 0)
		        	m_handler.postDelayed(this, m_nConnectInterval);
		        else
		        {
		        	m_nGDriveFailedCounter = m_nConnectFailedThreshold;
		        	if (m_waitDialog.isShowing() == true)
		        		m_waitDialog.cancel();

		        	String sMsg = getResources().getString(R.string.connectingerr);
		    		Toast.makeText(TabsActivity.this, sMsg, Toast.LENGTH_SHORT).show();
		        }
    		}
    	}
    	
    };
    
    /**
     * Final step of an import. It reads the opened Drive file as UTF-8 text line by line, keeps it
     * in m_sGDriveReturnedString and hands it to SetImportedDeviceList, which replaces the local
     * device list. Any failure, including a failed open, only shows the import-error toast.
     */
    private final ResultCallback<DriveApi.DriveContentsResult> ReadFileCallback = new ResultCallback<DriveApi.DriveContentsResult>() {
        @Override
        public void onResult(DriveApi.DriveContentsResult result) {
            final DriveContents driveContents = result.getDriveContents();

            if (!result.getStatus().isSuccess()) {
            	TabsActivity.this.runOnUiThread(new Runnable() {
            		@Override
            		public void run() {
            			String sMsg = getResources().getString(R.string.importerr);
                        Toast.makeText(TabsActivity.this, sMsg, Toast.LENGTH_SHORT).show();
            		}
            	});
               return;
            }
            else
            {
            	InputStream inputStream = driveContents.getInputStream();
		        try
		        {
		        	InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
		        	BufferedReader in = new BufferedReader( isr );

		        	StringBuilder sbEverything = new StringBuilder();
		        	String line = new String();
		        	// Every line is re-terminated with "\n", so the text always ends with a
		        	// newline after the final "@@"; SetImportedDeviceList relies on that trailing
		        	// piece when it splits records.
		        	while( line != null )
		        	{
		        		line = in.readLine();
		        		if (line != null)
		        			sbEverything.append(line+"\n");
		        	}
		        	
		        	m_sGDriveReturnedString = sbEverything.toString();
		        	SetImportedDeviceList(m_sGDriveReturnedString);
		        	in.close();
		        	isr.close();
		        	inputStream.close();
		        }
		        catch (Exception e)
		        {
		        	TabsActivity.this.runOnUiThread(new Runnable() {
	            		@Override
	            		public void run() {
	            			String sMsg = getResources().getString(R.string.importerr);
	                        Toast.makeText(TabsActivity.this, sMsg, Toast.LENGTH_SHORT).show();
	            		}
	            	});
			        Log.e("GAPI", e.getMessage());
			        e.printStackTrace();
			    }
			}
        }
	};

    /**
     * Result of creating a new backup file in the Drive root; on success the new id is kept in
     * m_idFile so later exports update this file instead of creating another.
     */
    private final ResultCallback<DriveFolder.DriveFileResult> AddFileCallback = new ResultCallback<DriveFolder.DriveFileResult>() {
        @Override
	    public void onResult(DriveFolder.DriveFileResult result) {
		        if (!result.getStatus().isSuccess()) {
		        	TabsActivity.this.runOnUiThread(new Runnable() {
	            		@Override
	            		public void run() {
	            			String sMsg = getResources().getString(R.string.failedaddinglist);
	                        Toast.makeText(TabsActivity.this, sMsg, Toast.LENGTH_SHORT).show();
	            		}
	            	});
		            return;
		        }
		        else
		        {
		            m_idFile = result.getDriveFile().getDriveId();
		            Log.i("GAPI","EXPORT Success File created with ID = "+result.getDriveFile().getDriveId());
		            TabsActivity.this.runOnUiThread(new Runnable() {
	            		@Override
	            		public void run() {
	            			String sMsg = getResources().getString(R.string.successaddinglist);
	                        Toast.makeText(TabsActivity.this, sMsg, Toast.LENGTH_SHORT).show();
	            		}
	            	});
		        }
		    }
	};
	
	/**
	 * Result of opening the existing backup file for writing. If the open fails, the id is dropped
	 * and the export restarts, which then creates a new file. Otherwise the current device list
	 * overwrites the contents and is committed.
	 */
	private final ResultCallback<DriveApi.DriveContentsResult> UpdateFileCallback = new ResultCallback<DriveApi.DriveContentsResult>() {
	    @Override
	    public void onResult(DriveApi.DriveContentsResult result) {
	        final DriveContents driveContents = result.getDriveContents();
	
	        if (!result.getStatus().isSuccess()) {
	            // the file can't be opened: the list goes to a new file, in new contents
	            m_idFile = null;
	            ExportToGDrive();
	            return;
	        }
	        else
	        {
	        	// commit(...).await() blocks until Drive answers, so the write and commit run on a
	        	// separate thread and toasts are posted back with runOnUiThread.
	        	new Thread() {
	                @Override
	                public void run() {
			        	OutputStream outputStream = driveContents.getOutputStream();
			            Writer writer = new OutputStreamWriter(outputStream);
			            try {
			                writer.write(GetExportedDeviceList());
			                writer.close();
			            } catch (IOException e) {
			                Log.e("GAPI", e.getMessage());
			            }
			
			            Status status = driveContents.commit(m_GoogleApiClient, null).await();
			            if (status.getStatus().isSuccess()) {
			            	TabsActivity.this.runOnUiThread(new Runnable() {
			            		@Override
			            		public void run() {
			            			String sMsg = getResources().getString(R.string.successupdatelist);
			                        Toast.makeText(TabsActivity.this, sMsg, Toast.LENGTH_SHORT).show();
			            		}
			            	});
			            }
			            else
			            {
			            	TabsActivity.this.runOnUiThread(new Runnable() {
			            		@Override
			            		public void run() {
			            			String sMsg = getResources().getString(R.string.failedupdatelist);
			                        Toast.makeText(TabsActivity.this, sMsg, Toast.LENGTH_SHORT).show();
			            		}
			            	});
			            }
	                }
	        	}.start();
	        }
	    }
	};
	
	/**
	 * First step of an import: fresh contents were requested only to learn that the Drive client
	 * is usable; the file itself is opened afterwards by PerformReadFile.
	 */
	private final ResultCallback<DriveApi.DriveContentsResult> importFileCallback = new ResultCallback<DriveApi.DriveContentsResult>() {
	    @Override
	    public void onResult(DriveApi.DriveContentsResult result) {
	        if (result.getStatus().isSuccess() == false)
	        {
	            Log.e("GAPI", "import error");
	            TabsActivity.this.runOnUiThread(new Runnable() {
            		@Override
            		public void run() {
            			String sMsg = getResources().getString(R.string.importerr);
                        Toast.makeText(TabsActivity.this, sMsg, Toast.LENGTH_SHORT).show();
            		}
            	});
	        }
	        else
	        {
		        final DriveContents driveContents = result.getDriveContents();
		
		        // m_idFile is only known if CheckFileCallback found a file with the expected name;
		        // without it there is nothing to restore and the import-error toast is shown.
		        if (m_idFile != null)
		        	PerformReadFile(driveContents);
		        else
		        {
		        	TabsActivity.this.runOnUiThread(new Runnable() {
	            		@Override
	            		public void run() {
	            			String sMsg = getResources().getString(R.string.importerr);
	                        Toast.makeText(TabsActivity.this, sMsg, Toast.LENGTH_SHORT).show();
	            		}
	            	});
		        }
	        }
	    }
	};

    /**
     * First step of an export: with a known file id it opens that file write-only and continues in
     * UpdateFileCallback; otherwise it fills the new contents and creates a file via
     * PerformWriteFile.
     */
    private final ResultCallback<DriveApi.DriveContentsResult> exportFileCallback = new ResultCallback<DriveApi.DriveContentsResult>() {
	    @Override
	    public void onResult(DriveApi.DriveContentsResult result) {
	        if (result.getStatus().isSuccess() == false)
	        {
	            Log.e("GAPI", "export error");
	            TabsActivity.this.runOnUiThread(new Runnable() {
            		@Override
            		public void run() {
            			String sMsg = getResources().getString(R.string.exporterr);
                        Toast.makeText(TabsActivity.this, sMsg, Toast.LENGTH_SHORT).show();
            		}
            	});
	        }
	        else
	        {
		        final DriveContents driveContents = result.getDriveContents();
		        if (m_idFile != null)
		        {
		        	final DriveFile file  = Drive.DriveApi.getFile(m_GoogleApiClient, m_idFile);
		        	file.open(m_GoogleApiClient, DriveFile.MODE_WRITE_ONLY, null)
						.setResultCallback(UpdateFileCallback);
		        }
		        else
		        	PerformWriteFile(driveContents);

	        }
	    }
	};

	/**
	 * Lists the Drive root's children and picks the backup file by title, skipping trashed or
	 * invalid entries. If nothing matches, m_idFile keeps whatever value it had before.
	 */
	private final ResultCallback<DriveApi.MetadataBufferResult> CheckFileCallback = new ResultCallback<DriveApi.MetadataBufferResult>() {
	    @Override
	    public void onResult(DriveApi.MetadataBufferResult result) {
	        if (!result.getStatus().isSuccess()) {
	            Log.e("GAPI", "Problem while retrieving files");
	            TabsActivity.this.runOnUiThread(new Runnable() {
            		@Override
            		public void run() {
            			String sMsg = getResources().getString(R.string.retrieveerr);
                        Toast.makeText(TabsActivity.this, sMsg, Toast.LENGTH_SHORT).show();
            		}
            	});
	            return;
	        }
	        
		    MetadataBuffer metaResult = result.getMetadataBuffer();
		    Date dateCompared = null;
		    // Keep the most recently created, non-trashed file with the expected name
		    for (int i = 0; i < metaResult.getCount(); i++ )
		    {
		    	Metadata child = metaResult.get(i);
		    	Log.i("GAPI",child.getTitle());
		    	
		    	// Example: two untrashed files titled m_sFileName created at t1 and later t2 end
		    	// with m_idFile pointing at the t2 file, since a later creation date replaces the
		    	// earlier pick.
		    	if (m_sFileName.equals(child.getTitle()) && child.isDataValid() && child.isTrashed() == false)
		    	{
	    			if (dateCompared == null)
	    			{
	    				dateCompared = child.getCreatedDate();
	    				m_idFile = child.getDriveId();
	    			}
	    			else if (dateCompared.before(child.getCreatedDate()) == true)
	    			{
	    				dateCompared = child.getCreatedDate();
	    				m_idFile = child.getDriveId();
	    			}	
		    	}
		    }
		    
		    // Releases the metadata buffer; Metadata objects taken from it must not be used after
		    // this.
		    metaResult.close();
		}
	};

    /**
     * Builds the three tabs with language-specific labels, applies the initial highlight to the
     * first tab, and installs touch listeners that highlight a tab as soon as it is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Title used both to find the backup file in CheckFileCallback and to name it when
        // PerformWriteFile creates one.
        m_sFileName = getResources().getString(R.string.gdrivefilename);

        setContentView(R.layout.fragment_tabs_pager);
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup();
        
        mViewPager = (ViewPager)findViewById(R.id.pager);

        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
        // Only the device locale's language code decides the labels: "ar" and "ko" get their own
        // texts and every other language gets the English ones.
        String sLang = getResources().getConfiguration().locale.getLanguage();
        if (sLang.equals("ar") == true)
        {
        	tabSpecDVR = mTabHost.newTabSpec("dvr").setIndicator("جهاز التسجيل");
        	tabSpecBackupList = mTabHost.newTabSpec("backup_list").setIndicator("ملفات التسجيلات");
        	tabSpecAbout = mTabHost.newTabSpec("about").setIndicator("حول");
        }
        else if (sLang.equals("ko") == true)
        {
        	tabSpecDVR = mTabHost.newTabSpec("dvr").setIndicator("DVR");
        	tabSpecBackupList = mTabHost.newTabSpec("backup_list").setIndicator("백업영상");
        	tabSpecAbout = mTabHost.newTabSpec("about").setIndicator("어플정보");
        }
        else
        {
	        tabSpecDVR = mTabHost.newTabSpec("dvr").setIndicator("DVR");
	        tabSpecBackupList = mTabHost.newTabSpec("backup_list").setIndicator("Backup");
	        tabSpecAbout = mTabHost.newTabSpec("about").setIndicator("About");
        }

        // The order of these calls fixes the tab indices that m_sTabIconFile and m_sTabTag are
        // read by, and the first fragment created is the one TabsAdapter keeps as m_LoginPage.
        mTabsAdapter.addTab(tabSpecDVR, LoginPage.class, null);
        mTabsAdapter.addTab(tabSpecBackupList, BackupFilesPage.class, null);
        mTabsAdapter.addTab(tabSpecAbout, AboutPage.class, null);
        
        int count;
        for (count = 0; count < mTabHost.getTabWidget().getChildCount(); count ++)
        {
        	// Each tab indicator view is expected to hold the icon as child 0 and the label as
        	// child 1; the casts fail if the indicator layout differs.
        	ViewGroup vg = (ViewGroup) mTabHost.getTabWidget().getChildAt(count);
        	ImageView  iv = (ImageView) vg.getChildAt(0);
        	TextView   tv = (TextView)  vg.getChildAt(1);
        	mTabHost.getTabWidget().getChildAt(count).setTag(m_sTabTag[count]);
        	
        	// Tab 0 is selected at start-up, so only it receives the pressed colours and the
        	// "_high" icon.
        	if (count != 0)
        	{
        		mTabHost.getTabWidget().getChildAt(count).setBackgroundResource(R.color.tabnormal);
        		tv.setTextColor(getResources().getColor(R.color.tabtextnormal));
        		
        		int resId = getResources().getIdentifier(m_sTabIconFile[count], "drawable", getPackageName());
        		iv.setBackgroundResource(resId);
        	}
        	else
        	{
        		mTabHost.getTabWidget().getChildAt(count).setBackgroundResource(R.color.tabpressed);
        		tv.setTextColor(getResources().getColor(R.color.tabtextpressed));
        		
        		int resId = getResources().getIdentifier(new StringBuilder(m_sTabIconFile[count]).append("_high").toString() , "drawable", getPackageName());
        		iv.setBackgroundResource(resId);
        	}
        }
        
        for (count = 0; count < mTabHost.getTabWidget().getChildCount(); count++)
    	{
    		// Highlights the touched tab immediately on ACTION_DOWN; resetting the other tabs is
    		// left to onPageSelected once the page actually changes.
    		mTabHost.getTabWidget().getChildAt(count).setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						int count;
						int resID;
						String currentTag = (String) v.getTag();
						for (count = 0; count < mTabHost.getTabWidget().getChildCount(); count++)
				    	{
							if (currentTag.equals(m_sTabTag[count]) == true)
							{
								ViewGroup vg = (ViewGroup) mTabHost.getTabWidget().getChildAt(count);
						    	ImageView  iv = (ImageView) vg.getChildAt(0);
						    	TextView   tv = (TextView)  vg.getChildAt(1);

				        		mTabHost.getTabWidget().getChildAt(count).setBackgroundResource(R.color.tabpressed);
				        		tv.setTextColor(getResources().getColor(R.color.tabtextpressed));
				        		
				        		resID = getResources().getIdentifier(new StringBuilder(m_sTabIconFile[count]).append("_high").toString() , "drawable", getPackageName());
				        		iv.setBackgroundResource(resID);
							}
				    	}
					}
					// Returning false leaves the touch unconsumed, so the TabHost still receives
					// it and performs the real tab switch.
					return false;
				}
			});
    	}

        // Restores the tab stored under the "tab" key of the saved state; onTabChanged then moves
        // the pager to match.
        if (savedInstanceState != null) 
        	mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
    }

    /**
     * Sends the user to the home screen instead of calling super, so the activity is not finished
     * and stays in the back stack.
     */
    @Override
	public void onBackPressed() 
	{
    	Log.i(TAG,"Exit from Tabs activity");

		Intent homeIntent= new Intent(Intent.ACTION_MAIN);

		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(homeIntent);
	}

    /**
     * Keeps the new intent as the current one so onResume can read its extras; the dialog is
     * deferred until the activity is resumed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mHasNotification = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mHasNotification == true)
        {
            mHasNotification = false;
            this.onNotificationConfirm(getIntent(), this);
        }
    }

    /**
     * Replacing the intent with an empty one ensures a notification already handled or skipped is
     * not shown again on a later resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mHasNotification = false;
        setIntent(new Intent());
    }

    /**
     * Dismisses any notification dialogs still on screen so none outlives the activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for(int i=0; i<mNotifications.size(); i++){
    	   AlertDialog a = mNotifications.get(i);
    	   if(a.isShowing())
    		   a.dismiss();
    	}
    }

    /**
     * Asks the user whether to connect to the device named in the notification; missing extras
     * fall back to placeholder strings. Only the OK button forwards the intent through
     * doNotification.
     */
    @Override
	public void onNotificationConfirm(final Intent intent, Context context) 
	{
		Bundle bundle = intent.getExtras();
		String sAlert;
		String sHost;
		String sPort;
		String msg;

		AlertDialog.Builder bdialog = new AlertDialog.Builder(context);
				
		if (intent.getStringExtra("NAlert")!=null) 
		{
            sAlert = bundle.getString("NAlert");
        }
        else 
        {
        	sAlert = getString(R.string.emptyMess);
        }

        if (intent.getStringExtra("host")!=null) 
		{
        	sHost = bundle.getString("host");
        }
        else 
        {
        	sHost = getString(R.string.emptyHost);
        }

        if (intent.getStringExtra("port")!=null) 
		{
        	sPort = bundle.getString("port");
        }
        else 
        {
        	sPort = getString(R.string.emptyPort);
        }

        // Example: NAlert "Motion", host "h" and port "80" give "Motion", a newline, then the
        // connectTo text followed by "h:80?".
        msg= sAlert + "\n" + getString(R.string.connectTo)
        		+ sHost + ":" + sPort + "?";

		bdialog.setMessage(msg);
		bdialog.setTitle(getString(R.string.notification));
		bdialog.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				doNotification(intent);
				dialog.dismiss();
			}
		});
		
		bdialog.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		
		AlertDialog dialog = bdialog.create();
		dialog.show();
	}

    /**
     * Forwards the notification extras to BridaVexActivity. CLEAR_TOP with SINGLE_TOP reuses an
     * existing instance of that activity rather than stacking a new one.
     */
    @Override
	public void doNotification(Intent intent) 
	{
		Intent notify = new Intent(this,BridaVexActivity.class);

		Bundle data =intent.getExtras();
		notify.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Adds "NSender" with this activity's short class name so the receiving activity can tell
		// where the request came from.
		data.putString("NSender", getComponentName().getShortClassName());
		notify.putExtras(data);
		startActivity(notify);
	}
    
    /**
     * Pager adapter that also listens to both widgets: a tab change moves the pager and a page
     * change selects the tab, so swiping and tapping stay in step.
     */
    static public class TabsAdapter extends FragmentPagerAdapter
    	implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener	 {

        private final Context mContext;
        public final TabHost mTabHost;
        private final ViewPager mViewPager;
        /**
         * One entry per addTab call; its size is the page count and the position-to-fragment
         * mapping used by getItem.
         */
        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
        /**
         * Specs actually added to the TabHost; used to skip a spec whose tag was already added.
         */
        private final ArrayList<TabHost.TabSpec> mTabSpecs = new ArrayList<TabHost.TabSpec>();
        /**
         * First fragment produced by getItem, kept so SetImportedDeviceList can refresh its list
         * adapter after an import.
         */
        public LoginPage m_LoginPage =null;

        static final class TabInfo 
        {
            private final String tag;
            private final Class<?> clss;
            private final Bundle args;

            TabInfo(String _tag, Class<?> _class, Bundle _args) 
            {
                tag = _tag;
                clss = _class;
                args = _args;
            }
        }

        /**
         * Supplies empty zero-size views as tab content, since the visible content is the pager's
         * fragments rather than the TabHost's own frame.
         */
        static class DummyTabFactory implements TabHost.TabContentFactory
        {
            private final Context mContext;

            public DummyTabFactory(Context context) 
            {
                mContext = context;
            }

            @Override
            public View createTabContent(String tag) 
            {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }

        /**
         * Registers itself as the TabHost change listener and the pager's adapter and page
         * listener, so both widgets must be passed in before any tab is added.
         */
        public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
            super(activity.getSupportFragmentManager());
            mContext = activity;
            mTabHost = tabHost;
            mViewPager = pager;
            mTabHost.setOnTabChangedListener(this);
            mViewPager.setAdapter(this);
            mViewPager.setOnPageChangeListener(this);
        }

        /**
         * Every call appends a TabInfo page, but the spec reaches the TabHost only when no earlier
         * spec has the same tag reference.
         */
        public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
            tabSpec.setContent(new DummyTabFactory(mContext));
            String tag = tabSpec.getTag();

            TabInfo info = new TabInfo(tag, clss, args);
            mTabs.add(info);

            if (mTabSpecs.size() != 0)
            {
            	Boolean duplicated = false;
            	for (int i = 0; i < mTabSpecs.size(); i++)
            	{
            		if (tag == mTabSpecs.get(i).getTag())
            		{
            			duplicated = true;
            			break;
            		}
            	}

            	if (duplicated == false)
            	{
            		mTabHost.addTab(tabSpec);
            		mTabSpecs.add(tabSpec);
            	}

            }
            else
            {
        		mTabSpecs.add(tabSpec);
        		mTabHost.addTab(tabSpec);
            }

            // Tells the pager the page count changed so the new page becomes reachable.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        /**
         * Creates the fragment for a page from its class name and arguments.
         */
        @Override
        public Fragment getItem(int position) {
            TabInfo info = mTabs.get(position);
            Fragment fRes = Fragment.instantiate(mContext, info.clss.getName(), info.args);
            try
            {
	            // The first fragment created is cast to LoginPage. If that cast fails, the
	            // exception is only logged and m_LoginPage stays null until a later call succeeds.
	            if (m_LoginPage == null)
	            	m_LoginPage = (LoginPage) fRes;
            }
            catch (Exception e)
            {
            	Log.e(TAG,"null on login page");
            }

            if (fRes == null) 
            	fRes = Fragment.instantiate(mContext, info.clss.getName(), info.args);
            return fRes;
        }

        /**
         * Moves the pager to the tab's index. The resulting onPageSelected calls setCurrentTab
         * with the same index, which the TabHost treats as no change, so the two listeners do not
         * loop.
         */
        @Override
        public void onTabChanged(String tabId) {
            int position = mTabHost.getCurrentTab();
            mViewPager.setCurrentItem(position);
        }
 
        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) 
        {
        }
    
        /**
         * Restyles every tab: the selected position gets the pressed colours and "_high" icon, all
         * others the normal ones, then the TabHost is switched to match the page.
         */
        @Override
        public void onPageSelected(int position) {
        	
        	
        	int count;
        	
        	int resID;
        	
        	for (count = 0; count < mTabHost.getTabWidget().getChildCount(); count++)
        	{
        		ViewGroup vg = (ViewGroup) mTabHost.getTabWidget().getChildAt(count);
        		ImageView  iv = (ImageView) vg.getChildAt(0);
        		TextView   tv = (TextView)  vg.getChildAt(1);

        		if (count != position)
        		{
            		mTabHost.getTabWidget().getChildAt(count).setBackgroundResource(R.color.tabnormal);
            		tv.setTextColor(mContext.getResources().getColor(R.color.tabtextnormal));
            		resID = mContext.getResources().getIdentifier(m_sTabIconFile[count], "drawable", mContext.getPackageName());
            		iv.setBackgroundResource(resID);
            	}
            	else
            	{
            		mTabHost.getTabWidget().getChildAt(count).setBackgroundResource(R.color.tabpressed);
            		tv.setTextColor(mContext.getResources().getColor(R.color.tabtextpressed));
            		resID = mContext.getResources().getIdentifier(new StringBuilder(m_sTabIconFile[count]).append("_high").toString() , "drawable", mContext.getPackageName());
            		iv.setBackgroundResource(resID);
            	}
        	}

        	// Blocking descendant focus while the tab changes keeps setCurrentTab from moving
        	// focus onto the tab widget during a swipe; the previous setting is restored right
        	// after.
        	TabWidget widget = mTabHost.getTabWidget();
            int oldFocusability = widget.getDescendantFocusability();
            widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mTabHost.setCurrentTab(position);
            widget.setDescendantFocusability(oldFocusability);
        }

        @Override
        public void onPageScrollStateChanged(int state) 
        {
        }
    }

    @Override
    public void onResult(DriveFolder.DriveFileResult result) 
    {
    	// File results are handled by the dedicated callbacks
    }
    
    static public final int RESOLVE_CONNECTION_REQUEST_CODE = 4106;

    /**
     * The only place the connection flag is cleared; runnableGDrive notices it on its next check
     * and opens the Drive menu.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        m_bErrOccurred = false;
    }

    /**
     * If Play services can resolve the failure (for example by picking an account), it starts that
     * flow with RESOLVE_CONNECTION_REQUEST_CODE; otherwise it shows the library's error dialog. In
     * both failing paths the flag stays set.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, RESOLVE_CONNECTION_REQUEST_CODE);
            } catch (IntentSender.SendIntentException e) {
            	m_bErrOccurred = true;
            }
        } else {
            GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, 0).show();
            Log.e("GDRIVE",Integer.valueOf(connectionResult.getErrorCode()).toString());
            
            m_bErrOccurred = true;
        }
    }

    /**
     * Tries to reconnect straight away when the connection is suspended.
     */
    @Override
    public void onConnectionSuspended(int cause) {

    	DoReconnectIfNeeded();
    }
    
    /**
     * Synchronised so that the Drive worker threads and the main thread do not run the connection
     * check concurrently.
     */
    private void DoReconnectIfNeeded()
    {
    	synchronized (this) {
        	// Connects only when both the client and the credential exist; the client's
        	// isConnecting state and the credential's selected account decide whether connect is
        	// called again.
        	if (m_GoogleApiClient != null && m_credential != null && (m_GoogleApiClient.isConnecting() == false || m_credential.getSelectedAccount().equals("")) )
        		m_GoogleApiClient.connect();
        	else
        		Log.e("GAPI", "CANNOT connect");
		}
    }
    
    /**
     * Builds the Drive client and the OAuth credential once, then asks to connect. Any exception
     * during setup is only logged, so the later calls rely on m_bErrOccurred to notice there is no
     * connection.
     */
    private void InitGDrive()
    {
    	try
    	{
	    	if (m_GoogleApiClient == null)
	    	{
	    		m_GoogleApiClient = new GoogleApiClient.Builder(this)
	        		.addApi(Drive.API)
	        		.addScope(Drive.SCOPE_FILE)
	        		.addConnectionCallbacks(this)
	        		.addOnConnectionFailedListener(this)
	        		.build();
	    	}
	    	
	    	if (m_credential == null)
	    		m_credential = GoogleAccountCredential.usingOAuth2(
						TabsActivity.this, Arrays.asList(new String[] { "https://www.googleapis.com/auth/drive" }));
	    	
	    	DoReconnectIfNeeded();
    	}catch(Exception e)
    	{
    		Log.e("GAPI", "Doesn't have any G_API");
    	}
    }
    
    /**
     * Entry point for the Drive button. InitGDrive's connect is asynchronous, so on a first click
     * the flag is still set and a wait dialog with polling is shown. Once onConnected has run,
     * later clicks open the import/export menu at once.
     */
    public void onGDriveClicked(View view) {
    	 
        InitGDrive();

    	if (m_bErrOccurred)
    	{
    		String  sTitle = getResources().getString(R.string.connecting);
    		android.app.AlertDialog.Builder loadingPopup = new AlertDialog.Builder(this);
    		ProgressBar progressUI = new ProgressBar(this);
    		progressUI.setPadding(5, 5, 5, 5);
    		loadingPopup.setView(progressUI );
    		loadingPopup.setTitle(sTitle);
    		loadingPopup.setCancelable(true);
			m_waitDialog = loadingPopup.create();
			m_waitDialog.setCanceledOnTouchOutside(false);
			m_waitDialog.show();
    		
			// Both posts queue runnableGDrive; the postDelayed one runs the first check after
			// m_nConnectInterval milliseconds.
			m_handler.postAtTime(runnableGDrive, System.currentTimeMillis()+m_nConnectInterval);
			m_handler.postDelayed(runnableGDrive, m_nConnectInterval);
    	}
    	else
    	{
    		ShowGDriveAlert();
    	}
    }
    
    /**
     * Shows the Import/Export menu. Picking an entry starts the asynchronous file lookup and then
     * posts the matching confirmation request to m_UIhandler. Item 0 is import and item 1 is
     * export, following the order of the items array.
     */
    private void ShowGDriveAlert()
    {
    	String  sGdrive = getResources().getString(R.string.gdrive);
    	String  sImportGDrive = getResources().getString(R.string.importgdrive);
    	String  sExportGDrive = getResources().getString(R.string.exportgdrive);
    	String  sCancel = getResources().getString(R.string.cancel);
        Dialog dlg =
	       new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
	       	  .setTitle(sGdrive)
	          .setNegativeButton(sCancel, null)
	          .setItems(new String[] { 
	        		  sImportGDrive, sExportGDrive }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

							if (m_bErrOccurred == false)
							{
								DoReconnectIfNeeded();
								// The lookup only sets m_idFile when CheckFileCallback runs, so
								// the import or export confirmed afterwards uses whatever id is
								// known at that moment.
								CheckIsFileExist();
								
								if (id == 0)
								{
									Message msg = m_UIhandler.obtainMessage();
									msg.what = IMPORT_GDRIVE;
									m_UIhandler.sendMessage(msg);
								}
								else if (id == 1)
								{
									Message msg = m_UIhandler.obtainMessage();
									msg.what = EXPORT_GDRIVE;
									m_UIhandler.sendMessage(msg);
								}
							}
							else
							{
								TabsActivity.this.runOnUiThread(new Runnable() {
				            		@Override
				            		public void run() {
				            			String sMsg = getResources().getString(R.string.retrieveerr);
				                        Toast.makeText(TabsActivity.this, sMsg, Toast.LENGTH_SHORT).show();
				            		}
				            	});
								return;
							}
						}
	          }).create();

        dlg.show();
    }
    
    /**
     * Asks for confirmation before a restore, which deletes all locally stored devices before
     * inserting the imported ones.
     */
    private void AlertWhenDeviceWantToBeImported()
    {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
	    String sAlert = getResources().getString(R.string.importverification);
	    String sYes = getResources().getString(R.string.ok);
	    String sNo = getResources().getString(R.string.cancel);

	    builder.setMessage(sAlert).setCancelable(false)
	    .setPositiveButton(sYes, new DialogInterface.OnClickListener() 
	    {
	        public void onClick(final DialogInterface dialog, final int id) 
	        {
	        	ImportToGDrive();
	        }
	    }).setNegativeButton(sNo, new DialogInterface.OnClickListener()
	    {
	        public void onClick(final DialogInterface dialog, final int id) 
	        {
	            dialog.cancel();
	        }
	    });
	    
	    AlertDialog alert = builder.create();
	    alert.show();
    }
    
    /**
     * Asks for confirmation before an export, which either overwrites the known backup file or
     * creates a new one.
     */
    private void AlertWhenDeviceWantToBeExported()
    {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
	    String sAlert = getResources().getString(R.string.exportverification);
	    String sYes = getResources().getString(R.string.ok);
	    String sNo = getResources().getString(R.string.cancel);
	    
	    builder.setMessage(sAlert).setCancelable(false)
	    .setPositiveButton(sYes, new DialogInterface.OnClickListener() 
	    {
	        public void onClick(final DialogInterface dialog, final int id) 
	        {
	        	ExportToGDrive();
	        }
	    }).setNegativeButton(sNo, new DialogInterface.OnClickListener()
	    {
	        public void onClick(final DialogInterface dialog, final int id) 
	        {
	            dialog.cancel();
	        }
	    });
	    
	    AlertDialog alert = builder.create();
	    alert.show();
    }
    
    /**
     * Starts listing the Drive root's children and continues in CheckFileCallback; if the Drive
     * calls throw, only a connection-error toast is shown.
     */
    private void CheckIsFileExist()
    {
    	DoReconnectIfNeeded();
    	try
    	{
	    	com.google.android.gms.drive.DriveFolder folder = Drive.DriveApi.getFolder(m_GoogleApiClient, Drive.DriveApi.getRootFolder(m_GoogleApiClient).getDriveId());
	    	folder.listChildren(m_GoogleApiClient).setResultCallback(CheckFileCallback);
    	} catch (Exception e1) {
    		TabsActivity.this.runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
		    		String sFloatString = getResources().getString(R.string.connecteerr);
		    		Toast.makeText(TabsActivity.this, sFloatString, Toast.LENGTH_SHORT).show();
        		}
        	});
		}
    }
    
    /**
     * Opens the known backup file read-only on a worker thread after a reconnect check; reading
     * continues in ReadFileCallback. Requires m_idFile to be set, which importFileCallback checks
     * first.
     */
    private void PerformReadFile(final DriveContents driveContents)
    {
        new Thread() {
            @Override
            public void run() {
		    	DoReconnectIfNeeded();
		    	final DriveFile file = Drive.DriveApi.getFile(m_GoogleApiClient, m_idFile);
		    	file.open(m_GoogleApiClient, DriveFile.MODE_READ_ONLY, null)
					.setResultCallback(ReadFileCallback);
            }
    	}.start();
    }
    
    /**
     * Writes the serialised device list into the given contents on a worker thread. It then
     * creates a starred text/plain file titled m_sFileName in the Drive root, and AddFileCallback
     * records the new id.
     */
    private void PerformWriteFile(final DriveContents driveContents)
    {
        new Thread() {
            @Override
            public void run() {
            	DoReconnectIfNeeded();

            	OutputStream outputStream = driveContents.getOutputStream();
	            Writer writer = new OutputStreamWriter(outputStream);
	            try {
	                writer.write(GetExportedDeviceList());
	                writer.close();
	            } catch (IOException e) {
	                Log.e("GAPI", e.getMessage());
	            }
	
	            // The title must equal m_sFileName so CheckFileCallback can find this file on
	            // later runs.
	            MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
														.setTitle(m_sFileName)
														.setMimeType("text/plain")
														.setStarred(true).build();
	            
	            Drive.DriveApi.getRootFolder(m_GoogleApiClient)
	            				.createFile(m_GoogleApiClient, changeSet, driveContents)
	            				.setResultCallback(AddFileCallback);
	        }
		}.start();

    }
    
    /**
     * Starts an export by requesting new Drive contents; the rest happens in exportFileCallback.
     */
    private void ExportToGDrive()
    {
    	Drive.DriveApi.newDriveContents(m_GoogleApiClient).setResultCallback(exportFileCallback);
    }
    
    /**
     * Starts an import by requesting new Drive contents; the rest happens in importFileCallback.
     */
    private void ImportToGDrive()
    {
    	Drive.DriveApi.newDriveContents(m_GoogleApiClient).setResultCallback(importFileCallback);
    }
    
    /**
     * Serialises every stored device as eight fields joined by "||", each record ending in "@@".
     * Example: one device gives name||host||port||user||password||channel||version||uuid@@. An
     * empty table yields an empty string.
     */
    public String GetExportedDeviceList() {
    	
    	String sReturnVal = new String();
		
		// The content URI comes from BridaVexApplication, so export and import always work on the
		// same device table.
		Cursor c = getContentResolver().query(((BridaVexApplication)this.getApplication()).getURI(), null, null, null, null);
		if (c.moveToFirst()) { // Si on a un résultat
    	    do {
    	    	sReturnVal += c.getString(c.getColumnIndex("name")) + "||";
    	    	sReturnVal += c.getString(c.getColumnIndex("host")) + "||";
    	    	sReturnVal += c.getString(c.getColumnIndex("port")) + "||";
    	    	sReturnVal += c.getString(c.getColumnIndex("user")) + "||";
    	    	sReturnVal += c.getString(c.getColumnIndex("password")) + "||";
    	    	sReturnVal += c.getInt(c.getColumnIndex("channel")) + "||";
    	    	sReturnVal += c.getString(c.getColumnIndex("version")) + "||";
    	    	sReturnVal += c.getString(c.getColumnIndex("uuid")) + "@@";
    	    	    	    
    	    } while (c.moveToNext()); // Tant qu'il y a des éléments
    	}
		c.close();
		
		return sReturnVal;
	}
    
    /**
     * Replaces the whole local device list with the serialised text: every existing row is deleted
     * first, then each record is inserted. Finally the first page's list is given a fresh cursor,
     * so m_LoginPage must be set.
     */
    public void SetImportedDeviceList(String sAllDevices)
    {
    	Cursor c = getContentResolver().query(((BridaVexApplication)this.getApplication()).getURI(), null, null, null, null);
		if (c.moveToFirst()) { // Si on a un résultat
    	    do {
    	    	int dvrID = c.getInt(c.getColumnIndex("_id"));
    	    	Uri uri = ContentUris.withAppendedId(((BridaVexApplication)this.getApplication()).getURI(), dvrID);
    			getContentResolver().delete(uri, null, null);
    			// Sets DVRHosts.DELETE as the activity result for each deleted row.
    			TabsActivity.this.setResult(DVRHosts.DELETE);
    	    } while (c.moveToNext()); // Tant qu'il y a des éléments
    	}
		c.close();
		
    	// split drops trailing empty pieces, but text read by ReadFileCallback ends with "\n"
    	// after the last "@@", so the last piece is that newline.
    	String[] sEachDevice = sAllDevices.split("@@");
    	
    	// Example: "A@@B@@\n" splits into "A", "B" and "\n"; stopping at length-1 inserts only A
    	// and B and skips the trailing newline piece.
    	for (int count = 0; count < sEachDevice.length-1; count++)
    	{
    		// split takes a regular expression, so the pipes are escaped to match the literal "||"
    		// separator.
    		String[] sEachElement = sEachDevice[count].split("\\|\\|");
    		
    		Uri uri = ((BridaVexApplication)this.getApplication()).getURI();

    		ContentValues values = new ContentValues();
    		if (sEachElement[0] != null)
    			values.put("name", sEachElement[0]);
    		// Each length check keeps a short record from indexing past its last field; columns
    		// without a field are simply left out of the insert.
    		if (sEachElement.length > 1)
    			values.put("host", sEachElement[1]);
    		if (sEachElement.length > 2)
    			values.put("port", sEachElement[2]);
    		if (sEachElement.length > 3)
    			values.put("user", sEachElement[3]);
    		if (sEachElement.length > 4)
    			values.put("password", sEachElement[4]);
    		// The channel is stored from the text field, while GetExportedDeviceList reads it back
    		// as an int.
    		if (sEachElement.length > 5)
    			values.put("channel", sEachElement[5]);
    		if (sEachElement.length > 6)
    			values.put("version", sEachElement[6]);
    		if (sEachElement.length > 7)
    			values.put("uuid", sEachElement[7]);
    		
    		getContentResolver().insert(uri, values);
    	}
    	
    	String sFloatString = "Updated";
		Toast.makeText(this, sFloatString, Toast.LENGTH_SHORT).show();
		
		// Re-queries after the inserts and swaps the new cursor into the first page's list adapter
		// so the restored devices show up at once.
		c = getContentResolver().query(((BridaVexApplication)this.getApplication()).getURI(), null, null, null, null);
		mTabsAdapter.m_LoginPage.mAdapter.changeCursor(c);
		mTabsAdapter.m_LoginPage.mAdapter.notifyDataSetChanged();
    }

}

/*
 * Lets the user pick a recorded time range and a set of channels, check the space that range
 * needs, and download it as a backup under external storage. The starting range comes from the
 * launching intent, and a calendar screen returns edits to either end. The seek bar sets the
 * duration in whole minutes from the start time. Calculate and Download clicks post messages to
 * the Event object, which runs doCalculate or doBackup; these build a PeerStream over the range
 * and report back through mHandler. Stream listeners forward completion, progress and errors to
 * mHandler the same way, and each stream is released on its own thread.
 */
package bridavex.swiftconnection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import bridavex.swiftconnection.Native.NativeBaseObject;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Channel.PeerChannel;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Args.CompletedEventArgs;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Args.ErrorOccurredEventArgs;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Args.ProgressChangedEventArgs;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Stream.PeerStream;
import bridavex.swiftconnection.Native.PeerSDK.Type.DateTime;

public class BackupActivity extends DisplayActivity implements SeekBar.OnSeekBarChangeListener{
	/*Global Variable*/
	public static final String TAG = "__BackupActivity__";
	/**
	 * Extra key for a long array: the launching intent puts start and end millis in it, while the
	 * calendar screen exchanges an id (TIMESET_START_ID or TIMESET_END_ID) followed by a time in
	 * millis.
	 */
	public static final String TIMESET = "TimeSet";
	public static final String TIMESET_START = "backup.startTime";
	public static final int TIMESET_START_ID = 10;
	public static final String TIMESET_END = "backup.endTime";
	public static final int TIMESET_END_ID = 11;
	public static final String TIMESET_TIME = "time";
	public static final long DEFAULT_BACKUP_DURATION = 10 * DateUtils.MINUTE_IN_MILLIS; //10mins
	/**
	 * 1,800,000 ms; onActivityResult caps the seek bar at MillisToMinute of this, 30, and
	 * updateSeekBarAndEndTime moves the end only when the range is longer than this.
	 */
	public static final long MAX_BACKUP_DURATION = 30 * DateUtils.MINUTE_IN_MILLIS; //30mins
	
	/*UI*/
	AlertDialog mChannelsDialog;
	/**
	 * Folder named after the appName string under the external storage root, passed to the stream
	 * as the download target; it stays null when storage was not mounted at creation.
	 */
	String mDefaultDataDirectoryPath;
	private ViewGroup mStartTimeRow;
	private ViewGroup mEndTimeRow;
	private ViewGroup mChannelsRow;
	private TextView mStartTime;
	private TextView mEndTime;
	private TextView mDuration;
	private SeekBar mSeekBar;
	private TextView mSystemFreeSpace; 
	private TextView mRequiredSpace;
	/**
	 * Range bounds in epoch millis; every seek bar change resets mEndTimeValue to mStartTimeValue
	 * plus the bar's minutes.
	 */
	private long mEndTimeValue;
	private long mStartTimeValue;
	/**
	 * Byte counts, -1 until measured; the REQUIRED_SPACE_SET case compares them to decide whether
	 * Download is offered.
	 */
	private long mSystemFreeSpaceValue = -1;
	private long mRequiredSpaceValue = -1;
	/**
	 * One map per dialog row with NAME and ID keys: row 0 is "All" with id 0, and the channel at
	 * array index i gets id i+1.
	 */
	ArrayList<HashMap<String, Object>> mChannelsName = new ArrayList<HashMap<String,Object>>();
	ChannelsAdapter mChannelsAdapter;
	
	/*ChannlesEnabled*/
	int mChannelBitsConfig = -1;
	/**
	 * Mask read from the adapter when the dialog's OK is pressed and handed to setChannelMask for
	 * each new stream; it stays -1 until OK is first pressed.
	 */
	int mChannelBits = -1;
	
	/*Stream*/
	PeerStream mStream = null;	
	
	/*for ensure the initialization correct*/
	boolean mInitDone = false;
	boolean mBackupDone = false;
	
	/*Handle Message*/
	protected static final int REQUIRED_SPACE_SET = 170;
	protected static final int DOWNLOAD_START = 161;
	protected static final int DOWNLOAD_PROGRESS_UPDATED = 162;
	protected static final int DOWNLOAD_ERROR = 163;
	protected static final int DOWNLOAD_COMPLETED = 160;
	protected static final int NO_BACKUP_PERMISSION = 176;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_backup);
		
		BridaVexApplication app = (BridaVexApplication)getApplication();
		// The preference object supplies the host that doBackup passes to the stream.
		mPreference = app.getPreference();
		
		// Clicks and onDestroy post to this Event instead of calling the work directly; each code
		// maps to one method.
		mEvent = new Event(this, true) {
			@Override
			public void HandleMessage(Message msg) {
				switch(msg.what)
				{
				case Event.PEERSTREAM_BACKUP_CALCULATE_REQUIREDSPACE:
					Log.i("__Event__", "PEERSTREAM_BACKUP_CALCULATE_REQUIREDSPACE");
					doCalculate();
					break;
				case Event.PEERSTREAM_BACKUP_DOWNLOAD:
					Log.i("__Event__", "PEERSTREAM_BACKUP_DOWNLOAD");
					doBackup();
					break;
				case Event.PEER_NATIVEOBJECT_RELEASE:
					Log.i("__Event__", "PEER_NATIVEOBJECT_RELEASE");
					PeerNativeObjectRelease();
				}
			}
		};
		mStartTimeRow = (ViewGroup) findViewById(R.id.backup_startTime_row);
		mEndTimeRow = (ViewGroup) findViewById(R.id.backup_endTime_row);
		mChannelsRow = (ViewGroup) findViewById(R.id.backup_channels_row); 
		mStartTime = (TextView)findViewById(R.id.backup_startTime);
		mEndTime = (TextView)findViewById(R.id.backup_endTime);
		mSeekBar = (SeekBar)findViewById(R.id.backup_seekbar);
		mDuration = (TextView)findViewById(R.id.backup_duration);
		mSystemFreeSpace = (TextView)findViewById(R.id.backup_systemFreeSpace);
		mRequiredSpace = (TextView)findViewById(R.id.backup_requiredSpace); 
		mSeekBar = (SeekBar)findViewById(R.id.backup_seekbar);
		mSeekBar.setOnSeekBarChangeListener(this);
		
		// Measured once at creation in bytes and shown in MB, e.g. 1,572,864,000 bytes gives
		// 1500.0 MB; it is not refreshed after a download.
		mSystemFreeSpaceValue = getStorageSize();
		mSystemFreeSpace.setText(Float.toString(getStorageSizeInMb(mSystemFreeSpaceValue))+" MB");
		
		// The launching intent must carry TIMESET with at least two elements; without the extra
		// the array is null and the next line throws.
		long[] defaultDuration = getIntent().getLongArrayExtra(TIMESET);
		mStartTimeValue = defaultDuration[0];
		mEndTimeValue = defaultDuration[1];
		
		// Whole minutes of the range, e.g. 90,000 ms gives 1; if that changes the bar,
		// onProgressChanged resets the end to start plus 1 minute before the end text is set
		// below.
		mSeekBar.setProgress(MillisToMinute(mEndTimeValue-mStartTimeValue));
		mStartTime.setText(TimeInMillisToString(mStartTimeValue));
		mEndTime.setText(TimeInMillisToString(mEndTimeValue));	
		
		// mHandler must exist before anything posts to it, and the channel adapter must exist
		// before InitializeDialog hands it to the dialog.
		InitializeAndHandleMessage();
		InitializeBackupFilesDir();
		InitializeChannels();
		InitializeDialog();
		Initialize();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Each resume returns to the Calculate state, so Download needs a fresh calculation.
		findViewById(R.id.backup_calculate).setVisibility(View.VISIBLE);
		findViewById(R.id.backup_download).setVisibility(View.INVISIBLE);
		findViewById(R.id.backup_progressbar).setVisibility(View.INVISIBLE);
		
		// The flag is cleared before handling so the pending notification is handled only once.
		if(mHasNotification)
		{
			mHasNotification = false;
			onNotificationConfirm(getIntent(), this);
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Release is queued through the same Event as the calculate and download requests rather
		// than done here.
		Message msg = Message.obtain();
		msg.what = Event.PEER_NATIVEOBJECT_RELEASE;
		mEvent.sendMessage(msg);
	}
	
	private void InitializeDialog()
	{
		// The adapter holds the checkboxes; OK commits their state into mChannelBits and Cancel
		// rolls them back to it.
		mChannelsDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.channels)
			.setAdapter(mChannelsAdapter, null)
			.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					dialog.dismiss();
					
					/*set mChannelBits*/
					mChannelBits= mChannelsAdapter.getChannelsChecked();

					findViewById(R.id.backup_download).setVisibility(View.INVISIBLE);
					findViewById(R.id.backup_calculate).setVisibility(View.VISIBLE);
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					// Puts the last committed mask back into the adapter, discarding ticks made
					// since OK was last pressed.
					mChannelsAdapter.setChannelsChecked(mChannelBits);
				}
			}).create();
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Returning without data, e.g. backing out of the calendar screen, leaves the range
		// untouched.
		if(data == null)
		{
			Log.w(TAG, "onActivityResult: intent is null");
			return;
		}
		
		long []value = data.getLongArrayExtra(TIMESET);
		// value[0] says which end was edited and value[1] holds its new millis; requestCode and
		// resultCode are not checked.
		switch((int)value[0])
		{
		case TIMESET_START_ID:
			Log.i(TAG, "TIMESET_START_ID="+TimeInMillisToString(mStartTimeValue));
			
			mStartTimeValue = value[1];
			mStartTime.setText(TimeInMillisToString(mStartTimeValue));
			
			int progress = 0;
			// For a new start the bar is clamped to 0..30 minutes, and an end before the start
			// also gives 30; e.g. start 10:00 with end 10:45 gives 45 minutes, clamped to 30.
			long diff = mEndTimeValue - mStartTimeValue;
			
			if(diff < 0) {
				progress = MillisToMinute(MAX_BACKUP_DURATION);
			} else if(diff > MAX_BACKUP_DURATION){
				progress = MillisToMinute(MAX_BACKUP_DURATION);
			} else {
				progress = MillisToMinute(diff);
			}
			
			// setProgress does not call the listener when the value is unchanged, so the end time
			// is refreshed directly in that case.
			if(progress == mSeekBar.getProgress()){
				updateSeekBarAndEndTime(progress);
			} else {
				mSeekBar.setProgress(progress);
			}
			break;
			
		case TIMESET_END_ID:
			Log.i(TAG, "TIMESET_END_ID="+TimeInMillisToString(mStartTimeValue));
			
			mEndTimeValue = value[1];
			mEndTime.setText(TimeInMillisToString(mEndTimeValue));
			
			progress = 0;
			// For a new end a negative span gives 0 and a span over 30 minutes gives 30; e.g. 20
			// min 30 s gives 20, and if the bar moves the end is reset to start plus 20 minutes,
			// dropping the 30 seconds.
			diff = value[1] - mStartTimeValue;
			
			if(diff < 0)
				progress = 0;
			else if(diff > MAX_BACKUP_DURATION)
				progress = MillisToMinute(MAX_BACKUP_DURATION);
			else 
				progress = MillisToMinute(diff);
			
			if(progress == mSeekBar.getProgress()){
				updateSeekBarAndEndTime(progress);
			}else {
				mSeekBar.setProgress(progress);
			}
			break;
		}
	}

	
	/*mDefaultDataDirectoryPath initialize*/
	private void InitializeBackupFilesDir()
	{
		/*File System Configuration*/
		if(this.isStorageMount())
		{
			File inDir = Environment.getExternalStorageDirectory();
			// Path is the external root, "/", then the appName string; mkdir creates only this
			// last level.
			mDefaultDataDirectoryPath = inDir.getPath() + "/" + getResources().getString(R.string.appName);
				
			File file = new File(mDefaultDataDirectoryPath);
			if(!file.exists())
				file.mkdir();
		}
		else 
		{
			if(mDefaultDataDirectoryPath == null) {
				// With no storage Calculate is hidden, so no stream is built without a target
				// folder.
				findViewById(R.id.backup_calculate).setVisibility(View.INVISIBLE);
				Toast.makeText(this, R.string.noStorage, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private void InitializeChannels()
	{
		/*channelsName initial*/
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(ChannelsAdapter.NAME, "All");
		map.put(ChannelsAdapter.ID, 0);
		mChannelsName.add(map);
		
		BridaVexApplication app = (BridaVexApplication)getApplication();
		PeerChannel[] channels = app.getPeer().getChannels();
		
		for(int i=0; i<channels.length; i++)
		{
			map = new HashMap<String, Object>();
			map.put(ChannelsAdapter.NAME, channels[i].getName());
			map.put(ChannelsAdapter.ID, (i+1) );
			mChannelsName.add(map);
		}
			
		/*channelsAdapter*/
		String[] from = new String[]{ChannelsAdapter.NAME, ChannelsAdapter.ID};
		// Only the name column is bound to a row view; the ID column is paired with 0.
		int[] to = new int[]{R.id.backup_channels_name, 0};
			
		mChannelsAdapter = new ChannelsAdapter(this, mChannelsName, R.layout.listview_row_backup_channels, from, to); 		
	}
	
	/**
	 * Sets bit i for each true entry, e.g. {true, false, true} gives 0b101 = 5; Java masks int
	 * shift counts to five bits, so entry 32 would set bit 0 again.
	 */
	public int getChannelBits(boolean[]channels)
	{
		int chbits = 0;
		for(int i=0; i< channels.length; i++)
		{
			if(channels[i]) {
				chbits |= (1 << i);
			}
		}
		
		return chbits;
	}	
	
	
	private void Initialize()
	{
		this.mStartTimeRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
				// The calendar screen gets the id and current start, and must return the same
				// two-element shape under TIMESET for onActivityResult.
				long[] value = new long[]{TIMESET_START_ID, BackupActivity.this.mStartTimeValue};
				intent.putExtra(TIMESET, value);
				intent.setClass(v.getContext(), BackupTimeCalendarActivity.class);
				BackupActivity.this.startActivityForResult(intent, Activity.RESULT_FIRST_USER);
			}
		});
		
		this.mEndTimeRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Same as the start row, but with TIMESET_END_ID and the current end.
				long[] value = new long[]{TIMESET_END_ID, BackupActivity.this.mEndTimeValue};
				
				intent.putExtra(TIMESET, value);
				intent.setClass(v.getContext(), BackupTimeCalendarActivity.class);
				BackupActivity.this.startActivityForResult(intent, Activity.RESULT_FIRST_USER);
			}
		});
		
		this.mChannelsRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mChannelsDialog.show();
			}
		});	
	
		Button download = (Button)findViewById(R.id.backup_download);
		download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Download runs doBackup through mEvent; Calculate below runs doCalculate the same
				// way.
				Message msg = Message.obtain();
				msg.what = Event.PEERSTREAM_BACKUP_DOWNLOAD;
				mEvent.sendMessage(msg);
				
			}
		});
		
		Button calculate = (Button)findViewById(R.id.backup_calculate);
		calculate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = Message.obtain();
				msg.what = Event.PEERSTREAM_BACKUP_CALCULATE_REQUIREDSPACE;
				mEvent.sendMessage(msg);
			}
		});
		
		ImageButton back = (ImageButton)findViewById(R.id.button_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Leaving ends the activity, and onDestroy then queues the stream release.
				finish();
			}
		});
	}
	
	public void doCalculate()
	{
		// PROGRESS_DISMISS is sent on both paths.
		mHandler.sendEmptyMessage(PROGRESS_SHOW);
		
		if(PeerNativeObjectInitialize(true)) {
			// The stream built here stays in mStream, and REQUIRED_SPACE_SET decides from this
			// byte count whether Download appears; on failure the initialize call has already
			// posted NO_BACKUP_PERMISSION.
			mRequiredSpaceValue = mStream.calculateRequiredSpace();
			mHandler.sendEmptyMessage(REQUIRED_SPACE_SET);
		}
		
		mHandler.sendEmptyMessage(PROGRESS_DISMISS);
	}
	
	/**
	 * Uses the stream left by the last calculate, or a new one after a finished download; Download
	 * is shown only after a successful calculate.
	 * The file name base is the start time as yyyyMMdd_HHmmss in the default locale.
	 */
	public void doBackup()
	{
		// a finished download released its stream: a new one covers the same range
		if(mStream == null && !PeerNativeObjectInitialize(true))
			return;
		// Queued before the download call so the bar is reset to 0 and the inputs are disabled by
		// mHandler.
		mHandler.sendEmptyMessage(DOWNLOAD_START);
				
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()); 
		Date date = new Date(this.mStartTimeValue);
		
		// Progress, completion and errors come back through the listeners set in
		// PeerNativeObjectInitialize, not through a return value.
		mStream.doBackup(mPreference.getHost(), this.mDefaultDataDirectoryPath, 
				simpleDateFormat.format(date));
	}

	/**
	 * Locks range, channel and button inputs so they cannot change during a transfer;
	 * downloadCompleted unlocks them.
	 */
	protected void updateFunction(boolean enable)
	{
		findViewById(R.id.backup_startTime_row).setEnabled(enable);
		findViewById(R.id.backup_endTime_row).setEnabled(enable);
		findViewById(R.id.backup_seekbar).setEnabled(enable);
		findViewById(R.id.backup_channels_row).setEnabled(enable);
		findViewById(R.id.backup_calculate).setEnabled(enable);
		findViewById(R.id.backup_download).setEnabled(enable);
	}
	
	protected void downloadStart()
	{
		ProgressBar progressbar = (ProgressBar) findViewById(R.id.downloadProgressBar);
		progressbar.setProgress(0);
		
		TextView progress = (TextView) findViewById(R.id.downloadProgress);
		progress.setText(Integer.toString(0));
		
		findViewById(R.id.downloadProgressBarContainer).setVisibility(View.VISIBLE);
		
		updateFunction(false);
	}
	
	protected void downloadCompleted()
	{
		// The stream is released here, and the Download button stays visible for another run over
		// the same range.
		mBackupDone = true;
		PeerStreamRelease();
		
		Toast.makeText(this, R.string.downloadDone, Toast.LENGTH_LONG).show();
		findViewById(R.id.downloadProgressBarContainer).setVisibility(View.INVISIBLE);	
		
		updateFunction(true);
	}
	
	protected void downloadProgressUpdated(int value)
	{
		ProgressBar progress = (ProgressBar) findViewById(R.id.downloadProgressBar);
		
		// Values above 100 are capped so the bar and text agree; lower values pass through.
		if(value > 100) value = 100;
		progress.setProgress(value);
		
		TextView textProgress = (TextView) findViewById(R.id.downloadProgress);
		textProgress.setText(Integer.toString(value));	
	}
	
	protected void downloadError()
	{
		BridaVexApplication app = (BridaVexApplication)getApplication();
		app.OnErrorOccured();
	}
	
	protected void noBackupPermission()
	{
		Toast.makeText(this, "No Backup Permission", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Runs when the bar value did not change; the end moves to start plus progress minutes only
	 * when the range exceeds 30 minutes in either direction, e.g. start 10:00, end 11:00, progress
	 * 30 gives 10:30, while end 10:20 is kept.
	 */
	private void updateSeekBarAndEndTime(final int progress)
	{
		mDuration.setText(Integer.toString(progress));
		
		long millis = MinuteToMillis(progress);
		long endTime = mStartTimeValue + millis;
		
		long diff = mStartTimeValue - mEndTimeValue;
		if( diff > MAX_BACKUP_DURATION || 
			(mEndTimeValue-mStartTimeValue) > MAX_BACKUP_DURATION)
		{
			mEndTimeValue = endTime;
		}	
		mEndTime.setText(TimeInMillisToString(mEndTimeValue));
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
		
	    // Fires for user drags and for setProgress calls alike, so the end time always follows
	    // start plus whole minutes.
	    mDuration.setText(Integer.toString(progress));
	    
	    long millis = MinuteToMillis(progress);
		mEndTimeValue = mStartTimeValue + millis;
		mEndTime.setText(TimeInMillisToString(mEndTimeValue));
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// After a drag Download is hidden again, since the range no longer matches the last
		// calculation.
		findViewById(R.id.backup_calculate).setVisibility(View.VISIBLE);
		findViewById(R.id.backup_download).setVisibility(View.INVISIBLE);
	}
		
	protected String TimeInMillisToString(long millis)
	{
		// Same pattern as the backup file name, so the shown start matches the name base.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()); 
		Date date = new Date(millis);
		
		return simpleDateFormat.format(date);
	}
	
	protected int MillisToMinute(long value)
	{
		// Integer division truncates, e.g. 119,999 ms gives 1.
		return (int)(value / DateUtils.MINUTE_IN_MILLIS);
	}
	
	protected long MinuteToMillis(int value)
	{
		// Computed in int and widened on return, e.g. 30 gives 1,800,000.
		return value*60*1000;
	}
	
	protected boolean isStorageMount()
	{
		return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) ;
	}
	
	@SuppressLint("NewApi")
	protected long getStorageSize()
	{
		/*Result: byte unit*/
		long size;
		
		if(isStorageMount())
		{
			File inDir = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(inDir.getPath());
			
			// Before API 18 the int getters are widened to long before multiplying; later versions
			// use the long getters.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
				long presentBlocks = stat.getAvailableBlocks();
				long blockSize = stat.getBlockSize();
				
				size = presentBlocks * blockSize;
			}
			else {
				long presentBlocks = stat.getAvailableBlocksLong();
				long blockSize = stat.getBlockSizeLong();
				
				size = presentBlocks * blockSize;
			}
		}else 
			size = 0;
		
		return size;
	}
	
	protected float getStorageSizeInGb(long size)
	{
		return (float)size/1024f/1024f/1024f;
	}
	
	protected float getStorageSizeInMb(long size)
	{
		return (float)size/1024f/1024f;
	}
	
	protected float getStorageSizeInKb(long size)
	{
		return (float)size/1024f;
	}
	
	protected String getStringFormatStorageSize(long size)
	{
		// Binary units by float thresholds, e.g. 1536 gives "1.5 KB"; a negative size such as -1
		// gives "-1 bytes", and 1 TiB or more stays "--".
		String result = "--";
		
		if(size < 1024) {
			result = Long.toString(size)+" bytes";
		}
		else if(size < 1024f*1024f) {
			result = Float.toString(1f*size/1024f)+" KB";
		} else if(size < 1024f*1024f*1024f) {
			result = Float.toString(1f*size/1024f/1024f)+" MB";
		} else if(size < 1024f*1024f*1024f*1024f) {
			result = Float.toString(1f*size/1024f/1024f/1024f)+" GB";
		}
		
		return result;
	}
	
	protected void PeerStreamRelease()
	{
		// The field is cleared first so later checks see no stream, and the native release runs on
		// a new thread so the caller does not wait for it.
		final PeerStream stream = mStream;
		mStream = null;
		
		new Thread() {
			public void run()
			{
				stream.release();
			}
		}.start();
	}	

	public void InitializeAndHandleMessage()
	{
		// The Callback-only constructor binds to the looper of the thread running onCreate, so
		// view changes in this callback run on that thread.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				
				switch(msg.what)
				{
				case REQUIRED_SPACE_SET:
					Log.i(TAG, "REQUIRED_SPACE_SET");
					
					boolean backup = true;
					
					// Download is offered only when the required size is positive and strictly
					// below free space, e.g. 500 MB needed with 500 MB free keeps Calculate
					// showing.
					if((mSystemFreeSpaceValue <= mRequiredSpaceValue) || mRequiredSpaceValue <= 0){
						backup = false;
					}
					else{
						backup = true;
					}
					
					BackupActivity.this.mRequiredSpace.setText(getStringFormatStorageSize(mRequiredSpaceValue));
					
					if(backup)
					{
						findViewById(R.id.backup_calculate).setVisibility(View.INVISIBLE);
						View view = findViewById(R.id.backup_download);
						view.setVisibility(View.VISIBLE);
						view.setEnabled(true);
					}
					break;
					
				case DOWNLOAD_START:
					Log.i(TAG, "DOWNLOAD_START");
					downloadStart();
					break;
				case DOWNLOAD_COMPLETED:
					Log.i(TAG, "DOWNLOAD_COMPLETED");
					downloadCompleted();
					break;
				case DOWNLOAD_PROGRESS_UPDATED:
					Log.i(TAG, "DOWNLOAD_PROGRESS_UPDATED=" + msg.arg1);
					downloadProgressUpdated(msg.arg1);
					break;
				case DOWNLOAD_ERROR:
					Log.i(TAG, "DOWNLOAD_ERROR");
					downloadError();
					break;
				case NO_BACKUP_PERMISSION:
					Log.i(TAG, "NO_BACKUP_PERMISSION");
					noBackupPermission();
					break;
				case PROGRESS_SHOW:
					Log.i(TAG, "PROGRESS_SHOW");
					findViewById(R.id.processProgressBarContainer).setVisibility(View.VISIBLE);
					break;
				case PROGRESS_DISMISS:
					Log.i(TAG, "PROGRESS_DISMISS");
					findViewById(R.id.processProgressBarContainer).setVisibility(View.INVISIBLE);
					break;
				}
				
				// Returning true marks every message as handled, including codes not in the
				// switch.
				return true;
			}
		});
	}

	@Override
	public boolean PeerNativeObjectInitialize(boolean doCreate) {
		// Any earlier stream is released first, so at most one stream is held in mStream.
		if(mStream != null )
			PeerStreamRelease();
		
		mStream = new PeerStream();
		mBackupDone = false;
		
		/*start Time*/
		Calendar startTime = Calendar.getInstance();
		startTime.setTimeInMillis(mStartTimeValue);
		// Calendar months start at 0, so +1 gives 1..12; fields use the default time zone and
		// milliseconds are dropped.
		DateTime dtS = new DateTime(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH)+1, 
				startTime.get(Calendar.DAY_OF_MONTH), startTime.get(Calendar.HOUR_OF_DAY),
				startTime.get(Calendar.MINUTE), startTime.get(Calendar.SECOND),
				mEvent.Peer());
		
		/*end time*/
		Calendar endTime = Calendar.getInstance();
		endTime.setTimeInMillis(mEndTimeValue);
		DateTime dtE = new DateTime(endTime.get(Calendar.YEAR), endTime.get(Calendar.MONTH)+1, 
				endTime.get(Calendar.DAY_OF_MONTH), endTime.get(Calendar.HOUR_OF_DAY),
				endTime.get(Calendar.MINUTE), endTime.get(Calendar.SECOND),
				mEvent.Peer());
		
		if(!mInitDone)
			mInitDone = true;
		
		// On failure the user is told, the new stream is released and mStream is null again.
		if(!mEvent.Peer().createRecordedStream(dtS, dtE, mStream))
		{
			Log.i(TAG, "NO_BACKUP_PERMISSION");
			mHandler.sendEmptyMessage(NO_BACKUP_PERMISSION);
			PeerStreamRelease();
			return false;
		}
				
		/*PeerStream Initation*/
		mStream.setVideoArrivedEventListener(null);
		mStream.setAudioArrivedEventListener(null);
		mStream.setCompletedListener(new NativeBaseObject.CompletedListener() {

			@Override
			public void onCompleted(NativeBaseObject sender,
					CompletedEventArgs args) {
				mHandler.sendEmptyMessage(DOWNLOAD_COMPLETED);
			}
		});
		
		/*background BackupProgressChangedEvent*/
		mStream.setBackupProgressChangedListener(new NativeBaseObject.BackupProgressChangedListener(){

			@Override
			public void onProgressChanged(NativeBaseObject sender,
					ProgressChangedEventArgs args) {
				Message msg = Message.obtain();
				msg.what = DOWNLOAD_PROGRESS_UPDATED;
				// Progress travels as a percentage in arg1 and is capped at 100 when shown.
				msg.arg1 = args.getPercentage();
				mHandler.sendMessage(msg);
			}			
		});
		
		mStream.setErrorOccurredListener(new NativeBaseObject.ErrorOccurredListener() {
			
			@Override
			public void onErrorOccurred(NativeBaseObject sender,
					ErrorOccurredEventArgs args) {
				
				Message msg = Message.obtain();
				msg.what = DOWNLOAD_ERROR;
				mHandler.sendMessage(msg);
			}
		});

		//apply the selected channel mask
		mStream.setChannelMask(mChannelBits, mChannelBits);
		
		return true;	
	}

	@Override
	public void PeerNativeObjectRelease() {
		// mStream is null after a finished download or a failed creation, and then nothing is
		// released.
		if(mStream != null) {
			PeerStreamRelease();
		}
		
		if(mEvent != null) {
			// mEvent is nulled after release.
			mEvent.release();
			mEvent = null;
		}
	}

	@Override
	public PeerStream getStream() {
		// Returns null between a release and the next calculate.
		return mStream;
	}

	@Override
	public void doNotification(Intent intent) {
		
		// SINGLE_TOP with CLEAR_TOP reuses an existing BridaVexActivity and clears activities
		// above it. An empty or missing method falls back to connectmethod1; a missing NId becomes
		// -1.
		Intent notify = new Intent(this, BridaVexActivity.class);
		notify.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		notify.putExtra("_id", intent.getStringExtra("_id"));
		notify.putExtra("user", intent.getStringExtra("user"));
		notify.putExtra("password", intent.getStringExtra("password"));
		notify.putExtra("host", intent.getStringExtra("host"));
		notify.putExtra("port", intent.getStringExtra("port"));
		
		String sMethod = intent.getStringExtra("method");
		if(sMethod == null || sMethod.equals(""))
			notify.putExtra("method", getResources().getString(R.string.connectmethod1));
		else
			notify.putExtra("method", sMethod);
		
		// Tells the target screen which activity sent the notification.
		notify.putExtra("NSender", this.getComponentName().getShortClassName());
		// -1 is written when the incoming intent has no NId.
		notify.putExtra("NId", intent.getIntExtra("NId", -1));
		
		startActivity(notify);
	}
}

/*
 * Shows a filtered, newest-first list of a peer's logs and starts playback of a chosen entry.
 * onCreate reads the search criteria from the intent, builds mHandler and then mEvent, and asks
 * mEvent for PEER_GET_LOGLIST. The Event callback runs GetLogList, which stores the peer's logs in
 * mLogs and posts UPDATE_LIST back to mHandler. updateList filters mLogs by type, channel and time
 * into row maps and binds them through MySimpleAdapter. Tapping a playable row calls play with
 * that log's index in mLogs, which opens PlayActivity for the log's time and channel.
 */
package bridavex.swiftconnection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bridavex.swiftconnection.Native.PeerSDK.Peer.LogList.PeerLog;
import bridavex.swiftconnection.Native.PeerSDK.Peer.LogList.Type.LogType;
import bridavex.swiftconnection.Native.PeerSDK.Type.DateTime;

public class LogSearchResultActivity extends DisplayActivity {
	  public static final String TAG = "__LogSearchResultActivity__";
	    /**
	     * Message code that makes mHandler run updateList; GetLogList posts it once the fetch
	     * attempt ends.
	     */
	    protected static final int UPDATE_LIST = 192;

	    /**
	     * Bounds in epoch milliseconds, compared against each log's time in updateList; each bound
	     * applies only when its enable flag is set, and both ends are inclusive.
	     */
	    protected long mStartTimeValue;
	    protected long mEndTimeValue;
	    protected boolean mStartTimeEnable;
	    protected boolean mEndTimeEnable;
	    /**
	     * Indexed by log type value: a log passes the type filter only when its type is a valid
	     * index here and that entry is true.
	     */
	    protected boolean mLogTypesEnable[];
	    /**
	     * Indexed by channel number and checked only for logs that report a channel.
	     */
	    protected boolean mChannelsEnable[];
	    protected boolean mOnCreate = false;

	    /**
	     * Row maps built by updateList, keyed by the constants below and read back by
	     * MySimpleAdapter.getView.
	     */
	    private ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	    /**
	     * Logs as returned by the peer; each row points back into this array by position through
	     * LOGID.
	     */
	    private PeerLog[] mLogs;
	    public static final String CHANNEL = "Channel";
	    public static final String INDEX = "Index";
	    public static final String LOGID = "Logid";
	    public static final String TYPE = "Name"; 
	    public static final String TIME = "Time";
	    
	    private MySimpleAdapter mListAdapter; 
	    private ListView mListView;
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) 
	    {
	    	super.onCreate(savedInstanceState);
	    	//Extras parameters. 
    		Intent intent = getIntent();
    		if(intent!=null)
    		{
    			// The sender must supply "time" and "timeEnable" with at least two entries each,
    			// start first and end second; a missing array makes these reads fail.
    			long[] time = intent.getLongArrayExtra("time");
    			boolean[] timeEnable = intent.getBooleanArrayExtra("timeEnable");
    			mStartTimeValue  = time[0];
    			mEndTimeValue    = time[1];
    			mStartTimeEnable = timeEnable[0];
    			mEndTimeEnable   = timeEnable[1];
    			mLogTypesEnable  = intent.getBooleanArrayExtra("logTypesEnable");
    			mChannelsEnable  = intent.getBooleanArrayExtra("channelsEnable");
    		}
	    	setContentView(R.layout.page_log_search_result);
	        mListView = (ListView) findViewById(R.id.logSearchResult_resultList);
	        // mHandler has to exist before the log request below, because GetLogList posts
	        // UPDATE_LIST to it.
	        InitializeAndHandleMessage();
	        mEvent = new Event(this, true)
	        {
	        	@Override
	        	public void HandleMessage(Message msg) {
	        		switch(msg.what)
	        		{
	        		case Event.PEER_INIT_AND_CONNECT:
	        			Log.i("__Event__","PEER_INIT_AND_CONNECT");
	        			break;
	        		case Event.PEER_NATIVEOBJECT_RELEASE:
	        			LogSearchResultActivity.this.PeerNativeObjectRelease();
	        			break;
	        		case Event.PEER_GET_LOGLIST:
	        			Log.i("__Event__","PEER_GET_LOGLIST"); 
	        			LogSearchResultActivity.this.GetLogList();
	        			break;
	        		}
	        	}
	        };
	        // Starts the fetch through mEvent; the list is filled only when UPDATE_LIST comes
	        // back.
	        mEvent.sendEmptyMessage(Event.PEER_GET_LOGLIST);
	        Initialize();
	    }

	    @Override
	    public void onResume() {
	    	super.onResume();	   
	    	if(mHasNotification)
	    	{
	    		// Cleared first so the notification is confirmed only once each time the flag is
	    		// set.
	    		mHasNotification = false;
	    		onNotificationConfirm(getIntent(),this);
	    	}
	    }
	    
	    @Override
		public void onWindowFocusChanged(boolean focus)
	    {
	    	// The progress bar is shown only on the first focus gain, so later focus changes do
	    	// not show it again. It is hidden by PROGRESS_DISMISS at the end of updateList.
	    	if(focus && !mOnCreate)
	    	{
	    		mOnCreate = true;
	    		mHandler.sendEmptyMessage(PROGRESS_SHOW);
	    	}
	    }
	    
	    private void Initialize()
	    {
	        ImageButton btn = (ImageButton)findViewById(R.id.button_back);
	        btn.setOnClickListener(new OnClickListener() {	
	        	public void onClick(View v) {
	        		finish();
	        	}
			});
	    }
	    
	    /*
		 * Get list from mEvent.Peer; the list is then filtered 
		 * and displayed on the ListView through UPDATE_LIST.
		 * Do not touch UI elements in GetLogList().
		 */
	    public void GetLogList()
	    {
	    	try {
	    		if(mEvent!=null && mEvent.Peer() !=null)
    			{
    				// If the peer is absent or getLogList throws, mLogs keeps its earlier value
    				// and UPDATE_LIST is still posted, so the progress bar still gets dismissed.
    				mLogs = mEvent.Peer().getLogList();     			    				
    			}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	mHandler.sendEmptyMessage(UPDATE_LIST);
	    }
	    
	    /**
	     * INDEX is stored as text for display, while LOGID and CHANNEL stay Integer because
	     * getView unboxes them.
	     */
	    private HashMap<String, Object> genLogItem(int index, int logid, String type, String time, int channel) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put(INDEX, Integer.toString(index));
			item.put(LOGID, logid);
			item.put(TYPE, type);
			item.put(TIME, time);
			item.put(CHANNEL, channel);
			return item;
		}

		public void updateList() 
		{
			/*
			 *  Record filtered result as ListItem (HashMap).
			 *  each of ListItem contains
			 *  	index: order of item 
			 *  	logid: index of the log in mLogs
			 *  	time: log's time.
			 *  	type: log type
			 *  	channel: the target channel. -1 for no channel info;
			 */
			int index = 0;
			if(mLogs != null){
				// Walks mLogs from the last entry down, so rows come out in reverse of the peer's
				// order and display index 0 goes to the last log that passes.
				for(int i = mLogs.length - 1; i > -1; i--) {
					PeerLog log = mLogs[i];
					// check if this log type should be included
					boolean included = false;
					// Example: type 2 passes only if mLogTypesEnable has at least three entries
					// and entry 2 is true; negative or too-large types never match.
					for(int x = 0; x < mLogTypesEnable.length; x++)
					{
						if(log.getType() == x && mLogTypesEnable[x] == true)
						{
							included = true;
							break;
						}
					}
					if(!included){
						continue;
					}					
					// check if this log should be count in according to its related channel (if any).
					included = false;
					// Logs without a channel always pass this check.
					if(log.hasChannel())
					{
						for(int x = 0; x < mChannelsEnable.length; x++)
						{
							if(log.getChannel() == x && mChannelsEnable[x] == true)
							{
								included = true;
								break;
							}
						}
					}
					else
					{
						included = true;
					}
					
					if(!included){
						continue;					
					}
					// check if time of this log is inside range of selection.
					DateTime d = log.getTime();
					// Rebuilds the log time in the device's default time zone; DateTime months are
					// 1-based, so month 3 becomes Calendar index 2.
					Calendar c = Calendar.getInstance();
					c.set(d.getYear(), d.getMonth()-1, d.getDay(), d.getHour(), 
							d.getMinute(), d.getSecond());
					// set(...) keeps the milliseconds of the current time, so they are zeroed to
					// make the comparison exact to the second.
					c.set(Calendar.MILLISECOND, 0);
					long logTime = c.getTimeInMillis();
					
					// Example: with only the start enabled, a log at exactly mStartTimeValue
					// passes and one a second earlier is skipped; with neither enabled, every log
					// passes.
					if(mEndTimeEnable && mStartTimeEnable)
					{
						if(logTime <= mEndTimeValue && logTime >= mStartTimeValue)
						{
							included = true;
						}
						else
						{
							included = false;
						}
					}
					else if(mEndTimeEnable)
					{
						if(logTime <= mEndTimeValue)
						{
							included = true;
						}
						else
						{
							included = false;
						}
					}
					else if(mStartTimeEnable)
					{
						if(logTime >= mStartTimeValue)
						{
							included = true;
						}
						else
						{
							included = false;
						}
					}
					else
					{
						included = true;
					}
					if(!included)
					{
						continue;
					}
					
					
					// Uses the 1-based month as stored, so month 3 prints as 03; the year is
					// space-padded to width 4.
					String time = String.format("%4d-%02d-%02d %02d:%02d:%02d", 
							d.getYear(), d.getMonth(), d.getDay(), 
							d.getHour(), d.getMinute(), d.getSecond());
					
					String type = LogType.tostring(this, log.getType());
					// -1 marks a log without a channel; getView then leaves the play label's text
					// unchanged.
					int channel = -1;
					if(log.hasChannel())
					{
						channel = log.getChannel();
					}
					
					// index counts only the rows kept, while i is the log's position in mLogs that
					// play later needs.
					mList.add(genLogItem(index++, i, type, time, channel));
				}
			}
			// Row views are filled by the getView override below, not by the from/to mapping
			// passed here.
			mListAdapter = new MySimpleAdapter(
					this, 
					mList, 
					R.layout.listview_row_log, 
					new String[] { TYPE,TIME,INDEX }, 
					new int[] { R.id.logSearchResult_logType,
								R.id.logSearchResult_logTime, 0});
			mListView.setAdapter(mListAdapter);
        	// Hides the progress bar shown on first window focus; a list that comes first keeps it from showing.
        	mOnCreate = true;
        	mHandler.sendEmptyMessage(PROGRESS_DISMISS);
		}
	    
	    /**
	     * Fills each row itself so it can label the channel and enable playback per log.
	     */
	    private class MySimpleAdapter extends SimpleAdapter
	    { 
	    	private List<? extends Map<String, ?>> mData = null; 
	        private Context mContext = null;

	        public MySimpleAdapter(Context context,
	        		List<? extends Map<String, ?>> data,
					int resource, String[] from, int[] to) {
				super(context, data, resource, from, to);
				this.mData = data; 
				mContext = context;
			}

	        @Override
	        public View getView(int position, View row, ViewGroup parent) { 
	        	// Reuses a recycled row when given one and inflates the row layout only otherwise.
	        	if (row == null) {
	                LayoutInflater inflater = (LayoutInflater)mContext
	                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                row = inflater.inflate(R.layout.listview_row_log, null);
	            } 
	     
	            HashMap<String, Object> item = (HashMap<String, Object>)getItem(position);
	            TextView type = (TextView) row.findViewById(R.id.logSearchResult_logType);
	            type.setText(item.get(TYPE).toString()); 
	            
	            TextView time = (TextView) row.findViewById(R.id.logSearchResult_logTime);
	            time.setText(item.get(TIME) + " (" + item.get(INDEX).toString() + ")"); 
	     
	            TextView play = (TextView) row.findViewById(R.id.logSearchResult_play);
	            // Channels are shown 1-based: channel 0 reads CH1.
	            int ch = (Integer) item.get(CHANNEL);
	            if(ch >= 0){	            	
	            	play.setText("CH" + Integer.toString(ch+1));
	            }
	            
	            final int id = (Integer) item.get(LOGID);
	            // Looks up the source log through LOGID to decide whether the row can play.
	            PeerLog log = mLogs[id];
				// Non-playable rows hide the play label and turn off clicks; playable rows start
				// playback for that log on tap.
				if(!log.isPlayable())
				{
					play.setVisibility(View.INVISIBLE);
					row.setClickable(false);
				}
				else
				{
					play.setVisibility(View.VISIBLE);
					row.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							// The row's context is this activity, because getView inflates through
							// mContext.
							LogSearchResultActivity context = (LogSearchResultActivity) v.getContext();
							context.play(id);
						}
					});
				}
	            return row;   
	        }    
	    } 
		/**
		 * Month is sent 0-based, as Calendar expects, under PlayActivity's date and time keys.
		 */
		public void play(int logid) {
			// logid must be a valid index into mLogs.
			DateTime time = mLogs[logid].getTime();
			Intent intent;
			intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt(PlayActivity.PLAY_DATETIME_YEAR, time.getYear());
			bundle.putInt(PlayActivity.PLAY_DATETIME_MONTH, time.getMonth()-1);
			bundle.putInt(PlayActivity.PLAY_DATETIME_DAY, time.getDay());
			bundle.putInt(PlayActivity.PLAY_DATETIME_HOUR, time.getHour());
			bundle.putInt(PlayActivity.PLAY_DATETIME_MINUTE, time.getMinute());
			bundle.putInt(PlayActivity.PLAY_DATETIME_SECOND, time.getSecond());
			bundle.putInt(PlayActivity.PLAY_CHANNEL, mLogs[logid].getChannel());
			intent.putExtras(bundle);
			intent.setClass(LogSearchResultActivity.this, PlayActivity.class);
			startActivity(intent);
		}
	    
	    private void InitializeAndHandleMessage(){
	        // The Handler binds to the calling thread's Looper; since onCreate calls this, its
	        // messages run on the main thread, where the views may be touched.
	        mHandler = new Handler(new Handler.Callback(){
	    		@Override
				public boolean handleMessage(Message msg) {
	        		switch(msg.what)
	        		{
	        		case PROGRESS_SHOW:
	        			Log.i(TAG,"PROGRESS_SHOW");
	        			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
	        			break;
	        		case PROGRESS_DISMISS:
	        			Log.i(TAG,"PROGRESS_DISMISS");
	        			findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
	        			break;
	        		case UPDATE_LIST:
	        			Log.i(TAG,"UPDATE_LIST");
	        			updateList();
	        			break;
	        		}
					// Every message is reported handled, including codes with no case.
					return true;
	    		}
	    	});      	
	    }
		@Override
		public void PeerNativeObjectRelease() {
			if(mEvent != null)
			{
				// Nulling mEvent makes later GetLogList calls skip the peer.
				mEvent.release();
				mEvent = null;
			}		
		}
		/**
		 * Forwards the notification's extras to BridaVexActivity, tagged with this activity's
		 * short class name under "NSender". The incoming intent must carry extras, or the
		 * putString call throws.
		 */
		@Override
		public void doNotification(Intent intent)
		{
			Intent i = new Intent(this,BridaVexActivity.class);
			Bundle bd = intent.getExtras();
			// CLEAR_TOP with SINGLE_TOP reuses an existing BridaVexActivity instead of stacking a
			// new one.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			bd.putString("NSender", getComponentName().getShortClassName());
			i.putExtras(bd);
			startActivity(i);
		}
}

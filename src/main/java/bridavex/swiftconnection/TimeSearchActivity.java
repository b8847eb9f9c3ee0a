/*
 * Lets the user pick a day and minute on a calendar and a clock, either to start playback of
 * recordings or to return the chosen time to LogSearchActivity. onCreate picks the mode, creates a
 * Handler on the main thread, wires the buttons and posts TimeSearch_GetRecords. That message
 * starts an AsyncTask, which in play mode loads the peer's record list and then installs the
 * calendar listeners. The listeners and the task only post messages, and the handler updates the
 * calendar marks, the clock's recorded minutes, the progress bar and the no-records state. The
 * back button stays inert until the task sets m_bThreadFinished.
 */
package bridavex.swiftconnection;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.Calendar;

import bridavex.swiftconnection.Native.PeerSDK.Peer.Peer;
import bridavex.swiftconnection.Native.PeerSDK.Peer.RecordList.PeerRecordList;
import bridavex.swiftconnection.Native.PeerSDK.Type.TimeRange;
import bridavex.swiftconnection.Native.PeerSDK.Type.TimeSpan;
import bridavex.swiftconnection.widget.Calendar.CalendarView;

public class TimeSearchActivity extends BaseNotificationActivity
{
  public static final  String TAG     = "__TimeSearchActivity__";
  
  protected BridaVexApplication mApp;
  protected Peer    mPeer;
  /**
   * Created by the background task in play mode only, and released on back or destroy; in log mode
   * it stays null.
   */
  protected PeerRecordList mRecordList;
  protected TimeRange[] mRange;
  protected int[][]     mDays;
  
  protected CalendarView mCalendar;
  protected Clock        mClock;
  
  Handler mHandler;
  /**
   * Message codes handled by the Handler built in InitializeAndHandleMessage.
   */
  protected static final int Calendar_SelectedDayChanged = 16;
  protected static final int Calendar_MonthChanged       = 17;
  protected static final int Calendar_SetTodayMark       = 18;
  
  protected static final int TimeSearch_Play          = 160;
  protected static final int TimeSearch_LogTypes      = 161;
  protected static final int TimeSearch_GetRecords    = 192;
  protected static final int TimeSearch_NoRecords     = 193;
  
  protected int               mType;
  AsyncTask m_Task = null;
  /**
   * Set by the background task when it ends, even after an exception; the back button ignores
   * clicks until then.
   */
  boolean m_bThreadFinished = false;

  
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.page_time_search);
    
    mApp = (BridaVexApplication)getApplication();
    
    int type = getIntent().getIntExtra("type", TimeSearch_Play);
    // Any extra value other than 160 selects log mode, while a missing extra defaults to play
    // mode.
    mType = type == TimeSearch_Play ? TimeSearch_Play : TimeSearch_LogTypes;
    
    findViewById(R.id.button_play).setVisibility(mType == TimeSearch_Play ? android.view.View.VISIBLE : android.view.View.INVISIBLE);     
   
    mPeer = mApp.getPeer();
    // Without a peer the activity stays open with no handler, listeners or record list, and
    // onBackPressed then lets the system back key close it.
    if (mPeer == null)
    {
      Log.e(TAG, "get app peer =_=");
      return ;
    }
   
    // The handler must exist before the message is sent, and handling that message is what starts
    // the loader.
    InitializeAndHandleMessage();    
    Initialize();   
    mHandler.sendEmptyMessage(TimeSearch_GetRecords);  
  }
  
  @Override
  protected void onResume()
  {
	super.onResume();
	// The flag is cleared first, so each delivered notification is confirmed only once.
	if (mHasNotification == true)
	{
	  mHasNotification = false;
	  onNotificationConfirm(getIntent(), this);
	}
  }
  
  @Override
  public void onDestroy()
  {
    // cancel(true) may interrupt the loader while it is still building the record list.
    if (m_Task != null)
      m_Task.cancel(true);
    Log.i(TAG, "Thread canceled");
    
    if (mType == TimeSearch_Play)
    {
      if (mRecordList != null)
    	mRecordList.release();
      mRecordList = null;
    }
    
    super.onDestroy();
  }
  
  
  /**
   * The system back key is ignored; the on-screen back button is the only way out, except
   * without a peer, when that button is not set up.
   */
  @Override
  public void onBackPressed()
  {
    if (mPeer == null)
      super.onBackPressed();
    return;
  }
  
  
  private void Initialize()
  {
    mCalendar = (CalendarView)findViewById(R.id.calendar);
    mClock = (Clock)findViewById(R.id.clock);
    ImageButton back = (ImageButton)findViewById(R.id.button_back);      
    back.setOnClickListener(new android.view.View.OnClickListener()
    {  
      @Override
      public void onClick(android.view.View v)
      {
    	// ignore until the record list has been loaded
    	if (m_bThreadFinished == false)
    	  return;
    	if (mType == TimeSearch_LogTypes)
    	{
    	  Intent intent = new Intent();
    	  Calendar calendar = Calendar.getInstance();
    	  
		  // The zero-based calendar month goes straight to Calendar.set, and seconds keep the
		  // value from Calendar.getInstance.
		  calendar.set(mCalendar.Year(),
				  mCalendar.Month(),
				  mCalendar.Day(), 
				  mClock.getHour(),
				  mClock.getMin());
		  intent.putExtra(LogSearchActivity.TIMESET, calendar.getTimeInMillis());
		  intent.setClass(v.getContext(), LogSearchActivity.class);
		  // A result is set only in log mode; play mode finishes without one.
		  setResult(RESULT_OK, intent);    		
    	}
    	
    	if (mType == TimeSearch_Play)
    	{
    	  if (mRecordList != null)
    	    mRecordList.release();
    	  mRecordList = null;
    	}
    	
    	finish();
      }
    });
    ImageButton play = (ImageButton)findViewById(R.id.button_play);  
    // Playback starts at second 0 on channel 0 for the selected day and minute; unlike back, this
    // button does not wait for the record list.
    play.setOnClickListener(new android.view.View.OnClickListener()
    {
    	    
      @Override
      public void onClick(android.view.View v)
      {
        Intent intent = new Intent();
        intent.setClass(v.getContext(), PlayActivity.class);
		    
        Bundle data = new Bundle();
		    
        data.putInt(PlayActivity.PLAY_DATETIME_YEAR, mCalendar.Year());
        data.putInt(PlayActivity.PLAY_DATETIME_MONTH, mCalendar.Month());
        data.putInt(PlayActivity.PLAY_DATETIME_DAY, mCalendar.Day());
		    
        data.putInt(PlayActivity.PLAY_DATETIME_HOUR, mClock.getHour());
        data.putInt(PlayActivity.PLAY_DATETIME_MINUTE, mClock.getMin());
        data.putInt(PlayActivity.PLAY_DATETIME_SECOND,    0);
        data.putInt(PlayActivity.PLAY_CHANNEL, 0);
		   
        intent.putExtras(data);   
        startActivity(intent);
      }   
    });   
    
  }


  
  
  
  private void GetRecords()
  {	
    m_Task = new ICatchThreadGetRecord().execute();
  }


  /**
   * Runs on the background task, but the listeners only post to mHandler, so calendar and clock
   * updates happen on the main thread. The month listener is installed and invoked first, then
   * today's mark is posted, then the day listener is installed and invoked.
   */
  private void InitCalendarClock()
  {
    Log.i(TAG, "Entering InitCalendarClock");
    mCalendar.setOnMonthChangedListener(new CalendarView.OnMonthChangedListener()
    { 	
      @Override
      public void onMonthChanged(CalendarView calendar)
      {
        mHandler.sendEmptyMessage(Calendar_MonthChanged);
      }
    });
    mCalendar.invokeMonthChangedListener();
    mHandler.sendEmptyMessage(Calendar_SetTodayMark);
    mCalendar.setOnSelectedDayChangedListener(new CalendarView.OnSelectedDayChangedListener()
    {
      @Override
      public void onSelectedDayChanged(CalendarView calendar)
      {
        mHandler.sendEmptyMessage(Calendar_SelectedDayChanged);          	
      }
    });
    mCalendar.invokeSelectedDayChangedListener();
    Log.i(TAG, "Leaving InitCalendarClock");
  }
  
  
  private void InitializeAndHandleMessage()
  {
    
    mHandler = new Handler(new Handler.Callback()
    {    
      @Override
      public boolean handleMessage(Message msg)
      {
        boolean ret = true;
		
        switch(msg.what)
	    {
	      case Calendar_SelectedDayChanged:
	      {
	    	if (mType == TimeSearch_Play && mRecordList != null) // null once destroyed
	        {
		      // Converts the zero-based calendar month to the record list's one-based month; for
		      // example, March is 2 here and 3 in the query.
		      TimeSpan[] times = mRecordList.getRecordedMinutesOfDay(mCalendar.Year(), mCalendar.Month() + 1, mCalendar.Day());
		      mClock.setRecordTime(times);
	        }
		    mClock.setNowTime();
		    System.gc();
	        break;  
	      }
	      case Calendar_MonthChanged:
	      {
		    // In play mode the record list already exists, because this listener is installed only
		    // after the task has created it. When no days come back, the handler returns false.
		    if (mType != TimeSearch_LogTypes)
			{
		      int[] days = mRecordList.getRecordedDaysOfMonth(mCalendar.Year(), mCalendar.Month() + 1);
		      if (days != null)
		        mCalendar.setDaysEventDrawable(days);
		      else
		    	return false;
			}
       	    break;
	      } 
          case Calendar_SetTodayMark:
          { 
    	    mCalendar.setDayMark(mCalendar.Year(), mCalendar.Month(), mCalendar.Day());
    	    break;
	      }
	      // show progress
	      case PROGRESS_SHOW:
	      {
	        Log.i(TAG, "PROGRESS_SHOW");
	        findViewById(R.id.progressBar).setVisibility(android.view.View.VISIBLE);
	        break;
	      }
	      // dismiss progress
	      case PROGRESS_DISMISS:
	      {
	        Log.i(TAG, "PROGRESS_DISMISS");
	        findViewById(R.id.progressBar).setVisibility(android.view.View.INVISIBLE);
	        break;
	      }
	      case TimeSearch_GetRecords:
	      {
            Log.i(TAG, "TimeSearch_GetRecords");  
	        GetRecords();
	        break;
	      }
	      // Shown when the list is empty or missing; playback is disabled, and the toast uses the
	      // application context.
	      case TimeSearch_NoRecords:
	      {
            Log.i(TAG, "TimeSearch_NoRecords");   
            Toast.makeText(mApp, "No Records", Toast.LENGTH_LONG).show();
            findViewById(R.id.button_play).setEnabled(false);	      
	        break;
	      }
	      default:;
	    }
	    
	
	    return ret;
      }
    });  
  }


  
  @Override
  public void doNotification(Intent intent)
  {
    Intent notify = new Intent(this, BridaVexActivity.class);          
	Bundle data = intent.getExtras();
	notify.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	// CLEAR_TOP with SINGLE_TOP brings back the existing BridaVexActivity and removes the
	// activities above it. NSender tells it which screen forwarded the notification.
	data.putString("NSender",getComponentName().getShortClassName()); 
	notify.putExtras(data);
	startActivity(notify);  
  }
  
  
	

/**
 * Builds the record list off the main thread. PROGRESS_SHOW and PROGRESS_DISMISS show and hide the
 * progress bar around the work.
 */
class ICatchThreadGetRecord extends AsyncTask<String, Void, Boolean>
{ 
   @Override
   protected Boolean doInBackground(String... sIndex)
   {
     try
     {
       Preference preference = mApp.getPreference();
       mHandler.sendEmptyMessage(PROGRESS_SHOW);
       boolean containRecords = false;
       Log.i(TAG, "GetRecords before if");
       if (mType == TimeSearch_Play)
       {
       	 Log.i(TAG, "GetRecords create record list");
         mRecordList = new PeerRecordList();
         mPeer.createRecordList(mRecordList);
         Log.i(TAG, "GetRecords finish create record list");
         TimeRange[] range = mRecordList.getList();
         // The end of the last returned range is stored as the Preference's time boundary; a null
         // or empty list leaves containRecords false.
         if (range != null && range.length != 0)
         {
           preference.setTimeBoundary(range[range.length - 1].getEnd().getTime());
           containRecords = true;
         }
       }
       
       InitCalendarClock();
       mHandler.sendEmptyMessage(PROGRESS_DISMISS);
       
       // No-records is reported only in play mode, since log mode never loads a list.
       if (containRecords == false && mType == TimeSearch_Play)
         mHandler.sendEmptyMessage(TimeSearch_NoRecords);
	} 
	catch (Exception e)
	{
	  Log.e("Connection", "ICatchThreadCheckPlaybackVideo socket error2");
	  e.printStackTrace();
	}
     // Reached after success or a caught exception, so a failed load never keeps the back button
     // disabled; the Boolean result is always null.
     m_bThreadFinished = true;
     return null;
   }
}
  
}

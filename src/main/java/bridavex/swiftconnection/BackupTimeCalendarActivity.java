/*
 * Shows a date on CalendarView and a time on ClockTime, both taken from the TIMESET array in the
 * starting intent, and hands the edited moment back with RESULT_OK when the user leaves. Calendar
 * listeners post small messages to mHandler, which marks the selected day or requests a garbage
 * collection on the main thread. A pending notification is confirmed on resume, and doNotification
 * relaunches BridaVexActivity with the notifying device's connection extras.
 */
package bridavex.swiftconnection;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;

import bridavex.swiftconnection.widget.Calendar.CalendarView;

/**
 * Picks the date and time for a backup bound and returns it to the caller in the same TIMESET form
 * it was given.
 */
public class BackupTimeCalendarActivity extends BaseNotificationActivity 
{
	protected CalendarView	 mCalendar;
	protected ClockTime		 mClock;
	/**
	 * The bound id and epoch milliseconds read from TIMESET. The id is echoed back unchanged in
	 * the result.
	 */
	protected int		 	 mTimeSetId;
	protected long		 	 mTime;
	
	protected final static int Calendar_MonthChanged=17;
	protected final static int Clock_SelectedDayChanged=16;
	protected final static int Calendar_SetSelectedMark=18;
	
	Handler mHandler;
	
	public final static String TAG="__BackupTimeCalendarActivity__";

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.page_backup_time_calendar);
    	
    	mCalendar=(CalendarView) findViewById(R.id.calendar);
    	mClock=(ClockTime) findViewById(R.id.clock);

    	
    	// The handler must exist before InitCalendarClock, because that method's listeners and
    	// their first invocations send messages to it.
    	InitAndHandleMessage();
    	
        Intent intent = getIntent();

        // TIMESET must hold at least {id, epoch milliseconds}. The id titles the page as start or
        // end time. Any other id keeps the layout's title.
        long[ ] timeSet=intent.getLongArrayExtra(BackupActivity.TIMESET);
        
        // The id is narrowed to int to match the TIMESET_START_ID and TIMESET_END_ID cases below.
        mTimeSetId=(int) timeSet[0];
        mTime=timeSet[1];
        
        switch(mTimeSetId)
        {
        case BackupActivity.TIMESET_START_ID:
            TextView textTitle=(TextView) findViewById(R.id.text_title);
        	textTitle.setText(R.string.startTime);
        	break;
        case BackupActivity.TIMESET_END_ID:
            TextView textTitle1=(TextView) findViewById(R.id.text_title);
        	textTitle1.setText(R.string.endTime);
        	break;
        }
        
    	InitCalendarClock();

        ImageButton btnBack = (ImageButton) findViewById(R.id.button_back);
        btnBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	goBack();
                }
            }); 

        
    }
	
	@Override
	public void onResume() {
	    super.onResume();
	    
	    if(mHasNotification)
	    {
	    	// Cleared before confirming, so a later resume does not deliver the same notification
	    	// again.
	    	mHasNotification=false;
	    	onNotificationConfirm(getIntent(), this);
	    }
	}


	
    /**
     * The system back key and the on-screen back button both go through goBack, so leaving by
     * either returns RESULT_OK.
     */
    @Override
    public void onBackPressed() {
    	goBack();
    }
    protected void goBack()
    {
        // Starts from the current moment and overwrites the date and time fields. The millisecond
        // field keeps its current value, so the result is not on a whole second.
        Calendar cld=Calendar.getInstance();

        cld.set(mCalendar.Year(),mCalendar.Month(),mCalendar.Day(),mClock.getHour(),mClock.getMin(),mClock.getSec());
        
        Intent result = new Intent();
        
        long[ ] timeSet={mTimeSetId,cld.getTimeInMillis()};
        
        result.putExtra(BackupActivity.TIMESET, timeSet);
        setResult(RESULT_OK, result);				
        
    	finish();
    }
  	protected void InitCalendarClock()
    {
    	Calendar cld=Calendar.getInstance();
    	
    	// The milliseconds are read in the device's default time zone, which also applies when
    	// goBack rebuilds the value.
    	cld.setTimeInMillis(mTime);

    	mCalendar.SetDate(cld);
    	
    	mClock.setTime(cld.get(Calendar.HOUR_OF_DAY), cld.get(Calendar.MINUTE), cld.get(Calendar.SECOND));
    	mCalendar.setOnMonthChangedListener(new CalendarView.OnMonthChangedListener()
     	{
			@Override
			public void onMonthChanged(CalendarView view) 
			{
    			mHandler.sendEmptyMessage(Calendar_MonthChanged);	    		
			}
     	});
     	// Invoking the listener once runs the month-change path for the initial month without
     	// waiting for user input.
     	mCalendar.invokeMonthChangedListener();

     	// Queued rather than run directly, so the mark is set when the main looper processes it,
     	// after onCreate returns.
     	mHandler.sendEmptyMessage(Calendar_SetSelectedMark);

     	mCalendar.setOnSelectedDayChangedListener(new CalendarView.OnSelectedDayChangedListener()
     	{
     		
			@Override
			public void onSelectedDayChanged(CalendarView view) 
			{
    			mHandler.sendEmptyMessage(Clock_SelectedDayChanged);
    			
			}
     	});
     	// Fires the day listener once, which queues a Clock_SelectedDayChanged message.
     	mCalendar.invokeSelectedDayChangedListener();
    }	
	
  	
  	protected void InitAndHandleMessage()
  	{
    	// Created without a Looper argument, so it binds to the thread running onCreate and
    	// handles messages there.
    	mHandler=new Handler(new Handler.Callback() {
 		   @Override
 		   public boolean handleMessage(Message msg) {
 			   switch(msg.what)
 			   {
 			   case Clock_SelectedDayChanged:
 				   System.gc();	    	
 				   break;
 			   case Calendar_SetSelectedMark:	    		
 					mCalendar.setDayMark(mCalendar.Year(),mCalendar.Month(),mCalendar.Day());
 					break;
 			   // Month changes are consumed with no further work.
 			   case Calendar_MonthChanged:	    		
 	    	   }
 		       // Returning true tells Handler that every message was handled by this callback.
 		       return true; 
 		   }

 		});
  	}
  	/**
  	 * CLEAR_TOP drops activities above an existing BridaVexActivity, and SINGLE_TOP hands it this
  	 * intent instead of creating a new one. An empty or missing method falls back to
  	 * connectmethod1, and NId defaults to -1.
  	 */
  	@Override
    public void doNotification(Intent intent)
    {
    	Intent onTopIntent=new Intent(this, BridaVexActivity.class);

    	onTopIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			   	    |Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	
    	onTopIntent.putExtra("_id",intent.getStringExtra("_id"));
    	
    	onTopIntent.putExtra("user",intent.getStringExtra("user"));
    	onTopIntent.putExtra("password",intent.getStringExtra("password"));
    	onTopIntent.putExtra("host",intent.getStringExtra("host"));
    	onTopIntent.putExtra("port",intent.getStringExtra("port"));
    	String sMethod=intent.getStringExtra("method");
    	if(sMethod==null||sMethod.equals(""))
    		onTopIntent.putExtra("method",getResources().getString(R.string.connectmethod1));
    	else
    		onTopIntent.putExtra("method",sMethod);    			
    	   
    	onTopIntent.putExtra("NSender",this.getComponentName().getShortClassName());
    	onTopIntent.putExtra("NId",intent.getIntExtra("NId", -1));
    	
    	startActivity(onTopIntent);
    }
}

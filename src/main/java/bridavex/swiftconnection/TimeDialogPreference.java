/*
 * A dialog preference that picks a date and time with a CalendarView and a Clock and keeps the
 * result as epoch milliseconds. The constructors read the value from a private SharedPreferences
 * file named after the preference key. It is shown in the dialog when the dialog is bound, and
 * written back under "millis" only when the dialog closes with a positive result and the
 * preference persists.
 */
package bridavex.swiftconnection;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;

import java.util.Calendar;

import bridavex.swiftconnection.widget.Calendar.CalendarView;

public class TimeDialogPreference extends DialogPreference
{
  public static final String TAG = "__TimeDialogPreference__";
  
  private long mTimeinMillis = 0;
   
  private CalendarView      mCalendar;
  private Clock             mClock;
  private SharedPreferences mSharedPref;
   
   
  private int mLayoutID = R.layout.dialog_backup_datetime;
   
  public TimeDialogPreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    Calendar now = Calendar.getInstance();
    // Each preference key gets its own SharedPreferences file; when nothing is stored yet, the
    // time defaults to the moment of construction.
    mSharedPref = context.getSharedPreferences(getKey(), Context.MODE_PRIVATE);
    mTimeinMillis = mSharedPref.getLong("millis", now.getTimeInMillis());
  }
  
  public TimeDialogPreference(Context context, AttributeSet attrs, int layout)  
  {
    super(context, attrs, layout);
    Calendar now = Calendar.getInstance();
    mSharedPref = context.getSharedPreferences(getKey(), Context.MODE_PRIVATE);
    mTimeinMillis = mSharedPref.getLong("millis", now.getTimeInMillis());   
  }
  
  @Override
  protected android.view.View onCreateDialogView()
  {
    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    android.view.View view = inflater.inflate(mLayoutID, null);
    mClock = (Clock) view.findViewById(R.id.clock);    
    mCalendar = (CalendarView) view.findViewById(R.id.calendar);
    return view;
  }
  
  /**
   * Relies on onCreateDialogView having already found mClock and mCalendar in the inflated layout.
   */
  @Override
  protected void onBindDialogView(android.view.View v)
  {
    super.onBindDialogView(v);
    Log.i(TAG, "onBindDialogView");
    
    Calendar calendar = Calendar.getInstance();
    
    calendar.setTimeInMillis(getTimeInMillis());
    mCalendar.setDayMark(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    mClock.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    
  }
  
  
  /**
   * Only logs; the stored value is loaded by the constructors instead.
   */
  @Override
  protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
  {
     if (restoreValue == true)
     {
       Log.i(TAG, "restoreValue ^_^");  
    }
    else
    {
       Log.i(TAG, "restoreValue -_-");
            
    }
  }
  
  @Override
  protected void onDialogClosed(boolean positiveResult)
  {
    super.onDialogClosed(positiveResult);
    if (positiveResult && shouldPersist())
    {
      Log.i(TAG, "onDialogClosed: persist");
      Calendar calendar = Calendar.getInstance();
      // The calendar's month goes to Calendar.set unchanged, so CalendarView months are zero-based
      // like Calendar's; seconds are set to 0.
      calendar.set(mCalendar.Year(), mCalendar.Month(), mCalendar.Day(), mClock.getHour(), mClock.getMin(), 0);
      mTimeinMillis = calendar.getTimeInMillis(); 
        
      SharedPreferences.Editor editor = mSharedPref.edit();
      editor.putLong("millis", mTimeinMillis);
      editor.commit();
      
      notifyChanged(); 
    }
  }   
  
  public long getTimeInMillis()
  {
    return mTimeinMillis;
  }
  
  /**
   * Updates the in-memory value only; nothing is written to SharedPreferences.
   */
  public void saveTimeInMillis(long time)
  {
    Log.i(TAG, "persistTimeInMillis="+time);
    mTimeinMillis = time;
  }  
}

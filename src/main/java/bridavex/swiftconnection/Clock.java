/*
 * Two NumberPickers, one for hour and one for minute, take text labels from a per-minute flag
 * table. Changing the hour rebuilds the minute labels for that hour before the listener hears of
 * it.
 */
package bridavex.swiftconnection;

import java.util.Calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import bridavex.swiftconnection.Native.PeerSDK.Type.TimeSpan;

/**
 * An hour:minute picker. Recorded minutes (setRecordTime) carry a dot, and so do the hours that hold some.
 */
public class Clock extends LinearLayout {
	public interface OnTimeChangedListener {
		void onTimeChanged(int hour, int min);
	}

	/**
	 * Appended to a label, for example "07" becomes "07 •".
	 */
	static final String RECORDED = " \u2022";

	protected final NumberPicker mHour, mMin;
	/**
	 * One flag per minute of the day, at index hour*60+minute; 13:05 is index 785.
	 */
	private boolean[] mRecorded = new boolean[24 * 60];
	private OnTimeChangedListener mListener;

	public Clock(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHour = newPicker(context, 23);
		mMin = newPicker(context, 59);
		NumberPicker.OnValueChangeListener changed = new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// The minute labels belong to the current hour, so they are redrawn only when the
				// hour picker moves.
				if (picker == mHour)
					showMinutes();
				if (mListener != null)
					mListener.onTimeChanged(getHour(), getMin());
			}
		};
		mHour.setOnValueChangedListener(changed);
		mMin.setOnValueChangedListener(changed);
		addView(mHour);
		addView(mMin);
		// Starting with no recordings gives the plain labels "00" to "23" and "00" to "59".
		setRecordTime(new TimeSpan[0]);
	}

	static NumberPicker newPicker(Context context, int max) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(0);
		picker.setMaxValue(max);
		return picker;
	}

	public int getHour() { return mHour.getValue(); }
	public int getMin() { return mMin.getValue(); }

	public void setTime(int hour, int min) {
		mHour.setValue(hour);
		mMin.setValue(min);
		// The values are set before showMinutes because it reads the new hour.
		showMinutes();
	}

	public void setNowTime() {
		Calendar now = Calendar.getInstance();
		setTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
	}

	/** Marks the recorded minutes of the day (each span an hour and a minute). */
	public void setRecordTime(TimeSpan[] times) {
		mRecorded = new boolean[24 * 60];
		for (TimeSpan t : times)
			mRecorded[t.getHours() * 60 + t.getMinutes()] = true;
		String[] hours = new String[24];
		for (int h = 0; h < 24; h++) {
			boolean any = false;
			for (int m = 0; m < 60; m++)
				any |= mRecorded[h * 60 + m];
			hours[h] = String.format("%02d", h) + (any ? RECORDED : "");
		}
		// 24 labels, one per value of the picker's range 0 to 23.
		mHour.setDisplayedValues(hours);
		showMinutes();
	}

	private void showMinutes() {
		String[] minutes = new String[60];
		for (int m = 0; m < 60; m++)
			minutes[m] = String.format("%02d", m) + (mRecorded[getHour() * 60 + m] ? RECORDED : "");
		mMin.setDisplayedValues(minutes);
	}

	public void setOnTimeChangedListener(OnTimeChangedListener listener) {
		mListener = listener;
	}
}

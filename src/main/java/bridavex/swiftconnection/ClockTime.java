/*
 * Three NumberPickers for hours, minutes and seconds, laid side by side. Unlike Clock it has no
 * labels, no marks and no change listener.
 */
package bridavex.swiftconnection;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * An hour:minute:second picker.
 */
public class ClockTime extends LinearLayout {
	protected final NumberPicker mHour, mMin, mSec;

	public ClockTime(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The ranges are 0 to 23, 0 to 59 and 0 to 59, built as in Clock.
		mHour = Clock.newPicker(context, 23);
		mMin = Clock.newPicker(context, 59);
		mSec = Clock.newPicker(context, 59);
		addView(mHour);
		addView(mMin);
		addView(mSec);
	}

	public void setTime(int hour, int min, int sec) {
		mHour.setValue(hour);
		mMin.setValue(min);
		mSec.setValue(sec);
	}

	public int getHour() { return mHour.getValue(); }
	public int getMin() { return mMin.getValue(); }
	public int getSec() { return mSec.getValue(); }
}

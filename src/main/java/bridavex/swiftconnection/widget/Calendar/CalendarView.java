/*
 * Builds a header row and a 6 by 7 grid of TextViews once, in the constructor. The shown month,
 * selected day, marked day and event days live in fields. Every setter stores its value and calls
 * refresh, which rewrites all 42 cells. Arrow taps go through addMonth and day taps through
 * selectDay; these are the only internal paths that call the listeners.
 */
package bridavex.swiftconnection.widget.Calendar;

import java.util.Calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A month grid: "<" and ">" page the months, a tap selects a day. Days with events (recordings) show in their
 * own colour; the marked day is highlighted. Month is 0-based, as java.util.Calendar's.
 */
public class CalendarView extends LinearLayout {
	public interface OnMonthChangedListener {
		void onMonthChanged(CalendarView calendar);
	}

	public interface OnSelectedDayChangedListener {
		void onSelectedDayChanged(CalendarView calendar);
	}

	static final int EVENT_COLOR = 0xFF2E7D32, MARK_COLOR = 0xFF1565C0;

	private int mYear, mMonth, mDay;
	/**
	 * mMarkYear starts at -1, so no cell matches the mark until setDayMark is called.
	 */
	private int mMarkYear = -1, mMarkMonth, mMarkDay;
	/**
	 * Indexed by day of month, 1 to 31; index 0 is never set.
	 */
	private boolean[] mEventDays = new boolean[32];
	private final TextView mTitle;
	/**
	 * 42 cells are six weeks. That is enough for a 31-day month starting on Saturday, which needs
	 * 6 leading blanks plus 31 days, or 37 cells.
	 */
	private final TextView[] mCells = new TextView[42];
	private OnMonthChangedListener mMonthChangedListener;
	private OnSelectedDayChangedListener mSelectedDayChangedListener;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout header = new LinearLayout(context);
		header.addView(newCell(context, "<", 1), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mTitle = newCell(context, "", 5);
		header.addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
		header.addView(newCell(context, ">", 1), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		header.getChildAt(0).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				addMonth(-1);
			}
		});
		header.getChildAt(2).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				addMonth(1);
			}
		});
		addView(header);
		for (int row = 0; row < 6; row++) {
			LinearLayout week = new LinearLayout(context);
			for (int col = 0; col < 7; col++) {
				final TextView cell = newCell(context, "", 1);
				cell.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Blank cells outside the month have empty text and are ignored; a filled
						// cell's text is its day number.
						if (cell.getText().length() > 0)
							selectDay(Integer.parseInt(cell.getText().toString()));
					}
				});
				mCells[row * 7 + col] = cell;
				week.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			addView(week);
		}
		SetDate(Calendar.getInstance());
	}

	private static TextView newCell(Context context, String text, int weight) {
		TextView t = new TextView(context);
		t.setText(text);
		t.setGravity(Gravity.CENTER);
		t.setPadding(0, 12, 0, 12);
		return t;
	}

	public int Year() { return mYear; }
	public int Month() { return mMonth; }
	public int Day() { return mDay; }

	/** Shows the month of the given date with that day selected. */
	public void SetDate(Calendar date) {
		mYear = date.get(Calendar.YEAR);
		mMonth = date.get(Calendar.MONTH);
		mDay = date.get(Calendar.DAY_OF_MONTH);
		// A new date clears the event days, so they must be set again after every month change,
		// for example from the month-changed listener.
		mEventDays = new boolean[32];
		refresh();
	}

	/** Highlights one day (month 0-based). */
	public void setDayMark(int year, int month, int day) {
		mMarkYear = year;
		mMarkMonth = month;
		mMarkDay = day;
		refresh();
	}

	/** Marks the days of the shown month that have events. */
	public void setDaysEventDrawable(int[] days) {
		// Days outside 1 to 31 are dropped, and each call replaces the previous set instead of
		// adding to it.
		mEventDays = new boolean[32];
		for (int d : days)
			if (d > 0 && d < 32)
				mEventDays[d] = true;
		refresh();
	}

	public void setOnMonthChangedListener(OnMonthChangedListener listener) {
		mMonthChangedListener = listener;
	}

	public void setOnSelectedDayChangedListener(OnSelectedDayChangedListener listener) {
		mSelectedDayChangedListener = listener;
	}

	public void invokeMonthChangedListener() {
		if (mMonthChangedListener != null)
			mMonthChangedListener.onMonthChanged(this);
	}

	public void invokeSelectedDayChangedListener() {
		if (mSelectedDayChangedListener != null)
			mSelectedDayChangedListener.onSelectedDayChanged(this);
	}

	void addMonth(int months) {
		Calendar c = Calendar.getInstance();
		// Starting from day 1 of the current month keeps the month step from overflowing. The old
		// day is then clamped: January 31 plus one month gives February 28 in a non-leap year.
		c.clear();
		c.set(mYear, mMonth, 1);
		c.add(Calendar.MONTH, months);
		c.set(Calendar.DAY_OF_MONTH, Math.min(mDay, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
		// SetDate runs before the listeners, so they read the new Year, Month and Day and can set
		// event days afterwards.
		SetDate(c);
		invokeMonthChangedListener();
		invokeSelectedDayChangedListener();
	}

	void selectDay(int day) {
		mDay = day;
		setDayMark(mYear, mMonth, day);
		invokeSelectedDayChangedListener();
	}

	private void refresh() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(mYear, mMonth, 1);
		mTitle.setText(String.format("%04d-%02d", mYear, mMonth + 1));
		// Number of blank cells before day 1, counted from Sunday: a month starting on Wednesday
		// gives 4 - 1 = 3, so cells 0 to 2 stay empty and cell 3 shows 1.
		int first = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < mCells.length; i++) {
			int day = i - first + 1;
			boolean inMonth = day >= 1 && day <= days;
			TextView cell = mCells[i];
			cell.setText(inMonth ? Integer.toString(day) : "");
			boolean marked = inMonth && mMarkYear == mYear && mMarkMonth == mMonth && mMarkDay == day;
			cell.setBackgroundColor(marked ? MARK_COLOR : 0);
			// The mark wins over the event colour; days without events and cells outside the month
			// are gray.
			cell.setTextColor(marked ? Color.WHITE : inMonth && mEventDays[day] ? EVENT_COLOR : Color.GRAY);
		}
	}
}

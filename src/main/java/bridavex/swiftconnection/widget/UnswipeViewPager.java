/*
 * Turns off the pager's own touch handling, so only code moves between pages.
 */
package bridavex.swiftconnection.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that does not page on a swipe (its pages take the drags); only setCurrentItem pages it.
 */
public class UnswipeViewPager extends ViewPager {
	public UnswipeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Never intercepts, so every touch reaches the page's own views.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Not consuming touches means drags never page.
		return false;
	}
}

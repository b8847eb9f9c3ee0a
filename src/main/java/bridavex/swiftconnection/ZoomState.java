/*
 * Holds the visible rectangle of a zoomed picture and tells its Observable observers after every
 * move or resize; both setters go through changed(), which first pushes the rectangle back inside
 * the full dimension.
 */
package bridavex.swiftconnection;

import java.util.Observable;

import android.graphics.Rect;
import android.graphics.RectF;

import bridavex.swiftconnection.Type.Size;

/**
 * The part of the picture a zoomed panel shows: a rectangle inside the full dimension. Observers (the panel)
 * are told of each change.
 */
public class ZoomState extends Observable {
	private final RectF mZoomView;
	private final Size mDimension;

	public ZoomState(Rect view, Size dimension) {
		mZoomView = new RectF(view);
		mDimension = dimension;
	}

	/**
	 * Returns the live rectangle itself, so a change made through it skips both the clamp and the
	 * notification.
	 */
	public RectF getZoomView() {
		return mZoomView;
	}

	public Size getZoomDimension() {
		return mDimension;
	}

	public void setZoomView(int left, int top, float width, float height) {
		mZoomView.set(left, top, left + width, top + height);
		changed();
	}

	public void setZoomViewPanTile(float dx, float dy) {
		mZoomView.offset(dx, dy);
		changed();
	}

	/** Keeps the rectangle inside the full dimension, then notifies. */
	private void changed() {
		// Shifts by how far an edge sticks out: with width 100, left -10 and right 40 give dx 10
		// (to 0..50), while left 70 and right 120 give dx -20 (to 50..100).
		float dx = Math.max(0, -mZoomView.left) - Math.max(0, mZoomView.right - mDimension.width);
		float dy = Math.max(0, -mZoomView.top) - Math.max(0, mZoomView.bottom - mDimension.height);
		mZoomView.offset(dx, dy);
		// setChanged is required, because Observable.notifyObservers does nothing unless the
		// object is marked changed.
		setChanged();
		notifyObservers();
	}
}

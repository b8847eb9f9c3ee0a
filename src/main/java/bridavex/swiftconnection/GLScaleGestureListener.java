/*
 * Turns pinch gestures into a new visible rectangle in a ZoomState. onScaleBegin clears the
 * zooming flag, so the first onScale step of a gesture fixes a zoom centre in picture coordinates.
 * Each step then scales the rectangle's width, derives its height from the full picture's aspect
 * ratio, caps both at the full size, and places the rectangle so the pinch focus stays under the
 * fingers.
 */
package bridavex.swiftconnection;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.ScaleGestureDetector;

import bridavex.swiftconnection.Type.Size;

public class GLScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
 {
    public static final String TAG = "__GLScaleGestureListener__";

    private boolean mZooming;
    private PointF mCenter = new PointF();
    private ZoomState mState;
    
    DisplayActivity mContext; 
    
    /**
     * This form leaves mState null, and onScale needs it, so setZoomState must be called before
     * any pinch.
     */
    public GLScaleGestureListener(DisplayActivity context) {
    	mContext = context;
    }
    
    public GLScaleGestureListener(DisplayActivity context, ZoomState state) {
        mContext = context;
        mState = state;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
            // A zero span change means no zoom; the event is still reported as handled.
            float span = detector.getCurrentSpan() - detector.getPreviousSpan();	
            if (span == 0) {
                    return true;
            }
            // The square root damps the factor. Example: factor 1.21 → 1.1, tempResult 0.1; when
            // the fingers spread (span > 0), the width is multiplied by 0.9 to zoom in, otherwise
            // by 1.1.
            float targetScale = (float) Math.sqrt(detector.getScaleFactor());
            RectF zoomView = mState.getZoomView();
            Size zoomDimension = mState.getZoomDimension();
            float newWidth;
            float newHeight;

            float tempResult = Math.abs(1 - targetScale);
            tempResult = span > 0? (1 - tempResult) : (1 + tempResult);

            newWidth = tempResult * zoomView.width();
            // Height follows the full picture's aspect ratio. Example: 1920x1080 with newWidth 960
            // → 540.
            newHeight = newWidth * zoomDimension.height / zoomDimension.width;
            // Capping at the full size stops zooming out past the whole picture.
            if (newWidth > zoomDimension.width) {
                    newWidth = zoomDimension.width;
            }
            if (newHeight > zoomDimension.height) {
                    newHeight = zoomDimension.height;
            }

            // Fix the zoom centre at the first scale step of a gesture
            if (!mZooming) {
                    mCenter.x = zoomView.left + detector.getFocusX() * zoomView.width() / zoomDimension.width;
                    mCenter.y = zoomView.top + detector.getFocusY() * zoomView.height() / zoomDimension.height;

                    mZooming = true;
            }

            // Places the rectangle so the centre keeps its relative position, then shifts it by
            // the difference between where the current focus and the centre map in the new size.
            float dx = mCenter.x * newWidth / zoomDimension.width;
            float dy = mCenter.y * newHeight / zoomDimension.height;
            int newLeft = (int)(mCenter.x - dx);
            int newTop = (int)(mCenter.y - dy);
            float pdx = detector.getFocusX() * newWidth / zoomDimension.width;
            float pdy = detector.getFocusY() * newHeight / zoomDimension.height;
            newLeft -= (int)(pdx - dx);
            newTop -= (int)(pdy - dy);

            mState.setZoomView(newLeft, newTop, newWidth, newHeight);

            return true;
    }
    /**
     * Clearing the flag makes the next onScale fix a new centre for this gesture.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
            mZooming = false;

            return true;
    }
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    public void setZoomState(ZoomState state) {
        mState = state;
    }
}

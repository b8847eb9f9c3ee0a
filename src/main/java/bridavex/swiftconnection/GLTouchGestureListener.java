/*
 * Interprets taps, flings and drags on the video panel in one of three modes, chosen from the
 * hosting activity's type. In the plain mode, horizontal flings page through the visuals, and a
 * double-tap on a cell shows that channel alone or returns to the previous layout. In PTZ mode,
 * drags send move directions to the activity's Event and lifting the finger sends a stop. In zoom
 * mode, drags pan the shared ZoomState. The divide and visual fields are kept current by GLPanel.
 */
package bridavex.swiftconnection;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

import bridavex.swiftconnection.Native.PeerSDK.Peer.IO.PeerPTZ;

public class GLTouchGestureListener extends GestureDetector.SimpleOnGestureListener implements android.view.View.OnTouchListener {

    enum ControlMode {
        NONE,
        ZOOM,
        PTZ
    }

    public final static String TAG = "__GLGestureListener__";

    protected DisplayActivity mContext;
    protected ControlMode mMode = ControlMode.NONE;

    protected PeerPTZ mPTZ;

    protected boolean mPTZMoving = false;
    /**
     * The current and previous layout (cell count and visual ID) are written by GLPanel and used
     * to page and to return on double-tap.
     */
    public int m_nPrevDivide = 4;
    public int m_nNowDivide = 4;
    public int m_nPrevVisualID = 0;
    public int m_nNowVisualID = 0;
    boolean mSrolling = false;

    private ZoomState mState;

    public GLTouchGestureListener(DisplayActivity context) {
        // The PTZ check comes first, so an activity that is both kinds gets PTZ mode.
        if (context instanceof PTZActivity) {
            mMode = ControlMode.PTZ;
        }
        else if (context instanceof ZoomActivity) {
            mMode = ControlMode.ZOOM;
        }
        mContext = context;
    }


    public GLTouchGestureListener(DisplayActivity context, ZoomState state) {
        if (context instanceof PTZActivity) {
            mMode = ControlMode.PTZ;
        }
        else if (context instanceof ZoomActivity) {
            mMode = ControlMode.ZOOM;
        }
        mContext = context;
        mState = state;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true from onDown is needed for GestureDetector to deliver the rest of the
        // gesture, such as scroll and fling.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                    float velocityY) {
        // Acts only in plain mode and when the horizontal travel exceeds 150 pixels; a rightward
        // swipe goes to the previous visual and a leftward swipe to the next one.
        if (		mMode == ControlMode.NONE &&
                        Math.abs(e1.getX() - e2.getX()) > 150) {
            if (e1.getX() < e2.getX()) {
                mContext.gotoNextVisual(m_nNowDivide, --m_nNowVisualID);
            }else {
                mContext.gotoNextVisual(m_nNowDivide, ++m_nNowVisualID);
            }
            // When returning from a smaller layout, the previous visual is the group containing
            // the current one. Example: previous divide 4, current 1, visual 6 → 6/4 = 1.
            if (m_nPrevDivide > m_nNowDivide)
            {
                m_nPrevVisualID = m_nNowVisualID / m_nPrevDivide;
            }
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        if (mMode == ControlMode.PTZ) {
            mPTZMoving = true;
            Event event = ((PTZActivity) mContext).getEvent();
            if (event != null) {
                // Normalise the scroll into a unit direction, inverted for the camera
                float distance = (float) Math.sqrt(distanceX*distanceX+distanceY*distanceY);
                float dx = distanceX / distance;
                float dy = distanceY / distance;
                dx = -dx;
                dy = -dy;
                Message msg = Message.obtain();
                msg.what = Event.PEERPTZ_MOVE;
                msg.obj = new PointF(dx, dy);
                event.sendMessage(msg);
            }
        }
        else if (mMode == ControlMode.ZOOM) {
            if (mState != null) {
                // Converts screen pixels into zoom-view units. Example: a view 960 wide out of a
                // 1920-wide picture turns a 100-pixel drag into 50.
                float dx = distanceX / mState.getZoomDimension().width * mState.getZoomView().width();
                float dy = distanceY / mState.getZoomDimension().height * mState.getZoomView().height();
                mState.setZoomViewPanTile(dx, dy);
            }
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (mMode == ControlMode.ZOOM) {
            return true;
        }
        else if (mMode == ControlMode.PTZ) {
            mContext.goPTZForUTC();
        }
        else {
            // A tap inside a cell shows that channel at 1x1; a tap outside every cell returns to
            // the previous layout if it differs.
            int ch;
            if (mContext != null)
            {
                if ((ch = mContext.getOnTouchChannel((int)e.getX(), (int)e.getY())) >= 0) {
                    mContext.gotoNextVisual(1, ch);
                }
                else {
                    if (m_nPrevDivide != m_nNowDivide)
                    {
                        mContext.gotoNextVisual(m_nPrevDivide, m_nPrevVisualID);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (mMode == ControlMode.ZOOM) {
            return true;
        }
        // Only landscape toggles the action bar and panel visibility; portrait ignores single
        // taps.
        Resources resource = mContext.getResources();
        if (resource.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            android.view.View action = mContext.findViewById(R.id.actionbar);
            android.view.View panel = mContext.findViewById(R.id.panel);
            if (action != null) {
                action.setVisibility(action.getVisibility() == android.view.View.VISIBLE? android.view.View.INVISIBLE : android.view.View.VISIBLE);
            }
            if (panel != null) {
                panel.setVisibility(panel.getVisibility() == android.view.View.VISIBLE? android.view.View.INVISIBLE : android.view.View.VISIBLE);
            }

        }
        return true;
    }

    @Override
    public boolean onTouch(android.view.View v, MotionEvent event) {
        // Ignores events unless a PTZ drag is under way; on finger up, it sends one stop and
        // consumes that event. Returning false otherwise lets onTouchEvent feed the detectors.
        if (mMode == ControlMode.PTZ) {
            if (!mPTZMoving) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mPTZMoving = false;
                mContext.getEvent().sendEmptyMessage(Event.PEERPTZ_STOP);
                return true;
            }
        }
        return false;
    }

    public void setZoomState(ZoomState state) {
        mState = state;
    }
    
    public ZoomState getZoomState() {
    	return mState;
    }
}

/*
 * Shows the peer's video channels in a SurfaceView that a NativeGLRender draws into. Surface
 * callbacks go to the renderer. surfaceCreated builds the Visuals grid from the peer's channel
 * count and the preference's divide, then hands this view to the media dispatcher. doRender
 * redraws the grid lines when the layout changed, the surface was recreated or a previous draw
 * failed, and then requests a frame. Touches reach GLTouchGestureListener; in zoom mode they also
 * reach a scale detector. Both edit one shared ZoomState, and this panel observes that state to
 * re-render.
 */
package bridavex.swiftconnection;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.locks.ReentrantLock;

import bridavex.swiftconnection.Native.PeerSDK.Peer.Channel.PeerChannel;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Peer;
import bridavex.swiftconnection.Type.Size;

public class GLPanel extends SurfaceView implements SurfaceHolder.Callback, Observer {
    public static final String TAG = "__GLPanel__";
    public static final int RENDER = 0x60;

    protected DisplayActivity mContext;

    protected NativeGLRender mRender;

    protected GestureDetector mTouchDetector;
    protected GLTouchGestureListener mTouchGestureListener;
    protected ScaleGestureDetector mZoomScaleDetector;
    protected GLScaleGestureListener mZoomScaleGestureListener;

    protected Visuals mVisuals;

    /**
     * Draws the separator lines between grid cells for the current visual.
     */
    protected SimpleVisualDrawing mDrawing = new SimpleVisualDrawing();
    protected boolean mZoom = false;

    /**
     * Held while nextVisual switches the visual, so two switches do not interleave.
     */
    final ReentrantLock mLock = new ReentrantLock();
    long mUpdate = 0L;
    int mUpdateI = 0;
    boolean mHasFocus = false;

    public boolean mIsFirstRender = false;

    /**
     * Starts true so the first doRender draws lines; it stays true while drawLine keeps returning
     * false, so the draw is retried.
     */
    private boolean mNeedDrawLine = true;
    /**
     * Divide the lines were last drawn for; 0 never equals a real divide, so it forces a redraw.
     */
    private int m_nDivide = 0;
    /**
     * Set whenever the surface is created or resized, because the old lines are gone.
     */
    private boolean m_bMustDrawLine = false;

    public GLPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = (DisplayActivity)context;
        mRender = new NativeGLRender(this, context);
        mTouchGestureListener = new GLTouchGestureListener(mContext);
        mTouchDetector = new GestureDetector(mContext, mTouchGestureListener);
        getHolder().addCallback(this);
        // If onTouch returns true (the PTZ release), Android skips onTouchEvent for that event, so
        // the gesture detector does not see it.
        setOnTouchListener(mTouchGestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pinch events feed the scale detector only in zoom mode; the tap/scroll detector sees
        // every event.
        if (mZoom) {
            mZoomScaleDetector.onTouchEvent(event);
        }
        return (mTouchDetector != null? mTouchDetector.onTouchEvent(event) : false);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // A new surface has no lines, and resetting m_nDivide to 0 makes the next doRender redraw
        // them.
        m_bMustDrawLine = true;
        m_nDivide = 0;

        System.gc();

        Log.i(TAG, "surfaceCreated");
        // The renderer gets the surface first, so it has it even when the setup below returns
        // early.
        mRender.onSurfaceCreated(holder);

        if (mContext.getEvent() == null) {
            Log.w(TAG, "surfaceCreated, context's Event is null");
            return;
        }
        if (mContext.getMediaDispatcher() == null) {
            Log.w(TAG, "surfaceCreated, context's MediaDispatcher is null");
            return;
        }
        final BridaVexApplication app = ((BridaVexApplication)mContext.getApplication());
        Peer peer = app.getPeer();

        // While the peer is missing or the activity is still preparing, the first-render flag is
        // cleared and no layout is built.
        if (	peer == null ||
                mContext.Preparing() ) {
            Log.w(TAG, "surfaceCreated, peer is not ready yet");
            reset();
            return;
        }
        PeerChannel[] channels = peer.getChannels();
        if (	channels == null ||
                channels.length == 0 ) {
            return;
        }

        final Preference preference = mContext.getPreference();
        Log.i(TAG, "onSurfaceCreated");
        initializeVisual(channels.length, preference.getDivide(), preference.getVideoChbits());
        Log.i(TAG, "onSurfaceCreated__");

        // The dispatcher receives this view only after mVisuals exists for it to render into.
        mContext.getMediaDispatcher().setGLView(GLPanel.this);

        // A zoom screen shows a single channel, so a multi-cell divide is switched to 1x1 at
        // visual 0.
        if (mZoom) {
            if (preference.getDivide() > 1) {
                nextVisual(1, 0);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mRender.onSurfaceChanged(holder, width, height);
        m_bMustDrawLine = true;

        Log.i(TAG, "width");
        Log.i(TAG, Integer.toString(width));
        Log.i(TAG, "height");
        Log.i(TAG, Integer.toString(height));

        // The zoom state is created only once, covering the whole surface, which means no zoom;
        // later resizes keep the existing state.
        if (mZoom) {
            if (mZoomState == null) {
                Rect zoomView = new Rect(0, 0, getWidth(), getHeight());
                Size zoomDimension = new Size(getWidth(), getHeight());
                setZoomState(new ZoomState(zoomView, zoomDimension));
            }
            if (mZoomScaleDetector == null) {
                mZoomScaleGestureListener = new GLScaleGestureListener(mContext, mZoomState);
                mZoomScaleDetector = new ScaleGestureDetector(mContext, mZoomScaleGestureListener);
            }
            // The touch listener shares the same ZoomState, so pans and pinches both edit one view
            // rectangle.
            mTouchGestureListener.setZoomState(mZoomState);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mRender.onSurfaceDestroyed(holder);
        if (mContext.getEvent() == null){
            Log.i(TAG,"context get events is null");
        }
    }

    public void reset() {
        synchronized (this) {
            mIsFirstRender = false;
        }
    }

    public NativeGLRender getRender() {
        return mRender;
    }

    public void doRender() {
        int nDivide = mContext.getPreference().getDivide();

        // Redraws when the divide differs from the last drawn one, or a flag is set. Example:
        // preference divide 9 and m_nDivide 4 → draw, then m_nDivide becomes 9. A failed draw
        // leaves mNeedDrawLine true for the next frame.
        if ((mContext.getPreference() != null && m_nDivide != nDivide) || 
        		m_bMustDrawLine || mNeedDrawLine)
        {
        	try 
        	{
        		mNeedDrawLine = !drawLine();
        		m_nDivide = nDivide;
        		m_bMustDrawLine = false;
        		Log.i(TAG, "draw line");
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
        }

        // A frame is requested on every call, whether or not lines were drawn.
        mRender.requestRender();
    }

    /**
     * divide is the total cell count: 1, 4, 9 and 16 select 1x1 up to 4x4; any other value is only
     * logged. This form steps to the next visual without naming one.
     */
    public void nextVisual(int divide) {
        if (mVisuals == null) {
            Log.i(TAG, "nextVisual: visuals is null.... -_-");
            return;
        }
        mLock.lock();

        // Compares with the preference's divide, so the preference must still hold the old layout;
        // a change flags the lines, and doRender clears the flag.
        DecideDrawLine(divide);
        switch (divide) {
            case 1:
                mVisuals.next1x1Visual();
                break;
            case 4:
                mVisuals.next2x2Visual();
                break;
            case 9:
                mVisuals.next3x3Visual();
                break;
            case 16:
                mVisuals.next4x4Visual();
                break;
            default:
                Log.i(TAG, "Upsupported divide: " + divide);
        }
        mLock.unlock();
    }

    /**
     * Same mapping as nextVisual(int), but it jumps to the given visualID.
     */
    public void nextVisual(int divide, int visualID) {
        if (mVisuals == null) {
			return;
		}
        mLock.lock();

        DecideDrawLine(divide);

        switch (divide) {
            case 1:
                mVisuals.next1x1Visual(visualID);
                break;
            case 4:
                mVisuals.next2x2Visual(visualID);
                break;
            case 9:
                mVisuals.next3x3Visual(visualID);
                break;
            case 16:
                mVisuals.next4x4Visual(visualID);
                break;
            default:
                Log.i(TAG, "Upsupported divide: " + divide);
        }
        mLock.unlock();
    }

    protected void DecideDrawLine(int divide) 
    {
        Preference preference = mContext.getPreference();
        mNeedDrawLine = mNeedDrawLine || divide != preference.getDivide() ;
    }
    
    /**
     * Previous and current divide are both set to the new divide, so a double-tap finds no earlier
     * layout to return to. The grid uses the current screen orientation.
     */
    public void initializeVisual(int channelCount, int divide, int lastvideoChbits) {
        Log.i(TAG, mContext.getLocalClassName() + ": initializeVisual, channel count=" + channelCount + ", divide=" + divide);
        synchronized (this) {
        	mTouchGestureListener.m_nNowDivide = divide;
        	mTouchGestureListener.m_nPrevDivide = divide;
            mVisuals = new Visuals(mContext, this, channelCount,  getResources().getConfiguration().orientation, divide, lastvideoChbits);
            mNeedDrawLine = true;
        }
    }

    public Visuals getVisuals() {
        return mVisuals;
    }

    /**
     * Returns the channel of the cell that contains the point, or -1. The point is shifted by the
     * viewport origin. Example: viewport X 10 and touch x 110 give px 100, which lies inside a
     * cell at X 0 with width 200. The bounds are strict, so points on cell edges miss.
     */
    public int getTouchChannel(int divide, int visualID, int x, int y) {
        try {
            if (mVisuals == null || mRender == null) {
                return -1;
            }
            View[] views = mVisuals.getView(divide, visualID);
            for (int i = 0; i < views.length; ++i) {
                int px = x - mRender.getViewPortX();
                int py = y - mRender.getViewPortY();
                int vl = views[i].X(), vr = vl + views[i].Width();
                int vt = views[i].Y(), vb = vt + views[i].Height();
                if (px > vl && px < vr && py > vt && py < vb) {
                    return views[i].Channel();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public void clean() {
        mRender.flush();
    }

    public boolean drawLine() {
        // Returns false when there is no drawing object, which keeps mNeedDrawLine set.
        return mDrawing != null? mDrawing.draw(mRender, mVisuals.getVisual()) : false;
    }

    public void setZoomable(boolean zoom) {
        mZoom = zoom;
    }

    public boolean isZoomable() {
        return mZoom;
    }

    /**
     * The observer moves from the old state to the new one, so only the current state triggers
     * update().
     */
    public void setZoomState(ZoomState state) {
            if (mZoomState != null) {
                    mZoomState.deleteObserver(this);
            }

            mZoomState = state;
            mZoomState.addObserver(this);
    }

    public ZoomState getZoomState() {
            return mZoomState;
    }

    /**
     * Observer callback: every notification from the ZoomState requests a new frame.
     */
    public void update(Observable arg0, Object arg1) {
       mRender.requestRender();
    }

    public Size zoomDimension() {
            return mZoomState.getZoomDimension();
    }

    public RectF zoomView() {
            return mZoomState.getZoomView();
    }

    /** Zooms back out to the whole picture. */
    public void DoResetZoomView() {
            // Does nothing until surfaceChanged has created a zoom state in zoom mode.
            if (mZoomState != null) {
                    Size dimension = mZoomState.getZoomDimension();
                    mZoomState.setZoomView(0, 0, dimension.width, dimension.height);
            }
    }

    public void DoSnapshot(ICatchScreenshotConfig screenshotConf)
    {
            mRender.DoSnapShot(screenshotConf);
    }
    /**
     * The previous divide and visual are recorded only on a real divide change, so a double-tap
     * can go back to them. The visual ID comes from the preference, so the preference must be
     * updated first.
     */
    public void SetTouchHandlerDivide(int nNowDivide)
    {
    	if(mTouchGestureListener.m_nNowDivide != nNowDivide) 
		{
			mTouchGestureListener.m_nPrevDivide = mTouchGestureListener.m_nNowDivide;
			mTouchGestureListener.m_nPrevVisualID = mTouchGestureListener.m_nNowVisualID;
		}
		
		mTouchGestureListener.m_nNowDivide = nNowDivide;
		mTouchGestureListener.m_nNowVisualID = mContext.getPreference().getVisualID();
    }

    private ZoomState mZoomState;
    /**
     * Clears both line flags while paused; doRender still redraws if the divide no longer matches
     * m_nDivide.
     */
    void OnAppPaused(){
        m_bMustDrawLine = false;
        mNeedDrawLine = false;
    }
}

/*
 * Fragment for the virtual mouse screen: left and right buttons send clicks, and a draggable
 * cursor inside a circular pad sends direction moves. The inner detector moves the cursor view
 * with the finger, clamped to the pad, and reports the direction from the cursor's rest centre to
 * its current centre. The listener in initMouseBall turns changes of direction into moveStart and
 * the release into moveEnd, both posted through m_handler with a 10 ms delay. m_direction is the
 * state they share, and it is Direction.None while no move is active.
 */
package bridavex.swiftconnection.remote;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import bridavex.swiftconnection.R;
import bridavex.swiftconnection.VirtualControlActivity;

public class RemoteMousePage extends Fragment {

    private RemoteMouse m_remoteControl;
    View mMouse;
    View mCursor;
    View mLeftBtn;
    View mRightBtn;

    /**
     * Bound to the looper of the thread that creates the fragment, so posted sends run there.
     */
    private Handler m_handler = new Handler();
    /**
     * Last direction sent with moveStart; None means no move is in progress, which is also what
     * makes the first onScroll of a drag send a start.
     */
    private Direction m_direction = Direction.None;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // As in RemoteIRPage, the host must be a VirtualControlActivity or this cast throws.
        VirtualControlActivity activity = (VirtualControlActivity) getActivity();
        String host = activity.getDVRInfo("host");
        String port = activity.getDVRInfo("port");
        String user = activity.getDVRInfo("user");
        String password = activity.getDVRInfo("password");

        String baseUrl = "http://" + host + ":" + port;

        m_remoteControl = new RemoteMouse(baseUrl, user, password);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_mouse, container, false);

        mMouse = rootView.findViewById(R.id.mouse_circle_bg);
        mCursor = rootView.findViewById(R.id.mouse_cursor);

        mLeftBtn = rootView.findViewById(R.id.mouse_btn_left);
        mRightBtn = rootView.findViewById(R.id.mouse_btn_right);

        // These attach listeners to the views found above, so they must run after the findViewById
        // calls.
        initLeftButton();
        initRightButton();
        initMouseBall();

        return rootView;
    }

    private void initLeftButton() {
        mLeftBtn.setOnClickListener(view -> {
            m_remoteControl.click(MouseClick.LeftClick);
        });
    }

    private void initRightButton() {
        mRightBtn.setOnClickListener(view -> {
            m_remoteControl.click(MouseClick.RightClick);
        });
    }

    private void initMouseBall() {
        MouseBallScrollGestureDetector detector = new MouseBallScrollGestureDetector(getActivity());
        detector.setOnMouseGestureMoveListener(new OnMouseGestureMoveListener() {
            @Override
            public void onScroll(Direction direction) {
                // Repeated move events in the same sector send nothing; only a change of sector
                // sends a new moveStart, and no moveEnd is sent for the sector left behind.
                if (m_direction != direction) {
                    m_direction = direction;
                    m_handler.postDelayed(
                            () -> m_remoteControl.moveStart(direction)
                            , 10);
                }
            }

            @Override
            public void onScrollStop() {
                // Copied before the reset below, because the posted lambda runs later, when
                // m_direction is already None.
                Direction direction = m_direction;
                m_handler.postDelayed(
                        () -> m_remoteControl.moveEnd(direction)
                        , 10);
                m_direction = Direction.None;
            }
        });

        mCursor.setOnTouchListener((v, event) -> {
            // performClick keeps accessibility click handling in step with this custom touch
            // handling; the detector's return value decides whether the touch is consumed.
            v.performClick();
            return detector.onTouchEvent(event);
        });
    }

    /**
     * Tracks a drag on the cursor view in screen coordinates; the three rects are filled once, on
     * the first ACTION_DOWN, so they keep the layout as it was at first touch and rC keeps the
     * cursor's rest position.
     */
    private class MouseBallScrollGestureDetector {

        private Rect rC = new Rect();//mCursor
        private Rect rM = new Rect();//mMouse
        private Rect r = new Rect();//full layout

        /**
         * Half the cursor's width and height, so positioning with them puts the cursor's centre,
         * not its corner, under the finger.
         */
        float offsetX;
        float offsetY;

        /**
         * Set by any move and cleared on down, so a tap with no movement sends no stop.
         */
        private boolean mMoving;

        private GestureDetector m_gestureDetector;
        private OnMouseGestureMoveListener m_gestureMoveListener;

        MouseBallScrollGestureDetector(Context context) {
            m_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            });
        }

        boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The isEmpty checks make this lazy: the views have screen bounds only after
                    // layout, and later touches reuse the first values.
                    if (r.isEmpty()) getView().getGlobalVisibleRect(r);
                    if (rC.isEmpty()) {
                        mCursor.getGlobalVisibleRect(rC);
                        offsetX = rC.width() / 2.0f;
                        offsetY = rC.height() / 2.0f;
                    }
                    if (rM.isEmpty()) mMouse.getGlobalVisibleRect(rM);
                    //place the cursor under the touch point, clamped to the mouse area
                    mCursor.setX(cvt(rM.left, rM.right, event.getRawX(), offsetX + r.left));
                    mCursor.setY(cvt(rM.top, rM.bottom, event.getRawY(), offsetY + r.top));
                    mMoving = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    mCursor.setX(cvt(rM.left, rM.right, event.getRawX(), offsetX + r.left));
                    mCursor.setY(cvt(rM.top, rM.bottom, event.getRawY(), offsetY + r.top));

                    // getLocationOnScreen gives the cursor's top-left; adding the offsets,
                    // truncated to whole pixels, gives its centre, which is compared with the rest
                    // centre from rC.
                    int[] co = new int[2];
                    mCursor.getLocationOnScreen(co);
                    co[0] += offsetX;
                    co[1] += offsetY;
                    Direction direction = determineDirection(rC.centerX(), rC.centerY(), co[0], co[1]);

                    if (m_gestureMoveListener != null)
                        m_gestureMoveListener.onScroll(direction);

                    mMoving = true;
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mMoving) {
                        if (m_gestureMoveListener != null) m_gestureMoveListener.onScrollStop();
                    }
                    // Snaps the cursor back to its rest position, converted from screen
                    // coordinates to ones measured from the fragment's root view.
                    mCursor.setX(rC.left - r.left);
                    mCursor.setY(rC.top  - r.top);
                    return true;
            }

            // Other actions, such as secondary-pointer events, go to a GestureDetector whose
            // listener overrides nothing.
            return m_gestureDetector.onTouchEvent(event);
        }

        void setOnMouseGestureMoveListener(OnMouseGestureMoveListener listener) {
            m_gestureMoveListener = listener;
        }

        /**
         * Clamps val into [min, max], then subtracts offset. Example: pad left 100 and right 500,
         * finger at raw x 50, offsetX 20 and r.left 0: 50 clamps to 100 and the cursor's x becomes
         * 80, so its centre sits on the pad's edge.
         */
        float cvt(float min, float max, float val, float offset) {
            float v = val < min ? min : val > max ? max : val;
            return v - offset;
        }
    }

    /**
     * y1 - y2 flips the screen's downward y so that up is positive. Each direction owns a
     * 45-degree sector centred on a multiple of 45, and an angle on a boundary goes to the
     * lower-angle sector. Example: centre (200,200), cursor (250,150): atan2(50,50) is 45 degrees,
     * RightUp; cursor (200,260): atan2(-60,0) is -90, plus 360 gives 270, Down. Every angle falls
     * in some sector, so None is never returned.
     */
    private Direction determineDirection(float x1, float y1, float x2, float y2) {
        // Angle counter-clockwise from the 3 o'clock position: 0 = right, 90 = up, 180 = left, 270 = down
        //x1, у1 - координаты центра кольца
        //x2, у2 - координаты курсора мыши

        double angle = Math.atan2(y1 - y2, x2 - x1) * 180 / Math.PI;
        if (angle < 0) {
            angle += 360;
        }
        Direction direction = Direction.None;
        if (angle > 337.5 || angle <= 22.5) {
            direction = Direction.Right;
        } else if (angle <= 67.5) {
            direction = Direction.RightUp;
        } else if (angle <= 112.5) {
            direction = Direction.Up;
        } else if (angle <= 157.5) {
            direction = Direction.LeftUp;
        } else if (angle <= 202.5) {
            direction = Direction.Left;
        } else if (angle <= 247.5) {
            direction = Direction.LeftDown;
        } else if (angle <= 292.5) {
            direction = Direction.Down;
        } else if (angle <= 337.5) {
            direction = Direction.RightDown;
        }
        return direction;
    }

    /**
     * The detector calls onScroll on every move event and onScrollStop once on up or cancel, only
     * if a move occurred.
     */
    private interface OnMouseGestureMoveListener {
        void onScroll(Direction direction);//отсылка направления движения мыши

        void onScrollStop();//отсылаем остановку движения мыши
    }

}

/*
 * Runs a background thread with its own Looper, so that peer, stream, PTZ and relay commands are
 * handled off the caller's thread. The constructor starts the thread, and run() creates the
 * Handler under this object's monitor and then wakes any waiting callers. sendMessage,
 * sendEmptyMessage and release block until that Handler exists. Queued messages are then passed,
 * in order, to the subclass's HandleMessage on the worker thread. The Peer is shared through the
 * application object, and disposal also goes through the application.
 */
package bridavex.swiftconnection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import bridavex.swiftconnection.Native.PeerSDK.Peer.Peer;

/**
 * Subclasses implement HandleMessage, which always runs on this worker thread and never on the
 * sender's thread.
 */
abstract class Event extends Thread {
    public static final String TAG = "__Event__";

    // Peer
    public static final int PEER_CREATE_AND_CONNECT = 16;
    /**
     * The constants in this class are Message.what codes; the meaning of each one comes from the
     * subclass's HandleMessage.
     */
    public static final int PEER_INIT_AND_CONNECT = 17;
    public static final int PEER_INIT_FOR_BACKUP = 18;
    public static final int PEER_INIT = 19;
    public static final int PEER_GET_LOGLIST = 20;
    public static final int PEER_NOTIFICATION_ISREGISTERED = 21;
    public static final int PEER_NOTIFICATION_ENABLE = 22;
    public static final int PEER_NOTIFICATION_IS_SUPPORTED = 23;
    public static final int PEER_DISCONNECT  = 24;

    //ONVPeer
    public static final int ONVPEER_CREATE_AND_CONNECT = 25;

    // Stream
    public static final int PEERSTREAM_CREATE_LIVESTREAM = 34;
    public static final int PEERSTREAM_CREATE_RECORDSTREAM = 35;
    public static final int PEERSTREAM_SET_ACTIVE = 36;
    public static final int PEERSTREAM_SET_CHANNELS_MASK = 37;
    public static final int PEERSTREAM_START = 38;
    public static final int PEERSTREAM_PLAY = 39;
    public static final int PEERSTREAM_PAUSE = 40;
    public static final int PEERSTREAM_STEP = 41;
    public static final int PEERSTREAM_SET_SPEED = 44;
    public static final int PEERSTREAM_BACKUP_CALCULATE_REQUIREDSPACE = 45;
    public static final int PEERSTREAM_BACKUP_DOWNLOAD = 46;

    // Native object release
    public static final int PEER_NATIVEOBJECT_RELEASE = 64;

    // Relay
    public static final int PEERRELAY_ACTIVATE = 96;
    public static final int PEERRELAY_SWITCH = 97;

    // PTZ
    public static final int PEERPTZ_MOVE = 80;
    public static final int PEERPTZ_ZOOMIN = 81;
    public static final int PEERPTZ_ZOOMOUT = 82;
    public static final int PEERPTZ_IRISOPEN = 83;
    public static final int PEERPTZ_IRISCLOSE = 84;
    public static final int PEERPTZ_FOCUSIN = 85;
    public static final int PEERPTZ_FOCUSOUT = 86;
    public static final int PEERPTZ_GOPRESET = 87; 
    public static final int PEERPTZ_SETPRESET = 88; 
    /**
     * Sent as an empty message when the finger lifts after a PTZ drag; PEERPTZ_MOVE instead
     * carries a PointF unit direction in obj.
     */
    public static final int PEERPTZ_STOP = 89; 

    /**
     * Holds the application's shared Peer; it stays null until InitPeer or setPeerObject runs.
     */
    Peer mPeer = null;
    boolean mPeerNotDispose = false;

    public abstract void HandleMessage (Message msg);

    protected DisplayActivity mContext;

    /**
     * The context must be a DisplayActivity, or the cast throws. The thread starts at once, so
     * mHandler can still be null when this returns, and mPeer stays null.
     */
    Event(Context context) {
        mContext = (DisplayActivity) context;
        start();
    }

    /**
     * Fetches the peer before start(), so HandleMessage already sees mPeer from its first message.
     */
    Event(Context context, boolean PeerNotDispose) {
        mContext = (DisplayActivity) context;
        mPeerNotDispose = PeerNotDispose;
        InitPeer();
        start();
    }

    protected void InitPeer() {
        BridaVexApplication app = ((BridaVexApplication)mContext.getApplication());
        mPeer = app.getPeer();
    }

    @Override
    public void run(){
        // The Looper must be prepared before the Handler is built, because a Handler made without
        // an explicit Looper binds to the current thread's Looper.
        Looper.prepare();
        // The Handler is assigned and notifyAll is called under the same monitor that waiters use,
        // so a blocked sender wakes only after mHandler is set.
        synchronized (this) {
            mHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    HandleMessage(msg);
                    // Returning true marks the message as consumed, so Handler.handleMessage is
                    // not called as well.
                    return true;
                }
            });
            notifyAll();
        }

        try{
            // Blocks until release() quits the Looper; an exception thrown here is printed, and
            // then the thread ends.
            Looper.loop();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does the same as InitPeer, but publicly, so callers can pick up the application's peer again
     * after it has been replaced.
     */
    public void setPeerObject() {
        BridaVexApplication app = ((BridaVexApplication)mContext.getApplication());
        mPeer = app.getPeer();
    }

    Handler getHandler() {
        return mHandler;
    }
    /**
     * Waits for run() to publish the Handler and then only enqueues the message; HandleMessage
     * processes it later, in order.
     */
    public void sendMessage(Message msg) {
        synchronized (this) {
            if (mHandler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                        e.printStackTrace();
                }
            }
        }
        mHandler.sendMessage(msg);
    }
    public void sendEmptyMessage(int what) {
        synchronized (this) {
            if (mHandler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                        e.printStackTrace();
                }
            }
        }
        mHandler.sendEmptyMessage(what);
    }
    /**
     * Asks the application to dispose its peer only when this event holds one; mPeer itself is not
     * cleared here.
     */
    protected void DisposePeer() {
        if (mPeer != null) {
            BridaVexApplication app = ((BridaVexApplication)mContext.getApplication());
            app.disposePeer();
        }
    }

    /**
     * Quits this thread's Looper before the application disposes everything, so that no queued
     * command runs against freed objects.
     */
    public  void DisposePeerAndSelf() {
        release();
        BridaVexApplication app = ((BridaVexApplication)mContext.getApplication());
        app.disposeAll();
    }

    public  void release() {
        synchronized (this) {
            // Right after construction, run() may not have created the handler yet.
            if (mHandler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                        e.printStackTrace();
                }
            }
            // Quitting makes Looper.loop return, so run() finishes; messages still pending are
            // discarded.
            if(mHandler != null)
                 mHandler.getLooper().quit();
        }
    }

    public Peer Peer() {
        return mPeer;
    }

    /**
     * Written once by run() on the worker thread, inside the synchronized block.
     */
    protected Handler mHandler;
};

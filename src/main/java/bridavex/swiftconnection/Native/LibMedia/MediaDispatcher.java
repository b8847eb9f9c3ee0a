/*
 * Connects decoded media to display and playback by handing Java-allocated buffers, a GLPanel and
 * an AudioRender to native code at construction. Callers can then change the view, the audio
 * render or the HQ channel through native setters. They can also register decode listeners whose
 * callbacks receive this dispatcher, and they call release to free native state.
 */
package bridavex.swiftconnection.Native.LibMedia;

import bridavex.swiftconnection.AudioRender;
import bridavex.swiftconnection.GLPanel;
import bridavex.swiftconnection.Native.NativeObject;
import bridavex.swiftconnection.Native.PeerSDK.Type.DateTime;

public class MediaDispatcher extends NativeObject {
    public static final String TAG="__MediaDispatcher__";

    byte[][][] mVideoBuffer;
    byte[] mAudioBuffer;
    public MediaDispatcher(int streamCount, int coreCount, GLPanel glView, AudioRender audioRender) {
        // Each stream gets one row of three byte-array slots, left null here. For example, a
        // streamCount of 2 gives 2 x 3 = 6 empty slots passed to nativeInit.
        mVideoBuffer = new byte[streamCount][3][];
        mAudioBuffer = new byte[8192];
        // The arrays are allocated before this call because nativeInit receives them as arguments,
        // and the fields keep the same array objects reachable from Java.
        nativeInit(streamCount, coreCount, mVideoBuffer, glView, mAudioBuffer, audioRender);
    }

    public native DateTime getVideoTimeStamp(int streamType);
    protected native void nativeInit(int streamCount, int coreCount, byte[][][] videoBuffer, GLPanel glView, byte[] audioBuffer, AudioRender audioRender);
    @Override
    protected native void nativeRelease();
    public void release() { nativeRelease(); }

    public native void setGLView(GLPanel glView);
    public native void setHQ(int channel);
    //--------------------------------------------------- video decode event listener ---------------------------------------------------
    public interface  VideoDecodeEventListener{ void onVideoDecode(MediaDispatcher mediaDispatcher); }
    protected VideoDecodeEventListener mVideoDecodeEventListener;
    public void setVideoDecodeEventListener(VideoDecodeEventListener listener){
        // The field is set before the native registration call, so Java keeps its own reference to
        // the listener; the audio setter below follows the same order.
        mVideoDecodeEventListener = listener;
        addVideoDecodeEventListener(listener);
    }
    protected native void addVideoDecodeEventListener(VideoDecodeEventListener listener);
    //---------------------------------------------------- audio decode event listener ---------------------------------------------------
    public interface  AudioDecodeEventListener{ void onAudioDecode(MediaDispatcher mediaDispatcher); }
    protected AudioDecodeEventListener mAudioDecodeEventListener;
    public void setAudioDecodeEventListener(AudioDecodeEventListener listener){
        mAudioDecodeEventListener = listener;
        addAudioDecodeEventListener(listener);
    }
    protected native void addAudioDecodeEventListener(AudioDecodeEventListener listener);
    //---------------------------------------------------- audio render ---------------------------------------------------
    public native void setAudioRender(AudioRender audioRender);
}

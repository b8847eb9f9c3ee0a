/*
 * Base class for native-backed objects that report events through listeners. Each public setter
 * stores the listener in its protected field and then calls a matching protected add hook. Here
 * every hook, and nativeRelease, has an empty body, so registration only reaches native code where
 * a subclass overrides the hook. Calling a setter again replaces the stored listener, and passing
 * null stores null and also passes null to the hook.
 */
package bridavex.swiftconnection.Native;

import bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Args.CompletedEventArgs;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Args.ErrorOccurredEventArgs;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Args.ProgressChangedEventArgs;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Args.VideoLossChangedEventArgs;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Args.VideoMotionChangedEventArgs;

public class NativeBaseObject extends NativeObject
{
    //事件
    protected VideoArrivedEventListener mVideoArrivedEventListener;//Video到达事件
    protected AudioArrivedEventListener mAudioArrivedEventListener;//Audio到达事件
    protected BackupProgressChangedListener mBackupProgressChangedListener;//备份进度变化事件
    protected CompletedListener mCompletedListener; //完成事件
    protected VideoLossChangedListener mVideoLossChangedListener;//视频丢失变化事件
    protected VideoMotionChangedListener mVideoMotionChangedListener;//视频移动变化事件
    protected ErrorOccurredListener mErrorOccurredListener;//错误发生事件
    /**
     * The constructor is protected, so instances are created by subclasses or from within this
     * package.
     */
    protected NativeBaseObject() {
    }
    //========================================================================================================================
    //------------------------------------- default no-op hooks, overridden by subclasses -------------------------------------
    @Override
    protected void nativeRelease() {}
    /**
     * The default hook bodies are empty. Peer overrides only the error, video-loss and
     * video-motion hooks with native methods, so on a Peer the video-arrived, audio-arrived,
     * backup-progress and completed setters only set the field.
     */
    protected void addVideoArrivedEventListener(VideoArrivedEventListener listener) {}
    protected void addAudioArrivedEventListener(AudioArrivedEventListener listener) {}
    protected void addBackupProgressChangedListener(BackupProgressChangedListener listener) {}
    protected void addCompletedListener(CompletedListener listener) {}
    protected void addVideoLossChangedListener(VideoLossChangedListener listener) {}
    protected void addVideoMotionChangedListener(VideoMotionChangedListener listener) {}
    protected void addErrorOccurredListener(ErrorOccurredListener listener) {}
    //========================================================================================================================
    //--------------------------------------------------- video arrived event listener ---------------------------------------------------
    public interface VideoArrivedEventListener {
        void onVideoArrived(NativeBaseObject sender);
    }
    /**
     * All seven setters share this pattern: assign the field first, then call the hook, so an
     * overriding hook sees the field already updated.
     */
    public void setVideoArrivedEventListener(VideoArrivedEventListener listener){
        mVideoArrivedEventListener = listener;
        addVideoArrivedEventListener(listener);
    }
    //--------------------------------------------------- audio arrived event listener ---------------------------------------------------
    public interface AudioArrivedEventListener {
        void onAudioArrived(NativeBaseObject sender);
    }
    public void setAudioArrivedEventListener(AudioArrivedEventListener listener){
        mAudioArrivedEventListener = listener;
        addAudioArrivedEventListener(listener);
    }
    //--------------------------------------------------- backup progress changed listener ---------------------------------------------------
    public interface BackupProgressChangedListener {
        void onProgressChanged(NativeBaseObject sender, ProgressChangedEventArgs args);
    }
    /**
     * The stored field is protected, so subclasses can read the current listener directly.
     */
    public void setBackupProgressChangedListener(BackupProgressChangedListener listener){
        mBackupProgressChangedListener = listener;
        addBackupProgressChangedListener(listener);
    }
    //--------------------------------------------------- completed listener ---------------------------------------------------
    public interface CompletedListener {
        void onCompleted(NativeBaseObject sender,CompletedEventArgs args);
    }
    /**
     * Each event holds a single listener, not a list, so registering a second completed listener
     * drops the first one from the field.
     */
    public void setCompletedListener(CompletedListener listener){
        mCompletedListener = listener;
        addCompletedListener(listener);
    }
    //--------------------------------------------------- VideoLossChanged listener ---------------------------------------------------
    public interface VideoLossChangedListener {
        void onVideoLossChanged(NativeBaseObject sender, VideoLossChangedEventArgs args);
    }
    /**
     * This setter, like the motion and error setters, reaches a native hook on a Peer; the
     * arrived, progress and completed setters do not.
     */
    public void setVideoLossChangedListener(VideoLossChangedListener listener){
        mVideoLossChangedListener = listener;
        addVideoLossChangedListener(listener);
    }
    //--------------------------------------------------- VideoMotionChanged listener ---------------------------------------------------
    public interface VideoMotionChangedListener {
        void onVideoMotionChanged(NativeBaseObject sender, VideoMotionChangedEventArgs args);
    }
    public void setVideoMotionChangedListener(VideoMotionChangedListener listener){
        mVideoMotionChangedListener = listener;
        addVideoMotionChangedListener(listener);
    }
    //--------------------------------------------------- ErrorOccurred listener ---------------------------------------------------
    public interface ErrorOccurredListener {
        void onErrorOccurred(NativeBaseObject sender, ErrorOccurredEventArgs args);
    }
    /**
     * Passing null clears the field and hands null to addErrorOccurredListener, which on a Peer is
     * native.
     */
    public void setErrorOccurredListener(ErrorOccurredListener listener){
        mErrorOccurredListener = listener;
        addErrorOccurredListener(listener);
    }
}

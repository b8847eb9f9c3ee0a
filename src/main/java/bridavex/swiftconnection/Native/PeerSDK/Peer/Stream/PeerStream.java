/*
 * Controls one native media stream: build it with a method number, attach a MediaDispatcher, then
 * start, pause, play, seek or step it and tune speed, channel masks and download limits through
 * native calls. Two public fields let Java callers record stream progress, and release hands off
 * to nativeRelease.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.Stream;

import bridavex.swiftconnection.Native.LibMedia.MediaDispatcher;
import bridavex.swiftconnection.Native.NativeBaseObject;
import bridavex.swiftconnection.Native.PeerSDK.Type.DateTime;

public class PeerStream extends NativeBaseObject {

	/**
	 * Public mutable state that callers read and set directly; connectStatus holds a
	 * StreamConntectStatus code and starts at None (0).
	 */
	public boolean firstFrameGot = false;
	public int connectStatus = StreamConntectStatus.None;

	/**
	 * An inner, non-static class, yet its fields read as StreamConntectStatus.None without any
	 * instance because they are compile-time constants.
	 */
	public class StreamConntectStatus {
		public static final int None = 0;
		public static final int Prepare = 1;
		public static final int Streaming = 2;
		public static final int Error = 3;
	}

	public void release() {
		nativeRelease();
	}

	public void deleteStreamListener() {
		deleteListener();
	}

	/**
	 * Protected, so only subclasses or classes in this package can register listeners;
	 * deleteStreamListener is the public route to deleteListener.
	 */
	protected native void addAudioArrivedEventListener(AudioArrivedEventListener e);

	protected native void addBackupProgressChangedListener(BackupProgressChangedListener e);

	protected native void addCompletedListener(CompletedListener e);

	protected native void addErrorOccurredListener(ErrorOccurredListener e);

	protected native void addVideoArrivedEventListener(VideoArrivedEventListener e);

	protected native void deleteListener();

	public native void setDispatcher(MediaDispatcher dispatcher);

	public native boolean dispose();

	public native boolean start();

	public native boolean pause();

	public native boolean play();

	public native boolean seek(DateTime time);

	public native boolean step();

	public native int getAvailable();

	public native double getSpeed();

	public native boolean setSpeed(double speed);

	public native boolean getCanSeek();

	public native boolean setChannelMask(int channel, int mask);

	public native int getActive();

	public native boolean setActive(int value);

	public native void doBackup(String fileFullPath, String cameraIP,String userToken);

	public native long  calculateRequiredSpace();

	public native long getDownloadRate();

	public native long getDownloadLimit();

	public native boolean setDownloadLimit(long bps);

	@Override
	protected native void nativeRelease();

	public PeerStream(int nMethod) {

		nativeInit(nMethod);
	}
	
	/**
	 * Behaves the same as PeerStream(0), passing 0 as the method.
	 */
	public PeerStream() {

		nativeInit(0);
	}

	protected native void nativeInit(int nMethod);
}

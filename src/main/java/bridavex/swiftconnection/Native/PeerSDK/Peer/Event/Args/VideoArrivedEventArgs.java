/*
 * Event payload for an arriving video frame; the encoded buffer, its length, type code, width,
 * height, channel, time and PTS are each read through a native call.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Args;

import bridavex.swiftconnection.Native.NativeObject;
import bridavex.swiftconnection.Native.PeerSDK.Type.DateTime;

public class VideoArrivedEventArgs extends NativeObject
{
	public native DateTime getTime();
	public native byte[] getBuffer();
	public native int getBufferLength();
	public native int getType();
	public native int getWidth();
	public native int getHeight();
	public native int getChannel();
	public native long getPTS();
	
	protected native void nativeRelease();
}

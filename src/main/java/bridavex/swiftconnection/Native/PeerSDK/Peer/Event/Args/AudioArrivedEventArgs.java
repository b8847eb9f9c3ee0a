/*
 * Event payload for an arriving audio frame; the time, buffer, buffer length, type code, channel
 * and PTS value are all read from native code, and nothing is held in Java fields.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Args;

import bridavex.swiftconnection.Native.NativeObject;
import bridavex.swiftconnection.Native.PeerSDK.Type.DateTime;

public class AudioArrivedEventArgs extends NativeObject
{
	// Properties
	public native DateTime getTime();
	public native byte[] getBuffer();
	public native int getBufferLength();
	public native int getType();
	public native int getChannel();
	public native long getPTS();
	
	// Native Methods
	protected native void nativeRelease();
}

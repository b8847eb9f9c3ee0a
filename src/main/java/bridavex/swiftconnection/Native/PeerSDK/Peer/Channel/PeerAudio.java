/*
 * Wraps one audio channel of a peer as a native-backed object: either constructor hands a peer's
 * native address and the channel number to nativeInit, isPresent is answered by native code, and
 * finalize calls nativeRelease when the object is collected.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.Channel;

import bridavex.swiftconnection.Native.NativeBaseObject;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Peer;

public class PeerAudio extends NativeBaseObject
{
	public final static String TAG = "__PeerAudio__";

	public PeerAudio(Peer peer, int channel)
	{
		nativeInit(peer.getNativeAddress(), channel);
	}

	public PeerAudio(long peer, int channel)
	{
		nativeInit(peer, channel);
	}

	// Properties
	public native boolean isPresent();

	// Native Methods
	protected native void nativeInit(long peer, int channel);
	protected native void nativeRelease();

	protected void finalize () throws Throwable
	{
		super.finalize();
		nativeRelease();
	}
}

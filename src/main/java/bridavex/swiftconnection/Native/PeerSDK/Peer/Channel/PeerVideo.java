/*
 * Wraps one video channel of a peer as a native-backed object: both constructors start the native
 * side from a peer address and channel number, then loss, motion, format and the channel's PTZ
 * wrapper are read through native calls.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.Channel;

import bridavex.swiftconnection.Native.NativeBaseObject;
import bridavex.swiftconnection.Native.PeerSDK.Peer.IO.PeerPTZ;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Peer;

public class PeerVideo extends NativeBaseObject
{
	public final static String TAG = "__PeerVideo__";

	public PeerVideo(Peer peer, int channel)
	{
		// Reaches the same nativeInit as the long constructor by passing the peer's native
		// address.
		nativeInit(peer.getNativeAddress(), channel);
	}

	public PeerVideo(long peer, int channel)
	{
		nativeInit(peer, channel);
	}

	// Properties
	public native boolean isLoss();
	public native boolean isMotion();
	public native int getFormat();
	public native PeerPTZ getPTZ();

	// Native Methods
	protected native void nativeInit(long peer, int channel);
	protected native void nativeRelease();

	protected void finalize () throws Throwable
	{
		super.finalize();
		// Runs after super.finalize(), so the native release follows the base class's own
		// finalization.
		nativeRelease();
	}
}

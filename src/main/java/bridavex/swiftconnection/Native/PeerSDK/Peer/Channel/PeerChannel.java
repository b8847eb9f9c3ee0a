/*
 * Native-backed view of one channel of a peer, from which its name, index and video and audio
 * wrappers are read through native calls; finalize calls nativeRelease on collection.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.Channel;

import bridavex.swiftconnection.Native.NativeBaseObject;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Peer;

public class PeerChannel extends NativeBaseObject
{
	public final static String TAG = "__PeerChannel__";

	public PeerChannel(Peer peer, int index)
	{
		// Unlike the audio and video wrappers, the Peer object itself, not its native address,
		// goes to nativeInit.
		nativeInit(peer, index);
	}

	// Properties
	public native String getName();
	public native int getIndex();
	public native PeerVideo getVideo();
	public native PeerAudio getAudio();

	// Native Methods
	protected native void nativeInit(Peer peer, int index);
	public native void nativeRelease();

	protected void finalize () throws Throwable
	{
		super.finalize();
		nativeRelease();
	}
}

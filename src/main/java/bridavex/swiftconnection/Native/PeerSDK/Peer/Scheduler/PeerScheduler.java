/*
 * Creates a native scheduler tied to a peer, passed either as a Peer object or as its native
 * address; no other methods are declared.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.Scheduler;

import bridavex.swiftconnection.Native.NativeBaseObject;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Peer;

public class PeerScheduler extends NativeBaseObject {
	public final static String TAG = "__PeerScheduler__";

	public PeerScheduler(Peer peer) {

		long p = peer.getNativeAddress();
		nativeInit(p);
	}

	public PeerScheduler(long peer) {

		nativeInit(peer);
	}

	protected native void nativeInit(long er);

	protected native void nativeRelease();
}

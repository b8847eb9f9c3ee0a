/*
 * Binds a native recorder to a peer, given as a Peer object or its native address, and reads
 * record status as an int array.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.Recorder;

import bridavex.swiftconnection.Native.NativeBaseObject;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Peer;

public class PeerRecorder extends NativeBaseObject {
	public final static String TAG = "__PeerRecorder__";

	protected native void nativeInit(long peer);

	protected native void nativeRelease();

	public PeerRecorder(Peer peer) {

		// A null peer throws NullPointerException here, before any native setup.
		long p = peer.getNativeAddress();
		nativeInit(p);
	}

	public PeerRecorder(long peer) {

		nativeInit(peer);
	}

	public native int[] getRecordStatus();
}

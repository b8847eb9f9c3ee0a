/*
 * Wraps one native log entry: each constructor calls a matching nativeInit overload, and native
 * getters report playability, channel, time and a numeric type.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.LogList;

import bridavex.swiftconnection.Native.NativeBaseObject;
import bridavex.swiftconnection.Native.PeerSDK.Type.DateTime;

public class PeerLog extends NativeBaseObject {
	public final static String TAG = "__PeerLog__";

	protected native void nativeInit(PeerLog other);

	protected native void nativeInit();

	private native void nativeInit(long address);

	protected native void nativeRelease();

	public PeerLog(PeerLog other) {
		nativeInit(other);

	}

	public PeerLog() {

		nativeInit();
	}

	/**
	 * Private, so other Java classes cannot build an entry from a raw address.
	 */
	private PeerLog(long address) {

		nativeInit(address);
	}

	public native boolean isPlayable();

	public native boolean hasChannel();

	public native int getChannel();

	public native DateTime getTime();

	public native int getType();

}

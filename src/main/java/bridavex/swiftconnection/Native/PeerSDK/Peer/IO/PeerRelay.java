/*
 * Native-backed relay output of a peer, picked by index: getPole reads its pole, activate triggers
 * it for a number of milliseconds, and doSwitch sets it, both reporting success as a boolean.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.IO;

import bridavex.swiftconnection.Native.NativeBaseObject;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Peer;

public class PeerRelay extends NativeBaseObject
{
	public final static String TAG = "__PeerRelay__";

	public PeerRelay(Peer peer, int index)
	{
		nativeInit(peer.getNativeAddress(), index);
	}

	public PeerRelay(long peer, int index)
	{
		nativeInit(peer, index);
	}

	// Get Pole
	public native int getPole();

	// Manual Activate
	public native boolean activate(int msec);

	// Switch
	public native boolean doSwitch(int witch);

	// Native Methods
	private native void nativeInit(long peer, int index);
	protected native void nativeRelease();

	/**
	 * Calls nativeRelease after the base class finalizes, when the object is collected.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		nativeRelease();
	}
}

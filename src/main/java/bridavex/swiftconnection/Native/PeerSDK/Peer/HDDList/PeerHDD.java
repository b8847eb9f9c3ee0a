/*
 * Native-backed description of one disk, exposing its available space and capacity as longs read
 * from native code.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.HDDList;

import bridavex.swiftconnection.Native.NativeBaseObject;

public class PeerHDD extends NativeBaseObject
{
	public final static String TAG = "__PeerHDD__";

	public PeerHDD()
	{
		nativeInit();
	}

	/**
	 * Copy constructor; the source object is handed to the nativeInit overload that takes a
	 * PeerHDD.
	 */
	public PeerHDD(PeerHDD hdd)
	{
		nativeInit(hdd);
	}

	/**
	 * Private overload that starts the native side from a raw long value instead of an object.
	 */
	private PeerHDD(long hdd)
	{
		nativeInit(hdd);
	}

	// Properties
	public native long getAvailable();
	public native long getCapacity();

	// Native Methods
	protected native void nativeInit();
	protected native void nativeInit(PeerHDD hdd);
	private native void nativeInit(long hdd);
	protected native void nativeRelease();
}

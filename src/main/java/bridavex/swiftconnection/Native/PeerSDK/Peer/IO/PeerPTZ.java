/*
 * Controls a peer's PTZ unit through native code: the can queries report which features exist, the
 * do methods, move and stop drive the unit and return int codes, and presets are listed, stored
 * and recalled by number. Three constructors start the native side from a Peer with an index, a
 * raw long with an index, or a raw long alone. The three nativeInit overloads match those
 * constructors one to one, and finalize calls nativeRelease when the object is collected.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.IO;

import bridavex.swiftconnection.Native.NativeBaseObject;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Peer;

public class PeerPTZ extends NativeBaseObject
{
	public final static String TAG = "__PeerPTZ__";

	public PeerPTZ(Peer peer, int index)
	{
		nativeInit(peer, index);
	}

	private PeerPTZ(long peer, int index)
	{
		nativeInit(peer, index);
	}

	public PeerPTZ(long peer)
	{
		nativeInit(peer);
	}

	// Properties
	public native boolean canZoom();
	public native boolean canFocus();
	public native boolean canIris();
	public native boolean canAutoIris();
	public native boolean canAutoFocus();
	public native boolean canPreset();

	public native boolean getEnabled();

	// Methods
	public native int doZoom(double dir, boolean wait);
	public native int doFocus(double dir, boolean wait);
	public native int doIris(double dir, boolean wait);
	public native int doAutoIris();
	public native int doAutoFocus();


	public native int move(double x, double y, boolean wait);
	public native int stop();

	/**
	 * Preset numbers from this list are what setPreset and goPreset take.
	 */
	public native int[] getAvailablePreset();
	public native int setPreset(int preset);
	public native int goPreset(int preset);

	/**
	 * Unlike the other nativeInit overloads, this one is public, so callers can reinitialise from
	 * a raw address.
	 */
	public native void nativeInit(long peer);


	// Native Methods
	private native void nativeInit(long peer, int index);
	protected native void nativeInit(Peer peer, int index);
	protected native void nativeRelease();


	protected void finalize () throws Throwable
	{
		super.finalize();
		nativeRelease();
	}
}

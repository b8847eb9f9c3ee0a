/*
 * Event payload naming the channel whose recording status changed; the constructor calls
 * nativeInit first, so the native side is set up before the native getChannel is read.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Args;

import bridavex.swiftconnection.Native.NativeObject;

public class RecordStatusChangedEventArgs extends NativeObject
{
	public final static String TAG = "__RecordStatusChangedEventArgs__";
	
	// Constructs
	public RecordStatusChangedEventArgs()
	{
		nativeInit();
	}

	// Properties
	public native int getChannel();
		
	// Native Methods
	protected native void nativeInit();	
	protected native void nativeRelease();
}

/*
 * Event payload signalling that an operation finished, with a flag for whether it was terminated.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Args;

import bridavex.swiftconnection.Native.NativeObject;

public class CompletedEventArgs extends NativeObject
{
	// Members
	protected boolean mTerminated = false; 
	// Constructs
	public CompletedEventArgs(boolean terminated) {
		// The flag is kept in a Java field, while isTerminated is answered by native code.
		mTerminated = terminated;
	}

	// Properties
	public native boolean isTerminated();

	// Native Methods
	protected native void nativeRelease();
}

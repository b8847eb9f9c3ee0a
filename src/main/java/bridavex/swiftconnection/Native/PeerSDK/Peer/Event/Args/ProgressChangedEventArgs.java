/*
 * Event payload carrying an operation's progress, stored at construction and returned by
 * getPercentage.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Args;

import bridavex.swiftconnection.Native.NativeObject;

public class ProgressChangedEventArgs extends NativeObject
{
	// Members
	protected int mProgress; 

	// Constructs
	public ProgressChangedEventArgs(int progress) {
		mProgress = progress;
	}

	// Properties
	public int getPercentage() {return mProgress;}
	
	// Native Methods
	protected native void nativeRelease();
}

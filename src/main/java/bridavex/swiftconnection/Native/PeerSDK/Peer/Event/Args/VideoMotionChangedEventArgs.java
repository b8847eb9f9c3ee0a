/*
 * Event payload listing channels where motion became active and channels where it stopped;
 * nativeRelease does nothing.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Args;

import bridavex.swiftconnection.Native.NativeObject;

public class VideoMotionChangedEventArgs extends NativeObject
{
	// Members
	protected int mActive[]; 
	protected int mDeactive[];

	// Constructs
	public VideoMotionChangedEventArgs(int[] active, int[] dective) {
		// The arrays are kept by reference, so the getters hand back the very arrays passed in.
		mActive = active;
		mDeactive = dective;	
	}

	// Properties
	public int[] getActive() {return mActive;}
	public int[] getDeactive() {return mDeactive;}

	// Native Methods
	protected void nativeRelease()
	{
		
	}
}

/*
 * Event payload listing channels whose video-loss state became active and channels where it
 * cleared; nativeRelease does nothing.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Args;

import bridavex.swiftconnection.Native.NativeObject;

public class VideoLossChangedEventArgs extends NativeObject
{
	public final static String TAG = "_VideoLossChangedEventArgs__";
	
	// Members
	protected int mActive[]; 
	protected int mDeactive[];
	
	// Constructs
	public VideoLossChangedEventArgs(int[] active, int[] dective) {
		// Arrays are stored by reference, not copied, so the getters return the caller's own
		// arrays and later changes to them show here.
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

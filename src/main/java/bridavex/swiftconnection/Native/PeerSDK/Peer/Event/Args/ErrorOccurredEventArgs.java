/*
 * Plain Java event payload pairing a boolean result with a message string, both fixed at
 * construction and returned unchanged.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Args;

import bridavex.swiftconnection.Native.NativeObject;

public class ErrorOccurredEventArgs extends NativeObject
{
	public final static String TAG = "__ErrorOccurredEventArgs__";
	
	// Members
	protected boolean mResult;
	protected String mMessage; 

	// Constructs
	public ErrorOccurredEventArgs(boolean result, String message)
	{
		mResult = result;
		mMessage = message;
	}

	// Properties
	public boolean result() {return mResult;}
	public String message() {return mMessage;}
		
	// Native Methods
	protected void nativeRelease()
	{
		
	}
}

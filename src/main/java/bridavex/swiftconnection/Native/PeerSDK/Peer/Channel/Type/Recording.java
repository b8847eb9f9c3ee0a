/*
 * Integer codes for a channel's recording mode: none 0, regular 1, event 2.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.Channel.Type;

public class Recording
{
	public static  int Recording_None = 0;
	public static  int Recording_Regular = 1;
	public static  int Recording_Event = 2; 
}

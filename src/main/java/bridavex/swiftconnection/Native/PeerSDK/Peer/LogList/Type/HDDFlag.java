/*
 * Disk flag codes 0 to 3; the fields are static but not final.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.LogList.Type;

public class HDDFlag {

	public static int HDDFlag_None = 0;
	public static int HDDFlag_ReadOnly = 1;
	public static int HDDFlag_Writable = 2;
	public static int HDDFlag_Overwritable = 3;

}

/*
 * Holds a single permission code, Relay, whose value is 0.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.Type;

public class PeerPermission {

	public static final int Relay = 0;

}

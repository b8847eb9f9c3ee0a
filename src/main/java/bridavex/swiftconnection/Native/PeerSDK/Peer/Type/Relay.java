/*
 * Declares one native method returning a count, with no constructor logic.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.Type;

public class Relay {

	public native int getCount();

}

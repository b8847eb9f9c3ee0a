/*
 * Subclass of NativeBaseObject that adds nothing but a string tag constant.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.Channel;

import bridavex.swiftconnection.Native.NativeBaseObject;

public class PeerDoorBell extends NativeBaseObject {

    /* Tag */
    public static final String TAG = "__PeerDoorBell__";
}

/*
 * Integer codes for relay pole settings, running from 0 (Legacy) to 3.
 */
package bridavex.swiftconnection.Native.PeerSDK;

public class RelayPole{
    public static final int Legacy = 0;
    public static final int Auto = 1;
    public static final int NO = 2;
    public static final int NC = 3;
}

/*
 * Integer codes for the push-notification device platform, where 0 means unknown.
 */
package bridavex.swiftconnection.Native.PeerSDK;

public class PushNotificationDevice{
    public static final int Unknown = 0;
    public static final int iOS = 1;
    public static final int Android = 2;
}

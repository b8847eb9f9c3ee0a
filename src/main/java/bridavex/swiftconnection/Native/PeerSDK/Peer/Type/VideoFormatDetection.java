/*
 * Detection mode codes: 0 for automatic, 1 and 2 fixing NTSC or PAL, 3 for DIP.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.Type;

public class VideoFormatDetection {
	public static final int VideoFormatDetection_Auto = 0;
	public static final int VideoFormatDetection_FixedNTSC = 1;
	public static final int VideoFormatDetection_FixedPAL = 2;
	public static final int VideoFormatDetection_DIP = 3;

}

/*
 * Video format codes: 0 for none, 1 and 2 for NTSC and PAL, then 3 to 14 for 720 and 1080 modes,
 * ordered by frame rate within each scan group.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.Type;

public class VideoFormat {
	public static final int VideoFormat_None = 0;
	public static final int VideoFormat_NTSC = 1;
	public static final int VideoFormat_PAL = 2;
	public static final int VideoFormat_720p24 = 3;
	public static final int VideoFormat_720p25 = 4;
	public static final int VideoFormat_720p30 = 5;
	public static final int VideoFormat_720p50 = 6;
	public static final int VideoFormat_720p60 = 7;
	/**
	 * Interlaced 1080 modes sit at 8 and 9, between the 720p and 1080p ranges.
	 */
	public static final int VideoFormat_1080i50 = 8;
	public static final int VideoFormat_1080i60 = 9;
	public static final int VideoFormat_1080p24 = 10;
	public static final int VideoFormat_1080p25 = 11;
	public static final int VideoFormat_1080p30 = 12;
	public static final int VideoFormat_1080p50 = 13;
	public static final int VideoFormat_1080p60 = 14;
}

/*
 * Integer codes for video frame kinds, with 0 for none; each H.265 code sits 10 above its H.264
 * match, so I-frame is 1 versus 11.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Type;

public class VideoType
{
	public final static int VideoType_None = 0;
	public final static int VideoType_H264_IFrame = 1;
	public final static int VideoType_H264_PFrame = 2;
    public final static int VideoType_H265_IFrame = 11;
    public final static int VideoType_H265_PFrame = 12;
}

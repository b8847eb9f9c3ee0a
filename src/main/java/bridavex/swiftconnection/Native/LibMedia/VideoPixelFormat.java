/*
 * Integer codes naming video pixel formats, where 0 means none.
 */
package bridavex.swiftconnection.Native.LibMedia;

public class VideoPixelFormat {
    public static final int VideoPixelFormat_None  = 0;
    public static final int VideoPixelFormat_RGB32 = 1;
    public static final int VideoPixelFormat_I420  = 2;
}

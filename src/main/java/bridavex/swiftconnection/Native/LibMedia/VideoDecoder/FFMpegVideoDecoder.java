/*
 * A video decoder implemented in native code. The constructor runs nativeInit, and callers then
 * call the native Decode directly with an input byte range and caller-supplied output array,
 * lengths array, Size and Rect.
 */
package bridavex.swiftconnection.Native.LibMedia.VideoDecoder;

import android.graphics.Rect;

import bridavex.swiftconnection.Native.LibMedia.Size;
import bridavex.swiftconnection.Native.NativeObject;

public class FFMpegVideoDecoder extends NativeObject {
    public static final String TAG="__FFMpegVideoDecoder__";

    public FFMpegVideoDecoder() {
        nativeInit();
    }

    protected native long nativeInit();
    @Override
    protected native void nativeRelease();

    public native boolean Decode(byte[] input, int inputLength, int inputOffset, byte[] output, int[] outputLengths, Size outputSize, Rect outputRegion);
}

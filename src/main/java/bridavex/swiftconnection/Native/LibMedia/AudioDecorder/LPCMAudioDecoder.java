/*
 * A native-backed decoder with the same shape as the other audio decoder. nativeInit runs in the
 * constructor, and decode is a thin public wrapper that forwards every argument to the native
 * Decode.
 */
package bridavex.swiftconnection.Native.LibMedia.AudioDecorder;

import java.nio.ByteBuffer;

public class LPCMAudioDecoder extends AudioDecoder {
    public static final String TAG = "__LPCMAudioDecoder__";
    public LPCMAudioDecoder() {
        nativeInit();
    }

    protected native long nativeInit();
    @Override
    protected native void nativeRelease();

    protected native boolean Decode(ByteBuffer input, ByteBuffer output, int inputLength, Integer inputBitDepth, Integer inputChannels);
    //---------------------------------------------------------------------------------------------------
    @Override
    public boolean decode(ByteBuffer input, ByteBuffer output, int inputLength, Integer inputBitDepth, Integer inputChannels) {
        // No checks are made in Java, so buffer sizes and the inputLength value are passed
        // straight through as the caller supplied them.
        return Decode(input, output, inputLength, inputBitDepth, inputChannels);
    }
}

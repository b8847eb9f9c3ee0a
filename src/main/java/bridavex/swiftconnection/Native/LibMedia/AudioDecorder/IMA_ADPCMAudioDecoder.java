/*
 * An audio decoder whose work is done in native code. The constructor calls nativeInit once per
 * instance, before any decode call can be made on it. The public decode passes its arguments
 * unchanged to the native Decode and returns the boolean it gives back.
 */
package bridavex.swiftconnection.Native.LibMedia.AudioDecorder;

import java.nio.ByteBuffer;

public class IMA_ADPCMAudioDecoder extends AudioDecoder {
    public static final String TAG = "__IMA_ADPCMAudioDecoder__";
    public IMA_ADPCMAudioDecoder() {
        nativeInit();
    }

    protected native long nativeInit();
    @Override
    protected native void nativeRelease();

    protected native boolean Decode(ByteBuffer input, ByteBuffer output, int inputLength, Integer inputBitDepth, Integer inputChannels);
    //---------------------------------------------------------------------------------------------------
    @Override
    public boolean decode(ByteBuffer input, ByteBuffer output, int inputLength, Integer inputBitDepth, Integer inputChannels) {
        // The boxed Integer arguments are forwarded as they are, so a null bit depth or channel
        // count reaches native code unchanged.
        return Decode(input, output, inputLength, inputBitDepth, inputChannels);
    }
}

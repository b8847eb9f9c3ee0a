/*
 * Declares the one decode operation that native-backed audio decoders implement: it takes input
 * and output buffers and returns a boolean result.
 */
package bridavex.swiftconnection.Native.LibMedia.AudioDecorder;

import java.nio.ByteBuffer;

import bridavex.swiftconnection.Native.NativeObject;

public abstract class AudioDecoder extends NativeObject {
    public abstract boolean decode(ByteBuffer input, ByteBuffer output, int inputLength, Integer inputBitDepth,
                                   Integer inputChannels);
}

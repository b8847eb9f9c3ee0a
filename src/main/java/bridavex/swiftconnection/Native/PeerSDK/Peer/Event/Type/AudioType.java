/*
 * Integer codes for audio encodings: none 0, IMA ADPCM 16-bit, and LPCM 16-bit or 8-bit, all at
 * 8000 Hz.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Type;

public class AudioType
{
	public final static int AudioType_None = 0;
	public final static int AudioType_IMA_ADPCM_16Bits_8000Hz = 1;
	public final static int AudioType_LPCM_16Bits_8000Hz = 2;
	public final static int AudioType_LPCM_8Bits_8000Hz = 3;	
}

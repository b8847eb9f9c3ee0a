/*
 * Shared limits: at most 16 display divides and 32 channels.
 */
package bridavex.swiftconnection;

public class DVR {
	public static final int MAX_DISPLAY_DIVIDE = 16;
	public static final int  MAX_CHANNEL = 32; 
	
}

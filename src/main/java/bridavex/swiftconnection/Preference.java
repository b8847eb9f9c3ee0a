/*
 * Holds per-connection settings as a mutable bean with package-private construction. The settings
 * are an id, host and port text, a divide count, video and audio bit masks with last-active
 * copies, mark start and end times, a time boundary and a continue-stream flag. Setters store
 * values without validation. The only combined change is SetPreferenceForIPCam, which resets
 * divide and the video masks together.
 */
package bridavex.swiftconnection;

public class Preference {
	/**
	 * The id stays -1 until setID is called.
	 */
	private int id = -1;
	/**
	 * The default of 4 equals the number of bits set in the default videoChbits mask, 0x0f.
	 */
	private int divide = 4;
	private int videoChbits = 0x0f;
	private int audioChBits = 0x01;
	private int visualID = 0;
	/**
	 * Mark times and the boundary default to 0 and are never range-checked.
	 */
	private long markStartTime = 0;
	private long markEndTime = 0;
	private long timeBoundary = 0;
	/**
	 * Host and port start as empty strings rather than null, so getters never return null unless
	 * null is set.
	 */
	private String host = "";
	private String port = "";
	private boolean continueStream = false;
	/**
	 * The last-active masks start equal to the live defaults, but the live setters never update
	 * them, so callers must set both.
	 */
	private int lastActiveVideoChbits = 0x0f;
	private int lastActiveAudioChbits = 0x01;

	Preference(){
	}
	
	public void setID(int id){
		this.id = id;
	}
	
	public void SetPreferenceForIPCam(){
		// Narrows to one view with only bit 0 set in both video masks (value 1); the audio masks
		// are left unchanged.
		divide = 1;
		videoChbits = 1;
		lastActiveVideoChbits = 1;
	}
	
	public int getID(){
		return this.id;
	}
	
	public void setDivide(int divide){
		this.divide = divide;
	}
	
	public int getDivide(){
		return this.divide;
	}
	
	public void setVideoChbits(int videoChbits){
		this.videoChbits = videoChbits;
	}
	
	public int getVideoChbits(){
		return this.videoChbits;
	}
	
	public void setAudioChBits(int audioChBits){
		this.audioChBits = audioChBits;
	}
	
	public int getAudioChBits(){
		return this.audioChBits;
	}
	
	public void setVisualID(int visualID){
		this.visualID = visualID;
	}
	
	public int getVisualID(){
		return this.visualID;
	}
	
	public void setMarkStartTime(long markStartTime){
		this.markStartTime = markStartTime;
	}
	
	public long getMarkStartTime(){
		return markStartTime;
	}
	
	public void setMarkEndTime(long markEndTime){
		this.markEndTime = markEndTime;
	}
	
	public long getMarkEndTime(){
		return markEndTime;
	}
	
	/*
	 * 設定時間範圍
	 */
	public void setTimeBoundary(long timeBoundary){
		this.timeBoundary = timeBoundary;
	}
	
	public long getTimeBoundary(){
		return this.timeBoundary;
	}
	
	public void setContinueStream(boolean continueStream){
		this.continueStream = continueStream;
	}
	public boolean getContinueStream(){
		return this.continueStream;
	}
	
	public void setHost(String host){
		this.host = host;
	}
	
	public String getHost(){
		return this.host;
	}
	
	public void setPort(String port){
		this.port = port;
	}
	
	public String getPort(){
		return this.port;
	}
	
	public void setLastActiveVideoChbits(int videoChbits){
		this.lastActiveVideoChbits = videoChbits;
	}
	
	public int getLastActiveVideoChbits(){
		return this.lastActiveVideoChbits;
	}
	
	public void setLastActiveAudioChbits(int audioChbits){
		this.lastActiveAudioChbits = audioChbits;
	}
	
	public int getLastActiveAudioChbits(){
		return this.lastActiveAudioChbits;
	}
	
}

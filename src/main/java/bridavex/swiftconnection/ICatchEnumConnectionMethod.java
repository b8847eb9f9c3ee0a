package bridavex.swiftconnection;

/**
 * enum for connection method
 */
public enum ICatchEnumConnectionMethod {
	/**
	 * define for DVR connection
	 */
	IC_METHOD_DVR,
	
	/**
	 * define for ONVIF connection
	 */
	IC_METHOD_ONVIF,

	/**
	 * define unknown method
	 */
	IC_UNKNOWN

}

package bridavex.swiftconnection;

/**
 * Settings for a screenshot file: name, number, extension, compression,
 * target directory and sub directory.
 */
public class ICatchScreenshotConfig {
	ICatchScreenshotConfig()
	{
	}
	
	/**
	 * Fields start as empty strings or zero rather than null.
	 */
	public String m_sFileName = "";
	public Integer m_nFileNumber = 0; 
	public String m_sFileExt = "";
	public Integer m_nFileCompression = 0;
	public String m_sFileDir = "";
	public String m_sFileSubDir = "";
}

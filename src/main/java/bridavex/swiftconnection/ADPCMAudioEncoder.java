/*
 * Sets up a mono 16-bit microphone AudioRecord at the first of six listed rates, lowest first,
 * that the device accepts, or at 8000 if none is accepted. CheckValidSampleRates picks the rate
 * and a buffer size on the first start. Later starts reuse that size and buffer, and stop releases
 * the recorder but keeps both for the next start.
 */
package bridavex.swiftconnection;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.util.Log;

public class ADPCMAudioEncoder 
{
	public static final String 	TAG="__ADPCMAudioEncoder__";
	boolean					mRun=false;
	AudioRecord		    	mRecorder;	
	Thread					mThread;
	
	/**
	 * Both stay -1 until CheckValidSampleRates runs, and its fallback test depends on m_nSize
	 * starting at -1.
	 */
	int 					m_nSize=-1;
	int 					m_nRate=-1;
	byte[]					mBuffer=null;
	
	protected void start() 
	{
		if (mThread != null) {
			mThread = null;
		}
		// An earlier recorder is released first, so a repeated start does not leave the old
		// instance holding the microphone.
		if(mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		
		if(mBuffer == null) {
			CheckValidSampleRates();
			
			mBuffer = new byte[m_nSize];	
		}
		
		try
		{
			mRecorder = new AudioRecord(AudioSource.MIC, m_nRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, m_nSize);
		}
		catch( Exception e)
		{
			Log.e(TAG,"error on audio");
			e.printStackTrace();
			return; 
		}
	}

	protected void stop() 
	{
		mRun = false;		
		if(mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}
	
	public void CheckValidSampleRates( ) 
	{
		int[] sampleRates = {8000, 11025, 16000, 22050, 44100, 48000};
		for(int sampleRate:sampleRates)
		{
			int minBufferSize = AudioRecord.getMinBufferSize( sampleRate,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			
			// A rate rejected for 16-bit is retried in 8-bit. Only a positive size counts, so
			// ERROR and ERROR_BAD_VALUE results move on to the next rate.
			if (minBufferSize == AudioRecord.ERROR_BAD_VALUE) 
			{
				minBufferSize= AudioRecord.getMinBufferSize( sampleRate,
								AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_8BIT);
			} 
			
			if (minBufferSize > 0)
			{
				Log.i(TAG, "valid sampleRate= " + sampleRate + " min buffer size= "+ minBufferSize);
				 m_nRate =sampleRate;
				 int nMinAcceptableSize=1280;//correspond to 8000 samples/sec
				 // Doubles from 1280 until it reaches at least the minimum: a minimum of 1600
				 // gives 2560, and one of 640 keeps 1280.
				 while(minBufferSize>nMinAcceptableSize)
					 nMinAcceptableSize*=2;
				 m_nSize= nMinAcceptableSize;
				 break;
			}
		}
		
		if(-1==m_nSize)
		{
			Log.e(TAG,"ERROR on AUDIO rate, set to default");
			m_nSize= 1280;//correspond to 8000 samples/sec
			m_nRate =8000;
		}
	}

}

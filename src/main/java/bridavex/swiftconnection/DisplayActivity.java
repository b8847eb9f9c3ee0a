/*
 * Base for display screens: holds the event, stream, media dispatcher, preference and handler that
 * subclasses fill in, with a getter for each. It tracks connected and preparing flags, manages one
 * progress dialog at a time, and posts UI messages to mHandler. The visual, touch and
 * native-object methods are placeholders that log or return fixed values, for subclasses to
 * override.
 */
package bridavex.swiftconnection;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import bridavex.swiftconnection.Native.LibMedia.MediaDispatcher;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Stream.PeerStream;

public class DisplayActivity extends BaseNotificationActivity {

	protected static final String TAG = "__DisplayActivity__";
	protected Event mEvent;
	protected PeerStream mStream;
	protected MediaDispatcher mDispatcher;
	protected Preference mPreference;
	protected Handler mHandler;
	
	/**
	 * What-codes for UI messages.
	 */
	final static public int
	CHANNELNAME_SET = 0xa1, 
	PANEL_INIT = 0xa2,
	AUDIO_PAUSE = 0xa3,
	AUDIO_PLAY = 0xa4, 
	TWOWAY_START = 0xa5, 
	TWOWAY_STOP = 0xa6, 
	
	VISUALS_INIT = 0x1010;
	
	boolean mPreparing = false;
	boolean mConnected = false;
	@Override
	public void onPause() {
		super.onPause(); 
		// Closes a showing progress dialog when the activity pauses.
		if(mProgressDialog!=null && mProgressDialog.isShowing())mProgressDialog.dismiss();
	}
	
	protected boolean IsConnected(){
		return mConnected;
	}

	protected void SetConnected(boolean value){
		// The flag is written under the activity's lock.
		synchronized(this){
			mConnected = value;
		}
	}

	protected boolean Preparing(){
		return mPreparing;
	}

	protected void SetPreparing(boolean value){
		synchronized(this){
			mPreparing = value;
		}
	}

	ProgressDialog mProgressDialog;
	public void ShowDialog(int resid) {
		try{
			// Closes and drops any earlier dialog first, so only one is tracked.
			DismissDialog();
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getResources().getString(resid));
			mProgressDialog.show();
		}catch(Exception ex){
			// A failure is only logged.
			Log.e(TAG,"CANNOT SHOW DIALOG");
		} 
	}

	public void DismissDialog() {
		if(mProgressDialog!=null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	public void SetDialogMessage(int resid){
		if(mProgressDialog!=null)
			mProgressDialog.setMessage(getResources().getString(resid));
	} 


	/**
	 * Returns true here whatever doCreate is.
	 */
	public boolean PeerNativeObjectInitialize(boolean doCreate) {
		return true;
	}

	public void PeerNativeObjectRelease() {
	} 
	
	public void goPTZForUTC(){
		Log.i(TAG,"goPTZForUTC, Do Nothing");
	}
	
	public void gotoNextVisual(int divide, int visualID){
		Log.i(TAG,"gotoNextVisual, do nothing");  
	}
	
	public void gotoNextVisual(int divide){
		Log.i(TAG,"gotoNextVisual, do nothing");  
	}
	
	/**
	 * Both return -1 here and only log.
	 */
	public int getNextDivide(){
		Log.i(TAG,"getNextDivide, do nothing"); 
		return -1; 
	}
	
	public int getOnTouchChannel(int x, int y){
		Log.i(TAG,"getOnTouchChannel, do nothing"); 
		return -1;
	}
	public void sendUIMessage(int what, int arg1){
		// Takes a pooled Message; mHandler must be set before any sendUIMessage call, because this
		// class never assigns it.
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1=arg1;
		mHandler.sendMessage(msg);
	}
	
	public void sendUIMessage(int what){
		Message msg = Message.obtain();
		msg.what = what;
		mHandler.sendMessage(msg);
	}
	
	public void sendUIMessage(Message msg){
		mHandler.sendMessage(msg);
	}
	
	public MediaDispatcher getMediaDispatcher(){
		return mDispatcher;
	}
	
	public Handler getHandler(){
		return mHandler;
	}
	
	public Event getEvent(){
		return mEvent;
	}
	
	public Preference getPreference(){
		return mPreference;
	} 
	public PeerStream getStream(){
		return mStream;
	} 
}

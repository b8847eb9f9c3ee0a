/*
 * Holds the app-wide connection objects (peer, live stream, media dispatcher) and the reconnect
 * state that screens reach through the Application instance. The create and dispose methods lock
 * on the application object, and a peer must exist before createLiveStream registers a new stream
 * on it. disposeAll detaches all three objects under that lock and releases them on a background
 * thread. OnErrorOccured relaunches the top activity, either with the last connection details for
 * a retry or, once the retry budget is spent, with an error flag. The exit and login-page flags
 * decide whether isResume treats the session as live.
 */
package bridavex.swiftconnection;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import bridavex.swiftconnection.Native.LibMedia.MediaDispatcher;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Peer;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Stream.PeerStream;

public class BridaVexApplication extends Application
{
  final public static String TAG = "__BridaVexApplication__";
  Peer mPeer;
  PeerStream     mStream;
  MediaDispatcher mDispatcher;
  Preference mPreference = new Preference();
  boolean       mIsGotoLoginPage = true;
  boolean       mExit = false;

  //for reconnect
   int m_nRetry = 0;
   /**
    * Retry budget for OnErrorOccured: with m_nRetry starting at 0, the first three errors request
    * a reconnect and the fourth and later report NPeerError, until doExit resets the count.
    */
   int m_nRetryTimes = 3;
   /**
    * Last connection details, copied as-is into the reconnect extras by OnErrorOccured.
    */
   String m_sLastID  = null;
   String m_sLastName = null;
   String m_sLastUser = null;
   String m_sLastHost = null;
   String m_sLastPort = null;
   String m_sLastPass = null;
   String m_sBaiduSender = null;
   String m_sLastMethod  = null;
   boolean m_bErrOccurred = false;
   boolean m_bForceNoDisconnect = false;
   boolean m_bFromOtherActivity = false;
   /**
    * Gates whether disposeAll releases the stream and the peer; the release thread clears it when
    * done.
    */
   boolean m_bConnected = false;
   
  public BridaVexApplication()
  {
    super();
  }
  
  public int getAvailableProcessorNumber()
  {
    return Runtime.getRuntime().availableProcessors();
  }
  
  public Peer getPeer()
  {
    return mPeer;
  }
  
  public PeerStream getStream()
  {
    return mStream;
  }
  
  public MediaDispatcher getDispatcher()
  {
    return this.mDispatcher;
  }
 
  public Preference getPreference()
  {
    return mPreference;
  }
  
  public void createPeer()
  {
    synchronized (this)
    {
      mPeer = new Peer();
    }
  }

  /**
   * Peer receives the enum's ordinal, so reordering the enum constants changes the value passed.
   */
  public void createPeer(ICatchEnumConnectionMethod connect)
  {
    synchronized (this)
    {
      mPeer =  new Peer(connect.ordinal());
    }
  }

  /**
   * Requires a created peer; after the first call mPeer is null, so a second call throws.
   */
  public void disposePeer()
  {
    synchronized (this)
    {
      mPeer.release();
	  mPeer = null;
    }
  }

  public Preference createPreference()
  {
    synchronized (this)
    {
      mPreference = new Preference();    
      return mPreference;
    }
  }
 
  
  public void disposeStream()
  {
    synchronized (this)
    {
      mStream.release();
      mStream = null;
    }
  }
  
  public void createLiveStream()
  {
    synchronized (this)
    {
      mStream = new PeerStream();
      mPeer.createLiveStream(mStream);
    }
  }
  
  /**
   * Needs mPeer from createPeer, because the new stream is registered on it under the same lock
   * before being set active with argument 0.
   */
  public void createLiveStream(ICatchEnumConnectionMethod connect)
  {
    synchronized (this)
    {
      mStream = new PeerStream(connect.ordinal());
      mPeer.createLiveStream(mStream);
      mStream.setActive(0);
    }
  }
	
  /**
   * A null view or audio renderer is logged, and the NullPointerException thrown here is caught at
   * once, so callers get no exception and mDispatcher keeps its previous value.
   */
  public void createMediaDispatcher(int nVideo, int nAudio, GLPanel glview, AudioRender audioplayer)
  { 	
    synchronized (this)
    {
      try
      {
        if (glview == null)
          {
            Log.i(TAG, "glview is null");
            throw new NullPointerException("GLPanel is null");
          }
	  
        if (audioplayer == null)
          {
            Log.i(TAG, "audio is null");
            throw new NullPointerException("AudioRender is null");
          }
        mDispatcher = new MediaDispatcher(nVideo, nAudio, glview, audioplayer);
      }
      catch (NullPointerException ex)
      {
        Log.e(TAG, ex.getMessage());	
      }
    }
  }
  
  public void disposeMediaDispatcher()
  {
    synchronized(this)
    {
      if (mDispatcher != null)
        mDispatcher.release();    
      mDispatcher = null;
    }
  }
  
  /**
   * Nulling the fields while holding the lock makes the getters return null at once, and the
   * captured objects are then released on a new thread in the order stream, dispatcher, peer. The
   * dispatcher is released whenever it is present, but the stream and peer only while m_bConnected
   * is true.
   */
  public void disposeAll()
  {
    synchronized (this)
    {
      Log.i(TAG, "DEBUG Peer disposeAll: enter"); 
      final PeerStream stream = mStream;
      final MediaDispatcher dispatcher = mDispatcher;
      final Peer peer = mPeer;
      mStream = null;
      mDispatcher = null;
      mPeer = null;
      // release the native objects off the calling thread
      Thread stop=new Thread()
        {
          public void run() 
          {
            if (stream != null && m_bConnected)
              stream.release();
            Log.i(TAG, "disposeAll: stream done");
            if (dispatcher != null)
              dispatcher.release();  
            Log.i(TAG, "disposeAll: dispatcher done");
            if (peer != null && m_bConnected)
              peer.release();  
            m_bConnected = false;
            Log.i(TAG, "disposeAll: peer done");
          }
        };
      stop.start();
    }
  }
  
  public Uri getURIBase()
  {
    return Uri.parse("content://" + getResources().getString(R.string.providerAuthority));		
  }
	
  /**
   * The dvr URIs share the authority from the providerAuthority string; getURIById appends the
   * numeric id, so id 7 gives .../dvr/7, while getURIByUuid appends /uuid/ and the raw string.
   */
  public Uri getURI()
  {
    return Uri.parse("content://" + getResources().getString(R.string.providerAuthority) + "/dvr");		
  }
	
  public Uri getURIById(int id)
  {
    return ContentUris.withAppendedId(Uri.parse("content://"+ getResources().getString(R.string.providerAuthority) + "/dvr"), id); 
  }
	
  public Uri getURIByUuid(String uuid)
  {
    return Uri.parse("content://" + getResources().getString(R.string.providerAuthority) + "/dvr/uuid/" + uuid );
  }

  public Uri getNotifURI()
  {
    return Uri.parse("content://" + getResources().getString(R.string.NotifProviderAuthority) + "/" + NotifProvider.NOTIF_PATH);
  }
  
  public void setGotoLoginPage(boolean isLoginPage)
  {
    mIsGotoLoginPage = isLoginPage;
  }
  
  public boolean getGotoLoginPage()
  {
    return mIsGotoLoginPage;
  }
  
  /**
   * Marks the session as exited, restores the full retry budget and sends the next start to the
   * login page; resetExit clears the exit flag and installs a fresh Preference.
   */
  public void doExit()
  {
    mExit = true;
    m_nRetry = 0;
    setGotoLoginPage(true);
  }
  
  public void resetExit()
  {
    createPreference();
    mExit = false;
  }
  
  public boolean isExit()
  {
	  return  mExit ; 
  }
  
  /**
   * A session counts as resumable only if it has not exited, is not headed to the login page and
   * still has a peer.
   */
  public boolean isResume()
  {
	  if (mExit == true || mIsGotoLoginPage == true || mPeer == null)
		  return false;
	  return true;
  }
  
  
  /**
   * Does nothing when no top activity is found; otherwise it restarts that activity, carrying
   * either reconnect extras or NPeerError depending on the retry count.
   */
  public  void OnErrorOccured()
  {
	  
	  ComponentName[] top = new ComponentName[1];
	    
	    if (AppUtility.getTopActivity(this, top))
	      {
	        Intent notifyIntent = new Intent();
	        notifyIntent.setComponent(top[0]);
	        // reconnect a limited number of times, then report the error
	        if (m_nRetry++ < m_nRetryTimes)
	          {
	        	Bundle reconnectExtras = new Bundle();
	            reconnectExtras.putBoolean("NReconnect", true);
	            reconnectExtras.putString("_id", m_sLastID);
	            reconnectExtras.putString("name", m_sLastName);
	            reconnectExtras.putString("user", m_sLastUser);
	            reconnectExtras.putString("host", m_sLastHost);
	            reconnectExtras.putString("password", m_sLastPass);
	            reconnectExtras.putString("port", m_sLastPort);
	            // A null or empty last method falls back to the connectmethod1 resource string.
	            if (m_sLastMethod == null || m_sLastMethod.equals(""))
	              reconnectExtras.putString("method", getResources().getString(R.string.connectmethod1));
	            else
	              reconnectExtras.putString("method", m_sLastMethod);
	            notifyIntent.putExtras(reconnectExtras);
	          }
	        else
	          {
	            notifyIntent.putExtra("NPeerError", true);
	          }
	        // NEW_TASK is required because startActivity is called from the application context,
	        // not from an activity.
	        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        Log.i(TAG, "top=" + top[0].getPackageName() + "__" + top[0].getClassName());
	        startActivity(notifyIntent);
	      }
  }
  
 
}

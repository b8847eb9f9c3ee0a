/*
 * Edits one saved recorder or camera connection (name, host, port, user, password, connect method)
 * and writes it through the application's content URI on save or delete. onCreate starts two
 * WS-Discovery probe tasks, one for DVR types and one for NetworkVideoTransmitter types. Each task
 * listens on UDP port 3702 and posts recognised devices to m_UIhandler. The handler adds hosts
 * that are not duplicates and not this phone's own Wi-Fi address to the adapter behind the search
 * dialog. Picking an entry there, or scanning a QR code, fills the host and any empty defaults.
 * The back, save and delete paths and onDestroy stop both tasks by closing their sockets.
 */
package bridavex.swiftconnection;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import bridavex.swiftconnection.dvr.DVRHosts;

public class DVRInformationActivity extends BaseNotificationActivity
{
	//for LANdetect
	private class ICatchIPStruct 
	{
		/**
		 * Result of parsing one discovery reply. An empty host, port -1 and type NONE mean the
		 * reply came from no recognised device, and doInBackground drops such results.
		 */
		public String m_sIP;
		public int m_nPort;
		public String m_sType;
		ICatchIPStruct(String sIP, int nPort, String sType) //Class Constructor.
		{
			m_sIP = sIP;
			m_nPort = nPort;
			m_sType = sType;
		}
	}
	
	/**
	 * One WS-Discovery search. doInBackground sends a single Probe for the type given as its only
	 * argument and then receives replies. It stops when m_bStopThread is set, when the socket is
	 * closed, or when no reply arrives within m_nTimeout; the last two end through the exception
	 * path.
	 */
	class ICatchThreadLanSearchIPSend extends AsyncTask<String, Void, Boolean>
	{
		/**
		 * Socket receive timeout in milliseconds, applied to each receive call, so every reply
		 * restarts the wait.
		 */
		public final int m_nTimeout = 300000; //5*60=300sec
		/**
		 * Written from the main thread by doStopThread and read by the background loop only after
		 * a receive returns.
		 */
		public Boolean m_bStopThread = false;
		DatagramSocket m_udpSocket = null;
		final String m_sEnv  = "http://www.w3.org/2003/05/soap-envelope";
		final String m_sWsaAddr  = "http://schemas.xmlsoap.org/ws/2004/08/addressing";			
		final String m_sWsdd = "http://schemas.xmlsoap.org/ws/2005/04/discovery";
		final String m_sProbe = "http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe";
		/**
		 * The DVR probe binds prefix i to the DVR namespace and the camera probe binds dn to the
		 * ONVIF namespace. When parsing replies, dn2 is also accepted for ONVIF.
		 */
		final String m_sDVRPrefix = "i", m_sIPCPrefix = "dn", m_sIPCPrefix2 = "dn2";
		final String m_sDVRURL = "http://i-dvr.net", m_sIPCURL = "http://www.onvif.org/ver10/network/wsdl";
	
		/**
		 * Closing the socket is what wakes a receive that is blocked waiting, because the flag is
		 * only checked after receive returns. The closed socket makes receive throw, so the task
		 * finishes in its catch block.
		 */
		public void doStopThread()
		{
			try
			{
				Log.i(TAG,"doStopThread ICatchThreadLanSearchIPSend");
				if(null != m_udpSocket && !m_udpSocket.isClosed())
					m_udpSocket.close();
				m_bStopThread = true;
			}
			catch(Exception e)	{e.printStackTrace();}
		}
		
		/**
		 * Walks the reply with a namespace-aware pull parser. The device type is decided at the
		 * Envelope start tag, and the first XAddrs text after that supplies host and port. If the
		 * parse throws or no XAddrs follows, an ONVIF device falls back to the sender address on
		 * port 80, while a DVR yields NONE.
		 */
		private ICatchIPStruct ParseDiscoveryIsItDVR(String sMess, String sDefAddress)
		{
			boolean bIsICatchDevice = false;
			String sType = "";
			try
			{
				XmlPullParserFactory xmlparser = XmlPullParserFactory.newInstance();
				xmlparser.setNamespaceAware(true);
				XmlPullParser xpp = xmlparser.newPullParser();
				xpp.setInput(new  StringReader (sMess));
				int eventType = xpp.getEventType();
			
				String sToken = "";
				while (eventType != XmlPullParser.END_DOCUMENT)
				{
					if(eventType == XmlPullParser.START_DOCUMENT)
						Log.i("Start document ", "start");
					else if(eventType == XmlPullParser.END_DOCUMENT)
						Log.i("End document ", "end");
					else if(eventType == XmlPullParser.START_TAG)
					{
						Log.i("Start tag ", xpp.getName());
						sToken = xpp.getName();
						// Prefixes are looked up on the Envelope tag, where the reply declares
						// them. If both DVR and ONVIF namespaces match, ONVIF wins because it is
						// checked second.
						if(sToken.compareTo("Envelope") == 0)
						{	
							String sIdentifierDVR = xpp.getNamespace(m_sDVRPrefix);
							if(null != sIdentifierDVR && false == sIdentifierDVR.isEmpty() && false == sIdentifierDVR.equals("") &&
							   sIdentifierDVR.equals(m_sDVRURL))
							{
								bIsICatchDevice = true;
								sType = "DVR";
							}
							// A reply that leaves dn unbound is tried again with dn2.
							String sIdentifierIPC = xpp.getNamespace(m_sIPCPrefix);
							if(null == sIdentifierIPC || sIdentifierIPC.isEmpty())
								sIdentifierIPC = xpp.getNamespace(m_sIPCPrefix2);
							if(null != sIdentifierIPC && false == sIdentifierIPC.isEmpty() && false == sIdentifierIPC.equals("") &&
							   sIdentifierIPC.equals(m_sIPCURL))
							{
								bIsICatchDevice = true;
								sType = "ONVIF";
							}
						}
					}
					else if(eventType == XmlPullParser.END_TAG)
					{
						Log.i("End tag ", xpp.getName());
						// Clearing the token on every end tag makes only text that directly
						// follows an XAddrs start tag count, not whitespace after it closes.
						sToken = "";
					}
					else if(eventType == XmlPullParser.TEXT)
					{
						Log.i("Content ", xpp.getText());
						if(sToken.compareTo("XAddrs") == 0 && true == bIsICatchDevice)
						{
							URL aURL = new URL(xpp.getText()); 
							// The first XAddrs text after the device is identified decides the
							// result. A URL that names no port has its scheme's default port.
							return new ICatchIPStruct(aURL.getHost(), aURL.getPort() != -1 ? aURL.getPort() : aURL.getDefaultPort(), sType);
						}
					}
					eventType = xpp.next();
				}
			}
			catch (Exception e) {e.printStackTrace();}
			// For example, an ONVIF reply whose XAddrs text is not a valid URL throws in new URL
			// and is caught, so the sender's address with port 80 is returned.
			if(true == bIsICatchDevice && sType.equals("ONVIF")) 
				return new ICatchIPStruct(sDefAddress, 80, "ONVIF");
			else
				return new ICatchIPStruct("", -1, "NONE");
		}
		
		@Override
		protected Boolean doInBackground(String... sType)
		{		
			Log.i(TAG,"Start multicast UDP inside thread");
			int nPort = 3702;
			try 
			{
				// shared with the other search, which runs at the same time on the same port
				m_udpSocket = new DatagramSocket(null);
				// Address reuse must be set before bind to take effect, which is why the socket is
				// created unbound and bound afterwards on port 3702.
				m_udpSocket.setReuseAddress(true);
				m_udpSocket.bind(new java.net.InetSocketAddress(nPort));
				byte[] buf = new byte[16384];
				String sPrefix, sUrl;
				// Any type other than DVR uses the ONVIF prefix, so the Types element becomes
				// i:DVR or dn:NetworkVideoTransmitter.
				if(sType[0].equals("DVR"))
					sPrefix = m_sDVRPrefix;
				else
					sPrefix = m_sIPCPrefix;
				if(sType[0].equals("DVR"))
					sUrl = m_sDVRURL;
				else
					sUrl = m_sIPCURL;
				// A fresh random MessageID gives each probe its own identity.
				String sSend = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><soap-env:Envelope xmlns:soap-env=\"" + m_sEnv + "\" xmlns:wsa=\"" + m_sWsaAddr + 
							   "\" xmlns:wsdd=\"" + m_sWsdd + "\" xmlns:" + sPrefix+ "=\"" + sUrl + 
							   "\"><soap-env:Header><wsa:Action>" + m_sProbe + "</wsa:Action><wsa:MessageID>uuid:" + UUID.randomUUID().toString() + 
							   "</wsa:MessageID><wsa:To>urn:schemas-xmlsoap-org:ws:2005:04:discovery</wsa:To></soap-env:Header><soap-env:Body><wsdd:Probe><wsdd:Types>" +
							   sPrefix + ":" + sType[0] + "</wsdd:Types><wsdd:Scopes></wsdd:Scopes></wsdd:Probe></soap-env:Body></soap-env:Envelope>";
				// getBytes uses the platform charset, which on Android is UTF-8, matching the
				// encoding declared in the XML header.
				byte[] bufSend = sSend.getBytes();
				// the probe's target: the WS-Discovery multicast group, unless the setting names another host:port
				String[] target = System.getProperty("swiftconnection.discovery", "239.255.255.250:" + nPort).split(":");
				DatagramPacket send = new DatagramPacket(bufSend, bufSend.length, InetAddress.getByName(target[0]), Integer.parseInt(target[1]));
				DatagramPacket recv = new DatagramPacket(buf, buf.length);
				m_udpSocket.setBroadcast(true);
				m_udpSocket.setReuseAddress(true);
				m_udpSocket.send(send);
				// The timeout is set after the single send, so it governs only the receive loop.
				m_udpSocket.setSoTimeout(m_nTimeout);
				while(false == m_bStopThread)
				{
					// receive shrinks the packet length to the last datagram's size, so the length
					// is reset each time, otherwise a longer later reply would be cut short.
					recv.setLength(buf.length);
					m_udpSocket.receive(recv);
					String message = new String(recv.getData(), 0, recv.getLength());
					Log.i(TAG,"recv udp " + sType[0] + " from=" + recv.getAddress()+" port " + recv.getPort());
					// The stop request may have arrived while receive was blocked, so the flag is
					// checked again before the reply is parsed.
					if(m_bStopThread)
						break;
					if(message.length() > 0)
					{
						// For an address with no resolved host name, toString gives a leading
						// slash followed by the literal, and substring(1) drops the slash.
						ICatchIPStruct foundIP = ParseDiscoveryIsItDVR(message, recv.getAddress().toString().substring(1));
						// Only results with a host and a real port are posted, and the adapter is
						// then updated on the main thread by m_UIhandler.
						if(null != foundIP.m_sIP && !foundIP.m_sIP.equals("") && foundIP.m_nPort != -1)
						{
			        			Message msg = m_UIhandler.obtainMessage();
			        			msg.what = ADD_ITEM;
			        			msg.obj = foundIP;
			        			m_UIhandler.sendMessage(msg);
						}
					}
				}
				if(null != m_udpSocket && !m_udpSocket.isClosed())
					m_udpSocket.close();
				Log.i(TAG,"send Thread closed");
			} 
			catch (Exception e) 
			{
				String message = "ERROR " + e.toString();
				Log.e(TAG,message);
				if (m_udpSocket != null && !m_udpSocket.isClosed()) 
				m_udpSocket.close();
			}
			return null;
		}
	}

	/**
	 * Shares the value 10 with ADD_ITEM, but one is an activity request code and the other a
	 * handler message code, so they never meet.
	 */
	final static int REQUEST_QRCODE = 10;
	
	/**
	 * These defaults are written by setDefaultPortHostPass only into empty fields. The IPC
	 * password replaces the password when a non-DVR device is picked.
	 */
	String m_sPortDefault = "80";
	String m_sUserDefault = "admin";
	String m_sPasswordDefault = "123456";
	String m_sPasswordDefaultIPC = "admin";
	
	public final static int ADD_ITEM = 10;
	protected static final String TAG = "__DVRInformationActivity__";
	
	IPAdapter mIPAdapter;
	AlertDialog mIPDialog;
	/**
	 * Backing list shared with mIPAdapter: the handler appends rows and the adapter reads them.
	 */
	ArrayList<HashMap<String, Object>> mIPName = new ArrayList<HashMap<String, Object>>();
	ICatchThreadLanSearchIPSend m_searchIPThreadSend = null;
	ICatchThreadLanSearchIPSend m_searchIPThreadSendIPC = null;
	
	/**
	 * This phone's Wi-Fi address, used to drop its own replies. If it is null, equals never
	 * matches and nothing is dropped.
	 */
	String m_sipv4 = "";
	
	/**
	 * Created on the main thread while the activity is constructed, so it binds to the main looper
	 * and its messages run on the UI thread.
	 */
	private Handler m_UIhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == ADD_ITEM)
			{
				Log.d("EditDvrActivity", "Proccess Complete.");
				ICatchIPStruct foundIP = (ICatchIPStruct) msg.obj;
				if(!foundIP.m_sIP.equals(m_sipv4) && !mIPAdapter.isDuplicates(foundIP.m_sIP))
				{
				    HashMap<String, Object> item = new HashMap<String, Object>();
				    // Each row's ID is its position at insertion time.
				    int nIndex = mIPAdapter.getCount();
				    item.put(IPAdapter.NAME, foundIP.m_sIP);
				    item.put(IPAdapter.PORT, foundIP.m_nPort);
				    item.put(IPAdapter.TYPE, foundIP.m_sType);
				    item.put(IPAdapter.ID, nIndex);
				    
				    mIPAdapter.addItem(nIndex);
				    mIPName.add(item);
				    mIPAdapter.notifyDataSetChanged();
				}
			}
			super.handleMessage(msg);
		}
	};
	
    /**
     * The Wi-Fi address is read before the tasks start so the handler can filter on it. The pool
     * executor lets both tasks run at once; the default serial executor would hold the second
     * until the first ends. Replies posted before the dialog's adapter exists are still handled
     * after it, because the handler runs them on the main thread only after onCreate returns. Load
     * runs after Initialize because it writes into the views Initialize looks up.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_edit_dvr_info);

        m_sipv4 = wifiIpAddress(this);
		if(null == m_searchIPThreadSend)
		{
			m_searchIPThreadSend = new ICatchThreadLanSearchIPSend();
			m_searchIPThreadSend.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "DVR");
			m_searchIPThreadSendIPC = new ICatchThreadLanSearchIPSend();
			m_searchIPThreadSendIPC.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "NetworkVideoTransmitter");
			Log.i(TAG,"Start multicast");
		}
		InitLanSearchIPDialog();
        Initialize();
        
        Bundle bundle = getIntent().getExtras();
        
        if (bundle != null)
            Load(bundle);
    }

    /**
     * The base class's pending-notification flag is cleared before it is handled, so it is acted
     * on only once.
     */
    public void onResume()
    {
    	super.onResume();
        if (mHasNotification)
        {
            mHasNotification = false;
            onNotificationConfirm(getIntent(), this);
        }
    }

    public void onDestroy()
    {
    	if(null != m_searchIPThreadSend)
    		m_searchIPThreadSend.doStopThread();
    	if(null != m_searchIPThreadSendIPC)
    		m_searchIPThreadSendIPC.doStopThread();
        super.onDestroy();
    }

	/**
	 * Fills only empty port, user and password fields and never the host, so callers set the host
	 * first.
	 */
	private void setDefaultPortHostPass() 
	{
		if(mPort.getText().toString().length() == 0)
		{
			mPort.setText(m_sPortDefault);
		}
		if(mUser.getText().toString().length() == 0)
		{
			mUser.setText(m_sUserDefault);
		}
		if(mPassword.getText().toString().length() == 0)
		{
			mPassword.setText(m_sPasswordDefault);
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
        if(null != data)
        {
        	switch(requestCode)
        	{
        	case REQUEST_QRCODE:
		    	// The scanned text replaces the host, then empty fields get defaults.
		    	String qrcode = data.getStringExtra("SCAN_RESULT");
		    	Log.i(TAG,"scan qr code=" + qrcode);
		    	mHost.setText(qrcode);
		    	setDefaultPortHostPass();
		    	break;
        	}
        }
    }
	
	/**
	 * Probes addresses 1 through 254 of the given three-octet prefix one after another, waiting up
	 * to one second each. For subnet a.b.c this tries a.b.c.1 through a.b.c.254 and blocks for up
	 * to about 254 seconds.
	 */
	public void checkHosts(String subnet) throws IOException {
	    int timeout=1000;
	    for (int i=1;i<255;i++){
	        String host=subnet + "." + i;
	        if (InetAddress.getByName(host).isReachable(timeout))
	            System.out.println(host + " is reachable");
	    }
	}
	
	/**
	 * Rows get no click listener here. The OK button reads whatever IPAdapter reports as the
	 * current selection.
	 */
	public void InitLanSearchIPDialog()
	{
		InitializeIPLanSearchItem();
		mIPDialog = new AlertDialog.Builder(this)
    			.setTitle(R.string.ipsearch)
 			    .setAdapter(mIPAdapter,null)
    			.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
    			{
    				public void onClick(DialogInterface dialog, int which)
    				{
    					dialog.dismiss();
    					String sIPSelection = mIPAdapter.getIPSelection();
    					int nPortSelection = mIPAdapter.getPortSelection();
    					Log.i(TAG,"search IP=" + sIPSelection);
    					mHost.setText(sIPSelection);
    					// Defaults are applied first so the discovered port can then replace the
    					// default port. A non-DVR device also gets the IPC password and spinner
    					// position 1.
    					setDefaultPortHostPass();
    					mPort.setText(String.valueOf(nPortSelection));
    					if(!mIPAdapter.getTypeSelection().equals("DVR"))
    					{
    						mPassword.setText(m_sPasswordDefaultIPC);
    						mMethod.setSelection(1);
    					}
    				}
    			})
    			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
    			{
    				public void onClick(DialogInterface dialog, int which)
    				{
    					dialog.dismiss();
    				}
    			})
    			.create();
	}

	private void InitializeIPLanSearchItem()
	{
		// NAME is shown in the ip_name view. ID is mapped to view id 0.
		mIPAdapter = new IPAdapter
				(this, mIPName, R.layout.listview_row_ip,
						new String[] {IPAdapter.NAME, IPAdapter.ID},
						new int[] { R.id.ip_name, 0 });
	}
	
	/**
	 * Has the View parameter of a layout onClick handler. The list keeps growing while the dialog
	 * is open, because the handler notifies the adapter on each new device.
	 */
	public void doSearchLanIP(View vLabel)
	{
		Log.i(TAG,"Do Search Lan IP");
		if(null != mIPDialog)
			mIPDialog.show();
	}
    
	/**
	 * On a little-endian device the bytes are reversed, so the first octet ends up in the high
	 * byte and toByteArray yields the octets in order. With no Wi-Fi connection the int is 0,
	 * toByteArray gives one byte, getByAddress rejects that length, and null is returned.
	 */
	protected String wifiIpAddress(Context context) 
	{
	    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
	    if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN))
	        ipAddress = Integer.reverseBytes(ipAddress);
	    byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();
	    String ipAddressString;
	    try 
	    {
	        ipAddressString = InetAddress.getByAddress(ipByteArray).getHostAddress();
	    } 
	    catch (UnknownHostException ex) 
	    {
	        Log.e("WIFIIP", "Unable to get host address.");
	        ipAddressString = null;
	    }
	    return ipAddressString;
	}
    
    EditText mName;
    EditText mHost;
    EditText mPort;
    EditText mUser;
    EditText mPassword;
    Spinner mMethod;
    /**
     * Row id of the record being edited, used by UPDATE and delete. It is set only in UPDATE mode.
     */
    int mId;
    int mMode;
    
    protected void Initialize()
    {
        mName = (EditText) findViewById(R.id.text_name);
        mHost = (EditText) findViewById(R.id.text_host);
        mPort = (EditText) findViewById(R.id.text_port);
        mUser = (EditText) findViewById(R.id.text_user);
        mPassword = (EditText) findViewById(R.id.text_password);
        
        mMethod = (Spinner) findViewById(R.id.spinner_connectmethod);
        // connect method choices
        List<String> list = new ArrayList<String>();
        // The spinner lists string resources connectmethod1 through connectmethodN, where N comes
        // from connectmethodtotal. Load and Save rely on the same naming, so spinner position p
        // matches connectmethod(p+1).
        int nTotalDropdown = Integer.parseInt(getResources().getString(R.string.connectmethodtotal));
        for(int count = 1; count <= nTotalDropdown; count++)
        {
        	int resId = getResources().getIdentifier("connectmethod" + count, "string", getPackageName());
            list.add(getResources().getString(resId));
        }
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        mMethod.setAdapter(dataAdapter);

        ImageButton back = (ImageButton) findViewById(R.id.button_back);

        // Stops both searches and then blocks the main thread for two seconds before finishing.
        back.setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View v )
            {
        		if(null != m_searchIPThreadSend)
        			m_searchIPThreadSend.doStopThread();
        		if(null != m_searchIPThreadSendIPC)
        			m_searchIPThreadSendIPC.doStopThread();
        		try 
        		{
        			Thread.sleep(2000);
        		} 
        		catch(Exception e) 
        		{
        			e.printStackTrace();
        		}
            	setResult(RESULT_OK);
                finish();
            }
        });
        
        ImageButton save = (ImageButton) findViewById(R.id.button_save);

        save.setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View v )
            {
            	// An empty port becomes 80 before the check. Only host and user must be non-empty,
            	// so an empty password is saved as is.
            	if(mPort.getText().toString().length() == 0)
            	{
            		mPort.setText("80");
            	}
            	if(mHost.getText().toString().length() !=0 && mUser.getText().toString().length() !=0)
            	{
                Intent intent = new Intent();
                
                // The result code is the mode itself. ADD inserts a new row, and UPDATE updates the
                // row with id mId. Any other mode saves nothing but still finishes.
                setResult(mMode, intent);
                
                Uri uri = ((BridaVexApplication) getApplication()).getURI();
                
                if (mMode == DVRHosts.ADD)
                {
                	getContentResolver().insert(uri, GenDateBaseContentItem(Save()));
                }
                else if (mMode == DVRHosts.UPDATE)
                {
                	Uri _uri = ContentUris.withAppendedId(uri, mId);
                	getContentResolver().update(_uri, GenDateBaseContentItem(Save()), null, null);
                }
        		if(null != m_searchIPThreadSend)
        			m_searchIPThreadSend.doStopThread();
        		if(null != m_searchIPThreadSendIPC)
        			m_searchIPThreadSendIPC.doStopThread();
                finish();
            	}
            	else
            	{
            		Alert();
            	}
            }
        });
        
        ImageButton delete = (ImageButton) findViewById(R.id.button_delete);

        delete.setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View v )
            {
        		// Deletes the row with id mId after confirmation. In ADD mode this button is
        		// hidden by Load.
        		new AlertDialog.Builder(v.getContext())
        		.setMessage(R.string.confirmDeleteRecord)
        		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        		{
        			public void onClick(DialogInterface dialog, int which)
        			{
        				dialog.dismiss();
        				
        				Uri uri = ((BridaVexApplication) getApplication()).getURI();
        				
        				uri = ContentUris.withAppendedId(uri, mId);
        				
                        getContentResolver().delete(uri, null, null);
                            
                        // DELETE tells the caller the record was deleted, distinct from the ADD and
                        // UPDATE used by save.
                        setResult(DVRHosts.DELETE);
                        if(null != m_searchIPThreadSend)
                			m_searchIPThreadSend.doStopThread();
                		if(null != m_searchIPThreadSendIPC)
                			m_searchIPThreadSendIPC.doStopThread();
                        finish();
        			}
        		})
        		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        		{
        			public void onClick(DialogInterface dialog, int which)
        			{
        				dialog.dismiss();
        			}
        		})
        		.show();
            }
        });

        ImageButton clear = (ImageButton) findViewById(R.id.button_clear);

        // Empties the text fields but leaves the spinner selection unchanged.
        clear.setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View v )
            {
                mName.setText("");
                mHost.setText("");
                mPort.setText("");
                mUser.setText("");
                mPassword.setText("");
            }
        });
        
        Button qrcode = (Button)findViewById(R.id.button_qrcode);
        qrcode.setOnClickListener( new View.OnClickListener() 
    	{
    		public void onClick( View v)
    		{
    		  // Asks a barcode scanner app for a QR code. The result comes back through
    		  // onActivityResult with REQUEST_QRCODE.
    		  Intent intent = new Intent("com.google.zxing.client.android.SCAN");
    		  intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
    		  startActivityForResult(intent, REQUEST_QRCODE);
    		}
    	});
    }
    
    protected void Load(Bundle bundle)
    {
        mMode = bundle.getInt(DVRHosts.MODE);
        
        // ADD is a new record, so the delete button is hidden. UPDATE edits an existing record
        // and fills the fields from the bundle. Other modes leave the form untouched.
        switch(mMode)
        {
            case DVRHosts.ADD:
                ((TextView) findViewById(R.id.title)).setText(R.string._new);
                
                findViewById(R.id.button_delete).setVisibility(View.GONE);
    
                break;
            case DVRHosts.UPDATE:
                mId = bundle.getInt("_id");
                
                mName.setText(bundle.getString("name"));
                mHost.setText(bundle.getString("host"));
                mPort.setText(bundle.getString("port"));
                mUser.setText(bundle.getString("user"));
                mPassword.setText(bundle.getString("password"));
                String sMethod = bundle.getString("method");
                // The stored method is matched by its display text. For example, text equal to
                // connectmethod2 selects position 1. If nothing matches, the spinner keeps its
                // current position.
                if(null != sMethod && !sMethod.equals(""))
                {
                	int nTotalDropdown = Integer.parseInt(getResources().getString(R.string.connectmethodtotal));
                	for(int count = 1; count <= nTotalDropdown; count++)
                	{
                		int resId = getResources().getIdentifier("connectmethod" + count, "string", getPackageName());
                        String sNeedle = getResources().getString(resId);
                        if(sMethod.equals(sNeedle))
                        {
                        	mMethod.setSelection(count-1);
                        	break;
                        }
                	}
                }   
                else
                {
                	mMethod.setSelection(0);
                	Log.w(TAG, "method is null");
                }
                ((TextView) findViewById(R.id.title)).setText(R.string.edit);

                break;
        }
    }
    /**
     * The method is stored as the display text of the selected spinner item, found by position
     * plus one. uuid is always written as an empty string.
     */
    protected Bundle Save()
    {
        Bundle bundle = new Bundle();
        
        bundle.putString("name", mName.getText().toString());
        bundle.putString("host", mHost.getText().toString());
        bundle.putString("port", mPort.getText().toString());
        bundle.putString("user", mUser.getText().toString());
        bundle.putString("password", mPassword.getText().toString());
        int resId = getResources().getIdentifier("connectmethod" + (mMethod.getSelectedItemPosition()+1), "string", getPackageName());
        bundle.putString("method", getResources().getString(resId));
        bundle.putString("uuid", "");

        return bundle;
    }
    
    protected void Alert()
    {
    	AlertDialog.Builder aTempDialog = new AlertDialog.Builder(this);
    	aTempDialog.setTitle(getResources().getString(R.string.error));
    	aTempDialog.setMessage(getResources().getString(R.string.msg_empty_dvr_info_field));
    	aTempDialog.setNeutralButton(getResources().getString(R.string.ok),
    		    new DialogInterface.OnClickListener() {

    		    public void onClick(DialogInterface dialog, int whichButton) 
    		    {
    		    	dialog.dismiss();
    		    }
    	});
    	aTempDialog.show();
    }
    
    @SuppressWarnings("deprecation")
	protected ContentValues GenDateBaseContentItem(Bundle bundle)
    {
    	// Copies the seven bundle keys into columns of the same names for insert or update.
    	ContentValues values = new ContentValues();
    	
        values.put("name", bundle.getString("name"));
        values.put("host", bundle.getString("host"));
        values.put("port", bundle.getString("port"));
        values.put("user", bundle.getString("user"));
        values.put("password", bundle.getString("password"));
        values.put("method", bundle.getString("method"));
        values.put("uuid", bundle.getString("uuid"));
        
        return values;
    }

    public void doNotification(Intent intent)
    {
        Intent notify = new Intent(this, BridaVexActivity.class);
        
        // CLEAR_TOP with SINGLE_TOP reuses an existing BridaVexActivity instance and removes the
        // activities above it instead of stacking a new copy.
        notify.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        // The stored method is passed through when present; otherwise connectmethod1's text is
        // used. NId defaults to -1, and NSender carries this activity's short class name.
        notify.putExtra("_id", intent.getStringExtra("_id"));
        notify.putExtra("user", intent.getStringExtra("user"));
        notify.putExtra("password", intent.getStringExtra("password"));
        notify.putExtra("host", intent.getStringExtra("host"));
        notify.putExtra("port", intent.getStringExtra("port"));
        String sMethod = intent.getStringExtra("method");
        if(null != sMethod && !sMethod.equals(""))
        	notify.putExtra("method", sMethod);
        else
        	notify.putExtra("method", getResources().getString(R.string.connectmethod1));
        notify.putExtra("NSender", getComponentName().getShortClassName());
        notify.putExtra("NId", intent.getIntExtra("NId", -1));
        
        startActivity(notify);
    }
}

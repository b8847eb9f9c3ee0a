package bridavex.swiftconnection.p2p;

import android.content.Context;
import android.util.Log;

import bridavex.swiftconnection.R;

/**
 * P2P connection manager.
 *
 */
public class P2PRobot {

    /**
     * The default size of reading buffer.
     */
    public final static int DEFAULT_BUFFER_SIZE = 512000;

    /**
     * The default max tunnels.
     */
    private static final int MAX_CONNECTION = 256;

    /**
     * Log tag.
     */
    private final static String TAG = "__P2PRobot__";

    /**
     * The instance of each P2P api.
     */
    private IP2PApi m_api = null;

    /**
     * Anchor of the number of maximum tunnels.
     */
    private int m_maxConnection = 1;

    /**
     * The API type of P2P tunnel.
     */
    private P2PApi m_type = P2PApi.TUTK;

    /**
     * Recorder of P2P initialize() of the tunnel api instance.
     */
    private int m_init = -1;

    /**
     * Recorder of P2P connection ID.
     */
    private int m_sid = -1;

    /**
     * Recorder of camera UID.
     */
    private String m_uid = null;

    /**
     * Recorder of portmapping ID.
     */
    private int m_portMappingIndex = -1;

    /**
     * Recorder of local port.
     */
    private int m_localPort = 10000;

    /**
     * Class constructor.
     *
     * @param api
     *      The instance of api class.
     *
     * @param maxTunnelNum
     *      The number of max connections.
     *
     * @param type
     *      The api type.
     */
    private P2PRobot(IP2PApi api, int maxTunnelNum, P2PApi type) {
        // Private, so instances come only from the NewInstance factories, which pick the api
        // implementation.
        m_api = api;
        m_maxConnection = maxTunnelNum;
        m_type = type;
    }

    /**
     * The instance creator.
     *
     * @param api
     *      The type of tunnel api.
     *
     * @param maxTunnelNum
     *      The number of max connections.
     *
     * @param callback
     *      A callback for getting tunnel session state.
     *
     * @return
     *      The instance of this class.
     */
    public static P2PRobot NewInstance(P2PApi api, int maxTunnelNum,
            IP2PApi.TunnelStateChangeCallback callback)
    {
        // Any api value other than TUTK or O2M yields null, so callers must check the result.
        switch (api){
            case TUTK:
                return new P2PRobot(new TutkP2PApi(callback), maxTunnelNum, api);
            case O2M:
                return new P2PRobot(new O2mP2PApi(callback), maxTunnelNum, api);
            default:
                return null;
        }
    }

    /**
     * The instance creator.
     *
     * @param type
     *      The type of tunnel api.
     *
     * @param callback
     *      A callback for getting tunnel session state.
     *
     * @return
     *      The instance of this class.
     */
    public static P2PRobot NewInstance(Context context, P2PApi type,
            IP2PApi.TunnelStateChangeCallback callback)
    {
        switch (type) {
            case TUTK: {
                return new P2PRobot(new TutkP2PApi(callback),
                        MAX_CONNECTION, type);
            }

            case O2M: {
                P2PRobot robot = new P2PRobot(new O2mP2PApi(callback),
                        MAX_CONNECTION, type);
                // Only the O2M robot gets a debug log level here, read from a resource; the
                // context is used for nothing else.
                robot.enableDebugLog(context.getResources().getInteger(R.integer.enableP2pDebugLog));
                return robot;
            }

            default:
                return null;
        }
    }

    /**
     * Initialize local P2P tunnel object.
     *
     * @return
     *      The result of initialization.
     *      <ul>
     *      <li> TRUE : Succeed to initialize tunnel object.
     *      <li> FALSE: Failed to initialize tunnel object.
     *      </ul>
     */
    public boolean tunnelInit() {
        // Every state check treats any m_init above -1 as initialized, so a result of 0 counts as
        // success.
        m_init = m_api.Initialize(m_maxConnection);
        Log.i(TAG, "tunnelInit: " + m_init);
        return  (m_init > -1);
    }

    /**
     * Redial the tunnel.
     *
     * @return
     *      The result of initialization.
     *      <ul>
     *      <li> TRUE : Succeed to initialize tunnel object.
     *      <li> FALSE: Failed to initialize tunnel object.
     *      </ul>
     */
    public boolean tunnelReinit() {
        // Only this exact Initialize result causes a full teardown and re-init; any other failure
        // just reports the current state.
        if(m_init == -30007)
        {
            Log.i(TAG, "[tunnelReinit] =_=");
            // The mapping and session are stopped before tunnelDestroy deinitializes the api they
            // run on.
            tunnelDisconnenct();
            tunnelDestroy();
            // tunnelDestroy has already called Initialize, so m_init ends up holding this second
            // call's result.
            tunnelInit();

            Log.i(TAG, "P2PTunnelAgent re-init= " + m_init);
        }
        return  (m_init > -1);
    }

    /**
     * Release local P2P tunnel object.
     */
    public void tunnelDeinit() {
        // nop
    }

    /**
     * Release local P2P tunnel object.
     */
    public void tunnelDestroy() {
        Log.d(TAG, "[tunnelDestroy]");
        // DeInitialize runs only when the last Initialize succeeded.
        if (m_init > -1) {
            m_api.DeInitialize();
        }

        // re-init and reset everything
        m_init = m_api.Initialize(m_maxConnection);
        // The index is dropped without calling StopPortMapping, so mappings should be stopped
        // first, as tunnelReinit does.
        m_portMappingIndex = -1;
        m_uid = null;
        // Each destroy moves to the next local port, e.g. 10000 becomes 10001, so the next
        // tunnelPortMapping(int) binds a different port.
        m_localPort += 1;
    }

    /**
     * Connect to the IOTC device that is registered under the specified UID.
     *
     * @param uid
     *      The UID of the device that is to be connected.
     *
     * @return
     *      The ID of connection.
     *      <ul>
     *      <li> > 0: Succeed.
     *      <li> < 0: Failure.
     *      </ul>
     */
    public int tunnelConnect(String uid) {
        // Any existing mapping and session are torn down first, so only one session is tracked at
        // a time.
        tunnelDisconnenct();

        m_uid = uid;
        byte[] data = m_api.getUserAuthorizedData();

        // A one-element array serves as the out parameter for the library error code, which is
        // only logged.
        int[] error = new int[1];
        m_sid = m_api.Connect(m_uid, data, data.length, error);
        Log.i(TAG, "[tunnelConnect] sid= " + m_sid + ", err= " + error[0]);

        return m_sid;
    }

    /**
     * Reconnect to the IOTC device that is registered under the specified UID.
     *
     * @return
     *      The ID of connection.
     *      <ul>
     *      <li> > 0: Succeed.
     *      <li> < 0: Failure.
     *      </ul>
     */
    public int tunnelReconnect() {

        // Only -1 means no live session here; any other negative sid skips re-init and dials
        // straight away.
        if(-1 == m_sid) {
            Log.w(TAG, "[tunnelReconnect] re-init....");
            m_api.DeInitialize();
            m_init = m_api.Initialize(m_maxConnection);
        }

        Log.i(TAG, "[tunnelReconnect] " + m_init);

        // Reuses the UID from the last tunnelConnect, which tunnelDestroy sets to null.
        m_sid = tunnelConnect(m_uid);

        return m_sid;
    }

    /**
     * Drop the connection to the device.
     */
    public void tunnelDisconnenct() {
        Log.d(TAG, "[tunnelDisconnenct]");
        // The mapping runs on the session, so it is stopped before the session is closed.
        if (m_portMappingIndex > -1) {
            m_api.StopPortMapping(m_portMappingIndex);
            m_portMappingIndex = -1;
        }

        if (m_sid > -1) {
            // Both results are only logged; m_sid is reset to -1 whatever they return.
            int err = m_api.ConnectStop(m_uid);
            Log.i(TAG, "[tunnelDisconnenct] ConnectStop= " + err);

            err = m_api.Disconnect(m_sid);
            Log.i(TAG, "[tunnelDisconnenct] Disconnect= " + err);

            m_sid = -1;
        }
    }

    /**
     * Set the buffer size of reading data.
     *
     * @param size
     *      The size of the buffer.
     */
    public void tunnelSetBufSize(int size) {
        // Uses the current m_sid, so call this only after a successful tunnelConnect.
        m_api.SetBufSize(m_sid, size);
    }

    /**
     * Start a port mapping session on a specified P2P tunnel session.
     *
     * @param localPort
     *      The port to bind to locally.
     *
     * @param remotePort
     *      The port number on device side that binded by the server connecting with the client.
     *
     * @return
     *      The index of the port mapping session.
     *      <ul>
     *      <li> > 0: Succeed.
     *      <li> < 0: Failure.
     *      </ul>
     */
    public int tunnelPortMapping(int localPort, int remotePort) {
        // Overwrites any earlier index without stopping it, and tunnelDisconnenct stops only the
        // index stored last.
        m_portMappingIndex = m_api.PortMapping(m_sid, localPort, remotePort);
        return m_portMappingIndex;
    }

    /**
     * Start a port mapping session on a specified P2P tunnel session.
     *
     * @param remotePort
     *      The port number on device side that binded by the server connecting with the client.
     *
     * @return
     *      The index of the port mapping session.
     *      <ul>
     *      <li> > 0: Succeed.
     *      <li> < 0: Failure.
     *      </ul>
     */
    public int tunnelPortMapping(int remotePort) {
        // Binds m_localPort, which tunnelDestroy advances; getLocalPort reports the same value.
        m_portMappingIndex = m_api.PortMapping(m_sid, m_localPort, remotePort);
        return m_portMappingIndex;
    }

    /**
     * Stop a specified port mapping session on a P2P tunnel session. */
    public void tunnelStopPortMapping() {
        m_api.StopPortMapping(m_portMappingIndex);
        // The reset stops tunnelDisconnenct from stopping this mapping a second time.
        m_portMappingIndex = -1;
    }

    /**
     * Check if this class is properly initialized.
     *
     * @return
     *      The result of connection.
     *      <ul>
     *      <li> TRUE : Succeed.
     *      <li> FALSE: Failure.
     *      </ul>
     */
    public boolean isInitialized() {
        return m_init > -1;
    }

    /**
     * Check if this class is properly connected.
     *
     * @return
     *      The result of connection.
     *      <ul>
     *      <li> TRUE : Succeed.
     *      <li> FALSE: Failure.
     *      </ul>
     */
    public boolean isConnected() {
        return m_sid > -1;
    }

    /**
     * Obtain the binding port that used for port mapping.
     *
     * @return
     *      The port number returned by the function.
     */
    public int getLocalPort() {
        return m_localPort;
    }

    /**
     * Obtain the tunnel ID.
     *
     * @return
     *      The ID of tunnel.
     */
    public int getSid() {
        return m_sid;
    }

    /**
     * Enable or disable debug info.
     *
     * @param level
     *      The level of log.
     */
    public void enableDebugLog(int level) {
        m_api.enableDebugLog(level);
    }

    /**
     * Obtain the type of the tunnel API.
     *
     * @return
     *      The type of the tunnel API.
     */
    public P2PApi getType() {
        return m_type;
    }

    /**
     * Obtain the HTTP port that binded to the stream service in the Chip SDK.
     *
     * @return
     *      The port and the sid will be shared with the IP try to connect.
     */
    public int getHttpPort() {
        // The TUTK implementation throws UnsupportedOperationException here.
        return m_api.getHTTPPort(m_sid);
    }
}

package bridavex.swiftconnection.p2p;

import android.util.Log;

import com.tutk.IOTC.P2PTunnelAPIs;
import com.tutk.IOTC.sP2PTunnelSessionInfo;

/**
 * TUTK P2P library API wrapper.
 */
public class TutkP2PApi extends IP2PApi implements P2PTunnelAPIs.IP2PTunnelCallback {

    /**
     * Log tag.
     */
    final static String TAG = "__TutkP2PApi__";

    /**
     * The P2PTunnelAPIs instance.
     */
    private P2PTunnelAPIs m_api = null;

    /**
     * A callback for informing tunnel state.
     */
    IP2PApi.TunnelStateChangeCallback m_callback;

    /**
     * Class constructor. */
    TutkP2PApi(TunnelStateChangeCallback callback) {
        super(callback);
        m_callback = callback;
        Log.d(TAG, "[TutkP2PApi] x__x");
        m_api = new P2PTunnelAPIs(this);
    }

    @Override
    int Initialize(int maxTunnelNum) {
        Log.d(TAG, "[Initialize]");
        return m_api.P2PTunnelAgentInitialize(maxTunnelNum);
    }

    @Override
    void DeInitialize() {
        Log.d(TAG, "[DeInitialize]");
        m_api.P2PTunnelAgentDeInitialize();
    }

    @Override
    int Connect(String uid, byte[] authorizedData, int length, int[] error) {
        Log.d(TAG, "[Connect] " + uid);
        return m_api.P2PTunnelAgent_Connect(uid, authorizedData, length, error);
    }

    @Override
    int ConnectStop(String uid) {
        Log.d(TAG, "[ConnectStop] " + uid);
        return m_api.P2PTunnelAgent_Connect_Stop(uid);
    }

    @Override
    int Disconnect(int tunnelId) {
        Log.d(TAG, "[Disconnect] " + tunnelId);
        return m_api.P2PTunnelAgent_Disconnect(tunnelId);
    }

    @Override
    int PortMapping(int tunnelId, int localPort, int remotePort) {
        Log.d(TAG, "[PortMapping] " + tunnelId + ", localPort: " + localPort + ", remotePort: " + remotePort);
        return m_api.P2PTunnelAgent_PortMapping(tunnelId, localPort, remotePort);
    }

    @Override
    void StopPortMapping(int portMappingIndex) {
        Log.d(TAG, "[StopPortMapping] " + portMappingIndex);
        m_api.P2PTunnelAgent_StopPortMapping(portMappingIndex);
    }

    @Override
    int StopPortMapping_byIndexArray(int[] portMappingIDArray, int arraySize) {
        Log.d(TAG, "[StopPortMapping_byIndexArray] indexNum" + arraySize);
        return m_api.P2PTunnelAgent_StopPortMapping_byIndexArray(portMappingIDArray, arraySize);
    }

    @Override
    int SetBufSize(int tunnelIndex, int size) {
        Log.d(TAG, "[SetBufSize] " + tunnelIndex + ", size= " + size);
        return m_api.P2PTunnel_SetBufSize(tunnelIndex, size);
    }

    /**
     * Obtain the user authorized data.
     *
     * @return
     *      User authorized data for procedure to authenticate.
     */
    @Override
    byte[] getUserAuthorizedData() {
        String dataFromTutk = "Tutk.com";
        while (dataFromTutk.length() < 64) {
            dataFromTutk += "\u0000";
        }

        String dataFromPlatform = "P2P Platform";
        while (dataFromPlatform.length() < 64) {
            dataFromPlatform += "\u0000";
        }

        return (dataFromTutk + dataFromPlatform).getBytes();
    }

    /**
     * Obtain the type of P2p API.
     *
     * @return
     *      The type of the P2p API.
     */
    @Override
    public P2PApi api() {
        return P2PApi.TUTK;
    }

    @Override
    public void onTunnelStatusChanged(int tunID, int errorCode) {
        if(null != m_callback) {
            m_callback.onTunnelStatusChanged(tunID, errorCode);
        }
    }

    @Override
    public int onTunnelSessionInfoChanged(sP2PTunnelSessionInfo info) {
        if (null != m_callback) {
            m_callback.onTunnelSessionInfoChanged(info);
        }
        return 0;
    }

    @Override
    public int getHTTPPort(int tunnelIndex) {
        throw new UnsupportedOperationException("TUTK: not support operation");
    }
}

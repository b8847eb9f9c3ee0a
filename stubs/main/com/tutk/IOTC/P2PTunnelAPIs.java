// Stand-in for the TUTK P2P tunnel library (com.tutk.IOTC, a native SDK that is not to be had here).
// A device UID resolves to a host through the system property "tutk.<UID>" (unknown UIDs fail to connect); a port
// mapping listens on 127.0.0.1:<local port> and forwards each connection to that host at the remote port.
package com.tutk.IOTC;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class P2PTunnelAPIs {
	public interface IP2PTunnelCallback {
		void onTunnelStatusChanged(int nErrCode, int nSID);

		void onTunnelSessionInfoChanged(sP2PTunnelSessionInfo object);
	}

	public static final int TUNNEL_ER_NOT_INITIALIZED = -12;
	public static final int TUNNEL_ER_UID_UNLICENSE = -13;
	public static final int TUNNEL_ER_INVALID_SID = -14;
	public static final int TUNNEL_ER_BIND_LOCAL_SERVICE = -15;

	private final IP2PTunnelCallback mCallback;
	private boolean mInitialized = false;
	private final List<String> mSessions = new ArrayList<String>();
	private final List<ServerSocket> mMappings = new ArrayList<ServerSocket>();

	public P2PTunnelAPIs(IP2PTunnelCallback callback) {
		mCallback = callback;
	}

	/**
	 * maxSessions is ignored here, so sessions are never limited.
	 */
	public int P2PTunnelAgentInitialize(int maxSessions) {
		mInitialized = true;
		return 0;
	}

	public void P2PTunnelAgentDeInitialize() {
		mInitialized = false;
	}

	/** Returns the session id, or a negative error (errFromDevice[0] gets it too). */
	public synchronized int P2PTunnelAgent_Connect(String uid, byte[] authData, int authLength, int[] errFromDevice) {
		// authData and authLength are ignored here; the library hands them to the device for
		// authentication.
		String host = System.getProperty("tutk." + uid);
		int result = !mInitialized ? TUNNEL_ER_NOT_INITIALIZED : host == null ? TUNNEL_ER_UID_UNLICENSE : mSessions.size();
		errFromDevice[0] = Math.min(result, 0);
		if (result < 0)
			return result;
		mSessions.add(host);
		mCallback.onTunnelSessionInfoChanged(new sP2PTunnelSessionInfo(result, 0));
		return result;
	}

	public synchronized int P2PTunnelAgent_Disconnect(int sid) {
		if (sid < 0 || sid >= mSessions.size() || mSessions.get(sid) == null)
			return TUNNEL_ER_INVALID_SID;
		mSessions.set(sid, null);
		mCallback.onTunnelStatusChanged(0, sid);
		return 0;
	}

	public int P2PTunnel_SetBufSize(int sid, int size) {
		// size is ignored here: only the session id's range is checked.
		return sid >= 0 && sid < mSessions.size() ? 0 : TUNNEL_ER_INVALID_SID;
	}

	/** Returns the mapping's index, or a negative error. */
	public synchronized int P2PTunnelAgent_PortMapping(int sid, int localPort, final int remotePort) {
		if (sid < 0 || sid >= mSessions.size() || mSessions.get(sid) == null)
			return TUNNEL_ER_INVALID_SID;
		final String host = mSessions.get(sid);
		final ServerSocket server;
		try {
			server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), localPort));
		} catch (IOException e) {
			return TUNNEL_ER_BIND_LOCAL_SERVICE;
		}
		mMappings.add(server);
		Thread accept = new Thread("tutk-mapping-" + localPort) {
			public void run() {
				while (!server.isClosed()) {
					try {
						Socket local = server.accept();
						Socket remote = new Socket(host, remotePort);
						pipe(local, remote);
						pipe(remote, local);
					} catch (IOException e) {
						// closed, or the device refused: the local connection ends
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
		return mMappings.size() - 1;
	}

	public synchronized void P2PTunnelAgent_StopPortMapping(int index) {
		if (index >= 0 && index < mMappings.size()) {
			try {
				mMappings.get(index).close();
			} catch (IOException e) {
			}
		}
	}

	private static void pipe(final Socket from, final Socket to) {
		Thread t = new Thread("tutk-pipe") {
			public void run() {
				byte[] buffer = new byte[8192];
				try {
					InputStream in = from.getInputStream();
					OutputStream out = to.getOutputStream();
					for (int n; (n = in.read(buffer)) > 0;)
						out.write(buffer, 0, n);
				} catch (IOException e) {
				}
				try {
					to.shutdownOutput();
				} catch (IOException e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}
}

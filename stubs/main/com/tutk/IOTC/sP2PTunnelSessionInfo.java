// Stand-in for the TUTK P2P tunnel library's session info (see P2PTunnelAPIs).
package com.tutk.IOTC;

public class sP2PTunnelSessionInfo {
	private final int mSID;
	private final int mRemotePort;

	public sP2PTunnelSessionInfo(int sid, int remotePort) {
		mSID = sid;
		mRemotePort = remotePort;
	}

	public int getSID() {
		return mSID;
	}

	public int getRemotePort() {
		return mRemotePort;
	}
}

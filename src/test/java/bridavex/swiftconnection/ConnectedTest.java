/*
 * Base class for tests that connect the app to a DvrStandIn: connect starts one and hands it to
 * LiveViewTest.connectAndWatch, and stopDvr tears down the app and then the DVR after each test.
 */
package bridavex.swiftconnection;

import java.util.Properties;

import org.junit.After;
import org.junit.Rule;

import bridavex.swiftconnection.sdk.DvrStandIn;

/** Tests that run the app against a DVR stand-in, stopped after each test. */
public abstract class ConnectedTest {
	@Rule
	public AppHost host = new AppHost();
	DvrStandIn dvr;

	/** The app closes (all its streams end) before its DVR goes away. */
	@After
	public void stopDvr() {
		host.close();
		bridavex.swiftconnection.sdk.ShadowPeerStream.reset();
		// dvr stays null in tests that never call connect.
		if (dvr != null)
			dvr.close();
	}

	/** Starts a DVR stand-in with the data, adds it in the app and watches its live video. */
	BridaVexActivity connect(Properties data) throws Exception {
		dvr = new DvrStandIn(data, 0);
		return LiveViewTest.connectAndWatch(host, dvr);
	}
}

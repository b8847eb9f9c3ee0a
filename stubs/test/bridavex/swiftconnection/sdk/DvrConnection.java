// Part of the SDK stand-in (Robolectric shadows for the native peersdk-jni library, not to be had here): the
// connection of a Peer to its DVR, over HTTP with Basic auth at the host and port the app gave.
package bridavex.swiftconnection.sdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

class DvrConnection {
	final String host;
	final int port;
	final String auth;
	/** What the DVR told at login. */
	final Properties info = new Properties();

	DvrConnection(String host, int port, String user, String password) {
		this.host = host;
		this.port = port;
		auth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	HttpURLConnection open(String path, String method) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + ":" + port + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Authorization", auth);
		c.setConnectTimeout(5000);
		return c;
	}

	/** The body of a 200 answer, or null for any other answer or no answer. */
	String call(String method, String path) {
		try {
			HttpURLConnection c = open(path, method);
			try {
				if (c.getResponseCode() != 200)
					return null;
				try (InputStream in = c.getInputStream()) {
					return new String(DvrStandIn.readAll(in), StandardCharsets.UTF_8);
				}
			} finally {
				c.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}

	boolean login(String method) {
		String body = call("GET", "/sdk/login?method=" + method);
		if (body == null)
			return false;
		try {
			info.load(new StringReader(body));
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	String info(String key) {
		return info.getProperty(key, "");
	}

	boolean listed(String key, int value) {
		return ("," + info(key) + ",").contains("," + value + ",");
	}

	/** A line-by-line reader of a streamed answer, or null when the DVR refuses it. */
	static BufferedReader lines(HttpURLConnection c) throws IOException {
		if (c.getResponseCode() != 200)
			return null;
		return new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.US_ASCII));
	}
}

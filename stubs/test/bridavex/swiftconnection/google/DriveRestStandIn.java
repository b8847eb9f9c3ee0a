// Stand-in for Google's Drive REST v3 service (a server that can't be had here): a small server on 127.0.0.1, started
// on first use, that serves what drive/DriveServiceHelper asks: files.create with metadata, files.get of a file's
// metadata and of its contents (alt=media, which the client asks of /download), and files.update with new contents
// (the client's resumable upload: a session, then the contents in one piece). It takes only the tokens that the
// sign-in stand-in issued. Its store is the Drive of the old Drive API's stand-in (DriveStore, the folder gdrive.dir;
// unset: 503), so both flows see one Drive. The shadow of AndroidHttp gives the app an HTTP transport that sends the
// Drive host's requests here.
package bridavex.swiftconnection.google;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import com.google.android.gms.drive.DriveStore;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class DriveRestStandIn {
	static final String HOST = "www.googleapis.com";
	private static final Pattern FILES = Pattern.compile("(/upload|/download)?/drive/v3/files(?:/([^/]+))?");
	private static HttpServer sServer;
	/** Open upload sessions: the metadata each sets with its contents. */
	private static final Map<String, JsonObject> sUploads = new ConcurrentHashMap<String, JsonObject>();

	static synchronized int port() throws IOException {
		if (sServer == null) {
			sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 16);
			sServer.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "drive-stand-in");
				t.setDaemon(true);
				return t;
			}));
			sServer.createContext("/", DriveRestStandIn::handle);
			sServer.start();
		}
		return sServer.getAddress().getPort();
	}

	static void handle(HttpExchange e) throws IOException {
		try {
			String auth = e.getRequestHeaders().getFirst("Authorization");
			if (auth == null || !ShadowSignInHubActivity.issued(auth.replaceFirst("^Bearer ", ""))) {
				reply(e, 401, error(401, "Invalid Credentials"));
				return;
			}
			DriveStore store = DriveStore.open();
			if (store == null) {
				reply(e, 503, error(503, "The Drive can't be reached"));
				return;
			}
			String method = e.getRequestHeaders().getFirst("X-HTTP-Method-Override");
			method = method != null ? method : e.getRequestMethod();
			String query = e.getRequestURI().getQuery() == null ? "" : e.getRequestURI().getQuery();
			Matcher m = FILES.matcher(e.getRequestURI().getPath());
			if (!m.matches()) {
				reply(e, 404, error(404, "Not Found"));
				return;
			}
			boolean upload = "/upload".equals(m.group(1));
			String id = m.group(2);
			byte[] body = ("gzip".equals(e.getRequestHeaders().getFirst("Content-Encoding"))
					? new GZIPInputStream(e.getRequestBody()) : e.getRequestBody()).readAllBytes();
			if (!upload && id == null && method.equals("POST")) {
				JsonObject metadata = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
				// Both name and mimeType must be present here or the request ends in 500; the
				// Drive service creates a file without them.
				id = store.create(metadata.get("name").getAsString(), metadata.get("mimeType").getAsString(), false, new byte[0]);
				reply(e, 200, file(id, store.meta(id)));
				return;
			}
			Properties meta;
			try {
				meta = store.meta(id);
			} catch (IOException missing) {
				reply(e, 404, error(404, "File not found: " + id));
				return;
			}
			if (!upload && method.equals("GET")) {
				if (query.contains("alt=media")) {
					byte[] data = store.read(id);
					e.getResponseHeaders().set("Content-Type", meta.getProperty("mimeType"));
					e.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
					e.getResponseBody().write(data);
					e.close();
				} else {
					reply(e, 200, file(id, meta));
				}
			} else if (upload && method.equals("PATCH") && query.contains("uploadType=resumable")) {
				JsonObject metadata = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
				String session = UUID.randomUUID().toString();
				sUploads.put(session, metadata);
				e.getResponseHeaders().set("Location", "https://" + HOST + "/upload/drive/v3/files/" + id + "?uploadType=resumable&upload_id=" + session);
				reply(e, 200, "");
			} else if (upload && method.equals("PUT") && sUploads.containsKey(query.replaceFirst(".*upload_id=", ""))) {
				JsonObject metadata = sUploads.remove(query.replaceFirst(".*upload_id=", ""));
				store.write(id, body);
				// Only name is taken from the session's metadata here; the service applies the
				// other fields, such as mimeType, as well.
				if (metadata.has("name"))
					meta.setProperty("title", metadata.get("name").getAsString());
				store.setMeta(id, meta);
				reply(e, 200, file(id, meta));
			} else {
				// Metadata-only updates, listing and deleting end here with 400, though the Drive
				// service supports them.
				reply(e, 400, error(400, "Unsupported " + method + " " + e.getRequestURI()));
			}
		} catch (RuntimeException ex) {
			reply(e, 500, error(500, String.valueOf(ex)));
		}
	}

	static String file(String id, Properties meta) {
		JsonObject file = new JsonObject();
		file.addProperty("kind", "drive#file");
		file.addProperty("id", id);
		file.addProperty("name", meta.getProperty("title"));
		file.addProperty("mimeType", meta.getProperty("mimeType"));
		return file.toString();
	}

	/**
	 * The service's error body also holds an errors array with domain and reason; here there are
	 * only code and message.
	 */
	static String error(int code, String message) {
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.addProperty("message", message);
		JsonObject reply = new JsonObject();
		reply.add("error", error);
		return reply.toString();
	}

	static void reply(HttpExchange e, int code, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		e.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		e.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		e.getResponseBody().write(bytes);
		e.close();
	}

	/** The app's HTTP transport: requests to the Drive host go to the stand-in, others where they are addressed. */
	@Implements(className = "com.google.api.client.extensions.android.http.AndroidHttp")
	public static class ShadowAndroidHttp {
		@Implementation
		public static HttpTransport newCompatibleTransport() {
			return new NetHttpTransport.Builder().setConnectionFactory(url -> (HttpURLConnection) (HOST.equals(url.getHost())
					? new URL("http", "127.0.0.1", port(), url.getFile()) : url).openConnection()).build();
		}
	}
}

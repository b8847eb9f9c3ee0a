// Stand-in for the DVR (a device, not to be had here): a small server on 127.0.0.1 at a given port, with its data
// from a plain file (stubs/dvr.properties). It accepts TCP connections, checks HTTP Basic auth, and answers what the
// app's native SDK stand-in asks (/sdk/...: login, PTZ, relays, push tokens, events, streams, two-way talk, log,
// recordings, backup) and the DVR HTTP calls the app makes itself (POST /cn/cmd GetRecordList, POST /dvr/cmd push
// schedules, GET /?f=ir:N and /?f=mouse:N). It keeps its state (relays, push tokens, schedules) and records the
// commands it gets; with a discovery port it answers WS-Discovery probes over UDP.
package bridavex.swiftconnection.sdk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DvrStandIn {
	public final Properties data = new Properties();
	/** Every command the DVR received, in order ("ptz 0 zoom 1.0", "relay 1 activate 3", "ir 12", ...). */
	public final List<String> commands = new CopyOnWriteArrayList<String>();
	/** Registered push tokens and the client names they gave. */
	public final Map<String, String> pushTokens = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/** Push schedules by ID, each as the attributes the app set. */
	public final Map<Integer, Map<String, String>> schedules = Collections.synchronizedMap(new java.util.TreeMap<Integer, Map<String, String>>());
	/** Bytes of two-way talk audio received. */
	public volatile long talkBytes;
	/** Relay states: "on", "off", "auto", or "on until <ms>". */
	public final Map<Integer, String> relayStates = Collections.synchronizedMap(new HashMap<Integer, String>());
	/** Relay modes and durations as AdvancedRelay sets them (mode 0 auto, 1 on, 2 off, 3 manual). */
	final Map<Integer, int[]> relayModes = Collections.synchronizedMap(new HashMap<Integer, int[]>());

	private final HttpServer mServer;
	private DatagramSocket mDiscovery;
	private final List<OutputStream> mEventClients = new CopyOnWriteArrayList<OutputStream>();
	private final List<HttpExchange> mStreams = new CopyOnWriteArrayList<HttpExchange>();
	private final Set<Integer> mLoss = Collections.synchronizedSet(new LinkedHashSet<Integer>());
	private final Set<Integer> mMotion = Collections.synchronizedSet(new LinkedHashSet<Integer>());
	private final List<String> mEvents = new CopyOnWriteArrayList<String>();

	public static Properties load(File file) throws IOException {
		Properties p = new Properties();
		try (Reader in = new java.io.InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			p.load(in);
		}
		return p;
	}

	/** The DVR of stubs/dvr.properties at the port. */
	public static DvrStandIn start(int port) throws IOException {
		return new DvrStandIn(load(new File("stubs/dvr.properties")), port);
	}

	public DvrStandIn(Properties values, int port) throws IOException {
		data.putAll(values);
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
		mServer.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "dvr-stand-in");
			t.setDaemon(true);
			return t;
		}));
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	public void close() {
		mServer.stop(0);
		if (mDiscovery != null)
			mDiscovery.close();
		for (OutputStream out : mEventClients)
			closeQuietly(out);
		for (HttpExchange e : mStreams)
			e.close();
	}

	String get(String key, String fallback) {
		return data.getProperty(key, fallback);
	}

	int channels() {
		return Integer.parseInt(get("channels", "4"));
	}

	boolean permits(String what) {
		return ("," + get("permissions", "") + ",").contains("," + what + ",");
	}

	// ---------------------------------------------------------------- events

	/** The DVR notices something on a channel: "vloss", "motion" (start) or "vlossStop", "motionStop". */
	public void raiseEvent(String kind, int channel) {
		boolean stop = kind.endsWith("Stop");
		boolean loss = kind.startsWith("vloss");
		Set<Integer> set = loss ? mLoss : mMotion;
		if (stop)
			set.remove(channel);
		else
			set.add(channel);
		int type = loss ? (stop ? 26 : 2) : (stop ? 28 : 4);
		long now = System.currentTimeMillis();
		mEvents.add(now + " " + type + " " + channel + " " + !stop);
		String line = (loss ? "vloss " : "motion ") + csv(stop ? Collections.<Integer>emptySet() : Collections.singleton(channel))
				+ " " + csv(stop ? Collections.singleton(channel) : Collections.<Integer>emptySet()) + "\n";
		for (OutputStream out : mEventClients) {
			try {
				out.write(line.getBytes(StandardCharsets.US_ASCII));
				out.flush();
			} catch (IOException e) {
				mEventClients.remove(out);
			}
		}
		if (!stop)
			notifyPush(loss ? "Video loss" : "Motion", channel, now / 1000, get("push.watch", "live"));
	}

	/** Sends a notification for the event to every registered token, through the push service. */
	void notifyPush(String alert, int channel, long seconds, String watch) {
		String service = System.getProperty("baidu.push.service");
		if (service == null)
			return;
		for (String token : new ArrayList<String>(pushTokens.keySet())) {
			String custom = "{\"uuid\":\"" + get("uuid", "") + "\",\"datetime\":" + seconds + ",\"channel\":" + channel
					+ ",\"type\":\"" + watch + "\"}";
			try {
				HttpURLConnection c = (HttpURLConnection) new URL("http://" + service + "/push?channel_id=" + token).openConnection();
				c.setDoOutput(true);
				c.setRequestMethod("POST");
				String body = "title=" + enc(get("name", "DVR")) + "&description=" + enc(alert + " CH" + (channel + 1))
						+ "&custom_content=" + enc(custom);
				c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
				c.getResponseCode();
				c.disconnect();
			} catch (IOException e) {
				commands.add("push failed " + e.getMessage());
			}
		}
	}

	/** Ends every open stream with an error, as a DVR that drops its streams. */
	public void failStreams() {
		for (HttpExchange e : mStreams) {
			try {
				e.getResponseBody().write("error stream dropped\n".getBytes(StandardCharsets.US_ASCII));
				e.getResponseBody().flush();
			} catch (IOException ignored) {
			}
			e.close();
		}
		mStreams.clear();
	}

	static String csv(Iterable<Integer> values) {
		StringBuilder b = new StringBuilder();
		for (Integer v : values)
			b.append(b.length() > 0 ? "," : "").append(v);
		return b.length() == 0 ? "-" : b.toString();
	}

	static String enc(String s) {
		try {
			return java.net.URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- time data

	static long dayStart(int offset) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c.getTimeInMillis();
	}

	/** Recorded ranges [start, end) in ms, oldest first. */
	List<long[]> recordings() {
		List<long[]> ranges = new ArrayList<long[]>();
		String records = get("records", "").trim();
		if (records.isEmpty())
			return ranges;
		for (String day : records.split(";")) {
			String[] kv = day.split("=");
			long base = dayStart(Integer.parseInt(kv[0].trim()));
			for (String hours : kv[1].split(",")) {
				String[] h = hours.trim().split("-");
				int from = Integer.parseInt(h[0]), to = Integer.parseInt(h[h.length - 1]);
				ranges.add(new long[] { base + from * 3600000L, base + (to + 1) * 3600000L });
			}
		}
		ranges.sort((a, b) -> Long.compare(a[0], b[0]));
		return ranges;
	}

	boolean recorded(long from, long to) {
		for (long[] r : recordings())
			if (r[0] < to && from < r[1])
				return true;
		return false;
	}

	/** Log entries "ms type channel playable", oldest first: the data file's and those raised since. */
	List<String> log() {
		List<String> entries = new ArrayList<String>();
		for (int i = 1; data.containsKey("log." + i); i++) {
			String[] f = get("log." + i, "").trim().split("\\s+");
			String[] hm = f[1].split(":");
			long ms = dayStart(Integer.parseInt(f[0])) + Integer.parseInt(hm[0]) * 3600000L + Integer.parseInt(hm[1]) * 60000L;
			entries.add(ms + " " + f[2] + " " + f[3] + " " + f[4]);
		}
		entries.addAll(mEvents);
		entries.sort((a, b) -> Long.compare(Long.parseLong(a.split(" ")[0]), Long.parseLong(b.split(" ")[0])));
		return entries;
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange e) throws IOException {
		try {
			String auth = e.getRequestHeaders().getFirst("Authorization");
			String expected = "Basic " + Base64.getEncoder().encodeToString(
					(get("user", "") + ":" + get("password", "")).getBytes(StandardCharsets.UTF_8));
			if (!expected.equals(auth)) {
				e.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"DVR\"");
				reply(e, 401, "unauthorized");
				return;
			}
			Map<String, String> q = query(e.getRequestURI().getRawQuery());
			String path = e.getRequestURI().getPath();
			switch (path) {
			case "/sdk/login":
				login(e, q);
				return;
			case "/sdk/ptz":
				commands.add("ptz " + q.get("channel") + " " + q.get("cmd") + (q.containsKey("args") ? " " + q.get("args") : ""));
				reply(e, 200, "ok");
				return;
			case "/sdk/relay":
				relay(e, q);
				return;
			case "/sdk/push":
				reply(e, 200, Boolean.toString(pushTokens.containsKey(q.get("token"))));
				return;
			case "/sdk/push/register":
				pushTokens.put(q.get("token"), q.get("client"));
				commands.add("push register " + q.get("token"));
				reply(e, 200, "true");
				return;
			case "/sdk/push/unregister":
				commands.add("push unregister " + q.get("token"));
				reply(e, 200, Boolean.toString(pushTokens.remove(q.get("token")) != null));
				return;
			case "/sdk/events":
				e.sendResponseHeaders(200, 0);
				e.getResponseBody().flush(); // the headers go out now; events follow as they happen
				mEventClients.add(e.getResponseBody());
				return;
			case "/sdk/stream":
				stream(e, q);
				return;
			case "/sdk/talk":
				talk(e);
				return;
			case "/sdk/log":
				reply(e, 200, String.join("\n", log()));
				return;
			case "/sdk/records": {
				StringBuilder b = new StringBuilder();
				for (long[] r : recordings())
					b.append(r[0]).append(' ').append(r[1]).append('\n');
				reply(e, 200, b.toString());
				return;
			}
			case "/sdk/backup":
				backup(e, q);
				return;
			case "/cn/cmd":
				recordList(e);
				return;
			case "/dvr/cmd":
				pushSchedules(e);
				return;
			case "/":
				if (q.containsKey("f")) {
					commands.add(q.get("f").replace(':', ' '));
					reply(e, 200, "OK");
					return;
				}
				break;
			}
			reply(e, 404, "unknown " + path);
		} catch (RuntimeException ex) {
			reply(e, 500, String.valueOf(ex));
		}
	}

	private void login(HttpExchange e, Map<String, String> q) throws IOException {
		if (!get("method", "dvr").equals(q.get("method"))) {
			reply(e, 404, "this device speaks " + get("method", "dvr"));
			return;
		}
		commands.add("login " + q.get("method"));
		StringBuilder b = new StringBuilder();
		for (String key : new String[] { "name", "version", "uuid", "method", "channels", "channel.names", "ptz.channels",
				"ptz.presets", "relays", "relay.pole", "permissions", "push" })
			b.append(key).append('=').append(get(key, "")).append('\n');
		reply(e, 200, b.toString());
	}

	private void relay(HttpExchange e, Map<String, String> q) throws IOException {
		int index = Integer.parseInt(q.get("index"));
		if (!permits("relay") || index >= Integer.parseInt(get("relays", "0"))
				|| Boolean.parseBoolean(get("relay." + index + ".locked", "false"))) {
			commands.add("relay " + index + " refused");
			reply(e, 403, "refused");
			return;
		}
		if (q.containsKey("activate")) {
			int seconds = Integer.parseInt(q.get("activate"));
			relayStates.put(index, "on until " + (System.currentTimeMillis() + seconds * 1000L));
			commands.add("relay " + index + " activate " + seconds);
		} else if (q.containsKey("switch")) {
			int pole = Integer.parseInt(q.get("switch"));
			relayStates.put(index, pole == 1 ? "auto" : pole == 3 ? "on" : "off");
			commands.add("relay " + index + " switch " + pole);
		} else if (q.containsKey("mode")) {
			int[] mode = { Integer.parseInt(q.get("mode")), Integer.parseInt(q.get("seconds")) };
			relayModes.put(index, mode);
			relayStates.put(index, mode[0] == 1 ? "on" : mode[0] == 2 ? "off" : mode[0] == 3 ? "manual" : "auto");
			commands.add("relay " + index + " mode " + mode[0] + " " + mode[1]);
		} else {
			int[] mode = relayModes.getOrDefault(index, new int[] { 0, 0 });
			reply(e, 200, mode[0] + " " + mode[1]);
			return;
		}
		reply(e, 200, "ok");
	}

	private static final int[] COLORS = { 0xE53935, 0x43A047, 0x1E88E5, 0xFDD835, 0x8E24AA, 0x00ACC1, 0xFB8C00, 0x6D4C41 };

	/** Frames (a line "frame ch:rrggbb ...") and audio ("audio ch <base64 PCM>") for the channels asked, 5 a second. */
	private void stream(HttpExchange e, Map<String, String> q) throws IOException {
		int video = (int) Long.parseLong(q.get("video")), audio = (int) Long.parseLong(q.get("audio"));
		if ("playback".equals(q.get("kind"))) {
			long from = Long.parseLong(q.get("from"));
			if (!recorded(from, from + 3600000L)) {
				reply(e, 404, "no recordings");
				return;
			}
		}
		commands.add("stream " + q.get("kind") + " " + Integer.toHexString(video));
		e.sendResponseHeaders(200, 0);
		mStreams.add(e);
		OutputStream out = e.getResponseBody();
		try {
			while (mStreams.contains(e)) {
				StringBuilder frame = new StringBuilder("frame");
				for (int ch = 0; ch < channels(); ch++)
					if ((video & (1 << ch)) != 0 && !mLoss.contains(ch))
						frame.append(' ').append(ch).append(':').append(String.format("%06x", COLORS[ch % COLORS.length]));
				out.write((frame + "\n").getBytes(StandardCharsets.US_ASCII));
				for (int ch = 0; ch < channels(); ch++)
					if ((audio & (1 << ch)) != 0) {
						byte[] pcm = new byte[1600];
						for (int i = 0; i < pcm.length / 2; i++) {
							short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
							pcm[2 * i] = (byte) s;
							pcm[2 * i + 1] = (byte) (s >> 8);
						}
						out.write(("audio " + ch + " " + Base64.getEncoder().encodeToString(pcm) + "\n").getBytes(StandardCharsets.US_ASCII));
					}
				out.flush();
				Thread.sleep(200);
			}
		} catch (IOException | InterruptedException ignored) {
			// the client closed the stream
		} finally {
			mStreams.remove(e);
			e.close();
		}
	}

	private void talk(HttpExchange e) throws IOException {
		byte[] buffer = new byte[4096];
		InputStream in = e.getRequestBody();
		for (int n; (n = in.read(buffer)) > 0;)
			talkBytes += n;
		commands.add("talk " + talkBytes);
		reply(e, 200, Long.toString(talkBytes));
	}

	/** size: the bytes a backup of the range and channels takes; data: those bytes. */
	private void backup(HttpExchange e, Map<String, String> q) throws IOException {
		if (!permits("backup")) {
			reply(e, 403, "no backup permission");
			return;
		}
		long from = Long.parseLong(q.get("from")), to = Long.parseLong(q.get("to"));
		int channels = Integer.bitCount((int) Long.parseLong(q.get("mask")) & ((1 << channels()) - 1));
		long minutes = 0;
		for (long[] r : recordings())
			minutes += Math.max(0, Math.min(to, r[1]) - Math.max(from, r[0])) / 60000L;
		long size = minutes * channels * Long.parseLong(get("backup.bytesPerMinute", "60000"));
		if (!"data".equals(q.get("what"))) {
			reply(e, 200, Long.toString(size));
			return;
		}
		commands.add("backup " + from + " " + to);
		e.sendResponseHeaders(200, size);
		OutputStream out = e.getResponseBody();
		byte[] chunk = new byte[8192];
		for (long sent = 0; sent < size; sent += chunk.length)
			out.write(chunk, 0, (int) Math.min(chunk.length, size - sent));
		out.close();
	}

	private static final Pattern BEGIN_END = Pattern.compile("Begin\\s*=\\s*'?(\\d+)'?.*?End\\s*=\\s*'?(\\d+)'?", Pattern.DOTALL);

	/** GetRecordList: an Item for each recording in [Begin, End) (epoch seconds), then the boundary line. */
	private void recordList(HttpExchange e) throws IOException {
		String body = new String(readAll(e.getRequestBody()), StandardCharsets.UTF_8);
		Matcher m = BEGIN_END.matcher(body);
		StringBuilder b = new StringBuilder("<DVR Platform='Hi3520'><GetRecordList>");
		if (body.contains("GetRecordList") && m.find()) {
			long from = Long.parseLong(m.group(1)) * 1000, to = Long.parseLong(m.group(2)) * 1000;
			for (long[] r : recordings())
				if (r[0] < to && from < r[1])
					b.append("<Item Begin='").append(Math.max(from, r[0]) / 1000).append("' End='")
							.append(Math.min(to, r[1]) / 1000).append("'/>");
		}
		commands.add("GetRecordList");
		reply(e, 200, b.append("</GetRecordList></DVR>\r\n--myboundary\r\n").toString());
	}

	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	/** GetPushScheduling answers the schedules kept; SetPushScheduling adds one (a new ID) or edits one by its ID. */
	private void pushSchedules(HttpExchange e) throws IOException {
		String body = new String(readAll(e.getRequestBody()), StandardCharsets.UTF_8);
		String head = "<?xml version='1.0' encoding='UTF-8'?><DVR Platform=\"Hi3520\">";
		if (!body.contains("<SetPushScheduling")) {
			commands.add("GetPushScheduling");
			StringBuilder items = new StringBuilder();
			for (Map<String, String> item : schedules.values()) {
				items.append("<Item");
				for (Map.Entry<String, String> a : item.entrySet())
					items.append(' ').append(a.getKey()).append("=\"").append(a.getValue()).append('"');
				items.append("/>");
			}
			reply(e, 200, head + "<GetPushSchedulingResponse Return=\"0\" Count=\"" + schedules.size() + "\">" + items
					+ "</GetPushSchedulingResponse></DVR>");
			return;
		}
		Map<String, String> item = new LinkedHashMap<String, String>();
		Matcher m = ATTRIBUTE.matcher(body.substring(body.indexOf("<SetPushScheduling")));
		while (m.find() && !m.group(0).contains(">"))
			item.put(m.group(1), m.group(2));
		String edit = item.remove("EditType");
		item.remove("DeviceToken");
		item.remove("PushType");
		int result = 0;
		if ("Add".equals(edit)) {
			int id = 1;
			while (schedules.containsKey(id))
				id++;
			item.put("ID", Integer.toString(id));
			schedules.put(id, item);
		} else if (item.containsKey("ID") && schedules.containsKey(Integer.parseInt(item.get("ID")))) {
			schedules.put(Integer.parseInt(item.get("ID")), item);
		} else {
			result = -1;
		}
		commands.add("SetPushScheduling " + edit + " " + item.get("ID") + " " + result);
		reply(e, 200, head + "<SetPushSchedulingResponse Return=\"" + result + "\"/></DVR>");
	}

	// ---------------------------------------------------------------- WS-Discovery

	/** Answers WS-Discovery probes for this device's type on 127.0.0.1:port. */
	public void answerDiscovery(int port) throws IOException {
		// The socket listens only on loopback at the given port and joins no multicast group,
		// whereas WS-Discovery clients send their probes by multicast.
		mDiscovery = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread t = new Thread("dvr-discovery") {
			public void run() {
				byte[] buffer = new byte[16384];
				while (!mDiscovery.isClosed()) {
					try {
						DatagramPacket p = new DatagramPacket(buffer, buffer.length);
						mDiscovery.receive(p);
						String probe = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
						boolean dvr = "dvr".equals(get("method", "dvr"));
						String ns = dvr ? "xmlns:i=\"http://i-dvr.net\"" : "xmlns:dn=\"http://www.onvif.org/ver10/network/wsdl\"";
						// a probe for this device's type: its namespace and, in Types, the type under that prefix
						if (!probe.contains("Probe") || !probe.contains(ns) || !probe.contains(dvr ? ">i:DVR<" : ">dn:NetworkVideoTransmitter<"))
							continue;
						// The match carries only an XAddrs element. It has no SOAP header (Action,
						// RelatesTo) and no EndpointReference, Types or MetadataVersion, all of
						// which WS-Discovery puts in a ProbeMatch.
						String match = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" "
								+ ns + " xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\"><s:Body><d:ProbeMatches><d:ProbeMatch>"
								+ "<d:XAddrs>http://127.0.0.1:" + port() + "/onvif/device_service</d:XAddrs>"
								+ "</d:ProbeMatch></d:ProbeMatches></s:Body></s:Envelope>";
						byte[] reply = match.getBytes(StandardCharsets.UTF_8);
						mDiscovery.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
						commands.add("probe answered");
					} catch (IOException e) {
						// closed
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	// ---------------------------------------------------------------- helpers

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		return q;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	static void reply(HttpExchange e, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		e.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0)
			e.getResponseBody().write(bytes);
		e.close();
	}

	static void closeQuietly(OutputStream out) {
		try {
			out.close();
		} catch (IOException ignored) {
		}
	}
}

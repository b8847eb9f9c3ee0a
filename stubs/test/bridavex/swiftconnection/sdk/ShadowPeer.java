// Part of the SDK stand-in (Robolectric shadows for the native peersdk-jni library, not to be had here): Peer, a
// session with a DVR. connect asks the DVR stand-in at the host and port given (right credentials and protocol
// connect; wrong ones, or no DVR there, fail); the DVR's events reach the listeners stored in the Peer's fields.
package bridavex.swiftconnection.sdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import bridavex.swiftconnection.Native.NativeBaseObject;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Channel.PeerChannel;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Args.VideoLossChangedEventArgs;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Args.VideoMotionChangedEventArgs;
import bridavex.swiftconnection.Native.PeerSDK.Peer.IO.PeerPTZ;
import bridavex.swiftconnection.Native.PeerSDK.Peer.IO.PeerRelay;
import bridavex.swiftconnection.Native.PeerSDK.Peer.LogList.PeerLog;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Peer;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Type.PeerPermission;
import bridavex.swiftconnection.Native.PeerSDK.Peer.RecordList.PeerRecordList;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Stream.PeerStream;
import bridavex.swiftconnection.Native.PeerSDK.Type.DateTime;

@Implements(Peer.class)
public class ShadowPeer {
	static final Map<Long, Peer> PEERS = new ConcurrentHashMap<Long, Peer>();
	static final AtomicLong NEXT = new AtomicLong(1);

	@RealObject Peer real;
	volatile DvrConnection dvr;
	private HttpURLConnection mEvents;
	private PeerChannel[] mChannels;
	private PeerPTZ mPTZ;
	private HttpURLConnection mTalk;
	private OutputStream mTalkOut;
	private final Adpcm mAdpcm = new Adpcm();

	static Peer peer(long address) {
		return PEERS.get(address);
	}

	static ShadowPeer of(Peer peer) {
		return (ShadowPeer) Shadow.extract(peer);
	}

	@Implementation
	protected void nativeInit(int method) {
		long address = NEXT.getAndIncrement();
		ReflectionHelpers.setField(real, "mPtrAddress", address);
		PEERS.put(address, real);
	}

	@Implementation
	protected void nativeRelease() {
		dvr = null;
		if (mEvents != null)
			mEvents.disconnect();
		PEERS.remove(real.getNativeAddress());
	}

	@Implementation
	protected boolean connectDVR(String host, int port, String user, String password, String serial, boolean retry) {
		return connect(host, port, user, password, "dvr");
	}

	@Implementation
	protected boolean connectOnvif(String host, int port, String user, String password, String serial, boolean retry) {
		return connect(host, port, user, password, "onvif");
	}

	private boolean connect(String host, int port, String user, String password, String method) {
		DvrConnection c = new DvrConnection(host, port, user, password);
		if (!c.login(method))
			return false;
		dvr = c;
		listenToEvents();
		return true;
	}

	/** Hands the DVR's video-loss and motion changes to the listeners stored in the Peer. */
	private void listenToEvents() {
		final DvrConnection c = dvr;
		Thread t = new Thread("peer-events") {
			public void run() {
				try {
					mEvents = c.open("/sdk/events", "GET");
					BufferedReader in = DvrConnection.lines(mEvents);
					for (String line; in != null && (line = in.readLine()) != null;) {
						String[] f = line.split(" ");
						int[] active = channels(f[1]), deactive = channels(f[2]);
						if (f[0].equals("vloss")) {
							NativeBaseObject.VideoLossChangedListener l = ReflectionHelpers.getField(real, "mVideoLossChangedListener");
							if (l != null)
								l.onVideoLossChanged(real, new VideoLossChangedEventArgs(active, deactive));
						} else {
							NativeBaseObject.VideoMotionChangedListener l = ReflectionHelpers.getField(real, "mVideoMotionChangedListener");
							if (l != null)
								l.onVideoMotionChanged(real, new VideoMotionChangedEventArgs(active, deactive));
						}
					}
				} catch (IOException e) {
					// the session ended
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	static int[] channels(String csv) {
		if (csv.equals("-"))
			return new int[0];
		String[] f = csv.split(",");
		int[] values = new int[f.length];
		for (int i = 0; i < f.length; i++)
			values[i] = Integer.parseInt(f[i]);
		return values;
	}

	@Implementation protected void addVideoLossChangedListener(NativeBaseObject.VideoLossChangedListener l) { }
	@Implementation protected void addVideoMotionChangedListener(NativeBaseObject.VideoMotionChangedListener l) { }
	@Implementation protected void addErrorOccurredListener(NativeBaseObject.ErrorOccurredListener l) { }

	@Implementation
	protected String getVersion() {
		return dvr.info("version");
	}

	@Implementation
	protected String getDeviceUUID() {
		return dvr.info("uuid");
	}

	@Implementation
	protected boolean hasPermission(int mode) {
		return mode == PeerPermission.Relay && ("," + dvr.info("permissions") + ",").contains(",relay,");
	}

	@Implementation
	protected boolean isSupportedPushNotification() {
		return Boolean.parseBoolean(dvr.info("push"));
	}

	@Implementation
	protected boolean isPushNotificationRegistered(String token) {
		return "true".equals(dvr.call("GET", "/sdk/push?token=" + DvrStandIn.enc(token)));
	}

	@Implementation
	protected boolean registerPushNotification(String token, String client) {
		return "true".equals(dvr.call("POST", "/sdk/push/register?token=" + DvrStandIn.enc(token) + "&client=" + DvrStandIn.enc(client)));
	}

	@Implementation
	protected boolean unregisterPushNotification(String token) {
		return "true".equals(dvr.call("POST", "/sdk/push/unregister?token=" + DvrStandIn.enc(token)));
	}

	@Implementation
	protected synchronized PeerChannel[] getChannels() {
		if (mChannels == null) {
			mChannels = new PeerChannel[Integer.parseInt(dvr.info("channels"))];
			for (int i = 0; i < mChannels.length; i++)
				mChannels[i] = ReflectionHelpers.callConstructor(PeerChannel.class, ClassParameter.from(Peer.class, real),
						ClassParameter.from(int.class, i));
		}
		return mChannels;
	}

	/** A camera's own PTZ (ONVIF); a DVR's are per channel. */
	@Implementation
	protected synchronized PeerPTZ getPTZ() {
		if (mPTZ == null && "onvif".equals(dvr.info("method")))
			mPTZ = ReflectionHelpers.callConstructor(PeerPTZ.class, ClassParameter.from(Peer.class, real), ClassParameter.from(int.class, 0));
		return mPTZ;
	}

	@Implementation
	protected PeerRelay[] getRelays() {
		PeerRelay[] relays = new PeerRelay[Integer.parseInt(dvr.info("relays").isEmpty() ? "0" : dvr.info("relays"))];
		for (int i = 0; i < relays.length; i++)
			relays[i] = new PeerRelay(real, i);
		return relays;
	}

	@Implementation
	protected int getRelayMode(int relay) {
		String mode = dvr.call("GET", "/sdk/relay?index=" + relay);
		return mode == null ? 0 : Integer.parseInt(mode.split(" ")[0]);
	}

	@Implementation
	protected int getRelayContinueTime(int relay) {
		String mode = dvr.call("GET", "/sdk/relay?index=" + relay);
		return mode == null ? 0 : Integer.parseInt(mode.split(" ")[1]);
	}

	@Implementation
	protected boolean setRelayMode(int relay, int mode, int seconds) {
		return dvr.call("POST", "/sdk/relay?index=" + relay + "&mode=" + mode + "&seconds=" + seconds) != null;
	}

	@Implementation
	protected boolean setManualRelayDuration(int relay, int seconds) {
		return dvr.call("POST", "/sdk/relay?index=" + relay + "&mode=3&seconds=" + seconds) != null;
	}

	@Implementation
	protected PeerLog[] getLogList() {
		String body = dvr.call("GET", "/sdk/log");
		if (body == null)
			return null;
		List<PeerLog> logs = new ArrayList<PeerLog>();
		for (String line : body.split("\n")) {
			if (line.isEmpty())
				continue;
			String[] f = line.split(" ");
			PeerLog log = new PeerLog();
			ShadowPeerParts.ShadowPeerLog s = (ShadowPeerParts.ShadowPeerLog) Shadow.extract(log);
			s.time = Long.parseLong(f[0]);
			s.type = Integer.parseInt(f[1]);
			s.channel = Integer.parseInt(f[2]);
			s.playable = Boolean.parseBoolean(f[3]);
			logs.add(log);
		}
		return logs.toArray(new PeerLog[0]);
	}

	@Implementation
	protected void createRecordList(PeerRecordList list) {
		ShadowPeerParts.ShadowPeerRecordList s = (ShadowPeerParts.ShadowPeerRecordList) Shadow.extract(list);
		String body = dvr.call("GET", "/sdk/records");
		if (body != null)
			for (String line : body.split("\n"))
				if (!line.isEmpty())
					s.ranges.add(new long[] { Long.parseLong(line.split(" ")[0]), Long.parseLong(line.split(" ")[1]) });
	}

	@Implementation
	protected boolean createLiveStream(PeerStream stream) {
		ShadowPeerStream.of(stream).attach(this, "live", 0, 0);
		return true;
	}

	@Implementation
	protected boolean createRecordedStream(DateTime start, PeerStream stream) {
		ShadowPeerStream.of(stream).attach(this, "playback", ShadowPeerParts.ShadowDateTime.millis(start), 0);
		return true;
	}

	/** A backup range: refused without backup permission. */
	@Implementation
	protected boolean createRecordedStream(DateTime start, DateTime end, PeerStream stream) {
		long from = ShadowPeerParts.ShadowDateTime.millis(start), to = ShadowPeerParts.ShadowDateTime.millis(end);
		if (dvr.call("GET", "/sdk/backup?what=size&from=" + from + "&to=" + to + "&mask=0") == null)
			return false;
		ShadowPeerStream.of(stream).attach(this, "backup", from, to);
		return true;
	}

	// ---------------------------------------------------------------- two-way talk

	@Implementation
	protected void twowayInit(String host, int port, String user, String password) {
	}

	@Implementation
	protected synchronized boolean twowayBegin() {
		try {
			mTalk = dvr.open("/sdk/talk", "POST");
			mTalk.setDoOutput(true);
			mTalk.setChunkedStreamingMode(0);
			mTalkOut = mTalk.getOutputStream();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Implementation
	protected synchronized boolean twowaySendbuffer(byte[] data, int size) {
		try {
			mTalkOut.write(data, 0, size);
			mTalkOut.flush();
			return true;
		} catch (IOException | NullPointerException e) {
			return false;
		}
	}

	@Implementation
	protected synchronized void twowayEnd() {
		try {
			mTalkOut.close();
			mTalk.getResponseCode();
		} catch (IOException | NullPointerException e) {
			// nothing was sent
		}
		mTalk = null;
		mTalkOut = null;
	}

	@Implementation
	protected void ADPCMEncoderInit(int files, int bufFormat, int rate) {
		mAdpcm.reset();
	}

	/** IMA ADPCM: a 4-byte block header (first sample, step index), then two 4-bit codes a byte. */
	@Implementation
	protected void ADPCMEncoderProcess(short[] in, int inLength, byte[] out, int outSize) {
		mAdpcm.encode(in, (outSize - 4) * 2, out);
	}

	/** The IMA ADPCM encoder two-way talk sends with. */
	static class Adpcm {
		static final int[] INDEX = { -1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8 };
		static final int[] STEP = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55,
				60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494,
				544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024,
				3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289,
				16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767 };
		int predicted, index;

		void reset() {
			predicted = 0;
			index = 0;
		}

		void encode(short[] samples, int count, byte[] out) {
			out[0] = (byte) predicted;
			out[1] = (byte) (predicted >> 8);
			out[2] = (byte) index;
			out[3] = 0;
			for (int i = 0; i < count; i++) {
				int step = STEP[index], diff = samples[i] - predicted, code = 0;
				if (diff < 0) {
					code = 8;
					diff = -diff;
				}
				int delta = step >> 3;
				if (diff >= step) { code |= 4; diff -= step; delta += step; }
				step >>= 1;
				if (diff >= step) { code |= 2; diff -= step; delta += step; }
				step >>= 1;
				if (diff >= step) { code |= 1; delta += step; }
				predicted += (code & 8) != 0 ? -delta : delta;
				predicted = Math.max(-32768, Math.min(32767, predicted));
				index = Math.max(0, Math.min(88, index + INDEX[code]));
				int at = 4 + i / 2;
				out[at] = (byte) ((i % 2 == 0) ? code : (out[at] & 0x0f) | (code << 4));
			}
		}
	}
}

// Part of the SDK stand-in (Robolectric shadows for the native peersdk-jni library, not to be had here): the parts of
// a Peer (channels, their video and PTZ, relays, log entries, record lists) and the SDK's time types. Commands go to
// the Peer's DVR stand-in; values come from what it told.
package bridavex.swiftconnection.sdk;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import bridavex.swiftconnection.Native.PeerSDK.Peer.Channel.PeerChannel;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Channel.PeerVideo;
import bridavex.swiftconnection.Native.PeerSDK.Peer.IO.PeerPTZ;
import bridavex.swiftconnection.Native.PeerSDK.Peer.IO.PeerRelay;
import bridavex.swiftconnection.Native.PeerSDK.Peer.LogList.PeerLog;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Peer;
import bridavex.swiftconnection.Native.PeerSDK.Peer.RecordList.PeerRecordList;
import bridavex.swiftconnection.Native.PeerSDK.Type.DateTime;
import bridavex.swiftconnection.Native.PeerSDK.Type.TimeRange;
import bridavex.swiftconnection.Native.PeerSDK.Type.TimeSpan;

public class ShadowPeerParts {

	@Implements(PeerChannel.class)
	public static class ShadowPeerChannel {
		Peer peer;
		int index;
		private PeerVideo mVideo;

		@Implementation
		protected void nativeInit(Peer peer, int index) {
			this.peer = peer;
			this.index = index;
		}

		@Implementation
		public void nativeRelease() {
		}

		@Implementation
		protected String getName() {
			String[] names = ShadowPeer.of(peer).dvr.info("channel.names").split(",");
			return index < names.length && !names[index].isEmpty() ? names[index] : String.format("CH%02d", index + 1);
		}

		@Implementation
		protected int getIndex() {
			return index;
		}

		@Implementation
		protected synchronized PeerVideo getVideo() {
			if (mVideo == null)
				mVideo = new PeerVideo(peer.getNativeAddress(), index);
			return mVideo;
		}
	}

	@Implements(PeerVideo.class)
	public static class ShadowPeerVideo {
		long peer;
		int channel;
		private PeerPTZ mPTZ;

		@Implementation
		protected void nativeInit(long peer, int channel) {
			this.peer = peer;
			this.channel = channel;
		}

		@Implementation
		protected void nativeRelease() {
		}

		@Implementation
		protected synchronized PeerPTZ getPTZ() {
			if (mPTZ == null)
				mPTZ = ReflectionHelpers.callConstructor(PeerPTZ.class, ClassParameter.from(Peer.class, ShadowPeer.peer(peer)),
						ClassParameter.from(int.class, channel));
			return mPTZ;
		}
	}

	@Implements(PeerPTZ.class)
	public static class ShadowPeerPTZ {
		Peer peer;
		int channel;

		@Implementation
		protected void nativeInit(Peer peer, int index) {
			this.peer = peer;
			this.channel = index;
		}

		@Implementation
		protected void nativeRelease() {
		}

		DvrConnection dvr() {
			return ShadowPeer.of(peer).dvr;
		}

		@Implementation
		protected boolean getEnabled() {
			return "onvif".equals(dvr().info("method")) || dvr().listed("ptz.channels", channel);
		}

		@Implementation
		protected int[] getAvailablePreset() {
			String presets = dvr().info("ptz.presets");
			return presets.isEmpty() ? new int[0] : ShadowPeer.channels(presets);
		}

		private int send(String cmd, Object args) {
			return dvr().call("POST", "/sdk/ptz?channel=" + channel + "&cmd=" + cmd + (args == null ? "" : "&args=" + DvrStandIn.enc(String.valueOf(args)))) != null ? 0 : -1;
		}

		@Implementation protected int move(double x, double y, boolean wait) { return send("move", x + "," + y); }
		@Implementation protected int doZoom(double dir, boolean wait) { return send("zoom", dir); }
		@Implementation protected int doIris(double dir, boolean wait) { return send("iris", dir); }
		@Implementation protected int doFocus(double dir, boolean wait) { return send("focus", dir); }
		@Implementation protected int stop() { return send("stop", null); }
		@Implementation protected int goPreset(int preset) { return send("goPreset", preset); }
		@Implementation protected int setPreset(int preset) { return send("setPreset", preset); }
	}

	@Implements(PeerRelay.class)
	public static class ShadowPeerRelay {
		long peer;
		int index;

		@Implementation
		protected void nativeInit(long peer, int index) {
			this.peer = peer;
			this.index = index;
		}

		@Implementation
		protected void nativeRelease() {
		}

		DvrConnection dvr() {
			return ShadowPeer.of(ShadowPeer.peer(peer)).dvr;
		}

		@Implementation
		protected int getPole() {
			return Integer.parseInt(dvr().info("relay.pole").isEmpty() ? "0" : dvr().info("relay.pole"));
		}

		/** The app passes seconds (1, 3, 5 or 8). */
		@Implementation
		protected boolean activate(int seconds) {
			return dvr().call("POST", "/sdk/relay?index=" + index + "&activate=" + seconds) != null;
		}

		/** The app passes a pole: 1 auto, 2 NO, 3 NC. */
		@Implementation
		protected boolean doSwitch(int pole) {
			return dvr().call("POST", "/sdk/relay?index=" + index + "&switch=" + pole) != null;
		}
	}

	@Implements(PeerLog.class)
	public static class ShadowPeerLog {
		long time;
		int type, channel;
		boolean playable;

		@Implementation protected void nativeInit() { }
		@Implementation protected void nativeRelease() { }
		@Implementation protected int getType() { return type; }
		@Implementation protected boolean hasChannel() { return channel >= 0; }
		@Implementation protected int getChannel() { return channel; }
		@Implementation protected boolean isPlayable() { return playable; }
		@Implementation protected DateTime getTime() { return ShadowDateTime.of(time); }
	}

	@Implements(PeerRecordList.class)
	public static class ShadowPeerRecordList {
		final List<long[]> ranges = new ArrayList<long[]>();

		@Implementation protected void nativeInit() { }
		@Implementation protected void nativeRelease() { }

		@Implementation
		protected TimeRange[] getList() {
			TimeRange[] list = new TimeRange[ranges.size()];
			for (int i = 0; i < list.length; i++) {
				list[i] = new TimeRange();
				ShadowTimeRange s = (ShadowTimeRange) Shadow.extract(list[i]);
				s.begin = ranges.get(i)[0];
				s.end = ranges.get(i)[1];
			}
			return list;
		}

		private Set<Integer> minutes(int year, int month, int day) {
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(year, month - 1, day);
			long start = c.getTimeInMillis();
			c.add(Calendar.DAY_OF_MONTH, 1);
			long end = c.getTimeInMillis();
			Set<Integer> minutes = new TreeSet<Integer>();
			for (long[] r : ranges)
				for (long t = Math.max(start, r[0]); t < Math.min(end, r[1]); t += 60000)
					minutes.add((int) ((t - start) / 60000));
			return minutes;
		}

		/** The days of the month (1-based) with recordings. */
		@Implementation
		protected int[] getRecordedDaysOfMonth(int year, int month) {
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(year, month - 1, 1);
			List<Integer> days = new ArrayList<Integer>();
			for (int d = 1; d <= c.getActualMaximum(Calendar.DAY_OF_MONTH); d++)
				if (!minutes(year, month, d).isEmpty())
					days.add(d);
			int[] result = new int[days.size()];
			for (int i = 0; i < result.length; i++)
				result[i] = days.get(i);
			return result;
		}

		/** A span (hour, minute) for each recorded minute of the day. */
		@Implementation
		protected TimeSpan[] getRecordedMinutesOfDay(int year, int month, int day) {
			List<TimeSpan> spans = new ArrayList<TimeSpan>();
			for (int minute : minutes(year, month, day)) {
				TimeSpan span = new TimeSpan();
				ShadowTimeSpan s = (ShadowTimeSpan) Shadow.extract(span);
				s.hours = minute / 60;
				s.minutes = minute % 60;
				spans.add(span);
			}
			return spans.toArray(new TimeSpan[0]);
		}
	}

	/** Local time, kept as epoch milliseconds; months are 1-based. */
	@Implements(DateTime.class)
	public static class ShadowDateTime {
		long millis = System.currentTimeMillis();

		static DateTime of(long millis) {
			DateTime t = new DateTime();
			((ShadowDateTime) Shadow.extract(t)).millis = millis;
			return t;
		}

		static long millis(DateTime t) {
			return ((ShadowDateTime) Shadow.extract(t)).millis;
		}

		@Implementation protected void nativeInit() { }
		@Implementation protected void nativeRelease() { }
		@Implementation protected void nativeInit(DateTime other) { millis = millis(other); }
		@Implementation protected void nativeInit(DateTime other, int seconds) { millis = millis(other) + seconds * 1000L; }

		@Implementation
		protected void nativeInit(int year, int month, int day, Peer peer) {
			nativeInit(year, month, day, 0, 0, 0, peer);
		}

		@Implementation
		protected void nativeInit(int year, int month, int day, int hour, int minute, int second, Peer peer) {
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(year, month - 1, day, hour, minute, second);
			millis = c.getTimeInMillis();
		}

		private int field(int field) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(millis);
			return c.get(field);
		}

		@Implementation protected int getYear() { return field(Calendar.YEAR); }
		@Implementation protected int getMonth() { return field(Calendar.MONTH) + 1; }
		@Implementation protected int getDay() { return field(Calendar.DAY_OF_MONTH); }
		@Implementation protected int getHour() { return field(Calendar.HOUR_OF_DAY); }
		@Implementation protected int getMinute() { return field(Calendar.MINUTE); }
		@Implementation protected int getSecond() { return field(Calendar.SECOND); }
		@Implementation protected long getTime() { return millis / 1000; }
	}

	@Implements(TimeRange.class)
	public static class ShadowTimeRange {
		long begin, end;

		@Implementation protected void nativeInit() { }
		@Implementation protected void nativeRelease() { }
		@Implementation protected Date getBegin() { return new Date(begin); }
		@Implementation protected Date getEnd() { return new Date(end); }
	}

	@Implements(TimeSpan.class)
	public static class ShadowTimeSpan {
		int hours, minutes;

		@Implementation protected void nativeInit() { }
		@Implementation protected void nativeRelease() { }
		@Implementation protected int getHours() { return hours; }
		@Implementation protected int getMinutes() { return minutes; }
	}
}

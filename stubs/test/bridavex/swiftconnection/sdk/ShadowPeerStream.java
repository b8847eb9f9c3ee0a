// Part of the SDK stand-in (Robolectric shadows for the native peersdk-jni and media libraries, not to be had here):
// PeerStream and MediaDispatcher. A started stream takes frames from the DVR stand-in for the channels of its mask:
// for each view of the dispatcher's panel whose channel has a frame it fills the view's rectangle with the channel's
// colour through the panel's NativeGLRender, calls the panel's doRender(), then the VideoArrived listener; audio goes
// to the dispatcher's AudioRender. A DVR error reaches the ErrorOccurred listener. Backups are fetched into a file,
// with progress and completion events.
package bridavex.swiftconnection.sdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import bridavex.swiftconnection.AudioRender;
import bridavex.swiftconnection.GLPanel;
import bridavex.swiftconnection.NativeGLRender;
import bridavex.swiftconnection.Native.LibMedia.MediaDispatcher;
import bridavex.swiftconnection.Native.NativeBaseObject;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Args.CompletedEventArgs;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Args.ErrorOccurredEventArgs;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Args.ProgressChangedEventArgs;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Stream.PeerStream;
import bridavex.swiftconnection.Visual;

@Implements(PeerStream.class)
public class ShadowPeerStream {
	@RealObject PeerStream real;
	ShadowPeer peer;
	String kind = "live";
	long from, to;
	volatile MediaDispatcher dispatcher;
	volatile int video, audio, active;
	volatile boolean started, paused, released;
	volatile double speed = 1;
	private int mStepping;
	private HttpURLConnection mConnection;

	private static final java.util.Set<ShadowPeerStream> STREAMS = java.util.concurrent.ConcurrentHashMap.newKeySet();

	/** Ends every stream, as when the app's process ends (Robolectric calls it between tests). */
	@Resetter
	public static void reset() {
		for (ShadowPeerStream s : STREAMS)
			s.nativeRelease();
	}

	static ShadowPeerStream of(PeerStream stream) {
		return (ShadowPeerStream) Shadow.extract(stream);
	}

	void attach(ShadowPeer peer, String kind, long from, long to) {
		this.peer = peer;
		this.kind = kind;
		this.from = from;
		this.to = to;
	}

	@Implementation
	protected void nativeInit(int method) {
		STREAMS.add(this);
	}
	@Implementation protected void addVideoArrivedEventListener(NativeBaseObject.VideoArrivedEventListener l) { }
	@Implementation protected void addAudioArrivedEventListener(NativeBaseObject.AudioArrivedEventListener l) { }
	@Implementation protected void addBackupProgressChangedListener(NativeBaseObject.BackupProgressChangedListener l) { }
	@Implementation protected void addCompletedListener(NativeBaseObject.CompletedListener l) { }
	@Implementation protected void addErrorOccurredListener(NativeBaseObject.ErrorOccurredListener l) { }

	@Implementation
	protected void setDispatcher(MediaDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	@Implementation
	protected boolean setActive(int value) {
		active = value;
		return true;
	}

	@Implementation
	protected int getActive() {
		return active;
	}

	/** The app passes (video mask, audio mask); (0, 0) stops the frames. */
	@Implementation
	protected synchronized boolean setChannelMask(int videoMask, int audioMask) {
		video = videoMask;
		audio = audioMask;
		disconnect();
		return true;
	}

	@Implementation
	protected synchronized boolean start() {
		if (started)
			return true;
		started = true;
		Thread thread = new Thread("peer-stream") {
			public void run() {
				while (!released && receive())
					;
			}
		};
		thread.setDaemon(true);
		thread.start();
		return true;
	}

	@Implementation protected boolean pause() { paused = true; return true; }
	@Implementation protected boolean play() { paused = false; return true; }
	@Implementation protected synchronized boolean step() { mStepping++; return true; }
	@Implementation protected boolean setSpeed(double value) { speed = value; return true; }
	@Implementation protected double getSpeed() { return speed; }

	@Implementation
	protected void deleteListener() {
		ReflectionHelpers.setField(real, "mVideoArrivedEventListener", null);
		ReflectionHelpers.setField(real, "mAudioArrivedEventListener", null);
		ReflectionHelpers.setField(real, "mErrorOccurredListener", null);
	}

	@Implementation
	protected void nativeRelease() {
		released = true;
		STREAMS.remove(this);
		disconnect();
	}

	/** The reading thread leaves the current connection at its next line and opens one for the new masks. */
	private synchronized void disconnect() {
		mConnection = null;
	}

	/** One connection to the DVR's stream for the current masks, read until it ends; false when the DVR is lost. */
	private boolean receive() {
		HttpURLConnection c;
		synchronized (this) {
			if (video == 0 && audio == 0 || peer == null || peer.dvr == null) {
				c = null;
			} else {
				try {
					mConnection = c = peer.dvr.open("/sdk/stream?kind=" + kind + "&from=" + from + "&video=" + video
							+ "&audio=" + audio, "GET");
				} catch (IOException e) {
					c = null;
				}
			}
		}
		if (c == null) {
			sleep(100);
			return true;
		}
		String failure = "the DVR ended the stream";
		try {
			BufferedReader in = DvrConnection.lines(c);
			if (in == null)
				failure = "the DVR refused the stream";
			for (String line; in != null && (line = in.readLine()) != null;) {
				synchronized (this) {
					if (released || mConnection != c)
						break;
				}
				if (line.startsWith("error")) {
					failure = line.substring(6);
					break;
				}
				try {
					if (line.startsWith("frame") && (!paused || takeStep()))
						frame(line);
					else if (line.startsWith("audio") && !paused)
						audio(line);
				} catch (RuntimeException e) {
					e.printStackTrace(); // a frame that could not be shown; the stream goes on
				}
			}
		} catch (IOException | RuntimeException e) {
			failure = "the DVR can't be reached";
		} finally {
			c.disconnect();
		}
		synchronized (this) {
			if (released || mConnection != c)
				return true; // released, or closed for a new mask
		}
		error(failure);
		return false;
	}

	private synchronized boolean takeStep() {
		if (mStepping == 0)
			return false;
		mStepping--;
		return true;
	}

	private void error(String message) {
		NativeBaseObject.ErrorOccurredListener l = ReflectionHelpers.getField(real, "mErrorOccurredListener");
		if (l != null && !released)
			l.onErrorOccurred(real, new ErrorOccurredEventArgs(false, message));
	}

	/** Draws "frame ch:rrggbb ..." into the panel's views of those channels. */
	private void frame(String line) {
		GLPanel panel = dispatcher == null ? null : ShadowMediaDispatcher.of(dispatcher).panel;
		if (panel == null || panel.getVisuals() == null)
			return;
		int[] colors = new int[64];
		String[] f = line.split(" ");
		for (int i = 1; i < f.length; i++) {
			String[] cc = f[i].split(":");
			colors[Integer.parseInt(cc[0])] = 0xFF000000 | Integer.parseInt(cc[1], 16);
		}
		Visual visual = panel.getVisuals().getVisual();
		NativeGLRender render = panel.getRender();
		int[] stride = new int[1];
		ByteBuffer buffer = render.beginDrawing(visual.Width(), visual.Height(), stride);
		if (buffer == null)
			return;
		IntBuffer pixels = buffer.asIntBuffer();
		int width = stride[0] / 4;
		for (bridavex.swiftconnection.View v : visual.Views()) {
			int ch = v.Channel();
			if (ch < 0 || ch >= colors.length || colors[ch] == 0)
				continue;
			// inside the view's 2-pixel border
			for (int y = v.Y() - visual.Y() + 2; y < v.Y() - visual.Y() + v.Height() - 2; y++)
				for (int x = v.X() - visual.X() + 2; x < v.X() - visual.X() + v.Width() - 2; x++)
					pixels.put(y * width + x, colors[ch]);
		}
		render.endDrawing();
		panel.doRender();
		NativeBaseObject.VideoArrivedEventListener l = ReflectionHelpers.getField(real, "mVideoArrivedEventListener");
		if (l != null)
			l.onVideoArrived(real);
	}

	private void audio(String line) {
		String[] f = line.split(" ");
		byte[] pcm = Base64.getDecoder().decode(f[2]);
		AudioRender render = dispatcher == null ? null : ShadowMediaDispatcher.of(dispatcher).audio;
		if (render != null)
			render.write(pcm, pcm.length);
		NativeBaseObject.AudioArrivedEventListener l = ReflectionHelpers.getField(real, "mAudioArrivedEventListener");
		if (l != null)
			l.onAudioArrived(real);
	}

	// ---------------------------------------------------------------- backup

	private String backupQuery(String what) {
		return "/sdk/backup?what=" + what + "&from=" + from + "&to=" + to + "&mask=" + video;
	}

	@Implementation
	protected long calculateRequiredSpace() {
		String size = peer.dvr.call("GET", backupQuery("size"));
		return size == null ? 0 : Long.parseLong(size.trim());
	}

	/** The app passes (host, folder, base name): the backup is written to <folder>/<base name>.avi. */
	@Implementation
	protected void doBackup(String host, final String folder, final String name) {
		Thread t = new Thread("peer-backup") {
			public void run() {
				File file = new File(folder, name + ".avi");
				try {
					HttpURLConnection c = peer.dvr.open(backupQuery("data"), "GET");
					if (c.getResponseCode() != 200)
						throw new IOException("the DVR refused the backup");
					long size = c.getContentLengthLong(), done = 0;
					int reported = -1;
					try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
						byte[] buffer = new byte[65536];
						for (int n; (n = in.read(buffer)) > 0;) {
							out.write(buffer, 0, n);
							done += n;
							int percent = (int) (100 * done / Math.max(size, 1));
							if (percent != reported) {
								reported = percent;
								NativeBaseObject.BackupProgressChangedListener l = ReflectionHelpers.getField(real, "mBackupProgressChangedListener");
								if (l != null)
									l.onProgressChanged(real, new ProgressChangedEventArgs(percent));
							}
						}
					}
					NativeBaseObject.CompletedListener l = ReflectionHelpers.getField(real, "mCompletedListener");
					if (l != null)
						l.onCompleted(real, new CompletedEventArgs(false));
				} catch (IOException e) {
					file.delete();
					error(e.getMessage());
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Implements(MediaDispatcher.class)
	public static class ShadowMediaDispatcher {
		volatile GLPanel panel;
		volatile AudioRender audio;
		volatile int hq;

		static ShadowMediaDispatcher of(MediaDispatcher d) {
			return (ShadowMediaDispatcher) Shadow.extract(d);
		}

		@Implementation
		protected void nativeInit(int streamCount, int coreCount, byte[][][] videoBuffer, GLPanel glView, byte[] audioBuffer,
				AudioRender audioRender) {
			panel = glView;
			audio = audioRender;
		}

		@Implementation protected void nativeRelease() { panel = null; audio = null; }
		@Implementation protected void setGLView(GLPanel glView) { panel = glView; }
		@Implementation protected void setAudioRender(AudioRender audioRender) { audio = audioRender; }
		@Implementation protected void setHQ(int channel) { hq = channel; }
	}
}

/*
 * Wraps a streaming AudioTrack. Data is queued only between play and pause, and all methods share
 * one lock.
 */
package bridavex.swiftconnection;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the PCM the media dispatcher decodes (8 kHz, mono, 16 bit). It starts paused.
 */
public class AudioRender {
	static final int RATE = 8000;

	private final AudioTrack mTrack;
	private boolean mPlaying = false;

	public AudioRender() {
		// The buffer is at least 8192 bytes; at 8000 samples per second and 2 bytes per sample
		// that is 512 ms of audio.
		int size = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 8192), AudioTrack.MODE_STREAM);
	}

	public synchronized void play() {
		// When the track failed to initialize, play does nothing and mPlaying stays false, so
		// every write is dropped.
		if (mTrack.getState() != AudioTrack.STATE_INITIALIZED)
			return;
		mTrack.play();
		mPlaying = true;
	}

	public synchronized void pause() {
		mPlaying = false;
		if (mTrack.getState() != AudioTrack.STATE_INITIALIZED)
			return;
		mTrack.pause();
		// Flushing drops queued PCM, so a later play starts with new data instead of stale audio.
		mTrack.flush();
	}

	public synchronized void release() {
		mPlaying = false;
		mTrack.release();
	}

	/** Called by the media dispatcher with decoded PCM; dropped while paused. */
	public synchronized void write(byte[] pcm, int length) {
		// All methods share the lock, so pause and release wait for any write in progress.
		if (mPlaying)
			mTrack.write(pcm, 0, length);
	}
}

/*
 * Builds pages of video views for one channel count, in up to four grid sizes (1x1, 2x2, 3x3,
 * 4x4), and moves the display between those pages. The constructor picks a drawing rectangle from
 * the orientation and calls the Init methods that match the channel count. The next* methods then
 * pick a page and write the divide, visual ID and video and audio channel masks into the shared
 * Preference. They post PEERSTREAM_SET_CHANNELS_MASK through the activity's Event when the mask
 * changes, and next1x1Visual() always posts it. getView and getVisual read the current page back
 * from the Preference, and nextVisual, getvideoChbits and the getters synchronize on this
 * instance.
 */
package bridavex.swiftconnection;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Message;
import android.util.Log;

public class Visuals {

	public final static String TAG = "__Visuals__";

	/**
	 * Total channel count; it sizes each page array and caps which channels get a bit in the video
	 * mask.
	 */
	int mChannels;
	protected DisplayActivity mContext;
	protected Preference mPreference;

	/**
	 * Page arrays, one per grid size; each stays null unless the constructor's channel count calls
	 * its Init method.
	 */
	protected Visual[] m1x1Visual;
	protected Visual[] m2x2Visual;
	protected Visual[] m3x3Visual;
	protected Visual[] m4x4Visual;

	/**
	 * context must be a DisplayActivity, or the cast fails.
	 */
	Visuals(Context context, GLPanel view, int channels, int orientation, int divide, int videoChbits) {
		mContext = (DisplayActivity) context;
		mChannels = channels;
		mPreference = mContext.getPreference();

		int x, y, width;
		int height;
		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			width = view.getWidth();
			// Portrait uses the full width at the top-left with a 4:3 height, e.g. 1080 wide gives
			// 810 high.
			height = width * 3 / 4;
			x = 0;
			y = 0;
			break;
		case Configuration.ORIENTATION_LANDSCAPE: // 橫
			height = view.getHeight();
			// Example: a 1280x720 view gives height 720, width 720*1280/720 = 1280 and x = 0.
			width = view.getHeight() * view.getWidth() / view.getHeight();
			x = (view.getWidth() - width) / 2;
			y = 0;
			break;
		default:
			Log.i(TAG, "unsupport rotation");
			// Any other orientation returns before any page array is built, so all four stay null.
			return;
		}

		// Channel counts not listed build no pages; 9 shares the 8-channel setup and 24 the
		// 20-channel one.
		switch (channels) {
		case 1:
			Initialize1Channels(x, y, width, height);
			break;
		case 4:
			Initialize4Channels(x, y, width, height);
			break;
		case 8:
		case 9:
			Initialize8Channels(x, y, width, height);
			break;
		case 10:
			Initialize10Channels(x, y, width, height);
			break;
		case 16:
			Initialize16Channels(x, y, width, height);
			break;
		case 20:
		case 24:
			Initialize20Channels(x, y, width, height);
			break;
		case 32:
			Initialize32Channels(x, y, width, height);
			break;
		}
	}

	/**
	 * One page per channel, page i starting at channel i.
	 */
	protected void Init1x1(int x, int y, int width, int height) {
		int divide = 1, stride = 1;
		m1x1Visual = new Visual[mChannels];
		for (int i = 0; i < m1x1Visual.length; i++)
			m1x1Visual[i] = new Visual(i, divide, stride, x, y, width, height, 1, mChannels);
	}

	protected void Init2x2(int x, int y, int width, int height) {
		int divide = 4, stride = 2;
		// The page count rounds up so a partial last page is kept: 10 channels give ceil(10/4) = 3
		// pages, starting at 0, 4 and 8.
		int visualCount = (int) Math.ceil((double) mChannels / (double) divide);
		m2x2Visual = new Visual[visualCount];
		for (int i = 0; i < m2x2Visual.length; i++)
			m2x2Visual[i] = new Visual(divide * i, divide, stride, x, y, width, height, 4, mChannels);
	}

	protected void Init3x3(int x, int y, int width, int height) {
		int divide = 9, stride = 3;
		// The page count rounds up: 16 channels give 2 pages and 32 give 4.
		int visualCount = (int) Math.ceil((double) mChannels / (double) divide);
		m3x3Visual = new Visual[visualCount];

		for (int i = 0; i < m3x3Visual.length; i++) {

			switch (mChannels) {
			case 1:
				break;
			case 4:
				break;
			case 8: {
				// Eight channels fit on one page, which is built with a view count of 8 on the
				// 9-slot grid.
				int viewCount = 8;
				m3x3Visual[i] = new Visual(viewCount * i, divide, stride, x, y, width, height, viewCount, mChannels);
			}
				break;
			case 9: {
				int viewCount = 9;
				m3x3Visual[i] = new Visual(viewCount * i, divide, stride, x, y, width, height, viewCount, mChannels);
			}
				break;
			case 10: {
				int viewCount = 9;
				m3x3Visual[i] = new Visual(viewCount * i, divide, stride, x, y, width, height, viewCount, mChannels);
			}
				break;
			case 16: {
				int viewCount = 9;
				int nFirstChannel = viewCount * i;
				// A page that would run past the last channel is shifted back to end on it, so it
				// overlaps the page before: with 16 channels, page 1 starts at 16 - 9 = 7 instead
				// of 9.
				if (viewCount * i + viewCount > mChannels)
					nFirstChannel = mChannels - viewCount;
				m3x3Visual[i] = new Visual(nFirstChannel, divide, stride, x, y, width, height, viewCount, mChannels);
				break;
			}
			case 20: {
				int viewCount = 9;
				int nFirstChannel = viewCount * i;
				// With 20 channels the pages start at 0, 9 and 20 - 9 = 11.
				if (viewCount * i + viewCount > mChannels)
					nFirstChannel = mChannels - viewCount;

				m3x3Visual[i] = new Visual(nFirstChannel, divide, stride, x, y, width, height, viewCount, mChannels);
			}
				break;
			case 24:
			case 32: {
				int viewCount = 9;
				int nFirstChannel = viewCount * i;
				// 24 channels give starts 0, 9 and 15; 32 give 0, 9, 18 and 23.
				if (viewCount * i + viewCount > mChannels)
					nFirstChannel = mChannels - viewCount;
				m3x3Visual[i] = new Visual(nFirstChannel, divide, stride, x, y, width, height, viewCount, mChannels);
			}
				break;

			}

		}

	}

	protected void Init4x4(int x, int y, int width, int height) {
		int divide = 16, stride = 4;
		int visualCount = (int) Math.ceil((double) mChannels / (double) divide);
		m4x4Visual = new Visual[visualCount];
		for (int i = 0; i < m4x4Visual.length; i++) {
			// Starts are multiples of 16, e.g. 20 channels give pages at 0 and 16; unlike the
			// other grids, no view count or channel total is passed.
			m4x4Visual[i] = new Visual(divide * i, divide, stride, x, y, width, height);
		}
	}

	protected void Initialize1Channels(int x, int y, int width, int height) {
		Init1x1(x, y, width, height);
	}

	protected void Initialize4Channels(int x, int y, int width, int height) {
		Init1x1(x, y, width, height);
		Init2x2(x, y, width, height);
	}

	protected void Initialize8Channels(int x, int y, int width, int height) {
		Init1x1(x, y, width, height);
		Init2x2(x, y, width, height);
		Init3x3(x, y, width, height);
	}

	protected void Initialize10Channels(int x, int y, int width, int height) {
		Init1x1(x, y, width, height);
		Init2x2(x, y, width, height);
		Init3x3(x, y, width, height);
		Init4x4(x, y, width, height);
	}

	protected void Initialize16Channels(int x, int y, int width, int height) {
		Init1x1(x, y, width, height);
		Init2x2(x, y, width, height);
		Init3x3(x, y, width, height);
		Init4x4(x, y, width, height);
	}

	protected void Initialize20Channels(int x, int y, int width, int height) {
		Init1x1(x, y, width, height);
		Init2x2(x, y, width, height);
		Init3x3(x, y, width, height);
		Init4x4(x, y, width, height);
	}

	protected void Initialize32Channels(int x, int y, int width, int height) {
		Init1x1(x, y, width, height);
		Init2x2(x, y, width, height);
		Init3x3(x, y, width, height);
		Init4x4(x, y, width, height);
	}

	/**
	 * Moves to the 1x1 page that holds the current page's first channel, or to the next 1x1 page
	 * if already in 1x1, and always posts the masks.
	 */
	public void next1x1Visual() {

		nextVisual(mPreference.getDivide(), 1);

		sendMessageForNextVisual();
	}

	public void next2x2Visual() {

		try {
			// The mask is captured before the switch so the stream is told only when the selected
			// channels change.
			int nChannel = mPreference.getVideoChbits();
			nextVisual(mPreference.getDivide(), 4);

			if (nChannel != mPreference.getVideoChbits()) {
				sendMessageForNextVisual();
			}
		} catch (OutOfMemoryError ex) {

			// An OutOfMemoryError is logged and swallowed here, so no message is posted.
			Log.e(TAG, "Entering OutOfMemory Error");
		}

	}

	public void next3x3Visual() {
		int nChannel = mPreference.getVideoChbits();
		nextVisual(mPreference.getDivide(), 9);

		if (nChannel != mPreference.getVideoChbits()) {
			sendMessageForNextVisual();
		}
	}

	public void next4x4Visual() {
		int nChannel = mPreference.getVideoChbits();
		nextVisual(mPreference.getDivide(), 16);

		if (nChannel != mPreference.getVideoChbits()) {
			sendMessageForNextVisual();
		}
	}

	/**
	 * Jumps to a given 1x1 page; IDs wrap, so one past the end goes to 0 and -1 goes to the last
	 * page, letting callers step by ±1.
	 */
	public void next1x1Visual(int visualID) {
		int nChannel = mPreference.getVideoChbits();
		if (visualID >= m1x1Visual.length)
			visualID = 0;
		else if (visualID < 0)
			visualID = m1x1Visual.length - 1;

		mPreference.setDivide(1);
		mPreference.setVideoChbits(getvideoChbits(1, visualID));
		mPreference.setAudioChBits(mPreference.getVideoChbits());
		mPreference.setVisualID(visualID);

		// No message is posted when the mask is unchanged or when the page's first view has a
		// negative channel.
		if (nChannel != mPreference.getVideoChbits()
				&& m1x1Visual[mPreference.getVisualID()].Views()[0].Channel() >= 0)
			sendMessageForNextVisual();
	}

	public void next2x2Visual(int visualID) {
		int nChannel = mPreference.getVideoChbits();
		if (visualID >= m2x2Visual.length)
			visualID = 0;
		else if (visualID < 0)
			visualID = m2x2Visual.length - 1;

		mPreference.setDivide(4);
		mPreference.setVideoChbits(getvideoChbits(4, visualID));
		// Multi-view pages carry no audio; only 1x1 sets an audio mask.
		mPreference.setAudioChBits(0);
		mPreference.setVisualID(visualID);

		if (nChannel != mPreference.getVideoChbits()) {
			sendMessageForNextVisual();
		}

	}

	public void next3x3Visual(int visualID) {
		int nChannel = mPreference.getVideoChbits();
		if (visualID >= m3x3Visual.length)
			visualID = 0;
		else if (visualID < 0)
			visualID = m3x3Visual.length - 1;

		mPreference.setDivide(9);
		mPreference.setVideoChbits(getvideoChbits(9, visualID));
		mPreference.setAudioChBits(0);
		mPreference.setVisualID(visualID);

		if (nChannel != mPreference.getVideoChbits()) {
			sendMessageForNextVisual();
		}
	}

	public void next4x4Visual(int visualID) {
		int nChannel = mPreference.getVideoChbits();
		if (visualID >= m4x4Visual.length)
			visualID = 0;
		else if (visualID < 0)
			visualID = m4x4Visual.length - 1;

		mPreference.setDivide(16);
		mPreference.setVideoChbits(getvideoChbits(16, visualID));
		mPreference.setAudioChBits(0);
		mPreference.setVisualID(visualID);

		if (nChannel != mPreference.getVideoChbits()) {
			sendMessageForNextVisual();
		}
	}

	/**
	 * Works out the page to show after switching from oldDivide to newDivide, then stores the
	 * divide, masks and visual ID in the Preference while holding the instance lock, so the
	 * synchronized readers here never see half of the update.
	 */
	protected void nextVisual(int oldDivide, int newDivide) {
		synchronized (this) {

			int nVisualID = mPreference.getVisualID();
			Visual source[] = null;
			Visual target[];

			int nNewID = 0;
			// Divides other than 16, 9, 4 and 1 fall back to the 4x4 pages, for both target and
			// source.
			switch (newDivide) {
			case 16:
				target = m4x4Visual;
				break;
			case 9:
				target = m3x3Visual;
				break;
			case 4:
				target = m2x2Visual;
				break;
			case 1:
				target = m1x1Visual;
				break;
			default:
				target = m4x4Visual;
				break;
			}
			switch (oldDivide) {
			case 16:
				source = m4x4Visual;
				break;
			case 9:
				source = m3x3Visual;
				break;
			case 4:
				source = m2x2Visual;
				break;
			case 1:
				source = m1x1Visual;
				break;
			default:
				source = m4x4Visual;
				break;
			}

			if (oldDivide != newDivide) {
				// find the layout page that contains the first channel of the current page
				int nMinorChannel = source[nVisualID].Views()[0].Channel();
				// The first matching page wins, so where 3x3 pages overlap the lower index is
				// chosen; if none matches, nNewID stays 0.
				for (int i = 0; i < target.length; i++) {
					int nViewLength = target[i].Views().length;
					// Trailing views with a negative channel are trimmed, so the range ends at the
					// last view that has a channel.
					for (int j = nViewLength - 1; j >= 0; j--) {
						if (target[i].Views()[j].Channel() >= 0) {
							nViewLength = j + 1;
							break;
						}
					}

					int nStartChannel = target[i].Views()[0].Channel();
					int nLastChannel = target[i].Views()[nViewLength - 1].Channel();
					if (nMinorChannel >= nStartChannel && nMinorChannel <= nLastChannel) {
						nNewID = i;
						break;
					}
				}

			} else {
				int nCount = (int) Math.ceil((double) mChannels / (double) oldDivide);
				// Same grid: step to the next page and wrap, e.g. 20 channels at divide 4 give 5
				// pages, so page 4 goes to 0.
				nNewID = (nVisualID + 1) % nCount;
				// The count comes from oldDivide while target may be a fallback array, so this
				// keeps the ID in range: divide 8 with 20 channels counts 3 pages but 4x4 has 2,
				// so page 1 steps to 2 and is reset to 0.
				if (nNewID >= target.length)
					nNewID = 0;

			}

			mPreference.setDivide(newDivide);
			mPreference.setVideoChbits(getvideoChbits(newDivide, nNewID));
			mPreference.setAudioChBits((newDivide == 1) ? mPreference.getVideoChbits() : 0);
			mPreference.setVisualID(nNewID);
		}
	}

	protected void sendMessageForNextVisual() {
		// The video mask goes in arg1; ZoomActivity's Event handler passes arg1 and arg2 to the
		// stream's setChannelMask.
		Message msg = Message.obtain();
		msg.what = Event.PEERSTREAM_SET_CHANNELS_MASK;
		msg.arg1 = mPreference.getVideoChbits();
		// The audio mask matches nextVisual: the video mask in 1x1, otherwise 0.
		msg.arg2 = (mPreference.getDivide() == 1) ? mPreference.getVideoChbits() : 0;

		mContext.getEvent().sendMessage(msg);
	}

	/**
	 * Sets bit n for each channel n on the page and stops at the first view whose channel is at or
	 * above mChannels: views on channels 4 to 7 give 0xF0 (240).
	 */
	public int getvideoChbits(int divide, int visualID) {
		synchronized (this) {
			View[] views = getView(divide, visualID);
			if (views == null) {
				Log.e(TAG, "-_-");
			}
			int videoChbits = 0;
			for (int i = 0; i < views.length; i++) {
				if (views[i].Channel() < mChannels)
					videoChbits |= 1 << views[i].Channel();
				else
					break;
			}

			return videoChbits;
		}
	}

	/**
	 * Reads the current page from the Preference; an out-of-range visual ID falls back to page 0,
	 * and an unknown divide or an empty array returns null.
	 */
	public View[] getView() {
		synchronized (this) {
			View[] view = null;

			switch (mPreference.getDivide()) {
			case 16:
				if (mPreference.getVisualID() < m4x4Visual.length)
					view = m4x4Visual[mPreference.getVisualID()].Views();
				else if (m4x4Visual.length > 0)
					view = m4x4Visual[0].Views();
				break;
			case 9:
				if (mPreference.getVisualID() < m3x3Visual.length)
					view = m3x3Visual[mPreference.getVisualID()].Views();
				else if (m3x3Visual.length > 0)
					view = m3x3Visual[0].Views();
				break;
			case 4:
				if (mPreference.getVisualID() < m2x2Visual.length)
					view = m2x2Visual[mPreference.getVisualID()].Views();
				else if (m2x2Visual.length > 0)
					view = m2x2Visual[0].Views();
				break;
			case 1:
				if (mPreference.getVisualID() < m1x1Visual.length)
					view = m1x1Visual[mPreference.getVisualID()].Views();
				else if (m1x1Visual.length > 0)
					view = m1x1Visual[0].Views();
				break;
			default:

			{
				Log.e(TAG, "getView is null, divide=" + mPreference.getDivide());
				break;
			}

			}
			return view;
		}
	}

	/**
	 * There is no range check, so nVisualID must be a valid index for the chosen array; an unknown
	 * divide returns null.
	 */
	public View[] getView(int divide, int nVisualID) {
		synchronized (this) {
			View[] view = null;

			switch (divide) {
			case 16:
				view = m4x4Visual[nVisualID].Views();
				break;
			case 9:
				view = m3x3Visual[nVisualID].Views();
				break;
			case 4:
				view = m2x2Visual[nVisualID].Views();
				break;
			case 1:
				view = m1x1Visual[nVisualID].Views();
				break;
			default:

				Log.e(TAG, "getView is null, divide=" + divide + ", visualID=" + nVisualID);
				break;

			}
			return view;
		}
	}

	/**
	 * Returns null when the array for the current divide was not built (a divide the channel count
	 * has no pages for, or an unsupported orientation). Divide 8 is served from the 3x3 pages.
	 */
	public Visual getVisual() {
		synchronized (this) {
			Visual nVisual = null;

			// An out-of-range visual ID throws inside this try and ends in the null return below.
			try {
				if (1 == mPreference.getDivide() && null != m1x1Visual) {

					nVisual = m1x1Visual[mPreference.getVisualID()];

					return nVisual;
				} else if (4 == mPreference.getDivide() && null != m2x2Visual) {
					return m2x2Visual[mPreference.getVisualID()];
				} else if ((8 == mPreference.getDivide() || 9 == mPreference.getDivide()) && null != m3x3Visual) {
					return m3x3Visual[mPreference.getVisualID()];
				} else if (16 == mPreference.getDivide() && null != m4x4Visual) {
					return m4x4Visual[mPreference.getVisualID()];
				}
			} catch (Exception ex) {
				Log.e(TAG, "getVisual is null, divide=" + mPreference.getDivide());
			}
			return nVisual;
		}
	}

	public int getChannels() {
		return mChannels;
	}
}

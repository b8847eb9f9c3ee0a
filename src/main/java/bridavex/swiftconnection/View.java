/*
 * A fixed rectangle with a channel number. Every field is final, so a change of layout needs new
 * objects.
 */
package bridavex.swiftconnection;

/**
 * One channel's rectangle on the panel (not android.view.View).
 */
public class View {
	private final int mX, mY, mWidth, mHeight, mChannel;

	/**
	 * The position and size are stored as given; the constructor checks no bounds.
	 */
	public View(int x, int y, int width, int height, int channel) {
		mX = x;
		mY = y;
		mWidth = width;
		mHeight = height;
		mChannel = channel;
	}

	public int X() { return mX; }
	public int Y() { return mY; }
	public int Width() { return mWidth; }
	public int Height() { return mHeight; }
	public int Channel() { return mChannel; }
}

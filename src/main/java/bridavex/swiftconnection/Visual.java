/*
 * Lays out one page of channel views: the rectangle is cut into equal cells of width/stride by
 * height/stride pixels, and view i takes column i % stride and row i / stride, showing channel
 * firstChannel + i.
 */
package bridavex.swiftconnection;

/**
 * One page of a split screen: a stride x stride grid over the rectangle, whose views show the channels from
 * firstChannel on, in row order.
 */
public class Visual {
	private final int mX, mY, mWidth, mHeight;
	private final View[] mViews;

	public Visual(int firstChannel, int divide, int stride, int x, int y, int width, int height, int viewCount, int channels) {
		mX = x;
		mY = y;
		mWidth = width;
		mHeight = height;
		mViews = new View[viewCount];
		// Integer division drops the remainder: width 1000 with stride 3 gives 333-pixel cells and
		// leaves one pixel column unused, and view 4 then sits at column 1, row 1.
		int w = width / stride, h = height / stride;
		for (int i = 0; i < viewCount; i++)
			mViews[i] = new View(x + (i % stride) * w, y + (i / stride) * h, w, h, firstChannel + i);
	}

	public Visual(int firstChannel, int divide, int stride, int x, int y, int width, int height) {
		this(firstChannel, divide, stride, x, y, width, height, divide, 0);
	}

	public View[] Views() { return mViews; }
	public int X() { return mX; }
	public int Y() { return mY; }
	public int Width() { return mWidth; }
	public int Height() { return mHeight; }
}

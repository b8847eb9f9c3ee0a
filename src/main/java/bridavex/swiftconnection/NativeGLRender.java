/*
 * Drawing calls and the UI hand-off share the lock on this object. beginDrawing hands out a fresh
 * buffer, endDrawing merges it into the kept image and clears it, and requestRender copies that
 * image for the UI thread. The image survives between frames until flush or a change of the
 * panel's size.
 */
package bridavex.swiftconnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * Stand-in for the panel's GL renderer (the GL part itself is not rebuilt): what is drawn between beginDrawing
 * and endDrawing (pictures and separator lines, 32-bit ARGB, transparent pixels left out) is composed into the
 * panel's image at the current visual's place; requestRender shows that image, cropped to the zoom view when the
 * panel zooms, as the panel's background.
 */
public class NativeGLRender {
	public static final String TAG = "__NativeGLRender__";

	private final GLPanel mView;
	private final Context mContext;
	private Bitmap mImage;
	private ByteBuffer mDrawing;
	private int mDrawingWidth, mDrawingHeight;

	NativeGLRender(GLPanel view, Context context) {
		mView = view;
		mContext = context;
	}

	public void onSurfaceCreated(SurfaceHolder holder) {
	}

	public void onSurfaceChanged(SurfaceHolder holder, int width, int height) {
		image(width, height);
	}

	public void onSurfaceDestroyed(SurfaceHolder holder) {
	}

	private synchronized Bitmap image(int width, int height) {
		// Bitmap.createBitmap rejects zero sizes, so each side is at least 1 pixel.
		width = Math.max(width, 1);
		height = Math.max(height, 1);
		// The same bitmap is reused while the size holds, so earlier drawing stays; a new size
		// starts an empty image.
		if (mImage == null || mImage.getWidth() != width || mImage.getHeight() != height)
			mImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		return mImage;
	}

	public int getViewPortX() {
		return 0;
	}

	public int getViewPortY() {
		return 0;
	}

	/** An array-backed buffer of width x height 32-bit pixels; strideBytes[0] gets the bytes per line. */
	public synchronized ByteBuffer beginDrawing(int width, int height, int[] strideBytes) {
		// Returns null for an empty size; strideBytes needs room for at least one element.
		if (width <= 0 || height <= 0)
			return null;
		// For example, 352x288 gives a 405504-byte buffer with a 1408-byte stride.
		mDrawing = ByteBuffer.allocate(width * height * 4);
		mDrawingWidth = width;
		mDrawingHeight = height;
		strideBytes[0] = width * 4;
		return mDrawing;
	}

	public void endDrawing() {
		// The current visual is read before the lock is taken; with none, drawing goes to the top
		// left.
		Visual visual = mView.getVisuals() != null ? mView.getVisuals().getVisual() : null;
		synchronized (this) {
			if (mDrawing == null)
				return;
			int[] pixels = new int[mDrawingWidth * mDrawingHeight];
			// clear resets the position to 0, so the ints are read from the first pixel whatever
			// the drawer advanced.
			mDrawing.clear();
			// The buffer's default big-endian order reads each pixel's bytes A, R, G, B as one
			// ARGB int.
			mDrawing.asIntBuffer().get(pixels);
			// Dropping the buffer makes a second endDrawing without beginDrawing do nothing.
			mDrawing = null;
			Bitmap image = image(mView.getWidth(), mView.getHeight());
			int left = visual != null ? visual.X() : 0, top = visual != null ? visual.Y() : 0;
			// Pixels past the image's right or bottom edge are clipped. For example, a 100x50
			// drawing at (600, 460) on a 640x480 image keeps only its top-left 40x20.
			for (int y = 0; y < mDrawingHeight && top + y < image.getHeight(); y++)
				for (int x = 0; x < mDrawingWidth && left + x < image.getWidth(); x++) {
					int argb = pixels[y * mDrawingWidth + x];
					// Pixels with zero alpha are skipped, so what lies under them stays.
					if ((argb >>> 24) != 0)
						image.setPixel(left + x, top + y, argb);
				}
		}
	}

	/** Shows the image on the panel. */
	public void requestRender() {
		final Bitmap shown;
		synchronized (this) {
			if (mImage == null)
				return;
			// The shown copy is separate, so later drawing into mImage does not change what the UI
			// thread displays.
			shown = Bitmap.createBitmap(mImage.getWidth(), mImage.getHeight(), Bitmap.Config.ARGB_8888);
			Rect source = null;
			if (mView.isZoomable() && mView.getZoomState() != null) {
				RectF zoom = mView.zoomView();
				// A zoom rectangle, cut to whole pixels, is stretched to the full size; a null
				// source shows the whole image.
				source = new Rect((int) zoom.left, (int) zoom.top, (int) zoom.right, (int) zoom.bottom);
			}
			new Canvas(shown).drawBitmap(mImage, source, new Rect(0, 0, shown.getWidth(), shown.getHeight()), null);
		}
		// setBackground has to run on the view's UI thread.
		mView.post(new Runnable() {
			public void run() {
				mView.setBackground(new BitmapDrawable(mContext.getResources(), shown));
			}
		});
	}

	/** Clears the image. */
	public synchronized void flush() {
		if (mImage != null)
			mImage.eraseColor(0);
	}

	/** Writes the panel's image as <base>/<sub dir>/<name><number>.<ext> (JPEG) and counts the number on. */
	public void DoSnapShot(ICatchScreenshotConfig conf) {
		File base;
		// "Root" and "Data" pick those system directories; any other value means external storage.
		if (conf.m_sFileDir.compareTo("Root") == 0)
			base = Environment.getRootDirectory();
		else if (conf.m_sFileDir.compareTo("Data") == 0)
			base = Environment.getDataDirectory();
		else
			base = Environment.getExternalStorageDirectory();
		File dir = new File(base, conf.m_sFileSubDir);
		dir.mkdirs();
		// For example, name "snap", number 3 and ext "jpg" give snap3.jpg.
		File file = new File(dir, conf.m_sFileName + conf.m_nFileNumber + "." + conf.m_sFileExt);
		synchronized (this) {
			Bitmap image = image(mView.getWidth(), mView.getHeight());
			try (OutputStream out = new FileOutputStream(file)) {
				image.compress(Bitmap.CompressFormat.JPEG, conf.m_nFileCompression, out);
				// The number moves on only when the file was written without an IOException.
				conf.m_nFileNumber++;
			} catch (IOException e) {
				Log.e(TAG, "snapshot " + file + ": " + e.getMessage());
			}
		}
	}
}

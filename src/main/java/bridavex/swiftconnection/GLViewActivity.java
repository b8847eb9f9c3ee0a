/*
 * Display activity that holds an optional GL panel and controls whether it can be zoomed.
 */
package bridavex.swiftconnection;

import android.os.Bundle;

public class GLViewActivity extends DisplayActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	protected GLPanel mGLView = null;
	public GLPanel getGLView() {
		return mGLView;
	}
	public void setZoomable(boolean zoomable) {
		if (mGLView != null) {
			mGLView.setZoomable(zoomable);
		}
	}
	/**
	 * Zoom is allowed only when layoutScale is 1, and the zoom is reset either way. Both steps are
	 * skipped while mGLView is still null.
	 */
	protected void determineGLViewZoomable(int layoutScale) {
		setZoomable(layoutScale == 1);
		if (mGLView != null) {
			mGLView.DoResetZoomView();
		}
	}

}

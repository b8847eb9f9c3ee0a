/*
 * Keeps one PopupWindow for its whole lifetime. Subclasses set its content through setContentView
 * and may override onShow, which show calls before it configures the window and opens it under the
 * anchor.
 */
package bridavex.swiftconnection.widget.QuickAction;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup window that holds one content view and shows it below an anchor view; touching outside closes it.
 */
public class PopupWindows {
	protected Context mContext;
	protected PopupWindow mWindow;
	/**
	 * The content view, kept so subclasses can reach it after setContentView.
	 */
	protected View mRootView;

	public PopupWindows(Context context) {
		mContext = context;
		mWindow = new PopupWindow(context);
	}

	protected void setContentView(View root) {
		mRootView = root;
		mWindow.setContentView(root);
	}

	/** Called just before the popup shows. */
	protected void onShow() {
	}

	public void show(View anchor) {
		onShow();
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background together with outside touch enabled lets a touch outside close the window,
		// and focusable lets the window take key events such as back.
		mWindow.setBackgroundDrawable(new ColorDrawable(0));
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.showAsDropDown(anchor);
	}

	public boolean isShowing() {
		return mWindow.isShowing();
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}

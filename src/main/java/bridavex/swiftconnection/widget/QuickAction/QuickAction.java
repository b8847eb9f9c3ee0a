/*
 * Turns a layout resource into PopupWindows content; ActionItemExtraHolder is an immutable int box
 * for a button's index.
 */
package bridavex.swiftconnection.widget.QuickAction;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * A popup whose content is inflated from a layout; its buttons carry an ActionItemExtraHolder with their index.
 */
public class QuickAction extends PopupWindows {

	public QuickAction(Context context, int layoutId) {
		super(context);
		// Inflated without a parent, so the root's layout attributes are not turned into parent
		// layout params.
		setContentView(LayoutInflater.from(context).inflate(layoutId, null));
	}

	/** The index a popup button stands for (a channel, a page or a relay). */
	public static class ActionItemExtraHolder {
		private final int mIndex;

		public ActionItemExtraHolder(int index) {
			mIndex = index;
		}

		public int getIndex() {
			return mIndex;
		}
	}
}

/*
 * A popup window type that adds nothing to PopupWindows; the constructor only passes the context
 * through.
 */
package bridavex.swiftconnection;

import android.content.Context;

import bridavex.swiftconnection.widget.QuickAction.PopupWindows;

public class NotificationPopupWindow extends PopupWindows {

	 public NotificationPopupWindow(Context context) {
		 super(context);
	 }
}

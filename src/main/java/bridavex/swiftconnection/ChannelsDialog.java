/*
 * AlertDialog subclass whose three protected constructors only forward to AlertDialog's matching
 * ones, usable from subclasses and this package.
 */
package bridavex.swiftconnection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ChannelsDialog extends AlertDialog {

	protected ChannelsDialog(Context context, int theme) {
		super(context, theme);
	}

	protected ChannelsDialog(Context context,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	protected ChannelsDialog(Context context) {
		super(context);
	}

}

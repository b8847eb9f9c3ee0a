/*
 * Tracks whether the dialog is showing or dismissed with an int state that starts as
 * State_Dismiss; callers set it with setState, and onDismiss resets it to dismissed.
 */
package bridavex.swiftconnection.notification;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class NotificationDialog extends AlertDialog {

	static final int State_Show = 0;
	static final int State_Dismiss = 1;

	protected int mState = State_Dismiss;

	protected ProgressDialog mDialog;

	protected NotificationDialog(Context context) {
		super(context);
	}

	public void setState(int state){
		mState = state;
	}

	public int getState(){
		return mState;
	}

	public void onDismiss(){
		mState = State_Dismiss;
	}

}

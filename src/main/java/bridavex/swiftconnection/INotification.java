/*
 * Screens that confirm a notification with a dialog before acting on it. onNotificationConfirm
 * shows the confirmation; doNotification carries out what the notification asks.
 */
package bridavex.swiftconnection;

import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

/**
 * A screen that confirms a notification with a dialog before it acts on it.
 */
public interface INotification {
	/** The confirm dialogs still open, dismissed when their screen is destroyed. */
	List<AlertDialog> mNotifications = new ArrayList<AlertDialog>();

	void onNotificationConfirm(Intent intent, Context context);

	void doNotification(Intent intent);
}

package bridavex.swiftconnection.notification;

import android.provider.BaseColumns;

/**
 * Column names here must match NotificationSql.CreateTable; the _ID row key comes from
 * BaseColumns.
 */
public interface Notification extends BaseColumns {
	public static final String DATABASE = "notif.db";
	/**
	 * Raising this number makes onUpgrade drop and recreate the table, wiping every stored
	 * notification.
	 */
	public static final int VERSION = 13;
	public static final String TABLE = "tnotif";

	/** Column name for the alert text of the notification in the database */
	public static final String ALERT = "alert";
	/** Column name for the date/time of the notification in the database */
	public static final String DATETIME = "datetime";
	/** Column name for the UUID of the notification in the database */
	public static final String UUID = "uuid";
	/** Column name for the CH of the notification in the database */
	public static final String CH = "ch";


	public static final String URI = "uri";
	public static final String HOST = "host";
	public static final String PORT = "port";
	public static final String OP1 = "option1";
	public static final String OP2 = "option2";

}

package bridavex.swiftconnection.notification;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the notification database by name and version from Notification; a version change runs
 * onUpgrade or onDowngrade below.
 */
public class NotifDatabaseHelper extends SQLiteOpenHelper {
    public NotifDatabaseHelper(Context context) {
        super(context, Notification.DATABASE, null, Notification.VERSION);
    }

    /**
     * Create the underlying database
     */
	public void onCreate(SQLiteDatabase db) {
        // create tables
        db.execSQL(NotificationSql.CreateTable);
    }

    /**
     * Upgrade the database from an older version
     *
     * @param db The database
     * @param oldVersion The old database version
     * @param newVersion The new database version
     */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops the table and recreates it empty, so stored notifications are
        // discarded instead of migrated.
        if(newVersion > oldVersion ){
			db.execSQL(NotificationSql.DropTable);
			onCreate(db);
		}
    }

    /**
     * Downgrade the database from a newer version
     *
     * @param db The database
     * @param oldVersion The old database version
     * @param newVersion The new database version
     */
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only a downgrade to version 1 rebuilds the table; any other downgrade leaves the
		// existing table and rows as they are.
		if(newVersion == 1){
			db.execSQL(NotificationSql.DropTable);
			onCreate(db);
		}
    }

    interface NotificationSql {
        /**
         * Column names must match the constants in Notification, which the fragment uses to read
         * rows.
         */
        String CreateTable =
                "CREATE TABLE IF NOT EXISTS tnotif (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "alert TEXT,"
                        + "datetime INTEGER,"
                        + "uuid TEXT,"
                        + "ch INTEGER,"
                        + "uri TEXT,"
                        + "host TEXT,"
                        + "port TEXT,"
                        + "option1 TEXT,"
                        + "option2 TEXT); ";


        String DropTable = "DROP TABLE IF EXISTS tnotif";
    }
}

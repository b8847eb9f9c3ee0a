/*
 * Keeps saved DVRs in the tdvr table of dvr.db and maps each content URI to a WHERE clause. Every
 * write notifies observers of the URI it changed, and every query cursor watches its own URI, so
 * lists refresh after changes. Inserts go only to the whole-table URI; update and delete take only
 * single-row URIs.
 */
package bridavex.swiftconnection;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import bridavex.swiftconnection.dvr.DVRHosts;

/**
 * The saved DVR list: dvr (all rows, insert), dvr/# (one row: query, update, delete) and dvr/uuid/* (rows of a DVR
 * uuid), under the authority @string/providerAuthority.
 */
public class DVRProvider extends ContentProvider
{
	public static final String DVR_PATH = "dvr";
	/**
	 * The directory and item MIME types returned by getType.
	 */
	public static final String DVR_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + DVR_PATH;
	public static final String DVR_CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + DVR_PATH;

	/**
	 * Codes that UriMatcher returns for the three path patterns; the switches rely only on their
	 * being distinct.
	 */
	private static final int DVR_ID = 170;
	private static final int DVR_UUID = 171;
	private static final int DVR_NONE = 172;

	/**
	 * Built in onCreate and not static, because the authority comes from the app's resources.
	 */
	private UriMatcher sUriMatcher;
	private SQLiteOpenHelper mOpenHelper;

	static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, "dvr.db", null, 1);
		}

		public void onCreate(SQLiteDatabase db) {
			// Every column except the auto-increment _id is TEXT, ports and channels included.
			db.execSQL("CREATE TABLE IF NOT EXISTS tdvr (" + DVRHosts.DVR._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ DVRHosts.DVR.NAME + " TEXT," + DVRHosts.DVR.HOST + " TEXT," + DVRHosts.DVR.PORT + " TEXT,"
					+ DVRHosts.DVR.USER + " TEXT," + DVRHosts.DVR.PASSWORD + " TEXT," + DVRHosts.DVR.CHANNEL + " TEXT,"
					+ DVRHosts.DVR.VERSION + " TEXT," + DVRHosts.DVR.UUID + " TEXT," + DVRHosts.DVR.TYPE + " TEXT)");
		}

		/**
		 * The database version is always 1, so there is never an older schema to upgrade.
		 */
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate()
	{
		mOpenHelper = new DatabaseHelper(getContext());
		String authority = getContext().getResources().getString(R.string.providerAuthority);
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// "#" matches digits only, so dvr/5 is an id URI and dvr/uuid/x takes the uuid pattern.
		sUriMatcher.addURI(authority, DVR_PATH + "/#", DVR_ID);
		sUriMatcher.addURI(authority, DVR_PATH + "/uuid/*", DVR_UUID);
		sUriMatcher.addURI(authority, DVR_PATH, DVR_NONE);
		return true;
	}

	@Override
	public String getType(Uri uri)
	{
		switch (sUriMatcher.match(uri))
		{
		case DVR_ID:
			return DVR_CONTENT_TYPE_ITEM;
		case DVR_UUID:
		case DVR_NONE:
			return DVR_CONTENT_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		String where;
		String[] args;
		switch (sUriMatcher.match(uri))
		{
		case DVR_ID:
			where = DVRHosts.DVR._ID + "=?";
			args = new String[] { uri.getLastPathSegment() };
			break;
		case DVR_UUID:
			where = DVRHosts.DVR.UUID + "=?";
			args = new String[] { uri.getLastPathSegment() };
			break;
		case DVR_NONE:
			where = selection;
			args = selectionArgs;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Cursor c = mOpenHelper.getReadableDatabase().query("tdvr", projection, where, args, null, null, sortOrder);
		// The cursor is told of changes notified on this URI, which insert, update and delete
		// send.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		if (sUriMatcher.match(uri) != DVR_NONE)
			throw new IllegalArgumentException("Unknown URI " + uri);
		long rowId = mOpenHelper.getWritableDatabase().insert("tdvr", null, values);
		// SQLiteDatabase.insert returns -1 on failure, which becomes an SQLException here.
		if (rowId < 0)
			throw new SQLException("Failed to insert row into " + uri);
		// For example, row 7 inserted through dvr yields dvr/7.
		Uri uriResult = ContentUris.withAppendedId(uri, rowId);
		getContext().getContentResolver().notifyChange(uriResult, null);
		return uriResult;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		if (sUriMatcher.match(uri) != DVR_ID)
			throw new IllegalArgumentException("Unknown URI " + uri);
		// The caller's selection is not used; only the id in the path picks the row.
		int rows = mOpenHelper.getWritableDatabase().update("tdvr", values, DVRHosts.DVR._ID + "=?",
				new String[] { uri.getLastPathSegment() });
		// Observers are notified even when no row matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		if (sUriMatcher.match(uri) != DVR_ID)
			throw new IllegalArgumentException("Unknown URI " + uri);
		// As in update, only the path id picks the row; the return is 0 or 1.
		int rows = mOpenHelper.getWritableDatabase().delete("tdvr", DVRHosts.DVR._ID + "=?",
				new String[] { uri.getLastPathSegment() });
		getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}
}

/*
 * Content provider over the notification table in SQLite. onCreate reads the authority from a
 * string resource and registers three URI patterns: a single row by numeric id, a row by uuid, and
 * the whole table. query accepts all three patterns. delete and update accept only the id form.
 * insert does not look at the URI at all. Every change is announced through the content resolver,
 * and each query cursor is bound to its URI so that observers see those changes.
 */
package bridavex.swiftconnection;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;

import bridavex.swiftconnection.notification.NotifDatabaseHelper;
import bridavex.swiftconnection.notification.Notification;

public class NotifProvider extends ContentProvider
{
	private static final String TAG = "__NotifProvider__";
	/**
	 * These are set in onCreate from resources, not fixed in code, so they are null until onCreate
	 * has run.
	 */
	protected String NOTIF_AUTHORITY;
	protected Uri NOTIF_CONTENT_URI;
	public static final String NOTIF_PATH = "notif";
	public static final String NOTIF_PATH_UUID = NOTIF_PATH + "/uuid";
	public static final String NOTIF_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + NOTIF_PATH;
	public static final String NOTIF_CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + NOTIF_PATH;
	public static final String NOTIF_CONTENT_TYPE_ITEM_UUID = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + NOTIF_PATH + "/uuid";

	private static final int NOTIF_ID = 160;
	private static final int NOTIF_UUID = 161;
	private static final int NOTIF_NONE = 162;

	private static HashMap<String, String> sNotifMap;

	private UriMatcher sUriMatcher;

	public NotifDatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate()
	{
		mOpenHelper = new NotifDatabaseHelper(getContext());

		NOTIF_AUTHORITY = getContext().getResources().getString(R.string.NotifProviderAuthority);
		NOTIF_CONTENT_URI = Uri.parse("content://" + NOTIF_AUTHORITY + "/" + NOTIF_PATH);

		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// "#" matches only a numeric segment, so notif/12 maps to NOTIF_ID. "*" matches any
		// segment, so notif/uuid/abc maps to NOTIF_UUID.
		sUriMatcher.addURI(NOTIF_AUTHORITY, NOTIF_PATH + "/#", NOTIF_ID);
		sUriMatcher.addURI(NOTIF_AUTHORITY, NOTIF_PATH + "/uuid/*", NOTIF_UUID);
		sUriMatcher.addURI(NOTIF_AUTHORITY, NOTIF_PATH, NOTIF_NONE);

		sNotifMap = new HashMap<String, String>();
		sNotifMap.put("_id", "_id");
		sNotifMap.put("alert", "alert");
		sNotifMap.put("datetime", "datetime");
		sNotifMap.put("uuid", "uuid");
		sNotifMap.put("ch", "ch");
		sNotifMap.put("uri", "uri");
		sNotifMap.put("host", "host");
		sNotifMap.put("port", "port");
		sNotifMap.put("option1", "option1");
		sNotifMap.put("option2", "option2");
		
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		switch (sUriMatcher.match(uri))
		{
		case NOTIF_ID:
		{
			String selectionArgsalias[] = new String[1];
			// The id is taken from the URI path, and the caller's selection and arguments are
			// ignored. For notif/12 the segments are "notif" and "12", so "12" is used.
			selectionArgsalias[0] = uri.getPathSegments().get(1);
			Log.d(TAG, "[delete] selection= " + selectionArgsalias[0]);
			int rowsdeleted = db.delete(
					Notification.TABLE,
					"_id=?",
					selectionArgsalias);
			// Observers are notified even when no row matched and the count is 0.
			getContext().getContentResolver().notifyChange(uri, null);
			return rowsdeleted;
		}
		default:
		{
			// Any URI other than the id form throws, including the table and uuid forms.
			throw new IllegalArgumentException(TAG + "Unnown URI" + uri);
		}
		}
	}

	@Override
	public String getType(Uri uri)
	{
		switch (sUriMatcher.match(uri))
		{
		case NOTIF_ID:
			return NOTIF_CONTENT_TYPE_ITEM;
		case NOTIF_UUID:
			return NOTIF_CONTENT_TYPE_ITEM_UUID;
		case NOTIF_NONE:
			return NOTIF_CONTENT_TYPE;
		default:
			throw new IllegalArgumentException(TAG + "Uri IllegalArgument:" + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		long rowId = db.insert(Notification.TABLE, "name", values);

		if (rowId > 0)
		{
			Uri uriResult = ContentUris.withAppendedId(NOTIF_CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(uriResult, null);
			return uriResult;
		}
		throw new SQLException("Failed to insert row into" + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		String selectionalias;
		String[] selectionArgsalias;
		// The match decides the whole filter, and the caller's selection and arguments are
		// discarded. The projection is not used either: null passed to db.query returns every
		// column. Only sortOrder is passed through.
		switch (sUriMatcher.match(uri))
		{
		case NOTIF_ID:
			selectionArgsalias = new String[1];
			selectionalias = "_id=?";
			selectionArgsalias[0] = uri.getPathSegments().get(1);
			break;
		case NOTIF_UUID:
			selectionArgsalias = new String[1];
			selectionalias = "uuid=?";
			// The last path segment is the uuid, so notif/uuid/abc selects uuid "abc".
			selectionArgsalias[0] = uri.getLastPathSegment();
			break;
		case NOTIF_NONE:
			selectionArgsalias = null;
			selectionalias = null;
			break;
		default:
			throw new IllegalArgumentException(TAG + "Unknown URI " + uri);
		}
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = db.query(
				Notification.TABLE,
				null,
				selectionalias,
				selectionArgsalias,
				null,
				null,
				sortOrder);
		// This binds the cursor to the URI, so the notifyChange calls in insert, delete and update
		// reach cursors that registered observers.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Only the id form is accepted; the caller's selection and arguments are ignored, as in
		// delete.
		switch (sUriMatcher.match(uri))
		{
		case NOTIF_ID:
		{
			String selectionArgsalias[] = new String[1];
			selectionArgsalias[0] = uri.getPathSegments().get(1);
			int rowsupdated = db.update(Notification.TABLE,
					values,
					"_id=?",
					selectionArgsalias);
			getContext().getContentResolver().notifyChange(uri, null);
			return rowsupdated;
		}
		default:
		{
			throw new IllegalArgumentException("Unknow URI " + uri);
		}
		}
	}
}

/*
 * Moves DVR entries between the app's content provider and a plain-text export format.
 * exportDVRItems reads every row into DVRItem objects, and convertToExportedString joins them into
 * one string. parseExportedContent turns such a string back into items, and importDVRItems
 * replaces every stored row with those items. The only shared state is the Context; its
 * application context must be a BridaVexApplication, which supplies the provider URI.
 */
package bridavex.swiftconnection.drive;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import bridavex.swiftconnection.BridaVexApplication;
import bridavex.swiftconnection.dvr.DVRHosts;

class DriveMan {
    private Context m_context;
    DriveMan(Context context) {
        m_context = context;
    }
    List<DVRItem> parseExportedContent(String content) {
        List<DVRItem> glist = new ArrayList<>();
        // Java's split drops trailing empty strings, so the "@@" after the last entry adds no
        // extra piece.
        String[] slist = content.split("@@");
        for(String item : slist) {
            item = item.trim();
            if (item.equalsIgnoreCase("\n"))
                break;
            // The pipes are escaped because split takes a regex. Only pieces with exactly nine
            // fields become items; any other piece is skipped. Since trailing empty fields are
            // dropped, an entry whose last field is blank yields fewer than nine fields and is
            // skipped too.
            String[] flist = item.split("\\|\\|");
            if (flist.length == 9) {
                DVRItem dvr = new DVRItem();
                dvr.name = flist[0];
                dvr.host = flist[1];
                // A non-numeric port or channel count throws NumberFormatException and ends the
                // whole parse.
                dvr.port = Integer.valueOf(flist[2]);
                dvr.user = flist[3];
                dvr.password = flist[4];
                dvr.channels = Integer.valueOf(flist[5]);
                dvr.version = flist[6];
                dvr.uuid = flist[7];
                dvr.type = flist[8];
                glist.add(dvr);
            }
        }
        return glist;
    }
    /**
     * Replaces the whole table: it deletes every existing row and then inserts the given list, so
     * an empty list just clears all entries.
     */
    void importDVRItems(List<DVRItem> glist) {
        BridaVexApplication app = (BridaVexApplication)m_context.getApplicationContext();
        ContentResolver cr = m_context.getContentResolver();
        int id;
        Cursor cursor = cr.query(app.getURI(), null, null, null, null);
        while (cursor.moveToNext()) {
            // Each row is deleted by itself, through the base URI with its _ID appended.
            id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
            Uri  eurl = ContentUris.withAppendedId(app.getURI(), id);
            cr.delete(eurl, null, null);
        }
        cursor.close();
        Uri url = app.getURI();
        for (DVRItem item : glist) {
           ContentValues cv = item.toContentValues();
           cr.insert(url, cv);
        }
    }
    /**
     * Looks up each column by its DVRHosts.DVR name, not by position, so the order of columns in
     * the table does not matter.
     */
    List<DVRItem> exportDVRItems() {
        BridaVexApplication app = (BridaVexApplication)m_context.getApplicationContext();
        ContentResolver cr = m_context.getContentResolver();
        Cursor cursor = cr.query(app.getURI(), null, null, null, null);
        List<DVRItem> dvritems = new ArrayList<>();
        while (cursor.moveToNext()) {
            DVRItem dvr = new DVRItem();
            dvr.name = cursor.getString(cursor.getColumnIndex(DVRHosts.DVR.NAME));
            dvr.host = cursor.getString(cursor.getColumnIndex(DVRHosts.DVR.HOST));
            dvr.port = cursor.getInt(cursor.getColumnIndex(DVRHosts.DVR.PORT));
            dvr.user = cursor.getString(cursor.getColumnIndex(DVRHosts.DVR.USER));
            dvr.password = cursor.getString(cursor.getColumnIndex(DVRHosts.DVR.PASSWORD));
            dvr.channels = cursor.getInt(cursor.getColumnIndex(DVRHosts.DVR.CHANNEL));
            dvr.version = cursor.getString(cursor.getColumnIndex(DVRHosts.DVR.VERSION));
            dvr.uuid = cursor.getString(cursor.getColumnIndex(DVRHosts.DVR.UUID));
            dvr.type = cursor.getString(cursor.getColumnIndex(DVRHosts.DVR.TYPE));
            dvritems.add(dvr);
        }
        cursor.close();
        return dvritems;
    }
    /**
     * Writes "@@" after every item, including the last one; an empty list gives an empty string.
     */
    String convertToExportedString(List<DVRItem> glist) {
        StringBuilder sb = new StringBuilder();
        for(DVRItem item : glist) {
            sb.append(item.toString());
            sb.append("@@");
        }
        return sb.toString();
    }
}

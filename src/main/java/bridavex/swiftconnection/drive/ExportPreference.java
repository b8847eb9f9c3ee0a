/*
 * Keeps one Drive export file id in a private SharedPreferences file; getExportFileId returns null
 * until setExportFileId stores a value.
 */
package bridavex.swiftconnection.drive;

import android.content.Context;
import android.content.SharedPreferences;

class ExportPreference {
    private static final String EXPORT_PREFERENCE = "google_drive";
    private static final String EXPORT_FILE_ID = "export_drive_id";
    private SharedPreferences m_pref;
    ExportPreference(Context context) {
        m_pref = context.getSharedPreferences(EXPORT_PREFERENCE, Context.MODE_PRIVATE);
    }
    void setExportFileId(String id) {
        // apply() writes to disk in the background without reporting failure.
        m_pref.edit().putString(EXPORT_FILE_ID, id).apply();
    }
    String getExportFileId(){
        return m_pref.getString(EXPORT_FILE_ID, null);
    }
}

/*
 * Saves and reads the push registration id in a private shared-preferences file.
 */
package bridavex.swiftconnection.push;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPreference {

    private static final String PUSH_PREFERENCE = "google_push";
    private static final String PUSH_REGISTER_ID = "push_r_id";


    private Context m_context;
    private SharedPreferences m_pref;

    public PushPreference(Context p_context) {
        m_context = p_context;
        m_pref = m_context.getSharedPreferences(PUSH_PREFERENCE, Context.MODE_PRIVATE);

    }

    public void setRegisterId(String p_registerId) {
        // commit writes synchronously on the calling thread before returning.
        m_pref.edit().putString(PUSH_REGISTER_ID, p_registerId)
                .commit();
    }

    public String getRegisterId() {
        // Returns null when no id has been saved yet.
        return m_pref.getString(PUSH_REGISTER_ID, null);
    }
}

/*
 * Builds one push message from a map whose values are JSON objects of strings, each parsed with
 * Gson. A value with more than one entry fills type, datetime, channel and uuid, while a one-entry
 * value fills alert. Later map entries therefore overwrite fields set by earlier ones.
 */
package bridavex.swiftconnection.push;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;
import java.util.Set;

import bridavex.swiftconnection.PushNotificationWatchType;

public class PushMessage {

    public String alert;
    public PushNotificationWatchType type;
    public long datetime;
    public int channel;
    public String uuid;

    public PushMessage(Map<String, String> p_data) {
        Gson y_gson = new Gson();
        Set<String> y_keys = p_data.keySet();

        for (String y_k : y_keys) {

            String y_content = p_data.get(y_k);
            Map<String, String> y_map = y_gson.fromJson(y_content, new TypeToken<Map<String, String>>() {
            }.getType());
            int y_size = y_map.size();
            if (y_size > 1) {
                type = new PushNotificationWatchType(y_map.get("type"));
                // Long.valueOf and Integer.valueOf throw NumberFormatException when datetime or
                // channel is missing or not a plain number; "1000" gives 1000.
                datetime = Long.valueOf(y_map.get("datetime"));
                channel = Integer.valueOf(y_map.get("channel"));
                uuid = y_map.get("uuid");
            } else {
                alert = y_map.get("alert");
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer ret = new StringBuffer();
        ret.append("alert= " + alert + "\n");
        ret.append("type= " + type + "\n");
        ret.append("datetime= " + datetime + "\n");
        ret.append("channel= " + channel + "\n");
        return ret.toString();
    }
}

/*
 * Holds one DVR's connection details and turns them into either ContentValues for storage or a
 * single delimited string. toString joins nine fields in a fixed order with "||" and substitutes
 * "DVR" for a null type, while other null strings appear as "null". The ContentValues keys
 * "channel" and "method" differ from the field names channels and type.
 */
package bridavex.swiftconnection.drive;

import android.content.ContentValues;

public class DVRItem {
    /**
     * Separates the fields in toString, so a field value that itself contains "||" makes the
     * string ambiguous to split.
     */
    private static String DELIMITER = "||";

    String  name;
    String  host;
    int     port;
    String  user;
    String  password;
    int     channels;

    String  uuid;
    String  version;
    String  type;

    public DVRItem() {

    }

    /**
     * The swiftVersion argument is stored in the version field.
     */
    public DVRItem(String name, String host, int port, String user,
                    String password, int channels, String swiftVersion, String uuid, String type) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        this.channels = channels;

        this.uuid = uuid;
        this.version = swiftVersion;
        this.type = type;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("name", name);
        values.put("host", host);
        values.put("port", port);
        values.put("user", user);
        values.put("password", password);
        values.put("channel", channels);

        values.put("version", version);
        values.put("uuid", uuid);
        // The type goes under the key "method" here, whereas Device uses "type".
        values.put("method", type);

        return values;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append(DELIMITER);
        sb.append(host).append(DELIMITER);
        sb.append(port).append(DELIMITER);
        sb.append(user).append(DELIMITER);
        sb.append(password).append(DELIMITER);
        sb.append(channels).append(DELIMITER);

        sb.append(version).append(DELIMITER);
        sb.append(uuid).append(DELIMITER);
        // For example, new DVRItem("a", "h", 80, "u", "p", 4, "v", "id", null) gives
        // "a||h||80||u||p||4||v||id||DVR".
        if (type == null) {
            sb.append("DVR");
        } else {
            sb.append(type);
        }

        return sb.toString();
    }
}

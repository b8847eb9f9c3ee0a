/*
 * Gson-mappable record of one device, whose SerializedName keys and ContentValues keys come from
 * the same constants, so JSON and rows share one set of names. fromContentValues builds a new
 * Device from a row, toContentValues does the reverse, and toString lists every field on its own
 * line. Unlike DVRItem, the type is stored under "type" rather than "method", and the channel
 * count field is named channel.
 */
package bridavex.swiftconnection.drive;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class Device {
    /**
     * Each constant is both the JSON name and the ContentValues key of its field, so renaming one
     * changes both formats at once.
     */
    public final static String DVRHosts_DVR_NAME =  "name";
    public final static String DVRHosts_DVR_HOST =  "host";
    public final static String DVRHosts_DVR_PORT =  "port";
    public final static String DVRHosts_DVR_USER =  "user";
    public final static String DVRHosts_DVR_PASSWORD =  "password";
    public final static String DVRHosts_DVR_CHANNEL =  "channel";
    public final static String DVRHosts_DVR_VERSION =  "version";
    public final static String DVRHosts_DVR_UUID =  "uuid";
    public final static String DVRHosts_DVR_TYPE =  "type";

    @SerializedName(Device.DVRHosts_DVR_NAME)
    public String name;

    @SerializedName(Device.DVRHosts_DVR_HOST)
    public String host;

    @SerializedName(Device.DVRHosts_DVR_PORT)
    public int port;

    @SerializedName(Device.DVRHosts_DVR_USER)
    public String user;

    @SerializedName(Device.DVRHosts_DVR_PASSWORD)
    public String password;

    @SerializedName(Device.DVRHosts_DVR_CHANNEL)
    public int channel;

    @SerializedName(Device.DVRHosts_DVR_VERSION)
    public String version;

    @SerializedName(Device.DVRHosts_DVR_UUID)
    public String uuid;

    @SerializedName(Device.DVRHosts_DVR_TYPE)
    public String type;

    /**
     * Two-object array that shows the JSON layout expected for a device list, with one object per
     * device using the keys above.
     */
    public final static String RAW_JSON_DATA = ""
        + "[\n"
        + "    {\n"
        + "        \"name\":\"-name\",\n"
        + "        \"host\":\"-host\",\n"
        + "        \"port\":80,\n"
        + "        \"user\":\"-user\",\n"
        + "        \"password\":\"-password\",\n"
        + "        \"channel\":0,\n"
        + "        \"version\":\"-version\",\n"
        + "        \"uuid\":uuid,\n"
        + "        \"type\":\"-type\"\n"
        + "    },\n"
        + "    {\n"
        + "        \"name\":\"-name\",\n"
        + "        \"host\":\"-host\",\n"
        + "        \"port\":80,\n"
        + "        \"user\":\"-user\",\n"
        + "        \"password\":\"-password\",\n"
        + "        \"channel\":0,\n"
        + "        \"version\":\"-version\",\n"
        + "        \"uuid\":uuid,\n"
        + "        \"type\":\"-type\"\n"
        + "    }\n"
        + "]";

    /**
     * Instance method that ignores this and returns a fresh Device. getAsInteger returns null for
     * a missing or unconvertible port or channel, and unboxing that null into the int field throws
     * NullPointerException.
     */
    public Device fromContentValues(ContentValues values) {
        Device dvr = new Device();
        dvr.name = values.getAsString(DVRHosts_DVR_NAME);
        dvr.host = values.getAsString(DVRHosts_DVR_HOST);
        dvr.port = values.getAsInteger(DVRHosts_DVR_PORT);
        dvr.user = values.getAsString(DVRHosts_DVR_USER);
        dvr.password = values.getAsString(DVRHosts_DVR_PASSWORD);
        dvr.channel = values.getAsInteger(DVRHosts_DVR_CHANNEL);

        dvr.version = values.getAsString(DVRHosts_DVR_VERSION);
        dvr.uuid = values.getAsString(DVRHosts_DVR_UUID);
        dvr.type = values.getAsString(DVRHosts_DVR_TYPE);

        return dvr;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        // port and channel are boxed to Integer, and null strings are stored as null values under
        // their keys.
        values.put(DVRHosts_DVR_NAME, name);
        values.put(DVRHosts_DVR_HOST, host);
        values.put(DVRHosts_DVR_PORT, port);
        values.put(DVRHosts_DVR_USER, user);
        values.put(DVRHosts_DVR_PASSWORD, password);
        values.put(DVRHosts_DVR_CHANNEL, channel);

        values.put(DVRHosts_DVR_VERSION, version);
        values.put(DVRHosts_DVR_UUID, uuid);
        values.put(DVRHosts_DVR_TYPE, type);

        return values;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Each line reads "key= value", so a port of 80 gives "port= 80" followed by a newline,
        // including after the last field.
        sb.append("name= " + name).append("\n");
        sb.append("host= " + host).append("\n");
        sb.append("port= " + port).append("\n");
        sb.append("user= " + user).append("\n");
        sb.append("password= " + password).append("\n");
        sb.append("channel= " + channel).append("\n");

        sb.append("version= " + version).append("\n");
        sb.append("uuid= " + uuid).append("\n");
        sb.append("type= " + type).append("\n");

        return sb.toString();
    }
}

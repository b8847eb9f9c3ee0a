/*
 * Lists the device kinds, each with a numeric id, a display string and a module name, plus lookups
 * by id and by string.
 */
package bridavex.swiftconnection;

public enum DeviceType {
    DVR(0, "DVR", "Maya_Mobile"),
    ONVIF(1, "ONVIF", "ONVIF"),
    UNKNOWN(2, "UNKNOWN", "UNKNOWN");

    private int m_id;
    private String m_string;
    private String m_module;

    private DeviceType(int id, String cs, String mod) {
        this.m_id = id;
        this.m_string = cs;
        this.m_module = mod;
    }

    public static int getTotal() {
        // Leaves the last constant, UNKNOWN, out of the count, so the result is 3 - 1 = 2.
        return DeviceType.values().length - 1;
    }

    public int getId() {
        return m_id;
    }

    public String toString() {
        return m_string;
    }

    public String getModule() {
        return m_module;
    }

    public static DeviceType fromId(int id) {
        for (DeviceType type : DeviceType.values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        // Returns null when no constant has this id, so callers must check for it.
        return null;
    }

    public static DeviceType fromString(String text) {
        for (DeviceType t : DeviceType.values()) {
            // The match ignores case, so "onvif" gives ONVIF; text that matches no constant
            // returns null.
            if (t.toString().equalsIgnoreCase(text)){
                return t;
            }
        }

        return null;
    }
}

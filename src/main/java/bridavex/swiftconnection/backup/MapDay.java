/*
 * Keeps one day of backup data as a map from hour of day to its MapHour, with each MapHour created
 * on demand through add.
 */
package bridavex.swiftconnection.backup;

import java.util.HashMap;
import java.util.Map;

public class MapDay {
    // 00 ... 23
    private Map<Integer, MapHour> entry = new HashMap<>();

    public boolean contains(int hour) {
        return entry.containsKey(hour);
    }

    /**
     * Yields null for an hour never added.
     */
    public MapHour get(int hour) {
        return entry.get(hour);
    }

    /**
     * Replaces any existing entry for this hour with a new empty MapHour.
     */
    public MapHour add(int hour) {
        MapHour h = new MapHour();
        entry.put(hour, h);
        return h;
    }
}

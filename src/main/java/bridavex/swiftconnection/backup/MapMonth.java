/*
 * Day level of the backup time tree, mapping day numbers to MapDay nodes in the same way that
 * FullBackupFile maps months.
 */
package bridavex.swiftconnection.backup;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MapMonth {
    // 01 ... 31

    private Map<Integer, MapDay> entry = new HashMap<>();

    public boolean contains(int day) {
        return entry.containsKey(day);
    }

    public MapDay get(int day) {
        return entry.get(day);
    }

    /**
     * put replaces any day already present, dropping its hours.
     */
    public MapDay add(int day) {
        MapDay d = new MapDay();
        entry.put(day, d);
        return d;
    }

    public Integer[] getDays() {
        Set<Integer> days = entry.keySet();

        // No days gives null rather than an empty array, and the days come unsorted.
        if (days.size() == 0) {
            return null;
        }

        Integer[] result = new Integer[days.size()];

        return days.toArray(result);
    }
}

/*
 * Records which backup times exist as a tree: month numbers map to MapMonth, which maps days to
 * MapDay, whose hours map to MapHour holding minute numbers. Each contains overload checks the
 * level above before asking the one below, so a missing month, day or hour gives false rather than
 * a null dereference. getDay and getHour return null in the same way.
 */
package bridavex.swiftconnection.backup;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FullBackupFile {
    /**
     * Owns the month level, and addMonth is the only place in this class that adds to it.
     */
    private Map<Integer, MapMonth> entry = new HashMap<>();

    public boolean contains(int month) {
        return entry.containsKey(month);
    }

    public MapMonth getMonth(int month) {
        return entry.get(month);
    }

    /**
     * Map.put replaces an existing entry, so calling this twice for one month throws away the days
     * already added under it.
     */
    public MapMonth addMonth(int month) {
        MapMonth m = new MapMonth();
        entry.put(month, m);
        return m;
    }

    public boolean contains(int month, int day) {
        boolean result;

        if (contains(month)) {
            result = getMonth(month).contains(day);
        } else {
            result = false;
        }

        return result;
    }

    public boolean contains(int month, int day, int hour) {
        boolean result;

        if (contains(month, day)) {
            result = getDay(month, day).contains(hour);
        } else {
            result = false;
        }

        return result;
    }

    public boolean contains(int month, int day, int hour, int minute) {
        boolean result;

        if (contains(month, day, hour)) {
            result = getHour(month, day, hour).contains(minute);
        } else {
            result = false;
        }

        return result;
    }

    public MapDay getDay(int month, int day) {
        MapMonth mm = getMonth(month);

        if (mm == null) {
            return null;
        }

        return mm.get(day);
    }

    public MapHour getHour(int month, int day, int hour) {
        MapDay md = getDay(month, day);

        if (md == null) {
            return null;
        }

        return md.get(hour);
    }

    public Integer[] getMonths() {
        Set<Integer> months = entry.keySet();

        // An empty tree gives null, not an empty array, and the keys come in HashMap order, not
        // sorted.
        if (months.size() == 0) {
            return null;
        }

        Integer[] result = new Integer[months.size()];

        return months.toArray(result);
    }
}

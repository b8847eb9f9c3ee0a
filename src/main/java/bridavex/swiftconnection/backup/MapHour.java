/*
 * Leaf of the backup time tree, holding one hour's minute numbers in insertion order, duplicates
 * included.
 */
package bridavex.swiftconnection.backup;

import java.util.ArrayList;
import java.util.List;

public class MapHour {
    // MM

    private List<Integer> entry = new ArrayList<>();

    public boolean contains(int minute) {
        return entry.contains(minute);
    }

    /**
     * Returns the live list, so changes made by a caller change this hour.
     */
    public List<Integer> get() {
        return entry;
    }

    public void add(Integer minute) {
        entry.add(minute);
    }
}

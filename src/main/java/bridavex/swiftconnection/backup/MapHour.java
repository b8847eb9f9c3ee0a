package bridavex.swiftconnection.backup;

import java.util.ArrayList;
import java.util.List;

public class MapHour {
    // MM

    private List<Integer> entry = new ArrayList<>();

    /**
     * Only the first stored minute is compared, so a minute added later never matches.
     */
    public boolean contains(int minute) {
        return ((entry.size() > 0) && (minute == entry.get(0)));
    }

    public List<Integer> get() {
        return entry;
    }

    public void add(Integer minute) {
        entry.add(minute);
    }
}

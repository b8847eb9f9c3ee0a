/*
 * Stores hours and minutes exactly as given, with no range check or carry, so 90 minutes stays 90
 * minutes.
 */
package bridavex.swiftconnection.backup;

public class TimeRange implements ITimeSpan {
    private int m_hours;
    private int m_minutes;

    public TimeRange(int hours, int minutes) {
        m_hours = hours;
        m_minutes = minutes;
    }

    @Override
    public int getHours() {
        return m_hours;
    }

    @Override
    public int getMinutes() {
        return m_minutes;
    }
}

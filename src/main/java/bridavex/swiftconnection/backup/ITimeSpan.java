/*
 * Read-only view of a span in whole hours and minutes.
 */
package bridavex.swiftconnection.backup;

public interface ITimeSpan {
    int getHours();

    int getMinutes();
}

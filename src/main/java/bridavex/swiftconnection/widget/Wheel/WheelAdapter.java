/*
 * Supplies a wheel's items as strings by index, plus their count and maximum length.
 */
package bridavex.swiftconnection.widget.Wheel;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
    int getItemsCount();
    String getItem(int index);
    int getMaximumLength();
}

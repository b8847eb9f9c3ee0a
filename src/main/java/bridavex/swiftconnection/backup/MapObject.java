/*
 * Empty class with no fields or methods, so it holds no state.
 */
package bridavex.swiftconnection.backup;

public class MapObject {
}

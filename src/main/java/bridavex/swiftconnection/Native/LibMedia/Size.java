/*
 * A Size of this package with the same width and height fields as its base type.
 */
package bridavex.swiftconnection.Native.LibMedia;

/** A decoded picture's width and height in pixels (the panel's Size). */
public class Size extends bridavex.swiftconnection.Type.Size {
	public Size(int width, int height) {
		super(width, height);
	}
}

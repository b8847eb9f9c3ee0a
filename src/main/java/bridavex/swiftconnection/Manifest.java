/*
 * Holds the app's custom permission name string under its package prefix.
 */
package bridavex.swiftconnection;

public final class Manifest  {
    public static final class permission {
		public static final String C2D_MESSAGE =
            	"bridavex.swiftconnection.permission.C2D_MESSAGE";
	}
}

/*
 * Callback through which a component asks for a named permission with a request code.
 */
package bridavex.swiftconnection;

public interface OnRequestPermissionListener {
    void requestPermission(final String permission, final int requestCode);
}

/*
 * A Java handle for a native span of hours and minutes. It is created empty, copied from another
 * span, or wrapped from a raw native long by the private constructor.
 */
package bridavex.swiftconnection.Native.PeerSDK.Type;

import bridavex.swiftconnection.Native.NativeObject;

public class TimeSpan extends NativeObject {
    public static final String TAG = "__TimeSpane__";

    public TimeSpan() { nativeInit(); }
    public TimeSpan(TimeSpan range) { nativeInit(range); }
    private TimeSpan(long pTimeSpan) { nativeInit(pTimeSpan); }

    private native void nativeInit(long pTimeSpan);

    @Override native protected void nativeRelease();
    native protected void nativeInit();
    native protected void nativeInit(TimeSpan timeSpan);
    native public int getHours();
    native public int getMinutes();
}

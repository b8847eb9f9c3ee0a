/*
 * A Java handle for a native date-time value. Each constructor fills the native side through the
 * matching nativeInit overload. The getters read its calendar fields, epoch time, weekday and zone
 * data from native code.
 */
package bridavex.swiftconnection.Native.PeerSDK.Type;

import bridavex.swiftconnection.Native.NativeObject;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Peer;

public class DateTime extends NativeObject {
    public static final String TAG = "__DateTime__";

    public DateTime() { nativeInit(); }
    public DateTime(DateTime date) { nativeInit(date); }
    /**
     * Wraps an existing native value passed as a raw long; being private, it is reachable only
     * from this class or through JNI.
     */
    private DateTime(long pDateTime) { nativeInit(pDateTime); }
    private DateTime(long pDateTime, boolean isSDKInstance) { nativeInit(pDateTime, true); }
    public DateTime(int year, int month, int day, Peer peer) { nativeInit(year, month, day, peer); }
    public DateTime(int year, int month, int day, int hour, int minute, int second, Peer peer) { nativeInit(year, month, day, hour, minute, second, peer); }
    protected DateTime(DateTime date, int seconds){ nativeInit(date, seconds); }

    /**
     * Returns a new DateTime shifted by the given seconds, built natively from this one; the
     * receiver is unchanged, so callers must keep the result.
     */
    public DateTime add(int seconds) { return new DateTime(this, seconds); }

    /**
     * Native memory is released only when the object is garbage collected, after the superclass
     * finalizer returns.
     */
    @Override protected void finalize() throws Throwable { super.finalize(); nativeRelease(); }

    private native void nativeInit(long pDateTime);
    private native void nativeInit(long pDateTime, boolean isSDKInstance);

    @Override protected native void nativeRelease();
    protected native void nativeInit();
    protected native void nativeInit(int year, int month, int day, int hour, int minute, int second, Peer peer);
    protected native void nativeInit(int year, int month, int day, Peer peer);
    protected native void nativeInit(DateTime date);
    protected native void nativeInit(DateTime date, int seconds);
    public native int getYear();
    public native int getMonth();
    public native int getDay();
    public native int getHour();
    public native int getMinute();
    public native int getSecond();
    public native long getTime();
    public native int getWeekday();
    public native long getTZ();
    public native long getDST();
}

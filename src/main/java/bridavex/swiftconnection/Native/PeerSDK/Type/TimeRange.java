/*
 * A Java handle for a native time range that returns its begin and end as java.util.Date. It is
 * created empty, copied from another range, or wrapped from a raw native long.
 */
package bridavex.swiftconnection.Native.PeerSDK.Type;

import java.util.Date;

import bridavex.swiftconnection.Native.NativeObject;

public class TimeRange extends NativeObject {
    public static final String TAG = "__TimeRange__";

    public TimeRange() { nativeInit(); }
    public TimeRange(TimeRange range) { nativeInit(range); }
    private TimeRange(long pTimeRange) { nativeInit(pTimeRange); }

    private native void nativeInit(long pTimeRange);

    @Override native protected void nativeRelease();
    native protected void nativeInit();
    native protected void nativeInit(TimeRange range);
    native public Date getBegin();
    native public Date getEnd();
}

/*
 * Wraps a native recording list: the constructor creates the native side, native getters read
 * recorded time ranges, minutes of a given day and days of a given month, and release hands off to
 * nativeRelease.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.RecordList;

import bridavex.swiftconnection.Native.NativeBaseObject;
import bridavex.swiftconnection.Native.PeerSDK.Type.TimeRange;
import bridavex.swiftconnection.Native.PeerSDK.Type.TimeSpan;

public class PeerRecordList extends NativeBaseObject {
	public final static String TAG = "__PeerRecordList__";

	public void release() {
		nativeRelease();
	}

	private native boolean dispose();

	public native TimeRange[] getList();

	public native TimeSpan[] getRecordedMinutesOfDay(int year, int month,
			int day);

	public native int[] getRecordedDaysOfMonth(int year, int month);

	public PeerRecordList() {
		nativeInit();
	}

	protected native void nativeInit();

	protected native void nativeRelease();
}

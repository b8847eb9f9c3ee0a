/*
 * Logs each crash with the thread name and the versionName read once at construction, then
 * forwards it to the handler that was the default when this object was built.
 */
package bridavex.swiftconnection;

import android.content.Context;
import android.util.Log;

/**
 * The app's uncaught-exception handler: logs the crash with the app's version, then hands it to the handler
 * that was installed before.
 */
public class AndiCrashReport implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "__AndiCrashReport__";
	private final Thread.UncaughtExceptionHandler mPrevious;
	private final String mVersion;

	public AndiCrashReport(Context context) {
		// Captured at construction, so an instance must be built before it is installed as the
		// default, or the previous handler is lost.
		mPrevious = Thread.getDefaultUncaughtExceptionHandler();
		String version;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any failure reading the version leaves "?" in the log line.
			version = "?";
		}
		mVersion = version;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "crash in " + thread.getName() + ", version " + mVersion, ex);
		// Forwarding lets the earlier handler go on handling the crash after the log line is
		// written.
		if (mPrevious != null)
			mPrevious.uncaughtException(thread, ex);
	}
}

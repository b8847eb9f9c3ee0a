/*
 * Reads the activity manager's running-process list to find this app's own process, then
 * classifies it by importance level. The foreground and background checks return the process
 * record itself rather than a boolean, so a caller gets both the answer and the record.
 */
package bridavex.swiftconnection;

import java.util.List;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * Where this app's process stands (foreground or background) and which of its activities is on top.
 */
public class ActivityUtil {
	private final Context mContext;
	private final ActivityManager mActivityManager;

	public ActivityUtil(Context context) {
		mContext = context;
		// The activity manager is looked up once and reused for every query.
		mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}

	/** This app's process when it is in the foreground, else null. */
	public ActivityManager.RunningAppProcessInfo isForegroundApp() {
		ActivityManager.RunningAppProcessInfo info = getAppProcess();
		// Only the exact IMPORTANCE_FOREGROUND level counts; every other level, visible included,
		// falls to isBackgroundApp.
		return info != null && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? info : null;
	}

	/** This app's process when it runs but is not in the foreground, else null. */
	public ActivityManager.RunningAppProcessInfo isBackgroundApp() {
		ActivityManager.RunningAppProcessInfo info = getAppProcess();
		return info != null && info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? info : null;
	}

	/** The top activity of the app's task (the running tasks list only the caller's own), or null when it has none. */
	public ComponentName getTopActivityForApp(ActivityManager.RunningAppProcessInfo info) {
		// Asks for at most one task, the most recent one the caller may see.
		List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty())
			return null;
		return tasks.get(0).topActivity;
	}

	private ActivityManager.RunningAppProcessInfo getAppProcess() {
		List<ActivityManager.RunningAppProcessInfo> processes = mActivityManager.getRunningAppProcesses();
		// A null process list is treated as no process.
		if (processes == null)
			return null;
		for (ActivityManager.RunningAppProcessInfo info : processes)
			if (info.processName.equals(mContext.getPackageName()))
				return info;
		return null;
	}
}

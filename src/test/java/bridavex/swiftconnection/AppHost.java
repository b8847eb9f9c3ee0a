/*
 * Keeps a stack of Entry records, one per live activity with the top at the end, in step with
 * Robolectric's ActivityControllers. settle alternates running the main looper with step, which
 * handles one change at a time: the top finishing, or one started intent. It then publishes the
 * top screen to the ActivityManager shadow as the running task and foreground process. Every push
 * and pop fires SurfaceHolder callbacks through surfaces. As a JUnit rule, close tears everything
 * down after each test.
 */
package bridavex.swiftconnection;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Test helper that plays the system's part for the app's own screens: it starts the activities the app starts
 * (for a result or not), brings an activity back for CLEAR_TOP / SINGLE_TOP intents, finishes and returns results,
 * and runs the main looper while the app's threads work.
 */
public class AppHost extends org.junit.rules.ExternalResource {
	static class Entry {
		final ActivityController<? extends Activity> controller;
		/**
		 * -1 marks an activity not started for a result, so step delivers no result when it
		 * finishes.
		 */
		final int requestCode;
		/**
		 * The launching intent, passed back to receiveResult as the request.
		 */
		final Intent intent;
		/** Stopped under a screen that hides it; under a translucent one it stays started. */
		boolean stopped;

		Entry(ActivityController<? extends Activity> controller, int requestCode, Intent intent) {
			this.controller = controller;
			this.requestCode = requestCode;
			this.intent = intent;
		}
	}

	final List<Entry> mStack = new ArrayList<Entry>();

	@Override
	protected void after() {
		close();
	}

	/**
	 * Closes the app as a user who leaves it: its streams end without reporting errors to a test that no longer
	 * runs, and the screens still open are destroyed (their searches and sockets end with them).
	 */
	public void close() {
		// Listeners come off before release, so the released stream reports nothing back.
		for (Entry e : mStack)
			if (e.controller.get() instanceof DisplayActivity && ((DisplayActivity) e.controller.get()).getStream() != null) {
				((DisplayActivity) e.controller.get()).getStream().deleteStreamListener();
				((DisplayActivity) e.controller.get()).getStream().release();
			}
		if (!mStack.isEmpty())
			((BridaVexApplication) RuntimeEnvironment.getApplication()).disposeAll();
		while (!mStack.isEmpty()) {
			Entry e = mStack.remove(mStack.size() - 1);
			try {
				e.controller.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already paused or stopped
			}
		}
	}

	public <T extends Activity> T start(Class<T> screen, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		// setup drives create, start, post-create, resume and visible; the root's requestCode of
		// -1 means its finish returns no result.
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		mStack.add(new Entry(c, -1, intent));
		surfaces(c.get(), true);
		settle();
		return c.get();
	}

	public Activity top() {
		// Throws IndexOutOfBoundsException once the stack is empty.
		return mStack.get(mStack.size() - 1).controller.get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> screen) {
		Activity a = top();
		if (!screen.isInstance(a))
			throw new AssertionError("top is " + a.getClass().getSimpleName() + ", not " + screen.getSimpleName());
		return (T) a;
	}

	/** Runs the main looper and follows what the app starts and finishes until nothing changes. */
	public void settle() {
		// The 50-round limit ends a chain of screens that keep starting each other instead of
		// looping forever; a round in which step changes nothing ends it early.
		for (int round = 0; round < 50; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!step())
				break;
		}
		// the app's task, as the system reports it
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		// Published after every settle, so code asking ActivityManager for running tasks or
		// foreground processes sees the current top and base screens.
		task.topActivity = top().getComponentName();
		task.baseActivity = mStack.get(0).controller.get().getComponentName();
		android.app.ActivityManager am = (android.app.ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(java.util.Collections.singletonList(task));
		// the app's process, in the foreground for its top screen
		android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo(
				top().getPackageName(), android.os.Process.myPid(), new String[] { top().getPackageName() });
		process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		process.importanceReasonComponent = top().getComponentName();
		shadowOf(am).setProcesses(java.util.Collections.singletonList(process));
	}

	private boolean step() {
		Activity top = top();
		ShadowActivity shadow = shadowOf(top);
		// A finishing top is popped first. Its result goes to the screen below only if it was
		// started for a result, using the code and data it set through setResult.
		if (top.isFinishing()) {
			Entry done = mStack.remove(mStack.size() - 1);
			surfaces(done.controller.get(), false);
			done.controller.pause().stop().destroy();
			if (mStack.isEmpty())
				return false;
			Entry back = mStack.get(mStack.size() - 1);
			if (done.requestCode >= 0)
				shadowOf(back.controller.get()).receiveResult(done.intent, shadowOf(done.controller.get()).getResultCode(), shadowOf(done.controller.get()).getResultIntent());
			// A stopped screen is restarted before resume and gets its surfaces back, since they
			// were destroyed when it was covered; one under a translucent screen was only paused,
			// so it is just resumed.
			if (back.stopped)
				back.controller.restart();
			back.controller.resume();
			if (back.stopped)
				surfaces(back.controller.get(), true);
			back.stopped = false;
			return true;
		}
		// Takes one started intent per step from the application's queue; settle calls step again
		// for the next one.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (started == null)
			return false;
		ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
		int requestCode = -1;
		// The for-result record is consumed only when its intent matches the started one, so a
		// plain startActivity is not mistaken for a start for a result.
		if (forResult != null && forResult.intent.filterEquals(started)) {
			shadow.getNextStartedActivityForResult();
			requestCode = forResult.requestCode;
		}
		return launch(started, requestCode);
	}

	@SuppressWarnings("unchecked")
	private boolean launch(Intent intent, int requestCode) {
		// An intent with no component, or one for another package, is recorded in mOthers and
		// counts as a change, so settle keeps going.
		if (intent.getComponent() == null
				|| !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			mOthers.add(intent);
			return true;
		}
		Class<? extends Activity> screen;
		try {
			screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
		for (int i = mStack.size() - 1; i >= 0; i--) {
			Activity a = mStack.get(i).controller.get();
			boolean isTop = i == mStack.size() - 1;
			// Reuses an existing entry in two cases: CLEAR_TOP finds the class anywhere in the
			// stack, or the top is the same class and either the intent has SINGLE_TOP or the
			// manifest declares singleTop.
			if (a.getClass() == screen && (clearTop || isTop && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
					|| isTop && isSingleTop(a))) {
				while (mStack.size() - 1 > i) {
					Entry gone = mStack.remove(mStack.size() - 1);
					surfaces(gone.controller.get(), false);
					gone.controller.pause().stop().destroy();
				}
				Entry e = mStack.get(i);
				// The top is still resumed, so it is paused before the new intent, as the system
				// does. A lower entry is restarted because it sat under other screens.
				if (isTop)
					e.controller.pause();
				else
					e.controller.restart();
				e.controller.newIntent(intent).resume();
				e.stopped = false;
				if (!isTop)
					surfaces(a, true);
				return true;
			}
		}
		Entry below = mStack.get(mStack.size() - 1);
		// The screen below is paused before the new one is created. Whether it is also stopped
		// depends on the new screen's windowIsTranslucent, read from its theme; when the attribute
		// is absent it counts as false and the screen below is stopped.
		below.controller.pause();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, intent).setup();
		android.content.res.TypedArray theme = c.get().obtainStyledAttributes(new int[] { android.R.attr.windowIsTranslucent });
		below.stopped = !theme.getBoolean(0, false);
		theme.recycle();
		if (below.stopped) {
			surfaces(below.controller.get(), false);
			below.controller.stop();
		}
		surfaces(c.get(), true);
		mStack.add(new Entry(c, requestCode, intent));
		return true;
	}

	/** As the window manager does: a shown screen's surfaces are created (at their size), a hidden one's destroyed. */
	static void surfaces(Activity a, boolean shown) {
		// Idling first runs posted work such as layout, so views exist and have sizes when the
		// callbacks fire.
		shadowOf(Looper.getMainLooper()).idle();
		surfaces(a.getWindow().getDecorView(), shown);
	}

	private static void surfaces(View v, boolean shown) {
		if (v instanceof android.view.SurfaceView) {
			android.view.SurfaceHolder holder = ((android.view.SurfaceView) v).getHolder();
			// Iterates over a copy, since a callback may add or remove callbacks while it runs;
			// the size passed is the view's current width and height, which is 0 before layout.
			for (android.view.SurfaceHolder.Callback cb : new ArrayList<android.view.SurfaceHolder.Callback>(
					((org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())) {
				if (shown) {
					cb.surfaceCreated(holder);
					cb.surfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
				} else {
					cb.surfaceDestroyed(holder);
				}
			}
		}
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				surfaces(((android.view.ViewGroup) v).getChildAt(i), shown);
	}

	private static boolean isSingleTop(Activity a) {
		try {
			return a.getPackageManager().getActivityInfo(a.getComponentName(), 0).launchMode
					== android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
		} catch (Exception e) {
			return false;
		}
	}

	/** Intents for other apps (e.g. the QR scanner), for a test to answer. */
	public final List<Intent> mOthers = new ArrayList<Intent>();

	/** Runs the looper and the app's threads until the condition holds. */
	public void waitFor(String what, BooleanSupplier condition, long timeoutMs) {
		// The timeout becomes an absolute nanoTime deadline, so 10000 ms gives 10 000 000 000 ns;
		// each round also sleeps 20 ms so the app's threads can run.
		long end = System.nanoTime() + timeoutMs * 1000000L;
		while (true) {
			settle();
			if (condition.getAsBoolean())
				return;
			if (System.nanoTime() > end) {
				// Before failing, stack traces of threads named "peer..." or "Thread..." are
				// printed to show where the app's workers are.
				for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
					if (t.getKey().getName().startsWith("peer") || t.getKey().getName().startsWith("Thread"))
						System.out.println(t.getKey() + " " + java.util.Arrays.toString(t.getValue()).replace(", ", "\n  "));
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// the main looper's clock goes on with the time that passed
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		}
	}

	public void click(int id) {
		View v = top().findViewById(id);
		if (v == null)
			throw new AssertionError("no view " + top().getResources().getResourceEntryName(id));
		v.performClick();
		settle();
	}

}

package bridavex.swiftconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import bridavex.swiftconnection.push.PushControlActivity;
import bridavex.swiftconnection.push.PushControlSetupActivity;
import bridavex.swiftconnection.sdk.DvrStandIn;

/** Screens that nothing in the app opens, opened with the extras their code reads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherScreensTest extends ConnectedTest {

	Intent dvrExtras() {
		return new Intent().putExtra("host", "127.0.0.1").putExtra("port", Integer.toString(dvr.port()))
				.putExtra("user", "admin").putExtra("password", "123456");
	}

	@Test
	public void advancedRelayFollowsAndSetsTheRelayModes() throws Exception {
		dvr = DvrStandIn.start(0);
		LiveViewTest.connectAndWatch(host, dvr);
		// Needs a live connection from connectAndWatch first, and opens with an empty intent
		// instead of dvrExtras.
		AdvancedRelayActivity relay = host.start(AdvancedRelayActivity.class, new Intent());
		assertEquals(relay.getString(R.string.relay1), ((TextView) relay.findViewById(R.id.advanced_relay_current)).getText().toString());
		assertEquals(View.GONE, relay.findViewById(R.id.button_relay_relay2).getVisibility());
		// The screen opens on relay 1 with the relay 2 button hidden. Clicking the button named
		// relay 1 switches it to relay 2, which relayStates keeps at index 1.
		host.click(R.id.button_relay_relay1);
		assertEquals(relay.getString(R.string.relay2), ((TextView) relay.findViewById(R.id.advanced_relay_current)).getText().toString());
		host.click(R.id.advanced_relay_on);
		host.waitFor("relay 2 on", () -> "on".equals(dvr.relayStates.get(1)), 5000);
		// Once the DVR holds a mode, that mode's button is disabled.
		assertFalse("On is the mode now", relay.findViewById(R.id.advanced_relay_on).isEnabled());
		((SeekBar) relay.findViewById(R.id.advanced_relay_manual_time)).setProgress(12);
		// The seek bar's 12 becomes the command's last field, and the relay is named by the same
		// index 1.
		host.click(R.id.advanced_relay_manual);
		host.waitFor("manual", () -> dvr.commands.contains("relay 1 mode 3 12"), 5000);
		assertFalse(relay.findViewById(R.id.advanced_relay_manual).isEnabled());
	}

	@Test
	public void pushSchedulesAreListedAddedAndEdited() throws Exception {
		dvr = DvrStandIn.start(0);
		// Seeds one whole-day schedule before the screen loads. Begin 0 and End 86400 are seconds
		// of the day.
		java.util.Map<String, String> seeded = new java.util.LinkedHashMap<String, String>();
		seeded.put("ID", "1");
		seeded.put("Enable", "true");
		seeded.put("Name", "Night");
		seeded.put("Begin", "0");
		seeded.put("End", "86400");
		seeded.put("WeekDay", "0");
		seeded.put("Motion", "255");
		dvr.schedules.put(1, seeded);
		// The screen's adapter is set only after the DVR answers, hence the 10 s wait.
		PushControlActivity list = host.start(PushControlActivity.class, dvrExtras().putExtra("RegisterID", "token-1"));
		ListView rows = list.getListView();
		host.waitFor("the schedules", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 10000);
		// Lays out the list's rows so that getChildAt returns views.
		shadowOf(rows).populateItems();
		assertEquals("Night", ((TextView) rows.getChildAt(0).findViewById(R.id.pushScheduleItem_Name)).getText().toString());
		rows.getChildAt(0).findViewById(R.id.pushScheduleItem_Mon).performClick();
		host.waitFor("Monday", () -> "2".equals(dvr.schedules.get(1).get("WeekDay")), 5000);

		// The new schedule is created on the DVR straight away, and the list grows to two rows.
		host.click(R.id.button_new);
		host.waitFor("the new schedule", () -> dvr.schedules.size() == 2, 5000);
		assertEquals(2, rows.getAdapter().getCount());

		shadowOf(rows).populateItems();
		// Row 0 is still the seeded schedule with ID 1, which the final wait reads; clicking it
		// opens the setup screen.
		rows.getChildAt(0).findViewById(R.id.pushScheduleItem).performClick();
		host.settle();
		PushControlSetupActivity setup = host.top(PushControlSetupActivity.class);
		setup.findViewById(R.id.push_schedule_start).performClick();
		Clock start = (Clock) setup.findViewById(R.id.push_schedule_startClock);
		assertEquals(View.VISIBLE, start.getVisibility());
		// Sets the start to 08:30. Begin is in seconds of the day, so 8 × 3600 + 30 × 60 = 30600
		// is expected.
		ReflectionValue.change(start.mHour, 0, 8);
		ReflectionValue.change(start.mMin, 0, 30);
		setup.findViewById(R.id.push_schedule_setVLoss).performClick();
		host.settle();
		host.click(R.id.button_save_push_schedule);
		host.waitFor("the edit", () -> "30600".equals(dvr.schedules.get(1).get("Begin")), 5000);
	}

	@Test
	public void pushSchedulesRefusedByTheDvrLeaveTheListEmpty() throws Exception {
		dvr = DvrStandIn.start(0);
		// off a device, Retrofit calls back on the HTTP client's thread and prints what the callback throws
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		// System.err is swapped for a buffer, so a printed stack trace naming PushControlActivity
		// fails the assertion. It is restored in finally so later tests print normally.
		java.io.PrintStream before = System.err;
		System.setErr(new java.io.PrintStream(printed, true));
		try {
			PushControlActivity list = host.start(PushControlActivity.class, dvrExtras().putExtra("password", "wrong").putExtra("RegisterID", "token-1"));
			// Settles repeatedly for 2 s because the refused reply arrives on another thread at no
			// fixed moment, and one settle could run before it.
			for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(50))
				host.settle(); // the refusal's answer arrives
			assertFalse(printed.toString(), printed.toString().contains("PushControlActivity"));
			// A refused request leaves no adapter at all, not an empty one.
			assertEquals(null, list.getListView().getAdapter());
		} finally {
			System.setErr(before);
		}
	}

	/** Fires a NumberPicker's change listener as a user's scroll does. */
	static class ReflectionValue {
		/**
		 * NumberPicker.setValue does not notify its listener. So the private
		 * mOnValueChangeListener is read by reflection and called with the old and new values.
		 */
		static void change(android.widget.NumberPicker picker, int from, int to) {
			picker.setValue(to);
			android.widget.NumberPicker.OnValueChangeListener l =
					org.robolectric.util.ReflectionHelpers.getField(picker, "mOnValueChangeListener");
			l.onValueChange(picker, from, to);
		}
	}

	@Test
	public void remoteControlSendsMouseMovesClicksAndIrKeys() throws Exception {
		dvr = DvrStandIn.start(0);
		VirtualControlActivity remote = host.start(VirtualControlActivity.class, dvrExtras());
		View cursor = remote.findViewById(R.id.mouse_cursor);
		int[] at = new int[2];
		cursor.getLocationOnScreen(at);
		// The touch starts at the cursor's centre in screen coordinates, moves 40 px up and lifts,
		// with the events 20 ms apart.
		float x = at[0] + cursor.getWidth() / 2f, y = at[1] + cursor.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		cursor.dispatchTouchEvent(down);
		cursor.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 40, 0));
		cursor.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y - 40, 0));
		// a drag up: start (1 << 24) + (0 << 16) + (1 << 8), then its end (1 << 8)
		host.waitFor("the move up", () -> dvr.commands.contains("mouse 16777472") && dvr.commands.contains("mouse 256"), 5000);
		host.click(R.id.mouse_btn_right);
		host.waitFor("the right click", () -> dvr.commands.contains("mouse 2"), 5000);

		android.widget.TabHost tabs = (android.widget.TabHost) remote.findViewById(R.id.virtual_control_tabhost);
		// The IR keys are on tab 1, so that tab is shown and settled before btn_ir_01 is clicked.
		tabs.setCurrentTab(1);
		host.settle();
		Button one = (Button) remote.findViewById(R.id.btn_ir_01);
		one.performClick();
		host.waitFor("IR 1", () -> dvr.commands.contains("ir 31"), 5000);
	}

	@Test
	public void glViewResetsItsZoomWhenZoomable() throws Exception {
		dvr = DvrStandIn.start(0);
		BridaVexActivity live = LiveViewTest.connectAndWatch(host, dvr);
		// The screen is built on its own and pointed at the live screen's GLPanel, so
		// determineGLViewZoomable acts on a panel that has a zoom state.
		GLViewActivity screen = Robolectric.buildActivity(GLViewActivity.class).setup().get();
		GLPanel panel = (GLPanel) live.findViewById(R.id.glpanel);
		screen.mGLView = panel;
		panel.setZoomState(new ZoomState(new android.graphics.Rect(0, 0, 320, 240), new bridavex.swiftconnection.Type.Size(320, 240)));
		// Zooms into a 160 × 120 window at 40,30 of the 320 × 240 frame.
		panel.getZoomState().setZoomView(40, 30, 160, 120);
		// With 1 the panel stays zoomable and its zoom view is reset to the full 320 width. With
		// 4, zooming is turned off.
		screen.determineGLViewZoomable(1);
		assertTrue(panel.isZoomable());
		assertEquals(320f, panel.zoomView().width(), 0);
		screen.determineGLViewZoomable(4);
		assertFalse(panel.isZoomable());
	}
}

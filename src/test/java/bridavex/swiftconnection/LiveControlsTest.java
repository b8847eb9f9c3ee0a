/*
 * Tests the live screen after ConnectedTest's connect has logged in to a DvrStandIn. Its settings
 * come from stubs/dvr.properties, and some tests change them first: channels, relay poles, locks,
 * permissions. Each action is checked on two sides. In the app, through labels, popups, visibility
 * and GLPanel pixels. On the DVR, through dvr.commands, relayStates and talkBytes. The DVR side
 * fills in asynchronously, so it is polled with host.waitFor and a time limit. Stream masks are
 * hex bit sets, one bit per channel shown, starting at bit 0. For example, CH5-CH8 of 8 is bits
 * 4..7, which is "f0".
 */
package bridavex.swiftconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Properties;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import bridavex.swiftconnection.sdk.DvrStandIn;

/** What the live screen's buttons and popups do, connected to the DVR stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveControlsTest extends ConnectedTest {

	static Properties data() throws Exception {
		// The file is read again on every call, so a test that changes the returned Properties
		// doesn't affect the others.
		return DvrStandIn.load(new File("stubs/dvr.properties"));
	}

	static String label(android.app.Activity a) {
		return ((TextView) a.findViewById(R.id.text_channelName)).getText().toString();
	}

	static void touch(View v, int action, float x, float y, long down, long at) {
		// The down time and the event time are passed separately, so every event of one gesture
		// shares the time of its ACTION_DOWN. recycle returns the event to the pool after
		// dispatch.
		MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void tap(View v, float x, float y, long at) {
		touch(v, MotionEvent.ACTION_DOWN, x, y, at, at);
		// The finger is held for 20 ms, short enough for the panel to read it as a tap rather than
		// a press.
		touch(v, MotionEvent.ACTION_UP, x, y, at, at + 20);
	}

	void doubleTap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		tap(v, x, y, t);
		// The second tap comes 100 ms after the first, well inside the platform's double-tap
		// timeout. settle then lets the resulting screen change run.
		tap(v, x, y, t + 100);
		host.settle();
	}

	/** A view of the popup on show. */
	static View popupView(int id) {
		// The latest popup comes from the application's shadow. The assertion makes a popup that
		// has already closed fail here, instead of handing back a stale view.
		android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView().findViewById(id);
	}

	/** From the single view of a PTZ channel, the control popup's item opens its screen. */
	<T extends android.app.Activity> T openFromControl(int item, Class<T> screen) {
		// button_1x1_ptz switches to the single view first, because the control popup's items act
		// on that view.
		host.click(R.id.button_1x1_ptz);
		host.click(R.id.button_control);
		popupView(item).performClick();
		host.settle();
		return host.top(screen);
	}

	void waitForMask(String mask) {
		// The match is exact: "stream live " plus the hex mask, for example "stream live ff" for
		// eight channels.
		host.waitFor("stream " + mask, () -> dvr.commands.contains("stream live " + mask), 10000);
	}

	@Test
	public void splitButtonsGesturesAndPopupsPageThroughTheChannels() throws Exception {
		BridaVexActivity live = connect(data());
		// With the default 8 channels, the screen opens on 2x2, showing the first four.
		assertEquals("CH1-CH4", label(live));
		assertFalse("8 channels: no 4x4", live.findViewById(R.id.button_4x4).isEnabled());
		// Pressing 2x2 again pages on. Channels 5..8 are bits 4..7, so the mask is f0.
		host.click(R.id.button_2x2);
		assertEquals("CH5-CH8", label(live));
		waitForMask("f0");
		LiveViewTest.waitForColor(host, live, 0.25f, 0.2f, 0xFF8E24AA);

		// 3x3 has room for all 8 channels, so the mask is bits 0..7, which is ff.
		host.click(R.id.button_3x3);
		assertEquals("CH1-CH8", label(live));
		waitForMask("ff");

		View panel = live.findViewById(R.id.glpanel);
		// double tap on the third view of the 3x3 page: that channel alone
		doubleTap(panel, panel.getWidth() * 5 / 6f, panel.getWidth() * 3 / 4f / 6);
		assertEquals("Office", label(live));
		waitForMask("4");
		// This is the centre of the panel, since width × 3/8 is half of the assumed height.
		// Double-tapping the single channel brings back the page it came from.
		doubleTap(panel, panel.getWidth() / 2f, panel.getWidth() * 3 / 8f);
		assertEquals("CH1-CH8", label(live));

		host.click(R.id.button_1x1);
		String first = label(live);
		long t = SystemClock.uptimeMillis();
		// The finger goes from x = 250 to 20 within 20 ms, a fast leftward fling. The label must
		// change from the one saved in first.
		touch(panel, MotionEvent.ACTION_DOWN, 250, 100, t, t);
		touch(panel, MotionEvent.ACTION_MOVE, 150, 100, t, t + 10);
		touch(panel, MotionEvent.ACTION_UP, 20, 100, t, t + 20);
		host.settle();
		assertTrue("a fling pages on from " + first, !first.equals(label(live)));

		// A long press on the 2x2 button opens the quad popup instead of switching layout.
		live.findViewById(R.id.button_2x2).performLongClick();
		host.settle();
		assertTrue(live.m2x2PopupPort.isShowing());
		popupView(R.id.button__quad_ch01).performClick();
		host.settle();
		assertEquals("CH5-CH8", label(live));
		assertFalse(live.m2x2PopupPort.isShowing());
	}

	@Test
	public void sixteenChannelsPageThreeByThreeWithTheLastPageShiftedBack() throws Exception {
		Properties data = data();
		// With 16 channels, the 4x4 button becomes enabled.
		data.setProperty("channels", "16");
		BridaVexActivity live = connect(data);
		assertTrue(live.findViewById(R.id.button_4x4).isEnabled());
		host.click(R.id.button_3x3);
		// The first 3x3 page holds channels 1..9, which are bits 0..8, so the mask is 1ff.
		waitForMask("1ff");
		// The second page is pushed back to fill the grid. 16 − 9 = 7, so it covers bits 7..15,
		// giving ff80, rather than channels 10..16 with empty views.
		host.click(R.id.button_3x3);
		// 9 views a page: the second page starts at channel 7, so that it still fills the grid
		waitForMask("ff80");
		host.click(R.id.button_4x4);
		// 4x4 shows all 16 channels at once, which is bits 0..15, so the mask is ffff.
		waitForMask("ffff");
		assertEquals("CH1-CH16", label(live));
	}

	@Test
	public void statusPopupMarksVideoLossAndMotion() throws Exception {
		BridaVexActivity live = connect(data());
		host.click(R.id.button_status);
		assertTrue(live.mStatusPopupPort.isShowing());
		// The event numbers index mVideoLoss and mMotion directly. Channel 1 must stay unmarked,
		// so only the raised channel gets a mark.
		dvr.raiseEvent("vloss", 2);
		dvr.raiseEvent("motion", 5);
		host.waitFor("the marks", () -> live.mStatusPopupPort.mVideoLoss[2].getVisibility() == View.VISIBLE
				&& live.mStatusPopupPort.mMotion[5].getVisibility() == View.VISIBLE, 5000);
		assertEquals(View.INVISIBLE, live.mStatusPopupPort.mVideoLoss[1].getVisibility());
		// vlossStop clears only the video-loss mark that the earlier vloss set.
		dvr.raiseEvent("vlossStop", 2);
		host.waitFor("the mark cleared", () -> live.mStatusPopupPort.mVideoLoss[2].getVisibility() == View.INVISIBLE, 5000);
	}

	@Test
	public void streamPopupSwitchesStreamSoundAndTalk() throws Exception {
		BridaVexActivity live = connect(data());
		// The sub-stream button is visible at the start, and picking the main stream swaps which
		// of the two buttons shows.
		assertEquals(View.VISIBLE, live.findViewById(R.id.button_subStream).getVisibility());
		host.click(R.id.button_subStream);
		popupView(R.id.button_stream_main).performClick();
		host.waitFor("the main stream", () -> live.findViewById(R.id.button_mainStream).getVisibility() == View.VISIBLE, 5000);
		assertEquals(View.INVISIBLE, live.findViewById(R.id.button_subStream).getVisibility());

		// The stream popup is reopened from the main-stream button. The sound buttons then switch
		// isplaymusic on and off.
		host.click(R.id.button_mainStream);
		live.mStreamPopup.mSoundOn.performClick();
		host.settle();
		assertTrue(live.isplaymusic);
		live.mStreamPopup.mSoundOff.performClick();
		host.settle();
		assertFalse(live.isplaymusic);

		live.mStreamPopup.mTalkStart.performClick();
		host.settle();
		assertEquals(View.VISIBLE, live.mStreamPopup.mTalkStop.getVisibility());
		// The real half-second pause lets the talk send audio before stopping, so talkBytes isn't
		// zero.
		Thread.sleep(500);
		live.mStreamPopup.mTalkStop.performClick();
		// The wait is for a command starting "talk ", which the DVR records only after the talk
		// has ended.
		host.waitFor("the talk to end", () -> dvr.commands.stream().anyMatch(c -> c.startsWith("talk ")), 5000);
		assertTrue("ADPCM blocks of 164 bytes arrive", dvr.talkBytes > 0 && dvr.talkBytes % 164 == 0);
	}

	@Test
	public void snapshotFlashesAndWritesANumberedImage() throws Exception {
		BridaVexActivity live = connect(data());
		// The snapshot is taken only after a frame is on the panel, so the image has content to
		// write.
		LiveViewTest.waitForColor(host, live, 0.25f, 0.2f, 0xFFE53935);
		live.findViewById(R.id.button_snapshot).performClick();
		// The flash is checked straight after the click, before any settle, while it is still
		// showing.
		assertEquals(View.VISIBLE, live.findViewById(R.id.pnlFlash).getVisibility());
		File dir = new File(Environment.getExternalStorageDirectory(), "SwiftConnection");
		// The file is read right after performClick returns with no wait, so exactly one file must
		// already exist in the folder.
		File[] shots = dir.listFiles();
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName().matches("snapshot\\d+\\.jpg"));
		assertTrue(shots[0].length() > 0);
	}

	@Test
	public void ptzScreenSendsMovesLensesAndPresets() throws Exception {
		connect(data());
		PTZActivity ptz = openFromControl(R.id.button_control_ptz, PTZActivity.class);
		View zoomIn = ptz.findViewById(R.id.button_ptz_zoomIn);
		long t = SystemClock.uptimeMillis();
		// Holding zoom-in sends "ptz 0 zoom 1.0" while the finger is down. Lifting it sends "ptz 0
		// stop".
		touch(zoomIn, MotionEvent.ACTION_DOWN, 5, 5, t, t);
		host.waitFor("zoom", () -> dvr.commands.contains("ptz 0 zoom 1.0"), 5000);
		touch(zoomIn, MotionEvent.ACTION_UP, 5, 5, t, t + 100);
		host.waitFor("stop", () -> dvr.commands.contains("ptz 0 stop"), 5000);

		View panel = ptz.findViewById(R.id.glpanel);
		t = SystemClock.uptimeMillis();
		// The drag goes 120 px to the right over 150 ms in two moves. Only the start of the
		// resulting move command is checked.
		touch(panel, MotionEvent.ACTION_DOWN, 100, 100, t, t);
		touch(panel, MotionEvent.ACTION_MOVE, 160, 100, t, t + 50);
		touch(panel, MotionEvent.ACTION_MOVE, 220, 100, t, t + 100);
		touch(panel, MotionEvent.ACTION_UP, 220, 100, t, t + 150);
		host.waitFor("a move left", () -> dvr.commands.stream().anyMatch(c -> c.startsWith("ptz 0 move 1.0,")), 5000);

		host.click(R.id.button_ptz_goPreset);
		AlertDialog presets = ShadowAlertDialog.getLatestAlertDialog();
		GridView grid = (GridView) presets.findViewById(R.id.ptz_preset_grid);
		shadowOf(grid).populateItems();
		// A click on grid position 2 stands for the tap on the third preset.
		grid.performItemClick(grid.getChildAt(2), 2, grid.getItemIdAtPosition(2));
		// the third preset of 1..8
		host.waitFor("go preset", () -> dvr.commands.contains("ptz 0 goPreset 3"), 5000);

		// A double tap on the PTZ panel sends preset 127.
		doubleTap(panel, 100, 100);
		host.waitFor("preset 127", () -> dvr.commands.contains("ptz 0 goPreset 127"), 5000);
	}

	/** Puts a file where the snapshot folder is, so the folder can't be listed. */
	static void unlistableSnapshotFolder() throws Exception {
		File shots = new File(Environment.getExternalStorageDirectory(), "SwiftConnection");
		// File.delete removes a directory only when it is empty, and returns false when nothing is
		// there. So the folder must exist and be empty, or be a file. createNewFile then puts a
		// plain file in its place.
		assertTrue(shots.delete() && shots.createNewFile());
	}

	@Test
	public void relayScreenActivatesForSeconds() throws Exception {
		BridaVexActivity live = connect(data());
		// The rest of the relay flow runs with the snapshot path pointing at a plain file.
		unlistableSnapshotFolder();
		host.click(R.id.button_control);
		popupView(R.id.button_control_relay).performClick();
		host.settle();
		RelayActivity relay = host.top(RelayActivity.class);
		// The relay buttons get their listeners only once the relay information has arrived, so
		// the wait checks hasOnClickListeners rather than visibility.
		host.waitFor("the relay buttons", () -> relay.findViewById(R.id.relay01).hasOnClickListeners(), 5000);
		assertEquals(View.GONE, relay.findViewById(R.id.relay02).getVisibility());
		relay.findViewById(R.id.relay01).performClick();
		host.settle();
		popupView(R.id.button_relay_3sec).performClick();
		// String.valueOf turns a relay that isn't set yet into "null", so the wait keeps polling
		// instead of failing on a missing state.
		host.waitFor("the relay on", () -> String.valueOf(dvr.relayStates.get(1)).startsWith("on until"), 5000);
		assertTrue(dvr.commands.contains("relay 1 activate 3"));
	}

	@Test
	public void relayScreenSwitchesPolesAndReportsARefusal() throws Exception {
		Properties data = data();
		// Two poles make the popup offer NC and auto, and relay 1 is locked, so any switch of it
		// must be refused.
		data.setProperty("relay.pole", "2");
		data.setProperty("relay.1.locked", "true");
		BridaVexActivity live = connect(data);
		host.click(R.id.button_control);
		popupView(R.id.button_control_relay).performClick();
		host.settle();
		RelayActivity relay = host.top(RelayActivity.class);
		host.waitFor("the relay buttons", () -> relay.findViewById(R.id.relay00).hasOnClickListeners(), 5000);
		relay.findViewById(R.id.relay00).performClick();
		popupView(R.id.button_relay_nc).performClick();
		host.waitFor("the relay closed", () -> "on".equals(dvr.relayStates.get(0)), 5000);
		relay.findViewById(R.id.relay01).performClick();
		// Auto on the locked relay is refused. The refusal shows as the relaySwitchFailed toast,
		// and relay 1's state stays unset.
		popupView(R.id.button_relay_auto).performClick();
		host.waitFor("the refusal", () -> relay.getString(R.string.relaySwitchFailed).equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(null, dvr.relayStates.get(1));
	}

	@Test
	public void relayNeedsItsPermission() throws Exception {
		Properties data = data();
		// With only the backup permission, the relay item is hidden in the control popup.
		data.setProperty("permissions", "backup");
		BridaVexActivity live = connect(data);
		host.click(R.id.button_control);
		assertEquals(View.GONE, popupView(R.id.button_control_relay).getVisibility());
	}

	@Test
	public void zoomScreenPinchesAndPansOneChannel() throws Exception {
		connect(data());
		ZoomActivity zoom = openFromControl(R.id.button_control_zoom, ZoomActivity.class);
		GLPanel panel = (GLPanel) zoom.findViewById(R.id.glpanel);
		float full = panel.getZoomState().getZoomView().width();
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// The two pointers need different ids, 0 and 1, so the panel tracks them as separate
		// fingers.
		p[1].id = 1;
		for (int step = 0; step <= 6; step++) {
			MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			c[0].x = 150 - step * 15;
			c[0].y = 100;
			c[1].x = 170 + step * 15;
			c[1].y = 100;
			// Step 0 sends ACTION_DOWN for the first finger, then ACTION_POINTER_DOWN for pointer
			// index 1. Later steps are moves. The fingers start at 150 and 170, 20 px apart, and
			// end at 60 and 260, 200 px apart, so the spread zooms in.
			int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			if (step == 0)
				touch(panel, MotionEvent.ACTION_DOWN, 150, 100, t, t);
			// Each event is 20 ms after the one before it and carries both pointers' coordinates.
			MotionEvent e = MotionEvent.obtain(t, t + 10 + step * 20, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
			panel.dispatchTouchEvent(e);
		}
		float zoomed = panel.getZoomState().getZoomView().width();
		assertTrue("zoomed in: " + zoomed + " < " + full, zoomed < full);
		float left = panel.getZoomState().getZoomView().left;
		t = SystemClock.uptimeMillis();
		// Dragging 100 px to the left moves the zoom view's left edge to the right, deeper into
		// the picture.
		touch(panel, MotionEvent.ACTION_DOWN, 200, 100, t, t);
		touch(panel, MotionEvent.ACTION_MOVE, 150, 100, t, t + 50);
		touch(panel, MotionEvent.ACTION_MOVE, 100, 100, t, t + 100);
		touch(panel, MotionEvent.ACTION_UP, 100, 100, t, t + 150);
		assertTrue("panned right", panel.getZoomState().getZoomView().left > left);

		// turned, the panel laid out anew still zooms
		android.content.res.Configuration turned = new android.content.res.Configuration(zoom.getResources().getConfiguration());
		turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
		// The configuration change goes through the top record's controller, so the zoom screen is
		// laid out again in landscape.
		host.mStack.get(host.mStack.size() - 1).controller.configurationChange(turned);
		AppHost.surfaces(zoom, true);
		assertNotNull(((GLPanel) zoom.findViewById(R.id.glpanel)).getZoomState());
	}

	@Test
	public void homeReturnsToTheListWhoseBackButtonReconnects() throws Exception {
		connect(data());
		host.click(R.id.button_home);
		TabsActivity list = host.top(TabsActivity.class);
		assertFalse(((BridaVexApplication) list.getApplication()).m_bConnected && dvr.commands.isEmpty());
		// The command log is cleared, so the login awaited next can only come from the reconnect
		// done by the list's back button.
		dvr.commands.clear();
		host.click(R.id.button_back);
		BridaVexActivity live = host.top(BridaVexActivity.class);
		host.waitFor("the reconnect", () -> dvr.commands.contains("login dvr"), 10000);
		LiveViewTest.waitForColor(host, live, 0.25f, 0.2f, 0xFFE53935);
	}

	@Test
	public void aStreamErrorReconnects() throws Exception {
		BridaVexActivity live = connect(data());
		// Clearing first means the login and "stream live" commands awaited below are new ones
		// after the failure.
		dvr.commands.clear();
		dvr.failStreams();
		host.waitFor("the reconnect", () -> dvr.commands.contains("login dvr"), 15000);
		host.waitFor("frames again", () -> dvr.commands.stream().anyMatch(c -> c.startsWith("stream live")), 15000);
		// The reconnect must happen inside the same live screen, without it being replaced.
		assertTrue(host.top() == live);
	}
}

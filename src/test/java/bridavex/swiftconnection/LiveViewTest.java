/*
 * Covers the path from a list row to live video. connect starts the app, saves a DVR through
 * DvrListTest.addDvr and taps the first row, then connectAndWatch waits for the stream's first
 * frame. Video is checked by sampling the GLPanel's background bitmap at fractions of its size.
 * Login and stream requests are checked through the DvrStandIn's commands list. Each test sets
 * ConnectedTest's dvr field, and one test closes it itself and then sets it to null.
 */
package bridavex.swiftconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Properties;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

import bridavex.swiftconnection.sdk.DvrStandIn;

/** Connecting to a DVR from the list, and live view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest extends ConnectedTest {

	/** Starts the app, adds the DVR as a user would and taps it; returns the live screen. */
	static BridaVexActivity connect(AppHost host, String hostName, int port, String password) {
		host.start(BridaVexActivity.class, new Intent(Intent.ACTION_MAIN));
		DvrListTest.addDvr(host, "Shop", hostName, Integer.toString(port), "admin", password);
		// addDvr has just saved, which brings the list back on top, and the new DVR is its only
		// row.
		ListView list = (ListView) host.top().findViewById(R.id.dvrList);
		shadowOf(list).populateItems();
		// Tapping row 0 starts the connection, and settle lets the live screen come up.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		host.settle();
		return host.top(BridaVexActivity.class);
	}

	static BridaVexActivity connectAndWatch(AppHost host, DvrStandIn dvr) {
		BridaVexActivity live = connect(host, "127.0.0.1", dvr.port(), "123456");
		// getStream is null until a stream exists, so the check must test for null before
		// firstFrameGot. The wait allows 20 s.
		host.waitFor("the first frame", () -> live.getStream() != null && live.getStream().firstFrameGot, 20000);
		return live;
	}

	static int panelPixel(android.app.Activity screen, float x, float y) {
		View panel = screen.findViewById(R.id.glpanel);
		Drawable shown = panel.getBackground();
		// Until a bitmap is shown the result is 0, which never equals an opaque colour, so
		// waitForColor keeps polling.
		if (!(shown instanceof BitmapDrawable))
			return 0;
		Bitmap image = ((BitmapDrawable) shown).getBitmap();
		// The fractions scale to bitmap pixels and are truncated. For example, x = 0.25 on a
		// 640-wide bitmap is column 160.
		return image.getPixel((int) (x * image.getWidth()), (int) (y * image.getHeight()));
	}

	/** Waits until the panel shows the colour at (x, y), fractions of its size. */
	static void waitForColor(AppHost host, android.app.Activity screen, float x, float y, int color) {
		host.waitFor(String.format("colour %08x at %.2f,%.2f", color, x, y), () -> panelPixel(screen, x, y) == color, 10000);
	}

	static String connectionFailure() {
		Dialog d = ShadowDialog.getLatestDialog();
		// With no dialog the result is null. String.valueOf turns a dialog without a message into
		// "null", and neither matches "Connection failed".
		return d == null ? null : String.valueOf(shadowOf((android.app.ProgressDialog) d).getMessage());
	}

	@Test
	public void tappingADvrShowsItsLiveVideoAndUpdatesItsRow() throws Exception {
		dvr = DvrStandIn.start(0);
		BridaVexActivity live = connectAndWatch(host, dvr);
		// The progress bar is hidden once video is playing.
		assertEquals(View.INVISIBLE, live.findViewById(R.id.progressBar).getVisibility());
		// 2x2 of 8 channels: channel 1 (green) in the top right view
		waitForColor(host, live, 0.75f, 0.2f, 0xFF43A047);
		assertEquals("login dvr", dvr.commands.get(0));
		// Mask f is bits 0..3, the four views of the first 2x2 page.
		assertTrue(dvr.commands.contains("stream live f"));

		host.click(R.id.button_home);
		host.top(TabsActivity.class);
		ListView list = (ListView) host.top().findViewById(R.id.dvrList);
		shadowOf(list).populateItems();
		View row = list.getChildAt(0);
		// Back on the list, the row shows the version and channel-count icon that were learned
		// during the connection.
		assertEquals("3.2.1", ((TextView) row.findViewById(R.id.text_version)).getText().toString());
		assertEquals(R.drawable.dvricon_08, shadowOf(((ImageView) row.findViewById(R.id.icon_channel)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aWrongPasswordOrNoDvrFailsToConnect() throws Exception {
		dvr = DvrStandIn.start(0);
		BridaVexActivity live = connect(host, "127.0.0.1", dvr.port(), "wrong");
		host.waitFor("the failure", () -> "Connection failed".equals(connectionFailure()), 20000);
		// A rejected password leaves the commands list empty, so a refused login isn't recorded
		// there.
		assertTrue(dvr.commands.isEmpty());
		// no DVR at that port any more
		dvr.close();
		dvr = null;
		// The first failure dialog is dismissed, so the isShowing check below can only pass for a
		// new one.
		ShadowDialog.getLatestDialog().dismiss();
		host.click(R.id.button_home);
		ListView list = (ListView) host.top(TabsActivity.class).findViewById(R.id.dvrList);
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		host.settle();
		host.waitFor("the failure", () -> "Connection failed".equals(connectionFailure()) && ShadowDialog.getLatestDialog().isShowing(), 20000);
	}

	@Test
	public void aOneChannelOnvifCameraConnectsWithTheOnvifMethod() throws Exception {
		Properties camera = DvrStandIn.load(new java.io.File("stubs/dvr.properties"));
		camera.setProperty("method", "onvif");
		camera.setProperty("channels", "1");
		// The constructor is called with the changed Properties instead of start, so the camera
		// settings apply from the first connection.
		dvr = new DvrStandIn(camera, 0);
		BridaVexActivity live = connectAndWatch(host, dvr);
		assertEquals(1, ((BridaVexApplication) live.getApplication()).getPeer().getChannels().length);
		// One channel leaves the layout at a single view.
		assertEquals(1, live.getPreference().getDivide());
		assertEquals("login onvif", dvr.commands.get(0));
		// a camera has no DVR sound or two-way talk
		host.click(R.id.button_subStream);
		assertEquals(View.GONE, LiveControlsTest.popupView(R.id.stream_sound_group).getVisibility());
		waitForColor(host, live, 0.5f, 0.3f, 0xFFE53935);
	}

	@Test
	public void aHostWithoutADotIsReachedThroughTheP2PTunnel() throws Exception {
		dvr = DvrStandIn.start(0);
		// The host name has no dot, so the connection is made by that name. This system property
		// maps the name to the local address.
		System.setProperty("tutk.SWIFTDVR000001", "127.0.0.1");
		BridaVexActivity live = connect(host, "SWIFTDVR000001", dvr.port(), "123456");
		host.waitFor("the first frame", () -> live.getStream() != null && live.getStream().firstFrameGot, 20000);
		waitForColor(host, live, 0.25f, 0.2f, 0xFFE53935);
		assertEquals("login dvr", dvr.commands.get(0));

		// home closes the tunnel; the list's back button connects through a new one
		dvr.commands.clear();
		host.click(R.id.button_home);
		host.click(R.id.button_back);
		host.waitFor("the reconnect", () -> dvr.commands.contains("login dvr"), 15000);
		waitForColor(host, host.top(), 0.25f, 0.2f, 0xFFE53935);
	}
}

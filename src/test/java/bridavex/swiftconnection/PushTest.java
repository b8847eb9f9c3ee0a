package bridavex.swiftconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Properties;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.baidu.android.pushservice.PushManager;

import bridavex.swiftconnection.sdk.DvrStandIn;

/** Push notifications: the bind, registering with the DVR, and opening what a notification names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest extends ConnectedTest {

	/** Connects and registers the phone with the DVR through the control popup. */
	BridaVexActivity connectAndRegister(Properties data) throws Exception {
		BridaVexActivity live = connect(data);
		host.click(R.id.button_control);
		// While the phone is unregistered, the popup's button named unnotify is the one that
		// registers it.
		LiveControlsTest.popupView(R.id.button_control_unnotify).performClick();
		String token = PushManager.getChannelId(live);
		host.waitFor("the registration", () -> dvr.pushTokens.containsKey(token), 5000);
		return live;
	}

	/** The latest confirm dialog once it shows. */
	AlertDialog confirm() {
		host.waitFor("the confirm dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("127.0.0.1:"), 10000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void answer(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Settles so the work that the button starts runs before the caller checks.
		host.settle();
	}

	@Test
	public void startBindsToThePushService() {
		host.start(BridaVexActivity.class, new Intent(Intent.ACTION_MAIN));
		// The launcher sits at the bottom of the host's stack. The bind is done when its
		// m_sBaiduID equals the channel id that PushManager holds.
		BridaVexActivity live = (BridaVexActivity) host.mStack.get(0).controller.get();
		host.waitFor("the channel id", () -> PushManager.getChannelId(live).equals(live.m_sBaiduID), 5000);
	}

	@Test
	public void notifyButtonsRegisterAndUnregisterThePhone() throws Exception {
		BridaVexActivity live = connectAndRegister(LiveControlsTest.data());
		host.click(R.id.button_control);
		// Once registered, the popup offers notify, which unregisters the phone and brings
		// unnotify back.
		assertEquals(View.VISIBLE, LiveControlsTest.popupView(R.id.button_control_notify).getVisibility());
		LiveControlsTest.popupView(R.id.button_control_notify).performClick();
		host.waitFor("the unregistration", () -> dvr.pushTokens.isEmpty(), 5000);
		host.click(R.id.button_control);
		host.waitFor("the notify button", () -> LiveControlsTest.popupView(R.id.button_control_unnotify).getVisibility() == View.VISIBLE, 5000);
		assertFalse(live.isFinishing());
	}

	@Test
	public void aLiveNotificationShowsTheEventsChannel() throws Exception {
		BridaVexActivity live = connectAndRegister(LiveControlsTest.data());
		dvr.raiseEvent("motion", 3);
		answer(confirm(), DialogInterface.BUTTON_POSITIVE);
		// Event channel 3 shows the fourth channel, Stock, alone, with divide 1.
		host.waitFor("channel 4 alone", () -> "Stock".equals(LiveControlsTest.label(live)), 5000);
		assertEquals(1, live.getPreference().getDivide());
	}

	@Test
	public void aPlaybackNotificationPlaysTheRecording() throws Exception {
		Properties data = LiveControlsTest.data();
		// With push.watch set to playback, confirming asks the DVR for GetRecordList and then
		// opens PlayActivity.
		data.setProperty("push.watch", "playback");
		connectAndRegister(data);
		dvr.raiseEvent("motion", 2);
		answer(confirm(), DialogInterface.BUTTON_POSITIVE);
		host.waitFor("playback", () -> host.top() instanceof PlayActivity, 15000);
		assertTrue(dvr.commands.contains("GetRecordList"));
		host.waitFor("playback frames", () -> dvr.commands.stream().anyMatch(c -> c.startsWith("stream playback")), 15000);
	}

	@Test
	public void aPlaybackNotificationWithoutRecordingsShowsLive() throws Exception {
		Properties data = LiveControlsTest.data();
		data.setProperty("push.watch", "playback");
		// With no records, the playback notification falls back to the live view of its channel:
		// event 5 shows channel 6, Gate.
		data.setProperty("records", "");
		BridaVexActivity live = connectAndRegister(data);
		dvr.raiseEvent("motion", 5);
		answer(confirm(), DialogInterface.BUTTON_POSITIVE);
		host.waitFor("the record check", () -> dvr.commands.contains("GetRecordList"), 10000);
		host.waitFor("channel 6 live", () -> "Gate".equals(LiveControlsTest.label(live)), 10000);
		assertTrue(host.top() instanceof BridaVexActivity);
	}

	@Test
	public void aNotificationOfAnUnknownDvrOpensNothing() throws Exception {
		BridaVexActivity live = connectAndRegister(LiveControlsTest.data());
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// A changed uuid makes the notification name a DVR that is not in the app's list. After
		// 1.5 s there is still no new dialog, and the live view is unchanged.
		dvr.data.setProperty("uuid", "not-in-the-list");
		dvr.raiseEvent("motion", 3);
		Thread.sleep(1500);
		host.settle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == before);
		assertEquals("CH1-CH4", LiveControlsTest.label(live));
	}

	@Test
	public void anotherScreenConfirmsFirstAndCancelStays() throws Exception {
		BridaVexActivity live = connectAndRegister(LiveControlsTest.data());
		host.click(R.id.button_control);
		LiveControlsTest.popupView(R.id.button_control_relay).performClick();
		host.settle();
		// Over another screen the notification asks first. Cancel keeps RelayActivity on top,
		// while OK returns to the live screen showing channel 2 (event channel 1).
		RelayActivity relay = host.top(RelayActivity.class);
		dvr.raiseEvent("motion", 1);
		AlertDialog dialog = confirm();
		assertTrue(String.valueOf(shadowOf(dialog).getMessage()).startsWith("Motion CH2"));
		answer(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(host.top() == relay);

		dvr.raiseEvent("motion", 1);
		answer(confirm(), DialogInterface.BUTTON_POSITIVE);
		host.waitFor("live of channel 2", () -> host.top() == live && "Hall".equals(LiveControlsTest.label(live)), 10000);
	}
}

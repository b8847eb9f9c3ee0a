/*
 * Drives the DVR list and the DVR form through AppHost under Robolectric. Each test starts at the
 * launcher, which must hand over to TabsActivity. It then adds, edits, deletes or searches for
 * DVRs and reads the outcome back from the list rows or the form's fields. addDvr is the shared
 * way into the form, and LiveViewTest also uses it to set up a connection. The search tests answer
 * the app's discovery request on the port taken from the swiftconnection.discovery system
 * property. They close their DvrStandIn in finally, so a failed assertion doesn't leave it running
 * for later tests.
 */
package bridavex.swiftconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The DVR list (TabsActivity and its pages) and its form (DVRInformationActivity), reached from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class DvrListTest {
	/**
	 * JUnit builds a new test instance for every test, so each test gets its own AppHost with its
	 * own mStack and mOthers.
	 */
	@org.junit.Rule
	public AppHost host = new AppHost();

	@Before
	public void startApp() {
		// Every test here relies on the launcher handing over to the list. top(TabsActivity.class)
		// gives that screen back typed.
		host.start(BridaVexActivity.class, new Intent(Intent.ACTION_MAIN));
		host.top(TabsActivity.class);
	}

	ListView list() {
		// The list is looked up again on each call, so it belongs to whatever TabsActivity is on
		// top after the last navigation.
		ListView list = (ListView) host.top().findViewById(R.id.dvrList);
		// Robolectric doesn't lay out the ListView by itself. populateItems builds its child rows
		// so that getChildAt has rows to return.
		shadowOf(list).populateItems();
		return list;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Adds a DVR through the form, as the + button does. */
	static void addDvr(AppHost host, String name, String hostName, String port, String user, String password) {
		// The form opens from the list's + button, so the caller must have TabsActivity on top.
		host.click(R.id.button_new);
		DVRInformationActivity form = host.top(DVRInformationActivity.class);
		type(form, R.id.text_name, name);
		type(form, R.id.text_host, hostName);
		type(form, R.id.text_port, port);
		type(form, R.id.text_user, user);
		type(form, R.id.text_password, password);
		// Saving closes the form only when the check passes. When it fails, the form stays on top
		// with the error dialog, which saveWithoutHostOrUserShowsTheErrorAndSavesNothing relies
		// on.
		host.click(R.id.button_save);
	}

	View row(int position) {
		ListView list = list();
		// getChildAt is meaningful only because list() has just populated the rows. Position 0 is
		// the first saved DVR.
		return list.getChildAt(position);
	}

	@Test
	public void addSavesTheDvrAndAnEmptyPortBecomes80() {
		// The port field is left empty on purpose. The row must then show the default 80.
		addDvr(host, "Shop", "127.0.0.1", "", "admin", "pw");
		host.top(TabsActivity.class);
		assertEquals(1, list().getCount());
		assertEquals("Shop", ((TextView) row(0).findViewById(R.id.text_dvrname)).getText().toString());
		assertEquals("80", ((TextView) row(0).findViewById(R.id.text_port)).getText().toString());
	}

	@Test
	public void saveWithoutHostOrUserShowsTheErrorAndSavesNothing() {
		// Host and password are empty here but the user is filled, so this save is refused because
		// of the missing host.
		addDvr(host, "No host", "", "80", "admin", "");
		DVRInformationActivity form = host.top(DVRInformationActivity.class);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals(form.getString(R.string.msg_empty_dvr_info_field), shadowOf(error).getMessage().toString());
		// The neutral button only closes the error. The form stays on top with what was typed.
		error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		type(form, R.id.text_host, "10.0.0.1");
		// With the host now filled and the user cleared, the save must fail again, so the check
		// covers the user as well as the host.
		type(form, R.id.text_user, "");
		host.click(R.id.button_save);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Back leaves without saving. A count of 0 proves that neither refused save stored
		// anything.
		host.click(R.id.button_back);
		assertEquals(0, list().getCount());
	}

	@Test
	public void longPressEditsTheDvrAndDeleteAsksFirst() {
		addDvr(host, "Shop", "127.0.0.1", "8080", "admin", "pw");
		ListView list = list();
		// The list's long-click listener is called directly with position 0 and its item id, as a
		// long press would call it. settle then lets the form start.
		list.getOnItemLongClickListener().onItemLongClick(list, row(0), 0, list.getItemIdAtPosition(0));
		host.settle();
		DVRInformationActivity form = host.top(DVRInformationActivity.class);
		assertEquals(form.getString(R.string.edit), text(form, R.id.title));
		assertEquals("8080", text(form, R.id.text_port));
		assertEquals("pw", text(form, R.id.text_password));
		type(form, R.id.text_name, "Office");
		((Spinner) form.findViewById(R.id.spinner_connectmethod)).setSelection(1);
		host.click(R.id.button_save);
		assertEquals("Office", ((TextView) row(0).findViewById(R.id.text_dvrname)).getText().toString());

		list = list();
		list.getOnItemLongClickListener().onItemLongClick(list, row(0), 0, list.getItemIdAtPosition(0));
		host.settle();
		form = host.top(DVRInformationActivity.class);
		assertEquals(1, ((Spinner) form.findViewById(R.id.spinner_connectmethod)).getSelectedItemPosition());
		// Clear empties only the form's fields. The delete that follows still removes the stored
		// DVR, as the final count of 0 shows.
		host.click(R.id.button_clear);
		assertEquals("", text(form, R.id.text_host));
		assertEquals("", text(form, R.id.text_name));
		host.click(R.id.button_delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button cancels the delete, so the form must still be the top screen
		// afterwards.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.settle();
		host.top(DVRInformationActivity.class);
		host.click(R.id.button_delete);
		// Only the positive button deletes, and it also closes the form back to the list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		host.top(TabsActivity.class);
		assertEquals(0, list().getCount());
	}

	@Test
	public void qrButtonAsksTheScannerAndItsResultFillsTheHost() {
		host.click(R.id.button_new);
		DVRInformationActivity form = host.top(DVRInformationActivity.class);
		host.click(R.id.button_qrcode);
		// mOthers collects intents aimed at other apps. The scanner request is the first one and
		// is taken off the list here.
		Intent scan = host.mOthers.remove(0);
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// The scan result goes back to the form with only SCAN_RESULT set. The port and the user
		// are filled with defaults because they were empty.
		shadowOf(form).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "192.0.2.7"));
		assertEquals("192.0.2.7", text(form, R.id.text_host));
		assertEquals("80", text(form, R.id.text_port));
		assertEquals("admin", text(form, R.id.text_user));
	}

	@Test
	public void backupTabListsTheBackupFilesAndAboutShowsTheVersion() throws Exception {
		// The backup folder is named after the appName string and sits under external storage.
		File dir = new File(Environment.getExternalStorageDirectory(), host.top().getString(R.string.appName));
		dir.mkdirs();
		assertTrue(new File(dir, "20261216_101500.avi").createNewFile());
		// The top activity is taken through pause, stop, restart and resume, so the list screen
		// comes back with the file already in place.
		host.mStack.get(host.mStack.size() - 1).controller.pause().stop().restart().resume();
		TabHost tabs = (TabHost) host.top().findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(1);
		host.settle();
		ListView files = (ListView) host.top().findViewById(R.id.backupFilesList);
		assertNotNull(files);
		// The backup list's adapter holds plain file names, so item 0 compares equal to the name
		// string.
		assertEquals("20261216_101500.avi", files.getAdapter().getItem(0));
		tabs.setCurrentTab(2);
		host.settle();
		assertEquals("1.0", text(host.top(), R.id.text_about_version_number));
		assertFalse(host.top().isFinishing());
	}

	@Test
	public void lanSearchFindsTheDvrAndFillsHostAndPort() throws Exception {
		bridavex.swiftconnection.sdk.DvrStandIn dvr = bridavex.swiftconnection.sdk.DvrStandIn.start(0);
		try {
			dvr.answerDiscovery(Integer.parseInt(System.getProperty("swiftconnection.discovery").split(":")[1]));
			host.click(R.id.button_new);
			DVRInformationActivity form = host.top(DVRInformationActivity.class);
			// The form's search starts as the form opens, before the lan-search button is pressed.
			// The wait allows up to 10000 ms for the one answer to reach mIPAdapter.
			host.waitFor("the DVR's answer", () -> form.mIPAdapter.getCount() == 1, 10000);
			form.findViewById(R.id.button_lansearch).performClick();
			AlertDialog found = ShadowAlertDialog.getLatestAlertDialog();
			ListView list = found.getListView();
			shadowOf(list).populateItems();
			assertEquals("127.0.0.1:" + dvr.port() + " DVR/NVR", ((TextView) list.getChildAt(0).findViewById(R.id.ip_name)).getText().toString());
			// Tapping the row selects the answer, and the neutral button then copies its address
			// and port into the form.
			list.getChildAt(0).performClick();
			found.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			host.settle();
			assertEquals("127.0.0.1", text(form, R.id.text_host));
			assertEquals(Integer.toString(dvr.port()), text(form, R.id.text_port));
		} finally {
			dvr.close();
		}
	}

	@Test
	public void lanSearchFindsACameraWhileTheDvrSearchWaits() throws Exception {
		bridavex.swiftconnection.sdk.DvrStandIn camera = bridavex.swiftconnection.sdk.DvrStandIn.start(0);
		try {
			// With method onvif, the answer comes back as a camera. It must still be counted in
			// the same mIPAdapter as a DVR answer.
			camera.data.setProperty("method", "onvif");
			camera.answerDiscovery(Integer.parseInt(System.getProperty("swiftconnection.discovery").split(":")[1]));
			host.click(R.id.button_new);
			DVRInformationActivity form = host.top(DVRInformationActivity.class);
			host.waitFor("the camera's answer", () -> form.mIPAdapter.getCount() == 1, 10000);
		} finally {
			camera.close();
		}
	}
}

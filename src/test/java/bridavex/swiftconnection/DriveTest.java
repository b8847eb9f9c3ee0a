/*
 * Each test points the app at a temporary folder through the gdrive.dir property, starts the app
 * and adds one DVR, "Shop". It then drives an export or import and checks the toast, the files in
 * the folder and the DVR list. Files the app writes appear there with a ".meta" sidecar holding
 * the title. Clearing gdrive.dir makes the Drive unreachable, and setting google.account lets
 * DriveActivity sign in. choose runs the DVR page's two-step dialog, and choice reaches
 * DriveActivity's dialog fragment.
 */
package bridavex.swiftconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.fragment.app.DialogFragment;

import bridavex.swiftconnection.drive.DriveActivity;

/** Export and import of the DVR list through the DVR page's Drive button, and through drive/DriveActivity. */
@RunWith(RobolectricTestRunner.class)
public class DriveTest {
	@Rule
	public AppHost host = new AppHost();
	@Rule
	public TemporaryFolder drive = new TemporaryFolder();

	@Before
	public void startApp() {
		// Set before the app starts, so it is in place for the first Drive call; forgetDrive
		// clears it and google.account so no test inherits them.
		System.setProperty("gdrive.dir", drive.getRoot().getPath());
		host.start(BridaVexActivity.class, new Intent(Intent.ACTION_MAIN));
		DvrListTest.addDvr(host, "Shop", "10.0.0.5", "8000", "admin", "pw");
	}

	@After
	public void forgetDrive() {
		System.clearProperty("gdrive.dir");
		System.clearProperty("google.account");
	}

	void choose(int item) {
		host.click(R.id.button_gdrive);
		host.waitFor("the Import / Export choice", () -> {
			// The choice dialog is recognised by its two list items; item 0 imports and item 1
			// exports, as the tests use them.
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && d.getListView() != null && d.getListView().getCount() == 2;
		}, 10000);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choice).clickOnItem(item);
		host.settle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// A second, different dialog must follow as a confirmation, and its positive button
		// carries the action out.
		assertTrue(confirm != choice && confirm.isShowing());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
	}

	String toastAfter(String what) {
		// Waits for any toast at all, so tests reset ShadowToast before a second call to avoid
		// reading an older toast.
		host.waitFor(what, () -> ShadowToast.getTextOfLatestToast() != null, 10000);
		return ShadowToast.getTextOfLatestToast();
	}

	File[] stored() {
		// Leaves out the ".meta" sidecars, so the array's length counts stored lists.
		return drive.getRoot().listFiles((dir, name) -> !name.endsWith(".meta"));
	}

	@Test
	public void exportWritesTheListAndASecondExportUpdatesIt() throws Exception {
		TabsActivity tabs = host.top(TabsActivity.class);
		choose(1);
		assertEquals(tabs.getString(R.string.successaddinglist), toastAfter("the export"));
		assertEquals(1, stored().length);
		String first = new String(Files.readAllBytes(stored()[0].toPath()), StandardCharsets.UTF_8);
		// A record starts with name, address, port, user and password, each followed by "||", in
		// the order addDvr took them.
		assertTrue(first, first.startsWith("Shop||10.0.0.5||8000||admin||pw||"));
		assertTrue(new String(Files.readAllBytes(new File(stored()[0].getPath() + ".meta").toPath())).contains("title=" + tabs.getString(R.string.gdrivefilename)));

		DvrListTest.addDvr(host, "Office", "10.0.0.6", "8001", "admin", "pw");
		ShadowToast.reset();
		choose(1);
		// With the file already present, the second export updates it, toasts successupdatelist
		// and still leaves one file.
		assertEquals(tabs.getString(R.string.successupdatelist), toastAfter("the update"));
		assertEquals(1, stored().length);
		assertTrue(new String(Files.readAllBytes(stored()[0].toPath()), StandardCharsets.UTF_8).contains("Office||10.0.0.6"));

		// the file gone from the Drive: the list goes to a new one
		for (File f : drive.getRoot().listFiles())
			assertTrue(f.delete());
		ShadowToast.reset();
		choose(1);
		assertEquals(tabs.getString(R.string.successaddinglist), toastAfter("the new file"));
		assertEquals(1, stored().length);
	}

	@Test
	public void importReplacesTheListOrReportsAMissingFile() throws Exception {
		TabsActivity tabs = host.top(TabsActivity.class);
		// Nothing has been exported yet, so the import fails with importerr and the single DVR
		// stays.
		choose(0);
		assertEquals(tabs.getString(R.string.importerr), toastAfter("the import error"));
		ListView list = (ListView) tabs.findViewById(R.id.dvrList);
		assertEquals(1, list.getCount());

		choose(1);
		host.waitFor("the export", () -> stored().length == 1, 10000);
		// Records are separated by "@@" and fields by "||". The two records written here replace
		// the list, so it counts 2, not 3 with Shop.
		Files.write(stored()[0].toPath(), "Yard||10.0.0.9||9000||guest||||16||2.0||u-1@@Gate||10.0.0.10||80||admin||x||4||1.0||u-2@@"
				.getBytes(StandardCharsets.UTF_8));
		ShadowToast.reset();
		choose(0);
		host.waitFor("the imported list", () -> list.getCount() == 2, 10000);
		// populateItems makes the ListView create its rows, so getChildAt finds them.
		shadowOf(list).populateItems();
		assertEquals("Yard", ((TextView) list.getChildAt(0).findViewById(R.id.text_dvrname)).getText().toString());
		assertEquals("Gate", ((TextView) list.getChildAt(1).findViewById(R.id.text_dvrname)).getText().toString());
	}

	@Test
	public void anUnreachableDriveFailsAndChangesNothing() {
		System.clearProperty("gdrive.dir");
		TabsActivity tabs = host.top(TabsActivity.class);
		host.click(R.id.button_gdrive);
		// With gdrive.dir cleared the connection fails and toasts connectingerr, and the list
		// keeps its one DVR.
		host.waitFor("the failure", () -> tabs.getString(R.string.connectingerr).equals(ShadowToast.getTextOfLatestToast()), 15000);
		assertEquals(1, ((ListView) tabs.findViewById(R.id.dvrList)).getCount());
		assertTrue(ShadowDialog.getShownDialogs().size() > 0);
	}

	/** Opens drive/DriveActivity over the DVR list, as a screen without a route is opened. */
	DriveActivity openDriveActivity() {
		TabsActivity tabs = host.top(TabsActivity.class);
		// Started from TabsActivity, so AppHost's settle launches it on top through its own stack.
		tabs.startActivity(new Intent(tabs, DriveActivity.class));
		host.settle();
		return host.top(DriveActivity.class);
	}

	/** DriveActivity's Import / Export choice, once signed in. */
	androidx.appcompat.app.AlertDialog choice(DriveActivity drive) {
		// The positive button exports and the negative one imports, as the tests below use them.
		host.waitFor("the Import / Export choice", () -> drive.getSupportFragmentManager().findFragmentByTag("DriveOptionFragment") != null, 10000);
		return (androidx.appcompat.app.AlertDialog) ((DialogFragment) drive.getSupportFragmentManager().findFragmentByTag("DriveOptionFragment")).getDialog();
	}

	@Test
	public void driveActivityExportsTheListAndImportsItBack() throws Exception {
		// Setting google.account lets the sign-in succeed; driveActivityClosesWhenSignInIsRefused
		// leaves it unset.
		System.setProperty("google.account", "user@example.com");
		TabsActivity tabs = host.top(TabsActivity.class);
		// nothing exported yet: the import asks the system's file picker, and its cancel closes the screen
		DriveActivity drive = openDriveActivity();
		choice(drive).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The picker belongs to another app, so AppHost records its intent in mOthers instead of
		// starting it.
		host.waitFor("the file picker", () -> !host.mOthers.isEmpty(), 10000);
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, host.mOthers.get(0).getAction());
		// back from the full-screen picker, the screen does not sign in again
		host.mStack.get(host.mStack.size() - 1).controller.pause().stop().restart().resume();
		host.settle();
		assertEquals(null, drive.getSupportFragmentManager().findFragmentByTag("DriveOptionFragment"));
		// The recorded picker intent serves as the request; a cancelled pick finishes
		// DriveActivity, and TabsActivity is the top again.
		shadowOf(drive).receiveResult(host.mOthers.get(0), android.app.Activity.RESULT_CANCELED, null);
		host.settle();
		assertTrue(host.top() == tabs);

		drive = openDriveActivity();
		choice(drive).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitFor("the export", () -> host.top() == tabs, 10000);
		// A first export from DriveActivity already toasts successupdatelist, unlike the first
		// export from the DVR page.
		assertEquals(tabs.getString(R.string.successupdatelist), ShadowToast.getTextOfLatestToast());
		assertEquals(1, stored().length);
		assertTrue(new String(Files.readAllBytes(stored()[0].toPath()), StandardCharsets.UTF_8).startsWith("Shop||10.0.0.5||8000||admin||pw||"));
		assertTrue(new String(Files.readAllBytes(new File(stored()[0].getPath() + ".meta").toPath())).contains("title=" + tabs.getString(R.string.driveExportFileName)));

		DvrListTest.addDvr(host, "Office", "10.0.0.6", "8001", "admin", "pw");
		// a second export writes the same file
		drive = openDriveActivity();
		choice(drive).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitFor("the second export", () -> host.top() == tabs, 10000);
		assertEquals(1, stored().length);

		DvrListTest.addDvr(host, "Yard", "10.0.0.7", "8002", "admin", "pw");
		ShadowToast.reset();
		drive = openDriveActivity();
		choice(drive).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.waitFor("the import", () -> host.top() == tabs, 10000);
		// The export held Shop and Office, and Yard was added after it, so the import reports
		// result code 4 and leaves exactly those two rows, with Shop first.
		assertEquals(4, shadowOf(drive).getResultCode());
		assertEquals(tabs.getString(R.string.importgdrive), ShadowToast.getTextOfLatestToast());
		android.database.Cursor dvrs = tabs.getContentResolver().query(((BridaVexApplication) tabs.getApplication()).getURI(), null, null, null, null);
		assertEquals(2, dvrs.getCount());
		dvrs.moveToFirst();
		assertEquals("Shop", dvrs.getString(dvrs.getColumnIndex("name")));
	}

	@Test
	public void driveActivityTurnedWhileItsChoiceShowsGoesOn() {
		System.setProperty("google.account", "user@example.com");
		choice(openDriveActivity());
		// recreate puts a new activity into the same controller, as a rotation does, so host.top()
		// then returns the recreated screen.
		host.mStack.get(host.mStack.size() - 1).controller.recreate();
		DriveActivity turned = (DriveActivity) host.top();
		// The choice fragment is restored on the new screen, and its dialog is the one to click.
		DialogFragment restored = (DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("DriveOptionFragment");
		((androidx.appcompat.app.AlertDialog) restored.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		choice(turned).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the file is created before its contents are written: the export ends when the screen closes
		host.waitFor("the export", () -> stored().length == 1 && turned.isFinishing(), 10000);
	}

	@Test
	public void driveActivityReportsAFailedExport() {
		System.setProperty("google.account", "user@example.com");
		System.clearProperty("gdrive.dir");
		DriveActivity drive = openDriveActivity();
		choice(drive).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Without gdrive.dir the export fails: the error shows in a dialog fragment tagged
		// AlertFragment, and the progress bar is hidden again.
		host.waitFor("the error", () -> drive.getSupportFragmentManager().findFragmentByTag("AlertFragment") != null, 10000);
		Dialog alert = ((DialogFragment) drive.getSupportFragmentManager().findFragmentByTag("AlertFragment")).getDialog();
		assertEquals(drive.getString(R.string.exporterr), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		assertEquals(View.INVISIBLE, drive.findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void driveActivityClosesWhenSignInIsRefused() {
		TabsActivity tabs = host.top(TabsActivity.class);
		// google.account is unset here, because forgetDrive clears it after each test. The sign-in
		// is refused and the screen finishes by itself, with nothing stored and the list
		// unchanged.
		tabs.startActivity(new Intent(tabs, DriveActivity.class));
		host.waitFor("the screen closes", () -> host.top() == tabs, 10000);
		assertEquals(0, stored().length);
		assertEquals(1, ((ListView) tabs.findViewById(R.id.dvrList)).getCount());
	}
}

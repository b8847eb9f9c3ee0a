package bridavex.swiftconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import bridavex.swiftconnection.sdk.DvrStandIn;
import bridavex.swiftconnection.widget.Calendar.CalendarView;

/** Time search, log search, playback and backup, connected to the DVR stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchPlaybackTest extends ConnectedTest {

	TimeSearchActivity openTimeSearch() {
		host.click(R.id.button_search);
		LiveControlsTest.popupView(R.id.button_search_time_search).performClick();
		host.settle();
		TimeSearchActivity search = host.top(TimeSearchActivity.class);
		// The progress bar turning INVISIBLE marks the record list as loaded, which the calendar
		// and clock checks need.
		host.waitFor("the records", () -> search.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE, 10000);
		return search;
	}

	LogSearchActivity openLogSearch() {
		host.click(R.id.button_search);
		LiveControlsTest.popupView(R.id.button_search_log_search).performClick();
		host.settle();
		return host.top(LogSearchActivity.class);
	}

	/** The day cell of the calendar's shown month. */
	static TextView day(CalendarView calendar, int day) {
		// Starts at row 1 to skip the header. The first cell whose text is the day number wins.
		for (int row = 1; row < calendar.getChildCount(); row++) {
			android.view.ViewGroup week = (android.view.ViewGroup) calendar.getChildAt(row);
			for (int i = 0; i < week.getChildCount(); i++) {
				TextView cell = (TextView) week.getChildAt(i);
				if (cell.getText().toString().equals(Integer.toString(day)))
					return cell;
			}
		}
		// A day missing from the shown month fails the test rather than returning null.
		throw new AssertionError("no day " + day);
	}

	/** The view has a height and lies inside its screen's window after layout. */
	static void assertShown(Activity screen, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		assertTrue(v + " has no height", v.getHeight() > 0);
		// Measures against the decor view's height, so a view laid out past the window's bottom
		// fails even though it has a height.
		assertTrue(v + " below the window", at[1] + v.getHeight() <= screen.getWindow().getDecorView().getHeight());
	}

	static boolean marked(CalendarView calendar, int day) {
		// Either of two text colours counts as marked. day() is looked up once per colour.
		return day(calendar, day).getCurrentTextColor() == 0xFF2E7D32 || day(calendar, day).getCurrentTextColor() == 0xFFFFFFFF;
	}

	@Test
	public void timeSearchMarksRecordedDaysAndMinutesAndPlaysTheChosenTime() throws Exception {
		connect(LiveControlsTest.data());
		TimeSearchActivity search = openTimeSearch();
		CalendarView calendar = (CalendarView) search.findViewById(R.id.calendar);
		assertShown(search, calendar);
		assertShown(search, search.findViewById(R.id.clock));
		Calendar today = Calendar.getInstance();
		host.waitFor("today marked", () -> marked(calendar, today.get(Calendar.DAY_OF_MONTH)), 5000);
		// 35 days ago, in an earlier month
		Calendar old = Calendar.getInstance();
		// Going 35 days back lands one or two months earlier. In a non-leap year, 31 March goes to
		// 24 February, one back click, while 1 March goes to 25 January, so the header's back
		// button is clicked a second time.
		old.add(Calendar.DAY_OF_MONTH, -35);
		((android.view.ViewGroup) calendar.getChildAt(0)).getChildAt(0).performClick();
		host.settle();
		if (calendar.Month() != old.get(Calendar.MONTH))
			((android.view.ViewGroup) calendar.getChildAt(0)).getChildAt(0).performClick();
		host.settle();
		assertEquals(old.get(Calendar.MONTH), calendar.Month());
		assertTrue(marked(calendar, old.get(Calendar.DAY_OF_MONTH)));
		// The day before the old date must stay unmarked, so marks are per day. The check is
		// skipped on the 1st.
		assertFalse(old.get(Calendar.DAY_OF_MONTH) > 1 && marked(calendar, old.get(Calendar.DAY_OF_MONTH) - 1));
		day(calendar, old.get(Calendar.DAY_OF_MONTH)).performClick();
		host.settle();
		Clock clock = (Clock) search.findViewById(R.id.clock);
		// Hour labels carry the RECORDED suffix where that day has recordings. Hour 11 has it and
		// hour 9 does not, so 11:20 is played.
		assertTrue(clock.mHour.getDisplayedValues()[11].endsWith(Clock.RECORDED));
		assertFalse(clock.mHour.getDisplayedValues()[9].endsWith(Clock.RECORDED));
		clock.setTime(11, 20);
		host.click(R.id.button_play);
		PlayActivity play = host.top(PlayActivity.class);
		host.waitFor("playback frames", () -> play.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE
				&& dvr.commands.contains("stream playback 1"), 20000);
	}

	@Test
	public void aDvrWithoutRecordingsHasNothingToPlay() throws Exception {
		Properties data = LiveControlsTest.data();
		data.setProperty("records", "");
		connect(data);
		TimeSearchActivity search = openTimeSearch();
		host.waitFor("the toast", () -> "No Records".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertFalse(search.findViewById(R.id.button_play).isEnabled());
	}

	/** Picks a time in the time search screen that LogSearchActivity opened in its log mode. */
	void pickTime(int row, int daysAgo, int hour, int minute) {
		// The row click puts TimeSearchActivity on top, and Back returns the picked time to log
		// search. At most one back-month click is made, so daysAgo must fall in this month or the
		// previous one.
		host.click(row);
		TimeSearchActivity pick = host.top(TimeSearchActivity.class);
		CalendarView calendar = (CalendarView) pick.findViewById(R.id.calendar);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		if (calendar.Month() != c.get(Calendar.MONTH))
			((android.view.ViewGroup) calendar.getChildAt(0)).getChildAt(0).performClick();
		day(calendar, c.get(Calendar.DAY_OF_MONTH)).performClick();
		((Clock) pick.findViewById(R.id.clock)).setTime(hour, minute);
		host.click(R.id.button_back);
	}

	@Test
	public void logSearchListsTheDvrsEntriesNewestFirstAndPlaysOne() throws Exception {
		connect(LiveControlsTest.data());
		LogSearchActivity search = openLogSearch();
		// Searches from 00:00 yesterday to 23:59 today. The end field shows seconds after the
		// minute.
		pickTime(R.id.logsearch_startTime_row, 1, 0, 0);
		host.top(LogSearchActivity.class);
		pickTime(R.id.logsearch_endTime_row, 0, 23, 59);
		assertTrue(((TextView) search.findViewById(R.id.logsearch_endTime)).getText().toString().contains(" 23:59:"));

		host.click(R.id.logsearch_channels_row);
		AlertDialog channels = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(channels.isShowing());
		// The channel and log type dialogs are both confirmed with their defaults.
		channels.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.click(R.id.logsearch_logtypes_row);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();

		host.click(R.id.button_logsearch_search);
		LogSearchResultActivity result = host.top(LogSearchResultActivity.class);
		ListView list = (ListView) result.findViewById(R.id.logSearchResult_resultList);
		host.waitFor("the log", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 10000);
		assertShown(result, list);
		shadowOf(list).populateItems();
		TextView type = (TextView) list.getChildAt(0).findViewById(R.id.logSearchResult_logType);
		assertEquals(result.getString(R.string.videoLossStop), type.getText().toString());
		assertEquals(result.getString(R.string.userLogin),
				((TextView) list.getChildAt(3).findViewById(R.id.logSearchResult_logType)).getText().toString());
		assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.logSearchResult_play)).getText().toString().contains("4"));

		LiveControlsTest.unlistableSnapshotFolder();
		list.getChildAt(1).performClick();
		// Fires both the row's own click and the list's item click, so the screen's listener runs
		// whichever of the two it is attached to.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		host.settle();
		PlayActivity play = host.top(PlayActivity.class);
		// Playing row 1 streams from the DVR and keeps PlayActivity open even with the snapshot
		// folder unlistable.
		host.waitFor("playback frames", () -> dvr.commands.contains("stream playback 8"), 20000);
		assertFalse(play.isFinishing());
	}

	@Test
	public void logSearchKeepsAll32ChannelsCheckedOnCancel() throws Exception {
		Properties data = LiveControlsTest.data();
		// With 32 channels, cancelling the dialog still leaves every box checked, through index
		// 31.
		data.setProperty("channels", "32");
		connect(data);
		openLogSearch();
		host.click(R.id.logsearch_channels_row);
		AlertDialog channels = ShadowAlertDialog.getLatestAlertDialog();
		channels.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.settle();
		boolean[] checked = ((ChannelsAdapter) channels.getListView().getAdapter()).getChannelsCheckedArray();
		assertEquals(32, checked.length);
		assertTrue("channel 32", checked[31]);
	}

	@Test
	public void timeSearchWithoutADvrCanBeLeft() {
		// Started with no extras and no connection, the screen still finishes on Back.
		TimeSearchActivity search = host.start(TimeSearchActivity.class, new android.content.Intent());
		search.onBackPressed();
		assertTrue(search.isFinishing());
	}

	@Test
	public void logSearchOfARangeWithoutEntriesGivesAnEmptyList() throws Exception {
		connect(LiveControlsTest.data());
		openLogSearch();
		pickTime(R.id.logsearch_startTime_row, 3, 0, 0);
		pickTime(R.id.logsearch_endTime_row, 2, 23, 0);
		host.click(R.id.button_logsearch_search);
		LogSearchResultActivity result = host.top(LogSearchResultActivity.class);
		ListView list = (ListView) result.findViewById(R.id.logSearchResult_resultList);
		host.waitFor("the search", () -> dvr.commands.isEmpty() || list.getAdapter() != null, 10000);
		Thread.sleep(500);
		host.settle();
		assertEquals(0, list.getAdapter() == null ? 0 : list.getAdapter().getCount());
	}

	/**
	 * Plays today from 00:30 and waits for frames. The backup tests' default 00:25 start follows
	 * from this time.
	 */
	PlayActivity playToday() {
		TimeSearchActivity search = openTimeSearch();
		((Clock) search.findViewById(R.id.clock)).setTime(0, 30);
		host.click(R.id.button_play);
		PlayActivity play = host.top(PlayActivity.class);
		host.waitFor("playback frames", () -> play.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE
				&& dvr.commands.stream().anyMatch(c -> c.startsWith("stream playback")), 20000);
		return play;
	}

	@Test
	public void playbackControlsAndHome() throws Exception {
		connect(LiveControlsTest.data());
		PlayActivity play = playToday();
		// Waits for the expected frame colour at 50 % across and 30 % down the screen.
		LiveViewTest.waitForColor(host, play, 0.5f, 0.3f, 0xFFE53935);
		host.click(R.id.button_play_pause);
		assertEquals(View.VISIBLE, play.findViewById(R.id.button_play_play).getVisibility());
		host.click(R.id.button_play_play);
		host.click(R.id.button_play_step);
		// Forward doubles the speed, 2× then 4×. Rewind flips the sign and keeps the magnitude
		// (-4×), then doubles it to -8×.
		host.click(R.id.button_play_forward);
		assertEquals("2.0 x", ShadowToast.getTextOfLatestToast());
		host.click(R.id.button_play_forward);
		assertEquals("4.0 x", ShadowToast.getTextOfLatestToast());
		host.click(R.id.button_play_rewind);
		assertEquals("-4.0 x", ShadowToast.getTextOfLatestToast());
		host.click(R.id.button_play_rewind);
		assertEquals("-8.0 x", ShadowToast.getTextOfLatestToast());
		host.click(R.id.button_play_muteoff);
		assertEquals(View.VISIBLE, play.findViewById(R.id.button_play_muteon).getVisibility());
		host.click(R.id.button_play_muteon);
		assertEquals(View.VISIBLE, play.findViewById(R.id.button_play_muteoff).getVisibility());

		// A snapshot writes exactly one file into SwiftConnection on external storage.
		File dir = new File(Environment.getExternalStorageDirectory(), "SwiftConnection");
		host.click(R.id.button_snapshot);
		assertTrue(dir.listFiles().length == 1);

		host.click(R.id.button_play_division);
		LiveControlsTest.popupView(R.id.button_division_2x2).performClick();
		host.settle();
		// Choosing 2x2 requests the combined playback stream, and the screen labels the page
		// CH1-CH4.
		host.waitFor("2x2 playback", () -> dvr.commands.contains("stream playback f"), 10000);
		assertEquals("CH1-CH4", LiveControlsTest.label(play));

		// Clears the commands so that the last wait sees only the stream live request sent after
		// coming back.
		dvr.commands.clear();
		host.click(R.id.button_home);
		host.waitFor("the search screen", () -> host.top() instanceof TimeSearchActivity, 10000);
		host.click(R.id.button_back);
		host.waitFor("live again", () -> host.top() instanceof BridaVexActivity && dvr.commands.stream().anyMatch(c -> c.startsWith("stream live")), 20000);
		LiveViewTest.waitForColor(host, host.top(), 0.25f, 0.2f, 0xFFE53935);
	}

	static String millis(long ms) {
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(ms);
	}

	@Test
	public void backupDownloadsTheRangeIntoAFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The backup screen needs mounted external storage with stats registered for its
		// directory.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		connect(LiveControlsTest.data());
		PlayActivity play = playToday();
		host.click(R.id.button_play_backup);
		LiveControlsTest.popupView(R.id.button_backup_open).performClick();
		host.settle();
		BackupActivity backup = host.top(BackupActivity.class);
		Calendar start = Calendar.getInstance();
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 25);
		start.set(Calendar.SECOND, 0);
		// The defaults are a 00:25 start, 5 minutes before the 00:30 playback, and a seek bar of
		// 10.
		assertEquals(millis(start.getTimeInMillis()), ((TextView) backup.findViewById(R.id.backup_startTime)).getText().toString());
		assertEquals(10, ((SeekBar) backup.findViewById(R.id.backup_seekbar)).getProgress());

		// a start earlier than the end keeps the span between them
		host.click(R.id.backup_startTime_row);
		// The picker sets the start to 00:20:00 and Back applies it.
		BackupTimeCalendarActivity pick = host.top(BackupTimeCalendarActivity.class);
		((ClockTime) pick.findViewById(R.id.clock)).setTime(0, 20, 0);
		host.click(R.id.button_back);
		// 15 minutes, less the milliseconds of the picked start
		int span = ((SeekBar) backup.findViewById(R.id.backup_seekbar)).getProgress();
		assertTrue("span " + span, span == 14 || span == 15);

		host.click(R.id.backup_channels_row);
		AlertDialog channels = ShadowAlertDialog.getLatestAlertDialog();
		channels.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		host.click(R.id.backup_calculate);
		host.waitFor("the size", () -> backup.findViewById(R.id.backup_download).getVisibility() == View.VISIBLE, 10000);
		String required = ((TextView) backup.findViewById(R.id.backup_requiredSpace)).getText().toString();
		assertFalse(required.isEmpty());
		host.click(R.id.backup_download);
		host.waitFor("download done", () -> backup.getString(R.string.downloadDone).equals(ShadowToast.getTextOfLatestToast()), 20000);
		// The progress bar ends at exactly 100.
		assertEquals("100", ((android.widget.ProgressBar) backup.findViewById(R.id.downloadProgressBar)).getProgress() + "");
		// The file is named after the picked start: 00:25 less 5 × 60000 ms is 00:20:00, formatted
		// as yyyyMMdd_HHmmss.
		File file = new File(new File(Environment.getExternalStorageDirectory(), backup.getString(R.string.appName)),
				millis(start.getTimeInMillis() - 5 * 60000) + ".avi");
		assertTrue(file + " written", file.length() > 0);

		// Download again, after the first one released its stream
		assertTrue(file.delete());
		// Resets the toast so the second wait cannot match the first download's toast.
		ShadowToast.reset();
		host.click(R.id.backup_download);
		host.waitFor("the second download", () -> backup.getString(R.string.downloadDone).equals(ShadowToast.getTextOfLatestToast()), 20000);
		assertTrue(file + " written again", file.length() > 0);
	}

	@Test
	public void backupWithoutPermissionIsRefused() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		Properties data = LiveControlsTest.data();
		// Permissions of relay alone make Calculate end in the No Backup Permission toast.
		data.setProperty("permissions", "relay");
		connect(data);
		playToday();
		host.click(R.id.button_play_backup);
		LiveControlsTest.popupView(R.id.button_backup_open).performClick();
		host.settle();
		host.click(R.id.backup_calculate);
		host.waitFor("the refusal", () -> "No Backup Permission".equals(ShadowToast.getTextOfLatestToast()), 10000);
	}
}

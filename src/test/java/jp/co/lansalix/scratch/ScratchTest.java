/*
 * Robolectric tests that drive Scratch as a player would, through button clicks, grid taps and
 * menu items. They check pictures, dialogs, tones, vibration and history rows read straight from
 * the HistoryDataAccess database. Each test's setup resets the database singleton by reflection,
 * stages the ringtone and builds the activity, in that order. The click and tap helpers idle the
 * main looper after each action, so posted work has run before assertions look. Grid positions 0
 * to 8 map row by row onto the 3×3 _scratchData array.
 */
package jp.co.lansalix.scratch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.Preference;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import jp.co.lansalix.scratch.database.History;
import jp.co.lansalix.scratch.database.HistoryDataAccess;
import jp.co.lansalix.scratch.dialog.TouchDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
	private Scratch activity;
	private GridView grid;

	@Before
	public void launch() throws Exception {
		// Must run before the activity is built, so the first instance call creates the singleton
		// against this test's application.
		newProcess();
		Phone.giveDefaultRingtone();
		activity = Robolectric.buildActivity(Scratch.class).setup().get();
		grid = (GridView) activity.findViewById(R.id.scratch);
	}

	// ----- what the player does -----

	@Test
	public void launchShowsTitleButtonsAndGrid() {
		assertEquals("Scratch V1.0", activity.getTitle().toString());
		assertEquals("Start", ((Button) activity.findViewById(R.id.start)).getText().toString());
		assertEquals("All Open", ((Button) activity.findViewById(R.id.all_open)).getText().toString());
		assertEquals("Exit", ((Button) activity.findViewById(R.id.exit)).getText().toString());
		assertTrue(grid.isShown());
	}

	@Test
	public void startDealsCoveredCardAndSavesUnfinishedOneAsDraw() {
		// A first Start deals a nine-cell card, every cell still covered.
		click(R.id.start);
		assertEquals(9, grid.getAdapter().getCount());
		// No level has been chosen: it reads below 3, so the card has 5 hits.
		List<Integer> hitValues = new ArrayList<>();
		Set<Integer> otherValues = new HashSet<>();
		for (int position = 0; position < 9; position++) {
			assertEquals(R.drawable.scratch, shownPicture(position));
			Scratch.ScratchData cell = cell(position);
			if (cell.isHit) {
				hitValues.add(cell.data);
			} else {
				// Set.add returns false on a duplicate, so this proves the four non-hit cells all
				// carry different values.
				assertTrue(otherValues.add(cell.data));
			}
		}
		assertEquals(5, hitValues.size());
		assertEquals(1, new HashSet<>(hitValues).size());
		assertFalse(otherValues.contains(hitValues.get(0)));
		// Dealing alone writes no history row.
		assertEquals(List.of(), savedMatches());

		// A second Start on an unfinished card records it as a draw before dealing the next one.
		click(R.id.start);
		assertEquals(List.of(History.MATCH_STATUS.DRAW.number()), savedMatches());
	}

	@Test
	public void threeHitsWinWithDialogVibrationToneAndHistory() {
		TouchDialog dialog = win();
		assertTrue(dialog.isShowing());
		Vibrator vibrator = (Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE);
		// The vibrator shadow keeps the duration of the last vibration.
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		assertTrue(activity._congratulationTone.isPlaying());
		assertEquals(List.of(History.MATCH_STATUS.VICTORY.number()), savedMatches());
	}

	@Test
	public void threeMissesLoseAndAUsedCardAsksForStart() {
		click(R.id.start);
		// Misses come back in ascending position order; with 5 hits there are exactly 4, so index
		// 3 below exists.
		List<Integer> misses = positions(false);
		for (int i = 0; i < 3; i++) {
			tap(misses.get(i));
			assertEquals(picture(misses.get(i)), shownPicture(misses.get(i)));
		}
		// The third miss ends the card as a loss.
		AlertDialog lose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Lose!", shadowOf(lose).getMessage().toString().trim());
		assertTrue(activity._failureTone.isPlaying());
		assertEquals(List.of(History.MATCH_STATUS.LOSE.number()), savedMatches());

		// Pressing OK and idling the looper is what stops the failure tone.
		lose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity._failureTone.isPlaying());

		// The fourth miss falls on a finished card, so it stays covered and only the Start prompt
		// appears.
		tap(misses.get(3));
		assertPushStartAsked();
		assertEquals(R.drawable.scratch, shownPicture(misses.get(3)));
	}

	@Test
	public void allOpenShowsEveryPictureAndSavesDraw() {
		click(R.id.start);
		// All Open uncovers all nine cells and ends the card as a draw, after which any tap only
		// asks for Start.
		click(R.id.all_open);
		for (int position = 0; position < 9; position++) {
			assertEquals(picture(position), shownPicture(position));
		}
		assertEquals(List.of(History.MATCH_STATUS.DRAW.number()), savedMatches());
		tap(0);
		assertPushStartAsked();
	}

	@Test
	public void exitSavesPendingCardAndEndsProcess() throws Exception {
		click(R.id.start);
		// This manager turns System.exit into a SecurityException that carries the status, so the
		// test JVM keeps running. checkPermission is left empty so that setting and clearing the
		// manager, and every other check, pass. The finally block removes it again.
		SecurityManager exitGuard = new SecurityManager() {
			@Override
			public void checkPermission(final Permission perm) {
			}

			@Override
			public void checkExit(final int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(exitGuard);
		String stopped = null;
		try {
			activity.findViewById(R.id.exit).performClick();
		} catch (SecurityException e) {
			stopped = e.getMessage();
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals("exit -1", stopped);
		// Exit closed the database: read what it left on the phone as the next process would.
		newProcess();
		// With the singleton cleared, instance(activity) opens the same application's database
		// file again, so savedMatches reads what Exit wrote.
		HistoryDataAccess.instance(activity);
		assertEquals(List.of(History.MATCH_STATUS.DRAW.number()), savedMatches());
	}

	@Test
	public void settingsShowToneSummariesAndSetTheNextCardsLevel() {
		// The activity's shadow records the settings activity started for a result, and later
		// delivers that result back.
		ShadowActivity main = shadowOf(activity);
		click(R.id.start);
		clickMenu("Setting");
		Intent settings = main.getNextStartedActivityForResult().intent;
		Prefs prefs = Robolectric.buildActivity(Prefs.class, settings).setup().get();
		Preference winSound = prefs.findPreference(activity.getText(R.string.pref_ringtone_congratulation));

		// Position 1 is the win-tone preference. A null pick sets its summary to a fixed text,
		// while a real URI sets it to that ringtone's title.
		pickTone(prefs, 1, null);
		assertEquals("\u30b5\u30a4\u30ec\u30f3\u30c8", winSound.getSummary().toString());
		Uri tone = Settings.System.DEFAULT_RINGTONE_URI;
		pickTone(prefs, 1, tone);
		assertEquals(RingtoneManager.getRingtone(prefs, tone).getTitle(prefs), winSound.getSummary().toString());

		// Position 0 opens a list dialog; choosing index 4 and sending RESULT_OK back to Scratch
		// is what makes the next card deal 7 hits.
		shadowOf(prefs.getListView()).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		main.receiveResult(settings, Activity.RESULT_OK, null);

		// The card dealt before the change keeps its 5 hits.
		tap(positions(true).get(0));
		click(R.id.start);
		assertEquals(7, positions(true).size());
	}

	@Test
	public void historyListsSavedCardsInTimeOrder() {
		HistoryDataAccess db = HistoryDataAccess.instance();
		// A card with no time stamp can't be written; the ones after it still are.
		assertEquals(null, db.insert(new History()));
		// Written out of day order, as 3, 1 and then 2, so the expected rows show that the list
		// sorts by time stamp rather than by insert order.
		save(db, 3, History.MATCH_STATUS.VICTORY);
		save(db, 1, History.MATCH_STATUS.LOSE);
		save(db, 2, History.MATCH_STATUS.DRAW);

		clickMenu("History");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
		ListView list = (ListView) history.findViewById(R.id.hist_view);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing a null convertView makes the adapter build each row fresh.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.timestamp)).getText() + " "
					+ ((TextView) row.findViewById(R.id.match)).getText());
		}
		assertEquals(List.of("2026-01-01 12:00:00 Lose", "2026-01-02 12:00:00 Draw", "2026-01-03 12:00:00 Win"), rows);
	}

	@Test
	public void touchClosesWinDialogAndStopsItsTone() {
		TouchDialog dialog = win();
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (10, 10) is enough to close the dialog.
		dialog.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertFalse(dialog.isShowing());
		assertFalse(activity._congratulationTone.isPlaying());
	}

	@Test
	public void uncaughtExceptionIsLoggedFrameByFrameAndHandedOn() throws Exception {
		// One-element arrays let the lambdas hand values out to the test.
		Throwable[] thrown = new Throwable[1];
		Throwable[] handedOn = new Throwable[1];
		Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
		// The capturing handler takes the place of the system default, so the test sees the
		// throwable and no real handler runs. The original is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn[0] = throwable);
		// The activity is built after the capturing default is in place, because the last
		// assertion expects Scratch's logging to hand the throwable on to it.
		Robolectric.buildActivity(Scratch.class).setup();
		Thread thread = new Thread(() -> {
			thrown[0] = new IllegalStateException("crash");
			// The cast is needed because thrown[0] is a Throwable and a Runnable cannot throw
			// checked exceptions.
			throw (IllegalStateException) thrown[0];
		});
		try {
			thread.start();
			// join makes sure the handlers have finished before the logs are read.
			thread.join();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(system);
		}
		List<String> logged = ShadowLog.getLogsForTag(Scratch.LOG_TAG).stream().map(log -> log.msg)
				.collect(Collectors.toList());
		List<String> frames = Stream.of(thrown[0].getStackTrace()).map(StackTraceElement::toString)
				.collect(Collectors.toList());
		// The last N lines under Scratch.LOG_TAG must be the N stack frames, one per line in the
		// same order, each as its toString.
		assertEquals(frames, logged.subList(logged.size() - frames.size(), logged.size()));
		assertEquals(thrown[0], handedOn[0]);
	}

	// ----- history records -----

	@Test
	public void scratchDataIsJoinedWithCommas() {
		History history = new History();
		history.setScratchData(new int[] { 3, 0, 12 });
		// {3, 0, 12} becomes "3,0,12", and an empty array becomes an empty string.
		assertEquals("3,0,12", history.getScratchDataDb());
		history.setScratchData(new int[0]);
		assertEquals("", history.getScratchDataDb());
	}

	@Test
	public void unknownMatchNumberHasNoText() {
		// 7 is not a known match number, so the text comes back empty.
		assertEquals("", History.getMatchNumbertoMatchString(7));
	}

	// ----- helpers -----

	/** The database helper is a singleton of the process; each test's phone starts a new one. */
	private static void newProcess() throws Exception {
		Field instance = HistoryDataAccess.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Setting the static field named instance to null makes the next instance call build a new
		// helper.
		instance.set(null, null);
	}

	private void click(final int buttonId) {
		activity.findViewById(buttonId).performClick();
		// Idling runs whatever the click posted, such as dialogs and tone changes, before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(final int position) {
		shadowOf(grid).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void clickMenu(final String title) {
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(item.getTitle().toString())) {
				// Calls the handler directly on the first item whose title matches; no match fails
				// the test.
				activity.onOptionsItemSelected(item);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	private TouchDialog win() {
		click(R.id.start);
		// The first three hit cells are taken; a card always has at least 5 hits, so the sublist
		// is valid.
		for (int position : positions(true).subList(0, 3)) {
			tap(position);
		}
		// The cast fails if the latest dialog is not the win dialog.
		return (TouchDialog) ShadowDialog.getLatestDialog();
	}

	private void assertPushStartAsked() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Push Start button！", shadowOf(dialog).getMessage().toString());
	}

	private static void pickTone(final Prefs prefs, final int position, final Uri picked) {
		shadowOf(prefs.getListView()).performItemClick(position);
		// The click must have started the ringtone picker for a result, which the action check
		// confirms.
		Intent picker = shadowOf(prefs).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		// The pick is sent back under EXTRA_RINGTONE_PICKED_URI, as the picker would return it.
		shadowOf(prefs).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
	}

	private Scratch.ScratchData cell(final int position) {
		// Row is position / 3 and column is position % 3, so position 5 reads [1][2].
		return activity._scratchData[position / 3][position % 3];
	}

	private List<Integer> positions(final boolean hit) {
		List<Integer> positions = new ArrayList<>();
		for (int position = 0; position < 9; position++) {
			if (cell(position).isHit == hit) {
				positions.add(position);
			}
		}
		return positions;
	}

	private int picture(final int position) {
		// The cell's data value indexes _scratchDrawPic and yields the drawable resource id of its
		// uncovered picture.
		return activity._scratchDrawPic[cell(position).data];
	}

	private int shownPicture(final int position) {
		ImageView view = (ImageView) grid.getAdapter().getView(position, null, grid);
		// getCreatedFromResId gives the resource id the drawable was loaded from, so it compares
		// directly with R.drawable values.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static List<Integer> savedMatches() {
		List<Integer> matches = new ArrayList<>();
		// Only the match column is read, ordered by row id, so rows come back in insert order;
		// try-with-resources closes the cursor.
		try (Cursor cursor = HistoryDataAccess.instance().query(new String[] { History.COLUMN_MATCH }, null, null,
				null, null, History.COLUMN_ID, null)) {
			while (cursor.moveToNext()) {
				matches.add(cursor.getInt(0));
			}
		}
		return matches;
	}

	private static void save(final HistoryDataAccess db, final int day, final History.MATCH_STATUS match) {
		History history = new History();
		// Calendar months count from 0, so the arguments give the day passed in at noon of the
		// first month.
		history.setTimeStamp(new GregorianCalendar(2026, 0, day, 12, 0).getTime());
		// new int[9] gives nine cells, all zero.
		history.setScratchData(new int[9]);
		history.setMatch(match);
		db.insert(history);
	}
}

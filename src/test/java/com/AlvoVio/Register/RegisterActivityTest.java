/*
 * Robolectric tests that drive the register screens the way a user would: each screen is started
 * with the extras its caller sends, its views are clicked or filled in, and the rows the app
 * writes to its planner database are then read back and checked. Screens are chained with next(),
 * which starts the activity a caller last opened using that very Intent, and back(), which hands
 * the finished callee's result to the caller; each hop needs next() before back(). MediaStoreHost
 * is registered under the "media" authority so that camera and camcorder hand-offs end in real
 * files on disk. setUp points external storage at the app's folders, and tearDown removes those
 * folders and the DCIM folder beside them. The database helpers open and close their own DBAdapter
 * on every query.
 */
package com.AlvoVio.Register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.AlvoVio.ChangedateActivity;
import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.R;
import com.AlvoVio.ListAdapter.AlvoVioListItem;
import com.AlvoVio.ListAdapter.AlvoVioMultiAdapter;
import com.AlvoVio.Map.MapOnWebview;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FunctionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The register screens' jobs, each started with the extras its callers give and joined to the
 * next screen through the Intents and results the app itself sends.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	/** The host's media store: the camera, the gallery and the camcorder hand files over through it. */
	public static class MediaStoreHost extends ContentProvider {
		/**
		 * Maps each Uri handed out by insert() to the file path from its DATA column, so that
		 * query() can resolve that Uri later. It is static because the app reaches the provider
		 * only through the content resolver.
		 */
		static final Map<Uri, String> FILES = new HashMap<Uri, String>();

		/**
		 * setupContentProvider creates a new provider in every setUp, so clearing here drops the
		 * previous test's entries and restarts the Uri numbering at 1.
		 */
		@Override public boolean onCreate() { FILES.clear(); return true; }
		@Override public Uri insert(Uri uri, ContentValues values) {
			// The item Uri is the table Uri plus a running number; for example, the first insert
			// into the video table returns that table's Uri ending in /1. The number is size()+1,
			// so it stays unique only because nothing here removes entries.
			final Uri item = Uri.withAppendedPath(uri, String.valueOf(FILES.size() + 1));
			final String path = values.getAsString(MediaStore.MediaColumns.DATA);
			FILES.put(item, path);
			// Makes openOutputStream(item) on the app's resolver write straight to the path on
			// disk. The supplier returns null when the file cannot be opened, for example when its
			// folder is missing.
			shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
				try {
					return new FileOutputStream(path);
				} catch (FileNotFoundException e) {
					return null;
				}
			});
			return item;
		}
		@Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
			// Selection, arguments and sort order are ignored. The Uri must be one that insert()
			// returned; otherwise the path is null and the File constructor throws a
			// NullPointerException.
			File file = new File(FILES.get(uri));
			MatrixCursor c = new MatrixCursor(projection);
			// Only the first projected column is filled, and only with one row: the full path when
			// DATA is asked for, otherwise just the file name.
			c.addRow(new Object[] { projection[0].equals(MediaStore.MediaColumns.DATA) ? file.getPath() : file.getName() });
			return c;
		}
		@Override public Bundle call(String method, String arg, Bundle extras) { // scan_file: the file stays as it is
			Bundle out = new Bundle();
			// Whatever method is called, the answer carries a file Uri for the path passed in as
			// arg, under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		/**
		 * No MIME type is reported, and delete and update change nothing and report zero rows.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() {
		// the app's folders were fixed when CalculUtils was first loaded; keep the host's storage there
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(CalculUtils.ALVOVIO_PATH).getParent());
		// Creates the image folder with all its parents, so camera output and map snapshots have
		// somewhere to land.
		new File(CalculUtils.IMAGE_PATH).mkdirs();
		// Registers MediaStoreHost under "media", the authority of MediaStore Uris, so the app's
		// inserts and queries on media Uris reach it.
		Robolectric.setupContentProvider(MediaStoreHost.class, "media");
	}

	@After
	public void tearDown() {
		// Removing the app folder after every test keeps recorded memos, photos and snapshots from
		// one test out of the listings in the next.
		delete(new File(CalculUtils.ALVOVIO_PATH));
		// Plain string joining, so this relies on ALVOVIO_PATH ending in a separator; "../DCIM"
		// then names the sibling folder that record() writes clips into.
		delete(new File(CalculUtils.ALVOVIO_PATH + "../DCIM"));
	}

	/**
	 * Deletes depth-first so that each folder is empty before it is removed. listFiles() returns
	 * null for a plain file or a missing path, which stops the recursion; failed deletes are
	 * ignored.
	 */
	static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null)
			for (File f : files)
				delete(f);
		file.delete();
	}

	/**
	 * Extras for a new item. STARTMODE 0 means register, as opposed to the 1 used by edit(). MONTH
	 * is zero-based like Calendar, so these extras open 15 March 2024, matching at(2024, 2, 15,
	 * ...) in the asserts.
	 */
	static Intent register(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class);
		intent.putExtra("STARTMODE", 0);
		intent.putExtra("TYPE", type);
		intent.putExtra("YEAR", 2024);
		intent.putExtra("MONTH", 2);
		intent.putExtra("DATE", 15);
		intent.putExtra("TITLE", "Plan");
		return intent;
	}

	/**
	 * Opens an existing row by its GUIDKey in STARTMODE 1; no date extras are sent for an edit.
	 */
	static Intent edit(String guid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class);
		intent.putExtra("STARTMODE", 1);
		intent.putExtra("TYPE", 1);
		intent.putExtra("GUID", guid);
		return intent;
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs the activity through create, start, postCreate, resume and visible, so its
		// views and listeners are ready when the activity is returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the screen the caller opened last, with the Intent it sent. */
	static <T extends Activity> T next(Activity caller, Class<T> cls) {
		// Peeking leaves the Intent queued, so that back() can later take it as the request being
		// answered. The class check fails fast if the caller opened a different screen.
		Intent intent = shadowOf(caller).peekNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** Hands the callee's result back to the caller, as the system does when the callee finishes. */
	static void back(Activity caller, Activity callee) {
		// A result is delivered only once the callee has finished. Taking the queued Intent lets
		// receiveResult match it to the caller's request, so the caller's onActivityResult runs
		// with the callee's result code and data.
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivity(), shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
	}

	/**
	 * Sends a real down/up pair for views that act on touch events, which a bare performClick()
	 * would bypass.
	 */
	static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	static void text(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/**
	 * Clicks the given row of the newest AlertDialog's list. Consecutive calls walk nested menus,
	 * because a pick may open the next dialog.
	 */
	static void pickItem(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Waits for a screen that saves on a worker thread to finish. */
	static void awaitFinish(Activity a) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about five seconds. Each pass idles the main looper so
		// that work the worker thread posts back, including finish(), gets to run.
		for (int i = 0; i < 500 && !a.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test when the screen has not finished by the time the polling gives up.
		assertTrue(a.isFinishing());
	}

	/** The values of one column in the rows that match, in StartDate order for Activity. */
	static List<String> column(String table, String column, String where, String... args) {
		// A fresh connection on every call, so each read sees whatever the screen under test has
		// already committed.
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication(), DBAdapter.m_PlannerDB);
		db.open();
		// Rows from Activity are sorted by StartDate so that series dates can be compared as
		// ordered lists. Other tables keep the database's order unless the where text carries its
		// own ORDER BY, as the T_Alarm query does. A null where matches every row.
		Cursor c = db.selectAll(table, where, args, null, null, table.equals("Activity") ? "StartDate" : null);
		List<String> values = new ArrayList<String>();
		while (c.moveToNext())
			values.add(c.getString(c.getColumnIndex(column)));
		c.close();
		db.close();
		return values;
	}

	static String value(String table, String column, String where, String... args) {
		// Takes the first matching row; get(0) throws IndexOutOfBoundsException when nothing
		// matches.
		return column(table, column, where, args).get(0);
	}

	static long number(String table, String column, String where, String... args) {
		// A NULL column yields a null string, and parseLong then throws NumberFormatException.
		return Long.parseLong(value(table, column, where, args));
	}

	static int count(String table, String where, String... args) {
		// Counts rows through the GUIDKey column, so every table counted must have that column.
		return column(table, "GUIDKey", where, args).size();
	}

	static long at(int year, int month, int day, int hour, int minute, int second) {
		// clear() zeroes the milliseconds and all other fields, so the result compares exactly
		// with stored times. For example, at(2024, 2, 15, 23, 59, 59) is 15 March 2024 at 23:59:59
		// in the default time zone.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, day, hour, minute, second);
		return cal.getTimeInMillis();
	}

	/** A plan row as the app stores it; Category 4 makes it a holiday. */
	static String plan(String title, int category, long start, int setTime, String group) {
		// Writes a row straight to the database, bypassing the screens, with the same start and
		// end time. SetTime 1 marks a timed item, and a null group leaves the item outside any
		// project.
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication(), DBAdapter.m_PlannerDB);
		db.open();
		ContentValues cv = new ContentValues();
		cv.put("Title", title);
		cv.put("Title_html", title);
		cv.put("Category", category);
		cv.put("StartDate", start);
		cv.put("EndDate", start);
		cv.put("SetTime", setTime);
		cv.put("PGUID", group);
		// The title doubles as the GUIDKey and is returned as the guid, so titles must be unique
		// within a test.
		cv.put("GUIDKey", title);
		db.insert_fixGuid("Activity", null, cv);
		db.close();
		return title;
	}

	/** What RepetitionActivity returns for a solar or lunar series. */
	static Intent repeat(int type, int every, long until, boolean lunar, boolean skipHolidays) {
		// In these tests type 0 repeats by days, 1 by weeks, 2 by months and 3 by years. "every"
		// is the step between occurrences, "until" is an epoch time in milliseconds, and
		// REPEATTEXT is only a label.
		Intent data = new Intent();
		data.putExtra("REPEAT", type);
		data.putExtra("REPEATTIME", every);
		data.putExtra("REPEATENDDATE", until);
		data.putExtra("LUNAR", lunar);
		data.putExtra("ISHOLIDAYEXCLUDE", skipHolidays);
		data.putExtra("REPEATTEXT", "series");
		return data;
	}

	/** Returns the repetition to the register screen, saves and names the series' project. */
	static void saveSeries(RegisterActivity activity, Intent repetition) throws InterruptedException {
		// The click queues the RepetitionActivity request, which is then answered directly with
		// the given result without that screen ever being started.
		activity.findViewById(R.id.register_option_repeat_btn_layout).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, repetition);
		// Saving a series may first ask RegisterSimple for a project name, and then the rows are
		// written on a worker thread.
		activity.findViewById(R.id.top_right_btn).performClick();
		if (shadowOf(activity).peekNextStartedActivity() != null) { // an item outside a project
			RegisterSimple project = next(activity, RegisterSimple.class);
			tap(project.findViewById(R.id.registersimple_ok));
			back(activity, project);
		}
		// The series rows are written off the UI thread, so the test waits for the finish before
		// querying.
		awaitFinish(activity);
	}

	// Add a plan for a date
	@Test
	public void addsAPlanForTheDate() {
		// TYPE 1 registers a dated plan.
		RegisterActivity activity = start(RegisterActivity.class, register(1));
		text(activity, R.id.register_option_title_edittext, "Dentist");
		activity.findViewById(R.id.top_right_btn).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// LIKE with a trailing % matches the title even if the stored text carries more after it.
		assertEquals(1, count("Activity", "Title LIKE ?", "Dentist%"));
		assertEquals(1, number("Activity", "Category", null));
		// No time was set, so the plan is stored at the last second of its day.
		assertEquals(at(2024, 2, 15, 23, 59, 59), number("Activity", "StartDate", null));
		// Saving also starts the 4x1 widget update service.
		assertEquals("com.AlvoVio.Widget.UpdateWidget_4x1",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		// a memo in its category, and an item of a project
		for (int type : new int[] { 0, 2 }) {
			// TYPE 0 gives a memo in the group passed as PGUID, and TYPE 2 an item of that
			// project.
			activity = start(RegisterActivity.class, register(type).putExtra("PGUID", "group" + type));
			text(activity, R.id.register_option_title_edittext, "Item" + type);
			activity.findViewById(R.id.top_right_btn).performClick();
		}
		assertEquals("0", value("Activity", "Category", "PGUID= ?", "group0"));
		// A memo is stored with category 0 and StartDate 0, meaning it has no date, while the
		// project item is stored as a plan in category 1.
		assertEquals("0", value("Activity", "StartDate", "PGUID= ?", "group0"));
		assertEquals("1", value("Activity", "Category", "PGUID= ?", "group2"));
	}

	// Edit an item
	@Test
	public void editsAPlan() {
		// A timeless plan, category 1, on 15 March, inserted straight into the database.
		String guid = plan("Gym", 1, at(2024, 2, 15, 23, 59, 59), 0, null);
		RegisterActivity activity = start(RegisterActivity.class, edit(guid));
		EditText title = (EditText) activity.findViewById(R.id.register_option_title_edittext);
		// Trimmed because the title may carry surrounding whitespace when it is loaded and when it
		// is stored.
		assertEquals("Gym", title.getText().toString().trim());
		title.setText("Swimming");
		activity.findViewById(R.id.top_right_btn).performClick();

		// Still one row: the edit updates the existing row and does not add a second one.
		assertEquals(1, count("Activity", null));
		assertEquals("Swimming", value("Activity", "Title", "GUIDKey= ?", guid).trim());
	}

	// Change an item's kind
	@Test
	public void theRadioGroupSetsTheKind() {
		RegisterActivity activity = start(RegisterActivity.class, register(1));
		text(activity, R.id.register_option_title_edittext, "Wedding day");
		((RadioButton) activity.findViewById(R.id.rb_anniversary)).setChecked(true);
		// The anniversary radio button is stored as category 3.
		activity.findViewById(R.id.top_right_btn).performClick();
		assertEquals(3, number("Activity", "Category", null));

		// A stored category 5 reopens with the holiday radio button checked.
		activity = start(RegisterActivity.class, edit(plan("Founding day", 5, at(2024, 2, 20, 0, 0, 0), 0, null)));
		assertTrue(((RadioButton) activity.findViewById(R.id.rb_holiday)).isChecked());
	}

	// Repeat a plan through RepetitionActivity; the series is kept in one project
	@Test
	public void repeatsWeeklyForAYear() throws InterruptedException {
		RegisterActivity activity = start(RegisterActivity.class, register(1));
		text(activity, R.id.register_option_title_edittext, "Choir");
		activity.findViewById(R.id.register_option_repeat_btn_layout).performClick();
		RepetitionActivity repetition = next(activity, RepetitionActivity.class);
		// Weekly, left on the default end date.
		repetition.findViewById(R.id.repetition_week_btn).performClick();
		repetition.findViewById(R.id.repetition_complete_btn).performClick();
		back(activity, repetition);
		// Once a repetition is returned, the register screen shows the repeat row.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.register_option_repeat_layout).getVisibility());

		activity.findViewById(R.id.top_right_btn).performClick();
		// This item is not in a project, so saving a series first opens RegisterSimple in MODE 5,
		// which creates a project for the series.
		RegisterSimple project = next(activity, RegisterSimple.class);
		assertEquals(5, project.getIntent().getIntExtra("MODE", 0));
		tap(project.findViewById(R.id.registersimple_ok));
		back(activity, project);
		awaitFinish(activity);

		// The project created for the series takes the item's title.
		assertEquals("Choir", value("ActivityGroup", "Title", null));
		List<String> starts = column("Activity", "StartDate", "PGUID= ?", value("ActivityGroup", "GUIDKey", null));
		// 15 March 2024 is a Friday and 14 March 2025 is 364 days later, so occurrences 0 to 52
		// weeks on give 53 rows, which shows that the default end date lies a year ahead.
		assertEquals(53, starts.size()); // every Friday from 15 March 2024 to 14 March 2025
		assertEquals("" + at(2024, 2, 15, 23, 59, 59), starts.get(0));
		assertEquals("" + at(2025, 2, 14, 23, 59, 59), starts.get(52));
		// The register screen's result carries ACTIVITY_FINISH after saving a series.
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("ACTIVITY_FINISH", false));
	}

	/**
	 * The day button picks a daily repeat, and the right seek button raises the step from 1 to 2,
	 * which the register screen renders as "Every 2 days".
	 */
	@Test
	public void aTwoDayRepeatReadsAsASentence() {
		RegisterActivity activity = start(RegisterActivity.class, register(1));
		activity.findViewById(R.id.register_option_repeat_btn_layout).performClick();
		RepetitionActivity repetition = next(activity, RepetitionActivity.class);
		repetition.findViewById(R.id.repetition_day_btn).performClick();
		repetition.findViewById(R.id.repetition_seek_rightbtn).performClick();
		repetition.findViewById(R.id.repetition_complete_btn).performClick();
		back(activity, repetition);
		assertEquals("Every 2 days", ((TextView) activity.findViewById(R.id.register_option_repeat_text)).getText().toString());
	}

	/**
	 * Reopening the repetition from the register screen must bring back the end date chosen
	 * before.
	 */
	@Test
	public void aChosenEndDateStaysWhenTheRepeatIsReopened() {
		RegisterActivity activity = start(RegisterActivity.class, register(1));
		// 1 June 2024, at the last second of the day.
		long until = at(2024, 5, 1, 23, 59, 59);
		activity.findViewById(R.id.register_option_repeat_btn_layout).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, repeat(0, 1, until, false, false));
		// Tapping the visible repeat row reopens RepetitionActivity, which receives the current
		// settings.
		tap(activity.findViewById(R.id.register_option_repeat_layout));
		RepetitionActivity repetition = next(activity, RepetitionActivity.class);
		repetition.findViewById(R.id.repetition_complete_btn).performClick();
		// Completing without changes returns the same end date in milliseconds.
		assertEquals(until, shadowOf(repetition).getResultIntent().getLongExtra("REPEATENDDATE", 0));
	}

	// Put alarms on a plan
	@Test
	public void alarmsFollowTheCheckboxes() {
		// Ten days ahead, so that even the one-week alarm still lies in the future.
		long start = System.currentTimeMillis() + 10L * 86400000L;
		String guid = plan("Flight", 1, start, 1, null);
		RegisterActivity activity = start(RegisterActivity.class, edit(guid));
		activity.findViewById(R.id.register_option_alarm_btn_layout).performClick();
		((CheckBox) activity.findViewById(R.id.alarm_item_1_hour_checkbox)).setChecked(true);
		((CheckBox) activity.findViewById(R.id.alarm_item_1_day_checkbox)).setChecked(true);
		activity.findViewById(R.id.top_right_btn).performClick();

		// From the assert, the one-hour box is bit 0x4 and the one-day box is bit 0x2 of the Alarm
		// column.
		assertEquals(0x4 | 0x2, number("Activity", "Alarm", null));
		// The where text carries its own ORDER BY, so the earliest alarm comes first.
		List<String> alarms = column("T_Alarm", "AlarmTime", "PGUID= ? ORDER BY AlarmTime", guid);
		assertEquals(2, alarms.size());
		// The earliest alarm is one day (86,400,000 ms) before the start; the one-hour alarm is
		// the later row.
		assertEquals("" + (start - 86400000L), alarms.get(0));
	}

	// Attach a photo from the camera
	@Test
	public void attachesAPhotoInTheText() throws Exception {
		RegisterActivity activity = start(RegisterActivity.class, register(1));
		// The trailing space keeps the title apart from the image tag that is appended to
		// Title_html.
		text(activity, R.id.register_option_title_edittext, "Receipt ");
		activity.findViewById(R.id.register_option_photo_btn_layout).performClick();
		// The first entry of the photo menu opens the camera.
		pickItem(0);
		Intent camera = shadowOf(activity).peekNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a real JPEG at the Uri the app asked the camera to fill, so that the app finds an
		// image file when the result arrives.
		writeImage(new File(output.getPath()));
		// RESULT_OK with null data, as a camera returns when it has written to EXTRA_OUTPUT.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
		activity.findViewById(R.id.top_right_btn).performClick();

		String name = new File(output.getPath()).getName();
		assertEquals(name, value("Activity", "PhotoName", null));
		assertEquals(CalculUtils.IMAGE_PATH, value("Activity", "PhotoPath", null));
		// The photo's file name, its folder, and an img tag pointing at the full path are each
		// stored on the row.
		assertTrue(value("Activity", "Title_html", null).contains("<img src=\"" + CalculUtils.IMAGE_PATH + name + "\">"));
	}

	static void writeImage(File file) throws Exception {
		// Creates the folders first, since FileOutputStream does not create them.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 40 by 30 bitmap compressed as a JPEG at quality 90; try-with-resources
			// closes the stream even if compression throws.
			android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	// Record a voice memo, rename it, attach it, and play it when the item is opened again
	@Test
	public void attachesARecordedVoiceMemo() throws Exception {
		RegisterActivity activity = start(RegisterActivity.class, register(1));
		text(activity, R.id.register_option_title_edittext, "Lecture");
		// The voice memo menu: its first pick chooses voice, and the second pick, on the first
		// entry, starts a new recording.
		activity.findViewById(R.id.register_option_voicememo_btn_layout).performClick();
		pickItem(0);
		pickItem(0);
		RegisterVoicememo recorder = next(activity, RegisterVoicememo.class);
		tap(recorder.findViewById(R.id.register_voicememo_rec_btn));
		tap(recorder.findViewById(R.id.register_voicememo_stop_btn));
		// Stopping opens the rename popup with the path of the new recording in VOICEMEMOPATH.
		VoicememoRenamepopup rename = next(recorder, VoicememoRenamepopup.class);
		// The recording's file is created here so that the rename has a file to move.
		new File(rename.getIntent().getStringExtra("VOICEMEMOPATH")).createNewFile();
		text(rename, R.id.voicememo_edittext, "Physics");
		tap(rename.findViewById(R.id.voicememo_ok));
		back(recorder, rename);
		back(activity, recorder);
		// The rename moved the recording to the new name inside VOICEMEMO_PATH, with the .3gp
		// extension kept.
		assertTrue(new File(CalculUtils.VOICEMEMO_PATH + "Physics.3gp").exists());
		// the menu opened again now offers to play the attached memo
		tap(activity.findViewById(R.id.register_option_voicememo_layout));
		pickItem(0);
		// With a memo attached, the voice menu grows to three entries, and the third plays the
		// memo.
		assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
		pickItem(2);
		assertEquals("audio/*", shadowOf(activity).getNextStartedActivity().getType());
		// and the list of recorded memos is read again each time it opens
		for (int memos = 1; memos <= 2; memos++) {
			// First pass: only Physics.3gp is listed. The pass then adds Chemistry.3gp, and the
			// second pass expects two entries, which shows the folder is listed again whenever the
			// dialog opens.
			tap(activity.findViewById(R.id.register_option_voicememo_layout));
			pickItem(0);
			pickItem(1);
			assertEquals(memos, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
			// Dismissing clears the way for the next tap to open a fresh menu.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			new File(CalculUtils.VOICEMEMO_PATH + "Chemistry.3gp").createNewFile();
		}
		activity.findViewById(R.id.top_right_btn).performClick();
		// The row stores only the memo's file name; the folder is VOICEMEMO_PATH.
		assertEquals("Physics.3gp", value("Activity", "Voicememo", null));
		String guid = value("Activity", "GUIDKey", null);

		// Reopening the saved item by its GUIDKey must still offer playback.
		activity = start(RegisterActivity.class, edit(guid));
		tap(activity.findViewById(R.id.register_option_voicememo_layout));
		pickItem(0);
		pickItem(2);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("audio/*", play.getType());
		// Paths are compared through File, so that the Uri's path and the folder string are
		// normalised the same way.
		assertEquals(new File(CalculUtils.VOICEMEMO_PATH + "Physics.3gp").getPath(), new File(play.getData().getPath()).getPath());
	}

	/**
	 * When the chosen name is already taken, the popup stays open and neither the older file nor
	 * the new recording is touched.
	 */
	@Test
	public void renamingAVoiceMemoKeepsAnotherOfThatName() throws Exception {
		RegisterVoicememo recorder = start(RegisterVoicememo.class, new Intent(RuntimeEnvironment.getApplication(), RegisterVoicememo.class));
		tap(recorder.findViewById(R.id.register_voicememo_rec_btn));
		tap(recorder.findViewById(R.id.register_voicememo_stop_btn));
		VoicememoRenamepopup rename = next(recorder, VoicememoRenamepopup.class);
		File recorded = new File(rename.getIntent().getStringExtra("VOICEMEMOPATH"));
		recorded.createNewFile();
		File earlier = new File(CalculUtils.VOICEMEMO_PATH + "Physics.3gp");
		// A file that already exists under the chosen name, with known content to compare against
		// afterwards.
		Files.write(earlier.toPath(), "earlier".getBytes());
		text(rename, R.id.voicememo_edittext, "Physics");
		tap(rename.findViewById(R.id.voicememo_ok));
		assertFalse(rename.isFinishing());
		assertEquals("earlier", new String(Files.readAllBytes(earlier.toPath())));
		assertTrue(recorded.exists());
	}

	// Record a video memo through the camcorder, or pick an existing one
	@Test
	public void attachesAVideoMemo() throws Exception {
		RegisterActivity activity = start(RegisterActivity.class, register(1));
		text(activity, R.id.register_option_title_edittext, "Match");
		activity.findViewById(R.id.register_option_voicememo_btn_layout).performClick();
		// The second entry of the voice menu is video, and within it the first entry records a new
		// clip.
		pickItem(1);
		pickItem(0);
		RegisterVideomemo video = next(activity, RegisterVideomemo.class);
		record(video, "goal.mp4");
		// The extension is taken from the camcorder's clip, so "Goal" is saved as Goal.mp4.
		text(video, R.id.video_filename_edittext, "Goal");
		tap(video.findViewById(R.id.save_btn));
		// RegisterVideomemo copies the clip on a worker thread, so the test waits for it to
		// finish.
		awaitFinish(video);
		back(activity, video);
		activity.findViewById(R.id.top_right_btn).performClick();
		assertEquals("Goal.mp4", value("Activity", "Voicememo", null));

		activity = start(RegisterActivity.class, register(1));
		text(activity, R.id.register_option_title_edittext, "Replay");
		activity.findViewById(R.id.register_option_voicememo_btn_layout).performClick();
		pickItem(1);
		// The second video entry lists existing clips, and the third pick takes the first one,
		// Goal.mp4, saved above.
		pickItem(1);
		pickItem(0);
		activity.findViewById(R.id.top_right_btn).performClick();
		assertEquals("Goal.mp4", value("Activity", "Voicememo", "Title LIKE ?", "Replay%"));
	}

	/** The camcorder answers RegisterVideomemo's ACTION_VIDEO_CAPTURE with a file in the media store. */
	static File record(RegisterVideomemo video, String name) throws Exception {
		// RegisterVideomemo opens the camcorder when it starts, so that Intent is already queued.
		Intent capture = shadowOf(video).peekNextStartedActivity();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		// The clip is written to DCIM, beside the app folder, the way a camcorder would save it
		// outside the app's folders.
		File clip = new File(CalculUtils.ALVOVIO_PATH + "../DCIM/" + name);
		clip.getParentFile().mkdirs();
		clip.createNewFile();
		ContentValues cv = new ContentValues();
		cv.put(MediaStore.MediaColumns.DATA, clip.getPath());
		// Goes through MediaStoreHost, so the returned Uri resolves back to this clip's path.
		Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);
		// Answers with the clip's Uri in the result's data, as the camcorder does.
		shadowOf(video).receiveResult(shadowOf(video).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
		return clip;
	}

	// Attach a map location, in the graphics mode of the start
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void attachesTheAddressTheMapPageHandsBack() throws Exception {
		// Native graphics mode lets the map snapshot be drawn into a real bitmap, whose file is
		// checked for content at the end.
		RegisterActivity activity = start(RegisterActivity.class, register(1));
		activity.findViewById(R.id.register_option_map_btn_layout).performClick();
		text(activity, R.id.register_option_map_edittext, "Seoul Station");
		// The search button opens MapOnWebview with the typed place.
		tap(activity.findViewById(R.id.register_option_map_search_btn));
		MapOnWebview map = next(activity, MapOnWebview.class);
		// Runs the page load that the map screen posts to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		WebView page = (WebView) map.findViewById(R.id.map_webview);
		assertEquals("file:///android_asset/nflmap.html", shadowOf(page).getLastLoadedUrl());
		assertNotNull(map.getAssets().open("nflmap.html"));
		// When the page finishes loading, initialize() is called with the query URL-encoded (a
		// space becomes %20) and the language code.
		shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/nflmap.html");
		assertEquals("javascript:initialize('Seoul%20Station','en')", shadowOf(page).getLastLoadedUrl());
		// The save button asks the page for the chosen place; the answer comes back through the
		// JavaScript bridge.
		map.findViewById(R.id.top_right_btn).performClick();
		assertEquals("javascript:selectplace()", shadowOf(page).getLastLoadedUrl());
		// the page answers selectplace() through its JavaScript interface; the host's renderer gives it a size
		// (the stand-in WebView keeps no frame of its own)
		ReflectionHelpers.setField(page, "mRight", 320);
		// Together with mRight these give the WebView a 320 by 400 frame, so the snapshot has a
		// size to draw.
		ReflectionHelpers.setField(page, "mBottom", 400);
		Object bridge = shadowOf(page).getJavascriptInterface("MapOnWebView");
		// The bridge's class is not visible to this test, so the method is looked up and invoked
		// by reflection.
		Method getAddress = bridge.getClass().getMethod("getAddress", String.class);
		assertTrue(getAddress.isAnnotationPresent(JavascriptInterface.class)); // else hidden from the page's script
		getAddress.setAccessible(true);
		// the page calls from its own script thread; the map is saved on the UI thread
		Thread script = new Thread(() -> {
			try {
				getAddress.invoke(bridge, "Seoul Station, Yongsan-gu");
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		// join() waits for the bridge call, so the check below sees what the call did before the
		// UI thread has run.
		script.start();
		script.join();
		// The bridge only posts its work, so the screen is not finishing until the main looper
		// runs.
		assertFalse(map.isFinishing());
		// Runs the posted save, which writes the snapshot and finishes the map screen with the
		// address.
		shadowOf(Looper.getMainLooper()).idle();
		back(activity, map);
		activity.findViewById(R.id.top_right_btn).performClick();

		assertEquals("Seoul Station, Yongsan-gu", value("Activity", "MapAddress", null));
		// A non-empty snapshot file, named by the Map column, lies in the image folder.
		assertTrue(new File(CalculUtils.IMAGE_PATH + value("Activity", "Map", null)).length() > 0);
	}

	// Move selected items to another start date
	@Test
	public void movesSelectedItemsToAnotherDate() throws InterruptedException {
		// A on 15 March and B on 18 March, both at 09:00, three days apart.
		plan("A", 1, at(2024, 2, 15, 9, 0, 0), 1, null);
		plan("B", 1, at(2024, 2, 18, 9, 0, 0), 1, null);
		ArrayList<AlvoVioListItem> items = new ArrayList<AlvoVioListItem>();
		for (String guid : new String[] { "A", "B" }) {
			long start = number("Activity", "StartDate", "GUIDKey= ?", guid);
			// Each list item carries its row's GUIDKey and stored start time.
			AlvoVioListItem item = new AlvoVioListItem(guid, "", "", guid, 1, 100, 1, 100, start, start, false, null, null, 1,
					0, null, 0);
			// Marking each item as checked selects it for the move.
			item.setisdeleteChecked(true);
			items.add(item);
		}
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// ChangeDate builds the Intent that opens ChangedateActivity for the checked items of the
		// adapter.
		Intent intent = new FunctionUtils(host, 1, null).ChangeDate(
				new AlvoVioMultiAdapter(host, R.layout.list_item, items, true, 1, null, false), true, 0);
		ChangedateActivity changedate = start(ChangedateActivity.class, intent);
		// Changes the day to 20, keeping the month and time.
		text(changedate, R.id.date_text, "20");
		tap(changedate.findViewById(R.id.changedate_ok));
		awaitFinish(changedate);

		assertEquals(Activity.RESULT_OK, shadowOf(changedate).getResultCode());
		// A moves 5 days, from the 15th to the 20th, and B moves by the same 5 days, from the 18th
		// to the 23rd, so their gap is kept.
		assertEquals(at(2024, 2, 20, 9, 0, 0), number("Activity", "StartDate", "GUIDKey= ?", "A"));
		assertEquals(at(2024, 2, 23, 9, 0, 0), number("Activity", "StartDate", "GUIDKey= ?", "B"));
	}

	// RegisterSimple in each mode its callers use
	@Test
	public void registerSimpleModes() {
		// MODE 3 with the diary radio button creates a MemoGroup with MemoType 1 and returns its
		// GUIDKey as P_GUID.
		RegisterSimple simple = simple(3, "Travel", null, null);
		Intent result = shadowOf(simple).getResultIntent();
		assertEquals("Travel", value("MemoGroup", "Title", "GUIDKey= ?", result.getStringExtra("P_GUID")));
		assertEquals(1, number("MemoGroup", "MemoType", "GUIDKey= ?", result.getStringExtra("P_GUID")));
		assertEquals(1, result.getIntExtra("MEMOTYPE", 0));

		// MODE 4 renames that MemoGroup, given its old title in CONTENT and its GUIDKey in GUID.
		simple(4, "Journeys", "Travel", result.getStringExtra("P_GUID"));
		assertEquals("Journeys", value("MemoGroup", "Title", "GUIDKey= ?", result.getStringExtra("P_GUID")));

		// MODE 5 creates an ActivityGroup (a project) and MODE 6 renames it. MODE 7 and MODE 8
		// only return the typed text, as P_NAME and nickname, without writing a group.
		String project = shadowOf(simple(5, "Garden", null, null)).getResultIntent().getStringExtra("P_GUID");
		simple(6, "Backyard", "Garden", project);
		assertEquals("Backyard", value("ActivityGroup", "Title", "GUIDKey= ?", project));
		assertEquals("Backyard 2", shadowOf(simple(7, "Backyard 2", null, null)).getResultIntent().getStringExtra("P_NAME"));
		assertEquals("Kim", shadowOf(simple(8, "Kim", null, null)).getResultIntent().getStringExtra("nickname"));

		// a title that stands already is refused
		simple = simple(5, "Backyard", null, null);
		// The screen stays open, and the single group shows that MODE 7 and the refused title
		// added none.
		assertFalse(simple.isFinishing());
		assertEquals(1, count("ActivityGroup", null));
	}

	static RegisterSimple simple(int mode, String name, String old, String guid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterSimple.class);
		intent.putExtra("MODE", mode);
		intent.putExtra("CONTENT", old);
		intent.putExtra("GUID", guid);
		RegisterSimple simple = start(RegisterSimple.class, intent);
		// Mode 3 needs the diary radio button so that the group gets memo type 1.
		if (mode == 3)
			((RadioButton) simple.findViewById(R.id.diary_radio)).setChecked(true);
		text(simple, R.id.registersimple_edittext, name);
		tap(simple.findViewById(R.id.registersimple_ok));
		return simple;
	}

	// Record, rename and delete standalone memos from the main menu
	@Test
	public void standaloneMemosFromTheMainMenu() throws Exception {
		// Started from the main menu, the recorder handles memos on its own, with no register
		// screen to return to.
		Intent fromMenu = new Intent(RuntimeEnvironment.getApplication(), RegisterVoicememo.class).putExtra("FROM_MAIN_MENU", true);
		RegisterVoicememo recorder = start(RegisterVoicememo.class, fromMenu);
		tap(recorder.findViewById(R.id.register_voicememo_rec_btn));
		// The recording text shows while the recorder runs.
		assertEquals(View.VISIBLE, recorder.findViewById(R.id.register_voicemeno_recoding_text).getVisibility());
		tap(recorder.findViewById(R.id.register_voicememo_stop_btn));
		VoicememoRenamepopup rename = next(recorder, VoicememoRenamepopup.class);
		File recorded = new File(rename.getIntent().getStringExtra("VOICEMEMOPATH"));
		recorded.createNewFile();
		text(rename, R.id.voicememo_edittext, "Idea");
		tap(rename.findViewById(R.id.voicememo_ok));
		// From the main menu, the rename moves the file straight away: the old path is gone and
		// Idea.3gp exists.
		assertFalse(recorded.exists());
		assertTrue(new File(CalculUtils.VOICEMEMO_PATH + "Idea.3gp").exists());

		tap(recorder.findViewById(R.id.register_voicememo_rec_btn));
		tap(recorder.findViewById(R.id.register_voicememo_stop_btn));
		// Drops the first rename popup's Intent, which was never taken by back(), so that next()
		// peeks at the new one.
		shadowOf(recorder).getNextStartedActivity();
		rename = next(recorder, VoicememoRenamepopup.class);
		recorded = new File(rename.getIntent().getStringExtra("VOICEMEMOPATH"));
		recorded.createNewFile();
		// Cancelling the rename deletes the fresh recording.
		tap(rename.findViewById(R.id.voicememo_cancel));
		assertFalse(recorded.exists());

		RegisterVideomemo video = start(RegisterVideomemo.class,
				new Intent(RuntimeEnvironment.getApplication(), RegisterVideomemo.class).putExtra("FROM_MAIN_MENU", true));
		File clip = record(video, "take.mp4");
		// Cancelling deletes the clip the camcorder left in DCIM and closes the screen.
		tap(video.findViewById(R.id.cancel_btn));
		assertFalse(clip.exists());
		assertTrue(video.isFinishing());
	}

	// the rules the jobs rest on

	@Test
	public void anEmptyTitleIsRefused() {
		// Saving with an empty title shows that string as a toast and writes nothing.
		RegisterActivity activity = start(RegisterActivity.class, register(1));
		activity.findViewById(R.id.top_right_btn).performClick();
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.register_title_edittext), ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("Activity", null));
	}

	@Test
	public void backAsksBeforeLeaving() {
		RegisterActivity activity = start(RegisterActivity.class, register(1));
		// A full back press, down then up, only opens the confirm dialog.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		// Confirming leaves the screen with RESULT_CANCELED.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void aStartDatePickedOverAClockChangeKeepsItsDay() {
		TimeZone saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin")); // clocks go forward on 31 March 2024
		try {
			RegisterActivity activity = start(RegisterActivity.class, register(1));
			text(activity, R.id.register_option_title_edittext, "Trip");
			tap(activity.findViewById(R.id.register_option_startdate_btn));
			// The date picker dialog takes a one-based month, so 4 and 5 pick 5 April, which is
			// at(2024, 3, 5, ...).
			Dialog picker = ShadowDialog.getLatestDialog();
			((EditText) picker.findViewById(R.id.month_text)).setText("4");
			((EditText) picker.findViewById(R.id.date_text)).setText("5");
			picker.findViewById(R.id.positiveButton).performClick();
			activity.findViewById(R.id.top_right_btn).performClick();
			// 5 April lies after the clock change, yet the item still lands at the last second of
			// that local day, with no hour lost or gained.
			assertEquals(at(2024, 3, 5, 23, 59, 59), number("Activity", "StartDate", null));
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	/**
	 * Checking all eight boxes sets all eight bits, 0xFF, and writes one T_Alarm row per box.
	 * Clearing the set-time box afterwards drops the time, and saving then clears both the bits
	 * and the rows.
	 */
	@Test
	public void allAlarmBitsAndNoneWithoutATime() {
		String guid = plan("Exam", 1, System.currentTimeMillis() + 10L * 86400000L, 1, null);
		RegisterActivity activity = start(RegisterActivity.class, edit(guid));
		activity.findViewById(R.id.register_option_alarm_btn_layout).performClick();
		for (int id : new int[] { R.id.alarm_item_on_time_checkbox, R.id.alarm_item_5_min_checkbox, R.id.alarm_item_15_min_checkbox,
				R.id.alarm_item_30_min_checkbox, R.id.alarm_item_1_hour_checkbox, R.id.alarm_item_1_day_checkbox,
				R.id.alarm_item_2_day_checkbox, R.id.alarm_item_1_week_checkbox })
			((CheckBox) activity.findViewById(id)).setChecked(true);
		activity.findViewById(R.id.top_right_btn).performClick();
		assertEquals(0xFF, number("Activity", "Alarm", null));
		assertEquals(8, count("T_Alarm", "PGUID= ?", guid));

		activity = start(RegisterActivity.class, edit(guid));
		assertTrue(((CheckBox) activity.findViewById(R.id.alarm_item_2_day_checkbox)).isChecked());
		// Tapping the set-time checkbox makes the item timeless, which takes its alarms away.
		tap(activity.findViewById(R.id.register_option_checkbox_settime));
		activity.findViewById(R.id.top_right_btn).performClick();
		assertEquals(0, number("Activity", "Alarm", null));
		assertEquals(0, count("T_Alarm", null));
	}

	@Test
	public void seriesOccurrencesAndSkippedHolidays() throws InterruptedException {
		RegisterActivity activity = start(RegisterActivity.class, register(1));
		text(activity, R.id.register_option_title_edittext, "Run");
		// Every second day from 15 March until 24 March.
		saveSeries(activity, repeat(0, 2, at(2024, 2, 24, 23, 59, 59), false, false));
		List<String> starts = column("Activity", "StartDate", "Title LIKE ?", "Run%");
		// The fifth occurrence, the 23rd, is the last: the next one, the 25th, falls after the end
		// date.
		assertEquals(5, starts.size()); // 15, 17, 19, 21 and 23 March
		assertEquals("" + at(2024, 2, 23, 23, 59, 59), starts.get(4));

		// Category 4 marks 20 March as a holiday for the series below to skip.
		plan("Founding day", 4, at(2024, 2, 20, 23, 59, 59), 0, null);
		activity = start(RegisterActivity.class, register(1));
		text(activity, R.id.register_option_title_edittext, "Walk");
		saveSeries(activity, repeat(0, 1, at(2024, 2, 24, 23, 59, 59), false, true));
		// 15 to 24 March without the Sundays 17 and 24 and the holiday on 20 March
		starts = column("Activity", "StartDate", "Title LIKE ?", "Walk%");
		// Ten days from the 15th to the 24th, minus the three skipped dates, leaves seven.
		assertEquals(7, starts.size());
		assertFalse(starts.contains("" + at(2024, 2, 20, 23, 59, 59)));

		// monthly on the 31st passes over the shorter months
		activity = start(RegisterActivity.class, register(1).putExtra("MONTH", 0).putExtra("DATE", 31));
		// The series starts on 31 January.
		text(activity, R.id.register_option_title_edittext, "Rent");
		saveSeries(activity, repeat(2, 1, at(2024, 6, 31, 23, 59, 59), false, false));
		// Monthly until 31 July: February, April and June have no 31st and are passed over,
		// leaving January, March, May and July.
		assertEquals(Arrays.asList("" + at(2024, 0, 31, 23, 59, 59), "" + at(2024, 2, 31, 23, 59, 59), "" + at(2024, 4, 31, 23, 59, 59),
				"" + at(2024, 6, 31, 23, 59, 59)), column("Activity", "StartDate", "Title LIKE ?", "Rent%"));
	}

	@Test
	public void aLunarYearlySeriesFollowsTheLunarDate() throws InterruptedException {
		Intent intent = register(1).putExtra("MONTH", 1).putExtra("DATE", 10); // lunar new year 2024
		RegisterActivity activity = start(RegisterActivity.class, intent);
		text(activity, R.id.register_option_title_edittext, "Seollal");
		// Yearly and lunar until the end of 2026, giving three rows marked Lunar = 1.
		saveSeries(activity, repeat(3, 1, at(2026, 11, 31, 0, 0, 0), true, false));
		// The expected solar dates of the same lunar date in 2024, 2025 and 2026.
		assertEquals(Arrays.asList("" + at(2024, 1, 10, 23, 59, 59), "" + at(2025, 0, 29, 23, 59, 59), "" + at(2026, 1, 17, 23, 59, 59)),
				column("Activity", "StartDate", "Lunar= 1"));

		// every second lunar month from the 12th month carries on into the 2nd and 4th
		activity = start(RegisterActivity.class, register(1).putExtra("MONTH", 11).putExtra("DATE", 31)); // lunar 12/1
		// Every second lunar month from the lunar date on 31 December 2024, until the end of May
		// 2025.
		text(activity, R.id.register_option_title_edittext, "Rites");
		saveSeries(activity, repeat(2, 2, at(2025, 4, 31, 0, 0, 0), true, false));
		// The solar dates that the test expects for this series.
		assertEquals(Arrays.asList("" + at(2024, 11, 31, 23, 59, 59), "" + at(2025, 1, 28, 23, 59, 59), "" + at(2025, 3, 28, 23, 59, 59)),
				column("Activity", "StartDate", "Title LIKE ?", "Rites%"));
	}

	@Test
	public void editingIntoASeriesReplacesTheRow() throws InterruptedException {
		// A timeless plan on 15 March, in the project "course".
		String guid = plan("Lesson", 1, at(2024, 2, 15, 23, 59, 59), 0, "course");
		RegisterActivity activity = start(RegisterActivity.class, edit(guid));
		// Weekly until 5 April, with a day-of-week mask. The item is already in a project, so
		// saveSeries finds no RegisterSimple to answer.
		saveSeries(activity, repeat(1, 1, at(2024, 3, 5, 23, 59, 59), false, false).putExtra("REPEATDAYOFWEEK", 0x2));
		// The edited row itself is gone, replaced by the series rows.
		assertEquals(0, count("Activity", "GUIDKey= ?", guid));
		assertEquals(4, count("Activity", "PGUID= ?", "course")); // the Fridays to 5 April, in the item's project
	}

	@Test
	public void movesAProjectsItemsAfterOne() throws InterruptedException {
		// Three items of the project "trip" on 1, 5 and 9 March at 09:00.
		plan("P1", 1, at(2024, 2, 1, 9, 0, 0), 1, "trip");
		plan("P2", 1, at(2024, 2, 5, 9, 0, 0), 1, "trip");
		plan("P3", 1, at(2024, 2, 9, 9, 0, 0), 1, "trip");
		ArrayList<AlvoVioListItem> items = new ArrayList<AlvoVioListItem>();
		items.add(new AlvoVioListItem("P2", "", "", "P2", 1, 100, 1, 100, at(2024, 2, 5, 9, 0, 0), at(2024, 2, 5, 9, 0, 0),
				false, "trip", null, 2, 0, null, 0));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Opens the move for P2, with P2's start time given as the point after which the project's
		// items move.
		Intent intent = new FunctionUtils(host, 2, null).ChangeDateinproject(
				new AlvoVioMultiAdapter(host, R.layout.list_item, items, false, 2, null, false), 0, at(2024, 2, 5, 9, 0, 0));
		ChangedateActivity changedate = start(ChangedateActivity.class, intent);
		text(changedate, R.id.date_text, "7");
		tap(changedate.findViewById(R.id.changedate_ok));
		awaitFinish(changedate);

		// P2 moves from the 5th to the 7th, two days later, and P3, which follows it, moves the
		// same two days from the 9th to the 11th, while P1, before it, stays on the 1st.
		assertEquals(Arrays.asList("" + at(2024, 2, 1, 9, 0, 0), "" + at(2024, 2, 7, 9, 0, 0), "" + at(2024, 2, 11, 9, 0, 0)),
				column("Activity", "StartDate", "PGUID= ?", "trip"));
	}
}

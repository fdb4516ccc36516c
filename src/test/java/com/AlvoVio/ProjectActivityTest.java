/*
 * Robolectric tests of the project screen, reached from the main menu or through the MOVEPROJECT
 * hand-off. seed() writes two projects into ActivityGroup and four items into Activity before each
 * test: House (p1) holds paint, floor and roof at 300, 100 and 200 days, and Garden (p2) holds
 * seed. Static helpers build activities, send touches, read the list's titles and the header, and
 * advance the main looper. await() polls with real sleeps for work that one idle does not finish.
 * The DBAdapter helpers at the end write rows and read them back for assertions.
 */
package com.AlvoVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.ListAdapter.AlvoVioListItem;
import com.AlvoVio.Register.RegisterActivity;
import com.AlvoVio.Register.RegisterSimple;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Viewer.ViewerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The project jobs, from the main menu's project button or the MOVEPROJECT hand-off, over rows
 * seeded with DBAdapter: browse and open, create/rename/copy/delete and add, shift in time.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectActivityTest {

	/**
	 * One day in milliseconds, 86,400,000. Item start dates are whole multiples of it.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void seed() {
		// isSelectMode is static and would otherwise carry over from an earlier test.
		CalculUtils.isSelectMode = false;
		group("p1", "House", 2000);
		group("p2", "Garden", 1000);
		// The start dates are out of title order, so the item list order, floor, roof, paint,
		// shows the sort by start date.
		item("a", "p1", "paint", 300 * DAY);
		item("b", "p1", "floor", 100 * DAY);
		item("c", "p1", "roof", 200 * DAY);
		item("d", "p2", "seed", 100 * DAY);
	}

	@Test
	public void browseFromMenuOpenItemInViewerAndReload() {
		MainMenuActivity menu = menu();
		// Unlike Plan, the project button uses a plain start, with no result expected.
		tap(menu, R.id.main_project);
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(ProjectActivity.class.getName(), started.getComponent().getClassName());

		ProjectActivity a = start(started);
		// Projects come first, House before Garden, which matches the larger ModifyTime coming
		// first.
		assertEquals(Arrays.asList("House", "Garden"), titles(a));
		assertEquals(a.getString(R.string.project), title(a));
		// Opening a project lists its items and shows the project name in the header.
		click(a, 0);
		assertEquals(Arrays.asList("floor", "roof", "paint"), titles(a));
		assertEquals("House", title(a));

		// Row 1 is roof (GUID c). The viewer is started for result with TYPE 2 and the project's
		// GUID and title.
		click(a, 1);
		IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ViewerActivity.class.getName(), open.intent.getComponent().getClassName());
		assertEquals(2, open.intent.getIntExtra("TYPE", -1));
		assertEquals("p1", open.intent.getStringExtra("PGUID"));
		assertEquals("c", open.intent.getStringExtra("GUID"));
		assertEquals("House", open.intent.getStringExtra("TITLE"));
		// Deleting c behind the screen and then delivering the result shows that the list is
		// reloaded from the database.
		delete("Activity", "c");
		shadowOf(a).receiveResult(open.intent, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("floor", "paint"), titles(a));

		// The first back returns from the items to the project list, and the second finishes the
		// activity.
		back(a);
		assertEquals(Arrays.asList("House", "Garden"), titles(a));
		back(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void arriveFromPlanOpensThatProject() {
		MainMenuActivity menu = menu();
		tap(menu, R.id.main_plan);
		IntentForResult plan = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(PlanActivity.class.getName(), plan.intent.getComponent().getClassName());
		// A plan result carrying MOVEPROJECT makes the menu start the project screen straight
		// inside p2.
		shadowOf(menu).receiveResult(plan.intent, Activity.RESULT_OK, new Intent().putExtra("MOVEPROJECT", "p2"));
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(ProjectActivity.class.getName(), started.getComponent().getClassName());
		ProjectActivity a = start(started);
		assertEquals("Garden", title(a));
		assertEquals(Arrays.asList("seed"), titles(a));
	}

	@Test
	public void createRenameCopyDeleteProjectAndAddItem() {
		ProjectActivity a = start(new Intent(app, ProjectActivity.class));
		// On the project list, the top-right button creates a project through RegisterSimple in
		// MODE 5. Titles are sorted before comparing, so the list order does not matter.
		a.findViewById(R.id.top_right_btn).performClick();
		IntentForResult create = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(5, create.intent.getIntExtra("MODE", -1));
		registerSimple(a, create, "Trip");
		assertEquals(Arrays.asList("Garden", "House", "Trip"), sorted(titles(a)));

		// Long-press menu entries on a project: 0 renames it (MODE 6, with its GUID), 1 copies it
		// (MODE 7, with its title), 2 deletes it and 3 shifts it in time.
		longPressMenu(a, titles(a).indexOf("House"), 0);
		IntentForResult rename = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(6, rename.intent.getIntExtra("MODE", -1));
		assertEquals("p1", rename.intent.getStringExtra("GUID"));
		registerSimple(a, rename, "Home");
		assertTrue(titles(a).contains("Home"));

		longPressMenu(a, titles(a).indexOf("Home"), 1);
		IntentForResult copy = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(7, copy.intent.getIntExtra("MODE", -1));
		assertEquals("Home", copy.intent.getStringExtra("TITLE"));
		registerSimple(a, copy, "Home 2");
		// The copy is polled for instead of waited for with one idle.
		await(() -> titles(a).contains("Home 2"));
		click(a, titles(a).indexOf("Home 2"));
		// The copy holds the same three item titles in the same order.
		assertEquals(Arrays.asList("floor", "roof", "paint"), titles(a));

		// Inside a project, the same button adds an item through RegisterActivity, passing the
		// project's GUID, which is found here by its title.
		a.findViewById(R.id.top_right_btn).performClick();
		IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(RegisterActivity.class.getName(), add.intent.getComponent().getClassName());
		assertEquals(2, add.intent.getIntExtra("TYPE", -1));
		assertEquals(0, add.intent.getIntExtra("STARTMODE", -1));
		assertEquals(rowOf("ActivityGroup", "Title", "Home 2"), add.intent.getStringExtra("PGUID"));

		// Deleting the copy's first item, floor, leaves the original's b in place, so the copy's
		// items are separate rows.
		longPressMenu(a, 0, 0);
		confirm();
		idle(100);
		assertEquals(Arrays.asList("roof", "paint"), titles(a));
		assertEquals(1, count("Activity", "b"));

		back(a);
		// Deleting Home removes its group row and its items, a and b included.
		longPressMenu(a, titles(a).indexOf("Home"), 2);
		confirm();
		idle(100);
		assertEquals(0, count("ActivityGroup", "p1") + count("Activity", "a") + count("Activity", "b"));
		assertEquals(Arrays.asList("Garden", "Home 2", "Trip"), sorted(titles(a)));

		// Option 0 turns on select mode and option 1 deletes the selection after confirmation.
		// Afterwards the add button is shown again.
		shadowOf(a).clickMenuItem(0);
		click(a, titles(a).indexOf("Trip"));
		shadowOf(a).clickMenuItem(1);
		confirm();
		await(() -> titles(a).size() == 2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.top_right_btn).getVisibility());
	}

	@Test
	public void shiftProjectOrItemsAfterOne() {
		ProjectActivity a = start(new Intent(app, ProjectActivity.class));
		// Shifting the whole of House sends ISFOLDER and AFTERPLAN 0. Every p1 item moves one day,
		// while d in p2 stays at 100 days.
		longPressMenu(a, 0, 3);
		IntentForResult whole = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ChangedateActivity.class.getName(), whole.intent.getComponent().getClassName());
		assertTrue(whole.intent.getBooleanExtra("ISFOLDER", false));
		assertEquals("p1", whole.intent.getStringExtra("FOLDERGUID"));
		assertEquals(0, whole.intent.getLongExtra("AFTERPLAN", 0));
		dayLater(a, whole);
		assertEquals(Arrays.asList(101 * DAY, 201 * DAY, 301 * DAY, 100 * DAY), starts("b", "c", "a", "d"));

		click(a, 0);
		// Entry 1 on roof sends roof's start, 201 days, as AFTERPLAN. Roof and paint move one more
		// day, floor stays at 101, and the order is unchanged.
		longPressMenu(a, 1, 1);
		IntentForResult after = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("p1", after.intent.getStringExtra("FOLDERGUID"));
		assertEquals(201 * DAY, after.intent.getLongExtra("AFTERPLAN", 0));
		dayLater(a, after);
		assertEquals(Arrays.asList(101 * DAY, 202 * DAY, 302 * DAY), starts("b", "c", "a"));
		assertEquals(Arrays.asList("floor", "roof", "paint"), titles(a));

		shadowOf(a).clickMenuItem(0);
		click(a, 0);
		click(a, 2);
		// With floor and paint selected, option 2 sends their GUIDs in list order and floor's
		// start, 101 days, as STARTDATE.
		shadowOf(a).clickMenuItem(2);
		IntentForResult some = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Arrays.asList("b", "a"), Arrays.asList(some.intent.getStringArrayExtra("GUID")).subList(0, 2));
		assertEquals(101 * DAY, some.intent.getLongExtra("STARTDATE", 0));
	}

	/** Runs the ChangedateActivity started, moves the start a day on, presses OK and hands the result back. */
	private static void dayLater(Activity a, IntentForResult started) {
		ChangedateActivity cd = Robolectric.buildActivity(ChangedateActivity.class, started.intent).setup().get();
		// Each press steps the date once. The result is then handed back to the caller as OK.
		press(cd.findViewById(R.id.date_up_bt));
		press(cd.findViewById(R.id.changedate_ok));
		await(() -> cd.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cd).getResultCode());
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
	}

	/** A finger held 100 ms on the view; the picker steps once at once. */
	private static void press(View v) {
		// Event times are zero. Only the 100 ms of looper time between DOWN and UP matters.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idle(100);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** The launcher past its intro. */
	static MainMenuActivity menu() {
		Context app = RuntimeEnvironment.getApplication();
		// Built from the package's launch intent, as the launcher would start it. Two seconds of
		// idle then pass the intro.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, launch).setup().get();
		idle(2000);
		return menu;
	}

	/** A finger lifted from a menu button; its screen opens after a 500 ms turn. */
	static void tap(Activity a, int id) {
		// The 700 ms idle covers the 500 ms turn with some margin.
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle(700);
	}

	static ProjectActivity start(Intent intent) {
		ProjectActivity a = Robolectric.buildActivity(ProjectActivity.class, intent).setup().get();
		idle(100);
		return a;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	static void await(BooleanSupplier done) {
		// Up to 200 rounds, each with 20 ms of real sleep and 20 ms of looper time, give other
		// threads and posted work about four seconds. The final assert fails if the condition
		// never holds.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle(20);
		}
		assertTrue(done.getAsBoolean());
	}

	static ListView list(Activity a) {
		return a.findViewById(R.id.listView);
	}

	static List<String> titles(Activity a) {
		ListView list = list(a);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((AlvoVioListItem) list.getAdapter().getItem(i)).getTitle());
		return titles;
	}

	static List<String> sorted(List<String> l) {
		// Sorts in place in natural order and returns the same list.
		l.sort(null);
		return l;
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.top_title_text)).getText().toString();
	}

	static void click(Activity a, int row) {
		ListView list = list(a);
		// Clicks a freshly built row view, passing the row index as the id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle(100);
	}

	static void back(Activity a) {
		// Back is sent as a full DOWN and UP pair.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static void longPressMenu(Activity a, int row, int entry) {
		ListView list = list(a);
		// A null view is passed, so the listener must not rely on the row view.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
	}

	private void confirm() {
		assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.st_yes)));
	}

	/**
	 * Searches depth first and clicks the first TextView whose text matches. It returns true only
	 * if performClick ran a listener, so confirm() fails when no Yes button exists.
	 */
	private static boolean clickText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (clickText(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** Runs the RegisterSimple screen started, types a name, presses OK and hands the result back. */
	private static void registerSimple(Activity a, IntentForResult started, String name) {
		RegisterSimple rs = Robolectric.buildActivity(RegisterSimple.class, started.intent).setup().get();
		((EditText) rs.findViewById(R.id.registersimple_edittext)).setText(name);
		View ok = rs.findViewById(R.id.registersimple_ok);
		// OK is pressed by touch, DOWN then UP, and its result intent is forwarded to the caller.
		ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(Activity.RESULT_OK, shadowOf(rs).getResultCode());
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(rs).getResultIntent());
		idle(100);
	}

	private DBAdapter db() {
		DBAdapter db = new DBAdapter(app, DBAdapter.m_PlannerDB);
		db.open();
		return db;
	}

	private void group(String guid, String title, long modifyTime) {
		ContentValues cv = new ContentValues();
		cv.put("GUIDKey", guid);
		cv.put("Title", title);
		cv.put("ModifyTime", modifyTime);
		DBAdapter db = db();
		db.insert_fixGuid("ActivityGroup", null, cv);
		db.close();
	}

	private void item(String guid, String group, String title, long start) {
		ContentValues cv = new ContentValues();
		cv.put("GUIDKey", guid);
		cv.put("PGUID", group);
		cv.put("Title", title);
		cv.put("Category", 1);
		cv.put("StartDate", start);
		// Each item lasts exactly one day.
		cv.put("EndDate", start + DAY);
		DBAdapter db = db();
		db.insert_fixGuid("Activity", null, cv);
		db.close();
	}

	private List<Long> starts(String... guids) {
		List<Long> starts = new ArrayList<>();
		DBAdapter db = db();
		for (String guid : guids) {
			Cursor c = db.selectActivity(guid);
			// moveToFirst is not checked, so reading a missing GUID fails at getLong.
			c.moveToFirst();
			starts.add(c.getLong(c.getColumnIndex("StartDate")));
			c.close();
		}
		db.close();
		return starts;
	}

	private void delete(String table, String guid) {
		DBAdapter db = db();
		db.delete(table, "GUIDKey= ? ", guid);
		db.close();
	}

	private int count(String table, String guid) {
		DBAdapter db = db();
		int n = db.count(table, "GUIDKey= ? ", new String[] { guid });
		db.close();
		return n;
	}

	private String rowOf(String table, String column, String value) {
		DBAdapter db = db();
		Cursor c = db.selectAll(table, column + "= ? ", new String[] { value }, null, null, null);
		// Returns the first matching row's GUIDKey, or null when there is none.
		String guid = c.moveToFirst() ? c.getString(c.getColumnIndex("GUIDKey")) : null;
		c.close();
		db.close();
		return guid;
	}
}

/*
 * Robolectric tests that drive the plan screen the way a user reaches it, from the main menu's
 * Plan button. Each test seeds rows in the planner database and then calls open(), which stores
 * the menu, the started intent and the plan activity in fields that later helpers read. page(),
 * list(), adapter() and row() find the visible pager page and its list, while touch() and
 * itemMenu() send synthesized input. Assertions read rows back through read(), or check the static
 * CalculUtils state and the settings saved through FileManager. setUp pins the default time zone
 * to UTC and puts the shared focus at 5 March 2024 10:00, because Calendar months start at zero.
 */
package com.AlvoVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.AlvoVio.CustomViewPager.CustomViewPager;
import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.ListAdapter.AlvoVioMultiAdapter;
import com.AlvoVio.Register.RegisterActivity;
import com.AlvoVio.Register.RegisterSimple;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FileManager;
import com.AlvoVio.Viewer.ViewerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

/** The plan jobs, each from the Intent the main menu's Plan button sends. */
@RunWith(RobolectricTestRunner.class)
public class PlanActivityTest {
	private final android.content.Context app = RuntimeEnvironment.getApplication();
	/**
	 * Restored in tearDown so that the UTC default set in setUp does not carry over into other
	 * test classes.
	 */
	private TimeZone savedZone;
	private MainMenuActivity menu;
	/**
	 * The menu's start-for-result record. Its intent is reused to rebuild PlanActivity, and its
	 * request code is checked in the result test.
	 */
	private ShadowActivity.IntentForResult toPlan;
	private PlanActivity plan;

	@Before
	public void setUp() {
		// Without UTC, the millis from at() and the day boundaries the screen computes would shift
		// with the machine's zone and daylight time.
		savedZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// These CalculUtils fields are static and outlive a test, so a test that ends in select or
		// drag mode would leak that mode into the next one.
		CalculUtils.isSelectMode = false;
		CalculUtils.DragAndDropMode = false;
		CalculUtils.setCALENDAR_FOCUS(at(2024, 2, 5, 10));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(savedZone);
	}

	private static long at(int y, int m, int d, int h) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the minute, second and millisecond fields, so equal arguments always give
		// equal millis and stored times compare exactly.
		c.clear();
		c.set(y, m, d, h, 0, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Returns the random GUIDKey so the test can read the row back. SetTime 1 marks a timed plan,
	 * and the remove-time job sets it to 0.
	 */
	private String insert(String title, long start, long end, int setTime, int category) {
		ContentValues cv = new ContentValues();
		String guid = UUID.randomUUID().toString();
		cv.put("GUIDKey", guid);
		cv.put("Title", title);
		cv.put("StartDate", start);
		cv.put("EndDate", end);
		cv.put("SetTime", setTime);
		cv.put("Category", category);
		cv.put("Status", 1);
		cv.put("Level", 1);
		DBAdapter db = new DBAdapter(app, DBAdapter.m_PlannerDB);
		db.open();
		db.insert_fixGuid("Activity", null, cv);
		db.close();
		return guid;
	}

	/** One column of a row, or null when the row or value is missing. */
	private String read(String guid, String column) {
		DBAdapter db = new DBAdapter(app, DBAdapter.m_PlannerDB);
		db.open();
		Cursor c = db.selectActivity(guid);
		// The value comes back as text, so numbers are compared as strings such as "2". The result
		// is null when no row matches, for example after a delete.
		String v = c != null && c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
		if (c != null) c.close();
		db.close();
		return v;
	}

	private static void idle() {
		// Runs posted work that falls due within 300 ms of looper time, such as delayed page and
		// dialog updates.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Starts the app with the given saved modes and opens the screen with the menu's Plan button. */
	private PlanActivity open(int modeDay, int modeView) {
		FileManager settings = new FileManager(app);
		// The modes are saved before the menu starts, so the plan screen opens in them. open(1,
		// 0), for example, starts in week paging.
		settings.setSettingFile("Plan_Mode_Day", String.valueOf(modeDay));
		settings.setSettingFile("Plan_Mode_View", String.valueOf(modeView));
		menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// Two seconds of looper time let the menu's start-up delays pass before the button is
		// touched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Only an ACTION_UP is sent. The Plan button reacts to it without a preceding ACTION_DOWN.
		touch(menu.findViewById(R.id.main_plan), MotionEvent.ACTION_UP);
		idle();
		toPlan = shadowOf(menu).getNextStartedActivityForResult();
		// Robolectric does not launch the started activity, so PlanActivity is built by hand from
		// the intent the menu sent.
		plan = Robolectric.buildActivity(PlanActivity.class, toPlan.intent).setup().get();
		idle();
		return plan;
	}

	private CustomViewPager pager() {
		return (CustomViewPager) plan.findViewById(R.id.ViewPager);
	}

	private ViewGroup page() {
		// The pager keeps neighbouring pages as children too. The visible page is the child whose
		// TAG_POSITION tag equals the current item, boxed so equals() works against the boxed tag.
		// The result is null if that page is not laid out.
		for (int i = 0; i < pager().getChildCount(); i++)
			if (Integer.valueOf(pager().getCurrentItem()).equals(pager().getChildAt(i).getTag(R.id.TAG_POSITION)))
				return (ViewGroup) pager().getChildAt(i);
		return null;
	}

	private ListView list() {
		// The list is the page layout's fourth child, so this depends on the child order of that
		// layout.
		return (ListView) page().getChildAt(3);
	}

	private AlvoVioMultiAdapter adapter() {
		return (AlvoVioMultiAdapter) list().getAdapter();
	}

	private View row(int position) {
		// Builds a fresh row without a convertView. Listeners bound by the adapter still work on
		// it even though it is not attached to the list.
		return adapter().getView(position, null, list());
	}

	private static void touch(View v, int action) {
		// The touch lands at (0, 0), with equal down and event times and no meta state.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 0, 0, 0));
	}

	private static void touch(View v, int action, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 0, y, 0));
	}

	/** Long-clicks a list row and picks a row of the item menu. */
	private void itemMenu(int position, int menuRow) {
		// Calls the long-click listener directly, then picks menuRow by its index in the latest
		// dialog's item list.
		list().getOnItemLongClickListener().onItemLongClick(list(), row(position), position, 0);
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(menuRow);
		idle();
	}

	@Test
	public void browseByModeAsListOrTablePageJumpAndSort() {
		insert("Today", at(2024, 2, 5, 9), at(2024, 2, 5, 10), 1, 1);
		insert("Tomorrow", at(2024, 2, 6, 9), at(2024, 2, 6, 10), 1, 1);
		open(0, 0);
		// The pager index comes from the focus through cal2index. A clone is passed so the shared
		// focus Calendar itself is not handed to the call.
		assertEquals(CalculUtils.cal2index((Calendar) CalculUtils.getCALENDAR_FOCUS().clone()), pager().getCurrentItem());
		assertEquals("Today", adapter().getItem(0).getTitle());
		// The day page lists only 5 March, so "Tomorrow" is left out.
		assertEquals(1, adapter().getCount());

		// Passing false changes the page at once without animation. The idle then lets the page
		// change move the focus one day, from 5 to 6.
		pager().setCurrentItem(pager().getCurrentItem() + 1, false);
		idle();
		assertEquals(6, CalculUtils.getCALENDAR_FOCUS().get(Calendar.DATE));
		assertEquals("Tomorrow", adapter().getItem(0).getTitle());

		plan.findViewById(R.id.plan_week_btn).performClick();
		idle();
		assertEquals(CalculUtils.cal2indexWeek((Calendar) CalculUtils.getCALENDAR_FOCUS().clone()), pager().getCurrentItem());
		// 5 and 6 March 2024 are a Tuesday and a Wednesday, so the week page holds both plans
		// whichever weekday starts the week.
		assertEquals(2, adapter().getCount());
		assertEquals("1", new FileManager(app).getSettingFile("Plan_Mode_Day"));

		// The view button switches to the table view, where MODE_VIEW is 1, before the month
		// button changes the paging period.
		plan.findViewById(R.id.plan_view_btn).performClick();
		plan.findViewById(R.id.plan_month_btn).performClick();
		idle();
		assertEquals(1, CalculUtils.MODE_VIEW);
		assertEquals(CalculUtils.cal2indexMonth((Calendar) CalculUtils.getCALENDAR_FOCUS().clone()), pager().getCurrentItem());
		assertEquals(1, page().getTag(R.id.TAG_MODE));

		// The date header opens the date picker; its year field moves the pages to that year.
		touch(page().findViewById(R.id.date_text_layout), MotionEvent.ACTION_DOWN);
		// Both DOWN and UP are sent. The date header opens the picker only on the full press.
		touch(page().findViewById(R.id.date_text_layout), MotionEvent.ACTION_UP);
		idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		((EditText) picker.findViewById(R.id.year_text)).setText("2025");
		picker.findViewById(R.id.positiveButton).performClick();
		idle();
		assertEquals(2025, CalculUtils.getCALENDAR_FOCUS().get(Calendar.YEAR));
		assertEquals(CalculUtils.cal2indexMonth((Calendar) CalculUtils.getCALENDAR_FOCUS().clone()), pager().getCurrentItem());

		plan.findViewById(R.id.top_sort_btn).performClick();
		// The sort button opens a list dialog. Picking its third entry saves that index, 2, as the
		// default sort.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("2", new FileManager(app).getSettingFile("default_sort_position"));
	}

	@Test
	public void openPlanInViewerAndSwipeThatDaysPlans() {
		insert("First", at(2024, 2, 5, 9), at(2024, 2, 5, 10), 1, 1);
		insert("Second", at(2024, 2, 5, 11), at(2024, 2, 5, 12), 1, 1);
		insert("Other day", at(2024, 2, 7, 11), at(2024, 2, 7, 12), 1, 1);
		open(0, 0);
		// Row 1 is "Second". Clicking it starts the viewer for result with request code 28.
		list().getOnItemClickListener().onItemClick(list(), row(1), 1, 0);
		idle();
		ShadowActivity.IntentForResult started = shadowOf(plan).getNextStartedActivityForResult();
		assertEquals(ViewerActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(28, started.requestCode);

		ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, started.intent).setup().get();
		idle();
		CustomViewPager pages = (CustomViewPager) viewer.findViewById(R.id.viewer_viewPager);
		// The viewer pages hold only the plans of the clicked plan's day, two of them here, and it
		// opens on the clicked one.
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals(1, pages.getCurrentItem());
		pages.setCurrentItem(0, false);
		// The page text is 1-based, in the form position/total.
		assertEquals("1/2", ((TextView) viewer.findViewById(R.id.viewer_page_text)).getText().toString());
	}

	@Test
	public void setStatusAndLevelFromTheList() {
		String guid = insert("Work", at(2024, 2, 5, 9), at(2024, 2, 5, 10), 1, 1);
		open(0, 0);
		View row = row(0);
		// Lifting a finger on the status area shows the selector, as the adapter's visibility flag
		// confirms.
		touch(row.findViewById(R.id.listItem_status_layout), MotionEvent.ACTION_UP);
		assertTrue(adapter().getStatus_select_layout_visible_state());
		// Choosing processing stores Status 2 and stamps RStartDate with a positive time.
		touch(row.findViewById(R.id.listItem_status_select_processing), MotionEvent.ACTION_UP);
		assertEquals("2", read(guid, "Status"));
		assertTrue(Long.parseLong(read(guid, "RStartDate")) > 0);

		// A fresh row is built from the adapter before each later touch. Complete stores Status 3
		// and stamps REndDate.
		touch(row(0).findViewById(R.id.listItem_status_select_complete), MotionEvent.ACTION_UP);
		assertEquals("3", read(guid, "Status"));
		assertTrue(Long.parseLong(read(guid, "REndDate")) > 0);

		// Level choice B stores Level 2.
		touch(row(0).findViewById(R.id.listItem_level_select_B), MotionEvent.ACTION_UP);
		assertEquals("2", read(guid, "Level"));
	}

	/** The box of a plan in the shown day table, found by its title. */
	private TextView box(String title) {
		// Searches the day table's children for a TextView whose text equals the title exactly,
		// and returns null when none matches.
		ViewGroup grid = (ViewGroup) page().findViewById(R.id.table_day_rellayout);
		for (int i = 0; i < grid.getChildCount(); i++)
			if (grid.getChildAt(i) instanceof TextView && title.equals(((TextView) grid.getChildAt(i)).getText().toString()))
				return (TextView) grid.getChildAt(i);
		return null;
	}

	@Test
	public void dragABoxInTheDayTableAndMultiDayRefused() {
		// "Night" runs from 22:00 on the 5th to 02:00 on the 6th, so it spans midnight.
		String guid = insert("Meeting", at(2024, 2, 5, 9), at(2024, 2, 5, 10), 1, 1);
		String night = insert("Night", at(2024, 2, 5, 22), at(2024, 2, 6, 2), 1, 1);
		open(0, 1);
		// Touch coordinates are in pixels, so distances in dp are scaled by the display density.
		float density = app.getResources().getDisplayMetrics().density;

		box("Night").performLongClick();
		// The long click on the multi-day box leaves drag mode off and shows the refusal toast
		// instead.
		assertFalse(CalculUtils.DragAndDropMode);
		assertEquals(app.getString(R.string.st_toast_cannot_dragndrop), ShadowToast.getTextOfLatestToast());

		box("Meeting").performLongClick();
		assertTrue(CalculUtils.DragAndDropMode);
		View scroll = page().findViewById(R.id.table_day_scroll);
		touch(scroll, MotionEvent.ACTION_MOVE, 500 * density);   // 20 half-hour rows down: 10:00
		touch(scroll, MotionEvent.ACTION_UP, 500 * density);
		// The adjust-time control commits the drop. Meeting keeps its one-hour length, 10:00 to
		// 11:00, and Night stays unchanged.
		page().findViewById(R.id.table_adjust_time_layout).performClick();
		idle();
		assertEquals(String.valueOf(at(2024, 2, 5, 10)), read(guid, "StartDate"));
		assertEquals(String.valueOf(at(2024, 2, 5, 11)), read(guid, "EndDate"));
		assertEquals(String.valueOf(at(2024, 2, 5, 22)), read(night, "StartDate"));
	}

	@Test
	public void moveSelectedPlansToAnotherDateAndDeleteThem() {
		String a = insert("A", at(2024, 2, 5, 9), at(2024, 2, 5, 10), 1, 1);
		String b = insert("B", at(2024, 2, 5, 11), at(2024, 2, 5, 12), 1, 1);
		open(0, 0);
		// Menu item 0 turns on select mode. Clicking delete_all_layout then puts both plans in the
		// selection, as the GUID extra shows.
		plan.onOptionsItemSelected(new RoboMenuItem(0));
		assertTrue(CalculUtils.isSelectMode);
		page().findViewById(R.id.delete_all_layout).performClick();
		// Menu item 2 starts ChangedateActivity with the selected GUIDs.
		plan.onOptionsItemSelected(new RoboMenuItem(2));
		ShadowActivity.IntentForResult started = shadowOf(plan).getNextStartedActivityForResult();
		assertEquals(ChangedateActivity.class.getName(), started.intent.getComponent().getClassName());
		assertTrue(Arrays.asList(started.intent.getStringArrayExtra("GUID")).containsAll(Arrays.asList(a, b)));
		// An OK result from the date change ends select mode.
		shadowOf(plan).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertFalse(CalculUtils.isSelectMode);

		plan.onOptionsItemSelected(new RoboMenuItem(0));
		// With select mode back on, clicking row 0 selects A alone. Menu item 1 then asks for
		// confirmation, and the positive button deletes it.
		list().getOnItemClickListener().onItemClick(list(), row(0), 0, 0);
		plan.onOptionsItemSelected(new RoboMenuItem(1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// read() gives null because the deleted row no longer exists.
		assertNull(read(a, "Title"));
		assertEquals("B", read(b, "Title"));
		assertFalse(CalculUtils.isSelectMode);
	}

	@Test
	public void groupIntoNewProjectLeaveItAndAddRelatedPlans() {
		String guid = insert("Task", at(2024, 2, 5, 9), at(2024, 2, 5, 10), 1, 1);
		open(0, 0);
		// Entry 5 opens the project choice, whose first item creates a new project through
		// RegisterSimple in MODE 5.
		itemMenu(0, 5);   // Add to a project
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // New project
		idle();
		ShadowActivity.IntentForResult started = shadowOf(plan).getNextStartedActivityForResult();
		assertEquals(RegisterSimple.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(5, started.intent.getIntExtra("MODE", 0));
		// The P_GUID returned by RegisterSimple is written into the plan's PGUID column.
		shadowOf(plan).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("P_GUID", "project-1"));
		idle();
		assertEquals("project-1", read(guid, "PGUID"));

		// Entry 3 starts RegisterActivity for a related plan, passing RELATION true and the plan's
		// project GUID.
		itemMenu(0, 3);   // Add a related plan
		Intent relation = shadowOf(plan).getNextStartedActivityForResult().intent;
		assertEquals(RegisterActivity.class.getName(), relation.getComponent().getClassName());
		assertTrue(relation.getBooleanExtra("RELATION", false));
		assertEquals("project-1", relation.getStringExtra("PGUID"));

		// The same entry 5 now leaves the project because the plan already belongs to one, so
		// PGUID is cleared.
		itemMenu(0, 5);   // Leave the project
		assertNull(read(guid, "PGUID"));
	}

	@Test
	public void removeThePlansTimeAndChangeItsKind() {
		String guid = insert("Call", at(2024, 2, 5, 9), at(2024, 2, 5, 10), 1, 1);
		open(0, 0);
		// Entry 4 removes the time. SetTime becomes 0 and the start moves to the day's last
		// second: 23:00 plus 59 minutes plus 59 seconds, 5 March 23:59:59 UTC.
		itemMenu(0, 4);
		assertEquals("0", read(guid, "SetTime"));
		assertEquals(String.valueOf(at(2024, 2, 5, 23) + 59 * 60000 + 59000), read(guid, "StartDate"));
		// Entries 7 and 8 set Category to 3 and 4, the values the next test gives an anniversary
		// and a holiday.
		itemMenu(0, 7);
		assertEquals("3", read(guid, "Category"));
		itemMenu(0, 8);
		assertEquals("4", read(guid, "Category"));
	}

	@Test
	public void anniversariesAndHolidaysOfADateWithLunarDate() {
		new FileManager(app).setSettingFile("Resister_Item_Lunar_Calendar", "item_on");
		// Untimed category-3 and category-4 rows on the focus day. insert() has no Lunar column,
		// so the lunar flag is set on Birthday by a separate update.
		String birthday = insert("Birthday", at(2024, 2, 5, 23), at(2024, 2, 5, 23), 0, 3);
		insert("Festival", at(2024, 2, 5, 23), at(2024, 2, 5, 23), 0, 4);
		ContentValues lunar = new ContentValues();
		lunar.put("Lunar", 1);
		DBAdapter db = new DBAdapter(app, DBAdapter.m_PlannerDB).open();
		db.update("Activity", lunar, "GUIDKey= ?", birthday);
		db.close();
		open(0, 0);
		TextView anniversary = (TextView) page().findViewById(R.id.anniversary_layout);
		// a lunar anniversary's line: the title, then its lunar date (5 March 2024 is the lunar 1/25)
		assertTrue(anniversary.getText().toString().contains("Birthday Lunar 1/25"));
		assertEquals(0xFFD43333, ((TextView) page().findViewById(R.id.date_text)).getCurrentTextColor());
		// With the lunar setting on, the page shows a non-empty lunar date.
		assertEquals(View.VISIBLE, page().findViewById(R.id.lunardate_text).getVisibility());
		assertFalse(((TextView) page().findViewById(R.id.lunardate_text)).getText().toString().isEmpty());

		// A full press on the anniversary line opens a dialog listing both of the day's entries.
		touch(anniversary, MotionEvent.ACTION_DOWN);
		touch(anniversary, MotionEvent.ACTION_UP);
		idle();
		String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(shown.contains("Birthday") && shown.contains("Festival"));
	}

	@Test
	public void pageTurnsMoveTheFocusByPeriodKeepingWeekdayAndHour() {
		// Week paging. One page forward moves the focus seven days, from 5 to 12 March, and keeps
		// 10:00.
		open(1, 0);
		pager().setCurrentItem(pager().getCurrentItem() + 1, false);
		idle();
		assertEquals(at(2024, 2, 12, 10), CalculUtils.getCALENDAR_FOCUS().getTimeInMillis());
		plan.findViewById(R.id.plan_month_btn).performClick();
		idle();
		assertEquals(CalculUtils.cal2indexMonth((Calendar) CalculUtils.getCALENDAR_FOCUS().clone()), pager().getCurrentItem());
		// In month paging, two pages back moves the focus from 12 March to 12 January, keeping the
		// day of the month and the hour.
		pager().setCurrentItem(pager().getCurrentItem() - 2, false);
		idle();
		assertEquals(at(2024, 0, 12, 10), CalculUtils.getCALENDAR_FOCUS().getTimeInMillis());
	}

	@Test
	public void resultIsOkOnlyWithTheViewersMoveProjectWhichTheMenuOpens() {
		open(0, 0);
		// The menu starts the plan screen with request code 19.
		assertEquals(19, toPlan.requestCode);
		// The top-left button finishes the screen with RESULT_CANCELED.
		plan.findViewById(R.id.top_left_btn).performClick();
		assertTrue(plan.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(plan).getResultCode());

		plan = Robolectric.buildActivity(PlanActivity.class, toPlan.intent).setup().get();
		Intent viewer = new Intent(app, ViewerActivity.class);
		// A viewer result without MOVEPROJECT leaves the screen open. With it, the screen finishes
		// with RESULT_OK.
		plan.startActivityForResult(viewer, 28);
		shadowOf(plan).receiveResult(viewer, Activity.RESULT_OK, new Intent());
		assertFalse(plan.isFinishing());
		plan.startActivityForResult(viewer, 28);
		shadowOf(plan).receiveResult(viewer, Activity.RESULT_OK, new Intent().putExtra("MOVEPROJECT", "p1"));
		assertTrue(plan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(plan).getResultCode());

		// The menu takes that result and starts ProjectActivity, passing the same MOVEPROJECT
		// value.
		shadowOf(menu).receiveResult(toPlan.intent, Activity.RESULT_OK, shadowOf(plan).getResultIntent());
		Intent project = shadowOf(menu).getNextStartedActivity();
		assertEquals(ProjectActivity.class.getName(), project.getComponent().getClassName());
		assertEquals("p1", project.getStringExtra("MOVEPROJECT"));
	}
}

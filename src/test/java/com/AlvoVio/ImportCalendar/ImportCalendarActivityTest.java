/*
 * Drives calendar import end to end. Before each test a calendar provider is registered under the
 * "com.android.calendar" authority and given two calendars. Each test then adds events, reaches
 * the screen from the main menu and works its buttons, dialogs and services. Results are read back
 * from the planner database's Activity table, where copied rows carry their calendar's name as
 * PGUID and are ordered by StartDate. The import-now path waits for a toast, and the auto path
 * waits for the alarm it schedules. The third test calls GoogleCalendarDB.threadcopyCal directly
 * to check recurrence expansion and repeated copies.
 */
package com.AlvoVio.ImportCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.AlvoVio.Calendar.LunarDate;
import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.DBAdapter.GoogleCalendarDB;
import com.AlvoVio.MainMenuActivity;
import com.AlvoVio.MainMenuActivityTest;
import com.AlvoVio.R;
import com.AlvoVio.Utils.FileManager;
import com.AlvoVio.Widget.UpdateWidget_4x1;
import com.android.providers.calendar.CalendarProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Calendar import from the main menu: import the chosen calendars now, and auto-import at the
 * set times through the alarm, its receiver and ImportCalendarAuto. The device's calendars are
 * the host's, served by the stand-in provider; the rules of the copy run through GoogleCalendarDB.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportCalendarActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Row id of the "Work" calendar, which each test fills with events.
	 */
	private long work;

	@Before
	public void deviceCalendars() {
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		work = calendar("Work");
		long home = calendar("Home");
		// The gym event in Home is the control case: imports that choose only Work must leave no
		// Home rows.
		event(home, "h1", "1", "gym", at(2024, 3, 5, 18), 3600000, null, 0, 0);
	}

	@Test
	public void importChosenCalendarsNow() throws Exception {
		long start = at(2024, 3, 5, 10);
		event(work, "e1", "1", "meeting", start, 3600000, null, 0, 0);
		Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		day.clear();
		// Calendar months count from 0, so (2024, 2, 6) is 6 March at UTC midnight, which fits the
		// UTC zone the event helper gives all-day events.
		day.set(2024, 2, 6);
		event(work, "e2", "1", "holiday", day.getTimeInMillis(), 86400000, null, 1, 0);
		// Daily with COUNT=3 from 11 March 09:00 gives 11, 12 and 13 March, one row each.
		event(work, "e3", "1", "standup", at(2024, 3, 11, 9), 0, "FREQ=DAILY;COUNT=3", 0, 0);
		// The last argument sets setLunar, so this yearly series of two becomes 20 March 2024 plus
		// the solar date of the same lunar day a year later, which lunarNextYear works out.
		event(work, "e4", "1", "memorial", at(2024, 3, 20, 9), 0, "FREQ=YEARLY;COUNT=2", 0, 1);

		ImportCalendarActivity screen = openScreen();
		screen.findViewById(R.id.import_btn).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is the first calendar the dialog lists, here Work.
		shadowOf(choose).clickOnItem(0); // Work; Home stays unchosen
		choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The copy finishes off the main thread, so this polls up to 200 times, each with a 20 ms
		// sleep and 50 ms of looper time, until the completion toast appears.
		for (int i = 0; i < 200 && !app.getString(R.string.st_toast_complete_import).equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(20);
			MainMenuActivityTest.idle(50);
		}

		assertEquals(app.getString(R.string.st_toast_complete_import), ShadowToast.getTextOfLatestToast());
		// The chosen calendar names are saved under "ImportCalendar".
		assertEquals("Work", new FileManager(app).getSettingFile("ImportCalendar"));
		// Expected rows in StartDate order: the timed meeting, the all-day holiday as end() gives
		// it for 6 March, three standups and two memorial dates.
		assertEquals(List.of(start, end(2024, 3, 6), at(2024, 3, 11, 9), at(2024, 3, 12, 9), at(2024, 3, 13, 9),
				at(2024, 3, 20, 9), lunarNextYear(at(2024, 3, 20, 9))), starts("Work"));
		assertEquals(0, starts("Home").size());
		// A successful import also starts the 4x1 widget's update service.
		assertTrue(startedServices().contains(UpdateWidget_4x1.class.getName()));

		// a rule the copy cannot read rolls it all back, and the screen says it failed
		event(work, "e5", "1", "retro", at(2024, 3, 25, 9), 0, "FREQ=DAILY;COUNT=", 0, 0);
		// Clearing the earlier toast lets the loop below wait for the toast of this run only.
		ShadowToast.reset();
		screen.findViewById(R.id.import_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(20);
			MainMenuActivityTest.idle(50);
		}
		assertEquals(app.getString(R.string.st_toast_error), ShadowToast.getTextOfLatestToast());
		// The count stays at the seven rows of the first import.
		assertEquals(7, starts("Work").size());
	}

	@Test
	public void autoImportAtTheSetTimes() throws Exception {
		event(work, "e1", "1", "meeting", at(2024, 3, 5, 10), 3600000, null, 0, 0);
		new FileManager(app).setSettingFile("ImportCalendar", "work");
		ImportCalendarActivity screen = openScreen();

		// Turning auto import on opens the time picker for the first slot at once.
		screen.findViewById(R.id.autoimport_set_btn).performClick(); // on: asks for the first time
		pick(7, 30);
		screen.findViewById(R.id.autoimport_time2_add).performClick();
		pick(20, 0);
		screen.findViewById(R.id.autoimport_time3_add).performClick();
		pick(12, 0);
		// Deleting slot 2 (20:00) moves slot 3's 12:00 into it, which leaves two times and hides
		// the fourth row.
		screen.findViewById(R.id.autoimport_time2_delete).performClick(); // 12:00 moves up
		assertEquals(View.GONE, screen.findViewById(R.id.autoimport_time4_layout).getVisibility());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Changing the times starts ImportCalendarService. Running its start command by hand here
		// is what puts the alarms in place for the checks below.
		assertTrue(startedServices().contains(ImportCalendarService.class.getName()));
		Robolectric.buildService(ImportCalendarService.class).create().startCommand(0, 1);

		List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
		// One repeating alarm for each set time.
		assertEquals(2, set.size());
		List<String> times = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm a : set) {
			// Each alarm repeats every 24 hours: 24 × 60 × 60 × 1000 = 86,400,000 ms.
			assertEquals(24 * 60 * 60 * 1000L, a.getIntervalMs());
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(a.getTriggerAtMs());
			times.add(c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
		}
		// Minutes are not zero-padded, so 12:00 reads "12:0".
		assertTrue(times.containsAll(List.of("7:30", "12:0")));

		// Firing one alarm leads to ImportCalendarAuto being started. The test then creates that
		// service and runs it with the Intent it was given.
		alarms.fireAlarm(set.get(0));
		MainMenuActivityTest.idle(100);
		Intent auto = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ImportCalendarAuto.class.getName(), auto.getComponent().getClassName());
		Robolectric.buildService(ImportCalendarAuto.class, auto).create().startCommand(0, 1);
		// The auto import copies on a worker thread, so this waits up to about 4 s for the first
		// Work row.
		for (int i = 0; i < 200 && starts("Work").isEmpty(); i++)
			Thread.sleep(20);
		assertEquals(List.of(at(2024, 3, 5, 10)), starts("Work"));

		// A second press on the set button turns the feature off.
		screen.findViewById(R.id.autoimport_set_btn).performClick(); // off cancels the alarms
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals("OFF", new FileManager(app).getSettingFile("ImportCalendarAutoSet"));
	}

	@Test
	public void recurrenceExpandedAndEventImportedTwiceKeptOnce() {
		// Mondays and Wednesdays from Monday 4 March up to 13 March
		event(work, "w1", "1", "class", at(2024, 3, 4, 10), 0, "FREQ=WEEKLY;BYDAY=MO,WE;UNTIL=20240313T235959Z", 0, 0);
		// without BYDAY a weekly series keeps its start's weekday
		event(work, "w2", "1", "choir", at(2024, 3, 15, 19), 0, "FREQ=WEEKLY;COUNT=2", 0, 0);
		// The values for o1 are kept so they can be changed and written back below, which acts as
		// an edit made on the device.
		ContentValues once = event(work, "o1", "5", "lunch", at(2024, 3, 8, 12), 3600000, null, 0, 0);
		GoogleCalendarDB calendars = new GoogleCalendarDB(app);
		// The first flag selects the first calendar (Work) and the second leaves out Home. Running
		// the copy twice in a row must still leave each occurrence once, with choir on 15 and 22
		// March from its start's weekday.
		calendars.threadcopyCal(new boolean[] { true, false });
		calendars.threadcopyCal(new boolean[] { true, false });
		assertEquals(List.of(at(2024, 3, 4, 10), at(2024, 3, 6, 10), at(2024, 3, 8, 12), at(2024, 3, 11, 10),
				at(2024, 3, 13, 10), at(2024, 3, 15, 19), at(2024, 3, 22, 19)), starts("Work"));

		// changed on the device: its row is replaced, still once
		once.put("sync_data5", "6");
		once.put("dtstart", at(2024, 3, 9, 12));
		once.put("dtend", at(2024, 3, 9, 13));
		app.getContentResolver().update(Uri.parse("content://com.android.calendar/events"), once, "_sync_id= ? ",
				new String[] { "o1" });
		// The lunch row moves from 8 to 9 March and no row for the old date remains, so the
		// earlier row was replaced rather than added to.
		calendars.threadcopyCal(new boolean[] { true, false });
		assertEquals(List.of(at(2024, 3, 4, 10), at(2024, 3, 6, 10), at(2024, 3, 9, 12), at(2024, 3, 11, 10),
				at(2024, 3, 13, 10), at(2024, 3, 15, 19), at(2024, 3, 22, 19)), starts("Work"));
	}

	/**
	 * Reaches the screen the way a user does: the launcher Intent, 2 s of looper time for the
	 * intro, then a tap on the main menu's import icon.
	 */
	private ImportCalendarActivity openScreen() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, launch).setup().get();
		MainMenuActivityTest.idle(2000);
		return MainMenuActivityTest.open(ImportCalendarActivity.class, MainMenuActivityTest.tap(menu, R.id.main_importcalendar));
	}

	/**
	 * Types the hour and minute as unpadded text into the latest dialog and presses its positive
	 * button.
	 */
	private static void pick(int hour, int minute) {
		Dialog picker = ShadowDialog.getLatestDialog();
		((EditText) picker.findViewById(R.id.hour_text)).setText(String.valueOf(hour));
		((EditText) picker.findViewById(R.id.minute_text)).setText(String.valueOf(minute));
		picker.findViewById(R.id.positiveButton).performClick();
	}

	/** The services started since the last call, by class name. */
	private static List<String> startedServices() {
		List<String> names = new ArrayList<>();
		// Drains the shadow's queue, so a second call returns only services started after the
		// first call.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			names.add(i.getComponent().getClassName());
		return names;
	}

	private long calendar(String name) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		v.put("calendar_displayName", name);
		// The Uri returned by the insert ends with the new row id.
		return Long.parseLong(app.getContentResolver().insert(Uri.parse("content://com.android.calendar/calendars"), v)
				.getLastPathSegment());
	}

	/** A timed event has a length; a recurring one a duration instead, as the provider keeps them. */
	private ContentValues event(long cal, String syncId, String syncTime, String title, long start, long length,
			String rrule, int allDay, int lunar) {
		ContentValues v = new ContentValues();
		v.put("calendar_id", cal);
		v.put("title", title);
		v.put("dtstart", start);
		// With no rrule, dtend is start plus length. With any rule, a one-hour duration "P3600S"
		// is used and length is ignored, so recurring events passed a length of 0 still last an
		// hour.
		if (rrule == null)
			v.put("dtend", start + length);
		else
			v.put("duration", "P3600S");
		v.put("rrule", rrule);
		v.put("allDay", allDay);
		// All-day events get the UTC zone, which matches the UTC midnight the caller builds for
		// them; other events use the JVM's default zone.
		v.put("eventTimezone", allDay == 1 ? "UTC" : TimeZone.getDefault().getID());
		v.put("_sync_id", syncId);
		v.put("sync_data5", syncTime);
		v.put("setLunar", lunar);
		app.getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), v);
		// The values are returned so that a test can change them and update the same event.
		return v;
	}

	/**
	 * Local-time millis for a date with a 1-based month. clear() zeroes every field that set()
	 * does not fill, so at(2024, 3, 5, 10) is 5 March 2024 10:00:00.000 local time.
	 */
	private static long at(int y, int m, int d, int hour) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, d, hour, 0);
		return c.getTimeInMillis();
	}

	/** An all-day day is kept as its last second. */
	private static long end(int y, int m, int d) {
		// 23:00 plus 59 min 59 s (3,599,000 ms) gives 23:59:59.
		return at(y, m, d, 23) + (59 * 60 + 59) * 1000;
	}

	private static long lunarNextYear(long solar) {
		// Converts to the lunar date, adds one to its year while keeping month, day and the isLeaf
		// flag, converts back, and sets the hour to 9 to match the series' time of day.
		LunarDate l = LunarDate.toLunarDate(new java.util.Date(solar));
		Calendar c = Calendar.getInstance();
		c.setTime(new LunarDate(l.getYear() + 1, l.getMonth(), l.getDay(), l.isLeaf()).toSolarDate());
		c.set(Calendar.HOUR_OF_DAY, 9);
		return c.getTimeInMillis();
	}

	private List<Long> starts(String calendar) {
		DBAdapter db = new DBAdapter(app, DBAdapter.m_PlannerDB);
		db.open();
		// Selects the rows whose PGUID is the calendar name, ordered by StartDate so that the
		// lists compare in time order.
		Cursor c = db.selectAll("Activity", "PGUID= ? ", new String[] { calendar }, null, null, "StartDate");
		List<Long> starts = new ArrayList<>();
		while (c.moveToNext())
			starts.add(c.getLong(c.getColumnIndex("StartDate")));
		c.close();
		db.close();
		return starts;
	}
}

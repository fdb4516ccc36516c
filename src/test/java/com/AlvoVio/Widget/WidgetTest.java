/*
 * Tests the home-screen widgets of eight providers against Robolectric's AppWidgetManager. setUp
 * swaps the manager's service for a proxy that turns updateAppWidgetProvider into updateAppWidget
 * for each created id, so views pushed per provider reach the shadow's inflated views. widget
 * creates a widget and then calls runServices, which runs each UpdateWidget_ service the app
 * started until the queue is empty. click performs a view click and runs services again, because
 * the widgets' PendingIntents start those services. Rows are written straight into the Activity
 * table, and text and texts read back what a widget shows.
 */
package com.AlvoVio.Widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.G9Activity;
import com.AlvoVio.MainMenuActivity;
import com.AlvoVio.PlanActivity;
import com.AlvoVio.R;
import com.AlvoVio.Register.RegisterActivity;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FileManager;
import com.AlvoVio.Utils.FunctionUtils;
import com.android.internal.appwidget.IAppWidgetService;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The widgets on Robolectric's AppWidgetManager as the launcher's host: each widget is created
 * from its provider and layout, the UpdateWidget_* services the app starts are run, and clicks
 * go through the PendingIntents the services bound.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	/**
	 * Set anew in setUp for each test.
	 */
	private Application app;
	private AppWidgetManager awm;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		awm = AppWidgetManager.getInstance(app);
		// The host's side of updateAppWidget(ComponentName, views): every widget of that provider
		// gets the views.
		ReflectionHelpers.setField(awm, "mService", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IAppWidgetService.class }, (proxy, m, a) -> {
					// Only updateAppWidgetProvider is acted on; any other call on the proxied
					// service does nothing and returns null.
					if (m.getName().equals("updateAppWidgetProvider"))
						for (int id : awm.getAppWidgetIds((ComponentName) a[0]))
							awm.updateAppWidget(id, (RemoteViews) a[1]);
					return null;
				}));
		// The offsets are statics of the providers and outlive a test.
		MySimpleWidget_4x1.adddate = MySimpleWidget_4x4.adddate = MySimpleWidget_4x4_Week.adddate = 0;
	}

	/**
	 * Idles first so work that starts services has happened, then takes started services one at a
	 * time, building and starting only UpdateWidget_ ones and dropping the rest. It idles after
	 * each, because a service can post work or start further services, which the same loop then
	 * picks up.
	 */
	private void runServices() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			String name = i.getComponent().getClassName();
			if (!name.contains("UpdateWidget_")) continue;
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
				// One fresh service instance per Intent: create, then a single start with flags 0
				// and start id 1.
				Robolectric.buildService(cls, i).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				// An unknown class name becomes a test failure rather than being skipped.
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private int widget(Class<? extends AppWidgetProvider> provider, int layout) {
		// createWidget inflates the layout and calls the provider's onUpdate for the new id; the
		// services that starts are run at once, so the widget shows content before any assertion.
		int id = shadowOf(awm).createWidget(provider, layout);
		runServices();
		return id;
	}

	private View view(int widget, String name) {
		// Looks the id up by resource name, so ids across the eight layouts can be built as
		// strings such as "widget_monthdate_tv_4x4_" + cell; a missing view fails with that name
		// as message.
		View v = shadowOf(awm).getViewFor(widget).findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
		assertNotNull(name, v);
		return v;
	}

	private String text(int widget, String name) {
		return ((TextView) view(widget, name)).getText().toString();
	}

	private void click(int widget, String name) {
		view(widget, name).performClick();
		runServices();
	}

	/**
	 * Joins every TextView's text depth first, each followed by "|", so contains checks can cover
	 * all rows of a layout at once.
	 */
	private static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	/** An Activity row: category 1 is a plan, 3 an anniversary; noon of day plus hour. */
	private void item(String title, Calendar day, int hour, int category) {
		Calendar c = (Calendar) day.clone();
		// hour is an offset from noon: -12 lands at 00:00 and -6 to -1 give rows from 06:00 to
		// 11:00 in order; each row lasts 1,800,000 ms, that is 30 minutes.
		c.set(Calendar.HOUR_OF_DAY, 12 + hour);
		c.set(Calendar.MINUTE, 0);
		ContentValues v = new ContentValues();
		// A random key per row, so the same title can be inserted in any number of tests without a
		// key clash.
		v.put("GUIDKey", UUID.randomUUID().toString());
		v.put("Title", title);
		v.put("Category", category);
		v.put("StartDate", c.getTimeInMillis());
		v.put("EndDate", c.getTimeInMillis() + 1800000L);
		v.put("SetTime", 0);
		DBAdapter db = new DBAdapter(app, DBAdapter.m_PlannerDB);
		db.open();
		db.insert_fixGuid("Activity", null, v);
		db.close();
	}

	/**
	 * Month and day as four digits with Locale.US, the form of the widgets' date titles; the 7th
	 * of the third month gives "0307".
	 */
	private static String mmdd(Calendar c) {
		return new SimpleDateFormat("MMdd", Locale.US).format(c.getTime());
	}

	@Test
	public void agendaShowsPlansAndAnniversariesAndRefreshesAfterSaveAndAtMidnight() throws Exception {
		// Providers and layouts are paired by index, and ids[i] holds the widget of providers[i].
		Class<?>[] providers = { MySimpleWidget_4x1.class, MySimpleWidget_4x2.class, MySimpleWidget_5x1.class,
				MySimpleWidget_5x2.class, MySimpleWidget_4x4.class, MySimpleWidget_5x5.class,
				MySimpleWidget_4x4_Week.class, MySimpleWidget_5x5_Week.class };
		int[] layouts = { R.layout.simple_widget_layout_4x1, R.layout.simple_widget_layout_4x2,
				R.layout.simple_widget_layout_5x1, R.layout.simple_widget_layout_5x2, R.layout.simple_widget_layout_4x4,
				R.layout.simple_widget_layout_5x5, R.layout.simple_widget_layout_4x4_week,
				R.layout.simple_widget_layout_5x5_week };
		int[] ids = new int[8];
		for (int i = 0; i < 8; i++) {
			@SuppressWarnings("unchecked")
			Class<? extends AppWidgetProvider> p = (Class<? extends AppWidgetProvider>) providers[i];
			ids[i] = widget(p, layouts[i]);
		}
		Calendar today = Calendar.getInstance();
		// Right after creation the 4x1 shows today's date and an empty first row, as no rows exist
		// yet.
		assertEquals(mmdd(today), text(ids[0], "widget_title_date_tv_4x1_0"));
		assertEquals("", text(ids[0], "widget_content_title_tv_4x1_0_0"));

		// A save ends in WidgetUpdate, which redraws all eight.
		item("Dentist", today, 0, 1);
		// At offset -12 the anniversary starts at 00:00, before the noon plan.
		item("Mom birthday", today, -12, 3);
		new FunctionUtils(app, null).WidgetUpdate();
		runServices();
		for (int i = 0; i < 8; i++)
			assertTrue(providers[i].getSimpleName(), texts(shadowOf(awm).getViewFor(ids[i])).contains("Dentist"));
		// The anniversary heads the day's rows; on the month grid it is the day's note.
		assertEquals("Mom birthday", text(ids[0], "widget_content_title_tv_4x1_0_0"));
		assertEquals("Dentist", text(ids[0], "widget_content_title_tv_4x1_0_1"));
		Calendar first = (Calendar) today.clone();
		first.set(Calendar.DATE, 1);
		// The grid begins with the weekdays before the 1st: DAY_OF_WEEK of the 1st minus 1 of them
		// (0 when the 1st is a Sunday), plus today's date minus 1; a month starting on a Wednesday
		// (4), viewed on the 10th, gives 3 + 9 = 12.
		int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + today.get(Calendar.DATE) - 1;
		assertEquals(String.valueOf(today.get(Calendar.DATE)), text(ids[4], "widget_monthdate_tv_4x4_" + cell));
		assertEquals("Dentist", text(ids[4], "widget_monthcontents_tv_4x4_1_" + cell));
		// The anniversary's note text in the month cell ends with a space.
		assertEquals("Mom birthday ", text(ids[4], "widget_monthlunarandholiday_tv_4x4_" + cell));
		// Weekday column of today, 0 for Sunday, used as the week layout's column suffix.
		int day = today.get(Calendar.DAY_OF_WEEK) - 1;
		assertEquals("Dentist", text(ids[6], "widget_content_title_tv_4x4_week_" + day + "_1"));

		// Each run arms the next midnight; the alarm's receiver starts the redraw again.
		ShadowAlarmManager.ScheduledAlarm alarm = null;
		// Keeps the alarm whose PendingIntent names a component ending in "Service_4x1";
		// ComponentName's string form closes with "}", hence the suffix, and if several match the
		// last one wins.
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (String.valueOf(shadowOf(a.operation).getSavedIntent().getComponent()).endsWith("Service_4x1}")) alarm = a;
		assertNotNull(alarm);
		// The next midnight: tomorrow at 00:00:00.000 local time, which the alarm must hit
		// exactly.
		Calendar midnight = (Calendar) today.clone();
		midnight.add(Calendar.DATE, 1);
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		assertEquals(midnight.getTimeInMillis(), alarm.getTriggerAtMs());
		// The row added after the last draw can only show because sending the alarm's
		// PendingIntent starts the 4x1 service again; at 13:00 it comes third, after the
		// anniversary and the noon plan.
		item("Late call", today, 1, 1);
		alarm.operation.send();
		runServices();
		assertEquals("Late call", text(ids[0], "widget_content_title_tv_4x1_0_2"));

		// Hiding completed items leaves out status 3 in every widget and keeps the cancelled ones.
		item("Finished", today, -11, 1);
		item("Dropped", today, -10, 1);
		DBAdapter db = new DBAdapter(app, DBAdapter.m_PlannerDB);
		db.open();
		ContentValues status = new ContentValues();
		status.put("Status", G9Activity.STATUS_DONE);
		// Status is set by title on rows already stored, since item() takes no status.
		db.update("Activity", status, "Title= ?", new String[] { "Finished" });
		status.put("Status", G9Activity.STATUS_CANCEL);
		db.update("Activity", status, "Title= ?", new String[] { "Dropped" });
		db.close();
		// Setting "item_off" here switches the hiding on; WidgetUpdate then has all eight widgets
		// redraw with it.
		new FileManager(app).setSettingFile(CalculUtils.SETTING_FILE_LISTVIEW_ITEM_STATUS_COMPLETE, "item_off");
		new FunctionUtils(app, null).WidgetUpdate();
		runServices();
		for (int i = 0; i < 8; i++) {
			String shown = texts(shadowOf(awm).getViewFor(ids[i]));
			assertTrue(providers[i].getSimpleName(), shown.contains("Dropped") && !shown.contains("Finished"));
		}
	}

	@Test
	public void oneRowWidgetPagesDaysAndRows() {
		Calendar today = Calendar.getInstance();
		// Six plans titled P0 to P5 at 06:00 to 11:00, in time order; at four rows a page they
		// fill two pages.
		for (int i = 0; i < 6; i++) item("P" + i, today, i - 6, 1);
		int w = widget(MySimpleWidget_4x1.class, R.layout.simple_widget_layout_4x1);
		assertEquals("P0", text(w, "widget_content_title_tv_4x1_0_0"));
		assertEquals("P3", text(w, "widget_content_title_tv_4x1_0_3"));
		// The paging buttons are shown with six rows here and are hidden on the empty next day
		// below.
		assertEquals(View.VISIBLE, view(w, "widget_4x1_button_layout").getVisibility());

		// Down shows the next four rows; here the last two, the other slots empty.
		click(w, "widget_4x1_button_down");
		assertEquals("P4", text(w, "widget_content_title_tv_4x1_0_0"));
		assertEquals("P5", text(w, "widget_content_title_tv_4x1_0_1"));
		assertEquals(View.GONE, view(w, "widget_content_title_tv_4x1_0_2").getVisibility());
		click(w, "widget_4x1_button_up");
		assertEquals("P0", text(w, "widget_content_title_tv_4x1_0_0"));

		// Next and before step one day and start again from the first row.
		click(w, "widget_4x1_button_next");
		Calendar c = (Calendar) today.clone();
		c.add(Calendar.DATE, 1);
		assertEquals(mmdd(c), text(w, "widget_title_date_tv_4x1_0"));
		// The next day has no rows, so the first slot is GONE and the paging buttons with it.
		assertEquals(View.GONE, view(w, "widget_content_title_tv_4x1_0_0").getVisibility());
		assertEquals(View.GONE, view(w, "widget_4x1_button_layout").getVisibility());
		// Two steps back from tomorrow land on yesterday.
		click(w, "widget_4x1_button_before");
		click(w, "widget_4x1_button_before");
		c.add(Calendar.DATE, -2);
		assertEquals(mmdd(c), text(w, "widget_title_date_tv_4x1_0"));
	}

	@Test
	public void quickAddOpensRegisterForTheShownDay() {
		int w = widget(MySimpleWidget_4x1.class, R.layout.simple_widget_layout_4x1);
		click(w, "widget_4x1_button_next");
		// Register on a widget moved one day ahead must start RegisterActivity for that day;
		// NEW_TASK is needed because the start comes from outside an activity.
		click(w, "widget_4x1_button_register");
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), i.getComponent().getClassName());
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		assertEquals(0, i.getIntExtra("STARTMODE", -1));
		assertEquals(1, i.getIntExtra("TYPE", -1));
		assertEquals(c.get(Calendar.YEAR), i.getIntExtra("YEAR", 0));
		assertEquals(c.get(Calendar.MONTH), i.getIntExtra("MONTH", -1));
		assertEquals(c.get(Calendar.DATE), i.getIntExtra("DATE", 0));
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The widget goes back to today.
		assertEquals(mmdd(Calendar.getInstance()), text(w, "widget_title_date_tv_4x1_0"));
	}

	@Test
	public void weekAndMonthWidgetsStepAWeekAndAMonth() {
		int week = widget(MySimpleWidget_4x4_Week.class, R.layout.simple_widget_layout_4x4_week);
		int month = widget(MySimpleWidget_4x4.class, R.layout.simple_widget_layout_4x4);
		Calendar sunday = Calendar.getInstance();
		// Adding SUNDAY (1) minus today's DAY_OF_WEEK moves back to this week's Sunday, and +7
		// goes one week on; on a Thursday (5) that is 1 - 5 + 7 = +3 days.
		sunday.add(Calendar.DATE, Calendar.SUNDAY - sunday.get(Calendar.DAY_OF_WEEK) + 7);
		click(week, "widget_4x4_week_button_next");
		assertEquals(mmdd(sunday), text(week, "widget_title_date_tv_4x4_week_0"));
		// Register from the week moved ahead must carry today plus seven days, not that week's
		// Sunday.
		click(week, "widget_4x4_week_button_register");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 7);
		assertEquals(c.get(Calendar.DATE), shadowOf(app).getNextStartedActivity().getIntExtra("DATE", 0));

		// Each month shows the weeks it needs, also after a month that needed fewer.
		Calendar m = Calendar.getInstance();
		// Thirteen months starting at this one cover a year and wrap past it, so rows hidden for a
		// short month must come back for a longer one.
		for (int k = 0; k < 13; k++) {
			m.set(Calendar.DATE, 1);
			int lead = m.get(Calendar.DAY_OF_WEEK) - 1;
			// Rows needed, rounded up: a 31-day month with lead 6 needs (6 + 31 + 6) / 7 = 6, a
			// 28-day month starting on Sunday needs (0 + 28 + 6) / 7 = 4.
			int weeks = (lead + m.getActualMaximum(Calendar.DATE) + 6) / 7;
			// The 1st must sit in cell lead, the first cell after the leading weekdays.
			assertEquals("1", text(month, "widget_monthdate_tv_4x4_" + lead));
			for (int r = 0; r < 6; r++)
				assertEquals(k + "/" + r, r < weeks ? View.VISIBLE : View.GONE,
						view(month, "widget_monthdate_row_layout_4x4_" + r).getVisibility());
			click(month, "widget_4x4_button_next");
			m.add(Calendar.MONTH, 1);
		}
		// After thirteen steps, register must carry the month thirteen ahead, whose MONTH field
		// equals that of next month.
		click(month, "widget_4x4_button_register");
		c = Calendar.getInstance();
		c.add(Calendar.MONTH, 13);
		assertEquals(c.get(Calendar.MONTH), shadowOf(app).getNextStartedActivity().getIntExtra("MONTH", -1));
	}

	@Test
	public void contentOpensTheAppAtTheWidgetsWeekAndView() {
		// Sets the week 4x4 view mode to "1"; the click on the content must pass it on as VIEWMODE
		// 1.
		new FileManager(app).setSettingFile("widget_theme_viewmode_week_4x4", "1");
		int w = widget(MySimpleWidget_4x4_Week.class, R.layout.simple_widget_layout_4x4_week);
		click(w, "widget_4x4_week_button_next");
		click(w, "widget_content_layout");
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(MainMenuActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("WIDGETTYPE", -1));
		assertEquals(1, i.getIntExtra("VIEWMODE", -1));
		// ADDDATE 1 is the widget's one step forward; the focus checked below lands seven days
		// later, so it counts in weeks here.
		assertEquals(1, i.getIntExtra("ADDDATE", 0));

		// The main menu, already running, takes the intent and opens the plans at that week.
		ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
		// Lets the menu's start-up work finish, then drains the activity it started, so the next
		// check only sees what newIntent starts.
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		shadowOf(menu.get()).getNextStartedActivity();
		menu.newIntent(i);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(PlanActivity.class.getName(), shadowOf(menu.get()).getNextStartedActivity().getComponent().getClassName());
		// MODE_DAY, MODE_VIEW and the focus day are statics set while the intent is handled; both
		// modes must be 1 and the focus a week ahead.
		assertEquals(1, CalculUtils.MODE_DAY);
		assertEquals(1, CalculUtils.MODE_VIEW);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 7);
		assertEquals(mmdd(c), mmdd(CalculUtils.getCALENDAR_FOCUS()));
	}

	@Test
	public void settingWidgetStylesTheWidget() {
		int w = widget(MySimpleWidget_4x1.class, R.layout.simple_widget_layout_4x1);
		click(w, "widget_4x1_button_setting");
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(411, i.getIntExtra("WIDGET_TYPE", 0));
		SettingWidget s = Robolectric.buildActivity(SettingWidget.class, i).setup().get();
		s.findViewById(R.id.setting_widget_white_theme_tv).performClick();
		s.findViewById(R.id.setting_widget_tableview_theme_tv).performClick();
		((SeekBar) s.findViewById(R.id.setting_widget_opacity_seekbar)).setProgress(55);
		View ok = s.findViewById(R.id.setting_widget_ok_btn);
		// Raw down and up touch events reach any touch handling on the button, which performClick
		// would bypass.
		ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(s.isFinishing());

		FileManager f = new FileManager(app);
		assertEquals("white_theme_4x1", f.getSettingFile("widget_theme_4x1"));
		assertEquals("1", f.getSettingFile("widget_theme_viewmode_4x1"));
		// The expected color is computed with the app's own getOpacityColor, and the settings file
		// stores it as a decimal string.
		int color = CalculUtils.getOpacityColor(200, Color.WHITE);
		assertEquals(String.valueOf(color), f.getSettingFile("widget_theme_color_4x1"));
		// The stored style only reaches the widget once the update services that were started run.
		runServices();
		assertEquals(color, ((ColorDrawable) view(w, "widget_layout_4x1").getBackground()).getColor());
		// With the white theme the vertical divider is drawn black.
		assertEquals(Color.BLACK, ((ColorDrawable) view(w, "widget_layout_vertical_divide_line").getBackground()).getColor());
		// With the table view theme picked, a click on the content opens the app with VIEWMODE 1.
		click(w, "widget_content_layout");
		assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("VIEWMODE", -1));
	}
}

/*
 * Tests the reminder chain from saved items to fired notifications. save() writes an Activity row,
 * and WidgetUpdate leads to service starts. runServices() replays those starts through
 * AlarmService and Noti. ShadowAlarmManager then shows what was scheduled, and only() requires
 * exactly one alarm. The tests check the first scheduled time, what firing produces and that a
 * deleted plan loses its alarm. save, minute, HOUR and ON_TIME are shared with
 * AlarmListActivityTest.
 */
package com.AlvoVio.Alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.R;
import com.AlvoVio.Utils.FunctionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** Reminders: T_Alarm rows from saved plans, AlarmService, the fired alarm and Noti. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	/**
	 * One hour in milliseconds.
	 */
	static final long HOUR = 3600000L;
	/**
	 * These are Alarm field values that the tests OR together. The first test shows that adding
	 * ONE_HOUR brings the alarm forward one hour before the start.
	 */
	static final int ON_TIME = 0x20, ONE_HOUR = 0x04;

	final Application app = RuntimeEnvironment.getApplication();
	final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	/** Saves an item as RegisterActivity does and returns its start. */
	static long save(Context ctx, String guid, int category, long start, int alarm) {
		ContentValues cv = new ContentValues();
		cv.put("GUIDKey", guid);
		cv.put("Category", category);
		// A title of "T" plus the GUID gives "TA" for item A, which the tests expect as the alarm
		// content and ticker text.
		cv.put("Title", "T" + guid);
		cv.put("StartDate", start);
		cv.put("EndDate", start + HOUR);
		cv.put("SetTime", 1);
		cv.put("Alarm", alarm);
		DBAdapter db = new DBAdapter(ctx, DBAdapter.m_PlannerDB);
		db.open();
		db.insert_fixGuid("Activity", null, cv);
		db.close();
		return start;
	}

	static long minute(long t) {
		// Drops seconds and milliseconds; for example, 125,000 ms becomes 120,000 ms.
		return t / 60000 * 60000;
	}

	/** Runs the alarm services the app has started so far, as the host would. */
	void runServices() {
		Intent i;
		// Polls until the queue is empty, so services started while others run are also handled.
		// Starts of any other service are dropped. Each one is run with flags 0 and start id 1.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (i.getComponent().getClassName().equals(AlarmService.class.getName()))
				Robolectric.buildService(AlarmService.class, i).create().startCommand(0, 1);
			else if (i.getComponent().getClassName().equals(Noti.class.getName()))
				Robolectric.buildService(Noti.class, i).create().startCommand(0, 1);
		}
	}

	ShadowAlarmManager.ScheduledAlarm only() {
		// Fails unless exactly one alarm is scheduled, then returns it.
		assertEquals(1, alarms.getScheduledAlarms().size());
		return alarms.peekNextScheduledAlarm();
	}

	@Test
	public void savedPlansSetTheEarliestFutureAlarm() {
		long now = System.currentTimeMillis();
		save(app, "B", 1, minute(now + 5 * HOUR), ON_TIME);
		// A starts in three hours, and with ONE_HOUR its alarm falls one hour earlier, in two
		// hours. That is before B's start in five hours, so it is the one alarm expected.
		long first = save(app, "A", 1, minute(now + 3 * HOUR), ON_TIME | ONE_HOUR) - HOUR;
		new FunctionUtils(app, null).WidgetUpdate();
		runServices();

		ShadowAlarmManager.ScheduledAlarm a = only();
		assertEquals(AlarmManager.RTC_WAKEUP, a.type);
		assertEquals(first, a.triggerAtTime);
		// The scheduled intent targets AlarmService_Service and carries A's title as CONTENT and
		// the trigger time as ALARMTIME.
		Intent fire = shadowOf(a.operation).getSavedIntent();
		assertEquals(AlarmService_Service.class.getName(), fire.getComponent().getClassName());
		assertEquals("TA", fire.getStringExtra("CONTENT"));
		assertEquals(first, fire.getLongExtra("ALARMTIME", 0));
	}

	@Test
	public void firedAlarmNotifiesAndSetsTheNext() throws Exception {
		// Rounds down to the whole second and adds 3 s; for example, 10,400 ms becomes 13,000 ms.
		// This keeps the wait short.
		long due = (System.currentTimeMillis() / 1000 + 3) * 1000;
		save(app, "A", 1, due, ON_TIME);
		long next = save(app, "B", 1, minute(due + 2 * HOUR), ON_TIME);
		new FunctionUtils(app, null).WidgetUpdate();
		runServices();
		ShadowAlarmManager.ScheduledAlarm a = only();
		assertEquals(due, a.triggerAtTime);

		// Waits in real time, so the wall clock has passed the due time when the alarm fires.
		while (System.currentTimeMillis() < due)
			Thread.sleep(20);
		alarms.fireAlarm(a);
		// Runs the work that firing posted to the main thread before replaying the services it
		// started.
		shadowOf(Looper.getMainLooper()).idle();
		runServices();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(R.string.alarm_service_started);
		assertNotNull(n);
		// The mask checks that both sound and vibrate are on, whatever other defaults are set.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE,
				n.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
		assertEquals("TA", n.tickerText);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(AlarmListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(due, open.getLongExtra("ALARMTIME", 0));

		// Firing must hold a wake lock and show a popup toast carrying A's title.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Toast popup = ShadowToast.getLatestToast();
		assertEquals("TA", ((TextView) popup.getView().findViewById(R.id.notipopup_content)).getText().toString());

		// Once A has fired, B's start is the only alarm left scheduled.
		assertEquals(next, only().triggerAtTime);
	}

	@Test
	public void deletedPlanTakesItsAlarm() {
		save(app, "A", 1, minute(System.currentTimeMillis() + 3 * HOUR), ON_TIME | ONE_HOUR);
		FunctionUtils f = new FunctionUtils(app, null);
		f.WidgetUpdate();
		runServices();
		only();

		DBAdapter db = new DBAdapter(app, DBAdapter.m_PlannerDB);
		db.open();
		// The GUID is passed quoted, as in the delete call the plan list makes.
		db.deleteListItems("'A'", ""); // as the plan list deletes
		db.close();
		f.WidgetUpdate();
		runServices();
		// After the delete and a rescheduling pass, nothing is scheduled.
		assertNull(alarms.peekNextScheduledAlarm());
	}
}

/*
 * Tests the list of due alarms that AlarmListActivity shows for a given ALARMTIME. setUp saves
 * three items with AlarmTest.save and posts the alarm notification. It then opens the list with
 * ALARMTIME set to P's start, so N and P are due and L is not. The tests tap rows and check the
 * T_Alarm rows, the item's Activity columns, the posted notification and whether the activity is
 * finishing. db() and alarms() read the planner database directly.
 */
package com.AlvoVio.Alarm;

import static com.AlvoVio.Alarm.AlarmTest.HOUR;
import static com.AlvoVio.Alarm.AlarmTest.ON_TIME;
import static com.AlvoVio.Alarm.AlarmTest.minute;
import static com.AlvoVio.Alarm.AlarmTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.R;
import com.AlvoVio.Viewer.ViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The due-alarm list the notification opens. */
@RunWith(RobolectricTestRunner.class)
public class AlarmListActivityTest {
	final Application app = RuntimeEnvironment.getApplication();
	final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	long due;
	AlarmListActivity activity;
	ListView list;

	@Before
	public void setUp() {
		long now = System.currentTimeMillis();
		// Whole-minute times keep the stored start equal to the ALARMTIME extra passed below.
		due = minute(now + 2 * HOUR);
		save(app, "P", 1, due, ON_TIME);
		save(app, "N", 3, minute(now + HOUR), ON_TIME); // anniversary, due first
		save(app, "L", 1, due + HOUR, ON_TIME); // not due yet
		// This notification is posted so the tests can check that dismissing the alarms cancels
		// it.
		nm.notify(R.string.alarm_service_started, new Notification());
		activity = Robolectric.buildActivity(AlarmListActivity.class,
				new Intent(app, AlarmListActivity.class).putExtra("ALARMTIME", due)).setup().get();
		list = (ListView) activity.findViewById(R.id.listView);
	}

	/**
	 * Returns the first column of the first row, or null when there is no row. It opens and closes
	 * its own database connection on each call.
	 */
	String db(String sql, String... args) {
		DBAdapter db = new DBAdapter(app, DBAdapter.m_PlannerDB);
		db.open();
		Cursor c = db.rawQuery(sql, args);
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return s;
	}

	String alarms() {
		// The subquery orders rows by AlarmTime, so group_concat lists the PGUIDs in firing order,
		// for example "P,L". The result is null when T_Alarm is empty.
		return db("SELECT group_concat(PGUID) FROM (SELECT PGUID FROM T_Alarm ORDER BY AlarmTime)");
	}

	@Test
	public void anniversaryThenPlanDismissTheirAlarms() {
		// Only N and P are listed, because L starts an hour after ALARMTIME.
		assertEquals(2, list.getAdapter().getCount());

		// Row 0 is the anniversary N, due first. Its click opens a dialog, and the positive button
		// there removes N's alarm.
		shadowOf(list).performItemClick(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals("P,L", alarms());
		assertEquals(1, list.getAdapter().getCount());

		// Clicking the plan opens the viewer for P in TYPE 1 with FROM_SEARCH set. It removes P's
		// alarm and leaves only L's.
		shadowOf(list).performItemClick(0);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("P", viewer.getStringExtra("GUID"));
		assertEquals(1, viewer.getIntExtra("TYPE", 0));
		assertTrue(viewer.getBooleanExtra("FROM_SEARCH", false));
		assertEquals("L", alarms());
		assertNull(shadowOf(nm).getNotification(R.string.alarm_service_started));
		assertTrue(activity.isFinishing());
	}

	View row(int id) {
		// Idling the main looper lets the list lay out its rows; child 1 is the row for P.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(1).findViewById(id);
	}

	void touch(int id) {
		View v = row(id);
		// A full down-and-up pair is sent at (0, 0) with no meta state, as a real tap would send.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void statusLevelThenDismissAll() {
		touch(R.id.listItem_status_layout);
		assertEquals(View.VISIBLE, row(R.id.listItem_status_select_layout).getVisibility());
		touch(R.id.listItem_status_select_complete);
		touch(R.id.listItem_level_layout);
		touch(R.id.listItem_level_select_A);
		// After choosing complete and level A, P is expected to store Status 3 and Level 1.
		assertEquals("3|1", db("SELECT Status || '|' || Level FROM Activity WHERE GUIDKey = 'P'"));
		// Completing the plan must also set a positive REndDate.
		assertEquals("1", db("SELECT REndDate > 0 FROM Activity WHERE GUIDKey = 'P'"));
		// Editing a row's status or level leaves the list open.
		assertFalse(activity.isFinishing());

		// Dismiss-all removes both due alarms, leaving only L's, cancels the notification and
		// closes the list.
		activity.findViewById(R.id.alarmlist_alldismiss).performClick();
		assertEquals("L", alarms());
		assertNull(shadowOf(nm).getNotification(R.string.alarm_service_started));
		assertTrue(activity.isFinishing());
	}
}

/*
 * Runs DBAdapter against Robolectric's SQLite files to pin down the rules other code relies on.
 * These cover the static isModified flag, which alarm deletes and writes to the temp box database
 * leave alone, and GUID keys that insert_fixGuid refuses to duplicate. They also cover T_Alarm
 * rows derived from an item's Alarm bit mask and StartDate, and the group, project and calendar
 * deletes. Last comes the two-step sync: it copies rows changed after a time into the temp box,
 * then merges them into another database by ModifyTime. Each test works on the planner database
 * opened in setUp and closed in tearDown.
 */
package com.AlvoVio.DBAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {
	/**
	 * Far enough ahead that every alarm derived from it, even a week earlier, still lies in the
	 * future when the tests run.
	 */
	private static final long FUTURE = 4102444800000L; // 2100-01-01
	private static final long DAY = 86400000L;

	private Context ctx;
	private DBAdapter db;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		db = new DBAdapter(ctx, DBAdapter.m_PlannerDB).open();
		// isModified is static and outlives each test, so it is cleared here before any assertion
		// reads it.
		DBAdapter.isModified = false;
	}

	@After
	public void tearDown() {
		db.close();
	}

	/**
	 * Minimal Activity row. Title repeats the GUID so queries can report titles, StartDate equals
	 * EndDate, and ModifyTime decides which side wins a sync merge.
	 */
	private static ContentValues item(String guid, String pguid, long start, long modifyTime) {
		ContentValues cv = new ContentValues();
		cv.put("GUIDKey", guid);
		cv.put("PGUID", pguid);
		cv.put("Category", 1);
		cv.put("Title", guid);
		cv.put("StartDate", start);
		cv.put("EndDate", start);
		cv.put("ModifyTime", modifyTime);
		return cv;
	}

	/**
	 * Returns the first column of the first row as a string, or null when the query yields no
	 * rows, and closes the cursor either way.
	 */
	private static String one(DBAdapter a, String sql, String... args) {
		Cursor c = a.rawQuery(sql, args);
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	@Test
	public void insertKeysAndIsModified() {
		ContentValues cv = item("A", null, FUTURE, 0);
		cv.put("Alarm", 0x20);
		db.insert_fixGuid("Activity", null, cv);
		assertTrue(DBAdapter.isModified);
		// A plain insert of the same values stores a second row under a different key, as the
		// counts below show: two titles A but one GUIDKey A. cv still holds GUIDKey A afterwards.
		// insert_fixGuid then refuses A, which is already taken, and returns -1.
		db.insert("Activity", null, cv);
		assertEquals("A", cv.getAsString("GUIDKey"));
		assertEquals(-1, db.insert_fixGuid("Activity", null, cv));
		assertEquals(2, db.count("Activity", "Title= ? ", new String[] { "A" }));
		assertEquals(1, db.count("Activity", "GUIDKey= ? ", new String[] { "A" }));

		// dismissing alarms and writing another database are no local plan changes
		DBAdapter.isModified = false;
		// Two alarm rows exist here, one for each stored copy of the item carrying bit 0x20. Both
		// are at FUTURE, so both fall under the bound.
		assertEquals(2, db.delete("T_Alarm", "AlarmTime <= ? ", String.valueOf(FUTURE)));
		DBAdapter temp = new DBAdapter(ctx, DBAdapter.m_PlannerTempBoxDB).open();
		temp.insert("Activity", null, cv);
		temp.close();
		assertFalse(DBAdapter.isModified);
		db.update("Activity", item("A", "G", 0, 1), "GUIDKey= ? ", "A");
		assertTrue(DBAdapter.isModified);
	}

	@Test
	public void sharedConnectionAndClose() {
		// Closing an adapter that was never opened, and closing another one twice, must not stop
		// the adapter from setUp writing afterwards.
		new DBAdapter(ctx, DBAdapter.m_PlannerDB).close();
		DBAdapter other = new DBAdapter(ctx, DBAdapter.m_PlannerDB).open();
		other.close();
		other.close();
		db.insert("Activity", null, item("A", null, 0, 0));
		assertEquals(1, db.count("Activity", null, null));
	}

	@Test
	public void nullSelectionAndNullArguments() {
		db.insert("Activity", null, item("A", "G", 5, 0));
		ContentValues cv = item("B", null, 10, 0);
		cv.put("Category", 10);
		db.insert("Activity", null, cv);

		Cursor c = db.selectAll("Activity", null, new String[1], null, null, "StartDate");
		assertEquals(2, c.getCount());
		c.close();
		// A selection with a placeholder but null arguments matches no rows instead of failing.
		c = db.selectAllSimple("Activity", "PGUID= ? ", null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
		// A null argument compared with = matches nothing under SQL rules, so even row A, whose
		// PGUID is G, is not counted.
		assertEquals(0, db.count("Activity", "PGUID= ? and SYNC_ID= ? ", new String[] { "G", null }));
		// Arguments given with a null selection are ignored, and every row counts.
		assertEquals(2, db.count("Activity", null, new String[] { "x" }));
		// numbers bound as strings compare as numbers
		assertEquals(1, db.count("Activity", "Category >= ? ", new String[] { "3" }));
		// Row A has StartDate 5 and row B has 10. Compared as text, "10" < "9" would hold, so a
		// count of 1 shows the comparison is numeric.
		assertEquals(1, db.count("Activity", "StartDate < ? ", new String[] { "9" }));
		// the seventh argument is the limit, "offset, count" pages
		c = db.selectAll("Activity", null, null, null, null, null, "1, 100");
		// Offset 1 skips one of the two rows, leaving one.
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void alarmRowsFollowTheItem() {
		ContentValues cv = item("A", null, FUTURE, 0);
		cv.put("Alarm", 0x20 | 0x02); // on time, one day before
		db.insert_fixGuid("Activity", null, cv);
		String times = "SELECT group_concat(AlarmTime) FROM (SELECT AlarmTime FROM T_Alarm WHERE PGUID = ? ORDER BY AlarmTime)";
		// group_concat over the ordered subquery lists the two derived times earliest first:
		// FUTURE minus 86400000, then FUTURE.
		assertEquals((FUTURE - DAY) + "," + FUTURE, one(db, times, "A"));
		assertEquals("1", one(db, "SELECT min(AlarmCategory) FROM T_Alarm"));

		// a status change keeps the alarm rows as they are
		String keys = "SELECT group_concat(GUIDKey) FROM T_Alarm";
		String before = one(db, keys);
		ContentValues status = new ContentValues();
		status.put("Status", 3);
		db.update("Activity", status, "GUIDKey= ? ", "A");
		assertEquals(before, one(db, keys));

		cv.put("Alarm", 0x01 | 0x40); // one week, five minutes before
		cv.put("Category", 3);
		db.update("Activity", cv, "GUIDKey= ? ", "A");
		// Bits 0x01 and 0x40 give FUTURE minus 604800000 and FUTURE minus 300000. The old pair is
		// replaced, not added to.
		assertEquals((FUTURE - 7 * DAY) + "," + (FUTURE - 300000), one(db, times, "A"));
		// With the item now in Category 3, every alarm row carries AlarmCategory 0, where in
		// Category 1 none was below 1.
		assertEquals("0", one(db, "SELECT max(AlarmCategory) FROM T_Alarm"));

		cv.put("StartDate", 1000L); // all alarm times past
		db.update("Activity", cv, "GUIDKey= ? ", "A");
		assertEquals(0, db.count("T_Alarm", null, null));

		cv.put("StartDate", FUTURE);
		db.update("Activity", cv, "GUIDKey= ? ", "A");
		// Moving StartDate back to FUTURE recreates both rows, and deleting the item removes them.
		assertEquals(2, db.count("T_Alarm", null, null));
		db.delete("Activity", "GUIDKey= ? ", "A");
		assertEquals(0, db.count("T_Alarm", null, null));
	}

	@Test
	public void groupDeletesAndCopyProject() {
		ContentValues g = new ContentValues();
		// The apostrophe in the key checks quoting. delete_activity_group takes the key raw, while
		// copy_Project and deleteListItems are given SQL-escaped or quoted text.
		g.put("GUIDKey", "P'1");
		g.put("Title", "Project");
		g.put("PColor", 0xFF102030);
		db.insert_fixGuid("ActivityGroup", null, g);
		for (int i = 1; i <= 3; i++)
			db.insert("Activity", null, item("a" + i, "P'1", i * 100, 0));
		db.insert_fixGuid("MemoGroup", null, memo());
		db.insert("Activity", null, item("m1", "M", 0, 0));
		db.insert_fixGuid("Activity", null, item("N", null, 0, 0));
		db.insert("Activity", null, item("n2", "N", 0, 0));
		db.insert("Activity", null, item("c1", "Cal", 0, 0));
		ContentValues s = item("c2", "Cal", 0, 0);
		s.put("SYNC_ID", "s2");
		db.insert("Activity", null, s);
		db.insert_fixGuid("Activity", null, item("x", null, 0, 0));

		// Of the project items at StartDate 100, 200 and 300, only a1 is left, so items at or
		// after 200 are removed.
		db.delete_activity_group("P'1", 200);
		assertEquals("a1", one(db, "SELECT group_concat(Title) FROM Activity WHERE PGUID = ?", "P'1"));

		// The source key is passed with its apostrophe doubled, as inside a SQL literal. The copy
		// takes the group's colour and the new title, and each copied item gets ModifyTime 5. That
		// leaves a1 in both projects.
		db.copy_Project("P''1", "Q", 5, "Copy");
		assertEquals(String.valueOf(0xFF102030) + ",Copy",
				one(db, "SELECT PColor || ',' || Title FROM ActivityGroup WHERE GUIDKey = 'Q'"));
		assertEquals("a1,5", one(db, "SELECT Title || ',' || ModifyTime FROM Activity WHERE PGUID = 'Q'"));
		assertEquals(2, db.count("Activity", "Title= 'a1' ", null));

		// Both arguments are lists of already-quoted keys. The call removes the item keyed x, and
		// the project Q together with its items.
		db.deleteListItems("'x'", "'Q'");
		assertEquals(0, db.count("Activity", "Title IN ('x') OR PGUID = 'Q' ", null));
		assertEquals(0, db.count("ActivityGroup", "GUIDKey = 'Q' ", null));

		db.delete_ActivityGroup("P'1");
		db.delete_MemoGroup("M");
		db.delete_AnniversaryGroup("N");
		// The earlier group deletes took their items with them. Given a SYNC_ID, this call removes
		// only the calendar item carrying it, leaving c1. The call without one then removes the
		// rest of that calendar.
		db.delete_calendar("Cal", "s2");
		assertEquals("c1", one(db, "SELECT group_concat(Title) FROM Activity"));
		db.delete_calendar("Cal");
		assertEquals(0, db.count("Activity", null, null));
		assertEquals(0, db.count("ActivityGroup", null, null) + db.count("MemoGroup", null, null));
	}

	private static ContentValues memo() {
		ContentValues cv = new ContentValues();
		cv.put("GUIDKey", "M");
		cv.put("Title", "Memo");
		return cv;
	}

	@Test
	public void syncCarriesChangesBetweenDatabases() {
		// this device: A unchanged since the last sync at 2000, B and C changed after it
		ContentValues b = item("B", null, FUTURE, 5000);
		b.put("Alarm", 0x20);
		db.insert_fixGuid("Activity", null, item("A", null, 0, 1000));
		db.insert_fixGuid("Activity", null, b);
		db.insert_fixGuid("Activity", null, item("C", null, 0, 5000));
		ContentValues g = memo();
		g.put("ModifyTime", 5000);
		db.insert_fixGuid("MemoGroup", null, g);

		// Deleting the file first makes the temp box start empty, so the counts below see only
		// what makeSyncDB copies.
		ctx.getDatabasePath(DBAdapter.m_PlannerTempBoxDB).delete();
		DBAdapter temp = new DBAdapter(ctx, DBAdapter.m_PlannerTempBoxDB).open();
		// Only items with ModifyTime after 2000 are copied: B and C but not A, plus the MemoGroup
		// row at 5000. No alarm rows are copied, even though B has one.
		temp.makeSyncDB(ctx.getDatabasePath(DBAdapter.m_PlannerDB).getPath(), 2000);
		assertEquals("B,C", one(temp, "SELECT group_concat(GUIDKey) FROM (SELECT GUIDKey FROM Activity ORDER BY GUIDKey)"));
		assertEquals(1, temp.count("MemoGroup", null, null));
		assertEquals(0, temp.count("T_Alarm", null, null));
		temp.close();

		// the other device holds an older B and a newer C
		DBAdapter other = new DBAdapter(ctx, "Other.db").open();
		other.insert_fixGuid("Activity", null, item("B", null, 0, 3000));
		ContentValues c = item("C", null, 0, 9000);
		c.put("Title", "kept");
		other.insert_fixGuid("Activity", null, c);

		temp = new DBAdapter(ctx, DBAdapter.m_PlannerTempBoxDB).open();
		// The newer B from this device, at 5000, replaces the one at 3000 in Other.db. C at 9000
		// there is kept over the copy at 5000. The memo group is added, and B gets its alarm row
		// at FUTURE.
		temp.mergeSyncDB(ctx.getDatabasePath("Other.db").getPath());
		temp.close();
		assertEquals("B,kept", one(other, "SELECT group_concat(Title) FROM (SELECT Title FROM Activity ORDER BY GUIDKey)"));
		assertEquals(String.valueOf(FUTURE), one(other, "SELECT AlarmTime FROM T_Alarm WHERE PGUID = 'B'"));
		assertEquals(1, other.count("MemoGroup", null, null));
		other.close();
	}
}

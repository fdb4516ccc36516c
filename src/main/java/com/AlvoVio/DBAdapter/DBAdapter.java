package com.AlvoVio.DBAdapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The planner database. All adapters of one database file share one connection, which is closed
 * when the last of them closes. Write-ahead logging is off, so the file can be copied for backup
 * and sync between writes. T_Alarm follows the Alarm bits of the Activity rows through triggers.
 */
public class DBAdapter {
	public static final String m_PlannerDB = "Planner.db";
	public static final String m_PlannerInBoxDB = "PlannerInBox.db";
	public static final String m_PlannerOutBoxDB = "PlannerOutBox.db";
	public static final String m_PlannerTempBoxDB = "PlannerTempBox.db";

	/** Set by every local write of plan, memo and project data; cleared after a sync upload. */
	public static volatile boolean isModified = false;

	private static final String TAG = "DBAdapter";

	// shared connections and their number of open adapters, by database path
	private static final HashMap<String, SQLiteDatabase> m_Databases = new HashMap<String, SQLiteDatabase>();
	private static final HashMap<String, Integer> m_Users = new HashMap<String, Integer>();

	// One T_Alarm row for each set Alarm bit whose time is still to come. The bits are those of
	// the alarm checkboxes: on time, 5 min, 15 min, 30 min, 1 hour, 1 day, 2 days, 1 week before.
	private static final String ALARM_ROWS =
			"INSERT INTO T_Alarm (GUIDKey, PGUID, AlarmTime, AlarmCategory)"
			+ " SELECT lower(hex(randomblob(16))), NEW.GUIDKey, NEW.StartDate - o.ms,"
			+ " CASE WHEN NEW.Category >= 3 THEN 0 ELSE 1 END"
			+ " FROM (SELECT 32 AS bit, 0 AS ms UNION ALL SELECT 64, 300000 UNION ALL SELECT 16, 900000"
			+ " UNION ALL SELECT 8, 1800000 UNION ALL SELECT 4, 3600000 UNION ALL SELECT 2, 86400000"
			+ " UNION ALL SELECT 128, 172800000 UNION ALL SELECT 1, 604800000) o"
			+ " WHERE (IFNULL(NEW.Alarm, 0) & o.bit) <> 0"
			+ " AND NEW.StartDate - o.ms > CAST(strftime('%s', 'now') AS INTEGER) * 1000;";

	private static final String[] SCHEMA = {
		"CREATE TABLE IF NOT EXISTS Activity (GUIDKey TEXT PRIMARY KEY NOT NULL, PGUID TEXT,"
			+ " Category INTEGER DEFAULT 0, Title TEXT, Title_html TEXT, Content TEXT,"
			+ " StartDate INTEGER DEFAULT 0, EndDate INTEGER DEFAULT 0, RStartDate INTEGER, REndDate INTEGER,"
			+ " SetTime INTEGER DEFAULT 0, Lunar INTEGER DEFAULT 0, Level INTEGER DEFAULT 100,"
			+ " Status INTEGER DEFAULT 100, Alarm INTEGER DEFAULT 0, RepeatType TEXT, PhotoPath TEXT,"
			+ " PhotoName TEXT, Voicememo TEXT, Map TEXT, MapAddress TEXT, ModifyTime INTEGER DEFAULT 0,"
			+ " SYNC_ID TEXT, SYNC_TIME TEXT, SYNC_EDIT INTEGER DEFAULT 0)",
		"CREATE TABLE IF NOT EXISTS ActivityGroup (GUIDKey TEXT PRIMARY KEY NOT NULL, Title TEXT,"
			+ " PColor INTEGER DEFAULT 0, ModifyTime INTEGER DEFAULT 0)",
		"CREATE TABLE IF NOT EXISTS MemoGroup (GUIDKey TEXT PRIMARY KEY NOT NULL, Title TEXT,"
			+ " MemoType INTEGER DEFAULT 0, ModifyTime INTEGER DEFAULT 0)",
		"CREATE TABLE IF NOT EXISTS T_Alarm (GUIDKey TEXT PRIMARY KEY NOT NULL, PGUID TEXT,"
			+ " AlarmTime INTEGER, AlarmCategory INTEGER DEFAULT 1)",
		"CREATE TABLE IF NOT EXISTS T_Anniversary (GUIDKey TEXT PRIMARY KEY NOT NULL, Title TEXT,"
			+ " AnniversaryDate INTEGER, StartYear INTEGER, EndYear INTEGER, Lunar INTEGER DEFAULT 0,"
			+ " Alarm INTEGER DEFAULT 0, AlarmBaseTime INTEGER DEFAULT 0, Holiday INTEGER DEFAULT 0,"
			+ " NationalHoliday INTEGER DEFAULT 0, Period INTEGER DEFAULT 0)",
		"CREATE INDEX IF NOT EXISTS Activity_PGUID ON Activity (PGUID)",
		"CREATE INDEX IF NOT EXISTS T_Alarm_AlarmTime ON T_Alarm (AlarmTime)",
		// the delete comes first so that INSERT OR REPLACE leaves no stale alarms
		"CREATE TRIGGER IF NOT EXISTS Activity_alarm_insert AFTER INSERT ON Activity BEGIN"
			+ " DELETE FROM T_Alarm WHERE PGUID = NEW.GUIDKey; " + ALARM_ROWS + " END",
		"CREATE TRIGGER IF NOT EXISTS Activity_alarm_update AFTER UPDATE ON Activity"
			+ " WHEN OLD.GUIDKey IS NOT NEW.GUIDKey OR OLD.StartDate IS NOT NEW.StartDate"
			+ " OR OLD.Alarm IS NOT NEW.Alarm OR OLD.Category IS NOT NEW.Category BEGIN"
			+ " DELETE FROM T_Alarm WHERE PGUID = OLD.GUIDKey; " + ALARM_ROWS + " END",
		"CREATE TRIGGER IF NOT EXISTS Activity_alarm_delete AFTER DELETE ON Activity BEGIN"
			+ " DELETE FROM T_Alarm WHERE PGUID = OLD.GUIDKey; END"
	};

	// tables carried by sync files, groups before their items
	private static final String[] SYNC_TABLES = { "ActivityGroup", "MemoGroup", "Activity" };

	private final Context m_Context;
	private final String m_Name;
	private final String m_Path;
	private SQLiteDatabase m_DB = null;

	public DBAdapter(Context context, String dbName) {
		m_Context = context;
		m_Name = dbName;
		m_Path = context.getDatabasePath(dbName).getPath();
	}

	public DBAdapter open() {
		synchronized (m_Databases) {
			if (m_DB == null) {
				SQLiteDatabase db = m_Databases.get(m_Path);
				if (db == null || !db.isOpen()) {
					new java.io.File(m_Path).getParentFile().mkdirs();
					db = SQLiteDatabase.openDatabase(m_Path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
					db.disableWriteAheadLogging();
					for (String sql : SCHEMA)
						db.execSQL(sql);
					m_Databases.put(m_Path, db);
					m_Users.put(m_Path, 0);
				}
				m_Users.put(m_Path, m_Users.get(m_Path) + 1);
				m_DB = db;
			}
		}
		return this;
	}

	public void close() {
		synchronized (m_Databases) {
			if (m_DB == null)
				return;
			int users = m_Users.get(m_Path) - 1;
			if (users == 0) {
				m_Databases.remove(m_Path);
				m_Users.remove(m_Path);
				m_DB.close();
			} else
				m_Users.put(m_Path, users);
			m_DB = null;
		}
	}

	public void beginTransaction() {
		m_DB.beginTransaction();
	}

	public void setTransactionSuccessful() {
		m_DB.setTransactionSuccessful();
	}

	public void endTransaction() {
		m_DB.endTransaction();
	}

	public Cursor selectAll(String table, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		return selectAll(table, selection, selectionArgs, groupBy, having, orderBy, null);
	}

	/** limit is "count" or "offset, count". */
	public Cursor selectAll(String table, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		return query(SQLiteQueryBuilder.buildQueryString(false, table, null, selection, groupBy, having,
				orderBy, limit), selection == null ? null : selectionArgs);
	}

	public Cursor selectAllSimple(String table, String selection, String selectionArg, String groupBy,
			String having, String orderBy) {
		return selectAll(table, selection, new String[] { selectionArg }, groupBy, having, orderBy);
	}

	public Cursor selectActivity(String guid) {
		return query("SELECT * FROM Activity WHERE GUIDKey = ?", new String[] { guid });
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return query(sql, selectionArgs);
	}

	public int count(String table, String selection, String[] selectionArgs) {
		SQLiteStatement statement = null;
		try {
			statement = m_DB.compileStatement("SELECT COUNT(*) FROM " + table
					+ (selection == null ? "" : " WHERE " + selection));
			if (selection != null)
				bind(statement, selectionArgs);
			return (int) statement.simpleQueryForLong();
		} catch (SQLException e) {
			Log.e(TAG, "count " + table, e);
			return 0;
		} finally {
			if (statement != null)
				statement.close();
		}
	}

	/** Inserts the values under a new GUIDKey; the caller's values are left unchanged. */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put("GUIDKey", UUID.randomUUID().toString());
		return insert_fixGuid(table, nullColumnHack, row);
	}

	/** Inserts the values with the GUIDKey they hold. */
	public long insert_fixGuid(String table, String nullColumnHack, ContentValues values) {
		long id = m_DB.insert(table, nullColumnHack, values);
		if (id != -1)
			changed(table);
		return id;
	}

	public int update(String table, ContentValues values, String whereClause, String whereArg) {
		return update(table, values, whereClause, new String[] { whereArg });
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		int rows = m_DB.update(table, values, whereClause, whereClause == null ? null : whereArgs);
		if (rows > 0)
			changed(table);
		return rows;
	}

	public int delete(String table, String whereClause, String whereArg) {
		return delete(table, whereClause, new String[] { whereArg });
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		int rows = m_DB.delete(table, whereClause, whereClause == null ? null : whereArgs);
		if (rows > 0)
			changed(table);
		return rows;
	}

	/**
	 * Deletes plans and folders (projects with their items). Both arguments are lists of quoted
	 * keys such as 'a','b' with quotes doubled inside, or empty.
	 */
	public void deleteListItems(String planGuids, String folderGuids) {
		m_DB.beginTransaction();
		try {
			for (String guid : unquote(planGuids))
				delete("Activity", "GUIDKey= ? ", guid);
			for (String guid : unquote(folderGuids))
				delete_ActivityGroup(guid);
			m_DB.setTransactionSuccessful();
		} finally {
			m_DB.endTransaction();
		}
	}

	/** Deletes a project and all its items. */
	public void delete_ActivityGroup(String groupGuid) {
		m_DB.beginTransaction();
		try {
			delete("Activity", "PGUID= ? ", groupGuid);
			delete("ActivityGroup", "GUIDKey= ? ", groupGuid);
			m_DB.setTransactionSuccessful();
		} finally {
			m_DB.endTransaction();
		}
	}

	/** Deletes the items of a project that start at or after fromStartDate. */
	public void delete_activity_group(String groupGuid, long fromStartDate) {
		delete("Activity", "PGUID= ? AND StartDate >= ? ",
				new String[] { groupGuid, String.valueOf(fromStartDate) });
	}

	/** Deletes the rows generated for one anniversary: the first year is keyed by it, the rest point to it. */
	public void delete_AnniversaryGroup(String guid) {
		delete("Activity", "PGUID= ? OR GUIDKey= ? ", new String[] { guid, guid });
	}

	/** Deletes a memo category and its memos. */
	public void delete_MemoGroup(String memoGroupGuid) {
		m_DB.beginTransaction();
		try {
			delete("Activity", "PGUID= ? ", memoGroupGuid);
			delete("MemoGroup", "GUIDKey= ? ", memoGroupGuid);
			m_DB.setTransactionSuccessful();
		} finally {
			m_DB.endTransaction();
		}
	}

	/** Deletes every event imported from a calendar. */
	public void delete_calendar(String calendarName) {
		delete("Activity", "PGUID= ? ", calendarName);
	}

	/** Deletes every occurrence of one imported event. */
	public void delete_calendar(String calendarName, String syncId) {
		delete("Activity", "PGUID= ? AND SYNC_ID= ? ", new String[] { calendarName, syncId });
	}

	/**
	 * Called after a group is renamed. Items refer to their group by GUIDKey only, so no other row
	 * holds the title.
	 */
	public void update_category(String oldTitle, String newTitle) {
	}

	/**
	 * Copies a project under a new key and title, with a copy of each of its items. The source
	 * key arrives with its quotes doubled.
	 */
	public void copy_Project(String escapedSrcGroupGuid, String newGroupGuid, long time, String newTitle) {
		String[] src = { escapedSrcGroupGuid.replace("''", "'") };
		m_DB.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			Cursor cursor = query("SELECT PColor FROM ActivityGroup WHERE GUIDKey = ?", src);
			if (cursor.moveToFirst())
				values.put("PColor", cursor.getInt(0));
			cursor.close();
			values.put("GUIDKey", newGroupGuid);
			values.put("Title", newTitle);
			values.put("ModifyTime", time);
			insert_fixGuid("ActivityGroup", null, values);

			cursor = query("SELECT * FROM Activity WHERE PGUID = ?", src);
			while (cursor.moveToNext()) {
				values.clear();
				DatabaseUtils.cursorRowToContentValues(cursor, values);
				values.put("PGUID", newGroupGuid);
				values.put("ModifyTime", time);
				insert("Activity", null, values);
			}
			cursor.close();
			m_DB.setTransactionSuccessful();
		} finally {
			m_DB.endTransaction();
		}
	}

	/** True when no item refers to the file as an image, a map or an inline image. */
	public boolean SafeToDeleteImage(String fileName) {
		String like = "%" + fileName + "%";
		return count("Activity", "PhotoName LIKE ? OR Map = ? OR Title_html LIKE ? ",
				new String[] { like, fileName, like }) == 0;
	}

	/**
	 * Fills this (empty) database with the groups, memo groups and items of the planner database
	 * at mainDbPath that changed at or after baseTime, to be sent as the sync file.
	 */
	public void makeSyncDB(String mainDbPath, long baseTime) {
		syncTables(mainDbPath, "main", "sync", "s.ModifyTime >= ?", new Object[] { baseTime });
	}

	/**
	 * Merges this received sync database into the planner database at dstMainDbPath. A row is
	 * taken when the destination lacks it or holds an older ModifyTime.
	 */
	public void mergeSyncDB(String dstMainDbPath) {
		syncTables(dstMainDbPath, "sync", "main", "NOT EXISTS (SELECT 1 FROM main.%1$s m"
				+ " WHERE m.GUIDKey = s.GUIDKey AND IFNULL(m.ModifyTime, 0) >= IFNULL(s.ModifyTime, 0))", null);
	}

	/**
	 * Copies the rows of SYNC_TABLES chosen by where (on alias s, %1$s = table) between the
	 * planner database and this one. It runs on the planner database's shared connection, with
	 * this file attached as "sync", so it waits for the app's other writers.
	 */
	private void syncTables(String mainDbPath, String from, String to, String where, Object[] args) {
		DBAdapter main = new DBAdapter(m_Context, mainDbPath).open();
		SQLiteDatabase db = main.m_DB;
		try {
			db.execSQL("ATTACH DATABASE ? AS sync", new Object[] { m_Path });
			try {
				db.beginTransaction();
				try {
					for (String table : SYNC_TABLES) {
						String columns = commonColumns(db, table);
						String sql = "INSERT OR REPLACE INTO " + to + "." + table + " (" + columns + ") SELECT "
								+ columns + " FROM " + from + "." + table + " s WHERE " + String.format(where, table);
						if (args == null)
							db.execSQL(sql);
						else
							db.execSQL(sql, args);
					}
					// alarms are rebuilt from the items where the file is merged
					if (to.equals("sync"))
						db.execSQL("DELETE FROM sync.T_Alarm");
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} finally {
				db.execSQL("DETACH DATABASE sync");
			}
		} finally {
			main.close();
		}
	}

	/** The columns of a table that both the main and the attached database have. */
	private static String commonColumns(SQLiteDatabase db, String table) {
		HashSet<String> synced = new HashSet<String>();
		Cursor cursor = db.rawQuery("PRAGMA sync.table_info(" + table + ")", null);
		while (cursor.moveToNext())
			synced.add(cursor.getString(cursor.getColumnIndex("name")));
		cursor.close();
		StringBuilder columns = new StringBuilder();
		cursor = db.rawQuery("PRAGMA main.table_info(" + table + ")", null);
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex("name"));
			if (synced.contains(name))
				columns.append(columns.length() > 0 ? "," : "").append(name);
		}
		cursor.close();
		return columns.toString();
	}

	/** Runs a query whose arguments bind as strings, a null argument as NULL; null on an SQL error. */
	private Cursor query(String sql, final String[] args) {
		try {
			return m_DB.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
				public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
						SQLiteQuery query) {
					bind(query, args);
					return new SQLiteCursor(driver, editTable, query);
				}
			}, sql, null, null);
		} catch (SQLException e) {
			Log.e(TAG, sql, e);
			return null;
		}
	}

	private static void bind(SQLiteProgram program, String[] args) {
		if (args == null)
			return;
		for (int i = 0; i < args.length; i++) {
			if (args[i] == null)
				program.bindNull(i + 1);
			else
				program.bindString(i + 1, args[i]);
		}
	}

	private void changed(String table) {
		if (m_PlannerDB.equals(m_Name) && !table.equals("T_Alarm"))
			isModified = true;
	}

	/** The values of a list such as 'a','b''c'. */
	private static ArrayList<String> unquote(String list) {
		ArrayList<String> values = new ArrayList<String>();
		Matcher matcher = Pattern.compile("'((?:[^']|'')*)'").matcher(list);
		while (matcher.find())
			values.add(matcher.group(1).replace("''", "'"));
		return values;
	}
}

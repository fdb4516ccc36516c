package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for the device's calendar provider (content://com.android.calendar), which is the
 * host's and which Robolectric lacks. It keeps the tables calendars and events in a SQLite
 * database, with the columns GoogleCalendarDB reads under their API 14+ names (original_id,
 * sync_data5) and the lunar flag setLunar. The host registers it under the authority
 * com.android.calendar (the start and the tests); the app's manifest does not.
 */
public class CalendarProvider extends ContentProvider {
	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "calendar.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT, calendar_displayName TEXT,"
						+ " calendar_access_level INTEGER DEFAULT 700, calendar_color INTEGER DEFAULT 0,"
						+ " visible INTEGER DEFAULT 1)");
				db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT,"
						+ " description TEXT, eventLocation TEXT, eventStatus INTEGER DEFAULT 1, dtstart INTEGER,"
						+ " dtend INTEGER, duration TEXT, eventTimezone TEXT, allDay INTEGER DEFAULT 0, rrule TEXT,"
						+ " original_id TEXT, originalInstanceTime INTEGER, _sync_id TEXT, sync_data5 TEXT,"
						+ " deleted INTEGER DEFAULT 0, setLunar INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	// The first path segment names the table: calendars or events.
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mHelper.getReadableDatabase().query(uri.getPathSegments().get(0), projection, selection,
				selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri,
				mHelper.getWritableDatabase().insert(uri.getPathSegments().get(0), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().update(uri.getPathSegments().get(0), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().delete(uri.getPathSegments().get(0), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}

package com.AlvoVio.DBAdapter;

/**
 * Marker for the calendar provider's event columns; GoogleCalendarDB implements it and reads the
 * columns by name.
 */
public interface EventsColumns {
}

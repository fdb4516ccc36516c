package com.AlvoVio.ImportCalendar;

import com.AlvoVio.G9Activity;

// Placeholder until its screen is written (see its issue).
public class ImportCalendarActivity extends G9Activity {
}

/*
 * Receives the alarm broadcasts scheduled by ImportCalendarService and starts ImportCalendarAuto
 * to run the calendar import.
 */
package com.AlvoVio.ImportCalendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ImportCalendarService_Service extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent startIntent = new Intent(context, ImportCalendarAuto.class);
		context.startService(startIntent);
	}

}

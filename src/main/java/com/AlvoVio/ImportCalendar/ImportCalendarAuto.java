/*
 * Runs an import each time the service is started. It reads the saved "ImportCalendar" setting, a
 * semicolon-separated list of calendar names, and flags each calendar name from GoogleCalendarDB
 * that matches an entry in the list, ignoring case. It passes those flags to copyGoogleCalendar,
 * then starts eight widget update services and AlarmService. If getCalendarName returns null,
 * nothing is copied and no service is started.
 */
package com.AlvoVio.ImportCalendar;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.AlvoVio.Alarm.AlarmService;
import com.AlvoVio.DBAdapter.GoogleCalendarDB;
import com.AlvoVio.Utils.FileManager;
import com.AlvoVio.Widget.UpdateWidget_4x1;
import com.AlvoVio.Widget.UpdateWidget_4x2;
import com.AlvoVio.Widget.UpdateWidget_4x4;
import com.AlvoVio.Widget.UpdateWidget_4x4_Week;
import com.AlvoVio.Widget.UpdateWidget_5x1;
import com.AlvoVio.Widget.UpdateWidget_5x2;
import com.AlvoVio.Widget.UpdateWidget_5x5;
import com.AlvoVio.Widget.UpdateWidget_5x5_Week;

public class ImportCalendarAuto extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// onStart runs on the main thread, so the whole import and copy happen there before the
		// super call.
		ImportCalendar();
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void ImportCalendar() {
		
		GoogleCalendarDB gCalendarDB = new GoogleCalendarDB(this);
		boolean[] mCheckCalendarItem;
		String[] calendarname;
		calendarname = gCalendarDB.getCalendarName();
		
		FileManager fileManager = new FileManager(this);
		
		String calendar = fileManager.getSettingFile("ImportCalendar");
		
		if (calendarname != null) {
			// Flag i corresponds to calendarname[i], so copyGoogleCalendar receives one flag per
			// name, in the same order.
			mCheckCalendarItem = new boolean[calendarname.length];
			
			for (int i=0; i<calendarname.length; i++) {
				if (calendar != null) {
					mCheckCalendarItem[i] = false;
					// Example: setting "Work;Home" with names {"work","Holidays"} gives flags
					// {true,false}, because equalsIgnoreCase matches "work" to "Work".
					String[] importcal = calendar.split(";");
					for (int j=0; j<importcal.length; j++) {
						if (calendarname[i].equalsIgnoreCase(importcal[j])) {
							mCheckCalendarItem[i]= true;
							break;							
						}
					}
				} else {
					// With no saved setting, every calendar stays unflagged, but the copy and the
					// service starts still run.
					mCheckCalendarItem[i] = false;
				}
				
			}
			
			gCalendarDB.copyGoogleCalendar(mCheckCalendarItem);
			
			// These services are started only after copyGoogleCalendar has returned, so they run
			// after the copy.
			Intent update_intent = new Intent(this, UpdateWidget_4x1.class);
			startService(update_intent);
			Intent update_intent1 = new Intent(this, UpdateWidget_4x2.class);
			startService(update_intent1);
			Intent update_intent2 = new Intent(this, UpdateWidget_4x4.class);
			startService(update_intent2);
			Intent update_intent3 = new Intent(this, UpdateWidget_4x4_Week.class);
			startService(update_intent3);
			
			Intent update_intent4 = new Intent(this, UpdateWidget_5x1.class);
			startService(update_intent4);
			Intent update_intent5 = new Intent(this, UpdateWidget_5x2.class);
			startService(update_intent5);
			Intent update_intent6 = new Intent(this, UpdateWidget_5x5_Week.class);
			startService(update_intent6);
			Intent update_intent7 = new Intent(this, UpdateWidget_5x5.class);
			startService(update_intent7);
			
			Intent update_intent8 = new Intent(this, AlarmService.class);
			startService(update_intent8);
				
		}
	
	}
}

/*
 * Schedules up to four daily RTC_WAKEUP alarms, one for each stored time setting from
 * ImportCalendarAutoSetTime through ImportCalendarAutoSetTime4, then stops itself. Each alarm
 * broadcasts to ImportCalendarService_Service under its own request code. getAlarmTime turns each
 * stored millisecond value into the next occurrence of that time of day. A slot whose setting is
 * missing, empty or the text "null" is skipped.
 */
package com.AlvoVio.ImportCalendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.AlvoVio.Utils.FileManager;

import java.util.Calendar;

public class ImportCalendarService extends Service {

	private AlarmManager m_AlarmManager;
	private PendingIntent mAlarmSender;
	Calendar calendar;
	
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
		super.onStart(intent, startId);
		
		m_AlarmManager = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);		
		
		int cnt = getAlarmcnt();
		
		for(int i=0; i< 4 ;i++) {
			
			switch (i) {
				case 0:
					// Request codes 1105 to 1108 keep the four PendingIntents distinct. With one
					// shared code and an equal Intent, getBroadcast would return the same
					// PendingIntent, and each setRepeating call would replace the previous alarm.
					mAlarmSender = PendingIntent.getBroadcast(this, 1105, 
							new Intent(this, ImportCalendarService_Service.class), PendingIntent.FLAG_UPDATE_CURRENT); 
					break;
				case 1:
					mAlarmSender = PendingIntent.getBroadcast(this, 1106, 
							new Intent(this, ImportCalendarService_Service.class), PendingIntent.FLAG_UPDATE_CURRENT); 
					break;
				case 2:
					mAlarmSender = PendingIntent.getBroadcast(this, 1107, 
							new Intent(this, ImportCalendarService_Service.class), PendingIntent.FLAG_UPDATE_CURRENT); 
					break;
				case 3:
					mAlarmSender = PendingIntent.getBroadcast(this, 1108, 
							new Intent(this, ImportCalendarService_Service.class), PendingIntent.FLAG_UPDATE_CURRENT); 
					break;
				default:
					mAlarmSender = PendingIntent.getBroadcast(this, 1105, 
							new Intent(this, ImportCalendarService_Service.class), PendingIntent.FLAG_UPDATE_CURRENT); 
					break;
			}
			Calendar Alarm_time = getAlarmTime(i);
			if (Alarm_time != null) {			
				// The interval is 24*60*60*1000 = 86,400,000 ms, one day.
				m_AlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Alarm_time.getTimeInMillis(), 24*60*60*1000, mAlarmSender);
			}
		}
		
		
		// The alarms stay registered with AlarmManager after this service stops.
		stopService(new Intent(this, ImportCalendarService.class));
		onDestroy();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Counts the settings holding a non-null, non-empty value other than the text "null"; with
	 * only the first and third set, it returns 2.
	 */
	private int getAlarmcnt() {
		int cnt = 0;
		
		FileManager filemanager = new FileManager(this);
		String time;
		
		time = filemanager.getSettingFile("ImportCalendarAutoSetTime");
		if (time != null) {
			if (time.length() > 0) {
				if (!time.equals("null")) {
					cnt++;
				}
			}
		}
		
		time = filemanager.getSettingFile("ImportCalendarAutoSetTime2");		
		if (time != null) {
			if (time.length() > 0) {
				if (!time.equals("null")) {
					cnt++;
				}
			}
		}
		
		time = filemanager.getSettingFile("ImportCalendarAutoSetTime3");		
		if (time != null) {
			if (time.length() > 0) {
				if (!time.equals("null")) {
					cnt++;
				}
			}
		}
		
		time = filemanager.getSettingFile("ImportCalendarAutoSetTime4");		
		if (time != null) {
			if (time.length() > 0) {
				if (!time.equals("null")) {
					cnt++;
				}
			}
		}
		return cnt;		
	}
	
	private Calendar getAlarmTime(int index) {
		
		FileManager filemanager = new FileManager(this);
		String time = "";
		
		Calendar temp;
		
		Calendar l_calendar = Calendar.getInstance();
		
		switch (index) {
			case 0:
				time = filemanager.getSettingFile("ImportCalendarAutoSetTime");
				break;
			case 1:
				time = filemanager.getSettingFile("ImportCalendarAutoSetTime2");
				break;
			case 2:
				time = filemanager.getSettingFile("ImportCalendarAutoSetTime3");
				break;
			case 3:
				time = filemanager.getSettingFile("ImportCalendarAutoSetTime4");
				break;
			default:
				time = filemanager.getSettingFile("ImportCalendarAutoSetTime");
				break;
		}
		
		if (time != null) {
			if (time.length() > 0) {
				if (!time.equals("null")) {
					// A value that is not a decimal long makes parseLong throw
					// NumberFormatException, which is not caught here.
					l_calendar.setTimeInMillis(Long.parseLong(time));
					
					// Same time of day, today; tomorrow if already passed
					temp = Calendar.getInstance();
					// set(year, month, date) replaces only the date, keeping the stored hour,
					// minute, second and millisecond. Example: a stored 08:30 checked at 10:00
					// becomes today 08:30, which is earlier than now, so it moves to tomorrow
					// 08:30.
					l_calendar.set(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH), temp.get(Calendar.DATE));
					
					// A time exactly equal to now compares as 0 and stays today.
					if (l_calendar.compareTo(temp) < 0) {
						l_calendar.add(Calendar.DATE, 1);
					}
					
					return l_calendar;
				}
			}
		}
		
		return null;
	}
}

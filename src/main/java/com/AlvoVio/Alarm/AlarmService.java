/*
 * Schedules the next alarm. Each start finds the earliest T_Alarm row later than now whose
 * Activity row still exists, and sets an RTC_WAKEUP broadcast to AlarmService_Service carrying the
 * activity title as "CONTENT" and the time as "ALARMTIME". The service then stops itself. Every
 * PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, so each run replaces the earlier
 * alarm instead of adding another. When no future row exists, or none has an Activity row, the
 * pending alarm is cancelled.
 */
package com.AlvoVio.Alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;

import com.AlvoVio.DBAdapter.DBAdapter;

import java.util.Calendar;

public class AlarmService extends Service
{	 
	private AlarmManager m_AlarmManager;
	private PendingIntent mAlarmSender;
	Calendar calendar;

	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate(); 
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId); 

		m_AlarmManager = (AlarmManager)getSystemService(ALARM_SERVICE); 

		int AlarmNum = 0 ;

		// Built before getAlarmTime because that method cancels through this sender. Intent
		// matching ignores extras, so it also cancels an alarm that was set with extras.
		mAlarmSender = PendingIntent.getBroadcast(this, AlarmNum, new Intent(this,AlarmService_Service.class), PendingIntent.FLAG_UPDATE_CURRENT); 

		Calendar Alarm_time = getAlarmTime();

		if(Alarm_time == null)
		{
			stopService(new Intent(this, AlarmService.class));
			onDestroy();
		}else
		{
			// Schedules the broadcast for the calendar that getAlarmTime returned.
			m_AlarmManager.set(AlarmManager.RTC_WAKEUP, Alarm_time.getTimeInMillis(), mAlarmSender); 
			
			stopService(new Intent(this, AlarmService.class));
			onDestroy();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	private Calendar getAlarmTime()
	{
		DBAdapter m_DBAdapter = new DBAdapter(this, DBAdapter.m_PlannerDB);
		m_DBAdapter.open();

		Calendar l_calendar = Calendar.getInstance();
		
		// Strictly later than now with milliseconds dropped, so rows that are already due are not
		// scheduled again.
		Cursor m_Cursor =  m_DBAdapter.selectAllSimple(
				"T_Alarm",
				"AlarmTime > ? ",
				String.valueOf(getCurrentDate()),
				null,
				null,
				"AlarmTime ASC ");

		if (m_Cursor != null)
		{
			int alarmTableCount = m_Cursor.getCount();
			if(alarmTableCount == 0)
			{
				// nothing is left to remind of: a pending alarm of a deleted or changed item goes
				m_AlarmManager.cancel(mAlarmSender);
				m_Cursor.close();
				m_DBAdapter.close();
				return null;
			}

			// Only the earliest future row whose Activity row exists is scheduled.
			m_Cursor.moveToFirst();

			Calendar startcal = Calendar.getInstance();

			Long alarmTime = m_Cursor.getLong(m_Cursor.getColumnIndex("AlarmTime"));
			startcal.setTimeInMillis(m_Cursor.getLong(m_Cursor.getColumnIndex("AlarmTime")));

			Bundle bundle = new Bundle(); 

			Cursor cursortemp = m_DBAdapter.selectActivity(m_Cursor.getString(m_Cursor.getColumnIndex("PGUID")));		

			// Skips rows whose activity no longer exists. For example, with rows at 10:00
			// (activity deleted) and 10:05, the 10:05 row is scheduled.
			while(cursortemp != null && cursortemp.getCount() == 0 && m_Cursor.moveToNext())
			{
				cursortemp.close();
				alarmTime = m_Cursor.getLong(m_Cursor.getColumnIndex("AlarmTime"));
				startcal.setTimeInMillis(alarmTime);
				cursortemp = m_DBAdapter.selectActivity(m_Cursor.getString(m_Cursor.getColumnIndex("PGUID")));
			}

			m_Cursor.close();

			if(cursortemp!=null)			
			{
				if(cursortemp.getCount() > 0)
				{
					// Cancels the old alarm, then rebuilds the sender with this alarm's extras.
					m_AlarmManager.cancel(mAlarmSender); 

					cursortemp.moveToFirst();

					bundle.putString("CONTENT", cursortemp.getString(cursortemp.getColumnIndex("Title")));
					bundle.putLong("ALARMTIME", alarmTime);

					mAlarmSender = PendingIntent.getBroadcast(this, 
							0, new Intent(this,AlarmService_Service.class)
					.putExtras(bundle), PendingIntent.FLAG_UPDATE_CURRENT); 

					// Copies the alarm time to the second and zeroes the milliseconds.
					l_calendar.set(startcal.get(Calendar.YEAR), startcal.get(Calendar.MONTH), 
							startcal.get(Calendar.DAY_OF_MONTH), startcal.get(Calendar.HOUR_OF_DAY), startcal.get(Calendar.MINUTE)
							,startcal.get(Calendar.SECOND));

					l_calendar.set(Calendar.MILLISECOND,0);

				}else
				{
					m_AlarmManager.cancel(mAlarmSender); 

					// When no future alarm's Activity row exists, the method returns null and no
					// alarm is set.
					l_calendar = null;
				}
				cursortemp.close();
			}else
				l_calendar = null;

		}else
			l_calendar = null;
		
		if(m_DBAdapter != null)
			m_DBAdapter.close();

		return l_calendar;
	}
	
	private long getCurrentDate()
	{
		// Truncates milliseconds. For example, 12:00:00.750 becomes 12:00:00.000.
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.MILLISECOND,0);
		return calendar.getTimeInMillis();
	}	
}

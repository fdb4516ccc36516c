/*
 * Service that schedules the daily auto-backup alarm and then stops. Each start cancels the
 * pending alarm for DropBoxAutoBackupService_Service. Then, if a backup time is saved under
 * "dropbox_autobackup", it sets a repeating RTC_WAKEUP alarm for that time of day. With no saved
 * time only the cancel happens, which leaves auto-backup off.
 */
package com.AlvoVio.DropBox;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.AlvoVio.Utils.FileManager;

import java.util.Calendar;

public class DropBoxAutoBackupService extends Service {
    Calendar calendar ;
    private AlarmManager m_AlarmManager;
    private PendingIntent mAlarmSender;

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
        // Set the alarm here.
        m_AlarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // The same request code and target are used each time, so this PendingIntent matches the
        // earlier one and cancel removes the old alarm.
        mAlarmSender = PendingIntent.getBroadcast(this, 1110, new Intent(this, DropBoxAutoBackupService_Service.class), PendingIntent.FLAG_UPDATE_CURRENT);
        m_AlarmManager.cancel(mAlarmSender);

        Calendar Alarm_time = getAlarmTime();
        if (Alarm_time != null) {
            Log.d("LDW", Alarm_time.get(Calendar.YEAR) + "-" + (Alarm_time.get(Calendar.MONTH) + 1) + "-" + Alarm_time.get(Calendar.DAY_OF_MONTH) + " " + Alarm_time.get(Calendar.HOUR_OF_DAY) + ":" + Alarm_time.get(Calendar.MINUTE) + ":" + Alarm_time.get(Calendar.SECOND));
            // Interval 24*1000*60*60 = 86,400,000 ms, one day.
            m_AlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Alarm_time.getTimeInMillis(), 24*1000*60*60, mAlarmSender);
        }

        stopService(new Intent(this, DropBoxAutoBackupService.class));
        onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keeps the saved value's time of day, moves it to today, and moves it to tomorrow if that
     * moment has passed: a saved 22:30 at 23:00 now gives tomorrow 22:30. Returns null when
     * nothing is saved or the text is "null".
     */
    private Calendar getAlarmTime() {
        FileManager filemanager = new FileManager(this);
        Calendar l_calendar = Calendar.getInstance();

        String time = filemanager.getSettingFile("dropbox_autobackup");
        if (time != null && time.length() > 0 && !time.equals("null")) {
            l_calendar.setTimeInMillis(Long.parseLong(time));
            Calendar temp = Calendar.getInstance();
            l_calendar.set(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH), temp.get(Calendar.DAY_OF_MONTH));
            if (l_calendar.compareTo(temp) < 0)
                l_calendar.add(Calendar.DATE, 1);
        } else {
            l_calendar = null;
        }
        return l_calendar;
    }
}

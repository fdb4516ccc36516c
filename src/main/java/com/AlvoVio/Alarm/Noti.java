/*
 * Service that makes a fired alarm visible from the alarm's text and time. It briefly wakes the
 * screen, posts a notification that opens AlarmListActivity with the alarm time, and shows the
 * text in a centred custom toast. onStart must copy the CONTENT and ALARMTIME extras into fields
 * first, because showNotification builds everything from those fields. It also starts AlarmService
 * before showing anything. The notification id is a fixed resource id, so each new alarm replaces
 * the previous notification instead of adding another.
 */
package com.AlvoVio.Alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AlvoVio.R;
import com.AlvoVio.Utils.CalculUtils;

public class Noti extends Service {

	NotificationManager mNM;
	private LinearLayout m_title_bg_img_layout;

	private String m_Content;
	private Long m_Alarmtime;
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
        // Extras are copied into fields before showNotification runs, since that method reads only
        // the fields.
        m_Content = intent.getStringExtra("CONTENT");
        m_Alarmtime= intent.getLongExtra("ALARMTIME", 0);
		
        Intent service1 = new Intent(this, AlarmService.class);
        startService(service1);
        
		showNotification();
		
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    /** 서비스가 시작되었을 때 */
    private void showNotification() { 
        PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE); 
        // Turns the screen on and holds it bright for 2000 ms; the timed acquire releases itself,
        // so no release call is needed.
        pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE, "").acquire(2000);

    	mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        
        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(R.drawable.icon, m_Content,
                System.currentTimeMillis());

        // The PendingIntent to launch our activity if the user selects this notification
        Intent intent = new Intent(this, AlarmListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A tap on the notification hands the alarm time to AlarmListActivity. With request code 0
        // and FLAG_UPDATE_CURRENT, a newer alarm's time replaces the extras of a pending intent
        // already issued.
        intent.putExtra("ALARMTIME", m_Alarmtime);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Set the info for the views that show in the notification panel.
        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        notification.setLatestEventInfo(this, m_Content,
                       "AlvoVio", contentIntent);

        // Send the notification, using a string resource id as its unique id.
        mNM.notify(R.string.alarm_service_started, notification);
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View layout = inflater.inflate(R.layout.noti_popup, null);
        
        TextView m_content = (TextView)layout.findViewById(R.id.notipopup_content);
        
        m_title_bg_img_layout = (LinearLayout)layout.findViewById(R.id.title_bg_img_layout);
        
        m_content.setText(m_Content);
        
				       
        // The title strip is sized to 80% of the display width and 45 times the value from
        // CalculUtils.getDensity. For example, a value of 2.0 on a 720 px wide display gives 576
        // by 90 px.
        float m_ratio = CalculUtils.getDensity(getApplicationContext());
        Display display = ( (WindowManager)this.getSystemService(Context.WINDOW_SERVICE) ).getDefaultDisplay();
        
        LinearLayout.LayoutParams m_layoutParams = new LinearLayout.LayoutParams((int)(display.getWidth()*0.8),
        		(int)(45*m_ratio));
        
        m_title_bg_img_layout.setLayoutParams(m_layoutParams);
		
        // The toast carries the inflated popup view, so the alarm text appears without opening the
        // notification panel.
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG); 
        toast.setView(layout);
        toast.show();
        
        stopService(new Intent(this, Noti.class));
        
        onDestroy();
    }
}

/*
 * Receives the alarm broadcast and relays it by starting the Noti service with the same CONTENT
 * and ALARMTIME extras.
 */
package com.AlvoVio.Alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmService_Service extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        Intent service1 = new Intent(context, Noti.class);
        service1.putExtra("CONTENT", intent.getStringExtra("CONTENT"));
        // A missing ALARMTIME extra is passed on as 0.
        service1.putExtra("ALARMTIME", intent.getLongExtra("ALARMTIME", 0));
        context.startService(service1);
	}

}

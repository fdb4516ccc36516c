/*
 * Starts the UpdateWidget_5x2 service on every broadcast this receiver gets, without reading the
 * incoming intent.
 */
package com.AlvoVio.Widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateWidgetService_Service_5x2 extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Explicit intent naming the service; incoming action and extras are not forwarded.
		Intent i = new Intent(context, UpdateWidget_5x2.class);
		context.startService(i);
	}
}

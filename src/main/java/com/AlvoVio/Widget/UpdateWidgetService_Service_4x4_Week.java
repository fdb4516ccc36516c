/*
 * Starts the UpdateWidget_4x4_Week service whenever this receiver gets a broadcast, whatever its
 * action or extras.
 */
package com.AlvoVio.Widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateWidgetService_Service_4x4_Week extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Explicit intent; the received intent's data is not passed on.
		Intent i = new Intent(context, UpdateWidget_4x4_Week.class);
		context.startService(i);
	}
}

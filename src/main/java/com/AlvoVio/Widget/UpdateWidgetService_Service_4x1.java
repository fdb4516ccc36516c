/*
 * Starts the UpdateWidget_4x1 component as a service on any broadcast it receives, ignoring the
 * intent's action and extras.
 */
package com.AlvoVio.Widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateWidgetService_Service_4x1 extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// widget update
		Intent i = new Intent(context, UpdateWidget_4x1.class);
		context.startService(i);
	}
}

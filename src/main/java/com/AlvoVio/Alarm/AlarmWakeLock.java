/*
 * Keeps one shared wake lock that can turn the screen on. wakeLock creates it once and acquires it
 * only while the screen is off, and releaseWakeLock releases it and drops it.
 */
package com.AlvoVio.Alarm;

import android.content.Context;
import android.os.PowerManager;

public class AlarmWakeLock {
	private static PowerManager.WakeLock mWakeLock;
	 
	public static void wakeLock(Context context)
	{
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		if( mWakeLock == null )
		{
			mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "AlarmWakeLock");	
			// The lock is not reference counted, so repeated acquire calls need only one release.
			mWakeLock.setReferenceCounted(false);
		}
		
		if( !pm.isScreenOn() )
		{
			mWakeLock.acquire();			
		}
	}
	
	public static void releaseWakeLock()
	{
		if( mWakeLock != null )
		{
			mWakeLock.release();
			// Clearing the field makes the next wakeLock call build a fresh lock.
			mWakeLock = null;
		}
	}
}

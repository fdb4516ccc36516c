/*
 * Target of the daily alarm: each broadcast starts DropBoxAutoBackup, which runs one backup per
 * start.
 */
package com.AlvoVio.DropBox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DropBoxAutoBackupService_Service extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent m_AutoBackupIntent = new Intent(context, DropBoxAutoBackup.class);
        context.startService(m_AutoBackupIntent);
    }
}

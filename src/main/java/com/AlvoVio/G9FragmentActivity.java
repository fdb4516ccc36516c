/*
 * Leaving the app, or finishing the task's root activity, sets G9Activity.G9_isLocked. The next
 * onResume then opens AppLockActivity with the stored password when the lock is enabled.
 */
package com.AlvoVio;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.AlvoVio.AppLock.AppLockActivity;
import com.AlvoVio.Utils.FileManager;

/**
 * The FragmentActivity counterpart of G9Activity for screens built on support fragments. It shares
 * G9Activity's app-lock state: the lock screen is shown on resume when the lock is enabled and the
 * app was left, and a cancelled lock screen closes the activity.
 */
public class G9FragmentActivity extends FragmentActivity {

    protected FileManager G9_FileManager;
    /**
     * Static, so all instances of this class share it. It tells onUserLeaveHint that the leave
     * came from this app starting another screen.
     */
    private static boolean startActivityCalled = false;

    protected void checkLockEnabled() {
        if (G9Activity.G9_isLockEnabled && G9Activity.G9_isLocked) {
            // Cleared before the lock screen starts, so resuming after it does not open the lock
            // screen again.
            G9Activity.G9_isLocked = false;
            String password = G9_FileManager.getSettingFile("App_Lock");
            Intent intent = new Intent(this, AppLockActivity.class);
            intent.putExtra("PASSWORD", password);
            intent.putExtra("SETTING_PASSWORD", false);
            startActivityForResult(intent, G9Activity.RESULT_SET_APP_LOCK);
        }
    }

    @Override
    public void finish() {
        // Closing the task's bottom activity means the app is being left, so the next start asks
        // for the password.
        if (isTaskRoot())
            G9Activity.G9_isLocked = true;
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == G9Activity.RESULT_SET_APP_LOCK) {
            if (resultCode == Activity.RESULT_OK)
                G9Activity.G9_isLocked = false;
            else if (resultCode == Activity.RESULT_CANCELED)
                finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Created before checkLockEnabled, which reads the password through it.
        if (G9_FileManager == null) G9_FileManager = new FileManager(this);
        checkLockEnabled();
    }

    @Override
    protected void onUserLeaveHint() {
        // A leave hint right after starting an activity is the app's own navigation, not the user
        // leaving. The flag is reset so the next leave is judged afresh.
        G9Activity.G9_isLocked = !startActivityCalled;
        startActivityCalled = false;
        super.onUserLeaveHint();
    }

    @Override
    public void startActivity(Intent intent) {
        startActivityCalled = true;
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        startActivityCalled = true;
        super.startActivityForResult(intent, requestCode);
    }
}

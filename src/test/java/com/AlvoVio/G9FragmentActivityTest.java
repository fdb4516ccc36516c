/*
 * Checks the lock gate of G9FragmentActivity. With the enabled and locked statics set before
 * creation, setup alone must start AppLockActivity for a result under RESULT_SET_APP_LOCK, and a
 * cancelled result must finish the activity.
 */
package com.AlvoVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.AlvoVio.AppLock.AppLockActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class G9FragmentActivityTest {
	/**
	 * The lock flags are static on G9Activity, so they are put back to lock-disabled after each
	 * test so that later tests in the same JVM do not meet the gate.
	 */
	@After
	public void unlock() {
		G9Activity.G9_isLockEnabled = false;
		G9Activity.G9_isLocked = true;
	}

	@Test
	public void lockedAppAsksForThePasswordOnResumeAndCancelCloses() {
		G9Activity.G9_isLockEnabled = true;
		G9Activity.G9_isLocked = true;
		G9FragmentActivity activity = Robolectric.buildActivity(G9FragmentActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult lock = shadow.getNextStartedActivityForResult();
		assertEquals(AppLockActivity.class.getName(), lock.intent.getComponent().getClassName());
		assertEquals(G9Activity.RESULT_SET_APP_LOCK, lock.requestCode);
		// A RESULT_CANCELED result plays the user leaving the pad without entering the password.
		shadow.receiveResult(lock.intent, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}
}

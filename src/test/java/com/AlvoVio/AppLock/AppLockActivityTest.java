/*
 * Tests AppLockActivity as a PIN check (PASSWORD extra) and as PIN setup (SETTING_PASSWORD), and
 * the lock toggle in AppLockSettingPassword. The shared helpers open, type, tap, back and idle
 * come from MainMenuActivityTest. The stored PIN is read through FileManager under "App_Lock". The
 * tests check what is refused, when the PIN is stored or cleared, the LOCK_STATE result and the
 * toggle images.
 */
package com.AlvoVio.AppLock;

import static com.AlvoVio.MainMenuActivityTest.back;
import static com.AlvoVio.MainMenuActivityTest.idle;
import static com.AlvoVio.MainMenuActivityTest.open;
import static com.AlvoVio.MainMenuActivityTest.tap;
import static com.AlvoVio.MainMenuActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.AlvoVio.R;
import com.AlvoVio.Utils.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The PIN pad and the lock toggle: what is refused, what is stored, what is kept. */
@RunWith(RobolectricTestRunner.class)
public class AppLockActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final FileManager settings = new FileManager(ctx);

    @Test
    public void wrongPinIsRefusedAndTheRightOneOpens() {
        Intent check = new Intent(ctx, AppLockActivity.class).putExtra("PASSWORD", "1234");
        AppLockActivity pad = open(AppLockActivity.class, check);
        // A wrong PIN keeps the pad open and clears the entry, so the fourth digit field is empty
        // again.
        type(pad, "1243");
        assertFalse(pad.isFinishing());
        assertEquals(0, ((TextView) pad.findViewById(R.id.password_4)).getText().length());
        type(pad, "1234");
        assertTrue(pad.isFinishing());
        // The right PIN finishes the pad with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
    }

    @Test
    public void newPinMustBeEnteredTwiceAlike() {
        Intent set = new Intent(ctx, AppLockActivity.class).putExtra("SETTING_PASSWORD", true);
        AppLockActivity pad = open(AppLockActivity.class, set);
        type(pad, "1111");
        // A second entry that differs does not store anything, and the pad stays open for a new
        // pair.
        type(pad, "2222");
        assertFalse(pad.isFinishing());
        assertEquals(null, settings.getSettingFile("App_Lock"));
        // After a mismatch, a fresh pair of equal entries is accepted and stored.
        type(pad, "3333");
        type(pad, "3333");
        assertTrue(pad.isFinishing());
        assertEquals("3333", settings.getSettingFile("App_Lock"));
    }

    @Test
    public void clearKeyJustAfterTheFirstEntryIsIgnored() {
        Intent set = new Intent(ctx, AppLockActivity.class).putExtra("SETTING_PASSWORD", true);
        AppLockActivity pad = open(AppLockActivity.class, set);
        type(pad, "111");
        // Only the lift is sent; the keys act on ACTION_UP.
        MotionEvent lift = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
        pad.findViewById(R.id.key_num_1).dispatchTouchEvent(lift); // the 4th digit, then clear within 200 ms
        pad.findViewById(R.id.key_clear).dispatchTouchEvent(lift);
        // Idling 300 ms lets the window pass before typing goes on. The stored "1111" shows the
        // clear was ignored and "1111" was taken as the first entry.
        idle(300);
        type(pad, "1111");
        assertEquals("1111", settings.getSettingFile("App_Lock"));
    }

    @Test
    public void lockIsClearedOnlyOnceThePinIsConfirmed() {
        settings.setSettingFile("App_Lock", "1234");
        AppLockSettingPassword screen = open(AppLockSettingPassword.class, new Intent(ctx, AppLockSettingPassword.class));
        // Turning the lock off first asks for the current PIN, which is passed as PASSWORD.
        Intent verify = tap(screen, R.id.set_lock_btn_layout);
        assertEquals("1234", verify.getStringExtra("PASSWORD"));
        // A cancelled check leaves the stored PIN in place.
        shadowOf(screen).receiveResult(verify, Activity.RESULT_CANCELED, null);
        assertEquals("1234", settings.getSettingFile("App_Lock"));
        verify = tap(screen, R.id.set_lock_btn_layout);
        shadowOf(screen).receiveResult(verify, Activity.RESULT_OK, null);
        // A confirmed check stores an empty string, not null.
        assertEquals("", settings.getSettingFile("App_Lock"));
        back(screen);
        // The default is true, so a missing LOCK_STATE extra would also fail this check.
        assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra("LOCK_STATE", true));
    }

    @Test
    public void cancellingANewPinKeepsTheSettingOpenAndTheLockOff() {
        AppLockSettingPassword screen = open(AppLockSettingPassword.class, new Intent(ctx, AppLockSettingPassword.class));
        Intent set = tap(screen, R.id.set_lock_btn_layout);
        // Cancelling the new-PIN screen must not close the settings screen.
        shadowOf(screen).receiveResult(set, Activity.RESULT_CANCELED, null);
        assertFalse(screen.isFinishing());
        ImageView toggle = (ImageView) screen.findViewById(R.id.set_lock_btn);
        // The toggle still shows the off image.
        assertEquals(R.drawable.toggle_btn_bg_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lockToggleIsColouredWhenOnAndGrayWhenOff() {
        float[] on = new float[3], off = new float[3];
        // NATIVE graphics mode decodes real pixels. Pixel (1, 1) of each image is converted to
        // HSV, and index 1 holds saturation.
        Color.colorToHSV(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.toggle_btn_bg_on).getPixel(1, 1), on);
        Color.colorToHSV(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.toggle_btn_bg_off).getPixel(1, 1), off);
        assertTrue(on[1] > 0.5f && off[1] < 0.1f); // saturation
    }
}

/*
 * Drives the time picker dialog the way a user would. It holds the hour and minute arrow buttons
 * while the main looper is paused, so the repeat timer fires a known number of times. It types
 * into the hour field and then presses the positive button. After each step it checks the Calendar
 * that the Builder's getCalendar returns, which the positive listener also reads, so the values
 * seen in the dialog and in the result must agree.
 */
package com.AlvoVio.CustomPicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.AlvoVio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CustomTimePickerDialogTest {
	private Dialog dialog;

	// Presses the button, holds it for holdMillis (one step at once, then one per 200 ms), releases.
	private void hold(int id, long holdMillis) {
		View button = dialog.findViewById(id);
		// ACTION_DOWN starts the press. idle() runs the step queued at once, and idleFor then
		// advances the fake clock so the repeats run. A hold of 200 ms gives two steps in all, and
		// a hold of 0 ms gives one.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Idling one more second after ACTION_UP leaves nothing from this press pending when the
		// next hold or assertion runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	private static String time(Calendar c) {
		return c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
	}

	@Test
	public void buttonsAndTypingSetTheTimeThatGetCalendarReturns() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] result = new String[1];
		final CustomTimePickerDialog.Builder builder = new CustomTimePickerDialog.Builder(activity);
		builder.setTime(22, 58)
				.setPositiveButton("Set", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						result[0] = time(builder.getCalendar());
					}
				})
				.setNegativeButton("Cancel", null);
		dialog = builder.create();
		dialog.show();
		assertEquals("22:58", time(builder.getCalendar()));
		EditText hour = (EditText) dialog.findViewById(R.id.hour_text);
		assertEquals("22", hour.getText().toString());

		hold(R.id.hour_up_bt, 200); // two steps: 23, then 0 without touching the minute
		assertEquals("0:58", time(builder.getCalendar()));
		assertEquals("0", hour.getText().toString());
		hold(R.id.minute_up_bt, 200); // 59, then 0 without carrying into the hour
		assertEquals("0:0", time(builder.getCalendar()));
		hold(R.id.hour_down_bt, 0);
		hold(R.id.minute_down_bt, 0);
		assertEquals("23:59", time(builder.getCalendar()));

		hour.setText("75"); // over 23: cut to the first digit
		assertEquals("7", hour.getText().toString());
		dialog.findViewById(R.id.positiveButton).performClick();
		assertEquals("7:59", result[0]);
	}
}

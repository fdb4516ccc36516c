/*
 * Builds a CustomDialog through its Builder on a Robolectric activity and shows it. It then checks
 * three things: the message keeps its CRLF text, the negative button that was never given a label
 * is hidden, and clicking the positive button calls its listener with the dialog and
 * BUTTON_POSITIVE.
 */
package com.AlvoVio.CustomDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.AlvoVio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {
	@Test
	public void unsetButtonIsHiddenAndSetOneCallsItsListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Holds what the listener receives: index 0 is the DialogInterface and index 1 is the
		// button code. It is a final array so the anonymous listener can write into it.
		final Object[] clicked = new Object[2];
		// As the anniversary alarm popup builds it: a positive button only.
		Dialog dialog = new CustomDialog.Builder(activity)
				.setTitle("Anniversary")
				.setIcon(R.drawable.main_icon_anniversary)
				.setTitleBgColor(0xff539f00)
				.setMessage("line 1\r\nline 2")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						clicked[0] = d;
						clicked[1] = which;
					}
				}).create();
		dialog.show();

		assertEquals("line 1\r\nline 2", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.negativeButton).getVisibility());
		View positive = dialog.findViewById(R.id.positiveButton);
		assertEquals(View.VISIBLE, positive.getVisibility());
		positive.performClick();
		assertSame(dialog, clicked[0]);
		assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[1]);
	}
}

/*
 * Checks that G9ElipsizedTextView cuts its line count to the height it is measured with and
 * ellipsizes the last line it shows, then shows more lines again when it is measured taller.
 */
package com.AlvoVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class G9ElipsizedTextViewTest {
	@Test
	public void showsTheLinesThatFitAndEllipsizesTheLast() {
		G9ElipsizedTextView view = new G9ElipsizedTextView(RuntimeEnvironment.getApplication());
		view.setText("1/1\nplan one\nplan two\nplan three\nplan four\n");
		// Three and a half line heights, so only three whole lines fit and the fourth line of text
		// is dropped.
		int height = view.getLineHeight() * 3 + view.getLineHeight() / 2;
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
		view.layout(0, 0, 400, height);
		assertEquals(3, view.getLayout().getLineCount());
		// Line index 2 is the third and last shown line; a positive ellipsis count there means its
		// text was cut.
		assertTrue(view.getLayout().getEllipsisCount(2) > 0);

		// A recycled cell given more room shows more lines again.
		height = view.getLineHeight() * 10;
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
		view.layout(0, 0, 400, view.getMeasuredHeight());
		// Ten line heights is more than the text needs: the five text lines plus the empty line
		// after the trailing newline make six.
		assertEquals(6, view.getLayout().getLineCount());
	}
}

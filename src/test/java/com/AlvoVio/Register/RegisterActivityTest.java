package com.AlvoVio.Register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The register screen's jobs, started with the extras its callers give. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	static Intent register(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class);
		intent.putExtra("STARTMODE", 0);
		intent.putExtra("TYPE", type);
		intent.putExtra("YEAR", 2024);
		intent.putExtra("MONTH", 2);
		intent.putExtra("DATE", 15);
		intent.putExtra("TITLE", "Plan");
		return intent;
	}

	static Cursor rows(String where, String... args) {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication(), DBAdapter.m_PlannerDB);
		db.open();
		return db.selectAll("Activity", where, args, null, null, "StartDate");
	}

	@Test
	public void addsAPlanForTheDate() {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, register(1)).setup().get();
		((EditText) activity.findViewById(R.id.register_option_title_edittext)).setText("Dentist");
		activity.findViewById(R.id.top_right_btn).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Cursor c = rows("Title LIKE ?", "Dentist%");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(1, c.getInt(c.getColumnIndex("Category")));
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTimeInMillis(c.getLong(c.getColumnIndex("StartDate")));
		assertEquals(15, cal.get(java.util.Calendar.DATE));
		assertEquals("com.AlvoVio.Widget.UpdateWidget_4x1",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}

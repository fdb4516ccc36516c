/*
 * Drives the search screen end to end under Robolectric. Four Activity rows are written through
 * DBAdapter, and the main menu's search button must start SearchActivity, which is then built from
 * that very Intent. A query for "apple" matches title or content in any letter case, lists newest
 * StartDate first and leaves out the row that has neither. Clicking results must open
 * ViewerActivity with extras that follow each row's Category. After a row is deleted behind the
 * screen, a RESULT_OK from the viewer must refresh the list, and a query holding an apostrophe
 * must still match.
 */
package com.AlvoVio;

import static com.AlvoVio.ProjectActivityTest.click;
import static com.AlvoVio.ProjectActivityTest.menu;
import static com.AlvoVio.ProjectActivityTest.tap;
import static com.AlvoVio.ProjectActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.Viewer.ViewerActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The search job, from the main menu's search button, over rows seeded with DBAdapter. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * Application context that both the seeding helper and the direct delete use, so they reach
	 * the same planner database as the screen.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void searchTitleAndContentOpenResultAndSearchAgain() {
		// Start dates 3000 > 2000 > 1000 set the expected result order; the fourth row,
		// "dentist"/"teeth", holds no "apple" and must stay out.
		item("m", 0, "shopping list", "buy apples", 3000);
		item("d", 2, "monday", "rain's apple tree", 2000);
		// A null Content checks that a title match alone is enough and that a missing body does
		// not drop the row.
		item("p", 1, "Apple store visit", null, 1000);
		item("x", 1, "dentist", "teeth", 500);
		MainMenuActivity menu = menu();
		tap(menu, R.id.main_search);
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class, started).setup().get();

		((EditText) a.findViewById(R.id.search_edittext)).setText("apple");
		a.findViewById(R.id.search_btn).performClick();
		assertEquals(Arrays.asList("shopping list", "monday", "Apple store visit"), titles(a));

		// Each click is read back through the next Intent started for a result, and that Intent is
		// kept so it can be fed back as the viewer's answer below.
		click(a, 0);
		IntentForResult memo = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ViewerActivity.class.getName(), memo.intent.getComponent().getClassName());
		assertEquals("m", memo.intent.getStringExtra("GUID"));
		assertTrue(memo.intent.getBooleanExtra("FROM_SEARCH", false));
		assertEquals(0, memo.intent.getIntExtra("TYPE", -1));
		assertEquals(a.getString(R.string.memo), memo.intent.getStringExtra("TITLE"));
		assertFalse(memo.intent.getBooleanExtra("MEMO_DIARY", false));
		// Row 1 is the Category 2 item, the only one of the three opened with MEMO_DIARY true.
		click(a, 1);
		assertTrue(shadowOf(a).getNextStartedActivityForResult().intent.getBooleanExtra("MEMO_DIARY", false));
		click(a, 2);
		IntentForResult plan = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1, plan.intent.getIntExtra("TYPE", -1));
		assertEquals(a.getString(R.string.plan), plan.intent.getStringExtra("TITLE"));

		// The row is removed directly in the database, so the list can only lose "Apple store
		// visit" if the screen runs the query again when the viewer's result arrives.
		DBAdapter db = new DBAdapter(app, DBAdapter.m_PlannerDB);
		db.open();
		db.delete("Activity", "GUIDKey= ? ", "p");
		db.close();
		shadowOf(a).receiveResult(plan.intent, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("shopping list", "monday"), titles(a));

		((EditText) a.findViewById(R.id.search_edittext)).setText("rain's");
		a.findViewById(R.id.search_btn).performClick();
		assertEquals(Arrays.asList("monday"), titles(a));
	}

	/**
	 * Inserts one Activity row with the given key, category, texts and start time; each call opens
	 * and closes its own DBAdapter, so no connection stays open once seeding ends.
	 */
	private void item(String guid, int category, String title, String content, long start) {
		ContentValues cv = new ContentValues();
		cv.put("GUIDKey", guid);
		cv.put("Title", title);
		cv.put("Content", content);
		cv.put("Category", category);
		cv.put("StartDate", start);
		DBAdapter db = new DBAdapter(app, DBAdapter.m_PlannerDB);
		db.open();
		db.insert_fixGuid("Activity", null, cv);
		db.close();
	}
}

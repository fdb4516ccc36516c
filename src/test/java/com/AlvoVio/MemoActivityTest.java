/*
 * MemoActivity tests that seed the planner database before each run and then work the screen
 * through its tabs, option menu, list and dialogs. Results are read back from the list adapter and
 * from Activity and MemoGroup rows. Tabs are Buttons tagged with a MemoGroup GUID, which tab()
 * looks up, and the first tab is for voice and video files. Some actions finish on a worker
 * thread, so those tests use await(), which polls while running the looper; others need only
 * idle(). The seed also resets two static CalculUtils fields, because statics outlive a single
 * test.
 */
package com.AlvoVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.ListAdapter.AlvoVioListItem;
import com.AlvoVio.Register.RegisterActivity;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FileManager;
import com.AlvoVio.Utils.FunctionUtils;
import com.AlvoVio.Viewer.ViewerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The memo jobs, each from MemoActivity as the main menu opens it, over rows seeded with DBAdapter:
 * browse and sort, write/edit/open, categories, move, turn into plans, delete, voice and video tab.
 * The screens it starts are checked by the Intents they get; RegisterSimple's own writes are stood
 * in for by the rows it would write.
 */
@RunWith(RobolectricTestRunner.class)
public class MemoActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * GUIDs of the first two built-in memo categories, found by their titles in the memo_group
	 * array.
	 */
	private String memoGroup, diaryGroup;

	@Before
	public void seed() {
		// Category position and select mode are statics, so a selection made in an earlier test
		// would otherwise carry over.
		CalculUtils.MEMO_CATEGORY_POSITION = 0;
		CalculUtils.isSelectMode = false;
		DBAdapter db = new DBAdapter(app, DBAdapter.m_PlannerDB);
		db.open();
		// The built-in categories must exist before any memo refers to one.
		new FunctionUtils(app, null).createMemoCategory(db);
		db.close();
		memoGroup = groupGuid(app.getResources().getStringArray(R.array.memo_group)[0]);
		diaryGroup = groupGuid(app.getResources().getStringArray(R.array.memo_group)[1]);
		// Two memos in the first category: beta was modified later (2000) than alpha (1000).
		memo("m1", memoGroup, "beta", 100, 2000);
		memo("m2", memoGroup, "alpha", 100, 1000);
	}

	@Test
	public void browseTabsHidesCompletedAndSorts() {
		memo("m3", memoGroup, "gamma done", 3, 3000);
		// With this setting off, m3 must not be listed.
		new FileManager(app).setSettingFile("Listview_Item_Memo_Status_Complete", "item_off");
		MemoActivity a = start();
		ViewGroup tabs = a.findViewById(R.id.memo_tab_btn_layout);
		// The voice and video tab plus the two built-in categories make three.
		assertEquals(3, tabs.getChildCount());
		assertEquals(a.getString(R.string.voice_video), ((Button) tabs.getChildAt(0)).getText().toString());

		tab(a, memoGroup).performClick();
		idle();
		// The default order puts the later-modified beta first.
		assertEquals(Arrays.asList("beta", "alpha"), titles(a));

		a.findViewById(R.id.top_sort_btn).performClick();
		// Sort item 1 changes the order to alpha, beta.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals(Arrays.asList("alpha", "beta"), titles(a));
	}

	@Test
	public void writeEditAndOpenMemosAndDiary() {
		MemoActivity a = start();
		tab(a, memoGroup).performClick();
		idle();
		a.findViewById(R.id.top_right_btn).performClick();
		IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(RegisterActivity.class.getName(), add.intent.getComponent().getClassName());
		// From the memo tab, the add button starts RegisterActivity for request 2 with TYPE 0, the
		// open tab's GUID as PGUID, and MEMO_DIARY not set.
		assertEquals(2, add.requestCode);
		assertEquals(0, add.intent.getIntExtra("TYPE", -1));
		assertEquals(memoGroup, add.intent.getStringExtra("PGUID"));
		assertFalse(add.intent.getBooleanExtra("MEMO_DIARY", false));

		ListView list = list(a);
		// Tapping row 0 (beta, m1) opens it in the viewer with request code 28.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ViewerActivity.class.getName(), open.intent.getComponent().getClassName());
		assertEquals(28, open.requestCode);
		assertEquals("m1", open.intent.getStringExtra("GUID"));

		// Entry 1 of the long-press menu edits the row: request 11, STARTMODE 1, same GUID.
		longPressMenu(a, 0, 1);
		IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(11, edit.requestCode);
		assertEquals(1, edit.intent.getIntExtra("STARTMODE", -1));
		assertEquals("m1", edit.intent.getStringExtra("GUID"));

		tab(a, diaryGroup).performClick();
		idle();
		a.findViewById(R.id.top_right_btn).performClick();
		// From the diary tab, the same button sets MEMO_DIARY.
		assertTrue(shadowOf(a).getNextStartedActivityForResult().intent.getBooleanExtra("MEMO_DIARY", false));
	}

	@Test
	public void addRenameAndDeleteCategoryWithItsMemos() {
		MemoActivity a = start();
		shadowOf(a).clickMenuItem(3);
		// Menu item 3 starts the category screen in MODE 3. That screen's insert is done by hand
		// here before the result comes back carrying the new GUID as P_GUID.
		IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(3, add.intent.getIntExtra("MODE", -1));
		String work = "g-work";
		ContentValues cv = new ContentValues();
		cv.put("GUIDKey", work);
		cv.put("Title", "Work");
		DBAdapter db = new DBAdapter(app, DBAdapter.m_PlannerDB);
		db.open();
		db.insert_fixGuid("MemoGroup", null, cv);
		db.close();
		shadowOf(a).receiveResult(add.intent, Activity.RESULT_OK, new Intent().putExtra("P_GUID", work));
		idle();
		ViewGroup tabs = a.findViewById(R.id.memo_tab_btn_layout);
		assertEquals(4, tabs.getChildCount());
		// The new tab is added last and is tagged with the category GUID.
		assertEquals(work, tabs.getChildAt(3).getTag());

		tabs.getChildAt(3).performLongClick();
		// Long-pressing a tab starts MODE 4 with that GUID. The new title is written directly
		// before the OK result so that the tab reloads it.
		IntentForResult rename = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(4, rename.intent.getIntExtra("MODE", -1));
		assertEquals(work, rename.intent.getStringExtra("GUID"));
		cv.put("Title", "Works");
		db.open();
		db.update("MemoGroup", cv, "GUIDKey= ? ", work);
		db.close();
		shadowOf(a).receiveResult(rename.intent, Activity.RESULT_OK, null);
		idle();
		assertEquals("Works", ((Button) tab(a, work)).getText().toString());

		memo("w1", work, "in work", 100, 1000);
		shadowOf(a).clickMenuItem(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Menu item 1, then dialog item 2 and OK, delete the category; the work finishes off the
		// main thread.
		await(() -> tabs.getChildCount() == 3);
		// The deleted category's memos go with it, while memos of other categories stay.
		assertEquals(0, count("MemoGroup", work));
		assertEquals(0, count("Activity", "w1"));
		assertEquals(1, count("Activity", "m1"));
	}

	@Test
	public void moveSelectedMemosToAnotherCategory() {
		MemoActivity a = start();
		tab(a, memoGroup).performClick();
		idle();
		// Menu item 0 turns on select mode.
		shadowOf(a).clickMenuItem(0);
		shadowOf(a).clickMenuItem(4); // move to today, with nothing checked
		assertEquals("No item is selected.", ShadowToast.getTextOfLatestToast());
		ListView list = list(a);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// With row 0 (m1) checked, item 5 and dialog item 0 move it to the diary category, which
		// also sets its Category column to "2".
		shadowOf(a).clickMenuItem(5);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals(diaryGroup, column("m1", "PGUID"));
		assertEquals("2", column("m1", "Category"));
		assertEquals(memoGroup, column("m2", "PGUID"));
		// The add button is visible again after the move.
		assertEquals(View.VISIBLE, a.findViewById(R.id.top_right_btn).getVisibility());
	}

	@Test
	public void convertToPlanOrMoveToTodaysTodo() {
		MemoActivity a = start();
		tab(a, memoGroup).performClick();
		idle();
		longPressMenu(a, 0, 2);
		IntentForResult convert = shadowOf(a).getNextStartedActivityForResult();
		// Long-press entry 2 asks RegisterActivity to turn m1 into a plan, with request code 27.
		assertEquals(27, convert.requestCode);
		assertTrue(convert.intent.getBooleanExtra("CONVERSION_TO_PLAN", false));
		assertEquals("m1", convert.intent.getStringExtra("GUID"));

		longPressMenu(a, 1, 3);
		// Entry 3 on row 1 (m2) moves it to today: Category "1", no PGUID, and start and end both
		// at today's last second, after which it leaves the memo list.
		idle();
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 23);
		today.set(Calendar.MINUTE, 59);
		today.set(Calendar.SECOND, 59);
		// Expected dates are local today at 23:59:59.000, compared as millis text.
		today.set(Calendar.MILLISECOND, 0);
		assertEquals("1", column("m2", "Category"));
		assertNull(column("m2", "PGUID"));
		assertEquals(String.valueOf(today.getTimeInMillis()), column("m2", "StartDate"));
		assertEquals(String.valueOf(today.getTimeInMillis()), column("m2", "EndDate"));
		assertEquals(Arrays.asList("beta"), titles(a));
	}

	@Test
	public void deleteOneOrAllAfterConfirmation() {
		memo("m3", memoGroup, "gamma", 100, 3000);
		MemoActivity a = start();
		tab(a, memoGroup).performClick();
		idle();
		// Entry 0 on row 0 deletes the newest memo, m3 (modified at 3000), after confirmation.
		longPressMenu(a, 0, 0);
		confirm();
		idle();
		assertEquals(0, count("Activity", "m3"));
		assertEquals(Arrays.asList("beta", "alpha"), titles(a));

		shadowOf(a).clickMenuItem(0);
		a.findViewById(R.id.delete_all_layout).performClick();
		// Select mode, check all, then item 2 deletes every memo in the tab once confirmed.
		shadowOf(a).clickMenuItem(2);
		confirm();
		ListView list = list(a);
		// The bulk delete finishes on a worker thread.
		await(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, count("Activity", "m1") + count("Activity", "m2"));
	}

	@Test
	public void voiceAndVideoTabPlaysAndDeletesRecordings() throws Exception {
		// The first tab lists files from the voice folder and the video folder, voice first.
		File voice = file(CalculUtils.VOICEMEMO_PATH, "talk.3gp");
		file(CalculUtils.VIDEOMEMO_PATH, "clip.mp4");
		MemoActivity a = start();
		ListView list = list(a);
		assertEquals(Arrays.asList("talk.3gp", "clip.mp4"), titles(a));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("audio/*", play.getType());
		assertTrue(play.getData().getPath().endsWith("/Voicememo/talk.3gp"));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("video/*", shadowOf(a).getNextStartedActivity().getType());

		// A long press followed by Yes deletes the file from disk and removes it from the list.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		confirm();
		idle();
		assertFalse(voice.exists());
		assertEquals(Arrays.asList("clip.mp4"), titles(a));
	}

	private MemoActivity start() {
		MemoActivity a = Robolectric.buildActivity(MemoActivity.class).setup().get();
		idle();
		return a;
	}

	private static void idle() {
		// Runs one second of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	/** Waits for a worker thread of the screen, running the main looper meanwhile. */
	private static void await(BooleanSupplier done) {
		// Up to 200 rounds of a 20 ms sleep plus one second of looper time; the test fails if the
		// condition is still false afterwards.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static View tab(MemoActivity a, String guid) {
		ViewGroup tabs = a.findViewById(R.id.memo_tab_btn_layout);
		for (int i = 0; i < tabs.getChildCount(); i++)
			if (guid.equals(tabs.getChildAt(i).getTag()))
				return tabs.getChildAt(i);
		// Fails the test when no tab carries that GUID.
		throw new AssertionError("no tab " + guid);
	}

	private static ListView list(MemoActivity a) {
		return a.findViewById(R.id.listView);
	}

	private static List<String> titles(MemoActivity a) {
		ListView list = list(a);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((AlvoVioListItem) list.getAdapter().getItem(i)).getTitle());
		return titles;
	}

	/** Long-presses a row and picks an entry of its menu (list_menu_memo2). */
	private static void longPressMenu(MemoActivity a, int row, int entry) {
		ListView list = list(a);
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
	}

	/** Presses "Yes" on the delete confirmation. */
	private void confirm() {
		// Searches the whole view tree of the latest dialog for a TextView showing the Yes string
		// and clicks it; the test fails if no click is handled.
		assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.st_yes)));
	}

	/**
	 * Depth-first search. A matching view returns what performClick returns, which is true only if
	 * a click listener ran; a false result lets the search go on to later siblings.
	 */
	private static boolean clickText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (clickText(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	private void memo(String guid, String group, String title, int status, long modifyTime) {
		ContentValues cv = new ContentValues();
		cv.put("GUIDKey", guid);
		cv.put("PGUID", group);
		cv.put("Title", title);
		cv.put("Category", 0);
		cv.put("Status", status);
		cv.put("Level", 100);
		cv.put("ModifyTime", modifyTime);
		DBAdapter db = new DBAdapter(app, DBAdapter.m_PlannerDB);
		db.open();
		// Memos are stored in the Activity table with Category 0, Level 100 and the given status
		// and modify time, and the tests later find them by the GUIDKey given here.
		db.insert_fixGuid("Activity", null, cv);
		db.close();
	}

	private String groupGuid(String title) {
		DBAdapter db = new DBAdapter(app, DBAdapter.m_PlannerDB);
		db.open();
		Cursor c = db.selectAll("MemoGroup", "Title= ? ", new String[] { title }, null, null, null);
		// Null when no category has that title.
		String guid = c.moveToFirst() ? c.getString(c.getColumnIndex("GUIDKey")) : null;
		c.close();
		db.close();
		return guid;
	}

	private String column(String guid, String column) {
		DBAdapter db = new DBAdapter(app, DBAdapter.m_PlannerDB);
		db.open();
		Cursor c = db.selectAll("Activity", "GUIDKey= ? ", new String[] { guid }, null, null, null);
		// The row must exist, because the cursor is read at its first position.
		c.moveToFirst();
		String value = c.getString(c.getColumnIndex(column));
		c.close();
		db.close();
		return value;
	}

	private int count(String table, String guid) {
		DBAdapter db = new DBAdapter(app, DBAdapter.m_PlannerDB);
		db.open();
		// Counts the rows in the table whose GUIDKey matches.
		int n = db.count(table, "GUIDKey= ? ", new String[] { guid });
		db.close();
		return n;
	}

	private static File file(String dir, String name) throws Exception {
		new File(dir).mkdirs();
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// 2048 zero bytes give the file a non-empty size.
			out.write(new byte[2048]);
		}
		return f;
	}
}

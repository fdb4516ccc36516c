/*
 * Runs whole user paths through the app's screens under Robolectric against a local
 * Dropbox-compatible HTTP server started for each test, whose folder on disk the tests read to see
 * what was uploaded. Helpers start the main menu, open the backup or sync screen from menu page 2,
 * and pump the main looper. Results from background work are awaited by waitFor, which polls a
 * condition while idling the looper. Linking is done by writing access keys to the prefs file.
 * Services the app starts are taken from the application's started-service queue and run by hand.
 */
package com.AlvoVio.DropBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.MainMenuActivity;
import com.AlvoVio.R;
import com.AlvoVio.Register.RegisterSimple;
import com.AlvoVio.SyncActivity;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FunctionUtils;
import com.dropbox.client2.android.AndroidAuthSession;

import dropboxserver.DropboxServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Backup, restore and two-device sync, each from the app's start, against the stand-in Dropbox
 * server on an ephemeral port of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class DropBoxTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private DropboxServer server;
	private File appFolder; // the Dropbox app folder as the server keeps it
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server pick a free port. The property named by
		// AndroidAuthSession.SERVER_PROPERTY points the app's Dropbox client at it.
		server = new DropboxServer(0, folder.getRoot());
		appFolder = new File(folder.getRoot(), "sandbox");
		System.setProperty(AndroidAuthSession.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
	}

	@After
	public void stopServer() {
		server.stop();
		// Cleared so later tests do not reach a server that is already stopped.
		System.clearProperty(AndroidAuthSession.SERVER_PROPERTY);
	}

	@Test
	public void linkAndUnlinkDropbox() throws Exception {
		ActivityController<DropBox> screen = openBackup(1);
		SharedPreferences prefs = app.getSharedPreferences("prefs", 0);

		screen.get().findViewById(R.id.logout_btn).performClick();
		// The pause and resume cycle makes the screen pick up the finished sign-in. The keys are
		// then stored, and the label offers unlinking.
		screen.pause().resume(); // back from the sign-in
		assertNotNull(prefs.getString("ACCESS_KEY", null));
		assertNotNull(prefs.getString("ACCESS_SECRET", null));
		assertEquals(app.getString(R.string.dropbox_unlink), label(screen.get(), R.id.loginout_lbl));

		screen.get().findViewById(R.id.logout_btn).performClick();
		// A second press unlinks: the key is removed and the label offers linking again.
		assertNull(prefs.getString("ACCESS_KEY", null));
		assertEquals(app.getString(R.string.dropbox_link), label(screen.get(), R.id.loginout_lbl));
	}

	@Test
	public void backUpToSdCardAndRestore() throws Exception {
		backUpAndRestore(0);
		// Location 0 leaves exactly one zip under backupDB on external storage.
		assertEquals(1, new File(android.os.Environment.getExternalStorageDirectory(), "AlvoVio/backupDB").list(zips()).length);

		// a name in both memo folders cannot go into the flat archive: the backup reports a failure
		File voice = new File(CalculUtils.VOICEMEMO_PATH, "Lecture.3gp");
		File video = new File(CalculUtils.VIDEOMEMO_PATH, "Lecture.3gp");
		try {
			for (File memo : new File[] { voice, video }) {
				memo.getParentFile().mkdirs();
				memo.createNewFile();
			}
			ShadowToast.reset();
			manage(openBackup(0).get(), 0);
			// The toasts were reset first, so the latest one can only come from this backup.
			assertEquals(app.getString(R.string.st_toast_db_backup_error), ShadowToast.getTextOfLatestToast());
		} finally {
			voice.delete();
			video.delete();
		}
	}

	/** An SD-card backup made in the same minute stands after the Dropbox backup's upload. */
	@Test
	public void backUpToDropboxAndRestore() throws Exception {
		link();
		manage(openBackup(0).get(), 0);
		// This SD-card backup must finish before the reset, so the complete toast that
		// backUpAndRestore waits for comes from its own Dropbox run.
		waitFor(() -> app.getString(R.string.st_toast_db_backup_complete).equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		backUpAndRestore(1);
		assertEquals(1, appFolder.list(zips()).length);
		assertEquals(1, new File(android.os.Environment.getExternalStorageDirectory(), "AlvoVio/backupDB").list(zips()).length);
	}

	@Test
	public void dailyAutoBackupKeepsSixEarlierOnes() throws Exception {
		link();
		for (int day = 1; day <= 7; day++)
			new File(appFolder, "AutoBackup_2020-01-0" + day + " 10.00.ZIP").createNewFile();
		ActivityController<DropBox> screen = openBackup(1);

		screen.get().findViewById(R.id.autobackup_set_btn).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The chosen 7:30 is stored as epoch milliseconds under dropbox_autobackup and read back
		// through the settings file.
		picker.updateTime(7, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(Long.parseLong(setting("dropbox_autobackup")));
		assertEquals(7, time.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, time.get(Calendar.MINUTE));

		// The app has started the scheduling service, and running it sets a repeating daily alarm.
		runService(DropBoxAutoBackupService.class);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		alarms.fireAlarm(alarm); // the receiver starts one backup run
		idle(0);
		// The backup service the receiver started is taken from the queue and run. Its upload
		// makes eight files, the earliest is removed, and seven remain.
		runService(DropBoxAutoBackup.class);
		waitFor(() -> appFolder.list(zips()).length == 7 && !new File(appFolder, "AutoBackup_2020-01-01 10.00.ZIP").exists());
	}

	@Test
	public void clearingTheAutoBackupCancelsItsAlarmAndAnEmptyAppFolderHasNothingToRestore() throws Exception {
		link();
		ActivityController<DropBox> screen = openBackup(1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Pressing positive keeps the picker's default time, which is enough to schedule one
		// alarm.
		screen.get().findViewById(R.id.autobackup_set_btn).performClick();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runService(DropBoxAutoBackupService.class);
		assertEquals(1, alarms.getScheduledAlarms().size());

		// The neutral button clears the time. The setting becomes empty, the label shows its hint,
		// and rerunning the service leaves no alarm.
		screen.get().findViewById(R.id.autobackup_set_btn).performClick();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle(0);
		assertEquals("", setting("dropbox_autobackup"));
		assertEquals(app.getString(R.string.st_setting_backup_auto_hint), label(screen.get(), R.id.autobackup_time));
		runService(DropBoxAutoBackupService.class);
		assertEquals(0, alarms.getScheduledAlarms().size());

		// Item 1 is restore. With nothing in the app folder, it ends in the no-backup toast.
		manage(screen.get(), 1);
		waitFor(() -> app.getString(R.string.dropbox_no_backup).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void pairTwoDevices() throws Exception {
		MainMenuActivity main = startApp().get();
		// The sync button of menu page 2 opens SyncActivity with MODE 1.
		Intent intent = tapMenu(main, R.id.main_sync);
		assertEquals(1, intent.getIntExtra("MODE", 0));
		ActivityController<SyncActivity> screen = Robolectric.buildActivity(SyncActivity.class, intent).setup();
		SyncActivity sync = screen.get();

		nickname(sync, R.id.sync_local_nick_btn, "alpha");
		nickname(sync, R.id.sync_remote_nick_btn, "beta");
		sync.findViewById(R.id.logout_btn).performClick();
		screen.pause().resume();
		assertEquals(app.getString(R.string.dropbox_unlink), label(sync, R.id.loginout_lbl));
		sync.finish(); // Back, from a screen that is not the task root

		ShadowActivity result = shadowOf(sync);
		// The sync screen reports success with SYNC_STATE true. Handing that result to the menu
		// makes it show the set label, and both nicknames are saved.
		assertEquals(SyncActivity.RESULT_OK, result.getResultCode());
		assertTrue(result.getResultIntent().getBooleanExtra("SYNC_STATE", false));
		shadowOf(main).receiveResult(intent, result.getResultCode(), result.getResultIntent());
		assertEquals(app.getString(R.string.st_setting_set), label(main, R.id.main_sync_str));
		FunctionUtils func = new FunctionUtils(app, null);
		assertEquals("alpha", func.getLocalSyncNick());
		assertEquals("beta", func.getRemoteSyncNick());
	}

	@Test
	public void syncPushOnExitAndPullAtStartCarryAChange() throws Exception {
		link();
		FunctionUtils func = new FunctionUtils(app, null);
		func.setLocalSyncNick("alpha");
		func.setRemoteSyncNick("beta");
		// A device uploads into a folder named by its encoded local nickname.
		final File alphaFolder = new File(appFolder, func.get_NICKNAME_ENCODED("alpha"));

		// device A: a change, then Back on menu page 1 zips it and uploads it to its own folder
		MainMenuActivity deviceA = startApp().get();
		DBAdapter db = new DBAdapter(app, DBAdapter.m_PlannerDB).open();
		db.insert("Activity", null, memo("synced memo"));
		db.close();
		deviceA.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> deviceA.isFinishing());
		assertEquals(1, alphaFolder.list(zips()).length);

		// device B: its own empty database and the nicknames the other way round
		app.deleteDatabase(DBAdapter.m_PlannerDB);
		func.setLocalSyncNick("beta");
		func.setRemoteSyncNick("alpha");
		startApp();
		// At start, device B pulls alpha's zip and removes it from the folder. The memo must then
		// appear once in B's empty database.
		waitFor(() -> alphaFolder.list(zips()).length == 0 && memoCount("synced memo") == 1);
	}

	@Test
	public void exitUploadWithDropboxUnlinkedOpensSyncSetUp() throws Exception {
		FunctionUtils func = new FunctionUtils(app, null);
		func.setLocalSyncNick("alpha");
		func.setRemoteSyncNick("beta");
		MainMenuActivity main = startApp().get();
		// isModified set by hand makes Back try to upload. With no access keys stored, the menu
		// opens SyncActivity instead of finishing.
		DBAdapter.isModified = true;
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(SyncActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(main.isFinishing());
	}

	/** Writes a memo with an image, backs up, changes both, then restores the backup. */
	private void backUpAndRestore(int location) throws Exception {
		DBAdapter db = new DBAdapter(app, DBAdapter.m_PlannerDB).open();
		ContentValues values = memo("before");
		values.put("PhotoName", "photo.jpg");
		db.insert("Activity", null, values);
		db.close();
		File photo = new File(CalculUtils.IMAGE_PATH, "photo.jpg");
		photo.getParentFile().mkdirs();
		// An empty photo file named in the memo's PhotoName, so the backup and restore must carry
		// image files as well as rows.
		new FileOutputStream(photo).close();
		ActivityController<DropBox> screen = openBackup(location);

		manage(screen.get(), 0); // back up now
		waitFor(() -> app.getString(R.string.st_toast_db_backup_complete).equals(ShadowToast.getTextOfLatestToast()));

		db = new DBAdapter(app, DBAdapter.m_PlannerDB).open();
		values = new ContentValues();
		values.put("Title", "after");
		// A null selection retitles every row, and the photo is deleted, so the restore must bring
		// back both.
		db.update("Activity", values, null, (String[]) null);
		db.close();
		photo.delete();

		manage(screen.get(), 1); // restore
		// The restore lists the backups it finds. Once exactly one is listed, it is picked and
		// confirmed.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() == 1);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> memoCount("before") == 1 && photo.exists());
		assertEquals(0, memoCount("after"));
	}

	private void manage(DropBox screen, int item) {
		// Opens the backup button's list dialog and picks an item: 0 backs up now, 1 restores.
		screen.findViewById(R.id.backup_btn).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		idle(0);
	}

	private ActivityController<MainMenuActivity> startApp() {
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup();
		// Idling three seconds of looper time lets the menu's delayed start-up messages run before
		// the caller continues.
		idle(3);
		return controller;
	}

	/** Taps a button of menu page 2 and returns the Intent of the screen it starts. */
	private Intent tapMenu(MainMenuActivity main, int id) {
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(1, false);
		idle(1);
		// A lone ACTION_UP event is the tap these menu buttons answer.
		main.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle(1);
		return shadowOf(main).getNextStartedActivity();
	}

	/** The DropBox screen as the backup/restore dialog of menu page 2 opens it. */
	private ActivityController<DropBox> openBackup(int location) {
		MainMenuActivity main = startApp().get();
		tapMenu(main, R.id.main_backuprestore);
		// The item index in the location dialog is the location itself, and the started Intent
		// must carry it as BACKUPLOCATION.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(location);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(location, intent.getIntExtra("BACKUPLOCATION", -1));
		return Robolectric.buildActivity(DropBox.class, intent).setup();
	}

	private void nickname(SyncActivity sync, int button, String nick) {
		// The sync screen asks for the nickname through RegisterSimple. The typed text is
		// confirmed with an up event, and the dialog's result is handed back to the sync screen.
		sync.findViewById(button).performClick();
		Intent ask = shadowOf(sync).getNextStartedActivityForResult().intent;
		assertEquals(8, ask.getIntExtra("MODE", 0));
		RegisterSimple dialog = Robolectric.buildActivity(RegisterSimple.class, ask).setup().get();
		((EditText) dialog.findViewById(R.id.registersimple_edittext)).setText(nick);
		dialog.findViewById(R.id.registersimple_ok).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(sync).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	private void link() {
		// Makes the app treat Dropbox as linked without the sign-in flow, by writing the access
		// key and secret it reads from prefs.
		app.getSharedPreferences("prefs", 0).edit().putString("ACCESS_KEY", "key").putString("ACCESS_SECRET", "secret").commit();
	}

	private void runService(Class<? extends android.app.Service> service) {
		Intent intent;
		// Skips earlier started services until it reaches one of the wanted class. It then creates
		// that service and delivers its start command.
		do
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!intent.getComponent().getClassName().equals(service.getName()));
		Robolectric.buildService(service, intent).create().startCommand(0, 1);
	}

	private String setting(String key) {
		return new com.AlvoVio.Utils.FileManager(app).getSettingFile(key);
	}

	private static ContentValues memo(String title) {
		ContentValues values = new ContentValues();
		values.put("Category", 0);
		values.put("Title", title);
		values.put("ModifyTime", System.currentTimeMillis());
		return values;
	}

	private int memoCount(String title) {
		DBAdapter db = new DBAdapter(app, DBAdapter.m_PlannerDB).open();
		int count = db.count("Activity", "Title = ?", new String[] { title });
		db.close();
		return count;
	}

	private static String label(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static java.io.FilenameFilter zips() {
		// Matches zip names case-insensitively, since the automatic backups end in .ZIP.
		return (dir, name) -> name.toLowerCase().endsWith(".zip");
	}

	private static void idle(int seconds) {
		// First runs what is due now, then advances the fake clock one second at a time so delayed
		// messages run in order.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < seconds; i++)
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	/** Runs the main looper while background tasks (uploads, downloads, merges) finish. */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 400 tries of 25 ms, about ten seconds of real time. Each try is followed by a
		// looper idle that delivers results posted by background threads. The final assert fails
		// the test if the condition never held.
		for (int i = 0; i < 400 && !done.call(); i++) {
			Thread.sleep(25);
			idle(0);
		}
		assertTrue(done.call());
	}
}

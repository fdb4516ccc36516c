/*
 * Backs up the app's data as a zip archive and restores it, either in a backupDB folder on
 * external storage or in the Dropbox app folder, as the BACKUPLOCATION extra chooses.
 * ZipComplexNew in DropBoxAutoBackup builds each backup, and DropBoxUpload sends it to Dropbox. A
 * restore lists the archives on a worker thread, lets the user pick one, downloads it with
 * DropBoxDownload when it is in Dropbox, and unpacks it through FunctionUtils. The background work
 * reports through mHandler's message codes, so the choice dialog and the restore run on the UI
 * thread. The Dropbox token pair is kept in the prefs SharedPreferences: finishLink writes it and
 * unlink clears it.
 */
package com.AlvoVio.DropBox;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.G9Activity;
import com.AlvoVio.R;
import com.AlvoVio.Utils.FunctionUtils;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * Backup and restore, on the SD card (BACKUPLOCATION 0) or in the Dropbox app folder (1): link or
 * unlink Dropbox, back up now, restore a listed backup, and set or clear the daily auto-backup.
 */
public class DropBox extends G9Activity {
	final private static String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	final private static String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	final private static Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;
	private static final String ACCESS_KEY_NAME = "ACCESS_KEY";
	private static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";
	private static final String ACCOUNT_PREFS_NAME = "prefs";
	private static final String SERVER_DIR = "/";
	/**
	 * listBackups sends this with the names array in obj. It shares one switch in mHandler with
	 * the mh_ codes, where a duplicate value would not compile.
	 */
	private static final int MSG_BACKUP_LIST = 246;

	/**
	 * Ends in a slash, so archive names are appended to it directly. restore unpacks into its
	 * restore/ subfolder.
	 */
	private final String BACKUPDB_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AlvoVio/backupDB/";

	private int m_location; // 0 sd card, 1 dropbox
	private DropboxAPI<AndroidAuthSession> mApi;
	private TextView m_loginout_lbl;
	private TextView m_autobackup_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dropbox);

		// A missing extra means the SD card.
		m_location = getIntent().getIntExtra("BACKUPLOCATION", 0);
		// The session starts linked when a token pair was stored earlier, so isLinked sets the
		// button label and decides whether a Dropbox backup must sign in first.
		mApi = new DropboxAPI<AndroidAuthSession>(buildSession(this));

		((ImageView) findViewById(R.id.backup_mainimg)).setImageResource(m_location == 0 ? R.drawable.sdcard : R.drawable.dropbox);
		m_loginout_lbl = (TextView) findViewById(R.id.loginout_lbl);
		m_autobackup_time = (TextView) findViewById(R.id.autobackup_time);
		// Linking and the auto-backup (always to Dropbox) belong to the Dropbox location only.
		int dropboxOnly = m_location == 1 ? View.VISIBLE : View.GONE;
		findViewById(R.id.logout_btn).setVisibility(dropboxOnly);
		findViewById(R.id.autobackup_layout).setVisibility(dropboxOnly);

		findViewById(R.id.logout_btn).setOnClickListener(btnClickListener);
		findViewById(R.id.backup_btn).setOnClickListener(btnClickListener);
		findViewById(R.id.autobackup_set_btn).setOnClickListener(btnClickListener);
		showState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from the sign-in: keep the token pair where MainMenuActivity and DropBoxAutoBackup read it.
		finishLink(this, mApi.getSession());
		showState();
	}

	private void showState() {
		// One button both links and unlinks, so its label follows the session state.
		m_loginout_lbl.setText(mApi.getSession().isLinked() ? R.string.dropbox_unlink : R.string.dropbox_link);
		String time = G9_FileManager.getSettingFile("dropbox_autobackup");
		// The setting holds the epoch millis of the chosen time, and only the time of day is
		// shown. An empty value, written when the auto-backup is cleared, shows the hint instead.
		if (time != null && time.length() > 0)
			m_autobackup_time.setText(DateFormat.getTimeFormat(this).format(new Date(Long.parseLong(time))));
		else
			m_autobackup_time.setText(R.string.st_setting_backup_auto_hint);
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.logout_btn:
				// When linked, the session and the stored tokens are dropped at once. When not
				// linked, the Dropbox sign-in opens, and onResume stores the tokens once the user
				// returns.
				if (mApi.getSession().isLinked()) {
					unlink(DropBox.this, mApi.getSession());
					showState();
				} else
					mApi.getSession().startAuthentication(DropBox.this);
				break;
			case R.id.backup_btn:
				// A Dropbox backup or restore needs a linked session, so an unlinked one goes to
				// sign-in instead of the dialog, and the user taps again after returning.
				if (m_location == 1 && !mApi.getSession().isLinked()) {
					mApi.getSession().startAuthentication(DropBox.this);
					break;
				}
				new AlertDialog.Builder(DropBox.this).setTitle(R.string.backuprestore)
						.setItems(R.array.dbmanage, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								// Row 0 of R.array.dbmanage backs up, and any other row restores.
								if (item == 0)
									backup();
								else
									listBackups();
							}
						}).show();
				break;
			case R.id.autobackup_set_btn:
				setAutoBackup();
				break;
			}
		}
	};

	private void backup() {
		try {
			// The Dropbox upload deletes its local zip, so it must not take the SD-card backup's name.
			String fileName = DropBoxAutoBackup.ZipComplexNew(this, m_location == 0 ? "Backup_" : "DropboxBackup_");
			// On the SD card the zip itself is the backup, so success is reported at once with the
			// same message the upload sends.
			if (m_location == 0)
				mHandler.sendEmptyMessage(mh_dropbox_upload_complete);
			else
				new DropBoxUpload(this, mApi, SERVER_DIR, new File(fileName), mHandler, true).execute();
		} catch (IOException e) {
			// If ZipComplexNew fails in either location, the backup error toast is shown.
			mHandler.sendEmptyMessage(mh_dropbox_upload_error);
		}
	}

	/** Lists the backup archives, newest name first, and sends them as MSG_BACKUP_LIST. */
	private void listBackups() {
		// The file listing and the Dropbox metadata request run off the UI thread, and the names
		// come back through mHandler.
		new Thread(new Runnable() {
			public void run() {
				ArrayList<String> items = new ArrayList<String>();
				if (m_location == 0) {
					// list() gives null when the folder does not exist yet, and then the list
					// stays empty.
					String[] names = new File(BACKUPDB_PATH).list();
					for (int i = 0; names != null && i < names.length; i++)
						if (names[i].toLowerCase().endsWith(".zip"))
							items.add(names[i]);
				} else {
					try {
						// Asks for up to 1000 entries of the app folder root with their contents.
						// Only .zip files that are neither folders nor deleted are offered.
						DropboxAPI.Entry dirent = mApi.metadata(SERVER_DIR, 1000, null, true, null);
						for (DropboxAPI.Entry ent : dirent.contents)
							if (!ent.isDir && !ent.isDeleted && ent.fileName().toLowerCase().endsWith(".zip"))
								items.add(ent.fileName());
					} catch (DropboxException e) {
						// A failed request still sends the list, here empty, so chooseBackup shows
						// the no-backup toast.
						e.printStackTrace();
					}
				}
				// Sorts in reverse string order, so "Backup_2.zip" is listed before
				// "Backup_1.zip".
				Collections.sort(items, Collections.reverseOrder());
				mHandler.obtainMessage(MSG_BACKUP_LIST, items.toArray(new String[items.size()])).sendToTarget();
			}
		}).start();
	}

	private void chooseBackup(final String[] names) {
		// Reached with an empty array when no archive was found or the listing failed.
		if (names.length == 0) {
			Toast.makeText(this, R.string.dropbox_no_backup, Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(this).setTitle(R.string.st_dialog_restore)
				.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, final int item) {
						new AlertDialog.Builder(DropBox.this).setTitle(names[item])
								.setMessage(R.string.st_dialog_restore_selected)
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// SD-card archives are unpacked where they lie and kept.
										// Dropbox archives are first downloaded into
										// BACKUPDB_PATH, and the download-complete message
										// restores that copy and then deletes it.
										if (m_location == 0)
											restore(BACKUPDB_PATH + names[item], false);
										else {
											// The download writes into BACKUPDB_PATH, so the
											// folder is created first.
											new File(BACKUPDB_PATH).mkdirs();
											new DropBoxDownload(DropBox.this, mApi, SERVER_DIR, names[item], BACKUPDB_PATH, mHandler, true).execute();
										}
									}
								}).setNegativeButton(R.string.cancel, null).show();
					}
				}).show();
	}

	/**
	 * Unpacks a backup made by DropBoxAutoBackup.ZipComplexNew: the databases into getDatabasePath,
	 * the images, voice and video memos into their folders.
	 */
	private void restore(String zipPath, boolean deleteZip) {
		FunctionUtils func = new FunctionUtils(this, null);
		// A scratch folder inside the backup folder. Files left from an earlier restore are
		// deleted first so they are not copied again.
		File tmp = new File(BACKUPDB_PATH + "restore/");
		File[] old = tmp.listFiles();
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
		// The unzip result decides whether anything is replaced: on failure the current databases
		// stay untouched.
		boolean ok = func.receiveunzip(tmp.getPath() + "/", zipPath);
		// A downloaded copy is removed whether or not the unpacking worked.
		if (deleteZip)
			new File(zipPath).delete();
		if (!ok) {
			Toast.makeText(this, R.string.st_toast_db_backup_error, Toast.LENGTH_SHORT).show();
			return;
		}
		// Each of these databases found in the archive overwrites the app's file of the same name.
		// One missing from the archive leaves the current file in place.
		String[] dbName = { DBAdapter.m_PlannerDB, DBAdapter.m_PlannerInBoxDB, DBAdapter.m_PlannerOutBoxDB };
		for (int i = 0; i < dbName.length; i++) {
			File db = new File(tmp, dbName[i]);
			if (db.exists()) {
				// Makes sure the databases folder exists before the copy writes into it.
				getDatabasePath(dbName[i]).getParentFile().mkdirs();
				FunctionUtils.copyFile(db.getPath(), getDatabasePath(dbName[i]).getPath());
				// Each database is removed once copied, so only attachments remain in the scratch
				// folder for the next step.
				db.delete();
			}
		}
		// Whatever is left in the scratch folder is handed on as attachment files.
		func.moveDownloadedProjectAttachedFiles(tmp.getPath());
		// Widgets show data from the replaced databases, so they are refreshed.
		func.WidgetUpdate();
		Toast.makeText(this, R.string.st_toast_db_restore_complete, Toast.LENGTH_SHORT).show();
	}

	/** Sets the daily auto-backup time, or clears it with the neutral button; the service re-arms alarm 1110. */
	private void setAutoBackup() {
		// Starts at the current time. The picker opens there, and the chosen hour and minute are
		// set on today's date.
		final Calendar cal = Calendar.getInstance();
		TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				cal.set(Calendar.MINUTE, minute);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				// Stored as the millis of today at the chosen time, with seconds cleared: picking
				// 07:30 stores today at 07:30:00.000.
				saveAutoBackup(String.valueOf(cal.getTimeInMillis()));
			}
		}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), DateFormat.is24HourFormat(this));
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.delete), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				// An empty value means no auto-backup, and showState then shows the hint.
				saveAutoBackup("");
			}
		});
		dialog.show();
	}

	private void saveAutoBackup(String millis) {
		G9_FileManager.setSettingFile("dropbox_autobackup", millis);
		// The service is started after both setting and clearing, so it reads the new value
		// itself.
		startService(new Intent(this, DropBoxAutoBackupService.class));
		showState();
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case mh_dropbox_upload_complete: // backup written (and uploaded)
				Toast.makeText(DropBox.this, R.string.st_toast_db_backup_complete, Toast.LENGTH_SHORT).show();
				break;
			case mh_dropbox_upload_error: // upload error
				Toast.makeText(DropBox.this, R.string.st_toast_db_backup_error, Toast.LENGTH_SHORT).show();
				break;
			case mh_dropbox_download_complete: // download finished
				// msg.obj is the downloaded file's name, appended to the folder it was downloaded
				// into. Passing true deletes that copy after unpacking.
				restore(BACKUPDB_PATH + msg.obj, true);
				break;
			case MSG_BACKUP_LIST:
				chooseBackup((String[]) msg.obj);
				break;
			}
		}
	};

	/** The session with the stored token pair, as MainMenuActivity builds it. */
	public static AndroidAuthSession buildSession(Context context) {
		AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
		SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
		String key = prefs.getString(ACCESS_KEY_NAME, null);
		String secret = prefs.getString(ACCESS_SECRET_NAME, null);
		// Both halves must be stored; if either is missing, the session starts unlinked.
		if (key != null && secret != null)
			return new AndroidAuthSession(appKeyPair, ACCESS_TYPE, new AccessTokenPair(key, secret));
		return new AndroidAuthSession(appKeyPair, ACCESS_TYPE);
	}

	/** Completes a sign-in started with startAuthentication and stores its token pair. */
	public static boolean finishLink(Context context, AndroidAuthSession session) {
		// Returns false on every resume that does not follow a sign-in, so nothing is stored then.
		if (!session.authenticationSuccessful())
			return false;
		try {
			session.finishAuthentication();
		} catch (IllegalStateException e) {
			// When finishAuthentication throws IllegalStateException, the stored tokens are left
			// as they were.
			return false;
		}
		AccessTokenPair tokens = session.getAccessTokenPair();
		// commit writes synchronously, so a session built right afterwards, here or in another
		// screen, sees the tokens.
		context.getSharedPreferences(ACCOUNT_PREFS_NAME, 0).edit().putString(ACCESS_KEY_NAME, tokens.key)
				.putString(ACCESS_SECRET_NAME, tokens.secret).commit();
		return true;
	}

	public static void unlink(Context context, AndroidAuthSession session) {
		session.unlink();
		// Removing both keys makes the next buildSession return an unlinked session.
		context.getSharedPreferences(ACCOUNT_PREFS_NAME, 0).edit().remove(ACCESS_KEY_NAME).remove(ACCESS_SECRET_NAME).commit();
	}
}

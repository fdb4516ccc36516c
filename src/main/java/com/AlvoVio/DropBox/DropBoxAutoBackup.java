/*
 * Service that performs one Dropbox backup per start. It builds a session from the access token
 * pair saved in the "prefs" preferences. If that session is linked, a worker thread prunes old
 * auto-backups on the server, zips the media folders and three databases into a timestamped
 * archive, and posts a DropBoxUpload of that file onto the main looper. ZipComplexNew is static
 * and only needs a Context, so it runs apart from the service state.
 */
package com.AlvoVio.DropBox;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FunctionUtils;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DropBoxAutoBackup extends Service {
	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String APP_SECRET = "YOUR_APP_SECRET";
	private static final Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;

	private static final String ACCOUNT_PREFS_NAME = "prefs";
	private static final String ACCESS_KEY_NAME = "ACCESS_KEY";
	private static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";

	/**
	 * Replaced on every Backup call; the worker thread and the upload both use it.
	 */
	DropboxAPI<AndroidAuthSession> mApi;
	/**
	 * Root of the app folder (ACCESS_TYPE is APP_FOLDER), both listed for pruning and used as the
	 * upload target.
	 */
	String SERVER_DIR = "/";
	private ArrayList<String> items;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
	}

	public void onStart(Intent intent, int startId) {
		Backup();
		super.onStart(intent, startId);
	}

	public void onDestroy() {
		super.onDestroy();		
	}

	private void Backup() {
		Log.d("LDW", "AUTOBACKUP");
		AndroidAuthSession session = buildSession();
		mApi = new DropboxAPI<AndroidAuthSession>(session);

		// Only a session built from saved tokens is linked; otherwise the backup is skipped
		// without notice.
		if (mApi.getSession().isLinked()) {
			// The network calls and the zipping run off the main thread; the upload task starts
			// back on it.
			new Thread(new Runnable() {
				public void run() {
			// Pruning runs before the new archive exists, so the new upload is never counted or
			// deleted by it.
			deleteoldbackupfile();
			try {
				final String BackupFileName = ZipComplexNew(DropBoxAutoBackup.this, "AutoBackup_");
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
				File file = new File(BackupFileName);
				DropBoxUpload upload = new DropBoxUpload(DropBoxAutoBackup.this, mApi, SERVER_DIR, file, null, false);
				upload.execute();				
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
				}
			}).start();
		}
	}

	/**
	 * Lists up to 1000 entries of SERVER_DIR and gathers live files named AutoBackup_*.zip. The
	 * extension test ignores case, so the .ZIP archives from ZipComplexNew match.
	 */
	void deleteoldbackupfile() {
		items = new ArrayList<String>();
		items.clear();

		try {
			DropboxAPI.Entry ent = mApi.metadata(SERVER_DIR, 1000, null, true, null);

			for (DropboxAPI.Entry child : ent.contents) {
				if(!child.isDir && !child.isDeleted) {
					String zipEntryName = child.fileName();
					String m_FileExt = zipEntryName.substring(zipEntryName.lastIndexOf(".") + 1, zipEntryName.length());
					if (m_FileExt.equalsIgnoreCase("zip") && zipEntryName.startsWith("AutoBackup_"))
						items.add(zipEntryName);
				}  
			}
		} catch (DropboxException e) {
			// A listing failure leaves items with whatever was gathered so far, possibly nothing,
			// and pruning works on that.
			e.printStackTrace();
		}

		// Deletes the first size minus 6 names in listing order. With 9 found, i runs 0 to 2 and 3
		// are deleted, leaving 6 before the new upload makes 7. With 6 or fewer, nothing is
		// deleted.
		if (items.size() >= 7) {
			for (int i = 0; i <= items.size() - 7; ++i) {
				String m_DBListStrs = items.get(i);
				try {
					mApi.delete(m_DBListStrs);
				} catch (DropboxException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private AndroidAuthSession buildSession() {
		AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
		AndroidAuthSession session;

		String[] stored = getKeys();
		if (stored != null) {
			AccessTokenPair accessToken = new AccessTokenPair(stored[0],
					stored[1]);
			session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE,
					accessToken);
		} else {
			session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE);
		}

		return session;
	}

	/**
	 * Returns {key, secret} only when both are saved. If either is missing the result is null, and
	 * the session starts unlinked.
	 */
	private String[] getKeys() {
		SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
		String key = prefs.getString(ACCESS_KEY_NAME, null);
		String secret = prefs.getString(ACCESS_SECRET_NAME, null);
		if (key != null && secret != null) {
			String[] ret = new String[2];
			ret[0] = key;
			ret[1] = secret;
			return ret;
		} else {
			return null;
		}
	}	

	/**
	 * Also makes the manual backups of the DropBox screen, under another name prefix.
	 */
	static String ZipComplexNew(Context context, String prefix) throws IOException {
		// Archives are written under the external storage folder AlvoVio/backupDB.
		String BACKUPDB_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AlvoVio/backupDB/";
		
		// Delete unused image files
		FunctionUtils fuc = new FunctionUtils(context, null);
		// Runs first so that image files it removes are not archived.
		fuc.DeleteUnusedImage();

		String[] dbName = { DBAdapter.m_PlannerDB, DBAdapter.m_PlannerInBoxDB, DBAdapter.m_PlannerOutBoxDB};

		FileInputStream fis = null;
		FileOutputStream fos = null;
		ZipOutputStream zos = null;

		// Names have minute resolution: the prefix, then "yyyy-MM-dd HH.mm", then .ZIP. A second
		// archive with the same prefix in the same minute overwrites the first.
		SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm", Locale.US);
		String backupfilename = prefix + timestampFormat.format(new Date(System.currentTimeMillis()));

		String zipPath = BACKUPDB_PATH + backupfilename + ".ZIP";
		File DBBackupPath = new File(BACKUPDB_PATH);
		if (!DBBackupPath.exists())
			DBBackupPath.mkdirs();

		File zipFile = new File(zipPath);
		// Opened before the try, so a failure creating the file throws straight to the caller and
		// skips the delete below.
		fos = new FileOutputStream(zipFile);
		zos = new ZipOutputStream(fos);
		byte[] buffer = new byte[8192];
		int nRead = 0;

		try {
			File imageFilePath = new File(CalculUtils.IMAGE_PATH);
			if (!imageFilePath.exists()) imageFilePath.mkdirs();
			File[] imageFileLists = imageFilePath.listFiles();
			for (int i = 0; i < imageFileLists.length; ++i) {
				fis = new FileInputStream(imageFileLists[i]);
				// Entries carry only the file name, flat, and keep the source file's modification
				// time.
				ZipEntry ze = new ZipEntry(imageFileLists[i].getName());
				ze.setTime(imageFileLists[i].lastModified());
				zos.putNextEntry(ze);
				// The compression level is set for each entry before any of its data is written.
				zos.setLevel(8);
				while ((nRead = fis.read(buffer)) != -1) {
					zos.write(buffer, 0, nRead);
				}
				fis.close();
				zos.closeEntry();
			}

			File voiceFilePath = new File(CalculUtils.VOICEMEMO_PATH);
			if (!voiceFilePath.exists()) voiceFilePath.mkdirs();
			File[] voiceFileLists = voiceFilePath.listFiles();
			for (int i = 0; i < voiceFileLists.length; ++i) {
				fis = new FileInputStream(voiceFileLists[i]);
				ZipEntry ze = new ZipEntry(voiceFileLists[i].getName());
				ze.setTime(voiceFileLists[i].lastModified());
				zos.putNextEntry(ze);
				zos.setLevel(8);
				while ((nRead = fis.read(buffer)) != -1) {
					zos.write(buffer, 0, nRead);
				}
				fis.close();
				zos.closeEntry();
			}

			File videoFilePath = new File(CalculUtils.VIDEOMEMO_PATH);
			if (!videoFilePath.exists()) videoFilePath.mkdirs();
			File[] videoFileLists = videoFilePath.listFiles();
			for (int i = 0; i < videoFileLists.length; ++i) {
				fis = new FileInputStream(videoFileLists[i]);
				ZipEntry ze = new ZipEntry(videoFileLists[i].getName());
				ze.setTime(videoFileLists[i].lastModified());
				zos.putNextEntry(ze);
				zos.setLevel(8);
				while ((nRead = fis.read(buffer)) != -1) {
					zos.write(buffer, 0, nRead);
				}
				fis.close();
				zos.closeEntry();
			}

			// Each database is copied raw, and only if its file exists; its entry is named after
			// the database, without a timestamp.
			for (int i = 0; i < dbName.length; ++i) {
				if(context.getDatabasePath(dbName[i]).exists()) {
					fis = new FileInputStream(context.getDatabasePath(dbName[i]).getPath());
					ZipEntry ze = new ZipEntry(dbName[i]);
					zos.putNextEntry(ze);
					zos.setLevel(8);

					while ((nRead = fis.read(buffer)) != -1) {
						zos.write(buffer, 0, nRead);
					}
					fis.close();
					zos.closeEntry();
				}
			}
			// Closing here finishes the archive. The finally block closes again and ignores
			// errors, which also covers fis being null when no file was read.
			zos.close();
			fos.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			// A cut-off archive is no backup: remove it and report the failure to the caller.
			zipFile.delete();
			throw ioe;
		} finally {
			try {
				fis.close();
			} catch(Exception e) { }
			try {
				zos.close();
			} catch(Exception e) { }
			try {
				fos.close();
			} catch (Exception e) { }
		}
		// Absolute path of the finished archive, which Backup opens for upload.
		return zipPath;
	}
}

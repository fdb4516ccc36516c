package com.AlvoVio.DropBox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.AlvoVio.G9Activity;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Uploads a local file into a Dropbox folder, overwriting any file of the same name, then deletes
 * the local file whatever the outcome. The handler gets mh_dropbox_upload_complete on success and
 * mh_dropbox_upload_error on failure.
 */
public class DropBoxUpload extends AsyncTask<Void, Long, Boolean> {

	private Context mContext;
	private DropboxAPI<?> mApi;
	private File mFile;
	private Handler mHandler ;//Receives the completion message

	private DropboxAPI.UploadRequest mRequest;
	private String mPath;

	private long mFileLen;
	private String mErrorMsg;
	
	private boolean mshowDialog = false;	

	private final ProgressDialog mDialog;

	public DropBoxUpload(Context context, DropboxAPI<?> api,
			String dropboxPath, File file, Handler mhandler, boolean showdialog) {

		mContext = context.getApplicationContext();
		// The length is read here for the percentage, and the upload reads it again when it
		// starts.
		mFileLen = file.length();
		mApi = api;
		mPath = dropboxPath;

		mFile = file;
		
		mHandler = mhandler ;
		
		mshowDialog = showdialog;

		mDialog = new ProgressDialog(context);
		mDialog.setCancelable(false);
		mDialog.setMax(100);
		mDialog.setMessage("Uploading " + file.getName());
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setProgress(0);
		// mRequest is set only once doInBackground has built the request, so Cancel pressed before
		// that does nothing. Abort makes upload throw DropboxPartialFileException, reported as
		// "Upload canceled".
		mDialog.setButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This will cancel the putFile operation
				if (mRequest != null) {
					mRequest.abort();
				}
			}
		});
		
		if (mshowDialog) {
			mDialog.show();
		}
		
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		FileInputStream fis = null;
		try {
			// By creating a request, we get a handle to the putFile operation,
			// so we can cancel it later if we want to
			fis = new FileInputStream(mFile);
			// No separator is added, so dropboxPath must end with "/": "/Backup/" + "plan.db"
			// gives "/Backup/plan.db".
			String path = mPath + mFile.getName();
			mRequest = mApi.putFileOverwriteRequest(path, fis, mFile.length(),
					new ProgressListener() {
						@Override
						public long progressInterval() {
							// Update the progress bar every half-second or so
							return 500;
						}

						@Override
						public void onProgress(long progress, long total) {
							publishProgress(progress);
							PowerManager mPowerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);

							PowerManager.WakeLock mWake;

							mWake = mPowerManager.newWakeLock(
									PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
									PowerManager.ACQUIRE_CAUSES_WAKEUP |
									PowerManager.ON_AFTER_RELEASE,
									"DBOX");
							// A fresh 500 ms wake lock per callback keeps the screen on only while
							// progress keeps arriving, and the timeout releases it.
							mWake.acquire(500);
						}
					});

			if (mRequest != null) {
				// The transfer runs on this thread, and true is returned only if upload returns
				// without throwing.
				mRequest.upload();
				return true;
			}

		} catch (DropboxUnlinkedException e) {
			// This session wasn't authenticated properly or user unlinked
			mErrorMsg = "This app wasn't authenticated properly.";
			Log.d("PPLOG", mErrorMsg);
		} catch (DropboxFileSizeException e) {
			// File size too big to upload via the API
			mErrorMsg = "This file is too big to upload";
			Log.d("PPLOG", mErrorMsg);
		} catch (DropboxPartialFileException e) {
			// We canceled the operation
			mErrorMsg = "Upload canceled";
			Log.d("PPLOG", mErrorMsg);
		} catch (DropboxServerException e) {
			// Server-side exception; only logged here.
			if (e.error == DropboxServerException._401_UNAUTHORIZED) {
				Log.d("PPLOG", "DropboxServerException._401_UNAUTHORIZED");

			} else if (e.error == DropboxServerException._403_FORBIDDEN) {
				Log.d("PPLOG", "DropboxServerException._403_FORBIDDEN");

			} else if (e.error == DropboxServerException._404_NOT_FOUND) {
				Log.d("PPLOG", "DropboxServerException._404_NOT_FOUND");

			} else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE) {
				// user is over quota
				Log.d("PPLOG", "DropboxServerException._507_INSUFFICIENT_STORAGE");

			} else {
				// Something else
				Log.d("PPLOG", "DropboxServerException.else " + e.error);

			}
			// This gets the Dropbox error, translated into the user's language
			mErrorMsg = e.body.userError;
			if (mErrorMsg == null) {
				mErrorMsg = e.body.error;
			}
		} catch (DropboxIOException e) {
			// Network failure
			mErrorMsg = "Network error.  Try again.";
			Log.d("PPLOG", mErrorMsg);
		} catch (DropboxParseException e) {
			// Unparsable server response
			mErrorMsg = "Dropbox error.  Try again.";
			Log.d("PPLOG", mErrorMsg);
		} catch (DropboxException e) {
			// Unknown error
			mErrorMsg = "Unknown error.  Try again.";
			Log.d("PPLOG", mErrorMsg);
		} catch (FileNotFoundException e) {
			Log.d("PPLOG", e.getMessage());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Log.d("PPLOG", "close failed");
				}
			}
		}
		return false;
	}

	@Override
	protected void onProgressUpdate(Long... progress) {
		// Rounds to the nearest percent: 300 of 1200 bytes gives 25 + 0.5 = 25.5, so 25.
		int percent = (int) (100.0 * (double) progress[0] / mFileLen + 0.5);
		mDialog.setProgress(percent);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The local file is deleted at the end in both branches, so callers must pass a file they
		// no longer need.
		mDialog.dismiss();
		if (result) {
			// The success toast depends on having a handler, so a success without one shows
			// nothing.
			if (mHandler != null) {
				// Success
				showToast("Backup/Sync File successfully uploaded");			
				mHandler.sendEmptyMessage(G9Activity.mh_dropbox_upload_complete);
			}
		} else {

			showToast(mErrorMsg);
			if (mHandler != null)
				mHandler.sendEmptyMessage(G9Activity.mh_dropbox_upload_error);
		}
		//Delete Upload File
		mFile.delete();
	}

	private void showToast(String msg) {
		if (mshowDialog) {
			Toast error = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
			error.show();	
		}

	}
}

package com.AlvoVio.DropBox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.widget.Toast;

import com.AlvoVio.G9Activity;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads one Dropbox file to a local path, showing a percentage dialog when asked. On success
 * it sends mh_dropbox_download_complete with the file name to the handler.
 */
public class DropBoxDownload extends AsyncTask<Void , Long , Boolean> {
	
	private Context mContext;
	private DropboxAPI<?> mApi;
	private String mServerDir;
	private String mLocalPathFull;
	private String mServerPathFull;
	private Handler mHandler ;//Receives the completion message
	
	private String mFileName;
	private String mErrorMsg;
	private FileOutputStream mFos;
	private boolean mCanceled;
	private Long mFileLen;
	private boolean mshowDialog = false;	
	
	private final ProgressDialog mDialog;
	
	public DropBoxDownload(Context context, DropboxAPI<?> api,
			String dropboxPath, String fileName, String localDir, Handler mhandler, 
			boolean showdialog) {
		// The application context is kept for toasts and system services. The dialog below is
		// built from the caller's context, since a dialog window needs one tied to a screen.
		mContext = context.getApplicationContext();
		mApi = api;
		mServerDir = dropboxPath;
		// Paths are joined by plain concatenation, so dropboxPath and localDir must end with a
		// separator: "/Backup/" + "a.db" gives "/Backup/a.db".
		mServerPathFull = mServerDir + fileName;
		mLocalPathFull = localDir + fileName;
		
		mFileName = fileName;
		
		mshowDialog = showdialog;
		
		mHandler = mhandler ;
		
        mDialog = new ProgressDialog(context);
        // Back cannot dismiss the dialog, so the Cancel button is the only way to stop the
        // download from the screen.
        mDialog.setCancelable(false);
        mDialog.setMessage("Downloading " + fileName);
        mDialog.setMax(100);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setProgress(0);
        mDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mCanceled = true;
                    mErrorMsg = "Canceled";                    
                    // This will cancel the download operation by closing
                    // its stream
                    if (mFos != null) {
                        try {
                            mFos.close();
                        } catch (IOException e) {
                        }
                    }
                }
                
        });
        
        // The dialog appears as soon as the task is built, before execute runs.
        if (mshowDialog) {
        	mDialog.show();
        }
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		
		try{
			if (mCanceled) {
                return false;
            }

            // Get the metadata for the file
            DropboxAPI.Entry ent = mApi.metadata(mServerPathFull, 1, null, false, null);

            if (ent == null) {
                return false;
            }

            // The metadata is fetched only for the byte size, which every percentage below divides
            // by.
            mFileLen = ent.bytes;

            try {
                // Opening the stream truncates any existing local file at this path.
                mFos = new FileOutputStream(mLocalPathFull);
            } catch (FileNotFoundException e) {
                mErrorMsg = "Couldn't create a local BackUp File";
                return false;
            }

            mApi.getFile(mServerPathFull, null, mFos,
            		new ProgressListener() {
            			@Override
            			public long progressInterval() {
            			    // Update the progress bar every half-second or so
            			    return 500;
            			}

            			@Override
            			public void onProgress(long progress, long total) {
            			    publishProgress(progress);
            			    // Each callback takes a fresh wake lock that times out after 500 ms,
            			    // matching the progress interval. The screen stays on only while
            			    // progress keeps arriving, and the timeout releases the lock without a
            			    // release call.
            			    PowerManager mPowerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
            			    
            			    PowerManager.WakeLock mWake;
            			    
            			    mWake = mPowerManager.newWakeLock(
            			    		PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
            			    		PowerManager.ACQUIRE_CAUSES_WAKEUP |
            			    		PowerManager.ON_AFTER_RELEASE,
            			    		"DBOX");
            			    mWake.acquire(500);
            			      
            			}
            });

            // Checked again after getFile returns, so a download canceled through the dialog
            // reports failure even if getFile finishes without throwing.
            if (mCanceled) {
                return false;
            }

            return true;
		} catch (DropboxUnlinkedException e) {
           // This session wasn't authenticated properly or user unlinked
            mErrorMsg = "Dropbox is not linked.  Please link your account and try again.";
        } catch (DropboxPartialFileException e) {
            // We canceled the operation
            mErrorMsg = "Download canceled";
        } catch (DropboxServerException e) {
            // Server-side exception.  These are examples of what could happen,
            // but we don't do anything special with them here.
            if (e.error == DropboxServerException._304_NOT_MODIFIED) {
                // won't happen since we don't pass in revision with metadata
            } else if (e.error == DropboxServerException._401_UNAUTHORIZED) {
                // Unauthorized, so we should unlink them.  You may want to
                // automatically log the user out in this case.
            } else if (e.error == DropboxServerException._403_FORBIDDEN) {
                // Not allowed to access this
            } else if (e.error == DropboxServerException._404_NOT_FOUND) {
                // path not found
            } else if (e.error == DropboxServerException._406_NOT_ACCEPTABLE) {
                // too many entries to return
            } else if (e.error == DropboxServerException._415_UNSUPPORTED_MEDIA) {
                // unsupported media
            } else {
                // Something else
            }
            // This gets the Dropbox error, translated into the user's language
            
            mErrorMsg = e.body.userError;
            if (mErrorMsg == null) {
                mErrorMsg = e.body.error;
            }
        } catch (DropboxIOException e) {
            // Network failure
            mErrorMsg = "Network error.  Try again.";
        } catch (DropboxParseException e) {
            // Unparsable server response
            mErrorMsg = "Dropbox error.  Try again.";
        } catch (DropboxException e) {
            // Unknown error
            mErrorMsg = "Unknown error.  Try again.";
        } finally {
            if (mFos != null) {
                try {
                    mFos.close();
                } catch (IOException e) {
                }
            }
        }
        
        return false;
		
	}

	@Override
	protected void onProgressUpdate(Long... progress) {
		// Rounds to the nearest percent: 1023 of 2048 bytes gives 49.95 + 0.5 = 50.45, so 50.
		int percent = (int)(100.0*(double)progress[0]/mFileLen + 0.5);
        mDialog.setProgress(percent);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mDialog.dismiss();
        // Only failures reach the toast, and they never message the handler. A success with no
        // handler ends without any notice.
        if (result && mHandler != null) {
        	//success
            Message msg = new Message() ;
			msg.what = G9Activity.mh_dropbox_download_complete ;
			msg.obj = mFileName ;

			mHandler.sendMessage(msg); 
        } else {
            // Couldn't download it, so show an error
        	if (result == false)
        		showToast(mErrorMsg);
        }
	}
	
	private void showToast(String msg) {
		// With the dialog turned off the task runs silently, so no toast is shown either.
		if (mshowDialog) {
			Toast error = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
			error.show();
		}
		
    }

}

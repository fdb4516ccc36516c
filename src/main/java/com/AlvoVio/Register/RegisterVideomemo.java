/*
 * Starts video capture as soon as the screen is first created, then lets the user name the
 * recording and either save or discard it. Save copies the recording into VIDEOMEMO_PATH as
 * name.mp4, deletes the source and returns the name and folder; discard deletes the recording. Any
 * capture result other than OK closes the screen. The recording's path lives both in
 * m_videoRealPath and in this activity's private preferences under VIDEO_PATH, so a recreated
 * instance can restore it in initview. Saving runs on a background thread behind a spinner dialog.
 */
package com.AlvoVio.Register;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.AlvoVio.G9Activity;
import com.AlvoVio.R;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FunctionUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

//////////////////////////////////////////////////////////////////////////////////////////
/**
 * 비디오메모 등록 class
 * 
 */
//////////////////////////////////////////////////////////////////////////////////////////

public class RegisterVideomemo extends G9Activity {
	private TextView m_top_title_text;
	private FrameLayout m_left_btn;
	private ImageView m_left_btn_img;
	private FrameLayout m_right_btn;
	private TextView m_save_btn;
	private TextView m_cancel_btn;
	private EditText m_video_filename_edittext;
	/**
	 * Holds the default "videomemo_" plus timestamp name until save replaces it with the typed
	 * text plus ".mp4".
	 */
	private String m_fileName = null;	
	private Uri mVideoCaptureUri = null;
	/**
	 * File path of the captured video. It stays null until capture returns or initview restores it
	 * from preferences.
	 */
	private String m_videoRealPath = null;
	
	private SharedPreferences prvPref = null;
	private SharedPreferences.Editor prvEditor = null;
	
	private ProgressDialog m_ProgressDialog = null;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register_videomemo);
		
		// getPreferences gives a file private to this activity class, so VIDEO_PATH is not shared
		// with other screens.
		prvPref = getPreferences(Context.MODE_PRIVATE);
    	prvEditor = prvPref.edit();
    	
		initview();
		
		initProgressDialog();
		// savedInstanceState is null only on a fresh start, so a recreated screen does not launch
		// the camera again. mVideoCaptureUri is still null at this point.
		if(savedInstanceState == null){
			startActivityForResult(FunctionUtils.doTakeVideoAction(mVideoCaptureUri), RESULT_TAKE_VIDEOMEMO);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any non-OK result, such as the user backing out of the camera, closes this screen.
		if (resultCode == RESULT_OK) {	
			switch (requestCode) {
			case RESULT_TAKE_VIDEOMEMO:

				if(data != null){
					mVideoCaptureUri = data.getData();
					if(mVideoCaptureUri != null){
						m_videoRealPath = FunctionUtils.getUriPath(this, mVideoCaptureUri);
						// The path is saved in preferences so it survives the activity being
						// recreated. initview reads it back; save and cancel clear it.
						prvEditor.putString("VIDEO_PATH", m_videoRealPath);
				    	prvEditor.commit();		
					}
				}
				break;	

			default:
				break;
			}
		}else{
			finish();
		}
	}
	
	/**
	 * A back press deletes the recording if it exists and broadcasts a media scan of the path so
	 * the media store drops it, then finishes.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK ){
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				if(m_videoRealPath != null){
					File fvideo = new File(m_videoRealPath);
					if(fvideo.exists()){
						fvideo.delete();
						Intent sendmediaintent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+m_videoRealPath));
						sendBroadcast(sendmediaintent);
					}		
				}
				RegisterVideomemo.this.finish();
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	private void initview() {
		m_left_btn = (FrameLayout)findViewById(R.id.top_left_btn);
		m_left_btn_img = (ImageView)findViewById(R.id.top_left_btn_img);
		m_left_btn_img.setBackgroundResource(R.drawable.button_prev);
		m_right_btn = (FrameLayout)findViewById(R.id.top_right_btn);
		m_right_btn.setVisibility(View.INVISIBLE);
		
		m_top_title_text = (TextView)findViewById(R.id.top_title_text);
		m_top_title_text.setText(getString(R.string.videomemo));
			
		m_video_filename_edittext = (EditText)findViewById(R.id.video_filename_edittext);
		m_save_btn = (TextView)findViewById(R.id.save_btn);		
		m_cancel_btn = (TextView)findViewById(R.id.cancel_btn);
		
		// Locale.US keeps the digits and separators of the default name independent of the device
		// locale.
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.US);			
		m_fileName = "videomemo_" + timeFormat.format(new Date(System.currentTimeMillis()));
		m_video_filename_edittext.setText(m_fileName);
		
		Intent intent = getIntent();
		if(intent.getBooleanExtra("FROM_MAIN_MENU", false))
			m_left_btn_img.setBackgroundResource(R.drawable.button_menu_home);
		
		m_left_btn.setOnClickListener(ClickListener);
		m_save_btn.setOnTouchListener(OntouchClickListner);
		m_cancel_btn.setOnTouchListener(OntouchClickListner);
		
		File folder = new File(CalculUtils.VIDEOMEMO_PATH);
		// The target folder is created up front so the later copy has somewhere to write.
		if(!folder.exists())
			folder.mkdirs();
		
		// A saved path is kept until save or cancel clears it, so every recreation can restore it.
		String s = prvPref.getString("VIDEO_PATH", "");
		if(s.length() > 0){
			m_videoRealPath = s;
		}
	}
	
	private OnClickListener ClickListener = new OnClickListener() {
		
		public void onClick(View v) {
			// The top-left button discards the recording the same way as back.
			if(m_videoRealPath != null){
				File fvideo = new File(m_videoRealPath);
				if(fvideo.exists()){
					fvideo.delete();
					Intent sendmediaintent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+m_videoRealPath));
					sendBroadcast(sendmediaintent);
				}		
			}
			RegisterVideomemo.this.finish();
		}
	};
	
	private OnTouchListener OntouchClickListner = new OnTouchListener() {
        
        public boolean onTouch(View v, MotionEvent event) {
        	switch (event.getAction()) {
        	case MotionEvent.ACTION_DOWN:
	        		v.setBackgroundColor(0xffdf8800);
	        		break;
	        
        	case MotionEvent.ACTION_UP:
        		v.setBackgroundColor(0xffcccaca);
	        	v.playSoundEffect(SoundEffectConstants.CLICK);
				
				int id = v.getId();

				switch (id) {
					case R.id.save_btn:
						// The saved path is cleared before the copy starts; it is written back
						// only if the copy check fails.
						prvEditor.putString("VIDEO_PATH", "");
				    	prvEditor.commit();		
				    	
						// With no recorded path, save does nothing and the screen stays open.
						if(m_videoRealPath != null){
							m_ProgressDialog.setMessage(getString(R.string.st_toast_save));
				 			m_ProgressDialog.show();
				 			
				 			Thread thread = new Thread(new Runnable() {
				 				public void run() {
				 					// The user's text gets ".mp4" appended. The recording is
				 					// copied into VIDEOMEMO_PATH and the source is deleted once the copy is in place.
				 					// The result carries the file name and the folder separately.
				 					m_fileName = m_video_filename_edittext.getText().toString() + ".mp4";
									FunctionUtils.copyFile(m_videoRealPath, CalculUtils.VIDEOMEMO_PATH + m_fileName);
									File fvideo = new File(m_videoRealPath);
									File fcopy = new File(CalculUtils.VIDEOMEMO_PATH + m_fileName);
									// The copy counts only if the file exists and its byte length
									// equals the source's. Otherwise the path is restored to
									// preferences, the spinner closes and the source is kept.
									if(!fcopy.exists() || fcopy.length() != fvideo.length()){
										prvEditor.putString("VIDEO_PATH", m_videoRealPath);
										prvEditor.commit();
										m_ProgressDialog.dismiss();
										return;
									}
									if(fvideo.exists()){
										fvideo.delete();
										Intent sendmediaintent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+m_videoRealPath));
										sendBroadcast(sendmediaintent);
									}	
									m_ProgressDialog.dismiss();
									// The caller receives the file name and the folder as separate
									// extras.
									Intent intent = new Intent();
									intent.putExtra("VIDEOMEMOFILENAME", m_fileName);
									intent.putExtra("VIDEOMEMOPATH", CalculUtils.VIDEOMEMO_PATH);
									RegisterVideomemo.this.setResult(RESULT_OK, intent);
				 					RegisterVideomemo.this.finish();
				 				}
							});
				 			thread.start();
						}
					break;
					case R.id.cancel_btn:
						// Cancel clears the stored path, then deletes the recording and rescans
						// it, as back does.
						prvEditor.putString("VIDEO_PATH", "");
				    	prvEditor.commit();	
				    	
						if(m_videoRealPath != null){
							File fvideo = new File(m_videoRealPath);
							if(fvideo.exists()){
								fvideo.delete();
								Intent sendmediaintent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+m_videoRealPath));
								sendBroadcast(sendmediaintent);
							}		
						}
						RegisterVideomemo.this.finish();
					break;			
				}
				break;
        	case MotionEvent.ACTION_CANCEL:
        		v.setBackgroundColor(0xffcccaca);
        		break;
        	}
            return true;
        }
	};
	
	private void initProgressDialog() {
        m_ProgressDialog = new ProgressDialog(this);
        m_ProgressDialog.setIndeterminate(true);
        m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Being cancelable, the spinner can be dismissed with back while the copy thread keeps
        // running.
        m_ProgressDialog.setCancelable(true);
    }
}

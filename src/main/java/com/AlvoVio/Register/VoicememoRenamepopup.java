/*
 * Lets the user rename or discard a voice memo just recorded. It reads the file name and path from
 * the starting intent, prefills an edit box with the name and waits for OK or Cancel. OK renames
 * the file to the entered name plus ".3gp" in the AlvoVio/Voicememo folder of external storage and
 * returns the new name and path. Cancel deletes the file. A weakly held handler shows the soft
 * keyboard after each resume and hides it on pause.
 */
package com.AlvoVio.Register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.AlvoVio.G9Activity;
import com.AlvoVio.R;
import com.AlvoVio.Utils.FunctionUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/*************/
/*Popup Menu */
/*************/
public class VoicememoRenamepopup extends G9Activity {
	private static final int MSG_SHOW_SOFT_INPUT = 1;
	private static final int MSG_HIDE_SOFT_INPUT = 2;

	private EditText mVoicememo_edittext;
	private TextView mVoicememo_ok;
	private TextView mVoicememo_cancel;
	private String filename;
	private String VoiceMemoFileSavePath;
	
	/**
	 * Delivers the keyboard show and hide messages on the main thread; ResultHandler holds the
	 * activity only through a weak reference.
	 */
	ResultHandler mHandler = new ResultHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FunctionUtils.setBackgroundDim(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.voicememo_rename);
		initview();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Shows the soft keyboard for the name field 300 ms after each resume.
		if(mHandler != null)
			mHandler.sendEmptyMessageDelayed(MSG_SHOW_SOFT_INPUT,300);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mHandler != null){
			// Hides the keyboard on pause; the message goes through the handler queue instead of
			// running inline.
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_SOFT_INPUT,0);
		}	
	}

	private void initview() {
		Intent i = getIntent();
		filename = i.getStringExtra("VOICEMEMOFILENAME");
		VoiceMemoFileSavePath = i.getStringExtra("VOICEMEMOPATH");
		
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// The name field is sized to 80% of the display width; on a 1080 px wide display that is
		// 864 px.
		FrameLayout.LayoutParams FPs = new FrameLayout.LayoutParams((int)(display.getWidth()*0.8),FrameLayout.LayoutParams.WRAP_CONTENT);
		
		mVoicememo_edittext = (EditText)findViewById(R.id.voicememo_edittext);
		mVoicememo_edittext.setLayoutParams(FPs);
		mVoicememo_edittext.setHintTextColor(0xFFD8D6D6);
		mVoicememo_edittext.setText(filename);
		// Puts the cursor after the prefilled name so typing extends it.
		mVoicememo_edittext.setSelection(mVoicememo_edittext.length());
		
		mVoicememo_ok =(TextView)findViewById(R.id.voicememo_ok);
		mVoicememo_cancel=(TextView)findViewById(R.id.voicememo_cancel);
		
		mVoicememo_ok.setOnTouchListener(TouchListener);
		mVoicememo_cancel.setOnTouchListener(TouchListener);
		
	}
	
	
	private OnTouchListener TouchListener = new OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundResource(R.drawable.button_common_select_bg);
				((TextView)v).setTextColor(0xFFFFFFFF);
				break;
			case MotionEvent.ACTION_UP:
				v.playSoundEffect(SoundEffectConstants.CLICK);
				v.setBackgroundResource(R.drawable.button_common_bg);
				((TextView)v).setTextColor(0xFF000000);
				switch (v.getId()) {
				case R.id.voicememo_ok:
					File from = new File(VoiceMemoFileSavePath);
					String newName = mVoicememo_edittext.getText().toString();
					// The target always goes in the external-storage AlvoVio/Voicememo folder with
					// ".3gp" appended; entering "meeting" gives
					// ".../AlvoVio/Voicememo/meeting.3gp".
					File to = new File(Environment.getExternalStorageDirectory()+"/AlvoVio/Voicememo/",
										newName + ".3gp");
					// The popup stays open when another file already has the new name or the
					// rename fails; a target whose path equals the source passes the first check.
					if ((to.exists() && !to.getAbsolutePath().equals(from.getAbsolutePath()))
							|| !from.renameTo(to)) {
						break;
					}
					filename = newName;
					VoiceMemoFileSavePath = Environment.getExternalStorageDirectory()+"/AlvoVio/Voicememo/"+filename + ".3gp";
					Intent intent = new Intent();
					// The returned file name carries the .3gp extension, unlike the name this
					// popup received.
					intent.putExtra("VOICEMEMOFILENAME", filename+".3gp");
					intent.putExtra("VOICEMEMOPATH", VoiceMemoFileSavePath);
					setResult(RESULT_OK, intent);
					finish();
					break;
				case R.id.voicememo_cancel:
					// Cancel deletes the recording, so nothing from this session is kept.
					from = new File(VoiceMemoFileSavePath);
					from.delete();
					setResult(RESULT_CANCELED);
					finish();
					break;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				v.setBackgroundResource(R.drawable.button_common_bg);
				((TextView)v).setTextColor(0xFF000000);
				break;
			case MotionEvent.ACTION_MOVE:
				break;	
				
			}
			
			return true;
		}
		
	};
	
	/**
	 * Only forwards a message while the activity can still be reached; once the activity has been
	 * collected, the message is dropped.
	 */
	static class ResultHandler extends Handler	{
		private final WeakReference<VoicememoRenamepopup> mActivity;
	    
		ResultHandler(VoicememoRenamepopup activity){
			mActivity = new WeakReference<VoicememoRenamepopup>(activity);
		}
		
		@Override
		public void handleMessage(Message msg){
			VoicememoRenamepopup activity = mActivity.get();
			if(activity!=null){
				activity.handleMessage(msg);
			}
		}
	};

	/**
	 * Handles only the two keyboard messages, both aimed at the name field.
	 */
	private void handleMessage(Message msg){
		switch (msg.what) {
		case MSG_SHOW_SOFT_INPUT:
			InputMethodManager inputmanager =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanager.showSoftInput(mVoicememo_edittext,0);	
			break;
			
		case MSG_HIDE_SOFT_INPUT:
			inputmanager =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanager.hideSoftInputFromWindow(mVoicememo_edittext.getWindowToken(), 0); 
			break;
		}
	};
	
}//Class

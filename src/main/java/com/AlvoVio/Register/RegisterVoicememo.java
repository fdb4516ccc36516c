/*
 * Records a voice memo from the microphone into a timestamped .3gp file (MPEG-4 container, AAC
 * audio) under CalculUtils.VOICEMEMO_PATH, then hands the file to VoicememoRenamepopup. The rec
 * and stop buttons, the top-left button and the back key all call startRecodingOrSaveAfterStop,
 * which either starts the recorder or stops it and saves. The misStart flag picks which of the two
 * it does. The recorder, the flag, the file name and the save path are shared across these calls.
 * When the rename popup returns, onActivityResult passes its outcome on to this screen's caller
 * and closes the screen.
 */
package com.AlvoVio.Register;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.AlvoVio.G9Activity;
import com.AlvoVio.R;
import com.AlvoVio.Utils.CalculUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RegisterVoicememo extends G9Activity{
	
	private FrameLayout m_left_btn;
	private ImageView m_left_btn_img;
	private TextView m_top_title_text;
	private FrameLayout m_right_btn;
	private MediaRecorder mRecorder = null;
	private TextView m_voicememo_recoding_text;
	private Chronometer m_voicememo_chronometer;
	private FrameLayout m_voicememo_rec_btn;
	private FrameLayout m_voicememo_stop_btn;

	/**
	 * True from a successful MediaRecorder.start until the next stop; every button and the back
	 * key branch on it to choose between starting and saving.
	 */
	private boolean misStart = false;
	/**
	 * Holds the output path of the current recording; it is replaced with a new timestamped .3gp
	 * path each time recording starts, and that path is what the rename popup receives.
	 */
	private String m_voiceMemoFileSavePath  = CalculUtils.VOICEMEMO_PATH;
	
	private String filename;	// 해당 음성메모의 파일명
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_voicememo);
		
		initview();
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases a recorder still held when the screen is destroyed, for example during a
		// recording; the stop path has already released it and set it to null.
		if(mRecorder!=null){
			mRecorder.release();
			mRecorder = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from the rename popup ends this screen: on OK the new file name and path go
		// on to the caller, otherwise the caller sees a cancel.
		if(resultCode == RESULT_OK){
			Log.d("AlvoVio", "VOICEMEMOPATH="+data.getStringExtra("VOICEMEMOPATH"));
			Intent i = new Intent();
			i.putExtra("VOICEMEMOFILENAME", data.getStringExtra("VOICEMEMOFILENAME"));
			i.putExtra("VOICEMEMOPATH", data.getStringExtra("VOICEMEMOPATH"));
			setResult(RESULT_OK, i);
		}
		else{
			setResult(RESULT_CANCELED);
		}
		finish();
	}
	
	/*
	 * Back 버튼: 녹음 중이면 녹음을 멈추고 저장하며, 아니면 화면을 닫는다.
	 */	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){	
				if(misStart)
					startRecodingOrSaveAfterStop(misStart);
				else
					finish();
				return true;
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
		m_top_title_text.setText(getString(R.string.voicememo));	
		
		m_voicememo_recoding_text = (TextView)findViewById(R.id.register_voicemeno_recoding_text);
		
		m_voicememo_chronometer = (Chronometer)findViewById(R.id.register_voicememo_timer);
		m_voicememo_rec_btn = (FrameLayout)findViewById(R.id.register_voicememo_rec_btn);
		m_voicememo_stop_btn = (FrameLayout)findViewById(R.id.register_voicememo_stop_btn);

		// When opened from the main menu, the left button shows a home icon instead of the back
		// icon, but its click action is the same.
		if(getIntent().getBooleanExtra("FROM_MAIN_MENU", false)){
			m_left_btn_img.setBackgroundResource(R.drawable.button_menu_home);
		}	
		m_voicememo_rec_btn.setOnTouchListener(OntouchClickListner);
		m_voicememo_stop_btn.setOnTouchListener(OntouchClickListner);
		
		m_left_btn.setOnClickListener(ClickListener);
	}
	
	private void starttimer() {
		m_voicememo_chronometer.setBase(SystemClock.elapsedRealtime());
		m_voicememo_chronometer.start();
	}

	/**
	 * Returns the milliseconds elapsed since starttimer set the base; stopping 5000 ms after start
	 * returns about 5000.
	 */
	private long stoptimer(){
		m_voicememo_chronometer.stop();
		return SystemClock.elapsedRealtime() - m_voicememo_chronometer.getBase();
	}

	private OnClickListener ClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(misStart){
				startRecodingOrSaveAfterStop(misStart);
			}else{
				finish();
			}
		}
	};

	private OnTouchListener OntouchClickListner = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touch down only highlights a button that would act (rec while idle, stop while
			// recording), touch up does the work, and every event is consumed.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				switch (v.getId()) {
				case R.id.register_voicememo_rec_btn:
					if(!misStart){
						m_voicememo_rec_btn.setBackgroundColor(0xFFDF8800);
					}
					break;
				case R.id.register_voicememo_stop_btn:
					if(misStart){
						m_voicememo_stop_btn.setBackgroundColor(0xFF0097B1);
					}
					break;
				}
				break;
			case MotionEvent.ACTION_UP:
				switch (v.getId()) {
				case R.id.register_voicememo_rec_btn:
					m_voicememo_rec_btn.setBackgroundColor(0xFF555555);
					m_voicememo_stop_btn.setBackgroundColor(0xFFCCCACA);
					if(!misStart){
						v.playSoundEffect(SoundEffectConstants.CLICK);
						startRecodingOrSaveAfterStop(misStart);
					}
					break;
				case R.id.register_voicememo_stop_btn:
					if(misStart){
						m_voicememo_rec_btn.setBackgroundColor(0xFFCCCACA);
						m_voicememo_stop_btn.setBackgroundColor(0xFF555555);
						v.playSoundEffect(SoundEffectConstants.CLICK);
						startRecodingOrSaveAfterStop(misStart);
					}
					break;
				}
				break;
			}
			return true;
		}
	};
	
	/**
	 * The parameter shadows the field of the same name, so the field is written through
	 * this.misStart; callers pass the field's current value.
	 */
	private void startRecodingOrSaveAfterStop(boolean misStart) {
		if (!misStart) {
			m_voicememo_recoding_text.setVisibility(View.VISIBLE);
			
			File folder = new File(CalculUtils.VOICEMEMO_PATH);
			if(!folder.exists()){
				folder.mkdirs();
			}
			//파일명 변경
			if (mRecorder == null) {
				// An existing recorder is reset to its initial state so it can be configured
				// again.
				mRecorder = new MediaRecorder();
			} else {
				mRecorder.reset();
			}		
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.US);
			// The name is "voicememo_" plus the local time as year-month-day
			// hours.minutes.seconds, so recordings started in different seconds get different
			// files.
			filename = "voicememo_"+simpleDateFormat.format(new Date(System.currentTimeMillis()));
			m_voiceMemoFileSavePath  = CalculUtils.VOICEMEMO_PATH+filename+".3gp";
			// MediaRecorder needs this order: audio source, then output format, then encoder and
			// output file, then prepare before start.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setOutputFile(m_voiceMemoFileSavePath);
			// A failed prepare is only logged; start is still tried, and if it throws, misStart
			// stays false, the recording label is hidden again and a toast is shown.
			try {
				mRecorder.prepare();
			} catch (IllegalStateException e) {
				Log.e("AlvoVio","IllegalStateException error in RegisterVoicememo : mRecorder.prepare");
			} catch (IOException e) {
				Log.e("AlvoVio","IOException error in RegisterVoicememo : OntouchClickListner");
			}
			try {
				mRecorder.start();
				this.misStart = true;
				starttimer();
			} catch (Exception e) {
				Log.e("AlvoVio","IllegalStateException error in RegisterVoicememo : mRecorder.start");
				m_voicememo_recoding_text.setVisibility(View.INVISIBLE);
				Toast.makeText(RegisterVoicememo.this, "Recording could not be started.", Toast.LENGTH_SHORT).show();
			}
		}else {
			m_voicememo_recoding_text.setVisibility(View.INVISIBLE);
			
			boolean recorded = true;
			// When stop throws, the file is deleted and the method returns before the rename popup
			// opens, though the recorder is still released and the timer stopped.
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// Stopping before any audio was captured leaves no usable file.
				Log.e("AlvoVio","RuntimeException error in RegisterVoicememo : mRecorder.stop");
				new File(m_voiceMemoFileSavePath).delete();
				recorded = false;
			}
	        // The recorder is released and set to null on both paths, so the next start builds a
	        // new one.
	        mRecorder.release();
	        mRecorder = null;
	        this.misStart = false;
	        stoptimer();
	        if (!recorded) {
	        	return;
	        }
	        
	        // The popup gets the name without its extension plus the full path; its answer comes
	        // back through onActivityResult.
	        Intent i = new Intent(RegisterVoicememo.this, VoicememoRenamepopup.class);
	        i.putExtra("VOICEMEMOFILENAME", filename);
	        i.putExtra("VOICEMEMOPATH", m_voiceMemoFileSavePath);
	        startActivityForResult(i,0);
		}
		
	}
	
	
}

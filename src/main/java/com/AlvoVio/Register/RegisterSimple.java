/*
 * Collects one line of text in a dialog-style screen and, depending on the integer "MODE" extra,
 * creates or renames a memo or activity group row in the planner database, or simply hands the
 * text back for copying a project or setting a nickname. initview reads the mode once and sets the
 * header color, title, hint and any prefilled text. The OK touch handler checks the same m_mode to
 * decide what to write and what result to return. m_Title and m_Guid are filled only in the two
 * edit modes and drive the rename. The soft keyboard is shown and hidden through messages posted
 * to a handler that holds the activity weakly.
 */
package com.AlvoVio.Register;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.G9Activity;
import com.AlvoVio.R;
import com.AlvoVio.Utils.FunctionUtils;

import java.lang.ref.WeakReference;
import java.util.UUID;

//////////////////////////////////////////////////////////////////////////////////////////
/**
 * 그룹 이름, 복사 이름, 닉네임 등 간단 입력 class
 * 
 */
//////////////////////////////////////////////////////////////////////////////////////////

public class RegisterSimple extends G9Activity{
	
	
	private LinearLayout m_registersimple_title_layout;
	private TextView		m_registersimple_title;
	private EditText		m_registersimple_edittext;
	private LinearLayout m_registersimple_memotypelayout;
	private RadioGroup m_radiogroup;
	private TextView		m_registersimple_ok;
	private TextView		m_registersimple_cancel;
	
	/**
	 * Memo type chosen with the radio buttons: 0 for memo, 1 for diary. It stays 0 if the user
	 * never touches them, and is stored only when a memo group is created.
	 */
	private int m_memotype = 0;
	/**
	 * Taken from the "MODE" extra. With 0 or any value not matched below, initview only applies
	 * the default title, and a non-empty OK finishes without calling setResult.
	 */
	private int m_mode = 0;
	
	/**
	 * These values must match what callers put in the "MODE" extra.
	 */
	private final int MODE_MEMO_GROUP_NEW = 3;
	private final int MODE_MEMO_GROUP_EDIT = 4;
	private final int MODE_ACTIVITY_GROUP_NEW = 5;
	private final int MODE_ACTIVITY_GROUP_EDIT = 6;
	private final int MODE_COPY_PROJECT = 7;
	private final int MODE_INPUT_NICKNAME = 8;
	
	/**
	 * Old name and row key for the edit modes: the row is updated by m_Guid, and m_Title is passed
	 * to update_category with the new name.
	 */
	private String m_Title = null;
	private String m_Guid = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FunctionUtils.setBackgroundDim(this);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.registersimple);
		
		initview();
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		
		// mh_show_keyboard shows the soft keyboard for the text field 300 ms after resume rather
		// than at once, so the window is up first.
		if(mHandler != null)
			mHandler.sendEmptyMessageDelayed(mh_show_keyboard, 300);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if(mHandler != null){
			// mh_hide_keyboard hides the keyboard when the screen is paused, so it does not stay
			// open over the next screen.
			mHandler.sendEmptyMessageDelayed(mh_hide_keyboard, 0);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	/**
	 * A back press sets RESULT_CANCELED and finishes on key down, but the event is still passed on
	 * to super.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK ){
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				setResult(RESULT_CANCELED);
				RegisterSimple.this.finish();
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	
	private void initview(){
		Intent intent = this.getIntent();
		m_mode = intent.getIntExtra("MODE", 0);
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The text field (and the subtitle in one mode) is fixed to 80% of the display width; for
		// example a 1080 px wide display gives (int)(1080*0.8) = 864 px.
		FrameLayout.LayoutParams Layoutpage1 = new FrameLayout.LayoutParams(	(int)((double)display.getWidth()*0.8) 	, FrameLayout.LayoutParams.WRAP_CONTENT );
		m_registersimple_title_layout = (LinearLayout)findViewById(R.id.registersimple_title_layout);
		m_registersimple_title = (TextView)findViewById(R.id.registersimple_title);
		m_registersimple_edittext = (EditText)findViewById(R.id.registersimple_edittext);
		m_registersimple_edittext.setLayoutParams(Layoutpage1);
		m_registersimple_edittext.setHintTextColor(0xffd8d6d6);
		m_registersimple_memotypelayout = (LinearLayout)findViewById(R.id.registersimple_memotypelayout);
		m_radiogroup = (RadioGroup)findViewById(R.id.radiogroup);
		m_radiogroup.setOnCheckedChangeListener(RadioListener);
		m_registersimple_ok = (TextView)findViewById(R.id.registersimple_ok);
		m_registersimple_ok.setOnTouchListener(TouchListener);
		m_registersimple_cancel = (TextView)findViewById(R.id.registersimple_cancel);
		m_registersimple_cancel.setOnTouchListener(TouchListener);
		
		// Defaults that apply unless a case below replaces them: "new/edit" title on a green
		// header.
		m_registersimple_title.setText(R.string.new_edit);
		m_registersimple_title_layout.setBackgroundColor(0xff539f00);
		switch(m_mode){
		case MODE_MEMO_GROUP_NEW:
			m_registersimple_edittext.setHint(R.string.register_memo_category_title_edittext);	
			m_registersimple_memotypelayout.setVisibility(LinearLayout.VISIBLE);
			break;
		case MODE_MEMO_GROUP_EDIT:
			
            m_registersimple_title_layout.setBackgroundColor(0xffdfbc00);
			m_registersimple_edittext.setHint(R.string.register_project_title_edittext);
			m_registersimple_title.setText(R.string.modify_name);
            m_Title = intent.getStringExtra("CONTENT");
            m_Guid = intent.getStringExtra("GUID");
            m_registersimple_edittext.setText(intent.getStringExtra("CONTENT"));
            m_registersimple_edittext.setSelection(m_registersimple_edittext.length());
            break;
		case MODE_ACTIVITY_GROUP_NEW:  
            m_registersimple_title_layout.setBackgroundColor(0xffdfbc00);
			m_registersimple_edittext.setHint(R.string.register_project_title_edittext);
			// The subtitle and prefilled name appear only when the caller passes a CONTENT extra;
			// without it the field starts empty with just the hint.
			if(intent.getStringExtra("CONTENT") != null){
				m_registersimple_title.setText(R.string.new_project);
				TextView m_registersimple_subtitle = (TextView)findViewById(R.id.registersimple_subtitle);
				m_registersimple_subtitle.setVisibility(TextView.VISIBLE);
				m_registersimple_subtitle.setLayoutParams(Layoutpage1);
				m_registersimple_edittext.setText(intent.getStringExtra("CONTENT"));
				m_registersimple_edittext.setSelection(m_registersimple_edittext.length());
			}
			break;
		case MODE_ACTIVITY_GROUP_EDIT:  
            m_registersimple_title_layout.setBackgroundColor(0xffdfbc00);
			m_registersimple_edittext.setHint(R.string.register_project_title_edittext);
			m_registersimple_title.setText(R.string.modify_name);
            m_Title = intent.getStringExtra("CONTENT");
            m_Guid = intent.getStringExtra("GUID");
            m_registersimple_edittext.setText(intent.getStringExtra("CONTENT"));
            m_registersimple_edittext.setSelection(m_registersimple_edittext.length());
            break;
		case MODE_COPY_PROJECT:  
            m_registersimple_title_layout.setBackgroundColor(0xff00a3df);
            m_registersimple_title.setText(R.string.st_copy);
			m_registersimple_edittext.setHint(R.string.register_project_title_edittext);
            m_registersimple_edittext.setText(intent.getStringExtra("TITLE"));
            m_registersimple_edittext.setSelection(m_registersimple_edittext.length());
            break;
		case MODE_INPUT_NICKNAME:
			m_registersimple_edittext.setHint(getString(R.string.st_input_nickname_hint));	
			FunctionUtils m_func = new FunctionUtils(this, null);
			String nick = m_func.getLocalSyncNick();
			// The title depends on whether a nickname is stored yet; the field itself is not
			// prefilled with it.
			if(nick.length() == 0)
				m_registersimple_title.setText(R.string.set_nickname);
			else
				m_registersimple_title.setText(R.string.modify_nickname);
			break;
		}
			
	}
	
	/**
	 *   라디오 버튼의 동작정의
	 */
	private RadioGroup.OnCheckedChangeListener RadioListener = new RadioGroup.OnCheckedChangeListener() {  
       
		// Any checked id other than the two radios leaves m_memotype unchanged.
		public void onCheckedChanged(RadioGroup group, int checkedId) {
        	switch (checkedId) {  
        		case R.id.memo_radio:
        			m_memotype = 0;
	            	break;
	            case R.id.diary_radio:
	            	m_memotype = 1;
	            	break;
            }
        }
    };
    
    /**
	 *   버튼의 동작정의
	 */
	private OnTouchListener TouchListener = new OnTouchListener() {
        
        // The button looks pressed on down, and its action runs on up. Returning true consumes
        // every event so that the later up and cancel events reach this listener.
        public boolean onTouch(View v, MotionEvent event) {
        	switch (event.getAction()) {
        	case MotionEvent.ACTION_DOWN:
	        		v.setBackgroundResource(R.drawable.button_common_select_bg);
	        		((TextView)v).setTextColor(Color.WHITE);
	        		break;
	        
        	case MotionEvent.ACTION_UP:
				v.playSoundEffect(SoundEffectConstants.CLICK);
				v.setBackgroundResource(R.drawable.button_common_bg);
				((TextView)v).setTextColor(Color.BLACK);
			
				int id = v.getId();
				
				switch (id) {		
				case R.id.registersimple_ok:
					// With empty text the hint is shown as a toast and the screen stays open.
					if(m_registersimple_edittext.getText().length() == 0){
						Toast.makeText(RegisterSimple.this, m_registersimple_edittext.getHint().toString(), Toast.LENGTH_SHORT).show();					
						break;
					}					
					else{
				 		// A fresh key is made on each OK press, but it is only stored by the
				 		// create path.
				 		UUID m_GUID = UUID.randomUUID();
			    		ContentValues cv = new ContentValues();
			    		if(m_mode == MODE_ACTIVITY_GROUP_NEW || m_mode == MODE_MEMO_GROUP_NEW){
			    			Intent intent = new Intent();
			    			String TableName = "";
			    			if(m_mode == MODE_ACTIVITY_GROUP_NEW)
			    				TableName = "ActivityGroup";
			    			else
			    				TableName = "MemoGroup";
			    			
			    			DBAdapter Dbadapter = new DBAdapter(RegisterSimple.this, DBAdapter.m_PlannerDB);
							Dbadapter.open();
							String [] parString = {m_registersimple_edittext.getText().toString()};
							// Any existing row with exactly this Title blocks the save; the toast
							// appears, the adapter is closed, and break leaves the screen open
							// without finish.
							if(Dbadapter.count(TableName, "Title= ? ", parString) > 0){
								Toast.makeText(RegisterSimple.this, RegisterSimple.this.getString(R.string.st_toast_samecontent), Toast.LENGTH_LONG).show();
								Dbadapter.close();
								break;
							}
					
			    			cv.put("GUIDKey", m_GUID.toString());
			    			cv.put("Title", m_registersimple_edittext.getText().toString());
			    			cv.put("ModifyTime", System.currentTimeMillis());
			    			// Each channel is (int)(Math.random()*256), so it always lies in
			    			// 0..255 because Math.random() is below 1.
			    			if(m_mode == MODE_ACTIVITY_GROUP_NEW)
			    				cv.put("PColor",Color.rgb((int)(Math.random()*256), (int)(Math.random()*256), (int)(Math.random()*256)));
			    			else
			    				cv.put("MemoType", m_memotype);
			    			
			    			Dbadapter.insert_fixGuid(TableName, null, cv);

			    			if(m_mode == MODE_MEMO_GROUP_NEW){
			    				// P_POSITION is the total row count after the insert, minus one.
			    				// For example, 5 rows after the insert give position 4 and the new
			    				// row is reported at the last index.
			    				int index = Dbadapter.count(TableName, null, null);
			    				if(index > 0){	    					
									intent.putExtra("P_POSITION", index-1);
									intent.putExtra("MEMOTYPE", m_memotype);					
			    				}
			    				
			    			}
			    			
				    		// Both create modes return the typed name and the new key.
				    		intent.putExtra("P_NAME", m_registersimple_edittext.getText().toString());
				    		intent.putExtra("P_GUID", m_GUID.toString());
							Dbadapter.close();
	 						setResult(RESULT_OK, intent);
			    		}
			    		else if(m_mode == MODE_ACTIVITY_GROUP_EDIT || m_mode == MODE_MEMO_GROUP_EDIT){
			    			String TableName = "";
			    			if(m_mode == MODE_ACTIVITY_GROUP_EDIT)
			    				TableName = "ActivityGroup";
			    			else
			    				TableName = "MemoGroup";
			    			
			    			DBAdapter Dbadapter = new DBAdapter(RegisterSimple.this, DBAdapter.m_PlannerDB);
							Dbadapter.open();
							String [] parString = {m_registersimple_edittext.getText().toString()};
							// The same duplicate-title check as the create path guards the rename.
							if(Dbadapter.count(TableName, "Title= ? ", parString) > 0){
								Toast.makeText(RegisterSimple.this, RegisterSimple.this.getString(R.string.st_toast_samecontent), Toast.LENGTH_LONG).show();
								Dbadapter.close();
								break;
							}
							cv.put("Title", m_registersimple_edittext.getText().toString());
							cv.put("ModifyTime", System.currentTimeMillis());
							// The first call updates the group row found by its key, and
							// update_category receives the old and new names.
							Dbadapter.update(TableName, cv, "GUIDKey= ? ", m_Guid);
							Dbadapter.update_category(m_Title, m_registersimple_edittext.getText().toString());
							Dbadapter.close();
							
							// The edit modes return RESULT_OK with no data.
							setResult(RESULT_OK);							
			    		}
			    		else if(m_mode == MODE_COPY_PROJECT){
			    			Intent intent = new Intent();
			    			intent.putExtra("P_NAME", m_registersimple_edittext.getText().toString());
	 						setResult(RESULT_OK, intent);
		    			}
			    		else if(m_mode == MODE_INPUT_NICKNAME){
	    					Intent intent = new Intent();
	    					intent.putExtra("nickname", m_registersimple_edittext.getText().toString());
	     					setResult(RESULT_OK, intent);
		    			}
						
			    		// Reached by every mode once the text is non-empty and no duplicate check
			    		// has broken out earlier.
			    		finish();
					}
					break;
					
				case R.id.registersimple_cancel:
					// Finishing without setResult leaves the caller with Android's default
					// RESULT_CANCELED.
					finish();
					break;
			}
			break;
        	// A cancelled gesture restores the normal look and runs no action.
        	case MotionEvent.ACTION_CANCEL:
        		v.setBackgroundResource(R.drawable.button_common_bg);
        		((TextView)v).setTextColor(Color.BLACK);
        		break;
        	}
            return true;
        }

    };
    
    /**
     * Positive button: the activity group row is deleted (only in MODE_ACTIVITY_GROUP_EDIT),
     * widgets are refreshed, and RESULT_OK is returned. Any other button returns RESULT_CANCELED;
     * both paths finish.
     */
    DialogInterface.OnClickListener mDialogClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        	if(whichButton == DialogInterface.BUTTON_POSITIVE){
        		DBAdapter Dbadapter = new DBAdapter(RegisterSimple.this, DBAdapter.m_PlannerDB);
				Dbadapter.open();
				if(m_mode == MODE_ACTIVITY_GROUP_EDIT)
					Dbadapter.delete_ActivityGroup(m_Guid);
				Dbadapter.close();
				
				FunctionUtils func = new FunctionUtils(RegisterSimple.this, null);
				func.WidgetUpdate();
				
				setResult(RESULT_OK);
				finish();
        	}
        	else{
        		setResult(RESULT_CANCELED);
            	finish();
        	}
        }
    };
    
    /**
     * mh_show_keyboard shows the keyboard for the text field and mh_hide_keyboard hides it. Other
     * codes are ignored.
     */
    private void handleMessage(Message msg) {
    	switch (msg.what) {
    	case mh_show_keyboard:
    	{
    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        	imm.showSoftInput(m_registersimple_edittext, 0);
        	break;
    	}
    	case mh_hide_keyboard:
    	{
    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        	// Hiding uses the field's window token, so it affects this window's keyboard.
        	imm.hideSoftInputFromWindow(m_registersimple_edittext.getWindowToken(), 0);
        	break;
    	}
    	}
    }
    
    /**
     * Created during construction on the main thread, so this no-argument Handler posts to the
     * main looper where the views can be touched.
     */
    ResultHandler mHandler = new ResultHandler(this);
    
    /**
     * Static, and holding the activity only through a WeakReference, so a delayed message does not
     * keep a finished activity reachable. If the activity has already been collected, the message
     * is dropped.
     */
    static class ResultHandler extends Handler {
        private final WeakReference<RegisterSimple> mActivity;

        ResultHandler(RegisterSimple activity) {
            mActivity = new WeakReference<RegisterSimple>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
        	RegisterSimple activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }
}

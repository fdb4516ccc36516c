/*
 * Four-digit code pad that runs in one of two modes, chosen by the SETTING_PASSWORD extra: it
 * either checks the entered digits against the PASSWORD extra or sets a new code by having it
 * entered twice. Key presses from the CustomKeyboardView go to setPasswordText, setPasswordText2
 * or clearPasswordText. These fill or empty the four dot fields and append to or trim the matching
 * entry string. Which dot fields are filled serves as the position counter, so the entry strings
 * and the dots must stay in step. Outcomes are posted to ResultHandler, whose handleMessage clears
 * the entry, finishes with RESULT_OK, or saves the code under App_Lock.
 */
package com.AlvoVio.AppLock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.AlvoVio.G9Activity;
import com.AlvoVio.KeyboardView.CustomKeyboardView;
import com.AlvoVio.KeyboardView.KeyboardViewInterface;
import com.AlvoVio.R;

import java.lang.ref.WeakReference;

public class AppLockActivity extends G9Activity
{
	private CustomKeyboardView m_keyboard_layout;
	private TextView m_main_password_1;
	private TextView m_main_password_2;
	private TextView m_main_password_3;
	private TextView m_main_password_4;
	private TextView m_input_information;
	/**
	 * Digits of the first entry, or of the only entry in check mode; each keypad number is
	 * appended as its decimal text.
	 */
	private String m_input_password = "";
	/**
	 * Digits of the confirming second entry, used only in setting mode.
	 */
	private String m_input_password_2 = "";
	/**
	 * Expected code in check mode; if the PASSWORD extra is absent this is null, and equals then
	 * never matches.
	 */
	private String m_password = "";
	private FrameLayout m_left_btn;
	/**
	 * In setting mode the two flags read true/false during the first entry, false/false during the
	 * 200 ms pause, and false/true during the second entry; check mode only ever leaves them
	 * true/false.
	 */
	private boolean m_IsFirstInput = true;
	private boolean m_IsSecondInput = false;
	
	private boolean m_IsPasswordSetting = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_lock_activity);
		
		// The mode is fixed at creation: true sets a new code, false checks the given one.
		m_IsPasswordSetting = getIntent().getBooleanExtra("SETTING_PASSWORD", false);
		m_password = getIntent().getStringExtra("PASSWORD");
		
		initView();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
    	// Back on key down cancels in both modes; the event still goes on to the superclass
    	// afterwards.
    	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
    	{
    		setResult(RESULT_CANCELED);
			finish();
    	}
    	
		return super.dispatchKeyEvent(event);
	}
	
	private void initView()
	{
		// Only setting mode shows a back button. In check mode it is hidden, so the screen closes
		// only by the back key or a correct code.
		if( m_IsPasswordSetting == true )
		{
	    	((TextView)findViewById(R.id.top_title_text)).setText(R.string.st_setting_password); 		
	    	m_left_btn = (FrameLayout)findViewById(R.id.top_left_btn);
	    	((ImageView)findViewById(R.id.top_left_btn_img)).setBackgroundResource(R.drawable.button_prev);

			m_left_btn.setOnClickListener(clickListener);			
		}
		else
		{
	    	((TextView)findViewById(R.id.top_title_text)).setText(R.string.st_setting_unlocked); 
	    	
	    	FrameLayout left_btn = (FrameLayout)findViewById(R.id.top_left_btn);
	    	left_btn.setVisibility(View.GONE);
		}
		
    	FrameLayout right_btn = (FrameLayout)findViewById(R.id.top_right_btn);
    	right_btn.setVisibility(View.GONE);
    	
    	m_input_information = (TextView)findViewById(R.id.input_information);
    	
		m_main_password_1 = (TextView)findViewById(R.id.password_1);
		m_main_password_2 = (TextView)findViewById(R.id.password_2);
		m_main_password_3 = (TextView)findViewById(R.id.password_3);
		m_main_password_4 = (TextView)findViewById(R.id.password_4);
		
		m_keyboard_layout = (CustomKeyboardView)findViewById(R.id.keyboard_layout);
		
		m_keyboard_layout.setNumberBacgroundColor(0xffd9d9d9);
		m_keyboard_layout.setNumberBackgroundPressedColor(0xffaaaaaa);
		m_keyboard_layout.setClearKeyImage(R.drawable.icon_key_back_clear_black);
		m_keyboard_layout.setNumberTextColor(0xff000000);
		m_keyboard_layout.setNumberTextSize(30f);
		
		// From here on, every key press is routed by keyClickListener according to the mode.
		m_keyboard_layout.setKeyboardViewInterface(keyClickListener);
	}
	
    private KeyboardViewInterface.OnClickListener keyClickListener = new KeyboardViewInterface.OnClickListener() {
		
		public void onKeyClick(int keypadNumber)
		{
			if( m_IsPasswordSetting == true )
			{
	    		// The first entry takes digits only while shorter than 4. After the 4th digit both
	    		// flags are false until mh_PASSWORD_INPUT_SECOND_DELAY arrives 200 ms later, so
	    		// presses in that window are ignored.
	    		if( m_IsFirstInput == true && m_IsSecondInput == false && m_input_password.length() < 4 )
	    		{
	    			setPasswordText(keypadNumber);
	    		}
	    		else if( m_IsFirstInput == false && m_IsSecondInput == true )
	    		{
					setPasswordText2(keypadNumber);
	    		}				
			}
			else
			{
				// In check mode every digit goes to setPasswordText. Once all four dots are
				// filled, no branch there matches, so further presses are dropped until the
				// handler clears the dots.
				setPasswordText(keypadNumber);
			}
		}

		public void onClearKeyClick()
		{
			// The clear key is ignored in the same 200 ms window as the digit keys.
			if( m_IsPasswordSetting == true && m_IsFirstInput == false && m_IsSecondInput == false )
			{
				return;
			}
			clearPasswordText();
		}
	};
	
	/**
	 * Back button in setting mode abandons it with RESULT_CANCELED, and no code is saved.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			finish();
			
		}
	};
	
	/**
	 * Fills the first empty dot in order and appends the digit to m_input_password. For example,
	 * presses 1 then 2 give two filled dots and the string 12.
	 */
	private void setPasswordText(int keypadNumber)
	{
		if( m_main_password_1.getText().length() == 0	&&	m_main_password_2.getText().length() == 0	&&
				m_main_password_3.getText().length() == 0	&&	m_main_password_4.getText().length() == 0 )
		{
			// Starting from all-empty dots marks the first entry again, which also decides which
			// string clearPasswordText trims.
			m_IsFirstInput = true;
			
			m_main_password_1.setText("●");
			m_input_password += keypadNumber;
		}
		else if( m_main_password_1.getText().length() > 0			&&	m_main_password_2.getText().length() == 0	&&
						m_main_password_3.getText().length() == 0	&&	m_main_password_4.getText().length() == 0 )
		{
			m_main_password_2.setText("●");
			m_input_password += keypadNumber;
		}
		else if( m_main_password_1.getText().length() > 0			&&	m_main_password_2.getText().length() > 0	&&
						m_main_password_3.getText().length() == 0	&&	m_main_password_4.getText().length() == 0 )
		{
			m_main_password_3.setText("●");
			m_input_password += keypadNumber;
		}
		else if( m_main_password_1.getText().length() > 0			&&	m_main_password_2.getText().length() > 0	&&
						m_main_password_3.getText().length() > 0	&&	m_main_password_4.getText().length() == 0 )
		{
			m_main_password_4.setText("●");
			m_input_password += keypadNumber;
			
			// On the 4th digit, check mode answers at once (mh_PASSWORD_CONFIRM on a match,
			// mh_PASSWORD_DISCONFIRM otherwise). Setting mode ends the first entry and waits 200 ms
			// before clearing, so the 4th dot is visible briefly.
			if( m_IsPasswordSetting == false )
			{
				// The four appended digits are compared with the expected code as strings, so 0123
				// matches only a stored 0123.
				if( m_input_password.equals(m_password) == true )
				{
					mHandler.sendEmptyMessage(mh_PASSWORD_CONFIRM);
				}
				else
				{
					mHandler.sendEmptyMessage(mh_PASSWORD_DISCONFIRM);
				}				
			}
			else
			{
				// Clearing m_IsFirstInput here, rather than in the delayed handler, is what opens
				// the window in which keys are ignored.
				m_IsFirstInput = false;
				mHandler.sendEmptyMessageDelayed(mh_PASSWORD_INPUT_SECOND_DELAY, 200);
			}
		}
	}
	
	/**
	 * Uses the same dot filling as setPasswordText but appends to m_input_password_2, the
	 * confirming entry.
	 */
	private void setPasswordText2(int keypadNumber)
	{
		if( m_main_password_1.getText().length() == 0	&&	m_main_password_2.getText().length() == 0	&&
				m_main_password_3.getText().length() == 0	&&	m_main_password_4.getText().length() == 0 )
		{
			m_main_password_1.setText("●");
			m_input_password_2 += keypadNumber;
		}
		else if( m_main_password_1.getText().length() > 0			&&	m_main_password_2.getText().length() == 0	&&
						m_main_password_3.getText().length() == 0	&&	m_main_password_4.getText().length() == 0 )
		{
			m_main_password_2.setText("●");
			m_input_password_2 += keypadNumber;
		}
		else if( m_main_password_1.getText().length() > 0			&&	m_main_password_2.getText().length() > 0	&&
						m_main_password_3.getText().length() == 0	&&	m_main_password_4.getText().length() == 0 )
		{
			m_main_password_3.setText("●");
			m_input_password_2 += keypadNumber;
		}
		else if( m_main_password_1.getText().length() > 0			&&	m_main_password_2.getText().length() > 0	&&
						m_main_password_3.getText().length() > 0	&&	m_main_password_4.getText().length() == 0 )
		{
			m_main_password_4.setText("●");
			m_input_password_2 += keypadNumber;
			
			// Both entries must match exactly: mh_PASSWORD_SET saves the code, mh_PASSWORD_RESET
			// restarts from the first entry.
			if( m_input_password.equals(m_input_password_2) == true )
			{
				mHandler.sendEmptyMessage(mh_PASSWORD_SET);
			}
			else
			{
				mHandler.sendEmptyMessage(mh_PASSWORD_RESET);
			}
		}
	}
	
	/**
	 * Backspace: empties the last filled dot and trims one character from the entry chosen by
	 * m_IsFirstInput. With all dots empty no branch matches, so nothing is trimmed.
	 */
	private void clearPasswordText()
	{
		if( m_main_password_1.getText().length() > 0	&&	m_main_password_2.getText().length() == 0	&&
				m_main_password_3.getText().length() == 0	&&	m_main_password_4.getText().length() == 0 )
		{
			m_main_password_1.setText("");
			
			// During the second entry in setting mode m_IsFirstInput is false, so the second
			// string is trimmed; check mode keeps the flag true and trims the first string.
			if( m_IsFirstInput == true )
			{
				m_input_password = m_input_password.substring(0, m_input_password.length()-1);				
			}
			else
			{
				m_input_password_2 = m_input_password_2.substring(0, m_input_password_2.length()-1);
			}
		}
		else if( m_main_password_1.getText().length() > 0		&&	m_main_password_2.getText().length() > 0	&&
						m_main_password_3.getText().length() == 0	&&	m_main_password_4.getText().length() == 0 )
		{
			m_main_password_2.setText("");
			
			if( m_IsFirstInput == true )
			{
				m_input_password = m_input_password.substring(0, m_input_password.length()-1);				
			}
			else
			{
				m_input_password_2 = m_input_password_2.substring(0, m_input_password_2.length()-1);
			}
		}
		else if( m_main_password_1.getText().length() > 0		&&	m_main_password_2.getText().length() > 0	&&
						m_main_password_3.getText().length() > 0	&&	m_main_password_4.getText().length() == 0 )
		{
			m_main_password_3.setText("");
			
			if( m_IsFirstInput == true )
			{
				m_input_password = m_input_password.substring(0, m_input_password.length()-1);				
			}
			else
			{
				m_input_password_2 = m_input_password_2.substring(0, m_input_password_2.length()-1);
			}
		}
		else if( m_main_password_1.getText().length() > 0		&&	m_main_password_2.getText().length() > 0	&&
						m_main_password_3.getText().length() > 0	&&	m_main_password_4.getText().length() > 0 )
		{
			m_main_password_4.setText("");
			
			if( m_IsFirstInput == true )
			{
				m_input_password = m_input_password.substring(0, m_input_password.length()-1);				
			}
			else
			{
				m_input_password_2 = m_input_password_2.substring(0, m_input_password_2.length()-1);
			}
		}
	}
	
	/**
	 * Outcomes are sent through this handler, so they are applied on the main looper after the
	 * current key callback returns.
	 */
	ResultHandler mHandler = new ResultHandler(this);
	/**
	 * The handler is static and holds the activity weakly, so pending messages such as the 200 ms
	 * delayed one do not keep a finished activity alive. Messages that arrive after the activity
	 * is collected are dropped.
	 */
	static class ResultHandler extends Handler
	{
		private final WeakReference<AppLockActivity> mActivity;
		ResultHandler(AppLockActivity activity)
		{
			mActivity = new WeakReference<AppLockActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg)
		{
			AppLockActivity activity = mActivity.get();
			if( activity != null )
			{
				activity.handleMessage(msg);
			}
		}
	}
	
	/**
	 * mh_PASSWORD_DISCONFIRM and mh_PASSWORD_RESET clear both entries; in setting mode they also
	 * return to the first entry with a re-enter prompt.
	 */
	private void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case mh_PASSWORD_DISCONFIRM:
			m_input_password = "";
			m_input_password_2 = "";
			m_main_password_1.setText("");
			m_main_password_2.setText("");
			m_main_password_3.setText("");
			m_main_password_4.setText("");
			if( m_IsPasswordSetting == true )
			{
				m_IsFirstInput = true;
				m_IsSecondInput = false;
				m_input_information.setText(R.string.st_reinput_password);
			}
			break;
		// A correct code in check mode ends with RESULT_OK, which the caller acts on.
		case mh_PASSWORD_CONFIRM:
			setResult(RESULT_OK);
			finish();
			break;
		case mh_PASSWORD_SET:
			// Stores the confirmed code as the App_Lock setting; the setting screen treats any
			// non-empty value as locked.
			G9_FileManager.setSettingFile("App_Lock", m_input_password);
			setResult(RESULT_OK);
			finish();
			break;
		case mh_PASSWORD_RESET:
			m_input_password = "";
			m_input_password_2 = "";
			m_main_password_1.setText("");
			m_main_password_2.setText("");
			m_main_password_3.setText("");
			m_main_password_4.setText("");
			if( m_IsPasswordSetting == true )
			{
				m_IsFirstInput = true;
				m_IsSecondInput = false;
				m_input_information.setText(R.string.st_reinput_password);
			}
			break;
		// Starts the second entry: the dots are cleared, but m_input_password keeps the first code
		// for comparison.
		case mh_PASSWORD_INPUT_SECOND_DELAY:
			m_IsSecondInput = true;
			m_input_information.setText(R.string.st_again_input_password);
			m_main_password_1.setText("");
			m_main_password_2.setText("");
			m_main_password_3.setText("");
			m_main_password_4.setText("");
			break;
		}
	}
}

/*
 * Settings screen with one toggle for the app lock; the lock counts as on when the App_Lock
 * setting read through G9_FileManager is non-empty. Tapping the toggle launches AppLockActivity.
 * When the toggle is on, it opens in check mode with the stored code, and a RESULT_OK clears the
 * setting. When it is off, it opens in setting mode, and a RESULT_OK shows the lock as on.
 * onActivityResult keeps m_IsLockState and the toggle image in step with the stored setting. Both
 * the back key and the back button finish with RESULT_OK and a LOCK_STATE extra taken from the
 * stored setting, not from the toggle.
 */
package com.AlvoVio.AppLock;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.AlvoVio.G9Activity;
import com.AlvoVio.R;

public class AppLockSettingPassword extends G9Activity
{
	private FrameLayout m_left_btn;
	private ImageView m_left_btn_img;
	private FrameLayout m_set_lock_btn_layout;
	private ImageView m_set_lock_btn;
	
	/**
	 * Mirrors the toggle image, and on each tap decides whether to check the old code or set a new
	 * one.
	 */
	private boolean m_IsLockState = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_lock_setting_password);
		
		initView();
		initListener();
		// Must run after initView, because it sets the image on the toggle view found there.
		checkLockState();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
		// Request 24 sets a new code (23 is the lock gate, whose cancel finishes the screen). The
		// toggle was switched on before launch, so on cancel the stored setting decides the shown
		// state again.
		case 24:
			// On RESULT_OK, AppLockActivity has already saved the code, so only the display
			// changes here.
			if( resultCode == RESULT_OK )
			{
				m_set_lock_btn.setImageResource(R.drawable.toggle_btn_bg_on);
				m_IsLockState = true;
			}
			else
			{
				String app_lock = G9_FileManager.getSettingFile("App_Lock");
				if( app_lock != null && app_lock.length() > 0 )
				{
					m_set_lock_btn.setImageResource(R.drawable.toggle_btn_bg_on);
					m_IsLockState = true;
				}
				else
				{
					m_set_lock_btn.setImageResource(R.drawable.toggle_btn_bg_off);
					m_IsLockState = false;
				}
			}
			break;
		// RESULT_CHECK_APP_LOCK checks the current code before turning the lock off. Only a match
		// clears the stored code; a cancel leaves the lock on.
		case RESULT_CHECK_APP_LOCK:
			if( resultCode == RESULT_OK )
			{
				m_set_lock_btn.setImageResource(R.drawable.toggle_btn_bg_off);
				m_IsLockState = false;
				
				// An empty string is the stored form of no lock, which matches the emptiness
				// checks used elsewhere on this screen.
				G9_FileManager.setSettingFile("App_Lock", "");
			}
			break;
		}
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
    	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
    	{
			Intent intent = new Intent();
			
			// LOCK_STATE reports the stored setting, so a null or empty value reports false.
			String app_lock = G9_FileManager.getSettingFile("App_Lock");
			if( app_lock != null && app_lock.length() > 0 )
			{
				intent.putExtra("LOCK_STATE", true);
			}
			else
			{
				intent.putExtra("LOCK_STATE", false);
			}

			setResult(RESULT_OK, intent);
			finish();
    	}
    	
		return super.dispatchKeyEvent(event);
	}
	
	private void initView()
	{
    	((TextView)findViewById(R.id.top_title_text)).setText(getResources().getStringArray(R.array.setting_list_title)[2]);
    	
    	FrameLayout right_btn = (FrameLayout)findViewById(R.id.top_right_btn);
    	right_btn.setVisibility(View.GONE);
    	
    	m_left_btn = (FrameLayout)findViewById(R.id.top_left_btn);
    	m_left_btn_img = (ImageView)findViewById(R.id.top_left_btn_img);
    	m_left_btn_img.setBackgroundResource(R.drawable.button_prev);
    	
    	m_set_lock_btn_layout = (FrameLayout)findViewById(R.id.set_lock_btn_layout);
    	m_set_lock_btn = (ImageView)findViewById(R.id.set_lock_btn);
	}
	
	private void initListener()
	{
		m_left_btn.setOnClickListener(btnClickListener);
		m_set_lock_btn_layout.setOnTouchListener(listTouchListener);
	}
	
	private void checkLockState()
	{
		String app_lock = G9_FileManager.getSettingFile("App_Lock");
		// Both null and empty count as unlocked.
		if( app_lock == null ||app_lock != null && app_lock.length() == 0 )
		{
			m_set_lock_btn.setImageResource(R.drawable.toggle_btn_bg_off);
			m_IsLockState = false;
		}
		else
		{
			m_set_lock_btn.setImageResource(R.drawable.toggle_btn_bg_on);
			m_IsLockState = true;
		}
	}
	
	private View.OnTouchListener listTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event)
		{
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
																				break;
			case MotionEvent.ACTION_MOVE:
																				break;
			case MotionEvent.ACTION_UP:
				// Only ACTION_UP on the toggle layout acts. Returning true consumes every touch,
				// so the layout receives the whole gesture.
				switch(v.getId())
				{
				case R.id.set_lock_btn_layout:
					v.playSoundEffect(SoundEffectConstants.CLICK);
					
					if( m_IsLockState == true )
					{
						String password = G9_FileManager.getSettingFile("App_Lock");
						
						// If the toggle shows on but no code is stored, the tap does nothing.
						if( password != null && password.length() > 0 )
						{
							Intent inte = new Intent(AppLockSettingPassword.this, AppLockActivity.class);
							inte.putExtra("PASSWORD", password);
							inte.putExtra("SETTING_PASSWORD", false);
							startActivityForResult(inte, RESULT_CHECK_APP_LOCK);							
						}
					}
					else
					{
						// Shown as on before the code exists; the result for request 24 corrects
						// it if setting is cancelled.
						m_set_lock_btn.setImageResource(R.drawable.toggle_btn_bg_on);
						m_IsLockState = true;
						
						Intent inte = new Intent(AppLockSettingPassword.this, AppLockActivity.class);
						inte.putExtra("SETTING_PASSWORD", true);
						// Request code 24 is the one matched in onActivityResult to handle the
						// result of setting a new code.
						startActivityForResult(inte, 24);
					}
	   			break;
				}
			}
			return true;
		}
	};
	
	/**
	 * The back button gives the same result as the back key.
	 */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		
		public void onClick(View v)
		{
			Intent intent = new Intent();
			
			String app_lock = G9_FileManager.getSettingFile("App_Lock");
			if( app_lock != null && app_lock.length() > 0 )
			{
				intent.putExtra("LOCK_STATE", true);
			}
			else
			{
				intent.putExtra("LOCK_STATE", false);
			}

			setResult(RESULT_OK, intent);
			finish();
		}
	};
}

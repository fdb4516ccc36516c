/*
 * Shows a form for a blog server URL, ID and password, filled from stored settings under the keys
 * BlogServer, BlogId and BlogPassword. onCreate sets the layout, then initView looks up the views
 * and loads the saved values, then initListener attaches one shared click listener; this order
 * matters because the listener is set on fields that initView assigns. Saving writes the three
 * fields back and closes the screen. Resetting blanks both the stored values and the fields. The
 * top-left button or the back key closes the screen without saving.
 */
package com.AlvoVio.BlogSetting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.AlvoVio.G9Activity;
import com.AlvoVio.R;

public class BlogSettingActivity extends G9Activity
{
	private FrameLayout m_left_btn;	
	private ImageView m_left_btn_img;

	private EditText m_blog_url_edittext;
	private EditText m_blog_id_edittext;
	private EditText m_blog_password_edittext;	
	private TextView m_blog_save_btn;
	private TextView m_blog_reset_btn;	
	

	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog_setting_activity);

        initView();
        initListener();
	}
     
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();		
	}	
	
    
    /**
     * Closes the screen when the back key goes down, then still passes every key event, the back
     * key included, to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
    	switch(event.getKeyCode())
    	{
    	case KeyEvent.KEYCODE_BACK:
    		if(event.getAction() == KeyEvent.ACTION_DOWN)
    		{
    			finish();
    		}
    		break;
    	}
    	return super.dispatchKeyEvent(event);
    }

	private void initView()
	{	
		TextView top_title_text = (TextView)findViewById(R.id.top_title_text);
		// The title is the eighth entry of the settings title array, so that array must hold at
		// least eight items.
		String[] settingMenu = this.getResources().getStringArray(R.array.setting_list_title);		
		top_title_text.setText(settingMenu[7]);
		
		FrameLayout top_right_btn = (FrameLayout)findViewById(R.id.top_right_btn);
		// The right-hand header button is hidden, and the left button is shown with the
		// previous-arrow image.
		top_right_btn.setVisibility(View.GONE);				
		
		m_left_btn = (FrameLayout)findViewById(R.id.top_left_btn);				
		m_left_btn_img = (ImageView)findViewById(R.id.top_left_btn_img);
		m_left_btn_img.setBackgroundResource(R.drawable.button_prev);
		
		m_blog_url_edittext = (EditText)findViewById(R.id.blog_setting_url_edittext);
		m_blog_id_edittext = (EditText)findViewById(R.id.blog_setting_id_edittext);
		m_blog_password_edittext = (EditText)findViewById(R.id.blog_setting_password_edittext);
		
		m_blog_url_edittext.setText(G9_FileManager.getSettingFile("BlogServer"));
		m_blog_id_edittext.setText(G9_FileManager.getSettingFile("BlogId"));
		m_blog_password_edittext.setText(G9_FileManager.getSettingFile("BlogPassword"));
		
		m_blog_save_btn = (TextView)findViewById(R.id.blog_setting_save_btn);
		m_blog_reset_btn = (TextView)findViewById(R.id.blog_setting_reset_btn);
		
	}
	
	private void initListener()
	{		
		m_left_btn.setOnClickListener(btnClickListener);
		m_blog_save_btn.setOnClickListener(btnClickListener);
		m_blog_reset_btn.setOnClickListener(btnClickListener);
	}	

	/**
	 * One listener serves all three buttons and picks the action by view ID, so any other ID does
	 * nothing.
	 */
	private View.OnClickListener btnClickListener = 
			new View.OnClickListener() 
	{					
		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{
			case R.id.blog_setting_save_btn:
				G9_FileManager.setSettingFile("BlogServer", m_blog_url_edittext.getText().toString());
				G9_FileManager.setSettingFile("BlogId", m_blog_id_edittext.getText().toString());
				G9_FileManager.setSettingFile("BlogPassword", m_blog_password_edittext.getText().toString());
				finish();
				
				break;
			// Reset leaves the screen open and clears each stored value along with its field, so
			// the form keeps matching what is saved.
			case R.id.blog_setting_reset_btn:
				G9_FileManager.setSettingFile("BlogServer", "");
				m_blog_url_edittext.setText("");
				G9_FileManager.setSettingFile("BlogId", "");
				m_blog_id_edittext.setText("");
				G9_FileManager.setSettingFile("BlogPassword", "");
				m_blog_password_edittext.setText("");
				
				break;
				
			case R.id.top_left_btn:
				finish();
				break;									
			}
		}			
	};
		
}

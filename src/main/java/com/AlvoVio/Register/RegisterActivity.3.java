package com.AlvoVio.Register;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.G9Activity;
import com.AlvoVio.R;
import com.AlvoVio.Utils.CalculUtils;

import java.io.File;

/**
 * Screen for entering a new item. Its behaviour depends on the extras read in onCreate, mainly
 * TYPE, which decides the title hint and height and whether the options menu has an entry.
 */
public class RegisterActivity extends G9Activity{
	/**
	 * Rebuilt from the MemoGroup table each time showMemoGroupListDialog runs; every row has one
	 * column per group, in ModifyTime order.
	 */
	private String[][] memoGroupList;
    
	private float mDensity;
	private Display mScreen;
    
	private FrameLayout m_left_btn;
	private ImageView m_left_btn_img; 
	private TextView m_top_title_text;
	private FrameLayout m_right_btn;
	private ImageView m_right_btn_img;
    
	private TextView mRegister_option_level_text;
	private TextView mRegister_option_repeat_text;
	private TextView mRegister_option_status_text;
	private TextView mRegister_option_voicememo_text;
	private TextView mRegister_option_memo_diary_date;

	private Button  mRegister_option_content_delete_btn;
	private Button  mRegister_option_date_delete_btn;
	private Button  mRegister_option_alarm_delete_btn;
	private Button  mRegister_option_repeat_delete_btn;
	private Button  mRegister_option_map_layout_delete_btn;
	private Button  mRegister_option_level_delete_btn;
	private Button  mRegister_option_status_delete_btn;
	private Button  mRegister_option_voicememo_delete_btn;
	    
	private EditText  mRegister_option_content_edittext;
	private EditText  mRegister_option_title_edittext;
	private EditText  mRegister_option_map_edittext;
	private FrameLayout mRegister_option_content_edittext_layout;	
    
	private Button  mRegister_option_map_search_btn;
	private ImageView  mRegister_option_map_delete_btn;
	private ImageView  mRegister_option_map_img;
    
	private LinearLayout mRegister_option_content_btn;
	private LinearLayout mRegister_option_date_btn;
	private LinearLayout mRegister_option_alarm_btn;
	private LinearLayout mRegister_option_repeat_btn;
	private LinearLayout mRegister_option_photo_btn;
	private LinearLayout mRegister_option_voicememo_btn;
	private LinearLayout mRegister_option_map_btn;
	private LinearLayout mRegister_option_status_btn;
	private LinearLayout mRegister_option_level_btn;
	private LinearLayout mRegister_option_conversion_btn;
    

	private FrameLayout mRegister_option_date_layout;
	private LinearLayout mRegister_option_alarm_layout;
	private FrameLayout mRegister_option_repeat_layout;
	private FrameLayout mRegister_option_map_layout;
	private FrameLayout mRegister_option_status_layout;
	private FrameLayout mRegister_option_level_layout;
	private LinearLayout mRegister_option_voicememo_layout;
	private LinearLayout mRegister_option_activity_category_date_layout;
	private FrameLayout mRegister_option_realdate_layout;
	private LinearLayout mRegister_option_memo_diary_date_layout;
	
	private LinearLayout  mRegister_option_btn_layout;
	private ImageView m_register_option_btn_left_arrow;
	private ImageView m_register_option_btn_right_arrow;
	
    private int m_Category;
    private CheckBox  mAlarm_item_checkbox_on_time;
    private CheckBox  mAlarm_item_checkbox_15_min;
    private CheckBox  mAlarm_item_checkbox_30_min;
    private CheckBox  mAlarm_item_checkbox_1_hour;
    private CheckBox  mAlarm_item_checkbox_1_day;
    private CheckBox  mAlarm_item_checkbox_1_week; 
    private CheckBox  mAlarm_item_checkbox_5_min;
    private CheckBox  mAlarm_item_checkbox_2_day;
    
  	private Button mRegister_option_realstartdate_btn;
	private Button mRegister_option_realstarttime_btn;
	private Button mRegister_option_realenddate_btn;
	private Button mRegister_option_realendtime_btn;
	
	private CheckBox mRegister_option_checkbox_lunar;
	private CheckBox mRegister_option_checkbox_settime;
	
	private Button mRegister_option_startdate_btn;
	private Button mRegister_option_starttime_btn;
	private Button mRegister_option_enddate_btn;
	private Button mRegister_option_endtime_btn;
	
	private Button mRegister_option_realstarttime_current_btn;
	private Button mRegister_option_realendtime_current_btn;

	private int m_startmode;
	private boolean m_isRelation;
	private boolean m_isMemoDiary;
	private String m_GroupGUID;
	private String m_Guid;
	private int m_type;
	private String m_Title;
	private RadioGroup m_RG_planType;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android throws if a window feature is requested after
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.register_activity);
        
        // Makes the image directory before any screen work; mkdirs also creates missing parents,
        // and its result is not checked.
        File newFile = new File(CalculUtils.IMAGE_PATH);
        if(newFile.exists() == false){
            newFile.mkdirs();
        }
        
        mScreen = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        mDensity = CalculUtils.getDensity(getApplicationContext());

        // Read before initview, because initview branches on m_type and scales heights by
        // mDensity. Missing int and boolean extras fall back to 0 and false; missing string extras
        // are null.
        Intent intent = getIntent();
        m_startmode = intent.getIntExtra("STARTMODE",0);
        m_type = intent.getIntExtra("TYPE",0);
        m_Title = intent.getStringExtra("TITLE");
        m_GroupGUID = intent.getStringExtra("PGUID");
        m_isRelation = intent.getBooleanExtra("RELATION", false);
        m_isMemoDiary = intent.getBooleanExtra("MEMO_DIARY", false);
        m_Guid = intent.getStringExtra("GUID");
        
        // Views must be found before listeners are attached and data is loaded into them, so this
        // order is fixed.
        initview();
        initListener();
        initData();
        setVisibleOptionButtonArrow();
    }   
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        initVariable();
    }
    
    
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN shows the dialog, so one press opens it once rather than on both down
		// and up. The event still goes to the superclass, so the default back handling also runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(event.getAction() == KeyEvent.ACTION_DOWN){
            	showDialog(9);
        	}
        }
		return super.dispatchKeyEvent(event);
	}
    
	 // Create Options Menu >> Called when Menu key is pressed.
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	super.onCreateOptionsMenu(menu);
    	
    	// With a non-zero TYPE the menu is left empty.
    	if (m_type == 0) {
    		menu.add(0, 1, 0, R.string.st_memo_category_select).setIcon(R.drawable.menu_icon_category);
		}
    
    	return true;
    }
    // 2. Handle Options Menu >> Called when Options Menu is clicked.
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
    	// No item id is checked, so any item opens the group list; the only item ever added is id
    	// 1.
    	super.onMenuItemSelected(featureId, item);
    	 
    	showMemoGroupListDialog();
    	
    	return true;
    }
    
    // 3. Updating the Options Menu
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Cleared and rebuilt on each prepare so the menu follows the current m_type and never
		// holds the item twice.
		menu.clear();
		
		if (m_type == 0) {
			menu.add(0, 1, 0, R.string.st_memo_category_select).setIcon(R.drawable.menu_icon_category);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
    private void showMemoGroupListDialog()
    {
    	 DBAdapter Dbadapter = new DBAdapter(this, DBAdapter.m_PlannerDB);
         Dbadapter.open();
         // Every MemoGroup row is read, with no filter, sorted by ModifyTime.
         Cursor tmpCursor = Dbadapter.selectAll("MemoGroup", null, null, null, null,
                 "ModifyTime");
 
 		// An empty table still gives a cursor: the lists then have zero length, and the dialog is
 		// still shown.
 		if (tmpCursor != null) {
			tmpCursor.moveToFirst();
			// rows: 0 = title, 1 = GUID key, 2 = memo type
			memoGroupList = new String[3][tmpCursor.getCount()];
			int cnt = tmpCursor.getCount();
			// Each pass reads the current row and then advances; moveToFirst above puts the cursor
			// on row 0 before the first pass.
			for (int i = 0; i < cnt; i++) {
				
				memoGroupList[0][i] = new String();
				memoGroupList[0][i] = tmpCursor.getString(tmpCursor.getColumnIndex("Title"));
				
				memoGroupList[1][i] = new String();
				memoGroupList[1][i] = tmpCursor.getString(tmpCursor.getColumnIndex("GUIDKey"));
				
				memoGroupList[2][i] = new String();
				memoGroupList[2][i] = tmpCursor.getString(tmpCursor.getColumnIndex("MemoType"));
				tmpCursor.moveToNext();
			} 
			
			// The cursor and adapter are closed before the dialog opens, so the dialog can use
			// only the copied array.
			tmpCursor.close();
	    	 Dbadapter.close();
			 
			 showDialog(3);
		} else {
			// Closed here too, so the adapter is released on both paths.
			Dbadapter.close();
		}
    }
    
    private void initview() {
   	    
   	 	m_left_btn = (FrameLayout) findViewById(R.id.top_left_btn);
   	 	m_left_btn_img = (ImageView) findViewById(R.id.top_left_btn_img);
   	 	m_left_btn_img.setBackgroundResource(R.drawable.button_prev);
   	 	
   	 	m_right_btn = (FrameLayout) findViewById(R.id.top_right_btn);
   	 	m_right_btn_img = (ImageView) findViewById(R.id.top_right_btn_img);
   	 	m_right_btn_img.setBackgroundResource(R.drawable.button_save);
		m_top_title_text = (TextView) findViewById(R.id.top_title_text);
		
   	 	mRegister_option_content_delete_btn = (Button) findViewById(R.id.register_option_content_delete_btn);
	    mRegister_option_date_delete_btn = (Button) findViewById(R.id.register_option_date_delete_btn);
	    mRegister_option_alarm_delete_btn = (Button) findViewById(R.id.register_option_alarm_delete_btn);
	    mRegister_option_repeat_delete_btn = (Button) findViewById(R.id.register_option_repeat_delete_btn);
	    mRegister_option_map_layout_delete_btn = (Button) findViewById(R.id.register_option_map_layout_delete_btn);
	    mRegister_option_status_delete_btn = (Button) findViewById(R.id.register_option_status_delete_btn);
	    mRegister_option_level_delete_btn = (Button) findViewById(R.id.register_option_level_delete_btn);
	    mRegister_option_voicememo_delete_btn = (Button) findViewById(R.id.register_option_voicememo_delete_btn);
		
	    mRegister_option_memo_diary_date_layout = (LinearLayout) findViewById(R.id.register_option_memo_diary_date_layout);
	    mRegister_option_memo_diary_date = (TextView) findViewById(R.id.register_option_memo_diary_date);
	    mRegister_option_title_edittext = (EditText) findViewById(R.id.register_option_title_edittext);
	    mRegister_option_content_edittext = (EditText) findViewById(R.id.register_option_content_edittext);
	    mRegister_option_content_edittext_layout = (FrameLayout) findViewById(R.id.register_option_content_edittext_layout); 
	    mRegister_option_date_layout = (FrameLayout) findViewById(R.id.register_option_date_layout); 
	    mRegister_option_realdate_layout = (FrameLayout) findViewById(R.id.register_option_realdate_layout); 
	    mRegister_option_alarm_layout = (LinearLayout) findViewById(R.id.register_option_alarm_layout); 
	    mRegister_option_repeat_layout = (FrameLayout) findViewById(R.id.register_option_repeat_layout);
	    mRegister_option_map_layout = (FrameLayout) findViewById(R.id.register_option_map_layout);
	    mRegister_option_status_layout = (FrameLayout) findViewById(R.id.register_option_status_layout); 
	    mRegister_option_level_layout = (FrameLayout) findViewById(R.id.register_option_level_layout); 
	    mRegister_option_voicememo_layout = (LinearLayout) findViewById(R.id.register_option_voicememo_layout); 
	    mRegister_option_activity_category_date_layout = (LinearLayout) findViewById(R.id.register_option_activity_category_date_layout);
	    
	    mRegister_option_startdate_btn = (Button) findViewById(R.id.register_option_startdate_btn);
	    mRegister_option_starttime_btn = (Button) findViewById(R.id.register_option_starttime_btn);
	    mRegister_option_enddate_btn = (Button) findViewById(R.id.register_option_enddate_btn);
	    mRegister_option_endtime_btn = (Button) findViewById(R.id.register_option_endtime_btn);
		
	    mRegister_option_checkbox_lunar = (CheckBox) findViewById(R.id.register_option_checkbox_lunar);
	    mRegister_option_checkbox_settime = (CheckBox) findViewById(R.id.register_option_checkbox_settime);
	    mRegister_option_realstartdate_btn = (Button) findViewById(R.id.register_option_realstartdate_btn);
	    mRegister_option_realstarttime_btn = (Button) findViewById(R.id.register_option_realstarttime_btn);
	    mRegister_option_realstarttime_current_btn = (Button)findViewById(R.id.register_option_realstarttime_current_btn);
	    mRegister_option_realenddate_btn = (Button) findViewById(R.id.register_option_realenddate_btn);
	    mRegister_option_realendtime_btn = (Button) findViewById(R.id.register_option_realendtime_btn);
	    mRegister_option_realendtime_current_btn = (Button)findViewById(R.id.register_option_realendtime_current_btn);
	    
	    // GONE takes the checkbox out of the layout entirely, so it leaves no blank space.
	    if (G9_ShowLunarCalendar) {
	    	mRegister_option_checkbox_lunar.setVisibility(View.VISIBLE);
		} else {
			mRegister_option_checkbox_lunar.setVisibility(View.GONE);
		}

	    m_RG_planType = (RadioGroup) findViewById(R.id.rg_plan_type);
	    m_RG_planType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
	    {
	    	@Override
	    	public void onCheckedChanged(RadioGroup group, int checkedId)
	    	{
	    		// Reads the group's current id, which equals checkedId. An id not listed here,
	    		// such as -1 after the group is cleared, leaves m_Category unchanged.
	    		switch (m_RG_planType.getCheckedRadioButtonId()){
				case R.id.rb_plan:
						m_Category = 1;
						break;
				case R.id.rb_anniversary:
					m_Category = 3;
					break;
				case R.id.rb_holiday:
					m_Category = 4;
					break;
				}
	    	}
	    });
	    
	    // Labels are taken by position from R.array.alarm, which must hold at least 8 entries. The
	    // order is not the field order: index 6 is the 5-minute box and index 7 is the 2-day box,
	    // so adding entries means updating every index.
	    mAlarm_item_checkbox_on_time = (CheckBox) findViewById(R.id.alarm_item_on_time_checkbox);
	    mAlarm_item_checkbox_on_time.setText(getResources().getStringArray(R.array.alarm)[0]);
	    mAlarm_item_checkbox_15_min = (CheckBox) findViewById(R.id.alarm_item_15_min_checkbox);
	    mAlarm_item_checkbox_15_min.setText(getResources().getStringArray(R.array.alarm)[1]);
	    mAlarm_item_checkbox_30_min = (CheckBox) findViewById(R.id.alarm_item_30_min_checkbox);
	    mAlarm_item_checkbox_30_min.setText(getResources().getStringArray(R.array.alarm)[2]);
	    mAlarm_item_checkbox_1_hour = (CheckBox) findViewById(R.id.alarm_item_1_hour_checkbox);
	    mAlarm_item_checkbox_1_hour.setText(getResources().getStringArray(R.array.alarm)[3]);
	    mAlarm_item_checkbox_1_day = (CheckBox) findViewById(R.id.alarm_item_1_day_checkbox);
	    mAlarm_item_checkbox_1_day.setText(getResources().getStringArray(R.array.alarm)[4]);
	    mAlarm_item_checkbox_1_week = (CheckBox) findViewById(R.id.alarm_item_1_week_checkbox);
	    mAlarm_item_checkbox_1_week.setText(getResources().getStringArray(R.array.alarm)[5]);
	    mAlarm_item_checkbox_5_min = (CheckBox) findViewById(R.id.alarm_item_5_min_checkbox);
	    mAlarm_item_checkbox_5_min.setText(getResources().getStringArray(R.array.alarm)[6]);
	    mAlarm_item_checkbox_2_day = (CheckBox) findViewById(R.id.alarm_item_2_day_checkbox);
	    mAlarm_item_checkbox_2_day.setText(getResources().getStringArray(R.array.alarm)[7]);
	    
	    mRegister_option_repeat_text = (TextView) findViewById(R.id.register_option_repeat_text);
	    mRegister_option_level_text = (TextView) findViewById(R.id.register_option_level_text);
	    mRegister_option_status_text = (TextView) findViewById(R.id.register_option_status_text); 
	    mRegister_option_voicememo_text = (TextView) findViewById(R.id.register_option_voicememo_text);
	    
	    mRegister_option_map_edittext = (EditText) findViewById(R.id.register_option_map_edittext);
	    mRegister_option_map_search_btn = (Button)findViewById(R.id.register_option_map_search_btn);
	    mRegister_option_map_delete_btn = (ImageView)findViewById(R.id.register_option_map_delete_btn);
	   	
	    mRegister_option_btn_layout = (LinearLayout) findViewById(R.id.register_option_btn_layout);
	    
	    mRegister_option_content_btn = (LinearLayout) findViewById(R.id.register_option_content_btn_layout);
	    mRegister_option_date_btn = (LinearLayout) findViewById(R.id.register_option_date_btn_layout);
	    mRegister_option_alarm_btn = (LinearLayout) findViewById(R.id.register_option_alarm_btn_layout);
	    mRegister_option_repeat_btn = (LinearLayout) findViewById(R.id.register_option_repeat_btn_layout);
	    mRegister_option_photo_btn = (LinearLayout) findViewById(R.id.register_option_photo_btn_layout);
	    mRegister_option_map_btn = (LinearLayout) findViewById(R.id.register_option_map_btn_layout);
	    mRegister_option_status_btn = (LinearLayout) findViewById(R.id.register_option_status_btn_layout);
	    mRegister_option_level_btn = (LinearLayout) findViewById(R.id.register_option_level_btn_layout);
	    mRegister_option_voicememo_btn = (LinearLayout) findViewById(R.id.register_option_voicememo_btn_layout);
	    
	    mRegister_option_map_img= (ImageView) findViewById(R.id.register_option_map_img);
	    mRegister_option_conversion_btn = (LinearLayout) findViewById(R.id.register_option_conversion_btn_layout);
	    
	    m_register_option_btn_left_arrow = (ImageView) findViewById(R.id.register_option_btn_left_arrow);
	    m_register_option_btn_right_arrow = (ImageView) findViewById(R.id.register_option_btn_right_arrow);
	    
	    // Opaque ARGB color shared by the three hint texts.
	    mRegister_option_title_edittext.setHintTextColor(0xFFD8D6D6);
		mRegister_option_map_edittext.setHintTextColor(0xFFD8D6D6);
		mRegister_option_content_edittext.setHintTextColor(0xFFD8D6D6);
		
		// TYPE 0 uses the title field as the content field, so it gets the content hint and a
		// taller minimum. Heights are in dp scaled to pixels and cut down to an int: at density
		// 1.5, 90 gives 135 px and 60 gives 90 px.
		if (m_type == 0) {
			mRegister_option_title_edittext.setHint(getString(R.string.register_content_edittext));
			mRegister_option_title_edittext.setMinHeight((int)(90*mDensity));
		}else {
			mRegister_option_title_edittext.setHint(getString(R.string.register_title_edittext));
			mRegister_option_title_edittext.setMinHeight((int)(60*mDensity));
			// The map field is given a minimum height only when TYPE is not 0.
			mRegister_option_map_edittext.setMinHeight((int)(60*mDensity));
		}
		
		// Focus starts on the title, and the cursor is placed after any text already in it.
		mRegister_option_title_edittext.requestFocus();
		mRegister_option_title_edittext.setSelection(mRegister_option_title_edittext.getText().length());
	}
    
	private void handleMessage(Message msg) {
    	// Closes dialog 8 before leaving.
    	dismissDialog(8);
		Intent intent = new Intent();
		intent.putExtra("ACTIVITY_FINISH", true);
		// The result must be set before finish() so the calling activity receives
		// ACTIVITY_FINISH=true with RESULT_OK.
		setResult(RESULT_OK, intent);
		finish();  
    }
}

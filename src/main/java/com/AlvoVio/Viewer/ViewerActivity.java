/*
 * Shows a swipeable pager of items read from the planner database. It opens on the item whose GUID
 * came in the intent and keeps track of the page on screen. onCreate wires the views and reads the
 * intent extras in initView, then posts mh_first_loading 100 ms later. ResultHandler routes that
 * message to initData, which builds a ViewerPagerAdapter for the intent's type and moves the pager
 * to the chosen item. The edit button opens RegisterActivity for the current GUID; its result
 * either finishes this screen with flags passed back to the caller or sets needforrefresh, which
 * makes leaving report RESULT_OK.
 */
package com.AlvoVio.Viewer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.AlvoVio.CustomViewPager.CustomViewPager;
import com.AlvoVio.G9Activity;
import com.AlvoVio.G9FragmentActivity;
import com.AlvoVio.R;
import com.AlvoVio.Register.RegisterActivity;
import com.AlvoVio.Utils.FunctionUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class ViewerActivity extends G9FragmentActivity {
	private FunctionUtils m_FuncUtils;
	private ImageView m_viewer_bg_img;
	private View m_viewer_bg_cover;
	private ViewerPagerAdapter m_viewer_PagerAdapter;
	private FrameLayout m_viewer_btn_back, m_viewer_btn_edit;
	private ImageView m_viewer_btn_back_img, m_viewer_btn_edit_img;
	private TextView m_viewer_top_title, m_viewer_page_text;
	
	private String m_Guid=null; //the Guid of the item currently shown
	private String m_Select_GroupGuid=null; 
	/**
	 * Stays -1 until initView reads TYPE, which defaults to 0 there. initData picks the query from
	 * it: 1 for a date range, 2 and 0 for a group GUID, and any other value for the single item.
	 */
	private int mType=-1;  
	private String mTitle = null;
	/**
	 * Set when the editor returns RESULT_OK without any of the three finishing flags. Both back
	 * paths then report RESULT_OK; otherwise they finish without setting a result, so the caller
	 * sees RESULT_CANCELED.
	 */
	protected boolean needforrefresh = false;
	private boolean m_isMemoDiary = false;
	private boolean m_FromSearch = false;
	
	/**
	 * The static pager is shared by every instance of this activity; onDestroy clears it only when
	 * it belongs to the instance being destroyed.
	 */
	public static CustomViewPager m_viewer_viewPager;
	/**
	 * Zero-based index of the page on screen; the page counter shows it plus one.
	 */
	protected int m_CurrentPagePosition = 0;

	ResultHandler mHandler = new ResultHandler(this);
	
	/**
	 * Holds the activity weakly, so a queued message does not keep a finished activity alive; if
	 * the activity is already collected, the message is dropped.
	 */
	static class ResultHandler extends Handler {
		private final WeakReference<ViewerActivity> mActivity; 
		ResultHandler(ViewerActivity activity){
			mActivity=new WeakReference<ViewerActivity>(activity);
		}
        @Override
        public void handleMessage(Message msg) {  
        	ViewerActivity activity = mActivity.get();
            
            if (activity != null) {  
            	activity.handleMessage(msg); 
            }
        }  
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewer_activity);
		
		m_FuncUtils = new FunctionUtils(this,null);
		
		initView();
		
		// data is loaded shortly after the layout is set up
		mHandler.sendEmptyMessageDelayed(G9Activity.mh_first_loading, 100);
	}
	
	private void initView(){
		m_viewer_btn_back = (FrameLayout) findViewById(R.id.top_left_btn);
		m_viewer_btn_back_img = (ImageView) findViewById(R.id.top_left_btn_img);
		m_viewer_btn_back_img.setBackgroundResource(R.drawable.button_prev);
		
		m_viewer_btn_edit= (FrameLayout) findViewById(R.id.top_right_btn);
		m_viewer_btn_edit_img= (ImageView) findViewById(R.id.top_right_btn_img);
		m_viewer_btn_edit_img.setBackgroundResource(R.drawable.button_edit);
		
		m_viewer_top_title=(TextView) findViewById(R.id.top_title_text);
		
		m_viewer_bg_img = (ImageView) findViewById(R.id.viewer_bg_img);
		m_viewer_bg_cover = (View) findViewById(R.id.viewer_bg_cover);
		m_viewer_viewPager = (CustomViewPager) findViewById(R.id.viewer_viewPager);
		m_viewer_page_text = (TextView) findViewById(R.id.viewer_page_text);
		
		Intent intent = getIntent();
		m_Select_GroupGuid = intent.getStringExtra("PGUID");
		m_Guid = intent.getStringExtra("GUID");
		m_isMemoDiary = intent.getBooleanExtra("MEMO_DIARY",false);
		m_FromSearch = (intent.getBooleanExtra("FROM_SEARCH", false));
		
		mType = intent.getIntExtra("TYPE",0);
		mTitle = intent.getStringExtra("TITLE");
		
		m_viewer_btn_edit.setVisibility(View.VISIBLE);
		
		if(mTitle!=null)
			m_viewer_top_title.setText(mTitle);		
		
		m_FuncUtils.setBackgroundOfListNViewer(m_viewer_bg_img, m_viewer_bg_cover, false);
	
		m_viewer_btn_back.setOnClickListener(ClickListner);
		m_viewer_btn_edit.setOnClickListener(ClickListner);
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
		
		// Drops a pending first-loading message so initData cannot run after the activity is
		// destroyed.
		mHandler.removeMessages(G9Activity.mh_first_loading);
		// A newer instance may already have stored its own pager in the static field; the context
		// check keeps that pager.
		if (m_viewer_viewPager != null && m_viewer_viewPager.getContext() == this)
			m_viewer_viewPager = null;
		m_FuncUtils = null;
		m_viewer_PagerAdapter=null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful result from the editor started with RESULT_UPDATE is handled; any
		// other result leaves the viewer as it is.
		if(resultCode != RESULT_OK || requestCode != G9Activity.RESULT_UPDATE);
		else{
			// The flags are checked in this order and only the first one present is acted on. Each
			// finishing branch passes its flag up to the caller with RESULT_OK.
			if(data!=null && data.getBooleanExtra("ITEM_CONVERSION_MODE", false)){ 
				Intent intent = new Intent();
				intent.putExtra("ITEM_CONVERSION_MODE", true);
				setResult(RESULT_OK, intent);
				finish();
			}else if(data!=null && data.getBooleanExtra("CHANGE_MEMO_CATEGORY", false)){
				Intent intent = new Intent();
				intent.putExtra("CHANGE_MEMO_CATEGORY", true);
				// The position is -1 when the editor did not send one.
				intent.putExtra("MEMO_CATEGORY_FOCUS_POSITION", data.getIntExtra("MEMO_CATEGORY_FOCUS_POSITION", -1));
				setResult(RESULT_OK, intent);
				finish();
			}else if(data!=null && data.getBooleanExtra("ACTIVITY_FINISH", false)){
				setResult(RESULT_OK);
				finish();
			}else {
				needforrefresh = true;
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
		// Finishes on the key-down of back only; the event is still handed to the superclass
		// afterwards.
		if (ev.getKeyCode() == KeyEvent.KEYCODE_BACK && ev.getAction() == KeyEvent.ACTION_DOWN) {
			if(needforrefresh)
				setResult(RESULT_OK);
		    finish();
		}
		return super.dispatchKeyEvent(ev);
	}
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffest, int positionOffsetPixels) {}
		@Override
		public void onPageScrollStateChanged(int state) {}
		@Override
		public void onPageSelected(int position) { 
			// Keeps m_Guid on the visible item so the edit button opens the page the user is
			// looking at.
			m_Guid = m_viewer_PagerAdapter.getGuid(position);
			m_CurrentPagePosition = position;
			// Position 2 of 5 pages shows "3/5".
			m_viewer_page_text.setText(String.valueOf(m_CurrentPagePosition + 1) + "/" + m_viewer_PagerAdapter.getCount());
		}
	};
	
	private View.OnClickListener ClickListner = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left_btn:
				if(needforrefresh)
					setResult(RESULT_OK);
				finish();
				break;
			case R.id.top_right_btn:
				Intent intent = new Intent(ViewerActivity.this,RegisterActivity.class);
				// Opens the editor in start mode 1 for the current page's item; its result comes
				// back in onActivityResult under RESULT_UPDATE.
				intent.putExtra("GUID", m_Guid);
				intent.putExtra("STARTMODE", 1);
				intent.putExtra("TITLE", mTitle);
				intent.putExtra("TYPE", mType);
				if(m_isMemoDiary)
					intent.putExtra("MEMO_DIARY", true);
				startActivityForResult(intent, G9Activity.RESULT_UPDATE);
				break;
			default:
				break;
			}
		}
	};

	
	/**
	 * Builds the adapter from the intent extras. It runs from mh_first_loading, after initView has read
	 * them.
	 */
	private void initData(){
		// Truncates START_TIME to midnight of its local day, so 14:30 on a day becomes 00:00 that
		// day. A missing extra gives 0, which is truncated the same way.
		Calendar tempcal = Calendar.getInstance();
		tempcal.setTimeInMillis(getIntent().getLongExtra("START_TIME", 0));
		tempcal.set(Calendar.HOUR_OF_DAY, 0);
		tempcal.set(Calendar.MINUTE, 0);
		tempcal.set(Calendar.SECOND, 0);
		tempcal.set(Calendar.MILLISECOND, 0);
		
		long start_time = tempcal.getTimeInMillis();

		// END_TIME is truncated to midnight as well; both values are used only by the type-1
		// constructor's date-range query.
		tempcal.setTimeInMillis(getIntent().getLongExtra("END_TIME", 0));
		tempcal.set(Calendar.HOUR_OF_DAY, 0);
		tempcal.set(Calendar.MINUTE, 0);
		tempcal.set(Calendar.SECOND, 0);
		tempcal.set(Calendar.MILLISECOND, 0);
		
		long end_time = tempcal.getTimeInMillis();
		

		// A search launch takes precedence over the type, and the adapter then loads just the one
		// item by GUID.
		if(m_FromSearch)
			m_viewer_PagerAdapter = new ViewerPagerAdapter(getSupportFragmentManager(), ViewerActivity.this, mType, m_Guid, m_FromSearch);
		else {
			if(mType == 1)
				m_viewer_PagerAdapter = new ViewerPagerAdapter(getSupportFragmentManager(), ViewerActivity.this, mType, start_time, end_time, m_Guid,getIntent().getStringExtra("SORT")); 
			else if(mType == 2)
				m_viewer_PagerAdapter = new ViewerPagerAdapter(getSupportFragmentManager(), ViewerActivity.this, mType, m_Guid, m_Select_GroupGuid);
			else if(mType == 0)
				m_viewer_PagerAdapter = new ViewerPagerAdapter(getSupportFragmentManager(), ViewerActivity.this, mType, m_Guid, m_Select_GroupGuid, getIntent().getStringExtra("SORT"));
			else
				m_viewer_PagerAdapter = new ViewerPagerAdapter(getSupportFragmentManager(), ViewerActivity.this, mType, m_Guid, null);
		}
		m_viewer_viewPager.setAdapter(m_viewer_PagerAdapter);
		m_viewer_viewPager.setOnPageChangeListener(pageChangeListener);

		// The adapter returns 0 when the starting GUID was not found among the loaded rows.
		m_CurrentPagePosition = m_viewer_PagerAdapter.getSelectedPosition();
		m_viewer_viewPager.setCurrentItem(m_CurrentPagePosition, false);

		m_viewer_page_text.setText(String.valueOf(m_CurrentPagePosition + 1) + "/" + m_viewer_PagerAdapter.getCount());

		//Set m_Guid to the Guid of the current page
		m_Guid = m_viewer_PagerAdapter.getGuid(m_CurrentPagePosition);
	}
	
	private void handleMessage(Message msg){
		switch(msg.what){
			case G9Activity.mh_first_loading:		
				initData();
				break;
			default:
				break;
		}
	}
}

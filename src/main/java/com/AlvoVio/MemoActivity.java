/*
 * Shows memos grouped by category: a horizontal strip of tab buttons sits above a list of the
 * selected tab's items, with one tab per MemoGroup row plus a fixed first tab for voice and video
 * memos. setMemoTabButton builds the tabs and four parallel arrays indexed by tab position,
 * setMemoCategoryFocusPosition picks and highlights m_memo_tab_btn_position, setList builds the
 * list once, and updateList re-queries it when the tab, sort, status or level changes. The shared
 * static flag CalculUtils.isSelectMode switches taps between normal actions and a multi-select
 * mode used for bulk delete, set-today and category moves. Work that finishes on worker threads or
 * in other activities comes back through ResultHandler messages or onActivityResult, and each path
 * ends by rebuilding the tabs, the list or both.
 */
package com.AlvoVio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.AlvoVio.CustomDialog.CustomDialog;
import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.ListAdapter.AlvoVioListItem;
import com.AlvoVio.ListAdapter.AlvoVioMultiAdapter;
import com.AlvoVio.Register.RegisterActivity;
import com.AlvoVio.Register.RegisterSimple;
import com.AlvoVio.Register.RegisterVideomemo;
import com.AlvoVio.Register.RegisterVoicememo;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FileManager;
import com.AlvoVio.Utils.FunctionUtils;
import com.AlvoVio.View.CreateViewCommonList;
import com.AlvoVio.Viewer.ViewerActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class MemoActivity extends G9Activity 
{
	/**
	 * Item ids for the options menu. onOptionsItemSelected switches on them, and
	 * onPrepareOptionsMenu shows or hides them by the group they were added to.
	 */
	private final int OPTION_MENU_SELECT = 0;
	private final int OPTION_MENU_DELETE_MEMO_CATEGORY = 1;
	private final int OPTION_MENU_DELETE = 2;
	private final int OPTION_MENU_ADD_MEMO_CATEGORY = 3;
	private final int OPTION_MENU_SET_TODAY = 4;
	private final int OPTION_MENU_CHANGE_CATEGORY = 5;
	
	/**
	 * Tab width in dp. Multiplied by mDensity it gives the pixel width of every tab and the step
	 * used when scrolling to a tab, e.g. 120 at density 2 is 240 px.
	 */
	private final int MEMO_TAB_WIDTH = 120;
	
	/**
	 * Values for the type argument of setMemoCategoryFocusPosition: ADD selects the last tab, EDIT
	 * selects the given position, and OTHER keeps, restores or clamps the current one.
	 */
	private final int SET_POSITION_TYPE_ADD = 0;
	private final int SET_POSITION_TYPE_EDIT = 1;
	private final int SET_POSITION_TYPE_OTHER = 2;

	private FrameLayout		m_left_btn;
	private ImageView		m_left_btn_img;
	private FrameLayout		m_right_btn;
	private ImageView		m_right_btn_img;
	private FrameLayout		m_top_sort_btn;
	private TextView		m_top_title_text;
	private FrameLayout		m_memo_tab_layout;
	private LinearLayout	m_memo_tab_btn_layout;
	private FrameLayout 	m_middle_layout;
	private HorizontalScrollView m_memo_tab_scroll_layout;
	private TextView		m_empty;
	private LinearLayout	m_LLayout;
	private FrameLayout 	m_delete_all_check_Layout;
	private ImageView 		m_delete_all_check_img;
	private ListView		m_ListView;
	private CreateViewCommonList CreateView;
	/**
	 * Rows of the current tab. updateList clears this list before replacing it with a new copy and
	 * handing that copy to the adapter.
	 */
	private ArrayList<AlvoVioListItem> m_ArrayList_Item;
	private ImageView		m_memo_tab_left_arrow;
	private ImageView		m_memo_tab_right_arrow;
	
	private ImageView 		m_bg_img;
	private View 			m_bg_cover;
	
	private AlvoVioMultiAdapter	m_MultiAdapter = null;
	private ProgressDialog	m_ProgressDialog;
	/**
	 * Row last long-pressed. The single-item branches of doSelectedFunc act on it, so the
	 * long-click listener must set it before those calls.
	 */
	private int 			m_ListItemPosition = 0;
	/**
	 * True while the select-all header shows checked. Row clicks and range selection recompute it
	 * by comparing the checked count with the row count.
	 */
	private boolean			m_DeleteModeCheckAll = false;
	private FunctionUtils 	m_FuncUtils = null;
	private String 			mSort = null;
	/**
	 * Index chosen in the sort dialog: 0 date, 1 title, 2 level, 3 status. setList and updateList
	 * derive mSort from it, and it is saved and restored with the instance state.
	 */
	private int				mSort_selected_positon = 0;
	
	private Toast			m_Loading;
	
	private float 			mDensity;	
	private Display			mScreen;
	
	/**
	 * GUIDs picked in the delete-category dialog, indexed by tab position. Slot 0, the voice/video
	 * tab, is not offered in the dialog and so is not filled.
	 */
	private String[] 		checkMemoCategoryStr;
	
	/**
	 * Parallel arrays indexed by tab position and rebuilt together by setMemoTabButton: GUID,
	 * title and MemoType. MemoType 1 makes the default sort StartDate and adds MEMO_DIARY when
	 * opening the editor.
	 */
	private String[]		m_memo_tab_btn_guid;
	private String[]		m_memo_tab_btn_title;
	private int[]			m_memo_tab_btn_memotype;
	
	/**
	 * Tab buttons in strip order, so index i here is the same tab as index i in the arrays above.
	 */
	private Button[]		m_memo_tab_btn_array;
	
	private final int PADDING_TOP_TAB_BUTTON = 0;
	private final int PADDING_BOTTOM_TAB_BUTTON = 0;
	private final int PADDING_LEFT_TAB_BUTTON = 5;
	private final int PADDING_RIGHT_TAB_BUTTON = 5;
	
	/**
	 * Selected tab index into the arrays above. It is -1 until setMemoCategoryFocusPosition
	 * resolves it on first load.
	 */
	private int	 			m_memo_tab_btn_position = -1;
	/**
	 * GUID of the category being renamed, set by the tab long-click. setMemoTabButton uses it to
	 * find the tab again after the new title reorders the strip, then clears it.
	 */
	private String 			m_rename_guid;
	
	// Sort modes.
	private String mSortModifyTime = "ModifyTime DESC, Title ASC ";
	private String mSortStartTime  = "StartDate DESC, Title ASC ";
	/**
	 * Each string is an ORDER BY clause handed to CreateView.setListView, and ties in the first
	 * column fall back to the next ones; for example, two memos with the same title are ordered
	 * newest ModifyTime first.
	 */
	private String mSortTitle      = "Title ASC, ModifyTime DESC ";
	private String mSortLevel      = "Level ASC, StartDate ASC, Status ASC ";
	private String mSortStatus     = "Status ASC, StartDate ASC, Level ASC ";
	// The tab query setList builds from the status settings; updateList reuses it.
	private String mSelection = "PGUID= ? ";
	
    // Message handler of this class.
    ResultHandler mHandler = new ResultHandler(this);

	/**
	 * Holds the activity only weakly, so a queued message does not keep a finished activity alive;
	 * a message that arrives after the activity is gone is dropped, and the others go to the
	 * activity's private handleMessage.
	 */
	static class ResultHandler extends Handler
	{
		private final WeakReference<MemoActivity> mActivity;
	
		ResultHandler(MemoActivity activity)
		{
			mActivity = new WeakReference<MemoActivity>(activity);			
		}

		@Override
		public void handleMessage(Message msg)
		{
			MemoActivity activity = mActivity.get();
			if (activity != null)
			{
				activity.handleMessage(msg);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The tab strip and list are not built here. They are built when mh_first_loading arrives 100 ms
		// later, so the loading popup from initView shows first.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memo_activity);
		
		// Density and screen are read before initView and the first-loading message, since tab
		// widths, arrow visibility and scroll offsets all depend on them.
		mDensity = CalculUtils.getDensity(this);
		mScreen = CalculUtils.getScreen(this);
		
		// FunctionUtils must exist before initView, which uses it for the background and the
		// loading popup. It also receives mHandler so it can post results back to this activity.
		m_FuncUtils = new FunctionUtils(this, 0, mHandler);
		
		initView();
		initProgressDialog();
		
		mHandler.sendEmptyMessageDelayed(mh_first_loading, 100);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// m_FuncUtils is null here only after onDestroy has cleared it, so this branch repeats the
		// onCreate setup in that case; otherwise resuming changes nothing.
		if(m_FuncUtils == null)
		{
			setContentView(R.layout.memo_activity);
			
			mDensity = CalculUtils.getDensity(this);
			mScreen = CalculUtils.getScreen(this);
			
			m_FuncUtils = new FunctionUtils(this, 0, mHandler);
			
			initView();
			initProgressDialog();
			
			mHandler.sendEmptyMessageDelayed(mh_first_loading, 100);
		}
	}
	
	private void initView()
	{
		m_left_btn = (FrameLayout)findViewById(R.id.top_left_btn);
		m_left_btn_img = (ImageView)findViewById(R.id.top_left_btn_img);
		m_left_btn_img.setBackgroundResource(R.drawable.button_menu_home);
		
		m_right_btn = (FrameLayout)findViewById(R.id.top_right_btn);
		m_right_btn_img = (ImageView)findViewById(R.id.top_right_btn_img);
		m_right_btn_img.setBackgroundResource(R.drawable.button_add);
		
		m_top_sort_btn = (FrameLayout)findViewById(R.id.top_sort_btn);
		m_top_sort_btn.setVisibility(View.VISIBLE);
		
		m_top_title_text = (TextView)findViewById(R.id.top_title_text);
		m_top_title_text.setText(getResources().getString(R.string.memo));
		
		m_memo_tab_layout = (FrameLayout)findViewById(R.id.memo_tab_layout);
		m_memo_tab_btn_layout = (LinearLayout)findViewById(R.id.memo_tab_btn_layout);
		m_middle_layout = (FrameLayout)findViewById(R.id.middle_layout);
		m_memo_tab_scroll_layout = (HorizontalScrollView)findViewById(R.id.memo_tab_scroll_layout);
		m_empty = (TextView)findViewById(R.id.empty);
		m_memo_tab_left_arrow = (ImageView)findViewById(R.id.memo_tab_left_arrow);
		m_memo_tab_right_arrow = (ImageView)findViewById(R.id.memo_tab_right_arrow);
		
		m_bg_img = (ImageView)findViewById(R.id.bg_img);
		m_bg_cover = (View)findViewById(R.id.bg_cover);
		// The list background and its cover view are set up by FunctionUtils before any list
		// exists.
		m_FuncUtils.setBackgroundOfListNViewer(m_bg_img, m_bg_cover, true);
		
		m_left_btn.setOnClickListener(ClickListner);
		m_right_btn.setOnClickListener(ClickListner);
		m_top_sort_btn.setOnClickListener(ClickListner);
		
		// Returning isSelectMode consumes touches that reach the strip itself while selecting, so
		// it does not scroll on them then.
		m_memo_tab_scroll_layout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event) 
			{
				return CalculUtils.isSelectMode;
			}
		});
			
		// The loading toast stays up until the first-loading scroll runnable cancels it.
		m_Loading = m_FuncUtils.setLoadingPopup(this);
		m_Loading.show();
	}

	/**
	 * Builds the list for the current tab. It chooses the sort, turns the two status-visibility
	 * settings into a WHERE clause, queries through CreateViewCommonList, and wires the adapter
	 * and listeners. Later refreshes go through updateList, which reuses this adapter and the
	 * saved mSelection.
	 */
	private void setList()
	{	
		CreateView = new CreateViewCommonList(this, 0);
		// Tab 0 is the voice/video tab and gets list type 1; every category tab gets type 0.
		if(m_memo_tab_btn_position == 0)
			CreateView.setMomoType(1);
		else
			CreateView.setMomoType(0);
		
		switch (mSort_selected_positon) 
		{
		case 1: mSort = mSortTitle; break;
		case 2: mSort = mSortLevel; break;
		case 3: mSort = mSortStatus; break;
		default: 
			// The default sort depends on the tab: MemoType 1 sorts by StartDate, others by
			// ModifyTime. This reads the tab arrays, so setMemoTabButton must have run first.
			if(m_memo_tab_btn_memotype[m_memo_tab_btn_position] == 1) mSort = mSortStartTime;
			else mSort = mSortModifyTime;
			break;
		}
		
		if(m_memo_tab_btn_position > -1)
		{
			boolean STATUS_CANCEL_VISIBLE;
			boolean STATUS_COMPLETE_VISIBLE;
			FileManager m_FileManager = new FileManager(this);
			// A missing setting counts as visible; only the exact value item_off hides that
			// status.
			String itemName = m_FileManager.getSettingFile("Listview_Item_Memo_Status_Cancel");
			if(itemName == null) STATUS_CANCEL_VISIBLE = true;
			else if(itemName.equals("item_off")) STATUS_CANCEL_VISIBLE = false;
			else STATUS_CANCEL_VISIBLE = true;
			
			itemName = m_FileManager.getSettingFile("Listview_Item_Memo_Status_Complete");
			if(itemName == null) STATUS_COMPLETE_VISIBLE = true;
			else if(itemName.equals("item_off")) STATUS_COMPLETE_VISIBLE = false;
			else STATUS_COMPLETE_VISIBLE = true;
			
			String selection;
			// Status 3 is filtered out when completed items are off and status 4 when cancelled
			// items are off, e.g. both off gives PGUID= ? and Status!=3 and Status!=4.
			if(STATUS_CANCEL_VISIBLE && STATUS_COMPLETE_VISIBLE)
				selection = "PGUID= ? ";
			else if(STATUS_CANCEL_VISIBLE && !STATUS_COMPLETE_VISIBLE)
				selection = "PGUID= ? and Status!=3";
			else if(!STATUS_CANCEL_VISIBLE && STATUS_COMPLETE_VISIBLE)
				selection = "PGUID= ? and Status!=4";
			else
				selection = "PGUID= ? and Status!=3 and Status!=4";
			// Saved so updateList reuses the same filter. The settings are read again only when
			// setList runs.
			mSelection = selection;
			
			String[] args = {m_memo_tab_btn_guid[m_memo_tab_btn_position]};
			// The query result is cloned, so m_ArrayList_Item is a separate list object from the
			// one CreateView returned.
			m_ArrayList_Item = (ArrayList<AlvoVioListItem>) CreateView.setListView(selection, args, mSort, false).clone();
		}
		else
		{
			// With no tab selected the list starts empty, so the empty label shows.
			ArrayList<AlvoVioListItem> tmpArrayList_Item = new ArrayList<AlvoVioListItem>();
			m_ArrayList_Item = (ArrayList<AlvoVioListItem>) tmpArrayList_Item.clone();
		}
		
		m_LLayout = CreateView.getLayout();
		// Depends on CreateViewCommonList's layout order: child 0 is the select-all header, whose
		// child 2 is its check image, and child 1 is the ListView.
		m_delete_all_check_Layout = (FrameLayout)m_LLayout.getChildAt(0);
		m_delete_all_check_img = (ImageView)m_delete_all_check_Layout.getChildAt(2);
		
		m_ListView = (ListView)m_LLayout.getChildAt(1);
		// The whole list layout goes into the middle frame here; updateList works on the same
		// views and does not add it again.
		m_middle_layout.addView(m_LLayout);
		
		// The adapter starts in the current select mode. ListItemTouchListener handles the status
		// and level cells inside each row.
		m_MultiAdapter = new AlvoVioMultiAdapter(this, R.layout.list_item, m_ArrayList_Item, CalculUtils.isSelectMode, 0, ListItemTouchListener, false);
		m_ListView.setAdapter(m_MultiAdapter);
		
		
		m_delete_all_check_Layout.setOnClickListener(ClickListner);
		m_ListView.setOnItemClickListener(OnItemClickListner);
		m_ListView.setOnItemLongClickListener(OnItemlongClicklistner);
		
		// The empty label is shown or hidden by the row count; updateList repeats this check after
		// each reload.
		if(m_ArrayList_Item.size() == 0)
			m_empty.setVisibility(View.VISIBLE);
		else
			m_empty.setVisibility(View.GONE);

		//OverScrollMode
		if(Build.VERSION.SDK_INT > 8)
		{
			m_ListView.setOverScrollMode(ListView.OVER_SCROLL_ALWAYS);
		}
	}
	
	/**
	 * Re-queries the current tab with mSelection and the sort derived from mSort_selected_positon,
	 * then pushes the rows into the existing adapter. Before setList has created CreateView it
	 * only clears the list, and with no tab selected it keeps the cleared list.
	 */
	private void updateList()
	{
		// Cleared first because the adapter still holds this same list until the new one is set
		// below.
		if(m_ArrayList_Item != null)
			m_ArrayList_Item.clear();
		
		switch (mSort_selected_positon) 
		{
		case 1: mSort = mSortTitle; break;
		case 2: mSort = mSortLevel; break;
		case 3: mSort = mSortStatus; break;
		default: 
			if(m_memo_tab_btn_memotype[m_memo_tab_btn_position] == 1) mSort = mSortStartTime;
			else mSort = mSortModifyTime;
			break;
		}
		
		if(CreateView != null)
		{
			// Repeated here because the selected tab may have changed since setList ran.
			if(m_memo_tab_btn_position == 0)
				CreateView.setMomoType(1);
			else
				CreateView.setMomoType(0);
			
			if(m_memo_tab_btn_position > -1)
			{
				String selection = mSelection;
				String[] args = {m_memo_tab_btn_guid[m_memo_tab_btn_position]};
				m_ArrayList_Item = (ArrayList<AlvoVioListItem>) CreateView.setListView(selection, args, mSort, false).clone();
			}

			// The adapter is re-armed with the current select mode along with the new rows.
			m_MultiAdapter.setArrayListItem(m_ArrayList_Item, CalculUtils.isSelectMode, 0);
			m_MultiAdapter.notifyDataSetChanged();
			
			if(m_ArrayList_Item.size() == 0)
				m_empty.setVisibility(View.VISIBLE);
			else
				m_empty.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Not cancelable, so only handler messages that call dismiss close it. The delete and category
	 * paths show it before starting their worker threads.
	 */
	private void initProgressDialog()
	{
		m_ProgressDialog = new ProgressDialog(this);
		m_ProgressDialog.setIndeterminate(true);
		m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_ProgressDialog.setCancelable(false);
	}
	
    /**
     * Rebuilds the whole tab strip from the MemoGroup table ordered by Title, with a fixed
     * voice/video tab at index 0, and refills the four parallel arrays. It does not highlight a
     * tab; callers follow it with setMemoCategoryFocusPosition. If a rename is pending, it also
     * moves m_memo_tab_btn_position to the renamed tab.
     */
    private void setMemoTabButton()
    {
    	DBAdapter Dbadapter = new DBAdapter(MemoActivity.this, DBAdapter.m_PlannerDB);
		Dbadapter.open();
		Cursor cursor = Dbadapter.selectAll("MemoGroup", null, null, null, null, "Title");
		if(cursor != null)
		{
			// An empty table gets default categories through createMemoCategory, then the table is
			// queried again.
			if(cursor.getCount() == 0)
			{
				m_FuncUtils.createMemoCategory(Dbadapter);
				cursor.close();
				cursor = Dbadapter.selectAll("MemoGroup", null, null, null, null, "Title");
			}
			
			if(cursor != null)
			{
				// One extra tab in front for voice/video memos.
				int cnt = cursor.getCount() + 1;
				// Sum of all tab widths in pixels, compared with the screen width below to decide
				// whether to show the scroll arrows.
				int totalWidth = 0;
				
				// Old buttons are removed before the arrays are replaced, so the strip and the
				// arrays stay in step index for index.
				this.m_memo_tab_btn_layout.removeAllViews();
				
				m_memo_tab_btn_array = null;
				
				m_memo_tab_btn_array = new Button[cnt];
				m_memo_tab_btn_guid = new String[cnt];
				m_memo_tab_btn_title = new String[cnt];
				m_memo_tab_btn_memotype = new int[cnt];
				
				// Add voice/video memo type.
        		m_memo_tab_btn_array[0] = new Button(this);
        		String text = getString(R.string.voice_video);
        		m_memo_tab_btn_array[0].setText(text);
        		// Tab 0 uses one fixed GUID as both its tag and its array entry. Tab clicks match
        		// on the tag, so the two must stay equal.
        		m_memo_tab_btn_array[0].setTag("c52e66b6-a953-487d-9716-a794cd6ef4e6");
        		m_memo_tab_btn_array[0].setLines(1);
        		m_memo_tab_btn_array[0].setGravity(Gravity.CENTER);
        		m_memo_tab_btn_array[0].setTextSize(13.0f);
        		m_memo_tab_btn_array[0].setTextColor(Color.WHITE);
        		m_memo_tab_btn_array[0].setBackgroundResource(R.drawable.tab_button_bg);
        		m_memo_tab_btn_array[0].setOnClickListener(TabButtonClickListener);
        		m_memo_tab_btn_array[0].setOnLongClickListener(TabButtonLongClickListener);
        		m_memo_tab_btn_array[0].setVisibility(View.VISIBLE);
        		
        		// Every tab ends up MEMO_TAB_WIDTH*mDensity wide whatever its text, e.g. 240 px at
        		// density 2; longer titles are cut with an ellipsis.
        		int width = (int)(MEMO_TAB_WIDTH*mDensity);
        		if(CalculUtils.getWidthOfText(this, 13.0f, text) + (int)(PADDING_LEFT_TAB_BUTTON * mDensity) > (int)(MEMO_TAB_WIDTH*mDensity))
        			width = (int)(MEMO_TAB_WIDTH*mDensity);
        	   	totalWidth += width;
        		
        		m_memo_tab_btn_array[0].setEllipsize(TextUtils.TruncateAt.END);
        		m_memo_tab_btn_array[0].setPadding((int) (PADDING_LEFT_TAB_BUTTON * mDensity), (int) (PADDING_TOP_TAB_BUTTON * mDensity), (int) (PADDING_RIGHT_TAB_BUTTON * mDensity), (int) (PADDING_BOTTOM_TAB_BUTTON * mDensity));
        		m_memo_tab_btn_layout.addView(m_memo_tab_btn_array[0], new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.FILL_PARENT));
        		m_memo_tab_btn_guid[0] = "c52e66b6-a953-487d-9716-a794cd6ef4e6";
        		m_memo_tab_btn_title[0] = text;
        		// Tab 0 is not a diary, so it takes the ModifyTime default sort.
        		m_memo_tab_btn_memotype[0] = 0;
			// Cursor row i-1 fills tab i, since tab 0 is taken by the voice/video tab.
			cursor.moveToFirst();
        		for(int i=1; i < cnt ; i++)
        		{
            	        m_memo_tab_btn_array[i] = new Button(this);
            	        text = cursor.getString(cursor.getColumnIndex("Title"));
            	        m_memo_tab_btn_array[i].setText(text);
                		// The tag is the row's GUIDKey, which the tab listeners compare with
                		// m_memo_tab_btn_guid.
                		m_memo_tab_btn_array[i].setTag(cursor.getString(cursor.getColumnIndex("GUIDKey")));
                		m_memo_tab_btn_array[i].setLines(1);
                		m_memo_tab_btn_array[i].setGravity(Gravity.CENTER);
                		m_memo_tab_btn_array[i].setTextSize(13.0f);
                		m_memo_tab_btn_array[i].setTextColor(Color.WHITE);
                		m_memo_tab_btn_array[i].setBackgroundResource(R.drawable.tab_button_bg);
                		m_memo_tab_btn_array[i].setOnClickListener(TabButtonClickListener);
                		m_memo_tab_btn_array[i].setOnLongClickListener(TabButtonLongClickListener);
                		m_memo_tab_btn_array[i].setVisibility(View.VISIBLE);
                		
                		width = (int)(MEMO_TAB_WIDTH*mDensity);
                		if(CalculUtils.getWidthOfText(this, 13.0f, text) + (int)(PADDING_LEFT_TAB_BUTTON * mDensity) > (int)(MEMO_TAB_WIDTH*mDensity))
                			width = (int)(MEMO_TAB_WIDTH*mDensity);
                	   	totalWidth += width;
                		
                		m_memo_tab_btn_array[i].setEllipsize(TextUtils.TruncateAt.END);
                		m_memo_tab_btn_array[i].setPadding((int) (PADDING_LEFT_TAB_BUTTON * mDensity), (int) (PADDING_TOP_TAB_BUTTON * mDensity), (int) (PADDING_RIGHT_TAB_BUTTON * mDensity), (int) (PADDING_BOTTOM_TAB_BUTTON * mDensity));
                		m_memo_tab_btn_layout.addView(m_memo_tab_btn_array[i], new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.FILL_PARENT));
                		m_memo_tab_btn_guid[i] = cursor.getString(cursor.getColumnIndex("GUIDKey"));
                		m_memo_tab_btn_title[i] = cursor.getString(cursor.getColumnIndex("Title"));
                		m_memo_tab_btn_memotype[i] = cursor.getInt(cursor.getColumnIndex("MemoType"));
                		
                		// A renamed category may move. For example, renaming Apple to Zoo in
                		// [voice, Apple, Cherry] gives [voice, Cherry, Zoo], so the selection
                		// follows the GUID to index 2.
                		if(m_rename_guid != null && m_rename_guid.equals(m_memo_tab_btn_guid[i]))
                		{
                			m_memo_tab_btn_position = i;
                			m_rename_guid = null;
                		}
                		
                		cursor.moveToNext();
        		}
        		
        		// The arrows show when the tabs plus two 20 dp arrow margins overflow the screen,
        		// e.g. at density 2 four tabs need 80 + 960 = 1040 px, more than a 720 px screen.
        		if((int)(20 * mDensity)*2 + totalWidth > mScreen.getWidth())
        		{
        	   		m_memo_tab_left_arrow.setVisibility(View.VISIBLE);
        	   		m_memo_tab_right_arrow.setVisibility(View.VISIBLE);
        		}
        		else
        		{
        			m_memo_tab_left_arrow.setVisibility(View.GONE);
        			m_memo_tab_right_arrow.setVisibility(View.GONE);
        		}
        		
        		// The cursor is closed only on this path; the database adapter is closed after the
        		// block either way.
        		cursor.close();
			}
		}
		Dbadapter.close();
    }
    
    /**
     * Chooses m_memo_tab_btn_position by type and moves the highlight from prevPosition to it.
     * Callers pass the current position as prevPosition, usually right after setMemoTabButton has
     * rebuilt the buttons, so the old button may already be plain.
     */
    private void setMemoCategoryFocusPosition(int prevPosition, int setPosition, int type)
    {
    	if(type == SET_POSITION_TYPE_ADD) // add memo category
		{
			// A new category is taken to be the last tab.
			m_memo_tab_btn_position = m_memo_tab_btn_array.length-1;
		}
		else if(type == SET_POSITION_TYPE_EDIT) // set memo category
		{
			m_memo_tab_btn_position = setPosition;
		}
		else // edit memo category
		{
			// With no previous tab, as on first load, the position comes from the static
			// CalculUtils.MEMO_CATEGORY_POSITION that onDestroy stores, or tab 0 when that value
			// is negative.
			if(prevPosition < 0)
			{
				m_memo_tab_btn_position = CalculUtils.MEMO_CATEGORY_POSITION;
				if(CalculUtils.MEMO_CATEGORY_POSITION < 0)
					m_memo_tab_btn_position = 0;
			}
			else 
			{
				// Clamps to the last tab when the previous index no longer fits, e.g. after
				// deleting categories so 5 tabs become 4, index 4 becomes 3; a smaller index is
				// kept as it is.
				if(prevPosition >= m_memo_tab_btn_array.length-1)
					m_memo_tab_btn_position = m_memo_tab_btn_array.length-1;
			}
		}
		
		// Each index is bounds-checked, so a -1 position, such as an EDIT with an unknown GUID,
		// leaves every tab unhighlighted.
		if(prevPosition >= 0 && m_memo_tab_btn_array.length > prevPosition)
		{
			m_memo_tab_btn_array[prevPosition].setTextColor(Color.WHITE);
			m_memo_tab_btn_array[prevPosition].setBackgroundResource(R.drawable.tab_button_bg);
			m_memo_tab_btn_array[prevPosition].setPadding((int)(PADDING_LEFT_TAB_BUTTON * mDensity), (int)(PADDING_TOP_TAB_BUTTON * mDensity), (int)(PADDING_RIGHT_TAB_BUTTON * mDensity), (int)(PADDING_BOTTOM_TAB_BUTTON * mDensity));
		}
		
		if(m_memo_tab_btn_position >= 0 && m_memo_tab_btn_array.length > m_memo_tab_btn_position)
		{
			// Selected look: black text on tab_button_select_bg. Padding is set again because
			// setting a background resource can replace the view's padding.
			m_memo_tab_btn_array[m_memo_tab_btn_position].setTextColor(Color.BLACK);
			m_memo_tab_btn_array[m_memo_tab_btn_position].setBackgroundResource(R.drawable.tab_button_select_bg);
			m_memo_tab_btn_array[m_memo_tab_btn_position].setPadding((int)(PADDING_LEFT_TAB_BUTTON * mDensity), (int)(PADDING_TOP_TAB_BUTTON * mDensity), (int)(PADDING_RIGHT_TAB_BUTTON * mDensity), (int)(PADDING_BOTTOM_TAB_BUTTON * mDensity));
		}
    }
    
    /**
     * Clears the shared select-mode flag so the next screen does not start in select mode. It
     * stores the tab index where setMemoCategoryFocusPosition reads it when a later instance in
     * the same process loads with no saved tab.
     */
    @Override
	protected void onDestroy() 
	{
		super.onDestroy();
		m_FuncUtils = null;
		m_Loading = null;
		if(m_ArrayList_Item != null)
		{
			m_ArrayList_Item.clear();
			m_ArrayList_Item = null;
		}
		if(m_MultiAdapter != null)
		{
			m_MultiAdapter.clear();
			m_MultiAdapter = null;
		}
		CalculUtils.isSelectMode = false;
		
		CalculUtils.MEMO_CATEGORY_POSITION = m_memo_tab_btn_position;
	}
	
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Runs before mh_first_loading is handled, so the restored tab and sort index are used when the
		// tabs are first built. -1 means no tab yet; setMemoCategoryFocusPosition resolves it.
		m_memo_tab_btn_position = savedInstanceState.getInt("m_memo_tab_btn_position", -1);
		mSort_selected_positon = savedInstanceState.getInt("mSort_selected_positon", 0);
	}
	
    /**
     * Saves the two indexes that onRestoreInstanceState reads back.
     */
    @Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		outState.putInt("m_memo_tab_btn_position", m_memo_tab_btn_position);
		outState.putInt("mSort_selected_positon", mSort_selected_positon);
	}
    
    /**
     * Request codes come from the startActivityForResult calls in this class. RESULT_ADD_MEMO is a
     * new memo, RESULT_EDIT an edit, RESULT_UPDATE a plan conversion, RESULT_ADD_MEMO_GROUP a new
     * category, RESULT_EDIT_GROUP a rename and RESULT_VIEWER the viewer. Any result other than
     * RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(resultCode == RESULT_OK)
		{
    		switch (requestCode) 
			{
			case RESULT_ADD_MEMO:
			case RESULT_EDIT:
				// The tabs are rebuilt because the memo may have been moved to another category,
				// which changes which tab must be selected.
				setMemoTabButton();
				if(data != null && data.getBooleanExtra("CHANGE_MEMO_CATEGORY", false)) // 카테고리 이동 했을때
				{
					// EDIT selects the position the editor returned. Without that extra the -1
					// default leaves no tab highlighted.
					setMemoCategoryFocusPosition(m_memo_tab_btn_position, data.getIntExtra("MEMO_CATEGORY_FOCUS_POSITION", -1), SET_POSITION_TYPE_EDIT);
					// Scrolling is posted so it runs after the rebuilt strip has been laid out,
					// e.g. tab 3 at density 2 scrolls to x = 720.
					m_memo_tab_scroll_layout.post(new Runnable() 
					{
				        @Override
				        public void run() 
				        {
				        	int x = m_memo_tab_btn_position*(int)(MEMO_TAB_WIDTH*mDensity);
					        m_memo_tab_scroll_layout.smoothScrollTo(x, 0); 
				        }
					});
				}
				else
					setMemoCategoryFocusPosition(m_memo_tab_btn_position, m_memo_tab_btn_position, SET_POSITION_TYPE_OTHER);
				// The list is reloaded for whichever tab the branch above selected.
				updateList();
				break;
			// A converted memo becomes a plan and leaves this list. The tabs are unchanged, so
			// only the list is reloaded.
			case RESULT_UPDATE:
				updateList();
				break;
			case RESULT_ADD_MEMO_GROUP:
				setMemoTabButton();
				// The new category, whose GUID RegisterSimple hands back, is selected where its
				// title sorts it, and the strip scrolls to it.
				setMemoCategoryFocusPosition(m_memo_tab_btn_position, Arrays.asList(m_memo_tab_btn_guid).indexOf(data.getStringExtra("P_GUID")), SET_POSITION_TYPE_EDIT);
				updateList();
				m_memo_tab_scroll_layout.post(new Runnable() 
				{
				    @Override
				    public void run() 
				    {
				       	int x = m_memo_tab_btn_position*(int)(MEMO_TAB_WIDTH*mDensity);
				       	m_memo_tab_scroll_layout.smoothScrollTo(x, 0); 
				    }
				});
				break;
			// The rename was stored in m_rename_guid, so setMemoTabButton has already set the new
			// index; OTHER only clamps it and highlights it.
			case RESULT_EDIT_GROUP:
				setMemoTabButton();
				setMemoCategoryFocusPosition(m_memo_tab_btn_position, m_memo_tab_btn_position, SET_POSITION_TYPE_OTHER);
				updateList();
				break;
			// The viewer may have edited or moved the memo, so the tabs and the list are rebuilt.
			case RESULT_VIEWER:
				setMemoTabButton();
				if(data != null && data.getBooleanExtra("CHANGE_MEMO_CATEGORY", false)) // 카테고리 이동 했을때
				{
					setMemoCategoryFocusPosition(m_memo_tab_btn_position, data.getIntExtra("MEMO_CATEGORY_FOCUS_POSITION", -1), SET_POSITION_TYPE_EDIT);
					m_memo_tab_scroll_layout.post(new Runnable() 
					{
				        @Override
				        public void run() 
				        {
				        	int x = m_memo_tab_btn_position*(int)(MEMO_TAB_WIDTH*mDensity);
					        m_memo_tab_scroll_layout.smoothScrollTo(x, 0); 
				        }
					});
				}
				updateList();
				break;
			default:
				break;
			}
		}
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
    	// Group 0 holds the normal-mode items and group 1 the select-mode delete. Group 2 holds
    	// the select-mode actions that onPrepareOptionsMenu hides on the voice/video tab.
    	MenuItem item_select = menu.add(0, OPTION_MENU_SELECT, 0, getString(R.string.st_option_menu_select));
		item_select.setIcon(R.drawable.menu_icon_select);
		
		MenuItem item_delete_memo_cate = menu.add(0, OPTION_MENU_DELETE_MEMO_CATEGORY, 0, getString(R.string.st_memo_delete_memo_category));
		item_delete_memo_cate.setIcon(R.drawable.menu_icon_delete_memo_category);
		
		MenuItem item_add_memo_cate = menu.add(0, OPTION_MENU_ADD_MEMO_CATEGORY, 0, getString(R.string.st_memo_add_memo_category));
		item_add_memo_cate.setIcon(R.drawable.menu_icon_add_memo_category);
    	
    	menu.add(1, OPTION_MENU_DELETE, 0, getString(R.string.st_option_menu_delete)).setIcon(R.drawable.menu_icon_delete);
		
		menu.add(2, OPTION_MENU_SET_TODAY, 0, getString(R.string.st_option_menu_set_today)).setIcon(R.drawable.menu_icon_editdate);
		menu.add(2, OPTION_MENU_CHANGE_CATEGORY, 0, getString(R.string.st_option_menu_category_change)).setIcon(R.drawable.menu_icon_activity_group);
    	
    	return super.onCreateOptionsMenu(menu);
	}
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
    	// Open level or status pickers in the rows are closed before the menu shows.
    	if(m_MultiAdapter.getLevel_select_layout_visible_state())
		{
			m_MultiAdapter.setLevelSelectLayoutVisible(-1, false);
		}
		if(m_MultiAdapter.getStatus_select_layout_visible_state())
		{
			m_MultiAdapter.setStatusSelectLayoutVisible(-1, false);
		}
		m_MultiAdapter.notifyDataSetChanged();
		menu.setGroupVisible(0, false);
		menu.setGroupVisible(1, false);
		menu.setGroupVisible(2, false);
		
		// Tab 0 lists media files rather than Activity rows, so set-today and category moves are
		// offered only on category tabs.
		if(CalculUtils.isSelectMode)
		{
			menu.setGroupVisible(1, true);
			if(m_memo_tab_btn_position != 0)
			{
				menu.setGroupVisible(2, true);
			}
		}
		else
		{
			menu.setGroupVisible(0, true);
		}
		
    	return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			case OPTION_MENU_SELECT:
				// Select mode starts with nothing checked. An empty list shows a toast and stays
				// in normal mode.
				m_DeleteModeCheckAll = false;
				if(m_MultiAdapter.getCount() == 0)
				{
					Toast.makeText(this, getString(R.string.st_toast_noitem), Toast.LENGTH_SHORT).show();
					break;
				}
				
				CalculUtils.isSelectMode = true;
				m_left_btn_img.setBackgroundResource(R.drawable.button_prev);
				m_right_btn.setVisibility(View.INVISIBLE);
				m_top_sort_btn.setVisibility(View.INVISIBLE);
				m_delete_all_check_img.setImageResource(R.drawable.uncheck_box);
				m_delete_all_check_Layout.setVisibility(View.VISIBLE);
				m_MultiAdapter.setSelectedMode(CalculUtils.isSelectMode);
				m_MultiAdapter.notifyDataSetChanged();
				break;
			case OPTION_MENU_ADD_MEMO_CATEGORY:
			{
				// MODE 3 asks RegisterSimple for a new category. The result comes back as
				// RESULT_ADD_MEMO_GROUP with the new GUID in P_GUID.
				Intent intent = new Intent(this, RegisterSimple.class);
				intent.putExtra("MODE", 3);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, RESULT_ADD_MEMO_GROUP);
			}
				break;
			case OPTION_MENU_DELETE_MEMO_CATEGORY:
			{
				if(m_memo_tab_btn_title.length > 1) // 메모그룹 기본(음성/비디오 메모그룹 이상 일때 삭제가능)
				{
					// Tab 0 is left out, so dialog row p stands for tab p+1; with [voice, A, B],
					// checking B (row 1) stores B's GUID in slot 2.
					int cnt = m_memo_tab_btn_title.length-1;
					boolean states[] = new boolean[cnt];
					String[] ListStr = new String[cnt];
					// Array for Dialog.
					for(int i = 0; i < cnt; i++)
					{
						ListStr[i] = m_memo_tab_btn_title[i+1];
					}
					// Sized to all tabs and recreated each time the dialog opens, so checks from
					// an earlier dialog are not kept.
					checkMemoCategoryStr = new String[m_memo_tab_btn_title.length];
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    	builder.setTitle(getString(R.string.st_delete_memo_group));
					builder.setMultiChoiceItems(ListStr, states, new DialogInterface.OnMultiChoiceClickListener() {
						@Override
			               public void onClick(DialogInterface dialog, int position, boolean state) {
							if(state)
							{
								checkMemoCategoryStr[position+1] = m_memo_tab_btn_guid[position+1];
							}
							else
							{
								checkMemoCategoryStr[position+1] = null;
							}
			            }
			        });
					builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
					{
						@Override
		    			public void onClick(DialogInterface dialog, int which) 
						{
		    				m_ProgressDialog.show();
		    				m_ProgressDialog.setMessage(getString(R.string.st_dialog_deleting));
		    				// Deletion runs off the UI thread. mh_memo_category_delete_ok then dismisses the
		    				// progress dialog and rebuilds the tabs on the main thread.
		    				Thread thread = new Thread(new Runnable() 
		    				{
			    		        public void run()
			    		        {
			    		        	DBAdapter Dbadapter = new DBAdapter(MemoActivity.this, DBAdapter.m_PlannerDB);
			    		    		Dbadapter.open();
			    		    		// Only non-null slots are deleted, so a category checked and
			    		    		// then unchecked is skipped.
			    		    		for(int i = 0; i < checkMemoCategoryStr.length; i++)
			    		    		{
										if(checkMemoCategoryStr[i] != null)
										{
											Dbadapter.delete_MemoGroup(checkMemoCategoryStr[i]);
										}
			    		    		}
			    		    		Dbadapter.close();
			    		    		mHandler.sendEmptyMessage(mh_memo_category_delete_ok);
			    		        }
		    				});
		    				thread.start();
		    			}
		    		});
		    		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
		    		{
		    			@Override
		    			public void onClick(DialogInterface dialog, int which) 
		    			{
		    				dialog.dismiss();
		    			}
		    		});
		    		Dialog dialog = builder.create();
					dialog.show();
				}				
				else
					Toast.makeText(this, getString(R.string.st_toast_category_that_can_be_delete), Toast.LENGTH_SHORT).show();
			}
				break;
			case OPTION_MENU_DELETE:
				// Multiple delete acts on the checked rows; doSelectedFunc asks for confirmation
				// first.
				doSelectedFunc(DO_FUNC_DELETE, true);
				break;
			case OPTION_MENU_SET_TODAY:
			{
				// The checked count is tested here, before any work starts; delete instead reports
				// an empty selection from its worker thread.
				if(m_MultiAdapter.getCheckedCount() == 0)
				{
					Toast.makeText(this, getString(R.string.st_toast_select_noitem), Toast.LENGTH_SHORT).show();
					break;
				}
				doSelectedFunc(DO_FUNC_SET_TODAY, true);
			}
				break;
			case OPTION_MENU_CHANGE_CATEGORY:
			{
				if(m_MultiAdapter.getCheckedCount() == 0)
				{
					Toast.makeText(this, getString(R.string.st_toast_select_noitem), Toast.LENGTH_SHORT).show();
					break;
				}
				doSelectedFunc(DO_FUNC_CHANGE_MEMO_GROUP, true);
			}
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)  
    {
        // Before the first load there is no adapter, so back keeps its default behaviour.
        if(m_MultiAdapter != null)
        {
        	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        	{
        		// In select mode back only leaves select mode, unchecking all rows, and the key is
        		// consumed; otherwise it gets the default handling.
        		if(CalculUtils.isSelectMode)
        		{
        			CalculUtils.isSelectMode = false;
    				m_left_btn_img.setBackgroundResource(R.drawable.button_menu_home);
    				m_right_btn.setVisibility(View.VISIBLE);
    				m_top_sort_btn.setVisibility(View.VISIBLE);
    				m_delete_all_check_Layout.setVisibility(View.GONE);
    				m_MultiAdapter.setSelectedMode(CalculUtils.isSelectMode);
    				m_MultiAdapter.initCheckedCount(0);
    				for(int i = 0; i < m_MultiAdapter.getCount(); i++)
    					m_MultiAdapter.getItem(i).setisdeleteChecked(false);
    				m_MultiAdapter.notifyDataSetChanged();
    				return true;
        		}
        	}        	
        }
        return super.dispatchKeyEvent(event);
    }
	
	/**
	 * doFunc is one of the DO_FUNC_ codes handled below. With multiple set, the action
	 * applies to every checked row. Otherwise it applies to m_ListItemPosition, which the
	 * long-click listener sets.
	 */
	private void doSelectedFunc(int doFunc, boolean multiple)
	{
		switch (doFunc) 
		{
		case DO_FUNC_CHANGE_MEMO_GROUP:
		{
			// The progress dialog is handed over first so FunctionUtils can use it while moving
			// the memos.
			m_FuncUtils.setDialogProgress(m_ProgressDialog);
			m_FuncUtils.changeMemoCategory(multiple, m_MultiAdapter, m_ListItemPosition);
		}
			break;
		case DO_FUNC_SET_TODAY:
		{
			// Set today turns each memo into a plan due today: StartDate and EndDate become
			// 23:59:59.000 of the current day, so a call at 14:05 stores today at 23:59:59.
			// Category becomes CATEGORY_PLAN and PGUID is cleared, so the item leaves every memo
			// tab.
			String selection = "GUIDKey= ? ";
			
			Calendar scal = Calendar.getInstance();
			scal.setTimeInMillis(System.currentTimeMillis());
			
    		DBAdapter Dbadapter = new DBAdapter(MemoActivity.this, DBAdapter.m_PlannerDB);
    		Dbadapter.open();
    		
    		ContentValues contentValues = new ContentValues();
			if(multiple)
			{
				// All checked rows are updated in one transaction. An exception before
				// setTransactionSuccessful rolls back every row. mh_set_today_activity_multi is sent either way.
				Dbadapter.beginTransaction();
				try
				{
			    	for(int i = 0; i < m_MultiAdapter.getCount(); i++)
			    	{
			    		if(m_MultiAdapter.getItem(i).getisdeleteChecked())
			    		{
					    	scal.set(Calendar.HOUR_OF_DAY, 23);
						    scal.set(Calendar.MINUTE, 59);
						    scal.set(Calendar.SECOND, 59);
						    scal.set(Calendar.MILLISECOND, 0);
							
							contentValues.clear();
							contentValues.put("StartDate", scal.getTimeInMillis());
							contentValues.put("EndDate", scal.getTimeInMillis());
							contentValues.put("ModifyTime", System.currentTimeMillis());
							contentValues.put("Category", CATEGORY_PLAN);
							contentValues.putNull("PGUID");
							
							// Rows are matched by GUIDKey, one update per checked row inside the
							// transaction.
							Dbadapter.update("Activity", contentValues, selection, m_MultiAdapter.getItem(i).getGuid());
			    		}
			    	}
					Dbadapter.setTransactionSuccessful();
				}
				catch (Exception e)
				{
					// The transaction is left unmarked and gets rolled back.
				}
				Dbadapter.endTransaction();
				Dbadapter.close();
				
		    	mHandler.sendEmptyMessage(mh_set_today_activity_multi);
			}
			else
			{
				// Index guard: the list may have shrunk since the long press.
				if(m_ListItemPosition < m_MultiAdapter.getArrayItem().size())
		    	{
					scal.set(Calendar.HOUR_OF_DAY, 23);
				    scal.set(Calendar.MINUTE, 59);
				    scal.set(Calendar.SECOND, 59);
				    scal.set(Calendar.MILLISECOND, 0);
					
					contentValues.clear();
					contentValues.put("StartDate", scal.getTimeInMillis());
					contentValues.put("EndDate", scal.getTimeInMillis());
					contentValues.put("ModifyTime", System.currentTimeMillis());
					contentValues.put("Category", CATEGORY_PLAN);
					contentValues.putNull("PGUID");
					
					Dbadapter.update("Activity", contentValues, selection, m_MultiAdapter.getItem(m_ListItemPosition).getGuid());
					Dbadapter.close();
					
					mHandler.sendEmptyMessage(mh_set_today_activity);
		    	}
			}
		}
	    	break;
		case DO_FUNC_DELETE:
		{
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(MemoActivity.this);
			customBuilder.setTitle(getString(R.string.delete)) 
						 .setIcon(R.drawable.icon_delete)
						 .setTitleBgColor(0xFF61BF0F)
						 .setMessage(getString(R.string.st_dialog_delete))
						 .setPositiveButton(getString(R.string.st_yes), new DialogInterface.OnClickListener() 
						 {
							@Override
							public void onClick(DialogInterface dialoginterface, int i) 
							{
								dialoginterface.dismiss();
								// Tab 0 rows are media files deleted by title. getVoiceOrVideoMemo
								// 0 means voice; any other value means video.
								if(m_memo_tab_btn_position == 0)
								{
									if(multiple)
									{
										m_ProgressDialog.show();
										m_ProgressDialog.setMessage(getString(R.string.st_dialog_deleting));
										// Multiple deletes run on a worker thread while the
										// progress dialog shows, and the handler message brings
										// the result back to the handler's thread.
										Thread thread = new Thread(new Runnable() 
										{
									        public void run()
									        {
									        	// Counts the checked rows so the message below can
									        	// tell an empty selection from a finished delete.
									        	int count = 0;
												for(int i = 0; i < m_MultiAdapter.getCount(); i++)
												{
													if(m_MultiAdapter.getItem(i).getisdeleteChecked())
													{
														if(m_MultiAdapter.getItem(i).getVoiceOrVideoMemo() == 0)
															m_FuncUtils.deleteListItemVoicememo(m_MultiAdapter.getItem(i).getTitle());
														else
															m_FuncUtils.deleteListItemVideomemo(m_MultiAdapter.getItem(i).getTitle());
														count++;
													}
												}
												// No checked rows gives mh_no_item_selected, the
												// nothing-selected toast. Otherwise mh_delete_multi_with_checkbox leaves
												// select mode and reloads.
												if(count == 0)
													mHandler.sendEmptyMessage(mh_no_item_selected);
												else
													mHandler.sendEmptyMessage(mh_delete_multi_with_checkbox);
									        }
										});
										thread.start();
									}
									else
									{
										if(m_ListItemPosition < m_MultiAdapter.getArrayItem().size())
								    	{
											if(m_MultiAdapter.getItem(m_ListItemPosition).getVoiceOrVideoMemo() == 0)
												m_FuncUtils.deleteListItemVoicememo(m_MultiAdapter.getItem(m_ListItemPosition).getTitle());
											else
												m_FuncUtils.deleteListItemVideomemo(m_MultiAdapter.getItem(m_ListItemPosition).getTitle());
											
								    		mHandler.sendEmptyMessage(mh_delete);
								    	}
									}
								}
								else
								{
									if(multiple)
									{
										m_ProgressDialog.show();
										m_ProgressDialog.setMessage(getString(R.string.st_dialog_deleting));
										Thread thread = new Thread(new Runnable() 
										{
									        public void run()
									        {
									        	DBAdapter tmpAdapter = new DBAdapter(MemoActivity.this, DBAdapter.m_PlannerDB);
									        	tmpAdapter.open();
									        	// deleteListItems returns a count, and a count of 0
									        	// picks the nothing-selected message below.
									        	int count = m_FuncUtils.deleteListItems(tmpAdapter, m_MultiAdapter);
									        	tmpAdapter.close();
									        	if(count == 0)
													mHandler.sendEmptyMessage(mh_no_item_selected);
												else
													mHandler.sendEmptyMessage(mh_delete_multi_with_checkbox);
									        }
										});
										thread.start();
									}
									else
									{
										// A single delete runs on the calling thread and reports
										// with mh_delete, which reloads the list.
										DBAdapter tmpAdapter = new DBAdapter(MemoActivity.this, DBAdapter.m_PlannerDB);
							        	tmpAdapter.open();
							        	m_FuncUtils.deleteListItem(tmpAdapter, m_MultiAdapter, m_ListItemPosition);
							        	tmpAdapter.close();
							        	mHandler.sendEmptyMessage(mh_delete);
									}
								}
							}
						}).setNegativeButton(getString(R.string.st_no), new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialoginterface, int i) 
							{
								dialoginterface.dismiss();
							}
						});
				Dialog dialog = customBuilder.create();
				dialog.show();
		}
			break;
		case DO_FUNC_EDIT:
			// Opens RegisterActivity in edit mode (STARTMODE 1) on this row's GUID, with the tab
			// title as header; diary tabs also pass MEMO_DIARY.
			if(m_ListItemPosition < m_MultiAdapter.getArrayItem().size())
	    	{
				Intent intent = new Intent(MemoActivity.this, RegisterActivity.class);
				intent.putExtra("GUID", m_MultiAdapter.getItem(m_ListItemPosition).getGuid());
				intent.putExtra("STARTMODE", 1);
				intent.putExtra("TITLE", m_memo_tab_btn_title[m_memo_tab_btn_position]);
				intent.putExtra("TYPE", 0);
				if(m_memo_tab_btn_memotype[m_memo_tab_btn_position] == 1)
				{
					intent.putExtra("MEMO_DIARY", true);
				}
				startActivityForResult(intent, RESULT_EDIT);
	    	}
	    	break;
		case DO_FUNC_CONVERT_TO_PLAN:
			// Opens the same editor with CONVERSION_TO_PLAN and the plan title. RESULT_UPDATE then
			// only reloads the list.
			if(m_ListItemPosition < m_MultiAdapter.getArrayItem().size())
	    	{
	    		Intent intent = new Intent(MemoActivity.this, RegisterActivity.class);
	    		intent.putExtra("GUID", m_MultiAdapter.getItem(m_ListItemPosition).getGuid());
	    		intent.putExtra("STARTMODE", 1);
	    		intent.putExtra("TITLE", getResources().getString(R.string.plan).toString());
	    		intent.putExtra("TYPE", 0);
	    		intent.putExtra("CONVERSION_TO_PLAN", true);
	    		startActivityForResult(intent, RESULT_UPDATE);
	    	}
	    	break;
		default:
			break;
		}
	}
	
    //#################################################################################
    //		MEMO EVENT LISTENER EVENT LISTENER EVENT LISTENER
    //#################################################################################
	private View.OnClickListener ClickListner = new View.OnClickListener() 
	{
		// Each click first closes any open level or status picker in the rows.
		public void onClick(View v) 
		{
			if(m_MultiAdapter.getLevel_select_layout_visible_state())
			{
				m_MultiAdapter.setLevelSelectLayoutVisible(-1, false);
			}
			if(m_MultiAdapter.getStatus_select_layout_visible_state())
			{
				m_MultiAdapter.setStatusSelectLayoutVisible(-1, false);
			}
			m_MultiAdapter.notifyDataSetChanged();
			switch(v.getId()) 
			{
				// Toggles every real row, meaning one with a GUID or a title; rows with neither
				// are skipped.
				case R.id.delete_all_layout:
					if(m_DeleteModeCheckAll)
	    			{
						for(int i = 0; i < m_MultiAdapter.getCount(); i++)
						{
							if(m_MultiAdapter.getItem(i).getGuid() != null || m_MultiAdapter.getItem(i).getTitle() != null)
							{
								m_MultiAdapter.getItem(i).setisdeleteChecked(false);
							}
						}
						
						m_MultiAdapter.initCheckedCount(0);
						m_DeleteModeCheckAll = false;
						m_delete_all_check_img.setImageResource(R.drawable.uncheck_box);
	    			}
	    			else
	    			{
	    				for(int i = 0; i < m_MultiAdapter.getCount(); i++)
						{
	    					if(m_MultiAdapter.getItem(i).getGuid() != null || m_MultiAdapter.getItem(i).getTitle() != null)
	    					{
	    						m_MultiAdapter.getItem(i).setisdeleteChecked(true);
	    					}
						}
	    				// The checked count is set to the full row count, which is what row clicks
	    				// compare against to show the all-checked box.
	    				m_MultiAdapter.initCheckedCount(m_MultiAdapter.getCount());
	    				m_DeleteModeCheckAll = true;
	    				m_delete_all_check_img.setImageResource(R.drawable.check_box);
	    			}
					m_MultiAdapter.notifyDataSetChanged();
					break;
				case R.id.top_right_btn:
				{
					// Tab 0 offers a choice between the voice and video recorders. Both return
					// with RESULT_ADD_MEMO, like a normal new memo.
					if(m_memo_tab_btn_position == 0)
					{
						String[] dialogItems = { getString(R.string.voicememo), 
												 getString(R.string.videomemo) };
						AlertDialog.Builder ab = new AlertDialog.Builder(MemoActivity.this);
						ab.setTitle(getString(R.string.voice_video_memo));
						ab.setCancelable(true);
						ab.setItems(dialogItems,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int item) {
									switch (item) {
									case 0: {
										Intent intent = new Intent(MemoActivity.this,
												RegisterVoicememo.class);
										startActivityForResult(intent, RESULT_ADD_MEMO);
									}
										break;
									case 1: {
										Intent intent = new Intent(MemoActivity.this,
												RegisterVideomemo.class);
										startActivityForResult(intent, RESULT_ADD_MEMO);
									}
										break;
									default:
										break;
									}
								}
							});
						AlertDialog alert = ab.create();
						alert.show();
					}
					else
					{
						// New memo in the current category: STARTMODE 0, today's date, and the
						// tab's title and GUID as PGUID; diary tabs add MEMO_DIARY.
						Intent intent = new Intent(MemoActivity.this, RegisterActivity.class);
						intent.putExtra("STARTMODE", 0);
						intent.putExtra("TYPE", 0);
						intent.putExtra("YEAR", CalculUtils.getCALENDAR_TODAY().get(Calendar.YEAR));
						intent.putExtra("MONTH", CalculUtils.getCALENDAR_TODAY().get(Calendar.MONTH));
						intent.putExtra("DATE",CalculUtils.getCALENDAR_TODAY().get(Calendar.DATE));
						intent.putExtra("TITLE", m_memo_tab_btn_title[m_memo_tab_btn_position]);
						intent.putExtra("PGUID", m_memo_tab_btn_guid[m_memo_tab_btn_position]);
						if(m_memo_tab_btn_memotype[m_memo_tab_btn_position] == 1)
						{
							intent.putExtra("MEMO_DIARY", true);
						}
						startActivityForResult(intent, RESULT_ADD_MEMO);
					}
				}
					break;
				case R.id.top_left_btn:
				{
					// The home button doubles as back in select mode: it leaves select mode
					// instead of finishing.
					if(CalculUtils.isSelectMode)
					{
						CalculUtils.isSelectMode = false;
						m_left_btn_img.setBackgroundResource(R.drawable.button_menu_home);
						m_right_btn.setVisibility(View.VISIBLE);
						m_top_sort_btn.setVisibility(View.VISIBLE);
						m_delete_all_check_Layout.setVisibility(View.GONE);
						m_MultiAdapter.setSelectedMode(CalculUtils.isSelectMode);
						m_MultiAdapter.initCheckedCount(0);
						for(int i = 0; i < m_MultiAdapter.getCount(); i++)
							m_MultiAdapter.getItem(i).setisdeleteChecked(false);
						m_MultiAdapter.notifyDataSetChanged();
						break;
					}
					finish();
				}
					break;
				case R.id.top_sort_btn:
				{
					AlertDialog.Builder ab = new AlertDialog.Builder(MemoActivity.this);
					ab.setTitle(getString(R.string.sort));
					ab.setCancelable(true);
					// The dialog opens on the current index. Picking an entry stores it and
					// reloads, and updateList derives mSort from the stored index again.
					ab.setSingleChoiceItems(getResources().getStringArray(R.array.memosort), mSort_selected_positon, new DialogInterface.OnClickListener() 
					{
		  			    public void onClick(DialogInterface dialog, int item) 
		  			    {
		  			    	dialog.dismiss();
		  			    	switch (item) 
		  			    	{
							case 0:
								if(m_memo_tab_btn_memotype[m_memo_tab_btn_position] == 1) mSort = mSortStartTime;
								else mSort = mSortModifyTime;
								mSort_selected_positon = 0;
								break;
							case 1:
								mSort = mSortTitle;
								mSort_selected_positon = 1;
								break;
							case 2:
								mSort = mSortLevel;
								mSort_selected_positon = 2;
								break;
							case 3:
								mSort = mSortStatus;
								mSort_selected_positon = 3;
								break;
							default:
								break;
							}
		  			    	updateList();
		  			    }
					});
					AlertDialog alert = ab.create();
					alert.show();
				}
					break;
			}
		}
	};
	
	//#################################################################################
    //		TAB BUTTON EVENT LISTENER TAB BUTTON EVENT LISTENER
    //#################################################################################
	private View.OnClickListener TabButtonClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			if(m_MultiAdapter.getLevel_select_layout_visible_state())
			{
				m_MultiAdapter.setLevelSelectLayoutVisible(-1, false);
			}
			if(m_MultiAdapter.getStatus_select_layout_visible_state())
			{
				m_MultiAdapter.setStatusSelectLayoutVisible(-1, false);
			}
			m_MultiAdapter.notifyDataSetChanged();
			
			// Tab taps are ignored in select mode, so tapping a tab does not switch lists while
			// rows are checked.
			if(!CalculUtils.isSelectMode)
			{
				for(int i = 0; i < m_memo_tab_btn_array.length ; i++)
	        	{
					// The tapped tab is found by its tag, the GUID set in setMemoTabButton. The
					// old tab is reset to the plain look before the index moves.
					if(m_memo_tab_btn_guid[i].equals(v.getTag().toString()))
					{
						m_memo_tab_btn_array[m_memo_tab_btn_position].setTextColor(Color.WHITE);
						m_memo_tab_btn_array[m_memo_tab_btn_position].setBackgroundResource(R.drawable.tab_button_bg);
						m_memo_tab_btn_array[m_memo_tab_btn_position].setPadding((int)(PADDING_LEFT_TAB_BUTTON * mDensity), (int)(PADDING_TOP_TAB_BUTTON * mDensity), (int)(PADDING_RIGHT_TAB_BUTTON * mDensity), (int)(PADDING_BOTTOM_TAB_BUTTON * mDensity));
		        		m_memo_tab_btn_position = i;
		        		m_memo_tab_btn_array[m_memo_tab_btn_position].setTextColor(Color.BLACK);
		        		m_memo_tab_btn_array[m_memo_tab_btn_position].setBackgroundResource(R.drawable.tab_button_select_bg);
		        		m_memo_tab_btn_array[m_memo_tab_btn_position].setPadding((int)(PADDING_LEFT_TAB_BUTTON * mDensity), (int)(PADDING_TOP_TAB_BUTTON * mDensity), (int)(PADDING_RIGHT_TAB_BUTTON * mDensity), (int)(PADDING_BOTTOM_TAB_BUTTON * mDensity));
		        		break;
					}
	        	}
				m_memo_tab_scroll_layout.post(new Runnable() 
				{
			        @Override
			        public void run() 
			        {
			        	// Scrolls to half a tab before the tapped one, so the previous tab stays
			        	// half in view, e.g. tab 3 at density 2 gives 720 - 120 = 600.
			        	int x = m_memo_tab_btn_position*(int)(MEMO_TAB_WIDTH*mDensity) - (int)(MEMO_TAB_WIDTH*mDensity)/2;
			        	m_memo_tab_scroll_layout.smoothScrollTo(x, 0); 
			        }
				});
				// The list type is updated before updateList so the reload uses the new tab's
				// type.
				if(m_memo_tab_btn_position == 0)
					CreateView.setMomoType(1);
				else
					CreateView.setMomoType(0);
				updateList();
			}
		}
	};
	
	private View.OnLongClickListener TabButtonLongClickListener = new View.OnLongClickListener() 
	{
		@Override
		public boolean onLongClick(View v) 
		{
			if(m_MultiAdapter.getLevel_select_layout_visible_state())
			{
				m_MultiAdapter.setLevelSelectLayoutVisible(-1, false);
			}
			if(m_MultiAdapter.getStatus_select_layout_visible_state())
			{
				m_MultiAdapter.setStatusSelectLayoutVisible(-1, false);
			}
			m_MultiAdapter.notifyDataSetChanged();
	    	// Only a long press on the already selected tab acts, so a tab must be tapped before
	    	// it can be renamed. Returning true keeps the click from firing as well.
	    	if(!CalculUtils.isSelectMode && m_memo_tab_btn_guid[m_memo_tab_btn_position].equals(v.getTag().toString()))
	    	{
	    		if(m_memo_tab_btn_position == 0) // voice/video tab can not be renamed.
	    		{
	    			Toast.makeText(MemoActivity.this, String.format(getString(R.string.st_toast_category_can_not_change), getString(R.string.voice_video)), Toast.LENGTH_SHORT).show();
	    		}
	    		else
	    		{
	    			// The GUID is kept so the renamed tab can be found again after
	    			// setMemoTabButton re-sorts by title. MODE 4 asks RegisterSimple to rename.
	    			m_rename_guid = m_memo_tab_btn_guid[m_memo_tab_btn_position];
	    			Intent intent = new Intent(MemoActivity.this, RegisterSimple.class);
					intent.putExtra("MODE", 4);
					intent.putExtra("CONTENT", m_memo_tab_btn_title[m_memo_tab_btn_position]);
					intent.putExtra("GUID", m_memo_tab_btn_guid[m_memo_tab_btn_position]);
					startActivityForResult(intent, RESULT_EDIT_GROUP);
	    		}
	    	}
	    	return true;
		}
	};
	
    //#################################################################################
    //		LIST ITEM EVENT LISTENER LIST ITEM EVENT LISTENER
    //#################################################################################
    private AdapterView.OnItemClickListener OnItemClickListner = new AdapterView.OnItemClickListener() 
    {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			if(m_MultiAdapter.getLevel_select_layout_visible_state())
			{
				m_MultiAdapter.setLevelSelectLayoutVisible(-1, false);
			}
			if(m_MultiAdapter.getStatus_select_layout_visible_state())
			{
				m_MultiAdapter.setStatusSelectLayoutVisible(-1, false);
			}
			m_MultiAdapter.notifyDataSetChanged();
			// Only real rows, with a GUID or a title, make a click sound.
			if(m_MultiAdapter.getItem(position).getGuid() != null || m_MultiAdapter.getItem(position).getTitle() != null)
				view.playSoundEffect(SoundEffectConstants.CLICK);
			
	    	if(CalculUtils.isSelectMode) // select mode
	    	{
	    		// The count is adjusted with the new state before the flag flips, e.g. an
	    		// unchecked row passes true and the count goes up by one.
	    		m_MultiAdapter.setCheckedCount(!m_MultiAdapter.getItem(position).getisdeleteChecked());
	    		m_MultiAdapter.getItem(position).setisdeleteChecked(!m_MultiAdapter.getItem(position).getisdeleteChecked());
	    		m_MultiAdapter.notifyDataSetChanged();
	    		// The header box follows the count and shows checked only when every row is
	    		// checked.
	    		if(m_MultiAdapter.getCount() == m_MultiAdapter.getCheckedCount())
				{
					m_DeleteModeCheckAll = true;
					m_delete_all_check_img.setImageResource(R.drawable.check_box);
				}
				else
				{
					m_DeleteModeCheckAll = false;
					m_delete_all_check_img.setImageResource(R.drawable.uncheck_box);
				}
	    	}
	    	else // not select mode
	    	{
	    		if(m_memo_tab_btn_position == 0 && m_MultiAdapter.getItem(position).getTitle() != null) // voice or video custom memo playing
				{
	    			if(m_MultiAdapter.getItem(position).getVoiceOrVideoMemo() == 0) // voice memo
					{
	    				// The file path uses CreateView's title list at the same position, so that
	    				// list and the adapter rows must stay in the same order.
	    				Uri mVoicememoUri = Uri.parse("file:///" + CalculUtils.VOICEMEMO_PATH + CreateView.getMemoTitle().get(position));
						startActivity(FunctionUtils.playMediaFile(mVoicememoUri, "audio/*"));
					}
					else // video memo
					{
						Uri mVideomemoUri= Uri.parse("file:///" + CalculUtils.VIDEOMEMO_PATH + CreateView.getMemoTitle().get(position));
						startActivity(FunctionUtils.playMediaFile(mVideomemoUri, "video/*"));
					}
				}
	    		else if(m_MultiAdapter.getItem(position).getGuid() != null && (m_MultiAdapter.getItem(position).getCategory() == CATEGORY_MEMO || m_MultiAdapter.getItem(position).getCategory() == CATEGORY_DIARY) )
		    	{
	    			Intent intent = new Intent(MemoActivity.this, ViewerActivity.class);
					intent.putExtra("PGUID", m_MultiAdapter.getItem(position).getPGUID());
					intent.putExtra("GUID", m_MultiAdapter.getItem(position).getGuid());
					intent.putExtra("TITLE", m_memo_tab_btn_title[m_memo_tab_btn_position]);
					intent.putExtra("TYPE", 0);
					intent.putExtra("SORT", mSort);
					if(m_MultiAdapter.getItem(position).getCategory() == CATEGORY_DIARY)
					{
						intent.putExtra("MEMO_DIARY", true);
					}
					startActivityForResult(intent, RESULT_VIEWER);
		    	}						

	    	}
		}
    };
    
    private AdapterView.OnItemLongClickListener OnItemlongClicklistner = new AdapterView.OnItemLongClickListener() 
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) 
		{
			if(m_MultiAdapter.getLevel_select_layout_visible_state())
			{
				m_MultiAdapter.setLevelSelectLayoutVisible(-1, false);
			}
			if(m_MultiAdapter.getStatus_select_layout_visible_state())
			{
				m_MultiAdapter.setStatusSelectLayoutVisible(-1, false);
			}
			m_MultiAdapter.notifyDataSetChanged();
			// Stored for doSelectedFunc, whose single-item branches act on this row.
			m_ListItemPosition = position;
	    	if(CalculUtils.isSelectMode) // select mode - long click selects all items above or below
	    	{
	    		final String[] dialogStr = getResources().getStringArray(R.array.list_select_kind);
	    		AlertDialog.Builder ab = new AlertDialog.Builder(MemoActivity.this);
	    		ab.setTitle(getString(R.string.st_setting_viewer_select_dialog_title));
	    		ab.setCancelable(true);
	    		ab.setItems(dialogStr,
	    				new DialogInterface.OnClickListener() 
	    		{
	    			@Override
	    			public void onClick(DialogInterface dialog, int item)
	    			{
		    			switch (item) 
		    			{
						// Entry 0 checks rows 0 through the pressed row, and any other entry
						// checks from the pressed row to the end. The count only grows for rows
						// not already checked, e.g. with 5 rows and row 1 checked, choosing 0 at
						// row 2 checks rows 0 and 2 and the count goes from 1 to 3.
						case 0:
							for(int i = 0; i <= m_ListItemPosition; i++)
							{
								if(m_MultiAdapter.getItem(i).getGuid() != null || m_MultiAdapter.getItem(i).getTitle() != null)
								{
									if(!m_MultiAdapter.getItem(i).getisdeleteChecked())
			    	    				m_MultiAdapter.setCheckedCount(true);
									m_MultiAdapter.getItem(i).setisdeleteChecked(true);
								}
							}
							break;
						default:
							for(int i = m_ListItemPosition; i < m_MultiAdapter.getCount(); i++)
							{
								if(m_MultiAdapter.getItem(i).getGuid() != null || m_MultiAdapter.getItem(i).getTitle() != null)
								{
									if(!m_MultiAdapter.getItem(i).getisdeleteChecked())
			    	    				m_MultiAdapter.setCheckedCount(true);
									m_MultiAdapter.getItem(i).setisdeleteChecked(true);
								}
							}
							break;
						}
		    			
		    			m_MultiAdapter.notifyDataSetChanged();
		    			// The header box is recomputed as it is for single clicks.
		    			if(m_MultiAdapter.getCount() == m_MultiAdapter.getCheckedCount())
						{
							m_DeleteModeCheckAll = true;
							m_delete_all_check_img.setImageResource(R.drawable.check_box);
						}
						else
						{
							m_DeleteModeCheckAll = false;
							m_delete_all_check_img.setImageResource(R.drawable.uncheck_box);
						}
		    		}
	    		});
	    		AlertDialog alert = ab.create();
	    		alert.show();
	    	}
	    	else // not select mode
	    	{
	    		// Voice/video rows get no menu; the long press goes straight to a single-row
	    		// delete with confirmation.
	    		if(m_memo_tab_btn_position == 0) // voice/video tab: delete only
	    		{
	    			doSelectedFunc(DO_FUNC_DELETE, false);
	    		}
	    		else
	    		{
	    			// Rows without a GUID get no menu.
	    			if(m_MultiAdapter.getItem(position).getGuid() != null)
	    			{
	    				final String[] dialogStr = getResources().getStringArray(R.array.list_menu_memo2);
	    				AlertDialog.Builder ab = new AlertDialog.Builder(MemoActivity.this);
	    				ab.setTitle(m_MultiAdapter.getItem(position).getTitle());
	    				ab.setCancelable(true);
	    				ab.setItems(dialogStr,
	    					new DialogInterface.OnClickListener() {
	    						@Override
	    						public void onClick(DialogInterface dialog, int item) 
	    						{
		    						// Menu entries map by index to delete, edit, convert to plan,
		    						// set today and change category.
		    						switch (item) 
		    						{
									case 0:
										doSelectedFunc(DO_FUNC_DELETE, false);
										break;
									case 1:
										doSelectedFunc(DO_FUNC_EDIT, false);
										break;
									case 2:
										doSelectedFunc(DO_FUNC_CONVERT_TO_PLAN, false);
										break;
									case 3:
										doSelectedFunc(DO_FUNC_SET_TODAY, false);
										break;
									case 4:
										doSelectedFunc(DO_FUNC_CHANGE_MEMO_GROUP, false);
										break;
									default:
										break;
									}
		    					}
	    				});
	    				AlertDialog alert = ab.create();
	    				alert.show();
	    			}
	    		}
	    	}
			return true;
		}
    };
    
    /**
     * Handles the status and level cells inside list rows: a tap on a cell opens its picker, and a
     * tap on a choice writes it to the Activity row and reloads. Each view's tag holds its row
     * position. It returns true for every event, so these views get no further touch handling.
     */
    private View.OnTouchListener ListItemTouchListener = new View.OnTouchListener() 
    {
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			
			switch (event.getAction())
	    	{
	    	// On press, choice cells turn grey 0xFFB4B4B4 as feedback; release and cancel clear
	    	// it.
	    	case MotionEvent.ACTION_DOWN:
	    	{
	    		switch (v.getId()) 
				{
				case R.id.listItem_status_layout:
					break;
				case R.id.listItem_level_layout:
					break;
				case R.id.listItem_status_select_plan:
				case R.id.listItem_status_select_processing:
				case R.id.listItem_status_select_complete:
				case R.id.listItem_status_select_cancel:
				case R.id.listItem_status_select_notuse:
				case R.id.listItem_level_select_A:
				case R.id.listItem_level_select_B:
				case R.id.listItem_level_select_C:
				case R.id.listItem_level_select_D:
				case R.id.listItem_level_select_notuse:
				{
					v.setBackgroundColor(0xFFB4B4B4);
				}
					break;
				}
	    	}
				break;
			case MotionEvent.ACTION_UP:
			{
				v.playSoundEffect(SoundEffectConstants.CLICK);
				switch (v.getId()) 
				{
				case R.id.listItem_status_layout:
					// Pickers do not open in select mode. If the other picker is open, this tap
					// only closes it, so the two are not open together.
					if(!CalculUtils.isSelectMode)
					{
						if(m_MultiAdapter.getLevel_select_layout_visible_state())
						{
							m_MultiAdapter.setLevelSelectLayoutVisible(-1, false);
						}
						else
						{
							// The tag holds the row position. Tapping the same cell again flips
							// the picker closed.
							int position = (Integer) v.getTag();
							m_MultiAdapter.setStatusSelectLayoutVisible(position, !m_MultiAdapter.getStatus_select_layout_visible_state());
						}
						m_MultiAdapter.notifyDataSetChanged();
					}
					break;
				case R.id.listItem_level_layout:
					if(!CalculUtils.isSelectMode)
					{
						if(m_MultiAdapter.getStatus_select_layout_visible_state())
						{
							m_MultiAdapter.setStatusSelectLayoutVisible(-1, false);
						}
						else
						{
							int position = (Integer) v.getTag();
							m_MultiAdapter.setLevelSelectLayoutVisible(position, !m_MultiAdapter.getLevel_select_layout_visible_state());
						}
						m_MultiAdapter.notifyDataSetChanged();
					}
					break;
				case R.id.listItem_status_select_plan:
				case R.id.listItem_status_select_processing:
				case R.id.listItem_status_select_complete:
				case R.id.listItem_status_select_cancel:
				case R.id.listItem_status_select_notuse:
				{
					v.setBackgroundDrawable(null);
					int position = (Integer) v.getTag();
					m_MultiAdapter.setStatusSelectLayoutVisible(position, false);
					
					// not used is 100, which has no STATUS_ constant
					int status;
					// Maps the tapped choice to a status value. The row gets it with a new
					// ModifyTime, and updateList re-queries, which also reapplies the status
					// filter saved by setList.
					if(v.getId() == R.id.listItem_status_select_plan)
						status = STATUS_PLAN;
					else if(v.getId() == R.id.listItem_status_select_processing)
						status = STATUS_PROCESSING;
					else if(v.getId() == R.id.listItem_status_select_complete)
						status = STATUS_DONE;
					else if(v.getId() == R.id.listItem_status_select_cancel)
						status = STATUS_CANCEL;
					else
						status = 100;
					
					ContentValues contentValues = new ContentValues();
					contentValues.put("Status", status);
					contentValues.put("ModifyTime", System.currentTimeMillis());
					
					DBAdapter Dbadapter = new DBAdapter(MemoActivity.this, DBAdapter.m_PlannerDB);
		    		Dbadapter.open();
		    		String selection = "GUIDKey= ? ";
					Dbadapter.update("Activity", contentValues, selection, m_MultiAdapter.getItem(position).getGuid());
					Dbadapter.close();
					
					updateList();
				}
					break;
				case R.id.listItem_level_select_A:	
				case R.id.listItem_level_select_B:	
				case R.id.listItem_level_select_C:	
				case R.id.listItem_level_select_D:	
				case R.id.listItem_level_select_notuse:
				{
					v.setBackgroundDrawable(null);
					int position = (Integer) v.getTag();
					m_MultiAdapter.setLevelSelectLayoutVisible(position, false);
					
					// A 1, B 2, C 3, D 4, not used 100
					int level;
					if(v.getId() == R.id.listItem_level_select_A)
						level = 1;
					else if(v.getId() == R.id.listItem_level_select_B)
						level = 2;
					else if(v.getId() == R.id.listItem_level_select_C)
						level = 3;
					else if(v.getId() == R.id.listItem_level_select_D)
						level = 4;
					else
						level = 100;
					
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(System.currentTimeMillis());
					
					ContentValues contentValues = new ContentValues();
					// Under the Level ASC sort, 100 puts rows without a level after A to D.
					contentValues.put("Level", level);
					contentValues.put("ModifyTime", cal.getTimeInMillis());
					
					DBAdapter Dbadapter = new DBAdapter(MemoActivity.this, DBAdapter.m_PlannerDB);
		    		Dbadapter.open();
		    		String selection = "GUIDKey= ? ";
					Dbadapter.update("Activity", contentValues, selection, m_MultiAdapter.getItem(position).getGuid());
					Dbadapter.close();
					
					updateList();
					
				}
					break;
				}
			}
				break;
	    	case MotionEvent.ACTION_CANCEL:
			{
				switch (v.getId()) 
				{
				case R.id.listItem_status_select_plan:
				case R.id.listItem_status_select_processing:
				case R.id.listItem_status_select_complete:
				case R.id.listItem_status_select_cancel:
				case R.id.listItem_status_select_notuse:
				case R.id.listItem_level_select_A:	
				case R.id.listItem_level_select_B:	
				case R.id.listItem_level_select_C:	
				case R.id.listItem_level_select_D:	
				case R.id.listItem_level_select_notuse:
					v.setBackgroundDrawable(null);
					break;
				default:
					break;
				}
			}
				break;
	    	}
			// Every event is consumed, including ACTION_MOVE, which has no case here.
			return true;
		}
    };
  
    //#################################################################################
    //		HANDLER HANDLER HANDLER
    //#################################################################################
	private void handleMessage(Message msg) 
	{
		// Each case dismisses the progress dialog, which has no effect when the dialog is not
		// showing, then reports with a toast or refreshes the screen.
		switch (msg.what) 
		{
			case mh_delete:
			case mh_set_today_activity:
				m_ProgressDialog.dismiss();
				if(msg.what == mh_delete)
					Toast.makeText(this, getString(R.string.st_toast_delete), Toast.LENGTH_SHORT).show();
				if(msg.what == mh_set_today_activity)
					Toast.makeText(this, getString(R.string.st_toast_use), Toast.LENGTH_SHORT).show();
				updateList();
			 	break;
			case mh_delete_multi_with_checkbox:
			case mh_set_today_activity_multi:
				m_ProgressDialog.dismiss();
				if(msg.what == mh_delete_multi_with_checkbox)
					Toast.makeText(this, getString(R.string.st_toast_delete), Toast.LENGTH_SHORT).show();
				else if(msg.what == mh_set_today_activity_multi)
					Toast.makeText(this, getString(R.string.st_toast_use), Toast.LENGTH_SHORT).show();
				// Bulk results also leave select mode and uncheck every row before reloading.
				CalculUtils.isSelectMode = false;
				m_DeleteModeCheckAll = false;
				m_left_btn_img.setBackgroundResource(R.drawable.button_menu_home);
				m_right_btn.setVisibility(View.VISIBLE);
				m_top_sort_btn.setVisibility(View.VISIBLE);
				m_delete_all_check_img.setImageResource(R.drawable.uncheck_box);
				m_delete_all_check_Layout.setVisibility(View.GONE);
				m_MultiAdapter.setSelectedMode(CalculUtils.isSelectMode);
				m_MultiAdapter.initCheckedCount(0);
				for(int i = 0; i < m_MultiAdapter.getCount(); i++)
					m_MultiAdapter.getItem(i).setisdeleteChecked(false);
				if(msg.what == mh_delete_multi_with_checkbox || msg.what == mh_set_today_activity_multi)
					updateList();
				else
					m_MultiAdapter.notifyDataSetChanged();
				break;
			case mh_memo_category_delete_ok:
				m_ProgressDialog.dismiss();
				
				Toast.makeText(this, getString(R.string.st_toast_delete), Toast.LENGTH_SHORT).show();
				
				// Rebuilding then OTHER clamps the selection when the selected index is past the
				// new last tab, so a deleted category at the end moves the focus to the new last
				// tab.
				setMemoTabButton();
				setMemoCategoryFocusPosition(m_memo_tab_btn_position, -1, SET_POSITION_TYPE_OTHER);
				updateList();
			 	break;
			case mh_no_data:
				m_ProgressDialog.dismiss();
				Toast.makeText(this, getString(R.string.st_toast_noitem), Toast.LENGTH_SHORT).show();
			 	break;
			case mh_no_item_selected:
				m_ProgressDialog.dismiss();
				Toast.makeText(this, getString(R.string.st_toast_select_noitem), Toast.LENGTH_SHORT).show();
			 	break;
			case mh_file_err:
				m_ProgressDialog.dismiss();
				Toast.makeText(this, getString(R.string.st_toast_error_file), Toast.LENGTH_SHORT).show();
				break;
			case mh_file_size_too_big_err:
				m_ProgressDialog.dismiss();
				Toast.makeText(this, getString(R.string.st_toast_error_file_size_too_big), Toast.LENGTH_SHORT).show();
				break;
			case mh_join_project:
				m_ProgressDialog.dismiss();
				
				Toast.makeText(this, getString(R.string.st_toast_complete_activity_group), Toast.LENGTH_SHORT).show();
				
				// The same select-mode reset as the bulk cases, followed by a reload.
				CalculUtils.isSelectMode = false;
				m_DeleteModeCheckAll = false;
				m_left_btn_img.setBackgroundResource(R.drawable.button_menu_home);
				m_right_btn.setVisibility(View.VISIBLE);
				m_top_sort_btn.setVisibility(View.VISIBLE);
				m_delete_all_check_img.setImageResource(R.drawable.uncheck_box);
				m_delete_all_check_Layout.setVisibility(View.GONE);
				m_MultiAdapter.setSelectedMode(CalculUtils.isSelectMode);
				m_MultiAdapter.initCheckedCount(0);
				for(int i = 0; i < m_MultiAdapter.getCount(); i++)
					m_MultiAdapter.getItem(i).setisdeleteChecked(false);
				
				updateList();
				break;
			case mh_uncheck_list_item:
				m_ProgressDialog.dismiss();
				// Leaves select mode without re-querying; only the rows are redrawn.
				CalculUtils.isSelectMode = false;
				m_DeleteModeCheckAll = false;
				m_left_btn_img.setBackgroundResource(R.drawable.button_menu_home);
				m_right_btn.setVisibility(View.VISIBLE);
				m_top_sort_btn.setVisibility(View.VISIBLE);
				m_delete_all_check_img.setImageResource(R.drawable.uncheck_box);
				m_delete_all_check_Layout.setVisibility(View.GONE);
				m_MultiAdapter.setSelectedMode(CalculUtils.isSelectMode);
				m_MultiAdapter.initCheckedCount(0);
				for(int i = 0; i < m_MultiAdapter.getCount(); i++)
					m_MultiAdapter.getItem(i).setisdeleteChecked(false);
				m_MultiAdapter.notifyDataSetChanged();
				break;
			// The first build happens here, in a fixed order: show the strip, build the tabs,
			// resolve the start tab (prevPosition may be -1 or a restored index), then build the
			// list, since setList reads the tab arrays and the position.
			case mh_first_loading:
				m_ProgressDialog.dismiss();
				runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						m_memo_tab_layout.setVisibility(View.VISIBLE);
						setMemoTabButton();
						
						setMemoCategoryFocusPosition(m_memo_tab_btn_position, -1, SET_POSITION_TYPE_OTHER);
						
						setList();
						m_memo_tab_scroll_layout.post(new Runnable() 
						{
					        @Override
					        public void run() 
					        {
					        	int x = 0;
					        	// Scrolls only when the selected tab would end past the screen
					        	// edge. At density 2 on a 720 px screen, tab 2 ends at 720 and
					        	// stays at x 0, while tab 3 ends at 960 and scrolls to 720. The
					        	// loading toast is cancelled here, after the first layout.
					        	if((m_memo_tab_btn_position+1)*(int)(mDensity*MEMO_TAB_WIDTH) > mScreen.getWidth())	
					        		x = m_memo_tab_btn_position*(int)(mDensity*MEMO_TAB_WIDTH);
					        	m_memo_tab_scroll_layout.smoothScrollTo(x, 0); 
					        	if(m_Loading != null)
				        	    	m_Loading.cancel();
					        }
						});
		        	}
				});
				break;
			default:
				break;
		}
		// Drops any queued copies of the same message, so repeated sends that arrive before
		// handling are acted on once.
		if(mHandler != null)
			mHandler.removeMessages(msg.what);
	}
}

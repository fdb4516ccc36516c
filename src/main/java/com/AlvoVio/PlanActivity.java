package com.AlvoVio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.AlvoVio.CustomPicker.CustomDatePickerDialog;
import com.AlvoVio.CustomViewPager.CustomViewPager;
import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.ListAdapter.AlvoVioMultiAdapter;
import com.AlvoVio.PagerAdapter.PlanPagerAdapter;
import com.AlvoVio.Register.RegisterActivity;
import com.AlvoVio.Register.RegisterSimple;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FunctionUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * Plans by day, week or month, as a list or a table, one period per pager page. The mode lives in
 * CalculUtils.MODE_DAY and MODE_VIEW and the shown date in CalculUtils' focus calendar; the views
 * report back through the handler. Only a viewer result carrying MOVEPROJECT is handed back as
 * RESULT_OK.
 */
public class PlanActivity extends G9Activity 
{
	/**
	 * Menu item ids. Group 0 holds the list-mode item, group 1 the select-mode actions.
	 */
	private final int OPTION_MENU_SELECT = 0;
	private final int OPTION_MENU_DELETE = 1;
	private final int OPTION_MENU_CHANGE_DATE = 2;
	private final int OPTION_MENU_ACTIVITY_GROUP = 3;
	
	/**
	 * ORDER BY strings indexed by the default_sort_position setting: 0 time, 1 level, 2 status.
	 */
	private final String[] mSorts = { "StartDate ASC, Level ASC, Status ASC ",
									  "Level ASC, StartDate ASC, Status ASC ",
									  "Status ASC, StartDate ASC, Level ASC " };
	
	/**
	 * The action of each row of list_menu_activity and list_menu_activity_no_group. Row 5 leaves the
	 * project; for a plan without one it joins a project instead.
	 */
	private final int[] mListMenuFunc = { DO_FUNC_EDIT, DO_FUNC_DELETE, DO_FUNC_CHANGE_DATE, DO_FUNC_ADD_RELATED_PLAN,
										  DO_FUNC_DELETE_TIME, DO_FUNC_DISABLE_PROJECT, DO_FUNC_PLAN, DO_FUNC_ANNIVERSARY, DO_FUNC_HOLIDAY };

	private FrameLayout		m_left_btn;
	private ImageView		m_left_btn_img;
	private FrameLayout		m_right_btn;
	private FrameLayout		m_top_sort_btn;
	private View			m_mode_bar;
	private Button[]		m_mode_btn = new Button[3];
	private Button			m_view_btn;
	private CustomViewPager	m_ViewPager;
	private PlanPagerAdapter m_PagerAdapter;
	
	private FunctionUtils 	m_FuncUtils = null;
	private ProgressDialog	m_ProgressDialog;
	private int				mSort_selected_positon = 0;
	private int 			m_ListItemPosition = 0;
	/**
	 * Whether the new project asked for by mh_activity_group_new takes the checked rows or the long-clicked one.
	 */
	private boolean			m_GroupMultiple = false;
	/**
	 * The table page whose focus was last shown, or -1 after the pages were built again.
	 */
	private int				m_FocusedPosition = -1;
	
    ResultHandler mHandler = new ResultHandler(this);

	/**
	 * Holds the activity only weakly, so a queued message does not keep a destroyed activity in
	 * memory.
	 */
	static class ResultHandler extends Handler
	{
		private final WeakReference<PlanActivity> mActivity;
	
		ResultHandler(PlanActivity activity)
		{
			mActivity = new WeakReference<PlanActivity>(activity);			
		}

		@Override
		public void handleMessage(Message msg)
		{
			PlanActivity activity = mActivity.get();
			if (activity != null)
			{
				activity.handleMessage(msg);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_activity);
		
		m_FuncUtils = new FunctionUtils(this, 1, mHandler);
		m_ProgressDialog = new ProgressDialog(this);
		m_ProgressDialog.setIndeterminate(true);
		m_ProgressDialog.setCancelable(false);
		m_FuncUtils.setDialogProgress(m_ProgressDialog);
		
		readSetting();
		initView();
		m_PagerAdapter = new PlanPagerAdapter(this, mHandler, mSorts[mSort_selected_positon]);
		setPager();
	}
	
	/**
	 * A widget reopens this screen with CLEAR_TOP|SINGLE_TOP after writing the mode settings and
	 * the focus date, so they are read again here.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		if(CalculUtils.isSelectMode)
			setSelectMode(false);
		readSetting();
		m_PagerAdapter.setSortType(mSorts[mSort_selected_positon]);
		setModeButtons();
		setPager();
	}
	
	/**
	 * Settings written by the main menu or a widget win over the statics. A sort position other
	 * than 1 or 2 sorts by time, as in the widgets.
	 */
	private void readSetting()
	{
		if(G9_FileManager.getSettingFile("Plan_Mode_Day") != null)
			CalculUtils.MODE_DAY = Integer.parseInt(G9_FileManager.getSettingFile("Plan_Mode_Day"));
		if(G9_FileManager.getSettingFile("Plan_Mode_View") != null)
			CalculUtils.MODE_VIEW = Integer.parseInt(G9_FileManager.getSettingFile("Plan_Mode_View"));
		String sort = G9_FileManager.getSettingFile("default_sort_position");
		mSort_selected_positon = (sort != null && (sort.equals("1") || sort.equals("2"))) ? Integer.parseInt(sort) : 0;
	}
	
	private void initView()
	{
		m_left_btn = (FrameLayout)findViewById(R.id.top_left_btn);
		m_left_btn_img = (ImageView)findViewById(R.id.top_left_btn_img);
		m_left_btn_img.setBackgroundResource(R.drawable.button_menu_home);
		
		m_right_btn = (FrameLayout)findViewById(R.id.top_right_btn);
		((ImageView)findViewById(R.id.top_right_btn_img)).setBackgroundResource(R.drawable.button_add);
		
		m_top_sort_btn = (FrameLayout)findViewById(R.id.top_sort_btn);
		((TextView)findViewById(R.id.top_title_text)).setText(getString(R.string.plan));
		
		m_FuncUtils.setBackgroundOfListNViewer((ImageView)findViewById(R.id.bg_img), findViewById(R.id.bg_cover), true);
		
		m_mode_bar = findViewById(R.id.plan_mode_bar);
		m_mode_btn[0] = (Button)findViewById(R.id.plan_day_btn);
		m_mode_btn[1] = (Button)findViewById(R.id.plan_week_btn);
		m_mode_btn[2] = (Button)findViewById(R.id.plan_month_btn);
		m_view_btn = (Button)findViewById(R.id.plan_view_btn);
		m_ViewPager = (CustomViewPager)findViewById(R.id.ViewPager);
		
		m_left_btn.setOnClickListener(ClickListner);
		m_right_btn.setOnClickListener(ClickListner);
		m_top_sort_btn.setOnClickListener(ClickListner);
		for(int i = 0; i < m_mode_btn.length; i++)
			m_mode_btn[i].setOnClickListener(ClickListner);
		m_view_btn.setOnClickListener(ClickListner);
		findViewById(R.id.plan_today_btn).setOnClickListener(ClickListner);
		
		setModeButtons();
	}
	
	/**
	 * The button of the shown period is highlighted; the view button offers the other view mode.
	 */
	private void setModeButtons()
	{
		for(int i = 0; i < m_mode_btn.length; i++)
		{
			m_mode_btn[i].setBackgroundResource(i == CalculUtils.MODE_DAY ? R.drawable.tab_button_select_bg : R.drawable.tab_button_bg);
			m_mode_btn[i].setTextColor(i == CalculUtils.MODE_DAY ? Color.BLACK : Color.WHITE);
		}
		m_view_btn.setText(getResources().getStringArray(R.array.view_mode)[CalculUtils.MODE_VIEW == CalculUtils.MODE_LIST ? 1 : 0]);
	}
	
	/**
	 * Switches the period or the view mode and keeps it for the next start and the widgets.
	 */
	private void setMode(int modeDay, int modeView)
	{
		CalculUtils.MODE_DAY = modeDay;
		CalculUtils.MODE_VIEW = modeView;
		G9_FileManager.setSettingFile("Plan_Mode_Day", String.valueOf(modeDay));
		G9_FileManager.setSettingFile("Plan_Mode_View", String.valueOf(modeView));
		setModeButtons();
		setPager();
	}
	
	/**
	 * Page index of the focus date in the current mode. The cal2index functions may rewrite the
	 * Calendar they get, so they get a copy.
	 */
	private int getFocusIndex()
	{
		Calendar focus = (Calendar)CalculUtils.getCALENDAR_FOCUS().clone();
		if(CalculUtils.MODE_DAY == CalculUtils.MODE_DAILY)
			return CalculUtils.cal2index(focus);
		else if(CalculUtils.MODE_DAY == CalculUtils.MODE_WEEKLY)
			return CalculUtils.cal2indexWeek(focus);
		else
			return CalculUtils.cal2indexMonth(focus);
	}
	
	/**
	 * Builds every page again, for the current mode and sort, at the focus date. Setting the
	 * adapter anew destroys the old pages through it.
	 */
	private void setPager()
	{
		m_FocusedPosition = -1;
		m_PagerAdapter.clearView();
		m_ViewPager.setAdapter(m_PagerAdapter);
		m_ViewPager.setCurrentItem(getFocusIndex(), false);
	}
	
	/**
	 * The page built for a position, found by the position tag PlanPagerAdapter puts on it, or
	 * null when it is not built.
	 */
	private View getPageView(int position)
	{
		for(int i = 0; i < m_ViewPager.getChildCount(); i++)
		{
			View view = m_ViewPager.getChildAt(i);
			if(Integer.valueOf(position).equals(view.getTag(R.id.TAG_POSITION)))
				return view;
		}
		return null;
	}
	
	/**
	 * The adapter of the shown list page; child 3 of a listview_plan page is its ListView. Null in
	 * table mode.
	 */
	private AlvoVioMultiAdapter getListAdapter()
	{
		View page = getPageView(m_ViewPager.getCurrentItem());
		if(CalculUtils.MODE_VIEW != CalculUtils.MODE_LIST || page == null)
			return null;
		return (AlvoVioMultiAdapter)((ListView)((ViewGroup)page).getChildAt(3)).getAdapter();
	}
	
	/**
	 * Select mode works on the shown list page only, so paging is locked while it lasts. Child 1
	 * of the page is the select-all bar.
	 */
	private void setSelectMode(boolean on)
	{
		CalculUtils.isSelectMode = on;
		m_left_btn_img.setBackgroundResource(on ? R.drawable.button_prev : R.drawable.button_menu_home);
		m_right_btn.setVisibility(on ? View.INVISIBLE : View.VISIBLE);
		m_top_sort_btn.setVisibility(on ? View.INVISIBLE : View.VISIBLE);
		m_mode_bar.setVisibility(on ? View.GONE : View.VISIBLE);
		m_ViewPager.setPagingEnabled(!on);
		
		AlvoVioMultiAdapter adapter = getListAdapter();
		if(adapter != null)
		{
			ViewGroup deleteAllLayout = (ViewGroup)((ViewGroup)getPageView(m_ViewPager.getCurrentItem())).getChildAt(1);
			deleteAllLayout.setVisibility(on ? View.VISIBLE : View.GONE);
			((ImageView)deleteAllLayout.getChildAt(2)).setImageResource(R.drawable.uncheck_box);
			adapter.setSelectedMode(on);
			adapter.initCheckedCount(0);
			for(int i = 0; i < adapter.getCount(); i++)
				adapter.getItem(i).setisdeleteChecked(false);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		// A drag still open in the day or week table is saved before the screen goes away.
		if(CalculUtils.MODE_VIEW == CalculUtils.MODE_TABLE && CalculUtils.DragAndDropMode)
			m_PagerAdapter.onPause(m_ViewPager.getCurrentItem());
	}
	
	/**
	 * isSelectMode is static, so it is reset here; otherwise the next list would open in select
	 * mode.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		CalculUtils.isSelectMode = false;
		CalculUtils.DragAndDropMode = false;
	}
	
	/**
	 * The viewer's MOVEPROJECT is handed back to the main menu, which opens that project. Every
	 * other change reloads the pages.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode != RESULT_OK)
			return;
		switch (requestCode) 
		{
		case RESULT_VIEWER:
			if(data != null && data.getStringExtra("MOVEPROJECT") != null)
			{
				setResult(RESULT_OK, data);
				finish();
				break;
			}
			// Any other viewer result reloads like the editors' results.
		case RESULT_ADD_PLAN:
		case RESULT_EDIT:
		case RESULT_RELATION:
		case RESULT_CHANGE_DATE:
			if(CalculUtils.isSelectMode)
				setSelectMode(false);
			setPager();
			break;
		case RESULT_ACTIVITY_GROUP_NEW:
			if(data != null && getListAdapter() != null)
				m_FuncUtils.setActivityGroup(data.getStringExtra("P_GUID"), false, getListAdapter(), m_ListItemPosition, m_GroupMultiple);
			break;
		default:
			break;
		}
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		menu.add(0, OPTION_MENU_SELECT, 0, getString(R.string.st_option_menu_select)).setIcon(R.drawable.menu_icon_select);
		menu.add(1, OPTION_MENU_DELETE, 0, getString(R.string.st_option_menu_delete)).setIcon(R.drawable.menu_icon_delete);
		menu.add(1, OPTION_MENU_CHANGE_DATE, 0, getString(R.string.st_option_menu_changedate)).setIcon(R.drawable.menu_icon_editdate);
		menu.add(1, OPTION_MENU_ACTIVITY_GROUP, 0, getString(R.string.st_option_menu_activity_group)).setIcon(R.drawable.menu_icon_activity_group);
		return super.onCreateOptionsMenu(menu);
	}
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
		menu.setGroupVisible(0, !CalculUtils.isSelectMode && CalculUtils.MODE_VIEW == CalculUtils.MODE_LIST);
		menu.setGroupVisible(1, CalculUtils.isSelectMode);
    	return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			case OPTION_MENU_SELECT:
				// Select mode is refused on an empty list.
				if(getListAdapter() == null || getListAdapter().getCount() == 0)
					Toast.makeText(this, getString(R.string.st_toast_noitem), Toast.LENGTH_SHORT).show();
				else
					setSelectMode(true);
				break;
			case OPTION_MENU_DELETE:
				doSelectedFunc(DO_FUNC_DELETE, true);
				break;
			case OPTION_MENU_CHANGE_DATE:
				doSelectedFunc(DO_FUNC_CHANGE_DATE, true);
				break;
			case OPTION_MENU_ACTIVITY_GROUP:
				doSelectedFunc(DO_FUNC_ENABLE_PROJECT, true);
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)  
    {
    	// In select mode Back only leaves select mode.
    	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && CalculUtils.isSelectMode)
    	{
    		setSelectMode(false);
    		return true;
    	}
        return super.dispatchKeyEvent(event);
    }
	
	/**
	 * doFunc is one of the DO_FUNC_ codes. With multiple set, it applies to every checked row of
	 * the shown list; otherwise to m_ListItemPosition, which the long click sets.
	 */
	private void doSelectedFunc(int doFunc, final boolean multiple)
	{
		final AlvoVioMultiAdapter adapter = getListAdapter();
		if(adapter == null)
			return;
		if(multiple && adapter.getCheckedCount() == 0)
		{
			Toast.makeText(this, getString(R.string.st_toast_select_noitem), Toast.LENGTH_SHORT).show();
			return;
		}
		String guid = multiple ? null : adapter.getItem(m_ListItemPosition).getGuid();
		
		switch (doFunc) 
		{
		case DO_FUNC_EDIT:
		case DO_FUNC_ADD_RELATED_PLAN:
		{
			Intent intent = new Intent(PlanActivity.this, RegisterActivity.class);
			intent.putExtra("GUID", guid);
			intent.putExtra("STARTMODE", 1);
			intent.putExtra("TITLE", getString(R.string.plan));
			intent.putExtra("TYPE", 1);
			if(doFunc == DO_FUNC_ADD_RELATED_PLAN)
			{
				intent.putExtra("RELATION", true);
				if(!TextUtils.isEmpty(adapter.getItem(m_ListItemPosition).getPGUID()))
					intent.putExtra("PGUID", adapter.getItem(m_ListItemPosition).getPGUID());
			}
			startActivityForResult(intent, doFunc == DO_FUNC_EDIT ? RESULT_EDIT : RESULT_RELATION);
		}
			break;
		case DO_FUNC_DELETE:
		{
			AlertDialog.Builder ab = new AlertDialog.Builder(PlanActivity.this);
			ab.setTitle(getString(R.string.delete));
			ab.setMessage(getString(R.string.st_dialog_delete));
			ab.setPositiveButton(getString(R.string.st_yes), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
		        	DBAdapter tmpAdapter = new DBAdapter(PlanActivity.this, DBAdapter.m_PlannerDB);
		        	tmpAdapter.open();
		        	if(multiple)
		        		m_FuncUtils.deleteListItems(tmpAdapter, adapter);
		        	else
		        		m_FuncUtils.deleteListItem(tmpAdapter, adapter, m_ListItemPosition);
		        	tmpAdapter.close();
		        	m_FuncUtils.WidgetUpdate();
		        	mHandler.sendEmptyMessage(multiple ? mh_delete_multi_with_checkbox : mh_delete);
				}
			});
			ab.setNegativeButton(getString(R.string.st_no), null);
			ab.create().show();
		}
			break;
		case DO_FUNC_CHANGE_DATE:
		{
			// ChangeDate gives no Intent for a mix of rows and a project.
			Intent intent = m_FuncUtils.ChangeDate(adapter, multiple, m_ListItemPosition);
			if(intent != null)
				startActivityForResult(intent, RESULT_CHANGE_DATE);
		}
			break;
		case DO_FUNC_DELETE_TIME:
		case DO_FUNC_PLAN:
		case DO_FUNC_ANNIVERSARY:
		case DO_FUNC_HOLIDAY:
		{
			DBAdapter tmpAdapter = new DBAdapter(PlanActivity.this, DBAdapter.m_PlannerDB);
        	tmpAdapter.open();
        	if(doFunc == DO_FUNC_DELETE_TIME)
        		m_FuncUtils.deleteSetTime(tmpAdapter, guid);
        	else if(doFunc == DO_FUNC_PLAN)
        		m_FuncUtils.makePlan(tmpAdapter, guid);
        	else if(doFunc == DO_FUNC_ANNIVERSARY)
        		m_FuncUtils.makeAnniversary(tmpAdapter, guid);
        	else
        		m_FuncUtils.makeHoliday(tmpAdapter, guid);
        	tmpAdapter.close();
        	m_FuncUtils.WidgetUpdate();
        	Toast.makeText(this, getString(R.string.st_toast_update), Toast.LENGTH_SHORT).show();
        	setPager();
		}
			break;
		case DO_FUNC_ENABLE_PROJECT:
			// Row 0 of its dialog comes back as mh_activity_group_new, the others as mh_join_project.
			m_FuncUtils.makeActivityGroup(multiple, adapter, m_ListItemPosition);
			break;
		case DO_FUNC_DISABLE_PROJECT:
			m_FuncUtils.setActivityGroup(null, true, adapter, m_ListItemPosition, false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The long-click menu of a list row. A plan in a project is offered to leave it, any other
	 * plan to join one.
	 */
	private void showListMenu(int position)
	{
		final AlvoVioMultiAdapter adapter = getListAdapter();
		if(adapter == null || CalculUtils.isSelectMode)
			return;
		m_ListItemPosition = position;
		final boolean isGrouped = !TextUtils.isEmpty(adapter.getItem(position).getPGUID());
		AlertDialog.Builder ab = new AlertDialog.Builder(PlanActivity.this);
		ab.setTitle(adapter.getItem(position).getTitle());
		ab.setItems(getResources().getStringArray(isGrouped ? R.array.list_menu_activity : R.array.list_menu_activity_no_group),
			new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int item) 
				{
					if(mListMenuFunc[item] == DO_FUNC_DISABLE_PROJECT && !isGrouped)
						doSelectedFunc(DO_FUNC_ENABLE_PROJECT, false);
					else
						doSelectedFunc(mListMenuFunc[item], false);
				}
			});
		ab.create().show();
	}
	
	/**
	 * Jumps to the picked date, keeping the focused time of day.
	 */
	private void showDatePicker()
	{
		Calendar focus = CalculUtils.getCALENDAR_FOCUS();
		final CustomDatePickerDialog.Builder customDatePickerDialog = new CustomDatePickerDialog.Builder(this);
		customDatePickerDialog.setDate(focus.get(Calendar.YEAR), focus.get(Calendar.MONTH), focus.get(Calendar.DAY_OF_MONTH),
									   focus.get(Calendar.HOUR_OF_DAY), focus.get(Calendar.MINUTE), focus.get(Calendar.SECOND))
			.setType(false)
			.setPositiveButton(getString(R.string.st_setting_dialog_set), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialoginterface, int i) 
				{
					dialoginterface.dismiss();
					CalculUtils.setCALENDAR_FOCUS(customDatePickerDialog.getCalendar().getTimeInMillis());
					setPager();
				}
			})
			.setNegativeButton(getString(R.string.st_setting_dialog_cancel), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialoginterface, int i) 
				{
					dialoginterface.dismiss();
				}
			});
		customDatePickerDialog.create().show();
	}
	
	private View.OnClickListener ClickListner = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			switch(v.getId()) 
			{
				case R.id.top_left_btn:
					if(CalculUtils.isSelectMode)
						setSelectMode(false);
					else
						finish();
					break;
				case R.id.top_right_btn:
				{
					// A new plan starts on the focus date; the day and week tables also give the
					// focused hour.
					Calendar focus = CalculUtils.getCALENDAR_FOCUS();
					Intent intent = new Intent(PlanActivity.this, RegisterActivity.class);
					intent.putExtra("STARTMODE", 0);
					intent.putExtra("TYPE", 1);
					intent.putExtra("TITLE", getString(R.string.plan));
					intent.putExtra("YEAR", focus.get(Calendar.YEAR));
					intent.putExtra("MONTH", focus.get(Calendar.MONTH));
					intent.putExtra("DATE", focus.get(Calendar.DATE));
					if(CalculUtils.MODE_VIEW == CalculUtils.MODE_TABLE && CalculUtils.MODE_DAY != CalculUtils.MODE_MONTHLY)
						intent.putExtra("TIME", focus.get(Calendar.HOUR_OF_DAY));
					startActivityForResult(intent, RESULT_ADD_PLAN);
				}
					break;
				case R.id.top_sort_btn:
				{
					AlertDialog.Builder ab = new AlertDialog.Builder(PlanActivity.this);
					ab.setTitle(getString(R.string.sort));
					ab.setSingleChoiceItems(getResources().getStringArray(R.array.sort), mSort_selected_positon, new DialogInterface.OnClickListener() 
					{
		  			    public void onClick(DialogInterface dialog, int item) 
		  			    {
		  			    	dialog.dismiss();
		  			    	mSort_selected_positon = item;
		  			    	G9_FileManager.setSettingFile("default_sort_position", String.valueOf(item));
		  			    	m_PagerAdapter.setSortType(mSorts[item]);
		  			    	setPager();
		  			    }
					});
					ab.create().show();
				}
					break;
				case R.id.plan_day_btn:
					setMode(CalculUtils.MODE_DAILY, CalculUtils.MODE_VIEW);
					break;
				case R.id.plan_week_btn:
					setMode(CalculUtils.MODE_WEEKLY, CalculUtils.MODE_VIEW);
					break;
				case R.id.plan_month_btn:
					setMode(CalculUtils.MODE_MONTHLY, CalculUtils.MODE_VIEW);
					break;
				case R.id.plan_view_btn:
					setMode(CalculUtils.MODE_DAY, CalculUtils.MODE_VIEW == CalculUtils.MODE_LIST ? CalculUtils.MODE_TABLE : CalculUtils.MODE_LIST);
					break;
				case R.id.plan_today_btn:
					CalculUtils.setCALENDAR_FOCUS(System.currentTimeMillis());
					setPager();
					break;
			}
		}
	};
	
    //#################################################################################
    //		HANDLER HANDLER HANDLER
    //#################################################################################
	private void handleMessage(Message msg) 
	{
		switch (msg.what) 
		{
			case mh_view_activity: // a view asks for the viewer
				startActivityForResult((Intent)msg.obj, RESULT_VIEWER);
				break;
			case mh_list_long_click: // list long click, position in arg1
				showListMenu(msg.arg1);
				break;
			case mh_date_picker: // date header tapped
				showDatePicker();
				break;
			case mh_anniversary_dialog: // anniversary line tapped, its entries in obj
			{
				AlertDialog.Builder ab = new AlertDialog.Builder(PlanActivity.this);
				ab.setTitle(getString(R.string.anniversary));
				ab.setMessage(TextUtils.join("\n", (String[])msg.obj));
				ab.setPositiveButton(getString(R.string.ok), null);
				ab.create().show();
			}
				break;
			case 4: // a drag was saved; the plan may now reach a neighbouring page
			case mh_data_updated: // a plan changed outside the shown period
				setPager();
				break;
			case mh_finish_update: // the pager settled on a page
			{
				// A page turn moves the focus by as many days, weeks or months, so the focused
				// weekday and hour stay.
				int position = m_ViewPager.getCurrentItem();
				int gap = position - getFocusIndex();
				if(CalculUtils.MODE_DAY == CalculUtils.MODE_DAILY)
					CalculUtils.getCALENDAR_FOCUS().add(Calendar.DATE, gap);
				else if(CalculUtils.MODE_DAY == CalculUtils.MODE_WEEKLY)
					CalculUtils.getCALENDAR_FOCUS().add(Calendar.DATE, gap * 7);
				else
					CalculUtils.getCALENDAR_FOCUS().add(Calendar.MONTH, gap);
				// Every layout of the pager ends in this message, and setFocus lays the page out
				// again, so a table page is focused once each time it comes into view.
				if(CalculUtils.MODE_VIEW == CalculUtils.MODE_TABLE && !CalculUtils.DragAndDropMode && position != m_FocusedPosition && getPageView(position) != null)
				{
					m_FocusedPosition = position;
					m_PagerAdapter.setFocus(position);
				}
			}
				break;
			case mh_activity_group_new: // new project for the rows, obj tells whether the checked ones
			{
				m_GroupMultiple = (Boolean)msg.obj;
				Intent intent = new Intent(PlanActivity.this, RegisterSimple.class);
				intent.putExtra("MODE", 5);
				startActivityForResult(intent, RESULT_ACTIVITY_GROUP_NEW);
			}
				break;
			case mh_join_project: // project joined or left
				m_ProgressDialog.dismiss();
				Toast.makeText(this, getString(R.string.st_toast_complete_activity_group), Toast.LENGTH_SHORT).show();
				if(CalculUtils.isSelectMode)
					setSelectMode(false);
				setPager();
				break;
			case mh_no_data: // no project to join
				Toast.makeText(this, getString(R.string.st_toast_noitem), Toast.LENGTH_SHORT).show();
				break;
			case mh_delete:
			case mh_delete_multi_with_checkbox:
				Toast.makeText(this, getString(R.string.st_toast_delete), Toast.LENGTH_SHORT).show();
				if(CalculUtils.isSelectMode)
					setSelectMode(false);
				setPager();
				break;
			default:
				break;
		}
	}
}

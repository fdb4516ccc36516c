package com.AlvoVio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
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
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FunctionUtils;
import com.AlvoVio.View.CreateViewCommonList;
import com.AlvoVio.Viewer.ViewerActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Projects (ActivityGroup rows) as folders, or the items of one project. The main menu starts it
 * plainly, or with MOVEPROJECT holding a project's GUID to open straight into that project.
 */
public class ProjectActivity extends G9Activity 
{
	/**
	 * Menu item ids. onOptionsItemSelected switches on them.
	 */
	private final int OPTION_MENU_SELECT = 0;
	private final int OPTION_MENU_DELETE = 1;
	private final int OPTION_MENU_CHANGE_DATE = 2;

	private FrameLayout		m_left_btn;
	private ImageView		m_left_btn_img;
	private FrameLayout		m_right_btn;
	private ImageView		m_right_btn_img;
	private TextView		m_top_title_text;
	private FrameLayout 	m_middle_layout;
	private TextView		m_empty;
	private LinearLayout	m_LLayout;
	private FrameLayout 	m_delete_all_check_Layout;
	private ImageView 		m_delete_all_check_img;
	private ListView		m_ListView;
	private CreateViewCommonList CreateView;
	private ArrayList<AlvoVioListItem> m_ArrayList_Item;
	
	private ImageView 		m_bg_img;
	private View 			m_bg_cover;
	
	private AlvoVioMultiAdapter	m_MultiAdapter = null;
	private ProgressDialog	m_ProgressDialog;
	private int 			m_ListItemPosition = 0;
	private boolean			m_DeleteModeCheckAll = false;
	private FunctionUtils 	m_FuncUtils = null;
	
	/**
	 * The open project, or null while the project list is shown.
	 */
	private String			m_ProjectGuid = null;
	private String			m_ProjectTitle = null;
	/**
	 * The project picked for copying, kept until RegisterSimple returns the copy's name.
	 */
	private String			m_CopyGuid = null;
	
	// Projects come newest first; a project's items in start order, as the viewer pages them.
	private String mSortProject = "ModifyTime DESC, Title ASC ";
	private String mSortItem    = "StartDate ASC ";
	
    // Message handler of this class.
    ResultHandler mHandler = new ResultHandler(this);

	/**
	 * Holds the activity only weakly, so a queued message does not keep a destroyed activity in
	 * memory.
	 */
	static class ResultHandler extends Handler
	{
		private final WeakReference<ProjectActivity> mActivity;
	
		ResultHandler(ProjectActivity activity)
		{
			mActivity = new WeakReference<ProjectActivity>(activity);			
		}

		@Override
		public void handleMessage(Message msg)
		{
			ProjectActivity activity = mActivity.get();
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
		setContentView(R.layout.project_activity);
		
		// Type 2 is passed on as TYPE to ChangedateActivity.
		m_FuncUtils = new FunctionUtils(this, 2, mHandler);
		
		initView();
		initProgressDialog();
		setList();
		
		// From a plan: the viewer's "move to project" hands the project's GUID on through the
		// main menu.
		String moveProject = getIntent().getStringExtra("MOVEPROJECT");
		if(savedInstanceState != null)
			moveProject = savedInstanceState.getString("m_ProjectGuid");
		if(moveProject != null)
			openProject(moveProject);
	}
	
	private void initView()
	{
		m_left_btn = (FrameLayout)findViewById(R.id.top_left_btn);
		m_left_btn_img = (ImageView)findViewById(R.id.top_left_btn_img);
		m_left_btn_img.setBackgroundResource(R.drawable.button_menu_home);
		
		m_right_btn = (FrameLayout)findViewById(R.id.top_right_btn);
		m_right_btn_img = (ImageView)findViewById(R.id.top_right_btn_img);
		m_right_btn_img.setBackgroundResource(R.drawable.button_add);
		
		m_top_title_text = (TextView)findViewById(R.id.top_title_text);
		m_middle_layout = (FrameLayout)findViewById(R.id.middle_layout);
		m_empty = (TextView)findViewById(R.id.empty);
		
		m_bg_img = (ImageView)findViewById(R.id.bg_img);
		m_bg_cover = (View)findViewById(R.id.bg_cover);
		m_FuncUtils.setBackgroundOfListNViewer(m_bg_img, m_bg_cover, true);
		
		m_left_btn.setOnClickListener(ClickListner);
		m_right_btn.setOnClickListener(ClickListner);
	}

	/**
	 * Builds the list layout and adapter once. Later refreshes go through updateList.
	 */
	private void setList()
	{	
		CreateView = new CreateViewCommonList(this, 2);
		m_ArrayList_Item = new ArrayList<AlvoVioListItem>();
		
		m_LLayout = CreateView.getLayout();
		// Child 0 is the select-all bar and its child 2 is the check image. Child 1 is the
		// ListView.
		m_delete_all_check_Layout = (FrameLayout)m_LLayout.getChildAt(0);
		m_delete_all_check_img = (ImageView)m_delete_all_check_Layout.getChildAt(2);
		
		m_ListView = (ListView)m_LLayout.getChildAt(1);
		m_middle_layout.addView(m_LLayout);
		
		m_MultiAdapter = new AlvoVioMultiAdapter(this, R.layout.list_item, m_ArrayList_Item, CalculUtils.isSelectMode, 2, null, false);
		m_ListView.setAdapter(m_MultiAdapter);
		
		m_delete_all_check_Layout.setOnClickListener(ClickListner);
		m_ListView.setOnItemClickListener(OnItemClickListner);
		m_ListView.setOnItemLongClickListener(OnItemlongClicklistner);
		
		updateList();
	}
	
	/**
	 * Reloads the project list, or the open project's items, into the existing adapter.
	 */
	private void updateList()
	{
		// The returned list is cloned, because CreateView refills its own list on every call.
		if(m_ProjectGuid == null)
		{
			m_ArrayList_Item = (ArrayList<AlvoVioListItem>) CreateView.setListView(null, null, mSortProject, false).clone();
			m_top_title_text.setText(getString(R.string.project));
		}
		else
		{
			String[] args = {m_ProjectGuid};
			m_ArrayList_Item = (ArrayList<AlvoVioListItem>) CreateView.setListView("PGUID= ? ", args, mSortItem, true).clone();
			m_top_title_text.setText(m_ProjectTitle);
		}
		
		m_MultiAdapter.setArrayListItem(m_ArrayList_Item, CalculUtils.isSelectMode);
		m_MultiAdapter.notifyDataSetChanged();
		
		if(m_ArrayList_Item.size() == 0)
			m_empty.setVisibility(View.VISIBLE);
		else
			m_empty.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the items of the project with this GUID. A project that no longer exists leads back to
	 * the project list.
	 */
	private void openProject(String guid)
	{
		m_ProjectGuid = null;
		DBAdapter Dbadapter = new DBAdapter(this, DBAdapter.m_PlannerDB);
		Dbadapter.open();
		Cursor cursor = Dbadapter.selectAllSimple("ActivityGroup", "GUIDKey= ? ", guid, null, null, null);
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				m_ProjectGuid = guid;
				m_ProjectTitle = cursor.getString(cursor.getColumnIndex("Title"));
			}
			cursor.close();
		}
		Dbadapter.close();
		updateList();
	}
	
	private void initProgressDialog()
	{
		m_ProgressDialog = new ProgressDialog(this);
		m_ProgressDialog.setIndeterminate(true);
		m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_ProgressDialog.setCancelable(false);
	}
	
	/**
	 * Enters or leaves select mode. Leaving clears every check.
	 */
	private void setSelectMode(boolean selectMode)
	{
		CalculUtils.isSelectMode = selectMode;
		m_DeleteModeCheckAll = false;
		m_left_btn_img.setBackgroundResource(selectMode ? R.drawable.button_prev : R.drawable.button_menu_home);
		m_right_btn.setVisibility(selectMode ? View.INVISIBLE : View.VISIBLE);
		m_delete_all_check_img.setImageResource(R.drawable.uncheck_box);
		m_delete_all_check_Layout.setVisibility(selectMode ? View.VISIBLE : View.GONE);
		m_MultiAdapter.setSelectedMode(selectMode);
		m_MultiAdapter.initCheckedCount(0);
		for(int i = 0; i < m_MultiAdapter.getCount(); i++)
			m_MultiAdapter.getItem(i).setisdeleteChecked(false);
		m_MultiAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Back and the left button first leave select mode, then an open project, then the screen.
	 */
	private void goBack()
	{
		if(CalculUtils.isSelectMode)
			setSelectMode(false);
		else if(m_ProjectGuid != null)
		{
			m_ProjectGuid = null;
			updateList();
		}
		else
			finish();
	}
	
    @Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// isSelectMode is static; the next screen must not open in select mode.
		CalculUtils.isSelectMode = false;
	}
	
    @Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		outState.putString("m_ProjectGuid", m_ProjectGuid);
	}
    
    /**
     * Request codes come from the startActivityForResult calls in this class. Any result other
     * than RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(resultCode == RESULT_OK)
		{
    		switch (requestCode) 
			{
			case RESULT_COPY_GROUP:
			{
				final String name = data.getStringExtra("P_NAME");
				m_ProgressDialog.show();
				m_ProgressDialog.setMessage(getString(R.string.st_dialog_copying));
				Thread thread = new Thread(new Runnable() 
				{
					public void run()
					{
						m_FuncUtils.copyProject(m_CopyGuid, name);
						mHandler.sendEmptyMessage(mh_project_copy_ok);
					}
				});
				thread.start();
			}
				break;
			case RESULT_VIEWER:
				// The viewer may have deleted the whole project.
				if(m_ProjectGuid != null)
					openProject(m_ProjectGuid);
				else
					updateList();
				break;
			case RESULT_CHANGE_DATE:
				setSelectMode(false);
				updateList();
				break;
			default:
				updateList();
				break;
			}
		}
    }
    
    /**
     * Group 0 holds normal-mode items and group 1 the select-mode actions.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
    	menu.add(0, OPTION_MENU_SELECT, 0, getString(R.string.st_option_menu_select)).setIcon(R.drawable.menu_icon_select);
    	menu.add(1, OPTION_MENU_DELETE, 0, getString(R.string.st_option_menu_delete)).setIcon(R.drawable.menu_icon_delete);
    	menu.add(1, OPTION_MENU_CHANGE_DATE, 0, getString(R.string.st_option_menu_changedate)).setIcon(R.drawable.menu_icon_editdate);
    	return super.onCreateOptionsMenu(menu);
	}
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
		menu.setGroupVisible(0, !CalculUtils.isSelectMode);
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
				if(m_MultiAdapter.getCount() == 0)
					Toast.makeText(this, getString(R.string.st_toast_noitem), Toast.LENGTH_SHORT).show();
				else
					setSelectMode(true);
				break;
			case OPTION_MENU_DELETE:
				doSelectedFunc(DO_FUNC_DELETE, true);
				break;
			case OPTION_MENU_CHANGE_DATE:
				if(m_MultiAdapter.getCheckedCount() == 0)
					Toast.makeText(this, getString(R.string.st_toast_select_noitem), Toast.LENGTH_SHORT).show();
				else
					doSelectedFunc(DO_FUNC_CHANGE_DATE, true);
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)  
    {
    	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
    	{
    		// Consumed on both edges, acted on ACTION_DOWN only.
    		if(event.getAction() == KeyEvent.ACTION_DOWN)
    			goBack();
    		return true;
    	}
        return super.dispatchKeyEvent(event);
    }
	
	/**
	 * doFunc is one of the DO_FUNC_ codes below. With multiple set, the action applies to every
	 * checked row. Otherwise it applies to m_ListItemPosition, which the long-click listener sets.
	 */
	private void doSelectedFunc(int doFunc, final boolean multiple)
	{
		switch (doFunc) 
		{
		case DO_FUNC_EDIT_GROUP_NAME:
		{
			Intent intent = new Intent(this, RegisterSimple.class);
			intent.putExtra("MODE", 6);
			intent.putExtra("CONTENT", m_MultiAdapter.getItem(m_ListItemPosition).getTitle());
			intent.putExtra("GUID", m_MultiAdapter.getItem(m_ListItemPosition).getGuid());
			startActivityForResult(intent, RESULT_EDIT_GROUP);
		}
			break;
		case DO_FUNC_COPY_GROUP:
		{
			m_CopyGuid = m_MultiAdapter.getItem(m_ListItemPosition).getGuid();
			Intent intent = new Intent(this, RegisterSimple.class);
			intent.putExtra("MODE", 7);
			intent.putExtra("TITLE", m_MultiAdapter.getItem(m_ListItemPosition).getTitle());
			startActivityForResult(intent, RESULT_COPY_GROUP);
		}
			break;
		case DO_FUNC_CHANGE_DATE:
		{
			// A single item of the open project moves together with the items after it.
			Intent intent;
			if(!multiple && m_ProjectGuid != null)
				intent = m_FuncUtils.ChangeDateinproject(m_MultiAdapter, m_ListItemPosition, m_MultiAdapter.getItem(m_ListItemPosition).getStartTime());
			else
				intent = m_FuncUtils.ChangeDate(m_MultiAdapter, multiple, m_ListItemPosition);
			// ChangeDate gives no intent for a project picked together with other rows.
			if(intent == null)
				Toast.makeText(this, getString(R.string.st_toast_not_changedate), Toast.LENGTH_SHORT).show();
			else
				startActivityForResult(intent, RESULT_CHANGE_DATE);
		}
			break;
		case DO_FUNC_DELETE:
		{
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(ProjectActivity.this);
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
								// Projects go with all their items; deleteListItem(s) tell them
								// apart by isFolder.
								if(multiple)
								{
									m_ProgressDialog.show();
									m_ProgressDialog.setMessage(getString(R.string.st_dialog_deleting));
									Thread thread = new Thread(new Runnable() 
									{
								        public void run()
								        {
								        	DBAdapter tmpAdapter = new DBAdapter(ProjectActivity.this, DBAdapter.m_PlannerDB);
								        	tmpAdapter.open();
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
									DBAdapter tmpAdapter = new DBAdapter(ProjectActivity.this, DBAdapter.m_PlannerDB);
						        	tmpAdapter.open();
						        	m_FuncUtils.deleteListItem(tmpAdapter, m_MultiAdapter, m_ListItemPosition);
						        	tmpAdapter.close();
						        	mHandler.sendEmptyMessage(mh_delete);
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
		default:
			break;
		}
	}
	
	private View.OnClickListener ClickListner = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			switch(v.getId()) 
			{
				case R.id.delete_all_layout:
				{
					// Select-all toggles.
					m_DeleteModeCheckAll = !m_DeleteModeCheckAll;
					for(int i = 0; i < m_MultiAdapter.getCount(); i++)
						m_MultiAdapter.getItem(i).setisdeleteChecked(m_DeleteModeCheckAll);
					m_MultiAdapter.initCheckedCount(m_DeleteModeCheckAll ? m_MultiAdapter.getCount() : 0);
					m_delete_all_check_img.setImageResource(m_DeleteModeCheckAll ? R.drawable.check_box : R.drawable.uncheck_box);
					m_MultiAdapter.notifyDataSetChanged();
				}
					break;
				case R.id.top_right_btn:
				{
					if(m_ProjectGuid == null)
					{
						Intent intent = new Intent(ProjectActivity.this, RegisterSimple.class);
						intent.putExtra("MODE", 5);
						startActivityForResult(intent, RESULT_ADD_PLAN_GROUP);
					}
					else
					{
						// A new item of the open project starts on today's date.
						Intent intent = new Intent(ProjectActivity.this, RegisterActivity.class);
						intent.putExtra("STARTMODE", 0);
						intent.putExtra("TYPE", 2);
						intent.putExtra("YEAR", CalculUtils.getCALENDAR_TODAY().get(Calendar.YEAR));
						intent.putExtra("MONTH", CalculUtils.getCALENDAR_TODAY().get(Calendar.MONTH));
						intent.putExtra("DATE", CalculUtils.getCALENDAR_TODAY().get(Calendar.DATE));
						intent.putExtra("TITLE", m_ProjectTitle);
						intent.putExtra("PGUID", m_ProjectGuid);
						startActivityForResult(intent, RESULT_ADD_PLAN);
					}
				}
					break;
				case R.id.top_left_btn:
					goBack();
					break;
			}
		}
	};
	
    private AdapterView.OnItemClickListener OnItemClickListner = new AdapterView.OnItemClickListener() 
    {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			if(view != null)
				view.playSoundEffect(SoundEffectConstants.CLICK);
			AlvoVioListItem listItem = m_MultiAdapter.getItem(position);
	    	if(CalculUtils.isSelectMode)
	    	{
	    		m_MultiAdapter.setCheckedCount(!listItem.getisdeleteChecked());
	    		listItem.setisdeleteChecked(!listItem.getisdeleteChecked());
	    		m_MultiAdapter.notifyDataSetChanged();
	    		m_DeleteModeCheckAll = m_MultiAdapter.getCount() == m_MultiAdapter.getCheckedCount();
	    		m_delete_all_check_img.setImageResource(m_DeleteModeCheckAll ? R.drawable.check_box : R.drawable.uncheck_box);
	    	}
	    	else if(listItem.isFolder())
	    	{
	    		openProject(listItem.getGuid());
	    	}
	    	else
	    	{
	    		// TYPE 2 pages through the project's items in start order.
	    		Intent intent = new Intent(ProjectActivity.this, ViewerActivity.class);
				intent.putExtra("TYPE", 2);
				intent.putExtra("PGUID", m_ProjectGuid);
				intent.putExtra("GUID", listItem.getGuid());
				intent.putExtra("TITLE", m_ProjectTitle);
				startActivityForResult(intent, RESULT_VIEWER);
	    	}
		}
    };
    
    /**
     * Outside select mode, a project offers list_menu_activity_folder (rename, copy, delete, change
     * date) and an item list_menu_work (delete, change the date of it and the items after it).
     */
    private AdapterView.OnItemLongClickListener OnItemlongClicklistner = new AdapterView.OnItemLongClickListener() 
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) 
		{
			m_ListItemPosition = position;
	    	if(!CalculUtils.isSelectMode)
	    	{
	    		final boolean isFolder = m_MultiAdapter.getItem(position).isFolder();
	    		final int[] funcs = isFolder
	    				? new int[] {DO_FUNC_EDIT_GROUP_NAME, DO_FUNC_COPY_GROUP, DO_FUNC_DELETE, DO_FUNC_CHANGE_DATE}
	    				: new int[] {DO_FUNC_DELETE, DO_FUNC_CHANGE_DATE};
	    		AlertDialog.Builder ab = new AlertDialog.Builder(ProjectActivity.this);
	    		ab.setTitle(m_MultiAdapter.getItem(position).getTitle());
	    		ab.setCancelable(true);
	    		ab.setItems(getResources().getStringArray(isFolder ? R.array.list_menu_activity_folder : R.array.list_menu_work),
	    				new DialogInterface.OnClickListener() 
	    		{
	    			@Override
	    			public void onClick(DialogInterface dialog, int item) 
	    			{
	    				doSelectedFunc(funcs[item], false);
	    			}
	    		});
	    		ab.create().show();
	    	}
			return true;
		}
    };
  
    //#################################################################################
    //		HANDLER HANDLER HANDLER
    //#################################################################################
	private void handleMessage(Message msg) 
	{
		m_ProgressDialog.dismiss();
		switch (msg.what) 
		{
			case mh_delete:
			case mh_delete_multi_with_checkbox:
				Toast.makeText(this, getString(R.string.st_toast_delete), Toast.LENGTH_SHORT).show();
				m_FuncUtils.WidgetUpdate();
				if(msg.what == mh_delete_multi_with_checkbox)
					setSelectMode(false);
				updateList();
				break;
			case mh_no_item_selected:
				Toast.makeText(this, getString(R.string.st_toast_select_noitem), Toast.LENGTH_SHORT).show();
				break;
			case mh_project_copy_ok:
				m_FuncUtils.WidgetUpdate();
				updateList();
				break;
			default:
				break;
		}
	}
}

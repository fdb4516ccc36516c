/*
 * Shows one planner record, picked by GUID, as an HTML page in a WebView and offers actions on
 * that record from the options menu. On every resume, setData opens the database, reads the
 * record's row and turns its columns into display strings kept in fields, and only then is the
 * page asset loaded. When the page finishes loading, the WebView client pushes those fields into
 * it through setNode JavaScript calls. Most menu actions change the record and close the hosting
 * activity with RESULT_OK, while e-mail and blog posting run in FunctionUtils and report back as
 * messages to ResultHandler. DBadapterContorl opens and closes the database around each use.
 */
package com.AlvoVio.Viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.AlvoVio.CustomWebView.CustomWebView;
import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.G9Activity;
import com.AlvoVio.R;
import com.AlvoVio.Register.RegisterActivity;
import com.AlvoVio.Register.RegisterSimple;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FileManager;
import com.AlvoVio.Utils.FunctionUtils;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Calendar;

public class ViewerFragment extends Fragment {
	/**
	 * Bit masks tested against the Alarm column in setData. A mask at index i selects the string
	 * at index i of R.array.alarm. The tests run in index order 0, 6, 1, 2, 3, 4, 7, 5, which sets
	 * the order of names in the text. Example: alarm 0x21 matches index 0 (0x20) and index 5
	 * (0x1), giving alarm[0] + ", " + alarm[5].
	 */
	private final int[] m_AlarmInHexa = { 0x20, 0x10, 0x8, 0x4, 0x2, 0x1, 0x40, 0x80 };

	/**
	 * Item ids for the options menu. Each item is added in its own menu group except e-mail and
	 * blog, which share group 2, so onPrepareOptionsMenu shows or hides items by group number.
	 * Delete is in group 0, which onPrepareOptionsMenu never hides.
	 */
	private final int OPTION_MENU_DELETE = 0;
	private final int OPTION_MENU_RELATION = 1;
	private final int OPTION_MENU_ACTIVITY_GROUP = 2;
	private final int OPTION_MENU_QUIT_ACTIVITY_GROUP = 3;
	private final int OPTION_MENU_CONVERSION_TO_PLAN = 4;
	private final int OPTION_MENU_EMAIL = 5;
	private final int OPTION_MENU_BLOG = 6;
	private final int OPTION_MENU_DELETE_TIME = 7;
	private final int OPTION_MENU_MOVE_PROJECT = 8;
	
	/**
	 * Read from the arguments in onCreate. Values 1 and 2 make setData read dates, alarms and real
	 * time and enable the relation and group items, while 0 enables conversion to plan unless
	 * mCategory is 2.
	 */
	private int mType = 0;
	protected String mGuid = null;
	protected String mGroupGuid = null;
	/**
	 * Filled from the Category column by setData and stays -1 until then. With a group set, 1
	 * makes delete offer the project choices, and 2 makes setData read only a start date when
	 * mType is neither 1 nor 2.
	 */
	private int mCategory = -1;

    private DBAdapter mDBAdapter = null; //DBAdapter object

	/**
	 * Set from StartDate in setData. Its millisecond value is also the time passed to
	 * delete_activity_group in the project delete dialog.
	 */
	private Calendar startcal = Calendar.getInstance();
	/**
	 * Read from the SetTime column only when both StartDate and EndDate are nonzero. A value above
	 * 0 shows the delete-time menu item.
	 */
	private int mSetTime;
	/**
	 * Cloned from startcal so it has the same calendar settings, then set to EndDate in setData.
	 */
	private Calendar endcal = (Calendar)startcal.clone();
	private int m_level_index = 0;
	private int m_status_index = 0;
	
	private boolean m_isLunar = false;
	private long m_start_date = 0;
	private long m_end_date = 0;
	/**
	 * Title HTML after link detection and URL encoding. Because it is encoded, it can be placed
	 * inside the single-quoted JavaScript string in onPageFinished.
	 */
	private String m_titleStrHtml = "";
	private String m_contentStr = "";
    private String m_start_dateStr = "";
    private String m_realtimeStr = "";
    private String m_alarmStr = "";
    private String m_repeatStr = "";
    private String m_statusStr = "";
    private String m_levelStr = "";
    private String m_addressStr = "";
    private String m_mapUriPath = "";
    private String m_sendObjectStr = "";
    private String m_voicememoStr = "";
    private String mVoicememoUriPath;
    
    /**
     * Passed unchanged to the page's setFontSize call after each page load.
     */
    private int mFontSize = 4;
    
    private FunctionUtils m_FuncUtils;
    private FileManager m_FileManager;
    
    private View mContentView;
    
    private CustomWebView mWebView;
    private LinearLayout m_DefaultScaleBtn;
    
    /**
     * Position argument from newInstance, read in onCreate with 0 as the default.
     */
    int mPosition;
    
    private Activity mActivity;
    
    private ProgressDialog m_ProgressDialog;
    
	/**
	 * Parallel arrays filled together from the ActivityGroup cursor, so the title at index i
	 * belongs to the GUID at index i. The group list dialog depends on this to map the picked row
	 * to a GUID.
	 */
	private String[] m_ListStrs;
	private String[] m_ListGUIDs;

    /**
     * Handed to every FunctionUtils created here, so their results come back to handleMessage on
     * this thread.
     */
    ResultHandler mHandler = new ResultHandler(this);
    
    /**
     * Values go into the argument bundle rather than fields, so they survive recreation of the
     * fragment and are read back in onCreate.
     */
    static ViewerFragment newInstance(int position, int mtype, String mguid) {
        ViewerFragment f = new ViewerFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("mType", mtype);
        args.putString("mGuid", mguid);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		mType = bundle.getInt("mType");
		mGuid = bundle.getString("mGuid");
		
		// A missing GUID closes the host activity, but the rest of onCreate still runs.
		if(mGuid == null)
		{
			mActivity.finish();
		}
		setHasOptionsMenu(true);
		
		// This instance is used for widget updates and for clearing the set time. E-mail and blog
		// each build their own FunctionUtils.
		m_FuncUtils = new FunctionUtils(mActivity, mType, mHandler);
		m_FileManager = new FileManager(mActivity);
	
		initProgressDialog();
	    
        mPosition = getArguments() != null ? getArguments().getInt("position") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.viewer_viewpager_item, container, false);
        
        return mContentView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
    	super.onActivityCreated(savedInstanceState);
        
    	// The views are found here because onCreateView, which sets mContentView, runs before
    	// onActivityCreated.
    	mWebView = (CustomWebView)mContentView.findViewById(R.id.webview);
    	m_DefaultScaleBtn = (LinearLayout)mContentView.findViewById(R.id.webview_default_scale_btn);
    	mWebView.setDefaultScaleButton(m_DefaultScaleBtn);
    	setWebView();

    	// On press the button shows its pressed background. On release it restores the background,
    	// zooms out four steps, turns paging back on in the viewer pager and hides itself.
    	// Returning true claims the whole gesture, so the UP event reaches this listener.
    	m_DefaultScaleBtn.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()){
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundResource(R.drawable.default_zoom_button_pressed_bg);
							break;
						case MotionEvent.ACTION_UP:
							v.setBackgroundResource(R.drawable.default_zoom_button_bg);
							mWebView.zoomOut();
							mWebView.zoomOut();
							mWebView.zoomOut();
							mWebView.zoomOut();
			        		if(ViewerActivity.m_viewer_viewPager != null)
			        			ViewerActivity.m_viewer_viewPager.setPagingEnabled(true);
							m_DefaultScaleBtn.setVisibility(View.GONE);
							break;
					}
				
				return true;
			}
    	});
    }
    
	/**
	 * One spinner dialog shared by the e-mail and blog flows, which receive it through
	 * setDialogProgress. It cannot be cancelled, so it stays up until handleMessage dismisses it
	 * on a result message.
	 */
	private void initProgressDialog()
	{
		m_ProgressDialog = new ProgressDialog(mActivity);
		m_ProgressDialog.setIndeterminate(true);
		m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_ProgressDialog.setCancelable(false);
	}
    
	/**
	 * Works depth first: it detaches the background callback of each view, recurses into the
	 * children and then removes them. AdapterView is skipped because it does not support
	 * removeAllViews and throws if that is called.
	 */
	private void unbindDrawables(View view) {
		
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
               
            }
            ((ViewGroup) view).removeAllViews();
        } else {
            return;
        }
    }

	@Override
	public void onDestroy()
    {
		super.onDestroy();
		
        unbindDrawables(mContentView);
        // The WebView is set to null after destroy, so onResume and the other teardown callback
        // leave it alone.
        if(mWebView != null)
        {
        	mWebView.destroy();
        	mWebView = null;
        }
    }
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

        unbindDrawables(mContentView);
        if(mWebView != null)
        {
        	mWebView.destroy();
        	mWebView = null;
        }
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // setData has to run before loadUrl because onPageFinished reads the fields that setData
        // fills. Reloading on every resume picks up edits made in other screens.
        if(mWebView != null) {
        	setData();
            mWebView.loadUrl("file:///android_asset/viewer_html.html");
        }

    }

	/**
	 * Static and holding only a weak reference, so queued messages do not keep the fragment alive.
	 * A message that arrives after the fragment is gone is dropped.
	 */
	static class ResultHandler extends Handler 
	{
	    private final WeakReference<ViewerFragment> mViewFragment; 

	    ResultHandler(ViewerFragment fragment) {  
	    	mViewFragment = new WeakReference<ViewerFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg)
		{
			ViewerFragment viewFragment = mViewFragment.get();
			if(viewFragment != null)
				viewFragment.handleMessage(msg);
		}
	}
	
	/**
	 * Handles results posted through mHandler. mh_file_err and mh_file_size_too_big_err are file
	 * errors, and mh_blog_post_ok and mh_blog_post_err are the blog posting outcome, with msg.obj
	 * read as a String for mh_blog_post_err. Each case dismisses the shared progress dialog.
	 */
	private void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		
		case G9Activity.mh_file_err:
			m_ProgressDialog.dismiss();
			if(mActivity != null)
				Toast.makeText(mActivity, mActivity.getString(R.string.st_toast_error_file), Toast.LENGTH_SHORT).show();
			;
			break;			
		case G9Activity.mh_file_size_too_big_err:
			m_ProgressDialog.dismiss();
			Toast.makeText(mActivity, mActivity.getString(R.string.st_toast_error_file_size_too_big), Toast.LENGTH_SHORT).show();
			break;
		case G9Activity.mh_blog_post_ok:
			m_ProgressDialog.dismiss();
			if(mActivity != null)
			{
				Toast.makeText(mActivity, getString(R.string.st_toast_blog_posting_complete), Toast.LENGTH_LONG).show();
			}
			break;
		case G9Activity.mh_blog_post_err:
			m_ProgressDialog.dismiss();
			if(mActivity != null)
			{
				Toast.makeText(mActivity, getString(R.string.st_toast_blog_posting_error) + (String)msg.obj, Toast.LENGTH_LONG).show();
			}
			break;
		}
		
		// Clears any other queued messages with the same what, so a burst of one outcome shows a
		// single toast.
		if(mHandler != null)
			mHandler.removeMessages(msg.what);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Other request codes and results that are not RESULT_OK are ignored.
		if(resultCode == Activity.RESULT_OK)
		{
			// RESULT_RELATION comes from the relation screen and closes the viewer with RESULT_OK.
			// RESULT_ACTIVITY_GROUP_NEW comes from RegisterSimple in mode 5 and carries the chosen
			// group GUID in P_GUID.
			if(requestCode == G9Activity.RESULT_RELATION)
			{
				mActivity.setResult(Activity.RESULT_OK);
				mActivity.finish();
			}
			else if(requestCode == G9Activity.RESULT_ACTIVITY_GROUP_NEW && data != null)
			{
				setActivityGroup(data.getStringExtra("P_GUID"), false);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// Group numbers here must match the ones onPrepareOptionsMenu toggles. Group 1 holds no
		// items.
		menu.add(0, OPTION_MENU_DELETE, 0, R.string.st_option_menu_delete).setIcon(R.drawable.menu_icon_delete);
		menu.add(2, OPTION_MENU_EMAIL, 0, R.string.st_option_menu_email).setIcon(R.drawable.menu_icon_email);
		menu.add(2, OPTION_MENU_BLOG, 0, R.string.st_option_menu_blog).setIcon(R.drawable.menu_icon_blog);
		menu.add(3, OPTION_MENU_CONVERSION_TO_PLAN, 0, R.string.st_conversion_to_plan).setIcon(R.drawable.menu_icon_conversion);
		menu.add(4, OPTION_MENU_RELATION, 0, R.string.st_option_menu_relation).setIcon(R.drawable.menu_icon_relation);
		menu.add(5, OPTION_MENU_ACTIVITY_GROUP, 0, R.string.st_option_menu_activity_group).setIcon(R.drawable.menu_icon_activity_group);
		menu.add(6, OPTION_MENU_QUIT_ACTIVITY_GROUP, 0, R.string.st_option_menu_quit_activity_group).setIcon(R.drawable.menu_icon_quit_activity_group);
		menu.add(7, OPTION_MENU_DELETE_TIME, 0, R.string.st_option_menu_delete_time).setIcon(R.drawable.menu_icon_setallday);
		menu.add(8, OPTION_MENU_MOVE_PROJECT, 0, R.string.st_option_menu_move_project).setIcon(R.drawable.menu_icon_category);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// Groups 1 to 8 are hidden first, then shown again by rule. Example: mType 1, no group and
		// mSetTime 0 leaves delete and groups 2, 4 and 5 visible, which are e-mail, blog, relation
		// and join group. Conversion stays hidden because mType is not 0.
		menu.setGroupVisible(1, false);
        menu.setGroupVisible(2, false);
        menu.setGroupVisible(3, false);
        menu.setGroupVisible(4, false);
        menu.setGroupVisible(5, false);
        menu.setGroupVisible(6, false);
        menu.setGroupVisible(7, false);
        menu.setGroupVisible(8, false);
        
        menu.setGroupVisible(2, true);
        if(mType == 0 && mCategory != 2)
	        menu.setGroupVisible(3, true);
        if(mType == 1 || mType == 2)
        {
	        menu.setGroupVisible(4, true);
	        if(mGroupGuid == null)
		        menu.setGroupVisible(5, true);
	        else
	       	 	menu.setGroupVisible(6, true);
        }
        if(mType == 1 && mGroupGuid != null)
        	menu.setGroupVisible(8, true);
        if(mSetTime > 0)
        	menu.setGroupVisible(7, true);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// Every branch ends in break, and the method returns true for any id, including ones not
    	// listed.
    	super.onOptionsItemSelected(item);

    	switch (item.getItemId()) {
            case OPTION_MENU_DELETE:
    			//프로젝트일 경우의 처리
    			if(mGroupGuid != null && mCategory == 1)
    			{	        		
    				String[] m_EditSelectionStrs = mActivity.getResources().getStringArray(R.array.projectedit);
    				AlertDialog.Builder ab2 = new AlertDialog.Builder(mActivity);
    		        ab2.setTitle(getString(R.string.delete));
    		        ab2.setCancelable(true);
    		        ab2.setItems(m_EditSelectionStrs, new DialogInterface.OnClickListener()
    		        {
    		            @Override
    		            public void onClick(DialogInterface dialog, int item)
    		            {
    		            	// The database is opened inside the click handler because it is closed
    		            	// between uses.
    		            	DBadapterContorl(true);
    		            	if(item == 0)
    		            	{
    		            		mDBAdapter.delete("Activity", "GUIDKey= ? ", mGuid);
    		            	}
    		            	else if(item == 1)
    		            	{
    		            		mDBAdapter.delete_activity_group(mGroupGuid, startcal.getTimeInMillis());
    		            	}
    		            	else
    		            	{
    		            		mDBAdapter.delete_ActivityGroup(mGroupGuid);
    		            	}
    		            	Toast.makeText(mActivity, mActivity.getString(R.string.st_toast_delete), Toast.LENGTH_SHORT).show();
    		            	DBadapterContorl(false);
    		    	        m_FuncUtils.WidgetUpdate();
    		            	mActivity.setResult(Activity.RESULT_OK);
    		            	mActivity.finish();
    		            }
    				});
    		        AlertDialog alert2 = ab2.create();
    		        alert2.show();
    			}
    			else
    			{
	            	DBadapterContorl(true);
	        		mDBAdapter.delete("Activity", "GUIDKey= ? ", mGuid);
	        		Toast.makeText(mActivity, mActivity.getString(R.string.st_toast_delete), Toast.LENGTH_SHORT).show();
	        		DBadapterContorl(false);
	    	        m_FuncUtils.WidgetUpdate();
	            	mActivity.setResult(Activity.RESULT_OK);
	            	mActivity.finish();
	            }
            break;
            case OPTION_MENU_RELATION:
				// Started from the fragment, so the result comes back to this fragment's
				// onActivityResult under RESULT_RELATION. PGUID is sent only when the group GUID
				// is not empty.
				Intent intent = new Intent(mActivity, RegisterActivity.class); 
				intent.putExtra("GUID", mGuid);
				intent.putExtra("STARTMODE", 1);
				intent.putExtra("TITLE", getResources().getString(R.string.plan));
				intent.putExtra("RELATION", true);
				intent.putExtra("TYPE", mType);
				if(mGroupGuid != null && mGroupGuid.length() > 0)
					intent.putExtra("PGUID", mGroupGuid);
				startActivityForResult(intent, G9Activity.RESULT_RELATION);
            break;
            case OPTION_MENU_ACTIVITY_GROUP:
	    		// Choice 0 opens RegisterSimple in mode 5 to create a group, and its result
	    		// arrives as RESULT_ACTIVITY_GROUP_NEW. Any other choice lists the existing
	    		// groups, ordered by ModifyTime, and joins the one picked.
	    		AlertDialog.Builder ab2 = new AlertDialog.Builder(mActivity);
		        ab2.setTitle(getString(R.string.st_option_menu_activity_group));
		        ab2.setCancelable(true);
		        ab2.setItems(getResources().getStringArray(R.array.activity_group), new DialogInterface.OnClickListener()
		        {
		            @Override
		            public void onClick(DialogInterface dialog, int item)
		            {
		            	if(item == 0)
		            	{
		            		Intent intent = new Intent(mActivity, RegisterSimple.class);
		        			intent.putExtra("MODE", 5);
		        			startActivityForResult(intent, G9Activity.RESULT_ACTIVITY_GROUP_NEW);
		            	}
		            	else
		            	{
		            		DBadapterContorl(true);
			        		Cursor cursor = mDBAdapter.selectAll("ActivityGroup", null, null, null, null, "ModifyTime");
			        		// The arrays are reallocated only when the cursor has a first row.
			        		// They are sized from getCount, and the cursor is moved by one row per
			        		// step.
			        		if(cursor != null)
			        		{
			        			if(cursor.moveToFirst())
			        			{
			        				int cnt = cursor.getCount();
					        	    m_ListStrs = new String[cnt];
					        	    m_ListGUIDs = new String[cnt];
			        				for(int i=0;i<cnt;i++)
			        				{
			        					m_ListStrs[i] = cursor.getString(cursor.getColumnIndex("Title"));
			        					m_ListGUIDs[i] = cursor.getString(cursor.getColumnIndex("GUIDKey"));
			        					cursor.moveToNext();
			        				}
			        			}
			        			cursor.close();
			        		}
			        		DBadapterContorl(false);
			        	    //Create sequence of items
				    		AlertDialog.Builder ab2 = new AlertDialog.Builder(mActivity);
					        ab2.setTitle(getString(R.string.st_option_menu_activity_group_list));
					        ab2.setCancelable(true);
					        ab2.setItems(m_ListStrs, new DialogInterface.OnClickListener()
					        {
					            @Override
					            public void onClick(DialogInterface dialog, int item)
					            {
									// The list row index picks the GUID at the same position in
									// m_ListGUIDs.
									setActivityGroup(m_ListGUIDs[item], false);
					   	 		}
					        });
					        AlertDialog alert2 = ab2.create();
					        alert2.show();
		            	}
		            }
		        });
		        AlertDialog alert2 = ab2.create();
		        alert2.show();
            break;
            case OPTION_MENU_QUIT_ACTIVITY_GROUP:
            	// Passing true makes setActivityGroup write SQL NULL to PGUID and ignore the GUID
            	// argument.
            	setActivityGroup(null, true);
            break;
            case OPTION_MENU_CONVERSION_TO_PLAN:
    			Intent intent2= new Intent(mActivity, RegisterActivity.class); 
    			intent2.putExtra("GUID", mGuid);
    			intent2.putExtra("STARTMODE", 1);
    			intent2.putExtra("TITLE", mActivity.getResources().getString(R.string.plan));
    			intent2.putExtra("TYPE", mType);
    			intent2.putExtra("CONVERSION_TO_PLAN", true);
    			// Started from the activity with request code 27, so the result goes to the
    			// activity's onActivityResult, not this fragment's.
    			mActivity.startActivityForResult(intent2, 27);
	        break;
            case OPTION_MENU_EMAIL:
            	// The outcome is posted to mHandler, and handleMessage dismisses the shared
            	// progress dialog given here.
            	FunctionUtils t_func = new FunctionUtils(mActivity, mHandler); 
            	t_func.setDialogProgress(m_ProgressDialog);
            	t_func.sendEMAILnEVERNOTE(mGuid);
            break;
            case OPTION_MENU_BLOG:
            	
            	FunctionUtils t_func2 = new FunctionUtils(mActivity, mHandler); 
            	t_func2.setDialogProgress(m_ProgressDialog);
        		t_func2.blogPost(mGuid);
            break;
            case OPTION_MENU_DELETE_TIME:
            	DBadapterContorl(true);
        		// Clears the record's time through FunctionUtils using the adapter opened just
        		// above. It then closes the adapter and finishes with RESULT_OK.
        		m_FuncUtils.deleteSetTime(mDBAdapter, mGuid);
        		Toast.makeText(mActivity, mActivity.getString(R.string.st_toast_update), Toast.LENGTH_SHORT).show();
        		DBadapterContorl(false);
    	        m_FuncUtils.WidgetUpdate();
            	mActivity.setResult(Activity.RESULT_OK);
            	mActivity.finish();
            break;
            case OPTION_MENU_MOVE_PROJECT:
            	// Sends the group GUID back to the caller under MOVEPROJECT and closes the viewer.
            	Intent mPlannerIntent = new Intent();
            	mPlannerIntent.putExtra("MOVEPROJECT", mGroupGuid);
            	mActivity.setResult(Activity.RESULT_OK,mPlannerIntent);
            	mActivity.finish();
            break;
        }

       return true;
    }

	/**
	 * Writes PGUID and a new ModifyTime to the row matching mGuid and keeps mGroupGuid in step, so
	 * the next onPrepareOptionsMenu shows join or leave correctly. It sets needforrefresh on the
	 * host, which must be a ViewerActivity for the cast to work.
	 */
	private void setActivityGroup(String pguid, boolean quitGroup) {
		DBadapterContorl(true);
		ContentValues contentValues = new ContentValues();
		if(quitGroup)
		{
			contentValues.putNull("PGUID");
			mGroupGuid = null;
		}
		else
		{
			contentValues.put("PGUID", pguid);
			mGroupGuid = pguid;
		}
		contentValues.put("ModifyTime", Long.valueOf(System.currentTimeMillis() ));
		mDBAdapter.update("Activity",contentValues,"GUIDKey= ? ",mGuid);
		contentValues.clear();
		((ViewerActivity)mActivity).needforrefresh = true;
		Toast.makeText(mActivity, mActivity.getString(R.string.st_toast_complete_activity_group), Toast.LENGTH_SHORT).show();
		DBadapterContorl(false);
	}
    
    /**
     * Any open adapter is always closed and dropped first, then a new one is opened when open is
     * true. Calling it twice with true reopens rather than leaving two connections, and passing
     * false only closes.
     */
    private void DBadapterContorl(boolean open)
    {
    	if(mDBAdapter != null)
    	{
    		mDBAdapter.close();
    		mDBAdapter = null;
    	}
    
    	if(open && mDBAdapter == null)
    	{
    		mDBAdapter = new DBAdapter(mActivity,DBAdapter.m_PlannerDB);
    		mDBAdapter.open();
    	}
    }
    
    private void setData()
    {
    	// Clears the page before the fields are refilled and the asset is loaded again.
    	mWebView.clearView();
    	DBadapterContorl(true);
		Cursor cursor = mDBAdapter.selectActivity(mGuid);
		if(cursor != null)
		{
			int alarmcnt = 0;
			// When the row is missing, every display field keeps its previous value and only the
			// cursor and database are closed.
			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();

            	String imagePath = CalculUtils.IMAGE_PATH;
            	if(cursor.getString(cursor.getColumnIndex("PhotoName")) != null)
            	{
	            	// PhotoName is a semicolon-separated list, and empty parts are skipped.
	            	// Example: "a.jpg;;b.jpg" processes IMAGE_PATH + "a.jpg" and IMAGE_PATH +
	            	// "b.jpg".
	            	String[] images = cursor.getString(cursor.getColumnIndex("PhotoName")).split(";");
	            	for(int i=0;i<images.length;i++) {
	            		if(images[i].length() > 0)
	            		{
	                		FunctionUtils.SaveBitmapORIENTATION_NORMAL(new StringBuilder(String.valueOf(imagePath)).append(images[i]).toString());
	            		}
	            	}
            	}
            	
            	mCategory = cursor.getInt(cursor.getColumnIndex("Category"));
				// An empty PGUID is treated the same as no group.
				if(cursor.getString(cursor.getColumnIndex("PGUID")) != null && cursor.getString(cursor.getColumnIndex("PGUID")).length() > 0)
					mGroupGuid = cursor.getString(cursor.getColumnIndex("PGUID"));
				else
					mGroupGuid = null;
				// Image paths are rewritten to IMAGE_PATH, then the HTML goes through an EditText
				// so Linkify can turn web URLs and e-mail addresses into links before it is
				// converted back to HTML. URLEncoder also encodes quotes, so the result fits in a
				// single-quoted script string. Spaces come out as "+", which the next step turns
				// into "%20"; for example "a b" becomes "a+b" and then "a%20b".
				if(cursor.getString(cursor.getColumnIndex("Title_html")) != null && cursor.getString(cursor.getColumnIndex("Title_html")).length() > 0)
				{
					m_titleStrHtml = cursor.getString(cursor.getColumnIndex("Title_html"));
					m_titleStrHtml = FunctionUtils.changeImagePath(m_titleStrHtml, CalculUtils.IMAGE_PATH);
					EditText tmpText = new EditText(mActivity);
					tmpText.setText(Html.fromHtml(m_titleStrHtml));
					Linkify.addLinks(tmpText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
					m_titleStrHtml = Html.toHtml(tmpText.getText());
					m_titleStrHtml = URLEncoder.encode(m_titleStrHtml);
					m_titleStrHtml =  m_titleStrHtml.replaceAll("\\+","%20");			
				}
				else
					m_titleStrHtml = "";
				if(cursor.getString(cursor.getColumnIndex("Content")) != null && cursor.getString(cursor.getColumnIndex("Content")).length() > 0)
				{
					m_contentStr = cursor.getString(cursor.getColumnIndex("Content"));
					// Encoded the same way as the title, including "+" to "%20", so it can go into
					// the setNode call.
					m_contentStr = URLEncoder.encode(m_contentStr);
					m_contentStr =  m_contentStr.replaceAll("\\+","%20");			
				}
				else
					m_contentStr = "";
				if(cursor.getInt(cursor.getColumnIndex("Lunar")) != 0){
					m_isLunar = true;
				}else{
					m_isLunar = false;
				}
				
				if(mType == 1 || mType == 2)
				{
					m_start_date = cursor.getLong(cursor.getColumnIndex("StartDate"));
					m_end_date = cursor.getLong(cursor.getColumnIndex("EndDate"));
					
					// Both dates must be nonzero. Otherwise mSetTime, the date text and the alarm
					// text keep their previous values.
					if(m_start_date != 0 && m_end_date != 0)
					{
						startcal.setTimeInMillis(m_start_date);
						endcal = (Calendar)startcal.clone();
						endcal.setTimeInMillis(m_end_date);

						mSetTime = cursor.getInt(cursor.getColumnIndex("SetTime"));
					
						m_start_dateStr = CalculUtils.getDateStr(mActivity, m_start_date, m_end_date, mSetTime, m_isLunar);
						
						if(cursor.getInt(cursor.getColumnIndex("Alarm")) > 0)
					    {
							int alarm = cursor.getInt(cursor.getColumnIndex("Alarm"));
							
					    	// alarmcnt decides whether a match starts the text or is appended
					    	// after ", ". The last test does not increment it because nothing
					    	// follows.
					    	if(m_AlarmInHexa[0] == (m_AlarmInHexa[0] & alarm))
					    	{
					    		m_alarmStr = mActivity.getResources().getStringArray(R.array.alarm)[0];
					    		alarmcnt++;
					    	}
					    	if(m_AlarmInHexa[6] == (m_AlarmInHexa[6] & alarm))
					    	{
					    		if(alarmcnt>0)
					    			m_alarmStr += ", " + mActivity.getResources().getStringArray(R.array.alarm)[6];
					    		else
					    			m_alarmStr = mActivity.getResources().getStringArray(R.array.alarm)[6];
					    		alarmcnt++;
					    	}
					    	if(m_AlarmInHexa[1] == (m_AlarmInHexa[1] & alarm))
					    	{
					    		if(alarmcnt>0)
					    			m_alarmStr += ", " + mActivity.getResources().getStringArray(R.array.alarm)[1];
					    		else
					    			m_alarmStr = mActivity.getResources().getStringArray(R.array.alarm)[1];
					    		alarmcnt++;
					    	}
					    	if(m_AlarmInHexa[2] == (m_AlarmInHexa[2] & alarm))
					    	{
					    		if(alarmcnt>0)
					    			m_alarmStr += ", " + mActivity.getResources().getStringArray(R.array.alarm)[2];
					    		else
					    			m_alarmStr = mActivity.getResources().getStringArray(R.array.alarm)[2];
					    		alarmcnt++;
					    	}
					    	if(m_AlarmInHexa[3] == (m_AlarmInHexa[3] & alarm))
					    	{
					    		if(alarmcnt>0)
					    			m_alarmStr += ", " + mActivity.getResources().getStringArray(R.array.alarm)[3];
					    		else
					    			m_alarmStr = mActivity.getResources().getStringArray(R.array.alarm)[3];
					    		alarmcnt++;
					    	}
					    	if(m_AlarmInHexa[4] == (m_AlarmInHexa[4] & alarm))
					    	{
					    		if(alarmcnt>0)
					    			m_alarmStr += ", " + mActivity.getResources().getStringArray(R.array.alarm)[4];
					    		else
					    			m_alarmStr = mActivity.getResources().getStringArray(R.array.alarm)[4];
					    		alarmcnt++;
					    	}
					    	if(m_AlarmInHexa[7] == (m_AlarmInHexa[7] & alarm))
					    	{
					    		if(alarmcnt>0)
					    			m_alarmStr += ", " + mActivity.getResources().getStringArray(R.array.alarm)[7];
					    		else
					    			m_alarmStr = mActivity.getResources().getStringArray(R.array.alarm)[7];
					    		alarmcnt++;
					    	}
					    	if(m_AlarmInHexa[5] == (m_AlarmInHexa[5] & alarm))
					    	{
					    		if(alarmcnt>0)
					    			m_alarmStr += ", " + mActivity.getResources().getStringArray(R.array.alarm)[5];
					    		else
					    			m_alarmStr = mActivity.getResources().getStringArray(R.array.alarm)[5];
					    	}
					    }
					    else
					    	m_alarmStr = "";
						
					}

					// Real time is shown when the Action_Time setting is absent or "ON". Each
					// nonzero end is added separately; example: only REndDate set gives the label,
					// ": ", then " ~ " and the end date.
					if(m_FileManager.getSettingFile("Action_Time") == null || m_FileManager.getSettingFile("Action_Time").equals("ON"))
					{
						long rstarttime = cursor.getLong(cursor.getColumnIndex("RStartDate"));
						long rendtime = cursor.getLong(cursor.getColumnIndex("REndDate"));
						 if(rstarttime != 0 || rendtime != 0)
						 {
							 m_realtimeStr = getString(R.string.st_real_time) + ": ";
							 if(rstarttime != 0) m_realtimeStr += CalculUtils.getDateString(mActivity, rstarttime, false, true, true, true, true, true);
							 if(rendtime != 0) m_realtimeStr += " ~ " + CalculUtils.getDateString(mActivity, rendtime, false, true, true, true, true, true);
						 }

					}
				}
				else if(mCategory == 2)
				{
					// Reached only when mType is neither 1 nor 2. Only the start date is formatted
					// here.
					startcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));
					m_start_dateStr = CalculUtils.getDateString(mActivity, startcal.getTimeInMillis(), false, true, true, true, true, false);
					
				}

				if(cursor.getString(cursor.getColumnIndex("RepeatType")) != null)
					m_repeatStr = cursor.getString(cursor.getColumnIndex("RepeatType"));
				else
					m_repeatStr = "";
				// Status values from 1 to 99 index R.array.status, and 0 or 100 and above leave
				// the text empty. Level below is handled the same way.
				if(cursor.getInt(cursor.getColumnIndex("Status")) > 0 && cursor.getInt(cursor.getColumnIndex("Status")) < 100)
				{
					m_status_index = cursor.getInt(cursor.getColumnIndex("Status"));
					m_statusStr = mActivity.getResources().getStringArray(R.array.status)[m_status_index];
				}
				else
					m_statusStr = "";
				
				if(cursor.getInt(cursor.getColumnIndex("Level")) > 0 && cursor.getInt(cursor.getColumnIndex("Level")) < 100)
				{
					m_level_index = cursor.getInt(cursor.getColumnIndex("Level"));
					m_levelStr = mActivity.getResources().getStringArray(R.array.register_level)[m_level_index];
				}
				else
					m_levelStr = "";
				
				// The literal text "null" is also treated as no address.
				if(cursor.getString(cursor.getColumnIndex("MapAddress")) != null && cursor.getString(cursor.getColumnIndex("MapAddress")).length() > 0 &&
					!cursor.getString(cursor.getColumnIndex("MapAddress")).equals("null"))
				{
					m_addressStr = cursor.getString(cursor.getColumnIndex("MapAddress"));
				}
				else
					m_addressStr = "";
				
				if(cursor.getString(cursor.getColumnIndex("Map")) != null && cursor.getString(cursor.getColumnIndex("Map")).length() > 0)
				{
					m_mapUriPath = "file://" + CalculUtils.IMAGE_PATH + cursor.getString(cursor.getColumnIndex("Map"));
				}
				else
					m_mapUriPath = "";
				
				if(cursor.getString(cursor.getColumnIndex("Voicememo")) != null && cursor.getString(cursor.getColumnIndex("Voicememo")).length() > 0 &&
						!cursor.getString(cursor.getColumnIndex("Voicememo")).equals("null")
						)
				{
					m_voicememoStr = cursor.getString(cursor.getColumnIndex("Voicememo"));
					// A name containing ".3gp" is looked up in the voice memo folder and any other
					// name in the video memo folder. The same test later picks the label in
					// onPageFinished and the MIME type in playMemo.
					if(m_voicememoStr.contains(".3gp"))
						mVoicememoUriPath = "file:///" + CalculUtils.VOICEMEMO_PATH + cursor.getString(cursor.getColumnIndex("Voicememo"));
					else
						mVoicememoUriPath = "file:///" + CalculUtils.VIDEOMEMO_PATH + cursor.getString(cursor.getColumnIndex("Voicememo"));
				}
				else
				{
					m_voicememoStr = "";
					mVoicememoUriPath = "";
				}
			}
			cursor.close(); 
		}
		DBadapterContorl(false);
    }
    
    private void setWebView()
    {
		String backgroundImageName = m_FileManager.getSettingFile("ViewerBackground");
		// Only the exact setting "none" gives an opaque white background. Any other value, or no
		// value, makes the WebView transparent so the layout behind shows through.
		if(backgroundImageName != null && backgroundImageName.length() != 0 && backgroundImageName.equals("none"))
		{
			mWebView.setBackgroundColor(0xFFFFFFFF);
		}
		else
			mWebView.setBackgroundColor(Color.TRANSPARENT);
		
		// Exposed to page scripts under the name ViewerActivity.
		mWebView.addJavascriptInterface(new AndroidBridge(), "ViewerActivity");
        mWebView.setWebViewClient(new AlvoVioWebViewClient());
    }
    
    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value)
    {
    	if(value == null)
    		return null;
    	return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
    
	private class AndroidBridge {
		/**
		 * Lets page scripts write to the debug log under the ViewerFragment tag.
		 */
		public void Log(final String arg) {
			Log.d("ViewerFragment", arg);
		}
		
		public void playMemo()
		{
			if(m_voicememoStr.contains(".3gp"))
		    	startActivity(FunctionUtils.playMediaFile(Uri.parse(mVoicememoUriPath), "audio/*"));
		    else
		    	startActivity(FunctionUtils.playMediaFile(Uri.parse(mVoicememoUriPath), "video/*"));
		}
	}
    
	private class AlvoVioWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	// Every link is handed to another app instead of being loaded inside this WebView.
	    	try {
	    		// A link that no app can handle is only logged. Returning true in every case stops
	    		// the WebView from loading the link itself.
	    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	    	} catch (ActivityNotFoundException e) {
	    		Log.d("ViewerFragment", "No activity for link");
	    	}
	        return true;
	    }

	    @Override
	    public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after each page load and fills the nodes with the fields from setData. Each
            // setNode call passes a node id, a label, a value and an extra value. Title and
            // content are already URL-encoded, while repeat, map and memo text go through
            // escapeJs.
            mWebView.loadUrl("javascript:setNode('title','" + mActivity.getString(R.string.st_title) + "','" + m_titleStrHtml + "','')");
            mWebView.loadUrl("javascript:setNode('date','" + mActivity.getString(R.string.st_date) + "','" + m_start_dateStr + "')");
            mWebView.loadUrl("javascript:setNode('realtime','','" + m_realtimeStr + "','')");
            mWebView.loadUrl("javascript:setNode('alarm','" + mActivity.getString(R.string.alarm) + "','" + m_alarmStr + "','')");
            mWebView.loadUrl("javascript:setNode('repeat','" + mActivity.getString(R.string.repeat) + "','" + escapeJs(m_repeatStr) + "','')");
            mWebView.loadUrl("javascript:setNode('status','" + mActivity.getString(R.string.status) + "','" + m_statusStr + "','')");
            mWebView.loadUrl("javascript:setNode('level','" + mActivity.getString(R.string.level) + "','" + m_levelStr + "','')");
            mWebView.loadUrl("javascript:setNode('map','" + mActivity.getString(R.string.st_map) + "','" + escapeJs(m_addressStr) + "','" + escapeJs(m_mapUriPath) + "')");
            mWebView.loadUrl("javascript:setNode('send_object','" + mActivity.getString(R.string.st_send_object) + "','" + m_sendObjectStr + "','')");
            if(m_voicememoStr.contains(".3gp"))
            	mWebView.loadUrl("javascript:setNode('voicememo','" + mActivity.getString(R.string.voicememo) + "','" + escapeJs(m_voicememoStr) + "','')");
            else
            	mWebView.loadUrl("javascript:setNode('voicememo','" + mActivity.getString(R.string.videomemo) + "','" + escapeJs(m_voicememoStr) + "','')");
            mWebView.loadUrl("javascript:setNode('content','" + mActivity.getString(R.string.st_item_content) + "','" + m_contentStr + "','')");
            mWebView.loadUrl("javascript:setFontSize(" + mFontSize + ")"); 
		}
	}
    
}

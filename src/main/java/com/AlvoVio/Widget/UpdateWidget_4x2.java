/*
 * Builds one snapshot of the 4x2 home-screen widget for a single day, pushes it, schedules the
 * next refresh and stops. onStart reads a row offset and a day offset from the intent extras. It
 * then loads the theme, the day's anniversary entry and the day's ACTIVITY rows into parallel
 * arrays, draws up to eight rows starting at that offset, and wires the buttons. Order matters:
 * the theme must be read before anything is coloured, and readData must set totalcnt before
 * setButtonEvent decides whether the paging buttons appear.
 */
package com.AlvoVio.Widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.R;
import com.AlvoVio.Utils.AnniversaryInfo;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FileManager;
import com.AlvoVio.Utils.FunctionUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class UpdateWidget_4x2 extends Service
{
	/**
	 * Rebuilt on every onStart; each helper writes into it before it is handed to
	 * AppWidgetManager.
	 */
	private RemoteViews views;
	/**
	 * Number of row slots in the layout; rows past this are reached by paging through START_INDEX.
	 */
	private final int MAX_CONENT_CNT = 8;
	
	/**
	 * ORDER BY tail chosen in readData from one of the three strings below.
	 */
	private String mSort = "";
	/**
	 * Setting default_sort_position 1 picks mSortLevel, 2 picks mSortStatus, and anything else
	 * picks this time order.
	 */
	private String mSortTime = "StartDate ASC, Level ASC, Status ASC, Title ASC ";
	private String mSortLevel = "Level ASC, StartDate ASC, Status ASC, Title ASC ";
	private String mSortStatus = "Status ASC, StartDate ASC, Level ASC, Title ASC ";
	
	/**
	 * Count returned by the anniversary check. When positive, slot 0 of the content arrays holds
	 * the anniversary text and database rows start at this index.
	 */
	private int holidaycnt = 0;
	/**
	 * Anniversary count plus returned rows; it sizes the content arrays and bounds paging.
	 */
	private int totalcnt = 0;
	/**
	 * Stays black until getWidgetBgColorTheme reads the setting.
	 */
	private int m_widget_theme = CalculUtils.WIDGET_THEME_BLACK;

	/**
	 * The displayed day: now shifted by adddate days, with the time of day kept until readData
	 * trims it.
	 */
	private Calendar m_calendar;
	
	/**
	 * Parallel arrays in which one index is one displayed row; readData sizes them to totalcnt.
	 */
	private String[] m_Content_time;
	private String[] m_Content_title;
	private int[] m_Content_color;
	private int[] m_Content_status;
	private int[] m_Content_level;
	
	/**
	 * Index of the first row drawn in slot 0, taken from the START_INDEX extra.
	 */
	private int  m_start_index = 0;
	/**
	 * Day offset from the ADDDATE extra; 0 shows today, -1 yesterday, 1 tomorrow.
	 */
	private int  adddate = 0;
	
	/**
	 * Anniversaries for the displayed day's year, so an offset that crosses a new year uses that
	 * year's list.
	 */
	private ArrayList<AnniversaryInfo> m_AnniversaryArrayList;
	
    private FunctionUtils m_FuncUtils;
    private FileManager m_FileManager;
	
    @Override
    public void onStart(Intent intent, int startId) {
    	super.onStart(intent, startId);
		// Without extras both offsets keep their current field values, which are 0 on a fresh
		// instance.
		if(intent != null && intent.getExtras() != null){
			m_start_index = intent.getExtras().getInt("START_INDEX", 0);
			adddate = intent.getExtras().getInt("ADDDATE", 0);
		}
		m_calendar = Calendar.getInstance();
		m_calendar.setTimeInMillis(System.currentTimeMillis());        
		m_calendar.add(Calendar.DATE, adddate);
		
        // Broadcast to UpdateWidgetService_Service_4x2. Building the same PendingIntent each time
        // lets am.cancel below match an alarm set by an earlier run.
        PendingIntent mAlarmSender = PendingIntent.getBroadcast (this, 0,  new Intent(this, UpdateWidgetService_Service_4x2.class), PendingIntent.FLAG_UPDATE_CURRENT);
		// Must exist before getWidgetBgColorTheme, which writes the divider and background colours
		// into it.
		views = new RemoteViews(getPackageName(), R.layout.simple_widget_layout_4x2);

        // Both helpers must be created before the theme, data and button steps, which all read
        // settings through them.
        m_FuncUtils = new FunctionUtils(this, null);
		m_FileManager = new FileManager(this);
		
		getWidgetBgColorTheme();
		
		m_AnniversaryArrayList = m_FuncUtils.setAnniversaryArrayList(m_calendar.get(Calendar.YEAR));

		readData();
		setButtonEvent();
		
        // first update widget manager
        ComponentName componentname = new ComponentName (this, MySimpleWidget_4x2.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Pushes the finished views to every instance of the MySimpleWidget_4x2 provider at once.
        appWidgetManager.updateAppWidget(componentname, views);
        
       	AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Removes any earlier pending alarm so only the one set below stays active.
		am.cancel(mAlarmSender);
           
        Calendar temp_cal = Calendar.getInstance();
        
        temp_cal.setTimeInMillis(System.currentTimeMillis());
        // Midnight of the real current day, not of the displayed day. Adding one day gives the
        // next midnight; a run at 15:20 sets the alarm for 00:00:00.000 tomorrow.
        temp_cal.set(temp_cal.get(Calendar.YEAR),temp_cal.get(Calendar.MONTH),temp_cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        temp_cal.set(Calendar.MILLISECOND, 0);
        temp_cal.add(Calendar.DATE, 1);
            
       	// A one-shot alarm that wakes the device; each run sets the next one, so the refresh
       	// repeats daily.
       	am.set(AlarmManager.RTC_WAKEUP,temp_cal.getTimeInMillis(),mAlarmSender);
       	
       	// The service does its work in one pass and stops itself; onDestroy is also called
       	// directly to drop the helper references.
       	stopService(new Intent(this, UpdateWidget_4x2.class));
        onDestroy();
	}
    
    private void getWidgetBgColorTheme() {
        // The divider id is looked up by name at runtime instead of through R.
        int ResID = getResources().getIdentifier(getPackageName() + ":id/widget_layout_vertical_divide_line", null, null);
        
        // Any stored theme other than "black_theme_4x2" selects the white theme with a black
        // divider. A missing or black setting selects the black theme with a white divider.
        if (m_FileManager.getSettingFile("widget_theme_4x2") != null && 
        		!m_FileManager.getSettingFile("widget_theme_4x2").equals("black_theme_4x2"))
        {
        	m_widget_theme = CalculUtils.WIDGET_THEME_WHITE;
            views.setInt(ResID, "setBackgroundColor", 0xFF000000);
        }
        else
        {
        	m_widget_theme = CalculUtils.WIDGET_THEME_BLACK;
        	views.setInt(ResID, "setBackgroundColor", Color.WHITE);
        }
        
        // The colour setting is parsed as a decimal signed ARGB int; for example "-1442840576" is
        // 0xAA000000. When the setting is missing, the layout's own background is left unchanged.
        String color = m_FileManager.getSettingFile("widget_theme_color_4x2");
        if (color != null)
        {    	
        	int bkcolor = 0;
        	try{
        		bkcolor = Integer.parseInt(color);
        	}catch(Exception e){
        		if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK){
        			bkcolor = 0xAA000000;	
        		}else{
        			bkcolor = 0xAAFFFFFF;
        		}        			
        	}
    		views.setInt(R.id.widget_layout_4x2, "setBackgroundColor", bkcolor);
        }
	}

	private void setButtonEvent()
    {
		// A viewmode of "0", or no setting at all, opens the daily list view; any other value
		// opens the daily table view.
		String viewmode = m_FileManager.getSettingFile("widget_theme_viewmode_4x2");
		String actionstartapp = "";
		if(viewmode != null){
			if(viewmode.equals("0")){
				actionstartapp = "intent.action.widget.start.app.daily.list";
			}else{
				actionstartapp = "intent.action.widget.start.app.daily.table";
			}
		}else{
			actionstartapp = "intent.action.widget.start.app.daily.list";
		}

        // The whole content area is one tap target that opens the app in the chosen view.
        m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_4x2.class, views, R.id.widget_content_layout,
        		actionstartapp);
        
        if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK)
        {
            views.setImageViewResource(R.id.widget_4x2_button_setting_img, R.drawable.widget_button_setting_white);
            views.setImageViewResource(R.id.widget_4x2_button_register_img, R.drawable.widget_button_register_white);
        }
        else
        {
            views.setImageViewResource(R.id.widget_4x2_button_setting_img, R.drawable.widget_button_setting_gray);
            views.setImageViewResource(R.id.widget_4x2_button_register_img, R.drawable.widget_button_register_gray);            
        }
        m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_4x2.class, views, R.id.widget_4x2_button_setting,
        		"intent.action.widget.buttonSetting");
        m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_4x2.class, views, R.id.widget_4x2_button_register,
        		"intent.action.widget.buttonRegister");
		if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK){
			views.setImageViewResource(R.id.widget_4x2_button_before_img, R.drawable.widget_button_before_white);
			views.setImageViewResource(R.id.widget_4x2_button_next_img, R.drawable.widget_button_next_white);
        }else{
			views.setImageViewResource(R.id.widget_4x2_button_before_img, R.drawable.widget_button_before_gray);
			views.setImageViewResource(R.id.widget_4x2_button_next_img, R.drawable.widget_button_next_gray);
        }
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_4x2.class, views, R.id.widget_4x2_button_before,
				"intent.action.widget.4x2.buttonBefore");
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_4x2.class, views, R.id.widget_4x2_button_next,
				"intent.action.widget.4x2.buttonNext");
		// The paging arrows appear only when rows exceed the eight slots; otherwise the whole
		// arrow layout collapses.
		if(totalcnt > MAX_CONENT_CNT){
			views.setViewVisibility(R.id.widget_4x2_button_layout, View.VISIBLE);

        	// Up is active only when rows lie above the current page. The intent carries
        	// m_start_index; when Up is inactive, no event is set and the icon shades are swapped
        	// to look disabled.
        	if(m_start_index > 0){
				m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_4x2.class, views, R.id.widget_4x2_button_up,
						"intent.action.widget.4x2.buttonUp", m_start_index);
    			if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK){
        			views.setImageViewResource(R.id.widget_4x2_button_up_img, R.drawable.widget_button_up_white);
        		}else{
        			views.setImageViewResource(R.id.widget_4x2_button_up_img, R.drawable.widget_button_up_gray);
        		}
        	}else{
        		if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK){
        			views.setImageViewResource(R.id.widget_4x2_button_up_img, R.drawable.widget_button_up_gray);
        		}else{
        			views.setImageViewResource(R.id.widget_4x2_button_up_img, R.drawable.widget_button_up_white);
        		}
        	}
			// Down is active while rows remain past this page. With totalcnt 11, start 0 gives 8 <
			// 11, so it is active; start 3 gives 11 < 11, so it is inactive.
			if(m_start_index + MAX_CONENT_CNT < totalcnt){
				m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_4x2.class, views, R.id.widget_4x2_button_down,
						"intent.action.widget.4x2.buttonDown", m_start_index);
    			if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK){
        			views.setImageViewResource(R.id.widget_4x2_button_down_img, R.drawable.widget_button_down_white);
        		}else{
        			views.setImageViewResource(R.id.widget_4x2_button_down_img, R.drawable.widget_button_down_gray);
        		}
        	}else{
        		if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK){
        			views.setImageViewResource(R.id.widget_4x2_button_down_img, R.drawable.widget_button_down_gray);
        		}else{
        			views.setImageViewResource(R.id.widget_4x2_button_down_img, R.drawable.widget_button_down_white);
        		}
        	}
		}else{
			views.setViewVisibility(R.id.widget_4x2_button_layout, View.GONE);
		}
    }

    private void readData() 
    {
    	DBAdapter dbAdapter = new DBAdapter(this, DBAdapter.m_PlannerDB);
		dbAdapter.open();

		int m_ListCount = 0;
		
		boolean statuscancelvisible = true;
		boolean statuscompletevisible = true;
        String itemName = "";
		 
		// Works on a copy so that trimming to midnight below leaves m_calendar untouched for
		// setDate and the time labels.
		Calendar cal = (Calendar)m_calendar.clone();
		holidaycnt = 0;
		totalcnt = 0;
		
		Calendar tempcal = (Calendar)cal.clone();
		// The month is passed 1-based because Calendar.MONTH counts from 0.
		holidaycnt = m_FuncUtils.checkWidgetAnniversary(tempcal.get(Calendar.YEAR),
				tempcal.get(Calendar.MONTH)+1, tempcal.get(Calendar.DAY_OF_MONTH),
				m_AnniversaryArrayList);
		m_ListCount = holidaycnt;
		
		totalcnt = holidaycnt;

		// Runs right after the anniversary check for the same day and colours the header from
		// m_FuncUtils.isHoliday().
		setDate(m_FuncUtils.isHoliday());

        //날짜별 리스트 데이터 반환 
        itemName = m_FileManager.getSettingFile("Listview_Item_Status_Cancel");
        // Cancelled rows are hidden only when the setting is exactly "item_off"; a missing or
        // other value keeps them. The completed setting below follows the same rule.
        if(itemName == null){
        	statuscancelvisible = true;
		}else if(itemName.equals("item_off")){
			statuscancelvisible = false;
		}else{
			statuscancelvisible = true;
		}
        itemName = m_FileManager.getSettingFile("Listview_Item_Status_Complete");
		if(itemName == null){
        	statuscompletevisible = true;
		}else if(itemName.equals("item_off")){
			statuscompletevisible = false;
		}else{
			statuscompletevisible = true;
		}
        
        String mSortItem = m_FileManager.getSettingFile("default_sort_position");
        if (mSortItem == null) {
            mSortItem = "0";
        }
        // Also stores the choice in the shared static CalculUtils.SORT_POSITION, which other code
        // can read.
        CalculUtils.SORT_POSITION = (Integer.parseInt(mSortItem));
        switch( CalculUtils.SORT_POSITION ) {
	        case 1:
	        	mSort = mSortLevel;
	        	break;

	        case 2:
	        	mSort = mSortStatus;
	        	break;

	        default:
	        	mSort = mSortTime;
	        	break;
        }

        // Trims the copy to local midnight so the window below runs from the start of the
        // displayed day to the start of the next.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        cal.set(Calendar.MILLISECOND, 0);
        long starttime = cal.getTimeInMillis();

        cal.add(Calendar.DAY_OF_MONTH, 1);
        long endtime = cal.getTimeInMillis();    
        
		// STARTDATE < end and ENDDATE > start selects every activity that overlaps the day. For
		// example, an entry from 22:00 the day before until 01:00 is included.
		String query = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? ORDER BY ";

		// Arguments follow the placeholder order: end of day, start of day, then category 1.
		String[] whereArgs = new String[] { String.valueOf(endtime), String.valueOf(starttime), String.valueOf(1) };
		// With both statuses visible, no status filter is added and the base query only gains its
		// sort.
		if(statuscancelvisible && statuscompletevisible){
			query = query + mSort;
		}else{
			String cancelwhere = "";
			String completewhere = "";
			// Hiding cancelled entries filters STATUS 4. Hiding completed ones filters STATUS 3.
			if(!statuscancelvisible){
				cancelwhere =  " AND ACTIVITY.STATUS != 4";
			}
			if(!statuscompletevisible){
				completewhere = " AND ACTIVITY.STATUS != 3";
			}
			// Rebuilds the query so the status filters come before ORDER BY, which the base string
			// already ends with.
			query = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY" +
					" WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ?" +
					cancelwhere + completewhere + " ORDER BY ";
			query = query + mSort;
		}

		Cursor cursor = dbAdapter.rawQuery(query, whereArgs);

        if (cursor != null) {
        	
			// Positions on the first row; the loop then steps through exactly getCount rows.
			cursor.moveToFirst();
			//데이터의 개수
			m_ListCount += cursor.getCount();
			
			totalcnt = m_ListCount;
			// Sized to anniversary slots plus database rows, so database row k lands at index
			// holidaycnt + k.
			m_Content_title = new String[totalcnt];
			m_Content_time = new String[totalcnt];
			m_Content_color = new int[totalcnt];
			m_Content_status = new int[totalcnt];
			m_Content_level = new int[totalcnt];
			
			if (holidaycnt > 0)
			{
				// The anniversary row has no time prefix and uses 0 for colour, status and level.
				// setContent therefore shows it with no group colour, and its status and level
				// depend on what the helpers return for 0.
				m_Content_title[0] = m_FuncUtils.getAnniversaryText();
				m_Content_time[0] = "";
				m_Content_color[0] = 0;
				m_Content_status[0] = 0;
				m_Content_level[0] = 0;
			}
			for ( int i = holidaycnt; i<m_ListCount;i++) {
				m_Content_title[i] = cursor.getString(cursor.getColumnIndex("Title"));
				m_Content_status[i] = cursor.getInt(cursor.getColumnIndex("Status"));
				m_Content_level[i] = cursor.getInt(cursor.getColumnIndex("Level"));
				m_Content_color[i] = cursor.getInt(cursor.getColumnIndex("PColor"));
				
				// Only rows with SetTime 1 get a time prefix; untimed rows show the title alone.
				if(cursor.getInt(cursor.getColumnIndex("SetTime")) == 1) {
					Calendar startcal = (Calendar)m_calendar.clone();
					Calendar endcal = (Calendar)m_calendar.clone();						
					startcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));
					endcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("EndDate")));
					
					// Times use the locale's short time style, such as 9:00 AM or 09:00, depending
					// on the device.
					DateFormat timestamp = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
					String start = timestamp.format(startcal.getTime());
					String end = timestamp.format(endcal.getTime());
					
					// A row that starts and ends on one day shows "start ~", as does a row
					// starting on the displayed day. A row ending on the displayed day shows "~
					// end". A row spanning the whole day, such as Monday 22:00 to Wednesday 08:00
					// shown on Tuesday, gets no time.
					if (startcal.get(Calendar.YEAR) == endcal.get(Calendar.YEAR)
	       					&& startcal.get(Calendar.MONTH) == endcal.get(Calendar.MONTH)
							&& startcal.get(Calendar.DAY_OF_MONTH) == endcal.get(Calendar.DAY_OF_MONTH))
					{
						m_Content_time[i] = start + " ~  ";
					}						
					else if (startcal.get(Calendar.YEAR) == tempcal.get(Calendar.YEAR)
	       					&& startcal.get(Calendar.MONTH) == tempcal.get(Calendar.MONTH)
							&& startcal.get(Calendar.DAY_OF_MONTH) == tempcal.get(Calendar.DAY_OF_MONTH))
					{
						m_Content_time[i] = start + " ~  ";
					}
					else if (endcal.get(Calendar.YEAR) == tempcal.get(Calendar.YEAR)
	   					&& endcal.get(Calendar.MONTH) == tempcal.get(Calendar.MONTH)
						&& endcal.get(Calendar.DAY_OF_MONTH) == tempcal.get(Calendar.DAY_OF_MONTH))
					{
						m_Content_time[i] = " ~ " + end + "  ";
					}
					else
						m_Content_time[i] = "";
				}
				else {
					m_Content_time[i] = "";
				}
				cursor.moveToNext();//다음커서로 이동
			}
			cursor.close();
		}

        // Draws the page from the filled arrays, starting at the requested row offset.
        setContent(m_start_index);
		dbAdapter.close();
    }
    
    private void setDate(boolean isholiday) 
    {
		Calendar cal = (Calendar) m_calendar.clone();
		String m_Date = "";
		SimpleDateFormat dateformat;
		// Reads the locale's short date pattern to learn whether month or day comes first. The
		// last 'M' and last 'd' positions are compared: "M/d/yy" gives iM 0 and iD 2, so MMdd;
		// "dd.MM.yy" gives iD 1 and iM 4, so ddMM.
		char[] tmpDateFormatStr = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())).toPattern().toCharArray();
		int iM = 0;
		int iD = 0;
		for (int i=0; i<tmpDateFormatStr.length; i++){
			if (tmpDateFormatStr[i] == 'M'){
				iM = i;
			}else if(tmpDateFormatStr[i] == 'd'){
				iD = i;
			}
		}

		if(iM < iD){
			dateformat = new SimpleDateFormat("MMdd", Locale.getDefault());
		}else{
			dateformat = new SimpleDateFormat("ddMM", Locale.getDefault());
		}
		// The header date has no separator, so March 14 shows as "0314" or "1403".
		m_Date = dateformat.format(cal.getTimeInMillis());

        //yoil
        int ResID = getResources().getIdentifier(getPackageName() + ":id/widget_title_yoil_tv_4x2_0", null, null);
        
    	// "E" gives the short weekday name in the default locale.
    	SimpleDateFormat dateformat1 = new SimpleDateFormat("E", Locale.getDefault());
    	views.setTextViewText(ResID, dateformat1.format(cal.getTime()));

        // Sundays and holidays are red and Saturdays blue. Other days use white for the black
        // theme and black for the white theme.
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || isholiday)        	
        	views.setTextColor(ResID, Color.parseColor("#FE9090"));
        else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
        	views.setTextColor(ResID, Color.parseColor("#8BCCFA"));
        else
        {
        	if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK)
        		views.setTextColor(ResID, Color.parseColor("#FFFFFF"));
        	else
                views.setTextColor(ResID, Color.parseColor("#000000"));
        }
        
        //day
        ResID = getResources().getIdentifier(getPackageName() + ":id/widget_title_date_tv_4x2_0", null, null);
    	views.setTextViewText(ResID, m_Date);
        
        // The date uses the same rule as the weekday, with deeper shades of red and blue.
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || isholiday)        	
        	views.setTextColor(ResID, Color.parseColor("#D43333"));
        else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
        	views.setTextColor(ResID, Color.parseColor("#3365C1"));
        else
        {
        	if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK)
        		views.setTextColor(ResID, Color.parseColor("#FFFFFF"));
        	else
                views.setTextColor(ResID, Color.parseColor("#000000"));
        }
    }

	private void setContent(int startIndex)
    {
		boolean m_StatusLayoutVisible = true;
		boolean m_LevelLayoutVisible = true;
		// The status icon column is hidden only when this setting is exactly "item_off"; the level
		// setting below works the same way.
		String itemName = m_FileManager.getSettingFile("Listview_Item_Status");
        if(itemName == null){
        	m_StatusLayoutVisible = true;
        }else if(itemName.equals("item_off")){
        	m_StatusLayoutVisible = false;
        }else{
        	m_StatusLayoutVisible = true;
        }
        itemName = m_FileManager.getSettingFile("Listview_Item_Level");
		if(itemName == null){
        	m_LevelLayoutVisible = true;
		}else if(itemName.equals("item_off")){
        	m_LevelLayoutVisible = false;
		}else{
        	m_LevelLayoutVisible = true;
		}
		
		//var init
        int tmpIdx = startIndex;
        // Hides all eight slots first, so slots without data and rows left from an earlier render
        // do not show.
        for(int i=0; i<MAX_CONENT_CNT;i++){
        	int ResID = getResources().getIdentifier(getPackageName() + ":id/widget_content_status_img_4x2_0_" + i , 
							null, null);
    		views.setViewVisibility(ResID, View.GONE);
    		ResID = getResources().getIdentifier(getPackageName() + ":id/widget_content_level_tv_4x2_0_" + i , 
					null, null);
    		views.setViewVisibility(ResID, View.GONE);
    		ResID = getResources().getIdentifier(getPackageName() + ":id/widget_content_title_tv_4x2_0_" + i , 
					null, null);
    		views.setViewVisibility(ResID, View.GONE);
    		ResID = getResources().getIdentifier(getPackageName() + ":id/widget_content_title_groupcolor_4x2_0_" + i , 
					null, null);
    		views.setViewVisibility(ResID, View.GONE);
        }

        //set real data
        for (int i = 0; i < MAX_CONENT_CNT && tmpIdx < totalcnt ; i++, tmpIdx++)
        {
        	int ResID = 0;
        	int statusid = 0;
        	
        	ResID = getResources().getIdentifier(getPackageName() + ":id/widget_content_status_img_4x2_0_" + i , 
							null, null);
        	statusid = m_FuncUtils.getStatusResId(m_Content_status[tmpIdx]);
        	// A hidden column uses GONE to collapse its space. An unknown status (resource id 0)
        	// uses INVISIBLE, so the space stays and titles remain aligned with other rows.
        	if(!m_StatusLayoutVisible){
        		views.setViewVisibility(ResID, View.GONE);
        	}else{
        		if(statusid == 0){
	        		views.setViewVisibility(ResID, View.INVISIBLE);
	        	}else{
	        		views.setImageViewResource(ResID,
							m_FuncUtils.getStatusResId(m_Content_status[tmpIdx]));
	        		views.setViewVisibility(ResID, View.VISIBLE);
	        	}
        	}
        	
        	ResID = getResources().getIdentifier(getPackageName() + ":id/widget_content_level_tv_4x2_0_" + i , 
					null, null);
        	String level = m_FuncUtils.getLevel(m_Content_level[tmpIdx]);
        	if(!m_LevelLayoutVisible){
        		views.setViewVisibility(ResID, View.GONE);
        	}else{ 
	        	// An empty level string leaves the badge invisible but still taking space, in the
	        	// same way as an unknown status.
	        	if(level.equals("")){
	        		views.setViewVisibility(ResID, View.INVISIBLE);
	        	}else{
	        		views.setTextViewText(ResID,
							m_FuncUtils.getLevel(m_Content_level[tmpIdx]));
	        		views.setViewVisibility(ResID, View.VISIBLE);
	        		// The level badge uses the theme's opposite colours, dark text on light for
	        		// the black theme and light text on dark for the white theme, so it stands
	        		// out.
	        		if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK)
	    			{
	    				views.setTextColor(ResID, Color.parseColor("#000000"));
	    				views.setInt(ResID, "setBackgroundColor", 0xAAFFFFFF);
	    			}else{
	    				views.setTextColor(ResID, Color.parseColor("#FFFFFF"));
	    				views.setInt(ResID, "setBackgroundColor", 0xAA000000);
	    			}
	        	}
        	}
        	
        	ResID = getResources().getIdentifier(getPackageName() + ":id/widget_content_title_tv_4x2_0_" + i , 
							null, null);
        	// The time prefix built in readData is joined directly to the title, so it ends with
        	// spaces that separate the two.
        	views.setTextViewText(ResID, m_Content_time[tmpIdx] + m_Content_title[tmpIdx]);
			if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK)
    			views.setTextColor(ResID, Color.parseColor("#FFFFFF"));
    		else
    			views.setTextColor(ResID, Color.parseColor("#000000"));
    		views.setViewVisibility(ResID, View.VISIBLE);

    		ResID = getResources().getIdentifier(getPackageName() + ":id/widget_content_title_groupcolor_4x2_0_" + i , 
					null, null);
    		// Draws the group's colour strip; a colour of 0 is fully transparent in ARGB, so rows
    		// with colour 0 show no strip.
    		views.setInt(ResID, "setBackgroundColor", m_Content_color[tmpIdx]);
    		views.setViewVisibility(ResID, View.VISIBLE);
        }
    }

    @Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so it returns no binder.
		return null;
	}
    
    @Override
	public void onDestroy() {
		super.onDestroy();

        // Also runs when onStart calls it directly before the system's own call, so each reference
        // is checked before it is cleared.
        if(m_AnniversaryArrayList != null){
			m_AnniversaryArrayList.clear();
        	m_AnniversaryArrayList = null;
		}

        if(m_FileManager != null){
            m_FileManager = null;
        }
        if(m_FuncUtils != null){
            m_FuncUtils = null;
        }
	}

}

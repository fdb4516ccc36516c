/*
 * Rebuilds a one-day, five-by-one home screen widget each time the service is started, then
 * schedules the next run and stops itself. onStart computes the shown day as today plus the
 * ADDDATE extra, reads the theme, loads that day's anniversaries and activities into parallel row
 * arrays, fills up to four rows starting at START_INDEX, attaches click actions, and pushes the
 * finished RemoteViews to every widget of MySimpleWidget_5x1. The order matters:
 * getWidgetBgColorTheme sets m_widget_theme before the other steps read it, and readData sets
 * totalcnt before setButtonEvent decides whether scroll buttons appear. A midnight alarm then
 * triggers the next refresh.
 */
package com.AlvoVio.Widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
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

public class UpdateWidget_5x1 extends Service
{

	/**
	 * Built fresh on every onStart; every setter in this class writes into it, and it reaches the
	 * widget only through the single updateAppWidget call.
	 */
	private RemoteViews views;
	private FunctionUtils m_FuncUtils;
	private FileManager m_FileManager;
	private ArrayList<AnniversaryInfo> m_AnniversaryArrayList;

	/**
	 * Parallel per-row arrays, all sized to totalcnt by readData; when holidaycnt is above zero,
	 * index 0 holds the anniversary row and database rows follow it.
	 */
	private String[] m_Content_title;
	private String[] m_Content_time;
	private int[] m_Content_color;
	private int[] m_Content_status;
	private int[] m_Content_level;
	
	/**
	 * Number of row slots in the layout (suffixes 0 to 3 in the resource names); rows beyond these
	 * are reached by moving m_start_index.
	 */
	private final int MAX_CONENT_CNT = 4;
	/**
	 * Set from checkWidgetAnniversary and used as the offset where cursor rows begin in the
	 * content arrays.
	 */
	private int holidaycnt = 0;
	/**
	 * Rows available for display, activities plus holidaycnt; it bounds the fill loop in
	 * setContent and decides whether up and down buttons show.
	 */
	private int totalcnt = 0;
	
	private int m_widget_theme = CalculUtils.WIDGET_THEME_BLACK;
		
	/**
	 * Index of the first row drawn in slot 0, taken from the START_INDEX extra.
	 */
	private int m_start_index = 0;
	/**
	 * Day offset from today, taken from the ADDDATE extra; for example -1 shows yesterday and 2
	 * shows the day after tomorrow.
	 */
	private int adddate = 0;
	private Calendar m_calendar;
	
	/**
	 * Fixed ORDER BY clauses; readData picks one from the default_sort_position setting and
	 * appends it to the query.
	 */
	private String mSortTime = "StartDate ASC, Level ASC, Status ASC, Title ASC ";
	private String mSortLevel = "Level ASC, StartDate ASC, Status ASC, Title ASC ";
	private String mSortStatus = "Status ASC, StartDate ASC, Level ASC, Title ASC ";	
	private String mSort = mSortTime;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}
	@Override
	public void onStart(Intent intent, int start_id) {
		super.onStart(intent, start_id);
		
		// Without extras the previous field values stay, which on a new instance are 0 for both.
		if(intent != null && intent.getExtras() != null){
			m_start_index = intent.getExtras().getInt("START_INDEX", 0);
			adddate = intent.getExtras().getInt("ADDDATE", 0);
		}
		
		// Offset is applied with calendar arithmetic, so crossing month or year ends works; adding
		// 2 on the 30th of a 31-day month gives the 1st of the next month.
		m_calendar = Calendar.getInstance();
		m_calendar.setTimeInMillis(System.currentTimeMillis());
		m_calendar.add(Calendar.DATE, adddate);		

		Intent mUpdateWidgetService = new Intent(this,UpdateWidgetService_Service_5x1.class);
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every run,
		// which is what lets am.cancel below remove the alarm set by the previous run.
		PendingIntent mAlarmSender = PendingIntent.getBroadcast(this, 0, mUpdateWidgetService, PendingIntent.FLAG_UPDATE_CURRENT);
		
		views = new RemoteViews(getPackageName(), R.layout.simple_widget_layout_5x1);
		
		m_FuncUtils = new FunctionUtils(UpdateWidget_5x1.this, null);
		m_FileManager = new FileManager(UpdateWidget_5x1.this);
		
		// Must run before readData and setButtonEvent, because both choose colors and icons from
		// m_widget_theme.
		getWidgetBgColorTheme();
		
		// Anniversaries are loaded for the year of the shown day, not the current year, so an
		// offset across New Year still matches.
		m_AnniversaryArrayList = m_FuncUtils.setAnniversaryArrayList(m_calendar.get(Calendar.YEAR));
		// Read Data
		readData();
		
		// Click Event
		setButtonEvent();						
		
		// Update Data
		ComponentName componentname = new ComponentName(UpdateWidget_5x1.this, MySimpleWidget_5x1.class);    
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(UpdateWidget_5x1.this);
		// Targets the provider component, so every placed instance of this widget receives the
		// same views.
		appWidgetManager.updateAppWidget(componentname, views);
        
        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		// Cancelling first leaves at most one pending refresh alarm.
		am.cancel(mAlarmSender);
		
		// Schedule the next refresh at the coming midnight
		Calendar temp_cal = Calendar.getInstance();
		temp_cal.setTimeInMillis(System.currentTimeMillis());
		// Uses the real current time rather than m_calendar, so the alarm is always the coming
		// midnight whatever day is shown; at 15:20 on March 3 this gives 00:00 March 3, and the
		// add below makes it 00:00 March 4.
		temp_cal.set(temp_cal.get(Calendar.YEAR), temp_cal.get(Calendar.MONTH), temp_cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		temp_cal.set(Calendar.MILLISECOND, 0);
		temp_cal.add(Calendar.DATE, 1);
        // RTC_WAKEUP fires the broadcast even if the device is asleep at midnight.
        am.set(AlarmManager.RTC_WAKEUP, temp_cal.getTimeInMillis(), mAlarmSender);

	    // The service stops itself once the widget is pushed and the alarm is set.
	    stopService(new Intent(UpdateWidget_5x1.this, UpdateWidget_5x1.class));
	    
	    onDestroy();
	}
	
	/**
	 * The white theme (black divider) is used when a theme is stored and it is not
	 * "black_theme_5x1". A missing setting gives the black theme, which uses white text and icons.
	 */
	private void getWidgetBgColorTheme(){

		int ResID;
		// The divider id is resolved by name at runtime, giving the same id as the generated R
		// constant.
		ResID = getResources().getIdentifier( getPackageName()+":id/widget_layout_vertical_divide_line", null, null);
		
		// Any stored theme other than "black_theme_5x1" selects white; the divider takes the
		// opposite color to the theme.
		if(m_FileManager.getSettingFile("widget_theme_5x1") != null && m_FileManager.getSettingFile("widget_theme_5x1").equals("black_theme_5x1") == false)
		{			
			m_widget_theme = CalculUtils.WIDGET_THEME_WHITE;
			views.setInt(ResID, "setBackgroundColor", 0xFF000000);
		}
		else
		{
			m_widget_theme = CalculUtils.WIDGET_THEME_BLACK;
			views.setInt(ResID, "setBackgroundColor", 0xFFFFFFFF);
		}
		
		// The background color is stored as a decimal integer string; a missing value leaves the
		// layout's own background, while an unparsable one falls back to a semi-transparent black
		// or white matching the theme.
		String color = m_FileManager.getSettingFile("widget_theme_color_5x1");
		if(color != null)
		{
			int colorValue; 
			try{
				colorValue =  Integer.parseInt(color);
			}catch(Exception e){
				if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK)
					colorValue = 0xAA000000;
				else
					colorValue = 0xAAFFFFFF;
			}
			
			views.setInt(R.id.widget_layout_5x1, "setBackgroundColor", colorValue);
		}		
	}
	
	private void setButtonEvent(){
		
		// Set action for widget content click
		String actionstartapp;	
		// A view mode of "0" or no stored value opens the list screen; any other value opens the
		// table screen.
		String viewmode = m_FileManager.getSettingFile("widget_theme_viewmode_5x1");
		
		if(viewmode != null)
		{
			if(viewmode.equals("0"))
				actionstartapp = "intent.action.widget.start.app.daily.list";
			else
				actionstartapp = "intent.action.widget.start.app.daily.table";
		}
		else
		{
			actionstartapp = "intent.action.widget.start.app.daily.list";
		}
		
		// Tapping any part of the content area fires this action through the provider class.
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_5x1.class, views, R.id.widget_content_layout, actionstartapp);
		
		
		// Set action for widget button setting		
		if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK)
			views.setImageViewResource(R.id.widget_5x1_button_setting_img, R.drawable.widget_button_setting_white);		
		else
			views.setImageViewResource(R.id.widget_5x1_button_setting_img, R.drawable.widget_button_setting_gray);
			
		if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK)
			views.setImageViewResource(R.id.widget_5x1_button_register_img, R.drawable.widget_button_register_white);		
		else
			views.setImageViewResource(R.id.widget_5x1_button_register_img, R.drawable.widget_button_register_gray);
		
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_5x1.class, views, R.id.widget_5x1_button_setting, "intent.action.widget.buttonSetting");
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_5x1.class, views, R.id.widget_5x1_button_register, "intent.action.widget.buttonRegister");	
		
		// Set action for widget button before, next
		if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK)
			views.setImageViewResource(R.id.widget_5x1_button_before_img, R.drawable.widget_button_before_white);
		else
			views.setImageViewResource(R.id.widget_5x1_button_before_img, R.drawable.widget_button_before_gray);
		
		if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK)
			views.setImageViewResource(R.id.widget_5x1_button_next_img, R.drawable.widget_button_next_white);		
		else
			views.setImageViewResource(R.id.widget_5x1_button_next_img, R.drawable.widget_button_next_gray);
		
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_5x1.class, views, R.id.widget_5x1_button_before, "intent.action.widget.5x1.buttonBefore");
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_5x1.class, views, R.id.widget_5x1_button_next, "intent.action.widget.5x1.buttonNext");
		
		// Set action for widget button up, down
		if(totalcnt > MAX_CONENT_CNT)
		{
			views.setViewVisibility(R.id.widget_5x1_button_layout, View.VISIBLE);
			
			// At the top no up action is attached, and the icon switches to the other color
			// variant so it reads as disabled; the current m_start_index travels with the action.
			if(m_start_index > 0)
			{
				m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_5x1.class, views, R.id.widget_5x1_button_up, "intent.action.widget.5x1.buttonUp", m_start_index);
				if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK)
					views.setImageViewResource(R.id.widget_5x1_button_up_img, R.drawable.widget_button_up_white);		
				else
					views.setImageViewResource(R.id.widget_5x1_button_up_img, R.drawable.widget_button_up_gray);
			}
			else
			{
				if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK)
					views.setImageViewResource(R.id.widget_5x1_button_up_img, R.drawable.widget_button_up_gray);		
				else
					views.setImageViewResource(R.id.widget_5x1_button_up_img, R.drawable.widget_button_up_white);
			}					
			
			// Down is enabled only while rows remain below the window: with totalcnt 6, a start of
			// 1 gives 5 < 6 and is enabled, a start of 2 gives 6 and is disabled.
			if((m_start_index+MAX_CONENT_CNT) < totalcnt)
			{
				m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_5x1.class, views, R.id.widget_5x1_button_down, "intent.action.widget.5x1.buttonDown", m_start_index);
				if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK)
					views.setImageViewResource(R.id.widget_5x1_button_down_img, R.drawable.widget_button_down_white);		
				else
					views.setImageViewResource(R.id.widget_5x1_button_down_img, R.drawable.widget_button_down_gray);
			}
			else
			{				
				if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK)
					views.setImageViewResource(R.id.widget_5x1_button_down_img, R.drawable.widget_button_down_gray);		
				else
					views.setImageViewResource(R.id.widget_5x1_button_down_img, R.drawable.widget_button_down_white);
			}			
		}
		else
		{
			views.setViewVisibility(R.id.widget_5x1_button_layout, View.GONE);
		}		
	}
			
	private void readData()
	{		
		int contentCnt_tmp = 0;
		
		// The database stays open for the whole method and is closed only after setContent.
		DBAdapter dbAdapter = new DBAdapter(UpdateWidget_5x1.this, DBAdapter.m_PlannerDB);
		dbAdapter.open();
		
		// Works on a clone so the time-of-day reset below does not change m_calendar, which
		// setDate and the time formatting still use.
		Calendar cal = (Calendar)m_calendar.clone();
		
		// Get anniversary the selected date		
		holidaycnt = 0;
		totalcnt = 0;

		// Keeps the shown date, with its time intact, for comparing activity start and end days
		// later.
		Calendar tempcal = (Calendar) cal.clone();		
		// Calendar months are zero-based, so 1 is added to pass a month from 1 to 12.
		holidaycnt = m_FuncUtils.checkWidgetAnniversary(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH), m_AnniversaryArrayList);
		totalcnt = holidaycnt;
			
		// Set the selected date
		setDate(m_FuncUtils.isHoliday());		
		
		// Get Cancel, Completed setting value from FileManager
		boolean statuscancelvisible = false;
		boolean statuscompletevisible = false;
		
		// Cancelled and completed activities are shown unless their setting is exactly "item_off";
		// a missing setting counts as shown.
		String itemName = m_FileManager.getSettingFile("Listview_Item_Status_Cancel");
		
		if(itemName == null)
			statuscancelvisible = true;
		else if(itemName.equals("item_off"))
			statuscancelvisible = false;
		else
			statuscancelvisible = true;
		
		itemName = m_FileManager.getSettingFile("Listview_Item_Status_Complete");
		
		if(itemName == null)
			statuscompletevisible = true;
		else if(itemName.equals("item_off"))
			statuscompletevisible = false;
		else
			statuscompletevisible = true;
		
		// Get sort position setting value from FileManager		
		String tmpStrSort = m_FileManager.getSettingFile("default_sort_position");
		if(tmpStrSort == null)
			tmpStrSort = "0";
		// The stored value must be an integer string; the result is written to the shared static
		// CalculUtils.SORT_POSITION, which other readers of that field then see.
		CalculUtils.SORT_POSITION = Integer.parseInt(tmpStrSort);
		
		switch(CalculUtils.SORT_POSITION){
		// default sits with case 0, so any value other than 1 or 2 sorts by start time.
		default:
		case 0:
			mSort = mSortTime;
			break;
		case 1:
			mSort = mSortLevel;
			break;
		case 2:
			mSort = mSortStatus;
			break;
		}
		
		// Get data
		Cursor cursor = null;
		// Truncates to local midnight so starttime and endtime bound exactly one calendar day.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		long starttime = cal.getTimeInMillis();
		cal.add(Calendar.DATE, 1);
		long endtime = cal.getTimeInMillis();				
		
		// STARTDATE < end of day and ENDDATE > start of day keeps every activity overlapping the
		// day, including multi-day ones; an activity from 22:00 the day before to 01:00 on the
		// shown day is included, one ending exactly at the shown day's midnight is not.
		String[] args = { String.valueOf(endtime), String.valueOf(starttime), "1"};
		String sql;
		
		// Hiding completed items drops STATUS 3, and hiding cancelled items drops STATUS 4.
		if(statuscancelvisible == true && statuscompletevisible == true)
			sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? ORDER BY " + mSort;
		else if(statuscancelvisible == true && statuscompletevisible == false)
			sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? AND ACTIVITY.STATUS != 3 ORDER BY " + mSort;
		else if(statuscancelvisible == false && statuscompletevisible == true)
			sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? AND ACTIVITY.STATUS != 4 ORDER BY " + mSort;
		else
			sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? AND ACTIVITY.STATUS != 3 AND ACTIVITY.STATUS != 4 ORDER BY " + mSort;
		
		cursor = dbAdapter.rawQuery(sql, args);
		
		if(cursor != null){

			cursor.moveToFirst();	
			// Rows are activities plus anniversary rows; three activities and one anniversary give
			// totalcnt 4, which exactly fills the slots without scroll buttons.
			totalcnt = cursor.getCount() + holidaycnt;
			contentCnt_tmp = totalcnt;
			
			m_Content_title = new String[contentCnt_tmp];
			m_Content_time = new String[contentCnt_tmp];
			m_Content_color = new int[contentCnt_tmp];
			m_Content_status = new int[contentCnt_tmp];
			m_Content_level = new int[contentCnt_tmp];
			
			// The anniversary row has no time, group color 0, and status and level 0, so it shows
			// only its text.
			if(holidaycnt > 0)
			{				
				m_Content_title[0] = m_FuncUtils.getAnniversaryText(); 
				m_Content_time[0] = "";
				m_Content_color[0] = 0;
				m_Content_status[0] = 0;
				m_Content_level[0] = 0;
			}
			
			// Cursor row k lands in array slot holidaycnt + k, advanced by moveToNext at the end
			// of each pass.
			for (int i = holidaycnt; i < contentCnt_tmp; i++) {

				m_Content_title[i] = cursor.getString(cursor.getColumnIndex("Title"));
				m_Content_status[i] = cursor.getInt(cursor.getColumnIndex("Status"));
				m_Content_level[i] = cursor.getInt(cursor.getColumnIndex("Level"));
				m_Content_color[i] = cursor.getInt(cursor.getColumnIndex("PColor"));

				// Only activities flagged with a time get a time prefix; others show the title
				// alone.
				if (cursor.getInt(cursor.getColumnIndex("SetTime")) == 1) {

					Calendar startcal = (Calendar)m_calendar.clone();
					Calendar endcal = (Calendar)m_calendar.clone();

					startcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));
					endcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("EndDate")));

					// Short time style in the device locale, such as "2:00 PM" or "14:00".
					DateFormat timestamp = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

					String start = timestamp.format(startcal.getTime());
					String end = timestamp.format(endcal.getTime());

					// A same-day activity shows its start. A multi-day one shows its start on its
					// first day, " ~ end" on its last day, and nothing on days in between; viewing
					// Tuesday for 23:00 Monday to 02:00 Tuesday gives " ~ 2:00 AM  ".
					if (startcal.get(Calendar.YEAR) == endcal.get(Calendar.YEAR)
							&& startcal.get(Calendar.MONTH) == endcal.get(Calendar.MONTH)
							&& startcal.get(Calendar.DAY_OF_MONTH) == endcal.get(Calendar.DAY_OF_MONTH)) {
						m_Content_time[i]= start + " ~  ";
					} else {
						if (startcal.get(Calendar.YEAR) == tempcal.get(Calendar.YEAR)
								&& startcal.get(Calendar.MONTH) == tempcal.get(Calendar.MONTH)
								&& startcal.get(Calendar.DAY_OF_MONTH) == tempcal.get(Calendar.DAY_OF_MONTH)) {

							m_Content_time[i] = start + " ~  ";
						}
						else if (endcal.get(Calendar.YEAR) == tempcal.get(Calendar.YEAR)
								&& endcal.get(Calendar.MONTH) == tempcal.get(Calendar.MONTH)
								&& endcal.get(Calendar.DAY_OF_MONTH) == tempcal.get(Calendar.DAY_OF_MONTH)){

							m_Content_time[i] = " ~ " + end + "  ";
						}
						else{
							m_Content_time[i] = "";
						}
					}
				} else {
					m_Content_time[i] = "";
				}
				cursor.moveToNext();
			}
			cursor.close();			
		}

		// Set Data
		setContent(m_start_index);
		dbAdapter.close();
	}

	// Set the selected date
	private void setDate(boolean isholiday){

		Calendar cal = (Calendar)m_calendar.clone();

		int iM=0,iD=0;
		char[] tmpDateFormatStr = null;

		// The locale's short date pattern is only used to learn whether month or day comes first.
		SimpleDateFormat simpledateformat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
		tmpDateFormatStr = simpledateformat.toPattern().toCharArray();
		// Records the last index of 'M' and of 'd'; "M/d/yy" gives iM 0 and iD 2, so "MMdd", while
		// "dd/MM/yyyy" gives iD 1 and iM 4, so "ddMM". A pattern with neither letter leaves both 0
		// and falls to "ddMM".
		for(int i=0;i<tmpDateFormatStr.length;i++){
			if(tmpDateFormatStr[i] == 'M'){
				iM = i;
			}else if(tmpDateFormatStr[i] == 'd'){
				iD = i;
			}
		}

		SimpleDateFormat dateformat;
		if(iM < iD)
			dateformat = new SimpleDateFormat("MMdd", Locale.getDefault());
		else
			dateformat = new SimpleDateFormat("ddMM", Locale.getDefault());

		String m_Date = dateformat.format(cal.getTime());

		int ResID;
		ResID = getResources().getIdentifier( getPackageName()+":id/widget_title_yoil_tv_5x1_0", null, null);
		// "E" gives the locale's short weekday name for the label above the date.
		SimpleDateFormat dateformat1 = new SimpleDateFormat("E", Locale.getDefault());
		views.setTextViewText(ResID, dateformat1.format(cal.getTime()));

		// Sundays and holidays are red, Saturdays blue, other days follow the theme; the date line
		// below uses darker shades of the same two colors.
		if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || isholiday == true)
			views.setTextColor(ResID, Color.parseColor("#FE9090"));
		else if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
			views.setTextColor(ResID, Color.parseColor("#8BCCFA"));
		else{
			if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK)
				views.setTextColor(ResID, Color.parseColor("#FFFFFF"));
			else
				views.setTextColor(ResID, Color.parseColor("#000000"));
		}

		ResID = getResources().getIdentifier( getPackageName()+":id/widget_title_date_tv_5x1_0", null, null);
		views.setTextViewText(ResID, m_Date);
		if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || isholiday == true)
			views.setTextColor(ResID, Color.parseColor("#D43333"));
		else if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
			views.setTextColor(ResID, Color.parseColor("#3365C1"));
		else{
			if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK)
				views.setTextColor(ResID, Color.parseColor("#FFFFFF"));
			else
				views.setTextColor(ResID, Color.parseColor("#000000"));
		}
	}

	private void setContent(int startIndex){

		// Get Status, Level setting value from FileManager
		boolean m_StatusLayoutVisible = false;
		boolean m_LevelLayoutVisible = false;
		
		// Status icons and level badges follow the same rule: hidden only when the setting is
		// "item_off".
		String itemName = m_FileManager.getSettingFile("Listview_Item_Status");
		
		if(itemName == null)
			m_StatusLayoutVisible = true;
		else if(itemName.equals("item_off"))
			m_StatusLayoutVisible = false;
		else
			m_StatusLayoutVisible = true;
		
		itemName = m_FileManager.getSettingFile("Listview_Item_Level");
		
		if(itemName == null)
			m_LevelLayoutVisible = true;
		else if(itemName.equals("item_off"))
			m_LevelLayoutVisible = false;
		else
			m_LevelLayoutVisible = true;
		
		int tmpIdx = startIndex;
		
		// Every slot is hidden first, so slots left empty by the fill loop below stay hidden
		// rather than showing rows from an earlier update.
		for (int j = 0; j < MAX_CONENT_CNT; j++)
		{ 
			int ResID;
			ResID = getResources().getIdentifier( getPackageName()+":id/widget_content_status_img_5x1_0_" + j, null, null);
			views.setViewVisibility(ResID, View.GONE);
			ResID = getResources().getIdentifier( getPackageName()+":id/widget_content_level_tv_5x1_0_" + j, null, null);
			views.setViewVisibility(ResID, View.GONE);
			ResID = getResources().getIdentifier( getPackageName()+":id/widget_content_title_tv_5x1_0_" + j, null, null);
			views.setViewVisibility(ResID, View.GONE);
			ResID = getResources().getIdentifier( getPackageName()+":id/widget_content_title_groupcolor_5x1_0_" + j, null, null);
			views.setViewVisibility(ResID, View.GONE);
		}
		
		// Fills slots from startIndex until four slots or the rows run out; with totalcnt 6 and
		// start 4, slots 0 and 1 get rows 4 and 5 and slots 2 and 3 stay hidden.
		for (int j = 0; j < MAX_CONENT_CNT && tmpIdx < totalcnt; j++, tmpIdx++) 
		{
			int ResID;
			ResID = getResources().getIdentifier( getPackageName()+":id/widget_content_status_img_5x1_0_" + j, null, null);
			
			int statusid = m_FuncUtils.getStatusResId(m_Content_status[tmpIdx]);
			
			// GONE removes the column when the setting is off, while INVISIBLE keeps its space
			// when a row has no status icon, so titles stay aligned.
			if(m_StatusLayoutVisible == false)
				views.setViewVisibility(ResID, View.GONE);
			else if(statusid == 0)
				views.setViewVisibility(ResID, View.INVISIBLE);
			else{
				views.setImageViewResource(ResID, m_FuncUtils.getStatusResId(m_Content_status[tmpIdx]));
				views.setViewVisibility(ResID, View.VISIBLE);
			}

			ResID = getResources().getIdentifier( getPackageName()+":id/widget_content_level_tv_5x1_0_" + j, null, null);
			
			String level = m_FuncUtils.getLevel(m_Content_level[tmpIdx]);
			
			if(m_LevelLayoutVisible == false)
				views.setViewVisibility(ResID, View.GONE);
			else if(level.equals(""))
				views.setViewVisibility(ResID, View.INVISIBLE);
			else
			{
				views.setTextViewText(ResID, m_FuncUtils.getLevel(m_Content_level[tmpIdx]));
				views.setViewVisibility(ResID, View.VISIBLE);
				
				// The level badge uses the inverse of the theme color, dark text on a light badge
				// for the black theme and the reverse for white.
				if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK)
				{
					views.setTextColor(ResID, Color.parseColor("#000000"));
					views.setInt(ResID, "setBackgroundColor", Color.parseColor("#AAFFFFFF"));
				}
				else
				{
					views.setTextColor(ResID, Color.parseColor("#FFFFFF"));
					views.setInt(ResID, "setBackgroundColor", Color.parseColor("#AA000000"));
				}
			}
			ResID = getResources().getIdentifier( getPackageName()+":id/widget_content_title_tv_5x1_0_" + j, null, null);
			// The time prefix is an empty string for untimed activities and the anniversary row,
			// so only the title shows.
			views.setTextViewText(ResID, m_Content_time[tmpIdx]+m_Content_title[tmpIdx]);
			
			if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK)
				views.setTextColor(ResID, Color.parseColor("#FFFFFF"));
			else
				views.setTextColor(ResID, Color.parseColor("#000000"));
			
			views.setViewVisibility(ResID, View.VISIBLE);
			
			ResID = getResources().getIdentifier( getPackageName()+":id/widget_content_title_groupcolor_5x1_0_" + j, null, null);
			// The group color bar is drawn from PCOLOR; 0 makes the anniversary row's bar
			// transparent.
			views.setInt(ResID, "setBackgroundColor", m_Content_color[tmpIdx]);
			views.setViewVisibility(ResID, View.VISIBLE);	
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Drops the anniversary list and helper references; onStart recreates all of them on each
		// start, so nothing depends on them afterward.
		if(m_AnniversaryArrayList != null) {
			m_AnniversaryArrayList.clear();
			m_AnniversaryArrayList = null;		
		}
		
		if(m_FileManager != null) {
			m_FileManager = null;
		}
		
		if(m_FuncUtils != null) {
			m_FuncUtils = null;
		}
	}

}

/*
 * Redraws the 4x1 home-screen widget for one day and then schedules its own next refresh. onStart
 * reads an optional row index and day offset from the intent and sets m_calendar to now plus that
 * offset. It then fills one RemoteViews in a fixed order: theme colors, the day's anniversary and
 * activity rows (readData, which calls setDate and setContent), then click intents and paging
 * buttons. The views go to the widget provider, and an alarm at the next local midnight broadcasts
 * to UpdateWidgetService_Service_4x1. The m_Content_* arrays, totalcnt and m_widget_theme are
 * written by earlier steps and read by later ones, so that order must hold.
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

/**
 * Started service that does all its work inside onStart and then stops itself; it cannot be bound.
 */
public class UpdateWidget_4x1 extends Service{
	
	/**
	 * Number of row slots in the layout, whose view ids end in _0 to _3. setContent fills at most
	 * this many, and setButtonEvent shows paging buttons only when totalcnt is larger.
	 */
	private final int MAX_CONENT_CNT = 4;
	/**
	 * Day being shown, with the current time of day kept; readData and setDate work on clones so
	 * this value stays fixed for the whole run.
	 */
	private Calendar m_calendar;
	
	/**
	 * Parallel per-row arrays sized totalcnt in readData: anniversary rows first, then activities
	 * in query order. Index i in every array belongs to the same row.
	 */
	private String[] m_Content_title;
	private String[] m_Content_time;
	private int[] m_Content_color;
	private int[] m_Content_status;
	private int[] m_Content_level;
	
	private FunctionUtils m_FuncUtils; 
	private FileManager m_FileManager;
	private ArrayList<AnniversaryInfo> m_AnniversaryArrayList;
	/**
	 * holidaycnt is the number of anniversary rows placed ahead of the activities; totalcnt is
	 * that plus the activity count, and it drives both slot filling and paging.
	 */
	private int holidaycnt = 0;
	private int totalcnt = 0;
	/**
	 * Black until getWidgetBgColorTheme reads the setting; every later color and icon choice
	 * branches on this value.
	 */
	private int m_widget_theme = CalculUtils.WIDGET_THEME_BLACK;
	/**
	 * First row shown in slot 0, from the START_INDEX extra; for example 4 shows rows 4 to 7.
	 */
	private int m_start_index = 0;
	/**
	 * Days added to today, from the ADDDATE extra; -1 shows yesterday.
	 */
	private int adddate = 0;
	private RemoteViews views;
	/**
	 * ORDER BY tails, each sorting by one key first, then by the other two, with Title last as the
	 * tie breaker. readData picks one into mSort from the default_sort_position setting.
	 */
	private String mSortTime = "StartDate ASC, Level ASC, Status ASC, Title ASC ";
	private String mSortLevel = "Level ASC, StartDate ASC, Status ASC, Title ASC ";
	private String mSortStatus = "Status ASC, StartDate ASC, Level ASC, Title ASC ";
	private String mSort = mSortTime;
	
	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }
	
	@Override
    public void onStart(Intent intent, int startId){
        super.onStart(intent, startId);
        
        // Without extras, the index and offset keep their current field values, which are 0 on a
        // new instance.
        if(intent!=null){
        	if(intent.getExtras()!=null){
        		m_start_index = intent.getExtras().getInt("START_INDEX", 0);
        		adddate = intent.getExtras().getInt("ADDDATE", 0);
        	}
        }
        
        m_calendar = Calendar.getInstance();
		m_calendar.setTimeInMillis(System.currentTimeMillis());
		m_calendar.add(Calendar.DATE, adddate);
		
		// Request code 0 and the same target intent on every run yield a matching PendingIntent,
		// so the cancel below removes the alarm set by an earlier run before a new one is set.
		PendingIntent mAlarmSender = PendingIntent.getBroadcast(this, 0, new Intent(this, UpdateWidgetService_Service_4x1.class), PendingIntent.FLAG_UPDATE_CURRENT);
        
		// The views must exist before the theme, data and button steps, because each of them
		// writes into it.
		views = new RemoteViews(getPackageName(), R.layout.simple_widget_layout_4x1);
        
        m_FuncUtils = new FunctionUtils(this, null);
        m_FileManager = new FileManager(this);
        
        getWidgetBgColorTheme();
        
        // Anniversaries are loaded for the shown day's year, which readData then searches for the
        // shown date.
        m_AnniversaryArrayList = m_FuncUtils.setAnniversaryArrayList(m_calendar.get(Calendar.YEAR));
		
		// readData must run before setButtonEvent, because the paging buttons depend on the
		// totalcnt it computes.
		readData();
        
        setButtonEvent();
        
        // Updating by component name pushes the same views to every placed instance of this
        // widget.
        ComponentName componentname = new ComponentName(this, MySimpleWidget_4x1.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        appWidgetManager.updateAppWidget(componentname, views);
        
        AlarmManager am=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
        am.cancel(mAlarmSender);
        // Next midnight is computed from the real current date, not the offset day; at 15:20 the
        // alarm is set for 00:00:00.000 of the next day, and RTC_WAKEUP fires it even while the
        // device sleeps.
        Calendar temp_cal = Calendar.getInstance();
        temp_cal.setTimeInMillis(System.currentTimeMillis());
        temp_cal.set(temp_cal.get(Calendar.YEAR),
       			 temp_cal.get(Calendar.MONTH),
       			 temp_cal.get(Calendar.DAY_OF_MONTH),
       			 0,0,0);
        temp_cal.set(Calendar.MILLISECOND, 0);
        temp_cal.add(Calendar.DATE, 1);
        am.set(AlarmManager.RTC_WAKEUP, temp_cal.getTimeInMillis(), mAlarmSender);
        
		stopService(new Intent(this, UpdateWidget_4x1.class));
		
		onDestroy();
    }
	
	/**
	 * Resolves the divider by its resource name, sets the divider color from the theme, then
	 * applies the saved background color.
	 */
	private void getWidgetBgColorTheme(){
		int ResID;
		ResID = getResources().getIdentifier(getPackageName() + ":id/widget_layout_vertical_divide_line", null, null);
		// A missing theme, or "black_theme_4x1", gives the black theme with a white divider. Any
		// other stored value gives the white theme with a black divider.
		if(m_FileManager.getSettingFile("widget_theme_4x1")!=null && !m_FileManager.getSettingFile("widget_theme_4x1").equals("black_theme_4x1")){
			m_widget_theme = CalculUtils.WIDGET_THEME_WHITE;
			views.setInt(ResID, "setBackgroundColor", 0xFF000000);
		}else{
			m_widget_theme = CalculUtils.WIDGET_THEME_BLACK;
			views.setInt(ResID, "setBackgroundColor", 0xFFFFFFFF);
		}
		// The saved color is a signed decimal ARGB int, e.g. "-1442840576" for 0xAA000000. If the
		// text does not parse, a translucent black or white matching the theme is used instead.
		// With no saved value the layout's own background stays.
		String color = m_FileManager.getSettingFile("widget_theme_color_4x1");
		if(color!=null){
			int colorValue;
			try {
				colorValue = Integer.parseInt(color);
			} catch (Exception e) {
				colorValue = (m_widget_theme==CalculUtils.WIDGET_THEME_BLACK)?0xAA000000:0xAAFFFFFF;
			}
			views.setInt(R.id.widget_layout_4x1, "setBackgroundColor", colorValue);
		}
	}
	
	private void setButtonEvent(){
		
		String m_FuncId;
		
		// A viewmode of "0", or none saved, opens the list screen on a content tap; any other
		// value opens the table screen.
		String viewmode = m_FileManager.getSettingFile("widget_theme_viewmode_4x1");
		if(viewmode!=null){
			if(viewmode.equals("0")){
				m_FuncId = "intent.action.widget.start.app.daily.list";
			}else{
				m_FuncId = "intent.action.widget.start.app.daily.table";
			}
		}else{
			m_FuncId = "intent.action.widget.start.app.daily.list";
		}
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_4x1.class, views, R.id.widget_content_layout, m_FuncId);
		// Icons are white on the black theme and gray on the white theme.
		if(m_widget_theme==CalculUtils.WIDGET_THEME_BLACK){
			views.setImageViewResource(R.id.widget_4x1_button_setting_img, R.drawable.widget_button_setting_white);
			views.setImageViewResource(R.id.widget_4x1_button_register_img, R.drawable.widget_button_register_white);
		}else{
			views.setImageViewResource(R.id.widget_4x1_button_setting_img, R.drawable.widget_button_setting_gray);
			views.setImageViewResource(R.id.widget_4x1_button_register_img, R.drawable.widget_button_register_gray);
		}
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_4x1.class, views, R.id.widget_4x1_button_setting, "intent.action.widget.buttonSetting");
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_4x1.class, views, R.id.widget_4x1_button_register, "intent.action.widget.buttonRegister");
		if(m_widget_theme==CalculUtils.WIDGET_THEME_BLACK){
			views.setImageViewResource(R.id.widget_4x1_button_before_img, R.drawable.widget_button_before_white);
			views.setImageViewResource(R.id.widget_4x1_button_next_img, R.drawable.widget_button_next_white);
		}else{
			views.setImageViewResource(R.id.widget_4x1_button_before_img, R.drawable.widget_button_before_gray);
			views.setImageViewResource(R.id.widget_4x1_button_next_img, R.drawable.widget_button_next_gray);
		}
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_4x1.class, views, R.id.widget_4x1_button_before, "intent.action.widget.4x1.buttonBefore");
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_4x1.class, views, R.id.widget_4x1_button_next, "intent.action.widget.4x1.buttonNext");
		
		// The up and down buttons get click intents only when there is somewhere to go, and both
		// carry the current index. A disabled button gets no intent and is drawn in the opposite
		// shade (gray on black, white on white). For example, with totalcnt 6: at index 0 up is
		// disabled and down is enabled (0+4 < 6); at index 2 down is disabled (2+4 = 6).
		if(totalcnt > MAX_CONENT_CNT){
			views.setViewVisibility(R.id.widget_4x1_button_layout, View.VISIBLE);
			if(m_start_index > 0){
				m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_4x1.class, views, R.id.widget_4x1_button_up, "intent.action.widget.4x1.buttonUp", m_start_index);
				if(m_widget_theme==CalculUtils.WIDGET_THEME_BLACK){
					views.setImageViewResource(R.id.widget_4x1_button_up_img, R.drawable.widget_button_up_white);
				}else{
					views.setImageViewResource(R.id.widget_4x1_button_up_img, R.drawable.widget_button_up_gray);
				}
			}else{
				if(m_widget_theme==CalculUtils.WIDGET_THEME_BLACK){
					views.setImageViewResource(R.id.widget_4x1_button_up_img, R.drawable.widget_button_up_gray);
				}else{
					views.setImageViewResource(R.id.widget_4x1_button_up_img, R.drawable.widget_button_up_white);
				}
			}
			
			if((m_start_index+MAX_CONENT_CNT) < totalcnt){
				m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_4x1.class, views, R.id.widget_4x1_button_down, "intent.action.widget.4x1.buttonDown", m_start_index);
				if(m_widget_theme==CalculUtils.WIDGET_THEME_BLACK){
					views.setImageViewResource(R.id.widget_4x1_button_down_img, R.drawable.widget_button_down_white);
				}else{
					views.setImageViewResource(R.id.widget_4x1_button_down_img, R.drawable.widget_button_down_gray);
				}
			}else{
				if(m_widget_theme==CalculUtils.WIDGET_THEME_BLACK){
					views.setImageViewResource(R.id.widget_4x1_button_down_img, R.drawable.widget_button_down_gray);
				}else{
					views.setImageViewResource(R.id.widget_4x1_button_down_img, R.drawable.widget_button_down_white);
				}
			}

		}else{
			views.setViewVisibility(R.id.widget_4x1_button_layout, View.GONE);
		}
	}
	
	/**
	 * Counts the shown day's anniversaries, draws the date header, queries that day's activities,
	 * builds the per-row arrays and hands them to setContent.
	 */
	private void readData(){
		DBAdapter dbAdapter = new DBAdapter(this, DBAdapter.m_PlannerDB);
		dbAdapter.open();

		long starttime;
		long endtime;
		Calendar cal = (Calendar) m_calendar.clone();
		holidaycnt = 0;
		totalcnt = 0;
		Cursor cursor;
		Calendar tempcal = (Calendar) cal.clone();
		
		// Calendar months run from 0, so 1 is added to pass the calendar month number.
		holidaycnt = m_FuncUtils.checkWidgetAnniversary(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH), m_AnniversaryArrayList);
		totalcnt = holidaycnt;
		
		// isHoliday is read straight after checkWidgetAnniversary has run for the same day.
		setDate(m_FuncUtils.isHoliday());
		
		/* StatusCancel */
		boolean statuscancelvisible;
		// A missing setting, or any value other than "item_off", keeps that status visible.
		String itemName = m_FileManager.getSettingFile("Listview_Item_Status_Cancel");
		if(itemName==null){
			statuscancelvisible = true;
		}else{
			if(itemName.equals("item_off")){
				statuscancelvisible = false;
			}else{
				statuscancelvisible = true;
			}
		}
		
		/* StatusComplete */
		boolean statuscompletevisible;
		itemName = m_FileManager.getSettingFile("Listview_Item_Status_Complete");
		if(itemName==null){
			statuscompletevisible = true;
		}else{
			if(itemName.equals("item_off")){
				statuscompletevisible = false;
			}else{
				statuscompletevisible = true;
			}
		}
		
		// The parsed value goes into a static field of CalculUtils, shared outside this class. A
		// missing setting means 0, and values other than 0 to 2 fall back to time order.
		String tmpStrSort = m_FileManager.getSettingFile("default_sort_position");
		if(tmpStrSort ==null) tmpStrSort = "0";
		CalculUtils.SORT_POSITION = Integer.parseInt(tmpStrSort);
		
		switch(CalculUtils.SORT_POSITION){
			case 0:
				mSort = mSortTime;
				break;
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
		
		// Builds the window from midnight of the shown day to the next midnight. The query keeps
		// an activity when it starts before the window ends and ends after the window starts, so
		// multi-day activities match too; for example, 22:00 yesterday to 01:00 today appears
		// today. The args follow the placeholder order: endtime, starttime, then category "1".
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		starttime = cal.getTimeInMillis();
        cal.add(Calendar.DATE, 1);
        endtime = cal.getTimeInMillis();
        
        String[] args = {String.valueOf(endtime), String.valueOf(starttime), "1"};
        String sql;
        // Status 3 is dropped when the complete item is off, and status 4 when the cancel item is
        // off.
        if(statuscancelvisible == true && statuscompletevisible == true){
        	sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP " +
					"ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY " +
					"WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? ORDER BY " + mSort;
        }else if(statuscancelvisible == true && statuscompletevisible == false){
        	sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP " +
					"ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY " +
					"WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? " +
					"AND ACTIVITY.STATUS != 3 " +
					"ORDER BY " + mSort;
        }else if(statuscancelvisible == false && statuscompletevisible == true){
        	sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP " +
					"ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY " +
					"WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? " +
					"AND ACTIVITY.STATUS != 4 " +
					"ORDER BY " + mSort;
        }else{
        	sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP " +
					"ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY " +
					"WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? " +
					"AND ACTIVITY.STATUS != 3 " +
					"AND ACTIVITY.STATUS != 4 " +
					"ORDER BY " + mSort;
        }
        
        cursor = dbAdapter.rawQuery(sql, args);
        
		if(cursor != null){
			cursor.moveToFirst();
			// totalcnt is recomputed here from the query count plus the anniversary rows,
			// replacing the anniversary-only value set above.
			totalcnt = cursor.getCount() + holidaycnt;
			
			m_Content_title = new String[totalcnt];
			m_Content_time = new String[totalcnt];
			m_Content_color = new int[totalcnt];
			m_Content_status = new int[totalcnt];
			m_Content_level = new int[totalcnt];
			
			// The anniversary row takes slot 0 with no time, color 0 (fully transparent), status 0
			// and level 0. Activity rows start at index holidaycnt.
			if(holidaycnt > 0){
				m_Content_title[0] = m_FuncUtils.getAnniversaryText();
				m_Content_time[0] = "";
				m_Content_color[0] = 0;
				m_Content_status[0] = 0;
				m_Content_level[0] = 0;
			}
			
			for(int i=holidaycnt ; i<totalcnt ; i++){
				m_Content_title[i] = cursor.getString(cursor.getColumnIndex("Title"));
				m_Content_status[i] = cursor.getInt(cursor.getColumnIndex("Status"));
				m_Content_level[i] = cursor.getInt(cursor.getColumnIndex("Level"));
				m_Content_color[i] = cursor.getInt(cursor.getColumnIndex("PColor"));
				
				// Only activities with SetTime 1 get a locale short-time prefix. A same-day
				// activity shows "start ~". A multi-day activity shows "start ~" on its first day,
				// " ~ end" on its last day (e.g. " ~ 1:00 AM"), and nothing on the days in
				// between. tempcal holds the shown day.
				if(cursor.getInt(cursor.getColumnIndex("SetTime")) == 1){
					Calendar startcal = (Calendar) m_calendar.clone(); 
					Calendar endcal = (Calendar) m_calendar.clone();
					startcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));
					endcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("EndDate")));
					DateFormat timestamp = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
					String start = timestamp.format(startcal.getTime());
					String end = timestamp.format(endcal.getTime());
					if((startcal.get(Calendar.YEAR) == endcal.get(Calendar.YEAR)) && 
							(startcal.get(Calendar.MONTH) == endcal.get(Calendar.MONTH)) &&
							(startcal.get(Calendar.DATE) == endcal.get(Calendar.DATE))){
						m_Content_time[i] = start + " ~  ";
					}else{
						if((startcal.get(Calendar.YEAR) == tempcal.get(Calendar.YEAR)) && 
								(startcal.get(Calendar.MONTH) == tempcal.get(Calendar.MONTH)) &&
								(startcal.get(Calendar.DATE) == tempcal.get(Calendar.DATE))){
							m_Content_time[i] = start + " ~  ";
						}else if((endcal.get(Calendar.YEAR) == tempcal.get(Calendar.YEAR)) && 
								(endcal.get(Calendar.MONTH) == tempcal.get(Calendar.MONTH)) &&
								(endcal.get(Calendar.DATE) == tempcal.get(Calendar.DATE))){
							m_Content_time[i] = " ~ " + end + "  ";
						}else{
							m_Content_time[i] = "";
						}
					}
				}else{
					m_Content_time[i] = "";
				} 
				
				// Advances in step with i, so row i reads the cursor's (i - holidaycnt)th result.
				cursor.moveToNext();
			}
			
			cursor.close();
		}
		
		// Rows are drawn only after every array is filled; the database is closed afterwards.
		setContent(m_start_index);
		dbAdapter.close();
	}
	
	/**
	 * Writes the weekday name and a two-part day/month label into the header. Sundays and holidays
	 * get red shades, Saturdays blue, other days the theme text color; the weekday uses the
	 * lighter shade of each pair.
	 */
	private void setDate(boolean isholiday){
		int ResID;
		Calendar cal = (Calendar) m_calendar.clone();
		
		SimpleDateFormat tmpDateformat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
		char[] tmpDateFormatStr = tmpDateformat.toPattern().toCharArray();
		
		int iM = 0;
		int iD = 0;
		// Keeps the last position of 'M' and of 'd' in the locale's short date pattern to decide
		// order. For "M/d/yy", M=0 and d=2 give "MMdd" ("0704" for July 4); for "dd/MM/yyyy", d=1
		// and M=4 give "ddMM".
		for(int i=0; i<tmpDateFormatStr.length; i++){
			if(tmpDateFormatStr[i] == 'M'){
				iM = i;
			}else if(tmpDateFormatStr[i] == 'd'){
				iD = i;
			}
		}
		
		SimpleDateFormat dateformat;
		if(iM < iD){
			dateformat = new SimpleDateFormat("MMdd", Locale.getDefault());
		}else{
			dateformat = new SimpleDateFormat("ddMM", Locale.getDefault());
		}
		String m_Date = dateformat.format(cal.getTime());
		
		ResID = getResources().getIdentifier(getPackageName() + ":id/widget_title_yoil_tv_4x1_0", null, null);
		SimpleDateFormat dateformat1 = new SimpleDateFormat("E", Locale.getDefault());
		views.setTextViewText(ResID, dateformat1.format(cal.getTime()));
		
		if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || isholiday == true){
			views.setTextColor(ResID, Color.parseColor("#FE9090"));
		}else{
			if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
				views.setTextColor(ResID, Color.parseColor("#8BCCFA"));
			}else{
				if(m_widget_theme==CalculUtils.WIDGET_THEME_BLACK){
					views.setTextColor(ResID, Color.parseColor("#FFFFFF"));
				}else{
					views.setTextColor(ResID, Color.parseColor("#000000"));
				}
			}
		}
		
		ResID = getResources().getIdentifier(getPackageName() + ":id/widget_title_date_tv_4x1_0", null, null);
		views.setTextViewText(ResID, m_Date);
		
		if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || isholiday == true){
			views.setTextColor(ResID, Color.parseColor("#D43333"));
		}else{
			if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
				views.setTextColor(ResID, Color.parseColor("#3365C1"));
			}else{
				if(m_widget_theme==CalculUtils.WIDGET_THEME_BLACK){
					views.setTextColor(ResID, Color.parseColor("#FFFFFF"));
				}else{
					views.setTextColor(ResID, Color.parseColor("#000000"));
				}
			}
		}
	}
	
	/**
	 * Fills the four slots from startIndex on. For example, with totalcnt 6 and startIndex 4,
	 * slots 0 and 1 get rows 4 and 5, and slots 2 and 3 stay hidden.
	 */
	private void setContent(final int startIndex){
		int ResID;
		int statusid;
		String level;
		
		boolean m_StatusLayoutVisible;
		String itemName = m_FileManager.getSettingFile("Listview_Item_Status");
		if(itemName==null){
			m_StatusLayoutVisible = true;
		}else{
			if(itemName.equals("item_off")){
				m_StatusLayoutVisible = false;
			}else{
				m_StatusLayoutVisible = true;
			}
		}
		
		boolean m_LevelLayoutVisible;
		itemName = m_FileManager.getSettingFile("Listview_Item_Level");
		if(itemName==null){
			m_LevelLayoutVisible = true;
		}else{
			if(itemName.equals("item_off")){
				m_LevelLayoutVisible = false;
			}else{
				m_LevelLayoutVisible = true;
			}
		}
		
		/* STATIC CONTENT VIEW CLEAR */
		int tmpIdx = startIndex;
		// Hides every view in all slots first, so slots past the end of the data stay empty
		// instead of keeping old rows.
		for(int i=0 ; i<MAX_CONENT_CNT ; i++){
			ResID = getResources().getIdentifier(getPackageName() + ":id/widget_content_status_img_4x1_0_" + i, null, null);
			views.setViewVisibility(ResID, View.GONE);
			ResID = getResources().getIdentifier(getPackageName() + ":id/widget_content_level_tv_4x1_0_" + i, null, null);
			views.setViewVisibility(ResID, View.GONE);
			ResID = getResources().getIdentifier(getPackageName() + ":id/widget_content_title_tv_4x1_0_" + i, null, null);
			views.setViewVisibility(ResID, View.GONE);
			ResID = getResources().getIdentifier(getPackageName() + ":id/widget_content_title_groupcolor_4x1_0_" + i, null, null);
			views.setViewVisibility(ResID, View.GONE);
		}
		
		for(int i=0 ; i<MAX_CONENT_CNT && tmpIdx<totalcnt ; i++,tmpIdx++){
			ResID = getResources().getIdentifier(getPackageName() + ":id/widget_content_status_img_4x1_0_" + i, null, null);
			statusid = m_FuncUtils.getStatusResId(m_Content_status[tmpIdx]);
			// A disabled setting removes the status column (GONE). A row with no status icon (id
			// 0) uses INVISIBLE, keeping its width so titles line up with rows that have icons.
			if(m_StatusLayoutVisible == false){
				views.setViewVisibility(ResID, View.GONE);
			}else{
				if(statusid == 0){
					views.setViewVisibility(ResID, View.INVISIBLE);
				}else{
					views.setImageViewResource(ResID, m_FuncUtils.getStatusResId(m_Content_status[tmpIdx]));
					views.setViewVisibility(ResID, View.VISIBLE);
				}
			}
				
			ResID = getResources().getIdentifier(getPackageName() + ":id/widget_content_level_tv_4x1_0_" + i, null, null);
			level = m_FuncUtils.getLevel(m_Content_level[tmpIdx]);
			// The level badge follows the same GONE/INVISIBLE rule; when shown, it is drawn in
			// colors inverse to the theme so it stands out.
			if(m_LevelLayoutVisible == false){
				views.setViewVisibility(ResID, View.GONE);
			}else{
				if(level.equals("")){
					views.setViewVisibility(ResID, View.INVISIBLE);
				}else{
					views.setTextViewText(ResID, m_FuncUtils.getLevel(m_Content_level[tmpIdx]));
					views.setViewVisibility(ResID, View.VISIBLE);
					if(m_widget_theme==CalculUtils.WIDGET_THEME_BLACK){
						views.setTextColor(ResID, Color.parseColor("#000000"));
						views.setInt(ResID, "setBackgroundColor", Color.parseColor("#AAFFFFFF"));
					}else{
						views.setTextColor(ResID, Color.parseColor("#FFFFFF"));
						views.setInt(ResID, "setBackgroundColor", Color.parseColor("#AA000000"));
					}
				}
			}
			ResID = getResources().getIdentifier(getPackageName() + ":id/widget_content_title_tv_4x1_0_" + i, null, null);
			// The time prefix is already padded with spaces, so it is joined directly to the
			// title.
			views.setTextViewText(ResID, m_Content_time[tmpIdx] + m_Content_title[tmpIdx]);
			if(m_widget_theme==CalculUtils.WIDGET_THEME_BLACK){
				views.setTextColor(ResID, Color.parseColor("#FFFFFF"));
			}else{
				views.setTextColor(ResID, Color.parseColor("#000000"));
			}
			views.setViewVisibility(ResID, View.VISIBLE);
			
			ResID = getResources().getIdentifier(getPackageName() + ":id/widget_content_title_groupcolor_4x1_0_" + i, null, null);
			// Group color comes from PColor; 0 yields a fully transparent bar.
			views.setInt(ResID, "setBackgroundColor", m_Content_color[tmpIdx]);
			views.setViewVisibility(ResID, View.VISIBLE);
		}
		
	}
	
	@Override
    public void onDestroy(){
        super.onDestroy();
        
        if(m_AnniversaryArrayList!=null){
			m_AnniversaryArrayList.clear();
			m_AnniversaryArrayList = null;
		}
		if(m_FileManager!=null){
			m_FileManager = null;
		}
		if(m_FuncUtils!=null){
			m_FuncUtils = null;
		}
    }
}

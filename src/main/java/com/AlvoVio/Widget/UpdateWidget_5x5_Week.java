/*
 * Renders one week of the planner into the 5x5 home-screen widget each time the service is
 * started, then schedules a redraw and stops itself. onStart finds the Sunday of the current week,
 * shifted by the ADDDATE extra in whole weeks, and reads the theme into m_widget_theme before
 * anything is drawn. readData then loops over seven days. For each day, setDate draws the header
 * cell and a database query fills the parallel content arrays and the shared counters, which
 * setContent turns into up to three rows. Finally the finished RemoteViews replace every
 * MySimpleWidget_5x5_Week instance, and an alarm is set to broadcast at the next local midnight.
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

public class UpdateWidget_5x5_Week extends Service {
	
	/**
	 * Number of day columns, Sunday through Saturday; readData gets it as its loop count, and the
	 * loop index 0 to 6 becomes the suffix of every per-day view id built with getIdentifier.
	 */
	private final int MAX_CANLENDAR_BLOCK = 7;
	/**
	 * Rows shown per day in the layout; items beyond this are not drawn and are only reported
	 * through the overflow count label in setContent.
	 */
	private final int MAX_CONENT_CNT = 3;
	
	private Calendar m_calendar;
	
	private FunctionUtils m_FuncUtils;
	private RemoteViews views;
	private FileManager m_FileManager;
	
	private ArrayList<AnniversaryInfo> m_AnniversaryArrayList;
	
	/**
	 * Parallel arrays describing the day currently being built, rebuilt for every day in readData;
	 * an anniversary entry, when present, sits at index 0 ahead of the database rows.
	 */
	private String[] m_Content_title;
	private String[] m_Content_time;
	private int[] m_Content_status;
	private int[] m_Content_level;
	private int[] m_Content_color;
	
	/**
	 * Counters for the day in progress: readData writes them and setContent reads them, so
	 * setContent must run before the next iteration resets them.
	 */
	private int holidaycnt = 0;
	private int plancnt = 0;
	private int totalcnt = 0;
	
	/**
	 * Black until getWidgetBgColorTheme reads the stored theme; every later colour and icon choice
	 * branches on this value.
	 */
	private int m_widget_theme = CalculUtils.WIDGET_THEME_BLACK;
	
	/**
	 * Week offset from the ADDDATE extra, multiplied by seven days: 0 is the current week, -1 the
	 * one before.
	 */
	private int adddate = 0;
	
	/**
	 * ORDER BY clauses appended to the activity query; readData picks one from the
	 * default_sort_position setting.
	 */
	private String mSortTime = "StartDate ASC, Level ASC, Status ASC, Title ASC ";
	private String mSortLevel = "Level ASC, StartDate ASC, Status ASC, Title ASC ";
	private String mSortStatus = "Status ASC, StartDate ASC, Level ASC, Title ASC ";
	private String mSort = mSortTime;
	
	@Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound and works only through start requests.
        return null;
    }
	
	public void onStart(Intent intent, int startId){
        super.onStart(intent, startId);
		
        if(intent != null && intent.getExtras() != null){
        	adddate = intent.getExtras().getInt("ADDDATE", 0);
        }
        
        m_calendar = Calendar.getInstance();
    	m_calendar.setTimeInMillis(System.currentTimeMillis()); 
    	// Calendar.SUNDAY is 1, so on a Wednesday (4) this adds -3 days and lands on Sunday; the
    	// time of day is kept and only cleared per day in readData.
    	m_calendar.add(Calendar.DAY_OF_MONTH, 1 - m_calendar.get(Calendar.DAY_OF_WEEK));
    	// Example: adddate -1 moves the start back to the previous Sunday, and adddate 2 moves it
    	// forward fourteen days.
    	m_calendar.add(Calendar.DAY_OF_MONTH, adddate * 7);
		
        Intent intentAlarm = new Intent(this, UpdateWidgetService_Service_5x5_Week.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every start, so
        // the cancel below removes any alarm set by an earlier run.
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(this, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        
        views = new RemoteViews(getPackageName(), R.layout.simple_widget_layout_5x5_week);
        
        m_FuncUtils = new FunctionUtils(this, null);
        m_FileManager = new FileManager(this);
        
        // Must follow the creation of views, which it writes to, and precede readData and
        // setButtonEvent, which both read m_widget_theme.
        getWidgetBgColorTheme();
    	
    	// Anniversaries are loaded for the year of the week's Sunday only.
    	m_AnniversaryArrayList = m_FuncUtils.setAnniversaryArrayList(m_calendar.get(Calendar.YEAR));
    	readData(MAX_CANLENDAR_BLOCK);
    
        setButtonEvent();
        
        ComponentName componentname = new ComponentName(this, MySimpleWidget_5x5_Week.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Pushes the fully built RemoteViews to all widget instances of this provider at once.
        appWidgetManager.updateAppWidget(componentname, views);
        
        
        // 알람 설정
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(mAlarmSender);
        
       
        Calendar temp_cal = Calendar.getInstance();
        // Today at 00:00:00.000 plus one day gives the next midnight; at 15:20 on the 9th the
        // alarm fires at 00:00 on the 10th, so the today highlight moves on.
        temp_cal.set(temp_cal.get(Calendar.YEAR), temp_cal.get(Calendar.MONTH), temp_cal.get(Calendar.DATE), 0, 0, 0);
        temp_cal.set(Calendar.MILLISECOND, 0);
        temp_cal.add(Calendar.DAY_OF_MONTH, 1);
		am.set(AlarmManager.RTC_WAKEUP, temp_cal.getTimeInMillis(), mAlarmSender);
		
		// 서비스 스탑
		stopService(new Intent(this, UpdateWidget_5x5_Week.class));
		// onDestroy is also called directly so the anniversary list is released right away; its
		// null checks let a second call by the system pass without error.
		onDestroy();
    }
	
	private void getWidgetBgColorTheme() {
        // 투명배경 font color 셋팅
        if(m_FileManager.getSettingFile("widget_theme_week_5x5") == null || m_FileManager.getSettingFile("widget_theme_week_5x5").equals("black_theme_week_5x5")){
        	m_widget_theme = CalculUtils.WIDGET_THEME_BLACK;
        }else{
        	m_widget_theme = CalculUtils.WIDGET_THEME_WHITE;
        }
        
        // 위젯 배경색 셋팅
        String color = m_FileManager.getSettingFile("widget_theme_color_week_5x5");
        
        // With no stored colour the layout keeps its own background.
        if(color != null){
        	int colorValue;
        	
        	try{
        		// The colour is stored as a decimal ARGB int; an unparsable value falls back to
        		// semi-transparent black or white matching the theme.
        		colorValue = Integer.parseInt(color);
        	}catch(Exception e){
        		if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK){
        			colorValue = 0XAA000000;
        		}else{
        			colorValue = 0XAAFFFFFF;
        		}
        	}
        	views.setInt(R.id.widget_layout_5x5_week, "setBackgroundColor", colorValue);
        }
        
	}
	
	private void setButtonEvent() {
		String viewmode = m_FileManager.getSettingFile("widget_theme_viewmode_week_5x5");
		String actionstartapp;
		
		// Mode "0", or no stored mode, opens the weekly list; any other value opens the weekly
		// table.
		if(viewmode != null){
			if(viewmode.equals("0")){
				actionstartapp = "intent.action.widget.start.app.weekly.list";
			}else{
				actionstartapp = "intent.action.widget.start.app.weekly.table";
			}
		}else{
			actionstartapp = "intent.action.widget.start.app.weekly.list";
		}
		// Tapping anywhere in the content area sends the start-app action to the widget provider.
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_5x5_Week.class, views, R.id.widget_content_layout, actionstartapp);
        
        // White icons go on the dark theme and gray icons on the light one, the same rule as the
        // week navigation icons below.
        if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK){
        	views.setImageViewResource(R.id.widget_5x5_week_button_setting_img, R.drawable.widget_button_setting_white);
    		views.setImageViewResource(R.id.widget_5x5_week_button_register_img, R.drawable.widget_button_register_white);
    	}else{
    		views.setImageViewResource(R.id.widget_5x5_week_button_setting_img, R.drawable.widget_button_setting_gray);
    		views.setImageViewResource(R.id.widget_5x5_week_button_register_img, R.drawable.widget_button_register_gray);
    	}
    	
    	m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_5x5_Week.class, views, R.id.widget_5x5_week_button_setting, "intent.action.widget.buttonSetting");
    	m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_5x5_Week.class, views, R.id.widget_5x5_week_button_register, "intent.action.widget.buttonRegister");
    	
    	if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK){
    		views.setImageViewResource(R.id.widget_5x5_week_button_before_img, R.drawable.widget_button_before_white);
    		views.setImageViewResource(R.id.widget_5x5_week_button_next_img, R.drawable.widget_button_next_white);
    	}else{
    		views.setImageViewResource(R.id.widget_5x5_week_button_before_img, R.drawable.widget_button_before_gray);
    		views.setImageViewResource(R.id.widget_5x5_week_button_next_img, R.drawable.widget_button_next_gray);
    	}
    	
    	// The before and next buttons send their own actions to MySimpleWidget_5x5_Week.
    	m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_5x5_Week.class, views, R.id.widget_5x5_week_button_before, "intent.action.widget.5x5.week.buttonBefore");
    	m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_5x5_Week.class, views, R.id.widget_5x5_week_button_next, "intent.action.widget.5x5.week.buttonNext");
    	
	}
	
	private void readData(int count) {
    	// DB 열기
    	DBAdapter dbAdapter = new DBAdapter(this, DBAdapter.m_PlannerDB);
		dbAdapter.open();
		
		// Works on a copy so m_calendar stays on Sunday for setDate and for the time clones made
		// per row.
		Calendar cal = (Calendar) m_calendar.clone();
		
		String top_date = CalculUtils.getDateString(this, cal.getTimeInMillis(), false, true, true, true, false, false);		
		// Sunday plus six days is Saturday, which gives the header range "Sunday ~ Saturday".
		cal.add(Calendar.DAY_OF_MONTH, 6);
		top_date += " ~ " + CalculUtils.getDateString(this, cal.getTimeInMillis(), false, false, true, true, false, false);	
		
		// Rewinds to Sunday; the loop then advances cal by exactly one day per iteration.
		cal.setTimeInMillis(m_calendar.getTimeInMillis());
		
        views.setTextViewText(R.id.widget_title_date_tv_5x5, top_date);
        
        if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK){
        	views.setTextColor(R.id.widget_title_date_tv_5x5, Color.parseColor("#FFFFFF"));
		}else{
			views.setTextColor(R.id.widget_title_date_tv_5x5, Color.parseColor("#000000"));
		}
        
		for(int j = 0; j < count; j++){
			holidaycnt = 0;
			totalcnt = 0;
			
			// Keeps a copy of the displayed day, because cal is moved to the next midnight before
			// the rows are formatted; only its date fields are compared.
			Calendar tempcal = (Calendar) cal.clone();
			
			// Returns how many anniversaries fall on this date; m_FuncUtils.isHoliday is read
			// right after, so setDate has to follow this call.
			holidaycnt = m_FuncUtils.checkWidgetAnniversary(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), m_AnniversaryArrayList);
			
			totalcnt = holidaycnt;
			
			setDate(j, m_FuncUtils.isHoliday());
			
			// The visibility settings are read again for each day; only the value item_off hides a
			// status, and a missing setting shows it.
			String itemName = m_FileManager.getSettingFile("Listview_Item_Status_Cancel");
			boolean statuscancelvisible;
			if(itemName == null){
				statuscancelvisible = true;
			}else{
				if(itemName.equals("item_off")){
					statuscancelvisible = false;
				}else{
					statuscancelvisible = true;
				}
			}
			itemName = m_FileManager.getSettingFile("Listview_Item_Status_Complete");
			boolean statuscompletevisible;
			if(itemName == null){
				statuscompletevisible = true;
			}else{
				if(itemName.equals("item_off")){
					statuscompletevisible = false;
				}else{
					statuscompletevisible = true;
				}
			}
			
			String tmpStrSort = m_FileManager.getSettingFile("default_sort_position");
			if(tmpStrSort == null){
        		tmpStrSort = "0";
        	}
			
			// Stores the chosen position in the static CalculUtils.SORT_POSITION as well, then
			// maps 0, 1 and 2 to time, level and status order, with time for any other value.
			CalculUtils.SORT_POSITION = Integer.parseInt(tmpStrSort);
			
			// 위젯 정렬 셋팅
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
			
			
			// 해당 날짜 하루의 데이터를 가져온다.
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			
			// starttime is local midnight of the displayed day and endtime the following midnight;
			// cal stays on that next midnight, which is the next iteration's day.
			long starttime = cal.getTimeInMillis();

			cal.add(Calendar.DAY_OF_MONTH, 1);
			long endtime = cal.getTimeInMillis();
	    	
			String sql;
			String[] args = new String[3];
			
			args[0] = String.valueOf(endtime);
			args[1] = String.valueOf(starttime);
			// Only activities whose CATEGORY matches "1" are listed.
			args[2] = "1";
			
			// An activity is listed when it overlaps [starttime, endtime). One that ends exactly
			// at midnight does not appear on the following day. Status 3 is dropped when completed
			// items are switched off, and status 4 is dropped when cancelled items are switched
			// off.
			if(statuscancelvisible && statuscompletevisible){
				sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? ORDER BY " + mSort;
			}else if(statuscancelvisible && !statuscompletevisible){
				sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? AND ACTIVITY.STATUS != 3 ORDER BY " + mSort;
			}else if(!statuscancelvisible && statuscompletevisible){
				sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? AND ACTIVITY.STATUS != 4 ORDER BY " + mSort;
			}else{
				sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? AND ACTIVITY.STATUS != 3 AND ACTIVITY.STATUS != 4 ORDER BY " + mSort;
			}
			Cursor cursor = dbAdapter.rawQuery(sql, args);
			
			if (cursor != null){
				cursor.moveToFirst();
				// The cursor is positioned on its first row before the fill loop, and its row
				// count becomes plancnt.
				plancnt = cursor.getCount();
				
				// 리스트 총 개수 셋팅(일정 개수 + 행사)
				totalcnt = plancnt + holidaycnt;
				m_Content_title = new String[totalcnt];
				m_Content_time = new String[totalcnt];
				m_Content_status = new int[totalcnt];
				m_Content_level = new int[totalcnt];
				m_Content_color = new int[totalcnt];
				
				// 행사 제목 set
				if(holidaycnt > 0){
					// The anniversary text takes slot 0 with no time prefix, colour 0 (fully
					// transparent as ARGB) and status and level 0.
					m_Content_title[0] = m_FuncUtils.getAnniversaryText();
					m_Content_time[0] = "";
					
					m_Content_color[0] = 0;
					
					// 행사에 대해 status 및 level 은 값이 없기 때문에 empty값으로 셋팅
					m_Content_status[0] = 0;
					m_Content_level[0] = 0;
				}
				
				// Cursor rows fill the arrays from index holidaycnt on, in the query's sort order.
				for(int i = holidaycnt; i < totalcnt; i++){
					m_Content_title[i] = cursor.getString(cursor.getColumnIndex("Title"));
					m_Content_status[i] = cursor.getInt(cursor.getColumnIndex("Status"));
					m_Content_level[i] = cursor.getInt(cursor.getColumnIndex("Level"));
					m_Content_color[i] = cursor.getInt(cursor.getColumnIndex("PColor"));
					
					// Only rows with SetTime equal to 1 get a time prefix; all others show just
					// the title.
					if(cursor.getInt(cursor.getColumnIndex("SetTime")) == 1){
						// Cloned only to obtain Calendar objects; their time is then replaced with
						// the stored start and end milliseconds.
						Calendar startcal = (Calendar) m_calendar.clone();
						Calendar endcal = (Calendar) m_calendar.clone();
						
						startcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));
						endcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("EndDate")));
						
						DateFormat timestamp = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
						String start = timestamp.format(startcal.getTime());
						String end = timestamp.format(endcal.getTime());
						
						// 시작날짜와 끝날짜가 같으면 날짜 지우기
						if(startcal.get(Calendar.YEAR) == endcal.get(Calendar.YEAR)
								&& startcal.get(Calendar.MONTH) == endcal.get(Calendar.MONTH)
								&& startcal.get(Calendar.DATE) == endcal.get(Calendar.DATE)){
							// An activity that starts and ends on the same date shows only its
							// start, for example "9:00 AM ~  ".
							m_Content_time[i] = start + " ~  ";
						}else if(startcal.get(Calendar.YEAR) == tempcal.get(Calendar.YEAR) && startcal.get(Calendar.MONTH) == tempcal.get(Calendar.MONTH) && startcal.get(Calendar.DATE) == tempcal.get(Calendar.DATE)) {
							m_Content_time[i] = start + " ~  ";
						}else if(endcal.get(Calendar.YEAR) == tempcal.get(Calendar.YEAR) && endcal.get(Calendar.MONTH) == tempcal.get(Calendar.MONTH) && endcal.get(Calendar.DATE) == tempcal.get(Calendar.DATE)){
							// On its last day the same activity shows " ~ 2:00 AM  ", and on
							// Tuesday, a middle day, the prefix stays empty.
							m_Content_time[i] = " ~ " + end + "  ";
						}else{
							m_Content_time[i] = "";
						}
					}else{
						m_Content_time[i] = "";
					}
					
					cursor.moveToNext();
				}
				
				// Each day's cursor is closed before the next query; the database itself stays
				// open until all seven days are done.
				cursor.close();
			}
			// 컨텐츠 내용 화면에 셋팅
			setContent(j);
		}
		
		dbAdapter.close();
    }
	
	 private void setDate(final int index, boolean isholiday) {
	    	// The column's date is Sunday plus index days.
	    	Calendar cal = (Calendar) m_calendar.clone();
	    	
	    	cal.add(Calendar.DAY_OF_MONTH, index);
	    	
	    	// Takes the locale's short date pattern only to learn whether month or day comes
	    	// first.
	    	char[] tmpDateFormatStr = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())).toPattern().toCharArray();
	    	
	    	int iM = 0;
	    	int iD = 0;
	    	// Records the last position of each letter; for "M/d/yy" iM is 0 and iD is 2, and for
	    	// "dd/MM/yyyy" iD is 1 and iM is 4.
	    	for(int i = 0 ; i < tmpDateFormatStr.length; i++){
	    		if(tmpDateFormatStr[i] == 'M'){
	    			iM = i;
	    		}else if(tmpDateFormatStr[i] == 'd'){
	    			iD = i;
	    		}
	    	}
	    	
	    	SimpleDateFormat dateformat;
	    	
	    	// 월day 셋팅
	        if(iM < iD){
	        	// Month before day gives "MMdd", for example "0315"; otherwise, including when
	        	// neither letter is found and both stay 0, the day comes first as "ddMM".
	        	dateformat = new SimpleDateFormat("MMdd", Locale.getDefault());
	        }else{
	        	dateformat = new SimpleDateFormat("ddMM", Locale.getDefault());
	        }
	        
	        String m_Date = dateformat.format(cal.getTimeInMillis());
	    	int ResID = 0;
	    	// Resolves the view id from its name; getIdentifier returns 0 when no view has that
	    	// name.
	    	ResID = getResources().getIdentifier(getPackageName() + ":id/widget_title_yoil_tv_5x5_week_"+ index, null, null);
	    	
	    	dateformat = new SimpleDateFormat("E", Locale.getDefault());
	    	 
	        views.setTextViewText(ResID, dateformat.format(cal.getTime()));
	    	
	    	// Sundays and holidays get a light red weekday label and Saturdays light blue; the
	    	// date text below uses darker shades of the same two colours.
	    	if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || isholiday){
	        	views.setTextColor(ResID, Color.parseColor("#FE9090"));
	        }else if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
	        	views.setTextColor(ResID, Color.parseColor("#8BCCFA"));
	        }else{
				if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK){
					views.setTextColor(ResID, Color.parseColor("#FFFFFF"));
				}else{
					views.setTextColor(ResID, Color.parseColor("#000000"));
				}
			}
	    	
	    	
	    	
	    	ResID = 0;
			ResID = getResources().getIdentifier(getPackageName() + ":id/widget_title_date_tv_5x5_week_"+ index, null, null);
			
	    	views.setTextViewText(ResID, m_Date);
	    	
	    	
	        if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || isholiday){
	        	views.setTextColor(ResID, Color.parseColor("#D43333"));
	        }else if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
	        	views.setTextColor(ResID, Color.parseColor("#3365C1"));
	        }else{
				if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK){
					views.setTextColor(ResID, Color.parseColor("#FFFFFF"));
				}else{
					views.setTextColor(ResID, Color.parseColor("#000000"));
				}
			}
	        
	        ResID = 0;
	        ResID = getResources().getIdentifier(getPackageName() + ":id/widget_layout_5x5_week_"+ index, null, null);
			
			// A column matches today when both year and day-of-year equal CalculUtils' today
			// value.
			if(cal.get(Calendar.YEAR) == CalculUtils.getCALENDAR_TODAY().get(Calendar.YEAR)
					&& cal.get(Calendar.DAY_OF_YEAR) == CalculUtils.getCALENDAR_TODAY().get(Calendar.DAY_OF_YEAR)){
				// Today's cell gets a translucent tint, and every other cell is set fully
				// transparent.
				views.setInt(ResID, "setBackgroundColor", Color.parseColor("#330096af"));
			}else{
				views.setInt(ResID, "setBackgroundColor", Color.parseColor("#00FFFFFF"));
			}
			
			ResID = 0;
			// Divider lines take the theme's text colour.
			ResID = getResources().getIdentifier(getPackageName() + ":id/widget_layout_vertical_divide_line_week_"+ index, null, null);
			if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK){
				views.setInt(ResID, "setBackgroundColor", Color.parseColor("#FFFFFF"));
			}else{
				views.setInt(ResID, "setBackgroundColor", Color.parseColor("#000000"));
			}
			
			ResID = 0;
			ResID = getResources().getIdentifier(getPackageName() + ":id/widget_layout_5x5_week_horizontal_line_"+ index, null, null);
			if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK){
				views.setInt(ResID, "setBackgroundColor", Color.parseColor("#FFFFFF"));
			}else{
				views.setInt(ResID, "setBackgroundColor", Color.parseColor("#000000"));
			}
	}
	
	 private void setContent(final int index) {
		 // The status and level settings are global; a missing value or anything other than
		 // item_off shows the column.
		 String itemName = m_FileManager.getSettingFile("Listview_Item_Status");
		 boolean m_StatusLayoutVisible;
		 if(itemName == null){
			 m_StatusLayoutVisible = true;
		 }else{
			 if(itemName.equals("item_off")){
				 m_StatusLayoutVisible = false;
			 }else{
				 m_StatusLayoutVisible = true;
			 }
		 }
		 itemName = m_FileManager.getSettingFile("Listview_Item_Level");
		 boolean m_LevelLayoutVisible;
		 if(itemName == null){
			 m_LevelLayoutVisible = true;
		 }else{
			 if(itemName.equals("item_off")){
				 m_LevelLayoutVisible = false;
			 }else{
				 m_LevelLayoutVisible = true;
			 }
		 }
		 int ResID = 0;
		 
		 // Hides every slot first, so a day with fewer than three items leaves no visible leftover
		 // rows.
		 for(int i = 0; i < MAX_CONENT_CNT; i++){
			 ResID = 0;
			 ResID = getResources().getIdentifier(getPackageName() + ":id/widget_content_status_img_5x5_week_"+ index + "_" + i, null, null);
        	 views.setViewVisibility(ResID, View.GONE);
        	 
        	 ResID = 0;
			 ResID = getResources().getIdentifier(getPackageName() + ":id/widget_content_level_tv_5x5_week_"+ index + "_" + i, null, null);
        	 views.setViewVisibility(ResID, View.GONE);
        	 
        	 
        	 ResID = 0;
        	 ResID = getResources().getIdentifier(getPackageName() + ":id/widget_content_title_tv_5x5_week_"+ index + "_" + i, null, null);
			 views.setViewVisibility(ResID, View.GONE);
			 
			 ResID = 0;
        	 ResID = getResources().getIdentifier(getPackageName() + ":id/widget_content_title_groupcolor_5x5_week_"+ index + "_" + i, null, null);
			 views.setViewVisibility(ResID, View.GONE);
		 }
		 
		 // Draws only min(totalcnt, 3) rows.
		 for(int i = 0; i < totalcnt && i < MAX_CONENT_CNT; i++){

			 ResID = 0;
			 ResID = getResources().getIdentifier(getPackageName() + ":id/widget_content_status_img_5x5_week_"+ index + "_" + i, null, null);
			 
			 int statusid = m_FuncUtils.getStatusResId(m_Content_status[i]);
			 if(!m_StatusLayoutVisible){
				 views.setViewVisibility(ResID, View.GONE);
			 }else{
				 // A status with no icon turns INVISIBLE so the column keeps its width and titles
				 // stay aligned; GONE collapses it when the setting is off.
				 if(statusid == 0){
					 views.setViewVisibility(ResID, View.INVISIBLE);
        		 }else{
					 views.setImageViewResource(ResID, m_FuncUtils.getStatusResId(m_Content_status[i]));
		        	 views.setViewVisibility(ResID, View.VISIBLE);
        		 }
			 }
        	
        	 ResID = 0;
			 ResID = getResources().getIdentifier(getPackageName() + ":id/widget_content_level_tv_5x5_week_"+ index + "_" + i, null, null);
			 String level = m_FuncUtils.getLevel(m_Content_level[i]);
			 if(!m_LevelLayoutVisible){
				 views.setViewVisibility(ResID, View.GONE);
			 }else{
				 if(level.equals("")){
					 views.setViewVisibility(ResID, View.INVISIBLE);
        		 }else{
					 views.setTextViewText(ResID, m_FuncUtils.getLevel(m_Content_level[i]));
		        	 views.setViewVisibility(ResID, View.VISIBLE);
		        	 
		        	 // The level badge inverts the theme, with dark text on a light background for
		        	 // the black theme and light text on a dark background for the white one.
		        	 if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK){
		        		 views.setTextColor(ResID, Color.parseColor("#000000"));
		        		 views.setInt(ResID, "setBackgroundColor", Color.parseColor("#AAFFFFFF"));
		        	 }else{
		        		 views.setTextColor(ResID, Color.parseColor("#FFFFFF"));
		        		 views.setInt(ResID, "setBackgroundColor", Color.parseColor("#AA000000"));
		        	 }
        		 }
        	 }
        	 
        	 ResID = 0;
			 ResID = getResources().getIdentifier(getPackageName() + ":id/widget_content_title_tv_5x5_week_"+ index + "_" + i, null, null);
			 // The time prefix built in readData is placed directly before the title.
			 views.setTextViewText(ResID, m_Content_time[i] + m_Content_title[i]);
			 if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK){
				 views.setTextColor(ResID, Color.parseColor("#FFFFFF"));
			 }else{
				 views.setTextColor(ResID, Color.parseColor("#000000"));
			 }
			 views.setViewVisibility(ResID, View.VISIBLE);
			 
			 ResID = 0;
        	 ResID = getResources().getIdentifier(getPackageName() + ":id/widget_content_title_groupcolor_5x5_week_"+ index + "_" + i, null, null);
			 // The group colour bar shows the joined PColor value; an anniversary row uses 0,
			 // which leaves the bar transparent.
			 views.setInt(ResID, "setBackgroundColor", m_Content_color[i]);
			 views.setViewVisibility(ResID, View.VISIBLE);
		 }
		 
		 ResID = 0;
         ResID = getResources().getIdentifier(getPackageName() + ":id/widget_weekcnt_tv_5x5_week_"+ index, null, null);
         // Shown only when items overflow the three rows, and it reports plancnt: one anniversary
         // plus four plans gives totalcnt 5, and the label reads "4".
         if(totalcnt > MAX_CONENT_CNT){
        	 views.setTextViewText(ResID, String.valueOf(plancnt));
        	 views.setViewVisibility(ResID, View.VISIBLE);
         }else{
        	 views.setViewVisibility(ResID, View.GONE);
         }
         

    }
	 
	 @Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the anniversary list and helper so nothing outlives this run.
		if (m_AnniversaryArrayList != null) {
			m_AnniversaryArrayList.clear();
			m_AnniversaryArrayList = null;
		}
		
		if(m_FuncUtils != null){
			m_FuncUtils = null;
		}
	}
}

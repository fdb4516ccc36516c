/*
 * Renders a seven-day week view into a home-screen widget each time the service is started, then
 * schedules the next refresh and stops itself. onStart picks the week: the current week's Sunday,
 * shifted by the ADDDATE extra in whole weeks. It then loads the theme settings and the
 * anniversary list, and hands off to readData. readData walks the seven days: for each one it
 * queries the activities that overlap that day, fills the shared m_Content arrays and counters,
 * and calls setDate and setContent to paint that day's column. Button intents are bound
 * afterwards, the finished RemoteViews is pushed to every MySimpleWidget_4x4_Week instance, and an
 * alarm is set for the next local midnight.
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
 * A started service that does one refresh pass per start.
 */
public class UpdateWidget_4x4_Week extends Service {
	
	/**
	 * Number of day columns; readData is called with it, so days 0 to 6 counted from the week's
	 * Sunday are painted.
	 */
	private final int 	MAX_CANLENDAR_BLOCK = 7;
	/**
	 * Rows each day column can show; entries beyond this are not drawn, and the count label is
	 * shown instead.
	 */
	private final int 	MAX_CONENT_CNT 		= 3;
	
	/**
	 * Anniversaries for the year of the week's first day, built in onStart before readData and
	 * cleared in onDestroy.
	 */
	private ArrayList<AnniversaryInfo> 	m_AnniversaryArrayList;
	/**
	 * Per-day entry data, reallocated for each day in readData with totalcnt slots and read back
	 * by setContent. Slot 0 holds the anniversary text when the day has one, and database rows
	 * fill the following slots in query order.
	 */
	private String[]					m_Content_title;
	private String[]					m_Content_time;
	private int[]						m_Content_color;
	private int[]						m_Content_status;
	private int[]						m_Content_level;
	private FunctionUtils				m_FuncUtils;
	private RemoteViews 				views;
	/**
	 * Per-day counters shared between readData and setContent: holidaycnt is the number of leading
	 * anniversary slots, plancnt the number of database rows, and totalcnt their sum. holidaycnt
	 * and totalcnt are reset at the start of each day.
	 */
	private int	 						holidaycnt=0;
	private int	 						plancnt=0;
	private int	 						totalcnt=0;
	/**
	 * getWidgetBgColorTheme sets this before anything is painted; every colour and icon choice
	 * reads it.
	 */
	private int							m_widget_theme=CalculUtils.WIDGET_THEME_BLACK;
	private Calendar					m_calendar;
	/**
	 * Week offset taken from the ADDDATE extra; for example 1 shows the week after the current one
	 * and -1 the week before.
	 */
	private int							adddate=0;
	private FileManager 				m_FileManager;
	
	/**
	 * ORDER BY clauses appended to the activity query. mSort is chosen for each day from the
	 * default_sort_position setting: 1 picks level order, 2 status order, and any other value time
	 * order.
	 */
	private String mSortTime 	= "StartDate ASC, Level ASC, Status ASC, Title ASC ";
	private String mSortLevel 	= "Level ASC, StartDate ASC, Status ASC, Title ASC ";
	private String mSortStatus 	= "Status ASC, StartDate ASC, Level ASC, Title ASC ";
	private String mSort 		= mSortTime;
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// When extras exist but lack ADDDATE, the offset becomes 0; with no intent or no extras,
		// the field keeps the value it already has.
		if(intent != null && intent.getExtras() != null) {
		    adddate = intent.getExtras().getInt("ADDDATE", 0);
		}
		m_calendar = Calendar.getInstance();
		m_calendar.setTimeInMillis(System.currentTimeMillis());
		
		// move back to the Sunday of the current week, then shift by the requested number of weeks
		int firstDayOfWeek = Calendar.SUNDAY;
		int startDayOfWeek = m_calendar.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so the difference is zero or negative.
		// For example, a Wednesday (4) gives -3 and lands on that week's Sunday.
		int daydiff = firstDayOfWeek - startDayOfWeek ;
		m_calendar.add(Calendar.DATE, daydiff);
		// For example, adddate -1 moves a further seven days back to the previous week's Sunday.
		// The time of day is left unchanged here; readData zeroes it for each day.
		m_calendar.add(Calendar.DATE, 7*adddate);
		
		// The request code, target and flag are the same on every pass, so the cancel below
		// matches the alarm set on the previous pass and only one refresh stays scheduled.
		PendingIntent mAlarmSender = PendingIntent.getBroadcast(this , 0, new Intent(this,UpdateWidgetService_Service_4x4_Week.class ) , PendingIntent.FLAG_UPDATE_CURRENT);
		views = new RemoteViews(this.getPackageName(),R.layout.simple_widget_layout_4x4_week);
		m_FuncUtils = new FunctionUtils(this, null);
		m_FileManager = new FileManager(this);
		
		// Must run before readData and setButtonEvent, which pick their colours and icons from
		// m_widget_theme.
		getWidgetBgColorTheme();
		
		// Only the year of the week's Sunday is loaded; each day of the week is later checked
		// against this list.
		m_AnniversaryArrayList = m_FuncUtils.setAnniversaryArrayList(m_calendar.get(Calendar.YEAR));
		
		readData(MAX_CANLENDAR_BLOCK);
		
		setButtonEvent();
		
		ComponentName componentname = new ComponentName(this , MySimpleWidget_4x4_Week.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		// Updating by ComponentName applies the same views to all widget instances of this
		// provider.
		appWidgetManager.updateAppWidget(componentname, views);
		
		// schedule the next refresh at midnight
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		am.cancel(mAlarmSender);
		Calendar  temp_cal = Calendar.getInstance();
		temp_cal.set(temp_cal.get(Calendar.YEAR),temp_cal.get(Calendar.MONTH),temp_cal.get(Calendar.DAY_OF_MONTH), 0,0,0);
		temp_cal.set(Calendar.MILLISECOND, 0);
		// Today at 00:00:00.000 plus one day is the next local midnight; for example, a refresh at
		// 15:20 schedules the next one for 00:00 tomorrow. RTC_WAKEUP fires even while the device
		// sleeps.
		temp_cal.add(Calendar.DAY_OF_MONTH, 1);
		am.set(AlarmManager.RTC_WAKEUP,temp_cal.getTimeInMillis() , mAlarmSender);
		
		// The service stops itself after one pass, so each refresh is a separate start.
		stopService(new Intent(this , UpdateWidget_4x4_Week.class));
		onDestroy();
	}

	
	
	private void getWidgetBgColorTheme() {
		// The black theme is used when the setting is missing or equals
		// "black_theme_week_4x4", and any other value selects the white theme.
		if(m_FileManager.getSettingFile("widget_theme_week_4x4") !=null) {
			if(m_FileManager.getSettingFile("widget_theme_week_4x4").equals("black_theme_week_4x4"))
				m_widget_theme=CalculUtils.WIDGET_THEME_BLACK;
			else
				m_widget_theme=CalculUtils.WIDGET_THEME_WHITE;
			
		} else {
			m_widget_theme=CalculUtils.WIDGET_THEME_BLACK;
		}
		
		// The stored background colour is a decimal integer string and is applied only when the
		// setting exists. A value that fails to parse falls back to translucent black or white
		// (alpha 0xAA), depending on the theme.
		String tmpStr = m_FileManager.getSettingFile("widget_theme_color_week_4x4");
        if(tmpStr != null) {
        	int tmpBGColor=0;
        	try {
        		tmpBGColor=Integer.parseInt(tmpStr);
			} catch (Exception e) {
				if(m_widget_theme==CalculUtils.WIDGET_THEME_BLACK)
					tmpBGColor=0xAA000000;
				else
					tmpBGColor=0xAAFFFFFF;
			}
        	views.setInt(R.id.widget_layout_4x4_week, "setBackgroundColor", tmpBGColor);
        }
	}
	
	/**
	 * Binds the widget's tap targets to broadcasts aimed at MySimpleWidget_4x4_Week and picks the
	 * icon tint from the theme.
	 */
	private void setButtonEvent() {
		String actionstartapp="";
		// A viewmode of "0", or no setting at all, selects the weekly list action; any other value
		// selects the weekly table action.
		String viewmode = m_FileManager.getSettingFile("widget_theme_viewmode_week_4x4");
		if(viewmode !=null) {
			if(viewmode.equals("0"))
				actionstartapp = "intent.action.widget.start.app.weekly.list";
			else
				actionstartapp = "intent.action.widget.start.app.weekly.table";
		} else {
			actionstartapp = "intent.action.widget.start.app.weekly.list";
		}
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_4x4_Week.class, views, R.id.widget_content_layout , actionstartapp);
		
		if(m_widget_theme==CalculUtils.WIDGET_THEME_BLACK) {
			views.setImageViewResource(R.id.widget_4x4_week_button_setting_img, R.drawable.widget_button_setting_white);		
			views.setImageViewResource(R.id.widget_4x4_week_button_register_img, R.drawable.widget_button_register_white);
		} else {
			views.setImageViewResource(R.id.widget_4x4_week_button_setting_img, R.drawable.widget_button_setting_gray);	
			views.setImageViewResource(R.id.widget_4x4_week_button_register_img, R.drawable.widget_button_register_gray);
		}
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_4x4_Week.class, views, R.id.widget_4x4_week_button_setting , "intent.action.widget.buttonSetting");
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_4x4_Week.class, views, R.id.widget_4x4_week_button_register , "intent.action.widget.buttonRegister");
		
		if(m_widget_theme==CalculUtils.WIDGET_THEME_BLACK) {
			views.setImageViewResource(R.id.widget_4x4_week_button_before_img, R.drawable.widget_button_before_white);			
			views.setImageViewResource(R.id.widget_4x4_week_button_next_img, R.drawable.widget_button_next_white);
		} else {
			views.setImageViewResource(R.id.widget_4x4_week_button_before_img, R.drawable.widget_button_before_gray);
			views.setImageViewResource(R.id.widget_4x4_week_button_next_img, R.drawable.widget_button_next_gray);
		}
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_4x4_Week.class, views, R.id.widget_4x4_week_button_before , "intent.action.widget.4x4.week.buttonBefore");
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_4x4_Week.class, views, R.id.widget_4x4_week_button_next , "intent.action.widget.4x4.week.buttonNext");

		
	}
	
	/**
	 * Paints count day columns starting from m_calendar. A working copy, cal, advances one day per
	 * iteration while m_calendar stays fixed, because setDate and the time labels clone it. Within
	 * each day the order matters: the anniversary check sets holidaycnt, setDate paints the
	 * header, the query fills the m_Content arrays after the anniversary slot, and setContent
	 * reads them up to totalcnt.
	 */
	private void readData(int count) {
		DBAdapter dbAdapter = new DBAdapter(this , DBAdapter.m_PlannerDB);
    	dbAdapter.open();
    	Cursor cursor;

    	Calendar cal = (Calendar) m_calendar.clone();
		// The title shows a range from the Sunday to the date six days later, in the format
		// getDateString builds from its flags; cal is then reset to the Sunday.
		String top_date = CalculUtils.getDateString(this , cal.getTimeInMillis() , false , true , true , true , false , false);
    	cal.add(Calendar.DAY_OF_MONTH , 6);
    	top_date += " ~ " + CalculUtils.getDateString(this,cal.getTimeInMillis() , false , false , true , true , false,false);
		cal.setTimeInMillis(m_calendar.getTimeInMillis());
    	views.setTextViewText(R.id.widget_title_date_tv_4x4, top_date);
    	if(m_widget_theme==CalculUtils.WIDGET_THEME_BLACK)
    		views.setTextColor(R.id.widget_title_date_tv_4x4,Color.parseColor("#FFFFFF"));
        else
        	views.setTextColor(R.id.widget_title_date_tv_4x4,Color.parseColor("#000000"));
		
    	for(int j =0 ; j< count ; j++) {
    		holidaycnt=0;
    		totalcnt=0;
    		// Snapshot of this day, taken before cal is moved to midnight and on to the next day;
    		// the time labels compare event dates against it.
    		Calendar	tempcal = (Calendar) cal.clone();
    		
    		// The returned count becomes the number of leading slots reserved for anniversary
    		// text. isHoliday and getAnniversaryText are read after this call for the same day.
    		holidaycnt = m_FuncUtils.checkWidgetAnniversary(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH), m_AnniversaryArrayList) ;
        	totalcnt=holidaycnt;
        	setDate(j , m_FuncUtils.isHoliday());
        	
        	String tmpStr;
        	boolean statuscancelvisible;
			tmpStr =  m_FileManager.getSettingFile("Listview_Item_Status_Cancel");
			if(tmpStr == null) 
				statuscancelvisible=true;
			else if(tmpStr.equals("item_off")) 
				statuscancelvisible=false;
			else 
				statuscancelvisible=true;
			
			boolean statuscompletevisible;
			tmpStr =  m_FileManager.getSettingFile("Listview_Item_Status_Complete");
			if(tmpStr == null) 
				statuscompletevisible=true;
			else if(tmpStr.equals("item_off")) 
				statuscompletevisible=false;
			else 
				statuscompletevisible=true;
			
			// A missing setting counts as 0, which means time order.
			tmpStr = m_FileManager.getSettingFile("default_sort_position");
			if(tmpStr == null) tmpStr = "0";
			CalculUtils.SORT_POSITION = Integer.parseInt(tmpStr);
		       
	        switch(CalculUtils.SORT_POSITION) {
	        	case 1:		mSort = mSortLevel;		break;
	        	case 2:		mSort = mSortStatus;	break;
	        	default:	mSort = mSortTime;		break;
	        }
        	
			// cal becomes this day's 00:00 and then the next day's 00:00, giving the query window.
			// Adding the day also positions cal for the next iteration: for example, Sunday 00:00
			// to Monday 00:00, and the next pass starts from Monday.
			cal.set(Calendar.HOUR_OF_DAY,0);
			cal.set(Calendar.MINUTE,0);
			cal.set(Calendar.SECOND,0);
			cal.set(Calendar.MILLISECOND, 0);
			long starttime = cal.getTimeInMillis();
			cal.add(Calendar.DAY_OF_MONTH, 1);
			long endtime = cal.getTimeInMillis();
			String query_sql;
			// The argument order matches the placeholders: end of day for STARTDATE <, start of
			// day for ENDDATE >, and category "1". An activity overlaps the day when it starts
			// before the day ends and ends after the day begins, so a multi-day activity appears
			// on every day it spans.
			String arg_value[] = {String.valueOf(endtime) , String.valueOf(starttime) , "1"};
			
			// The complete setting excludes STATUS 3 and the cancel setting excludes STATUS 4.
			// Both are shown when the setting is missing or is anything but "item_off".
			if(statuscancelvisible && statuscompletevisible) {
				query_sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY" +
						" LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY" +
						" WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? ORDER BY " + mSort;
			} else if(statuscancelvisible && !statuscompletevisible) {
				query_sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY" +
						" LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY" +
						" WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? AND ACTIVITY.STATUS != 3 ORDER BY " + mSort;
			} else if(!statuscancelvisible && statuscompletevisible) {
				query_sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY" +
						" LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY" +
						" WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? AND ACTIVITY.STATUS != 4 ORDER BY " + mSort;
			} else {
				query_sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY" +
						" LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY" +
						" WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? AND ACTIVITY.STATUS != 3 AND ACTIVITY.STATUS != 4 ORDER BY " + mSort;
			}
			// The left join keeps activities that have no matching group row.
			cursor = dbAdapter.rawQuery(query_sql , arg_value);
			if(cursor !=null) {
				cursor.moveToFirst();	
				
				plancnt = cursor.getCount();
				// For example, one anniversary and four rows give totalcnt 5, with the rows in
				// slots 1 to 4.
				totalcnt += plancnt;
				
				m_Content_title = new String[totalcnt];
				m_Content_time = new String[totalcnt];
				m_Content_color = new int[totalcnt];
				m_Content_status = new int[totalcnt];
				m_Content_level = new int[totalcnt];
				
				if(holidaycnt > 0) {
					m_Content_title[0] = m_FuncUtils.getAnniversaryText();
					m_Content_time[0] = "";
					m_Content_color[0] = 0;
					m_Content_status[0] = 0;
					m_Content_level[0] = 0;
				}
				
	        	// Starts past the anniversary slots and reads one cursor row per slot, advancing
	        	// the cursor at the end of each pass, so it consumes plancnt rows.
	        	for(int i= holidaycnt ; i< totalcnt ; i++) {
	        		m_Content_title[i] = cursor.getString(cursor.getColumnIndex("Title"));
	        		m_Content_status[i] = cursor.getInt(cursor.getColumnIndex("Status"));
	        		m_Content_level[i] = cursor.getInt(cursor.getColumnIndex("Level"));
	        		m_Content_color[i] = cursor.getInt(cursor.getColumnIndex("PColor"));
	        		
	        		int settime=cursor.getInt(cursor.getColumnIndex("SetTime"));
	        		// Only activities with SetTime 1 get a time prefix; all others show just their
	        		// title.
	        		if(settime ==1) {
	        			Calendar startcal = (Calendar)m_calendar.clone();
		            	Calendar endcal = (Calendar)m_calendar.clone();
		            	startcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));
		            	endcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("EndDate")));
		            		            	
		                // Short time style in the device locale, so the exact form depends on that
		                // locale.
		                String start = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(startcal.getTime());
		                String end   = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(endcal.getTime());
		            	
		            	// An activity that starts and ends on the same date shows "start ~ ". A
		            	// multi-day activity is labelled by this column's date: its start day
		            	// shows "start ~ ", its end day " ~ end", and the days in between show no
		            	// time.
		            	if(startcal.get(Calendar.YEAR) == endcal.get(Calendar.YEAR) &&
		            			startcal.get(Calendar.MONTH) == endcal.get(Calendar.MONTH) &&
		            			startcal.get(Calendar.DAY_OF_MONTH) == endcal.get(Calendar.DAY_OF_MONTH)) {
		            		m_Content_time[i] = start+" ~  ";
		            	} else {
		            		if(startcal.get(Calendar.YEAR) == tempcal.get(Calendar.YEAR) &&
			            			startcal.get(Calendar.MONTH) == tempcal.get(Calendar.MONTH) &&
			            			startcal.get(Calendar.DAY_OF_MONTH) == tempcal.get(Calendar.DAY_OF_MONTH)) {
			            		m_Content_time[i] = start+" ~  ";
		            		} else if(endcal.get(Calendar.YEAR) == tempcal.get(Calendar.YEAR) &&
			            			endcal.get(Calendar.MONTH) == tempcal.get(Calendar.MONTH) &&
			            			endcal.get(Calendar.DAY_OF_MONTH) == tempcal.get(Calendar.DAY_OF_MONTH)) {
			            		m_Content_time[i] = " ~ " +end+"  ";
		            		} else {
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
			
			setContent(j);
    	}
    	dbAdapter.close();
	}
	
	/**
	 * Paints one day column's header: weekday name, date digits, today highlight and the
	 * theme-coloured lines. The day is m_calendar plus index days. View IDs are looked up by name
	 * with the index appended; for example, index 3 targets widget_title_date_tv_4x4_week_3.
	 */
	private void setDate(int index,boolean isholiday)
	{
		Calendar cal = (Calendar) m_calendar.clone();
		cal.add(Calendar.DAY_OF_MONTH, index);
		
		// follow the locale's month/day order
		char[] tmpDateFormatStr = ((SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())).toPattern().toCharArray();
		// The loop keeps the last position of each letter. For a short pattern such as M/d/yy, iM
		// is 0 and iD is 2, giving MMdd; for dd/MM/yyyy, iD is 1 and iM is 4, giving ddMM.
		int iM=0;
		int iD=0;
		for(int i=0; i< tmpDateFormatStr.length; i++) {
			if(tmpDateFormatStr[i]=='M')
				iM = i;
			else if(tmpDateFormatStr[i]=='d')
				iD = i;
		}
		 
		SimpleDateFormat dateformat;
		if(iM < iD)
			dateformat = new SimpleDateFormat("MMdd", Locale.getDefault());
		else
			dateformat = new SimpleDateFormat("ddMM", Locale.getDefault());
		String m_Date = dateformat.format(cal.getTimeInMillis());
		
		
		int ResID = getResources().getIdentifier(getPackageName()+":id/widget_title_yoil_tv_4x4_week_"+index,null,null);
		
		SimpleDateFormat dateformat1 = new SimpleDateFormat("E", Locale.getDefault());
		views.setTextViewText(ResID, dateformat1.format(cal.getTime()) );
		// Sundays and holidays take the red tones, Saturdays the blue ones, and other days follow
		// the theme; the weekday label and the date below it use different shades of each.
		if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || isholiday)
    		views.setTextColor(ResID,Color.parseColor("#FE9090"));
        else if(cal.get(Calendar.DAY_OF_WEEK) ==Calendar.SATURDAY)
        	views.setTextColor(ResID,Color.parseColor("#8BCCFA"));
        else {
        	if(m_widget_theme==CalculUtils.WIDGET_THEME_BLACK)
        		views.setTextColor(ResID,Color.parseColor("#FFFFFF"));
        	else
        		views.setTextColor(ResID,Color.parseColor("#000000"));
        }
		
		ResID = getResources().getIdentifier(getPackageName()+":id/widget_title_date_tv_4x4_week_"+index,null,null);
		views.setTextViewText(ResID, m_Date);
		if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || isholiday)
    		views.setTextColor(ResID,Color.parseColor("#D43333"));
        else if(cal.get(Calendar.DAY_OF_WEEK) ==Calendar.SATURDAY)
        	views.setTextColor(ResID,Color.parseColor("#3365C1"));
        else {
        	if(m_widget_theme==CalculUtils.WIDGET_THEME_BLACK)
        		views.setTextColor(ResID,Color.parseColor("#FFFFFF"));
        	else
        		views.setTextColor(ResID,Color.parseColor("#000000"));
        }
		
		ResID = getResources().getIdentifier(getPackageName()+":id/widget_layout_4x4_week_"+index,null,null);
		
		// Today is matched by year and day of year. Only that column gets the translucent tint;
		// every other column is set transparent.
		if(cal.get(Calendar.YEAR) == CalculUtils.getCALENDAR_TODAY().get(Calendar.YEAR) &&  cal.get(Calendar.DAY_OF_YEAR) == CalculUtils.getCALENDAR_TODAY().get(Calendar.DAY_OF_YEAR))
			views.setInt(ResID, "setBackgroundColor", Color.parseColor("#330096af"));
		else
			views.setInt(ResID, "setBackgroundColor", Color.parseColor("#00FFFFFF"));
		
		ResID = getResources().getIdentifier(getPackageName()+":id/widget_layout_vertical_divide_line_week_"+index,null,null);
		if(m_widget_theme==CalculUtils.WIDGET_THEME_BLACK)
			views.setInt(ResID, "setBackgroundColor", Color.parseColor("#FFFFFF"));
        else
        	views.setInt(ResID, "setBackgroundColor", Color.parseColor("#000000"));
		
		ResID = getResources().getIdentifier(getPackageName()+":id/widget_layout_4x4_week_horizontal_line_"+index,null,null);
		if(m_widget_theme==CalculUtils.WIDGET_THEME_BLACK)
			views.setInt(ResID, "setBackgroundColor", Color.parseColor("#FFFFFF"));
        else
        	views.setInt(ResID, "setBackgroundColor", Color.parseColor("#000000"));
	}
	
	/**
	 * Fills the entry rows of day column index from the m_Content arrays and the totalcnt that
	 * readData left for that day. Visibility values are Android View constants: 0 visible, 4
	 * invisible but keeping its space, 8 gone.
	 */
	private void setContent(int index) {
		boolean m_StatusLayoutVisible;
    	String tmpStr =  m_FileManager.getSettingFile("Listview_Item_Status");
		if(tmpStr == null) 
			m_StatusLayoutVisible=true;
		else if(tmpStr.equals("item_off")) 
			m_StatusLayoutVisible=false;
		else 
			m_StatusLayoutVisible=true;

		boolean m_LevelLayoutVisible;
		tmpStr =  m_FileManager.getSettingFile("Listview_Item_Level");
		if(tmpStr == null) 
			m_LevelLayoutVisible=true;
		else if(tmpStr.equals("item_off")) 
			m_LevelLayoutVisible=false;
		else 
			m_LevelLayoutVisible=true;
		
		int ResID;
		
		// All rows are hidden first, so rows beyond the day's entry count stay gone; the loop
		// below then shows only the filled ones.
		for(int i =0 ; i<MAX_CONENT_CNT; i++) {
			ResID = getResources().getIdentifier(getPackageName()+":id/widget_content_status_img_4x4_week_"+index+"_"+i,null,null);
			views.setViewVisibility(ResID, 8);
			ResID = getResources().getIdentifier(getPackageName()+":id/widget_content_level_tv_4x4_week_"+index+"_"+i,null,null);
			views.setViewVisibility(ResID, 8);
			ResID = getResources().getIdentifier(getPackageName()+":id/widget_content_title_tv_4x4_week_"+index+"_"+i,null,null);
			views.setViewVisibility(ResID, 8);
			ResID = getResources().getIdentifier(getPackageName()+":id/widget_content_title_groupcolor_4x4_week_"+index+"_"+i,null,null);
			views.setViewVisibility(ResID, 8);
		}
		
		for(int i=0; i< totalcnt && i < MAX_CONENT_CNT; i++) {
			ResID = getResources().getIdentifier(getPackageName()+":id/widget_content_status_img_4x4_week_"+index+"_"+i,null,null);
			// A status with no icon (resource id 0) is made invisible rather than gone, so it
			// keeps its space in the row.
			int statusid=m_FuncUtils.getStatusResId(m_Content_status[i]);
			if(!m_StatusLayoutVisible)
			{
				views.setViewVisibility(ResID, 8);
			} else {
				if(statusid == 0) {
					views.setViewVisibility(ResID, 4);
				} else {
					views.setImageViewResource(ResID,  m_FuncUtils.getStatusResId(m_Content_status[i]));
					views.setViewVisibility(ResID, 0);
				}
			}
			
			ResID = getResources().getIdentifier(getPackageName()+":id/widget_content_level_tv_4x4_week_"+index+"_"+i,null,null);
			// An empty level text likewise keeps its space while hidden. When shown, the badge
			// uses the colours opposite to the theme.
			String level = m_FuncUtils.getLevel(m_Content_level[i]);
			if(!m_LevelLayoutVisible)
			{
				views.setViewVisibility(ResID, 8);
			} else {
				if(level.equals("") ) {
					views.setViewVisibility(ResID, 4);
				} else {
					views.setTextViewText(ResID,  m_FuncUtils.getLevel(m_Content_level[i]));
					views.setViewVisibility(ResID, 0);
					if(m_widget_theme==CalculUtils.WIDGET_THEME_BLACK) {
						views.setTextColor(ResID,Color.parseColor("#000000"));
						views.setInt(ResID, "setBackgroundColor", Color.parseColor("#AAFFFFFF"));
					} else {
						views.setTextColor(ResID,Color.parseColor("#FFFFFF"));
						views.setInt(ResID, "setBackgroundColor", Color.parseColor("#AA000000"));
					}
				}
			}
			
			ResID = getResources().getIdentifier(getPackageName()+":id/widget_content_title_tv_4x4_week_"+index+"_"+i,null,null);
			// The time prefix from readData is empty for untimed entries and for the anniversary
			// slot.
			views.setTextViewText(ResID, m_Content_time[i]+m_Content_title[i]);
			if(m_widget_theme==CalculUtils.WIDGET_THEME_BLACK) {
				views.setTextColor(ResID,Color.parseColor("#FFFFFF"));
			} else {
				views.setTextColor(ResID,Color.parseColor("#000000"));
			}
			views.setViewVisibility(ResID, 0);
			
			ResID = getResources().getIdentifier(getPackageName()+":id/widget_content_title_groupcolor_4x4_week_"+index+"_"+i,null,null);
			// The anniversary slot's colour is 0, which draws a fully transparent bar.
			views.setInt(ResID, "setBackgroundColor", m_Content_color[i]);
			views.setViewVisibility(ResID, 0);
		}
		
		ResID = getResources().getIdentifier(getPackageName()+":id/widget_weekcnt_tv_4x4_week_"+index,null,null);
		// Shown only when the day has more entries than rows, and it displays plancnt, the
		// database rows alone. For example, one anniversary and three rows give totalcnt 4, so the
		// label appears and reads 3.
		if(totalcnt > MAX_CONENT_CNT) {
			views.setTextViewText(	ResID, String.valueOf(plancnt));
			views.setViewVisibility(ResID, 0);
		} else {
			views.setViewVisibility(ResID, 8);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(m_AnniversaryArrayList!=null) {
			m_AnniversaryArrayList.clear();
			m_AnniversaryArrayList = null;
		}
			
		if(m_FuncUtils !=null) {
			m_FuncUtils = null;
		}
	}
	
	
	/**
	 * The service is only started, never bound, so binding returns no interface.
	 */
	@Override
	public IBinder onBind(Intent intent) {return null;}

}

/*
 * Builds and pushes the 5x2 home-screen widget for one day, then re-arms a wake-up alarm for the
 * next midnight. onStart picks the shown day (today shifted by ADDDATE) and the first row
 * (START_INDEX) from the intent, then runs, in this order: theme lookup, anniversary list for that
 * year, the database read that fills the parallel m_Content_* arrays and totalcnt, and the button
 * wiring that depends on totalcnt. All output goes through the shared RemoteViews field, which is
 * sent to AppWidgetManager only after every step has written to it. Up to MAX_CONENT_CNT rows are
 * shown at once, and the up/down buttons page through the rest.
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

public class UpdateWidget_5x2 extends Service {
	private FileManager m_FileManager = null;
	private FunctionUtils m_FuncUtils = null;
	private RemoteViews views;
	private Calendar m_calendar = null;
	/**
	 * Number of row slots in the layout; the view ids end in _0 to _7. This count also decides
	 * when the up/down paging bar appears.
	 */
	private final int MAX_CONENT_CNT = 8; // 8
	/**
	 * Number of leading anniversary rows. readData writes text into slot 0 only when this is above
	 * zero.
	 */
	private int holidaycnt = 0;
	/**
	 * Anniversary rows plus database rows for the shown day. setContent uses it to bound its
	 * reads, and setButtonEvent uses it to decide about paging.
	 */
	private int totalcnt = 0;
	private int m_widget_theme = CalculUtils.WIDGET_THEME_BLACK;
	/**
	 * Index of the first item drawn in row 0. It comes from the intent and is also passed along
	 * with the up/down click events.
	 */
	private int m_start_index = 0;
	/**
	 * Day offset from today, given by the previous/next page buttons through the intent.
	 */
	private int adddate = 0;
	
	/**
	 * The five m_Content_* arrays are parallel and have totalcnt entries each. Entry i in every
	 * array describes the same displayed item.
	 */
	private String[] m_Content_title;	//Title 저장 변수
	private String[] m_Content_time;	//StartDate - EndDate 저장 변수
	private int[] m_Content_color;		//PColor 저장 변수
	private int[] m_Content_status;		//Status 저장 변수
	private int[] m_Content_level;	   //Level 저장 변수
	private ArrayList<AnniversaryInfo> m_AnniversaryArrayList = null;	//기념일 저장 변수
	
    /**
     * The three sort strings are appended as-is after ORDER BY. The saved setting
     * "default_sort_position" picks one of them: 1 gives level order, 2 gives status order, and
     * any other number gives time order.
     */
    private String mSortTime = "StartDate ASC, Level ASC, Status ASC, Title ASC ";
    private String mSortLevel = "Level ASC, StartDate ASC, Status ASC, Title ASC ";
    private String mSortStatus = "Status ASC, StartDate ASC, Level ASC, Title ASC ";
    private String mSort = mSortTime;
	
	@Override
    public void onStart(Intent intent, int startId) {
       super.onStart(intent, startId);
       // When there are no extras, both fields keep whatever values they already hold, which is 0
       // on a new instance.
       if(intent != null && intent.getExtras() != null) {
    	   m_start_index = intent.getExtras().getInt("START_INDEX",0);
    	   adddate = intent.getExtras().getInt("ADDDATE",0);
       }
	   
       m_calendar = Calendar.getInstance();
	   // The time of day is kept here. Only readData's copy is cut back to midnight.
	   m_calendar.setTimeInMillis(System.currentTimeMillis());
	   //다음 페이지, 이전 페이지 클릭에따른 날짜변화
	   m_calendar.add(Calendar.DATE, adddate);
	   
	   // The same request code and flag are used every time, so this PendingIntent matches the one
	   // from an earlier run. That is what lets am.cancel below remove the alarm set before.
	   PendingIntent mAlarmSender = PendingIntent.getBroadcast(this, 0,new Intent(UpdateWidget_5x2.this, UpdateWidgetService_Service_5x2.class), PendingIntent.FLAG_UPDATE_CURRENT);
	   views = new RemoteViews(getPackageName(), R.layout.simple_widget_layout_5x2);
	   m_FuncUtils = new FunctionUtils(this, null);
	   m_FileManager = new FileManager(this);
	   
	   // The theme must be read first, because setDate, setContent and setButtonEvent all choose
	   // colours and images from m_widget_theme.
	   getWidgetBgColorTheme();
	   // The list is built for the year of the shown day, not the current year. readData passes it
	   // to checkWidgetAnniversary.
	   m_AnniversaryArrayList = m_FuncUtils.setAnniversaryArrayList(m_calendar.get(Calendar.YEAR));
	   // readData must run before setButtonEvent, which reads totalcnt to decide whether the
	   // paging bar shows and which arrows are active.
	   readData();
	   setButtonEvent();
	   
	   ComponentName componentname = new ComponentName(UpdateWidget_5x2.this, MySimpleWidget_5x2.class); 
       AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(UpdateWidget_5x2.this);
       // Pushes the filled RemoteViews to every widget instance of the MySimpleWidget_5x2 provider
       // at once.
       appWidgetManager.updateAppWidget(componentname, views);
       
       // AlarmManager를 이용하여 날짜가 변경될때마다 해당 위젯가 다시 Update함
	   AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
	   am.cancel(mAlarmSender);
	   
	   // 오늘 날짜의 다음날 00시 00분 00초로 설정한다.
	   Calendar temp_cal = Calendar.getInstance();
	   temp_cal.setTimeInMillis(System.currentTimeMillis());
	   // This uses the real current time, not m_calendar, so the alarm always fires at the next
	   // real midnight even while the widget is paged to another day. Example: at 14:30 on the
	   // 5th, it is set to 00:00:00 on the 5th, then moved one day to 00:00:00.000 on the 6th.
	   temp_cal.set(temp_cal.get(Calendar.YEAR), temp_cal.get(Calendar.MONTH), temp_cal.get(Calendar.DAY_OF_MONTH),0,0,0); 
	   temp_cal.set(Calendar.MILLISECOND, 0);
	   temp_cal.add(Calendar.DATE, 1);
	   am.set(AlarmManager.RTC_WAKEUP, temp_cal.getTimeInMillis(), mAlarmSender);
	   
	   this.stopService(new Intent(this, UpdateWidget_5x2.class));
       this.onDestroy();
	}
	
	//Widget배경색 & 투명도 설정
	private void getWidgetBgColorTheme() {
		int ResID = 0;
		int tempcolor = 0;
		// The divider line takes the colour opposite the theme: white on the black theme, black on
		// the white theme.
		ResID = getResources().getIdentifier(this.getPackageName() + ":id/widget_layout_horizontal_divide_line", null, null);
		String widgetTheme = m_FileManager.getSettingFile("widget_theme_5x2");
		// The white theme is used only when a value is stored and it differs from
		// "black_theme_5x2". A missing setting gives the black theme.
		if(widgetTheme != null && !widgetTheme.equals("black_theme_5x2")) {	//White Theme
			m_widget_theme = CalculUtils.WIDGET_THEME_WHITE;	//White Widget Theme
			views.setInt(ResID, "setBackgroundColor", Color.BLACK);
		} else {	//Black Theme
			m_widget_theme = CalculUtils.WIDGET_THEME_BLACK;	//Default Widget Theme
			views.setInt(ResID, "setBackgroundColor", Color.WHITE);
		}
		
		String strWidgetThemeColor = m_FileManager.getSettingFile("widget_theme_color_5x2");
		if(strWidgetThemeColor != null)
		{
			try
			{
				// The stored value is the colour as a decimal int string, alpha included. If it
				// does not parse, the fallback is a partly transparent black or white that matches
				// the theme.
				tempcolor = Integer.parseInt(strWidgetThemeColor);
			} catch(Exception e) {
				if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK) {//Black Theme
					tempcolor = 0xAA000000; 
				} else { // White Theme
					tempcolor = 0xAAFFFFFF; 
				}
			}
			// When no colour setting exists, this call is skipped and the layout keeps its own
			// background.
			views.setInt(R.id.widget_layout_5x2, "setBackgroundColor", tempcolor);
		}
	}
	
	private void setButtonEvent() {
		
		/**** write View Event ****/
		String mActionName = "";
		// A stored "0" opens the list view. Any other stored value opens the table view, and a
		// missing setting falls back to the list.
		String strViewModeConfig = m_FileManager.getSettingFile("widget_theme_viewmode_5x2");
		if(strViewModeConfig != null)
		{
			if(strViewModeConfig.equals("0")) {//Listview	
				mActionName = "intent.action.widget.start.app.daily.list";
			}else {//Tableview 
				mActionName = "intent.action.widget.start.app.daily.table";
			}
		}
		else
		{
			mActionName = "intent.action.widget.start.app.daily.list";
		}
		
		// Tapping anywhere in the content area sends the chosen view-mode action through the
		// provider class.
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_5x2.class, views, R.id.widget_content_layout, mActionName);
		
		if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK) {//Black Theme
			//White Button Image
			views.setImageViewResource(R.id.widget_5x2_button_setting_img, R.drawable.widget_button_setting_white);
			views.setImageViewResource(R.id.widget_5x2_button_register_img, R.drawable.widget_button_register_white);
		} else {// White Theme
			//Gray Button Image
			views.setImageViewResource(R.id.widget_5x2_button_setting_img, R.drawable.widget_button_setting_gray);
			views.setImageViewResource(R.id.widget_5x2_button_register_img, R.drawable.widget_button_register_gray);
		}
		
		//환경설정
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_5x2.class, views, R.id.widget_5x2_button_setting, "intent.action.widget.buttonSetting");
		//일정등록
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_5x2.class, views, R.id.widget_5x2_button_register, "intent.action.widget.buttonRegister");
		
		//이전 페이지로 이동
		if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK) {//Black Theme
			//White Button Image
			views.setImageViewResource(R.id.widget_5x2_button_before_img, R.drawable.widget_button_before_white);
			views.setImageViewResource(R.id.widget_5x2_button_next_img, R.drawable.widget_button_next_white);
		} else {// White Theme
			//Gray Button Image
			views.setImageViewResource(R.id.widget_5x2_button_before_img, R.drawable.widget_button_before_gray);
			views.setImageViewResource(R.id.widget_5x2_button_next_img, R.drawable.widget_button_next_gray);
		}
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_5x2.class, views, R.id.widget_5x2_button_before, "intent.action.widget.5x2.buttonBefore");
		//다음 페이지로 이동
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_5x2.class, views, R.id.widget_5x2_button_next, "intent.action.widget.5x2.buttonNext");
		
		// Paging appears only when there are more items than row slots. Example: totalcnt 11 shows
		// the bar, while totalcnt 8 hides it.
		if(totalcnt > MAX_CONENT_CNT) {
			//Up, Down 버튼 제어
			views.setViewVisibility(R.id.widget_5x2_button_layout, View.VISIBLE);
			// An active arrow gets both a click event and the theme's normal image. An inactive
			// arrow gets no click event here and shows the other colour's image, so it looks
			// dimmed against the theme.
			if(m_start_index > 0) {//위로 이동
				m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_5x2.class, views, R.id.widget_5x2_button_up, "intent.action.widget.5x2.buttonUp", m_start_index);
				if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK) {//Black Theme
					views.setImageViewResource(R.id.widget_5x2_button_up_img, R.drawable.widget_button_up_white);
				} else {
					views.setImageViewResource(R.id.widget_5x2_button_up_img, R.drawable.widget_button_up_gray);
				}
			} else {//더이상 위로 이동 할수 없는경우
				if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK) {//Black Theme
					views.setImageViewResource(R.id.widget_5x2_button_up_img, R.drawable.widget_button_up_gray);
				} else {
					views.setImageViewResource(R.id.widget_5x2_button_up_img, R.drawable.widget_button_up_white);
				}
			}
			
			// Down stays active while items remain past the current page. Example: totalcnt 11
			// with start 0 gives 0+8<11, so it is active. With start 8, 16<11 is false, so it is
			// inactive.
			if((m_start_index + MAX_CONENT_CNT) < totalcnt) {//아래로 이동
				m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_5x2.class, views, R.id.widget_5x2_button_down, "intent.action.widget.5x2.buttonDown", m_start_index);
				if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK) {//Black Theme
					views.setImageViewResource(R.id.widget_5x2_button_down_img, R.drawable.widget_button_down_white);
				} else {
					views.setImageViewResource(R.id.widget_5x2_button_down_img, R.drawable.widget_button_down_gray);
				}
			} else {//더이상 아래로 이동 할수 없는경우
				if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK) {//Black Theme
					views.setImageViewResource(R.id.widget_5x2_button_down_img, R.drawable.widget_button_down_gray);
				} else {
					views.setImageViewResource(R.id.widget_5x2_button_down_img, R.drawable.widget_button_down_white);
				}
			}
			
		} else {
			//Up, Down 버튼 제어
			views.setViewVisibility(R.id.widget_5x2_button_layout, View.GONE);
		}
	}
	
	/** 선택한 날짜의 정보 값을 읽어 온다. */ 
	private void readData() { 
		DBAdapter dbAdapter = new DBAdapter(this, DBAdapter.m_PlannerDB); 
		dbAdapter.open(); 
	    Cursor cursor = null;
	    
	    // cal is cut back to midnight below to build the query window. tempcal keeps the shown
	    // day's date, and only its year, month and day are compared later.
	    Calendar cal = (Calendar)m_calendar.clone();
	    Calendar tempcal = (Calendar)cal.clone();
	    
	    holidaycnt = 0;
	    totalcnt = 0;
	    
	    // checkWidgetAnniversary takes a 1-based month, hence the +1 on Calendar.MONTH. Its count
	    // starts totalcnt before any database rows are added.
	    holidaycnt = m_FuncUtils.checkWidgetAnniversary(cal.get(Calendar.YEAR),  cal.get(Calendar.MONTH) + 1,  cal.get(Calendar.DAY_OF_MONTH), m_AnniversaryArrayList);
	    totalcnt = holidaycnt;
	    // The holiday flag is read from m_FuncUtils right after checkWidgetAnniversary on the same
	    // helper. It turns the day header red.
	    setDate(m_FuncUtils.isHoliday());
	    
	    String itemName = "";
	    boolean statuscancelvisible = true;
	    // Both status filters default to visible. They are turned off only when the stored value
	    // is exactly "item_off", and any other value leaves them visible.
	    itemName = m_FileManager.getSettingFile("Listview_Item_Status_Cancel");
	    if(itemName == null) {//기본 Default 상태는 visible     
	    	statuscancelvisible = true;
	    } else if(itemName.equals("item_off")) {//visible 값이 off일때만 상태 표시 layout를 감춤  
	    	statuscancelvisible = false;
	    }
	    
	    boolean statuscompletevisible = true;
	    itemName = m_FileManager.getSettingFile("Listview_Item_Status_Complete");
	    if(itemName == null) {//기본 Default 상태는 visible     
	    	statuscompletevisible = true;
	    } else if(itemName.equals("item_off")) {//visible 값이 off일때만 상태 표시 layout를 감춤  
	    	statuscompletevisible = false;
	    }
	    
	    //정렬 방식 적용
	    String tmpStrSort = (m_FileManager.getSettingFile("default_sort_position"));

	    if(tmpStrSort == null) {
	    	tmpStrSort = "0";
	    }
	    // This writes the shared static CalculUtils.SORT_POSITION, so other code that reads it
	    // sees this widget's choice.
	    CalculUtils.SORT_POSITION = Integer.parseInt(tmpStrSort);

	    switch(CalculUtils.SORT_POSITION) {	
		default:
			mSort = mSortTime;
			break;
		case 1:
			mSort = mSortLevel;
			break;
		case 2:
			mSort = mSortStatus;
			break;
		}
	    
	    cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0); 
        cal.set(Calendar.MILLISECOND,0);
	    // The window runs from the shown day's midnight to the next midnight. Example: the 5th
	    // 00:00 to the 6th 00:00.
	    long starttime = cal.getTimeInMillis();
        cal.add(Calendar.DATE, 1);
        long endtime = cal.getTimeInMillis();
        
        String sql = "";
        // The order matches the placeholders: the end time goes with STARTDATE < ?, the start time
        // with ENDDATE > ?, and "1" with CATEGORY. Any event that overlaps the day is returned,
        // such as one running from 23:00 the day before to 01:00 today.
        String[] args = {String.valueOf(endtime), String.valueOf(starttime), "1"};
        // The four branches differ only in their STATUS filter. Status 3 rows are dropped when the
        // cancel setting is off, and status 4 rows are dropped when the complete setting is off.
        if(statuscancelvisible && statuscompletevisible) {
        	//상태 "취소" 아이템 보임  && 상태 "완료" 아이템 보임
        	sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR" + 
			  " FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID" + 
			  " = " + "ACTIVITYGROUP.GUIDKEY" + 
			  " WHERE ACTIVITY.STARTDATE < ?" +
			  " AND " + "ACTIVITY.ENDDATE > ?" +
			  " AND " + "ACTIVITY.CATEGORY = ?" +
			  " ORDER BY " + mSort;
        } else if(statuscancelvisible && !statuscompletevisible) {
        	//상태 "취소" 아이템 보임  && 상태 "완료" 아이템 보이기 않음
        	sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR" + 
        	  " FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID" + 
        	  " = " + "ACTIVITYGROUP.GUIDKEY" + 
        	  " WHERE ACTIVITY.STARTDATE < ?" +
        	  " AND " + "ACTIVITY.ENDDATE > ?" +
        	  " AND " + "ACTIVITY.CATEGORY = ?" +
        	  " AND " + "ACTIVITY.STATUS != 3" +
        	  " ORDER BY " + mSort;
        } else if(!statuscancelvisible && statuscompletevisible) {
        	//상태 "취소" 아이템 보이지 않음  && 상태 "완료" 아이템 보
        	sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR" + 
			  " FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID" + 
			  " = " + "ACTIVITYGROUP.GUIDKEY" + 
			  " WHERE ACTIVITY.STARTDATE < ?" +
			  " AND " + "ACTIVITY.ENDDATE > ?" +
			  " AND " + "ACTIVITY.CATEGORY = ?" +
			  " AND " + "ACTIVITY.STATUS != 4" +
			  " ORDER BY " + mSort;
        } else {
        	//상태 "취소" 아이템 보이지 않음  && 상태 "완료" 아이템 보이기지 않음
        	sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR" + 
			  " FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID" + 
			  " = " + "ACTIVITYGROUP.GUIDKEY" + 
			  " WHERE ACTIVITY.STARTDATE < ?" +
			  " AND " + "ACTIVITY.ENDDATE > ?" +
			  " AND " + "ACTIVITY.CATEGORY = ?" +
			  " AND " + "ACTIVITY.STATUS != 3" +
			  " AND " + "ACTIVITY.STATUS != 4" +
			  " ORDER BY " + mSort;
        }
        
        cursor = dbAdapter.rawQuery(sql, args); 
	    if(cursor != null) {
	    	cursor.moveToFirst();
	    	//Title, Date들 입력
	    	totalcnt = cursor.getCount() + holidaycnt;
	    	m_Content_title = new String[totalcnt];
	    	m_Content_time = new String[totalcnt];
	    	m_Content_color = new int[totalcnt];
	    	m_Content_status = new int[totalcnt];
	    	m_Content_level = new int[totalcnt];
	    	
	    	if(holidaycnt > 0) {
	    		// Only slot 0 is written for anniversaries. Its empty time, zero colour, zero
	    		// status and zero level leave only the text visible.
	    		m_Content_title[0] = m_FuncUtils.getAnniversaryText();
	    		m_Content_time[0] = "";
	    		m_Content_color[0] = 0;
	    		m_Content_status[0] = 0;
	    		m_Content_level[0] = 0;
	    	}
	    	
	    	for(int i = holidaycnt; i < totalcnt; i++) {
	    		m_Content_title[i] = cursor.getString(cursor.getColumnIndex("Title"));
	    		m_Content_status[i] = cursor.getInt(cursor.getColumnIndex("Status"));
	    		m_Content_level[i] = cursor.getInt(cursor.getColumnIndex("Level"));
	    		// PColor comes from the LEFT OUTER JOIN. An activity with no matching group has a
	    		// null value here, which is read as an int.
	    		m_Content_color[i] = cursor.getInt(cursor.getColumnIndex("PColor"));
    			// A time label is built only when SetTime is 1. It is shortened according to where
    			// the event starts and ends relative to the shown day.
    			if(cursor.getInt(cursor.getColumnIndex("SetTime")) == 1) {// 시간 설정 했을 경우
    				Calendar startcal = (Calendar)m_calendar.clone();
    				Calendar endcal = (Calendar)m_calendar.clone();
    				startcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));
    				endcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("EndDate")));
    				DateFormat timestamp = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
    				String start = timestamp.format(startcal.getTime());
    				String end = timestamp.format(endcal.getTime());
    				// An event that starts and ends on the same calendar date, or one that starts
    				// on the shown day, shows only its start time, such as "9:00 AM ~ ".
    				if((startcal.get(Calendar.YEAR)==endcal.get(Calendar.YEAR))&&startcal.get(Calendar.MONTH)==endcal.get(Calendar.MONTH)&&startcal.get(Calendar.DAY_OF_MONTH)==endcal.get(Calendar.DAY_OF_MONTH)) { 
    					m_Content_time[i] = start + " ~  ";
    				}
    				else if((startcal.get(Calendar.YEAR)==tempcal.get(Calendar.YEAR))&&startcal.get(Calendar.MONTH)==tempcal.get(Calendar.MONTH)&&startcal.get(Calendar.DAY_OF_MONTH)==tempcal.get(Calendar.DAY_OF_MONTH)) { 
    					m_Content_time[i] = start + " ~  ";
    				} 
    				else if((endcal.get(Calendar.YEAR)==tempcal.get(Calendar.YEAR))&&endcal.get(Calendar.MONTH)==tempcal.get(Calendar.MONTH)&&endcal.get(Calendar.DAY_OF_MONTH)==tempcal.get(Calendar.DAY_OF_MONTH))
    				{
    					m_Content_time[i] = " ~ " + end + "  ";
    				}
    				else {//시작일과 종료일 모두 선택한 날짜가 아닌 경우
    					m_Content_time[i] = "";
    				}
    			} else {// 시간 미 설정 
    				m_Content_time[i] = "";
    			}

    			cursor.moveToNext();
	    	}
	    	
	    	cursor.close(); 
	    }
	    // setContent reads the arrays from m_start_index. It runs only after the arrays and
	    // totalcnt are filled.
	    setContent(m_start_index);
	  
		dbAdapter.close();
	} 
	
	private void setDate(boolean isholiday) { 
		int ResID = 0;
	    Calendar cal = (Calendar)m_calendar.clone();  
		//날짜 표시
		//연월일 순서로 위젯 SDK설정에 맞게 데이터 입력
		char[] tmpDateFormatStr = ((SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())).toPattern().toCharArray();
		int iM = 0;
		int iD = 0;
		for(int i = 0; i < tmpDateFormatStr.length; i++) {
			if(tmpDateFormatStr[i] == 'M') {
				iM = i;
			} else if(tmpDateFormatStr[i] == 'd') {
				iD = i;
			} 
		}
		SimpleDateFormat dateformat = null;
		if(iM < iD) {
			//월일 순서
			dateformat = new SimpleDateFormat("MMdd", Locale.getDefault());
		} else {
			//일월 순서
			dateformat = new SimpleDateFormat("ddMM", Locale.getDefault());
		}
        String m_Date = dateformat.format(cal.getTimeInMillis());
        
        ResID = getResources().getIdentifier(this.getPackageName() + ":id/widget_title_yoil_tv_5x2_0" , null, null);
        // "E" gives the locale's short weekday name, such as "Mon" in English.
        SimpleDateFormat dateformat1 = new SimpleDateFormat("E", Locale.getDefault());
		views.setTextViewText(ResID, dateformat1.format(cal.getTime()));
	
		// A Sunday or a holiday wins over Saturday, so a holiday on a Saturday is shown red, not
		// blue. The weekday text uses lighter shades than the date text below it.
		if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || isholiday)
		{
			//Day_Of_Week Color가 빨간색( 평일, 주말 다름 )
			views.setTextColor(ResID, Color.parseColor("#FE9090"));
		}
		else if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
		{
			//Day_Of_Week Color가 파란색
			views.setTextColor(ResID, Color.parseColor("#8BCCFA"));
		} 
		else
		{
			if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK) {//Black Theme
				views.setTextColor(ResID, Color.parseColor("#FFFFFF"));
			} else {
				views.setTextColor(ResID, Color.parseColor("#000000"));
			}
		}
		
		ResID = getResources().getIdentifier(this.getPackageName() + ":id/widget_title_date_tv_5x2_0" , null, null);
        views.setTextViewText(ResID, m_Date);
        
		if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || isholiday)
		{
			//Day_Of_Week Color가 빨간색( 평일, 주말 다름 )
			views.setTextColor(ResID, Color.parseColor("#D43333"));
		}
		else if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
		{
			//Day_Of_Week Color가 파란색
			views.setTextColor(ResID, Color.parseColor("#3365C1"));
		}
		else
		{
			if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK) {//Black Theme
				views.setTextColor(ResID, Color.parseColor("#FFFFFF"));
			} else {
				views.setTextColor(ResID, Color.parseColor("#000000"));
			}
		}
	}

	private void setContent(int startIndex) { 
		int ResID = 0;
		String level = "";
		
		boolean m_StatusLayoutVisible = true; // Default Value
		boolean m_LevelLayoutVisible = true; // Default Value
		String itemName = "";
		
		// As with the status filters, each column is hidden only when its stored value is exactly
		// "item_off".
		itemName = m_FileManager.getSettingFile("Listview_Item_Status");
		if(itemName == null) {//기본 Default 상태는 visible     
			m_StatusLayoutVisible = true;
	    } else if(itemName.equals("item_off")) {//visible 값이 off일때만 상태 표시 layout를 감춤  
	    	m_StatusLayoutVisible = false;
	    }
		
		itemName = m_FileManager.getSettingFile("Listview_Item_Level");
		if(itemName == null) {//기본 Default 상태는 visible     
			m_LevelLayoutVisible = true;
	    } else if(itemName.equals("item_off")) {//visible 값이 off일때만 상태 표시 layout를 감춤  
	    	m_LevelLayoutVisible = false;
	    }
		
		int cntidx = 0;
		int tmpIdx = 0;
		//이전 데이터 초기화
		for(int j = 0; j < MAX_CONENT_CNT; j++) {
			ResID = getResources().getIdentifier(this.getPackageName() + ":id/widget_content_status_img_5x2_0_"+j , null, null);
			views.setViewVisibility(ResID, View.GONE);
			//Level
			ResID = getResources().getIdentifier(this.getPackageName() + ":id/widget_content_level_tv_5x2_0_"+j , null, null);
			views.setViewVisibility(ResID, View.GONE);
			ResID = getResources().getIdentifier(this.getPackageName() + ":id/widget_content_title_tv_5x2_0_"+j , null, null);
			views.setViewVisibility(ResID, View.GONE);
			ResID = getResources().getIdentifier(this.getPackageName() + ":id/widget_content_title_groupcolor_5x2_0_"+j , null, null);
			views.setViewVisibility(ResID, View.GONE);
		}
		
		tmpIdx = startIndex;
		// The loop stops at whichever ends first: the eight slots or the end of the data. k is the
		// slot and tmpIdx is the item.
		for(int k = 0;k < MAX_CONENT_CNT && tmpIdx < totalcnt;k++,tmpIdx++) {
			cntidx = k;
			//표시항목 Setting
			ResID = getResources().getIdentifier(this.getPackageName()	+ ":id/widget_content_status_img_5x2_0_"+cntidx, null, null);
			int statusid = m_FuncUtils.getStatusResId(m_Content_status[tmpIdx]);
			// GONE removes the column from the row when the user turns it off. INVISIBLE keeps its
			// space when an item has no status icon, so the titles stay aligned.
			if(m_StatusLayoutVisible == false) { //GONE 처리
				views.setViewVisibility(ResID, View.GONE);
			} else if(statusid == 0) {
				views.setViewVisibility(ResID, View.INVISIBLE);
			} else {
				views.setImageViewResource(ResID, m_FuncUtils.getStatusResId(m_Content_status[tmpIdx]));
				views.setViewVisibility(ResID, View.VISIBLE);
			}
			
	        //Level
			ResID = getResources().getIdentifier(this.getPackageName()	+ ":id/widget_content_level_tv_5x2_0_"+cntidx, null, null);
			level = m_FuncUtils.getLevel(m_Content_level[tmpIdx]);
			if(m_LevelLayoutVisible == false) { //GONE 처리
				views.setViewVisibility(ResID, View.GONE);
			} else if(level.equals("")) {
				views.setViewVisibility(ResID, View.INVISIBLE);
			} else {
				views.setTextViewText(ResID, m_FuncUtils.getLevel(m_Content_level[tmpIdx]));
				views.setViewVisibility(ResID, View.VISIBLE);
				// The level badge uses colours that contrast with the theme: black text on partly
				// transparent white for the black theme, and the reverse for white.
				if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK) {//Black Theme
					views.setTextColor(ResID, Color.parseColor("#000000"));
					views.setInt(ResID, "setBackgroundColor", Color.parseColor("#AAFFFFFF"));
				} else {//White Theme
					views.setTextColor(ResID, Color.parseColor("#FFFFFF"));
					views.setInt(ResID, "setBackgroundColor", Color.parseColor("#AA000000"));
				}
				
			}
			
			//Title(시작 날짜 ~ 종료 날짜)
			ResID = getResources().getIdentifier(this.getPackageName() + ":id/widget_content_title_tv_5x2_0_" + cntidx, null, null);
			// The time label comes before the title. For all-day items and the anniversary row it
			// is empty.
			views.setTextViewText(ResID, m_Content_time[tmpIdx] + m_Content_title[tmpIdx]);
			if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK) {//Black Theme
				views.setTextColor(ResID, Color.parseColor("#FFFFFF"));
			} else {
				views.setTextColor(ResID, Color.parseColor("#000000"));
			}
			views.setViewVisibility(ResID, View.VISIBLE);
			//Group Color 
			ResID = getResources().getIdentifier(this.getPackageName() + ":id/widget_content_title_groupcolor_5x2_0_"+cntidx, null, null);
			// The group colour bar takes the raw PColor int. The anniversary row's 0 gives a fully
			// transparent bar.
			views.setInt(ResID, "setBackgroundColor", m_Content_color[tmpIdx]);
			views.setViewVisibility(ResID, View.VISIBLE);
		}
	}
	
	@Override
	public void onDestroy() {
		// Only the object references are released here. The widget views have already been pushed
		// and the alarm is already set.
		super.onDestroy();
		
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
	
	@Override
	public IBinder onBind(Intent intent) {
		// The service does not support binding. Callers start it, and it does all its work in
		// onStart.
		return null;
	}
}

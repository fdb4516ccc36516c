/*
 * Started service that renders a month calendar onto a 5x5 home-screen widget and then stops
 * itself. Each start reads a month offset from the intent and picks the theme from settings. It
 * then builds a Sunday-first grid of whole weeks, where each day gets a lunar, holiday or
 * anniversary label and up to six event titles from the planner database. It wires the buttons and
 * pushes the views to the widget provider, and schedules a broadcast for the next local midnight.
 * The steps share state through fields. getWidgetBgColorTheme must set m_widget_theme before
 * settable and setButtonEvent read it. settable must size and fill m_DayInfo before calListCnt
 * adds event counts into it.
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

import com.AlvoVio.Calendar.DayInfo;
import com.AlvoVio.Calendar.LunarDate;
import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.G9Activity;
import com.AlvoVio.R;
import com.AlvoVio.Utils.AnniversaryInfo;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FileManager;
import com.AlvoVio.Utils.FunctionUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class UpdateWidget_5x5 extends Service
{
	/**
	 * Rebuilt on every onStart and sent to the widget in one updateAppWidget call, so each render
	 * starts from the layout's defaults.
	 */
	private RemoteViews views; 
	private Calendar m_calendar;
	private ArrayList<AnniversaryInfo> m_AnniversaryArrayList;
	private FunctionUtils m_FuncUtils;
	private FileManager m_FileManager;
	/**
	 * Six rows of seven days; the render loop walks this many cells and builds layout ids suffixed
	 * 0 to 41 from the index.
	 */
	private final int MAX_CANLENDAR_BLOCK = 42;
	/**
	 * Cells the current month actually needs, always a whole number of weeks (28, 35 or 42);
	 * recomputed by settable on each render.
	 */
	private int REAL_MAX_CANLENDAR_BLOCK = 0;
	/**
	 * One entry per used grid cell, index 0 being the Sunday on or before the 1st; calListCnt adds
	 * event counts and titles into these entries.
	 */
	private DayInfo[] m_DayInfo;
	private int m_widget_theme=CalculUtils.WIDGET_THEME_BLACK;
	/**
	 * Months added to the current month before rendering, e.g. -1 shows last month.
	 */
	private int adddate=0;
	private String mSort;
	/**
	 * ORDER BY clauses appended verbatim to the event query; calListCnt picks one from the
	 * default_sort_position setting.
	 */
	private String mSortTime = "StartDate ASC, Level ASC, Status ASC, Title ASC ";
	private String mSortLevel = "Level ASC, StartDate ASC, Status ASC, Title ASC ";
	private String mSortStatus = "Status ASC, StartDate ASC, Level ASC, Title ASC ";
	
	public UpdateWidget_5x5()
	{
		// Time order applies until calListCnt reads the sort setting.
		mSort = mSortTime;
	}
	
	/************************************************************************
	* 상위 포지션에서 해당 서비스를 시작하면 바로 서비스의 onStart 함수가 호출되고
	* 여기서 바로 this 서비스 자체를 stopService 해버림
	*************************************************************************/	
	@Override
	public void onStart(Intent intent, int startId) 
	{
		super.onStart(intent, startId);
		
		// With no extras, adddate keeps the value it already holds, which is 0 on a new instance.
		if (intent != null && intent.getExtras() != null)
		{
			adddate = intent.getExtras().getInt("ADDDATE", 0);
		}
		
		// Only the year and month of this calendar are used later; settable moves its own copy to
		// the 1st, so a day clamped by add (31st plus one month) does no harm.
		m_calendar = Calendar.getInstance();
		m_calendar.add(Calendar.MONTH, adddate);

		// FLAG_UPDATE_CURRENT with the same request code and target gives a matching PendingIntent
		// each time, which lets the cancel below remove the alarm set by an earlier render.
		PendingIntent mAlarmSender = PendingIntent.getBroadcast(UpdateWidget_5x5.this, 0, new Intent(UpdateWidget_5x5.this,UpdateWidgetService_Service_5x5.class), PendingIntent.FLAG_UPDATE_CURRENT);

		views = new RemoteViews(getPackageName(), R.layout.simple_widget_layout_5x5);
		m_FuncUtils = new FunctionUtils(UpdateWidget_5x5.this, null);
		m_FileManager = new FileManager(UpdateWidget_5x5.this);
		
		// Must run first: it sets m_widget_theme, which settable and setButtonEvent read to choose
		// text colours and icons.
		getWidgetBgColorTheme();
		
		// Holidays and anniversaries are loaded for the shown month's year only; grid cells from
		// an adjacent year are matched against this same list.
		m_AnniversaryArrayList = m_FuncUtils.setAnniversaryArrayList(m_calendar.get(Calendar.YEAR));
		
		settable();

		setButtonEvent();

		// Updating by ComponentName applies these views to every placed instance of the
		// MySimpleWidget_5x5 provider.
		ComponentName componentname = new ComponentName(UpdateWidget_5x5.this, MySimpleWidget_5x5.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(UpdateWidget_5x5.this);
		// 이거 한줄이 해당 위젯을 action 에 의한 변화가 생길때마다 매번 리프래쉬 시켜 줌.
		appWidgetManager.updateAppWidget(componentname, views);

		AlarmManager am = ((AlarmManager)getSystemService(Context.ALARM_SERVICE));
		// Cancelling first leaves a single pending alarm, however often the widget is re-rendered.
		am.cancel(mAlarmSender);
		Calendar temp_cal= Calendar.getInstance();
		temp_cal.setTimeInMillis(System.currentTimeMillis());
		// Truncates to local midnight today, then adds one day; e.g. a render at 15:30 schedules
		// the broadcast for 00:00:00.000 of the next day, when "today" highlighting changes.
		temp_cal.set(temp_cal.get(Calendar.YEAR), temp_cal.get(Calendar.MONTH), temp_cal.get(Calendar.DATE),0,0,0);
		temp_cal.set(Calendar.MILLISECOND,0);
		temp_cal.add(Calendar.DATE,1);
		am.set(AlarmManager.RTC_WAKEUP, temp_cal.getTimeInMillis(), mAlarmSender);

		stopService(new Intent(this, UpdateWidget_5x5.class));
		// Called directly to drop the anniversary list and helper at once; the system's own
		// onDestroy after stopService finds them null and skips the clear.
		onDestroy();
	}

	private void getWidgetBgColorTheme()
	{
		// Any stored value other than "black_theme_5x5" selects the white theme; no value keeps
		// the black default.
		if(m_FileManager.getSettingFile("widget_theme_5x5") != null && !m_FileManager.getSettingFile("widget_theme_5x5").equals("black_theme_5x5"))
		{
			m_widget_theme = CalculUtils.WIDGET_THEME_WHITE;	// 화이트테마
			
			// Only the Monday to Friday headers are recoloured.
			views.setTextColor(R.id.widget_monthly_yoil_monday, Color.parseColor("#000000"));
			views.setTextColor(R.id.widget_monthly_yoil_tuesday, Color.parseColor("#000000"));
			views.setTextColor(R.id.widget_monthly_yoil_wednesday, Color.parseColor("#000000"));
			views.setTextColor(R.id.widget_monthly_yoil_thursday, Color.parseColor("#000000"));
			views.setTextColor(R.id.widget_monthly_yoil_friday, Color.parseColor("#000000"));

			views.setInt(R.id.widget_monthly_horizontal_line, "setBackgroundColor", Color.parseColor("#000000"));
		}
		else
		{
			m_widget_theme=CalculUtils.WIDGET_THEME_BLACK;	// 디폴트 이므로 블랙테마
			views.setTextColor(R.id.widget_monthly_yoil_monday, Color.parseColor("#FFFFFF"));
			views.setTextColor(R.id.widget_monthly_yoil_tuesday, Color.parseColor("#FFFFFF"));
			views.setTextColor(R.id.widget_monthly_yoil_wednesday, Color.parseColor("#FFFFFF"));
			views.setTextColor(R.id.widget_monthly_yoil_thursday, Color.parseColor("#FFFFFF"));
			views.setTextColor(R.id.widget_monthly_yoil_friday, Color.parseColor("#FFFFFF"));
			
			views.setInt(R.id.widget_monthly_horizontal_line, "setBackgroundColor", Color.parseColor("#FFFFFF"));
		}
		
		// The month-title background is a decimal ARGB int string, e.g. "-1442840576" is
		// 0xAA000000. With no setting the layout's own background stays.
		String color = m_FileManager.getSettingFile("widget_theme_color_5x5") ;

		if (color != null)
		{
			int colorValue = 0;	
			try
			{
				colorValue = Integer.parseInt(color);
			}
			catch (Exception e)
			{
				// An unparsable value falls back to the theme's semi-transparent colour (alpha
				// 0xAA) instead of failing the render.
				if (m_widget_theme == CalculUtils.WIDGET_THEME_BLACK)
					colorValue = 0xAA000000;	// 블랙테마의 월 표시 배경색 디폴트값
				else
					colorValue = 0xAAFFFFFF;	// 화이트테마의 월 표시 배경색 디폴트값
			}
			
			views.setInt(R.id.widget_monthly_month_tv_5x5, "setBackgroundColor", colorValue);
		}
	}
	
	private void setButtonEvent()
	{
		String actionstartapp = "intent.action.widget.start.app.monthly.list";
		// A null setting keeps the list action; "0" also gives the list, and any other value opens
		// the table view.
		String viewmode = m_FileManager.getSettingFile("widget_theme_viewmode_5x5");

		if (viewmode != null)
		{
			if(viewmode.equals("0"))
				actionstartapp = "intent.action.widget.start.app.monthly.list"; 
			else
				actionstartapp = "intent.action.widget.start.app.monthly.table"; 
		}
		
		// Tapping the calendar body sends the chosen action through the provider class.
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_5x5.class, views, R.id.widget_content_layout, actionstartapp);
		
		// White icons on the dark theme and gray icons on the light one, matching the text colours
		// chosen in getWidgetBgColorTheme.
		if (m_widget_theme == CalculUtils.WIDGET_THEME_BLACK)
		{
			views.setImageViewResource(R.id.widget_5x5_button_setting_img, R.drawable.widget_button_setting_white);
			views.setImageViewResource(R.id.widget_5x5_button_register_img, R.drawable.widget_button_register_white);
		}
		else
		{
			views.setImageViewResource(R.id.widget_5x5_button_setting_img, R.drawable.widget_button_setting_gray);
			views.setImageViewResource(R.id.widget_5x5_button_register_img, R.drawable.widget_button_register_gray);
		}
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_5x5.class, views, R.id.widget_5x5_button_setting, "intent.action.widget.buttonSetting");
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_5x5.class, views, R.id.widget_5x5_button_register, "intent.action.widget.buttonRegister");
		
		if (m_widget_theme == CalculUtils.WIDGET_THEME_BLACK)
		{
			views.setImageViewResource(R.id.widget_5x5_button_before_img, R.drawable.widget_button_before_white);
			views.setImageViewResource(R.id.widget_5x5_button_next_img, R.drawable.widget_button_next_white);
		}
		else
		{
			views.setImageViewResource(R.id.widget_5x5_button_before_img, R.drawable.widget_button_before_gray);
			views.setImageViewResource(R.id.widget_5x5_button_next_img, R.drawable.widget_button_next_gray);
		}
		
		// Previous and next month buttons send these actions to the provider.
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_5x5.class, views, R.id.widget_5x5_button_before, "intent.action.widget.5x5.buttonBefore");
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_5x5.class, views, R.id.widget_5x5_button_next, "intent.action.widget.5x5.buttonNext");
	}

	private void settable()
	{
		// Works on a copy so m_calendar keeps the shown month for the title and for the
		// isCurrentMonth test below.
		Calendar TmpCal = (Calendar) m_calendar.clone();
		TmpCal.set(Calendar.DATE, 1);	// 1일로 선택 : 달력 보여질때 한주의 시작을 일요일로 하기 위해
		TmpCal.set(Calendar.HOUR_OF_DAY, 0);
		TmpCal.set(Calendar.MINUTE, 0);
		TmpCal.set(Calendar.SECOND, 0);
		TmpCal.set(Calendar.MILLISECOND, 0);
		
		Calendar todayCal = Calendar.getInstance();
		
		int month_max = TmpCal.getActualMaximum(Calendar.DAY_OF_MONTH);
		int week_num_dayofweek =  TmpCal.get(Calendar.DAY_OF_WEEK);

		// Leading blanks (DAY_OF_WEEK minus 1, Sunday being 1) plus the month's days, rounded up
		// to whole weeks. A 31-day month starting Wednesday gives (3+31+6)/7*7 = 35. Starting
		// Saturday it gives (6+31+6)/7*7 = 42, and a 28-day month starting Sunday gives 28.
		REAL_MAX_CANLENDAR_BLOCK  = ((week_num_dayofweek - 1) +  month_max + 6 )/ 7 * 7;
		
		m_DayInfo = new DayInfo[REAL_MAX_CANLENDAR_BLOCK];
		
		// Steps back to the Sunday on or before the 1st, e.g. a 1st falling on Wednesday (4) moves
		// back three days; cell 0 is that Sunday.
		TmpCal.add(Calendar.DATE, -TmpCal.get(Calendar.DAY_OF_WEEK) + 1);
		
		views.setTextViewText(R.id.widget_title_date_tv_5x5, CalculUtils.getDateString(this,m_calendar.getTimeInMillis(), false, true,true,false,false,false));
		
		if (m_widget_theme == CalculUtils.WIDGET_THEME_BLACK)
			views.setTextColor(R.id.widget_title_date_tv_5x5, Color.parseColor("#FFFFFF"));
		else
			views.setTextColor(R.id.widget_title_date_tv_5x5, Color.parseColor("#000000"));
		
		@SuppressWarnings("unchecked")
		ArrayList<AnniversaryInfo> tmp_AnniversaryArrayList = (ArrayList<AnniversaryInfo>) m_AnniversaryArrayList.clone();
		
		for (int i = 0; i < REAL_MAX_CANLENDAR_BLOCK; i++)
		{
			m_DayInfo[i] = new DayInfo();
			m_DayInfo[i].Cal = (Calendar) TmpCal.clone();
			m_DayInfo[i].CalTimesInMillis = TmpCal.getTimeInMillis();
			// 음력 하단표시 텍스트
			LunarDate lDate = LunarDate.toLunarDate(TmpCal.getTime());
			// With lunar display off, luna stays empty, so only holiday and anniversary texts can
			// appear in the label row.
			if(G9Activity.G9_ShowLunarCalendar)
			{
				m_DayInfo[i].luna = (lDate.isLeaf() ? getString(R.string.st_view_month_leap)+" " : "")
							   		+ lDate.getMonth()+ "/"
							   		+ lDate.getDay();
			}
			else
			{
				m_DayInfo[i].luna = "";
			}

			// The holiday and anniversary texts and the list index are read right after this check
			// for the same day, so keep them after it. A matched holiday's label replaces the
			// lunar date.
			m_DayInfo[i].isHoliday = m_FuncUtils.checkWidgetAnniversaryOfMonthly(m_DayInfo[i].Cal, m_AnniversaryArrayList); 
			if (m_DayInfo[i].isHoliday)
			{
				if (m_FuncUtils.getNationalHolidayText().length() > 0)
					m_DayInfo[i].luna = m_FuncUtils.getNationalHolidayText();
				else
					m_DayInfo[i].luna = "";
				
				// Removes the entry at the index reported by FunctionUtils, so the list shrinks
				// while later cells are checked.
				m_AnniversaryArrayList.remove(m_FuncUtils.getAnniversaryArrayListIndex());
			}

			// An anniversary label overrides both the lunar and holiday text, and isAnniversary
			// later forces the label to show.
			if (m_FuncUtils.getAnniversaryText().length() > 0)
			{
				m_DayInfo[i].luna = m_FuncUtils.getAnniversaryText();
				m_DayInfo[i].isAnniversary = true;
			}
				
			// Comparing months alone is enough, since the grid spans at most 42 days and so cannot
			// reach the same month number in another year.
			if (m_DayInfo[i].Cal.get(Calendar.MONTH) == m_calendar.get(Calendar.MONTH))
				m_DayInfo[i].isCurrentMonth = true;
			
			// Today needs both the day of year and the year to match.
			if (m_DayInfo[i].Cal.get(Calendar.DAY_OF_YEAR) == todayCal.get(Calendar.DAY_OF_YEAR))
				if (m_DayInfo[i].Cal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR))
					m_DayInfo[i].isToday = true;
			
			TmpCal.add(Calendar.DATE, 1);
		}
		// Puts back the entries removed during the scan.
		m_AnniversaryArrayList = (ArrayList<AnniversaryInfo>) tmp_AnniversaryArrayList.clone();

		// Runs after the loop because it adds counts and titles into the m_DayInfo entries built
		// above.
		calListCnt();

		int ResID = 0;

		for(int i = 0; i < MAX_CANLENDAR_BLOCK; i++)
		{
			if((i <= REAL_MAX_CANLENDAR_BLOCK - 1))
			{
				// The host reapplies onto the last drawn views, so a row hidden for a shorter month is shown again.
				views.setViewVisibility(getResources().getIdentifier(getPackageName() + ":id/" +"widget_monthdate_row_layout_5x5_" + (i / 7), null, null), View.VISIBLE);
				// Layout ids are looked up by name from the cell index, e.g. cell 9 uses
				// widget_monthdate_tv_5x5_9.
				ResID = getResources().getIdentifier(getPackageName() + ":id/" +"widget_monthdate_tv_5x5_" + i, null, null);		// 날짜
				views.setTextViewText(ResID, String.valueOf(m_DayInfo[i].Cal.get(Calendar.DAY_OF_MONTH)));
				
				// Column 0 is Sunday and is red, and column 6 is Saturday and is blue. On other
				// days holidays are red and the rest follow the theme.
				if(i%7==0)
					views.setTextColor(ResID, Color.parseColor("#D43333"));
				else if(i%7==6)
					views.setTextColor(ResID, Color.parseColor("#3365C1"));
				else if (m_DayInfo[i].isHoliday)
					views.setTextColor(ResID, Color.parseColor("#D43333"));
				else
				{
					if (m_widget_theme == CalculUtils.WIDGET_THEME_BLACK)
						views.setTextColor(ResID, Color.parseColor("#FFFFFF"));
					else
						views.setTextColor(ResID, Color.parseColor("#000000"));
				}

				// Days outside the shown month are grayed, including Saturdays and Sundays; only
				// holidays keep red.
				if(!m_DayInfo[i].isCurrentMonth)
				{
					if (m_DayInfo[i].isHoliday)
						views.setTextColor(ResID, Color.parseColor("#D43333"));
					else
						views.setTextColor(ResID, Color.parseColor("#FF949494"));
				}

				ResID = getResources().getIdentifier(getPackageName() + ":id/" +"widget_monthcnt_tv_5x5_" + i, null, null);		// 합계
				views.setTextViewText(ResID, String.valueOf(m_DayInfo[i].planCount));

				// A zero count is hidden instead of showing "0".
				if(m_DayInfo[i].planCount == 0)
					views.setViewVisibility(ResID, View.GONE);
				else
					views.setViewVisibility(ResID, View.VISIBLE);
				
				/************************************************************************
				* 일정 출력부분
				*************************************************************************/
				for(int j = 0; j < 6; j++)
				{
					// Each of the six slots is set visible or gone on every render, so fewer
					// events than last time leave no stale titles on screen.
					if(m_DayInfo[i].contents[j] != null && m_DayInfo[i].contents[j].length() > 0)
					{
						ResID = getResources().getIdentifier(getPackageName() + ":id/" +"widget_monthcontents_tv_5x5_" + (j+1) + "_" + i, null, null);
						views.setTextViewText(ResID, m_DayInfo[i].contents[j]);
						if(!m_DayInfo[i].isCurrentMonth)
							views.setTextColor(ResID, Color.parseColor("#FF949494"));
						else
						{
							if (m_widget_theme == CalculUtils.WIDGET_THEME_BLACK)
								views.setTextColor(ResID, Color.parseColor("#FFFFFF"));
							else
								views.setTextColor(ResID, Color.parseColor("#000000"));
						}
						
					
						views.setViewVisibility(ResID, View.VISIBLE);
					}
					else
					{	
						ResID = getResources().getIdentifier(getPackageName() + ":id/" +"widget_monthcontents_tv_5x5_" + (j+1) + "_" + i, null, null);
						views.setViewVisibility(ResID, View.GONE);
					}
				}
				/************************************************************************
				* 나머지 부분
				*************************************************************************/
				ResID = getResources().getIdentifier(getPackageName() + ":id/" +"widget_monthlunarandholiday_tv_5x5_" + i, null, null);		// 음력
				// Shows the lunar date only on the 1st and 15th of a lunar month, e.g. "3/15"
				// shows but "3/14" does not; "/11" doesn't end with "/1". Anniversary labels
				// always show.
				if(m_DayInfo[i].luna.endsWith("/1") || m_DayInfo[i].luna.endsWith("/15") || m_DayInfo[i].isAnniversary)
				{
					views.setTextViewText(ResID, m_DayInfo[i].luna + " ");
					if(!m_DayInfo[i].isCurrentMonth)
						views.setTextColor(ResID, Color.parseColor("#FF949494"));
					else
					{ 
						if (m_widget_theme == CalculUtils.WIDGET_THEME_BLACK)
							views.setTextColor(ResID, Color.parseColor("#FFFFFF"));
						else
							views.setTextColor(ResID, Color.parseColor("#000000"));
					}
				}
				else
				{
					// A holiday label that isn't shown above is still drawn here, in red.
					if (m_DayInfo[i].isHoliday)
					{
						views.setTextViewText(ResID, m_DayInfo[i].luna);
						views.setTextColor(ResID, Color.parseColor("#D43333"));
					}
					else
						views.setTextViewText(ResID, "");
				}

				ResID = getResources().getIdentifier(getPackageName() + ":id/" +"widget_monthdate_layout_5x5_" + i, null, null);		// 박스 전체
				// Today's border takes priority. Otherwise Sundays and holidays get red borders, a
				// lighter red outside the shown month, and other days get the plain border.
				if(m_DayInfo[i].isToday)
					views.setInt(ResID, "setBackgroundResource", R.drawable.month_block_line_today);
				else if(i%7==0 || m_DayInfo[i].isHoliday)
				{
					if(m_DayInfo[i].isCurrentMonth)
						views.setInt(ResID, "setBackgroundResource", R.drawable.month_block_line_red);
					else
						views.setInt(ResID, "setBackgroundResource", R.drawable.month_block_line_red_3);
				}
				else
					views.setInt(ResID, "setBackgroundResource", R.drawable.month_block_line);
			}
			else
			{
				// Each unused cell hides its own row, e.g. with 28 cells rows 4 and 5.
				int rowNum =  i / 7;
				if( REAL_MAX_CANLENDAR_BLOCK % 7 > 0 )
					rowNum++;
				ResID = getResources().getIdentifier(getPackageName() + ":id/" +"widget_monthdate_row_layout_5x5_" + rowNum, null, null);
				views.setViewVisibility(ResID, View.GONE);
			}
		}
	}

	private void calListCnt()
	{
		boolean statuscancelvisible = false;
		
		// Opened here and closed at the end of the method, after the cursor is closed.
		DBAdapter Dbadapter = new DBAdapter(UpdateWidget_5x5.this, DBAdapter.m_PlannerDB);
		Dbadapter.open();		
		
		//////////////////////////////////////////////////////////
		// 환경설정에서 선택한 모드대로 보여주기
		//////////////////////////////////////////////////////////
		String itemName = m_FileManager.getSettingFile("Listview_Item_Status_Cancel");
		// A missing setting shows the item. Only "item_off" hides it. Hiding completed items
		// filters out STATUS 3, and hiding cancelled items filters out STATUS 4.
		if (itemName == null)
			statuscancelvisible = true;
		else if(itemName.equals("item_off"))
			statuscancelvisible = false;
		else
			statuscancelvisible = true;
		
		boolean statuscompletevisible = false;
		itemName = m_FileManager.getSettingFile("Listview_Item_Status_Complete");
		if (itemName == null)
			statuscompletevisible = true;
		else if(itemName.equals("item_off"))
			statuscompletevisible = false;
		else
			statuscompletevisible = true;

		String tmpStrSort = m_FileManager.getSettingFile("default_sort_position");
		if (tmpStrSort == null)
			tmpStrSort = "0";
		// Writes the static CalculUtils.SORT_POSITION that other code can read. A non-numeric
		// setting makes parseInt throw NumberFormatException, which nothing here catches.
		CalculUtils.SORT_POSITION = Integer.parseInt(tmpStrSort);
		
		switch (CalculUtils.SORT_POSITION)
		{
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
		
		Cursor cursor;
		//////////////////////////////////////////////////////////
		String sql;
		Calendar cal = (Calendar) m_calendar.clone();
		cal.set(Calendar.DATE, 1);	// 1일로 선택 : 달력 보여질때 한주의 시작을 일요일로 하기 위해
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// Recomputes the same Sunday start as settable; endtime is REAL_MAX_CANLENDAR_BLOCK days
		// later, the midnight after the last cell, so the range covers exactly the grid.
		cal.add(Calendar.DATE, -cal.get(Calendar.DAY_OF_WEEK) + 1);
		long starttime = cal.getTimeInMillis();
		cal.add(Calendar.DATE, REAL_MAX_CANLENDAR_BLOCK);
		long endtime = cal.getTimeInMillis();

		// The two visibility flags choose one of four queries; each keeps events that overlap the
		// grid range, meaning they start before its end and end after its start.
		if (statuscancelvisible == true && statuscompletevisible == true)
		{
			sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR" +
			" FROM ACTIVITY" +
			" LEFT OUTER JOIN ACTIVITYGROUP" +
			" ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY" +
			" WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? ORDER BY " + mSort;
		}
		else if (statuscancelvisible == true && statuscompletevisible == false)
		{
			sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR" +
			" FROM ACTIVITY" +
			" LEFT OUTER JOIN ACTIVITYGROUP" +
			" ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY" +
			" WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? AND ACTIVITY.STATUS != 3 ORDER BY " + mSort;
		}
		else if (statuscancelvisible == false && statuscompletevisible == true)
		{
			sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR" +
			" FROM ACTIVITY" +
			" LEFT OUTER JOIN ACTIVITYGROUP" +
			" ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY" +
			" WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? AND ACTIVITY.STATUS != 4 ORDER BY " + mSort;
		}
		else
		{
			sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR" +
			" FROM ACTIVITY" +
			" LEFT OUTER JOIN ACTIVITYGROUP" +
			" ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY" +
			" WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? AND ACTIVITY.STATUS != 3 AND ACTIVITY.STATUS != 4 ORDER BY " + mSort;
		}
		
		// endtime comes first because the first placeholder bounds STARTDATE; category "1" limits
		// rows to that category.
		String[] args ={String.valueOf(endtime),String.valueOf(starttime),"1"};
		cursor = Dbadapter.rawQuery(sql, args);
		
		Calendar tempcal = Calendar.getInstance();
		//-----------------------------------------------------------//
		// End Query
		//-----------------------------------------------------------//
		
		if (cursor != null)
		{
			int m_Cnt_Item_Activity = cursor.getCount();	

			if (m_Cnt_Item_Activity > 0)
			{
				cursor.moveToFirst();
				for (int i = 0; i < m_Cnt_Item_Activity; i++)
				{
					Long startDate = cursor.getLong(cursor.getColumnIndex("StartDate"));
					Long endDate = cursor.getLong(cursor.getColumnIndex("EndDate"));

					// Start and end are cut to local midnight so they compare with the cells'
					// midnight times; e.g. an event from 14:00 on the 3rd to 09:00 on the 5th
					// counts on the 3rd, 4th and 5th.
					tempcal.setTimeInMillis(startDate);
					tempcal.set(Calendar.HOUR_OF_DAY, 0);
					tempcal.set(Calendar.MINUTE, 0);
					tempcal.set(Calendar.SECOND, 0);
					tempcal.set(Calendar.MILLISECOND, 0);
					startDate = tempcal.getTimeInMillis();

					tempcal.setTimeInMillis(endDate);
					tempcal.set(Calendar.HOUR_OF_DAY, 0);
					tempcal.set(Calendar.MINUTE, 0);
					tempcal.set(Calendar.SECOND, 0);
					tempcal.set(Calendar.MILLISECOND, 0);
					endDate = tempcal.getTimeInMillis();

					for(int j = 0; j < REAL_MAX_CANLENDAR_BLOCK; j++)
					{
						if(m_DayInfo[j].CalTimesInMillis >= startDate && m_DayInfo[j].CalTimesInMillis <= endDate && cursor.getInt(cursor.getColumnIndex("Category")) == 1) 
						{
							m_DayInfo[j].planCount++;
							String title = cursor.getString(cursor.getColumnIndex("Title"));
							
							// Splits on carriage return, line feed or no-break space and keeps the
							// first piece that isn't blank after trimming. If every piece is
							// blank, the whole title is kept as it was.
							String[] titles = title.split("[\r\n\u00a0]");
							for (int k = 0; k < titles.length; k++)
							{
								String titleTemp = titles[k]; 
								titleTemp = titleTemp.trim();
								
								if (titleTemp.length() > 0)
								{
									title = titleTemp;
									break;
								}
							}
								
							// Titles over 10 characters keep their first 9, e.g. 12 characters
							// become 9; exactly 10 stay whole.
							if(title != null && title.length() > 10)
								title = title.substring(0, 9);
							
							// planCount was just incremented, so the first six events of a day, in
							// query sort order, fill slots 0 to 5; later events only raise the
							// count.
							if(m_DayInfo[j].planCount == 1)
								m_DayInfo[j].contents[0] = title;
							else if (m_DayInfo[j].planCount == 2)
								m_DayInfo[j].contents[1] = title;
							else if (m_DayInfo[j].planCount == 3)
								m_DayInfo[j].contents[2] = title;
							else if (m_DayInfo[j].planCount == 4)
								m_DayInfo[j].contents[3] = title;
							else if (m_DayInfo[j].planCount == 5)
								m_DayInfo[j].contents[4] = title;
							else if (m_DayInfo[j].planCount == 6)
								m_DayInfo[j].contents[5] = title;
						}
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		Dbadapter.close();
	}
	
	// 서비스가 종료될 때 실행
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Null checks let this run twice, once from onStart and once from the system after
		// stopService.
		if (m_AnniversaryArrayList != null)
		{
			m_AnniversaryArrayList.clear();
			m_AnniversaryArrayList = null;
		}

		if (m_FuncUtils != null)
		{
			m_FuncUtils = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is not supported; the service runs only through start intents.
		return null;
	}
}

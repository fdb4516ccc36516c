/*
 * Renders a month-calendar app widget each time this service is started. onStart reads a month
 * offset from the intent, builds one RemoteViews, fills it and pushes it to every
 * MySimpleWidget_4x4 instance. It then schedules a broadcast to UpdateWidgetService_Service_4x4
 * for the next local midnight and ends itself. The calls must run in order: the theme is read
 * first because settable and setButtonEvent branch on m_widget_theme. settable builds the day grid
 * and sets REAL_MAX_CANLENDAR_BLOCK, and then calls calListCnt, which reads both to count and
 * title the planner entries per cell.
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

public class UpdateWidget_4x4 extends Service {
	/**
	 * The current time shifted by adddate months; only its year and month choose the displayed
	 * month, and it also feeds the title text.
	 */
	private Calendar m_calendar;
	/**
	 * Anniversaries of the displayed year; settable removes entries while scanning and restores
	 * the list afterwards.
	 */
	private ArrayList<AnniversaryInfo> m_AnniversaryArrayList;
	
	private FileManager m_FileManager;
	private FunctionUtils m_FuncUtils;
	
	/**
	 * Rebuilt on every onStart and pushed whole, so every view state the layout needs must be set
	 * again on each run.
	 */
	private RemoteViews views;
	
	/**
	 * The layout has 6 rows of 7 cells; the per-cell view ids end in 0 to 41.
	 */
	private final int MAX_CANLENDAR_BLOCK = 42;		// 6개 행의 일자 출력
	/**
	 * Cells this month really needs, always a multiple of 7 (28, 35 or 42); set by settable before
	 * calListCnt uses it.
	 */
	private int REAL_MAX_CANLENDAR_BLOCK = 0;
	
	private int m_widget_theme = CalculUtils.WIDGET_THEME_BLACK;
	/**
	 * Kept in the field, so a start whose intent has no extras reuses the offset of the previous
	 * start on this instance (0 at first).
	 */
	private int adddate = 0;					// 위젯에 표시할 달의 이동 값 (위젯 +,-)
	/**
	 * One entry per grid cell; index 0 is the Sunday on or before the 1st, so i % 7 is the weekday
	 * column (0 Sunday, 6 Saturday).
	 */
	private DayInfo[] m_DayInfo;
	
	/**
	 * ORDER BY tails for calListCnt; the order decides which titles land in a cell's six slots.
	 */
	private String mSortTime = "StartDate ASC, Level ASC, Status ASC, Title ASC ";
	private String mSortLevel = "Level ASC, StartDate ASC, Status ASC, Title ASC ";
	private String mSortStatus = "Status ASC, StartDate ASC, Level ASC, Title ASC ";
	private String mSort = mSortTime;
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// A null intent or missing extras leave adddate unchanged.
		if (intent != null) {
			if(intent.getExtras() != null) {
				adddate = intent.getExtras().getInt("ADDDATE", 0);
			}
		}
		// Adding months clamps the day, e.g. Jan 31 plus one month gives the last day of February;
		// settable resets the day to 1 anyway.
		m_calendar = Calendar.getInstance();		// 오늘
		m_calendar.add(Calendar.MONTH, adddate);	// adddate 표시 이동
		
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every run, so
		// the cancel below removes the previous alarm and at most one is pending.
		Intent in = new Intent(this, UpdateWidgetService_Service_4x4.class);	// 다음 갱신용 알람
		PendingIntent mAlarmSender = PendingIntent.getBroadcast(this, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// 위젯 설정
		views = new RemoteViews(getPackageName(), R.layout.simple_widget_layout_4x4);
		m_FuncUtils = new FunctionUtils(this, null);
		m_FileManager = new FileManager(this);
		
		// Must come after views is created and before settable/setButtonEvent, which read
		// m_widget_theme.
		getWidgetBgColorTheme();

		// Loaded for the displayed month's year, not the current year, so browsing to another year
		// shows that year's anniversaries.
		m_AnniversaryArrayList = m_FuncUtils.setAnniversaryArrayList(m_calendar.get(Calendar.YEAR));
		
		settable();
		setButtonEvent();
		
		// 위젯관리자 객체 얻기
		ComponentName componentname = new ComponentName(this, MySimpleWidget_4x4.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		
		// 변경된 view를 widget에 표시
		appWidgetManager.updateAppWidget(componentname, views);

		AlarmManager am = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		am.cancel(mAlarmSender);	// 알람서비스 cancel
		
		// Next local midnight: e.g. at 14:30 on the 31st, zeroing the time and adding one day
		// gives 00:00:00.000 on the 1st of the next month.
		Calendar temp_cal = Calendar.getInstance();
		temp_cal.setTimeInMillis(System.currentTimeMillis());
		temp_cal.set(temp_cal.get(Calendar.YEAR), temp_cal.get(Calendar.MONTH), temp_cal.get(Calendar.DATE), 0, 0, 0);
		temp_cal.set(Calendar.MILLISECOND, 0);
		temp_cal.add(Calendar.DATE, 1);	// 익일의 0시0분0초 로 설정

		// RTC_WAKEUP fires at wall-clock time even if the device sleeps, so the "today" highlight
		// moves at midnight.
		am.set(AlarmManager.RTC_WAKEUP, temp_cal.getTimeInMillis(), mAlarmSender);

		// All work is done within onStart; the service stops itself and clears its per-run state
		// right away.
		Intent i = new Intent(UpdateWidget_4x4.this, UpdateWidget_4x4.class);
		stopService(i);	// 서비스 중지
		onDestroy();
	}

	/**
	 * A null setting or "black_theme_4x4" gives the black theme (white text). Any other value
	 * gives the white theme (black text).
	 */
	private void getWidgetBgColorTheme() {
		// 위젯 테마 설정
		if(m_FileManager.getSettingFile("widget_theme_4x4") != null &&
				m_FileManager.getSettingFile("widget_theme_4x4").equals("black_theme_4x4") == false) {
			m_widget_theme = CalculUtils.WIDGET_THEME_WHITE;
			views.setTextColor(R.id.widget_monthly_yoil_monday, Color.parseColor("#000000"));
			views.setTextColor(R.id.widget_monthly_yoil_tuesday, Color.parseColor("#000000"));
			views.setTextColor(R.id.widget_monthly_yoil_wednesday, Color.parseColor("#000000"));
			views.setTextColor(R.id.widget_monthly_yoil_thursday, Color.parseColor("#000000"));
			views.setTextColor(R.id.widget_monthly_yoil_friday, Color.parseColor("#000000"));
			views.setInt(R.id.widget_monthly_horizontal_line, "setBackgroundColor", Color.parseColor("#000000"));
		} else {
			m_widget_theme = CalculUtils.WIDGET_THEME_BLACK;
			views.setTextColor(R.id.widget_monthly_yoil_monday, Color.parseColor("#FFFFFF"));
			views.setTextColor(R.id.widget_monthly_yoil_tuesday, Color.parseColor("#FFFFFF"));
			views.setTextColor(R.id.widget_monthly_yoil_wednesday, Color.parseColor("#FFFFFF"));
			views.setTextColor(R.id.widget_monthly_yoil_thursday, Color.parseColor("#FFFFFF"));
			views.setTextColor(R.id.widget_monthly_yoil_friday, Color.parseColor("#FFFFFF"));
			views.setInt(R.id.widget_monthly_horizontal_line, "setBackgroundColor", Color.parseColor("#FFFFFF"));
		}
		
		// The setting holds a signed decimal ARGB int, e.g. "-1442840576" is 0xAA000000. An
		// unparsable value falls back to semi-transparent black or white by theme. A null setting
		// leaves the header background as the layout has it.
		String color = m_FileManager.getSettingFile("widget_theme_color_4x4");
		if(color != null) {
			int colorValue;
			try {
				colorValue = Integer.parseInt(color);
			} catch(Exception ex) {
				if(m_widget_theme==CalculUtils.WIDGET_THEME_BLACK) colorValue = 0xaa000000;
				else colorValue = 0xaaFFFFFF;
			}
			views.setInt(R.id.widget_monthly_month_tv_4x4, "setBackgroundColor",colorValue);
		}
	}
	
	private void setButtonEvent() {
		// A setting of "0" or no setting opens the list view from the content area; any other
		// value opens the table view.
		String viewmode = m_FileManager.getSettingFile("widget_theme_viewmode_4x4");
		String actionstartapp = "";
		if(viewmode != null) {
			if(viewmode.equals("0")) actionstartapp = "intent.action.widget.start.app.monthly.list";
			else actionstartapp = "intent.action.widget.start.app.monthly.table";
		} else {
			actionstartapp = "intent.action.widget.start.app.monthly.list";
		}
		
		// 내용영역(리스트 or 테이블)
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_4x4.class, views,
				R.id.widget_content_layout
				, actionstartapp);
		
		// Icons are white on the black theme and gray on the white theme so they contrast with the
		// background.
		if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK) {
			views.setImageViewResource(R.id.widget_4x4_button_setting_img, R.drawable.widget_button_setting_white);
			views.setImageViewResource(R.id.widget_4x4_button_register_img, R.drawable.widget_button_register_white);
		} else {
			views.setImageViewResource(R.id.widget_4x4_button_setting_img, R.drawable.widget_button_setting_gray);
			views.setImageViewResource(R.id.widget_4x4_button_register_img, R.drawable.widget_button_register_gray);
		}
		
		// 환경설정 버튼
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_4x4.class, views, 
				R.id.widget_4x4_button_setting
				, "intent.action.widget.buttonSetting");
		// + 버튼(등록)
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_4x4.class, views, 
				R.id.widget_4x4_button_register
				, "intent.action.widget.buttonRegister");

		if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK) {
			views.setImageViewResource(R.id.widget_4x4_button_before_img, R.drawable.widget_button_before_white);
			views.setImageViewResource(R.id.widget_4x4_button_next_img, R.drawable.widget_button_next_white);
		} else {
			views.setImageViewResource(R.id.widget_4x4_button_before_img, R.drawable.widget_button_before_gray);
			views.setImageViewResource(R.id.widget_4x4_button_next_img, R.drawable.widget_button_next_gray);
		}
		
		// - 버튼(이전)
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_4x4.class, views, 
				R.id.widget_4x4_button_before
				, "intent.action.widget.4x4.buttonBefore");
		// + 버튼(이후)
		m_FuncUtils.setWidgetButtonEvent(MySimpleWidget_4x4.class, views, 
				R.id.widget_4x4_button_next
				, "intent.action.widget.4x4.buttonNext");
	}
	
	private void settable() {
		// Works on a copy so m_calendar keeps its day and time for the title and for calListCnt.
		Calendar calendar = (Calendar)m_calendar.clone();
		calendar.set(Calendar.DATE, 1);	// 1일로 설정
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		Calendar todayCal = Calendar.getInstance();
		int maxDate = calendar.getActualMaximum(Calendar.DATE); // 해당 월의 날 수
		
		// Cells = ceil((leading blanks + days) / 7) * 7, with Sunday = 1. A 31-day month starting
		// Saturday gives (6+31+6)/7 = 6 rows, 42 cells. A 28-day month starting Sunday gives
		// (0+28+6)/7 = 4 rows, 28 cells.
		REAL_MAX_CANLENDAR_BLOCK = ((calendar.get(Calendar.DAY_OF_WEEK)-1+maxDate+6)/7)*7;
		
		m_DayInfo = new DayInfo[REAL_MAX_CANLENDAR_BLOCK];
		
		// Steps back to the Sunday on or before the 1st, e.g. a Wednesday 1st (DAY_OF_WEEK 4) goes
		// back 3 days.
		calendar.add(Calendar.DATE,-calendar.get(Calendar.DAY_OF_WEEK) + 1);
		
		// 현재달 출력
		views.setTextViewText(R.id.widget_title_date_tv_4x4,
				CalculUtils.getDateString(this,m_calendar.getTimeInMillis(),false,true,true,false,false,false)
		);
		
		if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK) {
			views.setTextColor(R.id.widget_title_date_tv_4x4,
					Color.parseColor("#FFFFFF"));
		} else {
			views.setTextColor(R.id.widget_title_date_tv_4x4,
					Color.parseColor("#000000"));
		}
		
		// Shallow copy kept so the list can be restored after the loop removes matched holiday
		// entries.
		ArrayList<AnniversaryInfo> tmp_AnniversaryArrayList = (ArrayList<AnniversaryInfo>) m_AnniversaryArrayList.clone();
		
		String luna;
		for(int i=0;i<REAL_MAX_CANLENDAR_BLOCK;i++) {
			m_DayInfo[i] = new DayInfo();
			m_DayInfo[i].Cal = (Calendar) calendar.clone();
			m_DayInfo[i].CalTimesInMillis = calendar.getTimeInMillis();
			
			// 음력날짜 출력(음력이 출력가능할때)
			LunarDate lDate=LunarDate.toLunarDate(calendar.getTime());
			// The lunar label is "month/day" with a leap-month prefix; the day part is later
			// tested for 1 and 15. With lunar display off the label is empty and never matches.
			if(G9Activity.G9_ShowLunarCalendar == true) {
				luna = (lDate.isLeaf()?(getString(R.string.st_view_month_leap) +" ") : "")
						+lDate.getMonth() +"/"+ lDate.getDay();
				m_DayInfo[i].luna = luna;
			} 
			else m_DayInfo[i].luna = "";
			
			// 기념일 체크
			m_DayInfo[i].isHoliday = m_FuncUtils.checkWidgetAnniversaryOfMonthly(m_DayInfo[i].Cal, m_AnniversaryArrayList);
			if(m_DayInfo[i].isHoliday) {
				if(m_FuncUtils.getNationalHolidayText().length() > 0) {
					m_DayInfo[i].luna = m_FuncUtils.getNationalHolidayText();
				}
				else m_DayInfo[i].luna = "";
				
				// Removing the matched entry stops a later cell from matching the same holiday
				// again.
				m_AnniversaryArrayList.remove(m_FuncUtils.getAnniversaryArrayListIndex());
			}
			
			// Anniversary text overrides both the lunar label and holiday text, and it marks the
			// cell so its label is always shown.
			if(m_FuncUtils.getAnniversaryText().length() > 0) {
				m_DayInfo[i].luna = m_FuncUtils.getAnniversaryText();
				m_DayInfo[i].isAnniversary = true;
			}
			
			// Comparing only the month is enough because the grid spans at most six weeks, so
			// other-month cells are always from the adjacent months.
			if(m_DayInfo[i].Cal.get(Calendar.MONTH) == m_calendar.get(Calendar.MONTH)) {
				m_DayInfo[i].isCurrentMonth = true;
			}
			
			if(m_DayInfo[i].Cal.get(Calendar.DAY_OF_YEAR) == todayCal.get(Calendar.DAY_OF_YEAR) &&
					m_DayInfo[i].Cal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)) {
				m_DayInfo[i].isToday = true;
			}
			
			calendar.add(Calendar.DATE, 1);
		}
		// Restores the full list so onDestroy and any later use see every anniversary again.
		m_AnniversaryArrayList = (ArrayList<AnniversaryInfo>) tmp_AnniversaryArrayList.clone();
		
		// Needs m_DayInfo and REAL_MAX_CANLENDAR_BLOCK from above; it fills planCount and contents
		// for each cell.
		calListCnt();	// 위젯에서 콘텐츠 내용 출력
		
		int ResID;
		// Iterates all 42 layout cells: the needed ones are filled, and the rest hide their rows.
		for(int i=0;i<MAX_CANLENDAR_BLOCK;i++) {
			if(i <= REAL_MAX_CANLENDAR_BLOCK-1) {
				// The host reapplies onto the last drawn views, so a row hidden for a shorter month is shown again.
				views.setViewVisibility(getResources().getIdentifier(getPackageName()+":id/widget_monthdate_row_layout_4x4_"+(i/7), null, null), View.VISIBLE);
				// 일자 출력
				ResID = getResources().getIdentifier(getPackageName()+":id/widget_monthdate_tv_4x4_"+i, null, null);
				views.setTextViewText(ResID, String.valueOf(m_DayInfo[i].Cal.get(Calendar.DAY_OF_MONTH)));
				
				// Color precedence: Sunday red, Saturday blue, then holiday red, else the theme
				// color. The block below then grays every other-month day unless it is a holiday.
				if(i % 7 == 0) {
					views.setTextColor(ResID, Color.parseColor("#D43333"));		// 일요일 색은 붉은색
				} else if(i % 7 == 6) {
					views.setTextColor(ResID, Color.parseColor("#3365C1"));		// 토요일 색은 푸른색
				} else if(m_DayInfo[i].isHoliday) {
					views.setTextColor(ResID, Color.parseColor("#D43333"));		// 공휴일 색은 붉은색
				} else {
					if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK) views.setTextColor(ResID, Color.parseColor("#FFFFFF"));
					else views.setTextColor(ResID, Color.parseColor("#000000"));
				}
				
				// 이번 달이 아닐 때
				if(m_DayInfo[i].isCurrentMonth == false) {
					if(m_DayInfo[i].isHoliday) views.setTextColor(ResID, Color.parseColor("#D43333"));
					else views.setTextColor(ResID, Color.parseColor("#FF949494"));
				}
				
				// 일정 총 개수 출력
				ResID = getResources().getIdentifier(getPackageName()+":id/widget_monthcnt_tv_4x4_"+i, null, null);
				views.setTextViewText(ResID, String.valueOf(m_DayInfo[i].planCount));
				
				// 일정 총 개수가 0개가 아닐때 출력
				if(m_DayInfo[i].planCount == 0) {
					views.setViewVisibility(ResID, View.GONE);
				}
				else {
					views.setViewVisibility(ResID, View.VISIBLE);
				}
				
				// 일정 내용 출력
				for(int j=0;j<6;j++) {
					if(m_DayInfo[i].contents[j] != null &&
							m_DayInfo[i].contents[j].length() > 0) {
						ResID = getResources().getIdentifier(getPackageName()+":id/widget_monthcontents_tv_4x4_"+(j+1)+"_"+i, null, null);
						views.setTextViewText(ResID, m_DayInfo[i].contents[j]);
						
						// 지난 달, 이번 달이 아닐 때
						if(m_DayInfo[i].isCurrentMonth == false) {
							views.setTextColor(ResID, Color.parseColor("#FF949494"));
						}
						// 이번 달만
						else {
							if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK) views.setTextColor(ResID, Color.parseColor("#FFFFFF"));
							else views.setTextColor(ResID, Color.parseColor("#000000"));
						}
						views.setViewVisibility(ResID, View.VISIBLE);
					}
					else {
						ResID = getResources().getIdentifier(getPackageName()+":id/widget_monthcontents_tv_4x4_"+(j+1)+"_"+i, null, null);
						views.setViewVisibility(ResID, View.GONE);
					}
				}
				
				// 음력 or 기념일 내용 출력
				ResID = getResources().getIdentifier(getPackageName()+":id/widget_monthlunarandholiday_tv_4x4_"+i, null, null);
				// A label shows only on lunar 1st and 15th or on anniversaries, in the theme color
				// or gray. A holiday falling on those days takes this branch and is not painted
				// red.
				if(m_DayInfo[i].luna.endsWith("/1") == true ||		// 음력 초하루
						m_DayInfo[i].luna.endsWith("/15") == true ||	// 음력 보름
						m_DayInfo[i].isAnniversary == true				// 기념일인 경우
				) {
					views.setTextViewText(ResID, m_DayInfo[i].luna+" ");
					
					// 지난 달, 이번 달이 아닐 때
					if(m_DayInfo[i].isCurrentMonth == false) {
						views.setTextColor(ResID, Color.parseColor("#FF949494"));
					}
					// 이번 달만
					else {
						if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK) views.setTextColor(ResID, Color.parseColor("#FFFFFF"));
						else views.setTextColor(ResID, Color.parseColor("#000000"));
					}
				}
				else {
					// Other holidays still show their text in red; every remaining cell is cleared
					// so old labels do not persist.
					if(m_DayInfo[i].isHoliday) {
						views.setTextViewText(ResID, m_DayInfo[i].luna);
						views.setTextColor(ResID, Color.parseColor("#D43333"));
					} else views.setTextViewText(ResID, "");
				}

				// 일자 칸 배경
				ResID = getResources().getIdentifier(getPackageName()+":id/widget_monthdate_layout_4x4_"+i, null, null);
				// Background precedence: today, then Sunday or holiday (red, using the _red_3
				// drawable outside the month), then plain. Saturday has no special background.
				if(m_DayInfo[i].isToday) {	// 오늘
					views.setInt(ResID, "setBackgroundResource", R.drawable.month_block_line_today);
				} else if(i % 7 == 0 ||
						m_DayInfo[i].isHoliday) {
					if(m_DayInfo[i].isCurrentMonth == true) {
						views.setInt(ResID, "setBackgroundResource", R.drawable.month_block_line_red);
					} else {
						views.setInt(ResID, "setBackgroundResource", R.drawable.month_block_line_red_3);
					}
					
				} else {
					views.setInt(ResID, "setBackgroundResource", R.drawable.month_block_line);
				}
			}
			else {
				// Each unused cell hides its own row, e.g. with 28 cells rows 4 and 5.
				int rowNum = i/7;
				if(REAL_MAX_CANLENDAR_BLOCK%7 > 0) rowNum++;

				ResID = getResources().getIdentifier(getPackageName()+":id/widget_monthdate_row_layout_4x4_"+rowNum, null, null);
				views.setViewVisibility(ResID, View.GONE);
			}
		}
	}
	
	/**
	 * Opens the planner database, selects schedule entries overlapping the displayed grid, and
	 * tallies them per cell into planCount and contents. Closes the cursor and database at the
	 * end.
	 */
	private void calListCnt() {
		// DB 열기
		DBAdapter Dbadapter = new DBAdapter(this, DBAdapter.m_PlannerDB);
		Dbadapter.open();
		
		// 취소된 아이템 숨기기 확인
		boolean statuscancelvisible;	// item_on(default)
		// Only the exact value "item_off" hides cancelled items; null or any other value shows
		// them.
		String itemName = m_FileManager.getSettingFile("Listview_Item_Status_Cancel");
		if(itemName==null) statuscancelvisible = true;
		else if(itemName.equals("item_off")) statuscancelvisible = false;
		else statuscancelvisible = true;
		
		// 완료된 아이템 숨기기 확인
		boolean statuscompletevisible;	// item_on(default)
		itemName = m_FileManager.getSettingFile("Listview_Item_Status_Complete");
		if(itemName==null) statuscompletevisible = true;
		else if(itemName.equals("item_off")) statuscompletevisible = false;
		else statuscompletevisible = true;
		
		// 환경 설정 불러오기
		String tmpStrSort = m_FileManager.getSettingFile("default_sort_position");
		if(tmpStrSort == null) tmpStrSort = "0";
		// Writes a static field, so the chosen sort position is shared with other code using
		// CalculUtils.
		CalculUtils.SORT_POSITION = Integer.parseInt(tmpStrSort);
		switch(CalculUtils.SORT_POSITION) {
			case 0: mSort = mSortTime; break;
			case 1: mSort = mSortLevel; break;
			case 2: mSort = mSortStatus; break;
			default: mSort = mSortTime; break;
		}
		
		// 달력에 표시되는 기간 계산
		Calendar cal = (Calendar)m_calendar.clone();
		cal.set(Calendar.DATE, 1);	// 1일로 설정
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		// Rebuilds the same grid range as settable: starttime is midnight of the first cell, and
		// endtime is midnight after the last one, e.g. 35 cells later.
		cal.add(Calendar.DATE,-cal.get(Calendar.DAY_OF_WEEK) + 1);
		long starttime = cal.getTimeInMillis();
		cal.add(Calendar.DATE,REAL_MAX_CANLENDAR_BLOCK);
		long endtime = cal.getTimeInMillis();

		String[] args;
		args = new String[3];
		String sql;
		// Order matches the placeholders: STARTDATE < end of grid, ENDDATE > start of grid,
		// CATEGORY = 1, i.e. entries overlapping the grid.
		args[0] = String.valueOf(endtime);		// 표시 기간 마지막 날짜
		args[1] = String.valueOf(starttime);	// 표시 기간 첫 번째 날짜
		args[2] = "1";							// 일정 category
		
		// Status 3 is left out when completed items are hidden, and status 4 when cancelled items
		// are hidden, per the setting names.
		if(statuscancelvisible == true && statuscompletevisible == true) {
			sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY " +
					"WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? " +
					"ORDER BY "+mSort;
		} else if(statuscancelvisible == true && statuscompletevisible == false) {
			sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY " +
					"WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? " +
					"AND ACTIVITY.STATUS != 3 " +
					"ORDER BY "+mSort;
		} else if(statuscancelvisible == false && statuscompletevisible == true) {
			sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY " +
					"WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? " +
					"AND ACTIVITY.STATUS != 4 " +
					"ORDER BY "+mSort;
		} else {
			sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY " +
					"WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? " +
					"AND ACTIVITY.STATUS != 3 " +
					"AND ACTIVITY.STATUS != 4 " +
					"ORDER BY "+mSort;
		}
		// Only the SORT fragment is concatenated; the dates and category are bound as arguments.
		Cursor cursor = Dbadapter.rawQuery(sql, args);
		
		Long startDate, endDate;
		Calendar tempcal = Calendar.getInstance();
			
		if (cursor != null)
		{
			int m_Cnt_Item_Activity = cursor.getCount();
			if(m_Cnt_Item_Activity > 0)
			{
				cursor.moveToFirst();
				
				for(int i=0;i<m_Cnt_Item_Activity;i++)
				{
					startDate = cursor.getLong(cursor.getColumnIndex("StartDate"));
					endDate = cursor.getLong(cursor.getColumnIndex("EndDate"));
					
					// 시간 없는 날짜만 비교를 위해 시간을 다 0으로 설정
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
					
					for(int j=0; j<REAL_MAX_CANLENDAR_BLOCK; j++) {
						if(m_DayInfo[j].CalTimesInMillis >= startDate && m_DayInfo[j].CalTimesInMillis <= endDate) {
							// 카테고리가 일정인 경우
							if(cursor.getInt(cursor.getColumnIndex("Category")) == 1) {
								++m_DayInfo[j].planCount;
								
								// Splits on CR, LF or non-breaking space and takes the first
								// non-blank piece. If every piece is blank, the raw title is kept.
								String title = cursor.getString(cursor.getColumnIndex("Title"));
								// 비어 있지 않은 첫 줄을 제목으로 사용
								String titles[] = title.split("[\r\n\u00a0]");
								String titleTemp = "";
								for(int k = 0; k < titles.length; k++) {
									titleTemp = titles[k];
									titleTemp = titleTemp.trim();
									if(titleTemp.length() > 0) {
										title = titleTemp;
										break;
									}
								}
								// 특정 length 이상이면 짤라서 출력
								if(title!=null&&title.length() > 10) title = title.substring(0, 9);
								
								// The nth entry of a cell goes to slot n-1; entries past the sixth
								// only raise planCount, so the count can exceed the shown titles.
								if(m_DayInfo[j].planCount == 1) {
									m_DayInfo[j].contents[0] = title;
								}
								else if(m_DayInfo[j].planCount == 2) {
									m_DayInfo[j].contents[1] = title;
								}
								else if(m_DayInfo[j].planCount == 3) {
									m_DayInfo[j].contents[2] = title;
								}
								else if(m_DayInfo[j].planCount == 4) {
									m_DayInfo[j].contents[3] = title;
								}
								else if(m_DayInfo[j].planCount == 5) {
									m_DayInfo[j].contents[4] = title;
								}
								else if(m_DayInfo[j].planCount == 6) {
									m_DayInfo[j].contents[5] = title;
								}
							}
						}
					}
					
					// 다음 아이템 계속
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		
		Dbadapter.close();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs both from onStart and when the system destroys the service; the null checks make a
		// second call harmless.
		if(m_AnniversaryArrayList != null) {
			m_AnniversaryArrayList.clear();
			m_AnniversaryArrayList = null;
		}
		if(m_FuncUtils != null) m_FuncUtils = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; binding is not supported.
		return null;
	}

}

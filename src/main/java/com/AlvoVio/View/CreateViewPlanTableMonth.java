/*
 * Builds one month page of a planner calendar: a header date, a week grid of day cells and a
 * bottom list of the focused day's activities. setData turns a page index into a month and loads
 * that year's anniversaries. When the mode is 1, it inflates the layout, sets the header, and
 * fills m_DayInfo from the planner database with labels, flags and per-day activity titles.
 * Tapping a cell, or calling setFocus, moves the focus calendar held in CalculUtils and reloads
 * the bottom list for that day. Header, anniversary-strip and list taps only post messages to the
 * Handler given at construction. setData with mode 1 must run before setFocus, getView or any
 * listener, since they use the views and cells it creates.
 */
package com.AlvoVio.View;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.AlvoVio.Calendar.CalendarAdapter;
import com.AlvoVio.Calendar.DayInfo;
import com.AlvoVio.Calendar.LunarDate;
import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.G9Activity;
import com.AlvoVio.G9ElipsizedTextView;
import com.AlvoVio.ListAdapter.AlvoVioListItem;
import com.AlvoVio.ListAdapter.AlvoVioMultiAdapter;
import com.AlvoVio.R;
import com.AlvoVio.Utils.AnniversaryInfo;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FileManager;
import com.AlvoVio.Utils.FunctionUtils;
import com.AlvoVio.Viewer.ViewerActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class CreateViewPlanTableMonth {
	private Context context = null;
	private Handler mHandler;
	private ArrayList<AnniversaryInfo> mAnniversaryArrayList;
	private String mSort = null;
	/**
	 * The month shown on this page; setData replaces it with a clone, so edits here leave the
	 * Calendar returned by CalculUtils untouched.
	 */
	private Calendar cal = Calendar.getInstance();
	private View viewResult = null;
	private Display screen;
	private float mDensity = 0;
	/**
	 * Row count of the last whole-grid query in calListCnt.
	 */
	private int m_Cnt_Item_Activity = 0;
	private GridView m_gridView_calendar;
	/**
	 * Starts at six weeks of seven cells, but setCalendarDateArray resets it to the weeks the
	 * month really spans, and every loop over m_DayInfo uses it as the length.
	 */
	private int MAX_CANLENDAR_BLOCK = 42;

	private DayInfo m_DayInfo[];
	private CalendarAdapter m_CalendarAdapter = null;
	/**
	 * Only the value 1 builds the view; any other value just stores the month and anniversary
	 * list.
	 */
	private int MODE_TYPE;

	/////선택한 달의 일정 리스트
	private ArrayList<AlvoVioListItem> m_ArrayTableList_Item = new ArrayList<AlvoVioListItem>();
	private AlvoVioMultiAdapter m_TableMultiAdapter = null;
	private TextView m_Table_month_empty;

	private String m_anniversaryStr = "";
	private ListView m_Table_Bottom_ListView; // 리스트뷰

	public CreateViewPlanTableMonth(Context c, String sort, Handler handler) {
		context = c;
		mSort = sort;
		screen = CalculUtils.getScreen(context);
		mDensity = CalculUtils.getDensity(context);
		mHandler = handler;

	}

	/**
	 * pos is a page index mapped to a month by CalculUtils.index2calMonth; the anniversary list is
	 * loaded for that month's year and later checked against every grid cell.
	 */
	public void setData(int pos, int type) {
		MODE_TYPE = type;

		cal = (Calendar) CalculUtils.index2calMonth(pos).clone();
		FunctionUtils func = new FunctionUtils(context, null);
		mAnniversaryArrayList = (ArrayList<AnniversaryInfo>) func.setAnniversaryArrayList(cal.get(Calendar.YEAR)).clone();
		// Order matters: initview creates viewResult and the grid that setdate and setTable write
		// into, and setTable creates m_DayInfo.
		if (MODE_TYPE == 1) {

			initview();
			setdate(cal);
			setTable();

		}

	}

	/**
	 * Re-marks which cell is focused from the shared focus calendar and reloads the bottom list,
	 * using the m_DayInfo built by setData.
	 */
	public void setFocus() {
		for (int i = 0; i < MAX_CANLENDAR_BLOCK; i++)

		{
			// Day-of-year alone can match a cell from another year (for example, day 365 is Dec 31
			// in one year and Dec 30 in a leap year), so the year is compared as well.
			if (m_DayInfo[i].Cal.get(Calendar.DAY_OF_YEAR) == CalculUtils.getCALENDAR_FOCUS().get(Calendar.DAY_OF_YEAR)) { // 일자가  CALENDAR 에 표시된 일자와 일치하면 	
				m_DayInfo[i].isFocusedDay = m_DayInfo[i].Cal.get(Calendar.YEAR) == CalculUtils.getCALENDAR_FOCUS().get(Calendar.YEAR);
			} else {
				m_DayInfo[i].isFocusedDay = false;

			}

		}

		m_CalendarAdapter.notifyDataSetChanged();
		// Each refresh opens its own connection and closes it once the list query has been read.
		DBAdapter Dbadapter = new DBAdapter(context, DBAdapter.m_PlannerDB);
		Dbadapter.open();

		setTableMonth_listlayout(Dbadapter);
		Dbadapter.close();

	}

	/**
	 * Fills the header with the month's date string and makes the header react to touches through
	 * TouchListener.
	 */
	private void setdate(Calendar calendar) {

		LinearLayout date_text_layout = (LinearLayout) viewResult.findViewById(R.id.date_text_layout);
		TextView m_date_text = (TextView) viewResult.findViewById(R.id.date_text);

		date_text_layout.setOnTouchListener(TouchListener);

		String date = CalculUtils.getDateString(context, calendar.getTimeInMillis(), false, true, true, false, false, false);

		m_date_text.setTextColor(Color.BLACK);
		m_date_text.setText(date);

	}

	/**
	 * Holds one database connection open for setCalendarDateArray, which builds the cells and also
	 * runs the per-day count query in calListCnt.
	 */
	private void setTable() {

		DBAdapter Dbadapter = new DBAdapter(context, DBAdapter.m_PlannerDB);

		Dbadapter.open();

		setCalendarDateArray(Dbadapter);

		Dbadapter.close();

	}

	private void initview() {

		viewResult = View.inflate(context, R.layout.table_month, null);
		m_gridView_calendar = (GridView) viewResult.findViewById(R.id.gridView_calendar); // 달력.

		// Height -1 is LayoutParams.MATCH_PARENT; the page is exactly one screen wide.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screen.getWidth(), -1);
		viewResult.setLayoutParams(params);

		// Integer division can leave a few pixels; half of that remainder becomes left padding.
		// Example: width 1080 gives blocks of 154, 154*7 = 1078, remainder 2, padding 1.
		int blockWidth =  (screen.getWidth() / 7);
		int spaceWidth = screen.getWidth() - blockWidth * 7;
		m_gridView_calendar.setPadding(spaceWidth / 2, 0, 0, 0);

		m_gridView_calendar.setOnItemClickListener(caledarClickListener);

		m_Table_month_empty = (TextView) viewResult.findViewById(R.id.table_month_empty);
		m_Table_Bottom_ListView = (ListView) viewResult.findViewById(R.id.table_month_bottom_listView);
		m_Table_Bottom_ListView.setOnItemClickListener(OnItemClickListner);

	}

	/**
	 * Draws a pressed colour on down and clears it on up or cancel, acting only on up. It returns
	 * true so the view keeps getting the rest of the gesture after ACTION_DOWN.
	 */
	private android.view.View.OnTouchListener TouchListener = new android.view.View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			/** Finger Down: Show invert */
			case MotionEvent.ACTION_DOWN:
				switch (v.getId()) {

				case R.id.date_text_layout:
					// In select mode the header shows no pressed state and does nothing on
					// release.
					if (!CalculUtils.isSelectMode)
						v.setBackgroundColor(-3355958);
					break;

				case R.id.anniversary_layout:
					// The anniversary strip reacts only when there is text to show.
					if (!CalculUtils.isSelectMode && m_anniversaryStr != null && m_anniversaryStr.length()>0)
						v.setBackgroundColor(-3355958);
					break;

				default:
					break;
				}

				break;

			/** Finger Up: Show noninvert and handle the click */
			case MotionEvent.ACTION_UP:
				switch (v.getId()) {

				case R.id.date_text_layout:
					if (!CalculUtils.isSelectMode) {
						v.setBackgroundColor(16777215);
						v.playSoundEffect(android.view.SoundEffectConstants.CLICK);
						// The header tap is reported only as a Handler message; what happens next
						// is up to the receiver.
						mHandler.sendEmptyMessage(7);

					}

					break;

				case R.id.anniversary_layout:
					if (!CalculUtils.isSelectMode && m_anniversaryStr != null && m_anniversaryStr.length()>0) {
						v.setBackgroundColor(16777215);
						v.playSoundEffect(android.view.SoundEffectConstants.CLICK);

						// One string per anniversary entry, passed as the message object.
						String[] dialogStr = m_anniversaryStr.split("\u222E ");
						Message msg = mHandler.obtainMessage(2, dialogStr);
						mHandler.sendMessage(msg);

					}
					break;

				default:
					break;
				}

				break;

			/** Finger moves off the button: Show noninvert */
			case MotionEvent.ACTION_CANCEL:
				// Clears the pressed colour on whichever view received the cancelled gesture.
				v.setBackgroundColor(16777215);

				break;
			}

			return true;
		}
	};

	/**
	 * Moves focus to the tapped cell: clears every flag, marks the one cell, copies its year,
	 * month and date into the shared focus calendar, redraws and reloads the day list. Time fields
	 * of the focus calendar are left as they were.
	 */
	private AdapterView.OnItemClickListener caledarClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

			for (int i = 0; i < MAX_CANLENDAR_BLOCK; i++) {
				m_DayInfo[i].isFocusedDay = false;
			}

			m_DayInfo[position].isFocusedDay = true;
			// A cell from the previous or next month sets focus there too, while this page still
			// shows its own month.
			CalculUtils.getCALENDAR_FOCUS().set(Calendar.YEAR, m_DayInfo[position].Cal.get(Calendar.YEAR));
			CalculUtils.getCALENDAR_FOCUS().set(Calendar.MONTH, m_DayInfo[position].Cal.get(Calendar.MONTH));
			CalculUtils.getCALENDAR_FOCUS().set(Calendar.DATE, m_DayInfo[position].Cal.get(Calendar.DATE));
			m_CalendarAdapter.notifyDataSetChanged();

			DBAdapter Dbadapter = new DBAdapter(context, DBAdapter.m_PlannerDB);
			Dbadapter.open();

			setTableMonth_listlayout(Dbadapter);
			Dbadapter.close();
		}
	};

	// 리스트뷰 리스너 클래스
	private AdapterView.OnItemClickListener OnItemClickListner = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The row's parent is the ListView, which gives the adapter backing the tapped row.
			ListView list = (ListView) v.getParent(); // parent
			AlvoVioMultiAdapter adapter = (AlvoVioMultiAdapter) list.getAdapter();

			if (adapter != null) {
				v.playSoundEffect(android.view.SoundEffectConstants.CLICK);
				// Rows without a GUID do not open the viewer; the list is only redrawn.
				if (adapter.getItem(position).getGuid() != null) {

					Intent intent = new Intent(context, ViewerActivity.class);
					intent.putExtra("STARTMODE", 1);
					intent.putExtra("PGUID", adapter.getItem(position).getPGUID());
					intent.putExtra("GUID", adapter.getItem(position).getGuid());
					intent.putExtra("TITLE", context.getString(R.string.st_plan_view));
					intent.putExtra("TYPE", 1);
					// START_TIME uses the focus time as stored, not truncated to midnight, and
					// END_TIME is exactly one day later.
					intent.putExtra("START_TIME", CalculUtils.getCALENDAR_FOCUS().getTimeInMillis()); // 시작 설정
					Calendar tempcal = Calendar.getInstance();
					tempcal.setTimeInMillis(CalculUtils.getCALENDAR_FOCUS().getTimeInMillis());
					tempcal.add(Calendar.DATE, 1);
					intent.putExtra("END_TIME", tempcal.getTimeInMillis()); // 종료 설정
					intent.putExtra("SORT", mSort);

					Message msg = mHandler.obtainMessage(38, intent);
					mHandler.sendMessage(msg);

				} else {
					adapter.notifyDataSetChanged();
				}

			}

		}
	};

	/**
	 * Lists the activities overlapping the focused day. The focus date is truncated to midnight
	 * and the window is [midnight, next midnight), so the query keeps rows with start before the
	 * end and end after the start.
	 */
	private void setTableMonth_listlayout(DBAdapter Dbadapter) {
		/******* 데이터 리스팅 **********************/
		Calendar cal = (Calendar) CalculUtils.getCALENDAR_FOCUS().clone();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		m_ArrayTableList_Item.clear();

		// Example: for 5 Mar, an activity from 4 Mar 23:00 to 5 Mar 01:00 matches, while one
		// ending exactly at 5 Mar 00:00 does not.
		long starttime = cal.getTimeInMillis();
		cal.add(Calendar.DATE, 1);
		long endtime = cal.getTimeInMillis();

		// Argument order follows the placeholders: window end for STARTDATE, window start for
		// ENDDATE, then category 1.
		String args[] = { String.valueOf(endtime), String.valueOf(starttime), "1" };

		FileManager m_FileManager = new FileManager(context);
		boolean statuscancelvisible = true;
		// A missing setting or any value other than "item_off" keeps those items visible.
		String itemName = m_FileManager.getSettingFile("Listview_Item_Status_Cancel");
		if (itemName == null) {
			statuscancelvisible = true;
		} else if (itemName.equals("item_off")) {
			statuscancelvisible = false;
		} else {
			statuscancelvisible = true;
		}

		boolean statuscompletevisible = true;
		itemName = m_FileManager.getSettingFile("Listview_Item_Status_Complete");
		if (itemName == null) {
			statuscompletevisible = true;
		} else if (itemName.equals("item_off")) {
			statuscompletevisible = false;
		} else {
			statuscompletevisible = true;
		}

		// The cancel setting excludes status 3 and the complete setting excludes status 4; mSort
		// is pasted in as the ORDER BY clause.
		String sql;
		if (statuscancelvisible && statuscompletevisible) {
			sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? ORDER BY " + mSort;

		} else if (statuscancelvisible && !statuscompletevisible) {
			sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? AND ACTIVITY.STATUS != 3 ORDER BY " + mSort;

		} else if (!statuscancelvisible && statuscompletevisible) {
			sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? AND ACTIVITY.STATUS != 4  ORDER BY " + mSort;
		} else {
			sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY = ? AND ACTIVITY.STATUS != 3 AND ACTIVITY.STATUS != 4 ORDER BY " + mSort;
		}

		Cursor cursor = Dbadapter.rawQuery(sql, args);
		if (cursor != null) {
			int cnt = cursor.getCount();

			if (cnt > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < cnt; i++) {
					String pguid = cursor.getString(cursor.getColumnIndex("PGUID"));
					int color = cursor.getInt(cursor.getColumnIndex("PColor"));
					String guid = cursor.getString(cursor.getColumnIndex("GUIDKey"));
					int level = cursor.getInt(cursor.getColumnIndex("Level"));
					String title = cursor.getString(cursor.getColumnIndex("Title"));

					// The title is cut at CR, LF or non-breaking space (char 160) and its first
					// non-blank piece is kept; if every piece is blank, the full original title
					// remains.
					String[] titles = title.split("[\r\n" + (char) 160 + "]");
					for (int j = 0; j < titles.length; j++) {
						String titleTemp = titles[j].trim();
						if (titleTemp.length() > 0) {
							title = titleTemp;
							break;
						}

					}

					long startTime = cursor.getLong(cursor.getColumnIndex("StartDate"));
					long endTime = cursor.getLong(cursor.getColumnIndex("EndDate"));
					boolean isLunar = (cursor.getInt(cursor.getColumnIndex("Lunar")) == 0) ? false : true;
					int settime = cursor.getInt(cursor.getColumnIndex("SetTime"));
					int status = cursor.getInt(cursor.getColumnIndex("Status"));
					int category = cursor.getInt(cursor.getColumnIndex("Category"));
					String mapAddress = cursor.getString(cursor.getColumnIndex("MapAddress"));

					String receiverNumber = null;
					// The query already limits rows to category 1, so this check matches every row
					// it returns.
					if (category == 1)
						m_ArrayTableList_Item.add(new AlvoVioListItem(guid, null, null, title, category, level, settime, status, startTime, endTime, false, pguid, receiverNumber, 1, isLunar, mapAddress, color));

					cursor.moveToNext();

				}

			}

			cursor.close();
			/****** Multi 어댑터에 리스트아이템 데이터 삽입 ********/
			if (m_TableMultiAdapter != null) {
				m_TableMultiAdapter.setArrayListItem(m_ArrayTableList_Item, false, 1);

			} else {
				m_TableMultiAdapter = new AlvoVioMultiAdapter(context, R.layout.table_list_item, m_ArrayTableList_Item, false, 1, null, true);
			}

			m_Table_Bottom_ListView.setAdapter(m_TableMultiAdapter);
			/**************************************************/
		}

		// The list was cleared above, so a null cursor also leads to the empty message.
		if (m_Table_month_empty != null) {
			if (m_ArrayTableList_Item.size() > 0) {
				m_Table_Bottom_ListView.setVisibility(View.VISIBLE);
				m_Table_month_empty.setVisibility(View.GONE);
			} else {
				m_Table_Bottom_ListView.setVisibility(View.GONE);
				m_Table_month_empty.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Builds the grid cells. The cell count is the leading days before the 1st plus the month
	 * length, rounded up to whole weeks. Example: a 31-day month starting Wednesday (DAY_OF_WEEK
	 * 4) gives 3 + 31 = 34, then (34 + 6) / 7 * 7 = 35, five weeks.
	 */
	private void setCalendarDateArray(DBAdapter Dbadapter) {

		Calendar calendar = Calendar.getInstance();
		int currentMonth = cal.get(Calendar.MONTH);

		// Clearing zeroes the time fields, so every cell's CalTimesInMillis is a midnight, which
		// calListCnt relies on for its inclusive comparisons.
		calendar.clear();

		calendar.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
		int maxDate = calendar.getActualMaximum(Calendar.DATE);

		MAX_CANLENDAR_BLOCK = calendar.get(Calendar.DAY_OF_WEEK) - 1 + maxDate;
		MAX_CANLENDAR_BLOCK = ((MAX_CANLENDAR_BLOCK + 6) / 7) * 7;

		m_DayInfo = new DayInfo[MAX_CANLENDAR_BLOCK];

		// Steps back to the Sunday on or before the 1st, since Calendar.SUNDAY is 1; the grid
		// therefore always starts on Sunday.
		calendar.add(Calendar.DATE, -calendar.get(Calendar.DAY_OF_WEEK) + 1);

		// The lunar date of the first cell, advanced one day per cell alongside calendar.
		LunarDate lDate = LunarDate.toLunarDate(calendar.getTime());

		FunctionUtils func = new FunctionUtils(context, null);
		// Static text reset before the loop and read back into anniversarytext after it.
		FunctionUtils.m_AnniandNationalHolidayText = "";	// 기념일, 공휴일 텍스트 초기화
		for (int i = 0; i < MAX_CANLENDAR_BLOCK; i++) {
			m_DayInfo[i] = new DayInfo();
			m_DayInfo[i].Cal = (Calendar) calendar.clone();
			m_DayInfo[i].CalTimesInMillis = calendar.getTimeInMillis();

			if (G9Activity.G9_ShowLunarCalendar == true) {
				// The label is a leap or lunar prefix plus lunar month/day.
				m_DayInfo[i].luna = ((lDate.isLeaf()) ? context.getString(R.string.st_view_month_leap) + " " : context.getString(R.string.st_view_lunar_2nd)) + lDate.getMonth() + "/"
						+ lDate.getDay();

			} else {
				m_DayInfo[i].luna = "";

			}
			/******************/ // 공휴일 , 기념일 체크

			m_DayInfo[i].isHoliday = func.checkAnniversary(m_DayInfo[i].Cal.get(Calendar.YEAR), m_DayInfo[i].Cal.get(Calendar.MONTH) + 1, m_DayInfo[i].Cal.get(Calendar.DATE),
					mAnniversaryArrayList);

			// Label priority: anniversary text beats holiday text, which beats the lunar label; a
			// holiday with no text clears the label.
			if (m_DayInfo[i].isHoliday) {
				String nationalHolidayText = func.getNationalHolidayText();
				if (nationalHolidayText.length() > 0) {
					m_DayInfo[i].luna = nationalHolidayText.replaceAll("\u222E", ",");
				} else {
					m_DayInfo[i].luna = "";
				}

			}

			// Read for every cell, holiday or not; any non-empty text overrides the label and sets
			// isAnniversary.
			String anniversaryText = func.getAnniversaryText();

			if (anniversaryText.length() > 0) {
				m_DayInfo[i].luna = anniversaryText.replaceAll("\u222E", ",");
				m_DayInfo[i].isAnniversary = true;

			}
			/******************/

			// 월에 속하는 일자 체크
			if (m_DayInfo[i].Cal.get(Calendar.MONTH) == currentMonth) {
				// Cells from the previous or next month stay false and keep the DayInfo default.
				m_DayInfo[i].isCurrentMonth = true;
			}
			// 오늘 일자 체크
			if (m_DayInfo[i].Cal.get(Calendar.DAY_OF_YEAR) == CalculUtils.getCALENDAR_TODAY().get(Calendar.DAY_OF_YEAR) && m_DayInfo[i].Cal.get(Calendar.YEAR) == CalculUtils.getCALENDAR_TODAY().get(Calendar.YEAR)) {
				m_DayInfo[i].isToday = true;
			}
			// 해당 일자를 포커스 되었는지 체크
			if (m_DayInfo[i].Cal.get(Calendar.DAY_OF_YEAR) == CalculUtils.getCALENDAR_FOCUS().get(Calendar.DAY_OF_YEAR) && m_DayInfo[i].Cal.get(Calendar.YEAR) == CalculUtils.getCALENDAR_FOCUS().get(Calendar.YEAR)) {

				m_DayInfo[i].isFocusedDay = true;
			}
			// 1일 추가
			calendar.add(Calendar.DATE, 1);
			// Keeps the lunar date in step with calendar for the next cell.
			lDate.addDays(1);
		}

		anniversarytext = FunctionUtils.m_AnniandNationalHolidayText;
		setAnniversary();
		// Counts must be filled into m_DayInfo before CalendarAdapter is created, so the first
		// drawing already shows them.
		calListCnt(cal, Dbadapter);

		m_CalendarAdapter = new CalendarAdapter(context, m_DayInfo, screen, mDensity);

		m_gridView_calendar.setAdapter(m_CalendarAdapter);
		// setOverScrollMode exists from API level 9, hence the SDK check.
		if (Build.VERSION.SDK_INT > 8)
			m_gridView_calendar.setOverScrollMode(View.OVER_SCROLL_NEVER);

	}

	/**
	 * Hand-off from setCalendarDateArray to setAnniversary, set to null once used.
	 */
	String anniversarytext = "";

	/**
	 * Shows anniversary text one entry per line. m_anniversaryStr is only replaced by non-empty
	 * text, so an empty result keeps whatever it held before.
	 */
	private void setAnniversary() {
		G9ElipsizedTextView anniversary_layout = (G9ElipsizedTextView) viewResult.findViewById(R.id.anniversary_layout);
		anniversary_layout.setOnTouchListener(TouchListener);

		if (anniversarytext != null) {
			if (anniversarytext.length() > 0) m_anniversaryStr = anniversarytext;
		}

		anniversary_layout.setText(m_anniversaryStr.replaceAll("\u222E ", "\n"));

		anniversarytext = null;// 사용후 null 해줌
	}

	/**
	 * Spreads every activity overlapping the whole grid, from its first Sunday to
	 * MAX_CANLENDAR_BLOCK days later, over the cells: it raises planCount and appends the title to
	 * contents[0].
	 */
	private void calListCnt(Calendar cal, DBAdapter Dbadapter) {

		Calendar calendar = Calendar.getInstance();
		calendar.clear();

		calendar.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
		calendar.add(Calendar.DATE, -calendar.get(Calendar.DAY_OF_WEEK) + 1);

		long starttime = calendar.getTimeInMillis();
		calendar.add(Calendar.DATE, MAX_CANLENDAR_BLOCK);
		long endtime = calendar.getTimeInMillis();

		String args[] = { String.valueOf(endtime), String.valueOf(starttime), "1" };

		FileManager m_FileManager = new FileManager(context);
		boolean statuscancelvisible = true;
		String itemName = m_FileManager.getSettingFile("Listview_Item_Status_Cancel");
		if (itemName == null) {
			statuscancelvisible = true;
		} else if (itemName.equals("item_off")) {
			statuscancelvisible = false;
		} else {
			statuscancelvisible = true;
		}

		boolean statuscompletevisible = true;
		itemName = m_FileManager.getSettingFile("Listview_Item_Status_Complete");
		if (itemName == null) {
			statuscompletevisible = true;
		} else if (itemName.equals("item_off")) {
			statuscompletevisible = false;
		} else {
			statuscompletevisible = true;
		}

		String selection;
		if (statuscancelvisible && statuscompletevisible) {

			selection = "StartDate< ? and EndDate> ? and Category= ? ";

		} else if (statuscancelvisible && !statuscompletevisible) {
			selection = "StartDate< ? and EndDate> ? and Category= ? and Status!= 3";
		} else if (!statuscancelvisible && statuscompletevisible) {
			selection = "StartDate< ? and EndDate> ? and Category= ? and Status!= 4";
		} else {
			selection = "StartDate< ? and EndDate> ? and Category= ? and Status!= 3  and Status!= 4";
		}

		Cursor cursor = Dbadapter.selectAll("Activity", selection, args, null, null, mSort);
		Calendar tempcal = Calendar.getInstance();
		Calendar tempcal1 = Calendar.getInstance();
		// Cleared once so later set(year, month, day) calls yield midnights.
		tempcal1.clear();

		if (cursor != null) {

			m_Cnt_Item_Activity = cursor.getCount();
			if (m_Cnt_Item_Activity > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < m_Cnt_Item_Activity; i++) { // 불러온 cursor 만큼 돌려야 함

					// 1.Activity 해당 일자 시작 , 종료 시간

					Long startDate = cursor.getLong(cursor.getColumnIndex("StartDate"));
					Long endDate = cursor.getLong(cursor.getColumnIndex("EndDate"));

					tempcal.setTimeInMillis(startDate);
					tempcal1.set(tempcal.get(Calendar.YEAR), tempcal.get(Calendar.MONTH), tempcal.get(Calendar.DATE));
					// Start is cut back to midnight of its day.
					startDate = tempcal1.getTimeInMillis();

					tempcal.setTimeInMillis(endDate);
					tempcal1.set(tempcal.get(Calendar.YEAR), tempcal.get(Calendar.MONTH), tempcal.get(Calendar.DATE));

					// An end exactly at midnight counts as the day before. Example: 3 Mar 10:00 to
					// 5 Mar 00:00 becomes 3 Mar to 4 Mar, two cells; ending 5 Mar 09:00 would also
					// count 5 Mar.
					if (endDate == tempcal1.getTimeInMillis()) tempcal1.add(Calendar.DATE, -1);
					endDate = tempcal1.getTimeInMillis();

					// 2. calendar 에 시간을 뿌려 해당 일자에 일정 정보를 등록함.

					for (int j = 0; j < MAX_CANLENDAR_BLOCK; j++) { // Calendar 가 날짜만 가지고 있으므로 >= 와 <= 사용
						// Both sides are midnights, so an inclusive range marks every day the
						// activity covers.
						if ((m_DayInfo[j].CalTimesInMillis >= startDate && m_DayInfo[j].CalTimesInMillis <= endDate)) {
							m_DayInfo[j].planCount++;
							String title = cursor.getString(cursor.getColumnIndex("Title"));
							// Same first-non-blank-line rule as the bottom list.
							String[] titles = title.split("[\r\n" + (char) 160 + "]");
							for (int k = 0; k < titles.length; k++) {
								String titleTemp = titles[k].trim();
								if (titleTemp.length() > 0) {
									title = titleTemp;
									break;
								}

							}
							String[] contents = m_DayInfo[j].contents;
							// Titles build up one per line for each activity on that day.
							contents[0] = contents[0] + title + "\n";

						}

					}

					cursor.moveToNext();

				}

			}

			cursor.close();

		}

	}

	/**
	 * Null until setData has run with mode 1.
	 */
	public View getView() {
		return viewResult;
	}
	/**
	 * Releases the list data; afterwards the list field is null, so setFocus and the click
	 * listeners must not run on this instance again.
	 */
	public void destroyItem() {
		if(m_ArrayTableList_Item!=null) {
			m_ArrayTableList_Item.clear();
			m_ArrayTableList_Item = null;
		}
		if(m_TableMultiAdapter!=null) {
			m_TableMultiAdapter.clear();
			m_TableMultiAdapter= null;
		}
	}	
}

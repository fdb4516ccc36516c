/*
 * Builds and drives a one-week planner grid. The grid has seven day columns, each cut into 48
 * half-hour slots, with a list underneath of the untimed items for the focused day. setData
 * inflates the layout, labels the week and calls setTableWeek_layout, which draws the time labels,
 * the tappable cells and the column lines, then calls setTableWeek to query the Activity table and
 * place one box per timed item. A long press on a box or a list row starts a drag on a shared
 * overlay, whose paddings hold the dragged box's position. The scroll view's touch listener moves
 * and snaps that box, and adjustTimeClickListener or saveonpause turns the paddings back into
 * times, updates the row and rebuilds the boxes and the list. State is shared through CalculUtils
 * statics (DragAndDropMode, the focus and today calendars) and through the owner's Handler, which
 * receives numbered messages.
 */
package com.AlvoVio.View;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.G9ElipsizedTextView;
import com.AlvoVio.ListAdapter.AlvoVioListItem;
import com.AlvoVio.ListAdapter.AlvoVioMultiAdapter;
import com.AlvoVio.R;
import com.AlvoVio.Utils.AnniversaryInfo;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FileManager;
import com.AlvoVio.Utils.FunctionUtils;
import com.AlvoVio.Viewer.ViewerActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Expected use: construct it, call setData (which builds the view only when type is 1), read
 * getView, and call destroyItem last.
 */
public class CreateViewPlanTableWeek {

	private Context context;
	private Display screen = null;

	private float mDensity;
	private String mSort = null;
	private Calendar cal = Calendar.getInstance();
	private View viewResult = null;
	private Handler mHandler;

	/**
	 * Only the value 1 makes setData build the view, so getView returns null after setData with
	 * any other type if no view was built earlier.
	 */
	private int MODE_TYPE;

	/**
	 * Ids of the 24 hour labels down the left edge; setTableWeek_layout tags each with its index 0
	 * to 23.
	 */
	private int m_TimeTextView_idx[] = {
			R.id.table_day_time_1, R.id.table_day_time_2, R.id.table_day_time_3,
			R.id.table_day_time_4, R.id.table_day_time_5, R.id.table_day_time_6,
			R.id.table_day_time_7, R.id.table_day_time_8, R.id.table_day_time_9,
			R.id.table_day_time_10, R.id.table_day_time_11, R.id.table_day_time_12,
			R.id.table_day_time_13, R.id.table_day_time_14, R.id.table_day_time_15,
			R.id.table_day_time_16, R.id.table_day_time_17, R.id.table_day_time_18,
			R.id.table_day_time_19, R.id.table_day_time_20, R.id.table_day_time_21,
			R.id.table_day_time_22, R.id.table_day_time_23, R.id.table_day_time_24
		};

	/**
	 * Header cell ids per column; index 0 is the week's first day, because every week start here
	 * is found by stepping back DAY_OF_WEEK - 1 days, which lands on Sunday.
	 */
	private int weektitleLLayout[] = {
			R.id.table_top_weektitle_layout_0, R.id.table_top_weektitle_layout_1,
			R.id.table_top_weektitle_layout_2, R.id.table_top_weektitle_layout_3,
			R.id.table_top_weektitle_layout_4, R.id.table_top_weektitle_layout_5,
			R.id.table_top_weektitle_layout_6
		};

	/**
	 * Day-name text ids per column, coloured red when the column's date is an anniversary.
	 */
	private int weektitle_yoil[] = {
			R.id.table_top_weektitle_yoil_0, R.id.table_top_weektitle_yoil_1,
			R.id.table_top_weektitle_yoil_2, R.id.table_top_weektitle_yoil_3,
			R.id.table_top_weektitle_yoil_4, R.id.table_top_weektitle_yoil_5,
			R.id.table_top_weektitle_yoil_6
		};

	/**
	 * Day-of-month text ids per column, in the same column order as weektitleLLayout.
	 */
	private int weektitle_date[] = {
			R.id.table_top_weektitle_date_0, R.id.table_top_weektitle_date_1,
			R.id.table_top_weektitle_date_2, R.id.table_top_weektitle_date_3,
			R.id.table_top_weektitle_date_4, R.id.table_top_weektitle_date_5,
			R.id.table_top_weektitle_date_6
		};

	/**
	 * Per-column text ids that setTableWeek fills with the count of untimed items for that day.
	 */
	private int weekalldaycnt[] = {
			R.id.table_day_allday_0, R.id.table_day_allday_1, R.id.table_day_allday_2,
			R.id.table_day_allday_3, R.id.table_day_allday_4, R.id.table_day_allday_5,
			R.id.table_day_allday_6
		};

	/**
	 * Parallel to m_plan_DB: box i shows item i, its tag is i, and the touch and long-click
	 * listeners use that tag to index m_plan_DB.
	 */
	private TextView[] m_plan_box;
	/**
	 * One timed item placed on the grid, with the values its box and its viewer intent need.
	 */
	private class plan_DB {
		String GuId;
		String pGuId;
		String Title;
		int Level;
		/**
		 * StartY and Height count half-hour slots of 25dp each from midnight of the column day; a
		 * box always has a Height of at least 1.
		 */
		int StartY;
		int Height;
		/**
		 * Midnight of the column the box is drawn in, not the item's own start; the viewer intent
		 * uses it as the start of a one-day window.
		 */
		long StartTime;
	}
	private plan_DB[] m_plan_DB;
	/**
	 * Where the finger went down inside the dragged view; the scroll listener subtracts these so
	 * the box keeps that grab offset while moving.
	 */
	private int firstTouchPosX = 0;
	private int firstTouchPosY = 0;
	/**
	 * Set by a long press on an item that runs past the next midnight; it stops the following
	 * ACTION_UP from also opening the viewer, and it is cleared on that ACTION_UP.
	 */
	private boolean ismanydays = false;

	private ArrayList<AlvoVioListItem> m_ArrayTableList_Item = new ArrayList<AlvoVioListItem>();
	private AlvoVioMultiAdapter m_TableMultiAdapter = null;
	private ArrayList<AnniversaryInfo> mAnniversaryArrayList;

	/**
	 * Overlay covering the whole grid; its paddings (left, top, right + 5, bottom) place
	 * m_Table_adjust_time_text, the box being dragged.
	 */
	private FrameLayout m_Table_adjust_time_layout;
	private TextView m_Table_adjust_time_text;
	private FrameLayout m_Table_adjust_time_up_btn;
	private FrameLayout m_Table_adjust_time_down_btn;
	private FrameLayout m_Table_adjust_time_move_btn;
	private ScrollView m_ScrollView;
	/**
	 * Index into m_plan_DB of the box being dragged, or -1 when no box drag is active; saveonpause
	 * and adjustTimeClickListener read it when the drag did not start from the list.
	 */
	private int m_Table_adjust_time_position = -1;
	/**
	 * Overlay paddings in pixels. Each drag step keeps itemPosTop + itemHeight + itemPosBottom
	 * equal to scrollViewHeight and itemPosLeft + itemwidth + itemPosRight equal to the screen
	 * width.
	 */
	private int itemPosTop = 0;
	private int itemPosBottom = 0;
	private int itemPosLeft = 0;
	private int itemPosRight = 0;
	private int itemwidth = 0;
	private int itemHeight = 0;

	/**
	 * True while a drag gesture is moving the box; the scroll listener only moves and snaps the
	 * box when it is set.
	 */
	private boolean moveTouchZone = false;
	/**
	 * When true, taps on time labels and focus cells leave the focus unchanged.
	 */
	private boolean m_TableFocusLongClick = false;
	/**
	 * Full grid height in pixels, 24 rows of 50dp; at density 2 this is 2400.
	 */
	private int scrollViewHeight = 0;

	private FrameLayout m_Table_Bottom_layout;
	private ListView m_Table_Bottom_ListView;

	/**
	 * Keeps the context, the ORDER BY text for the bottom list, the screen, the density and the
	 * Handler that receives the numbered messages; no view exists until setData runs.
	 */
	public CreateViewPlanTableWeek(Context c, String sort, Handler mhandler) {
		this.context = c;
		this.mSort = sort;
		this.screen = CalculUtils.getScreen(context);
		this.mDensity = CalculUtils.getDensity(context);
		this.mHandler = mhandler;
	}

	/**
	 * Resolves the week from idx and loads the anniversary list, then builds the view in a fixed
	 * order: initview inflates viewResult, and setdate and setTable both look up views inside it.
	 */
	public void setData(int idx, int type) {

		MODE_TYPE = type;
		cal = (Calendar) CalculUtils.index2calWeek(idx).clone();

		FunctionUtils func = new FunctionUtils(context, null);
		// The anniversary list is loaded for the year of cal alone and is later used for every
		// column's holiday check.
		mAnniversaryArrayList = (ArrayList<AnniversaryInfo>) func.setAnniversaryArrayList(cal.get(Calendar.YEAR)).clone();

		if(MODE_TYPE == 1) {

			initview();
			setdate(cal);
			setTable();
		}
	}

	/**
	 * Commits an active drag when the host pauses, in the same way as tapping the overlay. It
	 * needs initview to have run, and it needs either a list long press or a valid
	 * m_Table_adjust_time_position.
	 */
	public void saveonpause() {
		//Save adjust_time_layout Value
		CalculUtils.DragAndDropMode = false;
		DBAdapter Dbadapter = new DBAdapter(context, DBAdapter.m_PlannerDB);
		Dbadapter.open();
		// Top padding to a half-hour slot, rounded down: 452px at density 2 is 226dp, 226 / 25 =
		// 9, which is 4:30.
		int startY = (int) (m_Table_adjust_time_layout.getPaddingTop() / mDensity) / 25;
		String tempGuid = null;

		// A list long press drags a list row, whose GUID was kept at press time; otherwise the
		// dragged grid box supplies it.
		if( islistlongclick ) 
			tempGuid = listlongclick_guid;
		else
			tempGuid = m_plan_DB[m_Table_adjust_time_position].GuId;

		Calendar tempcal = (Calendar) cal.clone();
		// Steps back to the Sunday of the shown week, because DAY_OF_WEEK is 1 for Sunday.
		tempcal.add(Calendar.DATE, -(tempcal.get(Calendar.DAY_OF_WEEK) - 1));
		Calendar calTmp = Calendar.getInstance();
		ContentValues contentValues = new ContentValues();

		Calendar focuscal = (Calendar) cal.clone();

		// Only when CalculUtils.MODE_DAY is 1 is the column read from the left padding. With width
		// 720 at density 2: the label column is 80px, each column is 640 / 7 = 91px, and a left
		// padding of 264 gives (264 - 80) / 91 = 2, the third day.
		if(CalculUtils.MODE_DAY == 1) {
			float weekwidth = ((screen.getWidth() - (int) (40 * mDensity + 0.5f)) / 7) ;
			int index = (int) ((m_Table_adjust_time_layout.getPaddingLeft() - (int) (40 * mDensity + 0.5f)) / weekwidth);
			tempcal.add(Calendar.DATE, index);
			focuscal.set(Calendar.YEAR, tempcal.get(Calendar.YEAR));
			focuscal.set(Calendar.MONTH, tempcal.get(Calendar.MONTH));
			focuscal.set(Calendar.DAY_OF_MONTH, tempcal.get(Calendar.DAY_OF_MONTH));
		}

		// Slot to clock time: slot 9 becomes hour 9 / 2 = 4 and minute 30 because 9 is odd.
		focuscal.set(Calendar.SECOND, 0);
		focuscal.set(Calendar.MILLISECOND, 0);
		focuscal.set(Calendar.HOUR_OF_DAY, startY / 2);
		focuscal.set(Calendar.MINUTE, startY % 2 == 1 ? 30 : 0);

		contentValues.put("StartDate", focuscal.getTimeInMillis());
		// The new start becomes the shared focus, so the later list refresh shows the day the item
		// was dropped on.
		CalculUtils.setCALENDAR_FOCUS(focuscal.getTimeInMillis());
		Calendar endcal = (Calendar) focuscal.clone();

		// End starts as a copy of the new start and is moved by the item's original length below;
		// if no row is found it stays equal to the start.
		if(CalculUtils.MODE_DAY == 1) {
			endcal.set(Calendar.YEAR, tempcal.get(Calendar.YEAR));
			endcal.set(Calendar.MONTH, tempcal.get(Calendar.MONTH));
			endcal.set(Calendar.DAY_OF_MONTH, tempcal.get(Calendar.DAY_OF_MONTH));
		}
		Cursor cursor = Dbadapter.selectActivity(tempGuid);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				Calendar scal = (Calendar) cal.clone();
				Calendar ecal = (Calendar) cal.clone();

				scal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));
				ecal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("EndDate")));

				cursor.close();

				int shour = scal.get(Calendar.HOUR_OF_DAY);
				int sminute = scal.get(Calendar.MINUTE);

				int ehour = ecal.get(Calendar.HOUR_OF_DAY);
				int eminute = ecal.get(Calendar.MINUTE);

				// An item that ends exactly at the next midnight is read as ending at 24:00, so
				// its length stays positive.
				if (scal.get(Calendar.DATE) != ecal.get(Calendar.DATE)) {
					if (ehour == 0 && eminute == 0) {
						ehour = 24;
					}
				}

				// Original length in minutes from the stored times; 9:15 to 10:40 gives 85.
				int gap = ((ehour * 60 + eminute) - (shour * 60 + sminute));
				if (gap >= 60) {
					endcal.set(Calendar.HOUR_OF_DAY, (startY / 2) + (gap / 60));
				} else {
					endcal.set(Calendar.HOUR_OF_DAY, startY / 2);
				}
				// With 85 minutes and slot 9, the hour becomes 4 + 1 = 5 and the minute 30 + 25 =
				// 55, giving 5:55. A lenient Calendar carries minute totals of 60 or more into the
				// next hour.
				endcal.set(Calendar.MINUTE, startY % 2 == 1 ?  (gap % 60) + 30 : gap % 60);
			} 
			contentValues.put("EndDate", endcal.getTimeInMillis());
			contentValues.put("ModifyTime", System.currentTimeMillis());

			// The start, end and ModifyTime are written to the row matched by GUIDKey, and then
			// the overlay is hidden and the drag index reset.
			Dbadapter.update("Activity", contentValues, "GUIDKey= ? ", tempGuid);
			m_Table_adjust_time_position = -1;
			m_Table_adjust_time_layout.setVisibility(View.GONE);

			//remove plan boxes from table_week_rellayout and rebuild them
			if ( m_plan_DB != null) {
				// Old boxes must leave the layout before setTableWeek adds new ones, or both sets
				// would be drawn.
				for (int i = 0; i < m_plan_DB.length; i++) {
					RelativeLayout RLayout = (RelativeLayout) viewResult.findViewById(R.id.table_week_rellayout);
					RLayout.removeView(m_plan_box[i]);
				}
			}
			// Rebuilds the boxes and column counts from the updated table, then the focused day's
			// list, before the adapter is closed.
			setTableWeek(Dbadapter);

			//bottom listview refresh
			setTableWeek_listlayout(Dbadapter);
			Dbadapter.close();

			//Widget Refresh
			FunctionUtils func = new FunctionUtils(context, null);
			func.WidgetUpdate();
			// Widgets are refreshed and message 4 goes to the owner's Handler once the write is
			// done.
			mHandler.sendEmptyMessage(4);
		} else {
			Dbadapter.close();
		}
	}


	/**
	 * Marks the focused cell and header from CalculUtils.getCALENDAR_FOCUS and reloads the bottom
	 * list for that day; the grid must already be built.
	 */
	public void setFocus() {

		LinearLayout llayout = (LinearLayout) viewResult;
		ScrollView sc = (ScrollView) llayout.findViewById(R.id.table_week_scroll);
		FrameLayout fl = (FrameLayout) sc.getChildAt(0);
		RelativeLayout FLLayout =  (RelativeLayout) fl.getChildAt(0);
		// Resets all 168 cells (7 days × 24 hours) to the plain colour before the focused one is
		// marked.
		for(int j = 0 ; j < 24 * 7 ; j++) {
			 FLLayout.findViewWithTag(String.valueOf(j)).setBackgroundColor(0x66FFCC);
		}
		// Cell tag is hour + (DAY_OF_WEEK - 1) × 24; Wednesday at 14h gives 14 + 3 × 24 = 86.
		FLLayout.findViewWithTag(String.valueOf(CalculUtils.getCALENDAR_FOCUS().get(Calendar.HOUR_OF_DAY) + ((CalculUtils.getCALENDAR_FOCUS().get(Calendar.DAY_OF_WEEK) - 1) * 24))).setBackgroundColor(0x7766FFCC);

		for(int j = 0 ; j < 7 ; j++) {
			LinearLayout tmpLayout = (LinearLayout) llayout.findViewById(weektitleLLayout[j]);
			tmpLayout.setBackgroundDrawable(null);
		}
		// Only the focused day's header gets the selection background; every other header had it
		// cleared just above.
		LinearLayout tmpLayout = (LinearLayout) llayout.findViewById(weektitleLLayout[CalculUtils.getCALENDAR_FOCUS().get(Calendar.DAY_OF_WEEK) - 1]);
		tmpLayout.setBackgroundResource(R.drawable.select_date_bg);
		DBAdapter Dbadapter = new DBAdapter(context, DBAdapter.m_PlannerDB);
		Dbadapter.open();

		setTableWeek_listlayout(Dbadapter);
		Dbadapter.close();
	}

	/**
	 * Opens the planner database once for the whole grid build and closes it when the build is
	 * done.
	 */
	private void setTable() {

		DBAdapter Dbadapter = new DBAdapter(context, DBAdapter.m_PlannerDB);
		Dbadapter.open();
		setTableWeek_layout(Dbadapter);
		Dbadapter.close();
	}

	/**
	 * Inflates the layout and keeps the overlay, its buttons and the bottom list. Every later
	 * lookup goes through viewResult, so this must run first.
	 */
	private void initview(){
		viewResult = View.inflate(context, R.layout.table_week, null);

		m_Table_adjust_time_layout = (FrameLayout) viewResult.findViewById(R.id.table_adjust_time_layout);
		m_Table_adjust_time_text = (TextView) viewResult.findViewById(R.id.table_adjust_time_text);
		m_Table_adjust_time_up_btn = (FrameLayout) viewResult.findViewById(R.id.table_adjust_time_up_btn);
		m_Table_adjust_time_down_btn = (FrameLayout) viewResult.findViewById(R.id.table_adjust_time_down_btn);
		m_Table_adjust_time_move_btn = (FrameLayout) viewResult.findViewById(R.id.table_adjust_time_move_btn);

		//Create Bottom Listview
		m_Table_Bottom_ListView = (ListView) viewResult.findViewById(R.id.table_bottom_listView);
		m_Table_Bottom_layout = (FrameLayout) viewResult.findViewById(R.id.table_bottom_layout);

		m_Table_Bottom_ListView.setOnItemClickListener(OnItemClickListner);
		m_Table_Bottom_ListView.setOnItemLongClickListener(OnItemlongClicklistner);
	}


	/**
	 * Writes the header text "start ~ end (week number)" and makes it tappable through
	 * TouchListener.
	 */
	private void setdate(Calendar calendar) {
		LinearLayout date_text_layout = (LinearLayout) viewResult.findViewById(R.id.date_text_layout);
		TextView m_date_text = (TextView) viewResult.findViewById(R.id.date_text);
		date_text_layout.setOnTouchListener(TouchListener);
		String date;

		Calendar temp_cal = (Calendar) cal.clone();
		// Week start is the Sunday on or before cal, at midnight.
		temp_cal.add(Calendar.DATE, -(cal.get(Calendar.DAY_OF_WEEK) - 1));
		temp_cal.set(Calendar.HOUR_OF_DAY, 0);
		temp_cal.set(Calendar.MINUTE, 0);
		temp_cal.set(Calendar.SECOND, 0);
		temp_cal.set(Calendar.MILLISECOND, 0);

		// The first part formats the passed calendar itself, not the Sunday.
		date = CalculUtils.getDateString(context, calendar.getTimeInMillis(), false, true, true, true, false, false);

		// Sunday + 6 is the Saturday ending the week; its WEEK_OF_YEAR supplies the number in
		// brackets.
		temp_cal.add(Calendar.DATE , 6);
		date = date + " ~ " +  CalculUtils.getDateString(context, temp_cal.getTimeInMillis(), false, false, true, true, false, false);
		date = date + " ("+ temp_cal.get(Calendar.WEEK_OF_YEAR) + ")";
		m_date_text.setTextColor(Color.BLACK);
		m_date_text.setText(date);
	}


	/**
	 * Number of timed items touching the shown week, summed per day, so an item spanning two days
	 * counts twice; it sizes the box arrays.
	 */
	private int weektotalcnt;
	//Table Setting
	private void setTableWeek_layout(DBAdapter Dbadapter) {

		// Draws the fixed parts of the grid (hour labels, 168 tap cells, column lines, header
		// dates, the current-time line) and then calls setTableWeek for the boxes.
		weektotalcnt = 0;	

		RelativeLayout RLayout = (RelativeLayout) viewResult.findViewById(R.id.table_week_rellayout);
		// Pins the root view to the screen width, which all the column arithmetic below uses.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screen.getWidth(), LinearLayout.LayoutParams.FILL_PARENT);
		viewResult.setLayoutParams(params);
		m_ScrollView = (ScrollView) viewResult.findViewById(R.id.table_week_scroll);
		m_ScrollView.setOnTouchListener(scrollViewTouchListener);


		// Hour label pattern follows the device's 12/24-hour setting; in 12-hour mode the AM/PM
		// marker sits on its own line.
		SimpleDateFormat sdf = new SimpleDateFormat();
		if(DateFormat.is24HourFormat(context)){
			sdf.applyPattern("HH:00");
		}else{
			sdf.applyPattern("a\nhh:00");
		}

		Calendar tmpCal = Calendar.getInstance();
		// Labels start at 01:00 and step one hour, so label i reads hour i + 1, and the last one
		// wraps to midnight.
		tmpCal.set(Calendar.HOUR_OF_DAY, 1);
		tmpCal.set(Calendar.MINUTE, 0);
		tmpCal.set(Calendar.SECOND, 0);
		//Time
		for(int index = 0 ; index < 24 ; index++) {
			TextView timetextview = (TextView) RLayout.findViewById(m_TimeTextView_idx[index]);
			timetextview.setTag(""+index);
			timetextview.setOnClickListener(timeTextViewClickListener);
			timetextview.setText(sdf.format(tmpCal.getTime()));
			timetextview.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			tmpCal.add(Calendar.HOUR, 1);
		}

		// Layout Index Size
		Calendar cal_temp = (Calendar) cal.clone();
		// Moves to Sunday midnight of the shown week; each day loop below moves cal_temp forward
		// by one day in total.
		cal_temp.add(Calendar.DATE, -(cal_temp.get(Calendar.DAY_OF_WEEK) - 1));
		cal_temp.set(Calendar.HOUR_OF_DAY, 0);
		cal_temp.set(Calendar.MINUTE, 0);
		cal_temp.set(Calendar.SECOND, 0);
		cal_temp.set(Calendar.MILLISECOND, 0);
		FunctionUtils m_func = new FunctionUtils(context, null);

		// Cleared here and filled as a side effect of checkAnniversary calls, then read into
		// anniversarytext after the loop.
		FunctionUtils.m_AnniandNationalHolidayText = ""; //init
		// 7 days × 24 hours; index = day × 24 + hour, and the tag of each cell holds the same
		// value.
		m_focusview = new View[168];
		int index = 0;

		RelativeLayout focusViewLayout = (RelativeLayout) viewResult.findViewById(R.id.table_day_focus_rellayout);	

		Calendar curcal_temp = (Calendar) cal_temp.clone();
		// Kept so the current-time line test can use a range covering the whole week.
		long weekstarttime = cal_temp.getTimeInMillis();

		// Weekly Add Calendar
		for (int weekcnt = 0; weekcnt < 7; weekcnt++) {
			// Weekly Layout Setting

			View verticalline = new View(context);
			verticalline.setBackgroundColor(0xFFCCCACA);		
			// One-pixel line, 1200dp tall (24 rows × 50dp), at the right edge of this column: 40dp
			// + (width - 40dp) × (day + 1) / 7.
			RelativeLayout.LayoutParams parambtn = new RelativeLayout.LayoutParams(1, (int) (1200 * mDensity+0.5f));
			parambtn.setMargins((int) ( ((screen.getWidth() - (int) (40 * mDensity+0.5f)) * (weekcnt+1)) / 7 +0.5f) + (int) (40 * mDensity+0.5f), 0, 0, 0);
			RLayout.addView(verticalline, parambtn);


			for (int k = 0; k < 24; k++) {
				m_focusview[index] = new View(context);
				m_focusview[index].setTag(""+index);
				m_focusview[index].setOnTouchListener(FocusTouchListener);
				// Each cell is one column wide and one 50dp hour tall; setTableWeek later reads
				// each day's first cell for its box column left and width.
				RelativeLayout.LayoutParams parambtn1 = new RelativeLayout.LayoutParams( (int) ( ((screen.getWidth() - (int) (40 * mDensity+0.5f)) / 7) + 0.5f ), (int) (50 * mDensity+0.5f));
				parambtn1.setMargins( (int) ( ((screen.getWidth() - (int) (40 * mDensity+0.5f)) * weekcnt) / 7 +0.5f) + (int) (40 * mDensity+0.5f), (int) (k*50 * mDensity+0.5f), 0, 0);
				focusViewLayout.addView(m_focusview[index], parambtn1);	
				index++;

			}
			// Months are 0-based in Calendar, hence the + 1 for checkAnniversary.
			boolean is_Holiday = m_func.checkAnniversary(cal_temp.get(Calendar.YEAR), cal_temp.get(Calendar.MONTH) + 1, cal_temp.get(Calendar.DAY_OF_MONTH), mAnniversaryArrayList);

			//Weekly Title Setting
			TextView yoil = (TextView) viewResult.findViewById(weektitle_yoil[weekcnt]);
			TextView date = (TextView) viewResult.findViewById(weektitle_date[weekcnt]);
			LinearLayout weektitlelayout = (LinearLayout) viewResult.findViewById(weektitleLLayout[weekcnt]);
			date.setText( "" + cal_temp.get(Calendar.DAY_OF_MONTH));
			if (is_Holiday) {
				yoil.setTextColor(0xFFD43333);
				date.setTextColor(0xFFD43333);
			}
			weektitlelayout.setOnClickListener(weekTitleClickListener);
			// The tag holds the column 0 to 6, which weekTitleClickListener turns into a day
			// shift.
			weektitlelayout.setTag(weekcnt);
			LinearLayout.LayoutParams param=(LinearLayout.LayoutParams) weektitlelayout.getLayoutParams();
			// Fixes each header to the same column width as the cells, with weight 0 so the layout
			// does not stretch it.
			param.width= (int) ( ((screen.getWidth() - (int) (40 * mDensity+0.5f)) / 7) + 0.5f);
			param.weight=0;
			weektitlelayout.setLayoutParams(param);


			// Today's date gets its own background when year, month and day all match.
			if ( cal_temp.get(Calendar.YEAR) == CalculUtils.getCALENDAR_TODAY().get(Calendar.YEAR) &&
					cal_temp.get(Calendar.MONTH) == CalculUtils.getCALENDAR_TODAY().get(Calendar.MONTH) &&
					cal_temp.get(Calendar.DAY_OF_MONTH) == CalculUtils.getCALENDAR_TODAY().get(Calendar.DAY_OF_MONTH)) {
				date.setBackgroundResource(R.drawable.select_today_bg);
			}

			// Forward and back one day gives this day's [midnight, next midnight) range for the
			// count.
			long starttime = cal_temp.getTimeInMillis();
			cal_temp.add(Calendar.DATE, 1);
			long endtime = cal_temp.getTimeInMillis();
			cal_temp.add(Calendar.DATE, -1);

			String whereClause = "StartDate< ? and EndDate> ? and Category= 1 and SetTime= 1";
			String[] args = {String.valueOf(endtime), String.valueOf(starttime)};
			// An item counts for a day when it starts before the day ends and ends after it
			// begins.
			weektotalcnt += Dbadapter.count("Activity", whereClause, args);

			// Net step of one day per loop, so after seven loops cal_temp is the next Sunday.
			cal_temp.add(Calendar.DATE, 1);
			curcal_temp.add(Calendar.DATE, 1);

		}
		//current line
		ImageView curtimeline = new ImageView(context);
		curtimeline.setTag("TimeLine");
		curtimeline.setBackgroundResource(R.drawable.current_time_line);
		RelativeLayout.LayoutParams parambtn = new RelativeLayout.LayoutParams(screen.getWidth() , RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Line top is (hour × 50 + minute × 0.8) dp, raised by 7dp; at 13:30 that is 650 + 24 - 7
		// = 667dp.
		parambtn.setMargins((int) (30 * mDensity), (int) ( (CalculUtils.getCALENDAR_TODAY().get(Calendar.HOUR_OF_DAY) * 50 + CalculUtils.getCALENDAR_TODAY().get(Calendar.MINUTE) * 0.8) * mDensity - (7 * mDensity) ), 0, 0);
		RLayout.addView(curtimeline, parambtn);

		// Shown only when today falls within the shown week.
		if(CalculUtils.getCALENDAR_TODAY().getTimeInMillis() >= weekstarttime && CalculUtils.getCALENDAR_TODAY().getTimeInMillis() < cal_temp.getTimeInMillis()){
			curtimeline.setVisibility(View.VISIBLE);
		}else{
			curtimeline.setVisibility(View.GONE);
		}

		// Copies the holiday text gathered by checkAnniversary so setAnniversary can keep it.
		anniversarytext = FunctionUtils.m_AnniandNationalHolidayText;
		setAnniversary();


		setTableWeek(Dbadapter);
	}

	/**
	 * Shows the anniversary text for the week, one entry per line.
	 */
	private void setAnniversary() {

		G9ElipsizedTextView anniversary_layout = (G9ElipsizedTextView) viewResult.findViewById(R.id.anniversary_layout);
		anniversary_layout.setOnTouchListener(TouchListener);

		// Keeps the previous text when nothing new was gathered, so an empty result leaves the
		// last shown text in place.
		if ((anniversarytext != null) && (anniversarytext.length() > 0)) {
			m_anniversaryStr = anniversarytext;
		} 
		// The entries are joined by "∮ ", and each join becomes a line break; TouchListener splits
		// on the same separator for its message.
		anniversary_layout.setText(m_anniversaryStr.replaceAll("∮ ", "\n"));
		anniversarytext=null;
	}

	//Plan boxes
	private void setTableWeek(DBAdapter Dbadapter) {

		// Places one box per timed item for each day, side by side when items start in the same
		// slot, and fills each column's untimed count. The status settings decide whether rows
		// with Status 3 or 4 are included.
		int index_db = 0;
		int index_box = 0;

		RelativeLayout RLayout = (RelativeLayout) viewResult.findViewById(R.id.table_week_rellayout);

		Calendar cal_temp = (Calendar) cal.clone();
		cal_temp.add(Calendar.DATE, -(cal_temp.get(Calendar.DAY_OF_WEEK) - 1));
		cal_temp.set(Calendar.HOUR_OF_DAY, 0);
		cal_temp.set(Calendar.MINUTE, 0);
		cal_temp.set(Calendar.SECOND, 0);
		cal_temp.set(Calendar.MILLISECOND, 0);


		// Recounted without the status filters, so the arrays are at least as long as the number
		// of boxes placed.
		weektotalcnt = 0;
		Calendar cnt_cal = (Calendar) cal_temp.clone();
		for (int d = 0; d < 7; d++) {
			long cntstart = cnt_cal.getTimeInMillis();
			cnt_cal.add(Calendar.DATE, 1);
			String[] cntargs = {String.valueOf(cnt_cal.getTimeInMillis()), String.valueOf(cntstart)};
			weektotalcnt += Dbadapter.count("Activity", "StartDate< ? and EndDate> ? and Category= 1 and SetTime= 1", cntargs);
		}

		m_plan_DB = new plan_DB[weektotalcnt];
		m_plan_box = new TextView[weektotalcnt];

		FileManager m_FileManager = new FileManager(context);

		//Read Cancel Item On/Off
		String itemName = m_FileManager.getSettingFile("Listview_Item_Status_Cancel");
		// The setting hides a status only when it reads "item_off"; null or any other value shows
		// it.
		boolean statuscancelvisible = true;
		if(itemName == null){
			statuscancelvisible = true;
		} else if(itemName.equals("item_off")){
			statuscancelvisible = false;
		} else{
			statuscancelvisible = true;
		}

		//Read Complete Item On/Off
		itemName = m_FileManager.getSettingFile("Listview_Item_Status_Complete");
		boolean statuscompletevisible = true;
		if(itemName == null){
			statuscompletevisible = true;
		} else if(itemName.equals("item_off")){
			statuscompletevisible = false;
		} else{
			statuscompletevisible = true;
		}

		for (int weekcnt = 0; weekcnt < 7; weekcnt++)
		{

			// Each day's first hour cell gives this column's left margin and width for the boxes.
			RelativeLayout.LayoutParams paramTemp = (RelativeLayout.LayoutParams) m_focusview[weekcnt * 24].getLayoutParams();
			Cursor cursor = null;
			long starttime = cal_temp.getTimeInMillis();
			cal_temp.add(Calendar.DATE, 1);
			long endtime = cal_temp.getTimeInMillis();
			cal_temp.add(Calendar.DATE, -1);
			
			String[] args = {String.valueOf(endtime), String.valueOf(starttime), "1", "1"};
			
			// Each query's args fill StartDate<, EndDate>, Category=1 and SetTime=1, so only timed
			// items are drawn; the cancel setting drops Status 3 and the complete setting drops
			// Status 4.
			if (statuscancelvisible && statuscompletevisible) {
				//On & On
				cursor = Dbadapter.selectAll("Activity", "StartDate< ? and EndDate> ? and Category= ? and SetTime= ? ", args, null, null, "StartDate");
			} else if(statuscancelvisible && !statuscompletevisible) {
				//On & Off
				cursor = Dbadapter.selectAll("Activity", "StartDate< ? and EndDate> ? and Category= ? and SetTime= ? and Status!= 3", args, null, null, "StartDate");
			} else if(!statuscancelvisible && statuscompletevisible) {
				//Off & On
				cursor = Dbadapter.selectAll("Activity", "StartDate< ? and EndDate> ? and Category= ? and SetTime= ? and Status!= 4", args, null, null, "StartDate");
			} else {
				//Off & Off
				cursor = Dbadapter.selectAll("Activity", "StartDate< ? and EndDate> ? and Category= ? and SetTime= ? and Status!= 3 and Status!= 4", args, null, null, "StartDate");
			}

			if (cursor != null) {
				int cnt = cursor.getCount();

				Calendar startcal = Calendar.getInstance();
				Calendar endcal = (Calendar) startcal.clone();

				if (cnt > 0) {

					cursor.moveToFirst();
					for (int i = 0; i < cnt; i++) {

						// index_db runs over the whole week, so this day's items take the slots
						// that follow the previous days' items.
						m_plan_DB[index_db] = new plan_DB();
						m_plan_DB[index_db].pGuId = cursor.getString(cursor.getColumnIndex("PGUID"));
						m_plan_DB[index_db].GuId = cursor.getString(cursor.getColumnIndex("GUIDKey"));
						m_plan_DB[index_db].Title = cursor.getString(cursor.getColumnIndex("Title"));
						m_plan_DB[index_db].Level = cursor.getInt(cursor.getColumnIndex("Level"));
						// Stores the column's midnight, so an item spanning two days opens the
						// viewer with a different day from each column.
						m_plan_DB[index_db].StartTime = starttime;

						startcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));
						startcal.set(Calendar.SECOND, 0);
						startcal.set(Calendar.MILLISECOND, 0);

						endcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("EndDate")));
						endcal.set(Calendar.SECOND, 0);
						endcal.set(Calendar.MILLISECOND, 0);

						int shour, sminute, ehour, eminute;
						// A start on an earlier day is clipped to 00:00 of this column.
						if ((cal_temp.get(Calendar.YEAR) == startcal.get(Calendar.YEAR)) && (cal_temp.get(Calendar.DAY_OF_YEAR) == startcal.get(Calendar.DAY_OF_YEAR))) {
							shour = startcal.get(Calendar.HOUR_OF_DAY);
							sminute = startcal.get(Calendar.MINUTE);
						} else {
							shour = 0;
							sminute = 0;
						}

						// An end on a later day is clipped to 24:00 of this column.
						if ((cal_temp.get(Calendar.YEAR) == endcal.get(Calendar.YEAR)) && (cal_temp.get(Calendar.DAY_OF_YEAR) == endcal.get(Calendar.DAY_OF_YEAR))) {
							ehour = endcal.get(Calendar.HOUR_OF_DAY);
							eminute = endcal.get(Calendar.MINUTE);
						} else {
							ehour = 24;
							eminute = 0;
						}

						// Start rounds down to a half-hour slot: 9:15 gives 18, 9:45 gives 19.
						int StartY = shour * 2;
						if (sminute >= 30) {
							StartY += 1;
						}

						// End rounds up: 10:40 gives 20 + 2 = 22 and 10:30 gives 21, so a 9:15 to
						// 10:40 item spans slots 18 to 22, a Height of 4.
						int EndY = ehour * 2;
						if (eminute > 30) {
							EndY += 2;
						} else if (eminute > 0 && eminute <= 30) {
							EndY += 1;
						}

						// An item with zero length still gets one slot, so it stays visible and
						// can be pressed.
						int Height = EndY - StartY;
						if (Height == 0) {
							Height = 1;
						}

						m_plan_DB[index_db].StartY = StartY;
						m_plan_DB[index_db].Height = Height;

						index_db++;
						cursor.moveToNext();
					}

					// tempbox marks the first box of this day; the inner loop compares only boxes
					// of the same day.
					int overlapcnt = 1;
					int overlapindex = 0;
					int tempbox = index_box;

					for (int i =0 ; i<cnt; i++) {

						m_plan_box[index_box] = new TextView(context);
						m_plan_box[index_box].setTag(index_box);
						m_plan_box[index_box].setOnTouchListener(ItemTouchListener);
						m_plan_box[index_box].setOnLongClickListener(ItemLongClickListener);
						// index_box runs over the same range index_db filled for this day, so box
						// index_box shows item index_box.
						m_plan_box[index_box].setText(m_plan_DB[index_box].Title);
						m_plan_box[index_box].setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
						m_plan_box[index_box].setTextColor(Color.BLACK);

						// Layout set
						int img_id = -1;

						// Level picks the box background for 1 to 4; any other value uses the
						// plain box.
						switch (m_plan_DB[index_box].Level) {
						case 1:
							img_id = R.drawable.plan_day_box_a;
							break;

						case 2:
							img_id = R.drawable.plan_day_box_b;
							break;

						case 3:
							img_id = R.drawable.plan_day_box_c;
							break;

						case 4:
							img_id = R.drawable.plan_day_box_d;
							break;
						default:
							img_id = R.drawable.plan_day_box;	
						}

						m_plan_box[index_box].setBackgroundResource(img_id);

						// overlapcnt counts this day's boxes starting in exactly the same slot,
						// and overlapindex is how many of them come before this one. For three
						// items at 9:00, each gets a third of the width, at positions 0, 1 and 2.
						for (int j = tempbox; j < tempbox + cnt; j++) {

							if (index_box == j) {
								overlapindex=overlapcnt-1;
							} else if (m_plan_DB[index_box].StartY == m_plan_DB[j].StartY) {
								overlapcnt++;
							}
						}


						// Slots are 25dp: a Height of 4 is (100 - 4)dp tall, the top is StartY ×
						// 25 + 2dp, and 2px insets sit on the left and between neighbours.
						int layout_width = (paramTemp.width / overlapcnt) - 4;
						int layout_height = (int) (( m_plan_DB[index_box].Height * 25 - 4) * mDensity);
						int layout_x = paramTemp.leftMargin + (paramTemp.width * overlapindex / overlapcnt) + 2;
						int layout_y = (int) ( ( m_plan_DB[index_box].StartY * 25 + 2) * mDensity );

						RelativeLayout.LayoutParams parambtn = new RelativeLayout.LayoutParams(layout_width, layout_height);
						parambtn.setMargins(layout_x, layout_y, 0, 0);
						RLayout.addView(m_plan_box[index_box], parambtn);
						index_box++;

						// Reset so the next box's overlap is counted from scratch.
						overlapcnt = 1;
						overlapindex = 0;
					}
				}
			}
			if(cursor!= null)
				cursor.close();

			// Set Bottom AllDay Cnt
			cal_temp.add(Calendar.DATE, 1);
			// cal_temp was advanced one day just before, ready for the next column; endtime and
			// starttime still hold this column's range.
			TextView weekallcnt = (TextView) viewResult.findViewById(weekalldaycnt[weekcnt]);
			String whereClause;

			// Counts untimed items (SetTime 0) for the column with the same status filters as the
			// boxes.
			if (statuscancelvisible && statuscompletevisible) {
				//On & On
				whereClause = "StartDate< ? and EndDate> ? and Category= 1 and SetTime= 0 ";
			} else if(statuscancelvisible && !statuscompletevisible) {
				//On & Off
				whereClause = "StartDate< ? and EndDate> ? and Category= 1 and SetTime= 0 and Status!= 3";
			} else if(!statuscancelvisible && statuscompletevisible) {
				//Off & On
				whereClause = "StartDate< ? and EndDate> ? and Category= 1 and SetTime= 0 and Status!= 4";
			} else {
				//Off & Off
				whereClause = "StartDate< ? and EndDate> ? and Category= 1 and SetTime= 0 and Status!= 3 and Status!= 4";
			}
			String[] args1 = {String.valueOf(endtime), String.valueOf(starttime)};

			int weekallcntINT = Dbadapter.count("Activity", whereClause, args1);
			weekallcnt.setText(""+weekallcntINT);
		}
	}

	/**
	 * Fills the bottom list with untimed category 1 items overlapping the focused day, with group
	 * colours from ACTIVITYGROUP and sorted by mSort.
	 */
	private void setTableWeek_listlayout(DBAdapter Dbadapter) {

		// The list always follows the shared focus day, not the week reference cal.
		Calendar cal_temp = (Calendar) CalculUtils.getCALENDAR_FOCUS().clone();
		cal_temp.set(Calendar.HOUR_OF_DAY, 0);
		cal_temp.set(Calendar.MINUTE, 0);
		cal_temp.set(Calendar.SECOND, 0);
		cal_temp.set(Calendar.MILLISECOND, 0);

		m_ArrayTableList_Item.clear();

		long starttime = cal_temp.getTimeInMillis();
		cal_temp.add(Calendar.DATE, 1);
		long endtime = cal_temp.getTimeInMillis();

		// Fills STARTDATE <, ENDDATE >, SETTIME = 0 and CATEGORY = 1 in that order.
		String[] args = {String.valueOf(endtime), String.valueOf(starttime), "0", "1"};

		FileManager m_FileManager = new FileManager(context);

		//Read Cancel Item On/Off
		String itemName = m_FileManager.getSettingFile("Listview_Item_Status_Cancel");
		boolean statuscancelvisible = true;
		if(itemName == null){
			statuscancelvisible = true;
		} else if(itemName.equals("item_off")){
			statuscancelvisible = false;
		} else{
			statuscancelvisible = true;
		}

		//Read Complete Item On/Off
		itemName = m_FileManager.getSettingFile("Listview_Item_Status_Complete");
		boolean statuscompletevisible = true;
		if(itemName == null){
			statuscompletevisible = true;
		} else if(itemName.equals("item_off")){
			statuscompletevisible = false;
		} else{
			statuscompletevisible = true;
		}

		String sql = "";

		// mSort is appended as the ORDER BY text, so it must be a valid SQL ordering such as
		// "StartDate ASC".
		if (statuscancelvisible && statuscompletevisible) {
			//On & On
			sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.SETTIME = ? AND ACTIVITY.CATEGORY = ? ORDER BY " + mSort;
		} else if(statuscancelvisible && !statuscompletevisible) {
			//On & Off
			sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.SETTIME = ? AND ACTIVITY.CATEGORY = ? AND ACTIVITY.STATUS != 3 ORDER BY " + mSort;
		} else if(!statuscancelvisible && statuscompletevisible) {
			//Off & On
			sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.SETTIME = ? AND ACTIVITY.CATEGORY = ? AND ACTIVITY.STATUS != 4 ORDER BY " + mSort;
		} else {
			//Off & Off
			sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.SETTIME = ? AND ACTIVITY.CATEGORY = ? AND ACTIVITY.STATUS != 3 AND ACTIVITY.STATUS != 4 ORDER BY " + mSort;
		}

		Cursor cursor = Dbadapter.rawQuery(sql, args);

		if (cursor != null) {

			int cnt = cursor.getCount();

			if (cnt > 0) {
				String pguid, guid;
				String title;
				int level, category, headerlevel, status, color;
				String receiverNumber = null;
				boolean lunar = false;
				long startTime, endTime;
				int settime;
				String mapAddress;

				cursor.moveToFirst();
				for(int i = 0; i < cnt; i++) {
					headerlevel = 1;
					lunar = false;

					pguid = cursor.getString(cursor.getColumnIndex("PGUID"));
					color = cursor.getInt(cursor.getColumnIndex("PColor"));
					guid = cursor.getString(cursor.getColumnIndex("GUIDKey"));
					level = cursor.getInt(cursor.getColumnIndex("Level"));

					title = cursor.getString(cursor.getColumnIndex("Title"));
					//Title 첫째줄만 읽어오기
					String[] titles = title.split("[\r\n\u00A0]");
					for(int j = 0; j < titles.length; j++){
						String titleTemp = titles[j].trim();
						if(titleTemp.length() > 0){
							title = titleTemp;
							break;
						}
					}

					startTime = cursor.getLong(cursor.getColumnIndex("StartDate"));
					endTime = cursor.getLong(cursor.getColumnIndex("EndDate"));

					if (cursor.getInt(cursor.getColumnIndex("Lunar")) != 0) {
						lunar = true;
					}

					settime = cursor.getInt(cursor.getColumnIndex("SetTime"));
					status = cursor.getInt(cursor.getColumnIndex("Status"));
					category = cursor.getInt(cursor.getColumnIndex("Category"));
					mapAddress = cursor.getString(cursor.getColumnIndex("MapAddress"));

					//Plan list
					if (category == 1) {
						// Group, item and timing fields go into one list row; the two nulls and
						// false are passed unchanged for every row.
						m_ArrayTableList_Item.add( new AlvoVioListItem(guid, null , null, title, category, level, settime, status, startTime, endTime, false, pguid, receiverNumber, headerlevel, lunar, mapAddress, color));
					}

					cursor.moveToNext();
				}
			}
			cursor.close();

			// Reuses the adapter when it exists, so the list keeps one adapter for the page's
			// life.
			if (m_TableMultiAdapter != null) {
				m_TableMultiAdapter.setArrayListItem(m_ArrayTableList_Item, false, 1);
			} else {
				m_TableMultiAdapter = new AlvoVioMultiAdapter(context, R.layout.table_list_item, m_ArrayTableList_Item, false, 1, null, true);
			}
			m_Table_Bottom_ListView.setAdapter(m_TableMultiAdapter);
		}
		//Set Bottom List Visible
		if(m_ArrayTableList_Item.size() > 0){
			// The panel is hidden when the list is empty, including when the query returned no
			// cursor, since the list was cleared above.
			m_Table_Bottom_layout.setVisibility(View.VISIBLE);
		}else{
			m_Table_Bottom_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * The inflated root, or null until setData has built it with type 1.
	 */
	public View getView() {
		return viewResult;
	}


	/**
	 * Clears and drops the list and adapter, so any call that refreshes the bottom list afterwards
	 * has nothing to fill.
	 */
	public void destroyItem() {
		if(m_ArrayTableList_Item !=null){
			m_ArrayTableList_Item.clear();
			m_ArrayTableList_Item = null;
		}
		if(m_TableMultiAdapter != null){
			m_TableMultiAdapter.clear();
			m_TableMultiAdapter = null;
		}

	}

	/**
	 * Last non-empty anniversary text; TouchListener needs it non-empty before it reacts to the
	 * anniversary area.
	 */
	private String m_anniversaryStr = "";
	/**
	 * Gives press feedback on the date header and the anniversary area and sends a message on
	 * release; all of it is skipped in CalculUtils.isSelectMode.
	 */
	private OnTouchListener TouchListener = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {

			// Press shows the grey highlight, but the anniversary area only shows it when there is
			// text.
			case MotionEvent.ACTION_DOWN: {
				switch (v.getId()) {

				case R.id.date_text_layout:
					if( !CalculUtils.isSelectMode) {
						v.setBackgroundColor(0xFFCCCACA);
					}
					break;

				case R.id.anniversary_layout:
					if( !CalculUtils.isSelectMode) {
						if ((m_anniversaryStr != null) && (m_anniversaryStr.length() > 0)) {
							v.setBackgroundColor(0xFFCCCACA);
						}
					}
					break;
				}

				break;
			}

			case MotionEvent.ACTION_UP: {

				switch (v.getId()) {

				case R.id.date_text_layout:
					if( !CalculUtils.isSelectMode) {
						v.setBackgroundColor(0x00FFFFFF);
						v.playSoundEffect(SoundEffectConstants.CLICK);
						// Releasing the date header clears the highlight and sends message 7 to
						// the owner.
						mHandler.sendEmptyMessage(7);
					}
					break;

				case R.id.anniversary_layout:
					if( !CalculUtils.isSelectMode) {
						if ((m_anniversaryStr != null) && (m_anniversaryStr.length() > 0)) {
							v.setBackgroundColor(0x00FFFFFF);
							v.playSoundEffect(SoundEffectConstants.CLICK);
							String[] dialogStr = m_anniversaryStr.split("∮ ");
							// Releasing the anniversary area sends message 2 with the entries
							// split on "∮ ", one array element per entry.
							Message msg = mHandler.obtainMessage(2, dialogStr);
							mHandler.sendMessage(msg);
						}
					}
					break;
				}

				break;
			}
			// A cancelled gesture only removes the highlight, so nothing is sent.
			case MotionEvent.ACTION_CANCEL: {
				v.setBackgroundColor(0x00FFFFFF);
				break;
			}
			}
			// Consumes every event so the view's own click handling never runs.
			return true;
		}
	};
	/**
	 * The 168 hour cells built by setTableWeek_layout, indexed day × 24 + hour.
	 */
	private View [] m_focusview;
	/**
	 * Filled at the end of setTableWeek_layout and set back to null by setAnniversary once it has
	 * been read.
	 */
	String anniversarytext = "";


	/**
	 * Tapping an hour label moves the focus to that hour on the focused day, unless a drag is
	 * running.
	 */
	private View.OnClickListener timeTextViewClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			if( !CalculUtils.DragAndDropMode && !m_TableFocusLongClick )
			{
				int index = Integer.parseInt(v.getTag().toString());

				// Tag index 0 to 23 becomes the hour directly, even though label i shows hour i +
				// 1.
				CalculUtils.getCALENDAR_FOCUS().set(Calendar.HOUR_OF_DAY, index % 24);
				setFocus();
			}
		}
	};
	
	/**
	 * On release, opens the viewer for the tapped box through the Handler. Drags, and the release
	 * that ends a long press on a multi-day item, are ignored.
	 */
	private OnTouchListener ItemTouchListener = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			// The tag is the box's index into m_plan_DB, set in setTableWeek.
			int position = (Integer) v.getTag();

			// Records the grab point so a drag started by the long press keeps the finger's offset
			// in the box.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				if(CalculUtils.DragAndDropMode) {
					// 움직대지 않음
				} else {
					// 움직일수잇게
					firstTouchPosX = (int) event.getX();
					firstTouchPosY = (int) event.getY();	
				}

			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				if(CalculUtils.DragAndDropMode) {
					// 움직대지 않음
				} else {
					// ismanydays is still true here when this touch's long press refused a
					// multi-day drag, so only the toast shows.
					if (ismanydays == false) {
						v.playSoundEffect(SoundEffectConstants.CLICK);
						Intent intent = new Intent(context, ViewerActivity.class);

						intent.putExtra("STARTMODE", 1);

						intent.putExtra("PGUID", m_plan_DB[position].pGuId);
						intent.putExtra("GUID", m_plan_DB[position].GuId);
						intent.putExtra("TITLE", context.getString(R.string.st_plan_view));
						intent.putExtra("TYPE", 1);				
						// The viewer gets the column's day as a [midnight, next midnight) window,
						// with its own fixed sort text.
						intent.putExtra("START_TIME", m_plan_DB[position].StartTime );
						Calendar tempcal = Calendar.getInstance();
						tempcal.setTimeInMillis(m_plan_DB[position].StartTime );
						tempcal.add(Calendar.DATE, 1);
						intent.putExtra("END_TIME", tempcal.getTimeInMillis());
						intent.putExtra("SORT", "StartDate ASC, Level ASC, Status ASC ");
						// The intent goes to the owner as message 38 instead of being started
						// here.
						Message msg = mHandler.obtainMessage(38, intent);
						mHandler.sendMessage(msg);
					}
				}

				if(CalculUtils.DragAndDropMode) {
					moveTouchZone = false;
				}
				// Cleared on every release so the next tap on a box opens normally.
				ismanydays = false;
			}

			// Returning false lets the view's own touch handling run, which is what fires the long
			// press.
			return false;
		}
	};

	/**
	 * Starts dragging a box unless its item runs past the midnight after its start. The overlay
	 * takes the box's size and place, and the box itself is blanked out.
	 */
	private OnLongClickListener ItemLongClickListener = new OnLongClickListener() {

		public boolean onLongClick(View v) {

			CalculUtils.DragAndDropMode = true;
			// Saves the pressed box's index so the commit code can find its GUID.
			m_Table_adjust_time_position = (Integer) v.getTag();

			ismanydays = false;

			DBAdapter Dbadapter = new DBAdapter(context, DBAdapter.m_PlannerDB);
			Dbadapter.open();
			Cursor cursor = Dbadapter.selectAllSimple("Activity", "GUIDKey= ? ", m_plan_DB[m_Table_adjust_time_position].GuId, null, null, "StartDate");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					Calendar startcal = Calendar.getInstance();
					Calendar endcal = (Calendar) startcal.clone();

					startcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));
					startcal.set(Calendar.SECOND, 0);
					startcal.set(Calendar.MILLISECOND, 0);

					Calendar tCal = (Calendar) startcal.clone();
					tCal.set(Calendar.HOUR_OF_DAY, 0); 
					tCal.set(Calendar.MINUTE, 0);
					tCal.add(Calendar.DATE, 1);

					endcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("EndDate")));
					endcal.set(Calendar.SECOND, 0);
					endcal.set(Calendar.MILLISECOND, 0);
					// Compares the end with the midnight after the start. Monday 22:00 to Tuesday
					// 00:00 is equal, so it can still be dragged; Tuesday 00:30 can not.
					if(endcal.getTimeInMillis() <= tCal.getTimeInMillis() ) 
						ismanydays = false;
					else
						ismanydays = true;
				}
				cursor.close();
			}
			Dbadapter.close();

			if (ismanydays == false) {
				islistlongclick = false;

				// A narrow overlapped box is widened to a full column while dragged; the right
				// padding then follows from the left padding and that width.
				int layout_width = (((screen.getWidth() - (int) (40 * mDensity+0.5f)) / 7)-4);
				if(v.getWidth() < layout_width) {
					itemwidth = layout_width;
					itemPosLeft = v.getLeft();  
					itemPosRight = screen.getWidth() - (itemPosLeft + itemwidth);
				} else {
					itemwidth = v.getWidth();
					itemPosLeft = v.getLeft();  
					itemPosRight = screen.getWidth() - v.getRight();
				}
				m_Table_adjust_time_up_btn.setVisibility(View.GONE);
				m_Table_adjust_time_down_btn.setVisibility(View.GONE);

				((TextView) v).setText("");
				// The original box goes blank while the overlay shows its title.
				v.setBackgroundDrawable(null);

				m_Table_adjust_time_layout.setVisibility(View.VISIBLE);	

				m_Table_adjust_time_text.setWidth(screen.getWidth() - (itemPosLeft + itemPosRight));
				m_Table_adjust_time_text.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				m_Table_adjust_time_text.setTextColor(0x66000000);
				m_Table_adjust_time_text.setBackgroundResource(R.drawable.plan_day_box_select);
				m_Table_adjust_time_text.setText(m_plan_DB[m_Table_adjust_time_position].Title);		

				// The overlay is made as tall as the full grid (2400px at density 2) so its
				// paddings can address every slot.
				scrollViewHeight = (int)( 50 * mDensity * 24 +0.5f);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) m_Table_adjust_time_layout.getLayoutParams();
				params.height = scrollViewHeight;
				m_Table_adjust_time_layout.setLayoutParams(params);

				//v.getBottom(), 브이가 있는 거리
				itemPosTop = v.getTop();
				// Bottom padding is the space below the box, so top + box height + bottom equals
				// the grid height.
				itemPosBottom = scrollViewHeight - v.getBottom();
				itemHeight = v.getHeight();


				// The right padding is 5px less than itemPosRight, and every padding update in
				// this class does the same.
				m_Table_adjust_time_layout.setPadding(itemPosLeft, itemPosTop, itemPosRight-5, itemPosBottom);

				// A press on the move handle records a new grab point and re-enables moving.
				m_Table_adjust_time_move_btn.setOnTouchListener(new OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {	

						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							firstTouchPosX = (int)event.getX();
							firstTouchPosY = (int)event.getY();
							moveTouchZone = true;
						}
						return false;
					}
				});
				// Moving is enabled at once so the same finger can drag straight on after the long
				// press.
				moveTouchZone = true;
				// Tapping the overlay commits the drop.
				m_Table_adjust_time_layout.setOnClickListener(adjustTimeClickListener);
			} else {
				// Multi-day items leave drag mode straight away and keep ismanydays set for
				// ItemTouchListener.
				CalculUtils.DragAndDropMode = false;
				ismanydays = true;
				Toast.makeText(context, context.getString(R.string.st_toast_cannot_dragndrop), Toast.LENGTH_SHORT).show();
			}


			// false : 아이템을 클릭도 할수있게함
			// true : 클릭 안됨
			return true;
		}
	};

	/**
	 * Commits a drop: it turns the overlay paddings into a new start on the dropped column, keeps
	 * the item's original length, writes it, then rebuilds the grid and list.
	 */
	private OnClickListener adjustTimeClickListener = new OnClickListener() {

		public void onClick(View v) {
			CalculUtils.DragAndDropMode = false;
			DBAdapter Dbadapter = new DBAdapter(context, DBAdapter.m_PlannerDB);
			Dbadapter.open();
			// Integer division runs first: a top of 452px gives 452 / 25 = 18, 18 / 2.0 = 9.0, and
			// + 0.5 truncates to slot 9, 4:30.
			int startY = (int) (m_Table_adjust_time_layout.getPaddingTop() / 25 / mDensity + 0.5f);

			String tempGuid = null;

			// A list-row drag uses the GUID kept at press time; a box drag uses the saved box
			// index.
			if( islistlongclick ) 
				tempGuid = listlongclick_guid;
			else
				tempGuid = m_plan_DB[m_Table_adjust_time_position].GuId;

			Calendar tempcal = (Calendar) cal.clone();
			tempcal.add(Calendar.DATE, -(tempcal.get(Calendar.DAY_OF_WEEK) - 1));
			Calendar calTmp = Calendar.getInstance();
			ContentValues contentValues = new ContentValues();

			Calendar focuscal = (Calendar) cal.clone();
			float weekwidth = (screen.getWidth() - (int) (40 * mDensity + 0.5f)) / 7 ;
			// Column from the left padding as in saveonpause, but always applied: 264px at width
			// 720 and density 2 gives column 2.
			int index = (int) ( (m_Table_adjust_time_layout.getPaddingLeft() - (int) (40 * mDensity + 0.5f)) / weekwidth );
			tempcal.add(Calendar.DATE, index);

			focuscal.set(Calendar.YEAR, tempcal.get(Calendar.YEAR));
			focuscal.set(Calendar.MONTH, tempcal.get(Calendar.MONTH));
			focuscal.set(Calendar.DAY_OF_MONTH, tempcal.get(Calendar.DAY_OF_MONTH));
			focuscal.set(Calendar.SECOND, 0);
			focuscal.set(Calendar.MILLISECOND, 0);
			focuscal.set(Calendar.HOUR_OF_DAY, startY / 2);
			focuscal.set(Calendar.MINUTE, startY % 2 == 1 ? 30 : 0);

			contentValues.put("StartDate", focuscal.getTimeInMillis());

			CalculUtils.setCALENDAR_FOCUS(focuscal.getTimeInMillis());
			Calendar endcal = (Calendar) focuscal.clone();
			// Only when CalculUtils.MODE_DAY is 1 is the end date copied again from the dropped
			// column.
			if(CalculUtils.MODE_DAY == 1) {
				endcal.set(Calendar.YEAR, tempcal.get(Calendar.YEAR));
				endcal.set(Calendar.MONTH, tempcal.get(Calendar.MONTH));
				endcal.set(Calendar.DAY_OF_MONTH, tempcal.get(Calendar.DAY_OF_MONTH));	
			}
			Cursor cursor = Dbadapter.selectActivity(tempGuid);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					Calendar scal = (Calendar) cal.clone();
					Calendar ecal = (Calendar) cal.clone();

					scal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));
					ecal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("EndDate")));

					cursor.close();

					int shour = scal.get(Calendar.HOUR_OF_DAY);
					int sminute = scal.get(Calendar.MINUTE);

					int ehour = ecal.get(Calendar.HOUR_OF_DAY);
					int eminute = ecal.get(Calendar.MINUTE);

					if (scal.get(Calendar.DATE) != ecal.get(Calendar.DATE)) {
						if (ehour == 0 && eminute == 0) {
							ehour = 24;
						}
					}

					// Length in minutes, with 24:00 used for an end at the next midnight; the end
					// is the new start plus this length, as in saveonpause.
					int gap = ((ehour * 60 + eminute) - (shour * 60 + sminute));
					if (gap >= 60) {
						endcal.set(Calendar.HOUR_OF_DAY, (startY / 2) + (gap / 60));
					} else {
						endcal.set(Calendar.HOUR_OF_DAY, startY / 2);
					}
					endcal.set(Calendar.MINUTE, startY % 2 == 1 ?  (gap % 60) + 30 : gap % 60);
				}
				contentValues.put("EndDate", endcal.getTimeInMillis());
				contentValues.put("ModifyTime", System.currentTimeMillis());
				// Writes the new times to the row, then hides the overlay and clears the drag
				// index before the rebuild.
				Dbadapter.update("Activity", contentValues, "GUIDKey= ? ", tempGuid);
				m_Table_adjust_time_position = -1;
				m_Table_adjust_time_layout.setVisibility(View.GONE);

				//remove plan boxes from table_week_rellayout and rebuild them
				if ( m_plan_DB != null) {
					// Every old box is removed from the layout first so the rebuild does not stack
					// new boxes on old ones.
					for (int i = 0; i < m_plan_DB.length; i++) {
						RelativeLayout RLayout = (RelativeLayout) viewResult.findViewById(R.id.table_week_rellayout);
						RLayout.removeView(m_plan_box[i]);
					}
				}
				setTableWeek(Dbadapter);

				//bottom listview refresh
				setTableWeek_listlayout(Dbadapter);
				Dbadapter.close();

				//Widget Refresh
				FunctionUtils func = new FunctionUtils(context, null);
				func.WidgetUpdate();
				// After the database closes, widgets update and message 4 tells the owner.
				mHandler.sendEmptyMessage(4);
			} else {
				Dbadapter.close();
			}
		}
	};
	
	
	/**
	 * Tapping an hour cell moves the focus to that cell's day and hour, unless a drag is running
	 * or m_TableFocusLongClick is set.
	 */
	private OnTouchListener FocusTouchListener = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_UP: 
			{
				if(CalculUtils.DragAndDropMode) {
					// 움직대지 않음
				} else {
					if(m_TableFocusLongClick){
					} else {
						v.playSoundEffect(SoundEffectConstants.CLICK);
						int index = Integer.parseInt(v.getTag().toString());

						// Day shift is column + 1 - DAY_OF_WEEK: cell 86 is column 3, so from
						// Friday (6) it adds 3 + 1 - 6 = -2, giving Wednesday, and the hour
						// becomes 86 % 24 = 14.
						CalculUtils.getCALENDAR_FOCUS().add(Calendar.DAY_OF_YEAR, index / 24 + 1 - CalculUtils.getCALENDAR_FOCUS().get(Calendar.DAY_OF_WEEK));
						CalculUtils.getCALENDAR_FOCUS().set(Calendar.HOUR_OF_DAY, index % 24);
						setFocus();
					}
				}
			}

			break;
			}	

			// Consumes every event, so the cells never pass touches on.
			return true;
		}
	};

	/**
	 * During a drag, moves the box with the finger, auto-scrolls near the edges and snaps it to
	 * the grid on release. Outside drags it lets the scroll view scroll normally.
	 */
	private OnTouchListener scrollViewTouchListener = new OnTouchListener() {

		// Kept across events; autoScrollStep grows during a downward auto-scroll and resets on
		// release.
		int posY = 0, posX= 0, autoScrollStep = 0;
		public boolean onTouch(View v, MotionEvent event) {
			if( CalculUtils.DragAndDropMode) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_MOVE: {

					if (moveTouchZone) {
						posX = (int) event.getX();
						posY = (int) event.getY();

						// New top in grid pixels is the scroll offset plus the finger's y, less
						// the grab offset, so the box follows the finger through scrolled content.
						int posTop = m_ScrollView.getScrollY() + posY - firstTouchPosY;
						int posLeft = posX - firstTouchPosX;

						itemPosTop = posTop;
						itemPosLeft = posLeft;

						// Keeps the box inside the grid vertically: from 0 down to the full height
						// less the box height.
						if(itemPosTop < 0) { 
							itemPosTop = 0;
						}
						if(itemPosTop > scrollViewHeight - itemHeight) {
							itemPosTop = scrollViewHeight - itemHeight;
						}

						// Keeps the box clear of the 40dp label column and inside the right screen
						// edge.
						if(itemPosLeft < (int) (40 * mDensity) ) { 
							itemPosLeft = (int) (40 * mDensity);
						}
						if(itemPosLeft > screen.getWidth() - itemwidth ) {
							itemPosLeft = screen.getWidth() - itemwidth;
						}

						// Bottom and right paddings are derived so the box size stays the same.
						itemPosBottom = scrollViewHeight - (itemPosTop + itemHeight);
						itemPosRight  = screen.getWidth() - (itemPosLeft + itemwidth);

						m_Table_adjust_time_layout.setPadding(itemPosLeft, itemPosTop, itemPosRight - 5, itemPosBottom);

						// 최대
						if ( posY - firstTouchPosY < 0)
						{
							// A finger above its grab point scrolls up by the same distance.
							m_ScrollView.smoothScrollBy(0, posY - firstTouchPosY);
						} else if (posY + (itemHeight - firstTouchPosY) > m_ScrollView.getMeasuredHeight()) {
							// While the box's bottom is past the visible area, each move scrolls a
							// step one pixel larger than the last. autoScrollStep resets on ACTION_UP.
							m_ScrollView.smoothScrollBy(0,++autoScrollStep);
						} 

					}else if (!moveTouchZone) {
						// Without an active move, the scroll view handles the event itself.
						return false;
					}

					break;
				}

				case MotionEvent.ACTION_UP: {
					if (moveTouchZone) {
						// y is the pixel distance above into the current 25dp slot and y1 the
						// distance to the next. At density 2, a top of 470px is 235dp, 235 % 25 =
						// 10, so y = 20 and y1 = 30; the box snaps up to 470 - 18 = 452.
						int y = (int)((int)(itemPosTop / mDensity) % 25 * mDensity);
						int y1 = (int)((int)(25 - (itemPosTop / mDensity) % 25)  * mDensity);
						if ( y < y1) {
							itemPosTop -= y - 2;
							itemPosBottom += y - 2;
						} else {
							// Snaps down only if that keeps a bottom padding of 0 or more;
							// otherwise it snaps up.
							if(itemPosBottom - y1 - 2 >= 0) {
								itemPosTop += y1 + 2;
								itemPosBottom -= y1 + 2;
							} else {
								itemPosTop -= y - 2;
								itemPosBottom += y - 2;
							}
						}
						// Ends the move, so later moves scroll the view until the handle is
						// pressed again.
						autoScrollStep = 0;
						moveTouchZone = false;

						// 좌우
						int weekwidth = (screen.getWidth() - (int) (40 * mDensity)) / 7;
						// Horizontal snap to the nearer column edge plus 2px. At width 720 and
						// density 2 the column is 91px: a left of 300 gives x = 220 % 91 = 38 and
						// x1 = 53, so the left becomes 264.
						int x = (int) (itemPosLeft - (40 * mDensity)) % weekwidth;
						int x1 = weekwidth - x;
						if (x < x1) {
							itemPosLeft -= x - 2;
							itemPosRight += x - 2;
						} else {
							itemPosLeft += x1 + 2;
							itemPosRight -= x1 + 2;
						}
						// Writes the snapped position; nothing is saved until the overlay is
						// tapped or saveonpause runs.
						m_Table_adjust_time_layout.setPadding(itemPosLeft, itemPosTop, itemPosRight - 5, itemPosBottom);

					}
					break;
				}

				}
				// Consumes every event while a drag is active, so the scroll view does not scroll
				// under the finger by itself.
				return true;
			}
			// With no drag active, events go to the scroll view unchanged.
			return false;
		}
	};


	/**
	 * A press on the up button stops the box from moving, and returning false lets the button
	 * handle the touch itself.
	 */
	private OnTouchListener adjustTimeUpBtnTouchListener = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				moveTouchZone = false;
			}
			return false;
		}
	};

	/**
	 * Same as the up button: a press here stops the box from moving.
	 */
	private OnTouchListener adjustTimeDownBtnTouchListener = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				moveTouchZone = false;
			}
			return false;
		}
	};

	//weektitle click
	private View.OnClickListener weekTitleClickListener = new View.OnClickListener() {

		// Moves the focus to the tapped header's day, keeping the hour, and refreshes the focus
		// marks.
		public void onClick(View v) {

			int index = Integer.parseInt(v.getTag().toString());

			// Tag 0 is Sunday: from Thursday (5) the shift is 0 + 1 - 5 = -4.
			CalculUtils.getCALENDAR_FOCUS().add(Calendar.DAY_OF_YEAR, index + 1 - CalculUtils.getCALENDAR_FOCUS().get(Calendar.DAY_OF_WEEK));
			setFocus();
		}
	};

	private AdapterView.OnItemClickListener OnItemClickListner = new
			AdapterView.OnItemClickListener(){  

		public void onItemClick(AdapterView<?> arg0, final View v, int position, long id){

			// Opens the viewer for the tapped list row through the Handler, but not while a drag
			// is running.
			if ( !CalculUtils.DragAndDropMode ) {

				ListView list = (ListView)v.getParent();
				AlvoVioMultiAdapter adapter = (AlvoVioMultiAdapter) list.getAdapter();
				if (adapter != null)
				{
					v.playSoundEffect(SoundEffectConstants.CLICK);
					// Rows without a GUID do nothing.
					if(adapter.getItem(position).getGuid() != null){
						Intent intent = new Intent(context, ViewerActivity.class);

						intent.putExtra("PGUID", adapter.getItem(position).getPGUID());
						intent.putExtra("GUID", adapter.getItem(position).getGuid());
						intent.putExtra("TITLE", context.getString(R.string.st_plan_view));
						intent.putExtra("TYPE", 1);				
						// The window starts at the focus time itself, not its midnight, and ends
						// one day later; the list's own sort text is passed on.
						intent.putExtra("START_TIME", CalculUtils.getCALENDAR_FOCUS().getTimeInMillis());
						Calendar tempcal = Calendar.getInstance();
						tempcal.setTimeInMillis(CalculUtils.getCALENDAR_FOCUS().getTimeInMillis());
						tempcal.add(Calendar.DATE, 1);
						intent.putExtra("END_TIME", tempcal.getTimeInMillis());
						intent.putExtra("SORT", mSort);
						Message msg = mHandler.obtainMessage(38, intent);
						mHandler.sendMessage(msg);
					}
				}
			}
		}
	};

	/**
	 * Tells the commit code that the dragged item came from the bottom list, not from a grid box.
	 */
	private boolean islistlongclick = false;
	/**
	 * GUID of the list row being dragged; it is read when islistlongclick is set.
	 */
	private String listlongclick_guid = null;

	/**
	 * Lifts an untimed list row onto the grid. It places a one-hour box in the focused day's
	 * column near the bottom of the visible area, snapped to an hour row, and writes those times
	 * and SetTime 1 at once, so the item becomes timed.
	 */
	private AdapterView.OnItemLongClickListener OnItemlongClicklistner = new
			AdapterView.OnItemLongClickListener() {

		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int position, long id) {

			if( !CalculUtils.DragAndDropMode ) {

				if(m_TableMultiAdapter != null){

					CalculUtils.DragAndDropMode = true;
					islistlongclick = true;
					// The GUID is kept because the row is removed from the adapter further down.
					listlongclick_guid = m_TableMultiAdapter.getItem(position).getGuid();
					// When this is the only row, the panel is hidden because the list is about to
					// be empty.
					if (m_ArrayTableList_Item.size() == 1) {
						m_Table_Bottom_layout.setVisibility(View.GONE);
					}


					// 리스트 아이템이 있던 위치로 이동
					int yoil = CalculUtils.getCALENDAR_FOCUS().get(Calendar.DAY_OF_WEEK);
					int layout_width = (((screen.getWidth() - (int) (40 * mDensity + 0.5f)) / 7)-4);
					int layout_height = (int) (46 * mDensity);
					// Focused weekday column: left edge = 40dp + 2px + column width × (DAY_OF_WEEK
					// - 1), with a width of one column less 4px.
					itemPosLeft = (int) (40 * mDensity + 0.5f) + 2 + ( ((screen.getWidth() - (int) (40 * mDensity+0.5f)) / 7) * (yoil-1));
					itemPosRight = screen.getWidth()  - itemPosLeft - layout_width;
					itemwidth = layout_width;

					m_Table_adjust_time_down_btn.setVisibility(View.GONE);
					m_Table_adjust_time_up_btn.setVisibility(View.GONE);

					m_Table_adjust_time_layout.setVisibility(View.VISIBLE);	
					m_Table_adjust_time_text.setWidth(layout_width);
					m_Table_adjust_time_text.setBackgroundResource(R.drawable.plan_day_box_select);
					m_Table_adjust_time_text.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
					m_Table_adjust_time_text.setTextColor(0x66000000);

					m_Table_adjust_time_text.setText(m_TableMultiAdapter.getItem(position).getTitle());		

					// Same full-grid overlay height as for a box drag.
					scrollViewHeight = (int)( 50 * mDensity * 24 +0.5f);
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) m_Table_adjust_time_layout.getLayoutParams();
					params.height = scrollViewHeight;
					m_Table_adjust_time_layout.setLayoutParams(params);


					//m_ScrollView.getScrollY(), 보이는 스크롤의 포지션
					//m_ScrollView.getMeasuredHeight(), 보이는 스크롤 높이
					itemPosTop = m_ScrollView.getScrollY() + m_ScrollView.getMeasuredHeight() - layout_height;
					// Box bottom goes to the visible bottom and then 31dp lower. At density 2,
					// scroll 0 and a view height of 800: the top is 800 - 92 + 62 = 770 and the
					// bottom padding is 2400 - 800 - 62 = 1538.
					itemPosBottom = scrollViewHeight - (m_ScrollView.getScrollY() + m_ScrollView.getMeasuredHeight() );
					itemHeight = layout_height;
					itemPosTop += (int)( 31 * mDensity ) ;
					itemPosBottom -= (int)( 31 * mDensity ) ;

					//위치 잡기
					if(itemPosTop + layout_height >= scrollViewHeight) {
						// Clamped so the box never ends below the grid.
						itemPosTop = scrollViewHeight - layout_height;
						itemPosBottom  = scrollViewHeight - (itemPosTop + layout_height );
					}
					// Snaps the top to a 50dp hour row plus 2px: 770px is 385dp, 385 % 50 = 35dp =
					// 70px, so the top becomes 702 and the bottom padding 1606.
					int y = (int)((int)(itemPosTop / mDensity) % 50 * mDensity);
					itemPosTop -= y - 2;
					itemPosBottom += y - 2;

					m_Table_adjust_time_layout.setPadding(itemPosLeft, itemPosTop, itemPosRight - 5, itemPosBottom);


					//Save Time
					int startY = (int) (m_Table_adjust_time_layout.getPaddingTop() / mDensity) / 25;
					// Paddings to slots: 702px is 351dp, 351 / 25 = 14, which is 7:00. The end is
					// 48 - (803 / 25) = 48 - 32 = 16, which is 8:00.
					int endY = 48 - (int) (m_Table_adjust_time_layout.getPaddingBottom() / mDensity) / 25;

					Calendar calTmp = Calendar.getInstance();
					ContentValues contentValues = new ContentValues();	

					// Times go onto the date held in cal, the week's reference date; tapping the
					// overlay later moves the item to the dropped column.
					Calendar caltemp = (Calendar) cal.clone();
					caltemp.set(Calendar.SECOND, 0);
					caltemp.set(Calendar.MILLISECOND, 0);
					caltemp.set(Calendar.HOUR_OF_DAY, startY / 2);
					caltemp.set(Calendar.MINUTE, startY % 2 == 1 ? 30 : 0);

					contentValues.put("StartDate", caltemp.getTimeInMillis());

					caltemp.set(Calendar.HOUR_OF_DAY, endY / 2);
					caltemp.set(Calendar.MINUTE, endY % 2 == 1 ? 30 : 0);

					contentValues.put("EndDate", caltemp.getTimeInMillis());
					// SetTime 1 moves the item from the untimed list to the timed grid.
					contentValues.put("SetTime", 1);
					contentValues.put("ModifyTime", System.currentTimeMillis());

					DBAdapter Dbadapter = new DBAdapter(context, DBAdapter.m_PlannerDB);
					Dbadapter.open();
					Dbadapter.update("Activity", contentValues, "GUIDKey= ? ", listlongclick_guid);
					Dbadapter.close();

					//Table Refresh
					weektotalcnt++;
					// The row leaves the list at once; weekTotalcnt was raised by one for the item
					// now on the grid.
					m_TableMultiAdapter.remove(m_TableMultiAdapter.getItem(position));
					m_TableMultiAdapter.notifyDataSetChanged();


					//Save adjust_time_layout Value
					m_Table_adjust_time_up_btn.setOnTouchListener(adjustTimeUpBtnTouchListener);
					// Presses on the up and down buttons now stop moving, and the move handle
					// restarts it.
					m_Table_adjust_time_down_btn.setOnTouchListener(adjustTimeDownBtnTouchListener);

					m_Table_adjust_time_move_btn.setOnTouchListener(new OnTouchListener() {

						public boolean onTouch(View v, MotionEvent event) {	

							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								firstTouchPosX = (int)event.getX();
								firstTouchPosY = (int)event.getY();
								moveTouchZone = true;
							}
							return false;
						}
					});

					// A tap on the overlay commits the position through the same path as a box
					// drag.
					m_Table_adjust_time_layout.setOnClickListener(adjustTimeClickListener);

				}
			}
			// Always consumes the long press, so no item click follows it.
			return true;
		}
	};
}

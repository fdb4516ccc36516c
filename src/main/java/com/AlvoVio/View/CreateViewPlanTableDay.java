/*
 * Builds and runs one day's planner page: a 24-row hour grid inside a ScrollView, where the day's
 * timed plans are drawn as absolutely positioned boxes, and a bottom list of the day's untimed
 * plans. setData picks the day, inflates the layout and draws everything. The grid works in
 * half-hour slots of 25dp, so a pixel offset divided by the density and then by 25 gives a slot
 * from 0 to 48. A long press on a box or a list row sets the shared CalculUtils.DragAndDropMode
 * flag and shows an overlay whose top and bottom paddings stand for the plan's start and end;
 * touches on the ScrollView then move or resize it. A tap on the overlay, or saveonpause, turns
 * those paddings back into times, updates the Activity row, redraws the boxes and the list, and
 * posts message 4 to the handler.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds the page's inflated view, the plans drawn for the day chosen by setData, and all drag
 * state; the listeners below share these fields.
 */
public class CreateViewPlanTableDay
{
    // 스크린 정보, Density
    private Context context;
    private Display screen;
    /**
     * Pixels per dp. Layout values are written in dp (50 per hour, 25 per half hour) and
     * multiplied by this.
     */
    private float mDensity;

    /**
     * Day shown by the page. Queries use only its date; saves set the time fields on clones of it.
     */
    private Calendar cal = Calendar.getInstance();

    /**
     * Appended unchanged after ORDER BY in the list query, and passed on to the viewer as SORT.
     */
    private String mSort = null;

    /**
     * setData builds the view only when this is 1.
     */
    private int MODE_TYPE;

    /**
     * Anniversaries for cal's year, handed to checkAnniversary when the header is built.
     */
    private ArrayList<AnniversaryInfo> mAnniversaryArrayList;

    /**
     * Root of the inflated table_day layout. It stays null until setData runs with type 1, and
     * most methods look up their views inside it.
     */
    private View viewResult = null;

    // day table
    private ScrollView m_ScrollView;
    /**
     * Parallel to m_plan_box: entry i describes the box whose tag is i. setTableDay rebuilds both
     * arrays when the day has timed plans.
     */
    private plan_DB[] m_plan_DB;
    private TextView[] m_plan_box;
    /**
     * One touchable row per hour, tagged "0" to "23" and placed 50dp apart.
     */
    private View[] m_focusview;

    /**
     * Ids of the 24 hour labels in row order; the label at index i sits beside focus row i.
     */
    private int[] m_TimeTextView_idx = { R.id.table_day_time_1,  R.id.table_day_time_2,  R.id.table_day_time_3,  R.id.table_day_time_4,
                                         R.id.table_day_time_5,  R.id.table_day_time_6,  R.id.table_day_time_7,  R.id.table_day_time_8,
                                         R.id.table_day_time_9,  R.id.table_day_time_10, R.id.table_day_time_11, R.id.table_day_time_12,
                                         R.id.table_day_time_13, R.id.table_day_time_14, R.id.table_day_time_15, R.id.table_day_time_16,
                                         R.id.table_day_time_17, R.id.table_day_time_18, R.id.table_day_time_19, R.id.table_day_time_20,
                                         R.id.table_day_time_21, R.id.table_day_time_22, R.id.table_day_time_23, R.id.table_day_time_24 };
    /**
     * Y where the finger went down inside the pressed box or move handle, in that view's
     * coordinates. A move subtracts it so the plan's top stays under the same point of the finger.
     */
    private int firstTouchPosY = 0;

    /**
     * Set by a long press on a plan that ends after the midnight following its start. The next
     * release then skips opening the viewer and clears it.
     */
    private boolean ismanydays = false;
    /**
     * True while the plan has only been moved, so the saved end keeps the stored duration. Any
     * resize drag sets it false, and the end is then read from the overlay's bottom padding.
     */
    private boolean isonlymove = true;

    // table bottom listview
    private ArrayList<AlvoVioListItem> m_ArrayTableList_Item = new ArrayList<AlvoVioListItem>();
    /**
     * Made on the first list fill and refilled on later ones.
     */
    private AlvoVioMultiAdapter m_TableMultiAdapter = null;
    private ListView m_Table_Bottom_ListView;
    private FrameLayout m_Table_Bottom_layout;

    // table - dragndrop
    private FrameLayout m_Table_adjust_time_layout;
    private TextView m_Table_adjust_time_text;
    private FrameLayout m_Table_adjust_time_up_btn;
    private FrameLayout m_Table_adjust_time_down_btn;
    private FrameLayout m_Table_adjust_time_move_btn;

    /**
     * Index into m_plan_DB of the box being dragged, or -1 when none is.
     */
    private int m_Table_adjust_time_position = -1;

    /**
     * Overlay paddings in pixels. itemPosTop is the plan's top measured from the grid top, and
     * itemPosBottom is the space from its bottom to the grid bottom, so during a move top +
     * itemHeight + bottom equals scrollViewHeight.
     */
    private int itemPosTop = 0;
    private int itemPosBottom = 0;
    private int itemPosLeft = 0;
    private int itemPosRight = 0;
    private int itemHeight = 0;

    /**
     * The up and down handles each set their own flag and clear the other two; the move handle
     * sets moveTouchZone.
     */
    private boolean adjustSize_Up = false;
    private boolean adjustSize_Down = false;
    private boolean moveTouchZone = false;

    /**
     * Full grid height in pixels, 24 × 50dp; density 2 gives 2400.
     */
    private int scrollViewHeight = 0;

    /**
     * Focus taps on hour rows and labels are ignored while this is true.
     */
    private boolean m_TableFocusLongClick = false;

    /**
     * Receives the page's requests: 2 carries the anniversary lines, 4 follows a saved drag, 7
     * means the date header was tapped, and 38 carries a viewer Intent.
     */
    private Handler mHandler;
    private String m_anniversaryStr = "";
    String anniversarytext = "";
    
    /**
     * Stores the context, sort fragment and handler, and reads the screen and density once.
     * Nothing is inflated until setData.
     */
    public CreateViewPlanTableDay(Context c, String sort, Handler handler)
    {
        context = c;
        mSort = sort;

        screen = CalculUtils.getScreen(context);
        mDensity = CalculUtils.getDensity(context);
        mHandler = handler;
    }

    /**
     * pos is turned into a day by CalculUtils.index2cal and cloned, so later changes to cal leave
     * the returned calendar as it was. The anniversary list for that year is built and cloned too.
     * Only type 1 inflates the view, fills the header and draws the grid; any other type just
     * stores the day and the list.
     */
    public void setData(int pos, int type)
    {
        MODE_TYPE = type;

        cal = (Calendar)CalculUtils.index2cal(pos).clone();

        FunctionUtils func = new FunctionUtils(context,null);
        mAnniversaryArrayList = (ArrayList<AnniversaryInfo>)func.setAnniversaryArrayList(cal.get(Calendar.YEAR)).clone();

        if (MODE_TYPE == 1)
        {
            initview();

            setdate(cal);
            setTable();
        }
    }

    /**
     * Commits a drag still open when the page pauses, the same way a tap on the overlay does; with
     * drag mode off it does nothing. The flag is cleared first, so a second call returns at once.
     */
    public void saveonpause()
    {
        if (CalculUtils.DragAndDropMode == true)
        {
            CalculUtils.DragAndDropMode = false;
 
            DBAdapter Dbadapter = new DBAdapter(context, DBAdapter.m_PlannerDB);
            Dbadapter.open();

            // Overlay paddings become half-hour slots: the top padding in dp divided by 25 is the
            // start slot, and 48 minus the bottom padding's slot count is the end slot. With
            // density 2, a top of 954px is 477dp, slot 19 (9:30); a bottom of 1354px is 677dp, or
            // 27 slots, so endY is 21 (10:30).
            int startY = (int)(m_Table_adjust_time_layout.getPaddingTop()/mDensity)/25;
            int endY = 48-(int)(m_Table_adjust_time_layout.getPaddingBottom()/mDensity)/25;

            String tempGuid;

            // A drag started from the list saves to that row's GUID; a drag started from a box
            // saves to the dragged box's plan.
            if (islistlongclick == true)
                tempGuid = listlongclick_guid;
            else
                tempGuid = m_plan_DB[m_Table_adjust_time_position].GuId;

            // A copy of cal is moved back to day-of-week 1 of its week; it is used below only when
            // MODE_DAY is 1.
            Calendar tempcal = (Calendar) cal.clone();
            tempcal.add(Calendar.DATE, -(tempcal.get(Calendar.DAY_OF_WEEK) - 1));
            Calendar.getInstance();

            ContentValues contentValues = new ContentValues();

            // New start: the shown date at slot startY with seconds and milliseconds zeroed, so
            // slot 19 becomes 9:30.
            Calendar focuscal = (Calendar) cal.clone();
            focuscal.set(Calendar.SECOND,  0);
            focuscal.set(Calendar.MILLISECOND, 0);
            focuscal.set(Calendar.HOUR_OF_DAY, startY/2);
            focuscal.set(Calendar.MINUTE,      startY%2 == 1 ? 30 : 0);

            contentValues.put("StartDate", focuscal.getTimeInMillis());

            // The end starts as a copy of the new start, so its date matches the shown day unless
            // the MODE_DAY case below changes it.
            Calendar endcal = (Calendar) focuscal.clone();

            // When MODE_DAY is 1, the end's date is taken from the week-start copy instead of the
            // shown day.
            if (CalculUtils.MODE_DAY == 1)
            {
                endcal.set(Calendar.YEAR, tempcal.get(Calendar.YEAR));
                endcal.set(Calendar.MONTH, tempcal.get(Calendar.MONTH));
                endcal.set(Calendar.DATE, tempcal.get(Calendar.DATE));
            }

            // The stored row is read again to get the plan's original duration.
            Cursor cursor = Dbadapter.selectActivity(tempGuid);

            if (cursor != null)
            {
                if (cursor.moveToFirst() == true)
                {
                    Calendar scal = (Calendar) cal.clone();
                    Calendar ecal = (Calendar) cal.clone();

                    scal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));
                    ecal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("EndDate")));
                    cursor.close();

                    int shour = scal.get(Calendar.HOUR_OF_DAY);
                    int sminute = scal.get(Calendar.MINUTE);
                    int ehour = ecal.get(Calendar.HOUR_OF_DAY);
                    int eminute = ecal.get(Calendar.MINUTE);

                    // A plan ending at exactly midnight on another date counts as ending at 24:00,
                    // so 22:00–00:00 gives a gap of 120 minutes instead of -1320.
                    if (scal.get(Calendar.DATE) != ecal.get(Calendar.DATE))
                    {
                        if ((ehour == 0) && (eminute == 0))
                            ehour = 24;
                    }

                    // Duration in minutes from the clock times alone; dates only matter through
                    // the midnight rule above.
                    int gap = ((ehour * 60) + eminute) - ((shour * 60) + sminute);

                    // End hour = start slot's hour + whole hours of the gap, end minute = gap%60
                    // (+30 for an odd slot). Moving a 90-minute plan to slot 19 gives hour 10 and
                    // minute 30 + 30 = 60, which a lenient Calendar rolls to 11:00.
                    if (gap >= 60)
                        endcal.set(Calendar.HOUR_OF_DAY, startY/2 + (gap / 60));
                    else
                        endcal.set(Calendar.HOUR_OF_DAY, startY/2);

                    endcal.set(Calendar.MINUTE, startY%2 == 1 ? (gap%60) + 30 : (gap%60));
                }

                // After any resize, the end comes straight from endY instead of from the duration.
                if (isonlymove != true)
                {
                    endcal.set(Calendar.HOUR_OF_DAY, endY / 2);
                    endcal.set(Calendar.MINUTE, endY % 2 == 1 ? 30 : 0);
                }

                contentValues.put("EndDate", endcal.getTimeInMillis());
                contentValues.put("ModifyTime", System.currentTimeMillis());

                // Only the row with this GUID is updated, with the new start, end and modify time.
                Dbadapter.update("Activity", contentValues, "GUIDKey= ? ",  tempGuid);

                // The drag target is cleared and the overlay hidden before the grid is redrawn.
                m_Table_adjust_time_position = -1;
                m_Table_adjust_time_layout.setVisibility(View.GONE);

                // Old boxes are removed before setTableDay adds a fresh set; without this the new
                // boxes would be stacked over the old ones.
                if (m_plan_DB != null)
                {
                    for (int i = 0; i < m_plan_DB.length; i++)
                    {
                        RelativeLayout RLayout = (RelativeLayout) viewResult.findViewById(R.id.table_day_rellayout);

                        RLayout.removeView(m_plan_box[i]);
                    }
                }

                // Both redraws use the adapter opened above, which is closed only after they
                // finish.
                setTableDay(Dbadapter);
                setTableDay_listlayout(Dbadapter);
                
                Dbadapter.close();

                // The next drag starts as a plain move again.
                isonlymove = true;

                FunctionUtils func = new FunctionUtils(context,null);
                // Home-screen widgets are refreshed so they show the changed times.
                func.WidgetUpdate();

                mHandler.sendEmptyMessage(4);
            }
            else
                Dbadapter.close();
            
        }
    }

    /**
     * Moves the hour highlight to the hour of CalculUtils' focus calendar and refills the bottom
     * list. It reaches the hour layout by child position (second child of the root, then the first
     * child twice), so it relies on table_day keeping that nesting. Each row tagged "0" to "23" is
     * cleared to a fully transparent tint, then the focus hour gets alpha 0x77.
     */
    public void setFocus()
    {
        ScrollView sc = (ScrollView)((LinearLayout)viewResult).getChildAt(1);
        FrameLayout fl = (FrameLayout)sc.getChildAt(0);
        RelativeLayout FLLayout = (RelativeLayout) fl.getChildAt(0);

        for(int j=0;j<24;j++)
            FLLayout.findViewWithTag(String.valueOf(j)).setBackgroundColor(0x0066FFCC);

        FLLayout.findViewWithTag(String.valueOf(CalculUtils.getCALENDAR_FOCUS().get(Calendar.HOUR_OF_DAY))).setBackgroundColor(0x7766FFCC);

        DBAdapter Dbadapter = new DBAdapter(context, DBAdapter.m_PlannerDB);
        Dbadapter.open();

        setTableDay_listlayout(Dbadapter);

        Dbadapter.close();
    }

    /**
     * Opens the planner database for a single grid build and closes it afterwards.
     */
    private void setTable()
    {
        DBAdapter Dbadapter = new DBAdapter(context, DBAdapter.m_PlannerDB);
        Dbadapter.open();

        setTableDay_layout(Dbadapter);

        Dbadapter.close();
    }

    /**
     * Inflates table_day and caches the overlay, its three handles and the bottom list. This has
     * to run before anything that uses these fields.
     */
    private void initview()
    {
        viewResult = View.inflate(context, R.layout.table_day, null);

        m_Table_adjust_time_layout = (FrameLayout)viewResult.findViewById(R.id.table_adjust_time_layout);
        m_Table_adjust_time_text = (TextView)viewResult.findViewById(R.id.table_adjust_time_text);
        m_Table_adjust_time_up_btn = (FrameLayout)viewResult.findViewById(R.id.table_adjust_time_up_btn);
        m_Table_adjust_time_down_btn = (FrameLayout)viewResult.findViewById(R.id.table_adjust_time_down_btn);
        m_Table_adjust_time_move_btn = (FrameLayout)viewResult.findViewById(R.id.table_adjust_time_move_btn);

        m_Table_Bottom_ListView = (ListView)viewResult.findViewById(R.id.table_bottom_listView);
        m_Table_Bottom_layout = (FrameLayout)viewResult.findViewById(R.id.table_bottom_layout);
    }

    /**
     * Fills the header with the solar date string of cal and, when the lunar setting is on and a
     * lunar string exists, the lunar date. The date turns red when checkAnniversary reports a
     * holiday.
     */
    private void setdate(Calendar calendar)
    {
        LinearLayout date_text_layout = (LinearLayout)viewResult.findViewById(R.id.date_text_layout);
        TextView m_date_text = (TextView)viewResult.findViewById(R.id.date_text);
        TextView m_lunardate_text = (TextView)viewResult.findViewById(R.id.lunardate_text);
        // Taps on the date go through TouchListener, which asks the handler with message 7.
        date_text_layout.setOnTouchListener(TouchListener);

        String date = CalculUtils.getDateString(context,cal.getTimeInMillis(),false,true,true,true,true,false);
        String lunardate = CalculUtils.getDateString(context,cal.getTimeInMillis(),true,true,true,true,false,false);

        if (G9Activity.G9_ShowLunarCalendar)
        {
            // With the setting on but no lunar string, the lunar view keeps its visibility from
            // the layout.
            if (lunardate != null && lunardate.length() > 0)
            {
                m_lunardate_text.setText(lunardate);
                m_lunardate_text.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            m_lunardate_text.setVisibility(View.GONE);
        }

        FunctionUtils func = new FunctionUtils(context,null);
        // checkAnniversary reports its text through the static m_AnniandNationalHolidayText, so it
        // is emptied just before the call and read right after it.
        FunctionUtils.m_AnniandNationalHolidayText = "";
        boolean isHoliday = func.checkAnniversary(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1,cal.get(Calendar.DATE),mAnniversaryArrayList);
        anniversarytext = FunctionUtils.m_AnniandNationalHolidayText;

        // Reset to black first, because a holiday sets red below.
        m_date_text.setTextColor(Color.BLACK);

        if (isHoliday)
            m_date_text.setTextColor(0xFFD43333);

        m_date_text.setText(date);
        setAnniversary();
    }

    private void setAnniversary()
    {
        G9ElipsizedTextView anniversary_layout = (G9ElipsizedTextView)viewResult.findViewById(R.id.anniversary_layout);
        anniversary_layout.setOnTouchListener(TouchListener);
        if (anniversarytext != null && anniversarytext.length() > 0)
            m_anniversaryStr = anniversarytext;

        anniversary_layout.setText(m_anniversaryStr.replaceAll("\u222e ", "\n"));

        // Cleared after use, so the text from this header build is applied only once.
        anniversarytext = null;
    }

    /**
     * One-time grid setup: sizes the root to the screen width, hooks the drag listener to the
     * ScrollView, adds the current-time line, builds the 24 hour rows and their labels, and then
     * draws the plans.
     */
    private void setTableDay_layout(DBAdapter Dbadapter)
    {
        RelativeLayout RLayout = (RelativeLayout)viewResult.findViewById(R.id.table_day_rellayout);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screen.getWidth() , LinearLayout.LayoutParams.MATCH_PARENT);
        viewResult.setLayoutParams(params);

        m_ScrollView = (ScrollView)viewResult.findViewById(R.id.table_day_scroll);
        m_ScrollView.setOnTouchListener(scrollViewTouchListener);

        ImageView curtimeline = new ImageView(context);
        curtimeline.setTag("TimeLine");
        curtimeline.setBackgroundResource(R.drawable.current_time_line);

        RelativeLayout.LayoutParams timeLineParam = new RelativeLayout.LayoutParams(screen.getWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Top of the line = 50dp per hour + 0.8dp per minute, raised by 7dp; at 14:30 that is 700
        // + 24 − 7 = 717dp. The position always uses today's time, and the line is shown only when
        // cal is today.
        timeLineParam.setMargins((int)(30 * mDensity), 
                                 (int)(((CalculUtils.getCALENDAR_TODAY().get(Calendar.HOUR_OF_DAY) * 50) + (CalculUtils.getCALENDAR_TODAY().get(Calendar.MINUTE) * 0.8)) * mDensity - (7 * mDensity)), 0, 0);
        RLayout.addView(curtimeline, timeLineParam);

        if ((cal.get(Calendar.YEAR) == CalculUtils.getCALENDAR_TODAY().get(Calendar.YEAR)) && (cal.get(Calendar.DAY_OF_YEAR) == CalculUtils.getCALENDAR_TODAY().get(Calendar.DAY_OF_YEAR)))
            curtimeline.setVisibility(View.VISIBLE);
        else
            curtimeline.setVisibility(View.GONE);

        // FOCUS
        if(m_focusview == null)
            m_focusview = new View[24];

        RelativeLayout focusViewLayout = (RelativeLayout)viewResult.findViewById(R.id.table_day_focus_rellayout);

        // The row for the focus calendar's hour is the only one tinted when it is created.
        int curindex = CalculUtils.getCALENDAR_FOCUS().get(Calendar.HOUR_OF_DAY);
        SimpleDateFormat sdf = new SimpleDateFormat();
        // 24-hour devices show "HH:00". Otherwise "a\nhh:00" puts the AM/PM marker on a line above
        // the hour.
        String hourPattern = DateFormat.is24HourFormat(context) ? "HH:00" : "a\nhh:00";
        sdf.applyPattern(hourPattern);
        // The label clock starts at 01:00 and moves on one hour per row, so row 0 reads 01:00 and
        // row 23 wraps to 00:00.
        Calendar tmpCal = Calendar.getInstance();
        tmpCal.set(Calendar.HOUR_OF_DAY, 1);
        tmpCal.set(Calendar.MINUTE, 0);
        tmpCal.set(Calendar.SECOND, 0);

        for(int index=0;index<24;index++)
        {
            m_focusview[index] = new View(context);
            m_focusview[index].setTag("" + index);
            m_focusview[index].setOnTouchListener(FocusTouchListener);

            if (curindex == index)
                m_focusview[index].setBackgroundColor(0x7766FFCC);

            // Each label gets the row index as its tag, so FocusClickListener can read back which
            // hour was tapped.
            TextView timetextview = (TextView)RLayout.findViewById(m_TimeTextView_idx[index]);
            timetextview.setTag("" + index);
            timetextview.setOnClickListener(FocusClickListener);
            timetextview.setText(sdf.format(tmpCal.getTime()));
            timetextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            tmpCal.add(Calendar.HOUR, 1);
            // Each row is a 50dp band starting 40dp from the left, placed at index × 50dp; the
            // +0.5f rounds to the nearest pixel.
            RelativeLayout.LayoutParams parambtn = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)((50*mDensity)+0.5f));
            parambtn.setMargins((int)((40*mDensity)+0.5f),(int)(50*mDensity*index+0.5f), 0, 0);
            focusViewLayout.addView(m_focusview[index],parambtn);
        }

        setTableDay(Dbadapter);
    }

    /**
     * Draws a box for each timed plan (Category 1, SetTime 1) that overlaps the shown day, in
     * order of start time. Parts outside the day are cut at 0:00 and 24:00, times are snapped to
     * half-hour slots, and plans that start in the same slot share the width side by side.
     */
    private void setTableDay(DBAdapter Dbadapter)
    {
        RelativeLayout RLayout = (RelativeLayout)viewResult.findViewById(R.id.table_day_rellayout);

        int screenwidth = screen.getWidth();
        int startY,Height;

        // Day bounds: starttime is the shown day's midnight and endtime the next midnight.
        Calendar cal_temp = (Calendar)cal.clone();
        String selection;
        cal_temp.set(Calendar.HOUR_OF_DAY, 0);
        cal_temp.set(Calendar.MINUTE, 0);
        cal_temp.set(Calendar.SECOND, 0);
        cal_temp.set(Calendar.MILLISECOND, 0);
        long starttime = cal_temp.getTimeInMillis();
        cal_temp.add(Calendar.DATE, 1);
        long endtime= cal_temp.getTimeInMillis();

        FileManager m_FileManager = new FileManager(context);
        String itemName;
        boolean statuscancelvisible = false, statuscompletevisible = false;

        // A missing setting counts as on. Only the exact text "item_off" hides status 3 (for the
        // cancel key) or status 4 (for the complete key).
        itemName = m_FileManager.getSettingFile("Listview_Item_Status_Cancel");
        if (itemName == null)
            statuscancelvisible = true;
        else
        {
            if (itemName.equals("item_off"))
                statuscancelvisible = false;
            else
                statuscancelvisible = true;
        }

        itemName = m_FileManager.getSettingFile("Listview_Item_Status_Complete");
        if (itemName == null)
            statuscompletevisible = true;
        else
        {
            if (itemName.equals("item_off"))
                statuscompletevisible = false;
            else
                statuscompletevisible = true;
        }

        // Four query variants cover the two switches. The overlap test is StartDate < next
        // midnight and EndDate > this midnight, so a plan ending exactly at this day's 00:00 is
        // left out.
        if ((statuscancelvisible == true) && (statuscompletevisible == true))
            selection = "StartDate< ? and EndDate> ? and Category= ? and SetTime= ? ";
        else if ((statuscancelvisible == true) && (statuscompletevisible != true))
            selection = "StartDate< ? and EndDate> ? and Category= ? and SetTime= ? and Status!= 3";
        else if ((statuscancelvisible != true) && (statuscompletevisible == true))
            selection = "StartDate< ? and EndDate> ? and Category= ? and SetTime= ? and Status!= 4";
        else
            selection = "StartDate< ? and EndDate> ? and Category= ? and SetTime= ? and Status!= 3 and Status!= 4";

        // Arguments follow the placeholders in order: next midnight, this midnight, Category 1,
        // SetTime 1.
        String[] args = new String[] {String.valueOf(endtime),String.valueOf(starttime),"1","1"};

        Cursor cursor = Dbadapter.selectAll("Activity", selection, args, null, null, "StartDate");

        if (cursor != null)
        {
            int cnt = cursor.getCount();

            Calendar startcal = Calendar.getInstance();
            Calendar endcal = (Calendar)startcal.clone();

            if (cnt > 0)
            {
                cursor.moveToFirst();

                // Both arrays are sized to the row count, so box index i and record index i refer
                // to the same plan.
                m_plan_DB = new plan_DB[cnt];
                m_plan_box = new TextView[cnt];

                int i,j;

                for(i=0;i<cnt;i++)
                {
                    m_plan_DB[i] = new plan_DB();
                    m_plan_DB[i].pGuId = cursor.getString(cursor.getColumnIndex("PGUID"));
                    m_plan_DB[i].GuId = cursor.getString(cursor.getColumnIndex("GUIDKey"));
                    m_plan_DB[i].Title = cursor.getString(cursor.getColumnIndex("Title"));
                    m_plan_DB[i].Level = cursor.getInt(cursor.getColumnIndex("Level"));
                    // Holds the day's midnight, not the plan's start; a tap on the box passes it
                    // to the viewer as the start of a one-day window.
                    m_plan_DB[i].StartTime = starttime;

                    startcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));
                    startcal.set(Calendar.SECOND, 0);
                    startcal.set(Calendar.MILLISECOND, 0);

                    endcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("EndDate")));
                    endcal.set(Calendar.SECOND, 0);
                    endcal.set(Calendar.MILLISECOND, 0);

                    int shour,sminute,ehour,eminute;

                    // A start on an earlier day is clipped to 0:00, and an end on a later day
                    // becomes 24:00.
                    if (  (cal.get(Calendar.YEAR) == startcal.get(Calendar.YEAR))
                        &&(cal.get(Calendar.MONTH) == startcal.get(Calendar.MONTH))
                        &&(cal.get(Calendar.DATE) == startcal.get(Calendar.DATE)) )
                    {
                            shour = startcal.get(Calendar.HOUR_OF_DAY);
                            sminute = startcal.get(Calendar.MINUTE);
                    }
                    else
                    {
                        shour = 0;
                        sminute = 0;
                    }

                    if (  (cal.get(Calendar.YEAR) == endcal.get(Calendar.YEAR))
                        &&(cal.get(Calendar.MONTH) == endcal.get(Calendar.MONTH))
                        &&(cal.get(Calendar.DATE) == endcal.get(Calendar.DATE)) )
                    {
                            ehour = endcal.get(Calendar.HOUR_OF_DAY);
                            eminute = endcal.get(Calendar.MINUTE);
                    }
                    else
                    {
                        ehour = 24;
                        eminute = 0;
                    }

                    // The start slot rounds down and the end slot rounds up to the half hour:
                    // 9:10–9:40 gives start 18 and end 18 + 2 = 20, so Height is 2 (drawn as
                    // 9:00–10:00).
                    startY = (shour*2);

                    if (sminute >= 30)
                        startY=startY+1;

                    Height = (ehour*2);

                    if (eminute > 30)
                        Height=Height+2;
                    else if (eminute > 0 && eminute <=30)
                        Height=Height+1;

                    Height = Height - startY;

                    // A zero-length plan such as 9:00–9:00 still gets one slot, so its box has a
                    // positive height.
                    if (Height == 0)
                        Height = 1;

                    m_plan_DB[i].StartY = startY;
                    m_plan_DB[i].Height = Height;

                    cursor.moveToNext();
                }

                int overlapcnt = 1, overlapindex = 0;
                int layout_x ,layout_y,layout_width,layout_height;

                for(i=0;i<cnt;i++)
                {
                    m_plan_box[i] = new TextView(context);
                    m_plan_box[i].setTag(Integer.valueOf(i));
                    m_plan_box[i].setOnTouchListener(ItemTouchListener);
                    m_plan_box[i].setOnLongClickListener(ItemLongClickListener);

                    m_plan_box[i].setText(m_plan_DB[i].Title);
                    m_plan_box[i].setTextSize(10);
                    m_plan_box[i].setTextColor(Color.BLACK);

                    int img_id = 0;

                    // Levels 1 to 4 choose their own box image; any other level uses the plain
                    // box.
                    switch(m_plan_DB[i].Level)
                    {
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
                            break;
                    }

                    m_plan_box[i].setBackgroundResource(img_id);

                    // overlapcnt counts this plan plus every other plan with the same StartY, and
                    // overlapindex is how many of those come before it in cursor order. Three
                    // plans at slot 18 get columns 0, 1 and 2 of 3. Only equal start slots split
                    // the width.
                    for(j=0;j<cnt;j++)
                    {

                        if (i==j)
                            overlapindex = overlapcnt - 1;
                        else if (m_plan_DB[i].StartY == m_plan_DB[j].StartY)
                            overlapcnt++;
                    }

                    // Box geometry in pixels: the 40dp label column is skipped, each column is 4px
                    // narrower than its share, each box sits 25dp per slot down with a 2dp gap,
                    // and is 4dp shorter than its slots. With 1080px, density 3 and three columns,
                    // the width is (1080 − 120)/3 − 4 = 316 and column 1 starts at 120 + 961/3 + 2
                    // = 442.
                    layout_width = ((screenwidth - ((int)(40 * mDensity)))/ overlapcnt) - 4;
                    layout_height = (int)(((m_plan_DB[i].Height * 25) - 4)*mDensity);
                    layout_x = ((int)((40 * mDensity)+0.5f)) + (((screenwidth - ((int)((40 * mDensity)-0.5f))) * overlapindex)/ overlapcnt) + 2;
                    layout_y = (int)(((m_plan_DB[i].StartY * 25) + 2)*mDensity);

                    RelativeLayout.LayoutParams parambtn = new RelativeLayout.LayoutParams(layout_width, layout_height);
                    parambtn.setMargins(layout_x,layout_y, 0, 0);

                    RLayout.addView(m_plan_box[i],parambtn);
                    // The counters are reset so the next box counts its own overlaps from scratch.
                    overlapcnt = 1; overlapindex = 0;
                }               
            }

            cursor.close();
        }
    }

    /**
     * Fills the bottom list with the day's untimed plans (SetTime 0, Category 1), joined with
     * their group colour and ordered by mSort, and hides the list area when none remain.
     */
    private void setTableDay_listlayout(DBAdapter Dbadapter)
    {
        Calendar cal_temp = (Calendar) cal.clone();
        cal_temp.set(Calendar.HOUR_OF_DAY, 0);
        cal_temp.set(Calendar.MINUTE, 0);
        cal_temp.set(Calendar.SECOND, 0);
        cal_temp.set(Calendar.MILLISECOND, 0);
        // The list is emptied first, so each call replaces its contents instead of adding to them.
        m_ArrayTableList_Item.clear();

        long starttime = cal_temp.getTimeInMillis();
        cal_temp.add(Calendar.DATE, 1);
        long endtime = cal_temp.getTimeInMillis();

        // Arguments follow this query's placeholders: next midnight, this midnight, SetTime 0,
        // then Category 1. This order differs from setTableDay, whose query names Category before
        // SetTime.
        String[] args = new String[] { String.valueOf(endtime), String.valueOf(starttime), "0", "1" };
        FileManager m_FileManager = new FileManager(context);
        String itemName;
        boolean statuscancelvisible = false, statuscompletevisible = false;

        itemName = m_FileManager.getSettingFile("Listview_Item_Status_Cancel");
        if (itemName == null)
            statuscancelvisible = true;
        else
        {
            if (itemName.equals("item_off"))
                statuscancelvisible = false;
            else
                statuscancelvisible = true;
        }

        itemName = m_FileManager.getSettingFile("Listview_Item_Status_Complete");
        if (itemName == null)
            statuscompletevisible = true;
        else
        {
            if (itemName.equals("item_off"))
                statuscompletevisible = false;
            else
                statuscompletevisible = true;
        }

        String selection;

        // The LEFT OUTER JOIN keeps plans that have no group row; PColor comes from the group row
        // when one matches.
        if ((statuscancelvisible == true) && (statuscompletevisible == true))
            selection = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY" +
            " LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY" +
            " WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.SETTIME = ? AND ACTIVITY.CATEGORY = ? ORDER BY " + mSort;
        else if ((statuscancelvisible == true) && (statuscompletevisible != true))
            selection = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY" +
            " LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY" +
            " WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.SETTIME = ? AND ACTIVITY.CATEGORY = ? AND ACTIVITY.STATUS != 3 ORDER BY " + mSort;
        else if ((statuscancelvisible != true) && (statuscompletevisible == true))
            selection = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY" +
            " LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY" +
            " WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.SETTIME = ? AND ACTIVITY.CATEGORY = ? AND ACTIVITY.STATUS != 4 ORDER BY " + mSort;
        else
            selection = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY" +
            " LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY" +
            " WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.SETTIME = ? AND ACTIVITY.CATEGORY = ? AND ACTIVITY.STATUS != 3 AND ACTIVITY.STATUS != 4 ORDER BY " + mSort;

        Cursor cursor = Dbadapter.rawQuery(selection, args);

        if (cursor != null)
        {
            int cnt = cursor.getCount();

            if (cnt > 0)
            {
                String receiverNumber = null;
                cursor.moveToFirst();
                boolean isLunar = false;

                for (int i = 0; i < cnt; i++)
                {
                    String pguid = cursor.getString(cursor.getColumnIndex("PGUID"));
                    int color = cursor.getInt(cursor.getColumnIndex("PColor"));
                    String guid = cursor.getString(cursor.getColumnIndex("GUIDKey"));
                    int level = cursor.getInt(cursor.getColumnIndex("Level"));
                    String title = cursor.getString(cursor.getColumnIndex("Title"));
                    // The title is cut to its first non-blank line, splitting on CR, LF and
                    // no-break space. A title that is all blank is kept whole.
                    String[] titles = title.split("[\r\n\u00A0]");
                    for (int j = 0; j < titles.length; j++)
                    {
                        String titleTemp = titles[j].trim();
                        if (titleTemp.length() > 0)
                        {
                            title = titleTemp;
                            break;
                        }
                    }
                    long startTime = cursor.getLong(cursor.getColumnIndex("StartDate"));
                    long endTime = cursor.getLong(cursor.getColumnIndex("EndDate"));
                    // lunar
                    if (cursor.getInt(cursor.getColumnIndex("Lunar")) != 0)
                        isLunar = true;
                    else
                        isLunar = false;
                    int settime = cursor.getInt(cursor.getColumnIndex("SetTime"));
                    int status = cursor.getInt(cursor.getColumnIndex("Status"));
                    int category = cursor.getInt(cursor.getColumnIndex("Category"));

                    String mapAddress = cursor.getString(cursor.getColumnIndex("MapAddress"));

                    // The shown time text comes from CalculUtils.getDateStr, using the plan's
                    // start, end, timed flag and lunar flag.
                    String date = CalculUtils.getDateStr(context, startTime, endTime, settime, isLunar);

                    if (category == 1) {
                        m_ArrayTableList_Item.add(new AlvoVioListItem(guid, null, date, title, category, level, settime, status, startTime, endTime,
                                false, pguid, receiverNumber, 1, isLunar, mapAddress, color));
                    }
                    cursor.moveToNext();
                }
            }

            cursor.close();

            // The adapter is created once and refilled afterwards; the adapter and both listeners
            // are set on the ListView again on every call.
            if (m_TableMultiAdapter != null)
                m_TableMultiAdapter.setArrayListItem(m_ArrayTableList_Item, false, 1);
            else
                m_TableMultiAdapter = new AlvoVioMultiAdapter(context, R.layout.table_list_item, m_ArrayTableList_Item, false, 1, null, true);

            m_Table_Bottom_ListView.setAdapter(m_TableMultiAdapter);
            m_Table_Bottom_ListView.setOnItemClickListener(OnItemClickListner);
            m_Table_Bottom_ListView.setOnItemLongClickListener(OnItemlongClicklistner);
        }

        // The area is shown only when at least one row was added.
        if (m_ArrayTableList_Item.size() > 0)
            m_Table_Bottom_layout.setVisibility(View.VISIBLE);
        else
            m_Table_Bottom_layout.setVisibility(View.GONE);
    }

    /**
     * Returns null until setData has run with type 1.
     */
    public View getView()
    {
        return viewResult;
    }

    /**
     * Empties the list data and the adapter, then drops both references.
     */
    public void destroyItem()
    {
        if (m_ArrayTableList_Item != null)
        {
            m_ArrayTableList_Item.clear();
            m_ArrayTableList_Item = null;
        }

        if (m_TableMultiAdapter != null)
        {
            m_TableMultiAdapter.clear();
            m_TableMultiAdapter = null;
        }
    }

    /**
     * Shared by the date header and the anniversary line. A press greys the view; a release clears
     * it, plays a click and notifies the handler (7 for the date, 2 with the split anniversary
     * lines); a cancel only clears it. Nothing happens in select mode, and the anniversary line
     * reacts only when it has text. Returning true keeps the rest of the gesture on this view.
     */
    private View.OnTouchListener TouchListener = new View.OnTouchListener()
    {
        @SuppressWarnings("deprecation")
        public boolean onTouch(View view, MotionEvent event)
        {
            switch (event.getAction())
            {
            case MotionEvent.ACTION_DOWN:
                switch (view.getId())
                {
                case R.id.date_text_layout:
                    if (!CalculUtils.isSelectMode)
                        view.setBackgroundColor(0xFFCCCACA);
                    break;
                case R.id.anniversary_layout:
                    if (!CalculUtils.isSelectMode && m_anniversaryStr != null && m_anniversaryStr.length() > 0)
                        view.setBackgroundColor(0xFFCCCACA);
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
                switch (view.getId())
                {
                case R.id.date_text_layout:
                    if (!CalculUtils.isSelectMode)
                    {
                        view.setBackgroundColor(0x00FFFFFF);
                        view.playSoundEffect(SoundEffectConstants.CLICK);
                        mHandler.sendEmptyMessage(7);
                    }
                    break;
                case R.id.anniversary_layout:
                    if (!CalculUtils.isSelectMode && m_anniversaryStr != null && m_anniversaryStr.length() > 0)
                    {
                        view.setBackgroundColor(0x00FFFFFF);
                        view.playSoundEffect(SoundEffectConstants.CLICK);

                        // delimiter \u222e
                        String[] dialogStr = m_anniversaryStr.split("\u222e ");

                        Message msg = mHandler.obtainMessage(2, dialogStr);
                        mHandler.sendMessage(msg);
                    }
                    break;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                view.setBackgroundColor(0x00FFFFFF);
                break;
            }

            return true;
        }
    };

    /**
     * Tapping an hour label makes that hour the focus hour, unless a drag is in progress.
     */
    private View.OnClickListener FocusClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            if ((!CalculUtils.DragAndDropMode)&&(!m_TableFocusLongClick))
            {
                // The tag holds the hour index as text, set when the rows were built.
                int index = Integer.parseInt(view.getTag().toString());

                CalculUtils.getCALENDAR_FOCUS().set(Calendar.HOUR_OF_DAY,index);
                setFocus();
            }
        }
    };

    /**
     * Acts only on release over an hour row; returning true claims the whole gesture for the row.
     */
    private View.OnTouchListener FocusTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            switch (event.getAction())
            {
            case MotionEvent.ACTION_UP:
                if ((!CalculUtils.DragAndDropMode)&&(!m_TableFocusLongClick))
                {
                    view.playSoundEffect(SoundEffectConstants.CLICK);
                    int index = Integer.parseInt(view.getTag().toString());

                    CalculUtils.getCALENDAR_FOCUS().set(Calendar.HOUR_OF_DAY,index);
                    setFocus();
                }
                break;
            }
            return true;
        }
    };

    /**
     * Tapping a box opens its plan in the viewer through handler message 38. Returning false hands
     * every event on to the view's own handling, which is what lets the long press below fire.
     */
    private View.OnTouchListener ItemTouchListener = new View.OnTouchListener()
    {
        public boolean onTouch(View view, MotionEvent event)
        {
            int position = (Integer) view.getTag();
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                // Outside drag mode the press point is recorded so a later drag keeps the same
                // grab offset.
                if (!CalculUtils.DragAndDropMode)
                    firstTouchPosY = (int) event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                if (!CalculUtils.DragAndDropMode)
                {
                    // Skipped for the release that ends a long press refused for a multi-day plan.
                    if (!ismanydays)
                    {
                        view.playSoundEffect(SoundEffectConstants.CLICK);

                        Intent intent = new Intent(context, ViewerActivity.class);
                        intent.putExtra("STARTMODE", 1);
                        intent.putExtra("PGUID", m_plan_DB[position].pGuId);
                        intent.putExtra("GUID", m_plan_DB[position].GuId);
                        intent.putExtra("TITLE", context.getString(R.string.st_plan_view));
                        intent.putExtra("TYPE", 1);
                        // The viewer gets a one-day window: the day's midnight and the same time
                        // one DATE later.
                        intent.putExtra("START_TIME", m_plan_DB[position].StartTime);
                        Calendar tempcal = Calendar.getInstance();
                        tempcal.setTimeInMillis(m_plan_DB[position].StartTime);
                        tempcal.add(Calendar.DATE, 1);
                        intent.putExtra("END_TIME", tempcal.getTimeInMillis());
                        intent.putExtra("SORT", mSort);
                        Message msg = mHandler.obtainMessage(38, intent);
                        mHandler.sendMessage(msg);
                    }
                }
                // Releasing the press that started a drag clears moveTouchZone, so moving again
                // needs a new press on the move handle.
                if (CalculUtils.DragAndDropMode)
                    moveTouchZone = false;
                ismanydays = false;
            }
            return false;
        }
    };

    /**
     * Starts dragging a box, but only for a plan that ends by the midnight after it starts; other
     * plans get a toast and drag mode is switched back off. For an allowed plan, the box is
     * blanked and the overlay is placed over the same spot at full width, with paddings that match
     * the box's top and bottom.
     */
    private View.OnLongClickListener ItemLongClickListener = new View.OnLongClickListener()
    {
        public boolean onLongClick(View view)
        {
            CalculUtils.DragAndDropMode = true;

            m_Table_adjust_time_position = (Integer) view.getTag();
            ismanydays = false;
            isonlymove = true;

            DBAdapter Dbadapter = new DBAdapter(context, DBAdapter.m_PlannerDB);
            Dbadapter.open();

            // The plan's row is read again by GUID to check how far its end reaches.
            Cursor cursor = Dbadapter.selectAllSimple("Activity", "GUIDKey= ? ", m_plan_DB[m_Table_adjust_time_position].GuId, null, null, "StartDate");

            if (cursor != null)
            {
                if (cursor.moveToFirst() == true)
                {
                    Calendar startcal = Calendar.getInstance();
                    Calendar endcal = (Calendar) startcal.clone();

                    startcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));
                    startcal.set(Calendar.SECOND, 0);
                    startcal.set(Calendar.MILLISECOND, 0);

                    // Midnight after the start: an end up to and including it counts as one day.
                    // Start 23:00 with end 00:00 the next day stays one day; end 00:30 counts as
                    // many days.
                    Calendar tCal = (Calendar) startcal.clone();
                    tCal.set(Calendar.HOUR_OF_DAY, 0);
                    tCal.set(Calendar.MINUTE, 0);
                    tCal.add(Calendar.DATE, 1);
                    
                    endcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("EndDate")));
                    endcal.set(Calendar.SECOND, 0);
                    endcal.set(Calendar.MILLISECOND, 0);

                    if (endcal.getTimeInMillis() <= tCal.getTimeInMillis())
                        ismanydays = false;
                    else
                        ismanydays = true;
                }
                cursor.close();
            }
            
            Dbadapter.close();

            if (ismanydays == false)
            {
                // The commit must use the box's GUID, not one left from an earlier list drag.
                islistlongclick = false;

                // The overlay spans the full grid width whatever the overlap columns; itemPosRight
                // is the few pixels left on the right after that width.
                int layout_width = screen.getWidth() - ((int) (40 * mDensity + 0.5f)) - 4;
                int layout_x = ((int) (40 * mDensity + 0.05f)) + 2;

                itemPosLeft = layout_x;
                itemPosRight = screen.getWidth() - layout_x - layout_width;

                m_Table_adjust_time_up_btn.setOnTouchListener(adjustTimeUpBtnTouchListener);
                m_Table_adjust_time_down_btn.setOnTouchListener(adjustTimeDownBtnTouchListener);

                ((TextView) view).setText("");
                view.setBackgroundDrawable(null);
                m_Table_adjust_time_layout.setVisibility(View.VISIBLE);
                m_Table_adjust_time_text.setWidth(screen.getWidth() - (itemPosLeft + itemPosRight));
                m_Table_adjust_time_text.setTextSize(10);
                m_Table_adjust_time_text.setTextColor(0x66000000);
                m_Table_adjust_time_text.setBackgroundResource(R.drawable.plan_day_box_select);

                m_Table_adjust_time_text.setText(m_plan_DB[m_Table_adjust_time_position].Title);

                // The overlay covers the whole 24-hour grid (1200dp), so its paddings are offsets
                // from the grid's top and bottom.
                scrollViewHeight = (int) (50 * mDensity * 24 + 0.5f);

                FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) m_Table_adjust_time_layout.getLayoutParams();
                params.height = scrollViewHeight;
                m_Table_adjust_time_layout.setLayoutParams(params);

                // Paddings are copied from the box position. With density 2 and a box at
                // 954–1046px, top is 954 and bottom is 2400 − 1046 = 1354.
                itemPosTop = view.getTop();
                itemPosBottom = scrollViewHeight - view.getBottom();
                itemHeight = view.getHeight();

                m_Table_adjust_time_layout.setPadding(itemPosLeft, itemPosTop, itemPosRight - 2, itemPosBottom);
                // The move handle records where it was grabbed and arms moving. Returning false
                // lets the touch carry on to the other handlers.
                m_Table_adjust_time_move_btn.setOnTouchListener(new View.OnTouchListener()
                {
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            firstTouchPosY = (int) event.getY();
                            moveTouchZone = true;
                        }
                        return false;
                    }
                });

                // Armed at once, so moves that reach the ScrollView listener during this same
                // press already drag the overlay.
                moveTouchZone = true;

                // A tap on the overlay commits the new times.
                m_Table_adjust_time_layout.setOnClickListener(adjustTimeClickListener);
            }
            else
            {
                // The drag flags are reset so nothing is left half in drag mode. ismanydays stays
                // set until the release that ends this press.
                CalculUtils.DragAndDropMode = false;
                ismanydays = true;
                isonlymove = true;
                Toast.makeText(context, context.getString(R.string.st_toast_cannot_dragndrop), Toast.LENGTH_SHORT).show();
            }

            return true;
        }
    };

    /**
     * Ends drag mode and writes the overlay position back to the plan, following the same steps as
     * saveonpause. The start comes from the top padding, the end from the stored duration unless a
     * resize happened, and then the boxes and list are redrawn and message 4 is posted.
     */
    private View.OnClickListener adjustTimeClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            CalculUtils.DragAndDropMode = false;
            DBAdapter Dbadapter = new DBAdapter(context, DBAdapter.m_PlannerDB);
            Dbadapter.open();

            // Same padding-to-slot conversion as in saveonpause: 25dp per slot, 48 slots per day.
            int startY = (int) (m_Table_adjust_time_layout.getPaddingTop() / mDensity) / 25;
            int endY = 48 - (int) (m_Table_adjust_time_layout.getPaddingBottom() / mDensity) / 25;

            String tempGuid;
            if (islistlongclick == true)
                tempGuid = listlongclick_guid;
            else
                tempGuid = m_plan_DB[m_Table_adjust_time_position].GuId;

            Calendar tempcal = (Calendar) cal.clone();

            tempcal.add(Calendar.DATE, -(tempcal.get(Calendar.DAY_OF_WEEK) - 1));

            Calendar.getInstance();

            ContentValues contentValues = new ContentValues();

            // The new start is the shown date at the start slot, with seconds and milliseconds
            // cleared.
            Calendar focuscal = (Calendar) cal.clone();

            focuscal.set(Calendar.SECOND, 0);
            focuscal.set(Calendar.MILLISECOND, 0);
            focuscal.set(Calendar.HOUR_OF_DAY, startY / 2);
            focuscal.set(Calendar.MINUTE, startY % 2 == 1 ? 30 : 0);

            contentValues.put("StartDate", focuscal.getTimeInMillis());

            Calendar endcal = (Calendar) focuscal.clone();

            if (CalculUtils.MODE_DAY == 1)
            {
                endcal.set(Calendar.YEAR, tempcal.get(Calendar.YEAR));
                endcal.set(Calendar.MONTH, tempcal.get(Calendar.MONTH));
                endcal.set(Calendar.DATE, tempcal.get(Calendar.DATE));
            }

            Cursor cursor = Dbadapter.selectActivity(tempGuid);

            if (cursor != null)
            {
                if (cursor.moveToFirst() == true)
                {
                    Calendar scal = (Calendar) cal.clone();
                    Calendar ecal = (Calendar) cal.clone();

                    scal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));
                    ecal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("EndDate")));
                    cursor.close();

                    int shour = scal.get(Calendar.HOUR_OF_DAY);
                    int sminute = scal.get(Calendar.MINUTE);
                    int ehour = ecal.get(Calendar.HOUR_OF_DAY);
                    int eminute = ecal.get(Calendar.MINUTE);

                    // An overnight end at exactly midnight is read as 24:00, so the duration stays
                    // positive.
                    if (scal.get(Calendar.DATE) != ecal.get(Calendar.DATE))
                    {
                        if ((ehour == 0) && (eminute == 0))
                            ehour = 24;
                    }

                    int gap = ((ehour * 60) + eminute) - ((shour * 60) + sminute);

                    // The duration is moved to the new start; an odd slot adds 30 minutes, and a
                    // lenient Calendar rolls any minute value of 60 or more into the next hour.
                    if (gap >= 60)
                        endcal.set(Calendar.HOUR_OF_DAY, startY / 2 + (gap / 60));
                    else
                        endcal.set(Calendar.HOUR_OF_DAY, startY / 2);

                    endcal.set(Calendar.MINUTE, startY % 2 == 1 ? (gap % 60) + 30 : (gap % 60));
                }

                // A resize drag takes the end from the bottom padding instead of from the
                // duration.
                if (isonlymove != true)
                {
                    endcal.set(Calendar.HOUR_OF_DAY, endY / 2);
                    endcal.set(Calendar.MINUTE, endY % 2 == 1 ? 30 : 0);
                }

                contentValues.put("EndDate", endcal.getTimeInMillis());
                contentValues.put("ModifyTime", System.currentTimeMillis());

                Dbadapter.update("Activity", contentValues, "GUIDKey= ? ", tempGuid);

                m_Table_adjust_time_position = -1;
                m_Table_adjust_time_layout.setVisibility(View.GONE);

                // Old boxes are removed before the redraw adds new ones.
                if (m_plan_DB != null)
                {
                    for (int i = 0; i < m_plan_DB.length; i++)
                    {
                        RelativeLayout RLayout = (RelativeLayout) viewResult.findViewById(R.id.table_day_rellayout);
                        RLayout.removeView(m_plan_box[i]);
                    }
                }

                setTableDay(Dbadapter);
                setTableDay_listlayout(Dbadapter);

                Dbadapter.close();

                isonlymove = true;

                FunctionUtils func = new FunctionUtils(context,null);
                func.WidgetUpdate();
                
                mHandler.sendEmptyMessage(4);
            }
            else
                Dbadapter.close();
           

        }
    };

    /**
     * Only in drag mode does it take over the ScrollView's touches. With no zone active it returns
     * false so normal scrolling goes on. autoScrollStep grows by one each move while the finger is past
     * an edge, so auto-scroll speeds up the longer it stays there.
     */
    private View.OnTouchListener scrollViewTouchListener = new View.OnTouchListener()
    {
        // Last raw finger Y inside the ScrollView.
        int posY = 0;
        int autoScrollStep = 0;

        public boolean onTouch(View v, MotionEvent event)
        {
            if (CalculUtils.DragAndDropMode)
            {
                switch (event.getAction())
                {
                case MotionEvent.ACTION_MOVE:

                    // pos is the overlay's top in grid pixels: scroll offset + finger Y − grab
                    // offset. Positions that would push the plan past either end of the grid are
                    // ignored, so it stops at 0:00 or 24:00.
                    if (moveTouchZone)
                    {
                        posY = (int) event.getY();
                        int pos = m_ScrollView.getScrollY() + posY - firstTouchPosY;

                        if ((pos >= 0) && ((pos <= (scrollViewHeight - itemHeight))))
                        {
                            itemPosTop = pos;
                            itemPosBottom = scrollViewHeight - (itemPosTop + itemHeight);
                            m_Table_adjust_time_layout.setPadding(itemPosLeft, itemPosTop, itemPosRight - 2, itemPosBottom);
                        }

                        // If the finger is above where it grabbed, the view scrolls up by that
                        // distance; if the plan's bottom is below the visible area, it scrolls
                        // down by a growing step.
                        if ((posY - firstTouchPosY) < 0)
                        {
                            m_ScrollView.smoothScrollBy(0, posY - firstTouchPosY);
                        }
                        else if ((posY + (itemHeight - firstTouchPosY)) > m_ScrollView.getMeasuredHeight())
                        {
                            autoScrollStep++;
                            m_ScrollView.smoothScrollBy(0, autoScrollStep);
                        }
                    }
                    else if (adjustSize_Up)
                    {
                        posY = (int) event.getY();
                        int pos = m_ScrollView.getScrollY() + posY;
                        // The new top follows the finger as long as at least 25dp − 6px of height
                        // remains above the bottom padding; at density 2 that minimum is 44px.
                        // Past that, the top is pinned at the minimum height, and negative
                        // positions are ignored.
                        if (pos >= 0 && (((int) (25 * mDensity)) - 6) <= scrollViewHeight - pos - m_Table_adjust_time_layout.getPaddingBottom())
                        {
                            itemPosTop = pos;
                            m_Table_adjust_time_layout.setPadding(itemPosLeft, itemPosTop, itemPosRight - 2, itemPosBottom);
                        }
                        else if (pos > 0)
                        {
                            itemPosTop = scrollViewHeight - m_Table_adjust_time_layout.getPaddingBottom() - (((int) (25 * mDensity)) - 6);
                            m_Table_adjust_time_layout.setPadding(itemPosLeft, itemPosTop, itemPosRight - 2, itemPosBottom);
                        }
                        // A finger above or below the visible area scrolls with a step that grows
                        // in that direction.
                        if (posY < 0)
                        {
                            autoScrollStep--;
                            m_ScrollView.smoothScrollBy(0, autoScrollStep);
                        }
                        else if (posY > m_ScrollView.getMeasuredHeight())
                        {
                            autoScrollStep++;
                            m_ScrollView.smoothScrollBy(0, autoScrollStep);
                        }
                        // Marks the drag as a resize, so the saved end comes from the bottom
                        // padding.
                        isonlymove = false;
                    }
                    else if (adjustSize_Down)
                    {
                        posY = (int) event.getY();
                        int pos = m_ScrollView.getScrollY() + posY;
                        // The bottom follows the finger down to the grid end, keeping the same
                        // minimum height below the top.
                        if (pos <= scrollViewHeight && (((int) (25 * mDensity)) - 6) <= pos - m_Table_adjust_time_layout.getPaddingTop())
                        {
                            itemPosBottom = scrollViewHeight - pos;
                            m_Table_adjust_time_layout.setPadding(itemPosLeft, itemPosTop, itemPosRight - 2, itemPosBottom);
                        }
                        else if (pos < scrollViewHeight)
                        {
                            itemPosBottom = scrollViewHeight - (m_Table_adjust_time_layout.getPaddingTop() + (((int) (25 * mDensity)) - 6));
                            m_Table_adjust_time_layout.setPadding(itemPosLeft, itemPosTop, itemPosRight - 2, itemPosBottom);
                        }
                        if (posY < 0)
                        {
                            autoScrollStep--;
                            m_ScrollView.smoothScrollBy(0, autoScrollStep);
                        }
                        else if (posY > m_ScrollView.getMeasuredHeight())
                        {
                            autoScrollStep++;
                            m_ScrollView.smoothScrollBy(0, autoScrollStep);
                        }
                        isonlymove = false;
                    }
                    else
                        return false;
                    break;
                case MotionEvent.ACTION_UP:
                    if (moveTouchZone)
                    {
                        // Snaps the moved plan to the nearer 25dp line: padding is the distance to
                        // the line above, paddingTemp the distance to the line below, and the 2px
                        // keeps the edge inside its slot. With density 2 and a top of 980, 490dp
                        // is 15dp past a line, so padding is 30 and paddingTemp 20; the top moves
                        // down to 1002, slot 20 (10:00).
                        int padding = ((int) (((int) (itemPosTop / mDensity)) % 25 * mDensity));
                        int paddingTemp = ((int) ((25 - (((int) (itemPosTop / mDensity)) % 25)) * mDensity));
                        if (padding < paddingTemp)
                        {
                            itemPosTop = itemPosTop - padding + 2;
                            itemPosBottom = itemPosBottom + padding - 2;
                        }
                        else if ((itemPosBottom - paddingTemp - 2) >= 0)
                        {
                            itemPosTop = itemPosTop + paddingTemp + 2;
                            itemPosBottom = itemPosBottom - paddingTemp - 2;
                        }
                        else
                        {
                            itemPosTop = itemPosTop - padding + 2;
                            itemPosBottom = itemPosBottom + padding - 2;
                        }
                        autoScrollStep = 0;
                        moveTouchZone = false;
                        m_Table_adjust_time_layout.setPadding(itemPosLeft, itemPosTop, itemPosRight - 2, itemPosBottom);
                    }
                    else if (adjustSize_Up)
                    {
                        // A resized top snaps up to the line at or above it, and itemHeight is
                        // recomputed so a later move keeps the new size.
                        int padding = ((int) (((int) (itemPosTop / mDensity)) % 25 * mDensity));
                        autoScrollStep = 0;
                        itemPosTop = itemPosTop - padding + 2;
                        m_Table_adjust_time_layout.setPadding(itemPosLeft, itemPosTop, itemPosRight - 2, itemPosBottom);
                        adjustSize_Up = false;
                        itemHeight = scrollViewHeight - itemPosTop - itemPosBottom;
                    }
                    else if (adjustSize_Down)
                    {
                        // A resized bottom has its padding cut by the remainder, so the end moves
                        // down to the next line. With density 2, a bottom of 1354px is 677dp, 2dp
                        // past a line, giving 1352 and end slot 21.
                        int padding = ((int) (((int) (itemPosBottom / mDensity)) % 25 * mDensity));
                        autoScrollStep = 0;
                        itemPosBottom = itemPosBottom - padding + 2;
                        m_Table_adjust_time_layout.setPadding(itemPosLeft, itemPosTop, itemPosRight - 2, itemPosBottom);
                        adjustSize_Down = false;
                        itemHeight = scrollViewHeight - itemPosTop - itemPosBottom;
                    }
                    break;
                }
                return true;
            }
            else
                return false;
        }
    };

    /**
     * Pressing the top handle makes the following drags move the plan's start. Returning false
     * lets the touch carry on.
     */
    private View.OnTouchListener adjustTimeUpBtnTouchListener = new View.OnTouchListener()
    {
        public boolean onTouch(View v, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                moveTouchZone = false;
                adjustSize_Up = true;
                adjustSize_Down = false;
            }
            return false;
        }
    };

    /**
     * Pressing the bottom handle makes the following drags move the plan's end. Returning false
     * lets the touch carry on.
     */
    private View.OnTouchListener adjustTimeDownBtnTouchListener = new View.OnTouchListener()
    {
        public boolean onTouch(View v, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                moveTouchZone = false;
                adjustSize_Up = false;
                adjustSize_Down = true;
            }
            return false;
        }
    };

    /**
     * Opens a list plan in the viewer with a window from the focus calendar's time to one day
     * later; a row without a GUID only refreshes the list. Ignored while a drag is in progress.
     */
    private AdapterView.OnItemClickListener OnItemClickListner = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (!CalculUtils.DragAndDropMode)
            {
                view.playSoundEffect(SoundEffectConstants.CLICK);
                if (m_TableMultiAdapter != null)
                {
                    if (m_TableMultiAdapter.getItem(position).getGuid() != null)
                    {
                        Intent intent = new Intent(context, ViewerActivity.class);
                        intent.putExtra("PGUID", m_TableMultiAdapter.getItem(position).getPGUID());
                        intent.putExtra("GUID", m_TableMultiAdapter.getItem(position).getGuid());
                        intent.putExtra("TITLE", context.getString(R.string.st_plan_view));
                        intent.putExtra("TYPE", 1);
                        intent.putExtra("START_TIME", CalculUtils.getCALENDAR_FOCUS().getTimeInMillis());
                        Calendar tempcal = Calendar.getInstance();
                        tempcal.setTimeInMillis(CalculUtils.getCALENDAR_FOCUS().getTimeInMillis());
                        tempcal.add(Calendar.DATE, 1);
                        intent.putExtra("END_TIME", tempcal.getTimeInMillis());
                        intent.putExtra("SORT", mSort);
                        Message msg = mHandler.obtainMessage(38, intent);
                        mHandler.sendMessage(msg);
                    }
                    else
                    {
                        m_TableMultiAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Set when a drag was started from the list; the commit then updates this GUID instead of a
     * box's.
     */
    private boolean islistlongclick = false;
    private String listlongclick_guid = null;

    /**
     * Turns an untimed list plan into a one-hour timed plan and starts dragging it. The plan is
     * placed near the bottom of the visible grid, snapped to a whole hour, saved at once with
     * SetTime 1 and removed from the list. Later moves and resizes are committed by tapping the
     * overlay.
     */
    private AdapterView.OnItemLongClickListener OnItemlongClicklistner = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
        {
            if (!CalculUtils.DragAndDropMode)
            {
                if (m_TableMultiAdapter != null)
                {
                    CalculUtils.DragAndDropMode = true;
                    islistlongclick = true;

                    listlongclick_guid = m_TableMultiAdapter.getItem(position).getGuid();

                    // Hides the list area when this was its only row.
                    if (m_ArrayTableList_Item.size() == 1)
                        m_Table_Bottom_layout.setVisibility(View.GONE);

                    int layout_width = (screen.getWidth() - ((int) (40 * mDensity))) / 1 - 4;
                    // One hour minus 4dp, matching the gap the grid leaves between boxes.
                    int layout_height = (int) ((50 - 4) * mDensity);

                    itemPosLeft = (int) (40 * mDensity) + 2;
                    itemPosRight = screen.getWidth() - itemPosLeft - layout_width;

                    m_Table_adjust_time_layout.setVisibility(View.VISIBLE);
                    m_Table_adjust_time_text.setWidth(layout_width);
                    m_Table_adjust_time_text.setBackgroundResource(R.drawable.plan_day_box_select);
                    m_Table_adjust_time_text.setTextSize(10);
                    m_Table_adjust_time_text.setTextColor(0x66000000);
                    m_Table_adjust_time_text.setText(m_TableMultiAdapter.getItem(position).getTitle());

                    scrollViewHeight = ((int) (50 * mDensity)) * 24;

                    FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) m_Table_adjust_time_layout.getLayoutParams();
                    params.height = scrollViewHeight;
                    m_Table_adjust_time_layout.setLayoutParams(params);

                    // The top starts at the visible bottom minus the box height and is then pushed
                    // 31dp lower. With density 2, scroll 600 and a visible height of 1000, that
                    // gives 1508 + 62 = 1570, and the bottom is 2400 − 1600 − 62 = 738.
                    itemPosTop = m_ScrollView.getScrollY() + m_ScrollView.getMeasuredHeight() - layout_height;
                    itemPosBottom = scrollViewHeight - (m_ScrollView.getScrollY() + m_ScrollView.getMeasuredHeight());
                    itemHeight = layout_height;
                    itemPosTop = itemPosTop + ((int) (31 * mDensity));
                    itemPosBottom = itemPosBottom - ((int) (31 * mDensity));

                    // If the box would reach past the grid end, it is pinned to the last hour.
                    if (itemPosTop + layout_height >= scrollViewHeight)
                    {
                        itemPosTop = scrollViewHeight - layout_height;
                        itemPosBottom = scrollViewHeight - (itemPosTop + layout_height);
                    }

                    // 타이틀의 위치를 50 단위로 내림
                    int padding = ((int) (((int) (itemPosTop / mDensity)) % 50 * mDensity));
                    // With the numbers above, 1570px is 785dp, 35dp past an hour line, so the top
                    // becomes 1502 and the bottom 806: start slot 30 (15:00), end slot 32 (16:00).
                    itemPosTop = itemPosTop - padding + 2;
                    itemPosBottom = itemPosBottom + padding - 2;

                    m_Table_adjust_time_layout.setPadding(itemPosLeft, itemPosTop, itemPosRight - 2, itemPosBottom);

                    int startY = (int) (m_Table_adjust_time_layout.getPaddingTop() / mDensity) / 25;
                    int endY = 48 - (int) (m_Table_adjust_time_layout.getPaddingBottom() / mDensity) / 25;

                    Calendar.getInstance();

                    ContentValues contentValues = new ContentValues();

                    Calendar caltemp = (Calendar) cal.clone();

                    caltemp.set(Calendar.SECOND, 0);
                    caltemp.set(Calendar.MILLISECOND, 0);
                    caltemp.set(Calendar.HOUR_OF_DAY, startY / 2);
                    caltemp.set(Calendar.MINUTE, startY % 2 == 1 ? 30 : 0);

                    // Saved right away, so the plan is timed even if the drag is never committed;
                    // SetTime 1 moves it from the list query to the grid query.
                    contentValues.put("StartDate", caltemp.getTimeInMillis());

                    caltemp.set(Calendar.HOUR_OF_DAY, endY / 2);
                    caltemp.set(Calendar.MINUTE, endY % 2 == 1 ? 30 : 0);

                    contentValues.put("EndDate", caltemp.getTimeInMillis());
                    contentValues.put("SetTime", 1);
                    contentValues.put("ModifyTime", System.currentTimeMillis());

                    DBAdapter Dbadapter = new DBAdapter(context, DBAdapter.m_PlannerDB);
                    Dbadapter.open();
                    Dbadapter.update("Activity", contentValues, "GUIDKey= ? ", listlongclick_guid);
                    Dbadapter.close();

                    FunctionUtils func = new FunctionUtils(context,null);
                    func.WidgetUpdate();

                    // The row leaves the adapter so the list matches the database.
                    m_TableMultiAdapter.remove(m_TableMultiAdapter.getItem(position));
                    m_TableMultiAdapter.notifyDataSetChanged();

                    // 위로 + 버튼 터치 시
                    m_Table_adjust_time_up_btn.setOnTouchListener(adjustTimeUpBtnTouchListener);
                    // 아래로 - 버튼
                    m_Table_adjust_time_down_btn.setOnTouchListener(adjustTimeDownBtnTouchListener);
                    // 중간 -
                    m_Table_adjust_time_move_btn.setOnTouchListener(new View.OnTouchListener()
                    {
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            if (event.getAction() == MotionEvent.ACTION_DOWN)
                            {
                                firstTouchPosY = (int) event.getY();
                                moveTouchZone = true;
                            }

                            return false;
                        }
                    });

                    m_Table_adjust_time_layout.setOnClickListener(adjustTimeClickListener);
                }
            }

            return true;
        }
    };

    /**
     * One drawn timed plan: ids and title for the viewer, Level for the box image, StartY and
     * Height in half-hour slots, and StartTime as the day's midnight.
     */
    private class plan_DB
    {
        String pGuId;
        String GuId;
        String Title;
        int Level;
        int StartY;
        int Height;
        long StartTime;
    }
}

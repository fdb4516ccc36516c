/*
 * Lets the user create or edit a plan, memo or memo-diary entry and writes it to the planner
 * database. onCreate reads the launch extras, initview finds the views, initListener attaches one
 * shared click listener and one shared touch listener, and initData fills the form from the
 * settings file or from the stored row. Each option has a small button in a scrolling bar and a
 * full section; opening one hides the other, and setVisibleOptionButtonArrow then decides whether
 * the bar's arrows show. A single entry is written by Save on the UI thread. A repeating entry is
 * written by SaveRepeat on a worker thread, which inserts one row per occurrence and then reaches
 * the UI thread through ResultHandler to close the progress dialog and finish. The title is rich
 * text that is round-tripped through Html with m_ImageGetter, which rebuilds m_image_filename as a
 * side effect, so callers reset that field to null before each rebuild.
 */
package com.AlvoVio.Register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.AlvoVio.Calendar.LunarDate;
import com.AlvoVio.CustomDialog.CustomDialog;
import com.AlvoVio.CustomPicker.CustomDatePickerDialog;
import com.AlvoVio.CustomPicker.CustomTimePickerDialog;
import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.G9Activity;
import com.AlvoVio.Map.MapOnWebview;
import com.AlvoVio.R;
import com.AlvoVio.Utils.AnniversaryInfo;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FunctionUtils;
import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * This activity edits an item's title, dates, alarm, repetition, status, level, attachments and
 * map location through show/hide option sections. It returns the outcome to its caller with
 * setResult.
 *
 * Screen for entering a new item. Its behaviour depends on the extras read in onCreate, mainly
 * TYPE, which decides the title hint and height and whether the options menu has an entry.
 *
 * This screen registers a plan, memo or memo diary entry. Its title field holds rich text with
 * inline images built from HTML.
 *
 * Screen for registering or editing one plan entry. m_startmode 0 inserts a new row, and any other
 * value updates the row keyed by m_Guid.
 *
 * Screen state for entering a plan or memo. The dialog, time-mode and logic-mode ids are blank
 * finals, set once per instance instead of being static constants.
 *
 * @Class Name : RegisterActivity.java
 * @Description : 일정 추가/수정 
 *
 */
public class RegisterActivity extends G9Activity {

	//dialog flags (assigned in the constructor)
	private final int LEVEL_DIALOG;
	/**
	 * onCreateDialog switches on literal numbers rather than on these fields, so each id here must
	 * keep the value of its case label there. For example QUIT_DIALOG is 9 and case 9 builds the
	 * cancel confirmation, and VOICEMEMO_VIDEOMEMO_SELECT_DIALOG is 15 and case 15 builds the
	 * voice-or-video choice. Changing a value here without changing its case would make showDialog
	 * fall through to the superclass default.
	 */
	private final int STATUS_DIALOG;
	private final int MEMO_CATEGORY_LIST_DIALOG;
	private final int PICK_PHOTO_DIALOG;
	private final int VOICEMEMO_DIALOG;
	private final int VOICEMEMOLIST_DIALOG;
	private final int PROGRESS_DIALOG;
	private final int QUIT_DIALOG;
	private final int START_DATE_PICKER_DIALOG;
	private final int END_DATE_PICKER_DIALOG;
	private final int MEMO_DIARY_DATE_PICKER_DIALOG;
	private final int START_TIME_PICKER_DIALOG;
	private final int END_TIME_PICKER_DIALOG;
	private final int VOICEMEMO_VIDEOMEMO_SELECT_DIALOG;
	private final int VIDEOMEMO_DIALOG;
	private final int VIDEOMEMOLIST_DIALOG;
	private final int REALSTART_DATE_PICKER_DIALOG;
	private final int REALEND_DATE_PICKER_DIALOG;
	private final int REALSTART_TIME_PICKER_DIALOG;
	private final int REALEND_TIME_PICKER_DIALOG;
	
	//time mode flag
	private final int TYPE_TIME_SETTING_NONE_MODE;
	/**
	 * These two are compared with m_startmode in the listeners, so they share their values with
	 * REGISTER_MODE and EDIT_MODE: 0 and 1. A test against TYPE_TIME_SETTING_NONE_MODE therefore
	 * means "registering a new entry", and a test against TYPE_TIME_SETTING_MODE means "editing an
	 * existing one".
	 */
	private final int TYPE_TIME_SETTING_MODE;
	
	//register activity logic flag
	private final int REGISTER_MODE;
	/**
	 * onCreate reads m_startmode from the STARTMODE extra with a default of 0, so a caller that
	 * sends nothing gets REGISTER_MODE. initData and Save take their else branches for any value
	 * other than REGISTER_MODE, which loads and updates the row keyed by m_Guid.
	 */
	private final int EDIT_MODE;
	
	private ImageView m_right_btn_img;
	private ImageView m_left_btn_img;
	private FrameLayout m_left_btn;
	private FrameLayout m_right_btn;
	private ImageView m_register_option_btn_left_arrow;
	private ImageView m_register_option_btn_right_arrow;
	/**
	 * Default display. Its width limits the map image width in drawImage and decides in
	 * setVisibleOptionButtonArrow whether the option bar needs scroll arrows.
	 */
	private Display	mScreen;
	private TextView m_top_title_text;

	private EditText mRegister_option_title_edittext;							// title content
	/**
	 * Filled by showMemoGroupListDialog as three parallel rows with one column per MemoGroup row:
	 * row 0 holds titles, row 1 GUID keys and row 2 memo types. Case 3 of onCreateDialog shows row
	 * 0 and reads all three rows at the chosen position.
	 */
	private String[][]  memoGroupList;
	private EditText mRegister_option_content_edittext;							// content(text-string)
	/**
	 * Title text taken right after the placeholder key has been inserted at the cursor; it is
	 * turned into HTML so the key can be swapped for an img tag.
	 */
	private Spanned  m_GetInputText;
	
	/**
	 * Radio group whose selection sets m_Category: plan gives 1, anniversary 3 and holiday 4.
	 */
	private RadioGroup m_RG_planType;
	// event day 
	private FrameLayout mRegister_option_date_layout;						// real select date
	private LinearLayout mRegister_option_activity_category_date_layout;	// Date(YYYY-MM-DD) ~ Date(YYYY-MM-DD) 
	private Button mRegister_option_startdate_btn;							// Date(YYYY-MM-DD) ~ 
	private Button mRegister_option_enddate_btn;							// ~ Date(YYYY-MM-DD)
	private Button mRegister_option_starttime_btn;		
	private Button mRegister_option_endtime_btn;
    /**
     * Planned start. The other calendar fields below are cloned from it, so they all begin at the
     * moment the activity is constructed.
     */
    private Calendar startcal = Calendar.getInstance(); 
    /**
     * Planned end. The start and end pickers keep the start from passing the end by copying one
     * onto the other, and Save and SaveRepeat move both to 23:59:59 when no time of day is set.
     */
    private Calendar endcal = (Calendar)startcal.clone();
	private CheckBox mRegister_option_checkbox_lunar;
	private CheckBox mRegister_option_checkbox_settime;
	
	// real event day
	private FrameLayout mRegister_option_realdate_layout;					// real event date
	private Button mRegister_option_realstartdate_btn;						// real event start date
	private Button mRegister_option_realenddate_btn;						// real event end date
	private Button mRegister_option_realstarttime_btn;		
	private Button mRegister_option_realendtime_btn;
	private Button mRegister_option_realstarttime_current_btn;				// time button mode (ccurrent time)
	private Button mRegister_option_realendtime_current_btn;
    private Calendar realstartcal = (Calendar)startcal.clone();
    private Calendar realendcal = (Calendar)startcal.clone();
	/**
	 * Whether the actual start and actual end have been chosen. settime blanks the matching
	 * buttons while a flag is false and shows the actual-date section when either is true. Save
	 * writes RStartDate or REndDate only when its flag is set, and the status rules there then
	 * override that.
	 */
	private boolean setrealstart,setrealend;
	/**
	 * From the STARTMODE extra: REGISTER_MODE inserts a new row with a fresh GUID in Save, and any
	 * other value loads and updates the row for m_Guid.
	 */
	private int     m_startmode;
	/**
	 * True when the planned dates are lunar. settime, the start and end pickers and setrepeattext
	 * format with it, switching it clears any repeat rule, and Save stores it as Lunar 1 or 0.
	 */
	private boolean m_islunar;
	
	private boolean m_isdefaultenddate;										// user setting default end date or not
	/**
	 * When true, SaveRepeat skips every occurrence that checkHoliday reports as a Sunday or as a
	 * date listed in mAnniversaryArrayList. It is read from the repetition screen's result.
	 */
	private boolean m_isholidayexclude;										// default value false;
	
	// alarm
	private LinearLayout mRegister_option_alarm_btn;						// alarm button
	private LinearLayout mRegister_option_alarm_layout;						// alarm layout
	private CheckBox mAlarm_item_checkbox_on_time;							// event alarm on time
	private CheckBox mAlarm_item_checkbox_1_hour;							// event alarm before 1 hour
	private CheckBox mAlarm_item_checkbox_1_day;							// event alarm before 1 day
	private CheckBox mAlarm_item_checkbox_2_day;							// event alarm before 2 day
	private CheckBox mAlarm_item_checkbox_1_week;							// event alarm before 1 week
	private CheckBox mAlarm_item_checkbox_5_min;							// event alarm before 5 minute
	private CheckBox mAlarm_item_checkbox_15_min;							// event alarm before 15 minute
	private CheckBox mAlarm_item_checkbox_30_min;							// event alarm before 30 minute
	private Button mRegister_option_alarm_delete_btn;						// delte button
	/**
	 * Bit set of the chosen alarms, built from m_AlarmInHexa. getAlarmhexa rebuilds it from the
	 * checkboxes and setAlarmhexa spreads it back onto them. For example "on time" plus "1 hour"
	 * gives 0x20 | 0x4 = 0x24.
	 */
	private int m_alarm;
	/**
	 * Only the array reference is final; its elements can still be written after construction.
     * Every entry is a single, distinct bit, so any set of them can be combined in one int without
     * overlap. The array order does not follow bit order: index 0 holds 0x20, and index 6 holds
     * 0x40.
     */
	private final int[] m_AlarmInHexa;
	
	// memo category
	private LinearLayout mRegister_option_level_btn;						// memo category button
	private FrameLayout mRegister_option_level_layout;						// memo category layout
	private String[] m_LevelSelectionStrs;									// memo category selection dialog (include memo category name)
	private TextView mRegister_option_level_text;							// memo category selected name
    /**
     * Selected index into m_LevelSelectionStrs; 100 means no level. Save and SaveRepeat force 100
     * whenever the level section is hidden, so a value picked and then removed is not saved.
     */
    private int m_level_index = 100;
	private Button mRegister_option_level_delete_btn;						// delte button
	private LinearLayout mRegister_option_memo_diary_date_layout;			// memo diary date layout
	private TextView mRegister_option_memo_diary_date;						// memo diary date (yyyy-MM-dd)
    /**
     * Date of a memo-diary entry. Save writes it as StartDate when m_isMemoDiary is set, and only
     * its year, month and day are changed by the memo-diary picker.
     */
    private Calendar memoDiarycal = (Calendar)startcal.clone();
	
	// status option
	private LinearLayout mRegister_option_status_btn;						// status button
	private FrameLayout mRegister_option_status_layout;						// status layout
	private String[] m_StatusSelectionStrs;									// statu selection dialog (include memo category name)
	private TextView mRegister_option_status_text;							// status selected name
    /**
     * Selected index into m_StatusSelectionStrs, with 100 for none. Statuses 2 and 3 drive the
     * actual start and end: the status dialog stamps them with the current time, and Save and
     * SaveRepeat choose which actual-date columns to keep from this value.
     */
    private int m_status_index = 100;
	private Button mRegister_option_status_delete_btn;						// delte button

	// repeat option
	private LinearLayout mRegister_option_repeat_btn;						// repeat button
	private FrameLayout mRegister_option_repeat_layout;						// repeat layout
	private TextView mRegister_option_repeat_text;							// repeat text
	private Button mRegister_option_repeat_delete_btn;						// delete button
	/**
	 * Taken from the TYPE extra. A value of 1 or 2 selects the plan layout with dates, alarm and
	 * repeat; any other value selects the memo layout. The conversion button sets it to 1, and
	 * picking a memo category sets it to 0.
	 */
	private int m_type;														// event repeat option index
    /**
     * Starts at -1. The repetition screen's result sets it, and the save button compares it with
     * REPEAT_MODE_NONE to choose between a single Save and the SaveRepeat series.
     */
    private int m_repeat = -1;
    /**
     * Step between occurrences in units of the repeat type. With a weekly rule, for example, 2
     * makes SaveRepeat advance 2 * 7 = 14 days each time.
     */
    private int m_repeat_time = 1;
	/**
	 * Weekday bit set with Sunday as 0x40 down to Saturday as 0x01, as decoded in setrepeattext
	 * and in the weekly branch of SaveRepeat.
	 */
	private int m_repeat_dayofweek;
	/**
	 * Last moment, in epoch milliseconds, for generated occurrences; each SaveRepeat loop stops
	 * once its next date passes it.
	 */
	private long m_repeat_enddate;
    /**
     * Zero-based month for yearly repeats, the same numbering as Calendar.MONTH; -1 when not set.
     */
    private long m_repeat_month = -1;
	/**
	 * Rule for monthly and yearly repeats: 0 repeats on the same day of the month, 1 on the same
	 * nth weekday, and any other value on the last day of the month.
	 */
	private int m_isweekfixselect;
	/**
	 * Readable description of the repeat rule, shown in the repeat section and stored as
	 * RepeatType by SaveRepeat.
	 */
	private String m_repeat_text;
	 
	// voice memo
	private LinearLayout mRegister_option_voicememo_btn;					// voice memo button
	private LinearLayout mRegister_option_voicememo_layout;					// memo voice memo leyout
	/**
	 * Items for the voice or video memo menu: two entries, or three when a memo name is already
	 * shown, the third being play. Dialog 15 fills it just before rebuilding dialog 5 or 16.
	 */
	private String[] m_VoicememoSelectionStrs;								// voice memo selection dialog
	/**
	 * File names that getMemoList reads from the voice or video memo folder; dialogs 6 and 17 list
	 * them and build the memo URI from the chosen one.
	 */
	private String[] m_VoicememoListStrs;									// voice memo file name list
	private TextView mRegister_option_voicememo_text;						// voice memo 
	private Button mRegister_option_voicememo_delete_btn;					// Delte button
	private Uri mVoicememoUri;
	
	// photo image binary and url path
	private LinearLayout mRegister_option_photo_btn;						// photo button
	private LinearLayout mRegister_option_map_btn;							// map button
	private LinearLayout mRegister_option_content_btn;						// content button
	private Button mRegister_option_content_delete_btn;						// content delete button
	private FrameLayout mRegister_option_content_edittext_layout;			// content edit text layout

	// map search
	private FrameLayout mRegister_option_map_layout;						// map search layout
	private Button mRegister_option_map_search_btn;							// map search button
	private EditText mRegister_option_map_edittext;
	private Button mRegister_option_map_layout_delete_btn;
	private ImageView mRegister_option_map_img;								// map image view
	private ImageView mRegister_option_map_delete_btn;						// map image delete button
	/**
	 * Map image file name as returned by the map screen (or read from the row), and its full path
	 * under CalculUtils.IMAGE_PATH; both are null when no map image is attached.
	 */
	private String mMapImagePath;
	private String mMapImageName;
	
	// conversion
	private LinearLayout mRegister_option_conversion_btn;
	/**
	 * Set when a memo is turned into a plan; the save result then carries ITEM_CONVERSION_MODE
	 * instead of the category-change extras.
	 */
	private boolean m_ConversionMode;		
	
	// category button
	private LinearLayout mRegister_option_btn_layout;

	// delete button
	private LinearLayout mRegister_option_date_btn;
	private Button mRegister_option_date_delete_btn;

	/**
	 * File the camera is asked to write to; it must still be set when the RESULT_GET_CAMERA_PHOTO
	 * result arrives.
	 */
	private Uri mImageCaptureUri;
	
    /**
     * Category column value. This file writes 0 for a memo, 1 for a plan, 2 for a memo diary, 3
     * for an anniversary and 4 for a holiday, and reads 4, 5 and 6 back as holiday.
     */
    private int m_Category = 1;
	/**
	 * GUIDKey of the row being edited, from the GUID extra. In register mode Save replaces it with
	 * the new row's UUID.
	 */
	private String m_Guid;
	/**
	 * Semicolon-joined names of the images in the title, such as "a.jpg;b.jpg". m_ImageGetter
	 * appends to it on every fromHtml pass, so callers set it to null first, or names from an
	 * earlier pass would stay in front.
	 */
	private String m_image_filename;
	/**
	 * PGUID of the group the entry belongs to, or null. When a repeating entry is saved with no
	 * group, RegisterSimple is asked for one first.
	 */
	private String m_GroupGUID;
    /**
     * Last item picked in the voice or video memo menu; the memo delete button sets it back to 4.
     */
    private int m_voicememo_index = 4;
	/**
	 * Memo type of the selected memo category; setItemByCategory treats 1 as a memo diary.
	 */
	private int    m_memotype;
	private String m_Title;
	/**
	 * Name of the last attached photo; for camera shots mImagePhotoUriPath holds the folder part
	 * of its path. The empty-title checks count either as content.
	 */
	private String  mPhotoFileName;
	private String  mImagePhotoUriPath;
    /**
     * Folder under external storage where camera photos are written, joined to the storage root in
     * dialog 4.
     */
    private String AttachFileSavePath = "/AlvoVio/Images/";
	/**
	 * From the RELATION extra. Saving then writes the form as a new row and sets PGUID on the
	 * original row, creating a group with setPGuid when none exists yet.
	 */
	private boolean m_isRelation;
	/**
	 * Plain-text title of the original entry, cut to 100 characters; setPGuid uses it as the new
	 * group's Title.
	 */
	private String mRelationGroupTitle;
	private boolean  m_isMemoDiary;				// memo관련 텝인가
	/**
	 * Stored Title_html with its image paths rewritten to CalculUtils.IMAGE_PATH before it is
	 * decoded into the title field.
	 */
	private String   m_previous_title;
	/**
	 * Holidays of one year, read by checkHoliday. SaveRepeat replaces it whenever an occurrence
	 * moves into a different year.
	 */
	private ArrayList<AnniversaryInfo> mAnniversaryArrayList;
	/**
	 * Set when the user moves a memo into another category; the save result then carries
	 * CHANGE_MEMO_CATEGORY, m_memo_focus_position and m_memotype.
	 */
	private boolean  m_ChangeMemoCategory;
	private int      m_memo_focus_position;
	/**
	 * Display density used to turn dp into pixels; 60 dp per option button, for example, is 120 px
	 * at density 2.
	 */
	private float    mDensity;
    /**
     * Created with the activity, so it belongs to the thread that constructs it. SaveRepeat posts
     * to it from its worker thread so that dismissing the dialog and finishing run on that thread.
     */
    ResultHandler mHandler = new ResultHandler(this);
	
	private Html.ImageGetter m_ImageGetter;
	private View.OnClickListener OptionButtonClicklistner;
	private View.OnTouchListener OptionItemLayoutTouchListener;

    /**
     * Assigns the blank-final ids and alarm bits and builds the three callbacks that the views
     * share. Nothing touches a view here, because the views are only found in initview after
     * setContentView.
     */
    public RegisterActivity()
    {
        // the ids and alarm bits are blank finals: assigned here, once per instance
        LEVEL_DIALOG = 1;
        STATUS_DIALOG = 2;
        MEMO_CATEGORY_LIST_DIALOG = 3;
        PICK_PHOTO_DIALOG = 4;
        VOICEMEMO_DIALOG = 5;
        VOICEMEMOLIST_DIALOG = 6;
        PROGRESS_DIALOG = 8;
        QUIT_DIALOG = 9;
        START_DATE_PICKER_DIALOG = 10;
        END_DATE_PICKER_DIALOG = 11;
        MEMO_DIARY_DATE_PICKER_DIALOG = 12;
        START_TIME_PICKER_DIALOG = 13;
        END_TIME_PICKER_DIALOG = 14;
        VOICEMEMO_VIDEOMEMO_SELECT_DIALOG = 15;
        VIDEOMEMO_DIALOG = 16;
        VIDEOMEMOLIST_DIALOG = 17;
        REALSTART_DATE_PICKER_DIALOG = 18;
        REALEND_DATE_PICKER_DIALOG = 19;
        REALSTART_TIME_PICKER_DIALOG = 20;
        REALEND_TIME_PICKER_DIALOG = 21;
        TYPE_TIME_SETTING_NONE_MODE = 0;
        TYPE_TIME_SETTING_MODE = 1;
        REGISTER_MODE = 0;
        EDIT_MODE = 1;
        // Index order matches getAlarmhexa and setAlarmhexa: on time, 15 min, 30 min, 1 hour, 1
        // day, 1 week, 5 min, 2 days.
        m_AlarmInHexa = new int[] {0x20,0x10,0x8,0x4,0x2,0x1,0x40,0x80};
        // Collects the attached image file names while decoding the images for the title text
        m_ImageGetter = new Html.ImageGetter() 
        {
            @Override
            public Drawable getDrawable(String source) 
            {
                // A null or empty source gives no drawable and adds no name to m_image_filename.
                if(source != null && source.length() > 0)
                {
                    Drawable drawable = null;
                    
                    // Removes the image folder from the path to keep only the file name; for
                    // example CalculUtils.IMAGE_PATH + "a.jpg" gives "a.jpg". The name is recorded
                    // before decoding, so it is kept even if the decode below fails.
                    String fileName = source.replaceAll(CalculUtils.IMAGE_PATH, "");
                    
                    // Joins names with ';'. After a first image the field is "a.jpg", and a second
                    // image makes it "a.jpg;b.jpg".
                    if(m_image_filename != null)
                    {
                        m_image_filename = m_image_filename.concat(";"+fileName);
                    }
                    else
                    {
                        m_image_filename = fileName;
                    }
                    
                    // May return null; then the getter returns null and no bitmap is wrapped.
                    Bitmap bitmap = FunctionUtils.SafeDecodeBitmapFile(source);

                    if(bitmap != null)
                    {
                        drawable = new BitmapDrawable(getResources(), bitmap);
                        
                        // Bounds at the decoded size, so the image is drawn at its own pixel size
                        // inside the text.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        
                        return drawable;
                    }
                }
                return null;
            }
        };
        
        // Handles every option button, every delete button, the two current-time buttons and both
        // title-bar buttons. After the switch it hides the whole option bar when none of its ten
        // buttons is visible and refreshes the arrows; only the back button returns early and
        // skips that.
        OptionButtonClicklistner = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hides the keyboard for every button except the content button, which shows it
                // instead.
                if(v.getId() != R.id.register_option_content_btn_layout)
                {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    
                    imm.hideSoftInputFromWindow(mRegister_option_title_edittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    imm.hideSoftInputFromWindow(mRegister_option_content_edittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                
                switch (v.getId())
                {
                    // Opening the date section. Plan types also bring back the status, level,
                    // alarm and repeat buttons and the date range row. The start is then rounded
                    // to the next half hour and the end set one hour later, replacing any earlier
                    // choice.
                    case R.id.register_option_date_btn_layout:
                        
                        mRegister_option_date_layout.setVisibility(View.VISIBLE);
                        mRegister_option_date_layout.requestFocus();
                        
                        mRegister_option_date_btn.setVisibility(Button.GONE);
                        
                        if(m_type == 1 || m_type == 2)
                        {
                            mRegister_option_status_btn.setVisibility(Button.VISIBLE);
                            mRegister_option_level_btn.setVisibility(Button.VISIBLE);
                            mRegister_option_alarm_btn.setVisibility(Button.VISIBLE);
                            mRegister_option_repeat_btn.setVisibility(Button.VISIBLE);
                            mRegister_option_activity_category_date_layout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            mRegister_option_activity_category_date_layout.setVisibility(View.GONE);
                        }
                        
                        startcal = Calendar.getInstance();

                        startcal.set(Calendar.SECOND, 0);
                        startcal.set(Calendar.MILLISECOND, 0);
                        
                        // Rounding to the next half hour: 10:45 becomes 11:00, 10:20 and 10:00
                        // become 10:30, and 10:30 stays 10:30. Seconds and milliseconds were
                        // zeroed above, so the result is an exact slot.
                        if(startcal.get(Calendar.MINUTE) > 30)
                        {
                            startcal.add(Calendar.HOUR, 1);
                            startcal.set(Calendar.MINUTE, 0);
                        }
                        else
                        {
                            startcal.set(Calendar.MINUTE, 30);
                        }
                        
                        // End is the start plus one hour, for example 11:00 to 12:00.
                        endcal.setTimeInMillis(startcal.getTimeInMillis());
                        endcal.add(Calendar.HOUR, 1);
                        
                        settime();
                    break;
                    
                    case R.id.register_option_status_btn_layout:
                        showDialog(STATUS_DIALOG);
                    break;
                    
                    case R.id.register_option_level_btn_layout:
                        showDialog(LEVEL_DIALOG);
                    break;
                    
                    // Turning on the alarm also turns on the time of day, because getAlarmhexa
                    // returns 0 while the time box is unchecked. Start and end are re-rounded only
                    // when the time was off. All alarm bits are cleared, so the section opens with
                    // nothing checked.
                    case R.id.register_option_alarm_btn_layout:
                        mRegister_option_starttime_btn.setVisibility(Button.VISIBLE);
                        mRegister_option_endtime_btn.setVisibility(Button.VISIBLE);
                        
                        if(!mRegister_option_checkbox_settime.isChecked())
                        {
                            mRegister_option_checkbox_settime.setChecked(true);
                            
                            startcal = Calendar.getInstance();

                            startcal.set(Calendar.SECOND, 0);
                            startcal.set(Calendar.MILLISECOND, 0);
                            
                            if(startcal.get(Calendar.MINUTE) > 30)
                            {
                                startcal.add(Calendar.HOUR, 1);
                                startcal.set(Calendar.MINUTE, 0);
                            }
                            else
                            {
                                startcal.set(Calendar.MINUTE, 30);
                            }
                            
                            endcal.setTimeInMillis(startcal.getTimeInMillis());
                            endcal.add(Calendar.HOUR, 1);
                            
                            settime();
                        }
                        m_alarm = 0;
                        setAlarmhexa();
                        mRegister_option_alarm_layout.setVisibility(View.VISIBLE);
                        mRegister_option_alarm_btn.setVisibility(Button.GONE);
                    break;
                    
                    // The checkboxes are cleared too, because getAlarmhexa reads them whether or
                    // not the section is visible; without setAlarmhexa a hidden section would
                    // still save its old alarms.
                    case R.id.register_option_alarm_delete_btn:
                        m_alarm = 0;
                        setAlarmhexa();
                        mRegister_option_alarm_layout.setVisibility(View.GONE);
                        mRegister_option_alarm_btn.setVisibility(Button.VISIBLE);
                    break;
                    
                    // Opens the repetition screen with only the lunar flag and start date. The
                    // repeat section's touch handler also sends the current rule so the screen can
                    // show it.
                    case R.id.register_option_repeat_btn_layout:
                    {
                        Intent intent = new Intent(RegisterActivity.this, RepetitionActivity.class);
                        
                        intent.putExtra("LUNAR", m_islunar);
                        intent.putExtra("YEAR", startcal.get(Calendar.YEAR));
                        intent.putExtra("MONTH", startcal.get(Calendar.MONTH));
                        intent.putExtra("DATE", startcal.get(Calendar.DATE));

                        // RESULT_GET_REPEAT identifies the repetition screen's result. The repeat
                        // section touch handler uses the same code.
                        startActivityForResult(intent, RESULT_GET_REPEAT);
                        overridePendingTransition(R.anim.translate_up, R.anim.none);
                    }
                    break;
                    
                    // Hides the section only; m_repeat and the other repeat fields keep their
                    // values.
                    case R.id.register_option_repeat_delete_btn:
                        mRegister_option_repeat_layout.setVisibility(View.GONE);
                        mRegister_option_repeat_btn.setVisibility(Button.VISIBLE);
                    break;

                    
                    case R.id.register_option_photo_btn_layout:

                        showDialog(PICK_PHOTO_DIALOG);
                        
                    break;
                    
                    case R.id.register_option_map_btn_layout:

                        mRegister_option_map_layout.setVisibility(View.VISIBLE);

                        mRegister_option_map_edittext.requestFocus();

                        mRegister_option_map_btn.setVisibility(Button.GONE);
                        
                    break;
                    
                    // Removes the map. The image file is deleted only while registering
                    // (TYPE_TIME_SETTING_NONE_MODE equals REGISTER_MODE, 0), so an entry being
                    // edited keeps its file on disk. The address text is cleared in every case.
                    case R.id.register_option_map_layout_delete_btn:
                        mRegister_option_map_layout.setVisibility(View.GONE);
                        mRegister_option_map_btn.setVisibility(Button.VISIBLE);
                        mRegister_option_map_edittext.setText("");
                        
                        if(mMapImagePath != null)
                        {
                            if(m_startmode == TYPE_TIME_SETTING_NONE_MODE)
                            {
                                File file = new File(mMapImagePath);
                                
                                if(file.exists())
                                {
                                    file.delete();
                                    
                                    // Broadcasts ACTION_MEDIA_MOUNTED for external storage so the
                                    // media index notices the deleted file.
                                    Intent _intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                                    sendBroadcast(_intent);
                                }
                            }
                            
                            mMapImagePath = null;
                            mMapImageName = null;
                            
                            // The bitmap is recycled and the ImageView is cleared right after, so
                            // nothing draws the recycled bitmap.
                            if(mRegister_option_map_img.getDrawable() != null)
                                ((BitmapDrawable)mRegister_option_map_img.getDrawable()).getBitmap().recycle();
                            mRegister_option_map_img.setImageBitmap(null);
                            
                            mRegister_option_map_img.setVisibility(View.GONE);
                            mRegister_option_map_delete_btn.setVisibility(View.GONE);
                        }
                    break;
                    
                    
                    // Opens the content section with empty text and the keyboard shown on it.
                    case R.id.register_option_content_btn_layout:
                    {
                        mRegister_option_content_edittext_layout.setVisibility(View.VISIBLE);

                        mRegister_option_content_btn.setVisibility(Button.GONE);
                        
                        mRegister_option_content_edittext.setText("");
                        mRegister_option_content_edittext.requestFocus();
                        
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        
                        imm.showSoftInput(mRegister_option_content_edittext, 0);
                    }
                    break;
                    
                    case R.id.register_option_content_delete_btn:
                        mRegister_option_content_edittext_layout.setVisibility(View.GONE);
                        mRegister_option_content_btn.setVisibility(Button.VISIBLE);
                    break;             
                 
                    // For plan types the date cannot simply be removed: the button opens the memo
                    // category list instead, and picking a category turns the entry into a memo.
                    // For memos it hides the date section and every section that depends on a
                    // date.
                    case R.id.register_option_date_delete_btn:  
                        if(m_type == 1 || m_type == 2)
                        {
                            showMemoGroupListDialog();
                        }
                        else
                        {
                            mRegister_option_date_layout.setVisibility(View.GONE);
                            mRegister_option_date_btn.setVisibility(Button.VISIBLE);
                            
                            mRegister_option_realdate_layout.setVisibility(View.GONE);
                            mRegister_option_status_layout.setVisibility(View.GONE);
                            mRegister_option_level_layout.setVisibility(View.GONE);
                            mRegister_option_alarm_layout.setVisibility(View.GONE);
                            mRegister_option_repeat_layout.setVisibility(View.GONE);
                            
                            mRegister_option_alarm_btn.setVisibility(View.GONE);
                            mRegister_option_repeat_btn.setVisibility(View.GONE);
                        }
                    break;
                    
                    // 100 marks "no level"; Save also forces 100 whenever this section is hidden.
                    case R.id.register_option_level_delete_btn:
                        mRegister_option_level_layout.setVisibility(View.GONE);
                        mRegister_option_level_btn.setVisibility(View.VISIBLE);
                        m_level_index = 100;
                    break;
                    
                    // Removing the status also hides the actual-date section and resets both
                    // actual dates to now.
                    case R.id.register_option_status_delete_btn:
                        mRegister_option_status_layout.setVisibility(View.GONE);
                        mRegister_option_status_btn.setVisibility(View.VISIBLE);
                        m_status_index = 100;
                        
                        mRegister_option_realdate_layout.setVisibility(View.GONE);
                        
                        realstartcal.setTimeInMillis(System.currentTimeMillis());
                        realendcal.setTimeInMillis(System.currentTimeMillis());
                    break;
                    
                    // Sets the actual start to now; settime then fills the buttons and shows the
                    // actual-date section.
                    case R.id.register_option_realstarttime_current_btn:
                        setrealstart = true;
                        realstartcal.setTimeInMillis(System.currentTimeMillis());
                        settime();
                    break;
                    
                    case R.id.register_option_realendtime_current_btn:
                        setrealend = true;
                        realendcal.setTimeInMillis(System.currentTimeMillis());
                        settime();
                    break;
                    
                    case R.id.register_option_voicememo_btn_layout:
                        showDialog(VOICEMEMO_VIDEOMEMO_SELECT_DIALOG);
                    break;
                    
                    case R.id.register_option_voicememo_delete_btn:
                        mRegister_option_voicememo_layout.setVisibility(View.GONE);
                        mRegister_option_voicememo_btn.setVisibility(View.VISIBLE);
                        mRegister_option_voicememo_text.setText("");
                        mVoicememoUri = null;
                        m_voicememo_index = 4;
                    break;
                    
                    // Memo to plan: sets m_type to 1 and lays the screen out again through
                    // setItemByCategory, which also clears m_GroupGUID and sets the plan category.
                    case R.id.register_option_conversion_btn_layout:
                        
                        mRegister_option_conversion_btn.setVisibility(View.GONE);
                        
                        m_type = 1;
                        
                        m_ConversionMode = true;
                        m_ChangeMemoCategory = false;
                        m_Title = getResources().getString(R.string.plan);
                        
                        setItemByCategory();

                    break;
                    
                    // Refuses to save when the title is empty and there is no photo, voice or
                    // video memo, map address or map image; a toast asks for a title.
                    case R.id.top_right_btn:
                        
                        if(mRegister_option_title_edittext.getText().toString().length() == 0 && mImagePhotoUriPath == null && mPhotoFileName == null && mVoicememoUri == null && mRegister_option_map_edittext.length() == 0 && mMapImagePath == null)
                        {
                            Toast.makeText(RegisterActivity.this, getString(R.string.register_title_edittext), Toast.LENGTH_SHORT).show();
                        }
                        else if(m_startmode != TYPE_TIME_SETTING_NONE_MODE && !m_isRelation)
                        {
                            if(m_repeat == REPEAT_MODE_NONE)
                            {
                                Save();
                                
                                if(m_ConversionMode)
                                {
                                    Intent intent = new Intent();
                                    intent.putExtra("ITEM_CONVERSION_MODE", true);
                                    setResult(Activity.RESULT_OK, intent);
                                }
                                else if(m_ChangeMemoCategory)
                                {
                                    Intent intent = new Intent();
                                    intent.putExtra("CHANGE_MEMO_CATEGORY", true);
                                    intent.putExtra("MEMO_CATEGORY_FOCUS_POSITION", m_memo_focus_position);
                                    intent.putExtra("MEMO_TYPE", m_memotype);
                                    setResult(Activity.RESULT_OK, intent);
                                }
                                else
                                {
                                    setResult(Activity.RESULT_OK);
                                }
                                
                                finish();
                            }
                            else
                            {
                                // The existing row is removed first and SaveRepeat then inserts
                                // the new occurrences, so each of them gets a new GUIDKey.
                                DBAdapter dbAdapter = new DBAdapter(RegisterActivity.this, DBAdapter.m_PlannerDB);
                                dbAdapter.open();
                                
                                dbAdapter.delete("Activity", "GUIDKey= ? ", m_Guid);
                                
                                dbAdapter.close();

                                // With no group yet, RegisterSimple in MODE 5 is asked for one,
                                // and its result, OK or cancelled, continues the save in
                                // onActivityResult.
                                if(m_GroupGUID == null)
                                {
                                    Spanned getInputText = mRegister_option_title_edittext.getText();
                                    
                                    String content = Html.toHtml(getInputText);
                                    
                                    // All tags are stripped, so only plain text reaches
                                    // RegisterSimple. Html.fromHtml then decodes entities. For
                                    // example, <p dir="ltr">A &amp; B</p> becomes "A & B". The tag
                                    // pattern also removes tags with attributes, such as img tags.
                                    content = content.replaceAll("<p>", "");
                                    content = content.replaceAll("</p>", "");
                                    
                                    content = content.replaceAll("<u>", "");
                                    content = content.replaceAll("</u>", "");
                                    
                                    content = content.replaceAll("<(/)?([a-zA-Z]*)(\\s[a-zA-Z]*=[^>]*)?(\\s)*(/)?>", "");
                                    
                                    Intent intent = new Intent(RegisterActivity.this, RegisterSimple.class); 
                                    // MODE 5 and RESULT_ADD_PLAN_GROUP go together, so the result
                                    // comes back under RESULT_ADD_PLAN_GROUP.
                                    intent.putExtra("MODE", 5);
                                    intent.putExtra("CONTENT", Html.fromHtml(content).toString());
                                    startActivityForResult(intent, RESULT_ADD_PLAN_GROUP);
                                }
                                else
                                {
                                    // The title is rebuilt through m_ImageGetter before the thread
                                    // starts, so m_image_filename lists the images now in the
                                    // title when SaveRepeat reads it from the worker thread.
                                    showDialog(PROGRESS_DIALOG);
                                    
                                    Spanned getInputText = mRegister_option_title_edittext.getText();
                                    
                                    String content = Html.toHtml(getInputText);
                                    
                                    // Reset before the rebuild, because the image getter appends
                                    // to it.
                                    m_image_filename = null;
                                    mRegister_option_title_edittext.setText(Html.fromHtml(content, m_ImageGetter, null));
                                    
                                    Runnable runnable = new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            SaveRepeat(m_GroupGUID);
                                        }
                                    };
                                    // SaveRepeat runs off the UI thread; it ends by posting to
                                    // mHandler, which dismisses PROGRESS_DIALOG and finishes the
                                    // screen.
                                    Thread thread = new Thread(runnable);
                                    thread.start();
                                }
                            }
                        }
                        else if(m_repeat != REPEAT_MODE_NONE && mRegister_option_repeat_layout.getVisibility() != View.GONE)
                        {
                            if(m_GroupGUID == null)
                            {
                                Spanned getInputText = mRegister_option_title_edittext.getText();
                                
                                String content = Html.toHtml(getInputText);
                                // Strips every tag, then decodes entities and trims the ends, so
                                // RegisterSimple gets plain text as CONTENT. For example "<p>Trip
                                // &amp; plan</p>" becomes "Trip & plan".
                                content = content.replaceAll("<(/)?([a-zA-Z]*)(\\s[a-zA-Z]*=[^>]*)?(\\s)*(/)?>", "");
                                
                                content = Html.fromHtml(content).toString().trim();
                                
                                Intent intent = new Intent(RegisterActivity.this, RegisterSimple.class); 
                                intent.putExtra("MODE", 5);
                                intent.putExtra("CONTENT", content);
                                startActivityForResult(intent, RESULT_ADD_PLAN_GROUP);
                            }
                            else
                            {
                                showDialog(PROGRESS_DIALOG);
                                
                                Spanned getInputText = mRegister_option_title_edittext.getText();
                                
                                String content = Html.toHtml(getInputText);
                                
                                m_image_filename = null;
                                mRegister_option_title_edittext.setText(Html.fromHtml(content, m_ImageGetter, null));
                                
                                Runnable runnable = new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        SaveRepeat(m_GroupGUID);
                                    }
                                };
                                Thread thread = new Thread(runnable);
                                thread.start();
                            }
                        }
                        else
                        {
                            // Everything else is a single row: Save, then report the outcome. When
                            // both flags are set, the conversion result is sent and the category
                            // change is not.
                            Save();
                            
                            if(m_ConversionMode)
                            {
                                Intent intent = new Intent();
                                intent.putExtra("ITEM_CONVERSION_MODE", true);
                                setResult(Activity.RESULT_OK, intent);
                            }
                            else if(m_ChangeMemoCategory)
                            {
                                Intent intent = new Intent();
                                intent.putExtra("CHANGE_MEMO_CATEGORY", true);
                                intent.putExtra("MEMO_CATEGORY_FOCUS_POSITION", m_memo_focus_position);
                                intent.putExtra("MEMO_TYPE", m_memotype);
                                setResult(Activity.RESULT_OK, intent);
                            }
                            else
                            {
                                setResult(Activity.RESULT_OK);
                            }
                            
                            finish();
                        }
                    break;
                    
                    // Returns instead of breaking, so the option bar layout code below is skipped
                    // while the quit dialog is shown.
                    case R.id.top_left_btn:
                        showDialog(QUIT_DIALOG);
                    return;
                }
                
                // The bar is hidden when none of its ten buttons is visible, so no empty strip is
                // left on screen.
                if(mRegister_option_content_btn.getVisibility() == View.VISIBLE
                        || mRegister_option_alarm_btn.getVisibility() == View.VISIBLE
                        || mRegister_option_date_btn.getVisibility() == View.VISIBLE
                        || mRegister_option_repeat_btn.getVisibility() == View.VISIBLE
                        || mRegister_option_status_btn.getVisibility() == View.VISIBLE
                        || mRegister_option_level_btn.getVisibility() == View.VISIBLE
                        || mRegister_option_voicememo_btn.getVisibility() == View.VISIBLE
                        || mRegister_option_photo_btn.getVisibility() == View.VISIBLE
                        || mRegister_option_map_btn.getVisibility() == View.VISIBLE
                        || mRegister_option_conversion_btn.getVisibility() == View.VISIBLE)
                {
                    mRegister_option_btn_layout.setVisibility(View.VISIBLE);
                }
                else
                {
                    mRegister_option_btn_layout.setVisibility(View.GONE);
                }
                
                setVisibleOptionButtonArrow();
            }
        };
        
        /*  Touch listener for the option items */
        OptionItemLayoutTouchListener = new View.OnTouchListener()
        {
            // Shared touch handler. It draws the pressed look on ACTION_DOWN, restores the normal
            // look on ACTION_CANCEL and acts on ACTION_UP. It returns true for every event, so the
            // views' own click and check handling does not run, and the two checkboxes are toggled
            // by hand below.
            @Override
            public boolean onTouch(View v, MotionEvent ev)
            {
                // Restores the normal look when the gesture is cancelled; planned buttons go back
                // to black text, actual-date buttons to blue.
                if(ev.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    if(v.getId() == R.id.register_option_startdate_btn)
                    {
                        mRegister_option_startdate_btn.setBackgroundResource(R.drawable.gray_button_bg);
                        mRegister_option_startdate_btn.setTextColor(Color.BLACK);
                    }
                    else if(v.getId() == R.id.register_option_starttime_btn)
                    {
                        mRegister_option_starttime_btn.setBackgroundResource(R.drawable.gray_button_bg);
                        mRegister_option_starttime_btn.setTextColor(Color.BLACK);
                    }
                    else if(v.getId() == R.id.register_option_enddate_btn)
                    {
                        mRegister_option_enddate_btn.setBackgroundResource(R.drawable.gray_button_bg);
                        mRegister_option_enddate_btn.setTextColor(Color.BLACK);
                    }
                    else if(v.getId() == R.id.register_option_endtime_btn)
                    {
                        mRegister_option_endtime_btn.setBackgroundResource(R.drawable.gray_button_bg);
                        mRegister_option_endtime_btn.setTextColor(Color.BLACK);
                    }
                    else if(v.getId() == R.id.register_option_memo_diary_date_layout)
                    {
                        mRegister_option_memo_diary_date_layout.setBackgroundDrawable(null);
                        mRegister_option_memo_diary_date.setTextColor(Color.BLACK);
                    }
                    else if(v.getId() == R.id.register_option_realstartdate_btn)
                    {
                        mRegister_option_realstartdate_btn.setBackgroundResource(R.drawable.gray_button_bg);
                        mRegister_option_realstartdate_btn.setTextColor(Color.BLUE);
                    }
                    else if(v.getId() == R.id.register_option_realstarttime_btn)
                    {
                        mRegister_option_realstarttime_btn.setBackgroundResource(R.drawable.gray_button_bg);
                        mRegister_option_realstarttime_btn.setTextColor(Color.BLUE);
                    }
                    else if(v.getId() == R.id.register_option_realenddate_btn)
                    {
                        mRegister_option_realenddate_btn.setBackgroundResource(R.drawable.gray_button_bg);
                        mRegister_option_realenddate_btn.setTextColor(Color.BLUE);
                    }
                    else if(v.getId() == R.id.register_option_realendtime_btn)
                    {
                        mRegister_option_realendtime_btn.setBackgroundResource(R.drawable.gray_button_bg);
                        mRegister_option_realendtime_btn.setTextColor(Color.BLUE);
                    }
                }
                else if(ev.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // Pressed look: white text on the selected background; the memo diary date row
                    // uses a solid grey fill instead.
                    if(v.getId() == R.id.register_option_startdate_btn)
                    {
                        mRegister_option_startdate_btn.setBackgroundResource(R.drawable.gray_button_bg_select);
                        mRegister_option_startdate_btn.setTextColor(Color.WHITE);
                    }
                    else if(v.getId() == R.id.register_option_starttime_btn)
                    {
                        mRegister_option_starttime_btn.setBackgroundResource(R.drawable.gray_button_bg_select);
                        mRegister_option_starttime_btn.setTextColor(Color.WHITE);
                    }
                    else if(v.getId() == R.id.register_option_enddate_btn)
                    {
                        mRegister_option_enddate_btn.setBackgroundResource(R.drawable.gray_button_bg_select);
                        mRegister_option_enddate_btn.setTextColor(Color.WHITE);
                    }
                    else if(v.getId() == R.id.register_option_endtime_btn)
                    {
                        mRegister_option_endtime_btn.setBackgroundResource(R.drawable.gray_button_bg_select);
                        mRegister_option_endtime_btn.setTextColor(Color.WHITE);
                    }
                    else if(v.getId() == R.id.register_option_memo_diary_date_layout)
                    {
                        mRegister_option_memo_diary_date_layout.setBackgroundColor(0xFFCCCACA);
                        mRegister_option_memo_diary_date.setTextColor(Color.WHITE);
                    }
                    else if(v.getId() == R.id.register_option_realstartdate_btn)
                    {
                        mRegister_option_realstartdate_btn.setBackgroundResource(R.drawable.gray_button_bg_select);
                        mRegister_option_realstartdate_btn.setTextColor(Color.WHITE);
                    }
                    else if(v.getId() == R.id.register_option_realstarttime_btn)
                    {
                        mRegister_option_realstarttime_btn.setBackgroundResource(R.drawable.gray_button_bg_select);
                        mRegister_option_realstarttime_btn.setTextColor(Color.WHITE);
                    }
                    else if(v.getId() == R.id.register_option_realenddate_btn)
                    {
                        mRegister_option_realenddate_btn.setBackgroundResource(R.drawable.gray_button_bg_select);
                        mRegister_option_realenddate_btn.setTextColor(Color.WHITE);
                    }
                    else if(v.getId() == R.id.register_option_realendtime_btn)
                    {
                        mRegister_option_realendtime_btn.setBackgroundResource(R.drawable.gray_button_bg_select);
                        mRegister_option_realendtime_btn.setTextColor(Color.WHITE);
                    }
                }
                else if(ev.getAction() == MotionEvent.ACTION_UP)
                {
                    // The alarm section gets no click sound; it has no case in the switch below.
                    if(v.getId() != R.id.register_option_alarm_layout)
                    {
                        v.playSoundEffect(SoundEffectConstants.CLICK);
                    }
                    
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mRegister_option_title_edittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    imm.hideSoftInputFromWindow(mRegister_option_content_edittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    
                    switch (v.getId())
                    {
                        // Each date or time button restores its normal look before opening its
                        // picker, because a completed tap sends no ACTION_CANCEL.
                        case R.id.register_option_memo_diary_date_layout:
                            mRegister_option_memo_diary_date_layout.setBackgroundDrawable(null);
                            mRegister_option_memo_diary_date.setTextColor(Color.BLACK);
                            showDialog(MEMO_DIARY_DATE_PICKER_DIALOG);
                        break;
                        
                        case R.id.register_option_startdate_btn:
                            mRegister_option_startdate_btn.setBackgroundResource(R.drawable.gray_button_bg);
                            mRegister_option_startdate_btn.setTextColor(Color.BLACK);
                            showDialog(START_DATE_PICKER_DIALOG);                
                        break;
                        
                        case R.id.register_option_enddate_btn:
                            mRegister_option_enddate_btn.setBackgroundResource(R.drawable.gray_button_bg);
                            mRegister_option_enddate_btn.setTextColor(Color.BLACK);
                            showDialog(END_DATE_PICKER_DIALOG);
                        break;
                        
                        case R.id.register_option_starttime_btn:
                            mRegister_option_starttime_btn.setBackgroundResource(R.drawable.gray_button_bg);
                            mRegister_option_starttime_btn.setTextColor(Color.BLACK);
                            showDialog(START_TIME_PICKER_DIALOG);
                        break;
                        
                        case R.id.register_option_endtime_btn:
                            mRegister_option_endtime_btn.setBackgroundResource(R.drawable.gray_button_bg);
                            mRegister_option_endtime_btn.setTextColor(Color.BLACK);
                            showDialog(END_TIME_PICKER_DIALOG);
                        break;
                        
                        // The touch is consumed, so the box has not toggled yet: the flag is set
                        // to the opposite of the box's state and written back. Switching between
                        // lunar and solar shows a toast and discards a repeat rule when m_repeat
                        // is positive, and the repeat section is closed.
                        case R.id.register_option_checkbox_lunar:
                      
                            if(mRegister_option_checkbox_lunar.isChecked())
                            {
                                m_islunar = false;
                            }
                            else
                            {
                                m_islunar = true;
                            }
                            
                            mRegister_option_checkbox_lunar.setChecked(m_islunar);
                            
                            settime();
                            
                            if(m_repeat > 0)
                            {
                                Toast.makeText(RegisterActivity.this, getString(R.string.st_toast_repeat_delete), Toast.LENGTH_SHORT).show();
                                
                                m_repeat = REPEAT_MODE_NONE;
                                m_repeat_time = 1;
                                m_repeat_dayofweek = 0;
                                m_repeat_enddate = 0;
                                m_repeat_month = -1;
                                m_isweekfixselect = 0;
                                m_repeat_text = null;
                                
                                mRegister_option_repeat_layout.setVisibility(View.GONE);
                                mRegister_option_repeat_btn.setVisibility(Button.VISIBLE);
                            }
                            
                        break;
                        
                        // Same manual toggle. Turning the time off hides the time buttons and the
                        // alarm section, since alarms are saved only with a time. Turning it on
                        // re-rounds start and end only when m_startmode is TYPE_TIME_SETTING_MODE,
                        // which equals EDIT_MODE (1).
                        case R.id.register_option_checkbox_settime:
                            if(mRegister_option_checkbox_settime.isChecked())
                            {
                                mRegister_option_starttime_btn.setVisibility(Button.GONE);
                                mRegister_option_endtime_btn.setVisibility(Button.GONE);
                                mRegister_option_checkbox_settime.setChecked(false);
                                mRegister_option_alarm_layout.setVisibility(View.GONE);
                                
                                mRegister_option_alarm_btn.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                mRegister_option_starttime_btn.setVisibility(Button.VISIBLE);
                                mRegister_option_endtime_btn.setVisibility(Button.VISIBLE);
                                mRegister_option_checkbox_settime.setChecked(true);
                                
                                mRegister_option_alarm_btn.setVisibility(View.VISIBLE);
                                
                                if(m_startmode == TYPE_TIME_SETTING_MODE)
                                {
                                    startcal.setTimeInMillis(System.currentTimeMillis());
                                    
                                    startcal.set(Calendar.SECOND, 0);
                                    startcal.set(Calendar.MILLISECOND, 0);
                                    
                                    if(startcal.get(Calendar.MINUTE) > 30)
                                    {
                                        startcal.add(Calendar.HOUR, 1);
                                        startcal.set(Calendar.MINUTE, 0);
                                    }
                                    else
                                    {
                                        startcal.set(Calendar.MINUTE, 30);
                                    }
                                    
                                    endcal.setTimeInMillis(startcal.getTimeInMillis());
                                    endcal.add(Calendar.HOUR, 1);
                                    
                                    settime();
                                }
                            }
                        break;
                        
                        case R.id.register_option_realstartdate_btn:
                            mRegister_option_realstartdate_btn.setBackgroundResource(R.drawable.gray_button_bg);
                            mRegister_option_realstartdate_btn.setTextColor(Color.BLUE);
                            showDialog(REALSTART_DATE_PICKER_DIALOG);
                        break;
                        
                        case R.id.register_option_realstarttime_btn:
                            mRegister_option_realstarttime_btn.setBackgroundResource(R.drawable.gray_button_bg);
                            mRegister_option_realstarttime_btn.setTextColor(Color.BLUE);
                            showDialog(REALSTART_TIME_PICKER_DIALOG);
                        break;
                        
                        case R.id.register_option_realenddate_btn:
                            mRegister_option_realenddate_btn.setBackgroundResource(R.drawable.gray_button_bg);
                            mRegister_option_realenddate_btn.setTextColor(Color.BLUE);
                            showDialog(REALEND_DATE_PICKER_DIALOG);
                        break;
                        
                        case R.id.register_option_realendtime_btn:
                            mRegister_option_realendtime_btn.setBackgroundResource(R.drawable.gray_button_bg);
                            mRegister_option_realendtime_btn.setTextColor(Color.BLUE);
                            showDialog(REALEND_TIME_PICKER_DIALOG);
                        break;
                        
                        case R.id.register_option_level_layout:
                            showDialog(LEVEL_DIALOG);
                        break;
                        
                        case R.id.register_option_status_layout:
                            showDialog(STATUS_DIALOG);
                        break;
                        
                        // Opens the repetition screen with the current rule so it can be edited;
                        // the start date fields let the screen compute the default choices.
                        case R.id.register_option_repeat_layout:
                        {
                            Intent intent = new Intent(RegisterActivity.this, RepetitionActivity.class);
                            
                            intent.putExtra("LUNAR", m_islunar);
                            intent.putExtra("YEAR", startcal.get(Calendar.YEAR));
                            intent.putExtra("MONTH", startcal.get(Calendar.MONTH));
                            intent.putExtra("DATE", startcal.get(Calendar.DATE));
                            intent.putExtra("REPEATTEXT", m_repeat_text);
                            intent.putExtra("REPEAT", m_repeat);
                            intent.putExtra("REPEATTIME", m_repeat_time);
                            intent.putExtra("REPEATDAYOFWEEK", m_repeat_dayofweek);
                            intent.putExtra("REPEATENDDATE", m_repeat_enddate);
                            
                            // The day of the month and the week-fixed choice are sent only for
                            // REPEAT_MODE_MONTH and REPEAT_MODE_YEAR. REPEAT_MODE_YEAR also sends
                            // the repeat month.
                            if(m_repeat == REPEAT_MODE_MONTH)
                            {
                                intent.putExtra("REPEATDATE", startcal.get(Calendar.DATE));
                                intent.putExtra("WEEKFIXSELECT", m_isweekfixselect);
                            }
                            else if(m_repeat == REPEAT_MODE_YEAR)
                            {
                                intent.putExtra("REPEATMONTH", m_repeat_month);
                                intent.putExtra("REPEATDATE", startcal.get(Calendar.DATE));
                                intent.putExtra("WEEKFIXSELECT", m_isweekfixselect);
                            }
                            
                            intent.putExtra("ISDEFAULTENDDATE", m_isdefaultenddate);
                            intent.putExtra("ISHOLIDAYEXCLUDE", m_isholidayexclude);
                            
                            startActivityForResult(intent, RESULT_GET_REPEAT);
                            overridePendingTransition(R.anim.translate_up, R.anim.none);
                        }
                        break;
                        
                        case R.id.register_option_voicememo_layout:
                            showDialog(VOICEMEMO_VIDEOMEMO_SELECT_DIALOG);
                        break;
                        
                        // Sends the typed address to the map screen; the RESULT_GET_MAP branch of
                        // onActivityResult reads back the address and the saved map image name.
                        case R.id.register_option_map_search_btn:
                        {
                            Intent intent = new Intent(RegisterActivity.this, MapOnWebview.class);
                            intent.putExtra("ADDRESS", mRegister_option_map_edittext.getText().toString());
                            // RESULT_GET_MAP returns the result of the map search.
                            startActivityForResult(intent, RESULT_GET_MAP);
                        }
                        break;
                        
                        // Acts only while an image is shown. The address and the section stay; the
                        // image file is deleted only while registering, as with the section delete
                        // button.
                        case R.id.register_option_map_delete_btn:
                            if(mRegister_option_map_img.getDrawable() != null)
                            {
                                ((BitmapDrawable)mRegister_option_map_img.getDrawable()).getBitmap().recycle();
                                
                                mRegister_option_map_img.setImageBitmap(null);
                                mRegister_option_map_delete_btn.setVisibility(View.GONE);
                                mRegister_option_map_img.setVisibility(View.GONE);
                                
                                if(mMapImagePath != null)
                                {
                                    if(m_startmode == TYPE_TIME_SETTING_NONE_MODE)
                                    {
                                        File file = new File(mMapImagePath);
                                        
                                        if(file.exists())
                                        {
                                            file.delete();
                                            
                                            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                                            sendBroadcast(intent);
                                        }
                                    }
                                    
                                    mMapImagePath = null;
                                    mMapImageName = null;
                                }
                            }
                        break;
                    }
                }
                // Consumed in every case, including actions not handled above such as ACTION_MOVE.
                return true;
            }
        };
    }
	
	/**
	 * Order matters here: the extras are read before initview because it picks the title hint and
	 * height from m_type. initListener needs the views, and initData fills them; initData may call
	 * finish when the stored row is missing.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.register_activity);
        
        // Creates the image folder before any photo copy or map image is written into it.
        File newFile = new File(CalculUtils.IMAGE_PATH);
        if(newFile.exists() == false){
            newFile.mkdirs();
        }
        
        mScreen = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        mDensity = CalculUtils.getDensity(getApplicationContext());

        Intent intent = getIntent();
        // STARTMODE defaults to 0, register mode, and TYPE to 0, the memo layout.
        m_startmode = intent.getIntExtra("STARTMODE",0);
        m_type = intent.getIntExtra("TYPE",0);
        m_Title = intent.getStringExtra("TITLE");
        m_GroupGUID = intent.getStringExtra("PGUID");
        m_isRelation = intent.getBooleanExtra("RELATION", false);
        m_isMemoDiary = intent.getBooleanExtra("MEMO_DIARY", false);
        m_Guid = intent.getStringExtra("GUID");
        
        initview();
        initListener();
        initData();
        setVisibleOptionButtonArrow();
    }   
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    /**
     * initVariable drops the held references after the superclass has run its teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        initVariable();
    }
    
    
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN shows the dialog, so one press opens it once rather than on both down
		// and up. Back is consumed, so only the dialog's answer can leave the screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(event.getAction() == KeyEvent.ACTION_DOWN){
            	showDialog(QUIT_DIALOG);
        	}
            return true;
        }
		return super.dispatchKeyEvent(event);
	}
    
	 // Create Options Menu >> Called when Menu key is pressed.
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	super.onCreateOptionsMenu(menu);
    	
    	// Only memos (m_type 0) get the category item, with id 1.
    	if (m_type == 0) {
    		menu.add(0, 1, 0, R.string.st_memo_category_select).setIcon(R.drawable.menu_icon_category);
		}
    
    	return true;
    }
    // 2. Handle Options Menu >> Called when Options Menu is clicked.
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
    	// Any selected item opens the memo category list; the menu holds at most that one entry.
    	super.onMenuItemSelected(featureId, item);
    	 
    	showMemoGroupListDialog();
    	
    	return true;
    }
    
    // 3. Updating the Options Menu
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Rebuilt each time the menu opens, because m_type can change after a conversion or a
		// category pick.
		menu.clear();
		
		if (m_type == 0) {
			menu.add(0, 1, 0, R.string.st_memo_category_select).setIcon(R.drawable.menu_icon_category);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
    /**
     * Reads every MemoGroup row, ordered by ModifyTime, into memoGroupList and then shows dialog
     * 3, which lists the titles.
     */
    private void showMemoGroupListDialog()
    {
    	 DBAdapter Dbadapter = new DBAdapter(this, DBAdapter.m_PlannerDB);
         Dbadapter.open();
         Cursor tmpCursor = Dbadapter.selectAll("MemoGroup", null, null, null, null,
                 "ModifyTime");
 
 		if (tmpCursor != null) {
			// An empty result leaves three zero-length rows, so the dialog shows an empty list.
			tmpCursor.moveToFirst();
			// rows: 0 = title, 1 = GUID key, 2 = memo type
			memoGroupList = new String[3][tmpCursor.getCount()];
			int cnt = tmpCursor.getCount();
			for (int i = 0; i < cnt; i++) {
				
				memoGroupList[0][i] = tmpCursor.getString(tmpCursor.getColumnIndex("Title"));
				
				memoGroupList[1][i] = tmpCursor.getString(tmpCursor.getColumnIndex("GUIDKey"));
				
				memoGroupList[2][i] = tmpCursor.getString(tmpCursor.getColumnIndex("MemoType"));
				tmpCursor.moveToNext();
			} 
			
			tmpCursor.close();
	    	 Dbadapter.close();
			 
			 showDialog(MEMO_CATEGORY_LIST_DIALOG);
		} else {
			// With no cursor the adapter is closed and no dialog is shown.
			Dbadapter.close();
		}
    }
    
    /**
     * Finds every view and sets hints and heights. m_type must already be set: memos get the
     * content hint and a 90 dp minimum height, other types the title hint and 60 dp.
     */
    private void initview() {
   	    
   	 	m_left_btn = (FrameLayout) findViewById(R.id.top_left_btn);
   	 	m_left_btn_img = (ImageView) findViewById(R.id.top_left_btn_img);
   	 	m_left_btn_img.setBackgroundResource(R.drawable.button_prev);
   	 	
   	 	m_right_btn = (FrameLayout) findViewById(R.id.top_right_btn);
   	 	m_right_btn_img = (ImageView) findViewById(R.id.top_right_btn_img);
   	 	m_right_btn_img.setBackgroundResource(R.drawable.button_save);
		m_top_title_text = (TextView) findViewById(R.id.top_title_text);
		
   	 	mRegister_option_content_delete_btn = (Button) findViewById(R.id.register_option_content_delete_btn);
	    mRegister_option_date_delete_btn = (Button) findViewById(R.id.register_option_date_delete_btn);
	    mRegister_option_alarm_delete_btn = (Button) findViewById(R.id.register_option_alarm_delete_btn);
	    mRegister_option_repeat_delete_btn = (Button) findViewById(R.id.register_option_repeat_delete_btn);
	    mRegister_option_map_layout_delete_btn = (Button) findViewById(R.id.register_option_map_layout_delete_btn);
	    mRegister_option_status_delete_btn = (Button) findViewById(R.id.register_option_status_delete_btn);
	    mRegister_option_level_delete_btn = (Button) findViewById(R.id.register_option_level_delete_btn);
	    mRegister_option_voicememo_delete_btn = (Button) findViewById(R.id.register_option_voicememo_delete_btn);
		
	    mRegister_option_memo_diary_date_layout = (LinearLayout) findViewById(R.id.register_option_memo_diary_date_layout);
	    mRegister_option_memo_diary_date = (TextView) findViewById(R.id.register_option_memo_diary_date);
	    mRegister_option_title_edittext = (EditText) findViewById(R.id.register_option_title_edittext);
	    mRegister_option_content_edittext = (EditText) findViewById(R.id.register_option_content_edittext);
	    mRegister_option_content_edittext_layout = (FrameLayout) findViewById(R.id.register_option_content_edittext_layout); 
	    mRegister_option_date_layout = (FrameLayout) findViewById(R.id.register_option_date_layout); 
	    mRegister_option_realdate_layout = (FrameLayout) findViewById(R.id.register_option_realdate_layout); 
	    mRegister_option_alarm_layout = (LinearLayout) findViewById(R.id.register_option_alarm_layout); 
	    mRegister_option_repeat_layout = (FrameLayout) findViewById(R.id.register_option_repeat_layout);
	    mRegister_option_map_layout = (FrameLayout) findViewById(R.id.register_option_map_layout);
	    mRegister_option_status_layout = (FrameLayout) findViewById(R.id.register_option_status_layout); 
	    mRegister_option_level_layout = (FrameLayout) findViewById(R.id.register_option_level_layout); 
	    mRegister_option_voicememo_layout = (LinearLayout) findViewById(R.id.register_option_voicememo_layout); 
	    mRegister_option_activity_category_date_layout = (LinearLayout) findViewById(R.id.register_option_activity_category_date_layout);
	    
	    mRegister_option_startdate_btn = (Button) findViewById(R.id.register_option_startdate_btn);
	    mRegister_option_starttime_btn = (Button) findViewById(R.id.register_option_starttime_btn);
	    mRegister_option_enddate_btn = (Button) findViewById(R.id.register_option_enddate_btn);
	    mRegister_option_endtime_btn = (Button) findViewById(R.id.register_option_endtime_btn);
		
	    mRegister_option_checkbox_lunar = (CheckBox) findViewById(R.id.register_option_checkbox_lunar);
	    mRegister_option_checkbox_settime = (CheckBox) findViewById(R.id.register_option_checkbox_settime);
	    mRegister_option_realstartdate_btn = (Button) findViewById(R.id.register_option_realstartdate_btn);
	    mRegister_option_realstarttime_btn = (Button) findViewById(R.id.register_option_realstarttime_btn);
	    mRegister_option_realstarttime_current_btn = (Button)findViewById(R.id.register_option_realstarttime_current_btn);
	    mRegister_option_realenddate_btn = (Button) findViewById(R.id.register_option_realenddate_btn);
	    mRegister_option_realendtime_btn = (Button) findViewById(R.id.register_option_realendtime_btn);
	    mRegister_option_realendtime_current_btn = (Button)findViewById(R.id.register_option_realendtime_current_btn);
	    
	    // G9_ShowLunarCalendar comes from the superclass. initData shows the box anyway for a
	    // stored lunar entry, so lunar rows stay editable.
	    if (G9_ShowLunarCalendar) {
	    	mRegister_option_checkbox_lunar.setVisibility(View.VISIBLE);
		} else {
			mRegister_option_checkbox_lunar.setVisibility(View.GONE);
		}

	    m_RG_planType = (RadioGroup) findViewById(R.id.rg_plan_type);
	    // Keeps m_Category in step with the radio group. The check() calls in initData and
	    // setItemByCategory fire it too when they change the selection.
	    m_RG_planType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
	    {
	    	@Override
	    	public void onCheckedChanged(RadioGroup group, int checkedId)
	    	{
	    		switch (m_RG_planType.getCheckedRadioButtonId()){
				case R.id.rb_plan:
						m_Category = 1;
						break;
				case R.id.rb_anniversary:
					m_Category = 3;
					break;
				case R.id.rb_holiday:
					m_Category = 4;
					break;
				}
	    	}
	    });
	    
	    // Labels come from R.array.alarm in a fixed order, and each checkbox sits at the same
	    // index in m_AlarmInHexa: array index 6 labels the 5 min box, for example, which maps to
	    // bit 0x40.
	    mAlarm_item_checkbox_on_time = (CheckBox) findViewById(R.id.alarm_item_on_time_checkbox);
	    mAlarm_item_checkbox_on_time.setText(getResources().getStringArray(R.array.alarm)[0]);
	    mAlarm_item_checkbox_15_min = (CheckBox) findViewById(R.id.alarm_item_15_min_checkbox);
	    mAlarm_item_checkbox_15_min.setText(getResources().getStringArray(R.array.alarm)[1]);
	    mAlarm_item_checkbox_30_min = (CheckBox) findViewById(R.id.alarm_item_30_min_checkbox);
	    mAlarm_item_checkbox_30_min.setText(getResources().getStringArray(R.array.alarm)[2]);
	    mAlarm_item_checkbox_1_hour = (CheckBox) findViewById(R.id.alarm_item_1_hour_checkbox);
	    mAlarm_item_checkbox_1_hour.setText(getResources().getStringArray(R.array.alarm)[3]);
	    mAlarm_item_checkbox_1_day = (CheckBox) findViewById(R.id.alarm_item_1_day_checkbox);
	    mAlarm_item_checkbox_1_day.setText(getResources().getStringArray(R.array.alarm)[4]);
	    mAlarm_item_checkbox_1_week = (CheckBox) findViewById(R.id.alarm_item_1_week_checkbox);
	    mAlarm_item_checkbox_1_week.setText(getResources().getStringArray(R.array.alarm)[5]);
	    mAlarm_item_checkbox_5_min = (CheckBox) findViewById(R.id.alarm_item_5_min_checkbox);
	    mAlarm_item_checkbox_5_min.setText(getResources().getStringArray(R.array.alarm)[6]);
	    mAlarm_item_checkbox_2_day = (CheckBox) findViewById(R.id.alarm_item_2_day_checkbox);
	    mAlarm_item_checkbox_2_day.setText(getResources().getStringArray(R.array.alarm)[7]);
	    
	    mRegister_option_repeat_text = (TextView) findViewById(R.id.register_option_repeat_text);
	    mRegister_option_level_text = (TextView) findViewById(R.id.register_option_level_text);
	    mRegister_option_status_text = (TextView) findViewById(R.id.register_option_status_text); 
	    mRegister_option_voicememo_text = (TextView) findViewById(R.id.register_option_voicememo_text);
	    
	    mRegister_option_map_edittext = (EditText) findViewById(R.id.register_option_map_edittext);
	    mRegister_option_map_search_btn = (Button)findViewById(R.id.register_option_map_search_btn);
	    mRegister_option_map_delete_btn = (ImageView)findViewById(R.id.register_option_map_delete_btn);
	   	
	    mRegister_option_btn_layout = (LinearLayout) findViewById(R.id.register_option_btn_layout);
	    
	    mRegister_option_content_btn = (LinearLayout) findViewById(R.id.register_option_content_btn_layout);
	    mRegister_option_date_btn = (LinearLayout) findViewById(R.id.register_option_date_btn_layout);
	    mRegister_option_alarm_btn = (LinearLayout) findViewById(R.id.register_option_alarm_btn_layout);
	    mRegister_option_repeat_btn = (LinearLayout) findViewById(R.id.register_option_repeat_btn_layout);
	    mRegister_option_photo_btn = (LinearLayout) findViewById(R.id.register_option_photo_btn_layout);
	    mRegister_option_map_btn = (LinearLayout) findViewById(R.id.register_option_map_btn_layout);
	    mRegister_option_status_btn = (LinearLayout) findViewById(R.id.register_option_status_btn_layout);
	    mRegister_option_level_btn = (LinearLayout) findViewById(R.id.register_option_level_btn_layout);
	    mRegister_option_voicememo_btn = (LinearLayout) findViewById(R.id.register_option_voicememo_btn_layout);
	    
	    mRegister_option_map_img= (ImageView) findViewById(R.id.register_option_map_img);
	    mRegister_option_conversion_btn = (LinearLayout) findViewById(R.id.register_option_conversion_btn_layout);
	    
	    m_register_option_btn_left_arrow = (ImageView) findViewById(R.id.register_option_btn_left_arrow);
	    m_register_option_btn_right_arrow = (ImageView) findViewById(R.id.register_option_btn_right_arrow);
	    
	    // Same light grey hint colour on the title, map address and content fields.
	    mRegister_option_title_edittext.setHintTextColor(0xFFD8D6D6);
		mRegister_option_map_edittext.setHintTextColor(0xFFD8D6D6);
		mRegister_option_content_edittext.setHintTextColor(0xFFD8D6D6);
		
		if (m_type == 0) {
			mRegister_option_title_edittext.setHint(getString(R.string.register_content_edittext));
			mRegister_option_title_edittext.setMinHeight((int)(90*mDensity));
		}else {
			mRegister_option_title_edittext.setHint(getString(R.string.register_title_edittext));
			mRegister_option_title_edittext.setMinHeight((int)(60*mDensity));
			mRegister_option_map_edittext.setMinHeight((int)(60*mDensity));
		}
		
		// Focus goes to the title with the cursor at the end of any text.
		mRegister_option_title_edittext.requestFocus();
		mRegister_option_title_edittext.setSelection(mRegister_option_title_edittext.getText().length());
	}
    
	/**
	 * Reached through ResultHandler once SaveRepeat has written all rows; the message contents are
	 * not read. The caller gets RESULT_OK with ACTIVITY_FINISH true.
	 */
	private void handleMessage(Message msg) {
    	// Closes PROGRESS_DIALOG before leaving.
    	dismissDialog(PROGRESS_DIALOG);
		Intent intent = new Intent();
		intent.putExtra("ACTIVITY_FINISH", true);
		setResult(RESULT_OK, intent);
		finish();  
    }
	
	/**
	 * Handles the results of the photo, memo, group, map, category and repeat screens; each
	 * request code here was sent by one of the startActivityForResult calls in this file.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are dispatched by request code. Any other result code reaches the
		// default branch, where only RESULT_ADD_PLAN_GROUP does anything.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			// Gallery: copies the picked image into the image folder under its original name,
			// resets its orientation, and puts it into the title at the cursor.
			case RESULT_GET_ALBUM_PHOTO: // gallery
				if (data != null) {
					try {
						// A null name means the picker gave nothing usable; nothing is inserted.
						mPhotoFileName = FunctionUtils.getNameInUri(RegisterActivity.this, data.getData());
						
						if (mPhotoFileName != null) {
							String path = FunctionUtils.getUriPath(RegisterActivity.this, data.getData());
							File file = new File(path);
							if (file.exists()) {
								FunctionUtils.copyFile(path, CalculUtils.IMAGE_PATH + mPhotoFileName);
								FunctionUtils.SaveBitmapORIENTATION_NORMAL(CalculUtils.IMAGE_PATH + mPhotoFileName);
								
								// A negative start means there is no selection, so the image goes
								// at the end. A backward drag gives start after end, so the two
								// are swapped before the replace.
								int nStart = mRegister_option_title_edittext.getSelectionStart();
								int nEnd = mRegister_option_title_edittext.getSelectionEnd();
								if (nStart < 0) {
									nStart = mRegister_option_title_edittext.length();
									nEnd = mRegister_option_title_edittext.length();
								}

								if(nStart > nEnd)
								{
									int nTemp = nStart;
									nStart = nEnd;
									nEnd = nTemp;
								}

								// insert a placeholder key that is replaced by the image tag below
								UUID uid = UUID.randomUUID();
								String tempKey = uid.toString();
								// A UUID is very unlikely to already be in the text, so replacing
								// it after the HTML conversion hits only the spot just inserted.
								mRegister_option_title_edittext.getText().replace(nStart, nEnd, tempKey, 0, tempKey.length());
								m_GetInputText = mRegister_option_title_edittext.getText();
								
								// Html.toHtml keeps the placeholder as plain text; getHtmlFormat
								// then swaps it for an img tag pointing at the copied file.
								String str = Html.toHtml(m_GetInputText);
								String filePath = CalculUtils.IMAGE_PATH + mPhotoFileName;
								str = getHtmlFormat(str, filePath, tempKey);
								
								// fromHtml decodes the image through m_ImageGetter, which also
								// adds its file name to m_image_filename.
								Spanned spanText = Html.fromHtml(str, m_ImageGetter, null);
								mRegister_option_title_edittext.setText(spanText);
								// The cursor goes right after the image, which is one object
								// character, unless that is past the end. For example a start of 5
								// in a 20-character text puts it at 6.
								int nLength = mRegister_option_title_edittext.length(); 
								if(( nStart+1) <=  nLength)
								{
									nLength = nStart+1;
								}
								mRegister_option_title_edittext.setSelection(nLength);

								// show the soft keyboard again after a short delay
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
							        @Override
							        public void run() {
										InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.showSoftInput(mRegister_option_title_edittext, 0);
							        }
							    }, 200);
							}
						}
					} catch (Exception e) {
						Toast.makeText(RegisterActivity.this, getString(R.string.st_toast_error), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// Camera: mImageCaptureUri was set in dialog 4 before the camera started, and the
			// camera wrote to that file.
			case RESULT_GET_CAMERA_PHOTO: // camera
				if (mImageCaptureUri != null) {
					String path =  mImageCaptureUri.getPath();
					
					File file = new File(path);
					if (file.exists()) {
						// Reset before the rebuild, because m_ImageGetter appends to it.
						m_image_filename	= null; 
						// Removes the file name from the path to leave the folder:
						// "/storage/dir/p.jpg" minus "p.jpg" gives "/storage/dir/". The file path
						// below joins them again.
						mImagePhotoUriPath = path.replaceAll(mPhotoFileName, "");
						FunctionUtils.SaveBitmapORIENTATION_NORMAL(path);
						
						int nStart = mRegister_option_title_edittext.getSelectionStart();
						int nEnd = mRegister_option_title_edittext.getSelectionEnd();
						if (nStart < 0) {
							nStart = mRegister_option_title_edittext.length();
							nEnd = mRegister_option_title_edittext.length();
						}
						if(nStart > nEnd)
						{
							int nTemp = nStart;
							nStart = nEnd;
							nEnd = nTemp;
						}

						// insert a placeholder key that is replaced by the image tag below
						UUID uid = UUID.randomUUID();
						String tempKey = uid.toString();
						mRegister_option_title_edittext.getText().replace(nStart, nEnd, tempKey, 0, tempKey.length());
						m_GetInputText = mRegister_option_title_edittext.getText();
						
						String str = Html.toHtml(m_GetInputText);
						String filePath = mImagePhotoUriPath + mPhotoFileName;
						str = getHtmlFormat(str, filePath, tempKey);
						
						Spanned spanText = Html.fromHtml(str, m_ImageGetter, null);
						mRegister_option_title_edittext.setText(spanText);
						int nLength = mRegister_option_title_edittext.length(); 
						if(( nStart+1) <=  nLength)
						{
							nLength = nStart+1;
						}
						mRegister_option_title_edittext.setSelection(nLength);

						// show the soft keyboard again after a short delay
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
					        @Override
					        public void run() {
								InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(mRegister_option_title_edittext, 0);
					        }
					    }, 200);
					} else {
						mImageCaptureUri = null;
						mImagePhotoUriPath = null;
						mPhotoFileName = null;
						Toast.makeText(RegisterActivity.this, getString(R.string.st_toast_take_camera_error), Toast.LENGTH_SHORT).show();
					}
				} else {
					mImageCaptureUri = null;
					mImagePhotoUriPath = null;
					mPhotoFileName = null;
					Toast.makeText(RegisterActivity.this, getString(R.string.st_toast_take_camera_error), Toast.LENGTH_SHORT).show();
				}
				break;
			case RESULT_TAKE_VIDEOMEMO: // video memo
			{
				mRegister_option_voicememo_layout.setVisibility(View.VISIBLE);
				mRegister_option_voicememo_layout.requestFocus();
				mRegister_option_voicememo_btn.setVisibility(View.GONE);
				
				String fileName = data.getStringExtra("VIDEOMEMOFILENAME");
				mRegister_option_voicememo_text.setText(fileName);
				
				mVoicememoUri = Uri.parse("file:///"+data.getStringExtra("VIDEOMEMOPATH"));
			}
				break;	
			case RESULT_TAKE_VOICEMEMO: // voice memo
			{
				mRegister_option_voicememo_layout.setVisibility(View.VISIBLE);
				mRegister_option_voicememo_layout.requestFocus();
				mRegister_option_voicememo_btn.setVisibility(View.GONE);
				
				String fileName = data.getStringExtra("VOICEMEMOFILENAME");
				mRegister_option_voicememo_text.setText(fileName);
				
				mVoicememoUri = Uri.parse("file:///"+data.getStringExtra("VOICEMEMOPATH"));
			}
				break;
			// A group was chosen; the save goes on with SaveRepeat under that PGUID. If no data
			// came back, m_GroupGUID keeps its value, which is null on this path.
			case RESULT_ADD_PLAN_GROUP: // group selection
			{
				if(data != null)
				{
					m_GroupGUID = data.getStringExtra("P_GUID");
				}
				
				showDialog(PROGRESS_DIALOG);
				
				// The title is rebuilt so m_image_filename is current before SaveRepeat reads it
				// on the worker thread.
				Spanned spanText = mRegister_option_title_edittext.getText();
				String prevHtmlString =Html.toHtml(spanText);
				m_image_filename	= null;
				spanText = Html.fromHtml(prevHtmlString, m_ImageGetter, null);
				mRegister_option_title_edittext.setText(spanText);
				
				Runnable runnable = new Runnable() {
		               public void run() {
		            	   SaveRepeat(m_GroupGUID);
		               }
		           };
		         
					Thread thread = new Thread(runnable);
					thread.start();
			}
				break;
			// The map screen returns the address and the image name. An empty or missing name
			// leaves any earlier map image and path in place.
			case RESULT_GET_MAP: // map
			{
				String address = data.getStringExtra("SET_ADDRESS");
				mRegister_option_map_edittext.setText(address);
				mRegister_option_map_edittext.setSelection(mRegister_option_map_edittext.length());
				mRegister_option_map_edittext.requestFocus();
				
				mMapImageName = data.getStringExtra("MAP_IMAGE_PATH");
				if(mMapImageName != null && (mMapImageName.length() > 0))
				{
					mMapImagePath = CalculUtils.IMAGE_PATH + mMapImageName;
					drawImage(mMapImagePath);
				}
			}
				break;
			// A new memo category was created in RegisterSimple; the entry becomes a memo in it,
			// laid out as a memo diary when MEMOTYPE is 1.
			case RESULT_GET_MEMO_GROUP: // category change
			{
				if(data != null)
				{
					m_Title = data.getStringExtra("P_NAME");
					m_GroupGUID = data.getStringExtra("P_GUID");
					m_type = 0;
					m_ChangeMemoCategory = true;
					m_memo_focus_position = data.getIntExtra("P_POSITION", -1);
					
					// 1 selects the memo diary layout
					m_memotype = data.getIntExtra("MEMOTYPE", 0);
					
					setItemByCategory();
				}
			}
				break;
			// Result of the repetition screen. REPEAT_MODE_NONE only greys the text and leaves the
			// section's visibility as it was; any other rule opens the section and reads the
			// rule's fields.
			case RESULT_GET_REPEAT: // repeat
			{
				m_repeat_text = data.getStringExtra("REPEATTEXT");
				mRegister_option_repeat_text.setText(m_repeat_text);
				
				m_repeat = data.getIntExtra("REPEAT", -1);
				m_islunar = data.getBooleanExtra("LUNAR", false);
				
				if (m_repeat == REPEAT_MODE_NONE) {
					mRegister_option_repeat_text.setTextColor(0xFF555555);
				} else {
					mRegister_option_repeat_layout.setVisibility(View.VISIBLE);
					mRegister_option_repeat_layout.requestFocus();
					mRegister_option_repeat_btn.setVisibility(View.GONE);
					mRegister_option_repeat_text.setTextColor(Color.BLUE);
	
					m_repeat_time = data.getIntExtra("REPEATTIME", -1);
					m_repeat_dayofweek = data.getIntExtra("REPEATDAYOFWEEK", 0);
					m_repeat_enddate = data.getLongExtra("REPEATENDDATE", 0);
					// The month is read only for REPEAT_MODE_YEAR; for other types m_repeat_month
					// keeps its earlier value.
					if (m_repeat == REPEAT_MODE_YEAR) {
						m_repeat_month = data.getIntExtra("REPEATMONTH", -1);
					}
	
					m_isweekfixselect = data.getIntExtra("WEEKFIXSELECT", 0);
				}
				// These two are read for every result, including no repeat.
				m_isdefaultenddate = data.getBooleanExtra("ISDEFAULTENDDATE", false);
				m_isholidayexclude = data.getBooleanExtra("ISHOLIDAYEXCLUDE", false);
			}
				break;
		}
			break;	
		default:
			switch (requestCode) {
				// A cancelled group choice still saves: m_GroupGUID is null, so the rows get a
				// null PGUID.
				case RESULT_ADD_PLAN_GROUP: // group selection cancelled
				{
					m_GroupGUID = null;
					
					showDialog(PROGRESS_DIALOG);
					
					Spanned spanText = mRegister_option_title_edittext.getText();
					String prevHtmlString =Html.toHtml(spanText);
					m_image_filename	= null;
					
					spanText = Html.fromHtml(prevHtmlString, m_ImageGetter, null);
					mRegister_option_title_edittext.setText(spanText);
					
					Runnable runnable = new Runnable() {
			               public void run() {
			            	   SaveRepeat(m_GroupGUID);
			               }
			           };
			         
						Thread thread = new Thread(runnable);
						thread.start();
				}
				break;
				default:
				break;
			}
		}
	}

	// strips paragraph/underline tags and replaces the key with an image tag
	private String getHtmlFormat(String htmlFormat, String filepath, String key) {
		// Paragraph and underline tags are dropped, and the key is replaced as literal text with
		// String.replace, not as a pattern. For example "<p>ab KEY</p>" with the path /x.jpg
		// becomes ab <img src="/x.jpg">.
		String str = htmlFormat.replaceAll("<p>", "").replaceAll("</p>", "").replaceAll("<u>", "").replaceAll("</u>", "");
		
		String replaceStr = "<img src=\""+filepath+"\">";
		str = str.replace(key, replaceStr);
		return str;
	}
	
	/**
	 * Lays the screen out again after a conversion or a category pick, from m_type and m_memotype.
	 * The plan branch opens the dates, shows the alarm and repeat buttons, sets status 1 and
	 * category 1 and clears the group. The memo branch hides everything date-related and clears
	 * repeat, lunar, alarm and time.
	 */
	private void setItemByCategory() {
		m_top_title_text.setText(m_Title);

		// m_type 1 or 2: plan layout, otherwise memo layout
		if (m_type == 1 || m_type == 2) {
			mRegister_option_content_edittext_layout.setVisibility(View.GONE);
			mRegister_option_content_btn.setVisibility(View.VISIBLE);
			mRegister_option_date_layout.setVisibility(View.VISIBLE);
			mRegister_option_date_btn.setVisibility(View.GONE);

			// Status falls back to index 1 while the level keeps its value; sections already open
			// stay open, and only their buttons are shown for closed ones.
			m_status_index = 1;
			if(mRegister_option_status_layout.getVisibility() == View.GONE)
			{
				mRegister_option_status_btn.setVisibility(View.VISIBLE);
			}
			
			if(mRegister_option_level_layout.getVisibility() == View.GONE)
			{
				mRegister_option_level_btn.setVisibility(View.VISIBLE);
			}
			
			mRegister_option_alarm_btn.setVisibility(View.VISIBLE);
			mRegister_option_repeat_btn.setVisibility(View.VISIBLE);
			mRegister_option_activity_category_date_layout.setVisibility(View.VISIBLE);
			
			mRegister_option_title_edittext.setHint(getString(R.string.register_title_edittext));
			
			mRegister_option_title_edittext.setMinHeight((int)(60 * mDensity));
			
			m_isMemoDiary = false;
			mRegister_option_memo_diary_date_layout.setVisibility(View.GONE);
			
			// A plan does not take the memo category as its group.
			m_GroupGUID = null;
			
			m_Category = 1;
			m_RG_planType.check(R.id.rb_plan);

		} else {
			if (m_memotype == 1) {
				// memo diary: show its date, hide status and level
				m_isMemoDiary = true;
				m_Category = 2;
				// A memo diary starts on today's date, shown in the memo diary date row.
				memoDiarycal = Calendar.getInstance();
				mRegister_option_memo_diary_date_layout.setVisibility(View.VISIBLE);
				String memoDiaryDate = CalculUtils.getDateString(this, memoDiarycal.getTimeInMillis(), false, true,
						true, true, true, false);
				mRegister_option_memo_diary_date.setText(memoDiaryDate);
				mRegister_option_status_layout.setVisibility(View.GONE);
				mRegister_option_status_btn.setVisibility(View.GONE);
				mRegister_option_level_layout.setVisibility(View.GONE);
				mRegister_option_level_btn.setVisibility(View.GONE);
			} else {
				m_isMemoDiary = false;
				m_Category = 0;
				mRegister_option_memo_diary_date_layout.setVisibility(View.GONE);
			}
			
			mRegister_option_realdate_layout.setVisibility(View.GONE);
			mRegister_option_activity_category_date_layout.setVisibility(View.GONE);
			mRegister_option_content_edittext_layout.setVisibility(View.GONE);
			mRegister_option_content_btn.setVisibility(View.GONE);
			mRegister_option_date_layout.setVisibility(View.GONE);
			mRegister_option_date_btn.setVisibility(View.GONE);
			
			mRegister_option_alarm_layout.setVisibility(View.GONE);
			mRegister_option_repeat_layout.setVisibility(View.GONE);
			mRegister_option_alarm_btn.setVisibility(View.GONE);
			mRegister_option_repeat_btn.setVisibility(View.GONE);
			
			mRegister_option_title_edittext.setHint(getString(R.string.register_content_edittext));
			mRegister_option_title_edittext.setMinHeight((int)(90 * mDensity));
			
			mRegister_option_conversion_btn.setVisibility(View.VISIBLE);
			
			// reset repeat settings
			if(m_repeat != REPEAT_MODE_NONE) {
				m_repeat_text = null;
				m_repeat = REPEAT_MODE_NONE;
				m_repeat_time = 1;
				m_repeat_dayofweek = 0;
				m_repeat_enddate = 0;
				m_repeat_month = -1;
			}
			if(m_islunar){
				mRegister_option_checkbox_lunar.setChecked(false);
				m_islunar = false;
			}
			
			// Clears the stored alarm bits and the time box. The alarm checkboxes keep their
			// state, but getAlarmhexa ignores them while the time box is unchecked.
			m_alarm = 0;
			mRegister_option_checkbox_settime.setChecked(false);

		}

	}
	
	/**
	 * Buttons use the click listener. Dates, times, checkboxes and section rows use the touch
	 * listener, whose ACTION_UP branch does the work.
	 */
	private void initListener()
	{
		mRegister_option_memo_diary_date_layout.setOnTouchListener(OptionItemLayoutTouchListener);
		
		mRegister_option_content_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_date_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_alarm_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_repeat_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_photo_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_map_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_status_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_level_btn.setOnClickListener(OptionButtonClicklistner);		
		mRegister_option_voicememo_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_conversion_btn.setOnClickListener(OptionButtonClicklistner);
		
		// delete buttons
		mRegister_option_content_delete_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_date_delete_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_alarm_delete_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_repeat_delete_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_map_layout_delete_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_status_delete_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_level_delete_btn.setOnClickListener(OptionButtonClicklistner);	
		mRegister_option_voicememo_delete_btn.setOnClickListener(OptionButtonClicklistner);
		
		mRegister_option_startdate_btn.setOnTouchListener(OptionItemLayoutTouchListener);
		mRegister_option_starttime_btn.setOnTouchListener(OptionItemLayoutTouchListener);
		mRegister_option_enddate_btn.setOnTouchListener(OptionItemLayoutTouchListener);
		mRegister_option_endtime_btn.setOnTouchListener(OptionItemLayoutTouchListener);
		mRegister_option_checkbox_lunar.setOnTouchListener(OptionItemLayoutTouchListener);
		mRegister_option_checkbox_settime.setOnTouchListener(OptionItemLayoutTouchListener);
		
		mRegister_option_realstartdate_btn.setOnTouchListener(OptionItemLayoutTouchListener);
		mRegister_option_realstarttime_btn.setOnTouchListener(OptionItemLayoutTouchListener);
		mRegister_option_realenddate_btn.setOnTouchListener(OptionItemLayoutTouchListener);
		mRegister_option_realendtime_btn.setOnTouchListener(OptionItemLayoutTouchListener);
		// The two current-time buttons use the click listener, unlike the other actual-date
		// buttons.
		mRegister_option_realstarttime_current_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_realendtime_current_btn.setOnClickListener(OptionButtonClicklistner);
		
		mRegister_option_voicememo_layout.setOnTouchListener(OptionItemLayoutTouchListener);
		
		mRegister_option_map_search_btn.setOnTouchListener(OptionItemLayoutTouchListener);
		mRegister_option_map_delete_btn.setOnTouchListener(OptionItemLayoutTouchListener);
		
		mRegister_option_alarm_layout.setOnTouchListener(OptionItemLayoutTouchListener);
		mRegister_option_status_layout.setOnTouchListener(OptionItemLayoutTouchListener);
		mRegister_option_level_layout.setOnTouchListener(OptionItemLayoutTouchListener);
		
		mRegister_option_repeat_layout.setOnTouchListener(OptionItemLayoutTouchListener);
		
		// title bar buttons
		m_right_btn.setOnClickListener(OptionButtonClicklistner);
		m_left_btn.setOnClickListener(OptionButtonClicklistner);
	}

	/**
	 * Fills the form. Section visibility comes from setting entries: the plan status and level
	 * sections count as on unless set to "item_off", while the others need a value other than
	 * "item_off". Register mode sets default times; other modes load the row for m_Guid, and a
	 * missing row ends with an error toast.
	 */
	private void initData() {
		Intent intent = getIntent();
		
		m_top_title_text.setText(m_Title);

		// 상태, 우선순위 문자열 설정
		m_StatusSelectionStrs = getResources().getStringArray(R.array.status);
		// Status text starts at index 1 and level text at index 4, the same defaults
		// m_status_index and m_level_index get below when those sections are on.
		mRegister_option_status_text.setText(m_StatusSelectionStrs[1]);
		
		m_LevelSelectionStrs = getResources().getStringArray(R.array.register_level);
		mRegister_option_level_text.setText(m_LevelSelectionStrs[4]);
		
		// 타입 1, 2 인 경우 설정에 따라 일정 항목 표시, 그 외에는 일정 항목 비활성화
		if (m_type == 1 || m_type==2) 
		{
			mRegister_option_date_layout.setVisibility(View.VISIBLE);
			mRegister_option_date_btn.setVisibility(View.GONE);
			
			// 설정파일참조 alarm 설정되있으면 알람 레이아웃 추가한다.
			String Resister_Item_Alarm = G9_FileManager.getSettingFile("Resister_Item_Alarm");		
			// A missing setting or "item_off" leaves only the button; any other value opens the
			// section.
			if (Resister_Item_Alarm != null && !Resister_Item_Alarm.equals("item_off"))
			{
				mRegister_option_alarm_layout.setVisibility(View.VISIBLE);
				mRegister_option_alarm_btn.setVisibility(View.GONE);
			}
			else
			{
				mRegister_option_alarm_layout.setVisibility(View.GONE);
				mRegister_option_alarm_btn.setVisibility(View.VISIBLE);
			}
			// 설정파일참조 repeat 설정되있으면 반복 레이아웃 추가한다.
			String Resister_Item_Repeat =  G9_FileManager.getSettingFile("Resister_Item_Repeat");			
			if (Resister_Item_Repeat != null && !Resister_Item_Repeat.equals("item_off"))
			{
				mRegister_option_repeat_layout.setVisibility(View.VISIBLE);
				mRegister_option_repeat_btn.setVisibility(View.GONE);					
			}
			else
			{
				mRegister_option_repeat_layout.setVisibility(View.GONE);
				mRegister_option_repeat_btn.setVisibility(View.VISIBLE);
			}
			// 설정파일참조 status 가 꺼져있지 않으면 상태 레이아웃 추가한다.
			String Resister_Item_Status =  G9_FileManager.getSettingFile("Resister_Item_Status");			
			// Unlike alarm and repeat, a missing status setting opens the section.
			if (Resister_Item_Status == null || !Resister_Item_Status.equals("item_off"))
			{
				mRegister_option_status_layout.setVisibility(View.VISIBLE);
				mRegister_option_status_btn.setVisibility(View.GONE);

				m_status_index = 1;
			}
			else
			{
				mRegister_option_status_layout.setVisibility(View.GONE);
				mRegister_option_status_btn.setVisibility(View.VISIBLE);	
				
				m_status_index = 100;
			}
			// 설정파일참조 level 이 꺼져있지 않으면 우선순위 레이아웃 추가한다.
			String Resister_Item_Level =  G9_FileManager.getSettingFile("Resister_Item_Level");			
			if (Resister_Item_Level == null || !Resister_Item_Level.equals("item_off"))
			{
				mRegister_option_level_layout.setVisibility(View.VISIBLE);
				mRegister_option_level_btn.setVisibility(View.GONE);	
				
				m_level_index = 4;
			}
			else
			{
				mRegister_option_level_layout.setVisibility(View.GONE);
				mRegister_option_level_btn.setVisibility(View.VISIBLE);	
				
				m_level_index = 100;
			}
			// 설정파일참조 content 설정되있으면 내용 레이아웃 추가한다.
			String Resister_Item_Content =  G9_FileManager.getSettingFile("Resister_Item_Content");			
			if (Resister_Item_Content != null && !Resister_Item_Content.equals("item_off"))
			{
				mRegister_option_content_edittext_layout.setVisibility(View.VISIBLE);
				mRegister_option_content_btn.setVisibility(View.GONE);
			}
			else
			{
				mRegister_option_content_edittext_layout.setVisibility(View.GONE);
				mRegister_option_content_btn.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			mRegister_option_alarm_layout.setVisibility(View.GONE);
			mRegister_option_alarm_btn.setVisibility(View.GONE);
			mRegister_option_repeat_layout.setVisibility(View.GONE);
			mRegister_option_repeat_btn.setVisibility(View.GONE);
			mRegister_option_date_layout.setVisibility(View.GONE);
			mRegister_option_date_btn.setVisibility(View.GONE);
			mRegister_option_content_edittext_layout.setVisibility(View.GONE);
			mRegister_option_content_btn.setVisibility(View.GONE);
			
			// 메모 다이어리 인 경우 상태, 우선순위 항목 비활성화
			if (m_isMemoDiary)
			{
				mRegister_option_status_layout.setVisibility(View.GONE);
				mRegister_option_status_btn.setVisibility(View.GONE);
				mRegister_option_level_layout.setVisibility(View.GONE);
				mRegister_option_level_btn.setVisibility(View.GONE);
			}
			else
			{
				// 설정파일참조 status 설정되있으면 상태 레이아웃 추가한다.
				String Resister_Item_Menu_Status =  G9_FileManager.getSettingFile("Resister_Item_Menu_Status");			
				if (Resister_Item_Menu_Status != null && !Resister_Item_Menu_Status.equals("item_off"))
				{
					mRegister_option_status_layout.setVisibility(View.VISIBLE);
					mRegister_option_status_btn.setVisibility(View.GONE);

					m_status_index = 1;
				}
				else
				{
					mRegister_option_status_layout.setVisibility(View.GONE);
					mRegister_option_status_btn.setVisibility(View.VISIBLE);	
					
					m_status_index = 100;
				}
				// 설정파일참조 level 설정되있으면 우선순위 레이아웃 추가한다.
				String Resister_Item_Menu_Level =  G9_FileManager.getSettingFile("Resister_Item_Menu_Level");			
				if (Resister_Item_Menu_Level != null && !Resister_Item_Menu_Level.equals("item_off"))
				{
					mRegister_option_level_layout.setVisibility(View.VISIBLE);
					mRegister_option_level_btn.setVisibility(View.GONE);	
					
					m_level_index = 4;
				}
				else
				{
					mRegister_option_level_layout.setVisibility(View.GONE);
					mRegister_option_level_btn.setVisibility(View.VISIBLE);	
					
					m_level_index = 100;
				}
			}
		}
		
		// 설정파일참조 voicememo 설정되있으면 음성메모 레이아웃 추가한다.
		String Resister_Item_Voicememo =  G9_FileManager.getSettingFile("Resister_Item_Voicememo");			
		if (Resister_Item_Voicememo != null && !Resister_Item_Voicememo.equals("item_off"))
		{
			mRegister_option_voicememo_layout.setVisibility(View.VISIBLE);
			mRegister_option_voicememo_btn.setVisibility(View.GONE);
		}
		else
		{
			mRegister_option_voicememo_layout.setVisibility(View.GONE);
			mRegister_option_voicememo_btn.setVisibility(View.VISIBLE);
		}
		// 설정파일참조 map 설정되있으면 지도 레이아웃 추가한다.
		String Resister_Item_Map =  G9_FileManager.getSettingFile("Resister_Item_Map");			
		if (Resister_Item_Map != null && !Resister_Item_Map.equals("item_off"))
		{
			mRegister_option_map_layout.setVisibility(View.VISIBLE);
			mRegister_option_map_btn.setVisibility(View.GONE);
		}
		else
		{
			mRegister_option_map_layout.setVisibility(View.GONE);
			mRegister_option_map_btn.setVisibility(View.VISIBLE);
		}
		
		// 일정추가 버튼으로 등록작업 으로 설정시.
		if (m_startmode == REGISTER_MODE) {
			
			// Starts from now with seconds cleared. YEAR, MONTH and DATE extras replace the date
			// only when YEAR is nonzero, and MONTH is zero-based as Calendar expects.
			startcal.setTimeInMillis(System.currentTimeMillis());
			startcal.set(Calendar.SECOND, 0);
			startcal.set(Calendar.MILLISECOND, 0);
			
			// 초기 설정날자가 있다면 그것으로 설정.
			if (intent.getIntExtra("YEAR", 0) != 0)
				startcal.set(intent.getIntExtra("YEAR", 0), intent.getIntExtra("MONTH", 0), intent.getIntExtra("DATE", 0));

			// A TIME extra is an hour of day and puts the start on that hour: TIME 14 gives 14:00.
			// Without it the current time is rounded to the next half hour.
			if (intent.getIntExtra("TIME", -1) != -1) {
				startcal.set(Calendar.HOUR_OF_DAY, intent.getIntExtra("TIME", 0));
				startcal.set(Calendar.MINUTE, 0);
			} else {
				// 현재시간이 30분을 넘어가면 다음 시간으로 기본설정 30분 이하면 30분으로 수정
				int Minute = startcal.get(Calendar.MINUTE);
				if (Minute > 30) {
					startcal.add(Calendar.HOUR, 1);
					startcal.set(Calendar.MINUTE, 0);
				} else {
					startcal.set(Calendar.MINUTE, 30);
				}
			}
			// End is one hour after start, for example 14:00 to 15:00.
			endcal.setTimeInMillis(startcal.getTimeInMillis());
			endcal.add(Calendar.HOUR, 1);

			// 설정의 시간설정에 체크해놨다면 시작시 연동해서 선택되도록 수정
			if ((G9_FileManager.getSettingFile("Resister_Item_Set_Time") != null)
					&& (G9_FileManager.getSettingFile("Resister_Item_Set_Time")
							.equalsIgnoreCase("item_on"))) {
				// The time box starts checked when the Resister_Item_Set_Time setting is "item_on"
				// in any letter case.
				mRegister_option_checkbox_settime.setChecked(true);

				// 시간설정이 되있다면 레이아웃 수정해야함.
				mRegister_option_starttime_btn.setVisibility(View.VISIBLE);
				mRegister_option_endtime_btn.setVisibility(View.VISIBLE);
			}
			
			// 타입에 따라 카테고리 설정
			if (m_type == 1 || m_type==2)
			{
				// Plans start as category 1; memo diaries as 2 with today's date shown; other
				// memos as 0.
				m_Category = 1;
			}
			else
			{
				// 메모 다이어리 인 경우
				if (m_isMemoDiary)
				{
					mRegister_option_memo_diary_date_layout.setVisibility(View.VISIBLE);
					String MemoDiary_Date = CalculUtils.getDateString(this, System.currentTimeMillis(), false, true, true, true, true, false);
					mRegister_option_memo_diary_date.setText(MemoDiary_Date);	
					
					m_Category = 2;
				}
				else m_Category = 0;
			}
		} 
		else
		{
			// Edit mode: loads the stored row by GUIDKey and fills each section from its columns.
			DBAdapter Dbadapter = new DBAdapter(this, DBAdapter.m_PlannerDB);
			Dbadapter.open();

			Cursor cursor = Dbadapter.selectActivity(m_Guid);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
					
						// Categories 4, 5 and 6 share the holiday button, 3 is the anniversary
						// button, and every other value checks the plan button.
						m_Category = cursor.getInt(cursor.getColumnIndex("Category"));
						
						switch (m_Category) {
						case 3:
							m_RG_planType.check(R.id.rb_anniversary);
							break;

						case 4:
						case 5:
						case 6:
							m_RG_planType.check(R.id.rb_holiday);
							break;

						default:
							m_RG_planType.check(R.id.rb_plan);
							break;
						}

						// 제목 설정
						m_previous_title = cursor.getString(cursor.getColumnIndex("Title_html"));
						// Image paths inside the stored HTML are rewritten to the current image
						// folder before decoding. Decoding through m_ImageGetter also lists the
						// existing images in m_image_filename.
						m_previous_title = FunctionUtils.changeImagePath(m_previous_title, CalculUtils.IMAGE_PATH);
						
						mRegister_option_title_edittext.setText(Html.fromHtml(m_previous_title, m_ImageGetter, null));
						mRegister_option_title_edittext.setSelection(mRegister_option_title_edittext.length());
						
						// 관련 일정 그룹명 추출
						if (m_isRelation)
						{
							Spanned editableText = mRegister_option_title_edittext.getText();
							String htmlRep = Html.toHtml(editableText);						
							// Html.toHtml wraps the title in tags, and this pattern strips every
							// tag, with or without attributes. Then fromHtml turns entities back
							// into characters. For example, <p dir="ltr">Trip &amp; plan</p>
							// becomes "Trip & plan", so the group title is plain text.
							htmlRep = htmlRep.replaceAll("<(/)?([a-zA-Z]*)(\\s[a-zA-Z]*=[^>]*)?(\\s)*(/)?>", "");
							mRelationGroupTitle = Html.fromHtml(htmlRep).toString();
							
							// 그룹명 글자길이 제한
							if (mRelationGroupTitle.length() > 100) mRelationGroupTitle = mRelationGroupTitle.substring(0, 100);
						}

						// 우선순위 설정
						if ((cursor.getInt(cursor.getColumnIndex("Level")) > 0) && (cursor.getInt(cursor.getColumnIndex("Level")) < 100)) {
							// Reached only for a stored level from 1 to 99; 0 and 100 keep the
							// defaults set from the settings above.
							m_level_index = cursor.getInt(cursor.getColumnIndex("Level"));
							mRegister_option_level_layout.setVisibility(View.VISIBLE);
							mRegister_option_level_btn.setVisibility(View.GONE);
							mRegister_option_level_text.setText(m_LevelSelectionStrs[m_level_index]);
						}

						// 상태 설정
						if ((cursor.getInt(cursor.getColumnIndex("Status")) > 0) && (cursor.getInt(cursor.getColumnIndex("Status")) < 100)) {
							// Reached only for a stored status from 1 to 99, which also opens the
							// status section.
							m_status_index = cursor.getInt(cursor.getColumnIndex("Status"));
							mRegister_option_status_text.setText(m_StatusSelectionStrs[m_status_index]);
							mRegister_option_status_layout.setVisibility(View.VISIBLE);
							mRegister_option_status_btn.setVisibility(View.GONE);
						}				

						// 타입에 맞는 컨텐츠 만들기
						if (m_type == 1 || m_type==2) {
							// Content opens its section only when it is non-empty.
							if ((cursor.getString(cursor.getColumnIndex("Content")) != null) && (cursor.getString(cursor.getColumnIndex("Content")).length() > 0)) {
								mRegister_option_content_edittext.setText(cursor.getString(cursor.getColumnIndex("Content")));
								mRegister_option_content_edittext_layout.setVisibility(View.VISIBLE);
								mRegister_option_content_btn.setVisibility(View.GONE);
							}
							
							// 날자 수정
							if ((cursor.getLong(cursor.getColumnIndex("StartDate")) != 0) && (cursor.getLong(cursor.getColumnIndex("EndDate")) != 0)) {
								// Dates are restored only when both StartDate and EndDate are
								// nonzero; the lunar flag, time box and alarms are read only then.
								startcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));
								endcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("EndDate")));
								
								
								if (cursor.getInt(cursor.getColumnIndex("Lunar")) == 0) {
									m_islunar = false;
									mRegister_option_checkbox_lunar.setChecked(false);
								} else {
									m_islunar = true;
									mRegister_option_checkbox_lunar.setChecked(true);
									
									// 음력이면 음력 체크박스가 보이도록 처리
									mRegister_option_checkbox_lunar.setVisibility(View.VISIBLE);
								}
	
								mRegister_option_date_layout.setVisibility(View.VISIBLE);
								mRegister_option_date_btn.setVisibility(View.GONE);
	
	
								// 시간이 설정되어 있으면 시간 버튼 표시.
								if (cursor.getInt(cursor.getColumnIndex("SetTime")) == 1) {
									mRegister_option_checkbox_settime.setChecked(true);
									mRegister_option_starttime_btn.setVisibility(View.VISIBLE);
									mRegister_option_endtime_btn.setVisibility(View.VISIBLE);									
	
								}
	
								// 알람설정
								if (cursor.getInt(cursor.getColumnIndex("Alarm")) > 0) {
									// A stored alarm value above 0 checks its boxes and opens the
									// alarm section.
									m_alarm = cursor.getInt(cursor.getColumnIndex("Alarm"));
									setAlarmhexa();
									mRegister_option_alarm_btn.setVisibility(View.GONE);
									mRegister_option_alarm_layout.setVisibility(View.VISIBLE);					
								}									
							}
							
							// 실제 시간 설정
							if (cursor.getLong(cursor.getColumnIndex("RStartDate")) != 0)
							{
								// Nonzero actual dates set their flags, and settime later shows
								// their section.
								setrealstart = true;
								realstartcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("RStartDate")));
							}
							if (cursor.getLong(cursor.getColumnIndex("REndDate")) != 0)
							{
								setrealend = true;
								realendcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("REndDate")));
							}
							
							// A missing Action_Time setting counts as ON; then statuses 2 and 3
							// show the actual-date section.
							if (G9_FileManager.getSettingFile("Action_Time") == null || G9_FileManager.getSettingFile("Action_Time").equals("ON"))
							{
								// 실제시작/종료 시간 설정 항목 표시
								if (m_status_index == 2 || m_status_index ==3) mRegister_option_realdate_layout.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							// 메모 다이어리 인 경우
							if (m_isMemoDiary)
							{
								// A memo diary shows and keeps its stored StartDate as the diary
								// date.
								mRegister_option_memo_diary_date_layout.setVisibility(View.VISIBLE);
								String MemoDiary_Date = CalculUtils.getDateString(this, cursor.getLong(cursor.getColumnIndex("StartDate")), false, true, true, true, true, false );
								memoDiarycal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));
								mRegister_option_memo_diary_date.setText(MemoDiary_Date);								
							}
						}
						
						
						// 음성메모 
						if (cursor.getString(cursor.getColumnIndex("Voicememo")) != null) {
							// Names containing ".3gp" are looked up in the voice memo folder, all
							// others in the video memo folder.
							String Voicememo_FileName = cursor.getString(cursor.getColumnIndex("Voicememo"));
							
							if (Voicememo_FileName.length() > 0) {
								mRegister_option_voicememo_text.setText(Voicememo_FileName);
								
								if(Voicememo_FileName.contains(".3gp"))
									mVoicememoUri = Uri.parse("file:///" + CalculUtils.VOICEMEMO_PATH + Voicememo_FileName);
								else
									mVoicememoUri = Uri.parse("file:///" + CalculUtils.VIDEOMEMO_PATH + Voicememo_FileName);

								mRegister_option_voicememo_layout.setVisibility(View.VISIBLE);
								mRegister_option_voicememo_btn.setVisibility(View.GONE);								
							}
						}
						
						// 지도추가
						if ((cursor.getString(cursor.getColumnIndex("MapAddress")) != null) || (cursor.getString(cursor.getColumnIndex("Map")) != null)) {
							// The section opens when either map column is non-null; the image is
							// drawn only for a non-empty name.
							mRegister_option_map_layout.setVisibility(View.VISIBLE);
							mRegister_option_map_btn.setVisibility(View.GONE);
							
							String MapAddress = cursor.getString(cursor.getColumnIndex("MapAddress"));
							if (MapAddress != null && MapAddress.length() > 0)
							{
								mRegister_option_map_edittext.setText(MapAddress);
								mRegister_option_map_edittext.setSelection(MapAddress.length());
							}
							mMapImageName = cursor.getString(cursor.getColumnIndex("Map"));
							
							// 지도 이미지를 표시한다.
							if (mMapImageName != null && mMapImageName.length() > 0)
							{
								mMapImagePath = CalculUtils.IMAGE_PATH + mMapImageName;
					        	drawImage(mMapImagePath);								
							}

						}					
						
						// Group GUID
						m_GroupGUID = cursor.getString(cursor.getColumnIndex("PGUID"));
					}

					// Closed after the row has been read; the adapter is closed after this if
					// block.
					cursor.close();
				} 
				else 
				{
					// The row is missing: toast and finish. finish only schedules the close, so
					// the rest of initData still runs.
					cursor.close();
					Dbadapter.close();
					
					Toast.makeText(this, getString(R.string.st_toast_error), Toast.LENGTH_SHORT).show();
					finish();
				}
				Dbadapter.close();
			} 
			else 
			{
				Dbadapter.close();
				
				Toast.makeText(this, getString(R.string.st_toast_error), Toast.LENGTH_SHORT).show();
				finish();
			}
		}		
		
		// 등록날자, 시간설정
		settime();
		
		// 옵션버튼 모두 비활성화 시 옵션 레이아웃 비활성화
		if(mRegister_option_content_btn.getVisibility() != View.VISIBLE &&
				mRegister_option_alarm_btn.getVisibility() != View.VISIBLE &&
				mRegister_option_date_btn.getVisibility() != View.VISIBLE &&
				mRegister_option_repeat_btn.getVisibility() != View.VISIBLE &&
				mRegister_option_status_btn.getVisibility() != View.VISIBLE &&
				mRegister_option_level_btn.getVisibility() != View.VISIBLE &&
				mRegister_option_voicememo_btn.getVisibility() != View.VISIBLE &&
				mRegister_option_photo_btn.getVisibility() != View.VISIBLE &&
				mRegister_option_map_btn.getVisibility() != View.VISIBLE &&
				mRegister_option_conversion_btn.getVisibility() != View.VISIBLE)
			mRegister_option_btn_layout.setVisibility(View.GONE);
		
		// 전환 옵션 버튼을 Visualize 한다.
		if (m_type == 0 && m_isMemoDiary == false) mRegister_option_conversion_btn.setVisibility(View.VISIBLE);
		
		// 메모 다이어리에서 일정 추가 모드로 전환
		if (intent.getBooleanExtra("CONVERSION_TO_PLAN", false))
		{
			// CONVERSION_TO_PLAN does what the conversion button does, after the memo layout has
			// been set up.
			mRegister_option_conversion_btn.setVisibility(View.GONE);
			m_type = 1;
			m_ConversionMode = true;
			m_ChangeMemoCategory = false;
			
			// 타이틀 명 변경
			m_Title = getResources().getString(R.string.plan);
			
			setItemByCategory();
		}
		
		// 기념일 설정
		FunctionUtils func = new FunctionUtils(this, null);
		// Holidays of the start year; the clone gives this activity its own list, which SaveRepeat
		// clears and replaces.
		mAnniversaryArrayList = (ArrayList<AnniversaryInfo>) func.setAnniversaryArrayList(startcal.get(Calendar.YEAR)).clone();
		
	}// end initData()

	// 시간 지정시
	private void settime() {
		// Writes startcal, endcal and the actual dates into their buttons and decides whether the
		// actual-date section shows. Call it after any change to these calendars, or the buttons
		// show stale values.
		String start_dateFormatStr;// 시작-날짜형식
		String end_dateFormatStr;// 종료-날짜형식

		// The cast relies on getTimeInstance returning a SimpleDateFormat; it formats times in the
		// default locale's short style.
		DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
		SimpleDateFormat timeformat = (SimpleDateFormat) df;

		if (m_islunar) {
			start_dateFormatStr = CalculUtils.getDateString(this,
					startcal.getTimeInMillis(), m_islunar, true, true, true,
					true, false);
			mRegister_option_startdate_btn.setText(start_dateFormatStr);
			mRegister_option_starttime_btn.setText(timeformat.format(new Date(
					startcal.getTimeInMillis())));
			end_dateFormatStr = CalculUtils.getDateString(this,
					endcal.getTimeInMillis(), m_islunar, true, true, true, true,
					false);
			mRegister_option_enddate_btn.setText(end_dateFormatStr);
			mRegister_option_endtime_btn.setText(timeformat.format(new Date(
					endcal.getTimeInMillis())));
			CalculUtils.m_lunar_TimeInMillis = 0;
		} else {
			start_dateFormatStr = CalculUtils.getDateString(this,
					startcal.getTimeInMillis(), m_islunar, true, true, true,
					true, false);
			end_dateFormatStr = CalculUtils.getDateString(this,
					endcal.getTimeInMillis(), m_islunar, true, true, true, true,
					false);
			mRegister_option_startdate_btn.setText(start_dateFormatStr);
			mRegister_option_starttime_btn.setText(timeformat.format(new Date(
					startcal.getTimeInMillis())));
			mRegister_option_enddate_btn.setText(end_dateFormatStr);
			mRegister_option_endtime_btn.setText(timeformat.format(new Date(
					endcal.getTimeInMillis())));
		}
		// Actual dates are formatted as solar; an unset date leaves its buttons blank.
		if (setrealstart) {
			start_dateFormatStr = CalculUtils.getDateString(this,
					realstartcal.getTimeInMillis(), false, true, true, true,
					true, false);
			mRegister_option_realstartdate_btn.setText(start_dateFormatStr);
			mRegister_option_realstarttime_btn.setText(timeformat
					.format(new Date(realstartcal.getTimeInMillis())));
		} else {
			mRegister_option_realstartdate_btn.setText("");
			mRegister_option_realstarttime_btn.setText("");
		}
		if (setrealend) {
			end_dateFormatStr = CalculUtils.getDateString(this,
					realendcal.getTimeInMillis(), false, true, true, true,
					true, false);
			mRegister_option_realenddate_btn.setText(end_dateFormatStr);
			mRegister_option_realendtime_btn.setText(timeformat.format(new Date(
					realendcal.getTimeInMillis())));
		} else {
			mRegister_option_realenddate_btn.setText("");
			mRegister_option_realendtime_btn.setText("");
		}

		// An Action_Time setting other than ON hides the section. When the setting is missing or
		// ON, the section shows only if either actual date is set.
		if (G9_FileManager.getSettingFile("Action_Time") != null
				&& !G9_FileManager.getSettingFile("Action_Time").equals("ON")) {
			mRegister_option_realdate_layout.setVisibility(View.GONE);
		} else {
			if (setrealstart || setrealend) mRegister_option_realdate_layout.setVisibility(View.VISIBLE);
			else{
				mRegister_option_realdate_layout.setVisibility(View.GONE);	
			}
		}
	}

	/**
	 * Builds the repeat description from m_repeat, m_repeat_time, the weekday bits and startcal,
	 * stores it in m_repeat_text, and colours it grey for no repeat and blue otherwise. The start
	 * date picker calls it after moving the start.
	 */
	private void setrepeattext() {
		// Sunday is 0x40 and Saturday 0x01, the same bits the repetition screen returns; 0x22, for
		// example, means Monday and Friday.
		int[] m_DaysOfWeekInHexa = { 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01 };

		String weekfixstr = "";
		String repeat_txt = getString(R.string.st_repeat_every) + " "
				+ m_repeat_time;

		// m_repeat holds one of the REPEAT_MODE_* values. Any other value
		// keeps the bare "every N" prefix.
		if (m_repeat == REPEAT_MODE_NONE) {
			repeat_txt = getString(R.string.st_repeat_norepeat);
		} else if (m_repeat == REPEAT_MODE_DAY) {
			if (m_repeat_time == 1)
				repeat_txt = getString(R.string.st_repeat_everyday);
			else
				repeat_txt = repeat_txt
						.concat(getString(R.string.st_repeat_dayeach));
		} else if (m_repeat == REPEAT_MODE_WEEK) {
			if (m_repeat_time == 1)
				repeat_txt = getString(R.string.st_repeat_everyweek) + " ";
			else
				repeat_txt = repeat_txt.concat(getString(R.string.st_repeat_week)
						+ " ");
			if (m_DaysOfWeekInHexa[0] == (m_DaysOfWeekInHexa[0] & m_repeat_dayofweek)) // 일
				repeat_txt = repeat_txt.concat(getString(R.string.st_view_month_sunday) + " ");
			if (m_DaysOfWeekInHexa[1] == (m_DaysOfWeekInHexa[1] & m_repeat_dayofweek)) // 월
				repeat_txt = repeat_txt.concat(getString(R.string.st_view_month_monday) + " ");
			if (m_DaysOfWeekInHexa[2] == (m_DaysOfWeekInHexa[2] & m_repeat_dayofweek)) // 화
				repeat_txt = repeat_txt.concat(getString(R.string.st_view_month_tuesday) + " ");
			if (m_DaysOfWeekInHexa[3] == (m_DaysOfWeekInHexa[3] & m_repeat_dayofweek)) // 수
				repeat_txt = repeat_txt.concat(getString(R.string.st_view_month_wednesday) + " ");
			if (m_DaysOfWeekInHexa[4] == (m_DaysOfWeekInHexa[4] & m_repeat_dayofweek)) // 목
				repeat_txt = repeat_txt.concat(getString(R.string.st_view_month_thursday) + " ");
			if (m_DaysOfWeekInHexa[5] == (m_DaysOfWeekInHexa[5] & m_repeat_dayofweek)) // 금
				repeat_txt = repeat_txt.concat(getString(R.string.st_view_month_friday) + " ");
			if (m_DaysOfWeekInHexa[6] == (m_DaysOfWeekInHexa[6] & m_repeat_dayofweek)) // 토
				repeat_txt = repeat_txt.concat(getString(R.string.st_view_month_saturday) + " ");

			repeat_txt = repeat_txt.concat(getString(R.string.st_repeat_everyweekeach));
		} else if (m_repeat == REPEAT_MODE_MONTH) {
			if (m_repeat_time == 1)
				repeat_txt = getString(R.string.st_repeat_everymonth) + " ";
			else
				repeat_txt = repeat_txt
						.concat(getString(R.string.st_repeat_month) + " ");
			if (m_islunar) {
				LunarDate lDate = LunarDate.toLunarDate(startcal.getTime());
				repeat_txt = repeat_txt
						.concat("("+getString(R.string.st_view_lunar)+")"
								+ getString(R.string.st_repeat_on_day)
								+ " "
								+ lDate.getDay()
								+ getString(R.string.st_repeat_everydayeach));
			} else {
				// Week of the month is the day divided by 7, rounded up: day 15 gives 15/7 + 1 =
				// 3, day 14 gives exactly 2.
				int week = 0;
				if (startcal.get(Calendar.DATE) % 7 > 0)
					week = (startcal.get(Calendar.DATE) / 7) + 1;
				else
					week = startcal.get(Calendar.DATE) / 7;
				// DAY_OF_WEEK is 1 for Sunday, so subtracting 1 indexes R.array.day_of_week from
				// Sunday.
				weekfixstr = weekfixstr
						.concat(week
								+ getString(R.string.st_repeat_weekorder)
								+ " "
								+ getResources().getStringArray(
										R.array.day_of_week)[startcal
										.get(Calendar.DAY_OF_WEEK) - 1]
								+ getString(R.string.st_repeat_everyweekeach));
				// 0 names the day of the month, 1 the nth weekday, and any other value the last
				// day.
				if (m_isweekfixselect == 0)
					repeat_txt = repeat_txt
							.concat(getString(R.string.st_repeat_on_day)
									+ " "
									+ startcal.get(Calendar.DATE)
									+ getString(R.string.st_repeat_everydayeach));
				else if (m_isweekfixselect == 1) {
					repeat_txt = repeat_txt.concat(weekfixstr);
				} else {
					repeat_txt = repeat_txt
							.concat(getString(R.string.st_repeat_lastday));
				}
			}
		} else if (m_repeat == REPEAT_MODE_YEAR) {
			if (m_repeat_time == 1)
				repeat_txt = getString(R.string.st_repeat_everyyear) + " ";
			else
				repeat_txt = repeat_txt.concat(getString(R.string.st_repeat_everyyeareach) + " ");

			// Lunar yearly rules show the lunar month and day of the start.
			if (m_islunar) {
				LunarDate lDate = LunarDate.toLunarDate(startcal.getTime());
				repeat_txt = repeat_txt.concat("("+getString(R.string.st_view_lunar)+")"+lDate.getMonth()+  getString(R.string.st_view_month_month) + " " + lDate.getDay() + getString(R.string.st_repeat_everydayeach));
			} else {
				int week = 0;
				if (startcal.get(Calendar.DATE) % 7 > 0)
					week = (startcal.get(Calendar.DATE) / 7) + 1;
				else
					week = startcal.get(Calendar.DATE) / 7;
				// MONTH is zero-based, so 1 is added for display; March shows as 3.
				weekfixstr = weekfixstr.concat((startcal.get(Calendar.MONTH) + 1) + getString(R.string.st_view_month_month) + " " + week
								+ getString(R.string.st_repeat_weekorder)
								+ " "
								+ getResources().getStringArray(
										R.array.day_of_week)[startcal
										.get(Calendar.DAY_OF_WEEK) - 1]
								+ getString(R.string.st_repeat_everyweekeach));

				if (m_isweekfixselect == 0)
					repeat_txt = repeat_txt
							.concat((startcal.get(Calendar.MONTH) + 1)
									+ getString(R.string.st_view_month_month)
									+ " " + startcal.get(Calendar.DATE)
									+ getString(R.string.st_repeat_everydayeach));
				else if (m_isweekfixselect == 1) {
					repeat_txt = repeat_txt.concat(weekfixstr);
				} else {
					repeat_txt = repeat_txt
							.concat(getString(R.string.st_repeat_lastday));
				}
			}
		}
		// Stored as well as shown, because SaveRepeat writes m_repeat_text as RepeatType.
		m_repeat_text = repeat_txt;
		mRegister_option_repeat_text.setText(repeat_txt);
		if (m_repeat == REPEAT_MODE_NONE)
			mRegister_option_repeat_text.setTextColor(Color.parseColor("#555555"));
		else{

			mRegister_option_repeat_text.setTextColor(Color.BLUE);	
		}
		
	}

	/**
	 * Builds the dialog for one id. showDialog keeps it and shows it again until removeDialog, so
	 * the memo menus and lists, which read fields filled just before, are removed before each
	 * show.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlgMsg = null;
		switch (id) {

		case 3: // category
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle(getString(R.string.st_memo_category_select));
			ab.setItems(memoGroupList[0], new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int position) {
					m_Title = memoGroupList[0][position];
					m_GroupGUID = memoGroupList[1][position];
					m_type = 0;
					m_ChangeMemoCategory = true;
					m_memo_focus_position = position + 1;
					m_memotype = Integer.parseInt(memoGroupList[2][position]);
					// m_isRelation is cleared so Save will not split the entry into a related
					// copy.
					m_isRelation = false;
					setItemByCategory();
					setVisibleOptionButtonArrow();
				}
			});
			// A new category is created in RegisterSimple in MODE 3. Its result comes back under
			// RESULT_GET_MEMO_GROUP.
			ab.setPositiveButton(getString(R.string.category_new),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							m_isRelation = false;
							Intent intent = new Intent(RegisterActivity.this,
									RegisterSimple.class);
							intent.putExtra("MODE", 3);
							startActivityForResult(intent, RESULT_GET_MEMO_GROUP);
						}
					});
			dlgMsg = ab.create();
			break;

		case 1: // level
			ab = new AlertDialog.Builder(this);
			ab.setTitle(getString(R.string.level));
			ab.setCancelable(true);
			ab.setSingleChoiceItems(m_LevelSelectionStrs, m_level_index,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							dialog.dismiss();
							m_level_index = item;
							// Item 0 closes the section. Only indices 1 to 4 update the label, so
							// any other index keeps the earlier text.
							if (item > 0) {
								mRegister_option_level_layout
										.setVisibility(View.VISIBLE);
								mRegister_option_level_layout.requestFocus();
								mRegister_option_level_btn
										.setVisibility(View.GONE);
								if(m_level_index>0&&m_level_index<5)
									mRegister_option_level_text
											.setText(m_LevelSelectionStrs[m_level_index]);

							} else {
								mRegister_option_level_layout
										.setVisibility(View.GONE);
								mRegister_option_level_btn
										.setVisibility(View.VISIBLE);
							}
							setVisibleOptionButtonArrow();
						}
					});
			dlgMsg = ab.create();
			break;

		case 2: // status
			ab = new AlertDialog.Builder(this);
			ab.setTitle(getString(R.string.status));
			ab.setCancelable(true);
			ab.setSingleChoiceItems(m_StatusSelectionStrs, m_status_index,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							dialog.dismiss();
							m_status_index = item;
							// Item 0 closes the section and hides the actual dates. Status 2
							// stamps the actual start with now and clears the end flag, status 3
							// stamps the actual end, and any other status clears both flags.
							if (item > 0) {
								mRegister_option_status_layout
										.setVisibility(View.VISIBLE);
								mRegister_option_status_layout.requestFocus();
								mRegister_option_status_btn
										.setVisibility(View.GONE);
								if(m_status_index>=0&&m_status_index<5)
									mRegister_option_status_text
										.setText(m_StatusSelectionStrs[m_status_index]);

								if (m_status_index == 2) {
									setrealstart = true;
									setrealend = false;
									realstartcal.setTimeInMillis(System
											.currentTimeMillis());
									settime();
								} else if (m_status_index == 3) {
									setrealend = true;
									realendcal.setTimeInMillis(System
											.currentTimeMillis());
									settime();
								} else {
									setrealstart = false;
									setrealend = false;
									settime();
								}
							} else {
								mRegister_option_status_layout
										.setVisibility(View.GONE);
								mRegister_option_status_btn
										.setVisibility(View.VISIBLE);
								mRegister_option_realdate_layout
										.setVisibility(View.GONE);
							}
							setVisibleOptionButtonArrow();
						}
					});
			dlgMsg = ab.create();
			break;

		case 4: // photo source
			ab = new AlertDialog.Builder(this);
			ab.setTitle(getString(R.string.st_photo));
			ab.setCancelable(true);
			ab.setItems(getResources().getStringArray(R.array.select_photo),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							dialog.dismiss();
							Intent intent;
							if (item == 0) { // Camera
								// The file name comes from the current time in the US locale, so
								// its digits are ASCII whatever the device language.
								SimpleDateFormat dateFormat = new SimpleDateFormat(
										"yyyy-MM-dd HH.mm.ss",
										Locale.US);
								mPhotoFileName = "AlvoVio_"
										+ dateFormat.format(new Date(System
												.currentTimeMillis()))
										+ ".jpg";
								mImageCaptureUri = Uri.fromFile(new File(
										Environment
												.getExternalStorageDirectory(),
										AttachFileSavePath
												+ mPhotoFileName));
								intent = FunctionUtils
										.doTakePhotoAction(mImageCaptureUri);
								// mImageCaptureUri must survive until the result for
								// RESULT_GET_CAMERA_PHOTO arrives. The camera writes to that file,
								// while the album returns under RESULT_GET_ALBUM_PHOTO.
								startActivityForResult(intent, RESULT_GET_CAMERA_PHOTO);
							} else if (item == 1) { // Album
								intent = FunctionUtils.doTakeAlbumAction();
								startActivityForResult(intent, RESULT_GET_ALBUM_PHOTO);
							}
						}
					});
			dlgMsg = ab.create();
			break;
			
		case 15: // voice or video memo
			String[] items = { getString(R.string.voicememo),
					getString(R.string.videomemo) };

			ab = new AlertDialog.Builder(this);
			ab.setTitle(getString(R.string.voice_video_memo));
			ab.setCancelable(true);
			ab.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					case 0:
						// A third item, play, is offered only when a memo name is already shown.
						m_VoicememoSelectionStrs = null;
						if (mRegister_option_voicememo_text.length() > 0) {
							m_VoicememoSelectionStrs = new String[3];
							for (int i = 0; i < 3; i++) {
								m_VoicememoSelectionStrs[i] = getResources()
										.getStringArray(R.array.voicememo)[i];
							}
						} else {
							m_VoicememoSelectionStrs = new String[2];
							for (int i = 0; i < 2; i++) {
								m_VoicememoSelectionStrs[i] = getResources()
										.getStringArray(R.array.voicememo)[i];
							}
						}
						// m_VoicememoSelectionStrs is filled before showDialog, because
						// VOICEMEMO_DIALOG takes its items from that field when it is built,
						// and it is built again each time.
						removeDialog(VOICEMEMO_DIALOG);
						showDialog(VOICEMEMO_DIALOG);
						break;

					case 1:
						m_VoicememoSelectionStrs = null;
						if (mRegister_option_voicememo_text.length() > 0) {
							m_VoicememoSelectionStrs = new String[3];
							for (int i = 0; i < 3; i++) {
								m_VoicememoSelectionStrs[i] = getResources()
										.getStringArray(R.array.videomemo)[i];
							}
						} else {
							m_VoicememoSelectionStrs = new String[2];
							for (int i = 0; i < 2; i++) {
								m_VoicememoSelectionStrs[i] = getResources()
										.getStringArray(R.array.videomemo)[i];
							}
						}
						removeDialog(VIDEOMEMO_DIALOG);
						showDialog(VIDEOMEMO_DIALOG);
						break;
					}
				}
			});
			dlgMsg = ab.create();
			break;

		case 5: // voice memo menu
			ab = new AlertDialog.Builder(this);
			ab.setTitle(getString(R.string.voicememo));
			ab.setCancelable(true);
			// Item 0 records a new memo (RESULT_TAKE_VOICEMEMO), item 1 picks an existing one, and
			// item 2 plays mVoicememoUri. Item 2 exists only when the menu was built with three
			// entries.
			ab.setItems(m_VoicememoSelectionStrs,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							m_voicememo_index = item;
							if (m_voicememo_index == 0) {
								Intent intent = new Intent(
										RegisterActivity.this,
										RegisterVoicememo.class);
								startActivityForResult(intent, RESULT_TAKE_VOICEMEMO);
							} else if (m_voicememo_index == 1) {
								// getMemoList fills m_VoicememoListStrs; the list dialog is
								// removed first so it is built with the new names.
								if (getMemoList(true) == 0) {
									Toast.makeText(
											RegisterActivity.this,
											getString(R.string.st_toast_voicememo_noitem),
											Toast.LENGTH_SHORT).show();
								} else {
									removeDialog(VOICEMEMOLIST_DIALOG);
									showDialog(VOICEMEMOLIST_DIALOG);
								}
							} else {
								// Item 2 plays the attached memo as audio.
								startActivity(FunctionUtils.playMediaFile(mVoicememoUri,
										"audio/*"));
							}
						}
					});
			dlgMsg = ab.create();
			break;

		case 6: // voice memo list
			ab = new AlertDialog.Builder(this);
			ab.setTitle(getString(R.string.voicememo));
			ab.setCancelable(true);
			// Choosing a file attaches it from the voice memo folder and opens the section.
			ab.setItems(m_VoicememoListStrs,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							mRegister_option_voicememo_layout
									.setVisibility(View.VISIBLE);
							mRegister_option_voicememo_layout.requestFocus();
							mRegister_option_voicememo_btn
									.setVisibility(View.GONE);
							mRegister_option_voicememo_text
									.setText(m_VoicememoListStrs[item]);
							mVoicememoUri = Uri
									.parse("file:///"
											+ CalculUtils.VOICEMEMO_PATH
											+ m_VoicememoListStrs[item]);
							setVisibleOptionButtonArrow();
						}
					});
			dlgMsg = ab.create();
			break;

		case 16: // video memo menu
			ab = new AlertDialog.Builder(this);
			ab.setTitle(getString(R.string.videomemo));
			ab.setCancelable(true);
			ab.setItems(m_VoicememoSelectionStrs,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							m_voicememo_index = item;
							if (m_voicememo_index == 0) {
								Intent intent = new Intent(
										RegisterActivity.this,
										RegisterVideomemo.class);
								startActivityForResult(intent, RESULT_TAKE_VIDEOMEMO);
							} else if (m_voicememo_index == 1) {
								if (getMemoList(false) == 0) {
									Toast.makeText(
											RegisterActivity.this,
											getString(R.string.st_toast_videomemo_noitem),
											Toast.LENGTH_SHORT).show();
								} else {
									removeDialog(VIDEOMEMOLIST_DIALOG);
									showDialog(VIDEOMEMOLIST_DIALOG);
								}
							} else {
								startActivity(FunctionUtils.playMediaFile(
										mVoicememoUri, "video/*"));
							}

						}
					});
			dlgMsg = ab.create();
			break;

		case 17: // video memo list
			ab = new AlertDialog.Builder(this);
			ab.setTitle(getString(R.string.videomemo));
			ab.setCancelable(true);
			// Same as the voice list, but the URI points into the video memo folder.
			ab.setItems(m_VoicememoListStrs,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							mRegister_option_voicememo_layout
									.setVisibility(View.VISIBLE);
							mRegister_option_voicememo_layout.requestFocus();
							mRegister_option_voicememo_btn
									.setVisibility(View.GONE);
							mRegister_option_voicememo_text
									.setText(m_VoicememoListStrs[item]);
							mVoicememoUri = Uri
									.parse("file:///"
											+ CalculUtils.VIDEOMEMO_PATH
											+ m_VoicememoListStrs[item]);
							setVisibleOptionButtonArrow();
						}
					});
			dlgMsg = ab.create();
			break;

		case 8: // saving progress
			// Not cancelable, so back cannot close it while SaveRepeat is writing.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dlgMsg = progressDialog;
			progressDialog.setMessage(getString(R.string.st_toast_save));
			progressDialog.setIndeterminate(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			break;

		case 9: // cancel confirmation
			String message;
			// Register and edit modes ask different cancel questions.
			if (m_startmode == REGISTER_MODE)
				message = getString(R.string.st_dialog_register_cancel);
			else
				message = getString(R.string.st_dialog_edit_cancel);
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder
					.setTitle(getString(R.string.cancel))
					.setIcon(R.drawable.icon_warning)
					.setTitleBgColor(0xffdfbc00)
					.setMessage(message)
					.setPositiveButton(getString(R.string.st_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
									// Yes discards the form. A map image made while registering is
									// deleted, as in the delete buttons, and the caller gets
									// RESULT_CANCELED.
									if (mMapImagePath != null) {
										if (m_startmode == REGISTER_MODE) {
											File file = new File(mMapImagePath);
											if (file.exists()) {
												file.delete();
												Intent intent = new Intent(
														Intent.ACTION_MEDIA_MOUNTED,
														Uri.parse("file://"
																+ Environment
																		.getExternalStorageDirectory()));
												sendBroadcast(intent);
											}
										}
										mMapImagePath = null;
										mMapImageName = null;
									}
									m_ConversionMode = false;
									setResult(RESULT_CANCELED);
									finish();

								}
							})
					.setNegativeButton(getString(R.string.st_no),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
								}
							});
			dlgMsg = customBuilder.create();
			break;

		case 10: // start date
			final CustomDatePickerDialog.Builder customDatePickerDialog = new CustomDatePickerDialog.Builder(
					this);
			customDatePickerDialog
					.setDate(startcal.get(Calendar.YEAR),
							startcal.get(Calendar.MONTH),
							startcal.get(Calendar.DAY_OF_MONTH),
							startcal.get(Calendar.HOUR_OF_DAY),
							startcal.get(Calendar.MINUTE),
							startcal.get(Calendar.SECOND))
					.setType(m_islunar)
					.setPositiveButton(getString(R.string.st_setting_dialog_set),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
									m_islunar = customDatePickerDialog.getislunar();
									mRegister_option_checkbox_lunar.setChecked(m_islunar);

									// The picker's date takes startcal's time of day, down to the
									// millisecond. After that the difference from startcal is a
									// whole number of days, give or take a daylight-saving hour,
									// which the rounding below drops.
									Calendar datePickerCal = (Calendar) customDatePickerDialog
											.getCalendar().clone();
									datePickerCal.set(
											Calendar.HOUR_OF_DAY,
											startcal.get(Calendar.HOUR_OF_DAY));
									datePickerCal.set(Calendar.MINUTE,
											startcal.get(Calendar.MINUTE));
									datePickerCal.set(Calendar.SECOND,
											startcal.get(Calendar.SECOND));
									datePickerCal.set(Calendar.MILLISECOND,
											startcal.get(Calendar.MILLISECOND));
									
									// shift start and end by the same number of days
									final int date_gap=(int)Math.round((double)(datePickerCal.getTimeInMillis()-startcal.getTimeInMillis())/ DateUtils.DAY_IN_MILLIS);
									// The gap moves start and end together, keeping the length.
									// For example start on day 3 at 10:00 and end on day 4 at
									// 11:00, then picking day 7, gives a gap of 4: day 7 at 10:00
									// to day 8 at 11:00.
									startcal.add(Calendar.DATE, date_gap);
									endcal.add(Calendar.DATE,date_gap);
									// Should the end still be before the start, it becomes a copy
									// of the start.
									if (startcal.compareTo(endcal) > 0)
										endcal = (Calendar) startcal.clone();
									
									settime();
									// When m_repeat is REPEAT_MODE_YEAR, m_repeat_month follows the
									// new start month. It is stored as a zero-based Calendar.MONTH.
									if (m_repeat == REPEAT_MODE_YEAR) {
										m_repeat_month = startcal
												.get(Calendar.MONTH);
									}
									setrepeattext();
								}
							})
					.setNegativeButton(getString(R.string.st_setting_dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
								}
							});
			dlgMsg = customDatePickerDialog.create();
			break;

		case 11: // end date
			final CustomDatePickerDialog.Builder customDatePickerDialog1 = new CustomDatePickerDialog.Builder(
					this);
			customDatePickerDialog1
					.setDate(endcal.get(Calendar.YEAR),
							endcal.get(Calendar.MONTH),
							endcal.get(Calendar.DAY_OF_MONTH),
							endcal.get(Calendar.HOUR_OF_DAY),
							endcal.get(Calendar.MINUTE),
							endcal.get(Calendar.SECOND))
					.setType(m_islunar)
					.setPositiveButton(getString(R.string.st_setting_dialog_set),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
									// Only the end moves; its time of day is kept, and an end
									// before the start is set equal to the start.
									m_islunar = customDatePickerDialog1.getislunar();
									mRegister_option_checkbox_lunar.setChecked(m_islunar);

									Calendar datePickerCal = (Calendar) customDatePickerDialog1
											.getCalendar().clone();
									datePickerCal.set(Calendar.HOUR_OF_DAY,
											endcal.get(Calendar.HOUR_OF_DAY));
									datePickerCal.set(Calendar.MINUTE,
											endcal.get(Calendar.MINUTE));
									datePickerCal.set(Calendar.SECOND,
											endcal.get(Calendar.SECOND));
									datePickerCal.set(Calendar.MILLISECOND,
											endcal.get(Calendar.MILLISECOND));
									
									endcal = (Calendar) datePickerCal.clone();
									
									if (startcal.compareTo(endcal) > 0)
										endcal = (Calendar) startcal.clone();									
									
									settime();
								}
							})
					.setNegativeButton(getString(R.string.st_setting_dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
								}
							});
			dlgMsg = customDatePickerDialog1.create();
			break;
			
		case 12: // memo diary date
			final CustomDatePickerDialog.Builder memoDiaryDatePickerDialog = new CustomDatePickerDialog.Builder(
					this);
			memoDiaryDatePickerDialog
					.setDate(memoDiarycal.get(Calendar.YEAR),
							memoDiarycal.get(Calendar.MONTH),
							memoDiarycal.get(Calendar.DAY_OF_MONTH),
							memoDiarycal.get(Calendar.HOUR_OF_DAY),
							memoDiarycal.get(Calendar.MINUTE),
							memoDiarycal.get(Calendar.SECOND))
					.setType(false)
					.setPositiveButton(getString(R.string.st_setting_dialog_set),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
									// Only year, month and day change; the diary's time of day
									// stays.
									memoDiarycal.set(memoDiaryDatePickerDialog
											.getCalendar().get(Calendar.YEAR),
											memoDiaryDatePickerDialog.getCalendar().get(Calendar.MONTH),
											memoDiaryDatePickerDialog.getCalendar().get(Calendar.DAY_OF_MONTH));
									
									String memoDiaryDate = CalculUtils
											.getDateString(RegisterActivity.this,
													memoDiarycal.getTimeInMillis(), false, true, true, true, true, false);
									mRegister_option_memo_diary_date.setText(memoDiaryDate);
								}
							})
					.setNegativeButton(getString(R.string.st_setting_dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
								}
							});
			dlgMsg = memoDiaryDatePickerDialog.create();

			break;
			
		case 18: // real start date
			final CustomDatePickerDialog.Builder customDatePickerDialog3 = new CustomDatePickerDialog.Builder(
					this);
			customDatePickerDialog3
					.setDate(realstartcal.get(Calendar.YEAR),
							realstartcal.get(Calendar.MONTH),
							realstartcal.get(Calendar.DAY_OF_MONTH),
							realstartcal.get(Calendar.HOUR_OF_DAY),
							realstartcal.get(Calendar.MINUTE),
							realstartcal.get(Calendar.SECOND))
					.setType(false)
					.setPositiveButton(getString(R.string.st_setting_dialog_set),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
									// Picking an actual start marks it set and moves the actual
									// end by the same number of days.
									setrealstart = true;
									
									// As for the planned start, the picked date takes
									// realstartcal's time so the gap is whole days, rounded over
									// a daylight-saving hour.
									Calendar datePickerCal = (Calendar) customDatePickerDialog3
											.getCalendar().clone();
									datePickerCal.set(
											Calendar.HOUR_OF_DAY,
											realstartcal.get(Calendar.HOUR_OF_DAY));
									datePickerCal.set(Calendar.MINUTE,
											realstartcal.get(Calendar.MINUTE));
							
									datePickerCal.set(Calendar.SECOND,
											realstartcal.get(Calendar.SECOND));
									datePickerCal.set(Calendar.MILLISECOND,
											realstartcal.get(Calendar.MILLISECOND));

									

									final int date_gap=(int)Math.round((double)(datePickerCal.getTimeInMillis()-realstartcal.getTimeInMillis())/ DateUtils.DAY_IN_MILLIS);			
									realstartcal.add(Calendar.DATE, date_gap);
									realendcal.add(Calendar.DATE,date_gap);									
									settime();
								}
							})
					.setNegativeButton(getString(R.string.st_setting_dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
								}
							});
			dlgMsg = customDatePickerDialog3.create();
			break;

		case 19: // real end date
			final CustomDatePickerDialog.Builder customDatePickerDialog2 = new CustomDatePickerDialog.Builder(
					this);
			customDatePickerDialog2
					.setDate(realendcal.get(Calendar.YEAR),
							realendcal.get(Calendar.MONTH),
							realendcal.get(Calendar.DAY_OF_MONTH),
							realendcal.get(Calendar.HOUR_OF_DAY),
							realendcal.get(Calendar.MINUTE),
							realendcal.get(Calendar.SECOND))
					.setType(false)
					.setPositiveButton(getString(R.string.st_setting_dialog_set),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
									// Picking an actual end marks it set; an end before the actual
									// start is set equal to that start.
									setrealend = true;
									Calendar datePickerCal = (Calendar) customDatePickerDialog2
											.getCalendar().clone();
									datePickerCal.set(
											Calendar.HOUR_OF_DAY,
											realendcal.get(Calendar.HOUR_OF_DAY));
									datePickerCal.set(Calendar.MINUTE,
											realendcal.get(Calendar.MINUTE));
							
									datePickerCal.set(Calendar.SECOND,
											realendcal.get(Calendar.SECOND));
									datePickerCal.set(Calendar.MILLISECOND,
											realendcal.get(Calendar.MILLISECOND));

									
									realendcal = (Calendar) datePickerCal.clone();
									
									if (realstartcal.compareTo(realendcal) > 0)
										realendcal = (Calendar) realstartcal.clone();

									settime();
								}
							})
					.setNegativeButton(getString(R.string.st_setting_dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
								}
							});
			dlgMsg = customDatePickerDialog2.create();
			break;

					case 20: // real start time
			final CustomTimePickerDialog.Builder customTimePickerDialog3 = new CustomTimePickerDialog.Builder(
					this);
			customTimePickerDialog3
					.setTime(realstartcal.get(Calendar.HOUR_OF_DAY),
							realstartcal.get(Calendar.MINUTE))
					.setPositiveButton(
							getString(R.string.st_setting_dialog_set),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
									// Only hour and minute change; the date is kept.
									setrealstart = true;
									realstartcal.set(Calendar.HOUR_OF_DAY,
											customTimePickerDialog3.getCalendar()
													.get(Calendar.HOUR_OF_DAY));
									realstartcal.set(Calendar.MINUTE,
											customTimePickerDialog3.getCalendar()
													.get(Calendar.MINUTE));

									settime();

								}
							})
					.setNegativeButton(
							getString(R.string.st_setting_dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
								}
							});
			dlgMsg = customTimePickerDialog3.create();
			break;

		case 21: // real end time
			final CustomTimePickerDialog.Builder customTimePickerDialog4 = new CustomTimePickerDialog.Builder(
					this);
			customTimePickerDialog4
					.setTime(realendcal.get(Calendar.HOUR_OF_DAY),
							realendcal.get(Calendar.MINUTE))
					.setPositiveButton(
							getString(R.string.st_setting_dialog_set),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
									setrealend = true;
									realendcal.set(Calendar.HOUR_OF_DAY,
											customTimePickerDialog4.getCalendar()
													.get(Calendar.HOUR_OF_DAY));
									realendcal.set(Calendar.MINUTE,
											customTimePickerDialog4.getCalendar()
													.get(Calendar.MINUTE));

									// An actual end before the actual start is set equal to that
									// start.
									if (realstartcal.compareTo(realendcal) > 0)
										realendcal = (Calendar) realstartcal
												.clone();
									settime();
								}
							})
					.setNegativeButton(
							getString(R.string.st_setting_dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
								}
							});
			dlgMsg = customTimePickerDialog4.create();
			break;
			
		case 13: // start time
			final CustomTimePickerDialog.Builder customTimePickerDialog = new CustomTimePickerDialog.Builder(
					this);
			customTimePickerDialog
					.setTime(startcal.get(Calendar.HOUR_OF_DAY),
							startcal.get(Calendar.MINUTE))
					.setPositiveButton(
							getString(R.string.st_setting_dialog_set),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
									// If the new start passes the end, the end is moved to match
									// it.
									startcal.set(Calendar.HOUR_OF_DAY,
											customTimePickerDialog.getCalendar()
													.get(Calendar.HOUR_OF_DAY));
									startcal.set(Calendar.MINUTE,
											customTimePickerDialog.getCalendar()
													.get(Calendar.MINUTE));

									if (startcal.compareTo(endcal) > 0)
										endcal = (Calendar) startcal.clone();

									settime();

								}
							})
					.setNegativeButton(
							getString(R.string.st_setting_dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
								}
							});
			dlgMsg = customTimePickerDialog.create();
			break;

		case 14: // end time
			final CustomTimePickerDialog.Builder customTimePickerDialog2 = new CustomTimePickerDialog.Builder(
					this);
			customTimePickerDialog2
					.setTime(endcal.get(Calendar.HOUR_OF_DAY),
							endcal.get(Calendar.MINUTE))
					.setPositiveButton(
							getString(R.string.st_setting_dialog_set),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
									endcal.set(Calendar.HOUR_OF_DAY,
											customTimePickerDialog2
													.getCalendar().get(
															Calendar.HOUR_OF_DAY));
									endcal.set(Calendar.MINUTE,
											customTimePickerDialog2
													.getCalendar().get(
															Calendar.MINUTE));

									// Here the start is pulled back to the end instead, so the
									// value set last wins: start 10:00 with the end set to 09:00
									// gives both 09:00.
									if (startcal.compareTo(endcal) > 0)
										startcal = (Calendar) endcal.clone();
									settime();
								}
							})
					.setNegativeButton(
							getString(R.string.st_setting_dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
								}
							});
			dlgMsg = customTimePickerDialog2.create();
			break;

		default:
			dlgMsg = super.onCreateDialog(id);
			break;
		}
		return dlgMsg;
	}
	
	/**
	 * Returns the number of entries in the voice or video folder and puts their names in
	 * m_VoicememoListStrs. A missing folder is created and 0 is returned, and the list is left as
	 * it was.
	 */
	private int getMemoList(boolean isVoiceMemo) {
		int cnt = 0;
		File voicememodir;
		if(isVoiceMemo) {
			voicememodir = new File( CalculUtils.VOICEMEMO_PATH );
		}
		else {
			voicememodir = new File( CalculUtils.VIDEOMEMO_PATH );
		}
		// directory doesn't exist
		if( !voicememodir.exists() )
			voicememodir.mkdirs();
		else {
			cnt = voicememodir.list().length;
			if(cnt != 0) {
				m_VoicememoListStrs = null;
				m_VoicememoListStrs = new String[cnt];
				m_VoicememoListStrs = voicememodir.list();
			}
		}
		return cnt;
	}

	/**
	 * Creates an ActivityGroup row with a new UUID key, the relation title or an empty string, a
	 * random colour and the current time, and returns the key.
	 */
	private String setPGuid() {
		UUID uuid = UUID.randomUUID();
		ContentValues GroupContentValues = new ContentValues();

		GroupContentValues.put("GUIDKey", uuid.toString());
		if(mRelationGroupTitle != null)
			GroupContentValues.put("Title", mRelationGroupTitle);
		else
			GroupContentValues.put("Title", "");
		// Each channel is 0 to 255 because Math.random() is below 1: 0.999 * 256 truncates to 255.
		GroupContentValues.put( "PColor",  Color.rgb( (int) (Math.random() * 256.0),  (int) (Math.random() * 256.0),  (int) (Math.random() * 256.0) ));
		GroupContentValues.put("ModifyTime", System.currentTimeMillis());
				
		DBAdapter Dbadapter = new DBAdapter(this, DBAdapter.m_PlannerDB);
		Dbadapter.open();

		Dbadapter.insert_fixGuid("ActivityGroup", null, GroupContentValues);

		Dbadapter.close();
		
		return uuid.toString();
	}
	
	/**
	 * Rebuilds m_alarm from the checkboxes and returns 0 while the time box is unchecked, whatever
	 * is checked. For example 5 min and 1 day give 0x40 | 0x2 = 0x42.
	 */
	private int getAlarmhexa() {
		m_alarm = 0;
		if( mRegister_option_checkbox_settime.isChecked() ) {
			if (mAlarm_item_checkbox_on_time.isChecked())
				m_alarm |= m_AlarmInHexa[0];
			if (mAlarm_item_checkbox_15_min.isChecked())
				m_alarm |= m_AlarmInHexa[1];
			if (mAlarm_item_checkbox_30_min.isChecked())
				m_alarm |= m_AlarmInHexa[2];
			if (mAlarm_item_checkbox_1_hour.isChecked())
				m_alarm |= m_AlarmInHexa[3];
			if (mAlarm_item_checkbox_1_day.isChecked())
				m_alarm |= m_AlarmInHexa[4];
			if (mAlarm_item_checkbox_1_week.isChecked())
				m_alarm |= m_AlarmInHexa[5];
			if (mAlarm_item_checkbox_5_min.isChecked())
				m_alarm |= m_AlarmInHexa[6];
			if (mAlarm_item_checkbox_2_day.isChecked())
				m_alarm |= m_AlarmInHexa[7];
		}
		return m_alarm;
	}

	/**
	 * Inverse of getAlarmhexa: a box is checked when its bit is set, so 0x42 checks 5 min and 1
	 * day.
	 */
	private void setAlarmhexa() {
		mAlarm_item_checkbox_on_time.setChecked(m_AlarmInHexa[0] == (m_AlarmInHexa[0] & m_alarm));
		mAlarm_item_checkbox_15_min.setChecked(m_AlarmInHexa[1] == (m_AlarmInHexa[1] & m_alarm));
		mAlarm_item_checkbox_30_min.setChecked(m_AlarmInHexa[2] == (m_AlarmInHexa[2] & m_alarm));
		mAlarm_item_checkbox_1_hour.setChecked(m_AlarmInHexa[3] == (m_AlarmInHexa[3] & m_alarm));
		mAlarm_item_checkbox_1_day.setChecked(m_AlarmInHexa[4] == (m_AlarmInHexa[4] & m_alarm));
		mAlarm_item_checkbox_1_week.setChecked(m_AlarmInHexa[5] == (m_AlarmInHexa[5] & m_alarm));
		mAlarm_item_checkbox_5_min.setChecked(m_AlarmInHexa[6] == (m_AlarmInHexa[6] & m_alarm));
		mAlarm_item_checkbox_2_day.setChecked(m_AlarmInHexa[7] == (m_AlarmInHexa[7] & m_alarm));
	}
	
	/**
	 * Writes one Activity row from the form: an insert with a fresh GUID in register mode, an
	 * update by m_Guid otherwise, or, for a relation, an insert of the copy followed by setting
	 * the group on the original. It runs on the UI thread and ends by refreshing widgets.
	 */
	private void Save() {

		DBAdapter Dbadapter = new DBAdapter(this, DBAdapter.m_PlannerDB);
		Dbadapter.open();

		// An empty title with attachments is given a title naming them; a photo and a voice memo,
		// for example, give the photo string followed by ", " and the voice memo string.
		if(m_startmode == REGISTER_MODE ) {
			if( mRegister_option_title_edittext.getText().toString().length() == 0 &&
					(	((mImagePhotoUriPath != null && mPhotoFileName != null) || mVoicememoUri != null) ||
							(mRegister_option_map_edittext.length() > 0 && mMapImagePath != null) ) ) {
				if((mImagePhotoUriPath != null && mPhotoFileName != null))
					mRegister_option_title_edittext.setText(getString(R.string.st_photo));
				if(mVoicememoUri != null) {
					mRegister_option_title_edittext.append(", "+ getString(R.string.voicememo));
				}
				if( (mRegister_option_map_edittext.length() > 0 && mMapImagePath != null) )
					mRegister_option_title_edittext.append(", "+ getString(R.string.st_map));
			}
		}

		ContentValues PlanContentValues = new ContentValues();

		// 반복명령 처리
		PlanContentValues.putNull("RepeatType");

		// Used as the new GUIDKey in register mode only.
		UUID uuid = UUID.randomUUID();

		PlanContentValues.put("Lunar", m_islunar?1:0);

		// Plan types store start and end. Memos store no planned time: a memo diary gets its diary
		// date and a plain memo 0 for both dates.
		if(m_type == 1 || m_type == 2) {
			if( mRegister_option_checkbox_settime.isChecked() ) {
				PlanContentValues.put("SetTime", 1);
			}
			else {
				PlanContentValues.put("SetTime", 0);
				// An untimed entry starts at 23:59:59.000 of its day.
				startcal.set(Calendar.HOUR_OF_DAY, 23);
				startcal.set(Calendar.MINUTE, 59);
				startcal.set(Calendar.SECOND, 59);
				startcal.set(Calendar.MILLISECOND, 0);
				// A one-day untimed entry ends at exactly the same instant it starts.
				if(endcal.get(Calendar.YEAR) == startcal.get(Calendar.YEAR) 
						&&  endcal.get(Calendar.MONTH) == startcal.get(Calendar.MONTH)  
						&&  endcal.get(Calendar.DAY_OF_MONTH) == startcal.get(Calendar.DAY_OF_MONTH) ) {
					endcal = (Calendar) startcal.clone();
				}
				else {
					// A multi-day untimed entry also moves its end to 23:59:59 of its own day.
					endcal.set(Calendar.HOUR_OF_DAY, 23);
					endcal.set(Calendar.MINUTE, 59);
					endcal.set(Calendar.SECOND, 59);
					endcal.set(Calendar.MILLISECOND, 0);
				}
			}
			
			PlanContentValues.put("StartDate", startcal.getTimeInMillis());
			PlanContentValues.put("EndDate", endcal.getTimeInMillis());
			// Actual dates are written only when set; the status rules below may overwrite or
			// clear them.
			if(setrealstart) {
				PlanContentValues.put("RStartDate", realstartcal.getTimeInMillis());
			}
			if(setrealend) {
				PlanContentValues.put("REndDate", realendcal.getTimeInMillis());
			}
		}
		else {
			if(m_isMemoDiary)
				PlanContentValues.put("StartDate", memoDiarycal.getTimeInMillis());
			else {
				PlanContentValues.put("StartDate", 0);
				PlanContentValues.put("EndDate", 0);
			}
			PlanContentValues.put("SetTime", 0);
		}

		// 중요도와 상태 적용
		if(mRegister_option_level_layout.getVisibility() != View.VISIBLE)
			m_level_index = 100;
		// Hidden sections are saved as 100, the "none" value, whatever was picked before.
		if(mRegister_option_status_layout.getVisibility() != View.VISIBLE)
			m_status_index = 100;
		PlanContentValues.put("Level", m_level_index );
		PlanContentValues.put("Status", m_status_index );
		// Status decides which actual dates are kept: 2 keeps the actual start and clears the end,
		// 3 writes the actual end and leaves any actual start put above, and any other status
		// clears both.
		if(m_status_index == 2) {
			PlanContentValues.put("RStartDate", realstartcal.getTimeInMillis());
			PlanContentValues.putNull("REndDate");
		}
		else if(m_status_index == 3) {
			PlanContentValues.put("REndDate", realendcal.getTimeInMillis());
		}
		else {
			PlanContentValues.putNull("RStartDate");
			PlanContentValues.putNull("REndDate");
		}

		// Alarm is 0 unless the time box is checked.
		PlanContentValues.put("Alarm", getAlarmhexa());
			
		// Plans save the radio choice; memos save 2 for a diary and 0 otherwise.
		if(m_type == 1 || m_type == 2)
			PlanContentValues.put("Category", m_Category);
		else  {
			if(m_isMemoDiary)  // Memo Diary -> category
				PlanContentValues.put("Category", 2);
			else
				PlanContentValues.put("Category", 0);
		}

		// VoiceMemo of week and daily list
		if(mRegister_option_voicememo_layout.getVisibility() == View.VISIBLE) {
			// A visible section with no URI, and a hidden section with a URI, both leave Voicememo
			// out of the values, so an update keeps the stored column.
			if(mVoicememoUri!= null)
				PlanContentValues.put("Voicememo", mRegister_option_voicememo_text.getText().toString());
		}
		else {
			if(mVoicememoUri== null)
				PlanContentValues.putNull("Voicememo");
		}
		
		// map
		PlanContentValues.putNull("MapAddress");
		// Both map columns start null and are filled only from a visible section; the image name
		// is stored only while it is displayed and its file exists.
		PlanContentValues.putNull("Map");
		if( mRegister_option_map_layout.getVisibility() == View.VISIBLE ) {
			if(mRegister_option_map_edittext.length() > 0)
				PlanContentValues.put("MapAddress", mRegister_option_map_edittext.getText().toString());
            if ( (mRegister_option_map_img.getDrawable() != null) && (mMapImagePath != null) ) {
                File MapImages = new File(mMapImagePath);

                if (MapImages.exists()) {
                    PlanContentValues.put("Map", mMapImageName);
                }
            }
		}

		// store the title as HTML, then rebuild it through the image getter
        Spanned htm = mRegister_option_title_edittext.getText();
        // m_image_filename is cleared so the rebuild lists only the images still in the title:
        // after one of two images is deleted, only the remaining name is saved. Title_html is the
        // HTML taken before the rebuild.
        String htmlText = Html.toHtml(htm);
        m_image_filename = null;
        mRegister_option_title_edittext.setText(Html.fromHtml(htmlText, m_ImageGetter, null));

		PlanContentValues.put("Title_html", htmlText);
        // Plain Title is the text of the rebuilt span, where each image is one object character.
        String title = mRegister_option_title_edittext.getText().toString();
        PlanContentValues.put("Title", title);

        // Contents
        if( mRegister_option_content_edittext_layout.getVisibility() == View.VISIBLE )
            PlanContentValues.put("Content", mRegister_option_content_edittext.getText().toString());
        else 
            PlanContentValues.putNull("Content");
        
        PlanContentValues.put("ModifyTime", System.currentTimeMillis());

		// insert photo image file
        if ( m_image_filename != null ) {
            // PhotoPath holds the shared image folder and PhotoName the semicolon list, for
            // example "a.jpg;b.jpg".
            PlanContentValues.put("PhotoPath", CalculUtils.IMAGE_PATH);
            PlanContentValues.put("PhotoName", m_image_filename);
        }
        else {
        	PlanContentValues.putNull("PhotoPath");
        	PlanContentValues.putNull("PhotoName");
        }
        
        if(m_isRelation && m_GroupGUID == null) {
			// A related entry without a group gets a new ActivityGroup named after the original
			// title.
			m_GroupGUID = setPGuid();
		}
		PlanContentValues.put("PGUID", m_GroupGUID);
		
		if(m_startmode == REGISTER_MODE) {
			// Register mode keeps the new key in m_Guid.
			m_Guid = uuid.toString();
			PlanContentValues.put("GUIDKey", m_Guid);
			
			Dbadapter.insert_fixGuid("Activity", null, PlanContentValues);
		}
		else {
			if( m_isRelation ) {
				// Relation: the form becomes a new row with no GUIDKey put in the values, and then
				// only PGUID is written to the original row.
				Dbadapter.insert("Activity", null, PlanContentValues);
				PlanContentValues.clear();
		
				PlanContentValues.put("PGUID", m_GroupGUID);
				Dbadapter.update("Activity", PlanContentValues, "GUIDKey= ? ", m_Guid);
			}				
			else {
				Dbadapter.update("Activity", PlanContentValues, "GUIDKey= ? ", m_Guid);
			}
		}
		PlanContentValues.clear();	
		
		// Widgets are refreshed after the database is closed.
		FunctionUtils func = new FunctionUtils(this, null);
		Dbadapter.close();
		
		//화면 위젯의 업데이트
		func.WidgetUpdate();
	}
	
	/**
	 * Runs on a worker thread and inserts one Activity row per occurrence into group gguid, from
	 * the start date up to m_repeat_enddate, with the rows of each rule inside one transaction.
	 * Fields shared by all occurrences are put into cv once, and each row gets a fresh GUIDKey. It
	 * ends by posting an empty message to mHandler, which closes the progress dialog and the
	 * screen.
	 */
	private void SaveRepeat(String gguid) {
		DBAdapter Dbadapter = new DBAdapter(RegisterActivity.this,DBAdapter.m_PlannerDB);
		Dbadapter.open();
		Calendar cal = Calendar.getInstance();
		Calendar changecal = (Calendar)cal.clone();

		ContentValues cv = new ContentValues();
		cv.clear();

		FunctionUtils func = new FunctionUtils(RegisterActivity.this, null);
		
		// The readable rule text is stored with every occurrence.
		cv.put("RepeatType",m_repeat_text);
		cv.put("Alarm",getAlarmhexa());
		cv.put("Level", m_level_index);
		cv.put("Status", m_status_index);
		if (m_status_index == 2) {
			cv.put("RStartDate", realstartcal.getTimeInMillis());
			cv.putNull("REndDate");
		}
		else if (m_status_index == 3) {
			cv.put("REndDate", realendcal.getTimeInMillis());
		}
		else {
			cv.putNull("RStartDate");
			cv.putNull("REndDate");
		}
		// Title저장
		String tempStr = Html.toHtml(mRegister_option_title_edittext.getText());
		// Title_html is taken as it is; the callers rebuilt the title just before starting this
		// thread, so m_image_filename matches it.
		cv.put("Title_html", tempStr);
		String temptitle = mRegister_option_title_edittext.getText().toString();
		cv.put("Title", temptitle);
		
		if (mRegister_option_content_edittext_layout.getVisibility() == View.VISIBLE) {
			cv.put("Content", mRegister_option_content_edittext.getText().toString());
		}
		else {
			cv.putNull("Content");
		}
		Log.d("devuser","m_Category = " +m_Category);
		cv.put("Category", m_Category);
		cv.put("PGUID", gguid);
		if (m_image_filename != null) {
			cv.put("PhotoPath", CalculUtils.IMAGE_PATH);
			cv.put("PhotoName", m_image_filename);
		}
		else {
			cv.putNull("PhotoPath");
			cv.putNull("PhotoName");
		}
		if (mRegister_option_voicememo_layout.getVisibility() == View.VISIBLE) {
			if (mVoicememoUri != null) {
				cv.put("Voicememo", mRegister_option_voicememo_text.getText().toString());
			}
		}
		else {
			if (mVoicememoUri == null)
				cv.putNull("Voicememo");
		}
		cv.putNull("MapAddress");
		cv.putNull("Map");
		if (mRegister_option_map_layout.getVisibility() == View.VISIBLE) {
			if (mRegister_option_map_edittext.length() > 0) {
				cv.put("MapAddress", mRegister_option_map_edittext.getText().toString());				
			}
			if (mRegister_option_map_img.getDrawable() != null) {
				if (mMapImagePath != null) {
					if (new File(mMapImagePath).exists())	cv.put("Map", mMapImageName);
				}
			}
		}
		// Same untimed rule as Save: a single untimed day starts and ends at 23:59:59.000.
		if (mRegister_option_checkbox_settime.isChecked()) {
			cv.put("SetTime", 1);
		}
		else {
			cv.put("SetTime", 0);
			startcal.set(Calendar.HOUR_OF_DAY, 23);
			startcal.set(Calendar.MINUTE, 59);
			startcal.set(Calendar.SECOND, 59);
			startcal.set(Calendar.MILLISECOND, 0);
			if ((endcal.get(Calendar.YEAR) == startcal.get(Calendar.YEAR))
					&& (endcal.get(Calendar.MONTH) == startcal.get(Calendar.MONTH))
					&& (endcal.get(Calendar.DAY_OF_MONTH) == startcal.get(Calendar.DAY_OF_MONTH))) {
				endcal = (Calendar)startcal.clone();
			}
			else {
				endcal.set(Calendar.HOUR_OF_DAY, 23);
				endcal.set(Calendar.MINUTE, 59);
				endcal.set(Calendar.SECOND, 59);
				endcal.set(Calendar.MILLISECOND, 0);
			}
		}
		if (m_islunar) {
			cv.put("Lunar", 1);
		}
		else {
			cv.put("Lunar", 0);
		}
		if (mRegister_option_level_layout.getVisibility() != View.VISIBLE) {
			m_level_index = 100;
		}
		if (mRegister_option_status_layout.getVisibility() != View.VISIBLE) {
			m_status_index = 100;
		}
		switch (m_repeat) {
		// Daily: insert, then step both ends by m_repeat_time days, until the start passes the end
		// date. Every 2 days from day 1 with the end on day 6 gives days 1, 3 and 5; day 7 ends
		// the loop.
		case REPEAT_MODE_DAY: {
			cal.setTimeInMillis(System.currentTimeMillis());
			Calendar enddatecal = (Calendar)cal.clone();
			enddatecal.setTimeInMillis(m_repeat_enddate);
			cv.put("ModifyTime", cal.getTimeInMillis());
			Calendar holidaycheckcal = (Calendar)startcal.clone();
			
			Dbadapter.beginTransaction();
			try {
				while (true) {
					/* 공휴일 체크 기능 */
					boolean isholiday = false;
					// The holiday list is reloaded when an occurrence moves into a new year;
					// holidaycheckcal remembers the previous occurrence's year.
					if (m_isholidayexclude) {
						// 연도 변경시 해당연도 공휴일 재계산
						if (holidaycheckcal.get(Calendar.YEAR) != startcal.get(Calendar.YEAR)) {
							// ArrayList Anniversary계산하기
							mAnniversaryArrayList.clear();
							mAnniversaryArrayList = (ArrayList<AnniversaryInfo>) func.setAnniversaryArrayList(startcal.get(Calendar.YEAR), Dbadapter).clone();
						}
						holidaycheckcal = (Calendar)startcal.clone();
						isholiday = checkHoliday(startcal);
					}
					if (!isholiday) {
						cv.put("GUIDKey", UUID.randomUUID().toString());
						cv.put("StartDate", startcal.getTimeInMillis());
						cv.put("EndDate", endcal.getTimeInMillis());
						Dbadapter.insert_fixGuid("Activity", null, cv);
					}
					startcal.add(Calendar.DAY_OF_MONTH, m_repeat_time);
					endcal.add(Calendar.DAY_OF_MONTH, m_repeat_time);

					if (startcal.compareTo(enddatecal) > 0) {
						break;
					}

				}
				// Reached only when the loop finishes without an exception; a failure is logged
				// and the transaction is ended without it.
				Dbadapter.setTransactionSuccessful();
			} catch (Exception e) {
				Log.d("AlvoVio", e.getMessage());
			}
			Dbadapter.endTransaction();
			break;
		}
		// Weekly: for each chosen weekday, from Sunday to Saturday, the series moves to that
		// weekday in the current week and then steps m_repeat_time weeks at a time. Days before
		// the start date are not inserted.
		case REPEAT_MODE_WEEK: {
				Calendar tempstartcal = (Calendar)startcal.clone();
				Calendar tempendcal = (Calendar)endcal.clone();
				cal.setTimeInMillis(System.currentTimeMillis());
				Calendar enddatecal = (Calendar)cal.clone();
				enddatecal.setTimeInMillis(m_repeat_enddate);
				cv.put("ModifyTime",cal.getTimeInMillis());
						int DayofWeek_Cnt = 0;
						int[] DayofWeek_Val = new int[7];
						int[] m_DaysOfWeekInHexa = new int[7];
						m_DaysOfWeekInHexa[0] = 64;
						m_DaysOfWeekInHexa[1] = 32;
						m_DaysOfWeekInHexa[2] = 16;
						m_DaysOfWeekInHexa[3] = 8;
						m_DaysOfWeekInHexa[4] = 4;
						m_DaysOfWeekInHexa[5] = 2;
						m_DaysOfWeekInHexa[6] = 1;
						for (int i=0; i<m_DaysOfWeekInHexa.length; i++) {
							if (m_DaysOfWeekInHexa[i] == (m_DaysOfWeekInHexa[i] & m_repeat_dayofweek)) {
								// Converts the bit index to Calendar.DAY_OF_WEEK: index 0, 0x40,
								// becomes 1, SUNDAY.
								DayofWeek_Val[DayofWeek_Cnt] = i+1;
								DayofWeek_Cnt ++;
							}
						}
						Calendar holidaycheckcal = null;
						Dbadapter.beginTransaction();
						try {
							for (int i = 0; i < DayofWeek_Cnt; i++) {
								holidaycheckcal = (Calendar)startcal.clone();
								if (DayofWeek_Val[i] != tempstartcal.get(Calendar.DAY_OF_WEEK)) {
									// The shift may be negative, moving back within the week. A
									// Wednesday (4) start with Monday (2) chosen gives -2; the
									// check against startcal below skips that first Monday, and
									// the one a week later is inserted.
									int nextweek = DayofWeek_Val[i] - tempstartcal.get(Calendar.DAY_OF_WEEK);
									tempstartcal.add(Calendar.DAY_OF_MONTH, nextweek);
									tempendcal.add(Calendar.DAY_OF_MONTH, nextweek);
								}
								while (true) {
									/* 공휴일 체크 기능 */
									boolean isholiday = false;
									if (m_isholidayexclude) {
										// 연도 변경시 해당연도 공휴일 재계산
										if (holidaycheckcal.get(Calendar.YEAR) != tempstartcal.get(Calendar.YEAR)) {
											// ArrayList Anniversary계산하기
											mAnniversaryArrayList.clear();
											mAnniversaryArrayList = (ArrayList<AnniversaryInfo>) func.setAnniversaryArrayList(tempstartcal.get(Calendar.YEAR), Dbadapter).clone();
										}
										holidaycheckcal = (Calendar)tempstartcal.clone();
										isholiday = checkHoliday(tempstartcal);
									}
						    		// Checked before the insert; ending one weekday's run resets
						    		// both temps to the original start for the next weekday.
						    		if (tempstartcal.compareTo(enddatecal) > 0) {
						    			tempstartcal = (Calendar)startcal.clone();
						    			tempendcal = (Calendar)endcal.clone();
						    			break;
						    		}
						    		// Occurrences before the chosen start are not inserted.
						    		if (tempstartcal.compareTo(startcal) >= 0) {
										if (!isholiday) {
											cv.put("GUIDKey", UUID.randomUUID().toString());
											cv.put("StartDate", tempstartcal.getTimeInMillis());
											cv.put("EndDate", tempendcal.getTimeInMillis());
											Dbadapter.insert_fixGuid("Activity", null, cv);
										}
									}
									
									tempstartcal.add(Calendar.DAY_OF_MONTH, m_repeat_time*7);
									tempendcal.add(Calendar.DAY_OF_MONTH, m_repeat_time*7);
								}
							}
							Dbadapter.setTransactionSuccessful();
						} catch (Exception e) {
							Log.d("AlvoVio", e.getMessage());
						}
						Dbadapter.endTransaction();			
			break;
		}
		// Monthly and yearly rules share this code: the yearly rule steps years and the monthly
		// rule months. seTerm is the entry's length and sTerm its time of day.
		case REPEAT_MODE_MONTH:
		case REPEAT_MODE_YEAR: {
			Calendar enddatecal = Calendar.getInstance();
			enddatecal.setTimeInMillis(m_repeat_enddate);
			cv.put("ModifyTime",System.currentTimeMillis());

			LunarDate lsDate = LunarDate.toLunarDate(startcal.getTime());
			int lsYear = lsDate.getYear();
			int lsMonth = lsDate.getMonth();
	        int lsDay = lsDate.getDay();
	        boolean lsisLeaf = lsDate.isLeaf();

	        Long seTerm = endcal.getTimeInMillis() - startcal.getTimeInMillis();
	        // sTerm 날짜와 시작날짜는 무조건 일치해야하기때문에... 00:00:00을 기준으로한 sTerm구하기
			Calendar startdatecal = Calendar.getInstance();
			startdatecal.clear();
			startdatecal.set(startcal.get(Calendar.YEAR), startcal.get(Calendar.MONTH), startcal.get(Calendar.DAY_OF_MONTH),0,0,0);
	        // Start 14:30 gives an sTerm of 52,200,000 ms, which is 14.5 hours.
	        Long sTerm =  startcal.getTimeInMillis() - startdatecal.getTimeInMillis();
	        
			Calendar calTemp = (Calendar)startcal.clone();
			int ssYear = calTemp.get(Calendar.YEAR);
			int ssMonth = calTemp.get(Calendar.MONTH);
			int ssDay = calTemp.get(Calendar.DAY_OF_MONTH);
			boolean isException = false;
			Calendar holidaycheckcal = (Calendar)calTemp.clone();

			// Same day of the month each period, in lunar or solar terms according to m_islunar.
			if (m_isweekfixselect == 0) {
				Dbadapter.beginTransaction();
				try {
					while (true) {
						// Lunar months above 12 roll into the next lunar year: month 11 plus 3 is
						// 14, which becomes month 2 of the next year.
						if (m_islunar) {
							if (lsMonth > 12) {
								lsYear = lsYear + 1;
								lsMonth = lsMonth - 12;
							}
							// A lunar date that does not exist throws; isException then blocks the
							// insert, while lsDate keeps its previous value for the end check
							// below.
							try {
								lsDate = new LunarDate(lsYear, lsMonth,lsDay, lsisLeaf);
							} catch(Exception e) {
								// 존재하지 않는 음력 날짜는 등록하지 않는다
								isException = true;
							}

							// 날짜가 종료날짜보다 작다면 등록한다.
							Date tmpDate = lsDate.toSolarDate();
							if (tmpDate.compareTo(enddatecal.getTime()) > 0) break;

							// 같은 음력 일자이고 윤달 여부가 같을 때만 등록
							if (lsDate.getDay() == lsDay) {
								// Only dates with the same lunar day and the same leap flag as the
								// start are inserted.
								if (!isException && lsisLeaf == lsDate.isLeaf()) {
									calTemp.setTime(tmpDate);
									/* 공휴일 체크 기능 */
									boolean isholiday = false;
									if (m_isholidayexclude) {
										// 연도 변경시 해당연도 공휴일 재계산
										if (holidaycheckcal.get(Calendar.YEAR) != calTemp.get(Calendar.YEAR)) {
											// ArrayList Anniversary계산하기
											mAnniversaryArrayList.clear();
											mAnniversaryArrayList = (ArrayList<AnniversaryInfo>) func.setAnniversaryArrayList(calTemp.get(Calendar.YEAR), Dbadapter).clone();
										}
										holidaycheckcal = (Calendar)calTemp.clone();
										isholiday = checkHoliday(calTemp);
									}
									if (!isholiday) {
										cv.put("GUIDKey", UUID.randomUUID().toString());
										// The solar date gets the start's time of day from sTerm
										// and the length from seTerm.
										cv.put("StartDate", calTemp.getTimeInMillis()+sTerm);
										cv.put("EndDate", calTemp.getTimeInMillis()+sTerm+seTerm);
										Dbadapter.insert_fixGuid("Activity", null, cv);
									}

								}
							}
							if (m_repeat == REPEAT_MODE_YEAR) lsYear = lsYear + m_repeat_time;
							else lsMonth = lsMonth + m_repeat_time;
							isException = false;
						}
						else {
							// set() rolls over out-of-range fields: month index 13 of a year gives
							// February of the next year, and day 31 in a 30-day month gives the
							// 1st of the next month, which the day check below skips. The time of
							// day comes from startcal, since calTemp was cloned from it.
							calTemp.set(ssYear, ssMonth, ssDay);
							// 날짜가 종료날짜보다 작다면 등록한다.
							if (calTemp.compareTo(enddatecal) > 0) break;
							/* 공휴일 체크 기능 */
							boolean isholiday = false;
							if (m_isholidayexclude) {
								// 연도 변경시 해당연도 공휴일 재계산
								if (holidaycheckcal.get(Calendar.YEAR) != calTemp.get(Calendar.YEAR)) {
									// ArrayList Anniversary계산하기
									mAnniversaryArrayList.clear();
									mAnniversaryArrayList = (ArrayList<AnniversaryInfo>) func.setAnniversaryArrayList(calTemp.get(Calendar.YEAR), Dbadapter).clone();
								}
								holidaycheckcal = (Calendar)calTemp.clone();
								isholiday = checkHoliday(calTemp);
							}
							if (calTemp.get(Calendar.DAY_OF_MONTH) == ssDay) {
								if (!isholiday) {
									cv.put("GUIDKey", UUID.randomUUID().toString());
									cv.put("StartDate", calTemp.getTimeInMillis());
									cv.put("EndDate", calTemp.getTimeInMillis()+seTerm);
									Dbadapter.insert_fixGuid("Activity", null, cv);
								}
							}
							if (m_repeat == REPEAT_MODE_YEAR) ssYear = ssYear + m_repeat_time;
							else ssMonth = ssMonth + m_repeat_time;
						}
					}
					Dbadapter.setTransactionSuccessful();
				} catch (Exception e) {
					Log.d("AlvoVio", e.getMessage());
				}
				Dbadapter.endTransaction();
			}
			else if (m_isweekfixselect == 1) {
				// index is the week of the month of the start day, rounded up, and yoil its
				// weekday: the 17th on a Tuesday gives index 3 and yoil 3.
				int index, yoil;
				if (calTemp.get(Calendar.DAY_OF_MONTH)%7 > 0)
					index = calTemp.get(Calendar.DAY_OF_MONTH)/7 + 1;
				else index = calTemp.get(Calendar.DAY_OF_MONTH)/7;
				yoil = calTemp.get(Calendar.DAY_OF_WEEK);

				Dbadapter.beginTransaction();
				try {
					while (true) {
						// Moves from the 1st to the first yoil of the month and then forward index
						// - 1 weeks. If the 1st is a Friday (6) and yoil is Tuesday (3), 6 > 3
						// adds 7 - 3 = 4 to reach the 5th, and index 3 adds 14 more for the 19th.
						calTemp.set(ssYear, ssMonth, 1);
						if (calTemp.get(Calendar.DAY_OF_WEEK) > yoil)
							calTemp.add(Calendar.DAY_OF_MONTH, 7-(calTemp.get(Calendar.DAY_OF_WEEK)-yoil));
						else if (calTemp.get(Calendar.DAY_OF_WEEK) < yoil)
							calTemp.add(Calendar.DAY_OF_MONTH, yoil-calTemp.get(Calendar.DAY_OF_WEEK));
						calTemp.add(Calendar.DAY_OF_MONTH, (index-1)*7);

						if (calTemp.compareTo(enddatecal) > 0) break;
						// Skips periods where the nth weekday does not exist: a fifth Tuesday
						// computed as the 33rd rolls into the next month, where its week number is
						// no longer 5.
						if ((calTemp.get(Calendar.DAY_OF_MONTH)%7 > 0
								&& index == calTemp.get(Calendar.DAY_OF_MONTH)/7 + 1)
								|| (calTemp.get(Calendar.DAY_OF_MONTH)%7 <= 0
										&& index == calTemp.get(Calendar.DAY_OF_MONTH)/7)) {
							/* 공휴일 체크 기능 */
							boolean isholiday = false;
							if (m_isholidayexclude) {
								// 연도 변경시 해당연도 공휴일 재계산
								if (holidaycheckcal.get(Calendar.YEAR) != calTemp.get(Calendar.YEAR)) {
									// ArrayList Anniversary계산하기
									mAnniversaryArrayList.clear();
									mAnniversaryArrayList = (ArrayList<AnniversaryInfo>) func.setAnniversaryArrayList(calTemp.get(Calendar.YEAR), Dbadapter).clone();
								}
								holidaycheckcal = (Calendar)calTemp.clone();
								isholiday = checkHoliday(calTemp);
							}
							if (!isholiday) {
								cv.put("GUIDKey", UUID.randomUUID().toString());
								cv.put("StartDate", calTemp.getTimeInMillis());
								cv.put("EndDate", calTemp.getTimeInMillis()+seTerm);
								Dbadapter.insert_fixGuid("Activity", null, cv);
							}
						}
						if (m_repeat == REPEAT_MODE_YEAR) ssYear = ssYear + m_repeat_time;
						else ssMonth = ssMonth + m_repeat_time;
					}
					Dbadapter.setTransactionSuccessful();
				} catch (Exception e) {
					Log.d("AlvoVio", e.getMessage());
				}
				Dbadapter.endTransaction();

			}
			// 매월(매년) 마지막 날에 등록
			else {
				// Last day of each period: take the 1st of the following month and step back one
				// day. Stepping from March 1 gives the last day of February, 28 or 29, and from
				// April 1 gives March 31.
				Calendar firstdaycal = (Calendar)calTemp.clone();
				firstdaycal.set(Calendar.DAY_OF_MONTH, 1);
				firstdaycal.add(Calendar.MONTH, 1);
				Calendar lastdaycal = (Calendar)firstdaycal.clone();
				lastdaycal.add(Calendar.DAY_OF_MONTH, -1);
				Dbadapter.beginTransaction();
				try {
					while (true) {
						if (lastdaycal.compareTo(enddatecal) > 0) break;
						/* 공휴일 체크 기능 */
						boolean isholiday = false;
						if (m_isholidayexclude) {
							// 연도 변경시 해당연도 공휴일 재계산
							if (holidaycheckcal.get(Calendar.YEAR) != lastdaycal.get(Calendar.YEAR)) {
								// ArrayList Anniversary계산하기
								mAnniversaryArrayList.clear();
								mAnniversaryArrayList = (ArrayList<AnniversaryInfo>) func.setAnniversaryArrayList(lastdaycal.get(Calendar.YEAR), Dbadapter).clone();
							}
							holidaycheckcal = (Calendar) lastdaycal.clone();
							isholiday = checkHoliday(lastdaycal);
						}
						if (!isholiday) {
							cv.put("GUIDKey", UUID.randomUUID().toString());
							cv.put("StartDate", lastdaycal.getTimeInMillis());
							cv.put("EndDate", lastdaycal.getTimeInMillis()+seTerm);
							Dbadapter.insert_fixGuid("Activity", null, cv);
						}
						if (m_repeat == REPEAT_MODE_YEAR) firstdaycal.add(Calendar.YEAR, m_repeat_time);
						else firstdaycal.add(Calendar.MONTH, m_repeat_time);
						lastdaycal = (Calendar)firstdaycal.clone();
						lastdaycal.add(Calendar.DAY_OF_MONTH, -1);
					}
					Dbadapter.setTransactionSuccessful();
				} catch (Exception e) {
					Log.d("AlvoVio", e.getMessage());
				}
				Dbadapter.endTransaction();
			}
			break;
		}
		default: break;
		}
		
		// Relation: after the series is in, the original row's PGUID is set to the group.
		if (m_isRelation) {
			cv.clear();
			cv.put("PGUID", m_GroupGUID);
			Dbadapter.update("Activity", cv, "GUIDKey= ? ", m_Guid);
		}
		Dbadapter.close();
		
		// Hands control to the UI thread, which dismisses the progress dialog and finishes; the
		// widget update still runs on this worker thread.
		mHandler.sendEmptyMessage(13);
		func.WidgetUpdate();
	}
	
	/**
	 * mAnniversaryArrayList must hold the year of cal, which SaveRepeat arranges before each call.
	 * The month is passed one-based, so Calendar.JANUARY (0) goes in as 1.
	 */
	private boolean checkHoliday(Calendar cal) {
		/*
		1. 일요일이면 true
		2. 공휴일이면 true
		3. 일요일이 아니고 공휴일이 아니면 false */
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			return true;
		}
		else {
			FunctionUtils func = new FunctionUtils(RegisterActivity.this, null);
			return func.checkAnniversary(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH), mAnniversaryArrayList);
		}
	}
	
	/**
	 * Shows the map image, shrunk to the screen width minus 40 dp with its aspect ratio kept. For
	 * example a 720 px screen at density 2 allows 640 px, so a 1000 x 500 image becomes 640 x 320
	 * and the full-size bitmap is recycled. When the file cannot be decoded, the map section is
	 * hidden and Map is cleared on the row for m_Guid.
	 */
	private void drawImage(String filepath)
	{
		// 이미지 사이즈 가로 디스플레이에 맞게 조절
		Bitmap mLoadImg = FunctionUtils.SafeDecodeBitmapFile(filepath);
		Bitmap mResizedImg = null;
		if (mLoadImg != null)
		{
			int LoadImgWidth = mLoadImg.getWidth();
			int LoadImgHeight = mLoadImg.getHeight();
			if (LoadImgWidth > (mScreen.getWidth() - (40.0f * mDensity)))
			{
				int reSizeWidth = (mScreen.getWidth() - (int) (40.0f * mDensity));
				int reSizeHeight = (LoadImgHeight * reSizeWidth / LoadImgWidth);
				mResizedImg = Bitmap.createScaledBitmap(mLoadImg, reSizeWidth, reSizeHeight, true);
			}
			if (mResizedImg != null)
			{
				mRegister_option_map_img.setImageBitmap(mResizedImg);
				mLoadImg.recycle();
			}
			else
			{
				mRegister_option_map_img.setImageBitmap(mLoadImg);
			}
			mRegister_option_map_img.setVisibility(View.VISIBLE);
			mRegister_option_map_delete_btn.setVisibility(View.VISIBLE);
		}
		else
		{
			DBAdapter Dbadapter = new DBAdapter(this, DBAdapter.m_PlannerDB);
			Dbadapter.open();
			ContentValues contentValues = new ContentValues();
			contentValues.putNull("Map");
			contentValues.put("ModifyTime", System.currentTimeMillis());
			mRegister_option_map_layout.setVisibility(View.GONE);
			mRegister_option_map_delete_btn.setVisibility(View.GONE);
			mRegister_option_map_btn.setVisibility(View.VISIBLE);
			Dbadapter.update("Activity", contentValues, "GUIDKey= ? ", m_Guid);
			contentValues.clear();
			Dbadapter.close();
		}
		setVisibleOptionButtonArrow();
	}
	
	/**
	 * Each visible option button counts 60 dp, and the arrows show when that plus 20 dp on each
	 * side is wider than the screen. At density 2 on a 720 px screen, 6 buttons need 720 + 80 =
	 * 800 px and show the arrows; 5 need 600 + 80 = 680 px and hide them.
	 */
	private void setVisibleOptionButtonArrow()
	{
		int option_btns_total_width = 0;
		if (mRegister_option_content_btn.getVisibility() == View.VISIBLE)
		{
			option_btns_total_width += (int) (60.0f * mDensity);			
		}
		if (mRegister_option_date_btn.getVisibility() == View.VISIBLE)
		{
			option_btns_total_width += (int) (60.0f * mDensity);			
		}		
		if (mRegister_option_alarm_btn.getVisibility() == View.VISIBLE)
		{
			option_btns_total_width += (int) (60.0f * mDensity);			
		}
		if (mRegister_option_repeat_btn.getVisibility() == View.VISIBLE)
		{
			option_btns_total_width += (int) (60.0f * mDensity);			
		}
		if (mRegister_option_photo_btn.getVisibility() == View.VISIBLE)
		{
			option_btns_total_width += (int) (60.0f * mDensity);			
		}
		if (mRegister_option_map_btn.getVisibility() == View.VISIBLE)
		{
			option_btns_total_width += (int) (60.0f * mDensity);			
		}
		if (mRegister_option_status_btn.getVisibility() == View.VISIBLE)
		{
			option_btns_total_width += (int) (60.0f * mDensity);			
		}
		if (mRegister_option_level_btn.getVisibility() == View.VISIBLE)
		{
			option_btns_total_width += (int) (60.0f * mDensity);			
		}
		if (mRegister_option_voicememo_btn.getVisibility() == View.VISIBLE)
		{
			option_btns_total_width += (int) (60.0f * mDensity);			
		}
		if (mRegister_option_conversion_btn.getVisibility() == View.VISIBLE)
		{
			option_btns_total_width += (int) (60.0f * mDensity);			
		}
		if ((option_btns_total_width + ((int) (20.0f * mDensity)) * 2) > mScreen.getWidth())
		{
			m_register_option_btn_left_arrow.setVisibility(View.VISIBLE);
			m_register_option_btn_right_arrow.setVisibility(View.VISIBLE);
		}
		else
		{
			m_register_option_btn_left_arrow.setVisibility(View.GONE);
			m_register_option_btn_right_arrow.setVisibility(View.GONE);
		}
	}
	        
	/**
	 * Called from onDestroy to release the calendars, strings, URIs and listeners held by the
	 * activity.
	 */
	private void initVariable()
	{
		AttachFileSavePath = null;
		m_Guid = null;
		startcal = null;
		endcal = null;
		m_LevelSelectionStrs = null;
		m_StatusSelectionStrs = null;
		m_VoicememoListStrs = null;
		m_repeat_text = null;
		mPhotoFileName = null;
		mImagePhotoUriPath = null;
		mImageCaptureUri = null;
		mMapImagePath = null;
		mMapImageName = null;
		mVoicememoUri = null;
		mScreen = null;		
		OptionButtonClicklistner = null;
	    OptionItemLayoutTouchListener = null;
	}        
	
	// Static Handler 
	static class ResultHandler extends Handler {
		private final WeakReference<RegisterActivity> mActivity;
		
		ResultHandler(RegisterActivity activity) {
			mActivity = new WeakReference<RegisterActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			RegisterActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}
	
}

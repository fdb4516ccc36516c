package com.AlvoVio.Register;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.AlvoVio.G9Activity;
import com.AlvoVio.Utils.AnniversaryInfo;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Screen state for entering a plan or memo. The dialog, time-mode and logic-mode ids are blank
 * finals, set once per instance instead of being static constants.
 */
public class RegisterActivity extends G9Activity {

	//dialog flags (assigned in the constructor)
	private final int LEVEL_DIALOG;
	/**
	 * Each blank final must be assigned exactly once on every constructor path, or the class will
	 * not compile.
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
	 * This id and TYPE_TIME_SETTING_NONE_MODE are fixed after construction and cannot be changed
	 * at run time.
	 */
	private final int TYPE_TIME_SETTING_MODE;
	
	//register activity logic flag
	private final int REGISTER_MODE;
	/**
	 * REGISTER_MODE and EDIT_MODE are per-instance values that cannot be reassigned once the
	 * constructor has run.
	 */
	private final int EDIT_MODE;
	
	private ImageView m_right_btn_img;
	private ImageView m_left_btn_img;
	private FrameLayout m_left_btn;
	private FrameLayout m_right_btn;
	private ImageView m_register_option_btn_left_arrow;
	private ImageView m_register_option_btn_right_arrow;
	private Display	mScreen;
	private TextView m_top_title_text;

	private EditText mRegister_option_title_edittext;							// title content
	private String[][]  memoGroupList;
	private EditText mRegister_option_content_edittext;							// content(text-string)
	private Spanned  m_GetInputText;
	
	private RadioGroup m_RG_planType;
	// event day 
	private FrameLayout mRegister_option_date_layout;						// real select date
	private LinearLayout mRegister_option_activity_category_date_layout;	// Date(YYYY-MM-DD) ~ Date(YYYY-MM-DD) 
	private Button mRegister_option_startdate_btn;							// Date(YYYY-MM-DD) ~ 
	private Button mRegister_option_enddate_btn;							// ~ Date(YYYY-MM-DD)
	private Button mRegister_option_starttime_btn;		
	private Button mRegister_option_endtime_btn;
	private Calendar startcal,endcal;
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
	private Calendar realstartcal,realendcal;
	/**
	 * These flags pair with realstartcal and realendcal and are kept separate from the Calendar
	 * objects themselves.
	 */
	private boolean setrealstart,setrealend;
	private int     m_startmode;
	private boolean m_islunar;
	
	private boolean m_isdefaultenddate;										// user setting default end date or not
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
	private int m_alarm;
	/**
	 * Only the array reference is final; its elements can still be written after construction.
	 */
	private final int[] m_AlarmInHexa;
	
	// memo category
	private LinearLayout mRegister_option_level_btn;						// memo category button
	private FrameLayout mRegister_option_level_layout;						// memo category layout
	private String[] m_LevelSelectionStrs;									// memo category selection dialog (include memo category name)
	private TextView mRegister_option_level_text;							// memo category selected name
	private int m_level_index;												// memo index
	private Button mRegister_option_level_delete_btn;						// delte button
	private LinearLayout mRegister_option_memo_diary_date_layout;			// memo diary date layout
	private TextView mRegister_option_memo_diary_date;						// memo diary date (yyyy-MM-dd)
	private Calendar memoDiarycal;
	
	// status option
	private LinearLayout mRegister_option_status_btn;						// status button
	private FrameLayout mRegister_option_status_layout;						// status layout
	private String[] m_StatusSelectionStrs;									// statu selection dialog (include memo category name)
	private TextView mRegister_option_status_text;							// status selected name
	private int m_status_index;												// status index
	private Button mRegister_option_status_delete_btn;						// delte button

	// repeat option
	private LinearLayout mRegister_option_repeat_btn;						// repeat button
	private FrameLayout mRegister_option_repeat_layout;						// repeat layout
	private TextView mRegister_option_repeat_text;							// repeat text
	private Button mRegister_option_repeat_delete_btn;						// delete button
	private int m_type;														// event repeat option index
	private int m_repeat;													// event repeat option type
	private int m_repeat_time;
	private int m_repeat_dayofweek;
	private long m_repeat_enddate;
	private long m_repeat_month;
	private int m_isweekfixselect;
	private String m_repeat_text;
	 
	// voice memo
	private LinearLayout mRegister_option_voicememo_btn;					// voice memo button
	private LinearLayout mRegister_option_voicememo_layout;					// memo voice memo leyout
	private String[] m_VoicememoSelectionStrs;								// voice memo selection dialog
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
	private String mMapImagePath;
	private String mMapImageName;
	
	// conversion
	private LinearLayout mRegister_option_conversion_btn;
	private boolean m_ConversionMode;		
	
	// category button
	private LinearLayout mRegister_option_btn_layout;

	// delete button
	private LinearLayout mRegister_option_date_btn;
	private Button mRegister_option_date_delete_btn;

	private Uri mImageCaptureUri;
	
	private int m_Category;
	private String m_Guid;
	private String m_image_filename;
	private String m_GroupGUID;
	private int    m_voicememo_index;
	private int    m_memotype;
	private String m_Title;
	private String  mPhotoFileName;
	private String  mImagePhotoUriPath;
	private String  AttachFileSavePath;
	private boolean m_isRelation;
	private String mRelationGroupTitle;
	private boolean  m_isMemoDiary;				// memo관련 텝인가
	private String   m_previous_title;
	private ArrayList<AnniversaryInfo> mAnniversaryArrayList;
	private boolean  m_ChangeMemoCategory;
	private int      m_memo_focus_position;
	private float    mDensity;
	/**
	 * Package-private rather than private, so other classes in this package can reach it.
	 */
	ResultHandler mHandler;
	
	/**
	 * An Html.ImageGetter supplies the drawable for each img tag when HTML is turned into a
	 * Spanned, as happens for m_GetInputText.
	 */
	private Html.ImageGetter m_ImageGetter;
	private View.OnClickListener OptionButtonClicklistner;
	private View.OnTouchListener OptionItemLayoutTouchListener;
	
	// Static Handler 
	static class ResultHandler extends Handler {
		/**
		 * The activity is held only weakly, so a message still queued after the activity finishes
		 * does not keep it in memory. Being a static nested class, the handler has no hidden
		 * reference to the outer instance either.
		 */
		private final WeakReference<RegisterActivity> mActivity;
		
		/**
		 * One handler belongs to one activity instance; build a new one for each instance rather
		 * than sharing it.
		 */
		ResultHandler(RegisterActivity activity) {
			mActivity = new WeakReference<RegisterActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// The reference is resolved again for every message because the activity may be
			// collected between two deliveries.
			RegisterActivity activity = mActivity.get();
			// After the activity is gone, messages are dropped without any notice, so whoever
			// posts here cannot count on delivery once the activity has ended.
			if (activity != null) {
				// Work is forwarded to the activity's own handleMessage, so it runs on the thread
				// whose looper this handler was bound to.
				activity.handleMessage(msg);
			}
		}
	}
	
}

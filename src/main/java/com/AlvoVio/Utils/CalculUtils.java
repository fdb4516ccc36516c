/*
 * Holds app-wide constants and mutable static state, plus static helpers for calendars, date text
 * and device queries. The constants cover setting names, widget action strings and type codes, and
 * storage paths. Day, week and month indexes count from the start of 1900 in the default time
 * zone, and each index2cal* method builds a Calendar back from an index. getDateString builds a
 * pattern from the device's short date format, removes unwanted fields, then formats it or fills
 * in LunarDate numbers. getDateStr and getSynctime build range and timestamp text from it. The
 * shared today and focus Calendars are returned by reference, so every caller sees changes made
 * through them.
 */
package com.AlvoVio.Utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.WindowManager;

import com.AlvoVio.Calendar.LunarDate;
import com.AlvoVio.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalculUtils {

	public static final String TAG = "AlvoVio";

	public static final int MODE_LIST = 0;
	public static final int MODE_TABLE = 1;

	/**
	 * The three view modes are numbered daily 0, weekly 1, monthly 2, even though they are
	 * declared out of that order; code that compares or stores these ints relies on the numbers,
	 * not the declaration order.
	 */
	public static final int MODE_DAILY = 0;
	public static final int MODE_MONTHLY = 2;
	public static final int MODE_WEEKLY = 1;

	public static final String SETTING_FILE_CONFIRMATION = "confirmation";
	public static final String SETTING_FILE_BLOG_SERVER = "BlogServer";
	public static final String SETTING_FILE_BLOG_ID = "BlogId";
	public static final String SETTING_FILE_BLOG_PASSWORD = "BlogPassword";
	public static final String SETTING_FILE_SYNC_LOCAL_NICK = "sync_local_nick";
	public static final String SETTING_FILE_SYNC_REMOTE_NICK = "sync_remote_nick";
	public static final String SETTING_FILE_SYNC_BASETIME = "sync_base_time";

	public static final String SETTING_FILE_APP_LOCK = "App_Lock";
	public static final String SETTING_FILE_EULA = "EULA";

	public static final String SETTING_FILE_DEFAULT_VIEWER_BACKGROUND_1 = "default_viewer_bg_1";
	public static final String SETTING_FILE_DEFAULT_VIEWER_BACKGROUND_2 = "default_viewer_bg_2";
	public static final String SETTING_FILE_DEFAULT_VIEWER_BACKGROUND_3 = "default_viewer_bg_3";
	public static final String SETTING_FILE_DEFAULT_VIEWER_BACKGROUND_4 = "default_viewer_bg_4";
	public static final String SETTING_FILE_DEFAULT_VIEWER_BACKGROUND_AUTO = "default_viewer_bg_auto";

	public static final String MEDIA_TYPE_AUDIO = "audio/*";
	public static final String MEDIA_TYPE_VIDEO = "video/*";

	public static final String SETTING_FILE_APP_VERSION = "App_version";

	public static final String SETTING_FILE_IMPORT_CALENDAR = "ImportCalendar";
	public static final String SETTING_FILE_IMPORT_CALENDAR_AUTOSET = "ImportCalendarAutoSet";
	public static final String SETTING_FILE_IMPORT_CALENDAR_AUTOSET_TIME = "ImportCalendarAutoSetTime";
	public static final String SETTING_FILE_IMPORT_CALENDAR_AUTOSET_TIME2 = "ImportCalendarAutoSetTime2";
	public static final String SETTING_FILE_IMPORT_CALENDAR_AUTOSET_TIME3 = "ImportCalendarAutoSetTime3";
	public static final String SETTING_FILE_IMPORT_CALENDAR_AUTOSET_TIME4 = "ImportCalendarAutoSetTime4";
	public static final String SETTING_FILE_ACTIONTIME = "Action_Time";
	public static final String SETTING_FILE_PLAN_MODE_DAY = "Plan_Mode_Day";
	public static final String SETTING_FILE_PLAN_MODE_VIEW = "Plan_Mode_View";
	public static final String SETTING_FILE_DROPBOX_AUTOBACKUP = "dropbox_autobackup";
	public static final String SETTING_FILE_ADDRESS_ITEM = "Address_item";
	public static final String SETTING_FILE_PHONENUMBER = "Phonenumber";


	public final static int TYPE_MEMO = 0;
	public final static int TYPE_ACTIVITY = 1;
	public final static int TYPE_ACTIVITY_GROUP = 2;
	public final static int TYPE_ANNIVERSARY = 6;
	public final static int TYPE_BOARD = 7;

	public static final int TYPE_GENERAL_MEMO = 0;
	public static final int TYPE_VOICE_MEMO = 1;
	public static final int TYPE_BACKGROUND_NONE = 0;
	public static final int TYPE_BACKGROUND_DEFAULT_IMAGE = 1;
	public static final int TYPE_BACKGROUND_CAMERA = 2;
	public static final int TYPE_BACKGROUND_ALBUM = 3;

	public static final int CATEGORY_ALRAM_ANNIVERSARY = 0;
	public static final int CATEGORY_ALRAM_PLAN = 1;

	public static final int TYPE_BACKGROUND_LIST = 1;
	public static final int TYPE_BACKGROUND_VIEWER = 0;

	/**
	 * Process-wide mutable values with no synchronization. No method in this class reads or writes
	 * them, so their meaning is set by whoever uses them.
	 */
	public static boolean DragAndDropMode = false;
	public static int scroll_posY = 0;

	public static boolean isSelectMode = false;

	/**
	 * Lazily created and then reused for the life of the process; the getters hand out these same
	 * objects rather than copies.
	 */
	private static Calendar CALENDAR_TODAY = null;
	private static Calendar CALENDAR_FOCUS = null;

	/**
	 * Mutable ints and flags shared across the process; none of the methods below touch them.
	 */
	public static int MODE_DAY = 0;
	public static int SORT_POSITION = 0;
	public static int MODE_VIEW = 0;

	final static public String SETTING_FILE_SORT = "default_sort_position";
	final static public String SETTING_FILE_SORT_PROJECT = "default_sort_position_project";
	final static public String SETTING_FILE_VIEWER_BACKGROUND_SEEKBAR_LEVEL = "ViewerBackground_Seekbar_level";
	final static public String SETTING_FILE_LIST_BACKGROUND_SEEKBAR_LEVEL = "ListBackground_Seekbar_level";

	final static public String SETTING_FILE_NONE = "none";
	final static public String SETTING_FILE_ITEM_ON = "item_on";
	final static public String SETTING_FILE_ITEM_OFF = "item_off";

	final static public String SETTING_FILE_REGISTER_ITEM_LEVEL = "Resister_Item_Level";
	final static public String SETTING_FILE_REGISTER_ITEM_VOICEMEMO = "Resister_Item_Voicememo";
	final static public String SETTING_FILE_REGISTER_ITEM_MEMO_LEVEL = "Resister_Item_Menu_Level";
	final static public String SETTING_FILE_REGISTER_ITEM_MEMO_STATUS = "Resister_Item_Menu_Status";
	final static public String SETTING_FILE_REGISTER_ITEM_STATUS = "Resister_Item_Status";
	final static public String SETTING_FILE_REGISTER_ITEM_CONTENT = "Resister_Item_Content";
	final static public String SETTING_FILE_REGISTER_ITEM_ALARM = "Resister_Item_Alarm";
	final static public String SETTING_FILE_REGISTER_ITEM_REPEAT = "Resister_Item_Repeat";
	final static public String SETTING_FILE_REGISTER_ITEM_SET_TIME = "Resister_Item_Set_Time";
	final static public String SETTING_FILE_REGISTER_ITEM_MAP = "Resister_Item_Map";
	final static public String SETTING_FILE_REGISTER_ITEM_LUNAR_CALENDAR = "Resister_Item_Lunar_Calendar";

	final static public String SETTING_FILE_LISTVIEW_ITEM_LEVEL = "Listview_Item_Level";
	final static public String SETTING_FILE_LISTVIEW_ITEM_STATUS = "Listview_Item_Status";
	final static public String SETTING_FILE_LISTVIEW_ITEM_MEMO_LEVEL = "Listview_Item_Memo_Level";

	final static public String SETTING_FILE_LISTVIEW_ITEM_MEMO_STATUS = "Listview_Item_Memo_Status";
	final static public String SETTING_FILE_LISTVIEW_ITEM_MEMO_STATUS_CANCEL = "Listview_Item_Memo_Status_Cancel";
	final static public String SETTING_FILE_LISTVIEW_ITEM_MEMO_STATUS_COMPLET = "Listview_Item_Memo_Status_Complete";
	final static public String SETTING_FILE_LISTVIEW_ITEM_STATUS_CANCEL = "Listview_Item_Status_Cancel";
	final static public String SETTING_FILE_LISTVIEW_ITEM_STATUS_COMPLETE = "Listview_Item_Status_Complete";

	final static public String SETTING_FILE_LIST_BACKGROUND = "ListBackground";
	final static public String SETTING_FILE_LIST_ALPHA_BACKGROUND = "ListAlphaBackground";

	final static public String SETTING_FILE_VIEWER_BACKROUND = "ViewerBackground";
	final static public String SETTING_FILE_VIEWER_ALPHA_BACKGROUND = "ViewerAlphaBackground";

	final static public String FILE_NAME_VIEWER_BACKGROUND_IMAGE = "AlvoVio_Viewer_Background_Image.jpg";
	final static public String FILE_NAME_LIST_BACKGROUND_IMAGE = "AlvoVio_List_Background_Image.jpg";

	public static int MEMO_CATEGORY_POSITION = 0;
	public static boolean GoogleSuccess = false;
	public static boolean ServerResultSuccess = false;

	/**
	 * Each path is resolved once, when the class loads, from the external storage directory. Each
	 * one ends in a slash, so a file name can be appended directly.
	 */
	public static final String ALVOVIO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AlvoVio/";
	public static final String RECEIVEFOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AlvoVio/ReceiveFolder/";
	public static final String VOICEMEMO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AlvoVio/Voicememo/";
	public static final String VIDEOMEMO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AlvoVio/Videomemo/";
	public static final String IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AlvoVio/Images/";

	public static final String SYNCFOLDER_LOCAL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AlvoVio/SyncFolderLOCAL/";
	public static final String SYNCFOLDER_REMOTE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AlvoVio/SyncFolderREMOTE/";

	public static final String URL_APPSTORE = "https://itunes.apple.com/us/app/alvovio/id647771968";
	public static final String URL_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=com.AlvoVio";


	public static final int WIDGET_TYPE_4X1 = 411;
	public static final int WIDGET_TYPE_4X2 = 421;
	public static final int WIDGET_TYPE_4X4 = 4431;
	public static final int WIDGET_TYPE_5X1 = 511;
	public static final int WIDGET_TYPE_5X2 = 521;
	public static final int WIDGET_TYPE_5X5 = 5531;

	public static final int WIDGET_TYPE_5X5_WEEK = 557;
	public static final int WIDGET_TYPE_4X4_WEEK = 447;

	public static final String WIDGET_ACTION_START_APP_DAILY_LIST = "intent.action.widget.start.app.daily.list";
	public static final String WIDGET_ACTION_START_APP_WEEKLY_LIST = "intent.action.widget.start.app.weekly.list";
	public static final String WIDGET_ACTION_START_APP_MONTHLY_LIST = "intent.action.widget.start.app.monthly.list";

	public static final String WIDGET_ACTION_START_APP_DAILY_TABLE = "intent.action.widget.start.app.daily.table";
	public static final String WIDGET_ACTION_START_APP_WEEKLY_TABLE = "intent.action.widget.start.app.weekly.table";
	public static final String WIDGET_ACTION_START_APP_MONTHLY_TABLE = "intent.action.widget.start.app.monthly.table";

	public static final String WIDGET_ACTION_BUTTON_REGISTER = "intent.action.widget.buttonRegister";
	public static final String WIDGET_ACTION_BUTTON_SETTING = "intent.action.widget.buttonSetting";

	public static final String WIDGET_ACTION_4X1_BUTTON_UP = "intent.action.widget.4x1.buttonUp";
	public static final String WIDGET_ACTION_4X1_BUTTON_DOWN = "intent.action.widget.4x1.buttonDown";
	public static final String WIDGET_ACTION_4X1_BUTTON_BEFORE = "intent.action.widget.4x1.buttonBefore";
	public static final String WIDGET_ACTION_4X1_BUTTON_NEXT = "intent.action.widget.4x1.buttonNext";

	public static final String WIDGET_ACTION_4X2_BUTTON_UP = "intent.action.widget.4x2.buttonUp";
	public static final String WIDGET_ACTION_4X2_BUTTON_DOWN = "intent.action.widget.4x2.buttonDown";
	public static final String WIDGET_ACTION_4X2_BUTTON_BEFORE = "intent.action.widget.4x2.buttonBefore";
	public static final String WIDGET_ACTION_4X2_BUTTON_NEXT = "intent.action.widget.4x2.buttonNext";

	public static final String WIDGET_ACTION_5X1_BUTTON_UP = "intent.action.widget.5x1.buttonUp";
	public static final String WIDGET_ACTION_5X1_BUTTON_DOWN = "intent.action.widget.5x1.buttonDown";
	public static final String WIDGET_ACTION_5X1_BUTTON_BEFORE = "intent.action.widget.5x1.buttonBefore";
	public static final String WIDGET_ACTION_5X1_BUTTON_NEXT = "intent.action.widget.5x1.buttonNext";

	public static final String WIDGET_ACTION_5X2_BUTTON_UP = "intent.action.widget.5x2.buttonUp";
	public static final String WIDGET_ACTION_5X2_BUTTON_DOWN = "intent.action.widget.5x2.buttonDown";
	public static final String WIDGET_ACTION_5X2_BUTTON_BEFORE = "intent.action.widget.5x2.buttonBefore";
	public static final String WIDGET_ACTION_5X2_BUTTON_NEXT = "intent.action.widget.5x2.buttonNext";

	public static final String WIDGET_ACTION_4X4_BUTTON_BEFORE = "intent.action.widget.4x4.buttonBefore";
	public static final String WIDGET_ACTION_4X4_BUTTON_NEXT = "intent.action.widget.4x4.buttonNext";
	public static final String WIDGET_ACTION_5X5_BUTTON_BEFORE = "intent.action.widget.5x5.buttonBefore";
	public static final String WIDGET_ACTION_5X5_BUTTON_NEXT = "intent.action.widget.5x5.buttonNext";

	public static final String WIDGET_ACTION_5X5_WEEK_BUTTON_BEFORE = "intent.action.widget.5x5.week.buttonBefore";
	public static final String WIDGET_ACTION_5X5_WEEK_BUTTON_NEXT = "intent.action.widget.5x5.week.buttonNext";
	public static final String WIDGET_ACTION_4X4_WEEK_BUTTON_BEFORE = "intent.action.widget.4x4.week.buttonBefore";
	public static final String WIDGET_ACTION_4X4_WEEK_BUTTON_NEXT = "intent.action.widget.4x4.week.buttonNext";

	public static final int WIDGET_THEME_BLACK = 0;
	public static final int WIDGET_THEME_WHITE = 1;

	public static final String SETTING_FILE_WIDGET_THEME_4X1 = "widget_theme_4x1";
	public static final String SETTING_FILE_WIDGET_THEME_4X2 = "widget_theme_4x2";
	public static final String SETTING_FILE_WIDGET_THEME_4X4 = "widget_theme_4x4";
	public static final String SETTING_FILE_WIDGET_THEME_5X1 = "widget_theme_5x1";
	public static final String SETTING_FILE_WIDGET_THEME_5X2 = "widget_theme_5x2";
	public static final String SETTING_FILE_WIDGET_THEME_5X5 = "widget_theme_5x5";

	public static final String SETTING_FILE_WIDGET_THEME_COLOR_4X1 = "widget_theme_color_4x1";
	public static final String SETTING_FILE_WIDGET_THEME_COLOR_4X2 = "widget_theme_color_4x2";
	public static final String SETTING_FILE_WIDGET_THEME_COLOR_4X4 = "widget_theme_color_4x4";
	public static final String SETTING_FILE_WIDGET_THEME_COLOR_5X1 = "widget_theme_color_5x1";
	public static final String SETTING_FILE_WIDGET_THEME_COLOR_5X2 = "widget_theme_color_5x2";
	public static final String SETTING_FILE_WIDGET_THEME_COLOR_5X5 = "widget_theme_color_5x5";

	public static final String SETTING_FILE_WIDGET_THEME_SEEKBAR_LEVEL_4X1 = "widget_theme_seekbar_level_4x1";
	public static final String SETTING_FILE_WIDGET_THEME_SEEKBAR_LEVEL_4X2 = "widget_theme_seekbar_level_4x2";
	public static final String SETTING_FILE_WIDGET_THEME_SEEKBAR_LEVEL_4X4 = "widget_theme_seekbar_level_4x4";
	public static final String SETTING_FILE_WIDGET_THEME_SEEKBAR_LEVEL_5X1 = "widget_theme_seekbar_level_5x1";
	public static final String SETTING_FILE_WIDGET_THEME_SEEKBAR_LEVEL_5X2 = "widget_theme_seekbar_level_5x2";
	public static final String SETTING_FILE_WIDGET_THEME_SEEKBAR_LEVEL_5X5 = "widget_theme_seekbar_level_5x5";

	public static final String SETTING_FILE_WIDGET_THEME_WEEK_4X4 = "widget_theme_week_4x4";
	public static final String SETTING_FILE_WIDGET_THEME_WEEK_5X5 = "widget_theme_week_5x5";

	public static final String SETTING_FILE_WIDGET_VIEWMODE_4X1 = "widget_theme_viewmode_4x1";
	public static final String SETTING_FILE_WIDGET_VIEWMODE_4X2 = "widget_theme_viewmode_4x2";
	public static final String SETTING_FILE_WIDGET_VIEWMODE_4X4 = "widget_theme_viewmode_4x4";
	public static final String SETTING_FILE_WIDGET_VIEWMODE_5X1 = "widget_theme_viewmode_5x1";
	public static final String SETTING_FILE_WIDGET_VIEWMODE_5X2 = "widget_theme_viewmode_5x2";
	public static final String SETTING_FILE_WIDGET_VIEWMODE_5X5 = "widget_theme_viewmode_5x5";

	public static final String SETTING_FILE_WIDGET_VIEWMODE_WEEK_4X4 = "widget_theme_viewmode_week_4x4";
	public static final String SETTING_FILE_WIDGET_VIEWMODE_WEEK_5X5 = "widget_theme_viewmode_week_5x5";

	public static final String SETTING_FILE_WIDGET_BLACK_THEME_4X1 = "black_theme_4x1";
	public static final String SETTING_FILE_WIDGET_BLACK_THEME_4X2 = "black_theme_4x2";
	public static final String SETTING_FILE_WIDGET_BLACK_THEME_4X4 = "black_theme_4x4";
	public static final String SETTING_FILE_WIDGET_BLACK_THEME_5X1 = "black_theme_5x1";
	public static final String SETTING_FILE_WIDGET_BLACK_THEME_5X2 = "black_theme_5x2";
	public static final String SETTING_FILE_WIDGET_BLACK_THEME_5X5 = "black_theme_5x5";

	public static final String SETTING_FILE_WIDGET_BLACK_THEME_WEEK_4X4 = "black_theme_week_4x4";
	public static final String SETTING_FILE_WIDGET_BLACK_THEME_WEEK_5X5 = "black_theme_week_5x5";

	public static final String SETTING_FILE_WIDGET_WHITE_THEME_4X1 = "white_theme_4x1";
	public static final String SETTING_FILE_WIDGET_WHITE_THEME_4X2 = "white_theme_4x2";
	public static final String SETTING_FILE_WIDGET_WHITE_THEME_4X4 = "white_theme_4x4";
	public static final String SETTING_FILE_WIDGET_WHITE_THEME_5X1 = "white_theme_5x1";
	public static final String SETTING_FILE_WIDGET_WHITE_THEME_5X2 = "white_theme_5x2";
	public static final String SETTING_FILE_WIDGET_WHITE_THEME_5X5 = "white_theme_5x5";

	public static final String SETTING_FILE_WIDGET_WHITE_THEME_WEEK_4X4 = "white_theme_week_4x4";
	public static final String SETTING_FILE_WIDGET_WHITE_THEME_WEEK_5X5 = "white_theme_week_5x5";

	/**
	 * No method in this class checks these bounds; the cal2index* methods only clamp the lower end
	 * themselves, by moving years before 1900 to 1900-01-01.
	 */
	public static final int MIN_CALENDAR_YEAR = 1900;
	public static final int MAX_CALENDAR_YEAR = 2089;


	/**
	 * getNetworkState below returns only FAIL or SUCCESS; the EMPTY_NUMBER value is never produced
	 * in this class.
	 */
	public static final int NETWORK_STATE_EMPTY_NUMBER = 0;
	public static final int NETWORK_STATE_FAIL = 1;
	public static final int NETWORK_STATE_SUCCESS = 2;

	/**
	 * Public mutable holder for a time in milliseconds; nothing in this class reads or writes it.
	 */
	public static long m_lunar_TimeInMillis = 0;

	public static final String URL_WEBVIEW_HTML_VIEWER = "file:///android_asset/viewer_html.html";
	public static final String URL_WEBVIEW_MAP = "file:///android_asset/nflmap.html";
	/**
	 * Each language array has three entries indexed the same way; the Japanese array reuses the
	 * English second and third entries.
	 */
	public static final String[] URL_HELP_KO = {
			"http://help.example/page/1"
			, "http://help.example/page/2"
			, "http://help.example/page/3"
	};

	public static final String[] URL_HELP_EN = {
			"http://help.example/page/4"
			, "http://help.example/page/5"
			, "http://help.example/page/6"
	};

	public static final String[] URL_HELP_JA = {
			"http://help.example/page/7"
			, "http://help.example/page/5"
			, "http://help.example/page/6"
	};

	/**
	 * Resets the shared instance to the current time on every call. A caller that keeps the
	 * returned object and changes its fields changes it for every other holder until the next call
	 * resets it.
	 */
	public static Calendar getCALENDAR_TODAY() {
		if (CALENDAR_TODAY == null) {
			CALENDAR_TODAY = Calendar.getInstance();
		}
		CALENDAR_TODAY.setTimeInMillis(System.currentTimeMillis());
		return CALENDAR_TODAY;
	}

	/**
	 * Unlike the today getter, this sets the time only when it first creates the instance, so the
	 * focus keeps whatever setCALENDAR_FOCUS or a caller last put in it.
	 */
	public static Calendar getCALENDAR_FOCUS() {
		if (CALENDAR_FOCUS == null) {
			CALENDAR_FOCUS = Calendar.getInstance();
			CALENDAR_FOCUS.setTimeInMillis(System.currentTimeMillis());
		}
		return CALENDAR_FOCUS;
	}

	/**
	 * Creates the shared instance if needed and then overwrites its time. Anyone already holding
	 * the object from getCALENDAR_FOCUS sees the new value, because there is only one instance.
	 */
	static public void setCALENDAR_FOCUS(long TimeInMillis) {
		if (CALENDAR_FOCUS == null) {
			CALENDAR_FOCUS = Calendar.getInstance();
		}
		CALENDAR_FOCUS.setTimeInMillis(TimeInMillis);
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Asks the WindowManager system service for its default display; the caller reads size or
	 * rotation from the returned Display.
	 */
	public static Display getScreen(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}

	/**
	 * Measures the text with a fresh Paint that uses the default typeface at the given size. It
	 * then scales the pixel width of the text's bounding box by the display density.
	 */
	public static int getWidthOfText(Context context, final float textSize, final String text) {

		float density = getDensity(context);

		Paint paint = new Paint();
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextSize(textSize);
		Rect bounds = new Rect();

		paint.getTextBounds(text, 0, text.length(), bounds);
		// The density is cast to int before the multiply, so a density of 1.5 scales by 1 and 2.75
		// scales by 2. For example, bounds 40 px wide at density 2.75 return 80.
		return bounds.width() * (int) density;
	}

	/**
	 * Cached from the first Context passed to getDateString; every later call reuses this pattern
	 * whatever Context it passes.
	 */
	private static String staticDatePattern = null;

	/**
	 * Builds date text from the locale's short date pattern. Year, month and day fields are
	 * removed according to the flags, and the separators are tidied. The pattern is then either
	 * formatted normally or filled with lunar numbers. A weekday in parentheses and a short time
	 * can be appended.
	 */
	static public String getDateString(Context context, long TimeInMillis, boolean isLunar, boolean bYear, boolean bMonth, boolean bDate, boolean bDayOfWeek, boolean bTime) {
		if (staticDatePattern == null) {
			staticDatePattern = ((SimpleDateFormat) DateFormat.getDateFormat(context)).toLocalizedPattern();
		}

		// The separator is the first non-word character of the pattern. A pattern with none, such
		// as an all-letter one, falls back to a slash.
		String sDatePattern = staticDatePattern.trim();
		Matcher m = Pattern.compile("[^\\w]").matcher(sDatePattern);

		String strSeparator;
		if (m.find())
			strSeparator = m.group(0);
		else
			strSeparator = "/";

		// These two flags remember whether the locale pattern itself starts or ends with the
		// separator. The later trimming then removes only separators that were left over from
		// deleted fields. For example, "yyyy. M. d." ends with "." and keeps it, while "M/d/yy"
		// does not end with "/".
		boolean AddLast = sDatePattern.endsWith(strSeparator);
		boolean AddHead = sDatePattern.startsWith(strSeparator);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(TimeInMillis);

		// Each removal deletes the whole run of the letter. In "M/d/yy" with the year dropped this
		// leaves "M/d/", and the trailing slash is removed further down because the original
		// pattern did not end with one.
		if (!bYear)
			sDatePattern = sDatePattern.replaceAll("y+", "").trim();
		if (!bMonth)
			sDatePattern = sDatePattern.replaceAll("M+", "").trim();
		if (!bDate)
			sDatePattern = sDatePattern.replaceAll("d+", "").trim();

		// Collapse separators left behind by the removed fields
		sDatePattern = sDatePattern.replaceAll("[\\" + strSeparator + " ]+\\" + strSeparator, "\\" + strSeparator).trim();

		// Removes only the last separator, and only when the locale pattern did not end with one.
		// "M/d/" becomes "M/d".
		if (!AddLast) {
			if (sDatePattern.endsWith(strSeparator)) {

				sDatePattern = sDatePattern.substring(0, sDatePattern.lastIndexOf(strSeparator));
			}
		}

		// With "yyyy. M. d." and the year dropped, the pattern is ". M. d.". The original pattern
		// did not start with ".", so the leading one is cut and the trim below gives "M. d.".
		if (!AddHead) {
			if (sDatePattern.startsWith(strSeparator)) {
				sDatePattern = sDatePattern.substring(strSeparator.length());
			}
		}

		sDatePattern = sDatePattern.trim();

		String ReturnValue = "";

		// In the lunar branch SimpleDateFormat is not used. The M, y and d runs are replaced with
		// plain LunarDate numbers, so MMM gives a number and not a month name. Any other pattern
		// letters stay as literal text. The replacement numbers are digits only, so the later y+
		// and d+ passes cannot match inside an earlier replacement.
		if (isLunar) {
			LunarDate lDate = LunarDate.toLunarDate(cal.getTime());
			String lunarPrefix;

			// Picks one of two string resources depending on lDate.isLeaf(); the chosen text goes
			// in front of the filled-in pattern.
			if (lDate.isLeaf()) {
				lunarPrefix = context.getString(R.string.st_view_month_leap);
			} else {
				lunarPrefix = context.getString(R.string.st_view_lunar_2nd);
			}

			sDatePattern = sDatePattern.replaceAll("M+", String.valueOf(lDate.getMonth()));
			sDatePattern = sDatePattern.replaceAll("y+", String.valueOf(lDate.getYear()));
			sDatePattern = sDatePattern.replaceAll("d+", String.valueOf(lDate.getDay()));
			ReturnValue = lunarPrefix + sDatePattern;

		} else {
			// The trimmed pattern is formatted with the default locale, so removing all three
			// fields leaves an empty pattern and an empty date part.
			SimpleDateFormat sdf = new SimpleDateFormat(sDatePattern, Locale.getDefault());
			ReturnValue = sdf.format(cal.getTime());
		}

		// Appends the weekday in parentheses, for example " (Mon)" in an English locale. This uses
		// the solar date in both branches.
		if (bDayOfWeek) {
			SimpleDateFormat yoilFormat = new SimpleDateFormat(" (E)", Locale.getDefault());
			ReturnValue += yoilFormat.format(cal.getTime());
		}

		// The time comes from java.text's locale default short time style, not from the Context,
		// and is joined with a single space.
		if (bTime) {
			SimpleDateFormat sdf = (SimpleDateFormat) java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT);
			ReturnValue += " " + sdf.format(new Date(TimeInMillis));
		}

		return ReturnValue;
	}

	/**
	 * Convenience overload that indexes the current moment.
	 */
	static public int cal2index() {
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(System.currentTimeMillis());

		return cal2index(today);
	}

	// Number of days since 1900-01-01
	static public int cal2index(Calendar today) {

		// Years before 1900 are clamped by setting the date to 1900-01-01 on the caller's own
		// Calendar, so the argument is changed in place and the result for such dates is 0.
		if (today.get(Calendar.YEAR) < 1900) {
			today.set(1900, Calendar.JANUARY, 1);
		}

		// Only the date and time fields are set here, so the base keeps the current moment's
		// milliseconds. The difference below can therefore be up to 999 ms short of a whole day.
		Calendar base = Calendar.getInstance();
		base.set(1900, Calendar.JANUARY, 1, 0, 0, 0);

		// Shifts the base by the zone's DST savings in the same way index2cal shifts its index-0
		// moment. An hour near midnight on either side of a DST change then stays on the same side
		// of a day boundary.
		base.setTimeInMillis(base.getTimeInMillis() + base.getTimeZone().getDSTSavings());

		// Whole days by integer division, truncated toward zero. For example, a moment 1 day and
		// 23 hours after the shifted base gives 1.
		return (int) ((today.getTimeInMillis() - base.getTimeInMillis()) / (60 * 60 * 24 * 1000));
	}

	/**
	 * Inverse direction of cal2index: index 0 is the start of 1900, so index 31 falls on
	 * 1900-02-01, in wall-clock terms apart from DST shifts.
	 */
	static public Calendar index2cal(int index) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		// Index 0 is 1900-01-01 00:00 plus the zone's DST savings. Each step adds exactly 24 hours
		// of milliseconds, so the wall-clock hour of the result moves across a DST change. The
		// long cast keeps index * 86,400,000 from overflowing int once index exceeds 24.
		calendar.setTimeInMillis(calendar.getTimeInMillis() + calendar.getTimeZone().getDSTSavings() + (long) index * (60 * 60 * 24 * 1000));

		return calendar;
	}

	/**
	 * Convenience overload that indexes the current week.
	 */
	static public int cal2indexWeek() {
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(System.currentTimeMillis());

		return cal2indexWeek(today);
	}

	// Number of weeks since 1899-12-31
	static public int cal2indexWeek(Calendar today) {

		// The same pre-1900 clamp as cal2index, again changing the caller's Calendar.
		if (today.get(Calendar.YEAR) < 1900) {
			today.set(1900, Calendar.JANUARY, 1);
		}

		// 1899-12-31 is a Sunday, so week boundaries counted from this base fall on Sundays. The
		// base keeps the current milliseconds because MILLISECOND is not cleared.
		Calendar base = Calendar.getInstance();
		base.set(1899, Calendar.DECEMBER, 31, 0, 0, 0);

		base.setTimeInMillis(base.getTimeInMillis() + base.getTimeZone().getDSTSavings());

		// The divisor 604,800,000 still fits in an int, and the long difference is divided before
		// the cast. A moment 15 days after the base gives 2.
		return (int) ((today.getTimeInMillis() - base.getTimeInMillis()) / (60 * 60 * 24 * 1000 * 7));
	}

	/**
	 * Returns the start of the indexed week, which is the Sunday base plus DST savings plus index
	 * whole weeks. Index 1 gives 1900-01-07.
	 */
	static public Calendar index2calWeek(int index) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(1899, Calendar.DECEMBER, 31, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.setTimeInMillis(calendar.getTimeInMillis() + calendar.getTimeZone().getDSTSavings());
		// The long cast on index keeps the multiplication by 604,800,000 from overflowing int.
		calendar.setTimeInMillis(calendar.getTimeInMillis() + (long) index * (60 * 60 * 24 * 1000 * 7));

		return calendar;
	}

	/**
	 * Convenience overload that indexes the current month.
	 */
	static public int cal2indexMonth() {
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(System.currentTimeMillis());

		return cal2indexMonth(today);
	}

	// Number of months since January 1900
	static public int cal2indexMonth(Calendar today) {

		// Clamps the caller's Calendar to 1900-01-01 when its year is earlier, so the smallest
		// result is 0.
		if (today.get(Calendar.YEAR) < 1900) {
			today.set(1900, Calendar.JANUARY, 1);
		}

		// Calendar.MONTH is zero-based, so January 1900 is 0 and March 1901 is (1901 - 1900) * 12
		// + 2 = 14.
		return (today.get(Calendar.YEAR) - 1900) * 12 + today.get(Calendar.MONTH);
	}

	/**
	 * Inverse of cal2indexMonth, which returns midnight on the first day of the month. For
	 * example, 14 gives month 2 (March) and year (14 - 2) / 12 + 1900 = 1901.
	 */
	static public Calendar index2calMonth(int index) {

		// A negative index gives a negative month here, and the default lenient Calendar rolls it
		// back into an earlier year. For example, -1 gives month -1 of 1900, which is December
		// 1899.
		int month = (index % 12);
		int year = (index - month) / 12 + 1900;

		Calendar retCalendar = Calendar.getInstance();
		retCalendar.set(year, month, 1, 0, 0, 0);
		retCalendar.set(Calendar.MILLISECOND, 0);

		return retCalendar;
	}

	/**
	 * Checks only the mobile and Wi-Fi entries that ConnectivityManager reports. Any network type
	 * other than these two is not considered.
	 */
	static public int getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkState_wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mNetworkState_mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// A device that reports neither network type counts as a failure and not as an error.
		if (mNetworkState_mobile == null && mNetworkState_wifi == null) {
			return NETWORK_STATE_FAIL;
		}

		// Either connected network is enough for success; mobile is checked first, but both paths
		// return the same value.
		if (mNetworkState_mobile != null && mNetworkState_mobile.isConnected()) {
			return NETWORK_STATE_SUCCESS;
		} else if (mNetworkState_wifi != null && mNetworkState_wifi.isConnected()) {
			return NETWORK_STATE_SUCCESS;
		}

		return NETWORK_STATE_FAIL;
	}

	/**
	 * Formats a start/end range as text, shortening the end part according to how much it shares
	 * with the start. A setTime of 0 means no times are shown. Any other value shows times and,
	 * for a same-day range, appends the end time.
	 */
	static public String getDateStr(Context context, long sDate, long eDate, int setTime, boolean isLunar) {
		final Calendar start_day = Calendar.getInstance();
		// The clone is taken before either time is set, so both calendars share the default zone
		// and locale. Each then receives its own time.
		final Calendar end_day = (Calendar) start_day.clone();
		start_day.setTimeInMillis(sDate);
		end_day.setTimeInMillis(eDate);

		boolean isSetTime;
		String start_dateStr;
		if (setTime == 0) {
			isSetTime = false;
		} else {
			isSetTime = true;
		}

		// Same-day check compares year and DAY_OF_YEAR. Only here does the end add a bare time and
		// no date. Without times, the text is just the start date with its weekday.
		if (start_day.get(Calendar.YEAR) == end_day.get(Calendar.YEAR) && start_day.get(Calendar.DAY_OF_YEAR) == end_day.get(Calendar.DAY_OF_YEAR)) {

			if (setTime == 0) {
				start_dateStr = CalculUtils.getDateString(context, sDate, isLunar, true, true, true, true, isSetTime);
			}
			else {
				// Gives text of the form start date, weekday and start time, then " ~ " and the
				// short end time. For example, a range from 10:00 to 12:00 on one day ends with "~
				// 12:00" in a 24-hour locale.
				start_dateStr = CalculUtils.getDateString(context, sDate, isLunar, true, true, true, true, isSetTime);
				start_dateStr += " ~ ";
				SimpleDateFormat sdf = (SimpleDateFormat) java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT);
				start_dateStr += sdf.format(new Date(eDate));
			}
		} else if (start_day.get(Calendar.YEAR) == end_day.get(Calendar.YEAR) && start_day.get(Calendar.MONTH) == end_day.get(Calendar.MONTH)) {
			start_dateStr = CalculUtils.getDateString(context, sDate, isLunar, true, true, true, true, isSetTime);
			start_dateStr += " ~ ";
			start_dateStr += CalculUtils.getDateString(context, eDate, isLunar, false, false, true, true, isSetTime);
		} else if (start_day.get(Calendar.YEAR) == end_day.get(Calendar.YEAR)) {
			start_dateStr = CalculUtils.getDateString(context, sDate, isLunar, true, true, true, true, isSetTime);
			start_dateStr += " ~ ";
			start_dateStr += CalculUtils.getDateString(context, eDate, isLunar, false, true, true, true, isSetTime);
		} else {
			start_dateStr = CalculUtils.getDateString(context, sDate, isLunar, true, true, true, true, isSetTime);
			start_dateStr += " ~ ";
			start_dateStr += CalculUtils.getDateString(context, eDate, isLunar, true, true, true, true, isSetTime);
		}

		return start_dateStr;
	}

	/**
	 * Solar timestamp with every part on: year, month, day, weekday and short time.
	 */
	static public String getSynctime(Context context, long sDate) {
		return getDateString(context, sDate, false, true, true, true, true, true);
	}

	// Puts the opacity into the alpha byte of the color
	static public int getOpacityColor(int opacity, int color) {
		int Color = 0;

		// Opacity is multiplied by 16,777,216 (2 to the 24th) and added, so the color's own top
		// byte must be zero for the sum to land only in the alpha byte. For example, opacity 128
		// with 0x00FF0000 gives 0x80FF0000.
		if (opacity > 0) {
			Color = ((16777216 * opacity) + color);
		} else {
			// Zero or negative opacity masks off the alpha byte and keeps only the RGB bits, which
			// gives a fully transparent value.
			Color = 0xffffff & color;
		}

		return Color;
	}

	/**
	 * Compares only the language code of the Context's configured locale, ignoring case, so any
	 * Korean region variant matches.
	 */
	static public boolean isLanguageKorean(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("ko");
	}

	static public boolean isLanguageJapanese(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("ja");
	}
}

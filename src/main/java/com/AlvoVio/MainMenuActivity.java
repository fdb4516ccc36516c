/*
 * Runs the app's two-page main menu: it writes default settings, creates the storage folders,
 * shows an intro overlay and opens other screens after a short 3D spin of the tapped icon. When
 * the pager builds its second page, a one-second intro timer starts; when it fires, any zip
 * archives in the remote sync nickname's Dropbox folder are downloaded, merged and deleted one at
 * a time through ResultHandler messages, and then the intro fades. Pressing back on the first page
 * saves the modified flag and, when local data changed and a sync nickname exists, zips the data
 * on a worker thread and uploads it before the activity closes. Two self-restarting timers animate
 * a random icon every three seconds on whichever page is shown. The flags aniing and
 * mViewPagerIdleState make sure only one tap is handled at a time. The settings dialogs store each
 * choice through G9_FileManager.
 */
package com.AlvoVio;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AlvoVio.AppLock.AppLockSettingPassword;
import com.AlvoVio.BlogSetting.BlogSettingActivity;
import com.AlvoVio.CustomDialog.CustomDialog;
import com.AlvoVio.CustomViewPager.CustomViewPager;
import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.DropBox.DropBox;
import com.AlvoVio.DropBox.DropBoxDownload;
import com.AlvoVio.DropBox.DropBoxUpload;
import com.AlvoVio.ImportCalendar.ImportCalendarActivity;
import com.AlvoVio.ListAdapter.SettingDialogListAdapter;
import com.AlvoVio.ListAdapter.SettingDialogListItem;
import com.AlvoVio.Register.RegisterVideomemo;
import com.AlvoVio.Register.RegisterVoicememo;
import com.AlvoVio.Rotation3D.Rotate3dAnimation;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FunctionUtils;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;

/**
 * Activity behind the main menu. The widget fields below point into the two pager pages and are
 * filled only when MainMenuPagerAdapter inflates each page, so they stay null until that page
 * exists.
 */
@SuppressWarnings("deprecation")
public class MainMenuActivity extends G9Activity {

	/**
	 * The app key pair is built from these two values in buildSession; every Dropbox session this
	 * class creates uses them together with ACCESS_TYPE.
	 */
	final private static String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	final private static String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	/**
	 * APP_FOLDER limits the session to the app's own folder on the Dropbox account, so the "/"
	 * used as SERVER_DIR below is the root of that folder.
	 */
	final private static Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;
	/**
	 * Preference keys in the ACCOUNT_PREFS_NAME file from which getKeys reads the stored token
	 * pair; a linked session is built only when both keys hold a value.
	 */
	private static final String ACCESS_KEY_NAME = "ACCESS_KEY";
	private static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";
	private static final String ACCOUNT_PREFS_NAME = "prefs";

	String mNickname = null;

	// set class
	private Context mContext;
	/**
	 * Helper created in onCreate with mHandler; it supplies the local and remote sync nicknames,
	 * zips and merges sync archives, creates the memo category and refreshes widgets.
	 */
	private FunctionUtils m_func; // functionUtils
	/**
	 * Spinner built when page 1 is inflated and reused for the upload and the merge phases; each
	 * phase resets title, message and cancelability before showing it.
	 */
	private ProgressDialog m_ProgressDialog; // progress
	/**
	 * Screen density read in initView; it scales the negative page margin when the pager is built.
	 */
	private float mDensity; // density
	private String BackupFileName; // backup filename (.zip)

	// set view of MainMenuActivity
	private FrameLayout m_main_intro_layout;

	// set viewpager
	private CustomViewPager m_main_viewpager;
	private MainMenuPagerAdapter m_main_menu_ViewPagerAdapter;

	// set main menu viewpager - layout 1
	private FrameLayout m_main_more_menu;
	/**
	 * Arrow on the more-menu control; PageChangeListener swaps its image so it points toward the
	 * other page.
	 */
	private ImageView m_main_more_menu_img;
	private LinearLayout m_main_plan_bt;
	private LinearLayout m_main_search_bt;
	private LinearLayout m_main_project_bt;
	private LinearLayout m_main_memo_bt;
	private LinearLayout m_main_voicememo_bt;
	private LinearLayout m_main_importcalendar_bt;
	/**
	 * Page 0 support button; it is hidden for premium users and its spin ends in PayActivity.
	 */
	private LinearLayout m_main_support_1_bt;
	private ImageView m_support_1_img;

	// set main menu viewpager - layout 2
	private LinearLayout m_main_backuprestore_bt;
	private LinearLayout m_main_sync_bt;
	/**
	 * Labels reading set or unset for sync and app lock; they are filled when page 1 is built and
	 * updated again from onActivityResult.
	 */
	private TextView m_main_sync_str;
	private LinearLayout m_main_lock_bt;
	private TextView m_main_lock_str;
	private LinearLayout m_main_help_bt;
	private LinearLayout m_main_support_2_bt;
	private LinearLayout m_main_icon_setting_1_bt;
	private LinearLayout m_main_icon_setting_2_bt;
	private LinearLayout m_main_icon_setting_3_bt;
	/**
	 * Shows whether the Action_Time setting is ON; the DIALOG_ACTIONTIME buttons change it.
	 */
	private TextView m_main_icon_setting_3_str;
	private LinearLayout m_main_icon_setting_4_bt;
	private LinearLayout m_main_icon_setting_5_bt;
	private LinearLayout m_main_icon_setting_6_bt;
	/**
	 * Shows the installed package's versionName, or "1.0" when it cannot be read.
	 */
	private TextView m_main_icon_setting_6_str;
	private ImageView m_support_2_img;

	// setting dialog
	private final int DIALOG_SETTING_VIEWER_BACKGROUND=0;
	/**
	 * Codes used only as setDialog's switch keys, so their values only need to stay distinct from
	 * each other.
	 */
	private final int DIALOG_TAKE_IMAGE=1;
	private final int DIALOG_REGISTER_CONTENT_ITEM=2;
	private final int DIALOG_LISTVIEW_ITEM=3;
	private final int DIALOG_ACTIONTIME=4;
	private final int DIALOG_BACKGROUND=5;
	private final int DIALOG_BACKUP=6;

	/**
	 * Indexes into the R.array.setting_list_title string array that give the titles of the plan
	 * item, list item and action-time dialogs; the backup dialog uses index 0 of the same array.
	 */
	private final int SETTING_LIST_REGISTER_ITEM=3;
	private final int SETTING_LIST_VIEW_ITEM=4;
	private final int SETTING_LIST_ACTIONTIME=5;

	/**
	 * Checked state of the 11 plan entry items, in the same order as mCheckRegisterItemStr and the
	 * icon and label arrays in setDialog; these literals are only starting values, because
	 * getCheckItem overwrites every slot from the setting file during initView.
	 */
	private boolean[] mCheckRegisterContentItem=
		{true,true,false,false,false,false,false,false,false,true,true};
	/**
	 * Checked state of the 8 list items, parallel to mCheckListViewItemStr and the list dialog
	 * arrays; getCheckItem overwrites it the same way.
	 */
	private boolean[] mCheckListViewItem=
		{true,true,true,true,false,false,true,true};
	/**
	 * Setting-file key for each register slot; the dialog listener writes "item_on" or "item_off"
	 * under the key at the clicked position.
	 */
	private final String[] mCheckRegisterItemStr=
		{"Resister_Item_Level", "Resister_Item_Status", "Resister_Item_Alarm", "Resister_Item_Repeat",
		"Resister_Item_Voicememo", "Resister_Item_Map", "Resister_Item_Content", "Resister_Item_Menu_Level",
		"Resister_Item_Menu_Status", "Resister_Item_Lunar_Calendar", "Resister_Item_Set_Time"};
	/**
	 * Setting-file key for each list slot, written the same way by the list dialog.
	 */
	private final String[] mCheckListViewItemStr =
		{"Listview_Item_Level", "Listview_Item_Status", "Listview_Item_Status_Cancel",
		"Listview_Item_Status_Complete", "Listview_Item_Memo_Level", "Listview_Item_Memo_Status",
		"Listview_Item_Memo_Status_Cancel", "Listview_Item_Memo_Status_Complete"};

	// setting background image
	private int m_background_type=0;
	/**
	 * Name of the background image in CalculUtils.IMAGE_PATH that is passed to the alpha selector;
	 * it comes from the album pick or from the fixed camera file name and is cleared when a pick
	 * fails. m_background_type above holds the chosen background target: 0 is the viewer, any
	 * other value the list.
	 */
	private String mPhotoFileName = null;
	/**
	 * File URI the camera is asked to write into; onActivityResult reads the photo back from its
	 * path.
	 */
	private Uri mImageCaptureUri = null;

	// main menu icon for animation
	private int[] menu_icon_1 = new int[] { R.id.main_support_img_1, R.id.main_plan_img, R.id.main_calendar_img,
			R.id.main_search_img, R.id.main_project_img, R.id.main_memo_img, R.id.main_voicememo_img };
	/**
	 * Resource ids of icons the idle animation can pick: the array above for page 0 (7 ids) and
	 * this one for page 1 (11 ids); timeranistart chooses one uniformly from the array of the
	 * current page.
	 */
	private int[] menu_icon_2 = new int[] { R.id.main_setting_backuprestore_img, R.id.main_help_img,
			R.id.main_setting_sync_img, R.id.main_setting_lock_img, R.id.main_icon_setting_1_img,
			R.id.main_icon_setting_2_img, R.id.main_icon_setting_3_img, R.id.main_icon_setting_4_img,
			R.id.main_icon_setting_5_img, R.id.main_icon_setting_6_img, R.id.main_support_img };

	/**
	 * True from a menu tap until its spin ends or any handler message arrives; while true, menu
	 * touches and the back key are ignored.
	 */
	private boolean aniing = false; // flag status of animation
	/**
	 * Self-restarting 3 s timers built with page 1: anitimer1 animates while page 0 is shown,
	 * anitimer2 while page 1 is shown, and onPause cancels both.
	 */
	private CountDownTimer anitimer1 = null; // timer1 of animation
	private CountDownTimer anitimer2 = null; // timer2 of animation
	/**
	 * Set when the intro timer fires; onResume restarts the idle animation only after this is
	 * true.
	 */
	private boolean introtimer_finish = false; // finish flag
	/**
	 * True while the pager scroll state is idle; taps are ignored during a drag or settle.
	 */
	private boolean mViewPagerIdleState = true; // state flag - viewpage

	// PAN SYNC RESULT 
	ResultHandler mHandler=new ResultHandler(this); // handler for pansync service

	/**
	 * ON CREATE
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Writes default settings, creates folders and the memo category, then builds the pager
		// unless the app lock is on.
		super.onCreate(savedInstanceState);

		// default setting of time add plan
		if (G9_FileManager.getSettingFile("Resister_Item_Set_Time") == null) {
			// Defaults are written only when the key is absent, so a value the user chose earlier
			// survives restarts.
			G9_FileManager.setSettingFile("Resister_Item_Set_Time", "item_on"); //set file - time setting
		}

		// default setting of change action time
		if (G9_FileManager.getSettingFile("Action_Time") == null) {
			G9_FileManager.setSettingFile("Action_Time","OFF"); //set file - change action time
		}
		
		mContext = this; // setting context
		setContentView(R.layout.main_menu_activity); // setting main menu view

		// image path
		File newdir = new File(CalculUtils.IMAGE_PATH);
		// Creates the image, receive, video memo and voice memo folders on first run; mkdirs also
		// creates any missing parent folders.
		if (newdir.exists() == false) {
			newdir.mkdirs();
		}

		// receive contents path
		newdir = new File(CalculUtils.RECEIVEFOLDER_PATH);
		if (newdir.exists() == false) {
			newdir.mkdirs();
		}

		// videomemo path
		newdir = new File(CalculUtils.VIDEOMEMO_PATH);
		if (newdir.exists() == false) {
			newdir.mkdirs();
		}

		// voicememo path
		newdir = new File(CalculUtils.VOICEMEMO_PATH);
		if (newdir.exists() == false) {
			newdir.mkdirs();
		}

		// make .nomedia file so the media scanner skips the app folder
		File file = new File(CalculUtils.ALVOVIO_PATH + ".nomedia");
		// The empty .nomedia file makes media scanners skip the app folder; if creating it fails,
		// the error is only printed and startup continues.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// initView must run before the pager is built, because it sets mDensity for the page
		// margin and loads the checked item states the dialogs show.
		initView(); // initialize view(intro-view)

		// Any non-empty App_Lock value turns the lock on; a missing or empty value turns it off.
		if (G9_FileManager.getSettingFile("App_Lock") != null
				&& G9_FileManager.getSettingFile("App_Lock").length() > 0) {
			G9_isLockEnabled = true;
		} else
			G9_isLockEnabled = false;

		// create memo db base category
		DBAdapter tmpAdapter = new DBAdapter(mContext, DBAdapter.m_PlannerDB);
		// The database adapter is opened just long enough for createMemoCategory and closed right
		// after.
		tmpAdapter.open();
		m_func = new FunctionUtils(mContext, 0, mHandler);
		m_func.createMemoCategory(tmpAdapter);
		tmpAdapter.close();

		// With the app lock on, the pager is not built here. The OK result of request RESULT_SET_APP_LOCK builds
		// it, so m_main_viewpager stays null until then.
		if (!G9_isLockEnabled) {
			// set viewpager
			m_main_viewpager = (CustomViewPager) findViewById(R.id.main_viewpager);
			m_main_menu_ViewPagerAdapter = new MainMenuPagerAdapter(mContext);
			// A negative margin makes neighbouring pages overlap by 50 dp; for example, at density
			// 2.0 the margin is -100 px.
			m_main_viewpager.setPageMargin(-(int) (50 * mDensity));
			m_main_viewpager.setAdapter(m_main_menu_ViewPagerAdapter);
			// Swiping stays disabled until intro_layout_gone enables paging, so the user cannot
			// change pages during the intro.
			m_main_viewpager.setPagingEnabled(false);
		}
	}

	/**
	 * ON NEW INTENT - receive "from widget"
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Handles intents sent to the running instance. APP_FINISH closes it; a WIDGETTYPE of 0 or
		// more opens the plan screen at a computed date; otherwise the stored plan modes are
		// parsed as integers, and a missing key keeps the current CalculUtils value.
		super.onNewIntent(intent);

		if (intent.getBooleanExtra("APP_FINISH", false) == true)
			finish(); //finish main activity
		else {
			final int mode_day = intent.getIntExtra("WIDGETTYPE", -1);
			final int view_mode = intent.getIntExtra("VIEWMODE", -1);

			if (mode_day > -1) { //from widget(one date widget, plan list widget)
				// The plan screen is started 150 ms later through a handler on the main thread,
				// not at once.
				Handler startHandler = new Handler();
				// ADDDATE is an offset from today whose unit depends on the widget type; a missing
				// extra means 0, which is today.
				final int adddate = intent.getIntExtra("ADDDATE", 0);
				startHandler.postDelayed(new Runnable() {
					public void run() {
						CalculUtils.MODE_DAY = mode_day;
						CalculUtils.MODE_VIEW = view_mode;
						G9_FileManager.setSettingFile("Plan_Mode_Day", String.valueOf(CalculUtils.MODE_DAY));
						G9_FileManager.setSettingFile("Plan_Mode_View", String.valueOf(CalculUtils.MODE_VIEW));

						// get date(yy,mm,dd)
						Calendar tmpCal = Calendar.getInstance();
						// Type 0 shifts by days, 1 by weeks and 2 by months; for example, ADDDATE
						// 3 with type 1 moves 21 days ahead. Any other type keeps today's date.
						switch (mode_day) {
						case 0:
							tmpCal.add(Calendar.DATE, adddate);
							break;
						case 1:
							tmpCal.add(Calendar.DATE, 7 * adddate);
							break;
						case 2:
							tmpCal.add(Calendar.MONTH, adddate);
							break;
						}
						// The focus time is set before the plan screen starts, so PlanActivity
						// opens on that date.
						CalculUtils.setCALENDAR_FOCUS(tmpCal.getTimeInMillis());

						// start plan screen
						Intent start_intent = new Intent(mContext, PlanActivity.class);
						// CLEAR_TOP with SINGLE_TOP brings an existing PlanActivity to the front
						// instead of stacking a new one; its result comes back under
						// RESULT_MOVE_PROJECT.
						start_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivityForResult(start_intent, RESULT_MOVE_PROJECT);
					}
				}, 150);

			} else {
				// set plan mode day & plan mode view(from shared preferences data)
				if (G9_FileManager.getSettingFile("Plan_Mode_Day") != null)
					CalculUtils.MODE_DAY = Integer.parseInt(G9_FileManager.getSettingFile("Plan_Mode_Day"));
				if (G9_FileManager.getSettingFile("Plan_Mode_View") != null)
					CalculUtils.MODE_VIEW = Integer.parseInt(G9_FileManager.getSettingFile("Plan_Mode_View"));
			}
		}
	}

	/**
	 * ON PAUSE - cancel timer for animation
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Cancelling stops the self-restarting loops while the screen is hidden; onResume starts
		// anitimer1 again.
		if (anitimer1 != null)
			anitimer1.cancel();
		if (anitimer2 != null)
			anitimer2.cancel();
	}

	/**
	 * ON RESUME -  "premium user => change support image"
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Only after the intro timer has fired: clears a leftover tap lock, jumps back to page 0
		// without animation and restarts the page 0 animation loop.
		if (introtimer_finish == true) {
			aniing = false;
			if (m_main_viewpager != null)
				m_main_viewpager.setCurrentItem(0, false);
			anitimer1.start();
		}

		// m_func is recreated here if it is null, so the sync and widget calls below always have a
		// helper.
		if (m_func == null)
			m_func = new FunctionUtils(mContext, 0, mHandler);
		
		// get "premium user?"
		SharedPreferences sp = getPreferences(MODE_PRIVATE);

		// premium user => change support image
		if (m_support_2_img != null)
			if (sp.getBoolean("Premium", false))
				m_support_2_img.setImageResource(R.drawable.main_icon_support);

		// Premium is read from this activity's own preferences; for premium users both support
		// icons switch to the support drawable.
		if (m_support_1_img != null)
			if (sp.getBoolean("Premium", false))
				m_support_1_img.setImageResource(R.drawable.main_icon_support);
	}

	/**
	 * ON RESTORE INSTANCE STATE
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// If the intro had been hidden when state was saved, it is hidden again at once, so a
		// recreated activity does not show it a second time.
		if (savedInstanceState.getBoolean("IntroViewGone", false)) {
			if (m_main_intro_layout != null)
				m_main_intro_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * ON SAVE INSTANCE STATE
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the hidden state is recorded; a visible intro writes nothing, and the default false
		// applies on restore.
		if (m_main_intro_layout != null && m_main_intro_layout.getVisibility() == View.GONE)
			outState.putBoolean("IntroViewGone", true);
	}

	/**
	 * init view - define
	 */
	private void initView() {
		// initialize.
		CalculUtils.isSelectMode = false; // file selectmode - false = > file toggle mode
		// Resets static CalculUtils flags to their starting values each time the activity is
		// created.
		CalculUtils.GoogleSuccess = false; // google sync result
		CalculUtils.ServerResultSuccess = false; // server sync result
		CalculUtils.MEMO_CATEGORY_POSITION = 0; // select memo position - memo category

		// set density
		mDensity = CalculUtils.getDensity(mContext);

		// get check item for setting dialog
		getCheckItem();

		// set intro layout
		m_main_intro_layout = (FrameLayout) findViewById(R.id.intro_frame);
		m_main_intro_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// do nothing => consume the click so it does not reach the layout below.
			}
		});
	}

	/**
	 * check - package installed
	 */
	public static boolean isPackageInstalled(final Context ctx, final String pkgName) {
		// Returns true when getPackageInfo finds the package; the NameNotFoundException thrown for
		// an absent package is printed and becomes false.
		try {
			ctx.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * ON ACTIVITY RESULT - setting status(image background, sync activity, applock)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored; only RESULT_OK reaches the switch.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_GET_ALBUM_PHOTO:
				if (data != null) {
					// The picked image is copied into CalculUtils.IMAGE_PATH under its own display
					// name, its orientation is normalized, and the alpha selector opens; the inner
					// break skips the failure path. A null name, null path or missing source file
					// falls through to the toast.
					mPhotoFileName = FunctionUtils.getNameInUri(this, data.getData());
					if (mPhotoFileName != null) {
						String filePathName = FunctionUtils.getUriPath(this, data.getData());
						if (filePathName != null) {
							File imgFile = new File(filePathName);
							if (imgFile.exists()) {
								FunctionUtils.copyFile(filePathName, CalculUtils.IMAGE_PATH + mPhotoFileName);
								FunctionUtils.SaveBitmapORIENTATION_NORMAL(CalculUtils.IMAGE_PATH + mPhotoFileName);
								setDialog(DIALOG_SETTING_VIEWER_BACKGROUND);
								break;
							}
						}
					}
				}
				mPhotoFileName = null;
				Toast.makeText(this, getString(R.string.st_toast_take_album_error), Toast.LENGTH_SHORT).show();
				break;

			// The camera wrote straight to mImageCaptureUri, so only the file's existence is
			// checked before its orientation is normalized and the alpha selector opens.
			case RESULT_GET_CAMERA_PHOTO:
				if (mImageCaptureUri != null) {
					File imgFile = new File(mImageCaptureUri.getPath());
					if (imgFile.exists()) {
						FunctionUtils.SaveBitmapORIENTATION_NORMAL(mImageCaptureUri.getPath());
						setDialog(DIALOG_SETTING_VIEWER_BACKGROUND);
						break;
					}
				}
				mImageCaptureUri = null;
				mPhotoFileName = null;
				Toast.makeText(this, getString(R.string.st_toast_take_camera_error), Toast.LENGTH_SHORT).show();
				break;

			case RESULT_SYNC:
				// Only the label changes here, taken from SYNC_STATE; when the extra is missing,
				// the label shows unset.
				final Boolean isSyncEnabled = data.getBooleanExtra("SYNC_STATE", false);
				if (isSyncEnabled)
					// set file - "set"
					m_main_sync_str.setText(getString(R.string.st_setting_set));
				else
					// set file - "unset"
					m_main_sync_str.setText(getString(R.string.st_setting_unset));
				break;

			case RESULT_MOVE_PROJECT:
				// A non-empty MOVEPROJECT id returned by the plan screen opens the project screen
				// on that project; an empty or missing id does nothing.
				String moveprojectguid = data.getStringExtra("MOVEPROJECT");
				if (moveprojectguid != null && moveprojectguid.length() > 0) {
					Intent intent = new Intent(mContext, ProjectActivity.class);
					intent.putExtra("MOVEPROJECT", moveprojectguid);
					startActivity(intent);
				}
				break;

			case RESULT_SET_APP_LOCK:
				// Each return from the lock screen rebuilds the pager and its adapter, so the page
				// fields are filled again from freshly inflated views.
				m_main_viewpager = (CustomViewPager) findViewById(R.id.main_viewpager);
				m_main_menu_ViewPagerAdapter = new MainMenuPagerAdapter(mContext);
				m_main_viewpager.setPageMargin(-(int) (50 * mDensity));
				m_main_viewpager.setAdapter(m_main_menu_ViewPagerAdapter);
				m_main_viewpager.setPagingEnabled(false);
				if (data != null) {
					// LOCK_STATE sets both the label and G9_isLockEnabled; without result data,
					// the flag keeps its earlier value.
					if (data.getBooleanExtra("LOCK_STATE", false)) {
						m_main_lock_str.setText(getString(R.string.st_setting_set)); //store - "lock set"
						G9_isLockEnabled = true;
					} else {
						m_main_lock_str.setText(getString(R.string.st_setting_unset)); //store - "lock unset"
						G9_isLockEnabled = false;
					}
				}
				break;
			}
		}
	}

	/**
	 * init view of view pager
	 */
	private void initViewOfViewPager(View view, int position) {
		// Called from instantiateItem for each page. Page 0 only binds its widgets. Page 1 also
		// reads settings, builds the progress dialog and both animation timers, and starts the
		// intro timer, so the rest of the startup depends on page 1 being created.
		if (position == 0) {
			//set main viewpager object - viewpager 1
			m_main_more_menu = (FrameLayout) view.findViewById(R.id.main_more_menu);
			m_main_more_menu_img = (ImageView) view.findViewById(R.id.main_more_menu_img);
			m_main_plan_bt = (LinearLayout) view.findViewById(R.id.main_plan);
			m_main_search_bt = (LinearLayout) view.findViewById(R.id.main_search);
			m_main_project_bt = (LinearLayout) view.findViewById(R.id.main_project);
			m_main_memo_bt = (LinearLayout) view.findViewById(R.id.main_memo);
			m_main_voicememo_bt = (LinearLayout) view.findViewById(R.id.main_voicememo);
			m_main_support_1_bt = (LinearLayout) view.findViewById(R.id.main_support_1);
			// Only the support and import-calendar buttons get listeners here; the other page 0
			// buttons get theirs in intro_layout_gone, so they ignore taps until the intro ends.
			m_main_support_1_bt.setOnTouchListener(MenuTouchListener);
			m_main_importcalendar_bt = (LinearLayout) view.findViewById(R.id.main_importcalendar);
			m_main_importcalendar_bt.setOnTouchListener(MenuTouchListener);
			// Premium users do not see the page 0 support button at all.
			SharedPreferences sp = getPreferences(MODE_PRIVATE);
			if (sp.getBoolean("Premium", false))
				m_main_support_1_bt.setVisibility(View.GONE);

		} else {
			//set main viewpage object - viewpager 2
			m_support_2_img = (ImageView) view.findViewById(R.id.main_support_img);
			m_main_help_bt =  (LinearLayout) view.findViewById(R.id.main_help);
			m_main_support_2_bt = (LinearLayout) view.findViewById(R.id.main_support_2);
			m_main_backuprestore_bt = (LinearLayout) view.findViewById(R.id.main_backuprestore);
			m_main_sync_bt = (LinearLayout) view.findViewById(R.id.main_sync);
			
			// get sync nick
			m_main_sync_str = (TextView) view.findViewById(R.id.main_sync_str);
			// Sync shows as set whenever a remote sync nickname exists.
			if (m_func.getRemoteSyncNick().length() > 0)
				m_main_sync_str.setText(getString(R.string.st_setting_set)); // sync set
			else
				m_main_sync_str.setText(getString(R.string.st_setting_unset)); // sync unset

			m_main_lock_bt = (LinearLayout) view.findViewById(R.id.main_lock);
			m_main_lock_str = (TextView) view.findViewById(R.id.main_lock_str);
			if (G9_isLockEnabled)
				m_main_lock_str.setText(getString(R.string.st_setting_set)); // applock set
			else
				m_main_lock_str.setText(getString(R.string.st_setting_unset)); // applock unset
			
			m_main_help_bt = (LinearLayout) view.findViewById(R.id.main_help);
			m_main_icon_setting_1_bt = (LinearLayout) view.findViewById(R.id.main_icon_setting_1);
			m_main_icon_setting_2_bt = (LinearLayout) view.findViewById(R.id.main_icon_setting_2);
			m_main_icon_setting_3_bt = (LinearLayout) view.findViewById(R.id.main_icon_setting_3);
			m_main_icon_setting_3_str = (TextView) view.findViewById(R.id.main_icon_setting_3_str);
			
			// get change action time setting
			if(G9_FileManager.getSettingFile("Action_Time").equalsIgnoreCase("ON"))
				m_main_icon_setting_3_str.setText(getString(R.string.st_setting_set)); // set 
			else
				m_main_icon_setting_3_str.setText(getString(R.string.st_setting_unset)); // unset				
			
			m_main_icon_setting_4_bt = (LinearLayout) view.findViewById(R.id.main_icon_setting_4);
			m_main_icon_setting_5_bt = (LinearLayout) view.findViewById(R.id.main_icon_setting_5);
			m_main_icon_setting_6_bt = (LinearLayout) view.findViewById(R.id.main_icon_setting_6);
			m_main_icon_setting_6_str = (TextView) view.findViewById(R.id.main_icon_setting_6_str);
			// The fallback "1.0" stays if the package manager cannot find this package.
			String version = "1.0";
			try {
				PackageInfo i = getPackageManager().getPackageInfo(getPackageName(), 0);
				version = i.versionName;
			} catch (PackageManager.NameNotFoundException e) {}
			m_main_icon_setting_6_str.setText(version); //get app version - string
			
			m_main_help_bt.setOnTouchListener(MenuTouchListener);
			m_main_support_2_bt.setOnTouchListener(MenuTouchListener);
			m_main_backuprestore_bt.setOnTouchListener(MenuTouchListener);
			m_main_sync_bt.setOnTouchListener(MenuTouchListener);
			m_main_lock_bt.setOnTouchListener(MenuTouchListener);
			m_main_help_bt.setOnTouchListener(MenuTouchListener);
			m_main_icon_setting_1_bt.setOnTouchListener(MenuTouchListener);
			m_main_icon_setting_2_bt.setOnTouchListener(MenuTouchListener);
			m_main_icon_setting_3_bt.setOnTouchListener(MenuTouchListener);
			m_main_icon_setting_4_bt.setOnTouchListener(MenuTouchListener);
			m_main_icon_setting_5_bt.setOnTouchListener(MenuTouchListener);
			m_main_icon_setting_6_bt.setOnTouchListener(MenuTouchListener);

			// On page 1 it is the other way round: premium users see the support button with the
			// support icon, and other users do not see it.
			SharedPreferences sp = getPreferences(MODE_PRIVATE);
			if (sp.getBoolean("Premium", false))
				m_support_2_img.setImageResource(R.drawable.main_icon_support);
			else
				m_main_support_2_bt.setVisibility(View.GONE);

			// progress dialog
			initProgressDialog();

			// timer - animation for "viewpager 1"
			anitimer1 = new CountDownTimer(3000, 1) 
			{
		         // Ticks do nothing; onFinish animates one icon and restarts the same timer, which
		         // gives one animation every 3 s until cancel is called.
		         public void onTick(long millisUntilFinished) {}
		         public void onFinish() {
		        	timeranistart();
		        	anitimer1.start();
		         }
		    };

		    // timer - animation for "viewpager 2"
		    anitimer2 = new CountDownTimer(3000, 1) 
			{
		         // Same loop for page 1, run only while page 1 is shown.
		         public void onTick(long millisUntilFinished) {}
		         public void onFinish() {
		        	 timeranistart();
		        	 anitimer2.start();
		         }
		    };
		    
		    // timer - intro image(1 sec)
		    CountDownTimer introtimer = new CountDownTimer(1000, 1000) 
			{
		         public void onTick(long millisUntilFinished) {}
		         // After one second the intro is marked finished, and intro_layout_gone decides
		         // whether to sync first or just hide the intro.
		         public void onFinish() {
		        	 introtimer_finish = true;
		        	 intro_layout_gone();   // for first activity
		         }
		    };
		    introtimer.start();

			// check account on the device
			AccountManager mgr = AccountManager.get(mContext);
			// If the device has no accounts at all, a long toast says so; nothing else is blocked.
			Account[] accts = mgr.getAccounts();
			int count = accts.length;
			if (count == 0) // exist google account?
				Toast.makeText(mContext, getString(R.string.st_notexist_GoogleID), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * local function for gone intro layout
	 */
	private void _intro_layout_gone() 
	{
		// DROP BOX SYNC BASIC
		// get sync status - isModified
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		// Restores the modified flag saved at the last back-key exit, so a later upload knows
		// whether local data changed.
		DBAdapter.isModified = sp.getBoolean("isModified", false);

		final String SERVER_DIR="/";//drop box directory
	    // A fresh session is built from the stored tokens on each call; isLinked is true only when
	    // getKeys found both values.
	    AndroidAuthSession session = buildSession();
	    final DropboxAPI<AndroidAuthSession> mApi = new DropboxAPI<AndroidAuthSession>(session);
	    
	    // Sync-down runs only when getNetworkState returns 2, a remote sync nickname exists and
	    // the session is linked; otherwise the intro fades at once.
	    if (CalculUtils.getNetworkState(this) == 2 && m_func.getRemoteSyncNick().length() > 0 && mApi.getSession().isLinked()) //check network and dropbox link
		{
			//get contents
	    	ArrayList<String> items = new ArrayList<String>(); // file list(include only zip file)
			// Downloads read from the remote nickname's folder. Uploads (mh_dropbox_zip_complete) write to the
			// local nickname's folder.
			String DropBoxServerSyncDir = SERVER_DIR + m_func.get_NICKNAME_ENCODED(m_func.getRemoteSyncNick()) + "/";
			try 
			{
				// Lists up to 1000 entries of the remote folder; any exception, for example a
				// missing folder, leaves the list empty, and the intro then fades.
				DropboxAPI.Entry dirent = mApi.metadata(DropBoxServerSyncDir, 1000, null, true, null);
				// add file list
				for(DropboxAPI.Entry ent: dirent.contents)
				{
					if(!ent.isDir && !ent.isDeleted)
					{
						String zipEntryName = ent.fileName();
						// Takes the text after the last dot, compared without case; for example,
						// "b.ZIP" gives "ZIP" and is kept, while a name with no dot yields the
						// whole name.
						String tmp = zipEntryName.substring(zipEntryName.lastIndexOf(".")+1,zipEntryName.length());
						if(tmp.equalsIgnoreCase("zip"))
							items.add(zipEntryName);
					}
				}
			} catch (Exception e) {}
			
			// select sync file(s) 
			if(items.size() != 0)
			{
				// Names are sorted ascending, so the download order is lexical. For example,
				// "a.zip" comes before "b.zip". Only the first name is fetched here; the rest are
				// fetched one at a time after each merge (mh_dropbox_restore_complete).
				Collections.sort(items); // sort list
				final String[] m_DBListStrs = new String[items.size()];
				for(int i=0;i<items.size();i++)
					m_DBListStrs[i] = items.get(i);

				// create sd download directory
				File dircheck = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/AlvoVio/");
				// Downloads go to the app folder on external storage, created here if it does not
				// exist.
				if(!dircheck.exists())
					dircheck.mkdirs();  

				// auto download(first file of the sorted list)
				DropBoxDownload download = new DropBoxDownload(mContext,mApi,DropBoxServerSyncDir,m_DBListStrs[0],
						dircheck.getPath()+"/",mHandler, true);
				// Only one download starts here. The intro stays visible while handleMessage runs
				// the chain of download, merge, server delete and next download.
				download.execute();
			}
			else
			{
				// hide intro with animation
				if(m_main_intro_layout.getVisibility()==View.VISIBLE)
				{
					// Fades the intro from full to zero opacity over 500 ms; the view is set GONE
					// only when the animation ends, because an alpha animation by itself does not
					// hide the view.
					Animation animframe = new AlphaAnimation(1,0);
			        animframe.setDuration(500);
			        animframe.setAnimationListener(new Animation.AnimationListener(){public void onAnimationStart(Animation animation){}public void onAnimationRepeat(Animation animation){}
					public void onAnimationEnd(Animation animation) {
						m_main_intro_layout.setVisibility(View.GONE);
						
						// receive "from widget"
						final Intent intent=getIntent();
						final int mode_day;
						final int view_mode;
						
						// The widget extras come from the intent that started the activity and are
						// handled as in onNewIntent, including the 150 ms delay and the day, week
						// or month offset.
						mode_day=intent.getIntExtra("WIDGETTYPE", -1);
						view_mode=intent.getIntExtra("VIEWMODE", -1);

						if(mode_day>-1)
						{
							Handler startHandler=new Handler();
							final int adddate=intent.getIntExtra("ADDDATE", 0);
							startHandler.postDelayed(new Runnable(){public void run(){
							CalculUtils.MODE_DAY=mode_day;
							CalculUtils.MODE_VIEW=view_mode;
							G9_FileManager.setSettingFile("Plan_Mode_Day",
									String.valueOf(CalculUtils.MODE_DAY));
							G9_FileManager.setSettingFile("Plan_Mode_View", 
									String.valueOf(CalculUtils.MODE_VIEW));
							Calendar tmpCal=Calendar.getInstance();
							switch(mode_day)
							{
								case 0:
									tmpCal.add(Calendar.DATE, adddate);
									break;
								case 1:
									tmpCal.add(Calendar.DATE, 7*adddate);
									break;
								case 2:
									tmpCal.add(Calendar.MONTH, adddate);
									break;
							}						
							CalculUtils.setCALENDAR_FOCUS(tmpCal.getTimeInMillis());
							Intent intent = new Intent(mContext,PlanActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivityForResult(intent,RESULT_MOVE_PROJECT);
							}}, 150);

						}
						else
						{
							if (G9_FileManager.getSettingFile("Plan_Mode_Day") != null)
								CalculUtils.MODE_DAY = Integer.parseInt(G9_FileManager.getSettingFile("Plan_Mode_Day"));
							if (G9_FileManager.getSettingFile("Plan_Mode_View") != null)
								CalculUtils.MODE_VIEW = Integer.parseInt(G9_FileManager.getSettingFile("Plan_Mode_View"));
							// Without a widget request, the page 0 animation loop starts once the
							// intro is gone.
							anitimer1.start();
						}
					}});
					m_main_intro_layout.startAnimation(animframe);
				}
			}
		}
		else
		{
			// no network, no sync account or not linked => hide intro
			if(m_main_intro_layout.getVisibility()==View.VISIBLE)
			{
				// Same fade and widget handling as above, used when sync-down is skipped.
				Animation animframe = new AlphaAnimation(1,0);
		        animframe.setDuration(500);
		        animframe.setAnimationListener(new Animation.AnimationListener(){public void onAnimationStart(Animation animation){}public void onAnimationRepeat(Animation animation){}
				public void onAnimationEnd(Animation animation) {
					m_main_intro_layout.setVisibility(View.GONE);
					
					// receive "from widget"
					final Intent intent=getIntent();
					final int mode_day;
					final int view_mode;
					
					mode_day=intent.getIntExtra("WIDGETTYPE", -1);
					view_mode=intent.getIntExtra("VIEWMODE", -1);

					if(mode_day>-1)
					{
						Handler startHandler=new Handler();
						final int adddate=intent.getIntExtra("ADDDATE", 0);
						startHandler.postDelayed(new Runnable(){public void run(){
						CalculUtils.MODE_DAY=mode_day;
						CalculUtils.MODE_VIEW=view_mode;
						G9_FileManager.setSettingFile("Plan_Mode_Day",
								String.valueOf(CalculUtils.MODE_DAY));
						G9_FileManager.setSettingFile("Plan_Mode_View", 
								String.valueOf(CalculUtils.MODE_VIEW));
						Calendar tmpCal=Calendar.getInstance();
						switch(mode_day)
						{
							case 0:
								tmpCal.add(Calendar.DATE, adddate);
								break;
							case 1:
								tmpCal.add(Calendar.DATE, 7*adddate);
								break;
							case 2:
								tmpCal.add(Calendar.MONTH, adddate);
								break;
						}						
						CalculUtils.setCALENDAR_FOCUS(tmpCal.getTimeInMillis());
						Intent intent = new Intent(mContext,PlanActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivityForResult(intent,RESULT_MOVE_PROJECT);
						}}, 150);

					}
					else
					{
						if (G9_FileManager.getSettingFile("Plan_Mode_Day") != null)
							CalculUtils.MODE_DAY = Integer.parseInt(G9_FileManager.getSettingFile("Plan_Mode_Day"));
						if (G9_FileManager.getSettingFile("Plan_Mode_View") != null)
							CalculUtils.MODE_VIEW = Integer.parseInt(G9_FileManager.getSettingFile("Plan_Mode_View"));
						anitimer1.start();
					}
				}});
				m_main_intro_layout.startAnimation(animframe);
			}
		}
	}

	/**
	 * for background job - gone intro layout
	 */
	private void intro_layout_gone() 
	{
		// The package check, sync and fade happen only while the intro is visible; the pager setup
		// below runs on every call.
		if (m_main_intro_layout.getVisibility() == View.VISIBLE) 
		{
			// warn when the other pan planner package is installed
			if (isPackageInstalled(mContext, "com.BabyAlvoVio") == true)
			{
				// show dialog_announce: for user application
				AlertDialog.Builder ab2 = new AlertDialog.Builder(mContext);
				// When the other package is installed, a warning that cannot be cancelled must be
				// acknowledged before _intro_layout_gone runs, so sync and fade wait for OK.
				ab2.setTitle(getString(R.string.warnning));
				ab2.setMessage(getString(R.string.multipanplanners));
				ab2.setCancelable(false);
				ab2.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						_intro_layout_gone();
					}
				});
				AlertDialog alert2 = ab2.create();
				alert2.show();
			}
			else
				// function transfer
				_intro_layout_gone();
		}

		// set viewpager attributes
		m_main_viewpager.setPagingEnabled(true);
		// Swiping, page change tracking and the page 0 animation loop begin only here, after the
		// intro timer has fired.
		m_main_viewpager.setOnPageChangeListener(PageChangeListener);
		anitimer1.start();
		
		// main menu's touch event - viewpager 1
		m_main_more_menu.setOnTouchListener(moreMenuTouchListener);
		m_main_plan_bt.setOnTouchListener(MenuTouchListener);
		m_main_search_bt.setOnTouchListener(MenuTouchListener);
		m_main_project_bt.setOnTouchListener(MenuTouchListener);
		m_main_memo_bt.setOnTouchListener(MenuTouchListener);
		m_main_voicememo_bt.setOnTouchListener(MenuTouchListener);
	}

	/**
	 * init progress dialog
	 */
	private void initProgressDialog() {
		// bar setup.
		m_ProgressDialog = new ProgressDialog(this);
		// Starts out cancelable; the sync paths turn that off before showing it.
		m_ProgressDialog.setIndeterminate(true);
		m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_ProgressDialog.setCancelable(true);
	}

	/**
	 * apply rotation - animation(360,R)
	 */
	private void applyRotation(View view) {
		// single 3D rotation 0 -> 360 around the view center
		Rotate3dAnimation rot = new Rotate3dAnimation(0, 360, view.getWidth() / 2.0f, view.getHeight() / 2.0f, view.getWidth() / 2.0f, true);
		// The 500 ms spin ends in DisplayView, which runs the action tied to the spun view's id.
		rot.setDuration(500);
		rot.setAnimationListener(new DisplayView(view));
		view.startAnimation(rot);
	}


	/**
	 * Listener for the end of a spin: it re-enables paging, clears aniing and then acts on the id
	 * of the spun view. Icons spun by the idle animation have ids that match no case here, so they
	 * get only the reset.
	 */
	private class DisplayView implements Animation.AnimationListener {
		View aniview;

		public DisplayView(View view) { aniview = view; }
		public void onAnimationEnd(Animation animation) {
			m_main_viewpager.setPagingEnabled(true); 
			aniing = false;

			switch (aniview.getId()) {
			case R.id.main_support_1:
			case R.id.main_support_2: {
				Intent intent = new Intent(mContext, PayActivity.class);
				MainMenuActivity.this.startActivity(intent);
				break;
			}
			case R.id.main_memo: {
				Intent intent = new Intent(mContext, MemoActivity.class);
				MainMenuActivity.this.startActivity(intent);
				break;
			}
			case R.id.main_voicememo: {
				// Choice 0 opens the voice memo screen and choice 1 the video memo screen; both
				// are flagged as opened from the main menu.
				String dialogItems[] = { getString(R.string.voicememo), getString(R.string.videomemo) };
				AlertDialog.Builder ab2 = new AlertDialog.Builder(mContext);
				ab2.setTitle(getString(R.string.voice_video_memo));
				ab2.setCancelable(true);
				ab2.setItems(dialogItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0: {
							Intent intent = new Intent(mContext, RegisterVoicememo.class);
							intent.putExtra("FROM_MAIN_MENU", true);
							MainMenuActivity.this.startActivity(intent);
							break;
						}
						case 1: {
							Intent intent = new Intent(mContext, RegisterVideomemo.class);
							intent.putExtra("FROM_MAIN_MENU", true);
							MainMenuActivity.this.startActivity(intent);
							break;
						}
						}
					}
				});
				AlertDialog alert2 = ab2.create();
				alert2.show();
				break;
			}
			case R.id.main_search: {
				Intent intent = new Intent(mContext, SearchActivity.class);
				MainMenuActivity.this.startActivity(intent);
				break;
			}
			case R.id.main_plan: {
				Intent intent = new Intent(mContext, PlanActivity.class);
				// Started for a result, so a project picked in the plan screen opens through
				// RESULT_MOVE_PROJECT in onActivityResult.
				MainMenuActivity.this.startActivityForResult(intent, RESULT_MOVE_PROJECT);
				break;
			}
			case R.id.main_more_menu: {
				// The more-menu control toggles between the two pages with a smooth scroll.
				if (m_main_viewpager.getCurrentItem() == 0)
					m_main_viewpager.setCurrentItem(1, true);
				else
					m_main_viewpager.setCurrentItem(0, true);
				break;
			}
			case R.id.main_project: {
				Intent intent = new Intent(mContext, ProjectActivity.class);
				MainMenuActivity.this.startActivity(intent);
				break;
			}
			case R.id.main_importcalendar: {
				Intent intent = new Intent(mContext, ImportCalendarActivity.class);
				MainMenuActivity.this.startActivity(intent);
				break;
			}
			case R.id.main_backuprestore: {
				// show dialog - selected drop box or sd card
				setDialog(DIALOG_BACKUP);
				break;
			}
			case R.id.main_sync: {
				Intent intent = new Intent(MainMenuActivity.this, SyncActivity.class);
				// MODE 1 goes to the sync screen; its result updates the sync label in
				// onActivityResult.
				intent.putExtra("MODE", 1);
				MainMenuActivity.this.startActivityForResult(intent, RESULT_SYNC);
				break;
			}
			case R.id.main_lock: {
				Intent intent = new Intent(MainMenuActivity.this, AppLockSettingPassword.class);
				MainMenuActivity.this.startActivityForResult(intent, RESULT_SET_APP_LOCK);
				break;
			}
			case R.id.main_help: {
				// select help pages.
				AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
				dlg.setTitle(getString(R.string.st_setting_help));
				dlg.setCancelable(true);
				dlg.setItems(getResources().getStringArray(R.array.setting_list_guide),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							dialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							Uri uri;
							// Help URLs come from one array per language, indexed by the chosen
							// item: Korean and Japanese have their own arrays and every other
							// language uses English. Each array needs an entry for every item in
							// R.array.setting_list_guide.
							if (CalculUtils.isLanguageKorean(mContext)) {
								uri = Uri.parse(CalculUtils.URL_HELP_KO[item]);
							} else if (CalculUtils.isLanguageJapanese(mContext)) {
								uri = Uri.parse(CalculUtils.URL_HELP_JA[item]);
							} else {
								uri = Uri.parse(CalculUtils.URL_HELP_EN[item]);
							}
							intent.setData(uri);
							MainMenuActivity.this.startActivity(intent);
						}
					});
				AlertDialog alert2 = dlg.create();
				alert2.show();
				break;
			}
			case R.id.main_icon_setting_1: {
				// show dialog - "plan item setting"
				setDialog(DIALOG_REGISTER_CONTENT_ITEM);
				break;
			}
			case R.id.main_icon_setting_2: {
				// show dialog - "list item setting"
				setDialog(DIALOG_LISTVIEW_ITEM);	
				break;
			}
			case R.id.main_icon_setting_3: {
				// show dialog - "time Setting for change action"
				setDialog(DIALOG_ACTIONTIME);	
				break;
			}
			case R.id.main_icon_setting_4: {
				// show dialog - "view background type"
				setDialog(DIALOG_BACKGROUND);
				break;
			}
			case R.id.main_icon_setting_5: {
				// goto blog- blogger setting
				Intent intent = new Intent(MainMenuActivity.this, BlogSettingActivity.class);
				MainMenuActivity.this.startActivity(intent);
				break;
			}
			}
		}

		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationStart(Animation animation) {}

	};
	
	/**
	 * time animation - 5 animation to method(random)
	 */
	private void timeranistart() {
		// Picks one of five animations and one icon on the current page, each at random. Choice 4
		// has no case in the switch and uses the 3D spin instead.
		Animation anim = null;
		Random ran = new Random();
		Random ran1 = new Random();
		int viewindex,aniindex;
		View aniimg;

		// get animation(random:5 array) - main icon animation
		aniindex = ran.nextInt(5);
		switch (aniindex) {
		// One full 2D turn about the icon's center in 1 s.
		case 0: {
			anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(1000);
			break;
		}
		// Shrinks to nothing and grows back: one repeat in reverse, 500 ms each way.
		case 1: {
			anim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setRepeatCount(1);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setDuration(500);
			break;
		}
		// Moves down by 10% of the icon's height and back, twice: 3 reverse repeats of 200 ms.
		case 2: {
			anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, 
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.1f);
			anim.setRepeatCount(3);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setDuration(200);
			break;
		}
		// The same bounce sideways, by 10% of the icon's width to the left.
		case 3: {
			anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.1f, 
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			anim.setRepeatCount(3);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setDuration(200);
			break;
		}
		}

		// get position of view(random) - viewpage 1, viewpage 2
		if (m_main_viewpager.getCurrentItem() == 0) {
			// The index is drawn from the length of the current page's array; if findViewById
			// returns null, no animation runs.
			viewindex = ran1.nextInt(menu_icon_1.length);
			aniimg = findViewById(menu_icon_1[viewindex]);
		} else {
			viewindex = ran1.nextInt(menu_icon_2.length);
			aniimg = findViewById(menu_icon_2[viewindex]);
		}
		// A 3D spin here also ends in DisplayView, where only the paging and aniing reset applies.
		if (aniindex == 4) {
			if (aniimg != null)
				applyRotation(aniimg);

		} else {
			if (aniimg != null)
				aniimg.startAnimation(anim);
		}
	}
	
	/**
	 * On destroy
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// dispose helper
		if (mHelper != null)
			mHelper.dispose();
		// The helper is cleared after dispose so it is not used again; then every file under
		// getCacheDir is deleted.
		mHelper = null;

		// clear application cache
		clearApplicationCache(null);
	}
	
	/**
	 * dispatch key event - back key event && select page, select backup
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only presses of the back key (ACTION_DOWN) are handled here; all other key events go
		// straight to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (m_main_viewpager != null) {
				// On page 1, back returns to page 0 and is consumed; while a tap animation runs,
				// it is consumed without changing the page.
				if (m_main_viewpager.getCurrentItem() != 0) {
					if (!aniing)
						m_main_viewpager.setCurrentItem(0, true);
					return true;
				} else {
					// On page 0, a running tap animation swallows back.
					if (aniing == true)
						return true;

					// save "isModified" for sync
					SharedPreferences prefs = getPreferences(MODE_PRIVATE);
					// The flag is saved before the decision below, so the next launch's
					// _intro_layout_gone sees it even if the upload never completes.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("isModified", DBAdapter.isModified);
					editor.commit();

					// check network
					if (CalculUtils.getNetworkState(this) == 2 && DBAdapter.isModified && m_func.getRemoteSyncNick().length() > 0) 
					{
						// Reached only when getNetworkState returns 2, local data changed and a
						// remote sync nickname exists; otherwise the activity finishes at once.
						m_ProgressDialog.setTitle(mContext.getString(R.string.st_sync));
						m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						m_ProgressDialog.setMessage(mContext.getString(R.string.st_toast_sync_upload));
						// The spinner cannot be dismissed while the archive is built. It is
						// dismissed in the mh_dropbox_zip_complete or mh_dropbox_zip_error handling.
						m_ProgressDialog.setCancelable(false);
						m_ProgressDialog.show();
						
						// execute!
						Thread thread = new Thread(new Runnable() {
							public void run() {
								// Zipping runs off the UI thread; success or an IOException is
								// reported through mHandler, which then uploads or closes.
								try {
									// BackupFileName is written on the worker thread. It is read
									// on the UI thread only after mh_dropbox_zip_complete arrives.
									BackupFileName = m_func.ZipSyncFilesNew();
									mHandler.sendEmptyMessage(mh_dropbox_zip_complete); // dropbox upload start
								} catch (IOException e) {
									mHandler.sendEmptyMessage(mh_dropbox_zip_error); // upload error
								}
							}
						});
						thread.start();
					}
					else
						finish();
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * build session for dropbox
	 */
	private AndroidAuthSession buildSession() 
	{
        // Builds the session for each sync step from the app key pair. With a stored token pair
        // the session is linked; without one, isLinked is false and callers take the path without
        // sync.
        AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
        AndroidAuthSession session;

        String[] stored = getKeys();
        if (stored != null) 
        {
            AccessTokenPair accessToken = new AccessTokenPair(stored[0], stored[1]);
            session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE, accessToken);
        }
        else
        	session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE);

        return session;
    }

	/**
	 * get token data
	 */
	private String[] getKeys() 
	{
        // Reads the token pair from the private prefs file (mode 0); returns key then secret, or
        // null when either is missing.
        SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
        String key = prefs.getString(ACCESS_KEY_NAME, null);
        String secret = prefs.getString(ACCESS_SECRET_NAME, null);
        
        if (key != null && secret != null) 
        {
        	String[] ret = new String[2];
        	ret[0] = key;
        	ret[1] = secret;
        	return ret;
        } 
        else 
        	return null;
    }

	/**
	 * Adapter with exactly two pages, each inflated when needed and bound to the activity's fields
	 * through initViewOfViewPager.
	 */
	public class MainMenuPagerAdapter extends PagerAdapter {

		private LayoutInflater mInflater;

		public MainMenuPagerAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return 2;
		}

		/**
		 * Uses the older View-based PagerAdapter callbacks; the inflated view is added at index 0
		 * of the pager and returned as its own key object.
		 */
		public Object instantiateItem(View pager, int position) {
			View view = null;
			if (position == 0) {
				view = mInflater.inflate(R.layout.main_menu_viewpager_1, null);
				initViewOfViewPager(view, position);
			} else {
				view = mInflater.inflate(R.layout.main_menu_viewpager_2, null);
				initViewOfViewPager(view, position);
			}
			((CustomViewPager) pager).addView(view, 0);
			return view;
		}

		/**
		 * Removing the view leaves the activity fields that point into it unchanged; they are
		 * filled again when the page is built again.
		 */
		public void destroyItem(View pager, int position, Object obj) {
			((CustomViewPager) pager).removeView((View) obj);
		}

		/**
		 * Works because instantiateItem returns the view itself as the key.
		 */
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}

		/**
		 * No page state is saved or restored; pages are always built fresh.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void restoreState(Parcelable state, ClassLoader loader) {}

		public void startUpdate(View view) {}

		public void finishUpdate(View view) {}
	}

	private ViewPager.OnPageChangeListener PageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int viewindex) 
		{
			// Only one animation timer runs at a time, the one that matches the visible page.
			if (viewindex == 0) 
			{
				if (m_main_more_menu_img != null)
					m_main_more_menu_img.setImageResource(R.drawable.main_menu_icon_right);
				anitimer1.start();
				anitimer2.cancel();

				// The page 0 listeners come back whenever page 0 is shown again.
				m_main_importcalendar_bt.setOnTouchListener(MenuTouchListener);
				m_main_search_bt.setOnTouchListener(MenuTouchListener);
				m_main_plan_bt.setOnTouchListener(MenuTouchListener);
				m_main_support_1_bt.setOnTouchListener(MenuTouchListener);
			} 
			else 
			{
				if (m_main_more_menu_img != null)
					m_main_more_menu_img.setImageResource(R.drawable.main_menu_icon_left);
				anitimer1.cancel();
				anitimer2.start();

				// While page 1 is shown, these four page 0 buttons have no touch listener, so
				// touches on them start nothing.
				m_main_importcalendar_bt.setOnTouchListener(null);
				m_main_search_bt.setOnTouchListener(null);
				m_main_plan_bt.setOnTouchListener(null);
				m_main_support_1_bt.setOnTouchListener(null);
			}
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		public void onPageScrollStateChanged(int state) 
		{
			// State 0 is ViewPager.SCROLL_STATE_IDLE; dragging and settling both count as busy.
			if (state == 0)
				mViewPagerIdleState = true;
			else
				mViewPagerIdleState = false;
		}
	};

	private View.OnTouchListener moreMenuTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Ignored while the pager scrolls or a tap animation runs; the listener always returns
			// true, so the control never handles the event as an ordinary click.
			if (mViewPagerIdleState && !aniing) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Rotate3dAnimation rot;
					// A press tilts the control 35 degrees about its left edge on page 0, or -35
					// about its right edge on page 1; fillAfter keeps it tilted while held, and
					// paging is off during the press.
					if (m_main_viewpager.getCurrentItem() == 0)
						rot = new Rotate3dAnimation(0, 35, 0, v.getHeight() / 2.0f, 0, false);
					else
						rot = new Rotate3dAnimation(0, -35, v.getWidth() / 1.0f, v.getHeight() / 2.0f, 0, false);
					rot.setDuration(100);
					rot.setFillAfter(true);
					v.startAnimation(rot);
					m_main_viewpager.setPagingEnabled(false);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Rotate3dAnimation rot;
					// On release it tilts back over 100 ms, and then DisplayView switches the
					// page.
					if (m_main_viewpager.getCurrentItem() == 0)
						rot = new Rotate3dAnimation(35, 0, 0, v.getHeight() / 2.0f, 0, false);
					else
						rot = new Rotate3dAnimation(-35, 0, v.getWidth() / 1.0f, v.getHeight() / 2.0f, 0, false);
					rot.setDuration(100);
					rot.setAnimationListener(new DisplayView(v));
					v.startAnimation(rot);
					m_main_viewpager.setPagingEnabled(true);
				}
			}
			return true;
		}
	};

	private View.OnTouchListener MenuTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Acts only on ACTION_UP while idle: stops both animation loops, plays the click,
			// blocks paging, sets aniing and spins the button so DisplayView acts when the spin
			// ends. Returning true consumes every event, including those that are ignored.
			if (event.getAction() == MotionEvent.ACTION_UP && mViewPagerIdleState && !aniing) {
				anitimer1.cancel();
				anitimer2.cancel();
				v.playSoundEffect(SoundEffectConstants.CLICK);
				m_main_viewpager.setPagingEnabled(false);
				aniing = true;
				applyRotation(v);
			}
			return true;
		}
	};

	/**
	 * set dialog - define dialog
	 */
	private void setDialog(int dialog_type) 
	{
		// Shows the dialog or starts the screen chosen by dialog_type. The background flow runs
		// DIALOG_BACKGROUND, then DIALOG_TAKE_IMAGE, then DIALOG_SETTING_VIEWER_BACKGROUND after a
		// camera or album result.
		switch (dialog_type) 
		{
			case DIALOG_SETTING_VIEWER_BACKGROUND://set viewer background - call default viewer alpha bgselect
			{
				// The alpha selector receives the image name and the background type chosen
				// earlier.
				Intent intent = new Intent(this, DefaultViewerALPHABGSelectActivity.class);
				intent.putExtra("IMAGENAME", mPhotoFileName);
				intent.putExtra("BACKGROUND", m_background_type);
				startActivityForResult(intent, RESULT_BACKGROUND_CHANGE);
				break;
			}

			case DIALOG_TAKE_IMAGE: // select type of dialog 
			{
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setTitle(getString(R.string.st_setting_select_background_title));
				dlg.setCancelable(true);
				dlg.setItems(getResources().getStringArray(R.array.setting_select_photo), 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							dialog.dismiss();
							Intent intent;
							switch (item) {
								case 0://image - none
								{
									// Type 0 resets the viewer background keys, any other type the
									// list keys; alpha goes back to "0" in both cases.
									if (m_background_type == 0) {
										G9_FileManager.setSettingFile("ViewerBackground", "none");
										G9_FileManager.setSettingFile("ViewerAlphaBackground", "0");
									} else {
										G9_FileManager.setSettingFile("ListBackground", "none");
										G9_FileManager.setSettingFile("ListAlphaBackground", "0");
									}
									Toast.makeText(MainMenuActivity.this, getString(R.string.st_setting_dialog_complete), Toast.LENGTH_SHORT).show();
									break;
								}

								case 1://image - select basic
								{
									intent = new Intent(MainMenuActivity.this, DefaultViewerBGSelectActivity.class);
									intent.putExtra("BACKGROUND", m_background_type);
									MainMenuActivity.this.startActivity(intent);
									break;
								}

								case 2://image - select camera
								{
									// Camera photos use one fixed file name per background type,
									// so a new photo replaces the earlier one.
									if (m_background_type == 0)
										mPhotoFileName = "AlvoVio_Viewer_Background_Image.jpg";
									else
										mPhotoFileName = "AlvoVio_List_Background_Image.jpg";
									// The camera writes into the Images folder under the app
									// folder on external storage; onActivityResult reads the file
									// from this URI.
									mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/AlvoVio/Images/" + mPhotoFileName));
									intent = FunctionUtils.doTakePhotoAction(mImageCaptureUri);
									MainMenuActivity.this.startActivityForResult(intent, RESULT_GET_CAMERA_PHOTO);
									break;
								}

								case 3://image - select album
								{
									intent = FunctionUtils.doTakeAlbumAction();
									MainMenuActivity.this.startActivityForResult(intent, RESULT_GET_ALBUM_PHOTO);
									break;
								}
							}
						}
					}
				);
				AlertDialog alert = dlg.create();
				alert.show();
				break;
			}
			
			case DIALOG_REGISTER_CONTENT_ITEM://plan img resource
			{
				// The icons, the labels and mCheckRegisterContentItem are matched by index, so all
				// three must keep 11 entries in the same order as mCheckRegisterItemStr.
				int[] iconId={
					R.drawable.button_option_level,R.drawable.button_option_status,R.drawable.button_option_alarm,
					R.drawable.button_option_repeat,R.drawable.button_option_rec_voice,R.drawable.button_option_map,
					R.drawable.button_option_content,
					R.drawable.button_option_level,R.drawable.button_option_status,
					R.drawable.button_option_lunar,R.drawable.button_option_time,
					};
				String[] dialogList = {
					getString(R.string.level), getString(R.string.status), getString(R.string.alarm), getString(R.string.repeat), 
					getString(R.string.voicememo), getString(R.string.st_map), getString(R.string.st_item_content),
					getString(R.string.level_memo), getString(R.string.status_memo), getString(R.string.st_lunar_calendar), getString(R.string.settime)
					};
				
				ArrayList<SettingDialogListItem> arrayListItem = new ArrayList<SettingDialogListItem>();
				for (int i = 0 ; i < iconId.length; i++)
					arrayListItem.add(new SettingDialogListItem(iconId[i], dialogList[i], mCheckRegisterContentItem[i]));
				
				SettingDialogListAdapter.DialogInterfaceListener registerContentItemDialogListener 
					= new SettingDialogListAdapter.DialogInterfaceListener() {
					// Each toggle is stored as soon as it changes; the OK button only closes the
					// dialog.
					public void onClick(int position, boolean state) {
						mCheckRegisterContentItem[position] = state;
						if(mCheckRegisterContentItem[position])
							G9_FileManager.setSettingFile(mCheckRegisterItemStr[position], "item_on");
						else
							G9_FileManager.setSettingFile(mCheckRegisterItemStr[position], "item_off");
					}
				};
				
				SettingDialogListAdapter dialogListAdapter 
					= new SettingDialogListAdapter(this, R.layout.setting_dialog_list_item, arrayListItem, registerContentItemDialogListener);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getStringArray(R.array.setting_list_title)[SETTING_LIST_REGISTER_ITEM]);
				builder.setAdapter(dialogListAdapter, null);
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
				break;
			}
			
			case DIALOG_LISTVIEW_ITEM: // listview  resource
			{
				// The 8 icons and labels here line up by index with mCheckListViewItem and
				// mCheckListViewItemStr.
				int[] iconId={
					R.drawable.button_option_level,R.drawable.button_option_status,R.drawable.icon_status_cancel,
					R.drawable.icon_status_complete,
					R.drawable.button_option_level,R.drawable.button_option_status,R.drawable.icon_status_cancel,
					R.drawable.icon_status_complete,
				};
				String[] dialogList = {
					getString(R.string.level), getString(R.string.status), getString(R.string.status_cancel), getString(R.string.status_complete),
					getString(R.string.level_memo), getString(R.string.status_memo), getString(R.string.status_cancel_memo), getString(R.string.status_complete_memo)
					};
				
				ArrayList<SettingDialogListItem> arrayListItem = new ArrayList<SettingDialogListItem>();
				for (int i = 0; i < iconId.length; i++)
					arrayListItem.add(new SettingDialogListItem(iconId[i], dialogList[i], mCheckListViewItem[i]));
				
				SettingDialogListAdapter.DialogInterfaceListener listViewDialogListener 
					= new SettingDialogListAdapter.DialogInterfaceListener() {
					// Each toggle is stored as soon as it changes, as in the plan item dialog.
					public void onClick(int position, boolean state) {
						mCheckListViewItem[position] = state;
						if(mCheckListViewItem[position])
							G9_FileManager.setSettingFile(mCheckListViewItemStr[position], "item_on");
						else
							G9_FileManager.setSettingFile(mCheckListViewItemStr[position], "item_off");
					}
				};
				
				SettingDialogListAdapter dialogListAdapter 
					= new SettingDialogListAdapter(this, R.layout.setting_dialog_list_item, arrayListItem, listViewDialogListener);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getStringArray(R.array.setting_list_title)[SETTING_LIST_VIEW_ITEM]);
				builder.setAdapter(dialogListAdapter, null);
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						// Widgets are refreshed when OK is pressed, so they pick up the new list
						// item choices.
						m_func.WidgetUpdate();
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
				break;
			}
			
			case DIALOG_ACTIONTIME: //custom dialog - for action time change
			{
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
				// The positive button is labelled unset and writes OFF, the negative one is
				// labelled set and writes ON; both also update the page 1 label.
				customBuilder
					.setTitle(getResources().getStringArray(R.array.setting_list_title)[SETTING_LIST_ACTIONTIME])
					.setIcon(R.drawable.button_save)
					.setTitleBgColor(0xFFDFBC00)
					.setMessage(getString(R.string.st_setting_realtime))
					.setPositiveButton(getString(R.string.st_setting_unset), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							G9_FileManager.setSettingFile("Action_Time", "OFF"); // set file - "change action time"
							dialog.dismiss();
							m_main_icon_setting_3_str.setText(getString(R.string.st_setting_unset));
						}
					})
					.setNegativeButton(getString(R.string.st_setting_set), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							G9_FileManager.setSettingFile("Action_Time", "ON"); // set file - "change action time"
							dialog.dismiss();
							m_main_icon_setting_3_str.setText(getString(R.string.st_setting_set));
						}
					});
				customBuilder.create().show();
				break;
			}
			
			case DIALOG_BACKGROUND: // view background
			{
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setTitle(getString(R.string.st_setting_select_background_title));
				dlg.setCancelable(true);
				dlg.setItems(getResources().getStringArray(R.array.setting_select_background), 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							dialog.dismiss();
							// The chosen index becomes m_background_type, which the image dialog
							// and the alpha selector then read; for example, item 0 targets the
							// viewer background.
							m_background_type = item;
							setDialog(DIALOG_TAKE_IMAGE); //call image flow
						}
					}
				);
				AlertDialog alert = dlg.create();
				alert.show();
				break;
			}
			
			case DIALOG_BACKUP: // backup location
			{
				final String[] array = { "SDcard", "DropBox" };
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setTitle(getResources().getStringArray(R.array.setting_list_title)[0]);
				dlg.setCancelable(true);
				dlg.setItems(array, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						dialog.dismiss();
						// Both choices open the same DropBox screen; BACKUPLOCATION is 0 for the
						// SD card and 1 for Dropbox.
						Intent intent = new Intent(MainMenuActivity.this, DropBox.class);
						if(item == 0)
							intent.putExtra("BACKUPLOCATION", 0); // sdcard or dropbox - for "backup location"
						else
							intent.putExtra("BACKUPLOCATION", 1);
						MainMenuActivity.this.startActivity(intent);
					}
				});
				AlertDialog alert = dlg.create();
				alert.show();
				break;
			}
		}
	}

	/**
	 * Loads every checkbox state from the setting file, and each key has one of two defaults. For
	 * a slot that is on by default, only "item_off" turns it off. For a slot that is off by
	 * default, a stored value is needed to turn it on.
	 */
	private void getCheckItem() // get check items from the setting file
	{
		// Register slots 0 and 1 and list slots 0 to 3, 6 and 7 are on by default; for example, a
		// missing Resister_Item_Level key leaves slot 0 checked.
		String ItemName=G9_FileManager.getSettingFile("Resister_Item_Level"); // set file - "register item level(priority)"
        if(ItemName!=null && ItemName.equals("item_off"))
        	mCheckRegisterContentItem[0]=false;
        else
        	mCheckRegisterContentItem[0]=true;
        ItemName=G9_FileManager.getSettingFile("Resister_Item_Status"); // set file - "register item status(pending, completion)"
        if(ItemName!=null && ItemName.equals("item_off"))
        	mCheckRegisterContentItem[1]=false;
        else
        	mCheckRegisterContentItem[1]=true;
        ItemName=G9_FileManager.getSettingFile("Resister_Item_Alarm"); // set file - "register item alarm(alert)"
        // Register slots 2 to 6 are off when the key is missing and on for any stored value other
        // than "item_off".
        if(ItemName!=null && ItemName!=null && !ItemName.equals("item_off"))
        	mCheckRegisterContentItem[2]=true;
        else
        	mCheckRegisterContentItem[2]=false;
        ItemName=G9_FileManager.getSettingFile("Resister_Item_Repeat"); // set file - "register item repeat(repeat)"
        if(ItemName!=null && ItemName!=null && !ItemName.equals("item_off"))
        	mCheckRegisterContentItem[3]=true;
        else
        	mCheckRegisterContentItem[3]=false;
        ItemName=G9_FileManager.getSettingFile("Resister_Item_Voicememo"); // set file - "register item memo(memo)"
        if(ItemName!=null && ItemName!=null && !ItemName.equals("item_off"))
        	mCheckRegisterContentItem[4]=true;
        else
        	mCheckRegisterContentItem[4]=false;
        ItemName=G9_FileManager.getSettingFile("Resister_Item_Map"); // set file - "register item map(map)"
        if(ItemName!=null && ItemName!=null && !ItemName.equals("item_off"))
        	mCheckRegisterContentItem[5]=true;
        else
        	mCheckRegisterContentItem[5]=false;
        ItemName=G9_FileManager.getSettingFile("Resister_Item_Content"); // set file - "register item content(content)"
        if(ItemName!=null && ItemName!=null && !ItemName.equals("item_off"))
        	mCheckRegisterContentItem[6]=true;
        else
        	mCheckRegisterContentItem[6]=false;
        
        // Register slots 7 to 10 are on only when the stored value is exactly "item_on"; a missing
        // key means off.
        ItemName=G9_FileManager.getSettingFile("Resister_Item_Menu_Level"); // set file - "register item menu level(showing menu level)"
        if(ItemName!=null && ItemName.equals("item_on"))
        	mCheckRegisterContentItem[7]=true;
        else
        	mCheckRegisterContentItem[7]=false;
        ItemName=G9_FileManager.getSettingFile("Resister_Item_Menu_Status"); // set file - "register item menu status(showing menu status)"
        if(ItemName!=null && ItemName.equals("item_on"))
        	mCheckRegisterContentItem[8]=true;
        else
        	mCheckRegisterContentItem[8]=false;
        ItemName=G9_FileManager.getSettingFile("Resister_Item_Lunar_Calendar"); // set file - "register item lunar calendar(showing lunar calendar)"
        if(ItemName!=null && ItemName.equals("item_on"))
        	mCheckRegisterContentItem[9]=true;
        else
        	mCheckRegisterContentItem[9]=false;
        ItemName=G9_FileManager.getSettingFile("Resister_Item_Set_Time"); //set file - "register time setting"
        if(ItemName!=null && ItemName.equals("item_on"))
        	mCheckRegisterContentItem[10]=true;
        else
        	mCheckRegisterContentItem[10]=false;
       
        // List slots follow the same two rules: the plain level and status slots are on unless
        // "item_off".
        ItemName=G9_FileManager.getSettingFile("Listview_Item_Level"); // set file - "list item level(priority)"
        if(ItemName!=null && ItemName.equals("item_off"))
        	mCheckListViewItem[0]=false;
        else
        	mCheckListViewItem[0]=true;
        ItemName=G9_FileManager.getSettingFile("Listview_Item_Status"); // set file - "list item status(pending, completion)"
        if(ItemName!=null && ItemName.equals("item_off"))
        	mCheckListViewItem[1]=false;
        else
        	mCheckListViewItem[1]=true;
        ItemName=G9_FileManager.getSettingFile("Listview_Item_Status_Cancel"); // set file - "list item status(cancel)"
        if(ItemName!=null && ItemName.equals("item_off"))
        	mCheckListViewItem[2]=false;
        else
        	mCheckListViewItem[2]=true;
        ItemName=G9_FileManager.getSettingFile("Listview_Item_Status_Complete"); // set file - "list item status(complete)"
        if(ItemName!=null && ItemName.equals("item_off"))
        	mCheckListViewItem[3]=false;
        else
        	mCheckListViewItem[3]=true;
        // The memo level and memo status slots (4 and 5) are on only for "item_on".
        ItemName=G9_FileManager.getSettingFile("Listview_Item_Memo_Level"); // set file - "memo item level(priority)"
        if(ItemName!=null && ItemName.equals("item_on"))
        	mCheckListViewItem[4]=true;
        else
        	mCheckListViewItem[4]=false;
        ItemName=G9_FileManager.getSettingFile("Listview_Item_Memo_Status"); // set file - "memo item status(pending, completion)"
        if(ItemName!=null && ItemName.equals("item_on"))
        	mCheckListViewItem[5]=true;
        else
        	mCheckListViewItem[5]=false;
        ItemName=G9_FileManager.getSettingFile("Listview_Item_Memo_Status_Cancel"); // set file - "memo item status(cancel)"
        if(ItemName!=null && ItemName.equals("item_off"))
        	mCheckListViewItem[6]=false;
        else
        	mCheckListViewItem[6]=true;
        ItemName=G9_FileManager.getSettingFile("Listview_Item_Memo_Status_Complete"); // set file - "memo item status(complete)"
        if(ItemName!=null && ItemName.equals("item_off"))
        	mCheckListViewItem[7]=false;
        else
        	mCheckListViewItem[7]=true;
	}
	
	/**
	 * Deletes every file under dir, recursing into subfolders but keeping the folders themselves;
	 * a null dir means the app cache folder. Failed deletions and exceptions are ignored.
	 */
	private void clearApplicationCache(java.io.File dir) {
        if (dir == null)
            dir = getCacheDir();
        if (dir == null)
            return;
        
        File[] children = dir.listFiles();
        
        try {
        	for (int i = 0; i < children.length; i++)
        	    if (children[i].isDirectory())
        	        clearApplicationCache(children[i]);
        	    else children[i].delete();
        }
        catch(Exception e) {}
    }

	/**
	 * server result handler
	 */
	static class ResultHandler extends Handler {
		/**
		 * Holds the activity weakly so a queued message does not keep a destroyed activity alive;
		 * messages that arrive after it is collected are dropped.
		 */
		private final WeakReference<MainMenuActivity> mActivity;
		ResultHandler(MainMenuActivity activity) {
		    mActivity = new WeakReference<MainMenuActivity>(activity);
		}
		/**
		 * Runs on the looper of the thread that created the handler; mHandler is a field of the
		 * activity, so that is the UI thread.
		 */
		public void handleMessage(Message msg) {
			MainMenuActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
		    }
		}
	}

	/**
	 * local function for server result or sync result
	 */
	private void handleMessage(Message msg) {
		
		// Every message clears the tap lock. On the way out this drives zip, upload and finish; on
		// the way in it drives download, merge, server delete and the next download.
		aniing = false;
		switch (msg.what) {
		case mh_dropbox_upload_complete://drop upload finish
		{  
			Log.d("pplog", "mh_dropbox_upload_complete");
			// Stores FunctionUtils.m_SYNC_BASE_TIME as the local sync base time, clears and saves
			// the modified flag, then closes the activity.
			m_func.setLocalSyncBaseTime(String.valueOf(FunctionUtils.m_SYNC_BASE_TIME));
			DBAdapter.isModified = false;
			SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
			editor.putBoolean("isModified", DBAdapter.isModified);
			Log.d("pplog", "isModified =>> " + DBAdapter.isModified);
			editor.commit();
			finish();
			break;
		}
		// msg.obj must be the file name of the downloaded archive. The merge runs on a worker
		// thread behind a non-cancelable spinner. The name is then passed on in mh_dropbox_restore_complete, so
		// the server copy can be deleted.
		case mh_dropbox_download_complete://drop download finish
		{
			Log.d("pplog", "mh_dropbox_download_complete");
			final String fileName = (String)msg.obj;
			m_ProgressDialog.setTitle(mContext.getString(R.string.st_sync));
			m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			m_ProgressDialog.setMessage(mContext.getString(R.string.st_toast_syncing));
			m_ProgressDialog.setCancelable(false);
			m_ProgressDialog.show();
		
			// execute!
			new Thread(new Runnable() {
				public void run() {
					// SyncFileMerge runs on the worker thread; the follow-up message is built
					// there and queued back to the UI thread.
					m_func.SyncFileMerge(fileName);
					Message msg = new Message();
					msg.what=mh_dropbox_restore_complete; // merge complete
					msg.obj=fileName;
					mHandler.sendMessage(msg);
				}
			}).start();
			break;
		}
		case mh_dropbox_zip_complete: // dropbox upload file
		{
			m_ProgressDialog.dismiss();
			// The conditions are checked again after zipping; if they no longer hold, the activity
			// closes without uploading.
			if (CalculUtils.getNetworkState(mContext) == 2 && DBAdapter.isModified && m_func.getRemoteSyncNick().length() > 0)
			{ 
				final String SERVER_DIR="/";
			    AndroidAuthSession session = buildSession();
			    final DropboxAPI<AndroidAuthSession> mApi = new DropboxAPI<AndroidAuthSession>(session);
			    // With an unlinked session, the sync screen opens instead and this activity stays
			    // open.
			    if(mApi.getSession().isLinked())
			    {
			    	File file = new File(BackupFileName);
			    	String DropBoxServerSyncDir = SERVER_DIR + m_func.get_NICKNAME_ENCODED(m_func.getLocalSyncNick()) + "/";
			    	Log.d("pplog", " DBX DIR = " + DropBoxServerSyncDir);
			    	DropBoxUpload upload = new DropBoxUpload(mContext,mApi,DropBoxServerSyncDir,
				   		   file,mHandler, true);
			    	upload.execute();
			    }
			    else
			    {
			    	Intent intent = new Intent(mContext,SyncActivity.class);
			    	startActivity(intent);
			    }
			}
			else
				finish();					
			break;
		}
		case mh_dropbox_restore_complete: //merge complete for dropbox
		{
			// msg.obj names the archive that was just merged.
			final String fileName = (String)msg.obj;
			m_ProgressDialog.dismiss();
			final String SERVER_DIR="/";
		    AndroidAuthSession session = buildSession();
		    final DropboxAPI<AndroidAuthSession> mApi = new DropboxAPI<AndroidAuthSession>(session);
			if(CalculUtils.getNetworkState(mContext) == 2 && m_func.getRemoteSyncNick().length()>0 && mApi.getSession().isLinked())
			{
				ArrayList<String> items = new ArrayList<String>(); // filelist(include zip file)
		    	String DropBoxServerSyncDir = SERVER_DIR + m_func.get_NICKNAME_ENCODED(m_func.getRemoteSyncNick()) + "/";
		    	try
		    	{
					// The merged file is deleted on the server before listing, so the new listing
					// cannot return it again. A DropboxException from either call leaves items
					// empty, which ends the chain.
					mApi.delete(DropBoxServerSyncDir + fileName);
		    		
					DropboxAPI.Entry dirent = mApi.metadata(DropBoxServerSyncDir, 1000, null, true, null);
					for(DropboxAPI.Entry ent: dirent.contents)
        		{
        			if(ent.isDir == false && ent.isDeleted == false)
        			{
        				String zipEntryName = ent.fileName();
        				String tmp = zipEntryName.substring(zipEntryName.lastIndexOf(".")+1,zipEntryName.length());
        				if(tmp.equalsIgnoreCase("zip"))
        					items.add(zipEntryName);
        			}
        		}
		    	}
		    	catch(DropboxException e)
		    	{
		    		e.printStackTrace();
		    	}
		    	
		    	// No archives left: the intro fades, a widget request is handled as in
		    	// _intro_layout_gone, and the chain stops.
		    	if(items.size() == 0)
		    	{
		    		if(m_main_intro_layout.getVisibility()==View.VISIBLE)
					{
						Animation animframe = new AlphaAnimation(1,0);
				        animframe.setDuration(500);
				        animframe.setAnimationListener(new Animation.AnimationListener(){public void onAnimationStart(Animation animation){}public void onAnimationRepeat(Animation animation){}
						public void onAnimationEnd(Animation animation) {
							m_main_intro_layout.setVisibility(View.GONE);
							
							// receive "from widget"
							final Intent intent=getIntent();
							final int mode_day;
							final int view_mode;
							
							mode_day=intent.getIntExtra("WIDGETTYPE", -1);
							view_mode=intent.getIntExtra("VIEWMODE", -1);

							if(mode_day>-1)
							{
								Handler startHandler=new Handler();
								final int adddate=intent.getIntExtra("ADDDATE", 0);
								startHandler.postDelayed(new Runnable(){public void run(){
								CalculUtils.MODE_DAY=mode_day;
								CalculUtils.MODE_VIEW=view_mode;
								G9_FileManager.setSettingFile("Plan_Mode_Day",
										String.valueOf(CalculUtils.MODE_DAY));
								G9_FileManager.setSettingFile("Plan_Mode_View", 
										String.valueOf(CalculUtils.MODE_VIEW));
								Calendar tmpCal=Calendar.getInstance();
								switch(mode_day)
								{
									case 0:
										tmpCal.add(Calendar.DATE, adddate);
										break;
									case 1:
										tmpCal.add(Calendar.DATE, 7*adddate);
										break;
									case 2:
										tmpCal.add(Calendar.MONTH, adddate);
										break;
								}						
								CalculUtils.setCALENDAR_FOCUS(tmpCal.getTimeInMillis());
								Intent intent = new Intent(mContext,PlanActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivityForResult(intent,RESULT_MOVE_PROJECT);
								}}, 150);

							}
							else
							{
								if (G9_FileManager.getSettingFile("Plan_Mode_Day") != null)
									CalculUtils.MODE_DAY = Integer.parseInt(G9_FileManager.getSettingFile("Plan_Mode_Day"));
								if (G9_FileManager.getSettingFile("Plan_Mode_View") != null)
									CalculUtils.MODE_VIEW = Integer.parseInt(G9_FileManager.getSettingFile("Plan_Mode_View"));
								anitimer1.start();
							}
						}});
						m_main_intro_layout.startAnimation(animframe);
					}
		    		break;
		    	}
		    	// Otherwise the first remaining archive in name order is downloaded, and its
		    	// completion starts the next round.
		    	Collections.sort(items);
		    	final String[] m_DBListStrs = new String[items.size()];
				for(int i=0;i<items.size();i++)
					m_DBListStrs[i] = items.get(i);

				File dircheck = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/AlvoVio/");
				if(!dircheck.exists()) 
					dircheck.mkdirs();  

				DropBoxDownload download = new DropBoxDownload(mContext,mApi,DropBoxServerSyncDir,m_DBListStrs[0],
						dircheck.getPath()+"/",mHandler, true);
				download.execute();	
			}
			else
			{
				// If the network, the nickname or the link is gone, the remaining archives stay on
				// the server and the intro fades.
				if(m_main_intro_layout.getVisibility()==View.VISIBLE)
				{
					Animation animframe = new AlphaAnimation(1,0);
			        animframe.setDuration(500);
			        animframe.setAnimationListener(new Animation.AnimationListener(){public void onAnimationStart(Animation animation){}public void onAnimationRepeat(Animation animation){}
					public void onAnimationEnd(Animation animation) {
						m_main_intro_layout.setVisibility(View.GONE);
						
						// receive "from widget"
						final Intent intent=getIntent();
						final int mode_day;
						final int view_mode;
						
						mode_day=intent.getIntExtra("WIDGETTYPE", -1);
						view_mode=intent.getIntExtra("VIEWMODE", -1);

						if(mode_day>-1)
						{
							Handler startHandler=new Handler();
							final int adddate=intent.getIntExtra("ADDDATE", 0);
							startHandler.postDelayed(new Runnable(){public void run(){
							CalculUtils.MODE_DAY=mode_day;
							CalculUtils.MODE_VIEW=view_mode;
							G9_FileManager.setSettingFile("Plan_Mode_Day",
									String.valueOf(CalculUtils.MODE_DAY));
							G9_FileManager.setSettingFile("Plan_Mode_View", 
									String.valueOf(CalculUtils.MODE_VIEW));
							Calendar tmpCal=Calendar.getInstance();
							switch(mode_day)
							{
								case 0:
									tmpCal.add(Calendar.DATE, adddate);
									break;
								case 1:
									tmpCal.add(Calendar.DATE, 7*adddate);
									break;
								case 2:
									tmpCal.add(Calendar.MONTH, adddate);
									break;
							}						
							CalculUtils.setCALENDAR_FOCUS(tmpCal.getTimeInMillis());
							Intent intent = new Intent(mContext,PlanActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivityForResult(intent,RESULT_MOVE_PROJECT);
							}}, 150);

						}
						else
						{
							if (G9_FileManager.getSettingFile("Plan_Mode_Day") != null)
								CalculUtils.MODE_DAY = Integer.parseInt(G9_FileManager.getSettingFile("Plan_Mode_Day"));
							if (G9_FileManager.getSettingFile("Plan_Mode_View") != null)
								CalculUtils.MODE_VIEW = Integer.parseInt(G9_FileManager.getSettingFile("Plan_Mode_View"));
							anitimer1.start();
						}
					}});
					m_main_intro_layout.startAnimation(animframe);
				}
			}
			break;
		}
		case mh_dropbox_zip_error: // upload error
		{
			// A zip failure hides the spinner and closes the activity without uploading.
			m_ProgressDialog.dismiss();
			finish();
			break;
		}
		case mh_dropbox_upload_error: // finish
		{
			// An upload error just closes the activity; the modified flag saved at back stays
			// true, so a later exit tries again.
			finish();
			break;
		}
		// Any other message code hides the spinner and shows the server access error toast.
		default://default[logic] => access error
			m_ProgressDialog.dismiss();
			Toast.makeText(mContext, getString(R.string.st_toast_server_access_error), Toast.LENGTH_LONG).show();
			break;
		}
		// remove to handler message
		if(mHandler != null)
			mHandler.removeMessages(msg.what);
	}
}

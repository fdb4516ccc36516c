/*
 * Launch-to-screen tests for the main menu and the settings it opens. The static helpers (idle,
 * up, back, open, tap, type) are also called from other test classes. They move the main looper
 * forward by fixed amounts of fake time so that animations and delayed posts finish before the
 * asserts run. start() keeps the controller in the menu field, which the lock test then drives
 * through leaving and returning. The lock flags are reset to lock-disabled after every test.
 */
package com.AlvoVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.AlvoVio.AppLock.AppLockActivity;
import com.AlvoVio.AppLock.AppLockSettingPassword;
import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.Register.RegisterActivity;
import com.AlvoVio.Register.RegisterActivityTest;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FileManager;
import com.AlvoVio.Utils.FunctionUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The launcher and the settings it opens, driven from the launch intent as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by start(). The lock test needs the controller, not just the activity, to send
     * userLeaving and the pause-to-resume cycle.
     */
    private ActivityController<MainMenuActivity> menu;

    @After
    public void resetLock() {
        // the lock flags are statics, shared by every test in this JVM
        G9Activity.G9_isLockEnabled = false;
        // Lock disabled and locked set is the state every test starts from.
        G9Activity.G9_isLocked = true;
    }

    public static void idle(long ms) {
        // Runs every main-looper task that falls due within ms of fake time; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger lifted from the view: the menu, PIN pad and dialog rows act on ACTION_UP. */
    public static void up(View v) {
        // Down time, event time and position are all 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(700); // the 3D turn of a menu icon runs 500 ms before its screen opens
    }

    public static void back(Activity a) {
        // Only a key-down event is sent.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(100);
    }

    public static <T extends Activity> T open(Class<T> c, Intent i) {
        // Creates, starts and resumes the activity with the given Intent, then lets 100 ms of
        // posted work run.
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle(100);
        return a;
    }

    private MainMenuActivity start() {
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        menu = Robolectric.buildActivity(MainMenuActivity.class, launch).setup();
        idle(2000); // 1 s intro, then a 500 ms fade
        return menu.get();
    }

    public static Intent tap(Activity a, int id) {
        up(a.findViewById(id));
        // Returns the next Intent the activity started, or null if the tap started none.
        return shadowOf(a).getNextStartedActivity();
    }

    public static void type(Activity pad, String digits) {
        int[] keys = {R.id.key_num_0, R.id.key_num_1, R.id.key_num_2, R.id.key_num_3, R.id.key_num_4,
                R.id.key_num_5, R.id.key_num_6, R.id.key_num_7, R.id.key_num_8, R.id.key_num_9};
        // Each character maps to its key by c - '0', so '2' picks index 2; only digits index
        // inside the array.
        for (char c : digits.toCharArray()) up(pad.findViewById(keys[c - '0']));
    }

    private View row(AlertDialog d, int position) {
        ListView lv = d.getListView();
        // Builds a fresh row view from the dialog's adapter at that position so that touches can
        // be sent to it.
        return lv.getAdapter().getView(position, null, lv);
    }

    @Test
    public void launchShowsIntroSetsUpFirstRunAndMenuOpensScreens() {
        MainMenuActivity a = start();
        // After the intro the intro frame is hidden. The first run also creates the voice memo
        // folder, the .nomedia marker and one MemoGroup row for each name in the memo_group array.
        assertEquals(View.GONE, a.findViewById(R.id.intro_frame).getVisibility());
        assertTrue(new File(CalculUtils.VOICEMEMO_PATH).isDirectory());
        assertTrue(new File(CalculUtils.ALVOVIO_PATH + ".nomedia").exists());
        DBAdapter db = new DBAdapter(a, DBAdapter.m_PlannerDB);
        db.open();
        assertEquals(ctx.getResources().getStringArray(R.array.memo_group).length, db.count("MemoGroup", null, null));
        db.close();
        // With no Google account the launch ends on the missing-account toast.
        assertEquals(a.getString(R.string.st_notexist_GoogleID), ShadowToast.getTextOfLatestToast());

        assertEquals(PlanActivity.class.getName(), tap(a, R.id.main_plan).getComponent().getClassName());
        // Apart from the plan screen, an activity was also started for a result with request code
        // 19.
        assertEquals(19, shadowOf(a).getNextStartedActivityForResult().requestCode);
        up(a.findViewById(R.id.main_more_menu));
        // The more-menu button turns the ViewPager to page 1.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.main_viewpager)).getCurrentItem());
    }

    @Test
    public void lockIsSetFromTheMenuAsksOnReturnAndBackOnThePadLeaves() {
        MainMenuActivity a = start();
        Intent toSetting = tap(a, R.id.main_lock);
        menu.userLeaving(); // Android tells each screen it is left for the one it started
        ActivityController<AppLockSettingPassword> sc = Robolectric.buildActivity(AppLockSettingPassword.class, toSetting).setup();
        AppLockSettingPassword setting = sc.get();
        Intent toPad = tap(setting, R.id.set_lock_btn_layout);
        sc.userLeaving();
        // This extra opens the pad in setting mode.
        assertTrue(toPad.getBooleanExtra("SETTING_PASSWORD", false));
        AppLockActivity pad = open(AppLockActivity.class, toPad);
        // The same PIN is typed twice, as entry and confirmation, after which the pad holds
        // RESULT_OK.
        type(pad, "2580");
        type(pad, "2580");
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        // Results are passed back by hand: first from the pad to the setting screen, then from the
        // setting screen to the menu with the setting screen's result Intent.
        shadowOf(setting).receiveResult(toPad, Activity.RESULT_OK, null);
        back(setting);
        assertTrue(setting.isFinishing());
        shadowOf(a).receiveResult(toSetting, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
        idle(100);
        assertEquals(a.getString(R.string.st_setting_set), ((TextView) a.findViewById(R.id.main_lock_str)).getText().toString());

        menu.userLeaving(); // home key
        // Coming back after leaving makes the menu ask for the PIN, and the gate carries the saved
        // PIN as its PASSWORD extra.
        menu.pause().stop().restart().start().resume();
        IntentForResult gate = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("2580", gate.intent.getStringExtra("PASSWORD"));
        AppLockActivity gatePad = open(AppLockActivity.class, gate.intent);
        back(gatePad);
        // The result code that back leaves on the gate pad, once passed to the menu, finishes it.
        shadowOf(a).receiveResult(gate.intent, shadowOf(gatePad).getResultCode(), null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void settingsDialogsHideARegisterFieldAndAListColumn() {
        MainMenuActivity a = start();
        up(a.findViewById(R.id.main_icon_setting_1));
        // Touching row 0 of the first settings dialog saves Resister_Item_Level as item_off
        // straight away.
        up(row(ShadowAlertDialog.getLatestAlertDialog(), 0)); // level
        FileManager settings = new FileManager(a);
        assertEquals("item_off", settings.getSettingFile("Resister_Item_Level"));
        up(a.findViewById(R.id.main_icon_setting_2));
        AlertDialog columns = ShadowAlertDialog.getLatestAlertDialog();
        up(row(columns, 2)); // cancelled plans
        // The column change is saved only when the positive button is pressed.
        columns.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("item_off", settings.getSettingFile("Listview_Item_Status_Cancel"));

        Intent add = new Intent(a, RegisterActivity.class).putExtra("STARTMODE", 0).putExtra("TYPE", 1);
        // A register form opened after these changes follows the saved settings: the level row is
        // hidden and the status row is shown.
        RegisterActivity form = open(RegisterActivity.class, add);
        assertEquals(View.GONE, form.findViewById(R.id.register_option_level_layout).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.register_option_status_layout).getVisibility());
    }

    @Test
    public void actualTimeTrackingIsTurnedOn() {
        MainMenuActivity a = start();
        up(a.findViewById(R.id.main_icon_setting_3));
        // The dialog's negative button is the one that turns tracking on, and its text is then
        // copied to the menu label.
        TextView on = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton);
        on.performClick();
        assertEquals("ON", new FileManager(a).getSettingFile("Action_Time"));
        assertEquals(on.getText(), ((TextView) a.findViewById(R.id.main_icon_setting_3_str)).getText());
    }

    @Test
    public void builtInListBackgroundIsChosenAndApplied() {
        MainMenuActivity a = start();
        up(a.findViewById(R.id.main_icon_setting_4));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // the lists
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // built-in
        // Item 1 of the first dialog and item 1 of the second lead to the picker being started
        // with BACKGROUND 1.
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(1, pick.getIntExtra("BACKGROUND", 0));
        DefaultViewerBGSelectActivity bg = open(DefaultViewerBGSelectActivity.class, pick);
        bg.findViewById(R.id.right_arrow).performClick();
        bg.findViewById(R.id.right_arrow).performClick();
        // Two right-arrow presses reach the image that is saved as default_viewer_bg_2.
        up(bg.findViewById(R.id.default_set_btn));
        assertEquals("default_viewer_bg_2", new FileManager(a).getSettingFile("ListBackground"));

        ImageView img = new ImageView(a);
        View cover = new View(a);
        // Applying the setting loads default_bg_2 into the image and paints the cover with the
        // colour stored as the ListAlphaBackground number.
        new FunctionUtils(a, 0, null).setBackgroundOfListNViewer(img, cover, true);
        assertEquals(R.drawable.default_bg_2, shadowOf(img.getDrawable()).getCreatedFromResId());
        assertEquals(Integer.parseInt(new FileManager(a).getSettingFile("ListAlphaBackground")),
                ((ColorDrawable) cover.getBackground()).getColor());
    }

    @Test
    public void cameraPhotoBecomesTheViewerBackground() throws Exception {
        Robolectric.setupContentProvider(RegisterActivityTest.MediaStoreHost.class, "media"); // the host's media store
        MainMenuActivity a = start();
        up(a.findViewById(R.id.main_icon_setting_4));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the viewer
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // camera
        IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera Intent names its output file, and the test writes an 8×8 JPEG there as a
        // camera would.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Robolectric gives each test its own external storage while CalculUtils fixed its paths in the
        // first test of this JVM, so the photo goes to both (one folder on a device).
        for (File f : new File[] {photo, new File(CalculUtils.IMAGE_PATH + photo.getName())}) {
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // RESULT_OK carries no data because the photo is already at the output path. The screen
        // then moves on to the alpha picker with request code 6.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult alpha = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(6, alpha.requestCode);
        DefaultViewerALPHABGSelectActivity set = open(DefaultViewerALPHABGSelectActivity.class, alpha.intent);
        up(set.findViewById(R.id.set_btn));
        // Only the photo's file name is saved as ViewerBackground.
        assertEquals(photo.getName(), new FileManager(a).getSettingFile("ViewerBackground"));

        ImageView img = new ImageView(a);
        new FunctionUtils(a, 0, null).setBackgroundOfListNViewer(img, new View(a), false);
        // Loading the viewer background from that saved name yields a drawable.
        assertTrue(img.getDrawable() != null);
    }

    @Test
    public void helpGuideOpensTheHelpPageInTheBrowser() {
        MainMenuActivity a = start();
        up(a.findViewById(R.id.main_help));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Item 1 of the help dialog opens entry 1 of URL_HELP_EN through an ACTION_VIEW Intent.
        assertEquals(CalculUtils.URL_HELP_EN[1], view.getDataString());
    }

    @Test
    public void supportPurchaseFailsWithTheUnpaidStandIn() {
        MainMenuActivity a = start();
        PayActivity pay = open(PayActivity.class, tap(a, R.id.main_support_1));
        pay.findViewById(R.id.gold).performClick();
        idle(100);
        // The purchase fails here, so an error dialog is shown. Neither the static gold flag nor
        // the saved Premium preference is set, and the button keeps its label.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Error purchasing"));
        assertFalse(G9Activity.mIsGolduser);
        assertFalse(pay.getPreferences(Context.MODE_PRIVATE).getBoolean("Premium", false));
        assertEquals(pay.getString(R.string.st_supporter_gold), ((TextView) pay.findViewById(R.id.gold)).getText().toString());
    }

    @Test
    public void backOnTheLockPadLeavesTheSupportScreenToo() {
        // A saved PIN with both flags set makes PayActivity ask for it as soon as it opens, and
        // cancelling the pad finishes the activity.
        new FileManager(ctx).setSettingFile("App_Lock", "1234");
        G9Activity.G9_isLockEnabled = true;
        G9Activity.G9_isLocked = true;
        PayActivity pay = open(PayActivity.class, new Intent(ctx, PayActivity.class));
        IntentForResult gate = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(AppLockActivity.class.getName(), gate.intent.getComponent().getClassName());
        shadowOf(pay).receiveResult(gate.intent, Activity.RESULT_CANCELED, null);
        assertTrue(pay.isFinishing());
    }
}

package com.AlvoVio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.AlvoVio.AppLock.AppLockActivity;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FileManager;
import com.AlvoVio.Utils.IabHelper;
import com.AlvoVio.Utils.IabResult;
import com.AlvoVio.Utils.Inventory;
import com.AlvoVio.Utils.Purchase;

public class G9Activity extends Activity {

    protected FileManager G9_FileManager;
    protected static boolean G9_isLockEnabled = false;
    protected static boolean G9_isLocked = true;
    private static boolean startActivityCalled = false;

    public static boolean G9_ShowLunarCalendar = false;

    // The helper object
    IabHelper mHelper;

    static final String TAG = "Billing";

    // SKUs for our products
    static final String SKU_GOLD = "panpl_gold";
    static final String SKU_SILVER = "panpl_silver";
    static final String SKU_BRONZE = "panpl_bronze";
    static final String SKU_IRON = "panpl_iron";
    // request code for the purchase flow
    static final int RC_REQUEST = 10001;

    public final static int CATEGORY_MEMO = 0;
    public final static int CATEGORY_PLAN = 1;
    public final static int CATEGORY_DIARY = 2;
    public final static int CATEGORY_MYANNIVERSARY = 3;
    public final static int CATEGORY_MYANNIVERSARY_RED = 4;
    public final static int CATEGORY_ANNIVERSARY = 5;
    public final static int CATEGORY_ANNIVERSARY_ADDED = 6;

    public final static int STATUS_PLAN = 1;
    public final static int STATUS_PROCESSING = 2;
    public final static int STATUS_DONE = 3;

    public final static int STATUS_CANCEL = 4;
    public final static int REPEAT_MODE_NONE = -1;
    public final static int REPEAT_MODE_DAY = 0;
    public final static int REPEAT_MODE_WEEK = 1;
    public final static int REPEAT_MODE_MONTH = 2;
    public final static int REPEAT_MODE_YEAR = 3;

    public final static int DO_FUNC_ADD_RELATED_PLAN = 100;
    public final static int DO_FUNC_ADDRESSEE_LIST = 101;
    public final static int DO_FUNC_CHANGE_DATE = 102;
    public final static int DO_FUNC_CHANGE_MEMO_GROUP = 103;
    public final static int DO_FUNC_CONVERT_TO_PLAN = 104;
    public final static int DO_FUNC_COPY_GROUP = 105;
    public final static int DO_FUNC_DELETE = 106;
    public final static int DO_FUNC_DELETE_ALL = 107;
    public final static int DO_FUNC_DELETE_TIME = 108;
    public final static int DO_FUNC_DISABLE_PROJECT = 109;
    public final static int DO_FUNC_DOWNLAD = 110;
    public final static int DO_FUNC_EDIT = 111;
    public final static int DO_FUNC_EDIT_GROUP_NAME = 112;
    public final static int DO_FUNC_ENABLE_PROJECT = 113;
    public final static int DO_FUNC_MOVE_PROJECT = 114;
    public final static int DO_FUNC_REGISER = 115;
    public final static int DO_FUNC_SET_TODAY = 116;
    public final static int DO_FUNC_BLOG_MULTI = 118;
    public final static int DO_FUNC_ANNIVERSARY = 119;
    public final static int DO_FUNC_HOLIDAY = 120;
    public final static int DO_FUNC_PLAN = 121;

    public final static int mh_PASSWORD_SET = 2;
    public final static int mh_PASSWORD_CONFIRM = 1;
    public final static int mh_PASSWORD_DISCONFIRM = 0;
    public final static int mh_PASSWORD_RESET = 3;
    public final static int mh_PASSWORD_INPUT_SECOND_DELAY = 4;

    public final static int mh_activity_group_new = 1;
    public final static int mh_anniversary_dialog = 2;
    public final static int mh_anniversary_update = 3;
    public final static int mh_blog_post_err = 251;
    public final static int mh_blog_post_ok = 250;
    public final static int mh_clear_adapter_request = 4;
    public final static int mh_data_updated = 5;
    public final static int mh_date_change_err = 6;
    public final static int mh_date_picker = 7;
    public final static int mh_delete = 8;
    public final static int mh_delete_multi_with_checkbox = 9;
    public final static int mh_delete_time = 10;
    public final static int mh_delete_time_multi = 11;

    public final static int mh_download_ok = 12;
    public final static int mh_dropbox_download_complete = 241;
    public final static int mh_dropbox_restore_complete = 243;
    public final static int mh_dropbox_upload_complete = 240;
    public final static int mh_dropbox_upload_error = 245;
    public final static int mh_dropbox_zip_complete = 242;
    public final static int mh_dropbox_zip_error = 244;
    public final static int mh_dummy = 13;
    public final static int mh_file_err = 14;

    public final static int mh_file_size_too_big_err = 15;
    public final static int mh_finish_update = 16;
    public final static int mh_first_loading = 17;
    public final static int mh_google_calendar_import_error = 18;
    public final static int mh_google_calendar_import_ok = 19;
    public final static int mh_hide_keyboard = 2;
    public final static int mh_join_project = 20;
    public final static int mh_list_long_click = 21;
    public final static int mh_memo_category_delete_ok = 22;
    public final static int mh_no_data = 23;

    public final static int mh_no_item_selected = 24;
    public final static int mh_project_copy_ok = 27;
    public final static int mh_set_today_activity = 32;
    public final static int mh_set_today_activity_multi = 33;
    public final static int mh_show_keyboard = 1;
    public final static int mh_uncheck_list_item = 34;
    public final static int mh_view_activity = 38;
    public final static int RESULT_ACTIVITY_GROUP_NEW = 1;
    public final static int RESULT_ADD_MEMO = 2;
    public final static int RESULT_ADD_MEMO_GROUP = 3;
    public final static int RESULT_ADD_PLAN = 4;
    public final static int RESULT_ADD_PLAN_GROUP = 5;
    public final static int RESULT_BACKGROUND_CHANGE = 6;
    public final static int RESULT_CHANGE_DATE = 7;
    public final static int RESULT_CHECK_APP_LOCK = 8;
    public final static int RESULT_COPY_GROUP = 9;
    public final static int RESULT_EDIT = 11;
    public final static int RESULT_EDIT_GROUP = 10;
    public final static int RESULT_EULA = 12;
    public final static int RESULT_GET_ALBUM_PHOTO = 13;
    public final static int RESULT_GET_CAMERA_PHOTO = 14;
    public final static int RESULT_GET_MAP = 15;
    public final static int RESULT_GET_MEMO_GROUP = 16;
    public final static int RESULT_GET_REPEAT = 17;

    public final static int RESULT_MOVE_PROJECT = 19;
    public final static int RESULT_NATIONAL_CODE = 20;
    public final static int RESULT_REGISTER = 21;

    public final static int RESULT_RELATION = 22;
    public final static int RESULT_SET_APP_LOCK = 23;
    public final static int RESULT_SYNC = 18;
    public final static int RESULT_TAKE_VIDEOMEMO = 25;
    public final static int RESULT_TAKE_VOICEMEMO = 26;
    public final static int RESULT_UPDATE = 27;
    public final static int RESULT_VIEWER = 28;
    static boolean mIsGolduser = false;
    static boolean mIsSilveruser = false;
    static boolean mIsBronzeuser = false;
    static boolean mIsIronuser = false;

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            /*
             * Check for items we own. Notice that for each purchase, we check
             * the developer payload to see if it's correct! See
             * verifyDeveloperPayload().
             */

            // Do we have the Gold?
            Purchase Gold = inventory.getPurchase(SKU_GOLD);
            mIsGolduser = (Gold != null && verifyDeveloperPayload(Gold));
            Log.d(TAG, "User is " + (mIsGolduser ? "GOLD USER" : "NOT GOLD USER"));

            // Do we have the silver?
            Purchase Silver = inventory.getPurchase(SKU_SILVER);
            mIsSilveruser = (Silver != null && verifyDeveloperPayload(Silver));
            Log.d(TAG, "User is " + (mIsSilveruser ? "SILVER USER" : "NOT SILVER USER"));

            // Do we have the bronze?
            Purchase Bronze = inventory.getPurchase(SKU_BRONZE);
            mIsBronzeuser = (Bronze != null && verifyDeveloperPayload(Bronze));
            Log.d(TAG, "User is " + (mIsBronzeuser ? "BRONZE USER" : "NOT BRONZE USER"));

            // Do we have the iron?
            Purchase Iron = inventory.getPurchase(SKU_IRON);
            mIsIronuser = (Iron != null && verifyDeveloperPayload(Iron));
            Log.d(TAG, "User is " + (mIsIronuser ? "IRON USER" : "NOT IRON USER"));

            SharedPreferences.Editor spe = getPreferences(MODE_PRIVATE).edit();
            if (mIsGolduser || mIsSilveruser || mIsBronzeuser || mIsIronuser)
                spe.putBoolean("Premium", true);
            else
                spe.putBoolean("Premium", false);

            spe.commit();


            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    void inappinit() {
        // Enter your Google Play public key here
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set
        // this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                // Did setup fail? If so, report it.
                if (!result.isSuccess()) {
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is set up; query the items we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) {
        try {
            AlertDialog.Builder bld = new AlertDialog.Builder(this);
            bld.setMessage(message);
            bld.setNeutralButton("OK", null);
            Log.d(TAG, "Showing alert dialog: " + message);
            bld.show();
        } catch (Exception e) {

        }

    }

    boolean verifyDeveloperPayload(Purchase p) {
        Log.d(TAG, "verifyDeveloperPayload");
        /*
         * TODO: verify that the developer payload of the purchase is correct.
		 * It will be the same one that you sent when initiating the purchase.
		 * 
		 * WARNING: Locally generating a random string when starting a purchase
		 * and verifying it here might seem like a good approach, but this will
		 * fail in the case where the user purchases an item on one device and
		 * then uses your app on a different device, because on the other device
		 * you will not have access to the random string you originally
		 * generated.
		 * 
		 * So a good developer payload has these characteristics:
		 * 
		 * 1. If two different users purchase an item, the payload is different
		 * between them, so that one user's purchase can't be replayed to
		 * another user.
		 * 
		 * 2. The payload must be such that you can verify it even when the app
		 * wasn't the one who initiated the purchase flow (so that items
		 * purchased by the user on one device work on other devices owned by
		 * the user).
		 * 
		 * Using your own server to store and verify developer payloads across
		 * app installations is recommended.
		 */

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void checkLockEnabled() {
        if (G9_isLockEnabled && G9_isLocked) {
            G9_isLocked = false;
            String password = G9_FileManager.getSettingFile("App_Lock");
            Intent intent = new Intent(this, AppLockActivity.class);
            intent.putExtra("PASSWORD", password);
            intent.putExtra("SETTING_PASSWORD", false);
            startActivityForResult(intent, RESULT_SET_APP_LOCK);
        }
    }

    @Override
    public void finish() {
        if (isTaskRoot())
            G9_isLocked = true;
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (G9_FileManager == null) G9_FileManager = new FileManager(this);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case RESULT_SET_APP_LOCK:
                        G9_isLocked = false;
                        break;
                }
                break;
            case Activity.RESULT_CANCELED:
                switch (requestCode) {
                    case RESULT_SET_APP_LOCK:
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        G9_FileManager = new FileManager(this);
        if (G9_FileManager.getSettingFile("Resister_Item_Lunar_Calendar") == null) {
            if (CalculUtils.isLanguageKorean(this))
                G9_FileManager.setSettingFile("Resister_Item_Lunar_Calendar", "item_on");
            else
                G9_FileManager.setSettingFile("Resister_Item_Lunar_Calendar", "item_off");
        }
        Log.d("dkim", "isLunarHide  " + G9_FileManager.getSettingFile("Resister_Item_Lunar_Calendar"));
        G9_ShowLunarCalendar = G9_FileManager.getSettingFile("Resister_Item_Lunar_Calendar").equalsIgnoreCase("item_on");

        inappinit();
    }

    @Override
    protected void onDestroy() {
        G9_FileManager = null;
        View view = ((ViewGroup) findViewById(android.R.id.content))
                .getChildAt(0);
        unbindDrawables(view);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (G9_FileManager == null) G9_FileManager = new FileManager(this);
        checkLockEnabled();
    }

    @Override
    protected void onUserLeaveHint() {
        if (startActivityCalled) G9_isLocked = false;
        else G9_isLocked = true;
        startActivityCalled = false;
        super.onUserLeaveHint();
    }

    @Override
    public void startActivity(Intent intent) {
        startActivityCalled = true;
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        startActivityCalled = true;
        super.startActivityForResult(intent, requestCode);
    }

    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
}

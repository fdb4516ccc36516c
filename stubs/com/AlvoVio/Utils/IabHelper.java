/*
 * Stand-in for the store's in-app billing helper (IabHelper and its types). Billing is not
 * rebuilt (see README): this store always answers "unpaid". Setup succeeds (asynchronously on the
 * main looper), the inventory is empty, every purchase fails with BILLING_UNAVAILABLE,
 * handleActivityResult handles nothing, and dispose() is safe to call more than once.
 * Only code among the tests may put a Purchase into sOwned, to see the app as paid.
 */
package com.AlvoVio.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IabHelper {
    static final String TAG = "IabHelper";

    /** What the stand-in store says the user owns: nothing. Filled by tests alone. */
    static final Inventory sOwned = new Inventory();

    boolean mDebugLog = false;
    boolean mDisposed = false;
    final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mHandler.post(new Runnable() {
            public void run() {
                if (!mDisposed)
                    listener.onIabSetupFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK,
                            "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        mHandler.post(new Runnable() {
            public void run() {
                if (!mDisposed)
                    listener.onQueryInventoryFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK,
                            "Inventory refresh successful."), sOwned);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Purchase of " + sku + " refused: no store.");
        listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing unavailable: this build has no app store to buy " + sku + " from."), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        mDisposed = true;
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}

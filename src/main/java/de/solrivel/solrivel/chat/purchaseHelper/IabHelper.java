/*
 * Wraps BillingService calls behind a busy flag and a setup check. startSetup must succeed first:
 * it records whether subscriptions are supported, and every later operation checks that setup is
 * done. A purchase spans two calls. launchPurchaseFlow gets a buy intent, stores the request code,
 * item type and listener, and opens the store screen; handleActivityResult matches the request
 * code and turns the returned intent into an IabResult and a Purchase. queryInventoryAsync runs
 * querySkuDetails for in-app products, then for subscriptions, on a new thread and posts the
 * Inventory through a main-looper Handler. In the purchase and query paths, flagEndAsync runs
 * before each listener call.
 */
package de.solrivel.solrivel.chat.purchaseHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import billingstub.BillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (API version 3) for one screen: set it up once, query product details, start a
 * purchase flow and pass the flow's activity result to handleActivityResult. One asynchronous
 * operation (an inventory query or a purchase flow) runs at a time; starting another meanwhile
 * throws IabAsyncInProgressException. Listeners are called on the main thread.
 */
public class IabHelper {
    /**
     * 0 is the success code from the billing service. The negative codes are set by this class for
     * failures it detects itself, such as a missing intent, a cancel or an unknown activity
     * result.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Keys of the Bundles and Intent extras exchanged with the billing service.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    private final String mDebugTag = "IabHelper";
    private boolean mDebugLog;

    private Context mContext;

    private boolean mSetupDone;
    private boolean mDisposed;
    private boolean mSubscriptionsSupported;

    /**
     * Guards mAsyncInProgress and mAsyncOperation, because the query thread ends its operation off
     * the calling thread.
     */
    private final Object mAsyncInProgressLock = new Object();
    private boolean mAsyncInProgress;
    /**
     * Used only in messages; it is empty while no operation runs.
     */
    private String mAsyncOperation = "";

    // The purchase flow in progress: its request code, item type and listener.
    private int mRequestCode;
    /**
     * Read only for the log line when the flow finishes.
     */
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        /**
         * The purchase is null unless the result is a success.
         */
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * @param base64PublicKey the app's public key. Purchases are not checked against it here: the
     *                        app sends each purchase's token to its API as a receipt.
     */
    public IabHelper(Context context, String base64PublicKey) {
        // Only the application context is kept, so the helper holds no Activity. The key argument
        // is not stored.
        mContext = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Checks that the billing service supports in-app products (and whether it supports
     * subscriptions), then tells the listener.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        // The disposed check comes first, so startSetup on a disposed helper throws even though
        // mSetupDone was reset to false.
        checkNotDisposed();
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");

        logDebug("Starting in-app billing setup.");
        String packageName = mContext.getPackageName();
        // On a non-zero answer mSetupDone stays false and nothing throws, so startSetup may be
        // called again.
        int response = BillingService.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            if (listener != null) listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
            return;
        }
        // Missing subscription support is not an error. It only makes launchPurchaseFlow refuse
        // subs and queryInventoryAsync skip the subs query.
        mSubscriptionsSupported = BillingService.isBillingSupported(3, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
        mSetupDone = true;
        // The listener is called on the caller's thread before startSetup returns.
        if (listener != null) listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /**
     * Disposes of the helper; it cannot be used afterwards.
     *
     * @throws IabAsyncInProgressException while a query or a purchase flow runs
     */
    public void dispose() throws IabAsyncInProgressException {
        synchronized (mAsyncInProgressLock) {
            if (mAsyncInProgress) {
                throw new IabAsyncInProgressException("Can't dispose because an async operation (" + mAsyncOperation + ") is in progress.");
            }
        }
        logDebug("Disposing.");
        // With mDisposed set, every later public call except enableDebugLogging fails in
        // checkNotDisposed. startSetup cannot revive the helper.
        mSetupDone = false;
        mDisposed = true;
        // The query thread ends its operation before it checks mDisposed, so a dispose that lands
        // in that gap suppresses the callback.
        mContext = null;
        mPurchaseListener = null;
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // Same flow with the type fixed to ITEM_TYPE_SUBS.
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /**
     * Starts the store's purchase screen for the product with act.startActivityForResult. The
     * activity must pass its onActivityResult to handleActivityResult, which ends the flow and
     * tells the listener.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        // The helper is marked busy before the checks below, so each early return must call
        // flagEndAsync, or later calls would throw IabAsyncInProgressException.
        flagStartAsync("launchPurchaseFlow");

        // Uses the subscription support recorded by startSetup.
        if (itemType.equals(ITEM_TYPE_SUBS) && !mSubscriptionsSupported) {
            flagEndAsync();
            if (listener != null) listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), null);
            return;
        }

        logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
        Bundle buyIntentBundle = BillingService.getBuyIntent(act, sku, itemType, extraData);
        // The buy-intent Bundle carries its own response code; only 0 goes on to start the store
        // screen.
        int response = buyIntentBundle.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            flagEndAsync();
            if (listener != null) listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }

        // These are stored only once the buy intent is valid. The busy flag stays set until
        // handleActivityResult ends it.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        mPurchasingItemType = itemType;
        Intent buyIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
        // The result arrives in act's onActivityResult, not here.
        act.startActivityForResult(buyIntent, requestCode);
    }

    /**
     * Reads the purchase flow's result.
     *
     * @return false if the request code is not the purchase flow's, so the caller handles it
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked before the disposed and setup checks, so an unrelated request code is handed
        // back to the caller without throwing.
        if (requestCode != mRequestCode) return false;

        checkNotDisposed();
        checkSetupDone("handleActivityResult");
        // Ends the busy state whatever the outcome, so a new flow or query may start from inside
        // the listener.
        flagEndAsync();

        // The listener is taken and cleared, so a second result with the same request code calls
        // no listener.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        IabResult result;
        Purchase purchase = null;
        // A missing RESPONSE_CODE extra counts as 0 (success). With no intent at all the code is
        // IABHELPER_BAD_RESPONSE.
        int responseCode = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);

        // Branches go from most to least specific. Success needs both RESULT_OK and response code
        // 0, and the signature is only checked for null.
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            logDebug("Purchase data: " + purchaseData);
            if (purchaseData == null || dataSignature == null) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature");
            } else {
                try {
                    // Purchase reads productId and purchaseToken; if either is missing, a
                    // JSONException makes the result a bad response.
                    purchase = new Purchase(purchaseData);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // Example: RESULT_OK with response code 7 gives "Problem purchasing item. (response:
            // 7)".
            result = new IabResult(responseCode, "Problem purchasing item.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // RESULT_CANCELED is reported as a user cancel whatever response code the intent
            // carries.
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        }
        logDebug("Purchase flow of " + mPurchasingItemType + " finished: " + result.getMessage());

        // Runs on the thread that called handleActivityResult, which for onActivityResult is the
        // main thread.
        if (listener != null) listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Queries the details of the given in-app products and subscriptions on a worker thread; the
     * listener gets them on the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // Bound to the main looper, so the listener reaches the main thread even when
        // queryInventoryAsync is called from another thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // Read before the thread starts, so the worker never touches mContext, which dispose sets
        // to null.
        final String packageName = mContext.getPackageName();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inv = new Inventory();
                int response = BILLING_RESPONSE_RESULT_OK;
                // When querySkuDetails is false nothing is queried, and the listener gets an empty
                // Inventory with success.
                if (querySkuDetails) {
                    response = querySkuDetails(packageName, ITEM_TYPE_INAPP, inv, moreItemSkus);
                    // The subs query runs only after the in-app query succeeded, and its code then
                    // becomes the overall response.
                    if (response == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported) {
                        response = querySkuDetails(packageName, ITEM_TYPE_SUBS, inv, moreSubsSkus);
                    }
                }
                final IabResult result = response == BILLING_RESPONSE_RESULT_OK
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.")
                        : new IabResult(response, "Error refreshing inventory (querying prices of items).");
                // On failure the listener gets a null inventory, even if the in-app query had
                // already filled inv.
                final Inventory inventory = result.isSuccess() ? inv : null;

                // Ended on the worker before posting, so the listener can start another operation
                // at once.
                flagEndAsync();
                if (!mDisposed && listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onQueryInventoryFinished(result, inventory);
                        }
                    });
                }
            }
        }).start();
    }

    private int querySkuDetails(String packageName, String itemType, Inventory inv, List<String> skus) {
        // A null or empty list makes no service call and counts as success.
        if (skus == null || skus.isEmpty()) return BILLING_RESPONSE_RESULT_OK;

        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<>(skus));
        Bundle skuDetails = BillingService.getSkuDetails(3, packageName, itemType, querySkus);
        int response = skuDetails.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) return response;

        ArrayList<String> details = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
        // A success code without a details list is treated as a bad response.
        if (details == null) return IABHELPER_BAD_RESPONSE;
        try {
            // The first product JSON that fails to parse stops the loop. Products added before it
            // stay in inv, but the caller then drops inv.
            for (String json : details) {
                inv.addSkuDetails(new SkuDetails(json));
            }
        } catch (JSONException e) {
            return IABHELPER_BAD_RESPONSE;
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    private void checkNotDisposed() {
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    /**
     * The check and the set happen under one lock, so two threads cannot both start an operation.
     */
    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        synchronized (mAsyncInProgressLock) {
            if (mAsyncInProgress) {
                throw new IabAsyncInProgressException("Can't start async operation (" + operation
                        + ") because another async operation (" + mAsyncOperation + ") is in progress.");
            }
            mAsyncOperation = operation;
            mAsyncInProgress = true;
        }
        logDebug("Starting async operation: " + operation);
    }

    /**
     * Does not check the flag, so calling it while idle just resets the fields.
     */
    private void flagEndAsync() {
        synchronized (mAsyncInProgressLock) {
            logDebug("Ending async operation: " + mAsyncOperation);
            mAsyncOperation = "";
            mAsyncInProgress = false;
        }
    }

    /**
     * Logs only after enableDebugLogging(true).
     */
    private void logDebug(String msg) {
        if (mDebugLog) Log.d(mDebugTag, msg);
    }
}

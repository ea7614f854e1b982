/*
 * Wraps the billing service binder for one-time items. startSetup must succeed first, because the
 * inventory, buy and consume calls all go through mService. mService is set only when the
 * connection comes up, and cleared on disconnect or dispose. A purchase takes two steps:
 * launchPurchaseFlow stores the request code and listener, then the host activity forwards its
 * activity result to handleActivityResult, which clears the listener and builds a Purchase from
 * the extras. queryInventory and consume block on the binder; consumeAsync moves consume to its
 * own thread and reports on the main looper.
 */
package com.velvonex.sdk.utils.google.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.velvonex.sdk.utils.Log;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API v3) for one-off ("inapp") items: binds the
 * service, lists owned purchases, starts the buy flow, reads its activity result and consumes.
 */
public class IabHelper {

    // Billing service response codes
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Reported by setup when binding fails or the binder cannot be converted.
     */
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // The helper's own error codes
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * Codes the helper raises itself for client-side failures. They reach listeners, and callers
     * catching IabException, as the response of an IabResult.
     */
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int IABHELPER_MISSING_TOKEN = -1007;
    static final int IABHELPER_UNKNOWN_ERROR = -1008;

    /**
     * Every service call here passes version 3 and item type inapp.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Keys of the Bundle and Intent extras in the service's replies.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * Present and non-empty in a getPurchases reply when more pages follow.
     */
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The application context, so the helper does not hold on to an activity; dispose sets it to
     * null.
     */
    private Context mContext;
    private final String mPackageName;
    /**
     * Set in onServiceConnected and cleared on disconnect and dispose. Calls that use it require
     * setup to have succeeded and the service to still be connected.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private boolean mDebugLog;
    /**
     * Set by dispose so that a connection arriving later is ignored.
     */
    private boolean mDisposed;

    // The purchase flow in progress, matched by request code in handleActivityResult
    private int mRequestCode;
    /**
     * Non-null only while a buy flow is pending. It is cleared when the result is handled or the
     * launch fails.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context) {
        // Only the application context is kept; the package name is read once here and sent with
        // every service call.
        mContext = context.getApplicationContext();
        mPackageName = mContext.getPackageName();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the billing service and checks that it supports v3 in-app items. The listener hears
     * the outcome; without a billing service it fails with BILLING_UNAVAILABLE.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // The listener hears success, or a failure once bindService has succeeded, from
        // onServiceConnected on the main thread. When binding itself fails, it hears from inside
        // startSetup directly.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // After dispose, the listener is never called.
                if (mDisposed) {
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    // A non-OK answer is passed to the listener unchanged as its response code.
                    int response = mService.isBillingSupported(API_VERSION, mPackageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                logDebug("In-app billing v3 supported for " + mPackageName);
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Only mService is cleared, and no listener hears of it. mServiceConn stays set,
                // so dispose still unbinds.
                mService = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, as bindService requires, and limits the
        // bind to the Play Store app.
        serviceIntent.setPackage("com.android.vending");
        boolean bound;
        try {
            bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            // A SecurityException counts as a failed bind.
            bound = false;
        }
        if (!bound) {
            // Dropped so that dispose finds nothing to unbind.
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Lists the owned, unconsumed in-app items, synchronously. SKU details are not fetched:
     * nothing here reads them.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        Inventory inventory = new Inventory();
        try {
            String continueToken = null;
            // The first call passes a null token. For example, a page with two items and token "t"
            // adds two purchases and loops with "t"; a following page with no token ends the loop.
            do {
                Bundle owned = mService.getPurchases(API_VERSION, mPackageName, ITEM_TYPE_INAPP, continueToken);
                // A missing code counts as OK; see getResponseCode.
                int response = getResponseCode(owned.get(RESPONSE_CODE));
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                // The item list must be present, but only the data and signature lists are read;
                // they are parallel, so entry i of one belongs with entry i of the other.
                if (!owned.containsKey(RESPONSE_INAPP_ITEM_LIST) || dataList == null || signatureList == null) {
                    throw new IabException(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() lacks the item lists.");
                }
                for (int i = 0; i < dataList.size(); i++) {
                    // A JSONException from any entry throws out of the whole query, so purchases
                    // gathered from earlier pages are not returned.
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
                }
                continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
            } while (!TextUtils.isEmpty(continueToken));
        } catch (RemoteException e) {
            // Binder and parse failures become IabException with helper codes, and the original is
            // kept as the cause.
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        logDebug("Inventory query finished.");
        return inventory;
    }

    /**
     * Asks the service for a buy intent and starts it with startIntentSenderForResult under
     * requestCode; the outcome comes through handleActivityResult. extraData is the developer payload.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Constructing buy intent for " + sku);
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mPackageName, sku, ITEM_TYPE_INAPP, extraData);
            // A missing code counts as OK here too.
            int response = getResponseCode(buyIntentBundle.get(RESPONSE_CODE));
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Request code and listener are stored only after the service answered OK, just before
            // the intent is sent, so handleActivityResult can match the flow.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The three zeros are flagsMask, flagsValues and extraFlags; the empty Intent adds no
            // fill-in data.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared again so that a later result with this request code returns false.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Hands the buy flow's activity result to its listener. Returns false when the request code is
     * not the flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A match needs the same request code and a pending listener, so a second result, or one
        // after dispose, returns false.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared before it is called, so each flow reports only once, and a new
        // flow started from inside the listener is not wiped out.
        mPurchaseListener = null;

        // Cancel is checked before data, so a cancelled flow with no Intent still reports
        // IABHELPER_USER_CANCELLED.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // Missing extras or a missing key give null, which getResponseCode turns into OK.
        int responseCode = getResponseCode(data.getExtras() == null ? null : data.getExtras().get(RESPONSE_CODE));
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        logDebug("Purchase result code " + resultCode + ", response " + responseCode + ", data " + purchaseData);

        // The checks run in order: result code, then response code, then data and signature
        // present, then JSON parse; the first one that fails is reported. For example, RESULT_OK
        // with a non-zero response r reports r with "Problem purchasing item.".
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        } else if (responseCode != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (purchaseData == null || signature == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR,
                    "IAB returned null purchaseData or dataSignature"), null);
        } else {
            Purchase purchase;
            try {
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // Only this branch passes a Purchase to the listener; every failure passes null.
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        }
        // Any result matched to the flow returns true, whatever its outcome.
        return true;
    }

    /**
     * Consumes the purchase off the main thread; the listener hears the outcome on the main thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // Bound to the main looper, so the listener runs on the main thread whichever thread
        // called consumeAsync.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each call starts its own thread, so several consumes can be in flight at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    consume(purchase);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
                } catch (IabException e) {
                    // The exception's own IabResult is passed on, so both service codes and helper
                    // codes reach the listener unchanged.
                    result = e.getResult();
                }
                final IabResult consumeResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, consumeResult);
                    }
                });
            }
        }, "iab-consume").start();
    }

    private void consume(Purchase purchase) throws IabException {
        // Blocks on the binder. A null or empty token fails before any service call is made.
        String token = purchase.getToken();
        if (TextUtils.isEmpty(token)) {
            throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        try {
            int response = mService.consumePurchase(API_VERSION, mPackageName, token);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error consuming sku " + purchase.getSku());
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku(), e);
        }
        logDebug("Consumed sku " + purchase.getSku());
    }

    /** Unbinds the billing service; the helper is not usable afterwards. */
    public void dispose() {
        logDebug("Disposing.");
        // Set first, so an onServiceConnected arriving after this returns at once.
        mDisposed = true;
        // mServiceConn is non-null only after a successful bind, so unbind runs only when
        // something is bound. A second dispose skips it because both fields are then null.
        if (mServiceConn != null && mContext != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mContext = null;
        mPurchaseListener = null;
    }

    // The response code travels as an Integer (a Long on some devices); a missing one means OK.
    private int getResponseCode(Object code) {
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        // Example: Integer 0 gives 0, Long 4L gives 4 through intValue, and a String gives
        // IABHELPER_BAD_RESPONSE.
        if (code instanceof Number) {
            return ((Number) code).intValue();
        }
        return IABHELPER_BAD_RESPONSE;
    }

    private void logDebug(String msg) {
        // Logs only after enableDebugLogging(true), with each message prefixed "IabHelper ".
        if (mDebugLog) {
            Log.d("IabHelper " + msg);
        }
    }
}

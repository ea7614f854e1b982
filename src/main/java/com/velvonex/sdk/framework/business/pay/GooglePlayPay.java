/*
 * Runs one Google Play in-app purchase as a chain of asynchronous callbacks. pay asks the server
 * for the Play product id, then initGooglePay sets up billing, and checkOmitOrder either replays a
 * stored unconfirmed order or requests a new order id. queryInventor then confirms an owned,
 * unconsumed purchase or launches the purchase flow, and a bought item goes to the server through
 * confirmOrder; confirmApiCallback consumes it once the server accepts. Fields set early in the
 * chain (mContext, mPayAction, mPayParams, mConfirmBundle) are read by later steps, so pay must
 * start each payment. Each end state shows a result dialog whose listener reports 200, 201 or 202
 * to the game.
 */
package com.velvonex.sdk.framework.business.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velvonex.sdk.R;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.framework.configuration.ActionClassConfiguration;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.iapi.pay.IPay;
import com.velvonex.sdk.iapi.pay.IPayAction;
import com.velvonex.sdk.ui.pay.DialogHelper;
import com.velvonex.sdk.ui.pay.DialogHelper.CountdownListener;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.google.pay.Base64;
import com.velvonex.sdk.utils.google.pay.IabException;
import com.velvonex.sdk.utils.google.pay.IabHelper;
import com.velvonex.sdk.utils.google.pay.IabResult;
import com.velvonex.sdk.utils.google.pay.Inventory;
import com.velvonex.sdk.utils.google.pay.Purchase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayPay implements IPay {

    /**
     * Passed to launchPurchaseFlow; isHandleActivityResult accepts only this code, so other
     * activity results are not forwarded to the billing helper.
     */
    public static final int REQUEST_CODE = 10000;

    /**
     * Called from MyCountdownListener.onFinished, after a result dialog's countdown ends.
     */
    private ApiCallBack<PayResult> gameApiCallback;
    /**
     * Null before initGooglePay and after dispose; onActivityResult forwards nothing while it is
     * null.
     */
    private IabHelper mHelper;

    private Context mContext;
    /**
     * The current payment's params, passed to notifyObserverPaySuccess once consumption succeeds.
     */
    private Bundle mPayParams;
    private IPayAction mPayAction;
    /**
     * Optional; when set, it gets a Message whose arg1 is the final status code.
     */
    private Handler handler;
    // The last order sent to the server to confirm (order_data, channel_data).
    private Bundle mConfirmBundle;


    /**
     * 处理服务端确认订单的结果
     */
    private ApiCallBack<PayResult> confirmApiCallback = new ApiCallBack<PayResult>() {
        @Override
        public void onFinished(int statusCode, PayResult payResult) {
            // 205 means the server accepted the order, and its payInfo is the Play purchase JSON,
            // which Gson maps back to a Purchase so that it can be consumed.
            switch (statusCode) {
                case 205:
                    JSONObject jsonObject = payResult.getPayInfo();
                    Gson gson = new Gson();
                    Purchase purchase = gson.fromJson(jsonObject.toString(), Purchase.class);
                    // The progress dialog stays up until consumption finishes.
                    consumeInventor(purchase);
                    break;
                // The order is saved for a later retry, then falls through to show the same result
                // dialog, and give the game the same code, as a 202.
                case 206:
                    mPayAction.saveOmitOrder(getPlatformCode(), payResult.getPayInfo().toString());
                case 202:
                    DialogHelper.hideProgressDialog();
                    CountdownListener listener1 = new MyCountdownListener(202, payResult);
                    // The game always gets 202 here, with the server's message.
                    DialogHelper.showPayResultDialog(mContext, 202, payResult.getMessage(), listener1);
                    break;
            }
        }
    };

    @Override
    public void setUIHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void pay(Context context, final Bundle bundle, ApiCallBack<PayResult> callBack) {
        mContext = context;
        gameApiCallback = callBack;
        mPayAction = ActionClassConfiguration.newInstance().getPayAction();
        mPayAction.getPayChannelProductId(context, bundle, new ApiCallBack<PayResult>() {
            @Override
            public void onFinished(int requestStatus, PayResult data) {
                // 208 carries the Play SKU. It is stored in the caller's bundle under
                // "google_product_id", the key that queryInventor and buyIntent read.
                if (requestStatus == 208) {
                    try {
                        JSONObject jsonObject = data.getPayInfo();
                        bundle.putString("google_product_id", jsonObject.getString("channel_product_id"));
                        initGooglePay(bundle);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any other status ends the payment as a 202 with the server's message.
                    CountdownListener listener = new MyCountdownListener(202, new PayResult(new JSONObject(), data.getMessage()));
                    DialogHelper.showPayResultDialog(mContext, 202, data.getMessage(), listener);
                }
            }
        });
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }

    @Override
    public boolean isHandleActivityResult(int requestCode) {
        return requestCode == REQUEST_CODE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper != null) {
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getPlatformCode() {
        // This code is the key for stored omit orders, the "platform" field of confirm requests
        // and the order request built in getOrderId.
        return 1;
    }

    private void initGooglePay(final Bundle bundle) {
        mHelper = new IabHelper(mContext);
        mHelper.enableDebugLogging(true);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    Log.e("GooglePlayPay initGooglePay onIabSetupFinished success");
                    // Billing setup must succeed before any inventory query or purchase.
                    checkOmitOrder(bundle);
                } else {
                    Log.e("GooglePlayPay initGooglePay onIabSetupFinished error，" + result.getMessage());
                    DialogHelper.hideProgressDialog();
                    String message = mContext.getString(R.string.velvonex_pay_fail);
                    int statusCode = 202;
                    CountdownListener listener = new MyCountdownListener(statusCode, new PayResult(new JSONObject(), result.getMessage()));
                    DialogHelper.showPayResultDialog(mContext, statusCode, message, listener);
                }
            }
        });
    }

    private void checkOmitOrder(Bundle bundle) {
        // A stored omit order is confirmed in place of this purchase, which is not started; the
        // game's result then comes from the replay.
        if (mPayAction.hasOmitOrder(getPlatformCode())) {
            // This pay's params stand for the pay-success notification after the replay.
            mPayParams = bundle;
            String omitOrder = mPayAction.getOmitOrder(getPlatformCode());
            confirmOmitOrder(omitOrder);
        } else {
            getOrderId(bundle);
        }
    }

    private void confirmOmitOrder(String omitOrder) {
        Log.d("GooglePlayPay confirmOmitOrder for omitOrder:" + omitOrder);
        DialogHelper.showProgressDialog(mContext, R.string.velvonex_remedy_order_process);
        try {
            Bundle bundle = new Bundle();
            // Stored omit orders must be JSON with string fields "order_data" and "channel_data".
            // One that is not is dropped, and the payment ends as a 202.
            JSONObject jsonObject = new JSONObject(omitOrder);
            jsonObject.getString("order_data");
            bundle.putString("order_data", jsonObject.getString("order_data"));
            bundle.putString("channel_data", jsonObject.getString("channel_data"));
            bundle.putInt("platform", getPlatformCode());
            // Kept so that a failed consume can store the same order again.
            mConfirmBundle = bundle;
            mPayAction.confirmOrderInfo(bundle, confirmApiCallback);
        } catch (JSONException e) {
            e.printStackTrace();
            mPayAction.clearOmitOrder(getPlatformCode());
            DialogHelper.hideProgressDialog();
            CountdownListener listener = new MyCountdownListener(202, new PayResult(new JSONObject(), e.getMessage()));
            DialogHelper.showPayResultDialog(mContext, 202, mContext.getString(R.string.velvonex_pay_fail), listener);
        }
    }

    /**
     * order_data is a JSON string with order_id, amount (for example 499) and jh_app_id;
     * channel_data is the Gson form of the Play Purchase.
     */
    private void confirmOrder(Bundle bundle, JSONObject jsonObject) {
        Log.d("GooglePlayPay confirmOrder, the params is " + jsonObject.toString());
        DialogHelper.showProgressDialog(mContext, R.string.velvonex_confirm_order_process);
        Bundle mBundle = new Bundle();
        Map<String ,Object> temp = new HashMap<>();
        Gson gson = new Gson();
        temp.put("order_id", bundle.getString("order_id"));
        temp.put("amount", bundle.getInt("amount"));
        temp.put("jh_app_id", SdkInfo.newInstance(mContext).getAppId());
        mBundle.putString("order_data", gson.toJson(temp));
        mBundle.putString("channel_data", jsonObject.toString());
        mBundle.putInt("platform", getPlatformCode());
        mConfirmBundle = mBundle;
        mPayAction.confirmOrderInfo(mBundle, confirmApiCallback);
    }

    private void getOrderId(final Bundle bundle) {
        DialogHelper.showProgressDialog(mContext, R.string.velvonex_get_order_info_process);
        // generateOrderBundle builds the order request from the pay params and the platform code.
        mPayAction.getOrderInfo(mPayAction.generateOrderBundle(bundle, getPlatformCode()), new ApiCallBack<PayResult>() {
            @Override
            public void onFinished(int requestStatus, PayResult data) {
                switch (requestStatus) {
                    case 202:
                        // 返回异常
                        DialogHelper.hideProgressDialog();
                        CountdownListener listener = new MyCountdownListener(requestStatus, data);
                        DialogHelper.showPayResultDialog(mContext, requestStatus, data.getMessage(), listener);
                        break;
                    // 203 carries the new order id. It goes into the bundle, where buyIntent uses
                    // it as the payload and confirmOrder sends it.
                    case 203:
                        try {
                            mPayParams = bundle;
                            JSONObject payInfo = data.getPayInfo();
                            bundle.putString("order_id", payInfo.getString("order_id"));
                            queryInventor(bundle);
                        } catch (JSONException e) {
                            DialogHelper.hideProgressDialog();
                            CountdownListener listener1 = new MyCountdownListener(202, data);
                            DialogHelper.showPayResultDialog(mContext, 202, data.getMessage(), listener1);
                        }
                        break;
                }
            }
        });
    }


    private void queryInventor(Bundle bundle) {
        String sku = bundle.getString("google_product_id");
        try {
            // Looks up whether this SKU is already owned.
            Inventory inventory = mHelper.queryInventory(true, Arrays.asList(sku));
            // A purchase that is owned but not consumed is confirmed under the new order id
            // through the omit-order path, instead of buying again.
            if (inventory != null && inventory.hasPurchase(sku)) {
                Log.d("GooglePlayPay queryInventor hasPurchase");
                try {
                    JSONObject jsonObject = new JSONObject();
                    Gson gson = new Gson();
                    Map<String, Object> temp = new HashMap<>();
                    temp.put("order_id", bundle.getString("order_id"));
                    temp.put("amount", bundle.getInt("amount"));
                    temp.put("jh_app_id", SdkInfo.newInstance(mContext).getAppId());
                    jsonObject.put("order_data", gson.toJson(temp));
                    // channel_data uses the same Gson form that confirmOrder sends;
                    // confirmOmitOrder reads only order_data and channel_data, not platform.
                    jsonObject.put("channel_data", gson.toJson(inventory.getPurchase(sku)));
                    jsonObject.put("platform", getPlatformCode());
                    confirmOmitOrder(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
        } catch (IabException e) {
            e.printStackTrace();
            Log.e("GooglePlayPay queryInventor error, " + e.getResult());
        }
        // mContext must be an Activity here, or the cast throws.
        buyIntent((Activity) mContext, bundle);
    }

    public void buyIntent(Activity activity, final Bundle bundle) {
        String sku = bundle.getString("google_product_id");
        String orderId = bundle.getString("order_id");
        // The developer payload is the order id's bytes in Base64.
        String payload = Base64.encode(orderId.getBytes());
        mHelper.launchPurchaseFlow(activity, sku, REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                Log.d("GooglePlayPay buyIntent onIabPurchaseFinished, result.isSuccess = " + result.isSuccess());
                Log.d("response = " + result.getMessage());
                if (result.isSuccess()) {
                    try {
                        // The purchase is turned into JSON through Gson and sent to the server as
                        // channel_data.
                        JSONObject jsonObject = new JSONObject(new Gson().toJson(info));
                        confirmOrder(bundle, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    DialogHelper.hideProgressDialog();
                    String message;
                    int statusCode;
                    // A -1005 response is reported as a cancel (201) with the cancel message; any
                    // other failure is a 202.
                    if (result.getResponse() == -1005) {
                        message = mContext.getString(R.string.velvonex_pay_cancel);
                        statusCode = 201;
                    } else {
                        message = mContext.getString(R.string.velvonex_pay_fail);
                        statusCode = 202;
                    }
                    PayResult payResult = new PayResult(new JSONObject(), result.getMessage());
                    CountdownListener listener = new MyCountdownListener(statusCode, payResult);
                    DialogHelper.showPayResultDialog(mContext, statusCode, message, listener);
                }
            }
        }, payload);
    }

    private void consumeInventor(final Purchase purchase) {
        mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                Log.d("GooglePlayPay consumeInventor onConsumeFinished, result = " + result.isSuccess());
                DialogHelper.hideProgressDialog();
                if (result.isSuccess()) {
                    // Clears the stored order whether this was a replay or a new purchase.
                    if (mPayAction.hasOmitOrder(getPlatformCode())) {
                        mPayAction.clearOmitOrder(getPlatformCode());
                    }
                    CountdownListener listener = new MyCountdownListener(200, new PayResult(new JSONObject(), ""));
                    DialogHelper.showPayResultDialog(mContext, 200, "", listener);
                    // Observers are notified with mPayParams, which is set on both the new-order
                    // path and the replay path.
                    mPayAction.notifyObserverPaySuccess(mPayParams);
                    dispose();
                } else {
                    // Consumption failed after the server confirmed, so the confirmed order is
                    // stored for a retry, in the shape confirmOmitOrder reads.
                    Map<String, String> order = new HashMap<>();
                    order.put("order_data", mConfirmBundle.getString("order_data"));
                    order.put("channel_data", mConfirmBundle.getString("channel_data"));
                    mPayAction.saveOmitOrder(getPlatformCode(), new Gson().toJson(order));
                    CountdownListener listener1 = new MyCountdownListener(202, new PayResult(new JSONObject(), result.getMessage()));
                    DialogHelper.showPayResultDialog(mContext, 202, result.getMessage(), listener1);
                }
            }
        });
    }

    private void dispose() {
        // The null check makes repeated calls do nothing, since a successful consume calls this
        // and then the dialog listener calls it again.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    /**
     * Carries the status and result to report when a result dialog's countdown ends.
     */
    private class MyCountdownListener implements DialogHelper.CountdownListener {

        private PayResult payResult;
        private int statusCode;

        public MyCountdownListener(int statusCode, PayResult payResult) {
            this.statusCode = statusCode;
            this.payResult = payResult;
        }

        @Override
        public void onFinished() {
            // The payment is over, whatever its result: its billing connection is released.
            dispose();
            // The game callback runs before the UI handler is told.
            gameApiCallback.onFinished(statusCode, payResult);
            if (null != handler) {
                Message message = new Message();
                message.arg1 = statusCode;
                handler.sendMessage(message);
            }
        }
    }
}

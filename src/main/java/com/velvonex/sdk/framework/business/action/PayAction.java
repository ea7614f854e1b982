/*
 * Runs the in-game payment flow. invokePayUI shows a blocking progress dialog and asks the server
 * for the default pay type, then either opens PayActivity for a result or picks a native channel
 * through PayFactory and pays at once. The IPay chosen by initIPay is held in the iPay field and
 * shared by startPay and the activity-result methods, so initIPay must run before startPay. Order
 * bundles are built and signed by generateOrderBundle, and omit orders are kept through
 * PayManager. Pay events reach observers through ObserverManager, and setGameContext must come
 * first because the dialog, HTTP calls and stores all read mGameContext.
 */
package com.velvonex.sdk.framework.business.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.framework.business.http.VelvonexHttpHelper;
import com.velvonex.sdk.framework.business.login.AccountManager;
import com.velvonex.sdk.facebooksocial.event.EventMessage;
import com.velvonex.sdk.framework.business.observer.ObserverManager;
import com.velvonex.sdk.framework.business.pay.PayFactory;
import com.velvonex.sdk.framework.business.pay.PayManager;
import com.velvonex.sdk.framework.configuration.PayConfiguration;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.iapi.pay.IPay;
import com.velvonex.sdk.iapi.pay.IPayAction;
import com.velvonex.sdk.ui.pay.PayActivity;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.TimeUtil;
import com.velvonex.sdk.utils.UIUtil;
import com.velvonex.sdk.utils.UrlParmasUtil;

import java.util.HashMap;

public class PayAction implements IPayAction {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static PayAction instance;
    /**
     * Request code used to start PayActivity, and the code isHandleActivityResult claims while no
     * channel has been chosen.
     */
    public static final int PAY_REQUEST_CODE = 1001;
    /**
     * Callback from the most recent invokePayUI call, kept so getGamePayCallback can hand it back
     * to code that finishes the payment later.
     */
    private ApiCallBack<PayResult> gamePayCallback;

    private Context mGameContext;
    /**
     * Pay channel set by initIPay and null until then, which is why the activity-result methods
     * check it first.
     */
    private IPay iPay;

    public static IPayAction getInstance() {
        if (instance == null) {
            instance = new PayAction();
        }
        return instance;
    }

    @Override
    public void setGameContext(Context gameContext) {
        // PayConfiguration.init runs once, with the first context. Later calls only replace the
        // context, so a recreated game Activity is the one the pay screens start from.
        if (mGameContext == null) {
            PayConfiguration.getInstance().init(gameContext);
        }
        mGameContext = gameContext;
    }

    @Override
    public Context getGameContext() {
        return mGameContext;
    }

    @Override
    public int getActionRequestCode() {
        return PAY_REQUEST_CODE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only when the current channel claims the request code, so with no
        // channel chosen they stop here.
        if (iPay != null && iPay.isHandleActivityResult(requestCode)) {
            iPay.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isHandleActivityResult(int requestCode) {
        // Before initIPay only PAY_REQUEST_CODE is claimed; once a channel is set, that channel
        // alone decides, even for PAY_REQUEST_CODE.
        return iPay != null ? iPay.isHandleActivityResult(requestCode) : requestCode == PAY_REQUEST_CODE;
    }


    @Override
    public void invokePayUI(Bundle bundle, ApiCallBack<PayResult> callBack) {
        // Stored before the server call, so getGamePayCallback already returns it while the
        // request is in flight.
        gamePayCallback = callBack;

        // The dialog cannot be cancelled by the user and blocks the game until onFinished
        // dismisses it.
        final ProgressDialog dialog = new ProgressDialog(mGameContext);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage("loading...");
        dialog.show();

        VelvonexHttpHelper.getDefaultPayType(mGameContext, new ApiCallBack<PayResult>() {
            @Override
            public void onFinished(int code, PayResult result) {
                // Dismissed before branching, so none of the three outcomes leaves the dialog on
                // screen.
                dialog.dismiss();

                // 211: let the user choose a channel, 210: pay directly with the default channel
                if (code == Constants.StatusCode.START_WEB_PAY) {
                    Intent intent = new Intent();
                    intent.setClass(mGameContext, PayActivity.class);
                    // The game's bundle goes to PayActivity unchanged under action_params;
                    // mGameContext must be an Activity for the casts that follow, and
                    // overridePendingTransition(0, 0) turns off the screen transition.
                    intent.putExtra("action_params", bundle);
                    ((Activity) mGameContext).startActivityForResult(intent, PAY_REQUEST_CODE);
                    ((Activity) mGameContext).overridePendingTransition(0, 0);
                } else if (code == Constants.StatusCode.START_NATIVE_PAY) {
                    // The factory decides which channel -999 yields. The code it reports is
                    // written into bundle so the order carries the channel actually used.
                    int plat = initIPay(-999, null);

                    bundle.putInt("platform", plat);
                    // Pays with the game's own callback and the channel just stored in iPay,
                    // without opening PayActivity.
                    startPay(mGameContext, bundle, callBack);
                } else {
                    // Any other code only shows the server message as a toast; the game's callback
                    // is not called on this path.
                    UIUtil.showShortToast(mGameContext, result.getMessage());
                }
            }
        });
    }


    @Override
    public void getOrderInfo(Bundle bundle, ApiCallBack<PayResult> callBack) {
        VelvonexHttpHelper.getOrderInfo(mGameContext, bundle, callBack);
    }


    @Override
    public int initIPay(int platform, Handler handler) {
        // Replaces any earlier channel, and the handler is passed on as given, which is null on
        // the native path of invokePayUI.
        iPay = PayFactory.getIpayInstance(platform);
        iPay.setUIHandler(handler);
        return iPay.getPlatformCode();
    }


    @Override
    public void startPay(Context context, Bundle bundle, ApiCallBack<PayResult> callBack) {
        // Uses whichever channel the last initIPay call stored.
        iPay.pay(context, bundle, callBack);
    }


    @Override
    public boolean hasOmitOrder(int platform) {
        // Only a stored value equal to the empty string counts as no omit order.
        boolean isNotEmpty = !"".equals(PayManager.newInstance(mGameContext).getStoredOmitOrder(platform));
        Log.d("PayAction hasOmitOrder = " + isNotEmpty);
        return isNotEmpty;
    }

    @Override
    public String getOmitOrder(int platform) {
        return PayManager.newInstance(mGameContext).getStoredOmitOrder(platform);
    }

    @Override
    public void clearOmitOrder(int platform) {
        PayManager.newInstance(mGameContext).clearStoredOmitOrder(platform);
    }

    @Override
    public void saveOmitOrder(int platform, String result) {
        PayManager.newInstance(mGameContext).saveOmitOrder(platform, result);
    }


    @Override
    public void confirmOrderInfo(Bundle bundle, ApiCallBack<PayResult> callBack) {
        VelvonexHttpHelper.confirmOrderInfo(mGameContext, bundle, callBack);
    }


    @Override
    public ApiCallBack<PayResult> getGamePayCallback() {
        return gamePayCallback;
    }


    @Override
    public Bundle generateOrderBundle(Bundle bundle, int platform) {
        // Game fields are copied into a map that becomes the JSON order_data; a missing string key
        // goes in as null and a missing int key as 0.
        HashMap<String, Object> orderMap = new HashMap<>();

        // The access token is the current user's session id, so a user must be available from
        // AccountManager.
        orderMap.put("access_token", AccountManager.newInstance(mGameContext).getUser().getSessionId());
        orderMap.put("role_id", bundle.getString("role_id"));
        orderMap.put("role_name", bundle.getString("role_name"));
        orderMap.put("product_describe", bundle.getString("product_describe"));
        orderMap.put("product_id", bundle.getString("product_id"));
        orderMap.put("product_name", bundle.getString("product_name"));
        orderMap.put("cp_trade_no", bundle.getString("cp_trade_no"));
        orderMap.put("notify_url", bundle.getString("notify_url"));
        orderMap.put("server_id", bundle.getString("server_id"));
        orderMap.put("exchange_rate", bundle.getInt("exchange_rate"));
        orderMap.put("amount", bundle.getInt("amount"));
        orderMap.put("currency_code", bundle.getString("currency_code"));


        Bundle orderBundle = new Bundle();
        orderBundle.putString("order_data", new Gson().toJson(orderMap));
        orderBundle.putString("jh_app_id", SdkInfo.newInstance(mGameContext).getAppId());
        orderBundle.putInt("platform", platform);
        // Unix time is stored as a string, e.g. a long value is turned into its decimal text.
        orderBundle.putString("time", "" + TimeUtil.unixTime());
        // Put after the other four entries, so the bundle handed to getOrderSign already holds
        // order_data, jh_app_id, platform and time.
        orderBundle.putString("sign", UrlParmasUtil.getOrderSign(mGameContext, orderBundle));
        return orderBundle;
    }


    @Override
    public void getPayChannelProductId(Context context, Bundle bundle, ApiCallBack<PayResult> callBack) {
        VelvonexHttpHelper.getPayChannelProductId(context, bundle, callBack);
    }


    @Override
    public void notifyObserverGetOrderSuccess(Bundle bundle) {
        EventMessage message = new EventMessage();
        // Observers receive the order bundle itself as obj under ON_CHARGE_REQUEST.
        message.what = Constants.EventCode.ON_CHARGE_REQUEST;
        message.obj = bundle;
        ObserverManager.getInstance().notifyObservers(message);
    }


    @Override
    public void notifyObserverPaySuccess(Bundle bundle) {
        // Unlike the order event, observers get a map holding the game context plus selected order
        // fields, not the bundle.
        HashMap<String, Object> orderInfo = new HashMap<>();

        orderInfo.put("context", mGameContext);
        orderInfo.put("amount", bundle.getInt("amount"));
        orderInfo.put("product_name", bundle.getString("product_name"));
        orderInfo.put("product_id", bundle.getString("product_id"));
        orderInfo.put("currency_code", bundle.getString("currency_code"));
        orderInfo.put("order_id", bundle.getString("order_id"));
        orderInfo.put("exchange_rate", bundle.getInt("exchange_rate"));

        EventMessage message = new EventMessage();
        message.what = Constants.EventCode.ON_PAY_SUCCESS;
        message.obj = orderInfo;
        ObserverManager.getInstance().notifyObservers(message);
    }

}

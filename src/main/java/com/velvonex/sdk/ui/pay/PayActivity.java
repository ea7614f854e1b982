/*
 * Shows a payment web page in a WebView and links it to the native pay action. onCreate builds the
 * WebViewBase and reads the pay Bundle from the launching Intent. It then loads a page URL whose
 * query string carries the role rank, amount, product, user, currency, SDK details and language.
 * The page calls back through WebViewCallInterface: getOrderParams returns order JSON, and pay
 * hands the chosen platform to IPayAction. notifyGetOrderSuccess and notifyPayResult write the
 * order id into the shared mPayParams Bundle before notifying observers. Results reach the game
 * through getGamePayCallback, and the activity finishes after a shown result, a quit, or any
 * message sent to finishHandler.
 */
package com.velvonex.sdk.ui.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.google.gson.Gson;
import com.velvonex.sdk.R;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.common.UserInfo;
import com.velvonex.sdk.framework.business.action.PayAction;
import com.velvonex.sdk.framework.business.login.AccountManager;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.iapi.common.IPageLoader;
import com.velvonex.sdk.iapi.common.WebViewCallInterface;
import com.velvonex.sdk.iapi.pay.IPayAction;
import com.velvonex.sdk.ui.base.BaseActivity;
import com.velvonex.sdk.ui.widget.WebViewBase;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity implements WebViewCallInterface, IPageLoader {
    private Context mContext;
    private IPayAction mPayAction;
    /**
     * Bundle taken from the launching Intent; it is modified in place as the flow goes on. pay
     * adds PLATFORM, and the order callbacks add ORDER_ID, before the Bundle is handed back to the
     * pay action.
     */
    private Bundle mPayParams;
    /**
     * Read once in initVariable; initView calls getUserName on it, so it must be non-null when
     * this screen opens.
     */
    private UserInfo mUserInfo;
    private WebViewBase mWebViewBase;
    /**
     * Time in milliseconds of the last accepted pay call. Its start value of 0 lets the first call
     * pass the 5000 ms check, because currentTimeMillis is far larger than 5000.
     */
    private long clickLockTime = 0;
    /**
     * Handed to the pay action through initIPay so the pay code can close this screen; any message
     * it receives finishes the activity.
     */
    private MHandler finishHandler = new MHandler(this);

    /**
     * Static nested class that holds the activity only through a WeakReference, so queued messages
     * don't keep a destroyed activity reachable. The content of the message is ignored.
     */
    private static class MHandler extends Handler {
        WeakReference<PayActivity> payActivityWeakReference;

        public MHandler(PayActivity payActivity) {
            payActivityWeakReference = new WeakReference<>(payActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            PayActivity payActivity = payActivityWeakReference.get();
            // The reference is cleared once the activity has been collected; the message is then
            // dropped.
            if (payActivity != null) {
                payActivity.finish();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mWebViewBase = new WebViewBase(this);
        // The WebView callbacks are wired before initView calls loadUrl, so the first page start
        // and finish already reach onPageStarted and onPageFinished.
        mWebViewBase.setWebViewCallInterface(this);
        mWebViewBase.setIPageLoader(this);
        setContentView(mWebViewBase);
        // Must run before initView, which reads mPayParams and mUserInfo.
        initVariable();
        initListener();
        initView();
    }

    @Override
    public void initVariable() {
        mContext = this;
        mPayParams = getIntent().getBundleExtra(Constants.ParamsKey.ACTION_PARAMS);
        mPayAction = PayAction.getInstance();
        mUserInfo = AccountManager.newInstance(mContext).getUserInfo();
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initView() {
        // Bundle.getInt returns 0 for an absent key, so a missing rank or amount is sent as 0.
        int role_rank = mPayParams.getInt(Constants.ParamsKey.ROLE_RANK);
        int amount = mPayParams.getInt(Constants.ParamsKey.AMOUNT);
        // Text values are URL-encoded, so a space, '&' or '=' in them stays inside its parameter.
        String productName = Uri.encode(mPayParams.getString(Constants.ParamsKey.PRODUCT_NAME));
        String userName = Uri.encode(mUserInfo.getUserName());
        String currencyCode = Uri.encode(mPayParams.getString(Constants.ParamsKey.CURRENCY_CODE));
        String url = null;

        // The two branches differ only in the base address, which DEBUG selects. Example: rank 10
        // and amount 99 give a URL that starts with "?role_rank=10&amount=99&product_name=",
        // followed by the other pairs in this order.
        if (Constants.DEBUG) {
            url = Constants.Url.PAY_INDEX_DEBUG + "?" + Constants.ParamsKey.ROLE_RANK + "=" + role_rank + "&" +
                    Constants.ParamsKey.AMOUNT + "=" + amount + "&" +
                    Constants.ParamsKey.PRODUCT_NAME + "=" + productName + "&" +
                    Constants.ParamsKey.USER_NAME + "=" + userName + "&" +
                    Constants.ParamsKey.CURRENCY_CODE + "=" + currencyCode + "&" +
                    Constants.ParamsKey.JH_STORE_NAME + "=" + SdkInfo.newInstance(this).getVelvonexStoreName() + "&" +
                    Constants.ParamsKey.JH_APP_ID + "=" + SdkInfo.newInstance(this).getAppId() + "&" +
                    Constants.ParamsKey.JH_SDK_VERSION + "=" + SdkInfo.newInstance(this).getSdkVersion() + "&" +
                    Constants.ParamsKey.LANGUAGE + "=" + StringUtil.getLocalLanguage();
        } else {
            url = Constants.Url.PAY_INDEX + "?" + Constants.ParamsKey.ROLE_RANK + "=" + role_rank + "&" +
                    Constants.ParamsKey.AMOUNT + "=" + amount + "&" +
                    Constants.ParamsKey.PRODUCT_NAME + "=" + productName + "&" +
                    Constants.ParamsKey.USER_NAME + "=" + userName + "&" +
                    Constants.ParamsKey.CURRENCY_CODE + "=" + currencyCode + "&" +
                    Constants.ParamsKey.JH_STORE_NAME + "=" + SdkInfo.newInstance(this).getVelvonexStoreName() + "&" +
                    Constants.ParamsKey.JH_APP_ID + "=" + SdkInfo.newInstance(this).getAppId() + "&" +
                    Constants.ParamsKey.JH_SDK_VERSION + "=" + SdkInfo.newInstance(this).getSdkVersion() + "&" +
                    Constants.ParamsKey.LANGUAGE + "=" + StringUtil.getLocalLanguage();
        }
        Log.d("PayActivity base url = " + url);
        mWebViewBase.loadUrl(url);

    }

    @Override
    public void pay(final int platform, String params) {
        Log.d("clickLockTime = " + clickLockTime);
        Log.d("PayActivity pay " + (System.currentTimeMillis() - clickLockTime));
        // Debounce against repeated page calls. If the last accepted call was at t=1000, a call at
        // t=4000 gives 3000 < 5000 and is ignored. A call at t=6000 passes and resets the lock.
        // The check runs on the calling thread, and the pay work runs later on the UI thread.
        if (System.currentTimeMillis() - clickLockTime < 5000) {
            Log.d("twice click last than 5 second");
            return;
        }
        clickLockTime = System.currentTimeMillis();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The platform that initIPay returns, not the requested one, is stored as
                // PLATFORM, and this happens before startPay reads the Bundle.
                int realPlat = mPayAction.initIPay(platform, finishHandler);
                mPayParams.putInt(Constants.ParamsKey.PLATFORM, realPlat);
                mPayAction.startPay(mContext, mPayParams, mPayAction.getGamePayCallback());
            }
        });
    }


    @Override
    public void backToGame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPayQuitDialog();
            }
        });
    }

    /**
     * 显示支付退出对话框
     */
    private void showPayQuitDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.velvonex_dialog_pay_quit_style);
        View view = LayoutInflater.from(mContext).inflate(R.layout.velvonex_dialog_pay_quit, null);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Cancelable, so the back key closes the dialog the same way Continue does, with no
        // callback.
        dialog.setCancelable(true);
        Button btnContinue = view.findViewById(R.id.velvonex_confirm);
        Button btnQuit = view.findViewById(R.id.velvonex_cancel);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quit reports PAY_CANCEL with an empty JSON object and an empty message. The
                // dialog is dismissed before the activity finishes.
                mPayAction.getGamePayCallback().onFinished(Constants.StatusCode.PAY_CANCEL, new PayResult(new JSONObject(), ""));
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * 供网页js调用，返回下单所需参数的JSON
     */
    @Override
    public String getOrderParams(int platform) {
        Log.d("getOrderParams,call from js,the platform is " + platform);
        Bundle bundle = mPayAction.generateOrderBundle(mPayParams, platform);

        HashMap<String, Object> orderParams = new HashMap<>();
        orderParams.put(Constants.ParamsKey.ORDER_DATA, bundle.getString(Constants.ParamsKey.ORDER_DATA));
        orderParams.put(Constants.ParamsKey.EXTRA_DATA, DeviceInfo.getInstance(this).getDeviceInfo());
        orderParams.put(Constants.ParamsKey.JH_APP_ID, bundle.getString(Constants.ParamsKey.JH_APP_ID));
        orderParams.put(Constants.ParamsKey.LANGUAGE, StringUtil.getLocalLanguage());

        Log.e(new Gson().toJson(orderParams));
        return new Gson().toJson(orderParams);
    }


    @Override
    public void notifyGetOrderSuccess(final String orderId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("notifyGetOrderSuccess,call from js,the orderId is " + orderId);
                mPayParams.putString(Constants.ParamsKey.ORDER_ID, orderId);
                mPayAction.notifyObserverGetOrderSuccess(mPayParams);
            }
        });
    }

    @Override
    public void notifyPayResult(final String params) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("notifyPayResult, call from js, the params is " + params);
                try {
                    // params must be JSON with an int status_code and a string msg, and status 1
                    // also needs order_id. A missing key or unparsable text throws JSONException,
                    // which is only printed: no dialog appears, no callback runs and the screen
                    // stays open.
                    final JSONObject jsonObject = new JSONObject(params);
                    int code = jsonObject.getInt(Constants.ParamsKey.STATUS_CODE);
                    final String msg = jsonObject.getString("msg");
                    final int statusCode;
                    // Only code 1 counts as success; it stores the order id and notifies success
                    // observers. Every other code maps to PAY_FAIL and notifies no observer.
                    if (code == 1) {
                        mPayParams.putString(Constants.ParamsKey.ORDER_ID, jsonObject.getString(Constants.ParamsKey.ORDER_ID));
                        mPayAction.notifyObserverPaySuccess(mPayParams);
                        statusCode = Constants.StatusCode.PAY_SUCCESS;
                    } else {
                        statusCode = Constants.StatusCode.PAY_FAIL;
                    }

                    // The game callback and finish run only when the dialog's countdown ends, not
                    // here. statusCode and msg are final so the listener can capture them.
                    DialogHelper.showPayResultDialog(mContext, statusCode, jsonObject.getString("msg"), new DialogHelper.CountdownListener() {
                        @Override
                        public void onFinished() {
                            mPayAction.getGamePayCallback().onFinished(statusCode, new PayResult(new JSONObject(), msg));
                            finish();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showDialogFromWeb(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMyDialog(message);
            }
        });
    }

    @Override
    public void hideDialogFromWeb() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideMyDialog();
            }
        });
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Together with onPageStarted, this shows a loading indicator for each page load in the
        // WebView.
        hideMyDialog();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        showMyDialog(R.string.velvonex_load_web_process);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(getClass().getSimpleName() + " handle activity result, resultCode = " + resultCode);
        // Only request codes that the pay action claims are forwarded; any other result is dropped
        // here.
        if (mPayAction.isHandleActivityResult(requestCode)) {
            Log.d(getClass().getSimpleName() + " payAction " + mPayAction + " handle activity result");
            mPayAction.onActivityResult(requestCode, resultCode, data);
        }
    }
}

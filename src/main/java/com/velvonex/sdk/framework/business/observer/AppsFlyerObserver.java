/*
 * Reports SDK events to AppsFlyer. update is the single entry point and dispatches on the message
 * code. A create message sets a device-based customer ID and starts tracking, a login message
 * sends "af_login", and a pay-success message sends "af_purchase" built from the payment map. Each
 * handler casts the message payload to the type it expects: a Context for create and login, and a
 * HashMap holding a "context" entry for payment. Any other code is ignored.
 */
package com.velvonex.sdk.framework.business.observer;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.facebooksocial.event.EventMessage;
import com.velvonex.sdk.facebooksocial.event.IObservable;
import com.velvonex.sdk.facebooksocial.event.IObserver;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerObserver implements IObserver {

    @Override
    public void update(IObservable o, EventMessage eventMessage) {
        switch (eventMessage.what) {
            case Constants.EventCode.ON_CREATE:
                onCreate(eventMessage);
                break;
            case Constants.EventCode.ON_PAY_SUCCESS:
                onPaySuccess(eventMessage);
                break;
            case Constants.EventCode.ON_LOGIN_SUCCESS:
                onLoginSuccess(eventMessage);
                break;
        }
    }

    /**
     * 设置用户 ID 并启动 AppsFlyer 统计
     */
    private void onCreate(EventMessage eventMessage) {
        Log.d("AppsFlyerObserver invoke onCreate");
        Context context = (Context) eventMessage.obj;
        // The device UUID becomes the AppsFlyer customer user ID before tracking starts, so every
        // event is tied to this device.
        AppsFlyerLib.getInstance().setCustomerUserId(DeviceInfo.getInstance(context).getDeviceUUID());
        AppsFlyerLib.getInstance().startTracking((Application) context.getApplicationContext(), SdkInfo.newInstance(context).getAppsFlyerKey());
    }

    /**
     * 登陆成功
     */
    private void onLoginSuccess(EventMessage eventMessage) {
        Log.d("AppsFlyerObserver invoke onLoginSuccess");
        // A null value map sends the login event with no parameters.
        Map<String, Object> eventValue = null;
        AppsFlyerLib.getInstance().trackEvent(((Context) eventMessage.obj).getApplicationContext(), "af_login", eventValue);
    }

    /**
     * 跟踪内购事件
     */
    private void onPaySuccess(EventMessage eventMessage) {
        Log.d("AppsFlyerObserver invoke onPaySuccess");
        Map<String, Object> payInfo = (HashMap<String, Object>) eventMessage.obj;
        Map<String, Object> eventValue = new HashMap<>();
        Context context = (Context) payInfo.get("context");
        // amount is unboxed from an Integer holding hundredths and divided by 100.0, so 499 is
        // sent as 4.99; a missing or non-Integer amount throws.
        eventValue.put("af_revenue", (int) payInfo.get("amount") / 100.0);
        eventValue.put("af_content_type", payInfo.get("product_name"));
        eventValue.put("af_content_id", payInfo.get("product_id"));
        eventValue.put("af_currency", payInfo.get("currency_code"));
        AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), "af_purchase", eventValue);
    }

}

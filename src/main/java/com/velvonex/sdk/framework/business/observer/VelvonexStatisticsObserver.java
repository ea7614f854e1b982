/*
 * Maps each event code to a call on DatumInterface, turning the event's payload into an event name
 * and a map of values. Create initializes the statistics SDK with the analysis id that SdkInfo
 * gives for the payload Context, and pause and resume pass the Context straight through. The other
 * events send named events whose values come from the payload or, for login, from the stored
 * account.
 */
package com.velvonex.sdk.framework.business.observer;

import android.content.Context;
import android.os.Bundle;

import com.ijunhai.sdk.datum.DatumInterface;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.common.UserInfo;
import com.velvonex.sdk.facebooksocial.event.EventMessage;
import com.velvonex.sdk.facebooksocial.event.IObservable;
import com.velvonex.sdk.facebooksocial.event.IObserver;
import com.velvonex.sdk.framework.business.login.AccountManager;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards SDK events to the statistics SDK: the lifecycle (create starts it under the app's
 * analysis id), login, order, pay success, entering a server and role creation.
 */
public class VelvonexStatisticsObserver implements IObserver {

    @Override
    public void update(IObservable o, EventMessage eventMessage) {
        Log.d("VelvonexStatisticsObserver update, event " + eventMessage.what);
        switch (eventMessage.what) {
            case Constants.EventCode.ON_CREATE:
                Context context = (Context) eventMessage.obj;
                DatumInterface.init(context, SdkInfo.newInstance(context).getAnalysisId());
                break;
            case Constants.EventCode.ON_PAUSE:
                DatumInterface.onPause((Context) eventMessage.obj);
                break;
            case Constants.EventCode.ON_RESUME:
                DatumInterface.onResume((Context) eventMessage.obj);
                break;
            case Constants.EventCode.ON_LOGIN_SUCCESS:
                // The login has just been stored in AccountManager.
                UserInfo userInfo = AccountManager.newInstance((Context) eventMessage.obj).getUserInfo();
                // Only the user name and type go out; the rest of the account is not sent.
                Map<String, Object> login = new HashMap<>();
                login.put("user_name", userInfo.getUserName());
                login.put("user_type", userInfo.getUserType());
                DatumInterface.onEvent("login", login);
                break;
            case Constants.EventCode.ON_PAY_SUCCESS:
                // Removing from a copy leaves the caller's map as it was, so its "context" entry
                // stays for other readers such as FacebookEventObserver; the Context itself is not
                // data to send.
                Map<String, Object> pay = new HashMap<>((Map<String, Object>) eventMessage.obj);
                pay.remove("context");
                DatumInterface.onEvent("pay", pay);
                break;
            case Constants.EventCode.ON_CHARGE_REQUEST:
                DatumInterface.onEvent("order", pick((Bundle) eventMessage.obj,
                        "order_id", "product_id", "product_name", "amount", "currency_code"));
                break;
            case Constants.EventCode.ON_ENTER_SERVER:
                DatumInterface.onEvent("enter_server", pick((Bundle) eventMessage.obj,
                        "user_id", "server_id", "role_id", "role_name", "role_rank"));
                break;
            case Constants.EventCode.ON_ROLE_CREATE:
                // This event carries no payload.
                DatumInterface.onEvent("create_role", null);
                break;
        }
    }

    /**
     * Every listed key ends up in the map, and a key missing from the bundle gets a null value;
     * for example an order bundle without product_name yields product_name=null.
     */
    private static Map<String, Object> pick(Bundle bundle, String... keys) {
        Map<String, Object> data = new HashMap<>();
        for (String key : keys) {
            data.put(key, bundle.get(key));
        }
        return data;
    }
}

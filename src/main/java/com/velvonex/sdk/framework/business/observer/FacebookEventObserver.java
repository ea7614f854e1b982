/*
 * Turns each event message into a Facebook app event according to its code, casting the payload to
 * the type that code carries: a Context, a Bundle or a Map. The create event has to arrive first,
 * because it initializes the Facebook SDK and makes the shared logger that order and enter-server
 * events need. Login and pay success build a logger from the Context in their own payload instead.
 */
package com.velvonex.sdk.framework.business.observer;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.velvonex.sdk.facebooksocial.event.EventMessage;
import com.velvonex.sdk.facebooksocial.event.IObservable;
import com.velvonex.sdk.facebooksocial.event.IObserver;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

/**
 * Forwards SDK events to Facebook app events: create activates the app, login is logged as a
 * completed registration, an order as an initiated checkout, pay success as a purchase and
 * entering a server as the role's level. Other event codes are ignored.
 */
public class FacebookEventObserver implements IObserver {

    /**
     * Made on create; the order and enter-server payloads carry no context.
     */
    private AppEventsLogger mLogger;

    @Override
    public void update(IObservable o, EventMessage eventMessage) {
        // Codes with no case here, such as pause and resume, fall through the switch and are
        // ignored.
        switch (eventMessage.what) {
            case Constants.EventCode.ON_CREATE:
                onCreate((Context) eventMessage.obj);
                break;
            case Constants.EventCode.ON_PAY_SUCCESS:
                onPaySuccess((Map<String, Object>) eventMessage.obj);
                break;
            case Constants.EventCode.ON_LOGIN_SUCCESS:
                Log.d("FacebookEventObserver invoke onLoginSuccess");
                // A fresh logger from the payload Context is made for each login, so this works
                // even before mLogger exists.
                AppEventsLogger.newLogger((Context) eventMessage.obj).logEvent("fb_mobile_complete_registration", null);
                break;
            case Constants.EventCode.ON_CHARGE_REQUEST:
                onChargeRequest((Bundle) eventMessage.obj);
                break;
            case Constants.EventCode.ON_ENTER_SERVER:
                onEnterServer((Bundle) eventMessage.obj);
                break;
        }
    }

    private void onCreate(Context context) {
        Log.d("FacebookEventObserver invoke onCreate");
        // The SDK is initialized only once; later create events just activate the app again and
        // replace mLogger.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }
        // activateApp takes an Application, which the application Context of a running app is.
        AppEventsLogger.activateApp((Application) context.getApplicationContext());
        // Built on the application Context so the stored logger does not hold on to the Activity.
        mLogger = AppEventsLogger.newLogger(context.getApplicationContext());
    }

    /**
     * The map is PayAction's: "context", an Integer "amount" in hundredths, "currency_code",
     * "product_id" and "order_id".
     */
    private void onPaySuccess(Map<String, Object> payInfo) {
        Log.d("FacebookEventObserver invoke onPaySuccess");
        Bundle params = new Bundle();
        params.putString("fb_content_id", (String) payInfo.get("product_id"));
        params.putString("fb_order_id", (String) payInfo.get("order_id"));
        // BigDecimal.valueOf with scale 2 turns hundredths into units, so an amount of 1999
        // becomes 19.99; Currency.getInstance throws if the code is not a valid ISO 4217 currency
        // code.
        AppEventsLogger.newLogger((Context) payInfo.get("context")).logPurchase(
                BigDecimal.valueOf((int) payInfo.get("amount"), 2),
                Currency.getInstance((String) payInfo.get("currency_code")), params);
    }

    private void onChargeRequest(Bundle order) {
        Log.d("FacebookEventObserver invoke onChargeRequest");
        if (mLogger == null) {
            Log.w("FacebookEventObserver no create event yet, order not logged");
            return;
        }
        Bundle params = new Bundle();
        params.putString("fb_content_id", order.getString("product_id"));
        params.putString("fb_currency", order.getString("currency_code"));
        // Dividing by 100.0 gives the same units as a purchase, e.g. 1999 becomes 19.99; here the
        // currency travels only as a parameter.
        mLogger.logEvent("fb_mobile_initiated_checkout", order.getInt("amount") / 100.0, params);
    }

    private void onEnterServer(Bundle role) {
        Log.d("FacebookEventObserver invoke onEnterServer");
        if (mLogger == null) {
            Log.w("FacebookEventObserver no create event yet, level not logged");
            return;
        }
        Bundle params = new Bundle();
        // A bundle without role_rank puts a null fb_level.
        params.putString("fb_level", role.getString("role_rank"));
        mLogger.logEvent("fb_mobile_level_achieved", params);
    }
}

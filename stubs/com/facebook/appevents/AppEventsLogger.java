/* Stand-in for the Facebook SDK's AppEventsLogger: only the calls FacebookEventObserver makes.
   Nothing is sent anywhere; each call is logged and kept in memory, where a test can read it. */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    /** Package names of the apps activated. */
    public static final List<String> activatedApps = Collections.synchronizedList(new ArrayList<String>());
    /** One entry per logged event: {eventName, valueToSum (Double or null), parameters}; a purchase
     *  is {"fb_mobile_purchase", amount (BigDecimal), currency code, parameters}. */
    public static final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        activatedApps.add(application.getPackageName());
        Log.d(TAG, "activateApp " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        events.add(new Object[]{eventName, null, parameters});
        Log.d(TAG, "logEvent " + eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        events.add(new Object[]{eventName, valueToSum, parameters});
        Log.d(TAG, "logEvent " + eventName + " " + valueToSum + " " + parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        events.add(new Object[]{"fb_mobile_purchase", purchaseAmount, currency.getCurrencyCode(), parameters});
        Log.d(TAG, "logPurchase " + purchaseAmount + " " + currency + " " + parameters);
    }
}

/* Stand-in for the AppsFlyer SDK's AppsFlyerLib: only the calls AppsFlyerObserver makes. Nothing is
   sent anywhere; each call is logged and kept in memory, where a test can read it. */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public String customerUserId;
    public String devKey;
    /** One entry per trackEvent: {eventName, eventValues}. */
    public final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        Log.d(TAG, "setCustomerUserId " + id);
    }

    public void startTracking(Application application, String key) {
        devKey = key;
        Log.d(TAG, "startTracking " + application.getPackageName() + ", devKey " + key);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Object[]{eventName, eventValues});
        Log.d(TAG, "trackEvent " + eventName + " " + eventValues);
    }
}

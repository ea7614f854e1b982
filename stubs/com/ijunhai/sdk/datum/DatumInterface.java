/* Stand-in for the statistics SDK's DatumInterface: only the calls VelvonexStatisticsObserver
   makes. Nothing is sent anywhere; each call is logged and kept in memory, where a test can read it. */
package com.ijunhai.sdk.datum;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatumInterface {

    private static final String TAG = "DatumInterface";

    public static String analysisId;
    /** One entry per call: {"init" | "onResume" | "onPause" | event name, data map or null}. */
    public static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());

    public static void init(Context context, String id) {
        analysisId = id;
        calls.add(new Object[]{"init", null});
        Log.d(TAG, "init, analysis id " + id);
    }

    public static void onResume(Context context) {
        record("onResume", null);
    }

    public static void onPause(Context context) {
        record("onPause", null);
    }

    public static void onEvent(String eventName, Map<String, Object> data) {
        record(eventName, data);
    }

    private static void record(String name, Map<String, Object> data) {
        calls.add(new Object[]{name, data});
        Log.d(TAG, name + (data == null ? "" : " " + data));
    }
}

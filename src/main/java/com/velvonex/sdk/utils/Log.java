package com.velvonex.sdk.utils;

/**
 * SDK logging: every message goes to logcat under one tag.
 */
public class Log {

    private static final String TAG = "VelvonexSDK";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void w(String msg) {
        android.util.Log.w(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}

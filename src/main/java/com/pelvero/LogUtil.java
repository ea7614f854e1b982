package com.pelvero;

/**
 * Logging for the user-system bridge.
 */
public class LogUtil {

    private static final String TAG = "UserSystem";

    public static void showLog(String msg) {
        android.util.Log.d(TAG, msg);
    }
}

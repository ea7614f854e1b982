/*
 * Sends debug messages to Android's log under the fixed FacebookSocial tag.
 */
package com.velvonex.sdk.facebooksocial.util;

public class Log {

    private static final String TAG = "FacebookSocial";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }


}

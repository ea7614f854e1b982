/*
 * Thin wrappers that build a Toast and show it at once, short or long, from text or from a string
 * resource id.
 */
package com.velvonex.sdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts; call on the main thread.
 */
public class UIUtil {

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, int stringId) {
        Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, int stringId) {
        Toast.makeText(context, stringId, Toast.LENGTH_LONG).show();
    }
}

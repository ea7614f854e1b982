/*
 * Keeps one stored unconfirmed-order string per payment platform through FileUtil. Save, read and
 * clear each build the same per-platform key from the platform code.
 */
package com.velvonex.sdk.framework.business.pay;

import android.content.Context;

import com.velvonex.sdk.utils.FileUtil;
import com.velvonex.sdk.utils.Log;

/**
 * Stores unconfirmed orders in the "velvonex_file" preferences with one key per platform, e.g.
 * "velvonex_omit_order_info_1" for platform 1.
 */
public class PayManager {

    private static final String OMIT_ORDER_INFO = "velvonex_omit_order_info";

    private static PayManager mInstance;
    /**
     * Static, and set only on the first newInstance call.
     */
    private static Context mContext;

    private PayManager() {

    }

    /**
     * The Context from the first call is kept for every later call; contexts passed later are
     * ignored.
     */
    public static PayManager newInstance(Context context) {
        if (mInstance == null) {
            mContext = context;
            mInstance = new PayManager();
        }
        return mInstance;
    }

    public void clearStoredOmitOrder(int payPlatform) {
        Log.d("clear stored startPay info, platform = " + payPlatform);
        // Only this platform's key is removed; orders for other platforms stay.
        FileUtil.removeValueFromSharedPreferences(mContext, OMIT_ORDER_INFO + "_" + payPlatform, "velvonex_file");
    }

    public String getStoredOmitOrder(int payPlatform) {
        return FileUtil.getStringFromSharedPreferences(mContext, OMIT_ORDER_INFO + "_" + payPlatform, "velvonex_file");
    }

    public void saveOmitOrder(int payPlatform, String orderJson) {
        Log.d("save omitOrder to sharedPreferences : " + orderJson);
        FileUtil.saveToSharedPreferences(mContext, OMIT_ORDER_INFO + "_" + payPlatform, orderJson, "velvonex_file");
    }

}

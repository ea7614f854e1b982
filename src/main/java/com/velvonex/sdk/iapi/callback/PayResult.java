/*
 * Pairs the payment details, as a JSON object, with a message for pay callbacks; toString prints
 * both in full.
 */
package com.velvonex.sdk.iapi.callback;

import org.json.JSONObject;

public class PayResult {

    private JSONObject payInfo;
    private String message;

    public PayResult(JSONObject payInfo, String message) {
        this.payInfo = payInfo;
        this.message = message;
    }

    public JSONObject getPayInfo() {
        return payInfo;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "PayResult{payInfo=" + payInfo + ", message='" + message + "'}";
    }
}

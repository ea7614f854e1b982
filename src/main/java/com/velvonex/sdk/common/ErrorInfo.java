/*
 * Wraps an error message so it can be turned into the JSON object the game receives.
 */
package com.velvonex.sdk.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error message handed to the game as {"msg": message}.
 */
public class ErrorInfo {

    private String message;

    public ErrorInfo(String message) {
        this.message = message;
    }

    /**
     * A null message gives {} rather than a "msg" key with a null value, because put with a null
     * value removes the key.
     */
    public static JSONObject errorInfoToJsonObject(ErrorInfo errorInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", errorInfo.message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

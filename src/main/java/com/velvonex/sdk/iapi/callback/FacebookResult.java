/*
 * Wraps Facebook data as a JSON object for a callback result; toString prints the whole object for
 * log lines.
 */
package com.velvonex.sdk.iapi.callback;

import org.json.JSONObject;

public class FacebookResult {

    private JSONObject facebookData;

    public FacebookResult(JSONObject facebookData) {
        this.facebookData = facebookData;
    }

    public JSONObject getFacebookData() {
        return facebookData;
    }

    @Override
    public String toString() {
        return "FacebookResult{facebookData=" + facebookData + "}";
    }
}

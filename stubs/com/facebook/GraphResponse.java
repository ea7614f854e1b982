/* Stand-in for the Facebook SDK's GraphResponse: the JSON body of a stand-in graph answer, or (getJSONObject null)
 * the graph error. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;
    private final JSONObject error;

    GraphResponse(JSONObject jsonObject, JSONObject error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + jsonObject + ", error: " + error + "}";
    }
}

/*
 * Parses one purchase's JSON into plain fields and keeps the raw JSON and signature beside them;
 * only the SKU and token are exposed. A malformed string throws JSONException from the
 * constructor, while missing keys just leave empty strings or zeros through the opt* reads.
 */
package com.velvonex.sdk.utils.google.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Google Play purchase, read from the service's INAPP_PURCHASE_DATA JSON and its signature.
 * Plain fields, so Gson turns it to and from JSON.
 */
public class Purchase {

    private String itemType;
    private String orderId;
    private String packageName;
    private String sku;
    private long purchaseTime;
    private int purchaseState;
    private String developerPayload;
    private String token;
    private String originalJson;
    private String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        this.orderId = json.optString("orderId");
        this.packageName = json.optString("packageName");
        // The SKU comes from the "productId" key, and it is the key Inventory files the purchase
        // under.
        this.sku = json.optString("productId");
        this.purchaseTime = json.optLong("purchaseTime");
        this.purchaseState = json.optInt("purchaseState");
        this.developerPayload = json.optString("developerPayload");
        // When "token" is absent, the value of "purchaseToken" is used instead; when both are
        // absent, the token is an empty string.
        this.token = json.optString("token", json.optString("purchaseToken"));
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}

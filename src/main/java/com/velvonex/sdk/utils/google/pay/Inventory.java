package com.velvonex.sdk.utils.google.pay;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns and has not consumed, by SKU, as IabHelper.queryInventory found them.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    Inventory() {
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}

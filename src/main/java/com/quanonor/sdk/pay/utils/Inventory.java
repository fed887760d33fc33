package com.quanonor.sdk.pay.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Owned in-app items, by sku, as read by IabHelper.queryInventoryAsync.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    /** The owned purchase of this sku, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        // Keyed by sku, so a second purchase of the same sku replaces the first.
        mPurchaseMap.put(p.getSku(), p);
    }
}

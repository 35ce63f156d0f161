/*
 * Maps each owned sku to its Purchase: a later purchase with the same sku replaces the earlier
 * one, and an sku not owned returns null.
 */
package com.norveza.jumpidol.util;

import java.util.HashMap;
import java.util.Map;

/** The owned in-app items, by sku. */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}

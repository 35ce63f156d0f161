package com.norveza.jumpidol.util;

import org.json.JSONException;
import org.json.JSONObject;

/** One in-app purchase as the store reports it: the item and the developer payload from its signed JSON data. */
public class Purchase {
    private final String sku;
    private final String developerPayload;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        // Malformed JSON throws JSONException; callers treat it as bad purchase data.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString gives "" for a missing key, never null; the signature argument is not kept.
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}

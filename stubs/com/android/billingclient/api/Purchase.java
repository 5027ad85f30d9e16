package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the Play Billing stand-in, which is not served here; see BillingClientImpl.
 */
public class Purchase {

    public static final int PURCHASED = 1;

    /** The purchase's JSON: productId, purchaseToken, purchaseState, acknowledged, purchaseTime, orderId. */
    public final JSONObject c;

    /**
     * Takes no signature, unlike the library's Purchase(json, signature).
     */
    public Purchase(String json) throws JSONException {
        c = new JSONObject(json);
    }

    public String getPurchaseToken() {
        return c.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return c.optInt("purchaseState", PURCHASED);
    }

    public boolean isAcknowledged() {
        return c.optBoolean("acknowledged", false);
    }
}

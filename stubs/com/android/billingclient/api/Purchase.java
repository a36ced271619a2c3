// Stand-in for Play Billing (no registry serves it): Purchase, read from Play's purchase JSON as the real class does.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1, PENDING = 2;
    }

    private final String json;
    private final JSONObject o;

    /**
     * The signature is ignored and not kept, where the Play Billing class stores it for
     * getSignature.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.json = jsonPurchaseInfo;
        this.o = new JSONObject(jsonPurchaseInfo);
    }

    static Purchase of(String json) {
        try {
            return new Purchase(json, "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOriginalJson() { return json; }
    public String getOrderId() { return o.optString("orderId", null); }

    /**
     * Only the "productIds" array is read; Play Billing also falls back to a single "productId"
     * field.
     */
    public List<String> getProducts() {
        ArrayList<String> ids = new ArrayList<>();
        JSONArray a = o.optJSONArray("productIds");
        if (a != null) for (int i = 0; i < a.length(); i++) ids.add(a.optString(i));
        return ids;
    }

    public long getPurchaseTime() { return o.optLong("purchaseTime"); }
    public String getPurchaseToken() { return o.optString("purchaseToken"); }
    public int getPurchaseState() { return o.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED; }
    public boolean isAcknowledged() { return o.optBoolean("acknowledged", true); }
}

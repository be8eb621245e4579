// Stand-in for Play Billing's Purchase: a purchase read from its JSON.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final JSONObject json;

    /** The signature is not checked here. */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        // The signature argument is dropped and nothing here returns it, unlike Play Billing's
        // Purchase, which keeps it for getSignature().
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.optString(i));
            }
        } else if (json.has("productId")) {
            products.add(json.optString("productId"));
        }
        return products;
    }

    public String getPurchaseToken() { return json.optString("purchaseToken"); }

    public String getOrderId() { return json.optString("orderId", null); }

    public long getPurchaseTime() { return json.optLong("purchaseTime"); }

    public AccountIdentifiers getAccountIdentifiers() {
        String profile = json.optString("obfuscatedProfileId", null);
        return profile == null ? null : new AccountIdentifiers(profile);
    }
}

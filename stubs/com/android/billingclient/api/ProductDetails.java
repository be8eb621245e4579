// Stand-in for Play Billing's ProductDetails, with its offer and pricing types, read from an entry
// of the stand-in's product list (products.json).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProductDetails {
    private final JSONObject json;
    private final String packageName;
    private List<SubscriptionOfferDetails> subscriptionOfferDetails;

    ProductDetails(JSONObject json, String packageName) {
        this.json = json;
        this.packageName = packageName;
        JSONArray offers = json.optJSONArray("offers");
        if (offers != null) {
            subscriptionOfferDetails = new ArrayList<>();
            for (int i = 0; i < offers.length(); i++) {
                subscriptionOfferDetails.add(new SubscriptionOfferDetails(getProductId(), offers.optJSONObject(i)));
            }
        }
    }

    public String getProductId() { return json.optString("productId"); }

    public String getProductType() { return json.optString("type"); }

    public String getTitle() { return json.optString("title"); }

    public String getName() { return json.optString("name"); }

    public String getDescription() { return json.optString("description"); }

    /** The library keeps the package name without a public getter; this is its own accessor. */
    public String zza() { return packageName; }

    /** Null for subscriptions. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        JSONObject price = json.optJSONObject("price");
        return price == null ? null : new OneTimePurchaseOfferDetails(price);
    }

    /** Null for one-time products. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() { return subscriptionOfferDetails; }

    public static final class OneTimePurchaseOfferDetails {
        private final JSONObject json;

        OneTimePurchaseOfferDetails(JSONObject json) { this.json = json; }

        public String getFormattedPrice() { return json.optString("formattedPrice"); }

        public long getPriceAmountMicros() { return json.optLong("priceAmountMicros"); }

        public String getPriceCurrencyCode() { return json.optString("priceCurrencyCode"); }
    }

    /** A base plan, or an offer on it when getOfferId is not null. */
    public static final class SubscriptionOfferDetails {
        private final String basePlanId;
        private final String offerId;
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String productId, JSONObject json) {
            basePlanId = json.optString("basePlanId");
            offerId = json.isNull("offerId") ? null : json.optString("offerId");
            // The token is made from the product id, base plan id and offer id (empty for a base
            // plan) joined by colons, where the library takes an opaque token from Play's
            // response.
            offerToken = productId + ":" + basePlanId + ":" + (offerId == null ? "" : offerId);
            pricingPhases = new PricingPhases(json.optJSONArray("phases"));
        }

        public String getBasePlanId() { return basePlanId; }

        public String getOfferId() { return offerId; }

        public String getOfferToken() { return offerToken; }

        public PricingPhases getPricingPhases() { return pricingPhases; }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> list = new ArrayList<>();

        PricingPhases(JSONArray phases) {
            for (int i = 0; phases != null && i < phases.length(); i++) {
                list.add(new PricingPhase(phases.optJSONObject(i)));
            }
        }

        public List<PricingPhase> getPricingPhaseList() { return list; }
    }

    /** Recurrence mode 1 renews without end, 2 runs a fixed number of cycles, 3 is one charge. */
    public static final class PricingPhase {
        private final JSONObject json;

        PricingPhase(JSONObject json) { this.json = json; }

        public String getFormattedPrice() { return json.optString("formattedPrice"); }

        public long getPriceAmountMicros() { return json.optLong("priceAmountMicros"); }

        public String getPriceCurrencyCode() { return json.optString("priceCurrencyCode"); }

        public int getRecurrenceMode() { return json.optInt("recurrenceMode"); }
    }
}

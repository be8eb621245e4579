package com.android.billingclient.api;

import org.json.JSONObject;

/**
 * Test code only: sets the billing stand-in to paid, so that a purchase flow ends with a purchase
 * of the product and offer it was launched for, or back to unpaid.
 */
public final class PaidBilling {

    public static void pay() {
        BillingClient.payment = (product, offerToken) -> new Purchase(new JSONObject()
                .put("orderId", "GPA.test-" + (BillingClient.owned.size() + 1))
                .put("productId", product.getProductId())
                .put("purchaseToken", "token:" + offerToken)
                .put("purchaseTime", System.currentTimeMillis()).toString(), "");
    }

    public static void unpaid() {
        BillingClient.payment = null;
        BillingClient.owned.clear();
        BillingClient.basePlans.clear();
    }
}

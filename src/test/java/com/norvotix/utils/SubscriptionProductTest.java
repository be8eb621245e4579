/*
 * Checks how SubscriptionProduct turns billing product details into plan offers, and how it judges
 * whether a subscription and its purchase are active. load() is shared with other test classes: it
 * sets a listener on the BillingManager singleton, queries the given ids and drains the main
 * looper so the callback has filled the list before it returns. The first test reads offers from
 * loaded products; the second builds SubscriptionProduct straight from JSON, once per purchase
 * state.
 */
package com.norvotix.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import app.billing.ProductDetails;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SubscriptionProductTest {

    /** Products as billing hands them to a paywall. */
    public static ArrayList<ProductDetails> load(Context context, String... ids) {
        // Stays empty if billing reports an error, since onError adds nothing.
        ArrayList<ProductDetails> loaded = new ArrayList<>();
        BillingManager billing = BillingManager.getInstance(context);
        billing.setProductsListener(new BillingManager.ProductsListener() {
            @Override
            public void onProductsLoaded(ArrayList<ProductDetails> products) { loaded.addAll(products); }

            @Override
            public void onError(String message) { }
        });
        billing.queryProducts(Arrays.asList(ids), 0);
        // The products callback is delivered through the main looper; without idling it the list
        // would still be empty when returned.
        shadowOf(getMainLooper()).idle();
        return loaded;
    }

    @Test
    public void offersAndPricesComeFromTheProductDetails() {
        ArrayList<ProductDetails> products = load(RuntimeEnvironment.getApplication(), "com.fel.one.subscription", "com.fel.premium.lifetime");
        // Index 0 relies on the results arriving in the order the ids were queried.
        SubscriptionProduct one = products.get(0).getSubscriptionProduct();

        // A discount takes the first phase's price and keeps the base phase as the default price.
        SubscriptionProduct.PlanOffer off50 = one.getOffer12mOff50();
        // Amounts are in micros: 19990000 is 19.99 against a base of 39.99, and (39.99 - 19.99) /
        // 39.99 comes to about 50, the percent checked below.
        assertEquals(19990000, off50.getPriceAmountMicros());
        assertEquals(39990000, off50.getDefaultPriceAmountMicros());
        assertEquals("$19.99", off50.getFormattedPrice());
        assertEquals(50, off50.getDiscountPercent());
        // A free trial shows the price paid after the trial.
        assertEquals(39990000, one.getOffer12mTrial7().getPriceAmountMicros());
        assertEquals(7, one.getOffer12mTrial7().getTrialDays());
        assertEquals(3, one.getOffer12mTrial3().getTrialDays());

        SubscriptionProduct.PlanOffer[] offers = {one.getOffer1m(), one.getOffer1mTrial7(), one.getOffer3m(), one.getOffer3mTrial7(), one.getOffer6m(),
                one.getOffer12m(), one.getOffer12mTrial3(), one.getOffer12mTrial7(), one.getOffer12mPermanent25(), one.getOffer12mPermanent25Trial7(),
                one.getOffer12mOff30(), one.getOffer12mOff50(), one.getOffer12mOff70()};
        // Parallel to offers: each getter must return the offer whose id sits at the same index.
        String[] ids = {"m1", "m1t7", "m3", "m3t7", "m6", "m12", "m12t3", "m12t7", "m12p25", "m12p25t7", "m12d30", "m12d50", "m12d70"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], offers[i].getOfferId());
        }
        // The six-month discount exists for the all-courses product alone.
        assertEquals("", one.getOffer6mOff50().getFormattedPrice());

        SubscriptionProduct.PlanOffer lifetime = products.get(1).getSubscriptionProduct().getOneTimeOffer();
        // The lifetime product is a one-time purchase, so its offer reports the in-app product
        // type rather than subs.
        assertEquals("$99.99", lifetime.getFormattedPrice());
        assertEquals("inapp", lifetime.getProductType());
    }

    @Test
    public void aSubscriptionIsActiveLongerThanItsPurchase() throws Exception {
        // End dates and resume times sit 1000 ms or more either side of the server time, so each
        // case falls clearly before or after now.
        long now = AppUtils.getServerTime();
        // {state, end date, resume time, isActive, isPurchaseActive}: canceled, on hold, paused.
        long[][] cases = {{2, now - 1000, 0, 0, 0}, {2, now + 1000, 0, 1, 1}, {4, now + 1000, 0, 1, 0},
                {5, now - 1000, now - 500, 1, 0}, {5, now - 1000, now + 86400000L, 1, 1}};
        // Reading the rows: a canceled plan whose end date has passed is inactive, an on-hold plan
        // is active without an active purchase, and a paused plan counts as a live purchase only
        // while its resume time is still ahead.
        for (long[] c : cases) {
            // The purchase detail names base plan p12m, the same base plan as the m12 offer it is
            // read through.
            JSONObject json = new JSONObject().put("productId", "com.fel.all.subscription")
                    .put("m12", new JSONObject().put("basePlan", "p12m").put("productType", "subs"))
                    .put("purchasedDetail", new JSONObject().put("base_plan", "p12m").put("state", c[0]).put("endDate", c[1]).put("autoResume", c[2]));
            // A new product per case, so nothing carries over between rows.
            SubscriptionProduct.PlanOffer offer = new SubscriptionProduct(json).getOffer12m();
            assertEquals(c[3] == 1, offer.isActive());
            assertEquals(c[4] == 1, offer.isPurchaseActive());
        }
    }
}

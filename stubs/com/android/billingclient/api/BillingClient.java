// Stand-in for Play Billing's BillingClient. It serves product details from the product list shipped
// beside it (products.json) and answers unpaid: nothing is owned and every purchase flow ends
// USER_CANCELED. Results arrive later on the main thread, as the library delivers them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Pays for a flow. Only test code sets it; while it is null, every flow is cancelled. */
    interface Payment {
        Purchase pay(ProductDetails product, String offerToken) throws Exception;
    }

    static Payment payment;
    /** Purchases made in this run, as the store would keep them. */
    static final List<Purchase> owned = new ArrayList<>();
    /** The base plan each of them was bought with ("" for a one-time product), by purchase token. */
    static final Map<String, String> basePlans = new HashMap<>();

    /**
     * What Play's server tells the app's server of a purchase token: the base plan it was bought
     * with ("" for a one-time product), or null for a token Play does not know.
     */
    public static String basePlanOf(String purchaseToken) {
        return basePlans.get(purchaseToken);
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) { return new Builder(context); }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) { this.context = context; }

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        public Builder enablePendingPurchases() { return this; }

        public BillingClient build() { return new BillingClient(context, listener); }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public boolean isReady() { return ready; }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        handler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> found = new ArrayList<>();
        BillingResult res = ready ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        if (ready) {
            for (QueryProductDetailsParams.Product p : params.productList) {
                ProductDetails details = find(p.productId);
                if (details != null && details.getProductType().equals(p.productType)) {
                    found.add(details);
                }
            }
        }
        handler.post(() -> detailsListener.onProductDetailsResponse(res, found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned) {
            ProductDetails details = find(purchase.getProducts().get(0));
            if (details != null && details.getProductType().equals(params.productType)) {
                found.add(purchase);
            }
        }
        BillingResult res = ready ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        handler.post(() -> purchasesListener.onQueryPurchasesResponse(res, ready ? found : new ArrayList<>()));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList.get(0);
        Purchase purchase = null;
        String message = "purchase cancelled";
        if (payment != null) {
            try {
                purchase = payment.pay(item.productDetails, item.offerToken);
            } catch (Exception e) {
                message = e.getMessage();
            }
        }
        List<Purchase> purchases = new ArrayList<>();
        if (purchase != null) {
            owned.add(purchase);
            basePlans.put(purchase.getPurchaseToken(), item.offerToken == null ? "" : item.offerToken.split(":")[1]);
            purchases.add(purchase);
        }
        BillingResult res = purchase != null ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.USER_CANCELED, message);
        handler.post(() -> listener.onPurchasesUpdated(res, purchases.isEmpty() ? null : purchases));
        return result(BillingResponseCode.OK, "");
    }

    /** The product list entry for an id, or null when the list has none. */
    private ProductDetails find(String productId) {
        try (InputStream in = BillingClient.class.getResourceAsStream("products.json");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONArray list = new JSONArray(scanner.next());
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getString("productId").equals(productId)) {
                    return new ProductDetails(list.getJSONObject(i), context.getPackageName());
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}

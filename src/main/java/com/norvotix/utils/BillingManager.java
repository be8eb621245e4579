package com.norvotix.utils;

import android.app.Activity;
import android.content.Context;

import app.billing.ProductDetails;
import app.billing.SubscriptionManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import db.OfferItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's one Play Billing client: connects, queries product details and the purchases Play
 * holds, runs purchase flows, and stores and uploads what is bought through SubscriptionManager.
 * Results reach the listener of each kind that was set last.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface PurchaseListener {
        void onPurchased(Purchase purchase);

        /** Response code 1 means the user cancelled. */
        void onPurchaseFailed(BillingResult result);
    }

    public interface ProductsListener {
        void onProductsLoaded(ArrayList<ProductDetails> products);

        void onError(String message);
    }

    public interface QueryListener {
        void onQueryError();

        void onQueryAllEnd();
    }

    /** A step of a query chain: the products loaded so far, or the result that stopped it. */
    public interface Step {
        void onLoaded(ArrayList<ProductDetails> products);

        void onError(BillingResult result);
    }

    public static BillingManager instance;

    public final Context context;
    public final BillingClient client;
    public PurchaseListener purchaseListener;
    public ProductsListener productsListener;
    public QueryListener queryListener;
    /** The onboarding step that billing was last told of. */
    public int onboardingStep;
    /** The offer of the purchase flow in progress; its purchase is stored under it. */
    public SubscriptionProduct.PlanOffer pendingOffer;
    /** Play's details of each product queried so far, which a purchase flow needs. */
    public final HashMap<String, com.android.billingclient.api.ProductDetails> details = new HashMap<>();

    public BillingManager(Context context) {
        this.context = context.getApplicationContext();
        client = BillingClient.newBuilder(this.context).setListener(this).enablePendingPurchases().build();
    }

    public static BillingManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new BillingManager(context);
        }
        return instance;
    }

    public void setPurchaseListener(PurchaseListener listener) { purchaseListener = listener; }

    public void setProductsListener(ProductsListener listener) { productsListener = listener; }

    public void setQueryListener(QueryListener listener) { queryListener = listener; }

    /**
     * Tells billing where the onboarding is. The paywall's pages read the stored products, so
     * they are loaded here ahead of them (stored, nothing uploaded).
     */
    public void setOnboardingStep(int step) {
        onboardingStep = step;
        queryPurchases(0);
    }

    public void setStepState(int step) { setOnboardingStep(step); }

    public void connect(Context context) {
        whenReady(null, () -> { });
    }

    /**
     * Runs the task once the client is connected, connecting first when needed. A failed
     * connection goes to the step's onError instead.
     */
    public final void whenReady(Step step, Runnable task) {
        if (client.isReady()) {
            task.run();
            return;
        }
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    task.run();
                } else if (step != null) {
                    step.onError(result);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void queryProduct(String productId) {
        queryProducts(Collections.singletonList(productId), 0);
    }

    /**
     * Loads the products' details (subscriptions are stored, merged with a purchase stored before)
     * and restores the purchases Play holds with the upload mode (0 never uploads), then hands the
     * products to the products listener.
     */
    public void queryProducts(List<String> productIds, int mode) {
        load(productIds, mode, new Step() {
            @Override
            public void onLoaded(ArrayList<ProductDetails> products) {
                if (productsListener != null) {
                    productsListener.onProductsLoaded(products);
                }
            }

            @Override
            public void onError(BillingResult result) {
                if (productsListener != null) {
                    productsListener.onError(result.getDebugMessage());
                }
            }
        });
    }

    /**
     * The same for the subscription and lifetime SKUs, ending at the query listener. Upload mode 1
     * sends only purchases the server has not got yet.
     */
    public void queryPurchases(int mode) {
        ArrayList<String> skus = new ArrayList<>(AppUtils.getSubscriptionSkus());
        skus.addAll(AppUtils.getMainSkus());
        skus.addAll(AppUtils.getCourseSkus());
        load(skus, mode, new Step() {
            @Override
            public void onLoaded(ArrayList<ProductDetails> products) {
                if (queryListener != null) {
                    queryListener.onQueryAllEnd();
                }
            }

            @Override
            public void onError(BillingResult result) {
                if (queryListener != null) {
                    queryListener.onQueryError();
                }
            }
        });
    }

    public void queryAllPurchases() {
        queryPurchases(1);
    }

    public final void load(List<String> productIds, int mode, Step step) {
        whenReady(step, () -> queryType(productIds, BillingClient.ProductType.SUBS, new ArrayList<>(), new Step() {
            @Override
            public void onLoaded(ArrayList<ProductDetails> products) {
                restore(BillingClient.ProductType.SUBS, mode, () -> restore(BillingClient.ProductType.INAPP, mode, () -> step.onLoaded(products)));
            }

            @Override
            public void onError(BillingResult result) {
                step.onError(result);
            }
        }));
    }

    /**
     * Asks for the details of the products of one type, subscriptions first and then one-time.
     * Subscriptions and lifetime products are stored, so that their plans and prices show.
     */
    private void queryType(List<String> productIds, String type, ArrayList<ProductDetails> found, Step step) {
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        for (String id : productIds) {
            list.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(type).build());
        }
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(list).build(), (result, productDetails) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                step.onError(result);
                return;
            }
            ArrayList<ProductDetails> products = new ArrayList<>(), stored = new ArrayList<>();
            for (com.android.billingclient.api.ProductDetails item : productDetails) {
                details.put(item.getProductId(), item);
                try {
                    products.add(new ProductDetails(item.getProductId(), new SubscriptionProduct(item), type.equals(BillingClient.ProductType.SUBS) ? 1 : 0, false));
                    if (type.equals(BillingClient.ProductType.SUBS) || AppUtils.isLifetimeProduct(item.getProductId())) {
                        stored.add(products.get(products.size() - 1));
                    }
                } catch (JSONException ignored) {
                }
            }
            found.addAll(products);
            SubscriptionManager.getInstance(context).saveProducts(stored);
            if (type.equals(BillingClient.ProductType.SUBS)) {
                queryType(productIds, BillingClient.ProductType.INAPP, found, step);
            } else {
                step.onLoaded(found);
            }
        });
    }

    private void restore(String type, int mode, Runnable then) {
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(), (result, purchases) -> {
            for (Purchase purchase : purchases) {
                storePurchase(purchase, null, type);
                SubscriptionManager.getInstance(context).uploadPurchase(purchase, mode);
            }
            then.run();
        });
    }

    public void launchPurchase(Activity activity, SubscriptionProduct product) {
        launchPurchase(activity, product.getOneTimeOffer());
    }

    public void purchase(Activity activity, SubscriptionProduct product) {
        launchPurchase(activity, product);
    }

    public void purchaseOffer(Activity activity, OfferUtils.Offer offer) {
        launchPurchase(activity, offer.plan);
    }

    /**
     * Starts Play's purchase flow for the offer, asking for its product's details first. The
     * outcome reaches the purchase listener.
     */
    public void launchPurchase(Activity activity, SubscriptionProduct.PlanOffer offer) {
        Step step = new Step() {
            @Override
            public void onLoaded(ArrayList<ProductDetails> products) {
                com.android.billingclient.api.ProductDetails item = details.get(offer.getProductId());
                if (item == null) {
                    onError(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                            .setDebugMessage(offer.getProductId()).build());
                    return;
                }
                pendingOffer = offer;
                BillingFlowParams.ProductDetailsParams.Builder params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(item);
                if (!offer.getOfferIdToken().isEmpty()) {
                    params.setOfferToken(offer.getOfferIdToken());
                }
                BillingResult result = client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(params.build())).build());
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    onError(result);
                }
            }

            @Override
            public void onError(BillingResult result) {
                if (purchaseListener != null) {
                    purchaseListener.onPurchaseFailed(result);
                }
            }
        };
        whenReady(step, () -> queryType(Collections.singletonList(offer.getProductId()), BillingClient.ProductType.SUBS, new ArrayList<>(), step));
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Pending until the server's status comes back (SubscriptionManager.syncPurchases).
                AppPreferences.setPurchaseEnd(context, true);
                storePurchase(purchase, pendingOffer, details.get(purchase.getProducts().get(0)).getProductType());
                SubscriptionManager.getInstance(context).uploadPurchase(purchase, 2);
                if (purchaseListener != null) {
                    purchaseListener.onPurchased(purchase);
                }
            }
        } else if (purchaseListener != null) {
            purchaseListener.onPurchaseFailed(result);
        }
        pendingOffer = null;
    }

    /**
     * Stores a purchase so that the local status grants it: a subscription under the base plan of
     * the offer it was bought with until the plan's months have passed (a restored one keeps what
     * was stored for it and waits for the server's status), a lifetime product for all courses or
     * (one-course SKUs) the current course, a course bought on its own for the current course.
     * Game packages are used up, not kept.
     */
    public final void storePurchase(Purchase purchase, SubscriptionProduct.PlanOffer offer, String type) {
        String productId = purchase.getProducts().get(0);
        AppPreferences.addUserPurchase(context, productId);
        AppPreferences.addUserPurchaseOrder(context, purchase.getOrderId());
        if (AppUtils.isNonUploadableSku(productId)) {
            return;
        }

        SubscriptionManager manager = SubscriptionManager.getInstance(context);
        int courseId = AppUtils.isSingleCourseSku(productId) || AppUtils.isSingleCourseSubscriptionSku(productId)
                ? AppUtils.getCurrentCourseId(context, true) : 0;
        try {
            JSONObject detail = new JSONObject().put("purchaseToken", purchase.getPurchaseToken()).put("state", 1).put("course_id", courseId);
            SubscriptionProduct product = details.containsKey(productId) ? new SubscriptionProduct(details.get(productId))
                    : new SubscriptionProduct(new JSONObject().put("productId", productId));
            if (type.equals(BillingClient.ProductType.SUBS)) {
                if (offer != null && offer.getProductId().equals(productId)) {
                    Calendar end = Calendar.getInstance();
                    end.setTimeInMillis(purchase.getPurchaseTime());
                    end.add(Calendar.MONTH, offer.getMonths());
                    detail.put("base_plan", offer.getBasePlan()).put("startDate", purchase.getPurchaseTime()).put("endDate", end.getTimeInMillis());
                }
                product.setPurchasedDetail(detail);
                manager.saveProducts(new ArrayList<>(Collections.singletonList(new ProductDetails(productId, product, 1, false))));
            } else if (AppUtils.isLifetimeProduct(productId)) {
                product.setPurchasedDetail(detail);
                manager.saveProductStatuses(new OfferItem(courseId, productId, product, true, false));
                manager.refreshStatus(AppUtils.getCurrentCourseId(context, true));
            } else if (AppUtils.isPremiumPlanSku(productId)) {
                manager.saveLocalPurchase(productId);
                manager.refreshStatus(AppUtils.getCurrentCourseId(context, true));
            } else {
                manager.ensureProductRecord(productId);
                manager.refreshStatus(AppUtils.getCurrentCourseId(context, true));
            }
        } catch (JSONException ignored) {
        }
    }
}

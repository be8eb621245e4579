package app.billing;

import com.norvotix.utils.SubscriptionProduct;

/**
 * One stored or queried product: its id, its offers and purchase (SubscriptionProduct), its access
 * code (1 subscription, otherwise the stored access) and whether its purchase reached the server.
 */
public class ProductDetails {
    public String productId = "";
    public SubscriptionProduct subscriptionProduct = new SubscriptionProduct();
    public int access;
    public boolean uploaded;

    public ProductDetails() {
    }

    public ProductDetails(String productId, SubscriptionProduct subscriptionProduct, int access, boolean uploaded) {
        this.productId = productId;
        this.subscriptionProduct = subscriptionProduct;
        this.access = access;
        this.uploaded = uploaded;
    }

    public String getProductId() { return productId; }

    public SubscriptionProduct getSubscriptionProduct() { return subscriptionProduct; }

    public SubscriptionProduct getProduct() { return subscriptionProduct; }

    public SubscriptionProduct getSubscription() { return subscriptionProduct; }

    public SubscriptionProduct getOffers() { return subscriptionProduct; }

    public SubscriptionProduct getPricing() { return subscriptionProduct; }

    public int getAccess() { return access; }

    public boolean isUploaded() { return uploaded; }
}

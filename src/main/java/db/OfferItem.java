package db;

import com.norvotix.utils.SubscriptionProduct;

/**
 * A one-time (lifetime or course) product as the status sees it: the course it is bound to, its
 * product and whether it is active and uploaded, with its discounted variants attached.
 */
public class OfferItem {
    public int courseId;
    public String productId = "";
    public SubscriptionProduct product = new SubscriptionProduct();
    public boolean active;
    public boolean uploaded;
    public OfferItem offer30, offer50, offer70;

    public OfferItem() {
    }

    public OfferItem(int courseId, String productId, SubscriptionProduct product, boolean active, boolean uploaded) {
        this.courseId = courseId;
        this.productId = productId;
        this.product = product;
        this.active = active;
        this.uploaded = uploaded;
    }

    public int getCourseId() { return courseId; }

    public void setCourseId(int courseId) { this.courseId = courseId; }

    public String getProductId() { return productId; }

    public SubscriptionProduct getProduct() { return product; }

    public boolean isActive() { return active; }

    public boolean isPurchased() { return active; }

    public void setActive(boolean active) { this.active = active; }

    public boolean isUploaded() { return uploaded; }

    /** An item without a product has nothing to offer. */
    public boolean isHidden() { return productId == null || productId.isEmpty(); }

    public OfferItem getOffer30() { return offer30; }

    public OfferItem getDiscounted() { return offer30; }

    public void setOffer30(OfferItem offer30) { this.offer30 = offer30; }

    public OfferItem getOffer50() { return offer50; }

    public void setOffer50(OfferItem offer50) { this.offer50 = offer50; }

    public OfferItem getOffer70() { return offer70; }

    public void setOffer70(OfferItem offer70) { this.offer70 = offer70; }
}

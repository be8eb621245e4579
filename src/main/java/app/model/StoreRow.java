package app.model;

import android.content.Context;

import app.purchase.PurchaseManager;

import com.norvotix.utils.SubscriptionProduct;

import db.OfferItem;

/**
 * One row of the store's list: a plan (planOffer), a lifetime product (lifetimeOffer) or a points
 * or other-store offer (offer); type 0 is an empty spacer row. A row is owned, selected (the one
 * the offer bar shows) and/or special (an offer); titles and texts are set for the rows that
 * carry them.
 */
public class StoreRow {
    public int type;
    public SubscriptionProduct.PlanOffer planOffer;
    public OfferItem lifetimeOffer;
    public StoreOffer offer;
    public String title, discountLabel, priceText;
    public boolean owned, selected, special, lifetimeDiscount;

    public StoreRow(int type) {
        this.type = type;
    }

    public StoreRow(int type, SubscriptionProduct.PlanOffer planOffer, boolean owned, boolean selected, boolean special) {
        this(type, planOffer, null, null, null, owned, selected, special);
    }

    public StoreRow(int type, SubscriptionProduct.PlanOffer planOffer, String title, String discountLabel, boolean owned, boolean selected, boolean special) {
        this(type, planOffer, title, discountLabel, null, owned, selected, special);
    }

    public StoreRow(int type, SubscriptionProduct.PlanOffer planOffer, String title, String discountLabel, String priceText, boolean owned, boolean selected, boolean special) {
        this.type = type;
        this.planOffer = planOffer;
        this.title = title;
        this.discountLabel = discountLabel;
        this.priceText = priceText;
        this.owned = owned;
        this.selected = selected;
        this.special = special;
    }

    /** A lifetime product; lifetimeDiscount when a lifetime promo swaps in its discounted product. */
    public StoreRow(int type, OfferItem lifetimeOffer, boolean owned, boolean selected, boolean lifetimeDiscount) {
        this.type = type;
        this.lifetimeOffer = lifetimeOffer;
        this.owned = owned;
        this.selected = selected;
        this.lifetimeDiscount = lifetimeDiscount;
    }

    /** A points or other-store offer; a selected one is the offer bar's. */
    public StoreRow(int type, StoreOffer offer, boolean owned, boolean selected) {
        this.type = type;
        this.offer = offer;
        this.owned = owned;
        this.selected = selected;
    }

    public int getType() { return type; }

    public SubscriptionProduct.PlanOffer getPlanOffer() { return planOffer; }

    public OfferItem getLifetimeOffer() { return lifetimeOffer; }

    public StoreOffer getOffer() { return offer; }

    /** The lifetime product that the row buys. */
    public SubscriptionProduct getLifetimeProduct(Context context) {
        SubscriptionProduct product = lifetimeOffer.getProduct();
        // A lifetime row carrying a discount swaps in the discounted
        // product that matches the stored promo id. An unknown or null
        // promo keeps the base lifetime product.
        if (lifetimeDiscount) {
            PurchaseManager purchaseManager = new PurchaseManager(context);
            String promo = purchaseManager.getLifetimePromo();

            if (promo != null) {
                if (promo.equalsIgnoreCase("com.fel.premium.lifetime.50off") || promo.equalsIgnoreCase("com.fel.one.premium.lifetime.50off")) {
                    product = lifetimeOffer.getOffer50().getProduct();
                } else if (promo.equalsIgnoreCase("com.fel.premium.lifetime.30off") || promo.equalsIgnoreCase("com.fel.one.premium.lifetime.30off")) {
                    product = lifetimeOffer.getOffer30().getProduct();
                } else if (promo.equalsIgnoreCase("com.fel.one.premium.lifetime.70off")) {
                    product = lifetimeOffer.getOffer70().getProduct();
                }
            }
        }
        return product;
    }

    public void setDiscountLabel(String discountLabel) { this.discountLabel = discountLabel; }

    public void setPriceText(String priceText) { this.priceText = priceText; }
}

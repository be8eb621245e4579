package model;

import com.norvotix.utils.SubscriptionProduct;

/**
 * One row of the game package list: the product, its formatted price and the two values shown.
 */
public class GamePackageItem {
    public final SubscriptionProduct product;
    public final String price;
    public final int titleValue;
    public final int detailValue;
    public final boolean purchased;

    public GamePackageItem(SubscriptionProduct product, String price, int titleValue, int detailValue, boolean purchased) {
        this.product = product;
        this.price = price;
        this.titleValue = titleValue;
        this.detailValue = detailValue;
        this.purchased = purchased;
    }

    public SubscriptionProduct getProduct() {
        return product;
    }

    public int getTitleValue() {
        return titleValue;
    }

    public int getDetailValue() {
        return detailValue;
    }

    /** The price while the package is for sale. */
    public String getStatusText() {
        return price;
    }
}

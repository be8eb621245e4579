package app.base;

import com.norvotix.utils.SubscriptionProduct;

/**
 * One row of a plan list: the plan offer and the row's view type (the layout it is drawn with).
 */
public class OnboardItem {
    public final int viewType;
    public final SubscriptionProduct.PlanOffer plan;

    public OnboardItem(int viewType, SubscriptionProduct.PlanOffer plan) {
        this.viewType = viewType;
        this.plan = plan;
    }

    public int getViewType() { return viewType; }

    public SubscriptionProduct.PlanOffer getPlan() { return plan; }

    public SubscriptionProduct.PlanOffer getOffer() { return plan; }
}

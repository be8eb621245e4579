package com.norvotix.utils;

/**
 * Offer descriptions for the screens that advertise an offer.
 */
public class OfferUtils {

    /**
     * An offer as the dashboard panel shows it: its offer name (type, e.g. "freetrial"), its
     * plan's months (period), its product and its trial days.
     */
    public static class Offer {
        public final SubscriptionProduct.PlanOffer plan;

        public Offer(SubscriptionProduct.PlanOffer plan) {
            this.plan = plan;
        }

        public String getType() { return plan.getOffer(); }

        public int getPeriod() { return plan.getMonths(); }

        public String getProductId() { return plan.getProductId(); }

        public int getTrialPeriod() { return plan.getTrialDays(); }
    }
}

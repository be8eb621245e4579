/*
 * Runs on the UI thread once billing products arrive. It closes the loading dialog that
 * TrialFragment.launchPurchase opened and starts the purchase flow for the first product's monthly
 * or yearly pricing. It then registers a PurchaseResultCallback, which reaches the same
 * SubscribeCallback state back through this runnable.
 */
package app.onboarding;

import java.util.ArrayList;

import app.billing.ProductDetails;

public class PurchaseListRunnable implements Runnable {
    public final SubscribeCallback subscribeCallback;
    public final ArrayList products;

    public PurchaseListRunnable(SubscribeCallback subscribeCallback, ArrayList products) {
        this.subscribeCallback = subscribeCallback;
        this.products = products;
    }

    @Override
    public void run() {
        subscribeCallback.loadingDialog.dismiss();
        String period = TrialFragment.getSettings(subscribeCallback.fragment).getPeriod(subscribeCallback.fragment.getContext());

        // A null or empty list ends here: the dialog is already dismissed and no purchase is
        // started.
        if (products == null || products.isEmpty()) {
            return;
        }

        // The period match ignores case, so "Monthly" selects monthly pricing. A null period, or
        // any other value, falls to yearly pricing.
        boolean isMonth = (period != null && period.equalsIgnoreCase("monthly"));

        if (TrialFragment.isOneCourse(subscribeCallback.fragment)) {
            subscribeCallback.billing.launchPurchase(subscribeCallback.fragment.getActivity(),
                    isMonth ? ((ProductDetails) products.get(0)).getPricing().getMonthly() : ((ProductDetails) products.get(0)).getPricing().getYearly());
        } else {
            subscribeCallback.billing.launchPurchase(subscribeCallback.fragment.getActivity(),
                    isMonth ? ((ProductDetails) products.get(0)).getPricing().getMonthly() : ((ProductDetails) products.get(0)).getPricing().getYearly());
        }

        subscribeCallback.billing.setPurchaseListener(new PurchaseResultCallback(this));
    }
}

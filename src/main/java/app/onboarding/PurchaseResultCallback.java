/*
 * Receives the outcome of the purchase that PurchaseListRunnable started. It reaches the fragment,
 * the dialog and the dimmed view through that runnable's SubscribeCallback.
 */
package app.onboarding;

import android.view.View;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingResult;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.BillingManager;

public class PurchaseResultCallback implements BillingManager.PurchaseListener {
    public final PurchaseListRunnable runnable;

    public PurchaseResultCallback(PurchaseListRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onPurchased(Purchase purchase) {
        if (runnable.subscribeCallback.view != null) {
            runnable.subscribeCallback.view.setAlpha(1f);
        }
        // The purchased flag and a trial offer reset to 0 are stored before goTo(7) moves the
        // onboarding on.
        TrialFragment.setPurchased(runnable.subscribeCallback.fragment, true);
        AppPreferences.setTrialOffer(runnable.subscribeCallback.fragment.getContext(), 0L);

        TrialFragment.getCallbacks(runnable.subscribeCallback.fragment).goTo(7);
    }

    @Override
    public void onPurchaseFailed(BillingResult result) {
        // A failure only undims the view and closes the dialog, with no navigation, so the trial
        // screen and its subscribe button stay in place.
        if (runnable.subscribeCallback.view != null) {
            runnable.subscribeCallback.view.setAlpha(1f);
        }
        runnable.subscribeCallback.loadingDialog.dismiss();
    }
}

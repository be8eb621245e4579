/*
 * Listens for the product query that TrialFragment.launchPurchase starts. It holds the fragment,
 * loading dialog, billing manager and dimmed view that the later purchase callbacks read. Loaded
 * products go to a PurchaseListRunnable on the UI thread, while errors restore the view and show a
 * message.
 */
package app.onboarding;

import android.view.View;

import app.dialog.ErrorDialog;
import app.dialog.LoadingDialog;
import app.res.StringIds2;

import com.norvotix.activities.SplashActivity;
import com.norvotix.utils.BillingManager;

import java.util.ArrayList;

public class SubscribeCallback implements BillingManager.ProductsListener {
    public final TrialFragment fragment;
    public final LoadingDialog loadingDialog;
    public final BillingManager billing;
    public final View view;

    public SubscribeCallback(TrialFragment fragment, LoadingDialog loadingDialog, BillingManager billing, View view) {
        this.fragment = fragment;
        this.loadingDialog = loadingDialog;
        this.billing = billing;
        this.view = view;
    }

    @Override
    public void onError(String s) {
        if (view != null) {
            view.setAlpha(1f);
        }
        // A detached fragment has no context, so after undimming the view this returns without
        // dismissing the dialog or showing the error.
        if (fragment.getContext() == null) {
            return;
        }

        loadingDialog.dismiss();
        ErrorDialog errorDialog = new ErrorDialog();
        // The error text s is passed as the format argument of the message string.
        errorDialog.show(fragment.getContext(), fragment.getResources().getString(StringIds2.purchase_error_title),
                fragment.getResources().getString(StringIds2.purchase_error_message, s));
    }

    @Override
    public void onProductsLoaded(ArrayList products) {
        // The runnable is posted only when the host is a SplashActivity; with any other context
        // the loaded products are not acted on.
        if (fragment.getContext() instanceof SplashActivity) {
            ((SplashActivity) fragment.getContext()).runOnUiThread(new PurchaseListRunnable(this, products));
        }
    }
}

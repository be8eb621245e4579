/*
 * Billing listener tied to a SubscriptionOfferFragment and the view that started the purchase.
 * Both outcomes reset the view's alpha to 1. A purchase then calls the fragment's advanceStep,
 * while a failure may show an ErrorDialog.
 */
package app.onboarding;

import android.view.View;

import app.dialog.ErrorDialog;
import app.res.StringIds2;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.norvotix.utils.BillingManager;

public class PurchaseCallback implements BillingManager.PurchaseListener {

	/**
	 * Held so that the fragment's context and resources are read only when a billing result
	 * arrives, which may be after the fragment has detached.
	 */
	private final SubscriptionOfferFragment fragment;
	private final View view;

	public PurchaseCallback(SubscriptionOfferFragment fragment, View view) {
		this.fragment = fragment;
		this.view = view;
	}

	@Override
	public void onPurchased(Purchase purchase) {
		// The view is whatever onPurchaseClick received, so it may be null.
		if (view != null)
			view.setAlpha(1f);
		fragment.advanceStep();
	}

	@Override
	public void onPurchaseFailed(BillingResult result) {
		if (view != null)
			view.setAlpha(1f);
		// No dialog when the fragment is detached or the response code is 1. The dialog message
		// includes the debug message.
		if (fragment.getContext() != null && result.getResponseCode() != 1) {
			new ErrorDialog().show(fragment.getContext(),
					fragment.getResources().getString(StringIds2.purchase_error_title),
					fragment.getResources().getString(StringIds2.purchase_error_message, result.getDebugMessage()));
		}
	}
}

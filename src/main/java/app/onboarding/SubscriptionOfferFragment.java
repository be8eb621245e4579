/*
 * Onboarding subscription offer. On the first onResume it registers a products listener on the
 * BillingManager singleton and queries one subscription id. When products arrive on the UI thread,
 * handleProducts picks a reference plan and an offer plan from the first product, and
 * bindOfferViews fills offerView with prices, the discount, renewal text and purchase controls. A
 * tap launches the billing flow and installs a PurchaseCallback, whose success path calls
 * advanceStep. offerView must be set in onViewCreated before products arrive, since binding reads
 * it.
 */
package app.onboarding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseFragment;
import app.base.OnboardDialog;
import app.billing.ProductDetails;
import app.core.ClickBinder;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds2;
import app.res.ViewIds;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.SubscriptionProduct;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

public class SubscriptionOfferFragment extends BaseFragment {

	/**
	 * Reference plan, taken from getOffer12m. Its price is shown struck through and used as the
	 * second renewal price.
	 */
	public SubscriptionProduct.PlanOffer currentPlan;
	/**
	 * Plan actually sold: getOffer12mOff30 when the stored onboarding offer equals "m12d30"
	 * (ignoring case), otherwise getOffer12mOff50.
	 */
	public SubscriptionProduct.PlanOffer offerPlan;
	/**
	 * Month count passed to both renewal price formats, so the two prices cover the same span.
	 */
	public int planMonths;
	/**
	 * Becomes true after the first product query, so later resumes do not query again.
	 */
	public boolean trialStarted = false;

	@SuppressLint("SetTextI18n")
	private void bindOfferViews(View view) {
		// A detached fragment binds nothing. Otherwise the headline is filled with 6000 in
		// default-locale grouping, for example "6,000" in English or "6.000" in German.
		if (getActivity() == null)
			return;
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater == null) return;

		((TextView) view.findViewById(ResourceIds.offer_headline_text)).setText(getString(StringIds2.offer_headline, NumberFormat.getInstance().format(6000L)));

		TextView oldPrice = view.findViewById(ResourceIds.old_price_text);
		SpannableString spannableString = null;
		// If formatting throws, spannableString stays null and the old-price view keeps its layout
		// text.
		try {
			spannableString = new SpannableString(AppUtils.formatStrikePrice(getActivity(), currentPlan.getPriceCurrencyCode(), currentPlan.getPriceAmountMicros(), 1));
			// The span covers the whole string, from 0 to its length. With EXCLUSIVE_EXCLUSIVE,
			// text later inserted at either edge is not struck through.
			spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		} catch (Exception e) {
			// ignored
		}
		// The new price follows. Its period suffix uses the six-month string only when
		// offerPlan.getMonths() is exactly 6.
		if (spannableString != null)
			oldPrice.setText(spannableString);

		((TextView) view.findViewById(ResourceIds.price_text)).setText(offerPlan.getFormattedPrice());
		((TextView) view.findViewById(ResourceIds.price_period_text)).setText("/" + getResources().getString(offerPlan.getMonths() == 6 ? StringIds2.price_period_six_months : StringIds2.price_period_default));

		TextView save = view.findViewById(ResourceIds.discount_text);
		int percentOff = AppUtils.getDiscountPercent(getContext(), currentPlan, offerPlan);
		// A discount of 0 or less leaves the discount view with its layout text.
		if (percentOff > 0)
			save.setText("-" + percentOff + "%");

		// Runs on every bind, storing the offer's product id, the current time, the offer id and
		// the computed percentage.
		AppPreferences.setDeepLinkOffer(getContext(), offerPlan.getProductId(), AppUtils.getCurrentTime(), offerPlan.getOfferId(), percentOff);

		TextView renewableText = view.findViewById(ResourceIds.renewal_info_text);
		// The six-month renewal text is chosen only when the offer's base plan equals "p6m",
		// ignoring case. Its first price is the offer's and its second is the reference plan's.
		String cancelOnGoogleStoreString = getResources().getString(offerPlan.getBasePlan().equalsIgnoreCase("p6m") ? StringIds2.renewal_info_six_months : StringIds2.renewal_info_default,
				AppUtils.formatPrice(getActivity(), offerPlan.getPriceCurrencyCode(), offerPlan.getPriceAmountMicros(), planMonths),
				AppUtils.formatPrice(getActivity(), currentPlan.getPriceCurrencyCode(), currentPlan.getPriceAmountMicros(), planMonths)
		);

		renewableText.setText(cancelOnGoogleStoreString);

		// One listener serves both the trial text and the purchase button, so either starts the
		// same purchase of offerPlan.
		ClickBinder.ClickListener purchaseListener = v -> onPurchaseClick(v);

		TextView trialStatus = view.findViewById(ResourceIds.trial_button_text);
		trialStatus.setText(AppUtils.getPurchaseButtonText(getContext(), offerPlan));
		new ClickBinder(trialStatus, true).bind(purchaseListener);

		View purchasePlan = view.findViewById(ResourceIds.purchase_button);
		new ClickBinder(purchasePlan, true).bind(purchaseListener);
	}

	/**
	 * Restores the tapped view's alpha, launches the billing flow for offerPlan, then installs a
	 * PurchaseCallback with the same view so the result can restore it again. Returns false.
	 */
	public final boolean onPurchaseClick(View view) {
		if (view != null)
			view.setAlpha(1f);
		BillingManager billingManager = BillingManager.getInstance(getContext());
		billingManager.launchPurchase(getActivity(), offerPlan);
		billingManager.setPurchaseListener(new PurchaseCallback(this, view));
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(ViewIds.fragment_onboard_offer, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs on every return to the foreground, and this flag keeps the product query
		// to one per fragment instance.
		if (!trialStarted) {
			loadBillingPlans();
			trialStarted = true;
		}
		// Recorded on every resume, not only the first.
		AppPreferences.setLastVisitedOnboarding(getActivity(), 4);
	}

	private void loadBillingPlans() {
		BillingManager manager = BillingManager.getInstance(getActivity());
		manager.setProductsListener(new BillingManager.ProductsListener() {
			@Override
			public void onProductsLoaded(ArrayList products) {
				// Dropped if the activity is gone or finishing. Otherwise the result is moved to
				// the UI thread because handleProducts writes to views.
				if (getActivity() != null && !getActivity().isFinishing())
					getActivity().runOnUiThread(() -> handleProducts(products));
			}

			@Override
			public void onError(String error) {
				// currently ignored
			}

			private void handleProducts(ArrayList<ProductDetails> products) {
				// Only the first product is used; an empty list throws IndexOutOfBoundsException
				// here.
				currentPlan = products.get(0).getSubscriptionProduct().getOffer12m();
				offerPlan = AppPreferences.getNewOnBoardingOffer(getActivity()).equalsIgnoreCase("m12d30") ? products.get(0).getSubscriptionProduct().getOffer12mOff30() : products.get(0).getSubscriptionProduct().getOffer12mOff50();
				// Taken from getOffer12mOff30 whichever offer was chosen above.
				planMonths = products.get(0).getSubscriptionProduct().getOffer12mOff30().getMonths();
				bindOfferViews(offerView);
			}
		});

		// Queries a single product id; the second argument is passed as 0.
		manager.queryProducts(new ArrayList<>(Collections.singleton("com.fel.one.subscription")), 0);
	}

	public final void advanceStep() {
		// Called by PurchaseCallback after a successful purchase.
		navigator.goTo(7);
	}

	@Override
	public void setupActionButton() {
		OnboardDialog action = new OnboardDialog("onboard_trial", LayoutIds.onboard_icon_trial, 180, null, null);
		// The only step in this package whose dialog is marked dismissible.
		action.setDismissible(true);
		navigator.showDialog(action);
	}

	/**
	 * Assigned in onViewCreated and read by handleProducts when products arrive.
	 */
	public View offerView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.offerView = view;

		// Each hidden view is looked up with a null check, so a layout without it is left
		// untouched.
		View dls = view.findViewById(ResourceIds.first_hidden_view);
		if (dls != null)
			dls.setVisibility(View.GONE);

		View dla = view.findViewById(ResourceIds.second_hidden_view);
		if (dla != null)
			dla.setVisibility(View.GONE);

	}
}

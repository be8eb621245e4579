/*
 * Onboarding paywall that offers monthly, yearly and course cards for one subscription product.
 * onViewCreated fills in prices, the yearly discount and the course title from
 * SubscriptionManager. It also preselects the yearly card and wires card taps to setupCard and
 * link taps to browser intents. setupCard highlights the chosen card and binds the subscribe
 * button to buy the matching offer. purchaseProduct, for plan offers, and startPurchase, for a
 * whole product, dim the tapped view while BillingManager runs the purchase. On success both go to
 * step 7; on failure both show an error dialog unless the user cancelled.
 */
package app.onboarding;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.billing.SubscriptionManager;
import app.core.ClickBinder;
import app.dialog.ErrorDialog;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.StringIds2;
import app.res.ViewIds;

import app.base.BaseFragment;
import app.base.OnboardDialog;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.SubscriptionProduct;
import com.norvotix.widgets.textview.TextViewCustom;

import db.OfferItem;

public class OnboardPlansFragment extends BaseFragment {

    public OnboardPlansFragment() {}

    /**
     * Formats the product's monthly offer from its currency code and price in micros into the
     * monthly price string.
     */
    public final void bindPlanPrice(View root) {
        TextView price = root.findViewById(ResourceIds.monthly_price);

        SubscriptionManager manager = SubscriptionManager.getInstance(getContext());

        SubscriptionProduct.PlanOffer offer;
        offer = manager.getProductById("com.fel.one.subscription").getProduct().getMonthlyOffer();

        price.setText(getResources().getString(StringIds2.monthly_price_format, AppUtils.formatPrice(getContext(), offer.getCurrencyCode(), offer.getPriceMicros())));
    }

    public final void bindDiscount(View root) {
        TextView badge = root.findViewById(ResourceIds.trial_badge);
        TextView price = root.findViewById(ResourceIds.yearly_price);

        TextViewCustom button = root.findViewById(ResourceIds.yearly_discount);

        // Trial availability decides both which yearly offer is priced and whether the trial badge
        // is shown.
        boolean freeTrial = AppPreferences.isPurchaseAvailable(getContext(), SubscriptionManager.getInstance(getContext()).getProductById("com.fel.one.subscription").getProduct().getYearlyTrialOffer());

        SubscriptionProduct product = SubscriptionManager.getInstance(getContext()).getProductById("com.fel.one.subscription").getProduct();
        SubscriptionProduct.PlanOffer offer = freeTrial ? product.getYearlyTrialOffer() : product.getYearlyOffer();

        SubscriptionProduct.PlanOffer monthly = product.getMonthlyOffer();

        // Percent saved by paying yearly instead of monthly, rounded to the nearest 5. Example:
        // yearly 47.99 and monthly 7.99 give 47.99/12 = 3.999, which is 50.05% of monthly. That
        // divides by 5 to 10.01, rounds to 10, becomes 50, and the badge shows 100-50 = 50%.
        int pricingDiff = 100 - (Math.round(((offer.getPriceMicros() / 1000000f / 12f) / (monthly.getPriceMicros() / 1000000f) * 100f) / 5f) * 5);

        price.setText(getResources().getString(StringIds2.yearly_price_format, AppUtils.formatPrice(getContext(), offer.getCurrencyCode(), offer.getPriceMicros())));
        button.setText(getResources().getString(StringIds2.discount_format, pricingDiff + "%"));

        // INVISIBLE, unlike GONE, keeps the badge's space, so the layout does not shift between
        // trial and non-trial.
        if (freeTrial)
            badge.setVisibility(View.VISIBLE);
        else
            badge.setVisibility(View.INVISIBLE);
    }

    public final void bindAccountName(View root) {
        TextView name = root.findViewById(ResourceIds.course_name);

        OfferItem course = SubscriptionManager.getInstance(getContext()).getCourseStatus();
        // With no course status or no product on it, the title view keeps its layout text.
        if (course == null || course.getProduct() == null)
            return;

        name.setText(course.getProduct().getTitle());
    }

    /**
     * Position 1 is the monthly card, 2 the yearly card and 3 the course card. Any other value
     * highlights no card, leaves the button text unchanged and makes the button do nothing.
     */
    public final void setupCard(View rootView, int position) {
        if (getContext() == null)
            return;


        TextViewCustom subscribeButton = rootView.findViewById(ResourceIds.subscribe_button).findViewById(ResourceIds.button_text);
        ConstraintLayout c1 = rootView.findViewById(ResourceIds.monthly_card);
        ConstraintLayout c2 = rootView.findViewById(ResourceIds.yearly_card);
        ConstraintLayout c3 = rootView.findViewById(ResourceIds.course_card);

        // All three cards are reset to the plain background first, so only the card for this
        // position ends up highlighted.
        c1.setBackground(ContextCompat.getDrawable(getContext(), LayoutIds.card_background));
        c2.setBackground(ContextCompat.getDrawable(getContext(), LayoutIds.card_background));
        c3.setBackground(ContextCompat.getDrawable(getContext(), LayoutIds.card_background));

        // Read once per call and captured by the listener below, so it fixes whether a yearly
        // purchase uses the trial or the regular offer.
        boolean freeTrial = AppPreferences.isNotPurchased(getContext(), "com.fel.one.subscription", "freetrial");

        switch (position) {
            case 1:
                String buttonText = getResources().getString(StringIds2.subscribe);

                c1.setBackground(ContextCompat.getDrawable(getContext(), LayoutIds.card_background_selected));
                subscribeButton.setText(buttonText);
                break;
            case 2:
                SubscriptionProduct product = SubscriptionManager.getInstance(getContext()).getProductById("com.fel.one.subscription").getProduct();

                c2.setBackground(ContextCompat.getDrawable(getContext(), LayoutIds.card_background_selected));
                // The yearly button label is always built from the trial offer.
                buttonText = AppUtils.getPurchaseButtonText(getContext(), product.getYearlyTrialOffer());
                subscribeButton.setText(buttonText);
                break;
            case 3:
                buttonText = getResources().getString(StringIds2.subscribe);

                c3.setBackground(ContextCompat.getDrawable(getContext(), LayoutIds.card_background_selected));
                subscribeButton.setText(buttonText);
                break;
        }

        // A new binder is attached to the subscribe button on each call, and its handler is keyed
        // to this call's position.
        ClickBinder button = new ClickBinder(subscribeButton, true);
        button.setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {

                String subId = "com.fel.one.subscription";
                SubscriptionProduct product;
                SubscriptionProduct.PlanOffer offer;
                OfferItem item;

                switch (position) {
                    case 1:
                        product = SubscriptionManager.getInstance(getContext()).getProductById(subId).getProduct();
                        offer = product.getMonthlyOffer();

                        purchaseProduct(v, offer);
                        break;
                    case 2:
                        product = SubscriptionManager.getInstance(getContext()).getProductById(subId).getProduct();
                        offer = freeTrial ? product.getYearlyTrialOffer() : product.getYearlyOffer();

                        purchaseProduct(v, offer);
                        break;
                    case 3:
                        // The condition is the literal true, so this always takes the course
                        // status item and buys its whole product through startPurchase.
                        item = true ? SubscriptionManager.getInstance(getContext()).getCourseStatus() : SubscriptionManager.getInstance(getContext()).getLifetimeStatus();

                        startPurchase(v, item.getProduct());
                        break;
                }

                return false;
            }
        });
    }

    /**
     * Buys a whole SubscriptionProduct rather than one of its plan offers; the rest mirrors
     * purchaseProduct.
     */
    public final void startPurchase(View card, SubscriptionProduct product) {
        // Half alpha marks the tapped view as busy until the listener reports success or failure,
        // and each outcome sets it back to 1.
        if (card != null)
            card.setAlpha(0.5f);

        BillingManager billing = BillingManager.getInstance(getContext());

        billing.launchPurchase(getActivity(), product);
        billing.setPurchaseListener(new BillingManager.PurchaseListener() {
            @Override
            public void onPurchased(Purchase purchase) {
                if (card != null)
                    card.setAlpha(1f);

                navigateNext();
            }

            @Override
            public void onPurchaseFailed(BillingResult billingResult) {
                if (card != null)
                    card.setAlpha(1f);

                // The fragment may be detached by the time billing answers, and without a context
                // neither the resources nor the dialog can be reached. Below, code 1 is the Play
                // Billing user-cancelled response, so backing out of the purchase sheet shows
                // nothing.
                if (getContext() == null)
                    return;

                // no error dialog for result code 1
                if (billingResult.getResponseCode() != 1)
                    new ErrorDialog().show(
                            getContext(),
                            getResources().getString(StringIds2.purchase_error_title),
                            getResources().getString(StringIds2.purchase_error_message, billingResult.getDebugMessage())
                    );
            }
        });
    }

    /**
     * Launches the billing flow for one plan offer (monthly, yearly or yearly trial), with the
     * same dimming and result handling as startPurchase.
     */
    public final void purchaseProduct(View card, SubscriptionProduct.PlanOffer offer) {
        if (card != null)
            card.setAlpha(0.5f);

        BillingManager billing = BillingManager.getInstance(getContext());
        billing.launchPurchase(getActivity(), offer);
        billing.setPurchaseListener(new BillingManager.PurchaseListener() {
            @Override
            public void onPurchased(Purchase purchase) {
                if (card != null)
                    card.setAlpha(1f);

                navigateNext();
            }

            @Override
            public void onPurchaseFailed(BillingResult billingResult) {
                if (card != null)
                    card.setAlpha(1f);

                if (getContext() == null)
                    return;

                // no error dialog for result code 1
                if (billingResult.getResponseCode() != 1)
                    new ErrorDialog().show(
                            getContext(),
                            getResources().getString(StringIds2.purchase_error_title),
                            getResources().getString(StringIds2.purchase_error_message, billingResult.getDebugMessage())
                    );
            }
        });
    }

    /**
     * Both purchase paths end here on success, at step 7, the same number the final screen records
     * as last visited.
     */
    public final void navigateNext() {
        navigator.navigate(7);
    }

    @Override
    public void showDialog() {
        // Uses the six-argument dialog with a color resource, then applies trial style and the
        // color on top of it.
        OnboardDialog dialog = new OnboardDialog("onboard_trial", StringIds.plans_dialog_color, LayoutIds.plans_dialog_image, 180, null, null);
        dialog.setTrialStyle(true);
        dialog.applyColor();

        navigator.setDialog(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ViewIds.fragment_onboard_plans, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records step 4 as the last visited onboarding step, the same number the trial screen
        // records.
        AppPreferences.setLastVisitedOnboarding(getActivity(), 4);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // Nothing is bound while detached, because the lookups below need a context.
        if (getContext() == null)
            return;

        View card1 = root.findViewById(ResourceIds.monthly_card);
        View card2 = root.findViewById(ResourceIds.yearly_card);
        View card3 = root.findViewById(ResourceIds.course_card);

        // Prices and titles are bound only here; tapping a card later does not refresh them.
        bindPlanPrice(root);
        bindDiscount(root);
        bindAccountName(root);

        View conditions = root.findViewById(ResourceIds.terms_link);
        View privacy = root.findViewById(ResourceIds.privacy_link);

        // The yearly card is the default selection, to go with the discount text bound just above.
        setupCard(root, 2);

        // Hides the terms note when AppUtils reports the current language id as unsupported.
        if (!AppUtils.isLanguageSupported(getContext(), AppUtils.getLanguageId(getContext()))) {
            View termsDivider = root.findViewById(ResourceIds.terms_note);
            termsDivider.setVisibility(View.GONE);
        }

        //Adding a click listener for the card1
        ClickBinder c1 = new ClickBinder(card1, false);
        c1.setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {
                // Tapping a card only reselects it and rebinds the subscribe button; no purchase
                // starts until that button is tapped.
                setupCard(root, 1);
                return false;
            }
        });

        //Adding a click listener for the card2
        ClickBinder c2 = new ClickBinder(card2, false);
        c2.setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {
                setupCard(root, 2);
                return false;
            }
        });

        //Adding a click listener for the card3
        ClickBinder c3 = new ClickBinder(card3, false);
        c3.setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {
                setupCard(root, 3);
                return false;
            }
        });

        
        // Link taps hand the page to whatever handles ACTION_VIEW. If that cannot start, for
        // example because no browser is installed, the exception is swallowed and the tap does
        // nothing.
        ClickBinder button1 = new ClickBinder(conditions, true);
        button1.setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {
                Intent browserIntent = null;
                try {
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/terms"));
                    startActivity(browserIntent);
                } catch (Exception ignored) {}

                return false;
            }
        });

        ClickBinder button2 = new ClickBinder(privacy, true);
        button2.setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {
                Intent browserIntent = null;
                try {
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/privacy"));
                    startActivity(browserIntent);
                } catch (Exception ignored) {}

                return false;
            }
        });
    }
}

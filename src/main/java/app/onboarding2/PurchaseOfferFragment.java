/*
 * Shows a discounted purchase offer in two stages: an optional animated intro, then a purchase
 * panel with two selectable offers. onViewCreated compares the current day with a stored day to
 * pick the stage. The intro hands off to SetupStepRunner and its listeners, which end by calling
 * bindPurchaseView. The fields screenState, tapCount, selectedProduct, alternateProduct and
 * chosenProduct are shared state read across these classes and callbacks. startPurchase buys
 * whichever offer is chosen, and exitScreen closes the offer on success, back press or long-press
 * of close.
 */
package app.onboarding2;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.norvotix.activities.SignInActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.SubscriptionProduct;
import com.norvotix.widgets.textview.TextViewCustom;

import app.core.AnimationSequencer;
import app.core.ClickBinder;
import app.core.DefaultLanguageProvider;

import app.billing.SubscriptionManager;

import app.dialog.ErrorDialog;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.StringIds2;
import app.res.ViewIds;

import db.AnalyticsEvent;
import org.greenrobot.eventbus.EventBus;

public class PurchaseOfferFragment extends Fragment {

    /**
     * Holds the optional dismiss callback; it is created lazily by getCallbackHolder and read in
     * onDestroyView.
     */
    public static class CallbackHolder {
        private DismissCallback callback;
    }

    public interface DismissCallback {
        void onDismiss();
    }

    private CallbackHolder callbackHolder;

    private int screenState = 1; // 1 = animation | 2 = purchase
    /**
     * Plan length in months for the alternate offer. onViewCreated overwrites it from the
     * "plan_type" setting, and it is printed in the second offer's title.
     */
    private int offerCount = 3;
    /**
     * selectedProduct comes from the fragment arguments and alternateProduct from offerCount.
     * chosenProduct is whichever of the two is currently highlighted, and it is what startPurchase
     * buys.
     */
    SubscriptionProduct.OfferHolder selectedProduct, alternateProduct, chosenProduct;

    /**
     * Blocks a second purchase launch until one of the billing callbacks clears it.
     */
    private boolean purchasing = false;

    /**
     * Registers a fresh purchase listener on the shared BillingManager before each launch, so only
     * the latest listener handles the result.
     */
    private void startPurchase() {
        if (purchasing) return;

        // A billing state of 0 takes the else branch and shows the unavailable dialog instead of
        // launching.
        if (com.norvotix.utils.AppUtils.getBillingState(getContext()) != 0) {
            purchasing = true;
            BillingManager billingManager = BillingManager.getInstance(getContext());
            billingManager.setPurchaseListener(new BillingManager.PurchaseListener() {
                @Override
                public void onPurchased(Purchase purchase) {
                    // Clears the guard before closing, so a reopened screen can purchase again.
                    purchasing = false;
                    exitScreen();
                }

                @Override
                public void onPurchaseFailed(BillingResult billingResult) {
                    purchasing = false;
                    // No dialog for response code 1, or when the fragment has already detached.
                    if (getContext() != null && billingResult.getResponseCode() != 1) {
                        new ErrorDialog().show(getContext(), getContext().getResources().getString(StringIds2.purchase_error_title), getContext().getResources().getString(StringIds2.purchase_error_message, billingResult.getDebugMessage()));
                    }
                }
            });

            // Subscription offers are launched with planOffer, and any other offer is launched
            // with its subscriptionProduct.
            if (chosenProduct.getOffer().isSubscription()) {
                billingManager.launchPurchase((Activity) getContext(), chosenProduct.planOffer);
            } else {
                billingManager.launchPurchase((Activity) getContext(), chosenProduct.subscriptionProduct);
            }
        } else {
            new ErrorDialog().show(getContext(), getResources().getString(StringIds2.billing_unavailable_title), getResources().getString(StringIds2.billing_unavailable_message));
        }
    }

    /**
     * The context check makes a late callback after detach do nothing. Otherwise this marks the
     * offer closed, passes this fragment to AppUtils and posts analytics event 7.
     */
    private void exitScreen() {
        if (getContext() != null) {
            AppUtils.markOfferClosed((FragmentActivity) getContext());
            AppUtils.setOfferFragment((FragmentActivity) getContext(), this);
            EventBus.getDefault().post(new AnalyticsEvent(7));
        }
    }

    /**
     * This method is package-private because StepCompleteListener calls it after the intro.
     * onViewCreated also calls it directly when the intro is skipped.
     */
    void bindPurchaseView(View rootView) {
        if (getContext() == null || rootView == null) return;

        LottieAnimationView animationView = rootView.findViewById(ResourceIds.offer_animation);
        View descriptionContainer = rootView.findViewById(ResourceIds.purchase_container);
        View offerView = rootView.findViewById(ResourceIds.intro_container);
        View offerOne = rootView.findViewById(ResourceIds.first_offer_box);
        View offerTwo = rootView.findViewById(ResourceIds.second_offer_box);
        TextViewCustom offerThree = rootView.findViewById(ResourceIds.discount_badge);
        CheckBox offerOneCheck = rootView.findViewById(ResourceIds.first_offer_check);
        CheckBox offerTwoCheck = rootView.findViewById(ResourceIds.second_offer_check);
        TextViewCustom offerOneTxt = rootView.findViewById(ResourceIds.first_purchase_button);
        TextViewCustom offerTwoTxt = rootView.findViewById(ResourceIds.second_purchase_button);
        TextViewCustom txtTitle = rootView.findViewById(ResourceIds.first_offer_title);
        TextView txtOldPrice = rootView.findViewById(ResourceIds.old_price);
        TextView txtSubTitle = rootView.findViewById(ResourceIds.second_offer_title);
        TextViewCustom txtPrice = rootView.findViewById(ResourceIds.monthly_price);
        TextView txtTermsPrivacy = rootView.findViewById(ResourceIds.terms_text);

        TextView txtTitleSec = rootView.findViewById(ResourceIds.header_title);
        txtTitleSec.setText(getContext().getResources().getString(StringIds2.offer_header_title));

        // Setting state 2 keeps onDestroyView from updating the skip-days value, and the stored
        // skip days for this product type are reset to 0.
        screenState = 2;
        AppPreferences.setSkipShakeDays(getContext(), selectedProduct.getOffer().isSubscription(), 0);

        if (getContext() instanceof SignInActivity) {
            ((SignInActivity) getContext()).logOfferShakeEnd();
        }

        // The second offer's title is filled with the month count and the alternate plan's price.
        txtSubTitle.setText(getContext().getResources().getString(StringIds2.second_offer_title_text, String.valueOf(offerCount), alternateProduct.getOffer().getPrice()));

        // The discount percent chooses both the animation file and the badge text below.
        int offset = selectedProduct.getOffer().getDiscountPercent();
        // Non-subscription offer: the regular lifetime price is struck through and the monthly
        // line is hidden.
        if (!selectedProduct.getOffer().isSubscription()) {
            txtTitle.setText(getContext().getResources().getString(StringIds2.lifetime_offer_title_text, selectedProduct.getOffer().getPrice()));

            SpannableString oldPrice = new SpannableString(SubscriptionManager.getInstance(getContext()).getProductDetail("com.fel.one.premium.lifetime").getOneTimeOffer().getPrice());
            // The span covers the whole price string, from 0 to its length.
            oldPrice.setSpan(new StrikethroughSpan(), 0, oldPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtOldPrice.setText(oldPrice);

            txtPrice.setVisibility(View.GONE);
        } else {
            // Subscription offer: the regular 12-month price is struck through, and a monthly
            // price line is shown.
            txtTitle.setText(getContext().getResources().getString(StringIds2.subscription_offer_title_text, selectedProduct.getOffer().getPrice()));

            SpannableString oldPrice = new SpannableString(SubscriptionManager.getInstance(getContext()).getProductDetail("com.fel.one.subscription").getOffer12m().getPrice());
            oldPrice.setSpan(new StrikethroughSpan(), 0, oldPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtOldPrice.setText(oldPrice);

            txtPrice.setText(getContext().getResources().getString(StringIds2.monthly_price_text, AppUtils.formatPrice(getContext(), selectedProduct.getOffer().getPriceAmountMicros(), selectedProduct.getOffer().getCurrencyCode(), 12)));
            txtPrice.setVisibility(View.VISIBLE);
        }

        ColorStateList urlTextColor = ContextCompat.getColorStateList(getContext(), StringIds.link_text_color);
        Spanned htmlText = Html.fromHtml(getContext().getResources().getString(StringIds2.terms_and_privacy_text, "<a href=\"https://www.learnapp.example/eula/\">Terms</a>", "<a href=\"https://www.learnapp.example/privacy-policy/\">Privacy Policy.</a>"), 0);
        // Without LinkMovementMethod the HTML anchors would render as links but would not respond
        // to taps.
        txtTermsPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        txtTermsPrivacy.setLinkTextColor(urlTextColor);
        txtTermsPrivacy.setText(htmlText);

        // The panel is made fully transparent at once and then faded to opaque over 250 ms, so it
        // appears gradually in place of the intro.
        offerView.setVisibility(View.GONE);
        descriptionContainer.setVisibility(View.VISIBLE);
        descriptionContainer.animate().alpha(0).setDuration(0).start();
        descriptionContainer.animate().alpha(1).setDuration(250).start();

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) animationView.getLayoutParams();
        params.dimensionRatio = "3:2";
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        // Only 30 and 50 have their own files, and any other percent uses the 70 file. For
        // example, a 40 percent discount plays "70off.json" while its badge still reads 40.
        animationView.setAnimation(offset == 30 ? "30off.json" : offset == 50 ? "50off.json" : "70off.json");
        animationView.playAnimation();
        offerThree.setText(getContext().getResources().getString(StringIds2.discount_text, String.valueOf(offset)));
        // The first offer starts out selected and chosenProduct is set to match, so tapping a
        // purchase button right away buys the discounted offer.
        offerOne.setBackground(ContextCompat.getDrawable(getContext(), LayoutIds.offer_selected_background));
        offerTwo.setBackground(ContextCompat.getDrawable(getContext(), LayoutIds.offer_unselected_background));
        offerThree.setBackground(ContextCompat.getDrawable(getContext(), LayoutIds.badge_selected_background));
        offerOneCheck.setChecked(true);
        offerTwoCheck.setChecked(false);
        offerOneTxt.setText(getContext().getResources().getString(StringIds2.first_offer_selected_text));
        offerTwoTxt.setText(getContext().getResources().getString(StringIds2.first_offer_selected_text));
        chosenProduct = selectedProduct;

        // Bindings
        new ClickBinder(offerOneTxt, true).setOnClickAction(new ClickBinder.ClickAction() {
            @Override
            public void onClick(View view) {
                startPurchase();
            }
        });

        new ClickBinder(offerTwoTxt, true).setOnClickAction(new ClickBinder.ClickAction() {
            @Override
            public void onClick(View view) {
                startPurchase();
            }
        });

        // Tapping an offer box moves the highlight, badge background, check marks, button text and
        // chosenProduct together. The context check skips all of this once the fragment has
        // detached.
        new ClickBinder(offerOne, true).setOnClickAction(new ClickBinder.ClickAction() {
            @Override
            public void onClick(View view) {
                if (getContext() != null) {
                    offerOne.setBackground(ContextCompat.getDrawable(getContext(), LayoutIds.offer_selected_background));
                    offerTwo.setBackground(ContextCompat.getDrawable(getContext(), LayoutIds.offer_unselected_background));
                    offerThree.setBackground(ContextCompat.getDrawable(getContext(), LayoutIds.badge_selected_background));
                    offerOneCheck.setChecked(true);
                    offerTwoCheck.setChecked(false);
                    offerOneTxt.setText(getContext().getResources().getString(StringIds2.first_offer_selected_text));
                    offerTwoTxt.setText(getContext().getResources().getString(StringIds2.first_offer_selected_text));
                    chosenProduct = selectedProduct;
                }
            }
        });

        new ClickBinder(offerTwo, true).setOnClickAction(new ClickBinder.ClickAction() {
            @Override
            public void onClick(View view) {
                if (getContext() != null) {
                    offerOne.setBackground(ContextCompat.getDrawable(getContext(), LayoutIds.offer_unselected_background));
                    offerTwo.setBackground(ContextCompat.getDrawable(getContext(), LayoutIds.offer_selected_background));
                    offerThree.setBackground(ContextCompat.getDrawable(getContext(), LayoutIds.badge_unselected_background));
                    offerOneCheck.setChecked(false);
                    offerTwoCheck.setChecked(true);
                    offerOneTxt.setText(getContext().getResources().getString(StringIds2.second_offer_selected_text));
                    offerTwoTxt.setText(getContext().getResources().getString(StringIds2.second_offer_selected_text));
                    chosenProduct = alternateProduct;
                }
            }
        });
        // End Bindings
    }

    /**
     * Shows the intro container with a looping opening clip. It then starts an AnimationSequencer,
     * with a SetupStepRunner as its step, to drive the later intro clips.
     */
    private void showIntro(View rootView) {
        if (getContext() == null || rootView == null) return;
        LottieAnimationView animationView = rootView.findViewById(ResourceIds.offer_animation);
        TextView titleView = rootView.findViewById(ResourceIds.header_title);
        View offerView = rootView.findViewById(ResourceIds.intro_container);
        View offerWhiteView = rootView.findViewById(ResourceIds.purchase_container);

        offerView.setVisibility(View.VISIBLE);
        offerWhiteView.setVisibility(View.GONE);
        titleView.setText(getContext().getResources().getString(StringIds2.intro_header_title));
        animationView.setAnimation("stup_1_3x4.json");
        animationView.setRepeatCount(LottieDrawable.INFINITE);

        AnimationSequencer animationSequencer = new AnimationSequencer(getContext());
        animationSequencer.start(new SetupStepRunner(this, animationView, animationSequencer, rootView));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is not attached to the container, because the fragment manager
        // attaches the returned view itself.
        return inflater.inflate(ViewIds.fragment_purchase_offer, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        if (getContext() == null) return;

        AppUtils.setOfferScreen((FragmentActivity) getContext(), 1);

        if (getArguments() != null) {
            // selectedProduct is read later without a null check, so callers must supply the
            // "product" argument.
            selectedProduct = (SubscriptionProduct.OfferHolder) getArguments().getSerializable("product");
        }

        if (getContext() instanceof SignInActivity) {
            ((SignInActivity) getContext()).logOfferShakeStart();
        }

        View closeButton = rootView.findViewById(ResourceIds.close_button);
        // A long press on close exits the screen. Returning false leaves the event unconsumed.
        new ClickBinder(closeButton, true).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                exitScreen();
                return false;
            }
        });

        // The stored value replaces the default of 3.
        offerCount = new DefaultLanguageProvider().getInt(getContext(), "plan_type", offerCount);
        // Picks the alternate plan by month count: 12, 1 and 6 map to their own offers, and any
        // other value falls back to the 3-month offer. For example, 2 gives the 3-month offer.
        alternateProduct = new SubscriptionProduct.OfferHolder(offerCount == 12 ? SubscriptionManager.getInstance(getContext()).getProductDetail("com.fel.one.subscription").getOffer12m() : offerCount == 1 ? SubscriptionManager.getInstance(getContext()).getProductDetail("com.fel.one.subscription").getOffer1m() : offerCount == 6 ? SubscriptionManager.getInstance(getContext()).getProductDetail("com.fel.one.subscription").getOffer6m() : SubscriptionManager.getInstance(getContext()).getProductDetail("com.fel.one.subscription").getOffer3m());

        // Compares days since the intro was last shown for this product type. For example, if the
        // stored day is 10, a current day of 11 gives 1 and replays the intro, which also records
        // day 11. A current day of 10 gives 0 and opens the purchase panel directly.
        int offset = AppUtils.getCurrentDay() - AppPreferences.getShakeShowDay(getContext(), selectedProduct.getOffer().isSubscription());
        screenState = offset >= 1 ? 1 : 2;

        if (screenState == 1) {
            AppPreferences.setShakeShowDay(getContext(), selectedProduct.getOffer().isSubscription());
            showIntro(rootView);
        } else {
            bindPurchaseView(rootView);
        }

        // Analytics event 6 is posted half a second after setup, on the looper of the thread that
        // created the Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new AnalyticsEvent(6));
            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // The root view must be focusable and focused to receive key events. Only the release
            // of back is consumed, so the press itself returns false.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            exitScreen();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Maps the stored skip-days value to its next value. Traced from zero, repeated calls give 0
     * to 2, 2 to 4, 4 to 16, then 32, and 32 stays 32 because any unlisted value maps to 32.
     */
    public int toFlagValue(int count) {
        return switch (count) {
            case 0 -> 2;
            case 2 -> 4;
            case 4 -> 16;
            default -> 32;
        };
    }

    /**
     * Counts SetupStepRunner steps. It is package-private because that class reads and increments
     * it.
     */
    int tapCount = 0;

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A state still at 1 at teardown means the purchase panel was never reached, so the stored
        // skip-days value is advanced through toFlagValue.
        if (screenState == 1) {
            AppPreferences.setSkipShakeDays(getContext(), selectedProduct.getOffer().isSubscription(), toFlagValue(AppPreferences.getSkipShakeDays(getContext(), selectedProduct.getOffer().isSubscription())));
        }

        // The dismiss callback runs on every view teardown, whether or not a purchase happened.
        if (callbackHolder != null && callbackHolder.callback != null) {
            callbackHolder.callback.onDismiss();
        }
    }

    /**
     * Creates the holder on first use, so setDismissCallback works before or after any other
     * access.
     */
    public CallbackHolder getCallbackHolder() {
        if (callbackHolder == null) {
            callbackHolder = new CallbackHolder();
        }

        return callbackHolder;
    }

    public void setDismissCallback(DismissCallback callback) {
        getCallbackHolder().callback = callback;
    }
}

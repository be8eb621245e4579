/*
 * Shows the onboarding subscription page: a single option and a family option, prices loaded
 * through the billing manager, a purchase panel and, once the trial button is pressed, a vertical
 * carousel of plans. bindViews wires the views and then sets up either the two option cards or,
 * when trialStarted is true, the carousel. It runs from onViewCreated and again when an
 * orientation change re-inflates the layout. planType holds the shared selection: option clicks
 * set it to 0 or 1, the carousel sets it to the centered position, and getCurrentPlan and
 * updatePlanTexts read it to pick the offer and price text. Product details come in asynchronously
 * through loadProducts and are also read from SubscriptionManager's stored copy; both paths fill
 * the cards through bindProductCard.
 */
package app.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.billing.SubscriptionManager;
import app.core.ClickBinder;
import app.core.DefaultLanguageProvider;
import app.dialog.ErrorDialog;
import app.billing.ProductDetails;
import app.res.R;

import app.base.BaseFragment;
import app.base.OnboardDialog;

import carousel.CarouselHelper;
import carousel.CarouselItemDecoration;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.SubscriptionProduct;
import com.norvotix.widgets.textview.TextViewCustom;
import com.mig35.carousellayoutmanager.CarouselLayoutManager;
import com.mig35.carousellayoutmanager.CarouselZoomPostLayoutListener;

import java.util.ArrayList;
import java.util.Random;

public class SubscriptionFragment2 extends BaseFragment {

    public TextViewCustom priceText, priceTextOverlay, titleText;

    public ViewPager2 planPager;
    public View rootView;

    public int lastOrientation;

    public View familyOption, monthlyOption, bottomPanel;
    public TextView statusText, trialButton;

    public BillingManager billingManager;
    public ArrayList<ProductDetails> products;

    /**
     * A planType of -1 means nothing is chosen yet, and getCurrentPlan treats it like 0.
     * userPlanType decides which option card is clicked automatically.
     */
    public int planType = -1, userPlanType;
    /**
     * Once true, bindViews shows the trial box and carousel instead of the option cards, and this
     * also holds after re-inflation on rotation.
     */
    public boolean trialStarted = false;
    /**
     * Chosen at random from 0 to 2 on first use and not reset in this class, so the trial title
     * text stays the same across selections.
     */
    public int textVariant = -1;

    /**
     * Looks up and wires every view of a freshly inflated layout. It must run before
     * setupOptionClicks or setupPager, because both read rootView. It must also run before any
     * price update, because updates write into titleText, priceText and bottomPanel.
     */
    private void bindViews(View view) {
        rootView = view;

        statusText = view.findViewById(R.id.status_text);

        updateStatusText();

        // Hides the promo card when the current language id is not supported. The null check
        // covers layouts that have no such card.
        if (!AppUtils.isLanguageSupported(getActivity(), AppUtils.getLanguageId(getActivity()))) {
            View card = view.findViewById(R.id.promo_card);
            if (card != null) {
                card.setVisibility(View.GONE);
            }
        }


        bottomPanel = view.findViewById(R.id.bottom_panel);

        titleText = bottomPanel.findViewById(R.id.title_text);
        priceText = view.findViewById(R.id.price_text);

        priceTextOverlay = view.findViewById(R.id.price_text_overlay);


        // A tap on the bottom panel starts a purchase for the offer selected by planType, and a
        // new purchase listener is registered on every tap.
        new ClickBinder(bottomPanel, true).setClickListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {
                billingManager.launchPurchase(getActivity(), getCurrentPlan());

                billingManager.setPurchaseListener(new BillingManager.PurchaseListener() {
                    @Override
                    public void onPurchased(Purchase purchase) {
                        // Passes action code 7 to the onboarding listener. For the family plan it
                        // also stores the chosen offer's document id.
                        onboardingListener.onAction(7);

                        if (planType == 1) {
                            AppPreferences.setFamilySubscriptionOfferId(getActivity(), getCurrentPlan().getDocumentId());
                        }
                    }

                    @Override
                    public void onPurchaseFailed(BillingResult errorType) {
                        // response code 1 means the user cancelled the purchase
                        if (getActivity() != null && errorType.getResponseCode() != 1) {
                            // Other failures show an error dialog that includes the billing debug
                            // message, but only while the fragment has an activity.
                            ErrorDialog errorDialog = new ErrorDialog();
                            errorDialog.show(getActivity(), getResources().getString(R.string.h_purchase_error_title), getResources().getString(R.string.h_purchase_error_message, errorType.getDebugMessage()));
                        }
                    }
                });

                return false;
            }
        });


        TextView termsAppText = view.findViewById(R.id.terms_text);
        TextView privacyPolicyAppText = view.findViewById(R.id.privacy_text);

        new ClickBinder(termsAppText, true).setClickListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {
                // Opens the terms page in whatever app handles view intents. Any exception, such
                // as no app being found, is swallowed, so the tap does nothing.
                try {
                    if (getActivity() != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.learning-app.example/terms"));
                        getActivity().startActivity(intent);
                    }
                } catch (Exception ignored) {
                }

                return false;
            }
        });

        new ClickBinder(privacyPolicyAppText, true).setClickListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {
                try {
                    if (getActivity() != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.learning-app.example/privacy"));
                        getActivity().startActivity(intent);
                    }
                } catch (Exception ignored) {
                }

                return false;
            }
        });

        trialButton = view.findViewById(R.id.trial_button);
        // Hidden and unclickable until onProductsLoaded reveals and enables it.
        trialButton.setVisibility(View.INVISIBLE);
        trialButton.setClickable(false);

        View freeBox = view.findViewById(R.id.free_box);
        View trialBox = view.findViewById(R.id.trial_box);

        // Pressing it swaps the free box for the trial box and builds the plan carousel.
        // trialStarted keeps this state across re-inflation.
        new ClickBinder(trialButton, true).setClickListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {
                trialStarted = true;

                freeBox.setVisibility(View.GONE);
                trialBox.setVisibility(View.VISIBLE);

                setupPager();

                return false;
            }
        });

        if (!trialStarted) {
            setupOptionClicks();
        } else {
            freeBox.setVisibility(View.GONE);
            trialBox.setVisibility(View.VISIBLE);

            setupPager();
        }
    }

    /**
     * Registers this page with the onboarding listener as a dismissible dialog entry.
     */
    @Override
    public void trackScreenView() {
        OnboardDialog dialog = new OnboardDialog("onboard_trial", R.drawable.onboard_trial, 180, null, null);
        dialog.setDismissible(true);
        onboardingListener.onScreenShown(dialog);
    }

    /**
     * Builds a vertical zooming carousel inside the ViewPager2. It needs the pager measured, which
     * is why setupPager calls it from a post, and it returns early when there are no products.
     */
    public final void setupCarouselPager(ViewPager2 pager) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (products == null || products.isEmpty()) return;

        // ViewPager2's first child is its internal RecyclerView. The carousel gives it its own
        // layout manager and adapter.
        RecyclerView recycler = (RecyclerView) pager.getChildAt(0);

        // Padding is 32% of the pager height at top and bottom, so a 780 px pager gets 250 px.
        // This lets the first and last items reach the center, and clipToPadding false keeps them
        // drawn inside the padding.
        int marginTop = Math.round(pager.getMeasuredHeight() * 0.32f);
        recycler.setPadding(0, marginTop, 0, marginTop);
        recycler.setClipToPadding(false);

        PlanPagerAdapter adapter = new PlanPagerAdapter(getActivity(), products);

        CarouselLayoutManager layoutManager1 = new CarouselLayoutManager(CarouselLayoutManager.VERTICAL, true);
        layoutManager1.setPostLayoutListener(new CarouselZoomPostLayoutListener(0.15f));
        // When a new item is centered, the adapter marks it selected and planType takes its
        // position. The price texts are then laid out with an offset of 20% of the padding, for
        // example 50 px for 250 px.
        layoutManager1.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {
            @Override
            public void onCenterItemChanged(int position) {
                adapter.setSelectedPlan(position);

                planType = position;

                updatePlanTexts(Math.round(marginTop * 0.2f));
            }
        });

        recycler.setLayoutManager(layoutManager1);
        recycler.setHasFixedSize(true);
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new CarouselItemDecoration());

        CarouselHelper.attachCenterItemListener(new CarouselHelper.OnItemCenteredListener() {
            @Override
            public void onItemCentered(RecyclerView recyclerView, CarouselLayoutManager layoutManager, View centeredView) {
            }
        }, recycler, layoutManager1);
    }

    /**
     * Maps planType to an offer. Case 1 gives the family product's getOffer12mTrial7 offer. Cases
     * 2 and 3 give the single product's getOffer1m and getOffer6m offers. Any other value,
     * including -1 and 0, gives the single product's getOffer12mTrial7 offer.
     */
    public final SubscriptionProduct.PlanOffer getCurrentPlan() {
        switch (planType) {
            case 1:
                return SubscriptionManager.getInstance(getActivity()).getProductById("com.fel.one.family").getOffers().getOffer12mTrial7();
            case 2:
                return SubscriptionManager.getInstance(getActivity()).getProductById("com.fel.one.subscription").getOffers().getOffer1m();
            case 3:
                return SubscriptionManager.getInstance(getActivity()).getProductById("com.fel.one.subscription").getOffers().getOffer6m();
            default:
                return SubscriptionManager.getInstance(getActivity()).getProductById("com.fel.one.subscription").getOffers().getOffer12mTrial7();
        }
    }

    /**
     * Plans 2 and 3 count as paid, so their title shows the cancel-anytime text instead of a trial
     * text.
     */
    public final boolean isPaidPlan() {
        return planType == 2 || planType == 3;
    }

    /**
     * A userPlanType of 1 selects the single option card, and any other value selects the family
     * card. callOnClick runs the card's click listener as if it were tapped.
     */
    public final void clickSelectedOption() {
        if (userPlanType == 1) {
            monthlyOption.callOnClick();
        } else {
            familyOption.callOnClick();
        }
    }

    /**
     * Must run after bindViews has set rootView. Each option's listener ignores a click on the
     * plan already selected, so the scale animation is not replayed.
     */
    public final void setupOptionClicks() {
        monthlyOption = rootView.findViewById(R.id.subscription_option);
        monthlyOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (planType != 0) {
                    animateSelection(monthlyOption, true);
                    animateSelection(familyOption, false);

                    planType = 0;

                    refreshTexts();
                }
            }
        });

        familyOption = rootView.findViewById(R.id.family_option);
        familyOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (planType != 1) {
                    animateSelection(familyOption, true);
                    animateSelection(monthlyOption, false);

                    planType = 1;

                    refreshTexts();
                }
            }
        });

        // The default option is clicked 500 ms later. Meanwhile products are requested and any
        // stored details are shown at once.
        new Handler().postDelayed(() -> clickSelectedOption(), 500);

        loadProducts();
        bindStoredProducts();
    }

    public final void setupPager() {
        planPager = rootView.findViewById(R.id.plan_pager);
        // Posting defers the carousel setup until the pager has been laid out, so
        // getMeasuredHeight returns a real height.
        planPager.post(new Runnable() {
            @Override
            public void run() {
                setupCarouselPager(planPager);
            }
        });
    }

    /**
     * Requests both product ids from the billing manager. Results come back through the products
     * listener, which stores them, fills the option cards and then reveals and enables the trial
     * button through a post. onResume repeats this request after every resume.
     */
    public final void loadProducts() {
        if (getActivity() == null || getActivity().isFinishing()) return;

        billingManager = BillingManager.getInstance(getActivity());

        billingManager.setProductsListener(new BillingManager.ProductsListener() {
            @Override
            public void onError(String errorText) {

            }

            @Override
            public void onProductsLoaded(ArrayList<ProductDetails> loadedProducts) {
                // A null or empty result is ignored, so details loaded or stored earlier stay on
                // screen.
                if (loadedProducts == null || loadedProducts.isEmpty()) return;

                products = loadedProducts;

                bindAllProductCards();

                trialButton.post(new Runnable() {
                    @Override
                    public void run() {
                        trialButton.setVisibility(View.VISIBLE);
                        trialButton.setClickable(true);
                    }
                });
            }
        });

        ArrayList<String> productIds = new ArrayList<>();
        productIds.add("com.fel.one.subscription");
        productIds.add("com.fel.one.family");

        billingManager.queryProducts(productIds, 0);
    }

    /**
     * Option clicks pass 0, so the overlay and panel margins are left untouched. Only the carousel
     * passes an offset.
     */
    public final void refreshTexts() {
        updatePlanTexts(0);
    }

    public final void updatePlanTexts(int marginTop) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;

        if (textVariant == -1) {
            textVariant = new Random().nextInt(3);
        }

        // The title shows the cancel-anytime text for plans 2 and 3. Other plans get a trial text
        // built from the current offer and the fixed textVariant.
        titleText.setText(isPaidPlan() ? getResources().getString(R.string.text_cancel_anytime) : AppUtils.getTrialButtonText(getActivity(), getCurrentPlan(), textVariant));

        SubscriptionProduct.PlanOffer offer = getCurrentPlan();
        // A nonzero offset pulls the overlay price up and pushes the bottom panel down by the same
        // amount; an offset of 50 gives margins of -50 and 50. The overlay is brought to the front
        // so it draws over its siblings.
        if (marginTop != 0) {
            ConstraintLayout.LayoutParams overlayParams2 = (ConstraintLayout.LayoutParams) priceTextOverlay.getLayoutParams();
            overlayParams2.topMargin = -marginTop;
            priceTextOverlay.setLayoutParams(overlayParams2);
            priceTextOverlay.bringToFront();

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomPanel.getLayoutParams();
            params.topMargin = marginTop;
            bottomPanel.setLayoutParams(params);
        }

        // Plans 0 and 1 show the total and per-month prices, plan 2 only the price, and plan 3 the
        // price, per-month price and month count. Both price views receive the same string.
        if (offer != null) {
            switch (planType) {
                case 0:
                case 1: {
                    Object[] args = new Object[]{offer.getFormattedPrice(), AppUtils.formatMonthlyPrice(getActivity(), offer.getPriceCurrencyCode(), offer.getPriceAmountMicros(), offer.getMonths())};
                    String priceString = getActivity().getResources().getString(R.string.subscription_plan_text, args);
                    priceText.setText(priceString);
                    priceTextOverlay.setText(priceString);
                }
                break;
                case 2: {
                    Object[] args = new Object[]{offer.getFormattedPrice()};
                    String priceString = getActivity().getResources().getString(R.string.subscription_plan_year_text, args);
                    priceText.setText(priceString);
                    priceTextOverlay.setText(priceString);
                }
                break;
                case 3: {
                    Object[] args = new Object[]{offer.getFormattedPrice(), AppUtils.formatMonthlyPrice(getActivity(), offer.getPriceCurrencyCode(), offer.getPriceAmountMicros(), offer.getMonths()), String.valueOf(offer.getMonths())};
                    String priceString = getActivity().getResources().getString(R.string.subscription_plan_family_text, args);
                    priceText.setText(priceString);
                    priceTextOverlay.setText(priceString);
                }
                break;
            }
        }
    }

    public final void updateStatusText() {
        if (statusText != null) {
            statusText.setText(AppUtils.getLanguageName(getActivity(), AppUtils.getLanguageId(getActivity())));
        }
    }

    /**
     * Fills one option card from a product's offers. It first sets the year period label and the
     * per-month price of the getOffer12mTrial7 offer, then the save and detail texts for that
     * product's id. A product with neither id gets only the first two texts.
     */
    public final void bindProductCard(ProductDetails product, View optionRoot) {
        if (getActivity() == null) return;

        TextViewCustom priceView = optionRoot.findViewById(R.id.period_text);
        priceView.setText("/" + getActivity().getResources().getString(R.string.option_year_word));

        TextViewCustom yearPrice = optionRoot.findViewById(R.id.year_price_text);
        yearPrice.setText(AppUtils.formatMonthlyPrice(getActivity(), product.getOffers().getOffer12mTrial7().getPriceCurrencyCode(),
                product.getOffers().getOffer12mTrial7().getPriceAmountMicros(), product.getOffers().getOffer12mTrial7().getMonths()));

        TextView saveText = optionRoot.findViewById(R.id.save_text);
        if (product.getProductId().equalsIgnoreCase("com.fel.one.subscription")) {
            int discountPercentage = -1;
            try {
                // Micro amounts divided by 1,000,000 give currency units. The yearly offer is
                // compared with twelve monthly payments. For example, monthly 10.00 gives 120.00,
                // and yearly 70.00 gives 70/120*100 = 58.3; divided by 5 that is 11.7, which
                // rounds to 12, times 5 is 60, so 40% is shown.
                float yearPriceValue = (product.getOffers().getOffer1m().getPriceAmountMicros() * 12L) / 1_000_000f;
                float discountValue = (product.getOffers().getOffer12mTrial7().getPriceAmountMicros() / 1_000_000f);

                // discount rounded to a multiple of 5 percent
                discountPercentage = 100 - ((Math.round((discountValue / yearPriceValue) * 100 / 5)) * 5);
            } catch (Exception e) {
            }
            // Stays -1 when any lookup in the try block threw, and then the save text is left
            // unchanged.
            if (discountPercentage != -1) {
                saveText.setText(getActivity().getResources().getString(R.string.to_save_text, discountPercentage + "%"));
            }

            TextViewCustom singleYearPrice = optionRoot.findViewById(R.id.price_detail_text);
            singleYearPrice.setText(AppUtils.formatPrice(getActivity(), product.getOffers().getOffer12mTrial7().getPriceCurrencyCode(),
                    product.getOffers().getOffer12mTrial7().getPriceAmountMicros()));
        }

        if (product.getProductId().equalsIgnoreCase("com.fel.one.family")) {
            int discountPercentage = -1;
            try {
                float familyYearPriceValue = (product.getOffers().getOffer12mTrial7().getPriceAmountMicros() / 1_000_000f);
                float singleYearPriceValue = 0;

                // Takes the single product's monthly price from the loaded products list, times
                // 72. If products is null, the loop throws and the catch leaves the percentage at
                // -1. For example, monthly 10.00 gives 720.00, and a family price of 180.00 gives
                // 25; divided by 5 that is 5, times 5 is 25, so 75% is shown.
                for (ProductDetails productTmp : products) {
                    if (productTmp.getProductId().equalsIgnoreCase("com.fel.one.subscription")) {
                        singleYearPriceValue = (productTmp.getOffers().getOffer1m().getPriceAmountMicros() / 1_000_000f * 72);
                    }
                }

                discountPercentage = 100 - ((Math.round((familyYearPriceValue / singleYearPriceValue) * 100 / 5)) * 5);
            } catch (Exception e) {
            }
            if (discountPercentage != -1) {
                TextView saveText1 = optionRoot.findViewById(R.id.family_save_text);
                saveText1.setText(getActivity().getResources().getString(R.string.to_save_text, discountPercentage + "%"));
            }

            // On the family card, save_text shows the family member count from the language
            // provider, while the percentage goes to family_save_text.
            saveText.setText(getActivity().getResources().getString(R.string.family_people_count, String.valueOf(new DefaultLanguageProvider().getFamilyMembersCount(getActivity()))));

            TextViewCustom singleYearPrice = optionRoot.findViewById(R.id.price_detail_text);
            singleYearPrice.setText(AppUtils.formatPrice(getActivity(), product.getOffers().getOffer12mTrial7().getPriceCurrencyCode(),
                    product.getOffers().getOffer12mTrial7().getPriceAmountMicros()));
        }
    }

    /**
     * Sends each loaded product to its card by id, comparing without regard to case.
     */
    public final void bindAllProductCards() {
        if (products == null || products.isEmpty()) return;

        for (ProductDetails product : products) {
            if (product.getProductId().equalsIgnoreCase("com.fel.one.subscription")) {
                bindProductCard(product, monthlyOption);
            }

            if (product.getProductId().equalsIgnoreCase("com.fel.one.family")) {
                bindProductCard(product, familyOption);
            }
        }
    }

    /**
     * Fills the cards from details already held by SubscriptionManager, without waiting for the
     * billing query. Products with no stored details are skipped.
     */
    public final void bindStoredProducts() {
        if (getActivity() == null || getActivity().isFinishing()) return;

        ProductDetails product = SubscriptionManager.getInstance(getActivity()).getProductById("com.fel.one.subscription");
        if (product != null) {
            bindProductCard(product, monthlyOption);
        }

        ProductDetails product1 = SubscriptionManager.getInstance(getActivity()).getProductById("com.fel.one.family");
        if (product1 != null) {
            bindProductCard(product1, familyOption);
        }
    }

    /**
     * Scales a card between 92% and full size around its center over 200 ms and keeps the final
     * scale. At the start, the selected card is raised, its children get full alpha while other
     * cards get 0.5, and its radio button is checked. The view must be a ViewGroup that contains
     * an option_radio.
     */
    public final void animateSelection(View view, boolean isSelected) {
        float fromScale = isSelected ? 0.92f : 1.0f;
        float toScale = isSelected ? 1.0f : 0.92f;

        Animation animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (isSelected) {
                    view.bringToFront();
                }

                float alpha = isSelected ? 1f : 0.5f;
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    ((ViewGroup) view).getChildAt(i).setAlpha(alpha);
                }

                RadioButton radioButton = view.findViewById(R.id.option_radio);
                radioButton.setChecked(isSelected);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * On an orientation change the layout is rebuilt by hand: the old children are removed, and a
     * new layout is inflated, bound and added. planType is reset to -1 before binding, while
     * trialStarted and textVariant are kept. A NullPointerException during the rebuild is
     * swallowed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (lastOrientation != newConfig.orientation) {
            lastOrientation = newConfig.orientation;

            try {
                ViewGroup parent = (ViewGroup) getView();
                if (parent != null && getActivity() != null) {
                    parent.removeAllViewsInLayout();

                    // Inflated with the fragment's root as container but not attached, so the new
                    // view is added explicitly only after bindViews.
                    View updatedView = onCreateView(getActivity().getLayoutInflater(), parent, null);
                    if (updatedView != null) {
                        planType = -1;
                        bindViews(updatedView);

                        parent.addView(updatedView);
                    }
                }
            } catch (NullPointerException ignored) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboard_subscription, container, false);
    }

    /**
     * Refreshes the language name, requests products again after 500 ms, and records onboarding
     * step 4.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateStatusText();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadProducts();
            }
        }, 500);

        AppPreferences.setOnboardingStep(getActivity(), 4);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The provider's plan type decides the preselected card. "family" maps to 2, which
        // clickSelectedOption treats as the family option, and anything else maps to 1.
        userPlanType = new DefaultLanguageProvider().getPlanType(getActivity()).equalsIgnoreCase("family") ? 2 : 1;

        bindViews(view);
    }
}

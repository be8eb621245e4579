/*
 * Shows the trial offer screen and starts a subscription purchase from it. onCreateView picks one
 * of two layouts by the provider's variant, and onViewCreated fills the text, links and displayed
 * price for that variant. The subscribe button calls launchPurchase, and the purchase then runs
 * through SubscribeCallback, PurchaseListRunnable and PurchaseResultCallback. Those classes read
 * settings, oneCourse and navigator through the static accessors and write purchased back.
 */
package app.onboarding;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.billing.SubscriptionManager;
import app.core.ClickBinder;
import app.core.DefaultLanguageProvider;
import app.dialog.LoadingDialog;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds2;
import app.res.ViewIds;

import app.base.BaseFragment;
import app.base.OnboardDialog;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.widgets.textview.TextViewCustom;

import app.onboarding.OnboardingHost.Navigator;

public class TrialFragment extends BaseFragment {

    public DefaultLanguageProvider settings;
    public boolean oneCourse = false;
    public boolean purchased = false;

    /**
     * These static accessors let the callback classes in this package read and write the
     * fragment's fields; setPurchased returns the value it stored.
     */
    public static DefaultLanguageProvider getSettings(TrialFragment fragment) {
        return fragment.settings;
    }

    public static boolean isOneCourse(TrialFragment fragment) {
        return fragment.oneCourse;
    }

    public static boolean setPurchased(TrialFragment fragment, boolean value) {
        fragment.purchased = value;
        return value;
    }

    public static Navigator getCallbacks(TrialFragment fragment) {
        return fragment.navigator;
    }

    @Override
    public void configureHeader() {
        OnboardDialog dialog = new OnboardDialog("onboard_trial", LayoutIds.trial_header, 180, null, null);
        dialog.setCloseEnabled(true);
        navigator.setHeader(dialog);
    }

    /**
     * Dims the passed view to half opacity, shows a loading dialog, then queries the product that
     * the rest of the chain will buy. The new SubscribeCallback is registered before queryProduct,
     * so a result reaches this attempt's dialog and view.
     */
    public final void launchPurchase(View view) {
        if (view != null) {
            view.setAlpha(0.5f);
        }
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getContext());
        BillingManager billing = BillingManager.getInstance(getContext());
        billing.setProductsListener(new SubscribeCallback(this, loadingDialog, billing, view));

        if (oneCourse) {
            billing.queryProduct("com.fel.one.subscription");
        } else {
            billing.queryProduct("com.fel.all.subscription");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // settings and oneCourse are set here, before onViewCreated reads them; oneCourse is set
        // to true on every view creation.
        settings = new DefaultLanguageProvider();
        oneCourse = true;
        // Variant 1 inflates the single layout and any other value the full one. onViewCreated
        // repeats the same check to fill views that exist only in the chosen layout.
        return inflater.inflate(settings.getVariant(getContext()) == 1 ? ViewIds.trial_single_layout : ViewIds.trial_full_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume records onboarding step 4.
        AppPreferences.setOnboardingStep(getActivity(), 4);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Returns early when the fragment is detached, since every lookup below needs a context.
        if (getContext() == null) {
            return;
        }
        LinearLayout oneCoursePriceLayout = (LinearLayout) view.findViewById(ResourceIds.trial_extra_layout);
        // The extra price row is hidden when the app is single-course or oneCourse is set.
        if (AppUtils.isSingleCourse(getActivity()) || oneCourse) {
            oneCoursePriceLayout.setVisibility(View.GONE);
        }

        if (settings.getVariant(getContext()) == 1) {
            // The courses count is shown only when the app is not single-course. Each label below
            // is null-checked before a count read from preferences is formatted into it.
            if (!AppUtils.isSingleCourse(getContext())) {
                TextView coursesTitle = view.findViewById(ResourceIds.courses_text);
                if (coursesTitle != null) {
                    coursesTitle.setText(getResources().getString(StringIds2.courses_count, String.valueOf(AppPreferences.getCount(getContext(), "courses"))));
                }
            }

            TextView wordsTitle = view.findViewById(ResourceIds.words_text);
            if (wordsTitle != null) {
                wordsTitle.setText(getResources().getString(StringIds2.words_count, String.valueOf(AppPreferences.getCount(getContext(), "words"))));
            }
            TextView phrasesTitle = view.findViewById(ResourceIds.phrases_text);
            if (phrasesTitle != null) {
                phrasesTitle.setText(getResources().getString(StringIds2.phrases_count, String.valueOf(AppPreferences.getCount(getContext(), "phrases"))));
            }

        } else {
            ((TextView) view.findViewById(ResourceIds.feature_text_1)).setText(getResources().getString(StringIds2.feature_1, "\uD83D\uDC51"));
            ((TextView) view.findViewById(ResourceIds.feature_text_2)).setText(getResources().getString(StringIds2.feature_2, "34"));
            ((TextView) view.findViewById(ResourceIds.feature_text_3)).setText(getResources().getString(StringIds2.feature_3, "6000"));
            ((TextView) view.findViewById(ResourceIds.feature_text_4)).setText(getResources().getString(StringIds2.feature_4, "5000"));
        }

        TextView lblTerms = view.findViewById(ResourceIds.terms_text);
        if (lblTerms != null) {
            ClickBinder clickBinder = new ClickBinder(lblTerms, true);
            clickBinder.setListener(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    if (getActivity() != null) {
                        // Opening the link is wrapped so that a failure, such as no activity able
                        // to handle the intent, is ignored instead of crashing.
                        try {
                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/terms")));
                        } catch (Exception ignored) {
                        }
                    }
                    return false;
                }
            });
        }

        TextView lblPolicy = view.findViewById(ResourceIds.privacy_text);
        if (lblPolicy != null) {
            ClickBinder clickBinder1 = new ClickBinder(lblPolicy, true);
            clickBinder1.setListener(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    if (getActivity() != null) {
                        try {
                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/privacy")));
                        } catch (Exception ignored) {
                        }
                    }
                    return false;
                }
            });
        }

        String price;
        // Variant 1 shows a fixed string. Otherwise the price comes from the stored product's
        // monthly pricing when the period equals "monthly" ignoring case, and from its yearly
        // pricing in every other case, including a null period.
        if (settings.getVariant(getContext()) == 1) {
            price = getString(StringIds2.trial_price_text);

        } else {
            String period = settings.getPeriod(getContext());
            boolean isMonth = period != null && period.equalsIgnoreCase("monthly");

            // The product id is the same one launchPurchase queries for this oneCourse value, so
            // the label shows the price of what is bought.
            if (oneCourse) {
                price = AppUtils.formatPrice(getContext(), (isMonth ? SubscriptionManager.getInstance(getContext()).getProduct("com.fel.one.subscription").getPricing().getMonthly() : SubscriptionManager.getInstance(getContext()).getProduct("com.fel.one.subscription").getPricing().getYearly()));
            } else {
                price = AppUtils.formatPrice(getContext(), (isMonth ? SubscriptionManager.getInstance(getContext()).getProduct("com.fel.all.subscription").getPricing().getMonthly() : SubscriptionManager.getInstance(getContext()).getProduct("com.fel.all.subscription").getPricing().getYearly()));
            }
        }

        // The price goes into price_text inside the subscribe button, which also takes the clicks.
        View subscribeLayout = view.findViewById(ResourceIds.subscribe_button);
        ((TextViewCustom) subscribeLayout.findViewById(ResourceIds.price_text)).setText(price);

        // The fragment's root view is passed on, and the callbacks restore it to full opacity on
        // error, success or purchase failure.
        ClickBinder clickBinder3 = new ClickBinder(subscribeLayout, true);
        clickBinder3.setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View clicked) {
                // The root view is dimmed while the purchase runs
                launchPurchase(view);

                return false;
            }
        });
    }
}

/*
 * Onboarding trial paywall that lists the 12-month offers of one subscription product in a
 * RecyclerView. After a 500 ms delay it asks BillingManager for the product. The first non-empty
 * answer sets started, fills the list and shows the old and current prices. A switch, disabled
 * until then, swaps every row between the trial and non-trial 12-month offer and changes the
 * button and price note texts. The subscribe button buys the adapter's selected offer. Success
 * goes to step 7, and any failure except a cancel shows an error dialog.
 */
package app.onboarding;

import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PlanListAdapter;
import app.core.ClickBinder;
import app.dialog.ErrorDialog;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds2;
import app.res.ViewIds;

import app.base.BaseFragment;
import app.base.OnboardDialog;
import app.base.OnboardItem;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.SubscriptionProduct;
import com.norvotix.widgets.textview.TextViewCustom;

import java.util.ArrayList;

import app.billing.ProductDetails;

public class OnboardTrialFragment extends BaseFragment {

    /**
     * Set once, on the UI thread, when the first non-empty product list arrives. Until then the
     * switch listener and the subscribe button do nothing.
     */
    public boolean started = false;

    public TextView headerText;
    public TextViewCustom titleView;

    public RecyclerView recyclerView;
    public PlanListAdapter adapter;
    public SwitchCompat annualSwitch;

    public TextView priceText;
    public TextView savingText;
    public TextView discountText;

    /**
     * Raw list from the products callback. buildItems casts each entry to ProductDetails, so it
     * must hold only those.
     */
    public ArrayList items;
    public BillingManager billing;

    public OnboardTrialFragment() {}

    /**
     * Makes one row of type 2 per product. The row holds getOffer12mPermanent25Trial7 when the
     * switch is on and getOffer12mPermanent25 when it is off.
     */
    private ArrayList buildItems() {
        ArrayList listItems = new ArrayList<>();

        for (ProductDetails details : (ArrayList<ProductDetails>) items) {
            listItems.add(new OnboardItem(2, annualSwitch.isChecked() ? details.getProduct().getOffer12mPermanent25Trial7() : details.getProduct().getOffer12mPermanent25()));
        }

        return listItems;
    }

    private void initViews(View rootView) {
        headerText = rootView.findViewById(ResourceIds.header_text);
        updateHeader();

        titleView = rootView.findViewById(ResourceIds.button_text);
        titleView.setText(getResources().getString(StringIds2.plan_button));

        recyclerView = rootView.findViewById(ResourceIds.plan_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        annualSwitch = rootView.findViewById(ResourceIds.plan_switch);
        // Stays disabled until products arrive, so there is always an offer to switch to.
        annualSwitch.setEnabled(false);
        annualSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Before products load there is nothing to rebuild. priceText is also assigned
                // further down in initViews, and started cannot be true before that.
                if (started) {
                    refreshList();

                    titleView.setText(getResources().getString(isChecked ? StringIds2.plan_button_switched : StringIds2.plan_button));
                    priceText.setText(getResources().getString(isChecked ? StringIds2.price_note_switched : StringIds2.price_note));
                }
            }
        });

        View card = rootView.findViewById(ResourceIds.subscribe_button);
        ClickBinder cardClicker = new ClickBinder(card, true);
        cardClicker.setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {

                // Buys whichever offer the adapter reports as selected; taps before products load
                // are ignored.
                if (started)
                    purchaseProduct(adapter.getSelectedPlan());

                return false;
            }
        });

        TextView btn = rootView.findViewById(ResourceIds.saving_label);
        // The saving label is fixed at 25% whatever prices are loaded.
        btn.setText(getActivity().getString(StringIds2.saving_format, "25%"));

        // discountText is bound to the old_price view and savingText to the current_price view.
        priceText = rootView.findViewById(ResourceIds.price_note);
        discountText = rootView.findViewById(ResourceIds.old_price);
        savingText = rootView.findViewById(ResourceIds.current_price);
    }

    private void loadProducts() {
        billing = BillingManager.getInstance(getContext());
        billing.setProductsListener(new BillingManager.ProductsListener() {
            @Override
            public void onProductsLoaded(ArrayList products) {
                // Null or empty results return without setting started, so a later callback can
                // still set up the screen.
                if (products == null || products.isEmpty())
                    return;

                if (getActivity() != null) {
                    // UI work is moved onto the main thread because the callback's thread is not
                    // assumed.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (annualSwitch != null)
                                annualSwitch.setEnabled(true);

                            // Only the first delivery fills the list and prices; later ones only
                            // keep the switch enabled.
                            if (started)
                                return;

                            started = true;
                            items = products;

                            refreshList();

                            // Prices come from the first product only. Its regular yearly offer is
                            // shown struck through as the old price.
                            SubscriptionProduct.PlanOffer yearly = ((ProductDetails) products.get(0)).getProduct().getYearlyOffer();

                            SpannableString spanString = new SpannableString(
                                    AppUtils.formatPrice(getActivity(), yearly.getCurrencyCode(), yearly.getPriceMicros())
                            );
                            spanString.setSpan(new StrikethroughSpan(), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            discountText.setText(spanString);

                            // The current price follows the switch, matching the offer buildItems
                            // puts in the rows.
                            SubscriptionProduct.PlanOffer offer = annualSwitch.isChecked() ? ((ProductDetails) products.get(0)).getProduct().getOffer12mPermanent25Trial7() : ((ProductDetails) products.get(0)).getProduct().getOffer12mPermanent25();

                            savingText.setText(AppUtils.formatPrice(getActivity(), offer.getCurrencyCode(), offer.getPriceMicros()));
                        }
                    });
                }
            }

            @Override
            public void onError(String message) {

            }
        });

        // Asks for the single subscription product id; the answer arrives through the listener
        // registered above.
        ArrayList productIds = new ArrayList<>();
        productIds.add("com.fel.one.subscription");

        billing.queryProducts(productIds, 0);
    }


    /**
     * Unlike the plans screen, nothing is dimmed while the purchase runs. Success moves to step 7.
     */
    private void purchaseProduct(SubscriptionProduct.PlanOffer offer) {
        billing.launchPurchase(getActivity(), offer);
        billing.setPurchaseListener(new BillingManager.PurchaseListener() {
            @Override
            public void onPurchased(Purchase purchase) {
                navigator.navigate(7);
            }

            @Override
            public void onPurchaseFailed(BillingResult billingResult) {
                // A detached fragment shows no dialog, and code 1, the Play Billing user-cancelled
                // response, stays silent.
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

    private void refreshList() {
        // Until products load there is nothing to list.
        if (items == null || items.isEmpty())
            return;

        ArrayList listItems = buildItems();

        // Carries the previous selection index into the new adapter, and the first build starts at
        // 0. A new adapter is made each time because the row offers change with the switch.
        int selectedPlanId = adapter != null ? adapter.getSelectedPosition() : 0;
        adapter = new PlanListAdapter(getActivity(), listItems, annualSwitch.isChecked(), selectedPlanId, null);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The header shows the name of the current app language; onResume refreshes it too.
     */
    private void updateHeader() {
        if (headerText != null)
            headerText.setText(AppUtils.getLanguageName(getActivity(), AppUtils.getLanguageId(getActivity())));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ViewIds.fragment_onboard_trial, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateHeader();
        // Records step 4, the same step number the plans screen records.
        AppPreferences.setLastVisitedOnboarding(getActivity(), 4);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        if (!started) {
            // Products are requested 500 ms after the view is created, and only if none were
            // loaded yet. For example, when only the view is rebuilt, started is already true and
            // no new request is made.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadProducts();
                }
            }, 500L);
        }
    }

    @Override
    public void showDialog() {
        // Trial style is set without the color step the plans screen adds.
        OnboardDialog dialog = new OnboardDialog("onboard_trial", LayoutIds.trial_dialog_image, 180, null, null);
        dialog.setTrialStyle(true);
        navigator.setDialog(dialog);
    }
}

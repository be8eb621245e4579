/*
 * Runs the subscription step of onboarding by asking the shared BillingManager for the single and
 * family products, then filling a plan list and enabling its controls once they arrive. The loaded
 * flag gates the family switch listener, the buy button and the one-time setup in showProducts, so
 * none of them act on plans before products exist. The family switch chooses between the
 * twelve-month offer and the twelve-month trial offer for each listed product. The continue button
 * opens a SubscriptionDialog, and both it and the buy button end in launchPurchase, whose listener
 * either opens page 7 or shows an error.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import app.adapters.PlanListAdapter;
import app.billing.ProductDetails;
import app.core.ClickBinder;
import app.dialog.ErrorDialog;
import app.dialog.SubscriptionDialog;
import app.res.ResourceIds;
import app.res.StringIds2;
import app.res.ViewIds;

public class SubscriptionFragment extends BaseFragment {

    public ArrayList<ProductDetails> products;
    public SwitchCompat familySwitch;
    public RecyclerView plansList;
    public PlanListAdapter plansAdapter;
    public BillingManager billing;
    /**
     * Set by showProducts on the first non-empty product callback; later callbacks only re-enable
     * the switch.
     */
    public boolean loaded = false;
    /**
     * Checked by launchPurchase and reset by both purchase callbacks.
     */
    public boolean purchaseInProgress = false;
    public TextViewCustom statusText;
    public TextView subtitleText;
    public TextView continueButton;
    public TextView restoreButton;
    /**
     * Dialog opened from the continue button, kept so a successful purchase can hide it.
     */
    public SubscriptionDialog purchaser;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ViewIds.onboard_subscription, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Stops a recreated view of this same instance from querying products again once they were
        // loaded.
        if(!loaded){
            loadProducts();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSubtitle();
        // Records this screen as onboarding step 4 each time it resumes.
        AppPreferences.setOnboardingStep(getActivity(), 4);
    }

    private void bindViews(View root) {
        subtitleText = root.findViewById(ResourceIds.subtitle_text);
        updateSubtitle();

        statusText = root.findViewById(ResourceIds.title_text);
        statusText.setText(getResources().getString(StringIds2.plan_title));

        continueButton = root.findViewById(ResourceIds.continue_button);
        // Hidden and not clickable until showProducts has products to offer.
        continueButton.setVisibility(View.INVISIBLE);
        continueButton.setClickable(false);
        new ClickBinder(continueButton, true).setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {
                // The dialog gets products in showProducts order: the single subscription first,
                // then family, for whichever were found.
                purchaser = new SubscriptionDialog(getActivity(), products, new SubscriptionDialog.SubscriptionListener() {
                    @Override
                    public void onClose() {
                        continueButton.setText(getResources().getString(StringIds2.continue_text));
                    }

                    @Override
                    public void onSelect(SubscriptionProduct.PlanOffer plan, boolean family) {
                        // The trial title is used only when family is chosen with a twelve-month
                        // plan. Syncing the switch afterwards also rebuilds the list through its
                        // listener.
                        statusText.setText(getResources().getString((family && plan.getMonths() == 12)?StringIds2.plan_title_trial:StringIds2.plan_title));
                        familySwitch.setChecked(family);
                    }

                    @Override
                    public void onBuy(SubscriptionProduct.PlanOffer plan) {
                        launchPurchase(plan);
                    }
                });
                // Opens in the family mode matching the switch, and relabels the button while
                // open; onClose puts the continue label back.
                purchaser.show(true, familySwitch.isChecked());

                continueButton.setText(getResources().getString(StringIds2.choose_plan_text));
                return false;
            }
        });


        plansList = root.findViewById(ResourceIds.plans_list);
        plansList.setLayoutManager(new LinearLayoutManager(getActivity()));

        familySwitch = root.findViewById(ResourceIds.plan_switch);
        // Stays disabled until showProducts enables it.
        familySwitch.setEnabled(false);
        familySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean family) {
                if(loaded){
                    // Rebuilding swaps each row between the twelve-month and trial offers, while
                    // rebuildAdapter keeps the previously selected row.
                    rebuildAdapter();
                    statusText.setText(getResources().getString((family)?StringIds2.plan_title_trial:StringIds2.plan_title));
                    restoreButton.setText(getResources().getString((family)?StringIds2.switch_on_text:StringIds2.switch_off_text));

                }
            }
        });

        View button = root.findViewById(ResourceIds.action_button);
        new ClickBinder(button, true).setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {
                if(loaded) {
                    // Buys whichever plan the list adapter has selected; the adapter only exists
                    // after loading, hence the check.
                    launchPurchase(plansAdapter.getSelectedPlan());
                }
                return false;
            }
        });

        restoreButton = root.findViewById(ResourceIds.restore_button);
    }

    private void loadProducts() {
        billing = BillingManager.getInstance(getContext());
        billing.setProductsListener(new BillingManager.ProductsListener() {
            @Override
            public void onProductsLoaded(ArrayList<ProductDetails> list) {
                // Null or empty lists, and callbacks arriving after the fragment is detached, are
                // dropped. runOnUiThread keeps the view updates on the main thread whatever thread
                // delivers the callback.
                if (list != null && !list.isEmpty() && getActivity() != null) {
                    getActivity().runOnUiThread(() -> showProducts(list));
                }
            }

            // Load errors are ignored, so the continue button stays hidden and the switch stays
            // disabled.
            @Override
            public void onError(String message) {

            }

            public final void showProducts(ArrayList<ProductDetails> list) {
                if (familySwitch != null) {
                    familySwitch.setEnabled(true);
                }
                // The copy happens only once: the single subscription first and family second,
                // each taking just the first matching id. A missing id is simply left out.
                if(!loaded){
                    loaded = true;
                    products = new ArrayList<>();
                    for(ProductDetails r : list){
                        if(r.getProductId().equalsIgnoreCase("com.fel.one.subscription")){
                            products.add(r);
                            break;
                        }
                    }
                    for(ProductDetails r : list){
                        if(r.getProductId().equalsIgnoreCase("com.fel.one.family")){
                            products.add(r);
                            break;
                        }
                    }
                    rebuildAdapter();
                    continueButton.setVisibility(View.VISIBLE);
                    continueButton.setClickable(true);
                }
            }
        });

        ArrayList<String> skus = new ArrayList<>();
        skus.add("com.fel.one.subscription");
        skus.add("com.fel.one.family");
        billing.queryProducts(skus, 0);

    }

    private void updateSubtitle() {
        if (subtitleText != null) {
            subtitleText.setText(AppUtils.getSubtitleText(getActivity(), AppUtils.getLanguageId(getActivity())));
        }
    }

    @Override
    public void setupTrialOffer() {
        // Closeable variant of the onboarding trial dialog, shown through the navigator.
        OnboardDialog trialOffer = new OnboardDialog("onboard_trial", app.res.LayoutIds.onboard_trial_image, 180, null,null);
        trialOffer.setCloseable(true);
        navigator.showDialog(trialOffer);
    }


    /**
     * Builds one item per product in products order. Each gets type 1 for the family id and 0
     * otherwise, paired with the trial twelve-month offer when the switch is on or the plain
     * twelve-month offer when it is off.
     */
    public final ArrayList<OnboardItem> buildPlanItems() {
        ArrayList<OnboardItem> items = new ArrayList<>();
        for (ProductDetails product : products) {
            int type = product.getProductId().equalsIgnoreCase("com.fel.one.family")?1:0;
            boolean family = familySwitch.isChecked();
            SubscriptionProduct subscriptionProduct = product.getSubscriptionProduct();
            SubscriptionProduct.PlanOffer plan = (family)?subscriptionProduct.getOffer12mTrial7():subscriptionProduct.getOffer12m();
            items.add(new OnboardItem(type, plan));
        }
        return items;
    }

    /**
     * Returns without action while purchaseInProgress is set. A new purchase listener is
     * registered on each call, just after the purchase flow is launched.
     */
    public final void launchPurchase(SubscriptionProduct.PlanOffer plan) {
        if (purchaseInProgress) {
            return;
        }
            billing.launchPurchase(getActivity(), plan);
            billing.setPurchaseListener(new BillingManager.PurchaseListener() {
                @Override
                public void onPurchased(Purchase purchase) {
                    purchaseInProgress = false;
                    if (purchaser != null) {
                        purchaser.hide();
                    }
                    // On success the dialog, if it was opened, is hidden and the navigator moves
                    // to page 7.
                    navigator.openPage(7);
                }

                @Override
                public void onPurchaseFailed(BillingResult billingResult) {
                    purchaseInProgress = false;
                    // No error dialog is shown once the fragment has no context, since
                    // getResources needs one.
                    if (getContext() == null) {
                        return;
                    }
                    // A response code of 1 means the user cancelled the purchase
                    if (billingResult.getResponseCode() != 1) {
                        new ErrorDialog().show(getContext(),
                                getResources().getString(StringIds2.purchase_error_title),
                                getResources().getString(StringIds2.purchase_error_message, billingResult.getDebugMessage()));
                    }
                }
            });
    }


    public final void rebuildAdapter() {
        // With no products yet there is nothing to build; this covers early calls from the switch
        // listener.
        if (products == null || products.isEmpty()) {
            return;
        }
        ArrayList<OnboardItem> items = buildPlanItems();
        // The new adapter starts on the old adapter's selected row, or row 0 the first time.
        int previousSelection = plansAdapter != null ? plansAdapter.getSelectedPosition() : 0;
        boolean family = familySwitch.isChecked();
        plansAdapter = new PlanListAdapter(getActivity(), items, family, previousSelection, null);
        plansList.setAdapter(plansAdapter);
    }
}

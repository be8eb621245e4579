/*
 * Renders one page of a plan pager, where the integer passed to newInstance picks both the layout
 * and which subscription offer fills it: 0 the twelve-month trial offer, 1 the family product, 2
 * one month, 3 six months. The owner must hand in product data through setData before the view is
 * created, because onViewCreated reads it at once to fill the price, regular-price and savings
 * labels. The radio button found during binding is later toggled by updateSelection, so only the
 * page whose type matches the chosen plan shows as checked.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;

import java.util.ArrayList;

import app.billing.ProductDetails;
import app.core.DefaultLanguageProvider;
import app.res.ResourceIds;
import app.res.StringIds2;
import app.res.ViewIds;

public class PlanFragment extends Fragment {

    /**
     * Read from the arguments in onCreateView, and stays 0 when no arguments were set, so binding
     * then follows the yearly branch.
     */
    public int planType;
    /**
     * Supplies this page's prices. It is set by setData and read in bindPlanViews, whose failure
     * on a null product is caught in onViewCreated.
     */
    public ProductDetails product;
    /**
     * Full product list, used only by the family page to find the single-subscription product for
     * its savings figure.
     */
    public ArrayList<ProductDetails> products;
    public View rootView;

    /**
     * Null until bindPlanViews runs, so updateSelection calls made before the view exists do
     * nothing.
     */
    public RadioButton radioButton;

    /**
     * Stores the page type in the arguments bundle under the key that onCreateView reads back, so
     * the value survives fragment recreation.
     */
    public static PlanFragment newInstance(int type) {
        PlanFragment fragment = new PlanFragment();
        Bundle args = new Bundle();
        args.putInt("arg_1", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fallback used when there are no arguments or the type is outside 0 to 3. Types 2 and 3
        // share one period layout and differ only in the values bound later.
        int layoutRes = ViewIds.plan_page_default;
        Bundle args = getArguments();
        if (args != null) {
            planType = args.getInt("arg_1");
            switch (planType) {
                case 0:
                    layoutRes = ViewIds.plan_page_yearly;
                    break;
                case 1:
                    layoutRes = ViewIds.plan_page_family;
                    break;
                case 2:
                case 3:
                    layoutRes = ViewIds.plan_page_period;
                    break;
            }
        }
        return inflater.inflate(layoutRes, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Any exception while binding is swallowed, for example from a null product. The labels
        // already set stay, and the rest keep their layout text.
        try {
            bindPlanViews();
        } catch (Exception ignored) {
        }
    }

    /**
     * Called for every page by the pager adapter. It checks this page's radio only when planType
     * equals the selected index, and unchecks it otherwise.
     */
    public void updateSelection(int selectedPlan) {
        if (radioButton != null) {
            radioButton.setChecked(planType == selectedPlan);
        }
    }

    /**
     * Must run before the view is created, since bindPlanViews dereferences both values
     * immediately.
     */
    public void setData(ProductDetails selectedProduct, ArrayList<ProductDetails> allProducts) {
        this.product = selectedProduct;
        this.products = allProducts;
    }

    private void bindPlanViews() {
        // Cached for updateSelection and looked up for every page type.
        radioButton = rootView.findViewById(ResourceIds.plan_radio);

        ((TextViewCustom)rootView.findViewById(ResourceIds.period_suffix)).setText("/" + getActivity().getResources().getString(StringIds2.month));

        TextViewCustom price = rootView.findViewById(ResourceIds.price_text);
        switch (planType) {
            case 0:
                price.setText(AppUtils.formatMonthlyPrice(getActivity(), product.getSubscriptionProduct().getOffer12mTrial7().getPriceCurrencyCode(), product.getSubscriptionProduct().getOffer12mTrial7().getPriceAmountMicros(), product.getSubscriptionProduct().getOffer12mTrial7().getMonths()));
                TextViewCustom regularPrice = rootView.findViewById(ResourceIds.regular_price);
                // The full regular price is queued on the view's message queue, so it is applied
                // after this binding pass returns rather than inline.
                regularPrice.post(new Runnable() {
                    @Override
                    public void run() {
                        regularPrice.setText(AppUtils.formatPrice(getActivity(), product.getSubscriptionProduct().getOffer12mTrial7().getPriceCurrencyCode(), product.getSubscriptionProduct().getOffer12mTrial7().getPriceAmountMicros()));
                    }
                });
                TextView perMonth = rootView.findViewById(ResourceIds.discount_text);

                // Savings against twelve monthly payments, rounded to a multiple of 5
                int discount = -1;
                // The sentinel -1 means no figure: a missing offer throws inside the try, the
                // exception is dropped, and the label keeps its layout text. Example: a one-month
                // price of 9.99 gives 119.88 for the year, and a yearly offer of 59.99 gives a
                // ratio of about 0.5004. Then 50.04 / 5 rounds to 10, times 5 is 50, so 50% is
                // shown.
                try {
                    // Micros are millionths of the currency unit, and the multiply by 12 happens
                    // before the division by 1,000,000 turns them into whole amounts.
                    long yearAutoEach = product.getSubscriptionProduct().getOffer1m().getPriceAmountMicros() * 12;
                    float year = yearAutoEach / 1000000f;
                    float month = product.getSubscriptionProduct().getOffer12mTrial7().getPriceAmountMicros() / 1000000f;
                    discount = 100 - Math.round(( month / year) * 100f / 5.0f) * 5;
                }catch (Exception e){}
                if(discount != -1)
                    perMonth.setText(getActivity().getResources().getString(StringIds2.save_percent, discount + "%"));

                break;
            case 1:
                price.setText(AppUtils.formatMonthlyPrice(getActivity(), product.getSubscriptionProduct().getOffer12mTrial7().getPriceCurrencyCode(), product.getSubscriptionProduct().getOffer12mTrial7().getPriceAmountMicros(), product.getSubscriptionProduct().getOffer12mTrial7().getMonths()));
                TextViewCustom margin = rootView.findViewById(ResourceIds.discount_text);
                // The family page reuses discount_text for an HTML language count from
                // DefaultLanguageProvider, and puts its savings figure in family_discount instead.
                margin.post(new Runnable() {
                    @Override
                    public void run() {
                        margin.setTextHtml(getActivity().getResources().getString(StringIds2.languages_count, String.valueOf(new DefaultLanguageProvider().getCount(getActivity()))));
                    }
                });
                TextViewCustom regular = rootView.findViewById(ResourceIds.regular_price);
                regular.post(new Runnable() {
                    @Override
                    public void run() {
                        regular.setText(AppUtils.formatPrice(getActivity(), product.getSubscriptionProduct().getOffer12mTrial7().getPriceCurrencyCode(), product.getSubscriptionProduct().getOffer12mTrial7().getPriceAmountMicros()));

                    }
                });

                // Savings against 72 monthly payments of the single subscription, rounded to a multiple of 5
                int percent = -1;
                // singleYear is this page's product's twelve-month offer, and familyYear is the
                // single subscription's one-month price times 72. Example: a one-month price of
                // 5.00 gives 360, and a yearly offer of 90.00 gives 90 / 360 = 0.25. Then 25 / 5 =
                // 5, times 5 is 25, so 100 - 25 shows 75%.
                try {
                    float singleYear = product.getSubscriptionProduct().getOffer12m().getPriceAmountMicros() / 1000000f;

                    float familyYear = 0f;

                    // The loop does not break, so if the id appears more than once the last match
                    // wins.
                    for(ProductDetails p : products){
                        if(p.getProductId().equalsIgnoreCase("com.fel.one.subscription")){
                            familyYear = p.getSubscriptionProduct().getOffer1m().getPriceAmountMicros() / 1000000f * 72f;
                        }
                    }
                    percent = 100 - Math.round(singleYear / familyYear * 100f / 5.0f) * 5;
                }catch (Exception e){}

                if(percent != -1)
                    ((TextView)rootView.findViewById(ResourceIds.family_discount)).setText(getActivity().getResources().getString(StringIds2.save_percent, percent + "%"));

                break;
            case 2:
                // One-month page: the price is formatted as is, not through formatMonthlyPrice,
                // and the period labels are fixed to one month.
                price.setText(AppUtils.formatPrice(getActivity(), product.getSubscriptionProduct().getOffer1m().getPriceCurrencyCode(), product.getSubscriptionProduct().getOffer1m().getPriceAmountMicros()));
                ((TextViewCustom)rootView.findViewById(ResourceIds.months_label)).setText(getActivity().getResources().getString(StringIds2.month));
                ((TextViewCustom)rootView.findViewById(ResourceIds.months_count)).setText("1");
                TextViewCustom regularPriceThird = rootView.findViewById(ResourceIds.regular_price);
                regularPriceThird.post(new Runnable() {
                    @Override
                    public void run() {
                        regularPriceThird.setText(AppUtils.formatPrice(getActivity(), product.getSubscriptionProduct().getOffer1m().getPriceCurrencyCode(), product.getSubscriptionProduct().getOffer1m().getPriceAmountMicros()));
                    }
                });
                break;
            // Six-month page: only the count is set here, so months_label keeps its layout text.
            // The offer's own month count is passed to formatMonthlyPrice.
            case 3:
                ((TextViewCustom)rootView.findViewById(ResourceIds.months_count)).setText("6");
                price.setText(AppUtils.formatMonthlyPrice(getActivity(), product.getSubscriptionProduct().getOffer6m().getPriceCurrencyCode(), product.getSubscriptionProduct().getOffer6m().getPriceAmountMicros(), product.getSubscriptionProduct().getOffer6m().getMonths()));
                TextViewCustom regularPriceFor = rootView.findViewById(ResourceIds.regular_price);
                regularPriceFor.post(new Runnable() {
                    @Override
                    public void run() {
                        regularPriceFor.setText(AppUtils.formatPrice(getActivity(), product.getSubscriptionProduct().getOffer6m().getPriceCurrencyCode(), product.getSubscriptionProduct().getOffer6m().getPriceAmountMicros()));
                    }
                });
                break;
        }
    }
}

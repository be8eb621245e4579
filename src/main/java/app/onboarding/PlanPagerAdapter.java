/*
 * Supplies four plan pages to a ViewPager2 once any products exist, and none when the list is null
 * or empty. Each page gets its position as page type, plus one product chosen by id: the family
 * product at position 1, the single subscription at every other position, or null when no id
 * matches. Created pages are remembered so setSelectedPlan can push a selection to each of them.
 */
package app.onboarding;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

import app.billing.ProductDetails;

public class PlanPagerAdapter extends FragmentStateAdapter {
    public final ArrayList<ProductDetails> products;
    /**
     * Appended to on every createFragment call, and walked by setSelectedPlan.
     */
    public final ArrayList<PlanFragment> createdFragments;

    public PlanPagerAdapter(FragmentActivity activity, ArrayList<ProductDetails> products) {
        super(activity);
        this.products = products;
        this.createdFragments = new ArrayList<>();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        PlanFragment fragment = PlanFragment.newInstance(position);
        ProductDetails selected = null;
        switch (position) {
            case 1:
                for (ProductDetails d : products) {
                    if (d.getProductId().equalsIgnoreCase("com.fel.one.family")) {
                        selected = d;
                        break;
                    }
                }
                break;
            default:
                for (ProductDetails d : products) {
                    if (d.getProductId().equalsIgnoreCase("com.fel.one.subscription")) {
                        selected = d;
                        break;
                    }
                }
                break;
        }
        // Done before the fragment is returned, so the data is in place by the time its view is
        // created.
        fragment.setData(selected, products);
        createdFragments.add(fragment);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return (products != null && !products.isEmpty()) ? 4 : 0;
    }

    public void setSelectedPlan(int selected) {
        if (!createdFragments.isEmpty()) {
            for (PlanFragment fragment : createdFragments) {
                fragment.updateSelection(selected);
            }
        }
    }
}

/*
 * Runs the free-trial step of the placement onboarding flow: it either starts a subscription
 * purchase or sends the user on to the courses list and step 21. onViewCreated loads the placement
 * count and two flags, subscribed and hasFreeTrialUsed, and the action button and the card
 * handlers read those fields. A purchase shows a loading dialog and asks BillingManager for a
 * product. SubscriptionCallback then moves to the UI thread and launches the purchase. On success,
 * PurchaseResultListener calls restorePurchases, which saves the count, updates level progress for
 * courses 2 and 3, and moves to step 21.
 */
package app.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.billing.PurchaseStore;
import app.billing.SubscriptionManager;
import app.core.ClickBinder;
import app.core.PlacementTracker;
import app.courses.CoursesAllFragment;
import app.dialog.ErrorDialog;
import app.dialog.LoadingDialog;
import levels.LevelInfo;
import app.base.BaseFragment;
import app.base.OnboardDialog;
import app.res.AttrIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.StringIds2;
import app.res.ViewIds;
import app.billing.ProductDetails;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.LevelProgressManager;

import java.util.ArrayList;

public class FreeTrialFragment extends BaseFragment {

    /**
     * Read from PlacementTracker in onViewCreated. It drives the attempts label and is passed to
     * the level-state lookup and unlock in updateLevelProgress.
     */
    public int placementCount;
    public TextView countLabel;
    /**
     * True when AppPreferences reports that the getOffer12mTrial7 offer of the subscription
     * product is not available for purchase.
     */
    public boolean subscribed;

    /**
     * True when SubscriptionManager reports the current course as purchased. updateLevelProgress
     * reads it again so a finished purchase is reflected.
     */
    public boolean hasFreeTrialUsed;

    /**
     * Uses countLabel, which onViewCreated assigns, so it must run after the view is created. The
     * listener reads subscribed and hasFreeTrialUsed at click time, not when the button is built.
     */
    @Override
    public void setupActionButton() {
        // If either flag is set, the label is continueButton. Only when both are false does it
        // offer startTrialButton.
        String buttonText = getString(subscribed || hasFreeTrialUsed ? StringIds2.continueButton : StringIds2.startTrialButton);
        OnboardDialog onboardDialog = new OnboardDialog("placement_freetrial", LayoutIds.placementImage, 855, null, buttonText);
        onboardDialog.setActionListener(new BaseFragment.ActionListener() {
            @Override
            public void onAction(View button) {
                if(!subscribed && !hasFreeTrialUsed) {
                    launchSubscriptionFlow(button);
                }else {
                    openCoursesList(FreeTrialFragment.this);
                    // The courses list transaction is committed first, and the host moves to step
                    // 21 half a second later on the same thread's looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            placementHost.moveToStep(21);
                        }
                    },500);
                }
            }
        });

        placementHost.setActionButton(onboardDialog);

        // With a count of 3, for example, the label shows attemptsCount formatted with "3". A
        // count of 0 or 1 hides the label.
        if (placementCount > 1) {
            String text = String.valueOf(placementCount);
            countLabel.setText(getString(StringIds2.attemptsCount, text));
        } else {
            // INVISIBLE rather than GONE, so the label still takes up its space in the layout.
            countLabel.setVisibility(View.INVISIBLE);
        }
    }

    //region Lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ViewIds.fragmentFreeTrial, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        placementCount = PlacementTracker.getInstance(getActivity()).getPlacementCount();

        // A negated availability check: the offer is treated as unavailable for purchase, and so
        // as already subscribed.
        subscribed = !AppPreferences.isPurchaseAvailable(getActivity(), SubscriptionManager.getInstance(getContext()).getProduct("com.fel.all.subscription").getSubscription().getOffer12mTrial7());

        hasFreeTrialUsed = SubscriptionManager.getInstance(getActivity()).isCoursePurchased(AppUtils.getCurrentCourseId(getActivity()));

        TextView description = (TextView) view.findViewById(ResourceIds.trialDescription);
        // When neither flag is set, the description keeps the text from the layout.
        if (subscribed || hasFreeTrialUsed) {
            description.setText(StringIds2.subscribedDescription);
        }

        CardView placementResultsCard = (CardView) view.findViewById(ResourceIds.trialCard);
        placementResultsCard.setCardBackgroundColor(ContextCompat.getColor(getActivity(), StringIds.cardBackground));
        TextView placementResultsLabel = (TextView) placementResultsCard.findViewById(ResourceIds.cardButtonText);
        placementResultsLabel.setText(getString(StringIds2.trialCardButton));
        placementResultsLabel.setTextColor(ContextCompat.getColor(getActivity(), StringIds.cardText));

        ClickBinder b = new ClickBinder(placementResultsCard,true);
        b.setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                // Skips navigation if there is no host. The same two flags choose step 20 for a
                // user who may still buy, and step 21 otherwise.
                if (placementHost != null) {
                    if (!subscribed && !hasFreeTrialUsed) {
                        placementHost.moveToStep(20);
                    } else {
                        placementHost.moveToStep(21);
                    }
                }
                return false;
            }

        });


        // Assigned last; setupActionButton depends on it being set.
        countLabel = (TextView) view.findViewById(ResourceIds.attemptsCountText);
    }
    //endregion

    //region BillingPurchase
    public static void refreshAfterPurchase(FreeTrialFragment f) {
        // Static entry point used by the nested static listener classes, which cannot call the
        // private method directly.
        f.restorePurchases();
    }

    /**
     * Gets the level for the given course under the current course id. It unlocks that level only
     * when PurchaseStore returns state 5. A null LevelInfo, or any exception, leaves progress
     * unchanged, and restorePurchases still goes on to the next course and the step change.
     */
    private void updateLevelProgress(Integer course) {

        hasFreeTrialUsed = SubscriptionManager.getInstance(getActivity()).isCoursePurchased(AppUtils.getCurrentCourseId(getActivity()));

        int currentCourseId = AppUtils.getCurrentCourseId(getActivity());
        PurchaseStore purchaseStore = new PurchaseStore(getActivity());

        LevelInfo levelInfo = AppUtils.getLevelInfo(getActivity(), course, currentCourseId);
        if (levelInfo != null) {
            try {
                int level = levelInfo.getLevel();
                int stage = purchaseStore.getLevelState(currentCourseId, course, level, placementCount, hasFreeTrialUsed);
                if (stage == 5) {
                    LevelProgressManager.getInstance(getActivity(), hasFreeTrialUsed).unlockLevel(course, currentCourseId, level, placementCount);
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * The order is: save the placement count, update course 2, update course 3, then move to step
     * 21.
     */
    private void restorePurchases() {
        AppPreferences.setPlacementCount(getActivity(), placementCount);
        updateLevelProgress(2);
        updateLevelProgress(3);
        placementHost.moveToStep(21);
    }

    /**
     * Dims the tapped view to half opacity while the query and purchase run. The callbacks restore
     * it to full opacity on error or on a purchase result.
     */
    private void launchSubscriptionFlow(final View v) {

        if (v != null) {
            v.setAlpha(0.5f);
        }

        final LoadingDialog loading = new LoadingDialog();
        loading.show(getContext());

        BillingManager manager = BillingManager.getInstance(getContext());
        // The products listener is registered before the query is issued, so the result is
        // delivered to this callback.
        manager.setProductsListener(new SubscriptionCallback(this,loading,manager,v));
        manager.queryProduct("com.fel.one.subscription");
    }

    public static void openCoursesList(FreeTrialFragment f) {
        f.openCoursesListFragment();
    }

    private void openCoursesListFragment() {
        // Does nothing when the fragment is detached, since there is no activity whose fragment
        // manager could take the transaction.
        if (getActivity() != null) {
            androidx.fragment.app.FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(AttrIds.enterAnim, AttrIds.exitAnim);
            // Uses add, not replace, so this fragment stays underneath the courses list, which is
            // tagged "courses_all_list_fragment".
            fragmentTransaction.add(ResourceIds.fragmentContainer, CoursesAllFragment.newInstance(AppUtils.getCurrentCourseId(getActivity()), 2, false, true), "courses_all_list_fragment");
            fragmentTransaction.commit();
        }
    }

  //endregion

    private static class SubscriptionCallback implements BillingManager.ProductsListener {
        /**
         * Keeps the fragment, dialog, billing manager and dimmed view, so the nested classes can
         * reach them through this callback.
         */
        private final FreeTrialFragment fragment;
        private final LoadingDialog loading;
        private final BillingManager billing;
        private final View view;

        public SubscriptionCallback(FreeTrialFragment fragment, LoadingDialog loading, BillingManager billing, View view) {
            this.fragment = fragment;
            this.loading = loading;
            this.billing = billing;
            this.view = view;
        }

        @Override
        public void onProductsLoaded(final ArrayList productDetails) {
            // Posts to the UI thread only when the fragment's context is an Activity. A detached
            // fragment returns null, so nothing is posted.
            if (fragment.getContext() instanceof Activity) {
                ((Activity) fragment.getContext()).runOnUiThread(new ProductPurchaseRunnable(this, productDetails));
            }
        }

        @Override
        public void onError(String errorText) {
            // Restores the view's opacity even when detached. The dialog is dismissed and the
            // error shown, with errorText formatted in, only while the fragment still has a
            // context.
            if (view != null) {
                view.setAlpha(1f);
            }

            if (fragment.getContext() != null) {
                loading.dismiss();
                ErrorDialog ed = new ErrorDialog();
                ed.show(fragment.getContext(), fragment.getResources().getString(StringIds2.purchaseErrorTitle), fragment.getResources().getString(StringIds2.purchaseErrorMessage, errorText));
            }
        }

        private static class ProductPurchaseRunnable implements Runnable {
            private final ArrayList products;
            private final SubscriptionCallback callback;

            public ProductPurchaseRunnable(SubscriptionCallback callback, ArrayList products) {
                this.callback = callback;
                this.products = products;
            }

            @Override
            public void run() {
                // The loading dialog is dismissed before the empty check, so a null or empty
                // product list ends the flow with the dialog closed.
                callback.loading.dismiss();
                if (products == null || products.isEmpty()) {
                    return;
                }

                // Only the first product is used. It is cast to ProductDetails, and its
                // getOffer12mTrial7 offer is passed to launchPurchase.
                callback.billing.launchPurchase(callback.fragment.getActivity(), ((ProductDetails) products.get(0)).getSubscription().getOffer12mTrial7());
                callback.billing.setPurchaseListener(new PurchaseResultListener(this));
            }

            private static class PurchaseResultListener implements BillingManager.PurchaseListener {
                private final ProductPurchaseRunnable runnable;
                public PurchaseResultListener(ProductPurchaseRunnable runnable) {
                    this.runnable = runnable;
                }

                @Override
                public void onPurchased(Purchase purchase) {
                    if (runnable.callback.view != null) {
                        runnable.callback.view.setAlpha(1f);
                    }

                    // Stores 0 as the trial-offer value, then runs restorePurchases through the
                    // static wrapper.
                    AppPreferences.setTrialOffer(runnable.callback.fragment.getContext(), 0L);
                    refreshAfterPurchase(runnable.callback.fragment);
                }

                @Override
                public void onPurchaseFailed(BillingResult responseCode) {
                    if (runnable.callback.view != null) {
                        runnable.callback.view.setAlpha(1f);
                    }

                    // Restores opacity and dismisses the loading dialog if still attached. No
                    // error dialog is shown on this path.
                    if (runnable.callback.fragment.getContext() != null) {
                        runnable.callback.loading.dismiss();
                    }
                }
            }
        }
    }
}

/*
 * Shows a discounted subscription offer that compares offerPlan against basePlan. Both plans must
 * be set through their setters before the view is created, or the views are left unbound. Binding
 * fills in a struck-through base price, the offer price, the period, the discount and the savings,
 * and logs that the offer was shown. The purchase button and the purchase area share one billing
 * listener. Closing, from the close button, the back key or a successful purchase, posts
 * EventMessage(9) and removes the fragment a second later. onDestroyView then schedules a rate
 * notification unless a purchase happened, and shows the bottom navigation again.
 */
package app.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.SubscriptionProduct;

import app.core.ClickBinder;
import app.dialog.ErrorDialog;
import events.EventMessage;
import app.purchase.NotificationScheduler;
import app.res.ResourceIds;
import app.res.StringIds2;
import app.res.ViewIds;

import java.text.NumberFormat;
import org.greenrobot.eventbus.EventBus;

public class SubscriptionOfferFragment2 extends Fragment {
    public int planId;
    public SubscriptionProduct.PlanOffer offerPlan;
    public SubscriptionProduct.PlanOffer basePlan;

    /**
     * Set only in onPurchased. When closeOnDestroy is set, a true value suppresses the rate
     * notification in onDestroyView.
     */
    public boolean purchased = false;

    public boolean closeOnDestroy = false;

    /**
     * Also caches the plan's id in planId, which the savings text passes to formatPriceForPeriod.
     */
    public void setOfferPlan(SubscriptionProduct.PlanOffer plan)
    {
        this.offerPlan = plan;
        planId = plan.getPlanId();
    }

    public void setBasePlan(SubscriptionProduct.PlanOffer plan)
    {
        this.basePlan = plan;
    }

    public void setCloseOnDestroy(boolean value)
    {
        this.closeOnDestroy = value;
    }

    //region Lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ViewIds.fragmentSubscriptionOffer, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The rate notification is scheduled only when the caller asked for close-on-destroy
        // handling and no purchase completed.
        if(closeOnDestroy && !purchased)
        {
            NotificationScheduler notificationScheduler = new NotificationScheduler();
            notificationScheduler.scheduleRateNotification(getActivity());
        }

        // The bottom navigation is shown again only when the host context is a MainActivity.
        if (getContext() != null && getContext() instanceof MainActivity) {
            ((MainActivity) getContext()).showBottomNavigation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered on each resume, so that a back-key release closes the offer through the
        // delayed-removal path. Returning true consumes the event.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_BACK) {
                        closeOffer(SubscriptionOfferFragment2.this);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needs both plans. With either one missing, the layout keeps its default content and no
        // offer is logged.
        if (basePlan != null && offerPlan != null) {
            bindOfferViews(view);
        }
    }
    //endregion

    //region View
    private void bindOfferViews(View v) {
        if (getActivity() == null) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }

        //CLOSE BUTTON
        View closeSubs = v.findViewById(ResourceIds.closeButton);
        ClickBinder b1 = new ClickBinder(closeSubs, true);
        b1.setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {
                closeOffer(SubscriptionOfferFragment2.this);
                return false;
            }
        });

        TextView priceOldText = (TextView) v.findViewById(ResourceIds.offerHeaderText);
        // 4 * 1500 is 6000, formatted with the default locale's grouping, for example "6,000".
        priceOldText.setText(getString(StringIds2.offerHeader, NumberFormat.getInstance().format(4 * 1500)));

        TextView priceOld = (TextView) v.findViewById(ResourceIds.oldPriceText);
        SpannableString spannableString = null;
        // If formatting the base price throws, the exception is dropped and the old-price view
        // keeps its layout text. Otherwise the whole string is struck through.
        try {
            spannableString = new SpannableString(AppUtils.formatPrice(getActivity(), basePlan.getPriceMicros(), basePlan.getCurrencyCode(), 1));
            spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception ex) {

        }

        if (spannableString != null) {
            priceOld.setText(spannableString);
        }

        TextView priceCurrent = (TextView) v.findViewById(ResourceIds.priceText);
        priceCurrent.setText(offerPlan.getFormattedPrice());

        String log = offerPlan.getFormattedPrice() + " | " + basePlan.getFormattedPrice() + " " + planId;

        TextView period = (TextView) v.findViewById(ResourceIds.periodText);
        // A plan id of 6 selects perSixMonths, and any other id selects perPeriod. Either text is
        // prefixed with "/".
        String pr = "/" + getResources().getString(offerPlan.getPlanId() == 6 ? app.res.StringIds2.perSixMonths : app.res.StringIds2.perPeriod);

        period.setText(pr);

        TextView discount = (TextView) v.findViewById(ResourceIds.discountText);

        // The discount is shown only when it is positive, so a value of 40 displays "-40%". A
        // value of 0 or less leaves the layout text. The value is logged either way.
        int discountValue = AppUtils.getDiscountPercent(getContext(), basePlan, offerPlan);
        if (discountValue > 0) {
            discount.setText("-" + discountValue + "%");
        }

        AppPreferences.logOfferShown(getContext(), offerPlan.getProductId(), AppUtils.getOfferSource(), offerPlan.getOfferId(), discountValue);
        TextView saveAmountView = (TextView) v.findViewById(ResourceIds.offerDescriptionText);
        // The billing period is an ISO 8601 duration, and "p6m" matches six months in any letter
        // case. It selects sixMonthsSavings. The string is then filled with the offer and base
        // prices, each formatted for planId.
        int periodStringId = offerPlan.getBillingPeriod().equalsIgnoreCase("p6m") ? app.res.StringIds2.sixMonthsSavings : app.res.StringIds2.periodSavings;
        String saveAmountString = getResources().getString(periodStringId,
                AppUtils.formatPriceForPeriod(getActivity(), offerPlan.getPriceMicros(), offerPlan.getCurrencyCode(), this.planId),
                AppUtils.formatPriceForPeriod(getActivity(), basePlan.getPriceMicros(), basePlan.getCurrencyCode(), this.planId));

        saveAmountView.setText(saveAmountString);

        // The extra-info block is hidden for this one product id, and only if the layout contains
        // that view.
        if (offerPlan.getProductId().equalsIgnoreCase("com.fel.one.subscription")) {
            View offerMainView = v.findViewById(ResourceIds.offerExtraInfo);
            if (offerMainView != null) {
                offerMainView.setVisibility(View.GONE);
            }

        }

        // Shared by the button and the purchase area. The view passed in is the one that was
        // tapped, and it stays dimmed until a purchase result arrives.
        ClickBinder.ClickListener purchaseClick = new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                if (view != null) {
                    view.setAlpha(0.5f);
                }

                BillingManager manager = BillingManager.getInstance(getContext());
                manager.launchPurchase(getActivity(), offerPlan);
                manager.setPurchaseListener(new BillingManager.PurchaseListener() {
                    @Override
                    public void onPurchased(Purchase purchase) {
                        if (view != null) {
                            view.setAlpha(1f);
                        }
                        purchased = true;
                        closeOffer(SubscriptionOfferFragment2.this);
                    }

                    @Override
                    public void onPurchaseFailed(BillingResult responseCode) {
                        if (view != null)
                            view.setAlpha(1f);

                        if (getContext() != null) {
                            // Response code 1 is the billing library's user-cancelled code, which
                            // closes silently. Any other failure shows the debug message, but only
                            // while the fragment is attached.
                            if (responseCode.getResponseCode() != 1) {
                                ErrorDialog ed = new ErrorDialog();
                                ed.show(getContext(), getResources().getString(StringIds2.purchaseErrorTitle), getResources().getString(StringIds2.purchaseErrorMessage, responseCode.getDebugMessage()));
                            }
                        }
                    }
                });

                return false;
            }
        };

        TextView button = (TextView) v.findViewById(ResourceIds.purchaseButton);
        button.setText(AppUtils.getPurchaseButtonText(getContext(), offerPlan));

        ClickBinder b2 = new ClickBinder(button, true);
        b2.setListener(purchaseClick);

        ClickBinder b3 = new ClickBinder(v.findViewById(ResourceIds.purchaseArea), true);
        b3.setListener(purchaseClick);
    }
    //endregion

    public static void closeOffer(SubscriptionOfferFragment2 s) {
        s.closeOfferWithEvent();
    }

    /**
     * The close event is posted at once, and removal follows after 1000 ms. Nothing happens if the
     * fragment is already detached.
     */
    private void closeOfferWithEvent() {
        if (getActivity() != null) {
            EventBus.getDefault().post(new EventMessage(9));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeSelf();
                }
            }, 1000);
        }
    }

    private void removeSelf() {
        if (getActivity() != null) {
            // Uses commitAllowingStateLoss because the delayed removal can run after the activity
            // has saved its state, when a plain commit would throw.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

}

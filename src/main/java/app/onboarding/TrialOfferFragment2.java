/*
 * Shows a trial offer for a single plan, which setPlan must supply before the view is created. It
 * reuses the subscription-offer layout but swaps in the trial content. Binding sets the header and
 * description, and the purchase button and the whole content area share one billing listener.
 * After binding, the offer is logged with a discount of 0. Closing, from the close button, the
 * back key or a successful purchase, posts EventMessage(9) and removes the fragment one second
 * later.
 */
package app.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.SubscriptionProduct;

import app.core.ClickBinder;
import app.dialog.ErrorDialog;
import events.EventMessage;
import app.res.ResourceIds;
import app.res.StringIds2;
import app.res.ViewIds;

import java.text.NumberFormat;
import org.greenrobot.eventbus.EventBus;

public class TrialOfferFragment2 extends Fragment {
    /**
     * Read in onViewCreated and by the purchase listener. If it is null when the view is created,
     * nothing is bound or logged.
     */
    public SubscriptionProduct.PlanOffer plan;

   public void setPlan(SubscriptionProduct.PlanOffer plan)
    {
        this.plan = plan;
    }

  //region Lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ViewIds.fragmentSubscriptionOffer, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_BACK) {
                        closeOffer(TrialOfferFragment2.this);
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

        // Views are bound before the offer is logged, and both steps are skipped when no plan was
        // set.
        if (plan != null) {
            bindOfferViews(view);

            String log = plan.getProductId() + " " + plan.getBillingPeriod() + " " + plan.getBasePlan() + " " + plan.getOfferId();
            AppPreferences.logOfferShown(getContext(), plan.getProductId(), AppUtils.getOfferSource(), plan.getOfferId(), 0);
        }
    }

    //endregion

    //region View
    private void bindOfferViews(View v){
        if (getActivity() == null) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }

        // replace layout
        RelativeLayout container = (RelativeLayout) v.findViewById(ResourceIds.offerContent);
        // The container's existing children are cleared and replaced with the trial content. The
        // new view is inflated without a parent, so its width and height come from the
        // MATCH_PARENT and WRAP_CONTENT values given to addView.
        container.removeAllViewsInLayout();
        container.addView(inflater.inflate(ViewIds.trialOfferContent, null, false), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //CLOSE BUTTON
        View closeSubs = v.findViewById(ResourceIds.closeButton);
        ClickBinder b1 = new ClickBinder(closeSubs,true);
        b1.setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {
                closeOffer(TrialOfferFragment2.this);
                return false;
            }
        });

        TextView priceOldText = (TextView) v.findViewById(ResourceIds.offerHeaderText);
        // Same header as the subscription offer: 4 * 1500 is 6000, formatted with locale grouping.
        priceOldText.setText(getString(StringIds2.offerHeader, NumberFormat.getInstance().format(4 * 1500)));

        TextView planInfoView = (TextView) v.findViewById(ResourceIds.offerDescriptionText);
        // The plan's formatted price is the only value placed into the trial description.
        planInfoView.setText(getString(StringIds2.trialOfferDescription, plan.getFormattedPrice()));

        // Dims the tapped view until a purchase result arrives. On success it only restores
        // opacity and closes, with no purchase flag and no destroy-time notification.
        ClickBinder.ClickListener purchaseClick = new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                if (view != null) {
                    view.setAlpha(0.5f);
                }

                BillingManager manager = BillingManager.getInstance(getContext());
                manager.launchPurchase(getActivity(), plan);
                manager.setPurchaseListener(new BillingManager.PurchaseListener() {
                    @Override
                    public void onPurchased(Purchase purchase) {
                        if (view != null) {
                            view.setAlpha(1f);
                        }
                        closeOffer(TrialOfferFragment2.this);
                    }

                    @Override
                    public void onPurchaseFailed(BillingResult responseCode) {
                        if (view != null)
                            view.setAlpha(1f);

                        if (getContext() != null) {
                            // Code 1, user-cancelled in the billing library, shows nothing. Other
                            // failures show the debug message while the fragment is attached.
                            if (responseCode.getResponseCode() != 1) {
                                ErrorDialog ed = new ErrorDialog();
                                ed.show(getContext(), getResources().getString(app.res.StringIds2.purchaseErrorTitle), getResources().getString(app.res.StringIds2.purchaseErrorMessage, responseCode.getDebugMessage()));
                            }
                        }
                    }
                });

                return false;
            }
        };

        TextView button = (TextView) v.findViewById(ResourceIds.purchaseButton);
        button.setText(AppUtils.getPurchaseButtonText(getContext(), plan));

        ClickBinder b2 = new ClickBinder(button, true);
        b2.setListener(purchaseClick);

        // The whole replaced content container is also tappable, so a tap anywhere on the offer
        // starts the purchase.
        ClickBinder b3 = new ClickBinder(v.findViewById(ResourceIds.offerContent),true);
        b3.setListener(purchaseClick);
    }
    //endregion

    public static void closeOffer(TrialOfferFragment2 t) {
        t.closeOfferWithEvent();
    }

    private void closeOfferWithEvent() {
        if (getActivity() != null) {
            // Posts the close event at once and removes the fragment after 1000 ms. This is
            // skipped when the fragment is already detached.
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
            // commitAllowingStateLoss lets the delayed removal succeed even after the activity has
            // saved its state.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}

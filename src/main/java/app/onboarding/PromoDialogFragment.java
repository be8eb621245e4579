/*
 * Full-screen offer that shows a discounted plan next to the struck-through regular price and lets
 * the user buy it. The host must call setRegularPlan and setDiscountPlan before the view is
 * created; if either is missing, onViewCreated leaves the views unbound. Closing, the back key and
 * a successful purchase all go through scheduleDismiss, which posts event 9 and removes the
 * fragment a second later. If shouldShowPromo is set and nothing was bought, onDestroyView
 * schedules a notification. onDestroyView also asks a MainActivity host to restore its bottom
 * navigation.
 */
package app.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.SubscriptionProduct;

import app.res.R;
import app.core.ClickBinder;
import app.dialog.ErrorDialog;
import events.EventMessage;
import app.purchase.NotificationScheduler;

import java.text.NumberFormat;

import org.greenrobot.eventbus.EventBus;

public class PromoDialogFragment extends Fragment {

    /**
     * Set only by a successful purchase; onDestroyView reads it to decide whether to schedule the
     * notification.
     */
    public boolean purchased = false;
    public boolean shouldShowPromo = false;
    public SubscriptionProduct regularPlan, discountPlan;

    private void scheduleDismiss() {
        if (getActivity() == null) {
            return;
        }

        // The event goes out immediately; the fragment itself stays for 1000 ms before it is
        // removed.
        EventBus.getDefault().post(new EventMessage(9));

        // A Handler built without arguments binds to the calling thread's looper.
        new Handler().postDelayed(this::removeFragment, 1000);
    }

    private void removeFragment() {
        if (getActivity() != null) {
            // commitAllowingStateLoss lets the removal go through even if the delayed call lands
            // after the activity has saved its state, where commit would throw.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss();
        }
    }

    private void setupPromoViews(View view) {
        if (getActivity() == null) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }

        RelativeLayout buyButton = view.findViewById(R.id.llt_btn_buy);
        // The container is cleared before inflating, so running setup again still leaves a single
        // buy control.
        buyButton.removeAllViewsInLayout();
        View buyControl = inflater.inflate(R.layout.onboard_item_buy, null, false);
        buyButton.addView(buyControl,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        final View close = view.findViewById(R.id.close);
        new ClickBinder(close, true).setClickListener(cb -> {
            scheduleDismiss();
            return false;
        });

        TextView countText = (TextView) view.findViewById(R.id.onboard_count_text);
        // Formats the count with the default locale's digit grouping, for example 6,000 or 6.000.
        String value = NumberFormat.getInstance().format(6000L);
        countText.setText(getString(R.string.discount_dialog_text, value));

        final TextView priceNew = view.findViewById(R.id.tv_txt_btn_procent);
        // The pixel dimension goes through AppUtils.toScaledSize before being used as a text size,
        // because setTextSize takes sp by default.
        priceNew.setTextSize(AppUtils.toScaledSize(getResources().getDimensionPixelSize(R.dimen.tablet_price)));
        priceNew.setText(discountPlan.getOneTimeOffer().getFormattedPrice());

        final TextView priceCurrent = view.findViewById(R.id.tv_txt_btn_procent_2);
        SpannableString spannableString = new SpannableString(regularPlan.getOneTimeOffer().getFormattedPrice());
        spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceCurrent.setText(spannableString);

        final TextView discountLabel = view.findViewById(R.id.text_off);
        final int percentOff = AppUtils.getDiscountPercent(regularPlan, discountPlan);
        // A zero percentage leaves the label's layout text untouched.
        if (percentOff != 0) {
            discountLabel.setText("-" + percentOff + "%");
        }

        // Save discount data
        AppPreferences.setDeepLinkOffer(getContext(), discountPlan.getProductId(), AppUtils.getCurrentTime(),
                discountPlan.getOneTimeOffer().getOfferId(), percentOff);

        // Shared by the text button and the buy container. The tapped view is dimmed to half
        // opacity while the purchase runs, and either callback restores it.
        ClickBinder.ClickListener buyListener = cb -> {
            final View button = cb;
            if (button != null) {
                button.setAlpha(0.5f);
            }
            final BillingManager manager = BillingManager.getInstance(getContext());
            manager.launchPurchase(getActivity(), discountPlan);
            // The listener is installed on the shared BillingManager instance after the purchase
            // flow has been launched.
            manager.setPurchaseListener(new BillingManager.PurchaseListener() {
                @Override
                public void onPurchased(Purchase purchase) {
                    if (button != null) {
                        button.setAlpha(1.0f);
                    }
                    purchased = true;
                    scheduleDismiss();
                }

                @Override
                public void onPurchaseFailed(BillingResult error) {
                    if (button != null) {
                        button.setAlpha(1.0f);
                    }

                    // Once detached there is no context for the dialog or the resources, so only
                    // the opacity reset happens.
                    if (getContext() == null) {
                        return;
                    }

                    // Response code 1 shows nothing; every other failure code shows a dialog with
                    // the billing debug message.
                    if (error.getResponseCode() != 1) {
                        final ErrorDialog errorDialog = new ErrorDialog();
                        errorDialog.show(getContext(),
                                getResources().getString(R.string.billing_error),
                                getResources().getString(R.string.purchase_error,
                                        error.getDebugMessage()));
                    }
                }
            });
            return false;
        };

        new ClickBinder(view.findViewById(R.id.tv_btn_procent_bottom), true).setClickListener(buyListener);
        new ClickBinder(view.findViewById(R.id.llt_btn_buy), true).setClickListener(buyListener);
    }

    public void setShouldShowPromo(boolean show) {
        shouldShowPromo = show;
    }

    public void setDiscountPlan(SubscriptionProduct plan) {
        this.discountPlan = plan;
    }

    public void setRegularPlan(SubscriptionProduct plan) {
        this.regularPlan = plan;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promo, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Offer was shown but not bought
        if (shouldShowPromo && !purchased) {
            new NotificationScheduler().scheduleRateNotification(getActivity());
        }

        // The instanceof check makes the restore a no-op for any other host.
        if (getContext() != null && getContext() instanceof MainActivity) {
            ((MainActivity) getContext()).restoreBottomNavigation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The view must hold focus in touch mode to receive key events. Only ACTION_UP of the back
        // key is consumed, so the down event and all other keys pass through.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    scheduleDismiss();
                    return true;
                } else {
                    return false;
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Verify required data is available
        if (regularPlan == null || discountPlan == null) {
            return;
        }

        // The shade layer is hidden when present; layouts without it are left alone.
        final View shade = view.findViewById(R.id.rlt_layout1);
        if (shade != null) {
            shade.setVisibility(View.GONE);
        }

        setupPromoViews(view);
    }
}

/*
 * Presents subscription plans in a non-cancelable dialog with a renewal switch, a plan list, a buy
 * button and a skip link. Product details become a list of OnboardItem offers, and a
 * PlanListAdapter shows them in a RecyclerView. Whenever the switch changes, the list is rebuilt
 * with the other set of 12-month offers, keeping the current selection. Selection, buy and skip
 * are reported to the SubscriptionListener. Picking a plan shorter than 12 months while the switch
 * is on turns the switch off, which feeds back through the switch listener.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PlanListAdapter;
import app.billing.ProductDetails;
import app.core.ClickBinder;
import app.base.OnboardItem;
import app.res.ResourceIds;
import app.res.StringIds2;
import app.res.ViewIds;
import com.norvotix.utils.SubscriptionProduct;

import java.util.ArrayList;

public class SubscriptionDialog extends BaseDialog {

    public interface SubscriptionListener {

        void onSelect(SubscriptionProduct.PlanOffer offer, boolean selectedValue);

        void onBuy(SubscriptionProduct.PlanOffer offer);

        void onClose();

    }

    public final Context context;
    public final SubscriptionListener listener;
    public final ArrayList<ProductDetails> products;

    public RecyclerView list;
    public SwitchCompat renewSwitch;
    public PlanListAdapter adapter;
    public ArrayList<OnboardItem> items;
    public TextView messageText;
    public TextView hintText;
    public View footerView;

    public SubscriptionDialog(Context ctx, ArrayList<ProductDetails> products, SubscriptionListener listener) {
        this.dialog = new Dialog(ctx);
        this.context = ctx;
        this.products = products;
        this.listener = listener;

        // The context is cast to Activity here, so constructing the dialog with any other context
        // type throws ClassCastException.
        initSlideDistance((Activity) ctx);
        setDismissOnTouch(false);
    }

    public void show(boolean animate, boolean isSwitchChecked) {
        if (!((Activity) context).isFinishing()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ViewIds.dialog_subscription);
            // Outside taps and back presses cannot close the dialog, so skip is the only way the
            // user can leave it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            setupWindow();

            renewSwitch = (SwitchCompat) dialog.findViewById(ResourceIds.renew_switch);
            // The initial state is set before the listener is attached, so it does not trigger
            // updateAdapter while hintText, list and messageText are still unassigned.
            renewSwitch.setChecked(isSwitchChecked);
            renewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The list is rebuilt first, so the selected item read next comes from the new
                    // offers that match the switch state.
                    SubscriptionDialog.this.updateAdapter();
                    if (listener != null) {
                        OnboardItem item = items.get(adapter.getSelectedPosition());
                        listener.onSelect(item.getOffer(),renewSwitch.isChecked());
                    }
                    hintText.setText(context.getString(isChecked ? StringIds2.renew_hint_on : StringIds2.renew_hint_off));
                }
            });


            final TextView skipTxt = (TextView) dialog.findViewById(ResourceIds.skip_text);
            new ClickBinder(skipTxt, true).bind(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    // The skip text and the buy footer are hidden before onClose, and then the
                    // dialog animates out.
                    skipTxt.setText(context.getResources().getString(StringIds2.skip_label));
                    skipTxt.setVisibility(View.GONE);
                    footerView.setVisibility(View.GONE);

                    if (listener != null) {
                        listener.onClose();
                    }

                    dismissWithAnimation();

                    return false;
                }
            });

            hintText = (TextView) dialog.findViewById(ResourceIds.hint_text);
            list = (RecyclerView) dialog.findViewById(ResourceIds.plan_list);
            list.setLayoutManager(new LinearLayoutManager(context));
            messageText = (TextView) dialog.findViewById(ResourceIds.message_text);
            footerView = dialog.findViewById(ResourceIds.buy_button);
            new ClickBinder(footerView, true).bind(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    if (listener != null) {
                        // Buying reports the selected item's offer and leaves the dialog open;
                        // closing it is up to the listener.
                        listener.onBuy(items.get(adapter.getSelectedPosition()).getOffer());
                    }

                    return false;
                }
            });

            // This call comes last because updateAdapter needs the switch, list and messageText
            // assigned above.
            updateAdapter();

            if (animate) {
                showWithAnimation();
            } else {
                dialog.show();
            }
        }
    }

    /**
     * Replaces items on every call. Each product adds one 12-month item, using the trial offer
     * while the switch is on; the first argument is 1 only for the family product id. The first
     * product whose id is the subscription one then adds its 6-month and 3-month offers. For
     * products [subscription, family], items are sub 12m (0), family 12m (1), sub 6m (1) and sub
     * 3m (1).
     */
    public final ArrayList<OnboardItem> buildItems() {
        items = new ArrayList<>();

        for (ProductDetails product : products) {
            int isFamily = product.getProductId().equalsIgnoreCase("com.fel.one.family") ? 1 : 0;
            items.add(new OnboardItem(isFamily, renewSwitch.isChecked() ? product.getSubscription().getOffer12mTrial7() : product.getSubscription().getOffer12m()));
        }

        for (ProductDetails product : products) {
            if (product.getProductId().equalsIgnoreCase("com.fel.one.subscription")) {
                items.add(new OnboardItem(1, product.getSubscription().getOffer6m()));
                items.add(new OnboardItem(1, product.getSubscription().getOffer3m()));
                break;
            }
        }

        return items;
    }

    /**
     * The selected index is carried into the new adapter, defaulting to 0 on the first build. The
     * message uses the yearly text only when the switch is on and the selected plan lasts 12
     * months.
     */
    public final void updateAdapter() {
        int selectedPos = 0;

        if (adapter != null) {
            selectedPos = adapter.getSelectedPosition();
        }

        adapter = new PlanListAdapter(context, buildItems(), renewSwitch.isChecked(), selectedPos, new PlanListAdapter.OnPlanSelectedListener() {
            @Override
            public void onPlanSelected(SubscriptionProduct.PlanOffer offer) {
                SubscriptionDialog.this.onPlanSelected(offer);
            }
        });

        messageText.setText(context.getResources().getString(renewSwitch.isChecked() && adapter.getSelectedPlan().getMonths() == 12 ? StringIds2.renew_message_yearly : StringIds2.renew_message_default));

        list.setAdapter(adapter);
    }

    public void hide() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public final void onPlanSelected(SubscriptionProduct.PlanOffer plan) {
        if (listener != null) {
            listener.onSelect(plan,renewSwitch.isChecked());
        }

        // Toggling calls the switch listener, which rebuilds the list and calls onSelect again
        // with the new offer. For example, with the switch on, picking a 6-month plan yields
        // onSelect(6m, true), then onSelect(selected, false), and the default message.
        if (renewSwitch.isChecked() && plan.getMonths() < 12) {
            renewSwitch.toggle();
        }

        messageText.setText(context.getResources().getString(renewSwitch.isChecked() && plan.getMonths() == 12 ? StringIds2.renew_message_yearly : StringIds2.renew_message_default));
    }

}

package l9;

import android.os.Bundle;

import com.norvotix.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

import app.billing.SubscriptionManager;
import app.dialog.FamilyInviteDialog;
import app.dialog.PromoCodeDialog;
import app.res.R;
import dashboard.ScreenFragment;
import db.AnalyticsEvent;
import u9.SubscriptionInfo;

/**
 * The More menu: the More tab (openFrom 1) or laid over the tabs (openFrom 2, tag
 * menu_without_menu). Arguments: MenuID, the part of the menu to open, action, and session, the
 * time it was opened.
 */
public class MenuMoreFragment extends ScreenFragment {

    public MenuMoreFragment() {
        super(R.string.dash_more_title, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overlay = getArguments() != null && getArguments().getInt("openFrom") == 2;
    }

    /** Support, a promo code, and for a family plan the invitation of a member. */
    @Override
    public void fill() {
        addRow(getString(R.string.dash_more_support), v -> EventBus.getDefault().post(new AnalyticsEvent(1)));
        addRow(getString(R.string.dash_more_promo_code), v -> new PromoCodeDialog(getActivity()).show());
        SubscriptionInfo plan = SubscriptionManager.getInstance(getContext()).getSubscriptionInfo(AppUtils.getCourseId(getContext()));
        if (plan.getSku() != null && plan.getSku().contains(".family")) {
            // The family subscription is named by its status document (the plan's document id).
            String family = SubscriptionManager.getInstance(getContext()).findProduct(plan.getSku()).getProduct().getCurrentPlan().getDocumentId();
            addRow(getString(R.string.dash_more_family), v -> new FamilyInviteDialog().showInviteDialog(getActivity(), family));
        }
    }
}

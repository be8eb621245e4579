package app.purchase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.billing.SubscriptionManager;
import app.dialog.ResultDialog;
import app.onboarding.TrialOfferFragment2;
import app.res.ResourceIds;

import com.norvotix.activities.SignInActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.OfferUtils;
import com.norvotix.utils.SubscriptionProduct;

import db.AnalyticsEvent;

import java.util.ArrayList;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Which time-limited offer the user has now, from the offer windows of PremiumStatus. The status
 * codes: 2 a deep-link plan offer and 3 a deep-link trial promo (both the "cycle" product), 4 a
 * pushed discount (the "offer" product), 6 a pushed trial, 7 the hot offer, 8 the family offer,
 * 9 the offer for users who never bought anything, 0 none. Offers are named by their codes
 * (SubscriptionManager.getOfferByCode).
 */
public class PurchaseManager extends PremiumStatus {

    public PurchaseManager(Context context) {
        this.context = context;
    }

    public int getStatus() {
        if (hasRecentPurchase()) {
            return 7;
        }
        if (hasFamilyOffer()) {
            return 8;
        }
        if (hasLifetimePlan()) {
            return 2;
        }
        if (hasMonthlyPromo()) {
            return 3;
        }
        if (hasOfferOne() || hasOffer6Month()) {
            return 4;
        }
        if (hasTrialOffer()) {
            return 6;
        }
        Set purchases = AppPreferences.getAllUserPurchases(context);
        return purchases == null || purchases.isEmpty() ? 9 : 0;
    }

    public int getOfferType() {
        return getStatus();
    }

    /** The offer code of statuses 2, 3 and 6, else null. */
    public String getCycleProductId() {
        int status = getStatus();
        return status == 2 || status == 3 ? AppPreferences.getDeepLinkOfferSku(context) : (status == 6 ? "m12t7" : null);
    }

    /** The offer code of status 4: the pushed discount on the yearly plan, or the six-month one. */
    public String getOfferProductId() {
        if (getStatus() != 4) {
            return null;
        }
        int offer = AppPreferences.getOneSignal(context, "offer");
        int offerOne = AppPreferences.getOneSignal(context, "offer_one");
        return offer != 0 || offerOne != 0 ? "m12d" + (offer != 0 ? offer : offerOne) : "m6d50";
    }

    /** Whether the offer is on the one-course product rather than the all-courses one. */
    public boolean isOneCourseOffer() {
        int status = getStatus();
        if (status == 2 || status == 3) {
            return AppPreferences.getDeepLinkOfferProductId(context).equalsIgnoreCase("com.fel.one.subscription");
        }
        return status == 9 || (AppPreferences.getOneSignal(context, "offer") == 0 && AppPreferences.getOneSignal(context, "offer_one") != 0);
    }

    public boolean isFamilyOffer() {
        return getStatus() == 8;
    }

    /** The all-courses lifetime promo: a deep link or a pushed lifetime offer. */
    public boolean hasAllLifetimePromo() {
        return isLifetimeStandard() || hasLifetimeBase();
    }

    public boolean hasOneLifetimePromo() {
        return isLifetimeOne() || hasLifetimeOneOffer();
    }

    /** The discounted lifetime SKU of the active lifetime promo, else null. */
    public String getLifetimePromo() {
        if (hasActiveLifetimeOffer()) {
            return AppPreferences.getDeepLinkOfferSku(context);
        }
        if (hasLifetimeOneOffer()) {
            return "com.fel.one.premium.lifetime." + AppPreferences.getOneSignal(context, "offer_lifetime_one") + "off";
        }
        if (hasLifetimeBase()) {
            return "com.fel.premium.lifetime." + AppPreferences.getOneSignal(context, "offer_lifetime") + "off";
        }
        return null;
    }

    public boolean hasAnyOffer() {
        return getLifetimePromo() != null || getStatus() != 0;
    }

    public SubscriptionProduct.OfferHolder getNoPurchaseOffer(Context context) {
        return new SubscriptionProduct.OfferHolder(SubscriptionManager.getInstance(context).getOfferByCode("m12d30one", true));
    }

    /**
     * The active offer: the lifetime promo's product, else the plan of the status's offer code.
     * Null without one.
     */
    public SubscriptionProduct.OfferHolder findActiveOffer(Context context) {
        String lifetime = getLifetimePromo();
        if (lifetime != null) {
            return new SubscriptionProduct.OfferHolder(SubscriptionManager.getInstance(context).getProductDetail(lifetime));
        }
        String code = getCycleProductId() != null ? getCycleProductId() : getOfferProductId();
        if (code == null && getStatus() == 9) {
            return getNoPurchaseOffer(context);
        }
        SubscriptionProduct.PlanOffer plan = code != null ? SubscriptionManager.getInstance(context).getOfferByCode(code, isOneCourseOffer()) : null;
        return plan == null || !plan.hasProductId() ? null : new SubscriptionProduct.OfferHolder(plan);
    }

    public OfferUtils.Offer getOffer() {
        SubscriptionProduct.OfferHolder holder = findActiveOffer(context);
        return holder == null ? null : new OfferUtils.Offer(holder.getOffer());
    }

    /** Starts a pushed offer now: the flag holds its value (a discount percent); a lifetime one has its own time. */
    public void setReminder(String flag, int value) {
        AppPreferences.setOneSignal(context, flag, value);
        AppPreferences.setOneSignalTimestamp(context, AppUtils.getServerTime());
        if (flag.startsWith("offer_lifetime")) AppPreferences.setLifetimeOffer(context, AppUtils.getServerTime());
    }

    /**
     * A tapped offer notification opens its offer: a pushed trial on its own screen over the
     * activity, any other offer in the store, where it is listed.
     */
    public void openOfferFromNotification() {
        if (getStatus() == 6 && context instanceof FragmentActivity) {
            TrialOfferFragment2 offer = new TrialOfferFragment2();
            offer.setPlan(SubscriptionManager.getInstance(context).getOfferByCode(getCycleProductId(), isOneCourseOffer()));
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(ResourceIds.fragment_container, offer).commitAllowingStateLoss();
        } else {
            // Posted after the current message, so that a dashboard starting from the
            // notification has registered for it.
            new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(new AnalyticsEvent(3)));
        }
    }

    /**
     * Shows the offer {product id, offer id} over the activity: a lifetime discount against its
     * regular product, or a plan offer against the plain plan of the same length.
     */
    public void launchPurchase(SignInActivity activity, int containerId, String[] offer) {
        SubscriptionManager manager = SubscriptionManager.getInstance(activity);
        ResultDialog dialog = new ResultDialog(activity);
        if (AppUtils.isLifetimeProduct(offer[1])) {
            ArrayList<SubscriptionProduct> items = new ArrayList<>();
            items.add(manager.getProductDetail(offer[1].startsWith("com.fel.one.") ? "com.fel.one.premium.lifetime" : "com.fel.premium.lifetime"));
            items.add(manager.getProductDetail(offer[1]));
            dialog.setItems(items);
            dialog.setMode(2);
        } else {
            boolean single = offer[0].equalsIgnoreCase("com.fel.one.subscription");
            SubscriptionProduct.PlanOffer plan = manager.getOfferByCode(offer[1], single);
            ArrayList<SubscriptionProduct.PlanOffer> items = new ArrayList<>();
            items.add(manager.getOfferByCode("m" + plan.getMonths(), single));
            items.add(plan);
            dialog.setAltItems(items);
            dialog.setMode(1);
        }
        dialog.showResult(false);
    }
}

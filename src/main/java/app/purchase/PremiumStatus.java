/*
 * Decides from stored preferences whether each promotional offer is currently live. Each timed
 * check reads a flag or timestamp written elsewhere and treats it as live for 24 hours (86,400,000
 * ms) after that time, measured by server time. Most checks also need isSubscriptionActive.
 * Expired state is cleared as a side effect, so these checks write preferences, and calling one
 * can change what a later one sees.
 */
package app.purchase;

import android.content.Context;

import app.billing.SubscriptionManager;
import u9.SubscriptionInfo;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

/**
 * Base class with helpers that decide which offers are active.
 * Does not expose any UI API – purely logical helpers.
 */
public abstract class PremiumStatus {

    /**
     * Passed to every AppPreferences call and never assigned in this class, so it must be set
     * before any check runs.
     */
    public Context context;

    /**
     * Zeroes six offer flags, the deep link offer, and the lifetime, shared, hot and family
     * timestamps. The offer checks below then return false until new values are stored.
     */
    public void resetOffers() {
        AppPreferences.setOneSignal(context, "offer", 0);
        AppPreferences.setOneSignal(context, "offer_one", 0);
        AppPreferences.setOneSignal(context, "trial", 0);
        AppPreferences.setOneSignal(context, "offer6month", 0);
        AppPreferences.setOneSignal(context, "offer_lifetime_one", 0);
        AppPreferences.setOneSignal(context, "offer_lifetime", 0);

        AppPreferences.setDeepLinkOffer(context, null, 0, null, 0);

        AppPreferences.setLifetimeOffer(context, 0);

        AppPreferences.setOneSignalTimestamp(context, 0);
        AppPreferences.setHotOffer(context, 0);

        AppPreferences.setFamilyOffer(context, 0);
    }

    /** Recent lifetime deep link offer. */
    public boolean hasActiveLifetimeOffer() {
        String lastDeepLink = AppPreferences.getDeepLinkOfferSku(context);
        long timeLastDeepLink = AppPreferences.getDeepLinkOfferTime(context);

        // A missing SKU or a non-positive time means there is no offer.
        if (lastDeepLink == null || timeLastDeepLink <= 0)
            return false;

        // Example: 90,000,000 ms since the link exceeds 86,400,000, so the offer counts as
        // expired.
        boolean isLastDeepLinkLessThan24H = AppUtils.getServerTime() - timeLastDeepLink <= 24 * 60 * 60 * 1000L;

        boolean isLastDeepLinkLifeTime =
                lastDeepLink.equalsIgnoreCase("com.fel.premium.lifetime.30off") ||
                        lastDeepLink.equalsIgnoreCase("com.fel.one.premium.lifetime.30off") ||
                        lastDeepLink.equalsIgnoreCase("com.fel.premium.lifetime.50off") ||
                        lastDeepLink.equalsIgnoreCase("com.fel.one.premium.lifetime.50off") ||
                        lastDeepLink.equalsIgnoreCase("com.fel.one.premium.lifetime.70off");

        // Within 24 hours, only a lifetime SKU with an active subscription counts. After 24 hours,
        // a lifetime SKU is wiped, while other SKUs are left for hasLifetimePlan and
        // hasMonthlyPromo to clear.
        if (isLastDeepLinkLessThan24H) {
            if (isSubscriptionActive() && isLastDeepLinkLifeTime) {
                return true;
            }
        } else {
            if (isLastDeepLinkLifeTime)
                AppPreferences.setDeepLinkOffer(context, null, 0, null, 0);
        }

        return false;
    }

    /** Lifetime offer: standard plan (non-ONE). */
    public boolean isLifetimeStandard() {
        String deepLinkSku = AppPreferences.getDeepLinkOfferSku(context);
        // The SKU is read before hasActiveLifetimeOffer runs, which may clear it. The result is
        // still false in that case, because that call returns false whenever it clears.
        return deepLinkSku != null &&
                hasActiveLifetimeOffer() &&
                (deepLinkSku.equalsIgnoreCase("com.fel.premium.lifetime.30off") ||
                        deepLinkSku.equalsIgnoreCase("com.fel.premium.lifetime.50off"));
    }

    /** Promo monthly SKUs (e.g. m3t7, m12t3). */
    public final boolean isMonthlyPromoSku(String sku) {

        // A string switch throws on null, so the callers test for null first.
        return switch (sku) {
            case "m3t7",
                 "m12t3",
                 "m12t7",
                 "m1t7" -> true;
            default -> false;
        };
    }

    /** Lifetime offer: ONE plan (com.fel.one.premium). */
    public boolean isLifetimeOne() {
        String deepLinkSku = AppPreferences.getDeepLinkOfferSku(context);
        return deepLinkSku != null &&
                hasActiveLifetimeOffer() &&
                (deepLinkSku.equalsIgnoreCase("com.fel.one.premium.lifetime.30off") ||
                        deepLinkSku.equalsIgnoreCase("com.fel.one.premium.lifetime.50off") ||
                        deepLinkSku.equalsIgnoreCase("com.fel.one.premium.lifetime.70off"));
    }

    /** Recent deep link offer that is neither lifetime nor a monthly promo. */
    public boolean hasLifetimePlan() {
        String lastDeepLink = AppPreferences.getDeepLinkOfferSku(context);
        long timeLastDeepLink = AppPreferences.getDeepLinkOfferTime(context);

        // Returns true only for a deep link under 24 hours old whose SKU is neither a lifetime SKU
        // nor a monthly promo, and only with an active subscription.
        if (lastDeepLink == null || timeLastDeepLink <= 0 || isMonthlyPromoSku(lastDeepLink))
            return false;

        boolean isLastDeepLinkLessThan24H = AppUtils.getServerTime() - timeLastDeepLink <= 24 * 60 * 60 * 1000L;

        boolean isLastDeepLinkLifeTime =
                lastDeepLink.equalsIgnoreCase("com.fel.premium.lifetime.30off") ||
                        lastDeepLink.equalsIgnoreCase("com.fel.one.premium.lifetime.30off") ||
                        lastDeepLink.equalsIgnoreCase("com.fel.premium.lifetime.50off") ||
                        lastDeepLink.equalsIgnoreCase("com.fel.one.premium.lifetime.50off") ||
                        lastDeepLink.equalsIgnoreCase("com.fel.one.premium.lifetime.70off");

        if (isLastDeepLinkLessThan24H) {
            if (isSubscriptionActive() && !isLastDeepLinkLifeTime)
                return true;
        } else {
            // Stale non-lifetime SKUs are wiped here. Stale lifetime SKUs are left for
            // hasActiveLifetimeOffer.
            if (!isLastDeepLinkLifeTime)
                AppPreferences.setDeepLinkOffer(context, null, 0, null, 0);
        }
        return false;
    }

    /** All subscription offer. */
    public boolean hasAllSubscription() {
        String lastDeepLink = AppPreferences.getDeepLinkOfferSku(context);

        // Needs hasLifetimePlan and a deep link product id equal to the all-subscription id,
        // compared ignoring case.
        return lastDeepLink != null &&
                hasLifetimePlan() &&
                AppPreferences.getDeepLinkOfferProductId(context).equalsIgnoreCase("com.fel.all.subscription");
    }

    /** All subscription offer (monthly promo, recent). */
    public boolean hasAllSubscriptionRecent() {
        String lastDeepLink = AppPreferences.getDeepLinkOfferSku(context);

        return lastDeepLink != null &&
                hasMonthlyPromo() &&
                AppPreferences.getDeepLinkOfferProductId(context).equalsIgnoreCase("com.fel.all.subscription");
    }

    /** Recent monthly promo. */
    public boolean hasMonthlyPromo() {
        String lastDeepLink = AppPreferences.getDeepLinkOfferSku(context);
        long timeLastDeepLink = AppPreferences.getDeepLinkOfferTime(context);

        if (lastDeepLink == null || timeLastDeepLink <= 0 || !isMonthlyPromoSku(lastDeepLink))
            return false;

        boolean isLastDeepLinkLessThan24H = AppUtils.getServerTime() - timeLastDeepLink <= 24 * 60 * 60 * 1000L;

        // Only m12t7 and m12t3 pass this test. m3t7 and m1t7 never return true here and are not
        // cleared by this method.
        boolean isLastDeepLinkLifeTime = lastDeepLink.equalsIgnoreCase("m12t7") || lastDeepLink.equalsIgnoreCase("m12t3");

        if (isLastDeepLinkLessThan24H) {
            if (isSubscriptionActive() && isLastDeepLinkLifeTime) {
                return true;
            }
        } else {
            if (isLastDeepLinkLifeTime)
                AppPreferences.setDeepLinkOffer(context, null, 0, null, 0);
        }
        return false;
    }

    /** Recent family offer (offer_family_one). */
    public boolean hasFamilyOffer() {
        // A zero flag returns false before the timestamp is read.
        if (AppPreferences.getOneSignal(context, "offer_family_one") == 0) {
            return false;
        }

        long timeLastDeepLink = AppPreferences.getFamilyOffer(context);
        boolean isLastDeepLinkLessThan24H = AppUtils.getServerTime() - timeLastDeepLink <= 24 * 60 * 60 * 1000L;

        // Once the offer is stale, the flag is zeroed so later calls stop at the first check.
        if (!isLastDeepLinkLessThan24H) {
            AppPreferences.setOneSignal(context, "offer_family_one", 0);
        }

        return isLastDeepLinkLessThan24H && isSubscriptionActive();
    }

    /** Latest 6 Month offer active. */
    public boolean hasOffer6Month() {
        if (AppPreferences.getOneSignal(context, "offer6month") == 0) {
            return false;
        }

        // This timestamp is shared with hasOfferOne and hasTrialOffer, so one stored time governs
        // all three flags.
        long timeLastDeepLink = AppPreferences.getOneSignalTimestamp(context);
        boolean isLastDeepLinkLessThan24H = AppUtils.getServerTime() - timeLastDeepLink <= 24 * 60 * 60 * 1000L;

        if (!isLastDeepLinkLessThan24H) {
            AppPreferences.setOneSignal(context, "offer6month", 0);
        }

        return isLastDeepLinkLessThan24H && isSubscriptionActive();
    }

    /** Latest offer (all and all One) active. */
    public boolean hasOfferOne() {
        // Unlike the other flag checks, this one does not require an active subscription.
        int isOfferActive = AppPreferences.getOneSignal(context, "offer");
        int isOfferOneActive = AppPreferences.getOneSignal(context, "offer_one");

        if (isOfferActive == 0 && isOfferOneActive == 0) {
            return false;
        }

        boolean canShowPopup;
        long timeLastDeepLink = AppPreferences.getOneSignalTimestamp(context);
        // The int product 86,400,000 fits in an int, so this gives the same limit as the long form
        // used elsewhere.
        boolean isLastDeepLinkLessThan24H = AppUtils.getServerTime() - timeLastDeepLink <= 24 * 60 * 60 * 1000;

        if (!isLastDeepLinkLessThan24H) {
            // Only one flag is zeroed: offer_one when offer is 0, and offer otherwise. With both
            // set, offer_one stays set and is cleared on a later call.
            AppPreferences.setOneSignal(context, isOfferActive == 0 ? "offer_one" : "offer", 0);
        }

        canShowPopup = isLastDeepLinkLessThan24H;

        return canShowPopup;
    }

    /** Lifetime offer (buy for whole time). */
    public boolean hasLifetimeOffer() {
        // Evaluation stops early. When the ONE check passes, hasLifetimeBase is not called, so its
        // stale flag is not cleared on that call.
        return hasLifetimeOneOffer() || hasLifetimeBase();
    }

    /** Lifetime offer (buy for whole time, All plan). */
    public boolean hasLifetimeBase() {
        int isOfferActive = AppPreferences.getOneSignal(context, "offer_lifetime");
        if (isOfferActive == 0) {
            return false;
        }

        // Both lifetime checks share this timestamp.
        long timeLastDeepLink = AppPreferences.getLifetimeOffer(context);
        boolean isLastDeepLinkLessThan24H = AppUtils.getServerTime() - timeLastDeepLink <= 24 * 60 * 60 * 1000;


        if (!isLastDeepLinkLessThan24H) {
            AppPreferences.setOneSignal(context, "offer_lifetime", 0);
        }

        return isLastDeepLinkLessThan24H && isSubscriptionActive();
    }

    /** Lifetime offer (buy for whole time, ONE plan). */
    public boolean hasLifetimeOneOffer() {
        int isOfferActive = AppPreferences.getOneSignal(context, "offer_lifetime_one");
        if (isOfferActive == 0) {
            return false;
        }

        long timeLastDeepLink = AppPreferences.getLifetimeOffer(context);
        boolean isLastDeepLinkLessThan24H = AppUtils.getServerTime() - timeLastDeepLink <= 24 * 60 * 60 * 1000;


        if (!isLastDeepLinkLessThan24H) {
            AppPreferences.setOneSignal(context, "offer_lifetime_one", 0);
        }

        return isLastDeepLinkLessThan24H && isSubscriptionActive();
    }

    /** Recent hot offer. */
    public boolean hasRecentPurchase() {
        long hotTimestamp = AppPreferences.getHotOffer(context);
        // A zero timestamp means no hot offer is stored.
        if (hotTimestamp == 0) {
            return false;
        }

        boolean isPurchaseActive = AppUtils.getServerTime() - hotTimestamp <= 24 * 60 * 60 * 1000L;

        if (!isPurchaseActive) {
            AppPreferences.setHotOffer(context, 0);
        }

        return isPurchaseActive && isSubscriptionActive();
    }

    /** Latest trial offer active. */
    public boolean hasTrialOffer() {
        if (AppPreferences.getOneSignal(context, "trial") == 0) {
            return false;
        }

        long timeLastDeepLink = AppPreferences.getOneSignalTimestamp(context);
        boolean isLastDeepLinkLessThan24H = AppUtils.getServerTime() - timeLastDeepLink <= 24 * 60 * 60 * 1000L;

        if (!isLastDeepLinkLessThan24H) {
            AppPreferences.setOneSignal(context, "trial", 0);
        }

        return isLastDeepLinkLessThan24H && isSubscriptionActive();
    }

    public final boolean isSubscriptionActive() {
        SubscriptionInfo currentStatus = SubscriptionManager.getInstance(context).getStatusForCourse(AppUtils.getCurrentCourse(context));
        new StringBuilder().append(currentStatus.getStatus()).append(" ").append(currentStatus.getPeriod());
        // True when the status is nonzero and the period is below 12, for example status 1 with
        // period 1. A period of 12 or more gives false.
        return currentStatus.getStatus() != 0 && currentStatus.getPeriod() < 12;
    }
}

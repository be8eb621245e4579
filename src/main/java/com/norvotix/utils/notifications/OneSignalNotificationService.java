/*
 * Decides whether an incoming push notification is shown, using its additional data and the user's
 * subscription state. Offer keys in the payload select a product offer, and AppPreferences says
 * whether that offer can still be taken; if not, preventDefault stops the library's default
 * display and the method returns. Before that, the active subscription's offer state is read once.
 * When that state is 1, any notification that reaches the end of the method is suppressed too.
 * Only payloads that pass both checks are displayed.
 */
package com.norvotix.utils.notifications;

import android.content.Context;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.SubscriptionProduct;

import logging.Logger;

import app.billing.SubscriptionManager;

import org.json.JSONObject;

import com.onesignal.notifications.INotificationReceivedEvent;
import com.onesignal.notifications.INotificationServiceExtension;

public class OneSignalNotificationService implements INotificationServiceExtension {

    @Override
    public void onNotificationReceived(INotificationReceivedEvent notificationReceivedEvent) {
        Context context = notificationReceivedEvent.getContext();
        // Access for the current course is what allows the active subscription to be queried;
        // without it the final suppression step never happens.
        boolean trialAvailable = SubscriptionManager.getInstance(context).isAccessGranted(AppUtils.getCurrentCourseId(context, true));
        boolean trialOfferAvailable = false;
        if (trialAvailable) {
            // An active offer state of 1 marks the notification for suppression at the end of the
            // method, after the payload checks.
            if (SubscriptionManager.getInstance(context).findActiveSubscription(true).getSubscriptionProduct().findActiveOffer().getState() == 1) {
                trialOfferAvailable = true;
            }
        }

        JSONObject data = notificationReceivedEvent.getNotification().getAdditionalData();
        if (data != null) {
            new StringBuilder().append("").append(data.toString());
            Logger.getInstance().info("vrevevrevre",data.toString()+"");

            // A value of "trial" also makes isInAppOffer true on the next line; the trial branch
            // is tested first below, so it wins.
            boolean isTrialOffer = !data.optString("offer").isEmpty() && data.optString("offer").equalsIgnoreCase("trial");
            // Any non-empty "offer" value other than "offer" (ignoring case) counts here, for
            // example "30" or "trial".
            boolean isInAppOffer = !data.optString("offer").isEmpty() && !data.optString("offer").equalsIgnoreCase("offer");
            boolean is6monthOffer = !data.optString("offer6month").isEmpty();
            boolean isLifetimeOffer = !data.optString("offer_lifetime_one").isEmpty() || !data.optString("offer_lifetime").isEmpty();

            boolean eForOneYearProduct = !data.optString("offer_one").isEmpty();

            // Legacy users pass only when the payload carries "offer_one" or "offer_lifetime_one".
            // A payload with no offer key at all skips the offer checks and goes straight to the
            // final check.
            if ((!AppUtils.isLegacyUser(context) || eForOneYearProduct || !data.optString("offer_lifetime_one").isEmpty())
                    && (isTrialOffer || isInAppOffer || is6monthOffer || isLifetimeOffer)) {

                boolean allowOffer = true;
                String allSubscriptionId = "com.fel.all.subscription";
                // Branch order is trial, then six-month or lifetime (only when neither in-app nor
                // one-year keys apply), then the price-based branch.
                if (isTrialOffer) {
                    allowOffer = AppPreferences.isPurchaseAvailable(context,
                            SubscriptionManager.getInstance(context).getProductById(allSubscriptionId).getSubscriptionProduct().getOffer12mTrial7());
                } else if (!isInAppOffer && !eForOneYearProduct) {
                    if (is6monthOffer) {
                        allowOffer = AppPreferences.isPurchaseAvailable(context, SubscriptionManager.getInstance(context).getProductById(allSubscriptionId).getSubscriptionProduct().getOffer6mOff50());
                    } else {
                        // optInt gives 0 when the key is missing or not numeric, and that value
                        // falls through to the else branch that blocks the offer.
                        int discount1 = data.optInt("offer_lifetime_one", 0);
                        int discount2 = data.optInt("offer_lifetime", 0);
                        if (discount1 > 0) {
                            allowOffer = discount1 == 30 && AppPreferences.isOfferAvailable(context, SubscriptionManager.getInstance(context).getCourseStatus());
                        } else if (discount2 > 0) {
                            // For example, "offer_lifetime" = "50" passes if the lifetime status
                            // allows the offer, while "40" is blocked whatever the status.
                            allowOffer = (discount2 == 30 || discount2 == 50) && AppPreferences.isOfferAvailable(context, SubscriptionManager.getInstance(context).getLifetimeStatus());
                        } else {
                            allowOffer = false;
                        }
                    }
                } else {
                    // When both "offer" and "offer_one" are present, the price comes from "offer"
                    // but the product is still the one-year product; for example, "offer_one" =
                    // "50" alone selects that product's getOffer12mOff50 plan.
                    int price = data.optInt(isInAppOffer ? "offer" : "offer_one", 0);
                    String productId = eForOneYearProduct ? "com.fel.one.subscription" : allSubscriptionId;
                    switch (price) {
                        case 30:
                            SubscriptionProduct.PlanOffer plan = SubscriptionManager.getInstance(context).getProductById(productId).getSubscriptionProduct().getOffer12mOff30();
                            // An already active one-year plan offer is shown without a purchase check
                            if (isInAppOffer || !plan.isActive()) {
                                allowOffer = AppPreferences.isPurchaseAvailable(context, plan);
                            }
                            break;
                        case 50:
                            allowOffer = AppPreferences.isPurchaseAvailable(context, SubscriptionManager.getInstance(context)
                                    .getProductById(productId).getSubscriptionProduct().getOffer12mOff50());
                            break;
                        // Only prices 30 and 50 can pass; any other value, including a missing one
                        // read as 0, suppresses the notification.
                        default:
                            allowOffer = false;
                    }
                }

                // Suppress the notification when the offer cannot be taken
                if (!allowOffer) {
                    notificationReceivedEvent.preventDefault();
                    return;
                }

            }
        }

        // Reached when there is no data, no matching offer, or the offer passed its checks.
        if (!trialOfferAvailable) {
            return;
        }

        notificationReceivedEvent.preventDefault();
    }
}

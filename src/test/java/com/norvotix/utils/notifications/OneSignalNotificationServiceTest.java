package com.norvotix.utils.notifications;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.PaidBilling;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.SubscriptionProductTest;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.billing.SubscriptionManager;

/** A push reaches the tray only when the offer it carries can still be taken, and never for a trial subscriber. */
@RunWith(RobolectricTestRunner.class)
public class OneSignalNotificationServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SubscriptionManager.instance = null;
        SubscriptionProductTest.load(context, "com.fel.all.subscription", "com.fel.one.subscription");
    }

    @After
    public void tearDown() {
        app.StandIns.reset();
    }

    /** Which of the pushes are shown, as a string of 1 (shown) and 0 (suppressed). */
    private String shown(String... pushes) throws Exception {
        StringBuilder shown = new StringBuilder();
        for (String push : pushes) {
            shown.append(OneSignal.receiveNotification(context, new JSONObject(push)) ? 1 : 0);
        }
        return shown.toString();
    }

    @Test
    public void offerPushesFollowTheOfferRules() throws Exception {
        assertEquals("111110", shown("{}", "{offer:trial}", "{offer:50}", "{offer_one:30}", "{offer6month:1}", "{offer:70}"));

        // Legacy users: only a payload with offer_one or offer_lifetime_one is checked.
        AppPreferences.setNeedToSynchroniseOldApp(context, true);
        assertEquals("10", shown("{offer:70}", "{offer:70,offer_one:30}"));
        AppPreferences.setNeedToSynchroniseOldApp(context, false);

        // The all-courses subscription bought: its trial is no offer any more.
        AppPreferences.addUserPurchase(context, "com.fel.all.subscription");
        assertEquals("0", shown("{offer:trial}"));
    }

    @Test
    public void aTrialSubscriberGetsNoPushes() throws Exception {
        PaidBilling.pay();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingManager.getInstance(context).launchPurchase(activity, SubscriptionManager.getInstance(context).getOfferByCode("m12t7", true));
        shadowOf(getMainLooper()).idle();
        assertEquals("0", shown("{}"));
    }
}

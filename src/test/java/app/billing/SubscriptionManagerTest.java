/*
 * Tests SubscriptionManager against the Firestore, billing and callable test doubles, using a
 * plain Application context. Before each test the singleton is cleared and the test registers on
 * the default EventBus to collect SubscriptionEvent posts in events. After each test it
 * unregisters and StandIns.reset clears everything. The tests cover a server status document that
 * becomes the local status, the isStatusActive rules as a table, purchases through BillingManager
 * with paid billing, looking up offers by code, and storing a local purchase once.
 */
package app.billing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.PaidBilling;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.CallableServer;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.SubscriptionProduct;
import com.norvotix.utils.SubscriptionProductTest;

import j9.SubscriptionEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import u9.SubscriptionInfo;

/**
 * The plain Application keeps the app's own application start-up from running; everything the
 * manager needs is made by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SubscriptionManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by onEvent in posting order; a test counts the events, so one status change is
     * expected to post one event.
     */
    private final ArrayList<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(SubscriptionEvent event) { events.add(event); }

    @Before
    public void setUp() {
        // Cleared so that getInstance builds a fresh manager, one that listens to this test's
        // store.
        SubscriptionManager.instance = null;
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        app.StandIns.reset();
    }

    private void buy(SubscriptionProduct.PlanOffer offer) {
        // launchPurchase needs a live Activity. The idle runs the billing callbacks posted to the
        // main looper, so by the time buy returns the purchase has been handled.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingManager.getInstance(context).launchPurchase(activity, offer);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aServerStatusDocumentBecomesTheLocalStatus() {
        // An anonymous user gives the uid used in the status document's path.
        FirebaseAuth.getInstance().signInAnonymously();
        SubscriptionManager manager = SubscriptionManager.getInstance(context);
        int course = AppUtils.getCurrentCourseId(context, true);
        assertFalse(manager.isCourseActive(course));

        // Points access for all courses that ended an hour ago: platform 4 keeps one day of grace.
        Map<String, Object> doc = new HashMap<>();
        doc.put("course_id", 0);
        doc.put("access_type", 2);
        doc.put("buy_from", 4);
        doc.put("purchase_status", 1);
        doc.put("end_date", AppUtils.getServerTime() - 3600000L);
        // Written under app/subscription_v1/status/{uid}/access/points; the manager, already
        // listening, gets the snapshot when the looper idles.
        FirebaseFirestore.getInstance().collection("app").document("subscription_v1").collection("status")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection("access").document("points").set(doc);
        shadowOf(getMainLooper()).idle();

        assertTrue(manager.isCourseActive(course));
        assertEquals("flower_subscriber", manager.getUserType());
        // One write posts exactly one SubscriptionEvent.
        assertEquals(1, events.size());
    }

    @Test
    public void statusRules() {
        SubscriptionManager manager = SubscriptionManager.getInstance(context);
        long now = AppUtils.getServerTime();
        // {status, renew date, paused at, active}
        long[][] cases = {{5, 0, 0, 1}, {5, 0, now, 0}, {2, now + 1000, 0, 1}, {2, now - 1000, 0, 0}, {0, now + 1000, 0, 0},
                {4, now + 1000, 0, 0}, {3, 0, 0, 1}};
        for (long[] c : cases) {
            SubscriptionInfo info = new SubscriptionInfo(0);
            info.setStatus((int) c[0]);
            info.setEndDate(c[1]);
            info.setAutoResume(c[2]);
            assertEquals(c[3] == 1, manager.isStatusActive(info, 7));
        }
        // A status of another course counts only when a main lifetime SKU was ever bought.
        SubscriptionInfo other = new SubscriptionInfo(9);
        assertFalse(manager.isStatusActive(other, 7));
        // The lifetime purchase is stored and purchaseCheckState is set to -1 before the same
        // course-9 status is checked again, which then counts.
        com.norvotix.utils.AppPreferences.addUserPurchase(context, "com.fel.premium.lifetime");
        SubscriptionManager.purchaseCheckState = -1;
        assertTrue(manager.isStatusActive(other, 7));
    }

    @Test
    public void lifetimeComesBeforeASubscriptionAndPurchasesReachTheServer() {
        // With paid billing every launched purchase succeeds.
        PaidBilling.pay();
        SubscriptionProductTest.load(context, "com.fel.one.subscription");
        SubscriptionManager manager = SubscriptionManager.getInstance(context);
        buy(manager.getOfferByCode("m12t7", true));
        int course = AppUtils.getCurrentCourseId(context, true);
        // After the subscription alone the status has type 1 and the user type is
        // premium_subscriber.
        assertEquals(1, manager.refreshStatus(course).getType());
        assertEquals("premium_subscriber", manager.getUserType());

        // Buying the lifetime product on top of the subscription switches the status to type 0
        // with the lifetime SKU. The last upload sent to the server names that product.
        buy(SubscriptionProductTest.load(context, "com.fel.premium.lifetime").get(0).getSubscriptionProduct().getOneTimeOffer());
        assertEquals(0, manager.refreshStatus(course).getType());
        assertEquals("com.fel.premium.lifetime", manager.refreshStatus(course).getSku());
        assertTrue(manager.isAccessGranted(course));
        assertEquals("com.fel.premium.lifetime", CallableServer.uploads.get(CallableServer.uploads.size() - 1).get("productId"));
    }

    @Test
    public void offerCodesNameTheirPlans() {
        SubscriptionProductTest.load(context, "com.fel.one.subscription", "com.fel.all.subscription");
        SubscriptionManager manager = SubscriptionManager.getInstance(context);
        // With true, each of these codes resolves to an offer of the one-course product with the
        // same offer id.
        String[] codes = {"m1", "m1t7", "m3", "m3t7", "m6", "m12", "m12t3", "m12t7", "m12d30", "m12d50", "m12d70", "m12p25", "m12p25t7"};
        for (String code : codes) {
            SubscriptionProduct.PlanOffer offer = manager.getOfferByCode(code, true);
            assertEquals("com.fel.one.subscription", offer.getProductId());
            assertEquals(code, offer.getOfferId());
        }
        // With false, the same code resolves to the all-courses product instead.
        assertEquals("com.fel.all.subscription", manager.getOfferByCode("m12d50", false).getProductId());
        // m6d50 is found only in the all-courses product, so it resolves there even with true.
        assertEquals("m6d50", manager.getOfferByCode("m6d50", true).getOfferId());
        assertEquals("com.fel.all.subscription", manager.getOfferByCode("m6d50", true).getProductId());
        // With the "one" suffix and false, the lookup goes to the one-course product and drops the
        // suffix from the offer id.
        assertEquals("m12d30", manager.getOfferByCode("m12d30one", false).getOfferId());
        assertEquals("com.fel.one.subscription", manager.getOfferByCode("m12d30one", false).getProductId());
        // An unknown code gives an offer with an empty product id, not null.
        assertEquals("", manager.getOfferByCode("m7", true).getProductId());
    }

    @Test
    public void aCourseBoughtTwiceIsStoredOnce() {
        SubscriptionManager manager = SubscriptionManager.getInstance(context);
        // The same course id saved twice leaves a single active row in the table.
        manager.saveLocalPurchase("53");
        manager.saveLocalPurchase("53");
        assertTrue(manager.findCourseProduct().isActive());
        assertEquals(1, e8.AppDatabase.getInstance(context).rawQuery("select * from " + SubscriptionManager.tableName).getCount());
    }
}

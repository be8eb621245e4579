package app;

import com.android.billingclient.api.PaidBilling;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.CallableServer;

import app.billing.SubscriptionManager;

/**
 * Test code only: puts the stand-ins back as a run starts with them (billing unpaid, nobody signed
 * in, an empty Firestore, no callable records, no SubscriptionManager listening to the old store),
 * so that a test class leaves nothing to the next. Test classes that pay, sign in or write to
 * Firestore call it after each test.
 */
public final class StandIns {

    public static void reset() {
        PaidBilling.unpaid();
        FirebaseAuth.getInstance().signOut();
        FirebaseFirestore.getInstance().terminate();
        CallableServer.uploads.clear();
        CallableServer.flowerCourses.clear();
        SubscriptionManager.instance = null;
    }
}

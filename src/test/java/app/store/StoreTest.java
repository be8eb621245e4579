/*
 * Robolectric tests of the dashboard's Store tab, driven through MainActivity as a user would.
 * Each test calls open, which builds the activity, can sign an email account in through the You
 * tab, then switches to the Store tab and keeps its StoreCoursesFragment in store. Clicks go
 * through tap, which lets the main looper run for a second. rows and bar turn the list's adapter
 * rows and the offer button into strings for the assertions. PaidBilling.pay makes later purchase
 * flows succeed, serverStatus writes an access document for the signed-in user, and tearDown
 * destroys the activity and resets shared state after each test.
 */
package app.store;

import static android.os.Looper.getMainLooper;
import static com.norvotix.activities.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.PaidBilling;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.CallableServer;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.billing.PurchaseStore;
import app.billing.SubscriptionManager;
import app.model.StoreRow;
import app.res.R;

/** The dashboard's Store tab: its two lists, buying a plan, points subscriptions, the links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class StoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by open; tearDown dereferences it, so every test must call open before it ends.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Reassigned by storeTab rather than kept across navigation, because the tab may be rebuilt
     * after another tab is shown.
     */
    private StoreCoursesFragment store;

    @After
    public void tearDown() {
        // The activity is shut down in lifecycle order before the shared state is reset, so the
        // next test builds a fresh activity on reset state.
        controller.pause().stop().destroy();
        app.StandIns.reset();
    }

    private static void later(long ms) {
        // Advances the paused main looper's clock by ms and runs each task that falls due in that
        // span, so posted and delayed work finishes before the next assertion.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void open() {
        open(null);
    }

    /** With an email, an account the server knows signs in from the You tab's sheet first. */
    private void open(String email) {
        // Clears the static SubscriptionManager instance before the activity is built, so a value
        // left by an earlier test is not picked up.
        SubscriptionManager.instance = null;
        // setup() runs create, start and resume and makes the activity visible, so its views can
        // be found right after.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        later(500);
        if (email != null) {
            // Creating the account signs it in; signing out straight after leaves an account that
            // exists and a signed-out user, so the login form below has an account to sign in to.
            FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
            FirebaseAuth.getInstance().signOut();
            // You tab, its sign-in button, the email and password fields of the login sheet, then
            // the submit button; each tap waits a second.
            tap(activity.findViewById(R.id.dash_menu_you));
            tap(activity.findViewById(R.id.dash_you_sign_in));
            ((EditText) activity.findViewById(R.id.sign_login_email_ci)).setText(email);
            ((EditText) activity.findViewById(R.id.sign_login_password_ci)).setText("secret1");
            tap(activity.findViewById(R.id.sign_login_ssi));
        }
        storeTab();
    }

    private void storeTab() {
        tap(activity.findViewById(R.id.dash_menu_store));
        // A two-level lookup: the tab's fragment carries the tag "dash_bottom_fragment_" plus the
        // menu item's id, and the courses list is its child fragment in the R.id.store_courses
        // container.
        store = (StoreCoursesFragment) activity.getSupportFragmentManager().findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_store)
                .getChildFragmentManager().findFragmentById(R.id.store_courses);
    }

    private static void tap(View view) {
        // performClick calls the click listener directly; the one-second wait covers dialogs and
        // list updates the click posts.
        view.performClick();
        later(1000);
    }

    /** The rows as plan ids (product:offer), "lifetime" or "points:course", owned ones marked. */
    private String rows() {
        StringBuilder all = new StringBuilder();
        // Each row becomes one token and a space: a plan row gives its product id without its
        // first eight characters, ":" and the offer id; a lifetime row gives "lifetime"; any other
        // row gives "points:" and its offer's language id. Owned rows add "(owned)", so an owned
        // plan row whose trimmed id is all.subscription with offer m12 gives
        // "all.subscription:m12(owned) ".
        for (StoreRow row : store.adapter.rows) {
            all.append(row.planOffer != null ? row.planOffer.getProductId().substring(8) + ":" + row.planOffer.getOfferId()
                    : row.lifetimeOffer != null ? "lifetime" : "points:" + row.offer.getLanguageId()).append(row.owned ? "(owned) " : " ");
        }
        // trim drops the space after the last token, so the expected strings end with the last
        // row's id.
        return all.toString().trim();
    }

    private String bar() {
        // The offer button's label, which follows the selected row, e.g. "Buy for $59.99" while
        // the first row of the all-courses tab is selected.
        return ((TextView) activity.findViewById(R.id.offerButton)).getText().toString();
    }

    private static Dialog dialog() {
        // The most recently created dialog, even if it has since been dismissed; callers read it
        // straight after the tap that opens one.
        return ShadowDialog.getLatestDialog();
    }

    /** A view of the showing dialog that holds it. */
    private static View shown(int id) {
        // Unlike dialog, this skips closed dialogs and those without the view, and returns the
        // view from the first one that has it, or null when none does.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog.findViewById(id);
            }
        }
        return null;
    }

    private View row(int position) {
        // Only laid-out rows have a view holder; the h1500dp height set on the class gives the
        // list room to lay out the rows these tests use.
        return ((RecyclerView) store.rootView.findViewById(R.id.coursesList)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The server's access status of the signed-in user: one document, ending in 30 days. */
    private static void serverStatus(String id, int course, int access, int platform, Map<String, Object> doc) {
        // One access document: course, access type and platform as numbers, purchase status 1, and
        // an end time 30 days after the server time, 86,400,000 ms per day times 30 =
        // 2,592,000,000 ms later.
        doc.put("course_id", course);
        doc.put("access_type", access);
        doc.put("buy_from", platform);
        doc.put("purchase_status", 1);
        doc.put("end_date", AppUtils.getServerTime() + 86400000L * 30);
        // The path is app/subscription_v1/status/<uid>/access/<id>, so some user, even an
        // anonymous one, must be signed in or getCurrentUser returns null here.
        FirebaseFirestore.getInstance().collection("app").document("subscription_v1").collection("status")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection("access").document(id).set(doc);
        later(1000);
    }

    @Test
    public void twoTabsListTheirRowsInOrderAndTheFirstIsOnTheOfferBar() {
        open();
        // Any offer pending (here the one for users who never bought) opens all courses.
        assertEquals(2, store.tabIndex);
        assertEquals("All courses (46)", ((TextView) store.rootView.findViewById(R.id.tabAllTitle)).getText().toString());
        // All-courses order: 12-month plan, family plan, lifetime, then the 6- and 3-month plans;
        // the bar shows the first row's price.
        assertEquals("all.subscription:m12 all.family:m12 lifetime all.subscription:m6 all.subscription:m3", rows());
        assertEquals("Buy for $59.99", bar());
        // tabOne lists the one-course plans and ends with a points row for the current course,
        // store.languageId.
        tap(store.rootView.findViewById(R.id.tabOne));
        assertEquals("one.subscription:m12d30 one.family:m12 lifetime one.subscription:m6 one.subscription:m3 points:"
                + store.languageId, rows());
        assertEquals("Buy for $27.99", bar());
        // Row 3 on this tab is one.subscription:m6; selecting it moves the bar to that row's
        // price.
        tap(row(3));
        assertEquals("Buy for $24.99", bar());
    }

    @Test
    public void aPlanBoughtUnpaidLeavesTheListAndOncePaidItIsOwned() {
        open();
        // Before PaidBilling.pay the purchase flow ends unpaid, so the rows stay as they were.
        tap(activity.findViewById(R.id.offerButton));
        assertEquals("all.subscription:m12 all.family:m12 lifetime all.subscription:m6 all.subscription:m3", rows());
        PaidBilling.pay();
        // The bar still targets the first row, all.subscription:m12; once bought it is owned, and
        // the 6- and 3-month rows of the same plan leave the list.
        tap(activity.findViewById(R.id.offerButton));
        assertEquals("all.subscription:m12(owned) all.family:m12 lifetime", rows());
        assertEquals("Buy for $99.99", bar());
    }

    @Test
    public void aSignedInUsersPlanIsOwnedAndOpensTheLessonsUntilSignOut() {
        open("paid@store.test");
        // Paid before the tap, so the purchase completes; the update dialog's button then has to
        // be tapped before the pending cover goes.
        PaidBilling.pay();
        tap(activity.findViewById(R.id.offerButton));
        tap(shown(R.id.update_button));
        // findViewById returns null once the loading cover has been removed from the tab's layout.
        assertNull(store.rootView.findViewById(R.id.loadingView));
        assertEquals("all.subscription:m12(owned) all.family:m12 lifetime", rows());
        // A new PurchaseStore on the activity reports course 2 as purchased while this user is
        // signed in, and no longer does after sign-out.
        assertTrue(new PurchaseStore(activity).isPurchased(2));

        tap(activity.findViewById(R.id.dash_menu_you));
        // Sign-out on the You tab asks first; question_positive confirms it.
        tap(activity.findViewById(R.id.profile_sign_out_ll));
        tap(dialog().findViewById(R.id.question_positive));
        // The Store tab is rebuilt after visiting You, so store is looked up again before rows are
        // read.
        storeTab();
        assertFalse(rows().contains("owned"));
        assertFalse(new PurchaseStore(activity).isPurchased(2));
    }

    @Test
    public void theLifetimeRowHasItsPriceAndIsOwnedOnlyOncePaid() {
        open();
        // Row 2 is the lifetime row; tapping it selects it for the bar.
        tap(row(2));
        assertTrue(texts(row(2)).contains("$99.99"));
        tap(activity.findViewById(R.id.offerButton));
        // Unpaid, the flow ends in an error dialog whose text begins with the purchase-error
        // title, and no row changes.
        assertTrue(texts(dialog().getWindow().getDecorView()).startsWith(context.getString(R.string.purchaseErrorTitle)));
        assertEquals("all.subscription:m12 all.family:m12 lifetime all.subscription:m6 all.subscription:m3", rows());
        PaidBilling.pay();
        tap(activity.findViewById(R.id.offerButton));
        assertEquals("lifetime(owned)", rows());
    }

    @Test
    public void aTappedLifetimePromoRowOfAPlanHolderHasTheDiscountedPriceItBuys() throws Exception {
        open();
        // Buying row 4, all.subscription:m3, with pay on makes the user a plan holder before the
        // promotion arrives.
        PaidBilling.pay();
        tap(row(4));
        tap(activity.findViewById(R.id.offerButton));
        // Clicking a push that carries offer_lifetime 50 turns the dashboard panel's subtitle to
        // the lifetime text.
        com.onesignal.OneSignal.clickNotification(new org.json.JSONObject("{offer_lifetime:50}"));
        later(300);
        assertEquals(context.getString(R.string.store_lifetime), ((TextView) activity.findViewById(R.id.dashPremiumOfferSubtitle)).getText().toString());
        // Leaving for Learn and coming back rebuilds the Store tab, so its rows pick up the
        // promotion.
        tap(activity.findViewById(R.id.dash_menu_learn));
        storeTab();
        // The lifetime row's position comes from rows(), since owned rows change the order; only
        // an unowned lifetime row matches the token "lifetime" exactly.
        int lifetime = java.util.Arrays.asList(rows().split(" ")).indexOf("lifetime");
        // The promoted row shows $49.99, not the $99.99 seen without the promotion; tapping it and
        // buying makes it owned.
        assertTrue(texts(row(lifetime)).contains("$49.99"));
        tap(row(lifetime));
        tap(activity.findViewById(R.id.offerButton));
        assertTrue(rows().contains("lifetime(owned)"));
    }

    @Test
    public void aCourseIsSubscribedAndUnsubscribedWithPoints() {
        // Signed in with an email account, then the one-course tab, where row 5 is this course's
        // points row.
        open("points@store.test");
        tap(store.rootView.findViewById(R.id.tabOne));
        tap(row(5));
        tap(activity.findViewById(R.id.offerButton));
        // With 0 points against the 20000 needed, the error dialog names both numbers and nothing
        // is subscribed.
        assertEquals(context.getString(R.string.notEnoughPoints, "20000", "0"), ((TextView) dialog().findViewById(R.id.error_message)).getText().toString());
        dialog().dismiss();

        // After 20000 points are set, the confirm dialog's positive button subscribes, and
        // CallableServer.flowerCourses then holds the course id.
        AppPreferences.setFlowers(context, 20000);
        tap(activity.findViewById(R.id.offerButton));
        tap(dialog().findViewById(R.id.question_positive));
        assertTrue(CallableServer.flowerCourses.contains(store.languageId));
        // The latest dialog is the update dialog, the row ends as owned, and the fragment's
        // progress dialog is closed again.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains(context.getString(R.string.update_title)));
        assertTrue(rows().endsWith("points:" + store.languageId + "(owned)"));
        assertFalse(store.progressHelper.dialog.isShowing());

        // The owned row's action button opens the unsubscribe question; back_layout closes it with
        // no change, so the course stays subscribed.
        tap(row(5).findViewById(R.id.store_row_action));
        tap(dialog().findViewById(R.id.back_layout));
        assertTrue(CallableServer.flowerCourses.contains(store.languageId));
        tap(row(5).findViewById(R.id.store_row_action));
        assertEquals(context.getString(R.string.unsubscribeTitle), ((TextView) dialog().findViewById(R.id.question_title)).getText().toString());
        // question_negative is the button that unsubscribes: the course leaves flowerCourses and
        // the row's action reads store_resubscribe.
        tap(dialog().findViewById(R.id.question_negative));
        assertFalse(CallableServer.flowerCourses.contains(store.languageId));
        assertEquals(context.getString(R.string.store_resubscribe), ((TextView) row(5).findViewById(R.id.store_row_action)).getText().toString());
    }

    @Test
    public void bannersShowPointsSubscriptionsOfOtherCourses() {
        // An anonymous user is enough for serverStatus, which needs a uid for the document path.
        FirebaseAuth.getInstance().signInAnonymously();
        open();
        // A status for course 80, written after the tab is open, appears in the banners container.
        serverStatus("flower_80", 80, 2, 4, new HashMap<>());
        View banners = store.rootView.findViewById(R.id.bannersContainer);
        // The banner's texts in order: course name, points price, status, action, the end date as
        // dd.MM.yyyy 30 days on, and the unsubscribe label, each ended by '|'.
        assertEquals("English|20 000|" + context.getString(R.string.bannerActiveStatus) + "|" + context.getString(R.string.bannerActiveAction) + "|"
                + AppUtils.formatDate(AppUtils.getServerTime() + 86400000L * 30, "dd.MM.yyyy") + "|" + context.getString(R.string.bannerUnsubscribe) + "|", texts(banners));
        // The first tap switches the banner to resubscribe; the second subscribes course 80 again,
        // as flowerCourses shows.
        tap(banners.findViewById(R.id.bannerButton));
        assertTrue(texts(banners).contains(context.getString(R.string.bannerResubscribe)));
        tap(banners.findViewById(R.id.bannerButton));
        assertTrue(CallableServer.flowerCourses.contains(80));
    }

    @Test
    public void afterAFamilyPurchaseItsDocumentAsksToRestoreWhenSignedOutAndBackClosesIt() {
        FirebaseAuth.getInstance().signInAnonymously();
        open();
        PaidBilling.pay();
        // Row 1 is all.family:m12.
        tap(row(1));
        tap(activity.findViewById(R.id.offerButton));
        // Pending until the server's status (written by the upload) is taken: the list is covered
        // and the button dimmed.
        assertNotNull(store.rootView.findViewById(R.id.loadingView));
        // Alpha 0.5 is the dimmed state; a delta of 0 makes the comparison exact.
        assertEquals(0.5f, activity.findViewById(R.id.offerButton).getAlpha(), 0);
        tap(shown(R.id.update_button));
        assertNull(store.rootView.findViewById(R.id.loadingView));
        // Row 0's action asks to restore while the user is anonymous.
        tap(row(0).findViewById(R.id.store_row_action));
        assertEquals(context.getString(R.string.restoreTitle), ((TextView) dialog().findViewById(R.id.question_title)).getText().toString());

        // With an email account, the same action opens a DocumentFragment named by the orderId of
        // the first upload the callable received.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("family@store.test", "secret1");
        tap(row(0).findViewById(R.id.store_row_action));
        assertEquals(CallableServer.uploads.get(0).get("orderId"), ((DocumentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).documentId);
        // Back closes that document, brings back the bottom bar and leaves the Store item
        // selected.
        activity.getOnBackPressedDispatcher().onBackPressed();
        later(1000);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer));
        assertTrue(activity.bottomNavVisible);
        assertEquals(R.id.dash_menu_store, activity.selectedMenuId);
    }

    @Test
    public void termsAndPrivacyOpen() {
        open();
        // Each text starts an activity whose data is the terms or privacy page address;
        // getNextStartedActivity takes that intent off the queue.
        tap(store.rootView.findViewById(R.id.termsText));
        assertEquals("https://www.store-app.example/terms", shadowOf(activity).getNextStartedActivity().getDataString());
        tap(store.rootView.findViewById(R.id.privacyText));
        assertEquals("https://www.store-app.example/privacy", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

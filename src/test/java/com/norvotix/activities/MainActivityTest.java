/*
 * Robolectric tests of the dashboard MainActivity. Each test builds it with start, optionally from
 * an Intent, then drives it by clicking views, posting AnalyticsEvent commands on the default
 * EventBus, delivering notifications or calling activity methods, and advancing the main looper
 * after each step. tab finds a bottom-menu item's fragment by tag and returns null unless it is
 * added, and texts flattens a view tree into its TextView texts for the assertions. A Before
 * method signs the user out and an After method destroys the activity if one was started and
 * resets shared state. texts is public and static because StoreTest uses it as well.
 */
package com.norvotix.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppPreferences;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.res.R;
import db.AnalyticsEvent;

/** The dashboard, started as the program starts it once the onboarding is done. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Runs before each test, so the dashboard starts with no user unless the test creates one.
     */
    @org.junit.Before
    public void signedOut() {
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
    }

    private void start(Intent intent) {
        // setup drives create, start and resume; the 200 ms wait covers work posted at start-up.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        later(200);
    }

    private void start() {
        start(new Intent(context, MainActivity.class));
    }

    @After
    public void stop() {
        // Can run twice in one test: a test that calls stop itself leaves controller null, so the
        // After run only resets.
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
        app.StandIns.reset();
    }

    private static void later(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Posts a flag and value as an AnalyticsEvent and waits 300 ms for the activity to act on it.
     */
    private static void post(int flag, int value) {
        EventBus.getDefault().post(new AnalyticsEvent(flag, value));
        later(300);
    }

    private Fragment tab(int menuId) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("dash_bottom_fragment_" + menuId);
        // A fragment that is found but not added counts as absent, so a removed tab reads as null.
        return fragment != null && fragment.isAdded() ? fragment : null;
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        later(300);
    }

    private void back() {
        // Back goes through the activity's dispatcher, so registered callbacks handle it before
        // the activity would finish.
        activity.getOnBackPressedDispatcher().onBackPressed();
        later(300);
    }

    /** The texts a view shows, each followed by '|'. */
    public static String texts(View view) {
        // Depth-first: a TextView gives its text plus '|', a ViewGroup gives its children's
        // results in order, and any other view gives "". A group holding one TextView "Spanish"
        // gives "Spanish|".
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty string when there is no dialog or the latest one is closed, so contains checks
        // against a closed dialog fail instead of throwing.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void tabsSwitchAndBackGoesToLearnThenFinishes() {
        start();
        // Learn is selected and visible at start.
        assertEquals(R.id.dash_menu_learn, activity.selectedMenuId);
        assertTrue(tab(R.id.dash_menu_learn).isVisible());
        tap(R.id.dash_menu_you);
        assertTrue(tab(R.id.dash_menu_you) instanceof ja.YouFragment);
        // While You is shown Learn stays added but hidden; after Tools, You is no longer added.
        assertFalse(tab(R.id.dash_menu_learn).isVisible());
        tap(R.id.dash_menu_tools);
        assertNotNull(tab(R.id.dash_menu_tools));
        assertNull(tab(R.id.dash_menu_you));
        tap(R.id.dash_menu_store);
        assertTrue(tab(R.id.dash_menu_store) instanceof app.store.StoreFragment);
        tap(R.id.dash_menu_more);
        assertTrue(tab(R.id.dash_menu_more) instanceof l9.MenuMoreFragment);
        // Back from More returns to Learn and removes More; back on Learn finishes the activity.
        back();
        assertEquals(R.id.dash_menu_learn, activity.selectedMenuId);
        assertNull(tab(R.id.dash_menu_more));
        assertTrue(tab(R.id.dash_menu_learn).isVisible());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLessonRowOnLearnStartsItsLesson() {
        start();
        ViewGroup rows = tab(R.id.dash_menu_learn).getView().findViewById(R.id.dash_screen_content);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The Food row's only text is "  Food", with two leading spaces; clicking it starts
            // the lesson for result.
            if (texts(rows.getChildAt(i)).equals("  Food|")) {
                rows.getChildAt(i).performClick();
            }
        }
        // The game activity is built from the intent the dashboard started, so it gets the same
        // extras.
        wpActivity game = Robolectric.buildActivity(wpActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        later(300);
        View screen = game.getSupportFragmentManager().findFragmentById(R.id.linear_data_container).getView();
        assertTrue(texts(screen).contains("Basics: Food"));
        // The started lesson's screen shows "Basics: Food" and its dashboard list holds 2 entries.
        assertEquals(2, game.dashboardList.size());
    }

    /** Header flag, "Add a course", then the second course of the content's list. */
    @Test
    public void aCoursePickedFromTheListBecomesTheLearnTabsCourseAndOffersPlacement() {
        start();
        // The header flag opens the courses fragment; its child 1 is "Add a course", which opens
        // the full course list.
        tap(R.id.dashPopupElementLangMainLayout);
        Fragment courses = activity.getSupportFragmentManager().findFragmentByTag("courses_main_fragment");
        ((ViewGroup) courses.getView().findViewById(R.id.dash_screen_content)).getChildAt(1).performClick();
        later(300);
        ViewGroup list = activity.findViewById(R.id.courses_all_list);
        assertEquals("Spanish|", texts(list.getChildAt(1)));
        // The list puts French first, then Spanish.
        assertEquals("French|", texts(list.getChildAt(0)));
        list.getChildAt(0).performClick();
        later(300);
        // Picking a course closes the list and opens placement.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("courses_all_list_fragment"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("placement_main_fragment_tag"));
        assertTrue(texts(courses.getView()).startsWith("Your courses|Close|French|"));
        // Your courses now begins with French, and the Learn tab ends with French's challenge and
        // its first lesson row.
        assertTrue(texts(tab(R.id.dash_menu_learn).getView()).endsWith("|French|" + activity.getString(R.string.challenge_title) + "|Basics|  Greetings|"));
    }

    @Test
    public void commandsSwitchTabsAndTheBar() {
        start();
        // Flag 3 opens the Store tab with the value as its "action" argument.
        post(3, 5);
        assertEquals(5, tab(R.id.dash_menu_store).getArguments().getInt("action"));
        Fragment store = tab(R.id.dash_menu_store);
        post(3, 6);
        // A second flag 3 keeps the same Store fragment instead of making a new one.
        assertEquals(store, tab(R.id.dash_menu_store));
        // Flag 13 does the same for Tools, with 2 and then 4 as its action.
        post(13, 2);
        Fragment tools = tab(R.id.dash_menu_tools);
        assertEquals(2, tools.getArguments().getInt("action"));
        post(13, 4);
        assertEquals(4, tab(R.id.dash_menu_tools).getArguments().getInt("action"));
        // Flag 6 hides the bottom bar and flag 7 shows it again.
        post(6, 0);
        assertFalse(activity.bottomNavVisible);
        post(7, 0);
        assertTrue(activity.bottomNavVisible);
        // With no active network, flag 1 shows the support-unavailable message in a dialog.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        post(1, 0);
        assertTrue(dialog().contains(context.getString(R.string.support_unavailable_message)));
    }

    @Test
    public void entryIntentsOpenTheirTabs() {
        // Action open_store selects the Store tab once the 1.5 s wait has passed.
        start(new Intent(context, MainActivity.class).setAction("open_store"));
        later(1500);
        assertEquals(R.id.dash_menu_store, activity.selectedMenuId);
        // stop destroys and resets between starts, so each intent meets a fresh activity.
        stop();
        // open_review with the extra "other" set to 1 gives Tools action 0; without it the action
        // is -1.
        start(new Intent(context, MainActivity.class).setAction("open_review").putExtra("other", 1));
        later(1500);
        assertEquals(0, tab(R.id.dash_menu_tools).getArguments().getInt("action"));
        stop();
        start(new Intent(context, MainActivity.class).setAction("open_review"));
        later(1500);
        assertEquals(-1, tab(R.id.dash_menu_tools).getArguments().getInt("action"));
        stop();
        // The notification id extra 111 selects Store with no extra wait after start.
        start(new Intent(context, MainActivity.class).putExtra(com.norvotix.utils.NotificationPublisher.NOTIFICATION_ID, 111));
        assertEquals(R.id.dash_menu_store, activity.selectedMenuId);
    }

    @Test
    public void supportAnswerIsNotifiedAndOpenedOnce() {
        // The reply arrives before start, so the new activity finds the pending ticket token and
        // the bell shows 1.
        zendesk.support.Support.INSTANCE.provider().requestProvider().receiveReply("req-7");
        start();
        assertEquals("req-7", activity.pendingTicketToken);
        assertEquals("1", ((TextView) activity.findViewById(R.id.dashHeaderLayoutBellNumMain)).getText().toString());
        // Flag 1 first opens that request by its id and clears the token; the next flag 1 opens
        // the request list.
        post(1, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("req-7", opened.getStringExtra(zendesk.support.request.RequestActivity.EXTRA_REQUEST_ID));
        assertNull(activity.pendingTicketToken);
        post(1, 0);
        assertEquals(zendesk.support.requestlist.RequestListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming does not bring the token back.
        controller.pause().resume();
        later(300);
        assertNull(activity.pendingTicketToken);
    }

    @Test
    public void offerPanelBuyEndsUnpaid() {
        start();
        View panel = activity.findViewById(R.id.dashPremiumOfferLayoutMain);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(context.getString(R.string.dash_offer_title), ((TextView) activity.findViewById(R.id.dashPremiumOfferTitle)).getText().toString());
        // Without PaidBilling.pay the purchase ends unpaid: nothing stays in progress and the
        // panel stays visible.
        tap(R.id.dashPremiumOfferBuy);
        later(1000);
        assertFalse(activity.purchaseInProgress);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Close hides the panel with GONE.
        tap(R.id.dashPremiumOfferClose);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void aTappedPushedDiscountIsTheOfferOfThePanel() throws Exception {
        start();
        TextView price = activity.findViewById(R.id.dashPremiumOfferPrice);
        TextView subtitle = activity.findViewById(R.id.dashPremiumOfferSubtitle);
        assertEquals("$27.99", price.getText().toString());
        // A click carrying offer_one 50 changes the subtitle to the plan text naming the current
        // course.
        com.onesignal.OneSignal.clickNotification(new org.json.JSONObject("{offer_one:50}"));
        later(300);
        assertEquals(context.getString(R.string.plan_subtitle, com.norvotix.utils.AppUtils.getCourseName(context, com.norvotix.utils.AppUtils.getCourseId(context))),
                subtitle.getText().toString());
        org.json.JSONObject push = new org.json.JSONObject("{offer:50}");
        // The push must first be accepted by receiveNotification; clicking it then sets the price
        // to $29.99 and the subtitle to the offer text for 12.
        assertTrue(com.onesignal.OneSignal.receiveNotification(context, push));
        com.onesignal.OneSignal.clickNotification(push);
        later(300);
        assertEquals("$29.99", price.getText().toString());
        assertEquals(context.getString(R.string.dash_offer_subtitle, 12), subtitle.getText().toString());
    }

    @Test
    public void storeWarningShowsTheEndDateAndLeadsToTheStore() {
        start();
        // A fixed end time; the popup must show it formatted as dd.MM.yyyy.
        long end = 1767225600000L;
        EventBus.getDefault().post(new AnalyticsEvent(21, 2, end));
        later(300);
        View popup = activity.findViewById(R.id.dashboardStateInfoPopupLayoutMain);
        assertEquals(View.VISIBLE, popup.getVisibility());
        TextView text = activity.findViewById(R.id.dashboardStateInfoPopupText);
        assertTrue(text.getText().toString().contains(com.norvotix.utils.AppUtils.formatDate(end, "dd.MM.yyyy")));
        // The action hides the popup, selects Store and records the warning as dismissed.
        tap(R.id.dashboardStateInfoPopupActionText);
        assertEquals(View.GONE, popup.getVisibility());
        assertEquals(R.id.dash_menu_store, activity.selectedMenuId);
        assertTrue(AppPreferences.isStoreWarningDismissed(activity));
        // An end time of 0 shows the plain warning text with no date.
        EventBus.getDefault().post(new AnalyticsEvent(21, 2, 0));
        later(300);
        assertEquals(context.getString(R.string.store_warning_text), text.getText().toString());
    }

    @Test
    public void everyThirdStartOfTheDailyChallengeBringsTheShakeOfferInstead() {
        start();
        // Three starts of the daily challenge bring the shake offer.
        for (int i = 0; i < 3; i++) {
            com.norvotix.activities.baseGames.WpActivityTest.tapChallenge(activity);
        }
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("AdShakeOfferFragment"));
        // A paid user has no offer: the third start opens the challenge as the others do.
        com.android.billingclient.api.PaidBilling.pay();
        // Buying the lifetime offer with pay on makes the user paid.
        com.norvotix.utils.BillingManager.getInstance(context).launchPurchase(activity, com.norvotix.utils.SubscriptionProductTest
                .load(context, "com.fel.premium.lifetime").get(0).getSubscriptionProduct().getOneTimeOffer());
        later(500);
        // Each call takes one intent off the started-activity queue, so this drains it and the
        // count below sees only new starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        int games = 0;
        // Paid, each of the three starts opens a game whose gameTypeFlag is 13, none of them the
        // offer.
        for (int i = 0; i < 3; i++) {
            com.norvotix.activities.baseGames.WpActivityTest.tapChallenge(activity);
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                games += next.getIntExtra("gameTypeFlag", 0) == 13 ? 1 : 0;
            }
        }
        assertEquals(3, games);
    }

    @Test
    public void headerBellCountsAndOpensTheNotificationsAndSearchOpens() {
        // The notification is shown before start, so the badge is visible from the start.
        new app.onboarding2.NotificationHelper().show(context, 5, 0, "Title", "Text");
        start();
        View badge = activity.findViewById(R.id.dashHeaderLayoutBellNumLayout);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The bell hides the bottom bar and lists the notification as "Title|Text|"; closing
        // brings the bar back and makes the badge INVISIBLE.
        tap(R.id.dashHeaderLayoutBellLayout);
        assertFalse(activity.bottomNavVisible);
        ViewGroup list = activity.findViewById(R.id.reminderNotificationFrameLayout);
        assertTrue(texts(list).contains("Title|Text|"));
        tap(R.id.dash_notifications_close);
        assertTrue(activity.bottomNavVisible);
        assertEquals(View.INVISIBLE, badge.getVisibility());
        // Search opens the fragment tagged fav_search_frag with searchType 2, and no menu item
        // stays selected (-1).
        tap(R.id.dashHeaderLayoutSearchMain);
        search.SearchFragment search = (search.SearchFragment) activity.getSupportFragmentManager().findFragmentByTag("fav_search_frag");
        assertEquals(2, search.searchType);
        assertEquals(-1, activity.selectedMenuId);
    }

    @Test
    public void restoredPurchaseIsNotifiedOnce() throws Exception {
        com.google.firebase.auth.FirebaseAuth.getInstance().createUserWithEmailAndPassword("buyer@mail.test", "secret1");
        later(100);
        com.google.firebase.auth.FirebaseUser user = com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser();
        // A document p1 under app/c_v1/u/<uid>/phf with type 3, automatic, amount 40, a fixed date
        // and s false.
        com.google.firebase.firestore.DocumentReference doc = com.google.firebase.firestore.FirebaseFirestore.getInstance().collection("app")
                .document("c_v1").collection("u").document(user.getUid()).collection("phf").document("p1");
        java.util.Map<String, Object> data = new java.util.HashMap<>();
        data.put("type", 3);
        data.put("automatic", true);
        data.put("s", false);
        data.put("amount", 40);
        data.put("date", 1767225600000L);
        doc.set(data);
        start();
        // After 3.5 s the notification with id 11 mentions the amount 40.
        later(3500);
        android.app.Notification shown = shadowOf((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11);
        assertTrue(shadowOf(shown).getContentText().toString().contains("40"));
        com.google.android.gms.tasks.Task<com.google.firebase.firestore.DocumentSnapshot> read = doc.get();
        // The read Task completes on the looper, so it is idled before getResult; s is now true.
        later(100);
        assertEquals(true, read.getResult().get("s"));
    }

    /** Leaves the dashboard and comes back: the privacy page it then shows, closed again, or null. */
    private String privacyPageOnReturn() {
        // Pausing and resuming is the return to the dashboard.
        controller.pause().resume();
        later(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is showing and holds the web view.
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.web_view) == null) {
            return null;
        }
        // Dismissing leaves the dialog's views readable, so the URL is taken after closing it.
        dialog.dismiss();
        return shadowOf((android.webkit.WebView) dialog.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void aNewerPrivacyPageShowsOnceToASignedInUser() throws Exception {
        com.google.firebase.auth.FirebaseAuth.getInstance().createUserWithEmailAndPassword("privacy@mail.test", "secret1");
        start();
        // The dashboard read the page's time in storage: a page the user has not seen shows once.
        String page = privacyPageOnReturn();
        // A page the user has not seen shows once; the next return shows nothing.
        assertNotNull(page);
        assertNull(privacyPageOnReturn());
        // The page is updated: one return reads its new time, the next shows it, once.
        java.io.File file = new java.io.File(java.net.URI.create(page));
        // The page is loaded from a file, so its URL converts to a File; moving its time 60000 ms
        // later makes it newer.
        assertTrue(file.setLastModified(file.lastModified() + 60000));
        // The first return after the change reads the new time and shows nothing; the second shows
        // the page; the third shows nothing.
        assertNull(privacyPageOnReturn());
        assertEquals(page, privacyPageOnReturn());
        assertNull(privacyPageOnReturn());
    }

    @Test
    public void activityResultsAreRoutedByRequestThenResult() {
        start();
        // Request 888 with result 88 selects Store and shows no result dialog.
        activity.onActivityResult(888, 88, null);
        later(300);
        assertEquals(R.id.dash_menu_store, activity.selectedMenuId);
        assertFalse(dialog().contains(context.getString(R.string.result_dialog_message)));
        tap(R.id.dash_menu_learn);
        // On Learn, request 777 with result 88 shows the result dialog, while result 888 selects
        // Store.
        activity.onActivityResult(777, 88, null);
        later(300);
        assertTrue(dialog().contains(context.getString(R.string.result_dialog_message)));
        activity.onActivityResult(777, 888, null);
        later(300);
        assertEquals(R.id.dash_menu_store, activity.selectedMenuId);
    }

    @Test
    public void limitDialogNeedsBothCountsAboveTheLimit() {
        // The limit is 10; with counts 11 and 10 only one is above it, so no dialog shows.
        AppPreferences.setRemoteConfigJson(context, "limit_count", "10");
        AppPreferences.setInt(context, "count_1", 11);
        AppPreferences.setInt(context, "count_2", 10);
        start();
        later(3500);
        assertFalse(dialog().contains(context.getString(R.string.limit_reached_title)));
        stop();
        // With the second count at 12 both exceed 10: the dialog shows and the limit is recorded
        // as reached.
        AppPreferences.setInt(context, "count_2", 12);
        start();
        later(3500);
        assertTrue(dialog().contains(context.getString(R.string.limit_reached_title)));
        assertTrue(AppPreferences.isLimitReached(context));
    }

    @Test
    public void moreMenuOpensPromoCodeAndTheFamilyInvite() throws Exception {
        start();
        tap(R.id.dash_menu_more);
        ViewGroup menu = (ViewGroup) tab(R.id.dash_menu_more).getView().findViewById(R.id.dash_screen_content);
        // Before a family purchase the More menu has no family item; child 1 opens the promo-code
        // dialog.
        assertFalse(texts(menu).contains(context.getString(R.string.dash_more_family)));
        menu.getChildAt(1).performClick();
        later(300);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.promo_input));
        com.android.billingclient.api.PaidBilling.pay();
        // Buying the family 12-month offer with pay on adds the invite item, at child 2 once the
        // menu is rebuilt.
        com.norvotix.utils.BillingManager.getInstance(context).launchPurchase(activity, com.norvotix.utils.SubscriptionProductTest
                .load(context, "com.fel.one.family").get(0).getSubscriptionProduct().getOffer12m());
        later(500);
        tap(R.id.dash_menu_learn);
        tap(R.id.dash_menu_more);
        menu = (ViewGroup) tab(R.id.dash_menu_more).getView().findViewById(R.id.dash_screen_content);
        invite.FamilyInviteServer server = new invite.FamilyInviteServer(0);
        // commit writes synchronously, so the invite address is stored before the click reads it.
        context.getSharedPreferences("servers", 0).edit().putString("family_invite_url", server.url()).commit();
        menu.getChildAt(2).performClick();
        later(300);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.email_input)).setText("friend@family.test");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // Polls up to 250 times, 20 ms of looper time and 20 ms of real time each, about 5 s,
        // until the request body has arrived.
        for (int i = 0; i < 250 && server.lastBody == null; i++) {
            later(20);
            Thread.sleep(20);
        }
        // The server is stopped first; the body is passed as the message so a failure shows what
        // was sent.
        server.stop();
        // The family subscription is named by its status document, which the upload wrote.
        assertTrue(server.lastBody, server.lastBody.contains("\"subscriptionId\":\"" + com.google.firebase.functions.CallableServer.uploads.get(0).get("orderId")));
    }

    @Test
    public void moreBadgeMarksTheMoreTab() {
        // A badge count of 2 makes the More item use the badge icon.
        AppPreferences.setMoreBadgeCount(context, 2);
        start();
        android.view.Menu menu = activity.bottomNav.getMenu();
        assertEquals(R.drawable.ic_menu_more_badge, shadowOf(menu.findItem(R.id.dash_menu_more).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_back, shadowOf(menu.findItem(R.id.dash_menu_tools).getIcon()).getCreatedFromResId());
    }

    @Test
    public void youHostsTheProfileOrTheSignIn() {
        com.google.firebase.auth.FirebaseAuth.getInstance().createUserWithEmailAndPassword("you@mail.test", "secret1");
        start();
        tap(R.id.dash_menu_you);
        Fragment you = tab(R.id.dash_menu_you);
        // Signed in, the You tab hosts ProfileFragment in dash_you_profile.
        assertTrue(you.getChildFragmentManager().findFragmentById(R.id.dash_you_profile) instanceof app.account.ProfileFragment);
        // After signOut the profile is removed, and the sign-in button opens LoginFragment under
        // SIGN_IN_TAG with the bottom bar hidden.
        activity.signOut();
        later(300);
        assertNull(you.getChildFragmentManager().findFragmentById(R.id.dash_you_profile));
        tap(R.id.dash_you_sign_in);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(SignInActivity.SIGN_IN_TAG) instanceof app.account.LoginFragment);
        assertFalse(activity.bottomNavVisible);
    }
}

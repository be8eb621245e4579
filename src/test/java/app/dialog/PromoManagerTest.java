/*
 * Starts MainActivity under different stored preferences and checks which popup field of its
 * PromoManager, reached as activity.adManager, is set after start-up. Before each test the user is
 * signed out, and the level offer and challenge invitation are marked seen, so only the popup
 * under test can appear. After each test the activity is destroyed and SubscriptionManager's
 * instance is cleared, so the next start builds a fresh one. Times are set relative to
 * AppUtils.getCurrentTime(), minus whole days or hours.
 */
package app.dialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.norvotix.activities.MainActivity;
import com.norvotix.activities.MainActivityTest;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.core.DefaultLanguageProvider;
import app.res.R;
import database.LocalDatabase;

/** PromoManager's popups on the dashboard, each by its rule. */
@RunWith(RobolectricTestRunner.class)
public class PromoManagerTest {
    /**
     * One day in milliseconds: 24 × 3,600,000 = 86,400,000.
     */
    private static final long DAY = 86400000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private PromoManager promos;

    @Before
    public void quiet() {
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        // The level offer was seen and today's challenge invitation too, so they wait.
        AppPreferences.setValDialogUpgradeOldNewApp(context);
        AppPreferences.setChallengeDialogState(context, 2, true);
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // 300 ms lets the dashboard's start-up promo check run before the popup fields are read.
        later(300);
        // Kept so the tests can read which popups were created and call the manager directly.
        promos = controller.get().adManager;
        return controller.get();
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
        app.billing.SubscriptionManager.instance = null;
    }

    private static void later(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void priorityStateKeepsEveryPromoBack() {
        // The level offer is for a course that is not sold (2).
        AppPreferences.setCurrentCourseCode(context, 2);
        // Removing this key undoes setValDialogUpgradeOldNewApp from quiet(), so the level offer
        // can show again.
        context.getSharedPreferences("languages_preferences", 0).edit().remove("val_dialog_upgrade_old_new_app").apply();
        AppPreferences.setDialogPriorityState(context, true);
        MainActivity activity = start();
        // With priority state on, start-up creates no upgrade popup and canShowPromo is false.
        assertNull(promos.upgradePopup);
        assertFalse(promos.canShowPromo(activity));
        AppPreferences.setDialogPriorityState(context, false);
        assertTrue(promos.canShowPromo(activity));
        promos.checkPromos(activity, false);
        assertNotNull(promos.upgradePopup);
        // Once the upgrade popup is up, canShowPromo is false again, so a second popup cannot
        // stack on it.
        assertFalse(promos.canShowPromo(activity));
    }

    @Test
    public void rateAppAfterThreeDaysAndOnce() {
        // A first run 2 days ago gives no rate popup and one 4 days ago does, so the threshold
        // lies between them.
        firstRun(2 * DAY);
        start();
        assertNull(promos.rateAppPopup);
        stop();
        firstRun(4 * DAY);
        MainActivity activity = start();
        // Its text with "Rate" and "Not now" only: "Not now" closes it, "Rate" opens the rating menu.
        ConfirmDialog4 popup = promos.rateAppPopup;
        String course = new DefaultLanguageProvider().getLanguageName(context);
        assertEquals(context.getString(R.string.warning_format, course, course) + "|Rate|Not now|", MainActivityTest.texts(popup.dialog.findViewById(R.id.main_layout)));
        // Showing the popup stores rate-app state 2.
        assertEquals(2, AppPreferences.getRateAppState(context));
        // "Not now" closes the popup without adding the rating menu fragment.
        popup.dialog.findViewById(R.id.left_button).performClick();
        later(600);
        assertNull(promos.rateAppPopup);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("menu_without_menu"));
        // The show task is run again to put the popup back on screen, so its other button can be
        // tapped.
        popup.createShowTask().onDismiss();
        popup.dialog.findViewById(R.id.right_button).performClick();
        later(600);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("menu_without_menu"));
        stop();
        // After a restart no rate popup appears, since it was already shown once.
        start();
        assertNull(promos.rateAppPopup);
    }

    private void firstRun(long ago) {
        // The first run time is written straight into "languages_preferences", backdated by the
        // given milliseconds.
        context.getSharedPreferences("languages_preferences", 0).edit().putLong("first_run_app_time", AppUtils.getCurrentTime() - ago).apply();
    }

    @Test
    public void dailyRewardAfterAWholeDay() {
        // 23 hours since the last reward gives no popup, while 25 hours does.
        AppPreferences.setDailyRewardTime(context, AppUtils.getCurrentTime() - 23 * 3600000L);
        start();
        assertNull(promos.dailyRewardPopup);
        stop();
        AppPreferences.setDailyRewardTime(context, AppUtils.getCurrentTime() - 25 * 3600000L);
        MainActivity activity = start();
        assertNotNull(promos.dailyRewardPopup);
        promos.dailyRewardPopup.dialog.findViewById(R.id.first_button).performClick();
        later(500);
        // Claiming stores -1 as the reward time and moves the dashboard to the You tab.
        assertEquals(-1, AppPreferences.getDailyRewardTime(context));
        assertEquals(R.id.dash_menu_you, activity.selectedMenuId);
    }

    @Test
    public void referralCoinsWaitingAreShown() {
        // Pending coins are keyed by the current user database, so the key must be built the same
        // way here.
        AppPreferences.setInt(context, "pending_coins_" + AppPreferences.getCurrentUserDb(context), 3);
        start();
        assertNotNull(promos.offerPopup);
    }

    @Test
    public void levelUpSummaryOnReturningToLearn() {
        LocalDatabase levels = LocalDatabase.getInstance(context);
        // Different values are stored for the origin and target languages so that
        // computeLevelGap(activity, 2) comes out positive.
        levels.saveFirstDescriptor(AppUtils.getOriginLanguageId(context), 0, 3, 3);
        levels.saveFirstDescriptor(AppUtils.getTargetLanguageId(context), 0, 3, 1);
        MainActivity activity = start();
        assertTrue(promos.computeLevelGap(activity, 2) > 0);
        // A positive gap alone shows nothing at start-up; the summary waits for a return to the
        // Learn tab.
        assertNull(promos.ratingDialog);
        activity.findViewById(R.id.dash_menu_you).performClick();
        later(300);
        activity.findViewById(R.id.dash_menu_learn).performClick();
        later(300);
        assertNotNull(promos.ratingDialog);
    }
}

/*
 * Drives the onboarding pager that SplashActivity opens, through the start, page and onPage
 * helpers of OnboardingScreen, clicking real views and checking the page index, the preferences
 * each page writes, and the activities started at the end. Each click is followed by idle so the
 * pager and its fragments settle, and setLastVisitedOnboarding before start makes a test begin
 * partway through. next clicks the fragment's backButton and back clicks its nextButton, as the
 * helpers' docs describe.
 */
package app.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import app.res.R;

import com.aigestudio.wheelpicker.WheelPicker;
import com.norvotix.utils.AppPreferences;

import events.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The onboarding pager as the launcher shows it, driven through its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingFlowTest extends OnboardingScreen {

    /**
     * Asserts the view is on screen first, so a test fails rather than clicking something hidden,
     * then idles 500 ms.
     */
    private static void tap(View view) {
        assertTrue(view.isShown());
        view.performClick();
        idle();
    }

    /** The action button under the page. */
    private void next() {
        tap(onboarding.backButton);
    }

    /** The icon button over the page. */
    private void back() {
        tap(onboarding.nextButton);
    }

    /** Drags the year wheel from this year to the year of that age, then confirms. */
    private void pickAge(int age) {
        WheelPicker wheel = (WheelPicker) onPage(R.id.year_picker);
        // One wheel row is taken as twice the picker text size, so with a 20 px text size age 13
        // drags the wheel 13 * 40 = 520 px in a single down and up pair.
        float row = 2 * context.getResources().getDimensionPixelSize(R.dimen.picker_text_size);
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10 + row * age, 0));
        idle();
        next();
    }

    /** Starts at page 7, where an earlier run left the onboarding, and goes on to page 8. */
    private void startAtAge() {
        AppPreferences.setLastVisitedOnboarding(context, 7);
        start();
        // Page 7 moves on to the age page, 8.
        next();
        assertEquals(8, page());
    }

    @Test
    public void nextWalksFromTheFirstPageToTheDashboard() {
        start();
        assertEquals(0, page());
        next();
        // From page 1, next skips page 2 and lands on 3.
        assertEquals(1, page());
        next();
        assertEquals(3, page());
        next();
        assertEquals(4, page());
        // The paywall's icon button closes it.
        back();
        assertEquals(7, page());
        next();
        // Age 13 sets kids mode 1 and moves to page 9.
        pickAge(13);
        assertEquals(9, page());
        assertEquals(1, AppPreferences.getCurrentTrainingSettings(context).getKidsMode());
        next();
        assertEquals(10, page());
        TimePicker picker = (TimePicker) onPage(R.id.reminder_dialog_time_picker);
        picker.setHour(7);
        picker.setMinute(30);
        // The header action stores the picked 7:30, which is checked through its minute.
        next();
        assertEquals(11, page());
        assertEquals(30, AppPreferences.getCurrentTrainingSettings(context).getReminderTime()[1]);
        // With age 13, "later" on page 11 jumps to 14.
        tap(onPage(R.id.notification_later_text));
        assertEquals(14, page());
        tap(onPage(R.id.consent_accept));
        assertEquals(17, page());
        // Placement's next button goes from 17 to 21, and the last next starts MainActivity and
        // finishes the launcher.
        tap(onPage(R.id.placement_next_button));
        assertEquals(21, page());
        next();
        Intent dashboard = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.norvotix.activities.MainActivity", dashboard.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The next start goes straight to the dashboard.
        start();
        // Once onboarding is done, a new start goes straight to MainActivity.
        assertEquals("com.norvotix.activities.MainActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backReturnsAlongTheHistoryAndLeavesFromTheFirstPage() {
        start();
        next();
        next();
        assertEquals(3, page());
        // Back follows the pages visited, so from 3 it returns to 1, not 2.
        back();
        assertEquals(1, page());
        back();
        assertEquals(0, page());
        AppPreferences.setLastVisitedOnboarding(context, 1);
        // A fresh start on page 1 has no history, so back finishes the activity.
        start();
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAfterARestartReturnsToTheRestoredPage() {
        startAtAge();
        // The restored page 7 counts as history, so back from 8 returns there.
        back();
        assertEquals(7, page());
    }

    /** The sign-in posts event 7 when the register page meets an email that has an account. */
    @Test
    public void backFromTheLoginOpenedFromTheRegisterPageReturnsToIt() {
        AppPreferences.setLastVisitedOnboarding(context, 12);
        start();
        // Event 7 with an email moves the pager from 12 to the login page, 15, and back returns to
        // 12.
        EventBus.getDefault().post(new EventMessage(7, "ann@mail.test"));
        idle();
        assertEquals(15, page());
        back();
        assertEquals(12, page());
    }

    @Test
    public void theAgePageStoresTheAgeAndAnAgeOver13Registers() {
        startAtAge();
        pickAge(14);
        assertEquals(14, AppPreferences.getUserAge(context));
        // Age 14 gives kids mode 0, and two nexts and "later" then lead to 12 where age 13 led to
        // 14.
        assertEquals(0, AppPreferences.getCurrentTrainingSettings(context).getKidsMode());
        next();
        next();
        tap(onPage(R.id.notification_later_text));
        assertEquals(12, page());
    }

    @Test
    public void theDailyGoalPageStoresTheChosenGoal() {
        startAtAge();
        pickAge(30);
        RecyclerView goals = (RecyclerView) onPage(R.id.goal_list);
        // The third item of the list stores goal 3.
        tap(goals.getChildAt(2));
        assertEquals(3, AppPreferences.getCurrentTrainingSettings(context).getSelectedGoal());
    }

    /** The header action stores the time (see the walk); Done only moves on. */
    @Test
    public void theReminderDoneButtonStoresNoTime() {
        startAtAge();
        pickAge(30);
        next();
        TimePicker picker = (TimePicker) onPage(R.id.reminder_dialog_time_picker);
        picker.setHour(7);
        picker.setMinute(30);
        tap(onPage(R.id.reminder_dialog_done_btn));
        assertEquals(11, page());
        // Done moved the page on without writing the minute 30.
        assertTrue(AppPreferences.getCurrentTrainingSettings(context).getReminderTime()[1] != 30);
    }

    @Test
    public void aRestartResumesAtTheLastVisitedPageWithTheStoredAge() {
        start();
        next();
        next();
        next();
        // Walks 0, 1, 3, 4, then back to 7, 8 and age 30 at page 9.
        back();
        next();
        pickAge(30);
        start();
        // The restart comes back at 7 rather than 9, with the age 30 still stored.
        assertEquals(7, page());
        next();
        next();
        assertEquals(9, page());
        assertEquals(30, AppPreferences.getUserAge(context));
    }

    @Test
    public void thePlacementTestResultLeadsToItsPage() {
        startAtAge();
        pickAge(10);
        next();
        next();
        tap(onPage(R.id.notification_later_text));
        tap(onPage(R.id.consent_accept));
        assertEquals(17, page());
        next();
        // Placement starts wpActivity for a result, with TopicID 666.
        Intent game = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.norvotix.activities.baseGames.wpActivity", game.getComponent().getClassName());
        assertEquals(666, game.getIntExtra("TopicID", 0));
        // Result code 999 leads to page 18, and back from there returns to 17.
        shadowOf(activity).receiveResult(game, 999, null);
        idle();
        assertEquals(18, page());

        back();
        assertEquals(17, page());
        next();
        // Result code 888 leads to page 21 instead.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 888, null);
        idle();
        assertEquals(21, page());
    }
}

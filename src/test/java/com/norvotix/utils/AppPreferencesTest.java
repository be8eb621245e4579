/*
 * Pins the time rules of AppPreferences to Robolectric's clock: when the notification permission
 * is asked, when the challenge dialog may show, and how the days since the last open are bucketed.
 * Each test starts from the instant set in now(), moves the clock with ShadowSystemClock and
 * checks the answers in sequence, so each assertion depends on what the earlier calls stored.
 */
package com.norvotix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The rules of the preferences store that other screens rely on; its clock is Robolectric's. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.norvotix.utils")
public class AppPreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void now() {
        // The same starting instant for every test, so the minute and day steps below land on the
        // same boundaries on each run.
        SystemClock.setCurrentTimeMillis(1765000000000L);
    }

    private static void days(long n) {
        ShadowSystemClock.advanceBy(Duration.ofDays(n));
    }

    @Test
    public void notificationPermissionIsAskedFirstThenAfterADayThenEveryTenDays() {
        // The first query answers true and records the ask, so an immediate second query is false.
        assertTrue(AppPreferences.shouldAskNotificationPermission(context));
        assertFalse(AppPreferences.shouldAskNotificationPermission(context));
        days(1);
        assertTrue(AppPreferences.shouldAskNotificationPermission(context));
        // Nine days after the second ask is still too early; one more day makes ten and it is due
        // again.
        days(9);
        assertFalse(AppPreferences.shouldAskNotificationPermission(context));
        days(1);
        assertTrue(AppPreferences.shouldAskNotificationPermission(context));
    }

    @Test
    public void challengeDialogWaitsFiveMinutesOnTheFirstDayThenShowsOncePerDay() {
        AppPreferences.setChallengeDialogState(context, 1, true);
        // Three minutes after state 1 is set, state 2 is not yet due; at six minutes, past the
        // five-minute wait, it is.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        assertFalse(AppPreferences.isChallengeDialogState(context, 2));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        assertTrue(AppPreferences.isChallengeDialogState(context, 2));
        AppPreferences.setChallengeDialogState(context, 2, true);
        assertFalse(AppPreferences.isChallengeDialogState(context, 2));
        days(1);
        assertTrue(AppPreferences.isChallengeDialogState(context, 2));
        AppPreferences.setChallengeDialogState(context, 2, true);
        assertFalse(AppPreferences.isChallengeDialogState(context, 2));
    }

    @Test
    public void daysSinceLastOpenFallIntoBuckets() {
        // With no open time stored the answer is bucket 3, the same as thirty days after an open;
        // 0 days gives 1 and 7 days gives 2.
        assertEquals(3, AppPreferences.getDaysSinceLastOpen(context));
        AppPreferences.setLastOpenTime(context);
        assertEquals(1, AppPreferences.getDaysSinceLastOpen(context));
        days(7);
        assertEquals(2, AppPreferences.getDaysSinceLastOpen(context));
        days(23);
        assertEquals(3, AppPreferences.getDaysSinceLastOpen(context));
    }
}

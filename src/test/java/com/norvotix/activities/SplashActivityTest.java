/*
 * Robolectric tests of the launch screen. One checks that the launcher intent resolves to
 * SplashActivity and that, once start-up settles, the resumed onboarding page is a
 * SlideshowFragment. The other stores an older "what's new" build number, reads the HTML loaded
 * into the what's-new WebView, and checks that its exit button leads to that same first page.
 */
package com.norvotix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import app.base.BaseFragment;
import app.onboarding.SlideshowFragment;
import app.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SplashActivity start() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Setup alone is not enough: the main looper clock is moved 500 ms so that delayed page
        // changes posted during start-up run before any page is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    /** The onboarding page on screen: the one resumed. */
    static Fragment shownPage(SplashActivity activity) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            // Only a resumed BaseFragment counts, so pages that are added but not on screen are
            // skipped. The method returns null when none qualifies, and the instanceof checks then
            // fail.
            if (page instanceof BaseFragment && page.isResumed()) {
                return page;
            }
        }
        return null;
    }

    @Test
    public void theLauncherShowsTheFirstOnboardingPage() {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // The query is limited to MAIN/LAUNCHER activities of this package, and its first match
        // must be SplashActivity.
        assertEquals(SplashActivity.class.getName(), context.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
        assertTrue(shownPage(start()) instanceof SlideshowFragment);
    }

    @Test
    public void whatsNewShowsTheNewerPagesThenTheOnboarding() {
        // Stored before start, so the activity treats build 1784 as already seen and shows the
        // newer pages. The HTML checked below names version 1785.
        RuntimeEnvironment.getApplication().getSharedPreferences("languages_preferences", Context.MODE_PRIVATE)
                .edit().putInt("whats_new_build_number", 1784).commit();
        SplashActivity activity = start();
        WebView page = activity.findViewById(R.id.whats_new_web_view);
        // The shadow keeps the last loadData payload Base64 encoded, so it is decoded before the
        // text search.
        String html = new String(Base64.decode(shadowOf(page).getLastLoadData().data, Base64.DEFAULT));
        assertTrue(html, html.contains("What's new") && html.contains("Version 1785"));

        activity.findViewById(R.id.whats_new_exit).performClick();
        // The exit tap posts the page change, so the clock is advanced again before reading the
        // shown page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shownPage(activity) instanceof SlideshowFragment);
    }
}

package app.onboarding;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.base.BaseFragment;

import com.norvotix.activities.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The onboarding pager as the launcher opens it, for the tests that drive its pages. */
abstract class OnboardingScreen {
    final Context context = RuntimeEnvironment.getApplication();
    SplashActivity activity;
    OnboardingFragment onboarding;

    void start() {
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        onboarding = (OnboardingFragment) activity.getSupportFragmentManager().findFragmentByTag("onboarding");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    int page() {
        return onboarding.pager.getCurrentItem();
    }

    /** The page that shows. */
    View shown() {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof BaseFragment && page.isResumed()) {
                return page.requireView();
            }
        }
        return null;
    }

    /** The view with this id on the page that shows. */
    View onPage(int id) {
        return shown().findViewById(id);
    }
}

package x7;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

import app.onboarding2.NotificationHelper;
import app.purchase.NotificationScheduler;
import app.res.R;
import db.AnalyticsEvent;
import host.FragmentHostActivity;

/**
 * Base of MainActivity: the state the dashboard keeps across its tabs, and the header, bell,
 * permission, reminder and review work it runs on start and resume. selectedMenuId is the menu id
 * of the current tab, -1 while no tab is open.
 */
public class DashboardBaseActivity extends FragmentHostActivity {

    public int selectedMenuId = -1;
    /**
     * paused is set between onPause and onResume. pendingReload asks the next resume to rebuild
     * the screens, courseChanged the Learn tab to announce the course, adsDisabled to skip ads.
     */
    public boolean paused, courseChanged, adsDisabled, pendingReload;
    public long sessionStart;

    public void logScreen(String screenName) {
        logEvent("screen_view", "screen_name", screenName);
    }

    public void logUserProperties() {
        logEvent("user_properties", "course", AppUtils.getCourseId(this));
    }

    /** Fetches the notification configuration and schedules the reminders it holds. */
    public void initReminders() {
        new NotificationScheduler().syncRemoteConfig(this);
    }

    /** The user is back: the streak reminder counts again from now. */
    public void refreshReminders() {
        new NotificationScheduler().resetReminderStreak(this);
    }

    /** The header shows the flag of the current course. */
    public void refreshHeader() {
        ImageView flag = findViewById(R.id.dashPopupElementLangMainFlagMain);
        if (flag != null) {
            flag.setImageResource(AppUtils.getDrawableId(this, "flag_" + AppUtils.getLanguageId(this)));
        }
    }

    /** Recounts the bell's notifications (flag 25). */
    public void refreshMessages() {
        EventBus.getDefault().post(new AnalyticsEvent(25));
    }

    public int getNotificationCount() {
        return new NotificationHelper().getCount(this);
    }

    /** A reload asked for while away (flag 24) rebuilds the dashboard on return. */
    public void checkUpdates() {
        if (pendingReload) {
            pendingReload = false;
            recreate();
        }
    }

    /** Notifications are asked for on Android 13 and later, at most every 10 days. */
    public void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                && AppPreferences.shouldAskNotificationPermission(this)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 777);
        }
    }

    /** A user whose address still needs verifying starts on You, where the profile asks for it. */
    public boolean shouldOpenYouTab() {
        return needsEmailVerification();
    }

    /** Opens the app's page in the store so the user can review it. */
    public void showReviewPrompt() {
        logRateApp("Prompt");
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    public void styleBottomNavigation(BottomNavigationView bottomNav) {
        bottomNav.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
        bottomNav.setItemTextColor(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{ContextCompat.getColor(this, R.color.bottom_nav_text_selected), ContextCompat.getColor(this, R.color.bottom_nav_text)}));
    }

    /** Back to the Learn tab once the returning screen has settled. */
    public void openDashboardDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BottomNavigationView bottomNav = findViewById(R.id.dash_bottom_navMain);
                if (bottomNav != null && !isFinishing()) {
                    bottomNav.setSelectedItemId(R.id.dash_menu_learn);
                }
            }
        }, 200);
    }

    public boolean isDialogVisible() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** The store warning popup. */
    public boolean isPopupVisible() {
        View popup = findViewById(R.id.dashboardStateInfoPopupLayoutMain);
        return popup != null && popup.getVisibility() == View.VISIBLE;
    }

    /** A screen laid over the tabs: courses, menus, search, placement or notifications. */
    public boolean isOverlayVisible() {
        ViewGroup base = findViewById(R.id.base);
        ViewGroup notifications = findViewById(R.id.reminderNotificationFrameLayout);
        return (base != null && base.getChildCount() > 0) || (notifications != null && notifications.getChildCount() > 0);
    }
}

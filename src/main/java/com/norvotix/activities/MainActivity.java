/*
 * Hosts the app's main dashboard: a bottom navigation bar with learn, you, tools, store and more
 * items, each of which swaps a tab fragment into the activity's containers. Screens such as course
 * lists, search, menus and the placement test are added as overlays on R.id.base and mostly hide
 * the bar. selectedMenuId, inherited from the base class, records the current tab; a tab switch
 * runs 150 ms after the tap, and each open*Fragment method hides the Learn fragment, removes the
 * other tab fragments and adds its own. Other screens steer the activity by posting AnalyticsEvent
 * flags on EventBus, which onMessageEvent turns into navigation, panels and dialogs. Lifecycle
 * callbacks build the bar, restore the saved tab, register with EventBus in onStart and unregister
 * in onDestroy, and refresh premium state, support tickets, ads and notifications.
 */
package com.norvotix.activities;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AdsHelper;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.InAppNotificationService;
import com.norvotix.utils.NotificationPublisher;
import com.norvotix.utils.OfferUtils;
import com.norvotix.utils.ZendeskHelper;
import com.norvotix.widgets.BottomNavigationBehavior;
import com.norvotix.widgets.textview.TextViewCustom;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import bc.PreferenceKeys;

import db.AnalyticsEvent;

import events.EventMessage;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import h9.DashboardFragment;

import app.core.AchievementManager;
import app.core.ClickBinder;
import app.core.DefaultLanguageProvider;
import app.core.DeviceChecker;
import app.core.LocaleUtils;
import app.core.SoundCache;
import app.core.StartupTask;

import hj.q_2;

import j9.CourseEvent;

import ja.YouFragment;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.dialog.ErrorDialog;
import app.dialog.HtmlPageDialog;
import app.dialog.LoadingDialog;
import app.dialog.PromoManager;

import k9.HomeFragment;

import kb.AnalyticsTracker;

import l9.MenuMoreFragment;

import app.billing.DeviceStore;
import app.billing.SubscriptionManager;

import o9.MenuFragment;

import app.account.AvatarFragment;

import org.greenrobot.eventbus.ThreadMode;

import app.purchase.NotificationScheduler;
import app.purchase.PurchaseManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.courses.CoursesAllFragment;
import ra.CoursesMainFragment;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;

import app.challenge.ui.ChallengeData;
import app.challenge.ui.DailyChallengeFragment;

import search.SearchFragment;

import ta.PlacementFragment;

import u9.SubscriptionInfo;

import app.onboarding2.NotificationHelper;
import app.onboarding2.NotificationsFragment;

import app.store.StoreFragment;

import app.res.R;

import x9.ClassicToolsFragment;
import x9.ToolsFragment;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import zendesk.support.ProviderStore;
import zendesk.support.RequestProvider;
import zendesk.support.RequestUpdates;
import zendesk.support.Support;

/**
 * Acts both as the bottom bar's item listener and as a ComponentCallbacks2, so one instance
 * handles tab taps and memory-trim levels. selectedMenuId, paused, courseChanged, pendingReload,
 * sessionStart and adsDisabled are read and written here but inherited from the base class.
 */
public class MainActivity extends x7.DashboardBaseActivity implements NavigationBarView.OnItemSelectedListener, ComponentCallbacks2 {

    /**
     * Bundle key under which onSaveInstanceState stores selectedMenuId and onCreate reads it back,
     * so a recreated activity returns to the same tab.
     */
    public final String argumentKey = "main_argument_1";

    /**
     * Kept across tab switches. showDashboardFragment creates it only when it is null, then either
     * places it with replace or shows the already added tagged instance; the other open methods
     * check it before hiding the Learn fragment.
     */
    public DashboardFragment dashboardFragment;

    /**
     * checkTicketUpdates fills this pair, and -1 with null means no ticket is pending. Flag 1
     * opens the pending ticket and then resets both fields; flag 0 marks it read and leaves them
     * as they are.
     */
    public int pendingTicketId = -1;
    public String pendingTicketToken = null;
    /**
     * premium is re-read in onCreate, onResume and refreshPremiumState. bottomNavVisible follows
     * the last hide or show call. freshStart stays true until the first onResume, so the first
     * selection of any tab builds its fragment. applyAppearance survives recreation through the
     * saved bundle and makes refreshAds return early. purchaseInProgress blocks repeated buy taps
     * on the offer panel.
     */
    public boolean premium, bottomNavVisible = true, freshStart = true, applyAppearance = false, purchaseInProgress = false;
    /**
     * Most methods look this up again with findViewById before using it. updateMenuIcon and the
     * delayed body of onNavigationItemSelected dereference it without a null check, so
     * setupBottomNavigation must have run first.
     */
    public BottomNavigationView bottomNav;

    /**
     * initLanguageButton sets this view. Its tag records which overlay opened from it: "back" for
     * the courses screen (flag 4) and "add_course" for the course list.
     */
    public ImageView flagImage;

    /**
     * Last orientation and layout direction seen. onConfigurationChanged compares the new
     * configuration against both and re-lays out the header only when one of them differs.
     */
    public int orientation;
    public int layoutDirection;

    /**
     * onCreate creates and initializes it, and showAdOrGame or showPendingPrompt create it lazily.
     * Most callers check for null because events and delayed tasks can run when it is not set.
     */
    public PromoManager adManager;
    /**
     * Started in onCreate and stopped in onDestroy if it exists.
     */
    public AchievementManager sessionTracker;

    /**
     * Sticky subscription on the main thread: a sticky event posted before onStart registers this
     * activity is still delivered once registration happens. The flag picks one branch below, and
     * flags without a case fall to default and do nothing.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AnalyticsEvent event) {
        if (event != null) {
            new StringBuilder().append("flag: ").append(event.getFlag());
            // Records the handled flag as a Crashlytics custom key, so a later crash report shows
            // the last flag processed.
            FirebaseCrashlytics.getInstance().setCustomKey("trgtregfgdytr", "flag: " + event.getFlag());
            switch (event.getFlag()) {
                case 0: {
                    // Flag 0 marks the pending ticket as read through the Zendesk request
                    // provider. Nothing happens when the Support SDK has no provider or no request
                    // provider.
                    Support support = Support.INSTANCE;
                    if (support.provider() != null) {
                        ProviderStore store = support.provider();
                        Objects.requireNonNull(store);
                        RequestProvider provider = store.requestProvider();
                        if (provider != null) {
                            provider.markRequestAsRead(pendingTicketToken, pendingTicketId);
                        }
                    }
                    break;
                }
                case 1:
                    // Flag 1 opens support only when a network is present (type not 0). Without
                    // one, an error dialog reports that support is unavailable.
                    if (AppUtils.getNetworkType(this) != 0) {
                        ZendeskHelper zendeskHelper = new ZendeskHelper(this);
                        // A pending ticket opens directly, and the pair is then cleared, so the
                        // next flag 1 opens the general support screen instead of the same ticket.
                        if (pendingTicketId != -1) {
                            FirebaseCrashlytics.getInstance().setCustomKey("njrer", "open ticket");
                            zendeskHelper.openTicket(this, pendingTicketToken, pendingTicketId);
                            pendingTicketId = -1;
                            pendingTicketToken = null;
                            break;
                        }
                        FirebaseCrashlytics.getInstance().setCustomKey("njrer", "openZendeskSupport");
                        zendeskHelper.openSupport(this);
                        break;
                    }
                    new ErrorDialog().show(this, getResources().getString(R.string.support_unavailable_title),
                            getResources().getString(R.string.support_unavailable_message));
                    break;
                // Flag 3 switches to the store tab. The event value travels as an "action" extra
                // on the menu item's intent, and onNavigationItemSelected reads it and then
                // removes it. The flag is ignored when the store is already current or the bar is
                // missing.
                case 3:
                    if (selectedMenuId != R.id.dash_menu_store && bottomNav != null) {
                        Intent intent = new Intent();
                        intent.putExtra("action", event.getValue());
                        if (bottomNav.getMenu().findItem(R.id.dash_menu_store) != null) {
                            bottomNav.getMenu().findItem(R.id.dash_menu_store).setIntent(intent);
                        }
                        bottomNav.setSelectedItemId(R.id.dash_menu_store);
                    }
                    break;
                // Flag 4 adds the courses screen over R.id.base and turns the flag icon into a
                // back icon, with the tag as the marker; closeTopFragment and
                // closeCoursesFragments later remove it by its tag.
                case 4: {
                    flagImage.setImageResource(R.drawable.ic_back);
                    flagImage.setTag("back");
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
                    fragmentTransaction.add(R.id.base, new CoursesMainFragment(), "courses_main_fragment").commit();
                    hideBottomNavigation();
                    break;
                }
                // Flags 5, 10, 11, 30 and 31 all open the course list with the current language.
                // They differ in the second language argument (2 or 3), whether the entry
                // animation runs, the newCourse argument, and whether the bar is hidden afterwards
                // (30 and 31 leave it alone).
                case 5:
                    openCoursesList(AppUtils.getLanguageId(this), 2, true, false);
                    hideBottomNavigation();
                    break;
                case 6:
                    hideBottomNavigation();
                    break;
                // Flag 7 brings the bar back unless the search overlay, tagged fav_search_frag, is
                // still open.
                case 7:
                    if (getSupportFragmentManager().findFragmentByTag("fav_search_frag") == null) {
                        showBottomNavigation();
                    }
                    break;
                // Flag 8 reapplies the stored locale through onConfigurationChanged, then
                // refreshes the header direction and language button. It restores the bar as after
                // recreation, which reselects the saved tab, and redraws the header.
                case 8:
                    onConfigurationChanged(AppUtils.applyLocale(this, AppUtils.getLocaleCode(this)));
                    FirebaseCrashlytics.getInstance().setCustomKey("viherveuihrwei", "FLAG_CHANGE_LANGUAGE ");
                    refreshLayoutDirection();
                    restoreBottomNavigation(true);
                    refreshHeader();
                    break;
                case 9:
                    refreshLayoutDirection();
                    break;
                case 10:
                    openCoursesList(AppUtils.getLanguageId(this), 2, true, true);
                    hideBottomNavigation();
                    break;
                case 11:
                    openCoursesList(AppUtils.getLanguageId(this), 3, true, true);
                    hideBottomNavigation();
                    break;
                // Flags 12, 19, 20 and 40 open the menu overlay with a fixed menu id. Flags 12 and
                // 40 pass the event value as its action; 19 and 20 pass -1 through
                // openMenuFragment.
                case 12:
                    openMenuFragmentWithAction(18, event.getValue());
                    break;
                case 13:
                    // Flag 13 opens the tools tab with the event value as its action. Setting
                    // selectedMenuId to learn first makes both onNavigationItemSelected and
                    // openToolsFragment treat tools as not current, so an already open tools tab
                    // is rebuilt with the new action.
                    bottomNav = findViewById(R.id.dash_bottom_navMain);
                    if (bottomNav != null) {
                        Intent intent = new Intent();
                        intent.putExtra("action", event.getValue());
                        if (bottomNav.getMenu().findItem(R.id.dash_menu_tools) != null) {
                            bottomNav.getMenu().findItem(R.id.dash_menu_tools).setIntent(intent);
                        }
                        selectedMenuId = R.id.dash_menu_learn;
                        bottomNav.setSelectedItemId(R.id.dash_menu_tools);
                    }
                    break;
                // Flag 17 runs refreshAds with skipGlobal false.
                case 17:
                    refreshAds(false);
                    break;
                // Flag 18 refreshes an existing You fragment directly. Otherwise it selects the
                // You tab and refreshes after 2 s, which leaves time for the 150 ms delayed switch
                // to add the fragment; if the fragment is still absent, nothing is refreshed.
                case 18: {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    Fragment youFragment = fragmentManager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_you);
                    if (youFragment != null) {
                        ((YouFragment) youFragment).refreshCourses();
                        break;
                    }
                    bottomNav = findViewById(R.id.dash_bottom_navMain);
                    if (bottomNav != null) {
                        bottomNav.setSelectedItemId(R.id.dash_menu_you);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Fragment addedFragment = fragmentManager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_you);
                                if (addedFragment != null) {
                                    ((YouFragment) addedFragment).refreshCourses();
                                }
                            }
                        }, 2000);
                    }
                    break;
                }
                case 19:
                    openMenuFragment(16);
                    break;
                case 20:
                    openMenuFragment(24);
                    break;
                case 21: {
                    // Flag 21 fills and shows the store warning popup when both views exist. A
                    // positive time becomes a dd.MM.yyyy date for the text; zero or a negative
                    // time passes null instead.
                    View popup = findViewById(R.id.dashboardStateInfoPopupLayoutMain);
                    TextView actionText = findViewById(R.id.dashboardStateInfoPopupActionText);
                    new StringBuilder().append("FLAG_SHOW_WARNING_STORE: ").append(event.getTime()).append(" ")
                            .append(event.getValue());
                    FirebaseCrashlytics.getInstance().setCustomKey("reinvrilevre", "FLAG_SHOW_WARNING_STORE: " + event.getTime() + " " + event.getValue());
                    if (popup != null && actionText != null) {
                        popup.setVisibility(View.VISIBLE);
                        TextView warningText = (TextViewCustom) popup.findViewById(R.id.dashboardStateInfoPopupText);
                        String date = event.getTime() > 0L ? AppUtils.formatDate(event.getTime(), "dd.MM.yyyy") : null;
                        warningText.setText(AppUtils.getStoreWarningText(this, event.getValue(), date));
                        actionText.setText(getResources().getString(R.string.store_warning_button));
                        View closeButton = popup.findViewById(R.id.dashboardStateInfoPopupClose);
                        // Both buttons store the dismissal time before hiding the popup, and the
                        // action button also posts flag 3 to open the store.
                        new ClickBinder(closeButton, true).bind(new ClickBinder.ClickListener() {
                            @Override
                            public boolean onClick(View view) {
                                AppPreferences.setStoreWarningShownTime(MainActivity.this, AppUtils.getCurrentTime());
                                popup.setVisibility(View.GONE);
                                return false;
                            }
                        });
                        new ClickBinder(actionText, true).bind(new ClickBinder.ClickListener() {
                            @Override
                            public boolean onClick(View view) {
                                AppPreferences.setStoreWarningShownTime(MainActivity.this, AppUtils.getCurrentTime());
                                popup.setVisibility(View.GONE);
                                EventBus.getDefault().post(new AnalyticsEvent(3));
                                return false;
                            }
                        });
                        // Marks the warning toolbar as shown; onDestroy sets the marker back to
                        // false.
                        AppPreferences.setInfoToolbarTimestampWarning(this, true);
                    }
                    break;
                }
                case 22:
                    hideStoreWarning();
                    break;
                case 23:
                    hideOfferPanel();
                    break;
                // Flag 24 only sets the reload marker held by the base class.
                case 24:
                    pendingReload = true;
                    break;
                // Flags 22, 23, 25, 32, 41, 42 and 43 each run a single helper, and flag 43 also
                // needs the promo manager to exist.
                case 25:
                    scheduleBadgeUpdate();
                    break;
                case 30:
                    openCoursesList(AppUtils.getLanguageId(this), 2, false, false);
                    break;
                case 31:
                    openCoursesList(AppUtils.getLanguageId(this), 3, false, false);
                    break;
                case 32:
                    showOfferPanel();
                    break;
                case 34: {
                    // Flag 34 downloads the day's challenge for the current language. The listener
                    // posts its UI work through runOnUiThread, which runs at once when already on
                    // the main thread. Existing or freshly downloaded data dismisses the loading
                    // dialog and goes to showPendingPrompt, and a failure shows the error text in
                    // a dialog.
                    LoadingDialog loadingDialog = new LoadingDialog();
                    ChallengeData challengeData = new ChallengeData();
                    challengeData.setDownloadListener(new ChallengeData.DownloadListener() {
                        @Override
                        public void onErrorDownload(String error) {
                            FirebaseCrashlytics.getInstance().log("Challenge-> onErrorDownload: " + error);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    new ErrorDialog().show(MainActivity.this,
                                            getResources().getString(R.string.challenge_error_title), error);
                                }
                            });
                        }

                        @Override
                        public void onDataExist() {
                            FirebaseCrashlytics.getInstance().log("Challenge-> dataExist, checkAndOpenChallenge");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    showPendingPrompt();
                                }
                            });
                        }

                        @Override
                        public void onDownloaded() {
                            FirebaseCrashlytics.getInstance().log("Challenge-> onDownloaded: checkAndOpenChallenge");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    showPendingPrompt();
                                }
                            });
                        }

                        @Override
                        public void onDownloading() {
                            FirebaseCrashlytics.getInstance().log("Challenge-> onDownloading: showProgressDialog");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.show(MainActivity.this);
                                }
                            });
                        }
                    });
                    challengeData.download(this, AppUtils.getLanguageId(this));
                    break;
                }
                // Flag 36 follows the same pattern as flag 13 for the You tab, always with action
                // 15, so an open You tab is rebuilt.
                case 36:
                    bottomNav = findViewById(R.id.dash_bottom_navMain);
                    if (bottomNav != null) {
                        Intent intent = new Intent();
                        intent.putExtra("action", 15);
                        if (bottomNav.getMenu().findItem(R.id.dash_menu_you) != null) {
                            bottomNav.getMenu().findItem(R.id.dash_menu_you).setIntent(intent);
                        }
                        selectedMenuId = R.id.dash_menu_learn;
                        bottomNav.setSelectedItemId(R.id.dash_menu_you);
                    }
                    break;
                // Flag 37 adds a menu overlay tagged menu_without_menu, the same tag
                // openMenuFragmentWithAction uses, and closeCoursesFragments removes it again.
                case 37: {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
                    fragmentTransaction.add(R.id.base, new MenuFragment(), "menu_without_menu").commit();
                    hideBottomNavigation();
                    break;
                }
                // Flag 38 sets applyAppearance. refreshAds then returns early, and after a
                // recreation on the more tab restoreBottomNavigation animates the bar back instead
                // of reselecting; onResume clears the flag.
                case 38:
                    applyAppearance = true;
                    break;
                case 40:
                    openMenuFragmentWithAction(4, event.getValue());
                    break;
                case 41:
                    updateMenuIcon();
                    break;
                case 42:
                    hideOfferIfMissing();
                    break;
                case 43:
                    if (adManager != null) {
                        adManager.checkNotifications(this);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage message) {
        // Only premium-change messages act here. The ads helper, obtained with the current premium
        // state, is disabled. Then, if the promo manager exists and shows nothing and the learn
        // tab or no tab (-1) is current, its pending dialog appears.
        if (message != null && message.getType() == EventMessage.TYPE_PREMIUM_CHANGED.intValue()) {
            AdsHelper.getInstance(this, SubscriptionManager.getInstance(this).isPremium(AppUtils.getLanguageId(this)))
                    .setEnabled(false);
            if (adManager != null && !adManager.isShowing()) {
                if (selectedMenuId == R.id.dash_menu_learn || selectedMenuId == -1) {
                    adManager.showPendingDialog(this);
                }
            }
        }
    }

    /**
     * Hands LocaleUtils a weak reference during construction, before onCreate, so LocaleUtils can
     * reach this activity without keeping it alive after destruction.
     */
    public MainActivity() {
        LocaleUtils.setActivity(new WeakReference<>(this));
        FirebaseCrashlytics.getInstance().setCustomKey("LocaleUtils", "LocaleUtils");
    }

    /**
     * Starts tracking only when AppUtils reports that the user allowed it.
     */
    public final void startTrackingIfAllowed() {
        if (AppUtils.isTrackingAllowed(this)) {
            zg.b_2.b().a();
        }
    }

    /**
     * Asks the Zendesk request provider for this device's ticket updates; onResume calls this each
     * time. When updates exist, a notification is shown and the badge refresh is scheduled. No
     * updates or an exception while reading them resets the pending pair. Provider errors and
     * exceptions thrown here end the check without changes.
     */
    public void checkTicketUpdates() {
        try {
            if (Support.INSTANCE.provider() != null && Support.INSTANCE.provider().requestProvider() != null) {
                Support.INSTANCE.provider().requestProvider().getUpdatesForDevice(new ZendeskCallback<RequestUpdates>() {
                    @Override
                    public void onSuccess(RequestUpdates requestUpdates) {
                        if (requestUpdates != null && requestUpdates.hasUpdatedRequests()) {
                            try {
                                Set<String> keys = requestUpdates.getRequestUpdates().keySet();

                                if (keys.size() > 0) {
                                    pendingTicketId = keys.size();
                                    // An already set token is kept; otherwise the first key that
                                    // the set's iteration yields becomes the token.
                                    for (String k : keys) {
                                        if (pendingTicketToken == null) {
                                            pendingTicketToken = k;
                                        }
                                    }

                                    String title = getResources().getString(R.string.support_reply_title);
                                    String message = getResources().getString(R.string.support_reply_message);

                                    NotificationHelper n = new NotificationHelper();
                                    n.show(MainActivity.this, 2, 0, title, message);

                                    scheduleBadgeUpdate();
                                }
                            } catch (Exception e) {
                                pendingTicketId = -1;
                                pendingTicketToken = null;
                            }
                        } else {
                            pendingTicketId = -1;
                            pendingTicketToken = null;
                        }
                    }

                    @Override
                    public void onError(ErrorResponse requestProviderError) { }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Notification id 111 opens the offer through PurchaseManager. Other ids, including the 0
     * default for a missing extra, and a null intent do nothing. onCreate and onNewIntent both
     * call this, so cold and warm launches from a notification are handled.
     */
    public final void handleNotificationIntent(Intent intent) {
        if (intent != null) {
            int notificationId = intent.getIntExtra(NotificationPublisher.NOTIFICATION_ID, 0);
            if (notificationId != 0) {
                if (notificationId == 111) {
                    PurchaseManager purchaseManager = new PurchaseManager(this);
                    purchaseManager.openOfferFromNotification();
                }
            }
        }
    }

    /**
     * Attaches a BottomNavigationBehavior only long enough to run its hide animation, then
     * detaches it again, so the hidden bar carries no behavior. This needs the bar's layout params
     * to be CoordinatorLayout params.
     */
    public void hideBottomNavigation() {
        bottomNavVisible = false;
        FirebaseCrashlytics.getInstance().setCustomKey("dnvskvj", "hideBottomNavigation");
        bottomNav = findViewById(R.id.dash_bottom_navMain);
        if (bottomNav != null) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomNav.getLayoutParams();
            if (layoutParams.getBehavior() == null) {
                layoutParams.setBehavior(new BottomNavigationBehavior());
            }
            if (layoutParams.getBehavior() instanceof BottomNavigationBehavior) {
                ((BottomNavigationBehavior) layoutParams.getBehavior()).hideView(bottomNav);
            }
            layoutParams.setBehavior(null);
            bottomNav.setLayoutParams(layoutParams);
        }
    }

    /**
     * Hides the premium offer panel when the layout contains it.
     */
    public final void hideOfferPanel() {
        View offerView = findViewById(R.id.dashPremiumOfferLayoutMain);
        if (offerView != null) {
            offerView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the store warning popup when the layout contains it.
     */
    public final void hideStoreWarning() {
        View warningView = findViewById(R.id.dashboardStateInfoPopupLayoutMain);
        if (warningView != null) {
            warningView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the bar from the menu resource. Clearing the icon tint list makes the drawables
     * keep their own colors, and this activity becomes the selection listener. The bar must exist
     * in the layout, because it is used without a null check.
     */
    public final void setupBottomNavigation() {
            bottomNav = findViewById(R.id.dash_bottom_navMain);
            bottomNav.setBackgroundColor(ContextCompat.getColor(this, R.color.bottom_nav_background));
            bottomNav.getMenu().clear();
            bottomNav.inflateMenu(R.menu.dash_bottom_main_menu);
            bottomNav.setItemIconTintList(null);
            styleBottomNavigation(bottomNav);
            bottomNav.setOnItemSelectedListener(this);
        }

    /**
     * The parameter tells whether the activity was recreated. A fresh start selects You or Learn
     * as shouldOpenYouTab decides. Recreation reselects the saved tab, except on the more tab with
     * applyAppearance set, where the bar is made invisible and then animated back after 300 ms
     * without any reselection.
     */
    public final void restoreBottomNavigation(boolean savedInstanceState) {
            FirebaseCrashlytics.getInstance().setCustomKey("viherveuihrwei", "initializeBottomNavigationBar " + savedInstanceState);

            bottomNav = findViewById(R.id.dash_bottom_navMain);
            if (!savedInstanceState) {
                if (shouldOpenYouTab()) {
                    bottomNav.setSelectedItemId(R.id.dash_menu_you);
                } else {
                    bottomNav.setSelectedItemId(R.id.dash_menu_learn);
                }
            } else {
                if (selectedMenuId == R.id.dash_menu_more && applyAppearance) {
                    bottomNav.setVisibility(View.INVISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomNav.getLayoutParams();
                            if (layoutParams.getBehavior() == null) {
                                layoutParams.setBehavior(new BottomNavigationBehavior());
                            }
                            if (layoutParams.getBehavior() instanceof BottomNavigationBehavior) {
                                ((BottomNavigationBehavior) layoutParams.getBehavior()).restoreView(bottomNav);
                            }
                            layoutParams.setBehavior(null);
                            bottomNav.setLayoutParams(layoutParams);
                            bottomNav.setVisibility(View.VISIBLE);
                        }
                    }, 300);
                } else {
                    bottomNav.setSelectedItemId(selectedMenuId);
                }
            }
            // Sets the bar's direction from AppUtils.isRtl rather than leaving it to the system,
            // then refreshes the More icon.
            bottomNav.setLayoutDirection(AppUtils.isRtl(this) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
            updateMenuIcon();
        }

    /**
     * Shows the drawable named flag_ plus the language id, for example flag_5 for language 5, and
     * opens the courses screen when tapped.
     */
    public void initLanguageButton() {
        RelativeLayout button = findViewById(R.id.dashPopupElementLangMainLayout);
        flagImage = findViewById(R.id.dashPopupElementLangMainFlagMain);
        int languageId = AppUtils.getLanguageId(this);
        flagImage.setImageResource(AppUtils.getDrawableId(this, "flag_" + languageId));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled for 500 ms, so a fast second tap cannot add another
                // courses fragment.
                button.setClickable(false);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
                fragmentTransaction.add(R.id.base, new CoursesMainFragment(), "courses_main_fragment").commit();

                hideBottomNavigation();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        button.setClickable(true);
                    }
                }, 500);
            }
        });
    }

    public void scheduleBadgeUpdate() {
        // Posts the badge refresh to the main thread, so callers on any thread, such as the
        // Zendesk callback, can use it.
        runOnUiThread(() -> updateNotificationBadge());
    }

    /**
     * Back order: a courses overlay closes first. Otherwise Learn finishes the activity, and any
     * other tab, or no tab (-1) after search, returns to Learn. On You, Learn returns only when
     * R.id.base has no child views. In every case the callback consumes the press.
     */
    public final void registerBackHandler() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!closeTopFragment()) {
                    if (selectedMenuId != R.id.dash_menu_you) {
                        if (selectedMenuId == R.id.dash_menu_learn) {
                            finish();
                        } else {
                            showDashboardFragment();
                        }
                    } else {
                        FrameLayout frameLayout = findViewById(R.id.base);
                        if (frameLayout == null || frameLayout.getChildCount() == 0) {
                            showDashboardFragment();
                        }
                    }
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Applies the header direction, then reinitializes the language flag and the badge, which both
     * depend on the current language.
     */
    public final void refreshLayoutDirection() {
        View header = findViewById(R.id.dashHeaderLayoutMain);
        if (header != null) {
            header.setLayoutDirection(AppUtils.isRtl(this) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
            header.invalidate();
        }
        initLanguageButton();
        scheduleBadgeUpdate();
    }

    /**
     * Needs the bell, badge and count views, and does nothing if any of them is absent. A count of
     * 0 or less makes the badge INVISIBLE, which keeps its space; a positive count is shown as
     * text. The bell and search clicks are bound on every call.
     */
    public final void updateNotificationBadge() {
        RelativeLayout parent = findViewById(R.id.dashHeaderLayoutBellLayout);
        RelativeLayout badge = findViewById(R.id.dashHeaderLayoutBellNumLayout);
        TextView badgeNum = findViewById(R.id.dashHeaderLayoutBellNumMain);

        if (parent != null && badge != null && badgeNum != null) {
            int count = getNotificationCount();

            if (count > 0) {
                badge.setVisibility(View.VISIBLE);
                badgeNum.setText(String.valueOf(count));
            } else {
                badge.setVisibility(View.INVISIBLE);
            }

            new ClickBinder(parent, true).bind(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // Skipped after the state was saved, where commit would throw an
                    // IllegalStateException.
                    if (!fragmentManager.isStateSaved()) {
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
                        badge.setVisibility(View.INVISIBLE);
                        hideBottomNavigation();
                        fragmentTransaction.replace(R.id.reminderNotificationFrameLayout, new NotificationsFragment(), "dashboard_notification_fragment").commit();
                    }
                    return false;
                }
            });

            ImageView searchParent = findViewById(R.id.dashHeaderLayoutSearchMain);
            new ClickBinder(searchParent, true).bind(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    openSearchFragment();
                    return false;
                }
            });
        }
    }

    /**
     * onCreate runs this 5555 ms after creation, and it is skipped once the activity is finishing.
     */
    public final void showSessionPrompt() {
        if (!isFinishing()) {
            AdsHelper.getInstance(this, true).showPrompt();
        }
    }

    /**
     * Needs bottomNav from setupBottomNavigation. The More item gets the badge icon when menu
     * updates exist and it was not last seen today.
     */
    public final void updateMenuIcon() {
        bottomNav.getMenu().findItem(R.id.dash_menu_more).setIcon(ContextCompat.getDrawable(this, AppUtils.hasMenuUpdates(this) && !AppPreferences.isLastSeenToday(this) ? R.drawable.ic_menu_more_badge : R.drawable.ic_menu_more));
    }

    /**
     * Adds the avatar fragment over R.id.base with source 2 and no animations. onActivityResult
     * calls this with the image picked for request 911.
     */
    public final void showPhotoFragment(Uri uri) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        AvatarFragment fragment = new AvatarFragment();
        fragment.setSource(2);
        fragment.setPhotoUri(uri);

        fragmentTransaction.setCustomAnimations(0, 0);
        fragmentTransaction.add(R.id.base, fragment, "performance_show_photo_fragment_tag").commit();
    }

    /**
     * For signed-in users who are not anonymous, queries this user's phf documents where type is
     * 3, automatic is true and s is false. The first document with data produces a restore
     * notification and is then marked s = true with a merge, so it matches no later query. The
     * break stops after that one document, so each call handles at most one.
     */
    public final void uploadPurchaseHistory(Context c) {
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        final FirebaseUser mUser = FirebaseAuth.getInstance().getCurrentUser();

        if (mUser != null && !mUser.isAnonymous()) {
            final String userDocName = AppUtils.getUserDocumentId(c, mUser);

            db.collection("app")
                    .document("c_v1")
                    .collection("u")
                    .document(userDocName)
                    .collection("phf")
                    .whereEqualTo("type", 3)
                    .whereEqualTo("automatic", true)
                    .whereEqualTo("s", false)
                    .get().addOnSuccessListener(new OnSuccessListener() {
                public void handleSnapshot(QuerySnapshot querySnapshot) {
                    List<DocumentSnapshot> docsList = querySnapshot.getDocuments();

                    for (DocumentSnapshot doc : docsList) {
                        if (doc != null && doc.getData() != null) {
                            Map<String, Object> map = doc.getData();
                            if (map == null) continue;

                            // Fields are read through String.valueOf and then parsed: an amount of
                            // 12 gives "12" and then 12. A missing field becomes "null" and makes
                            // the parse throw a NumberFormatException. date holds epoch
                            // milliseconds and is formatted as MM-dd-yyyy.
                            int amount = Integer.parseInt(String.valueOf(map.get("amount")));
                            Date date = new Date(Long.parseLong(String.valueOf(map.get("date"))));
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
                            String formattedDate = simpleDateFormat.format(date);

                            String currency = AppUtils.getCurrency(c, AppUtils.getLanguageId(c));
                            NotificationHelper n = new NotificationHelper();
                            n.show(c, 11, 0, c.getString(R.string.purchase_restored_title), c.getString(R.string.purchase_restored_message, String.valueOf(amount), formattedDate, currency));
                            new NotificationHelper().update(getApplicationContext());

                            Map<String, Object> payment = new HashMap<>();
                            payment.put("s", true);

                            // The merge writes only s and leaves the document's other fields as
                            // they are.
                            db.collection("app")
                                    .document("c_v1")
                                    .collection("u")
                                    .document(userDocName)
                                    .collection("phf")
                                    .document(doc.getId())
                                    .set(payment, SetOptions.merge());

                            break;
                        }
                    }
                }

                @Override
                public void onSuccess(Object o1) {
                    handleSnapshot((QuerySnapshot) o1);
                }
            });
        }
    }

    /**
     * Removes the You, Tools, Store and More tab fragments if they are added. Each removal allows
     * state loss, so it also goes ahead after the state was saved. The Learn fragment is never
     * removed here; callers hide or show it instead.
     */
    public void removeDashboardFragments() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment existingFragment = fragmentManager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_you);
        if (existingFragment != null && existingFragment.isAdded()) {
            fragmentManager.beginTransaction().remove(existingFragment).commitAllowingStateLoss();
        }

        existingFragment = fragmentManager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_tools);
        if (existingFragment != null && existingFragment.isAdded()) {
            fragmentManager.beginTransaction().remove(existingFragment).commitAllowingStateLoss();
        }

        existingFragment = fragmentManager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_store);
        if (existingFragment != null && existingFragment.isAdded()) {
            fragmentManager.beginTransaction().remove(existingFragment).commitAllowingStateLoss();
        }

        existingFragment = fragmentManager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_more);
        if (existingFragment != null && existingFragment.isAdded()) {
            fragmentManager.beginTransaction().remove(existingFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Clears the bell's click listener and swaps in a disabled icon while the course list is open.
     * A later updateNotificationBadge binds the click again, but the icon stays disabled until
     * something resets it.
     */
    public void disableBadgeClick() {
        View bell = findViewById(R.id.dashHeaderLayoutBellLayout);
        if (bell != null) {
            bell.setOnClickListener(null);
            ImageView img = findViewById(R.id.dashHeaderLayoutBellMain);
            img.setImageResource(R.drawable.ic_bell_disabled);
        }
    }

    /**
     * Adds the placement test only when it was not skipped, is enabled for the current course and
     * is available. Sounds are preloaded first.
     */
    public void showPlacementFragment() {
        if (!AppUtils.isPlacementSkipped(this)) {
            if (AppPreferences.isPlacementTestForCourse(this, AppUtils.getLanguageId(this))) {
                if (AppUtils.isPlacementAvailable(this)) {
                    SoundCache.getInstance(this).preload(this);
                    getSupportFragmentManager().beginTransaction().add(R.id.base, new PlacementFragment(), "placement_main_fragment_tag").commit();
                }
            }
        }
    }

    public final void runStartupTasks() {
        new StartupTask().run(this);
    }

    /**
     * Shows pending notifications and refreshes the badge. onCreate calls this for new users after
     * 3 s.
     */
    public void onDashboardReady() {
        new NotificationHelper().showPending(this);
        scheduleBadgeUpdate();
    }

    /**
     * Reselects the current tab, or Learn when it is -1, and redraws the flag for the current
     * language. closeTopFragment calls this after it removes the courses screen.
     */
    public void refreshNavigationState() {
        bottomNav = findViewById(R.id.dash_bottom_navMain);
        if (bottomNav != null) bottomNav.setSelectedItemId(selectedMenuId == -1 ? R.id.dash_menu_learn : selectedMenuId);

        if (flagImage != null) {
            int val = AppUtils.getLanguageId(this);
            flagImage.setImageResource(AppUtils.getDrawableId(this, "flag_" + val));
        }
    }

    /**
     * Runs the behavior's show animation. The behavior stays attached afterwards, except on the
     * more tab, where it is detached as in hideBottomNavigation. The More icon is then refreshed.
     */
    public void showBottomNavigation() {
        bottomNavVisible = true;
        FirebaseCrashlytics.getInstance().setCustomKey("dnvskvj", "showBottomNavigation");

        bottomNav = findViewById(R.id.dash_bottom_navMain);
        if (bottomNav != null) {
            bottomNav.setBackgroundColor(ContextCompat.getColor(this, R.color.bottom_nav_background));
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomNav.getLayoutParams();
            if (layoutParams.getBehavior() == null) {
                layoutParams.setBehavior(new BottomNavigationBehavior());
            }
            if (layoutParams.getBehavior() instanceof BottomNavigationBehavior) {
                ((BottomNavigationBehavior) layoutParams.getBehavior()).showView(bottomNav);
            }
            if (selectedMenuId == R.id.dash_menu_more) {
                layoutParams.setBehavior(null);
            }
            bottomNav.setLayoutParams(layoutParams);
        }
        updateMenuIcon();
    }

    /**
     * Starts the game activity with gameTypeFlag 13 for request 777, unless it is finishing or
     * paused. The transition direction follows AppUtils.isRtl. On API 34 and above, the
     * overridePendingTransition form that also takes a background color is used, since older
     * versions lack it.
     */
    public void startGameActivity() {
        if (!isFinishing() && !paused) {
            Intent intent = new Intent(this, wpActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("gameTypeFlag", 13);
            intent.putExtras(bundle);
            startActivityForResult(intent, 777);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                overridePendingTransition(AppUtils.isRtl(this) ? R.anim.activity_enter_rtl : R.anim.activity_enter, AppUtils.isRtl(this) ? R.anim.activity_exit_rtl : R.anim.activity_exit, ContextCompat.getColor(this, R.color.transition_background));
            } else {
                overridePendingTransition(AppUtils.isRtl(this) ? R.anim.activity_enter_rtl : R.anim.activity_enter, AppUtils.isRtl(this) ? R.anim.activity_exit_rtl : R.anim.activity_exit);
            }
        }
    }

    /**
     * showPendingPrompt reaches this when no challenge time is stored.
     */
    public final void showAdOrGame() {
        if (!isFinishing() && !paused) {
            // When the promo is due and shows, it replaces the game launch for this call.
            if (AppPreferences.shouldShowPromo(this, 3)) {
                if (adManager == null) {
                    // Created here when missing, so this path works before or without onCreate's
                    // instance.
                    adManager = new PromoManager();
                }
                if (!adManager.showPremiumOffer(this)) {
                    startGameActivity();
                }
            } else {
                startGameActivity();
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Restyles each item's title: the tapped item gets the selected color in bold, the
                // rest the normal color and weight. Items without the bottomMenuTitleText view are
                // skipped.
                Menu menu = bottomNav.getMenu();
                TextView text;

                if (menu.size() > 0) {

                    View v;

                    for(int i=0; i<menu.size(); i++) {
                        v = bottomNav.findViewById(menu.getItem(i).getItemId());
                        if (v != null) {
                            text = v.findViewById(R.id.bottomMenuTitleText);
                            if (text != null) {
                                if (item.getItemId() == menu.getItem(i).getItemId()) {
                                    text.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.bottom_nav_text_selected));
                                    text.setTypeface(Typeface.DEFAULT_BOLD);
                                } else {
                                    text.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.bottom_nav_text));
                                    text.setTypeface(Typeface.DEFAULT);
                                }
                            }
                        }
                    }
                }

                // Leaving Learn stores -1 as the learn state.
                if (item.getItemId() != R.id.dash_menu_learn)
                    AppPreferences.setInt(MainActivity.this, PreferenceKeys.LEARN_STATE, -1);

                if (item.getItemId() == R.id.dash_menu_learn) {
                    // Each branch rebuilds only when the tab changes, or on the first selection
                    // after creation while freshStart is still true.
                    if (selectedMenuId != R.id.dash_menu_learn || freshStart) {
                        showBottomNavigation();
                        showDashboardFragment();
                        logScreen("Learn - Dashboard");
                    }
                } else if (item.getItemId() == R.id.dash_menu_you) {
                    if (selectedMenuId != R.id.dash_menu_you || freshStart) {
                        showBottomNavigation();
                        int action = -1;
                        // The action extra is read and then removed, so a flag's value is used
                        // once. For example, flag 3 with value 2 opens the store with action 2,
                        // and the next tap on the store gets -1.
                        if (item.getIntent() != null && item.getIntent().getExtras() != null) {
                            action = item.getIntent().getExtras().getInt("action", -1);
                        }

                        if (item.getIntent() != null) {
                            item.getIntent().removeExtra("action");
                        }
                        openYouFragment(action);
                        logScreen("You - Dashboard");
                    }
                } else if (item.getItemId() == R.id.dash_menu_tools) {
                    if (selectedMenuId != R.id.dash_menu_tools || freshStart) {
                        showBottomNavigation();
                        int action = -1;
                        if (item.getIntent() != null && item.getIntent().getExtras() != null) {
                            action = item.getIntent().getExtras().getInt("action", -1);
                        }

                        if (item.getIntent() != null) {
                            item.getIntent().removeExtra("action");
                        }
                        openToolsFragment(action);
                        logScreen("Tools - Dashboard");
                    }
                } else if (item.getItemId() == R.id.dash_menu_store) {
                    if (selectedMenuId != R.id.dash_menu_store || freshStart) {
                        showBottomNavigation();
                        int action = -1;
                        if (item.getIntent() != null && item.getIntent().getExtras() != null) {
                            action = item.getIntent().getExtras().getInt("action", -1);
                        }

                        if (item.getIntent() != null) {
                            item.getIntent().removeExtra("action");
                        }
                        openStoreFragment(action);
                        logScreen("Store - Dashboard");
                    }
                } else if (item.getItemId() == R.id.dash_menu_more) {
                    // This branch does not call showBottomNavigation. openMoreFragment itself
                    // returns early while the courses screen is open or when More is already
                    // current.
                    if (selectedMenuId != R.id.dash_menu_more || (freshStart && bottomNav != null)) {
                        openMoreFragment();
                        logScreen("More - Dashboard");
                    }
                    FirebaseCrashlytics.getInstance().setCustomKey("dededew", "R.id.dash_menu_more");
                }

                if (bottomNav != null) {
                    bottomNav.setClickable(true);
                }
            }
        }, 150);
        // Re-enabled at the end of the delayed switch above.
        if (bottomNav != null) {
            bottomNav.setClickable(false);
        }
        return true;
    }

    /**
     * Makes Learn the current tab. A fresh behavior is attached to the bar, the other tab
     * fragments are removed, and the dashboard fragment is either placed anew, which also shows
     * the offer panel, or shown again, which hides the panel when no offer exists. The store
     * warning, header, course-change event and promo hook run on every call, even when Learn was
     * already current.
     */
    public void showDashboardFragment() {
        bottomNav = findViewById(R.id.dash_bottom_navMain);

        if(bottomNav != null) {
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomNav.getLayoutParams();
                layoutParams.setBehavior(new BottomNavigationBehavior());
        }

        if (selectedMenuId != R.id.dash_menu_learn || freshStart) {
            selectedMenuId = R.id.dash_menu_learn;
            FragmentManager fragmentManager = getSupportFragmentManager();
            removeDashboardFragments();

            Fragment fragmentByTag = fragmentManager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_learn);
            // Any missing piece, such as no instance, no tagged fragment or a fragment that is not
            // added, leads to a replace into the dashboard frame.
            if (dashboardFragment == null || fragmentManager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_learn) == null || fragmentByTag == null || !fragmentByTag.isAdded()) {
                if(dashboardFragment == null) {
                    dashboardFragment = new DashboardFragment();
                }

                // commitAllowingStateLoss lets the switch go through even after the state was
                // saved.
                fragmentManager.beginTransaction().replace(R.id.dashboardFrameLayoutMain, dashboardFragment, "dash_bottom_fragment_" + R.id.dash_menu_learn).commitAllowingStateLoss();
                showOfferPanel();
            } else {
                fragmentManager.beginTransaction().show(fragmentByTag).commitAllowingStateLoss();
                // Called directly so the dashboard refreshes, because showing a hidden fragment
                // does not resume it again.
                dashboardFragment.onResume();
                hideOfferIfMissing();

                // Tips appear only after the first resume, and only when the dashboard is shown
                // again rather than rebuilt.
                if (!freshStart && adManager != null)
                    adManager.showDashboardTips(this);
            }

            if (bottomNav != null) {
                bottomNav.getMenu().findItem(selectedMenuId).setChecked(true);
            }
        }

        showStoreWarningIfNeeded();

        refreshHeader();

        // A course change is announced once with event code 103; the flag is cleared before
        // posting.
        if (courseChanged) {
            courseChanged = false;
            EventBus.getDefault().post(new CourseEvent(AppUtils.getCourseId(this), 103));
        }

        if (adManager != null && !adManager.isShowing())
            adManager.onDashboardShown(this);
    }

    /**
     * Adds the course list over R.id.base and disables the bell. The flag tag records that the
     * list is open. Nothing happens while the activity is finishing.
     */
    public void openCoursesList(Integer currentLang, Integer mainLang, boolean showAnim, boolean newCourse) {
        if (!isFinishing()) {

            flagImage.setTag("add_course");

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
            fragmentTransaction.add(R.id.base, CoursesAllFragment.newInstance(currentLang, mainLang, showAnim, newCourse), "courses_all_list_fragment").commit();
            disableBadgeClick();
        }
    }

    /**
     * Removes whichever of the courses screen, the course list and the menu overlay are added,
     * then selects the You tab. For a returning user, an existing You fragment refreshes its
     * courses after 2 s. If it was not there yet, the tab is selected again after 1 s and message
     * 5 is posted 1 s later. New users get neither.
     */
    public void closeCoursesFragments(boolean restore) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment coursesListFragment = fragmentManager.findFragmentByTag("courses_all_list_fragment");
        if (coursesListFragment != null && coursesListFragment.isAdded()) {
            fragmentManager.beginTransaction().remove(coursesListFragment).commit();
        }

        coursesListFragment = fragmentManager.findFragmentByTag("courses_main_fragment");
        if (coursesListFragment != null && coursesListFragment.isAdded()) {
            fragmentManager.beginTransaction().remove(coursesListFragment).commit();
        }

        coursesListFragment = fragmentManager.findFragmentByTag("menu_without_menu");
        if (coursesListFragment != null && coursesListFragment.isAdded()) {
            fragmentManager.beginTransaction().remove(coursesListFragment).commit();
        }

        bottomNav = findViewById(R.id.dash_bottom_navMain);
        if (bottomNav != null) {
            bottomNav.setSelectedItemId(R.id.dash_menu_you);
            final Fragment dashFragment = fragmentManager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_you);

            if (!AppUtils.isNewUser(this)) {
                if (dashFragment != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            YouFragment dashBottomFragment = (YouFragment) dashFragment;
                            dashBottomFragment.refreshCourses();
                        }
                    }, 2000);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomNav.setSelectedItemId(R.id.dash_menu_you);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new EventMessage(5, null));
                                }
                            }, 1000);
                        }
                    }, 1000);
                }
            }
        }
    }

    /**
     * Removes the course list overlay, refreshes the courses screen if it is still open, offers
     * the placement test and keeps the bar hidden.
     */
    public void onCoursesUpdated() {
            AppUtils.removeFragment(this, getSupportFragmentManager().findFragmentByTag("courses_all_list_fragment"));

            Fragment fragmentCoursesList = getSupportFragmentManager().findFragmentByTag("courses_main_fragment");

            if (fragmentCoursesList != null)
                ((CoursesMainFragment) fragmentCoursesList).refreshCourses();

        showPlacementFragment();
        hideBottomNavigation();
    }

    /**
     * Builds the More tab in children_base with MenuID 0 and openFrom 1, and resets the More badge
     * count. Nothing happens while the courses screen is up, or when More is already current after
     * the first resume. Any exception ends the method silently at the point where it was thrown.
     */
    public void openMoreFragment() {

        try {

            if (getSupportFragmentManager().findFragmentByTag("courses_main_fragment") != null) return;
            if (selectedMenuId == R.id.dash_menu_more && !freshStart) return;

            AppPreferences.setMoreBadgeCount(this, 0);

            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragmentByTag = fragmentManager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_learn);

            // Learn is hidden rather than removed, so showDashboardFragment can show it again
            // without rebuilding.
            if (dashboardFragment != null && fragmentManager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_learn) != null && fragmentByTag != null && fragmentByTag.isAdded()) {
                fragmentManager.beginTransaction().hide(fragmentByTag).commitAllowingStateLoss();
            }

            removeDashboardFragments();

            MenuMoreFragment menuMoreFragment = new MenuMoreFragment();

            Bundle bundle = new Bundle();
            bundle.putLong("session", AppUtils.getCurrentTime());
            bundle.putInt("MenuID", 0);
            bundle.putInt("openFrom", 1);
            menuMoreFragment.setArguments(bundle);

            fragmentManager.beginTransaction().replace(R.id.children_base, menuMoreFragment, "dash_bottom_fragment_" + R.id.dash_menu_more).commitAllowingStateLoss();

            selectedMenuId = R.id.dash_menu_more;
            refreshHeader();
        } catch (Exception e) { }
    }

    /**
     * Fills the offer panel from PurchaseManager's offer, or hides it when there is none.
     * getOfferTexts supplies the title, subtitle and price in that order. The trial row appears
     * only for the types freetrial and freetrial3, compared ignoring case, with the trial period
     * in its text.
     */
    public final void showOfferPanel() {
        OfferUtils.Offer details = new PurchaseManager(this).getOffer();
        if(details != null) {
            new StringBuilder().append("d: ").append(details.getType()).append(" ").append(details.getPeriod()).append(" ")
                    .append(details.getProductId());
            View offerView = findViewById(R.id.dashPremiumOfferLayoutMain);
            if (offerView != null) {
                TextView titleText = offerView.findViewById(R.id.dashPremiumOfferTitle);
                TextView subtitleText = offerView.findViewById(R.id.dashPremiumOfferSubtitle);
                View buyButton = offerView.findViewById(R.id.dashPremiumOfferBuy);
                TextView priceText = offerView.findViewById(R.id.dashPremiumOfferPrice);
                TextView trialIcon = offerView.findViewById(R.id.dashPremiumOfferTrialIcon);
                TextView trialText = offerView.findViewById(R.id.dashPremiumOfferTrialText);
                View closeButton = offerView.findViewById(R.id.dashPremiumOfferClose);

                String[] texts = AppUtils.getOfferTexts(this, details);
                titleText.setText(texts[0]);
                subtitleText.setText(texts[1]);
                priceText.setText(texts[2]);

                if (!details.getType().equalsIgnoreCase("freetrial") && !details.getType().equalsIgnoreCase("freetrial3")) {
                    trialIcon.setVisibility(View.GONE);
                    trialText.setVisibility(View.GONE);
                } else {
                    trialIcon.setVisibility(View.VISIBLE);
                    trialText.setVisibility(View.VISIBLE);
                    trialText.setText(getResources().getString(R.string.free_trial_text, details.getTrialPeriod()));
                }
                offerView.setVisibility(View.VISIBLE);

                new ClickBinder(buyButton, true).bind(new ClickBinder.ClickListener() {
                    @Override
                    public boolean onClick(View view) {
                        // Ignore taps while a purchase flow is already running
                        if (!purchaseInProgress) {
                            purchaseInProgress = true;
                            BillingManager billingManager = BillingManager.getInstance(MainActivity.this);
                            // The listener clears purchaseInProgress on both success and failure,
                            // so another tap becomes possible; a success also hides the panel.
                            billingManager.setPurchaseListener(new BillingManager.PurchaseListener() {
                                @Override
                                public void onPurchased(Purchase purchase) {
                                    purchaseInProgress = false;
                                    offerView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onPurchaseFailed(BillingResult billingResult) {
                                    billingResult.getDebugMessage();
                                    purchaseInProgress = false;
                                }
                            });
                            // Two product ids are bought from SubscriptionManager's lifetime
                            // offers, one as the full product and one as the discounted product.
                            // Any other offer goes through purchaseOffer.
                            if (details.getProductId().equalsIgnoreCase("com.fel.one.premium.lifetime")) {
                                billingManager.purchase(MainActivity.this,
                                        SubscriptionManager.getInstance(MainActivity.this).getLifetimeOffers().getProduct());
                            } else if (details.getProductId().equalsIgnoreCase("com.fel.one.premium.lifetime.30off")) {
                                billingManager.purchase(MainActivity.this,
                                        SubscriptionManager.getInstance(MainActivity.this).getLifetimeOffers().getDiscounted().getProduct());
                            } else {
                                billingManager.purchaseOffer(MainActivity.this, details);
                            }
                        }
                        return false;
                    }
                });

                new ClickBinder(closeButton, true).bind(new ClickBinder.ClickListener() {
                    @Override
                    public boolean onClick(View view) {
                        offerView.setVisibility(View.GONE);
                        return false;
                    }
                });
            }
        } else {
            hideOfferPanel();
        }
    }

    /**
     * Adds search over R.id.base and sets selectedMenuId to -1. Back then returns to Learn, and
     * refreshAds treats -1 like Learn. Flag 7 keeps the bar hidden while the fav_search_frag tag
     * is present.
     */
    public void openSearchFragment() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            SearchFragment fragment = new SearchFragment();
            fragment.setMode(2);
            fragmentManager.beginTransaction().add(R.id.base, fragment, "fav_search_frag").commit();
            selectedMenuId = -1;
        } catch (Exception e) { }
    }

    /**
     * Opens the menu overlay with action -1.
     */
    public void openMenuFragment(int menuID) {
        openMenuFragmentWithAction(menuID, -1);
    }

    /**
     * Adds the More menu over R.id.base, tagged menu_without_menu, with openFrom 2. The
     * transaction is built at once but committed 500 ms later, allowing state loss, and only if
     * the activity is not finishing; the badge count resets at call time.
     */
    public void openMenuFragmentWithAction(int menuID, int action) {
        AppPreferences.setMoreBadgeCount(this, 0);
        MenuMoreFragment menuMoreFragment = new MenuMoreFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("session", AppUtils.getCurrentTime());
        bundle.putInt("openFrom", 2);
        bundle.putInt("MenuID", menuID);
        bundle.putInt("action", action);
        menuMoreFragment.setArguments(bundle);

        FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
        fr.setCustomAnimations(R.animator.menu_enter, R.animator.menu_exit);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    try {
                        hideBottomNavigation();
                        fr.add(R.id.base, menuMoreFragment, "menu_without_menu").commitAllowingStateLoss();
                    } catch (Exception e) { }
                }
            }
        }, 500);
    }

    /**
     * Same pattern as openMoreFragment, for the Store tab; here the fragment is added rather than
     * replaced. The final setSelectedItemId syncs the bar when the store opens without a tap. The
     * switch it triggers finds store already current and rebuilds nothing.
     */
    public final void openStoreFragment(final int action) {
        try {
            if (getSupportFragmentManager().findFragmentByTag("courses_main_fragment") != null) return;
            if (selectedMenuId == R.id.dash_menu_store) return;

            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragmentByTag = fragmentManager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_learn);

            if (dashboardFragment != null && fragmentManager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_learn) != null && fragmentByTag != null && fragmentByTag.isAdded()) {
                fragmentManager.beginTransaction().hide(fragmentByTag).commitAllowingStateLoss();
            }

            removeDashboardFragments();

            StoreFragment storeFragment = new StoreFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("action", action);
            storeFragment.setArguments(bundle);

            fragmentManager.beginTransaction().add(R.id.children_base, storeFragment, "dash_bottom_fragment_" + R.id.dash_menu_store).commitAllowingStateLoss();
            selectedMenuId = R.id.dash_menu_store;
            refreshHeader();
            
            if(bottomNav != null) {
                if(getPackageManager() != null) {
                    bottomNav.setSelectedItemId(R.id.dash_menu_store);
                }
            }
        } catch (Exception e) { }
    }

    /**
     * Adds a store overlay with action 1 and openFrom 2 after 200 ms, without a tag, so the tag
     * lookups elsewhere never find it.
     */
    public void openActionFragment() {
        final StoreFragment storeFragment = new StoreFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("openFrom", 2);
        bundle.putInt("action", 1);
        storeFragment.setArguments(bundle);

        FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
        fr.setCustomAnimations(R.animator.menu_enter, R.animator.menu_exit);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    try {
                        hideBottomNavigation();
                        fr.add(R.id.base, storeFragment).commitAllowingStateLoss();
                    } catch (Exception e) { }
                }
            }
        }, 200);
    }

    /**
     * Tools tab, same pattern as Store. AppUtils.useNewToolsDesign picks the new or classic
     * fragment, and both get the same action argument and tag.
     */
    public final void openToolsFragment(int action) {
        try {
            if (selectedMenuId == R.id.dash_menu_tools) return;

            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragmentByTag = fragmentManager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_learn);

            if (dashboardFragment != null && fragmentManager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_learn) != null && fragmentByTag != null && fragmentByTag.isAdded()) {
                fragmentManager.beginTransaction().hide(fragmentByTag).commitAllowingStateLoss();
            }

            removeDashboardFragments();
            
            boolean useNewDesign = AppUtils.useNewToolsDesign(this);
            if(useNewDesign) {
                ToolsFragment toolsFragment = new ToolsFragment();

                Bundle bundle = new Bundle();
                bundle.putInt("action", action);
                toolsFragment.setArguments(bundle);

                fragmentManager.beginTransaction().add(R.id.children_base, toolsFragment, "dash_bottom_fragment_" + R.id.dash_menu_tools).commitAllowingStateLoss();
            } else {
                ClassicToolsFragment toolsFragment = new ClassicToolsFragment();

                Bundle bundle = new Bundle();
                bundle.putInt("action", action);
                toolsFragment.setArguments(bundle);

                fragmentManager.beginTransaction().add(R.id.children_base, toolsFragment, "dash_bottom_fragment_" + R.id.dash_menu_tools).commitAllowingStateLoss();
            }
            
            selectedMenuId = R.id.dash_menu_tools;
            refreshHeader();

        } catch (Exception e) { }
    }

    /**
     * When the stored preference allows it and AppUtils decides a warning applies, flag 21 is
     * posted with the subscription status and renew date. In every other case the popup is hidden.
     */
    public final void showStoreWarningIfNeeded() {
        if(!AppPreferences.isStoreWarningDismissed(this)) {
            SubscriptionInfo si = SubscriptionManager.getInstance(this).getSubscriptionInfo(AppUtils.getLanguageId(this));
            if (AppUtils.shouldShowStoreWarning(this, si)) {
                EventBus.getDefault().post(new AnalyticsEvent(21, si.getStatus(), si.getRenewDate()));
            } else {
                hideStoreWarning();
            }
        } else {
            hideStoreWarning();
        }
    }

    /**
     * You tab, same pattern as Tools, with its fragment added under the You tag that flag 18 and
     * closeCoursesFragments look up.
     */
    public final void openYouFragment(int action) {
        try {
            if (selectedMenuId == R.id.dash_menu_you) return;

            FragmentManager fragmentManager = getSupportFragmentManager();

            Fragment fragmentByTag = fragmentManager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_learn);
            if (dashboardFragment != null && fragmentManager.findFragmentByTag("dash_bottom_fragment_" + R.id.dash_menu_learn) != null && fragmentByTag != null && fragmentByTag.isAdded()) {
                fragmentManager.beginTransaction().hide(fragmentByTag).commitAllowingStateLoss();
            }

            removeDashboardFragments();

            YouFragment bottomYouFragment = new YouFragment();

            fragmentManager.beginTransaction().add(R.id.children_base, bottomYouFragment, "dash_bottom_fragment_" + R.id.dash_menu_you).commitAllowingStateLoss();
            selectedMenuId = R.id.dash_menu_you;
            refreshHeader();
        } catch (Exception e) { }
    }

    /**
     * For logged-in users, stores the device id only while the stored one is empty, so it is
     * written once.
     */
    public final void registerDeviceIfNeeded() {
        if (AppUtils.isLoggedIn(this)) {
            DeviceStore deviceManager = new DeviceStore(this);
            if (deviceManager.getDeviceId().isEmpty())
                deviceManager.setDeviceId(AppUtils.getDeviceId(this));
        }
    }

    /**
     * Checks request codes 888, 911 and 987 first, then result codes 88 and 888. Any other result
     * goes to the promo manager, and only when it does not handle the return is the dashboard
     * reopened and an interstitial tried.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After request 888, an offer reminder is set with 30 and the store opens 100 ms later
        // through flag 3.
        if (requestCode == 888) {
            PurchaseManager pm = new PurchaseManager(this);
            pm.setReminder("offer", 30);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new AnalyticsEvent(3));
                }
            }, 100);
        } else if (requestCode == 911) {
            // For request 911, the returned image URI opens the avatar fragment; a null intent
            // does nothing.
            if(data != null) {
                Uri selectedImage = data.getData();
                showPhotoFragment(selectedImage);
            }
        } else if (requestCode == 987) {
            getWindow().setSoftInputMode(32);

            new AnalyticsTracker().logEvent(this, "np", AppPreferences.getAppSessionCount(this));

            // A result at or above the rating threshold asks for a review, unless the subscription
            // status is 0 or 1.
            if (resultCode >= new DefaultLanguageProvider().getRatingThreshold(this)) {
                SubscriptionInfo si = SubscriptionManager.getInstance(this).getSubscriptionInfo(AppUtils.getLanguageId(this));
                if (si.getStatus() != 0 && si.getStatus() != 1) {
                    showReviewPrompt();
                }
            }
        } else if (resultCode == 88) {
            // Result 88 from any other request shows a dialog with a title, a message and a
            // button.
            new ErrorDialog().showWithButton(this, getString(R.string.result_dialog_title), getString(R.string.result_dialog_message), getString(R.string.result_dialog_button));
        } else if (resultCode == 888) {
            // Result 888 from any other request opens the store 100 ms later through flag 3.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new AnalyticsEvent(3));
                }
            }, 100);
        } else if (!adManager.handleReturn(this, isUserSignedIn())) {
            openDashboardDelayed();
            showInterstitialIfIdle();
        }

        // The same orientation as onCreate sets. It is applied after every result.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The incoming configuration is replaced by one carrying the app's stored locale, so that
        // locale is what the activity and super receive. The header is re-laid out only on a real
        // change. For example, portrait to landscape updates the stored orientation, rereads the
        // header height and notifies the promo manager.
        Configuration configuration = AppUtils.applyLocale(this, AppUtils.getLocaleCode(this));

        super.onConfigurationChanged(configuration);
        if(orientation != configuration.orientation || configuration.getLayoutDirection() != layoutDirection) {
            orientation = configuration.orientation;
            layoutDirection = configuration.getLayoutDirection();

            ConstraintLayout header = findViewById(R.id.dashHeaderLayoutMain);
            if (header != null) {
                RelativeLayout.LayoutParams headerParam = (RelativeLayout.LayoutParams) header.getLayoutParams();
                headerParam.height = getResources().getDimensionPixelOffset(R.dimen.dash_header_height);
                header.setLayoutParams(headerParam);
                if (AppUtils.isRtl(this)) {
                    header.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }
            }

            if(adManager != null) {
                adManager.onOrientationChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace trace = FirebasePerformance.startTrace("MainActivity");
        clearCaches();
        super.onCreate(savedInstanceState);

        // User-chosen orientation; onActivityResult sets it again after each result.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        setContentView(R.layout.activity_main);

        // Baseline values for the change check in onConfigurationChanged.
        orientation = getResources().getConfiguration().orientation;
        layoutDirection = getResources().getConfiguration().getLayoutDirection();
        initSignInType(2);

        setupBottomNavigation();

        sessionTracker = new AchievementManager();
        sessionTracker.start(this);

        // A recreated activity takes its tab and applyAppearance from the bundle that
        // onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            selectedMenuId = savedInstanceState.getInt(argumentKey);
            applyAppearance = savedInstanceState.getBoolean("applyAppearance", false);
            restoreBottomNavigation(true);
        } else {
            restoreBottomNavigation(false);
        }

        registerDeviceIfNeeded();

        AppPreferences.setShowNoSoundPerSession(this, true);
        AppPreferences.setLevelWarningSession(this);

        SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(this);
        // The premium state here also decides how the ads helper is initialized and preloaded.
        premium = subscriptionManager.isPremium(AppUtils.getLanguageId(this));

        AdsHelper.getInstance(this, premium).init(this);

        refreshLayoutDirection();
        logUserProperties();

        adManager = new PromoManager();
        adManager.init(this, isUserSignedIn());

        initReminders();
        handleNotificationIntent(getIntent());

        runStartupTasks();

        sessionStart = AppUtils.getCurrentTime();
        AppPreferences.resetGeneralSessionCount(this, "vocabulary_end_game_premium");

        // After 1.5 s, onStart has registered this activity with EventBus, and the launch intent's
        // action is turned into a flag. For example, open_review with extras holding action 4
        // posts flag 13 with value 4, which opens Tools with that action. Without any extras the
        // value stays -1; with extras but no action key, getInt gives 0. Unknown actions post
        // nothing.
        new Handler().postDelayed(new Runnable() {


            @Override
            public void run() {
                if(getIntent() != null) {
                    if(getIntent().getAction() != null) {
                        FirebaseCrashlytics.getInstance().setCustomKey("evrevre", getIntent().getAction());
                        String action = getIntent().getAction();
                        switch (action) {
                            case "open_share":
                                EventBus.getDefault().post(new AnalyticsEvent(19));
                                break;

                            case "open_store":
                                EventBus.getDefault().post(new AnalyticsEvent(3));
                                break;

                            case "chose_levels":
                                EventBus.getDefault().post(new AnalyticsEvent(5));
                                break;

                            case "open_review":
                                int reviewAction = -1;
                                if(getIntent().getExtras() != null) {
                                    reviewAction = getIntent().getExtras().getInt("action");
                                }

                                EventBus.getDefault().post(new AnalyticsEvent(13, reviewAction));
                                break;

                            case "open_tools":
                                EventBus.getDefault().post(new AnalyticsEvent(13));
                                break;
                        }
                    }

                }
            }
        }, 1500);

        // After 3 s, unless the activity is finishing: the subscription message, ad preload,
        // session log, limit check and purchase history upload run. New users then get their
        // pending notifications shown, and others have notifications scheduled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    subscriptionManager.showSubscriptionMessage();

                    AdsHelper.getInstance(MainActivity.this, premium).preload(2);

                    new AnalyticsTracker().logSession(MainActivity.this);
                    checkOfferDialog();

                    MainActivity.this.uploadPurchaseHistory(MainActivity.this);

                    if (AppUtils.isNewUser(MainActivity.this)) {
                        MainActivity.this.onDashboardReady();
                    } else {
                        NotificationHelper r = new NotificationHelper();
                        r.schedule(MainActivity.this);
                    }
                }
            }
        }, 3000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showSessionPrompt();
            }
        }, 5555);

        q_2.e().i(premium);

        // Permissions are requested only for signed-in users.
        if (isUserSignedIn())
            requestPermissions();

        AppUtils.checkAppVersion(this);

        DeviceChecker prioCheck = new DeviceChecker();
        prioCheck.check(this);

        // Purchases are queried before the billing client's connect call.
        BillingManager.getInstance(this).queryPurchases(1);
        BillingManager.getInstance(this).connect(this);

        startTrackingIfAllowed();

        // Registered with this activity as lifecycle owner, so the callback is dropped when the
        // activity is destroyed.
        registerBackHandler();

        trace.stop();
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus, which onStart registered, resets the warning toolbar marker,
        // schedules subscription notifications, clears the caches and stops the session tracker.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AppPreferences.setInfoToolbarTimestampWarning(this, false);

        NotificationScheduler ns = new NotificationScheduler();
        ns.scheduleSubscription(this);

        clearCaches();

        if (sessionTracker != null)
            sessionTracker.stop();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleNotificationIntent(intent);
    }

    @Override
    public void onPause() {
        // paused makes startGameActivity, showAdOrGame and showPendingPrompt do nothing until
        // onResume. The in-app notification service runs while the activity is paused and onResume
        // stops it. A failed start is recorded in Crashlytics and not rethrown.
        super.onPause();

        paused = true;

        try {
            startService(new Intent(this, InAppNotificationService.class));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 10 opens the daily challenge fragment only when the first result is granted. An
        // empty result or a denial does nothing.
        new StringBuilder().append(requestCode).append(" ").append(grantResults.length > 0 ? grantResults[0] : -1);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new DailyChallengeFragment().showFragment(getSupportFragmentManager());
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        // Clears paused, records this activity as the current one, stops the notification service
        // and refreshes premium state and ticket updates. A logged-in user with an updated privacy
        // page that is not yet accepted sees it when online. Otherwise, ads are refreshed unless
        // the base class has them disabled.
        paused = false;
        Application app = (Application) getApplication();
        if (app != null) {
            app.setCurrentActivity(this.getClass());
        }

        scheduleBadgeUpdate();
        stopService(new Intent(this, InAppNotificationService.class));

        SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(this);
        premium = subscriptionManager.isPremium(AppUtils.getLanguageId(this));

        checkTicketUpdates();

        HtmlPageDialog.syncVersion(this);
        if ((AppUtils.isLoggedIn(this)) && AppPreferences.isPrivacyUpdated(this) && !AppPreferences.isPrivacyAccepted(this)) {
            int networkType = AppUtils.getNetworkType(this);
            if (networkType != 0) {
                AppPreferences.setPrivacyShown(this);
                HtmlPageDialog htmlDialog = new HtmlPageDialog(this);
                htmlDialog.showPage();
            }
        } else {
            if (!adsDisabled) {
                refreshAds(false);
            }
        }

        refreshMessages();
        refreshHeader();
        checkUpdates();
        refreshReminders();

        AppUtils.setNeedsRefresh(this, false);

        // Both flags are cleared only after the refreshes above, so refreshAds can still show the
        // welcome on the first resume. After this, tapping the current tab no longer rebuilds it.
        freshStart = false;
        applyAppearance = false;

        updateMenuIcon();

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before super so that onCreate finds both values on recreation.
        outState.putInt(argumentKey, selectedMenuId);
        outState.putBoolean("applyAppearance", applyAppearance);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times for one instance while onDestroy unregisters only once. The
        // check avoids a second register, which EventBus rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        AppUtils.updateLastOpen(this);
    }

    @Override
    public void onStop() {
        // Every stop records the run time and schedules the daily completion, review and daily
        // reminder notifications again.
        super.onStop();

        AppPreferences.setLastRunAppTime(this);

        new NotificationScheduler().scheduleCompleteDaily(this);
        new NotificationScheduler().scheduleReview(this);
        new NotificationScheduler().scheduleDailyReminder(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Frees more as memory gets tighter: sounds at the moderate running level, Glide's memory
        // cache at low or critical, the image cache in the background or at moderate, and every
        // cache at complete. Other levels do nothing beyond super.
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                SoundCache.clear();
                break;

            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                com.bumptech.glide.Glide.get(this).clearMemory();
                System.gc();
                break;

            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                e8.ImageCache.clear();
                System.gc();
                break;

            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                clearCaches();
                System.gc();
                break;
        }
    }

    /**
     * Re-reads premium state for the current language and posts flag 26, which has no case in this
     * activity's handler.
     */
    public void refreshPremiumState() {
        SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(this);
        premium = subscriptionManager.isPremium(AppUtils.getLanguageId(this));
        EventBus.getDefault().post(new AnalyticsEvent(26));
    }

    /**
     * Unless paused or finishing: with no stored challenge time (0), the game or promo path
     * follows; otherwise the promo manager shows the challenge.
     */
    public final void showPendingPrompt() {
        if (!isFinishing() && !paused) {
            ChallengeData challengeData = new ChallengeData();

            if (challengeData.getChallengeTime(this) == 0L) {
                showAdOrGame();
            } else {
                if (adManager == null) {
                    adManager = new PromoManager();
                }
                adManager.showChallenge(this);
            }
        }
    }

    /**
     * After 250 ms, and only when not finishing and the promo manager exists and shows nothing:
     * the interstitial, the ad and the pending dialog follow, provided every visible fragment
     * matches by simple class name and no dialog, popup or overlay is up. An exception while
     * scheduling is recorded in Crashlytics.
     */
    public final void showInterstitialIfIdle() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        List<Fragment> allFragments = getSupportFragmentManager().getFragments();
                        boolean checkTop = true;

                        // Only the dashboard screens may sit on top when an interstitial is shown
                        for (Fragment fr : allFragments) {
                            if (fr.isVisible()) {
                                String fragmentClass = fr.getClass().getSimpleName();
                                boolean isVisibleTopFragment = fragmentClass.equals(DashboardFragment.class.getSimpleName())
                                        || fragmentClass.equals(HomeFragment.class.getSimpleName());

                                if (!isVisibleTopFragment) {
                                    checkTop = false;
                                    break;
                                }
                            }
                        }

                        if (adManager != null && !adManager.isShowing()) {
                            if (checkTop && !isDialogVisible() && !isPopupVisible() && !isOverlayVisible()) {
                                if(adManager != null)
                                    adManager.showInterstitial(MainActivity.this);

                                if(adManager != null)
                                    adManager.showAd(MainActivity.this, isUserSignedIn());

                                if(adManager != null)
                                    adManager.showPendingDialog(MainActivity.this);
                            }
                        }
                    }
                }
            }, 250);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Both counters must exceed the limit. With a limit of 10, counts 11 and 12 store the flag,
     * show the dialog and log the event, while 11 and 10 do not. Once the flag is stored, later
     * calls below the limit keep logging the event.
     */
    public final void checkOfferDialog() {
        int i = AppPreferences.getCount(this, 1);
        int k = AppPreferences.getCount(this, 2);
        int val = new DefaultLanguageProvider().getLimitCount(this);
        if (i > val && k > val) {
            AppPreferences.setLimitReached(this, true);

            ErrorDialog infoDialog = new ErrorDialog();
            infoDialog.show(this, getResources().getString(R.string.limit_reached_title), getResources().getString(R.string.limit_reached_message, String.valueOf(i), String.valueOf(k)));

            new AnalyticsTracker().logLimitReached(this);
        } else {
            if (AppPreferences.isLimitReached(this)) {
                new AnalyticsTracker().logLimitReached(this);
            }
        }
    }

    /**
     * Returns at once without a promo manager or while applyAppearance is set. Promo, rating and
     * notification checks run on any tab. Announcements, interstitial, pending dialog and streak
     * run only on Learn or with no tab (-1), the welcome only before the first resume, and
     * dashboard tips only after it on Learn.
     */
    public void refreshAds(boolean skipGlobal) {
        if (adManager == null || applyAppearance)  return;

        adManager.checkPromos(this, skipGlobal);
        adManager.checkRating(this);
        adManager.checkNotifications(this);

        if (selectedMenuId == R.id.dash_menu_learn || selectedMenuId == -1) {
            adManager.checkAnnouncements(this);
            adManager.showInterstitial(this);
            adManager.showPendingDialog(this);
            adManager.checkStreak(this, true);
            if(freshStart)
                adManager.showWelcome(this);
        }

        if (!freshStart && selectedMenuId == R.id.dash_menu_learn)
            adManager.showDashboardTips(this);
    }

    public final void hideOfferIfMissing() {
        if (new PurchaseManager(this).getOffer() == null) {
            hideOfferPanel();
        }
    }

    /**
     * Clears every e8 cache. onCreate, onDestroy and the complete memory-trim level call this.
     */
    public void clearCaches() {
        e8.WordCache.clear();
        e8.PhraseCache.clear();
        e8.AlphabetCache.clear();
        e8.GrammarCache.clear();
        e8.LessonCache.clear();
        e8.GameCache.clear();
        e8.ImageCache.clear();
    }

    /** The challenge results were accepted: the day's challenge grid, to share. */
    public void handleRatingAccepted() {
        new DailyChallengeFragment().showFragment(getSupportFragmentManager());
    }

    /** The daily reward was collected: the You tab opens on the user's progress (flag 36). */
    public void showRewardScreen(boolean animate) {
        EventBus.getDefault().post(new AnalyticsEvent(36));
    }

    /**
     * This overload only shows the bar, unlike the boolean version, which also selects a tab.
     */
    public void restoreBottomNavigation() {
        showBottomNavigation();
    }

    /**
     * Returns true when it closed something, which tells the back handler to stop there. The
     * course list closes first and refreshes the courses screen beneath it. Otherwise, the courses
     * screen closes and the bar and current tab are restored.
     */
    public boolean closeTopFragment() {
        Fragment coursesList = getSupportFragmentManager().findFragmentByTag("courses_all_list_fragment");
        CoursesMainFragment fragmentCoursesList = (CoursesMainFragment) getSupportFragmentManager().findFragmentByTag("courses_main_fragment");

        if (coursesList != null) {
            AppUtils.removeFragment(this, coursesList);

            if (fragmentCoursesList != null)
                fragmentCoursesList.refreshCourses();
            return true;
        } else {
            if (fragmentCoursesList != null) {
                AppUtils.removeFragment(this, fragmentCoursesList);

                showBottomNavigation();
                refreshNavigationState();
                return true;
            }
        }

        return false;
    }
}

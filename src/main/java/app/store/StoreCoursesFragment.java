/*
 * Shows the store screen for courses: two tabs (the current course language and all courses), a
 * list of purchasable rows built from subscription, lifetime and points-based offers, banners for
 * recent points subscriptions in other languages, and a bottom offer bar that buys the selected
 * row. onViewCreated sets up the managers, which are held through weak references, and picks the
 * starting tab. After a 300 ms delay it calls initializeAdapter and populateBanners.
 * initializeAdapter asks buildOneItems or buildAllItems for rows, and those builders also set
 * selectedItem, which updateHeaderBar then reads to label and arm the offer bar. Refresh callbacks
 * from the subscription manager and the billing listeners call initializeAdapter again, so the
 * list is rebuilt rather than patched whenever purchase state changes.
 */
package app.store;

import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.norvotix.activities.MainActivity;
import com.norvotix.activities.SignInActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.SubscriptionProduct;
import com.norvotix.widgets.textview.TextViewCustom;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import org.greenrobot.eventbus.EventBus;

import app.adapter.CourseAdapter;
import app.billing.GameStats;
import app.billing.SubscriptionManager;
import app.core.ClickBinder;
import app.core.DefaultLanguageProvider;
import app.core.DeviceChecker;
import database.DatabaseHelper;
import app.dialog.ConfirmDialog;
import app.dialog.ErrorDialog;
import app.dialog.LoadingDialog;
import app.dialog.LoadingDialog2;
import app.dialog.UpdateDialogController;
import p9.PurchaseInfo;
import app.model.StoreBanner;
import app.model.StoreOffer;
import app.model.StoreRow;
import app.purchase.PurchaseManager;
import app.res.AttrIds;
import app.res.ColorIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.ViewIds;

import db.AnalyticsEvent;
import db.OfferItem;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class StoreCoursesFragment extends Fragment {
    /**
     * Course language id, read in onViewCreated. buildOneItems, the promo lookups and the points
     * subscribe logging all compare against it.
     */
    public int languageId;
    public View rootView;
    public LoadingDialog loadingDialog;
    public LoadingDialog2 progressHelper;

    /**
     * A value of 1 selects the current-language tab and 2 the all-courses tab. initializeAdapter
     * picks buildOneItems or buildAllItems from it, and updateTabs forces it back to 1 when only a
     * single course exists.
     */
    public int tabIndex = 1;

    public int openFrom;
    /**
     * Read from the arguments in onViewCreated, defaulting to 1. The value 3 makes the screen open
     * on the all-courses tab.
     */
    public int action;

    /**
     * Dialog controller shown with kind 1 after a pending purchase completes and with kind 2 after
     * a successful points subscribe. It is dismissed on any configuration change.
     */
    public UpdateDialogController subscriptionHelper;

    /**
     * Held weakly and dropped in onDestroyView. Most methods call storeRef.get() without a null
     * check, so they are meant to run only between onViewCreated and onDestroyView.
     */
    public WeakReference<SubscriptionManager> storeRef;
    /**
     * Created lazily by initializeAdapter. Setting it to null makes the next initializeAdapter
     * build a fresh adapter and register its listener again, instead of only swapping items.
     */
    public CourseAdapter adapter;

    public WeakReference<BillingManager> billingRef;

    /**
     * Row the offer bar will buy. It is reset to null at the start of every list build and then
     * set either by the builders or by a tap on a row; while it is null, updateHeaderBar hides the
     * bar.
     */
    public StoreRow selectedItem = null;
    /**
     * False while a changeSubscription request is in flight. The message listener sets it back to
     * true, so a second tap in the meantime is ignored.
     */
    public boolean ready = true;

    /**
     * Random value from 0 to 2, chosen once per fragment instance and passed to
     * AppUtils.getOfferText, so the offer bar wording stays the same while the fragment lives.
     */
    public int styleVariant = new Random().nextInt(3);
    /**
     * Overwritten from DefaultLanguageProvider in onViewCreated. The builders only test it against
     * 1; that value makes them append the monthly plan instead of the alternate plan.
     */
    public int userPlan = 3;

    /**
     * Points needed for a points-based subscription. It is replaced by AppUtils.getPointsLimit in
     * onViewCreated and shown in banners, default offers and the not-enough-points message.
     */
    public int pointsThreshold = 20000;

    public StoreCoursesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without attaching, because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(ViewIds.fragmentStoreCourses, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops every view-bound object so that a destroyed view, its dialogs and its adapter are
        // not kept alive by the fragment instance across a view recreation.
        rootView = null;
        loadingDialog = null;
        subscriptionHelper = null;
        progressHelper = null;

        // clear() drops only this fragment's reference; onViewCreated fetches the managers again
        // through getInstance on the next view.
        if (billingRef != null && billingRef.get() != null) {
            billingRef.clear();
            billingRef = null;
        }

        if (storeRef != null && storeRef.get() != null) {
            storeRef.clear();
            storeRef = null;
        }

        adapter = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The update dialog is closed on rotation and on other configuration changes, and it is
        // not reopened here.
        if (subscriptionHelper != null) {
            subscriptionHelper.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The performance trace covers the whole view setup. It is stopped at the end of the
        // method even when no activity is attached and nothing was set up.
        Trace fetchConfig = FirebasePerformance.startTrace("storeTabCourses");
        super.onViewCreated(view, savedInstanceState);

        // All setup is skipped when there is no activity, which leaves rootView null so the
        // guarded methods later return early.
        if (getActivity() != null) {
            pointsThreshold = AppUtils.getPointsLimit(getContext());

            rootView = view;
            // storeRef must be set before listenStoreChanges, updateTabs and the builders run,
            // since each of them calls storeRef.get().
            storeRef = new WeakReference<>(SubscriptionManager.getInstance(getContext()));

            languageId = AppUtils.getCourseLanguageId(getContext(), true);
            billingRef = new WeakReference<>(BillingManager.getInstance(getActivity()));

            subscriptionHelper = new UpdateDialogController(getContext());
            // Asks the subscription manager to refresh its status for the UI language. The outcome
            // reaches this fragment through the refresh callback registered in listenStoreChanges.
            storeRef.get().refreshStatus(AppUtils.getCurrentLanguageId(getContext()));

            userPlan = new DefaultLanguageProvider().getPlanVariant(getContext());

            // The defaults of 2 for openFrom and 1 for action apply per key when arguments exist
            // but lack that key. Without any arguments both fields stay 0.
            if (getArguments() != null) {
                openFrom = getArguments().getInt("openFrom", 2);
                action = getArguments().getInt("action", 1);
            }

            // Premium means a purchased lifetime offer or a purchased plan on the product returned
            // by findActiveProduct(false), the same lookup buildAllItems uses for the all-courses
            // plan.
            boolean hasPremium = storeRef.get().getLifetimeStatus().isPurchased() || storeRef.get().findActiveProduct(false).getProduct().getCurrentPlan().isPurchased();
            // Worked example: action 1, no premium and no offer from PurchaseManager give tab 1.
            // Any one of action 3, premium or an offer gives tab 2.
            tabIndex = action == 3 || hasPremium || new PurchaseManager(getContext()).hasAnyOffer() ? 2 : 1;

            // The bar is hidden without animation, because selectedItem is still unset before the
            // first list build.
            updateHeaderBar(false);

            // The refresh callback is registered before the first list build, so a status refresh
            // requested above can trigger a rebuild.
            listenStoreChanges();

            updateTabs();
            // The header is filled from the tab counts the subscription manager reports, before
            // any rows exist.
            AppUtils.updateStoreHeader(getContext(), view.findViewById(ResourceIds.storeHeader), storeRef.get().getCurrentTab(getContext()));

            // The no-argument Handler is bound to the main looper that runs onViewCreated. The
            // first list build and banner fill are deferred by 300 ms, and both return early if
            // rootView was cleared in the meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initializeAdapter();
                    populateBanners();
                }
            }, 300);

            TextView terms = view.findViewById(ResourceIds.termsText);
            TextView pp = view.findViewById(ResourceIds.privacyText);

            if (terms != null) {
                new ClickBinder(terms, true).bind(new ClickBinder.ClickListener() {
                    @Override
                    public boolean onClick(View view) {
                        // The link opens in any app that handles ACTION_VIEW. When no such app
                        // exists, ActivityNotFoundException is caught and the tap does nothing.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.store-app.example/terms")));
                        } catch (ActivityNotFoundException ignored) {

                        }
                        return false;
                    }
                });
            }

            if (pp != null) {
                new ClickBinder(pp, true).bind(new ClickBinder.ClickListener() {
                    @Override
                    public boolean onClick(View view) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.store-app.example/privacy")));
                        } catch (ActivityNotFoundException ignored) {

                        }
                        return false;
                    }
                });
            }

        }
        fetchConfig.stop();
    }

    /**
     * Rebuilds the course list for the current tab on the UI thread. When the builder returns no
     * rows, it instead reloads purchases and subscription status and waits to be called again from
     * the completion listener set in queryAllPurchases. It also refreshes the tabs, the offer bar
     * and the pending-purchase overlay. It is called from the first delayed run, from tab clicks,
     * from the refresh callback and from purchase listeners.
     */
    private void initializeAdapter() {
        if (rootView == null) {
            return;
        }

        // Ensure UI-related operations are executed on the main thread
        if (!(getContext() instanceof MainActivity)) {
            // Any other host makes this a no-op, because runOnUiThread is reached only through a
            // MainActivity cast.
            return;
        }

        ((MainActivity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ensure rootView is not null and context is not null
                if (rootView == null || getContext() == null) {
                    return;
                }

                // Cleared before building because the builders choose a new selection. A selection
                // left over from the other tab would otherwise reach the offer bar.
                selectedItem = null;
                // Tabs are restyled first because updateTabs may reset tabIndex to 1 for a
                // single-course install, and the builder choice on the next lines reads the
                // result.
                updateTabs();
                // Closes the subscribe progress dialog that a points subscribe request may have
                // left open.
                hideProgressHelper();

                ArrayList<StoreRow> dataBundle = (tabIndex == 1 ? buildOneItems() : buildAllItems());

                RecyclerView rvCourses = rootView.findViewById(ResourceIds.coursesList);

                // Handle case where `dataBundle` is empty
                if (dataBundle.isEmpty()) {
                    // Reload purchases and subscription status while showing the loading dialog
                    queryAllPurchases();
                    showLoadingDialog();
                    // The empty case repeats: onQueryAllEnd in queryAllPurchases calls
                    // initializeAdapter again, which comes back to this branch until a builder
                    // yields rows.
                    storeRef.get().fetchSubscriptionStatus();
                } else {
                    // If there are items in `dataBundle`, update adapter or set it up
                    if (adapter == null) {
                        // Create new adapter if it doesn't exist
                        adapter = new CourseAdapter(getContext(), dataBundle);
                        rvCourses.setLayoutManager(new LinearLayoutManager(getContext()));
                        rvCourses.setAdapter(adapter);

                        // The listener is attached only when the adapter is first created. Later
                        // calls reuse it through updateItems, which is why tab clicks set the
                        // adapter to null.
                        adapter.setListener(new CourseAdapter.CourseAdapterListener() {
                            @Override
                            public void onDocumentClick(String document) {
                                // A document opens only when the host is a SignInActivity and the
                                // id is non-null. openDocumentFragment then also casts the host to
                                // MainActivity.
                                if (getActivity() instanceof SignInActivity && document != null) {
                                    openDocumentFragment(document);
                                }
                            }

                            @Override
                            public void onItemSelected(StoreRow item, int position) {
                                // The adapter may have been dropped by onDestroyView or by a tab
                                // click before the callback fires; in that case the tap is
                                // ignored.
                                if (adapter != null) {
                                    if (item.getPlanOffer() != null) {
                                        item.getPlanOffer().getProductId();
                                    } else if (item.getOffer() != null) {
                                        item.getOffer().getTitle();
                                    } else {
                                        item.getLifetimeOffer().getProduct().getOneTimeOffer().getProductId();
                                    }

                                    // Marks the row in the list and makes it the target of the
                                    // offer bar, whose text is then refreshed with animation.
                                    adapter.setSelected(position);
                                    selectedItem = item;

                                    updateHeaderBar(true);
                                }
                            }

                            @Override
                            public void onOfferAction(StoreOffer offer) {
                                // State 6 asks for confirmation before unsubscribing, state 7
                                // resubscribes at once, and any other state does nothing.
                                if (offer.getState() == 6) {
                                    ConfirmDialog dialog = new ConfirmDialog(getContext());
                                    dialog.show(getResources().getString(StringIds.unsubscribeTitle),
                                            getResources().getString(StringIds.unsubscribeMessage, offer.getTitle()),
                                            getResources().getString(StringIds.unsubscribeCancel),
                                            getResources().getString(StringIds.unsubscribeConfirm), false);
                                    dialog.setCallback(new ConfirmDialog.Callback() {
                                        @Override
                                        public boolean onFirstButton() {
                                            // The first button, labelled as cancel, sends no
                                            // request.
                                            return false;
                                        }

                                        @Override
                                        public boolean onSecondButton() {
                                            // The offer's language id is passed as
                                            // changeSubscription's offerId argument.
                                            changeSubscription(offer.getLanguageId(), "unsubscribe");
                                            return false;
                                        }
                                    });
                                } else if (offer.getState() == 7) {
                                    changeSubscription(offer.getLanguageId(), "resubscribe");
                                }
                            }
                        });
                    } else {
                        // If adapter exists, just update the data
                        adapter.updateItems(dataBundle);
                    }
                }

                // Runs after both branches, so the bar shows the selectedItem the builder just
                // chose, or hides when the list came back empty.
                updateHeaderBar(true);

                // The overlay covers the course list while AppPreferences reports a purchase as
                // pending, and it is removed once that flag is cleared.
                ConstraintLayout loadScreen = rootView.findViewById(ResourceIds.loadingContainer);
                if (loadScreen != null) {
                    View v = loadScreen.findViewById(ResourceIds.loadingView);

                    if (AppPreferences.isPurchasePending(getContext())) {
                        // Add the loading view only once
                        if (v == null) {
                            // Inflated without a parent, so the constraint parameters below decide
                            // its size.
                            v = LayoutInflater.from(getContext()).inflate(ViewIds.loadingData, null, false);
                            // MATCH_CONSTRAINT combined with all four edges tied to the course
                            // list makes the overlay take exactly the list's bounds.
                            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
                            lp.startToStart = ResourceIds.coursesList;
                            lp.topToTop = ResourceIds.coursesList;
                            lp.endToEnd = ResourceIds.coursesList;
                            lp.bottomToBottom = ResourceIds.coursesList;

                            LottieAnimationView lottieAnimationView = v.findViewById(ResourceIds.loadingAnimation);
                            if (lottieAnimationView != null) {
                                // The animation asset follows the dark theme flag.
                                lottieAnimationView.setAnimation(AppUtils.isDarkTheme(getContext()) ? "loading_data_general_dark.json" : "loading_data_general.json");
                            }

                            loadScreen.addView(v, lp);
                        }
                    } else {
                        if (v != null) {
                            loadScreen.removeView(v);
                        }
                    }
                }
            }
        });
    }

    /**
     * Public entry point that lets the host refresh the offer bar with animation.
     */
    public void refreshHeader() {
        updateHeaderBar(true);
    }

    /**
     * Shown when AppUtils.getAvailableSlots returns 0, which the subscription and purchase paths
     * in this class treat as having no connection.
     */
    public final void showNetworkError() {
        if (getContext() != null) {
            new ErrorDialog().show(getContext(), getResources().getString(StringIds.noConnectionTitle), getResources().getString(StringIds.noConnectionMessage));
        }
    }

    /**
     * Opens a document in a new fragment over fragmentContainer and hides the bottom navigation
     * until the document fragment reports that it has closed. A host that is not signed in gets
     * the restore dialog instead, and an empty id gets an error dialog. The host is cast to both
     * SignInActivity and MainActivity.
     */
    public final void openDocumentFragment(String document) {
        if (getActivity() != null && ((SignInActivity)getActivity()).isSignedIn()) {
            if (document != null && !document.isEmpty()) {
                DocumentFragment fragment = new DocumentFragment();
                fragment.setDocument(false, document);
                fragment.setListener(new DocumentFragment.DocumentFragmentListener() {
                    @Override
                    public void onClosed() {
                        if (getActivity() != null) {
                            ((MainActivity)getActivity()).showBottomNavigation();
                        }
                    }
                });

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(AttrIds.enterAnimation, AttrIds.exitAnimation);
                // Uses add rather than replace, so this store fragment stays underneath the
                // document fragment.
                transaction.add(ResourceIds.fragmentContainer, fragment, null).commit();

                ((MainActivity)getActivity()).hideBottomNavigation();
            } else {
                new ErrorDialog().show(getContext(), getResources().getString(StringIds.errorTitle), "Something wrong with the document...");
            }
        } else {
            showRestoreDialog();
        }

    }

    /**
     * Sets the tab labels, colors, flag, badge, click handlers and the relative widths of the tab
     * strip from tabIndex and the tab counts. The counts array from getCurrentTab is read at
     * indexes 0, 1 and 2: index 0 toggles the badge, and index 1 equal to 0 together with a
     * non-zero index 2 collapses the first tab.
     */
    public final void updateTabs() {
        if (getContext() == null || rootView == null) {
            return;
        }

        int[] courseCountWithStatus = storeRef.get().getCurrentTab(getContext());
        // Worked example: counts {0, 0, 3} give oneTabInactive true, while {1, 2, 3} give false.
        boolean oneTabInactive = courseCountWithStatus[1] == 0 && courseCountWithStatus[2] != 0;

        View livePoint = rootView.findViewById(ResourceIds.tabBadge);
        if (livePoint != null) {
            // The badge is visible whenever index 0 is non-zero.
            livePoint.setVisibility(courseCountWithStatus[0] == 0 ? View.GONE : View.VISIBLE);
        }

        LinearLayout three = rootView.findViewById(ResourceIds.tabsContainer);
        LinearLayout two = rootView.findViewById(ResourceIds.tabSlider);

        TextViewCustom tabOne = rootView.findViewById(ResourceIds.title);
        TextViewCustom tabTwo = rootView.findViewById(ResourceIds.tabAllTitle);

        View leftEmpty = rootView.findViewById(ResourceIds.tabOne);
        View rightEmpty = rootView.findViewById(ResourceIds.tabAll);
        ImageView flagImage = rootView.findViewById(ResourceIds.flagImage);

        // Tab one shows the name of the UI language, and tab two shows the stored course count
        // inserted into the all-courses string.
        tabOne.setText(AppUtils.getLanguageName(getContext(), AppUtils.getCurrentLanguageId(getContext())));
        tabTwo.setText(getResources().getString(StringIds.allCoursesTab, String.valueOf(AppPreferences.getCount(getContext(), "courses"))));

        tabOne.setTextColor(ContextCompat.getColor(getContext(), tabIndex == 1 ? ColorIds.activeText : ColorIds.inactiveText));
        tabTwo.setTextColor(ContextCompat.getColor(getContext(), tabIndex == 2 ? ColorIds.activeText : ColorIds.inactiveText));

        tabOne.setTypeface(tabIndex == 1 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        tabTwo.setTypeface(tabIndex == 2 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        flagImage.setImageResource(AppUtils.getImageResourceId(getContext(), "flag_" + AppUtils.getCurrentLanguageId(getContext())));
        // INVISIBLE rather than GONE keeps the flag's space, so the tab text does not shift when
        // switching tabs.
        flagImage.setVisibility(tabIndex == 1 ? View.VISIBLE : View.INVISIBLE);


        // Handlers are bound again on every updateTabs call. Each tap animates the slider,
        // switches tabIndex and sets the adapter to null, so initializeAdapter creates a new
        // adapter and listener for the other builder.
        new ClickBinder(leftEmpty, true).bind(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                animateTabSelection(0.0f);
                tabIndex = 1;
                adapter = null;
                initializeAdapter();

                return false;
            }
        });

        new ClickBinder(rightEmpty, true).bind(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                animateTabSelection(1.0f);
                tabIndex = 2;
                adapter = null;
                initializeAdapter();
                return false;
            }
        });


        // Weights decide how the tab strip splits its width. The slider weight is also animated
        // between 0 and 1 by animateTabSelection.
        if (two != null && three != null && leftEmpty != null && rightEmpty != null) {
            LinearLayout.LayoutParams twoParams = (LinearLayout.LayoutParams) two.getLayoutParams();
            LinearLayout.LayoutParams threeParams = (LinearLayout.LayoutParams) three.getLayoutParams();

            LinearLayout.LayoutParams oneParams = (LinearLayout.LayoutParams) leftEmpty.getLayoutParams();
            LinearLayout.LayoutParams watchParams = (LinearLayout.LayoutParams) rightEmpty.getLayoutParams();

            // Collapsed first tab: tab one and the slider get weight 0 and the container gets 2.
            if (oneTabInactive) {
                twoParams.weight = 0.0f;
                threeParams.weight = 2.0f;
                oneParams.weight = 0.0f;
            } else if (AppUtils.isSingleCourse(getContext())) {
                twoParams.weight = 0.0f;
                threeParams.weight = 2.0f;
                oneParams.weight = 1.0f;
                watchParams.weight = 0.0f;
                tabIndex = 1;
            } else if (tabIndex == 1) {
                twoParams.weight = 0.0f;
                threeParams.weight = 1.0f;
                oneParams.weight = 1.0f;
            } else {
                twoParams.weight = 1.0f;
                threeParams.weight = 1.0f;
                oneParams.weight = 1.0f;
            }

            // The parameters are set back so that the layout is measured again with the new
            // weights.
            two.setLayoutParams(twoParams);
            three.setLayoutParams(threeParams);

            leftEmpty.setLayoutParams(oneParams);
            rightEmpty.setLayoutParams(watchParams);
        }
    }

    /**
     * Shown when AppUtils.isSubscribeAllowed refuses a points subscription. The confirm button
     * asks MainActivity to close the course fragments.
     */
    public final void showSubscribeDialog() {
        if (getContext() != null) {
            ConfirmDialog dialog = new ConfirmDialog(getContext());
            dialog.show(getResources().getString(StringIds.subscribeLockedTitle),
                    getResources().getString(StringIds.subscribeLockedMessage),
                    getResources().getString(StringIds.subscribeLockedCancel),
                    getResources().getString(StringIds.subscribeLockedConfirm), false);
            dialog.setCallback(new ConfirmDialog.Callback() {
                @Override
                public boolean onFirstButton() {
                    return false;
                }

                @Override
                public boolean onSecondButton() {
                    if (getActivity() != null) {
                        ((MainActivity)getActivity()).closeCoursesFragments(true);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Shown by openDocumentFragment when the host is not signed in. Confirming also asks
     * MainActivity to close the course fragments.
     */
    public final void showRestoreDialog() {
        if (getContext() != null) {
            ConfirmDialog dialog = new ConfirmDialog(getContext());
            dialog.show(getResources().getString(StringIds.restoreTitle),
                    getResources().getString(StringIds.restoreMessage),
                    getResources().getString(StringIds.restoreCancel),
                    getResources().getString(StringIds.restoreConfirm), false);
            dialog.setCallback(new ConfirmDialog.Callback() {
                @Override
                public boolean onFirstButton() {
                    return false;
                }

                @Override
                public boolean onSecondButton() {
                    if (getActivity() != null) {
                        ((MainActivity)getActivity()).closeCoursesFragments(true);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * One LoadingDialog2 instance is reused across calls and shown on the UI thread.
     */
    public final void showSubscribeProgress() {
        // Casts the context to MainActivity and posts the dialog work to its UI thread, so the
        // dialog is shown on the main thread whichever thread calls this.
        if (getContext() != null) {
            ((MainActivity)getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressHelper == null) {
                        progressHelper = new LoadingDialog2();
                    }

                    progressHelper.show(getContext());
                }
            });

        }
    }

    /**
     * Sends a points subscription action for a language, then waits for the manager's message
     * callback. The ready flag blocks overlapping requests until that callback runs. "resubscribe"
     * is sent as "subscribe" but remembered as "resubscribe", so it gets neither the subscribe log
     * nor the success dialog. Worked example: a banner tap on a state-7 offer for language 5 calls
     * changeSubscription(5, "resubscribe"), which sends ("subscribe", 5).
     */
    public final void changeSubscription(int offerId, String action) {
        if (getContext() == null || !ready) {
            return;
        }


        // Zero available slots is treated as offline: no request is sent and ready stays true.
        if (AppUtils.getAvailableSlots(getContext()) != 0) {
            ready = false;

            // A subscribe gets the progress dialog, which hideProgressHelper closes. Every other
            // action gets the loading dialog, which dismissLoadingDialog closes.
            if (action.equalsIgnoreCase("subscribe")) {
                showSubscribeProgress();
            } else {
                showLoadingDialog();
            }

            String pendingService = action;

            SubscriptionManager.MessageListener listener = new SubscriptionManager.MessageListener() {
                @Override
                public void onMessage(String errorCause) {
                    // ready is restored first, on both success and error, so a failed request can
                    // be tried again.
                    ready = true;
                    // A null errorCause means the action succeeded.
                    if (errorCause == null) {
                        if (getActivity() != null && getActivity() instanceof SignInActivity) {
                            // Both log calls pass the fragment's languageId, not the offerId that
                            // was sent.
                            if (pendingService.equalsIgnoreCase("subscribe")) {
                                ((SignInActivity)getActivity()).logFlowerSubscribe(languageId);
                            } else if (pendingService.equalsIgnoreCase("unsubscribe")) {
                                ((SignInActivity)getActivity()).logFlowerUnsubscribe(languageId);
                            }
                        }

                        if (pendingService.equalsIgnoreCase("subscribe") && subscriptionHelper != null
                                && !subscriptionHelper.isDialogShowing()) {
                            subscriptionHelper.show(2);
                        }
                    } else {
                        // Error handling runs only while the context and adapter still exist. Once
                        // onDestroyView has cleared the adapter, the error is not shown.
                        if (getContext() != null && adapter != null) {
                            hideProgressHelper();
                            dismissLoadingDialog();

                            // The error dialog is posted to the UI thread, and only when the
                            // context is a SignInActivity.
                            if (getContext() instanceof SignInActivity) {
                                ((SignInActivity)getContext()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new ErrorDialog().show(getContext(), getResources().getString(StringIds.subscriptionErrorTitle), errorCause);
                                    }
                                });
                            }

                            if (storeRef != null) {
                                // The listener is unregistered after an error. After a success it
                                // stays set until the next request registers a new one.
                                storeRef.get().setMessageCallback(null);
                            }
                        }
                    }

                }
            };

            // The listener is registered before the request is sent, so the reply finds it in
            // place.
            storeRef.get().setMessageCallback(listener);
            storeRef.get().sendFlowerAction(action.equalsIgnoreCase("resubscribe") ? "subscribe" : action, offerId);
        } else {
            showNetworkError();
        }
    }

    /**
     * Animates the tab slider's weight to toValue (0 for the current-language tab, 1 for all
     * courses) and restyles both titles. This happens only when the user has neither a purchased
     * lifetime offer nor a purchased all-courses plan. Worked example: toValue 1 animates the
     * weight from 0 to 1 over 450 ms, and toValue 0 animates it from 1 to 0.
     */
    public final void animateTabSelection(float toValue) {
        if (rootView == null || getContext() == null) {
            return;
        }

        if (!storeRef.get().getLifetimeStatus().isPurchased() && !storeRef.get().findActiveProduct(false).getProduct().getCurrentPlan().isPurchased()) {

            TextViewCustom tabOne = rootView.findViewById(ResourceIds.title);
            TextViewCustom tabTwo = rootView.findViewById(ResourceIds.tabAllTitle);

            LinearLayout slider = rootView.findViewById(ResourceIds.tabSlider);

            tabOne.setTextColor(ContextCompat.getColor(getContext(), toValue == 0.0f ? ColorIds.activeText : ColorIds.inactiveText));
            tabTwo.setTextColor(ContextCompat.getColor(getContext(), toValue == 1.0f ? ColorIds.activeText : ColorIds.inactiveText));

            tabOne.setTypeface(toValue == 0.0f ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            tabTwo.setTypeface(toValue == 1.0f ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

            if (slider != null) {
                ValueAnimator slideAnimator = ValueAnimator.ofFloat(toValue != 1.0f ? 1.0f : 0.0f, toValue);
                slideAnimator.setDuration(450);
                slideAnimator.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());

                slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        // The same LayoutParams object is changed and set back on every frame, so
                        // the LinearLayout is measured again with the new weight.
                        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) slider.getLayoutParams();

                        layoutParams1.weight = value;

                        slider.setLayoutParams(layoutParams1);
                    }
                });

                slideAnimator.start();
            }
        }
    }



    /**
     * Registers a query listener on the billing manager and starts a full purchase query. Both
     * outcomes dismiss the loading dialog, but only a completed query rebuilds the list; after an
     * error the current rows stay as they are.
     */
    public final void queryAllPurchases() {
        if (getContext() == null || billingRef == null) {
            return;
        }

        billingRef.get().setQueryListener(new BillingManager.QueryListener() {
            @Override
            public void onQueryError() {
                dismissLoadingDialog();
            }

            @Override
            public void onQueryAllEnd() {
                dismissLoadingDialog();
                initializeAdapter();
            }
        });

        billingRef.get().queryAllPurchases();
    }

    /**
     * Builds banners for points subscriptions (type 4) in other languages whose time falls within
     * one day before now; entries with language 0 are skipped. The window is 1000 * 60 * 60 * 24 =
     * 86,400,000 ms, which fits in an int. Each match becomes a StoreOffer through
     * buildStatusItem, and the banner takes that offer's type.
     */
    public final ArrayList<StoreBanner> getRecentBanners(ArrayList<PurchaseInfo> purchases, long now) {
        ArrayList<StoreBanner> histories = new ArrayList<>();

        for (PurchaseInfo info : purchases) {
            if (info.getLanguageId() != languageId && info.getLanguageId() != 0 && info.getType() == 4 && info.getTime() > (now - (1000 * 60 * 60 * 24))) {
                StoreOffer offer = buildStatusItem(info, now);
                histories.add(new StoreBanner(offer.getType(), offer));
            }
        }

        return histories;
    }

    /**
     * Returns the status offer for the last type-4 purchase in the current language within one day
     * of now. When none matches, it returns a default type-4 offer with status 2, state 5 and the
     * points threshold, so the result is never null.
     */
    public final StoreOffer getLatestPromo(ArrayList<PurchaseInfo> purchases, long now) {
        StoreOffer offer = null;

        for (PurchaseInfo info : purchases) {
            if (info.getLanguageId() == languageId && info.getType() == 4 && info.getTime() > (now - (1000 * 60 * 60 * 24))) {
                offer = buildStatusItem(info, now);
            }
        }

        if (offer == null) {
            offer = new StoreOffer(4, 2, 5, languageId,
                    queryLanguageTitle(getContext(), languageId, AppUtils.getNativeLanguageId(getContext())),
                    getResources().getString(StringIds.offerDescription),
                    null, pointsThreshold);
        }

        return offer;
    }

    /**
     * Looks for a purchase of type 5, 6, 2 or 3 that has status 0 or a time after
     * AppUtils.getRecentThresholdMillis(), and whose language is 0 or the current one. Later
     * matches overwrite earlier ones, so the last qualifying entry in list order wins, and the
     * result is null when none qualifies. The title is always looked up for the current
     * languageId, even when the purchase's language is 0.
     */
    public final StoreOffer getActiveItem(ArrayList<PurchaseInfo> purchases) {
        StoreOffer offer = null;

        for (PurchaseInfo info : purchases) {
            if (info.getType() == 5 || info.getType() == 6 || info.getType() == 2 || info.getType() == 3) {
                if (info.getStatus() == 0 || info.getTime() > AppUtils.getRecentThresholdMillis()) {
                    if (info.getLanguageId() == 0 || info.getLanguageId() == languageId) {
                        offer = new StoreOffer(info.getType(),
                                info.getStatus(),
                                info.getState(),
                                info.getLanguageId(),
                                queryLanguageTitle(getContext(), languageId, AppUtils.getNativeLanguageId(getContext())),
                                AppUtils.formatDate(info.getTime(), "dd.MM.yyyy"),
                                info.getDateText(),
                                info.getPoints());
                    }
                }
            }
        }

        return offer;
    }

    /**
     * Status 2, 4 or 7 delegates to AppUtils.getDiscountValue, comparing against the six-month
     * plan for a 6-month offer or against the yearly plan otherwise. Any other status compares the
     * offer's per-month price with the monthly plan and rounds the result to a step of 5. Worked
     * example: an offer of 29,990,000 micros for 12 months against a monthly plan of 4,990,000
     * micros gives 29.99 / 12 / 4.99 * 100 ≈ 50.08; divided by 5 and rounded that is 10, times 5
     * is 50, so the method returns 50.
     */
    public final int calcDiscountPercent(SubscriptionProduct.PlanOffer offer, SubscriptionProduct product, int status) {
        int percent = 0;

        if (status == 2 || status == 4 || status == 7) {
            percent = AppUtils.getDiscountValue(getContext(), offer.getMonths() == 6 ? product.getSixMonthPlan() : product.getYearlyPlan(), offer);
        } else {
            float value1 = offer.getPriceMicros() / 1000000f;
            float value2 = product.getMonthlyPlan().getPriceMicros() / 1000000f;
            percent = 100 - (5 * Math.round((value1 / offer.getMonths() / value2 * 100) / 5));
        }

        return percent;
    }

    /**
     * Turns a purchase into a status offer in one of three cases. State 1 keeps the purchase's
     * type, status and language and gets state 6, which the banners and the adapter treat as
     * unsubscribable. Otherwise, a purchase newer than one day before actual keeps its type and
     * status, gets state 7 for type 4 or state 6 for other types, and takes the current languageId
     * unless its type is 4 or 5. Anything older becomes a fresh type-4 offer with status 2, state
     * 5 and no date.
     */
    public final StoreOffer buildStatusItem(PurchaseInfo info, long actual) {
        String statusDate;
        int offerType;
        int offerStatus;
        int offerState;
        int productId;

        if (info.getState() == 1) {
            offerType = info.getType();
            offerStatus = info.getStatus();
            productId = info.getLanguageId();
            statusDate = AppUtils.formatDate(info.getTime(), "dd.MM.yyyy");
            offerState = 6;
        } else if (info.getTime() > (actual - (1000 * 60 * 60 * 24))) {
            offerType = info.getType();
            offerStatus = info.getStatus();
            offerState = info.getType() == 4 ? 7 : 6;
            statusDate = AppUtils.formatDate(info.getTime(), "dd.MM.yyyy");

            if (info.getType() != 4 && info.getType() != 5) {
                productId = languageId;
            } else {
                productId = info.getLanguageId();
            }
        } else {
            productId = info.getLanguageId();
            offerStatus = 2;
            offerState = 5;
            statusDate = null;
            offerType = 4;
        }

        return new StoreOffer(offerType,
                offerStatus,
                offerState,
                productId,
                info.getType() == 4 ? info.getTitle() : queryLanguageTitle(getContext(), productId, AppUtils.getNativeLanguageId(getContext())),
                getResources().getString(StringIds.offerDescription),
                statusDate, pointsThreshold);
    }

    /**
     * Picks the status row used when no subscription covers the current language. It takes the
     * last active web purchase from getActiveItem, then the promo from getLatestPromo, then a
     * default type-4 offer. getLatestPromo receives AppUtils.getRecentThresholdMillis() as the
     * reference time for its one-day window.
     */
    public final StoreOffer getDefaultItem() {
        StoreOffer defaultOffer = null;

        ArrayList<PurchaseInfo> purchases = storeRef.get().getWebPurchases();
        if (!purchases.isEmpty()) {
            defaultOffer = getActiveItem(purchases);

            if (defaultOffer == null) {
                defaultOffer = getLatestPromo(purchases, AppUtils.getRecentThresholdMillis());
            }
        }


        if (defaultOffer == null) {
            defaultOffer = new StoreOffer(4, 2, 5, languageId,
                    queryLanguageTitle(getContext(), languageId, AppUtils.getNativeLanguageId(getContext())),
                    getResources().getString(StringIds.offerDescription),
                    null, pointsThreshold);
        }

        return defaultOffer;
    }

    /**
     * Returns the first LanguageTitle for the given pair of ids, or "" when the cursor is null or
     * has no rows. Both ids are concatenated into the SQL as ints, and the cursor is closed on
     * both paths.
     */
    public final String queryLanguageTitle(Context context, int fromId, int toId) {
        Cursor cursor = DatabaseHelper.getInstance(context).rawQuery("Select LanguageTitle from LanguageTranslations where LanguageIDFrom = " + fromId + " and LanguageIDTo = " + toId);
        String res = "";
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                res = cursor.getString(0);
            }
            cursor.close();
        }
        return res;
    }

    /**
     * Groups thousands with a space, using English symbols so the digits stay ASCII whatever the
     * device locale. Worked example: 20000 becomes "20 000" and 1234567 becomes "1 234 567".
     */
    public final String formatPoints(int points) {
        DecimalFormat formatter = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

        symbols.setGroupingSeparator(' ');
        formatter.setDecimalFormatSymbols(symbols);

        return formatter.format(points);
    }

    /**
     * Builds the rows for the all-courses tab and sets selectedItem to the row the offer bar
     * should buy. Nothing is added unless the yearly plan of the all-courses subscription is
     * available; an empty list sends initializeAdapter into its reload branch. Precedence order: a
     * purchased one-course family plan, a purchased lifetime offer, an active all-courses plan, a
     * web status offer for all languages, and finally the regular plan list with any promo on top.
     */
    public final ArrayList<StoreRow> buildAllItems() {
        ArrayList<StoreRow> resultList = new ArrayList<>();

        SubscriptionProduct subscription = storeRef.get().findProduct("com.fel.all.subscription").getProduct();
        SubscriptionProduct subscriptionFamily = storeRef.get().findProduct("com.fel.all.family").getProduct();
        OfferItem lifetimeOffer = storeRef.get().getLifetimeStatus();

        SubscriptionProduct.PlanOffer allActiveSubscription = storeRef.get().findActiveProduct(false).getProduct().getCurrentPlan();

        DeviceChecker deviceUtils = new DeviceChecker();
        boolean isTabletWear = deviceUtils.isTabletOrWear(getContext());

        selectedItem = null;

        if (subscription.getYearlyPlan().isAvailable()) {
            PurchaseManager purchaseManager = new PurchaseManager(getContext());

            // The one-course family purchase is checked first, and it applies only while lifetime
            // is not owned. In that case the first row becomes the selection.
            if (storeRef.get().findProduct("com.fel.one.family").getProduct().getCurrentPlan().isPurchased() && !lifetimeOffer.isPurchased()) {
                resultList.add(new StoreRow(1, subscriptionFamily.getYearlyPlan(),
                        getResources().getString(StringIds.familyTitle),
                        getResources().getString(StringIds.familyDescription, String.valueOf(new DefaultLanguageProvider().getFamilySize(getContext()))),
                        false,
                        true,
                        false));

                if (isTabletWear) {
                    resultList.add(new StoreRow(0));
                }

                resultList.add(new StoreRow(1, lifetimeOffer, false, false, purchaseManager.hasAllLifetimePromo()));
                selectedItem = resultList.get(0);
            } else {
                if (lifetimeOffer.isPurchased()) {
                    // Purchased lifetime produces a single row with no selection, so the offer bar
                    // stays hidden.
                    resultList.add(new StoreRow(1, lifetimeOffer, true, false, false));

                    if (isTabletWear) {
                        resultList.add(new StoreRow(0));
                    }
                } else {
                    // An active all-courses plan (course id 0) counts unless it was canceled and
                    // is not a 12-month plan. Worked example: a canceled 6-month plan falls
                    // through to the offer list, while a canceled 12-month plan stays here.
                    if (allActiveSubscription.isActive() && allActiveSubscription.getCourseId() == 0 && (!allActiveSubscription.isCanceled() || allActiveSubscription.getMonths() == 12)) {
                        // A family subscriber is offered lifetime as the selected row. An
                        // individual subscriber is offered family as the selected row, followed by
                        // lifetime.
                        if (allActiveSubscription.isFamily()) {
                            resultList.add(new StoreRow(1, subscriptionFamily.getYearlyPlan(),
                                    getResources().getString(StringIds.familyTitle),
                                    getResources().getString(StringIds.familyDescription, String.valueOf(new DefaultLanguageProvider().getFamilySize(getContext()))),
                                    true,
                                    false,
                                    false));

                            if (isTabletWear) {
                                resultList.add(new StoreRow(0));
                            }

                            selectedItem = new StoreRow(1, lifetimeOffer, false, true, purchaseManager.hasAllLifetimePromo());
                            resultList.add(selectedItem);

                        } else {
                            resultList.add(new StoreRow(1, allActiveSubscription, true, false, false));

                            if (isTabletWear) {
                                resultList.add(new StoreRow(0));
                            }

                            selectedItem = new StoreRow(1, subscriptionFamily.getYearlyPlan(),
                                    getResources().getString(StringIds.familyTitle),
                                    getResources().getString(StringIds.familyDescription, String.valueOf(new DefaultLanguageProvider().getFamilySize(getContext()))),
                                    false,
                                    true,
                                    false);

                            resultList.add(selectedItem);
                            resultList.add(new StoreRow(1, lifetimeOffer, false, false, purchaseManager.hasAllLifetimePromo()));
                        }
                    } else {
                        // A web status offer for all languages (language 0) that is not of type 4
                        // replaces the whole list with its single row. That row is selected only
                        // in state 5.
                        StoreOffer defaultOffer = getDefaultItem();

                        if (defaultOffer.getType() != 4 && defaultOffer.getLanguageId() == 0) {
                            resultList.add(new StoreRow(defaultOffer.getType(), defaultOffer, defaultOffer.getState() != 5, true));
                            if (defaultOffer.getState() == 5) {
                                selectedItem = resultList.get(0);
                            }

                            AppUtils.updateStoreHeader(getContext(), rootView.findViewById(ResourceIds.storeHeader), storeRef.get().getCurrentTab(getContext()));
                        } else {
                            // Regular list: a lifetime promo row first if PurchaseManager reports
                            // one; otherwise at most one promo row driven by the status; then the
                            // standard plans.
                            boolean lifetimePromo = purchaseManager.hasAllLifetimePromo();
                            boolean hasPromo = false;

                            if (lifetimePromo) {
                                resultList.add(new StoreRow(1, lifetimeOffer, false, true, lifetimePromo));
                                hasPromo = true;
                            }

                            // set when a status-based promo row was added as the first item
                            boolean promoAdded = false;

                            if (!lifetimePromo) {
                                int status = purchaseManager.getStatus();

                                // Statuses 2 and 4 look up a stored cycle or offer product id
                                // among the all-courses plans and skip one-course offers. Statuses
                                // 3 and 6 use the retention plan, and status 7 uses the promo
                                // plan. Each case adds a row only when its plan is available.
                                switch (status) {
                                    case 2:
                                        if (purchaseManager.getCycleProductId() != null && !purchaseManager.isOneCourseOffer()) {
                                            SubscriptionProduct.PlanOffer offer = storeRef.get().findPurchaseDetail(purchaseManager.getCycleProductId(), false);
                                            if (offer != null && offer.isAvailable()) {
                                                String discountLabel = getResources().getString(StringIds.discountLabel, calcDiscountPercent(offer, subscription, status) + "%");
                                                // Regular price shown next to the offer price: the
                                                // six-month plan for a 6-month offer, the yearly
                                                // plan otherwise.
                                                long value = offer.getMonths() == 6 ? subscription.getSixMonthPlan().getPriceMicros() : subscription.getYearlyPlan().getPriceMicros();
                                                String secondPrice = getResources().getString(offer.getMonths() == 6 ? StringIds.sixMonthPrice : StringIds.cyclePrice, AppUtils.formatPrice(getContext(), offer.getCurrencyCode(), offer.getPriceMicros(), offer.getMonths()), AppUtils.formatPrice(getContext(), offer.getCurrencyCode(), value, offer.getMonths()));

                                                resultList.add(new StoreRow(1, offer,
                                                        getResources().getString(StringIds.specialOfferTitle),
                                                        discountLabel,
                                                        secondPrice,
                                                        false, true, true));
                                                promoAdded = true;
                                            }
                                        }
                                        break;
                                    case 3:
                                    case 6:
                                        SubscriptionProduct.PlanOffer oferRet6M = subscription.getRetentionPlan();
                                        if (oferRet6M.isAvailable()) {
                                            // trialPrice is filled with "7" and the retention
                                            // plan's formatted price.
                                            String orderCycle = getResources().getString(StringIds.trialPrice, "7", oferRet6M.getFormattedPrice());
                                            String discountLabel = getResources().getString(StringIds.discountLabel, calcDiscountPercent(oferRet6M, subscription, status) + "%");

                                            resultList.add(new StoreRow(1, oferRet6M,
                                                    getResources().getString(StringIds.specialOfferTitle),
                                                    discountLabel,
                                                    orderCycle,
                                                    false, true, true));
                                            promoAdded = true;
                                        }
                                        break;
                                    case 4:
                                        if (purchaseManager.getOfferProductId() != null && !purchaseManager.isOneCourseOffer()) {
                                            SubscriptionProduct.PlanOffer offer = storeRef.get().findPurchaseDetail(purchaseManager.getOfferProductId(), false);
                                            if (offer != null && offer.isAvailable()) {
                                                String discountLabel = getResources().getString(StringIds.discountLabel, calcDiscountPercent(offer, subscription, status) + "%");
                                                long value = offer.getMonths() == 6 ? subscription.getSixMonthPlan().getPriceMicros() : subscription.getYearlyPlan().getPriceMicros();
                                                String secondPrice = getResources().getString(offer.getMonths() == 6 ? StringIds.sixMonthPrice : StringIds.cyclePrice, AppUtils.formatPrice(getContext(), offer.getCurrencyCode(), offer.getPriceMicros(), offer.getMonths()), AppUtils.formatPrice(getContext(), offer.getCurrencyCode(), value, offer.getMonths()));

                                                resultList.add(new StoreRow(1, offer,
                                                        getResources().getString(StringIds.specialOfferTitle),
                                                        discountLabel,
                                                        secondPrice,
                                                        false, true, true));
                                                promoAdded = true;
                                            }
                                        }
                                        break;
                                    case 7:
                                        SubscriptionProduct.PlanOffer offer115 = subscription.getPromoPlan();
                                        if (offer115.isAvailable()) {
                                            String discountLabel = getResources().getString(StringIds.discountLabel, calcDiscountPercent(offer115, subscription, status) + "%");

                                            resultList.add(new StoreRow(1, offer115,
                                                    getResources().getString(StringIds.specialOfferTitle),
                                                    discountLabel,
                                                    "timeout",
                                                    false, true, true));
                                            promoAdded = true;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }

                            // After a promo row, an unpurchased 6-month offer tagged "50off" is
                            // followed by yearly, family and lifetime rows. Any other promo is
                            // followed by family, lifetime and six-month rows.
                            if (promoAdded) {
                                if (!resultList.get(0).getPlanOffer().isPurchased() && resultList.get(0).getPlanOffer().getMonths() == 6
                                        && resultList.get(0).getPlanOffer().getOfferTag().equalsIgnoreCase("50off")) {
                                    // The yearly discount is computed with status 0, which takes
                                    // the per-month comparison against the monthly plan.
                                    String discountLabel = getResources().getString(StringIds.discountLabel, calcDiscountPercent(subscription.getYearlyPlan(), subscription, 0) + "%");

                                    resultList.add(new StoreRow(1, subscription.getYearlyPlan(),
                                            getResources().getString(StringIds.premiumTitle),
                                            discountLabel, false, false, false));

                                    resultList.add(new StoreRow(1, subscriptionFamily.getYearlyPlan(),
                                            getResources().getString(StringIds.familyTitle),
                                            getResources().getString(StringIds.familyDescription, String.valueOf(new DefaultLanguageProvider().getFamilySize(getContext()))),
                                            false,
                                            false,
                                            false));

                                    resultList.add(new StoreRow(1, lifetimeOffer, false, false, false));
                                } else {
                                    resultList.add(new StoreRow(1, subscriptionFamily.getYearlyPlan(),
                                            getResources().getString(StringIds.familyTitle),
                                            getResources().getString(StringIds.familyDescription, String.valueOf(new DefaultLanguageProvider().getFamilySize(getContext()))),
                                            false,
                                            false,
                                            false));

                                    resultList.add(new StoreRow(1, lifetimeOffer, false, false, false));
                                    resultList.add(new StoreRow(1, subscription.getSixMonthPlan(), subscription.getSixMonthPlan().isPurchased(), false, false));
                                }
                            } else {
                                String discountLabel = getResources().getString(StringIds.discountLabel, calcDiscountPercent(subscription.getYearlyPlan(), subscription, 0) + "%");

                                resultList.add(new StoreRow(1, subscription.getYearlyPlan(),
                                        getResources().getString(StringIds.premiumTitle),
                                        discountLabel, false, !hasPromo, false));

                                resultList.add(new StoreRow(1, subscriptionFamily.getYearlyPlan(),
                                        getResources().getString(StringIds.familyTitle),
                                        getResources().getString(StringIds.familyDescription, String.valueOf(new DefaultLanguageProvider().getFamilySize(getContext()))),
                                        false,
                                        false,
                                        false));

                                // The lifetime row is left out when a lifetime promo row was
                                // already added at the top, so lifetime does not appear twice.
                                if (!lifetimePromo) {
                                    resultList.add(new StoreRow(1, lifetimeOffer, false, false, false));
                                }

                                resultList.add(new StoreRow(1, subscription.getSixMonthPlan(), subscription.getSixMonthPlan().isPurchased(), false, false));
                            }

                            // Unless the six-month plan is owned, one more plan is appended. It is
                            // the alternate plan, except when userPlan is 1 or when the monthly
                            // plan is owned and the alternate is not; in those cases it is the
                            // monthly plan.
                            if (!subscription.getSixMonthPlan().isPurchased()) {
                                if (userPlan != 1 && (!subscription.getMonthlyPlan().isPurchased() || subscription.getAlternatePlan().isPurchased())) {
                                    resultList.add(new StoreRow(1, subscription.getAlternatePlan(), subscription.getAlternatePlan().isPurchased(), false, false));
                                } else {
                                    resultList.add(new StoreRow(1, subscription.getMonthlyPlan(), subscription.getMonthlyPlan().isPurchased(), false, false));
                                }
                            }

                            // The extra type-0 row on tablet or wear devices is added only when
                            // one of the shorter plans is already owned.
                            if (isTabletWear && (subscription.getSixMonthPlan().isPurchased() || subscription.getAlternatePlan().isPurchased() || subscription.getMonthlyPlan().isPurchased())) {
                                resultList.add(new StoreRow(0));
                            }

                            // In this branch the top row always becomes the selection; it is the
                            // promo row whenever one was added.
                            selectedItem = resultList.get(0);
                        }
                    }
                }

                if (rootView != null) {
                    // Header mode 2 is passed here and mode 1 from buildOneItems. This call runs
                    // only when the yearly plan was available.
                    AppUtils.updateStoreHeaderMode(getContext(), rootView.findViewById(ResourceIds.storeHeader), storeRef.get().getCurrentTab(getContext()), 2);
                }
            }
        }

        return resultList;
    }

    /**
     * Builds the rows for the current-language tab from the one-course products and sets
     * selectedItem. A purchased one-course lifetime offer is shown alone. An active subscription
     * for this language, individual or family, is shown with upgrade rows. Otherwise a web status
     * row or the regular plan list with an optional promo is shown. Unlike buildAllItems, rows are
     * added without first checking plan availability.
     */
    public final ArrayList<StoreRow> buildOneItems() {
        StoreOffer oneItem;
        ArrayList<StoreRow> resultList = new ArrayList<>();

        OfferItem oneOffer = storeRef.get().getCourseStatus();
        SubscriptionProduct.PlanOffer oneActiveSubscription = storeRef.get().findActiveProduct(true).getProduct().getCurrentPlan();

        SubscriptionProduct oneSubscription = storeRef.get().findProduct("com.fel.one.subscription").getProduct();
        SubscriptionProduct oneSubscriptionFamiliy = storeRef.get().findProduct("com.fel.one.family").getProduct();

        // The language counts as covered when either the active one-course plan or the one-course
        // family plan is active with a course id equal to languageId.
        boolean hasLanguage = (oneActiveSubscription.isActive() && oneActiveSubscription.getCourseId() == languageId) || (oneSubscriptionFamiliy.getCurrentPlan().isActive() && oneSubscriptionFamiliy.getCurrentPlan().getCourseId() == languageId);
        DeviceChecker deviceUtils = new DeviceChecker();
        boolean isTabletWear = deviceUtils.isTabletOrWear(getContext());

        selectedItem = null;

        if (oneOffer.isPurchased()) {
            resultList.add(new StoreRow(1, oneOffer, true, false, false));
            if (isTabletWear) {
                resultList.add(new StoreRow(0));
            }

            AppUtils.updateStoreHeader(getContext(), rootView.findViewById(ResourceIds.storeHeader), storeRef.get().getCurrentTab(getContext()));
        } else {
            PurchaseManager purchaseManager = new PurchaseManager(getContext());

            // As in buildAllItems, a canceled plan keeps this branch only when it runs for 12
            // months.
            if (hasLanguage && (!oneActiveSubscription.isCanceled() || oneActiveSubscription.getMonths() == 12)) {
                if (oneActiveSubscription.isFamily()) {
                    resultList.add(new StoreRow(1, oneSubscriptionFamiliy.getYearlyPlan(),
                            getResources().getString(StringIds.familyTitle),
                            getResources().getString(StringIds.familyDescription, String.valueOf(new DefaultLanguageProvider().getFamilySize(getContext()))),
                            true,
                            false,
                            false));

                    if (isTabletWear) {
                        resultList.add(new StoreRow(0));
                    }

                    selectedItem = new StoreRow(1, oneOffer, false, true, purchaseManager.hasOneLifetimePromo());
                    resultList.add(selectedItem);
                } else {
                    resultList.add(new StoreRow(1, oneActiveSubscription, true, false, false));

                    if (isTabletWear) {
                        resultList.add(new StoreRow(0));
                    }

                    selectedItem = new StoreRow(1, oneSubscriptionFamiliy.getYearlyPlan(),
                            getResources().getString(StringIds.familyTitle),
                            getResources().getString(StringIds.familyDescription, String.valueOf(new DefaultLanguageProvider().getFamilySize(getContext()))),
                            false,
                            true,
                            false);
                    resultList.add(selectedItem);
                    resultList.add(new StoreRow(1, oneOffer, false, false, purchaseManager.hasOneLifetimePromo()));
                }

                AppUtils.updateStoreHeader(getContext(), rootView.findViewById(ResourceIds.storeHeader), storeRef.get().getCurrentTab(getContext()));
            } else {
                oneItem = getDefaultItem();

                // && binds tighter than ||, so the single status row is shown either when the
                // install is multi-course and has any premium, or when the default item is neither
                // of type 4 nor in state 5.
                if (!AppUtils.isSingleCourse(getContext()) && SubscriptionManager.getInstance(getContext()).hasAnyPremium()
                        || oneItem.getType() != 4 && oneItem.getState() != 5) {
                    resultList.add(new StoreRow(oneItem.getType(), oneItem, oneItem.getState() != 5, true));
                    if (oneItem.getState() == 5) {
                        selectedItem = resultList.get(0);
                    }

                    AppUtils.updateStoreHeader(getContext(), rootView.findViewById(ResourceIds.storeHeader), storeRef.get().getCurrentTab(getContext()));
                } else {
                    boolean lifetimePromo = purchaseManager.hasOneLifetimePromo();
                    boolean hasPromo = false;

                    if (lifetimePromo) {
                        resultList.add(new StoreRow(1, oneOffer, false, true, lifetimePromo));
                        hasPromo = true;
                    }

                    // set when a status-based promo row was added as the first item
                    boolean promoAdded = false;

                    if (!lifetimePromo) {
                        int status = purchaseManager.getStatus();

                        // The statuses mirror buildAllItems, but they accept only one-course
                        // offers and look them up with the true flag. Status 8 offers the family
                        // promo plan, and status 9 takes an offer from
                        // PurchaseManager.getNoPurchaseOffer together with that offer's own
                        // discount percent.
                        switch (status) {
                            case 2:
                                if (purchaseManager.getCycleProductId() != null && purchaseManager.isOneCourseOffer()) {
                                    SubscriptionProduct.PlanOffer offer = storeRef.get().findPurchaseDetail(purchaseManager.getCycleProductId(), true);
                                    if (offer != null && offer.isAvailable()) {
                                        String discountLabel = getResources().getString(StringIds.discountLabel, calcDiscountPercent(offer, oneSubscription, status) + "%");

                                        resultList.add(new StoreRow(1, offer,
                                                getResources().getString(StringIds.specialOfferTitle),
                                                discountLabel,
                                                false, true, true));
                                        promoAdded = true;
                                    }
                                }
                                break;
                            case 3:
                            case 6:
                                if (purchaseManager.getCycleProductId() != null && purchaseManager.isOneCourseOffer()) {
                                    SubscriptionProduct.PlanOffer offerCycle = storeRef.get().findPurchaseDetail(purchaseManager.getCycleProductId(), true);
                                    if (offerCycle != null && offerCycle.isAvailable()) {
                                        String orderCycle = getResources().getString(StringIds.trialPrice, "7", offerCycle.getFormattedPrice());
                                        String discountLabel = getResources().getString(StringIds.discountLabel, calcDiscountPercent(offerCycle, oneSubscription, status) + "%");

                                        resultList.add(new StoreRow(1, offerCycle,
                                                getResources().getString(StringIds.specialOfferTitle),
                                                discountLabel,
                                                orderCycle,
                                                false, true, true));
                                        promoAdded = true;
                                    }
                                }
                                break;
                            case 4:
                                if (purchaseManager.getOfferProductId() != null && purchaseManager.isOneCourseOffer()) {
                                    SubscriptionProduct.PlanOffer offer = storeRef.get().findPurchaseDetail(purchaseManager.getOfferProductId(), true);
                                    if (offer != null && offer.isAvailable()) {
                                        String discountLabel = getResources().getString(StringIds.discountLabel, calcDiscountPercent(offer, oneSubscription, status) + "%");

                                        resultList.add(new StoreRow(1, offer,
                                                getResources().getString(StringIds.specialOfferTitle),
                                                discountLabel,
                                                false, true, true));
                                        promoAdded = true;
                                    }
                                }
                                break;
                            case 8:
                                if (purchaseManager.isFamilyOffer() && oneSubscriptionFamiliy.getPromoPlan().isAvailable()) {
                                    // Worked example: a yearly family price of 60,000,000 micros
                                    // and a promo of 30,000,000 give a ratio of 2. 100 / 2 = 50,
                                    // the float divide and multiply by 5 leave 50, rounding gives
                                    // 50, and the label shows 100 - 50 = 50%.
                                    int percent = 100 - Math.round(100.0f / ((float) oneSubscriptionFamiliy.getYearlyPlan().getPriceMicros() / oneSubscriptionFamiliy.getPromoPlan().getPriceMicros()) / 5.0f * 5.0f);
                                    String discountLabel = getResources().getString(StringIds.familyDiscountLabel, "" + percent + "%");
                                    String orderCycle = oneSubscriptionFamiliy.getYearlyPlan().getFormattedPrice();
                                    StoreRow row = new StoreRow(1, oneSubscriptionFamiliy.getPromoPlan(),
                                            getResources().getString(StringIds.familyTitle),
                                            getResources().getString(StringIds.familyDescription, String.valueOf(new DefaultLanguageProvider().getFamilySize(getContext()))),
                                            false,
                                            true,
                                            true);
                                    // The discount label and the regular yearly family price are
                                    // set on the row after construction.
                                    row.setDiscountLabel(discountLabel);
                                    row.setPriceText(orderCycle);
                                    resultList.add(row);
                                    promoAdded = true;
                                }
                                break;
                            case 9:
                                SubscriptionProduct.OfferHolder nephriteOffer = purchaseManager.getNoPurchaseOffer(getContext());
                                if (nephriteOffer.getOffer() != null && nephriteOffer.getOffer().isAvailable()) {
                                    String discountLabel = getResources().getString(StringIds.discountLabel, "" + nephriteOffer.getOffer().getDiscountPercent() + "%");

                                    resultList.add(new StoreRow(1, nephriteOffer.getOffer(),
                                            getResources().getString(StringIds.specialOfferTitle),
                                            discountLabel,
                                            false, true, true));
                                    promoAdded = true;
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    if (promoAdded) {
                        // An inactive 6-month promo is followed by yearly, family and lifetime
                        // rows; any other promo by family, lifetime and six-month rows. Status 8
                        // has already shown the family promo, so the family yearly row is skipped
                        // in both orders.
                        if (!resultList.get(0).getPlanOffer().isActive() && resultList.get(0).getPlanOffer().getMonths() == 6) {
                            resultList.add(new StoreRow(1, oneSubscription.getYearlyPlan(), false, false, false));

                            if (purchaseManager.getStatus() != 8) {
                                resultList.add(new StoreRow(1, oneSubscriptionFamiliy.getYearlyPlan(),
                                        getResources().getString(StringIds.familyTitle),
                                        getResources().getString(StringIds.familyDescription, String.valueOf(new DefaultLanguageProvider().getFamilySize(getContext()))),
                                        false,
                                        false,
                                        false));
                            }

                            resultList.add(new StoreRow(1, oneOffer, false, false, false));
                        } else {
                            if (purchaseManager.getStatus() != 8) {
                                resultList.add(new StoreRow(1, oneSubscriptionFamiliy.getYearlyPlan(),
                                        getResources().getString(StringIds.familyTitle),
                                        getResources().getString(StringIds.familyDescription, String.valueOf(new DefaultLanguageProvider().getFamilySize(getContext()))),
                                        false,
                                        false,
                                        false));
                            }

                            resultList.add(new StoreRow(1, oneOffer, false, false, false));
                            resultList.add(new StoreRow(1, oneSubscription.getSixMonthPlan(), oneSubscription.getSixMonthPlan().isPurchased(), false, false));
                        }
                    } else {
                        String discountLabel = getResources().getString(StringIds.discountLabel, calcDiscountPercent(oneSubscription.getYearlyPlan(), oneSubscription, 0) + "%");
                        resultList.add(new StoreRow(1, oneSubscription.getYearlyPlan(),
                                getResources().getString(StringIds.premiumTitle),
                                discountLabel, false, !hasPromo, false));

                        resultList.add(new StoreRow(1, oneSubscriptionFamiliy.getYearlyPlan(),
                                getResources().getString(StringIds.familyTitle),
                                getResources().getString(StringIds.familyDescription, String.valueOf(new DefaultLanguageProvider().getFamilySize(getContext()))),
                                false,
                                false,
                                false));

                        if (!lifetimePromo) {
                            resultList.add(new StoreRow(1, oneOffer, false, false, false));
                        }

                        resultList.add(new StoreRow(1, oneSubscription.getSixMonthPlan(), oneSubscription.getSixMonthPlan().isPurchased(), false, false));
                    }

                    if (!oneSubscription.getSixMonthPlan().isPurchased()) {
                        if (userPlan != 1 && (!oneSubscription.getMonthlyPlan().isPurchased() || oneSubscription.getAlternatePlan().isPurchased())) {
                            resultList.add(new StoreRow(1, oneSubscription.getAlternatePlan(), oneSubscription.getAlternatePlan().isPurchased(), false, false));
                        } else {
                            resultList.add(new StoreRow(1, oneSubscription.getMonthlyPlan(), oneSubscription.getMonthlyPlan().isPurchased(), false, false));
                        }
                    }

                    if (isTabletWear && (oneSubscription.getSixMonthPlan().isPurchased() || oneSubscription.getAlternatePlan().isPurchased() || oneSubscription.getMonthlyPlan().isPurchased())) {
                        resultList.add(new StoreRow(0));
                    }

                    // A type-4 default item without language coverage is appended at the end.
                    // resultList.isEmpty() is false at this point, because the plan rows were
                    // already added.
                    if (oneItem.getType() == 4 && !hasLanguage) {
                        resultList.add(new StoreRow(oneItem.getType(), oneItem, oneItem.getState() != 5, resultList.isEmpty()));
                        AppUtils.updateStoreHeader(getContext(), rootView.findViewById(ResourceIds.storeHeader), storeRef.get().getCurrentTab(getContext()));
                    }

                    // The top row becomes the selection; it is the promo row when one was added.
                    selectedItem = resultList.get(0);
                }
            }
        }

        if (rootView != null) {
            // Header mode 1 marks this builder; buildAllItems passes 2.
            AppUtils.updateStoreHeaderMode(getContext(), rootView.findViewById(ResourceIds.storeHeader), storeRef.get().getCurrentTab(getContext()), 1);
        }

        return resultList;
    }

    /**
     * Casts the context to MainActivity and posts to its UI thread. A null dialog means nothing
     * has been shown yet, and the call does nothing.
     */
    public final void dismissLoadingDialog() {
        if (getContext() != null) {
            ((MainActivity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Closes the subscribe progress dialog on the UI thread. The instance is kept, so
     * showSubscribeProgress can show it again.
     */
    public final void hideProgressHelper() {
        if (getContext() != null) {
            ((MainActivity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressHelper != null) {
                        progressHelper.close();
                    }
                }
            });
        }
    }

    /**
     * Reuses a single LoadingDialog instance and calls showDelayed with 500 on the UI thread. Both
     * changeSubscription and the empty-list branch of initializeAdapter open it.
     */
    private void showLoadingDialog() {
        if (getContext() != null) {
            ((MainActivity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog();
                    }
                    loadingDialog.showDelayed(getContext(), 500);

                }
            });

        }
    }

    /**
     * Fills the banner container with one row per recent points subscription in another language.
     * Single-course installs and users without web purchases get no banners, and the container is
     * left untouched when no banner qualifies. Otherwise the container is cleared first, so
     * repeated refreshes do not stack rows.
     */
    public final void populateBanners() {
        if (rootView == null || getContext() == null) {
            return;
        }

        LinearLayout placeHolder = rootView.findViewById(ResourceIds.bannersContainer);
        ArrayList<PurchaseInfo> purchases = storeRef.get().getWebPurchases();

        if (purchases == null || purchases.isEmpty() || AppUtils.isSingleCourse(getContext())) {
            return;
        }

        ArrayList<StoreBanner> items = getRecentBanners(purchases, AppUtils.getRecentThresholdMillis());
        if (!items.isEmpty()) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            placeHolder.removeAllViews();
            for (StoreBanner item : items) {
                View v = inflater.inflate(ViewIds.storeBannerItem, null, false);
                placeHolder.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                ImageView imageView = v.findViewById(ResourceIds.bannerFlag);

                TextViewCustom titleView = v.findViewById(ResourceIds.title);
                TextViewCustom messageView = v.findViewById(ResourceIds.bannerPoints);
                TextViewCustom statusView = v.findViewById(ResourceIds.bannerStatus);
                TextViewCustom actionView = v.findViewById(ResourceIds.bannerAction);
                TextViewCustom dateView = v.findViewById(ResourceIds.bannerDate);
                TextViewCustom buttonView = v.findViewById(ResourceIds.bannerButton);

                imageView.setImageResource(AppUtils.getImageResourceId(getContext(), "flag_" + item.getOffer().getLanguageId()));

                titleView.setText(item.getOffer().getTitle());
                // Every banner shows the fragment's points threshold, not the offer's own points.
                messageView.setText(formatPoints(pointsThreshold));

                // State 6 renders as active with an unsubscribe button; every other state renders
                // as expired with a resubscribe button.
                if (item.getOffer().getState() == 6) {
                    actionView.setText(getContext().getResources().getString(StringIds.bannerActiveAction));
                    buttonView.setText(getContext().getResources().getString(StringIds.bannerUnsubscribe));

                    statusView.setText(getContext().getResources().getString(StringIds.bannerActiveStatus));
                    statusView.setTextColor(ContextCompat.getColor(getContext(), ColorIds.activeText));
                } else {
                    actionView.setText(getContext().getResources().getString(StringIds.bannerInactiveAction));
                    buttonView.setText(getContext().getResources().getString(StringIds.bannerResubscribe));

                    statusView.setText(getContext().getResources().getString(StringIds.bannerInactiveStatus));
                    statusView.setTextColor(ContextCompat.getColor(getContext(), ColorIds.expiredText));
                }

                dateView.setText(item.getOffer().getDateText());

                // The item is captured per loop iteration, so each button acts on its own banner's
                // language.
                new ClickBinder(buttonView, true).bind(new ClickBinder.ClickListener() {
                    @Override
                    public boolean onClick(View view) {
                        if (item.getOffer().getState() == 6) {
                            changeSubscription(item.getOffer().getLanguageId(), "unsubscribe");
                        } else {
                            changeSubscription(item.getOffer().getLanguageId(), "resubscribe");
                        }

                        return false;
                    }
                });
            }
        }
    }

    /**
     * Registers the callback the subscription manager runs after a status refresh. Each refresh
     * dismisses the loading dialog and rebuilds the list and banners. When a purchase was pending,
     * the pending flag is cleared and the update dialog of kind 1 is shown first; the rebuild and
     * any pending document then wait for that dialog's action.
     */
    public final void listenStoreChanges() {
        storeRef.get().setRefreshCallback(new SubscriptionManager.RefreshListener() {
            @Override
            public void onRefresh() {
                dismissLoadingDialog();

                if (AppPreferences.isPurchasePending(getContext())) {
                    // Clearing the pending flag releases the overlay in initializeAdapter and the
                    // dimmed offer button on the next rebuild.
                    AppPreferences.setPurchaseEnd(getContext(), false);
                    if (subscriptionHelper != null && !subscriptionHelper.isDialogShowing()) {
                        subscriptionHelper.show(1);
                        subscriptionHelper.setListener(new UpdateDialogController.Callback() {
                            @Override
                            public void onAction() {
                                initializeAdapter();
                                populateBanners();

                                // A family purchase in updateHeaderBar stores a document id under
                                // this key. Here it is read once, reset to "" and then opened.
                                String pendingProduct = AppPreferences.getPendingDocument(getActivity());
                                if (!pendingProduct.isEmpty()) {
                                    AppPreferences.setPendingDocument(getActivity(), "");
                                    openDocumentFragment(pendingProduct);
                                }
                            }
                        });
                    } else {
                        // When the dialog is already showing or was released with the view, the
                        // list is rebuilt at once.
                        initializeAdapter();
                        populateBanners();
                    }
                } else {
                    initializeAdapter();
                    populateBanners();
                }
            }
        });
    }

    /**
     * Shows, hides and arms the offer bar found in the activity's decor view. With no selected row
     * the bar is moved 500 px down; otherwise it gets the offer text and moves back to 0. While a
     * purchase is pending the button is dimmed to 0.5 and no click handler is bound in this call.
     * anim chooses between 260 ms and an immediate jump.
     */
    public final void updateHeaderBar(boolean anim) {
        if (getActivity() == null) {
            return;
        }

        Window window = getActivity().getWindow();
        if (window == null) {
            return;
        }

        ViewGroup container = (ViewGroup) window.getDecorView();
        View view = container.findViewById(ResourceIds.offerBar);
        TextView btnOffer = container.findViewById(ResourceIds.offerButton);

        if (view == null || btnOffer == null) {
            return;
        }

        if (selectedItem == null) {
            view.animate().translationY(500).setDuration(anim ? 260 : 0).start();
        } else {
            btnOffer.setText(AppUtils.getOfferText(getContext(), selectedItem.getPlanOffer(), styleVariant));

            // Skips restarting the animation when the bar is already in place.
            if (view.getTranslationY() != 0) {
                view.animate().translationY(0).setDuration(anim ? 260 : 0).start();
            }

            if (AppPreferences.isPurchasePending(getContext())) {
                btnOffer.setAlpha(0.5f);
            } else {
                btnOffer.setAlpha(1.0f);

                new ClickBinder(btnOffer, true).bind(new ClickBinder.ClickListener() {
                    @Override
                    public boolean onClick(View view) {
                        if (getContext() == null || billingRef == null || selectedItem == null) {
                            return false;
                        }

                        // Zero slots is handled as offline for every type of selected row.
                        if (AppUtils.getAvailableSlots(getContext()) != 0) {
                            // Type-4 rows are paid with game points. A refused subscription shows
                            // the subscribe dialog; otherwise points[0] must reach
                            // pointsThreshold. Worked example with the default of 20000: 19,500
                            // points shows the not-enough-points error, and 20,000 opens the
                            // confirmation.
                            if (selectedItem.getType() == 4) {
                                int[] points = new GameStats().getPoints(getContext());
                                boolean result = AppUtils.isSubscribeAllowed(getContext());

                                if (!result) {
                                    showSubscribeDialog();
                                } else {
                                    if (points[0] >= pointsThreshold) {
                                        // Connectivity is checked again right before the
                                        // confirmation dialog opens.
                                        if (AppUtils.getAvailableSlots(getContext()) != 0) {
                                            ConfirmDialog dialog = new ConfirmDialog(getContext());
                                            dialog.show(getResources().getString(StringIds.subscribeTitle),
                                                    getResources().getString(StringIds.subscribeMessage, selectedItem.getOffer().getTitle(), String.valueOf(selectedItem.getOffer().getPoints())),
                                                    getResources().getString(StringIds.subscribeConfirm),
                                                    getResources().getString(StringIds.subscribeCancel), true);
                                            dialog.setCallback(new ConfirmDialog.Callback() {
                                                @Override
                                                public boolean onFirstButton() {
                                                    // In this dialog the confirm action is the first
                                                    // button, whereas in the unsubscribe dialog it is
                                                    // the second.
                                                    changeSubscription(selectedItem.getOffer().getLanguageId(), "subscribe");
                                                    return false;
                                                }

                                                @Override
                                                public boolean onSecondButton() {
                                                    return false;
                                                }
                                            });
                                        } else {
                                            showNetworkError();
                                        }
                                    } else {
                                        new ErrorDialog().show(getContext(), getResources().getString(StringIds.subscribeTitle), getResources().getString(StringIds.notEnoughPoints, String.valueOf(pointsThreshold), String.valueOf(points[0])));
                                    }
                                }
                            } else {
                                // No plan offer means a lifetime row. The lifetime product is
                                // refreshed and bought, and on success the list is rebuilt and an
                                // AnalyticsEvent(23) is posted on the EventBus.
                                if (selectedItem.getPlanOffer() == null) {
                                    SubscriptionProduct product = selectedItem.getLifetimeProduct(getContext());

                                    product.refresh();
                                    billingRef.get().launchPurchase(getActivity(), product);

                                    billingRef.get().setPurchaseListener(new BillingManager.PurchaseListener() {
                                        @Override
                                        public void onPurchased(Purchase purchase) {
                                            initializeAdapter();
                                            EventBus.getDefault().post(new AnalyticsEvent(23));
                                        }

                                        @Override
                                        public void onPurchaseFailed(BillingResult result) {
                                            // A null result or response code 0, which Play Billing
                                            // uses for OK, shows no error dialog.
                                            if (getContext() == null || result == null || result.getResponseCode() == 0) {
                                                return;
                                            }

                                            new ErrorDialog().show(getContext(), getString(StringIds.purchaseErrorTitle), getString(StringIds.purchaseErrorMessage, result.getDebugMessage()));
                                        }
                                    });

                                } else {
                                    // Family plans are recognised by product id. After a family
                                    // purchase the retention plan's document id is saved as the
                                    // pending document, which listenStoreChanges opens after the
                                    // next refresh dialog. Any other purchase clears the pending
                                    // document.
                                    boolean familyMode = selectedItem.getPlanOffer().getProductId().equals("com.fel.one.family") || selectedItem.getPlanOffer().getProductId().equals("com.fel.all.family");
                                    String sku = selectedItem.getPlanOffer().getProductId();

                                    billingRef.get().launchPurchase(getActivity(), selectedItem.getPlanOffer());
                                    billingRef.get().setPurchaseListener(new BillingManager.PurchaseListener() {
                                        @Override
                                        public void onPurchased(Purchase purchase) {
                                            if (getContext() != null) {
                                                if (familyMode) {
                                                    String mask = SubscriptionManager.getInstance(getActivity()).findProduct(sku).getProduct().getRetentionPlan().getDocumentId();
                                                    if (mask != null && !mask.isEmpty()) {
                                                        AppPreferences.setPendingDocument(getActivity(), mask);
                                                    }
                                                } else {
                                                    AppPreferences.setPendingDocument(getActivity(), "");
                                                }

                                                initializeAdapter();
                                                EventBus.getDefault().post(new AnalyticsEvent(23));
                                            }
                                        }

                                        // Plan purchase failures show no dialog.
                                        @Override
                                        public void onPurchaseFailed(BillingResult result) {
                                        }
                                    });
                                }
                            }
                        } else {
                            showNetworkError();
                        }
                        return false;
                    }
                });
            }
        }
    }
}

/*
 * Runs the onboarding flow as one ViewPager2 whose pages change only by code, never by swiping.
 * goNext, goBack and the listener's onPageSelected each pick a page, pass it through
 * resolveNextPage to skip pages that do not apply, record it in pageHistory, and move the pager.
 * pageHistory is written to AppPreferences on each change, and setupPager reads it back so a
 * restarted flow resumes with the saved trail. Each page's OnboardDialog state, delivered through
 * onStateUpdated, restyles the shared chrome: layout direction, background, icon, progress bar,
 * title and footer card. bindViews must run before setupPager, since it creates the history list
 * and finds the views.
 */
package app.onboarding;

import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.adapters.MainPagerAdapter;
import app.billing.GameStats;
import app.billing.SubscriptionManager;
import app.core.ClickBinder;
import app.core.DefaultLanguageProvider;
import app.core.DeviceChecker;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ViewIds;

import app.base.BaseFragment;
import app.base.OnboardDialog;

import com.norvotix.activities.SplashActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.SubscriptionProduct;
import com.google.firebase.analytics.FirebaseAnalytics;

import events.EventMessage;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OnboardingFragment extends Fragment {
    /**
     * Page indexes in the order first visited. There are no duplicates because pushPage skips
     * pages already present, and popPage trims the list from the end.
     */
    public ArrayList pageHistory;
    /**
     * Only the starting page chosen in setupPager. Navigation moves the pager without updating
     * this field.
     */
    public int currentPage = 0;

    public ViewPager2 pager;
    public View footerView;
    public CardView cardView;
    public View backgroundView;
    public ImageView iconView;
    public LinearLayout nextButton;
    public TextView titleText;
    public TextView subtitleText;
    public ProgressBar progressBar;
    public View backButton;
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so onStateUpdated can switch the layout direction of the whole page.
        rootView = inflater.inflate(LayoutIds.fragment_onboarding, container, false);
        return rootView;
    }

    /**
     * Not sticky, so only events posted while registered, between onResume and onStop, arrive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage event) {
        if (event == null) return;
        // Type 7 jumps straight to page 15, skipping resolveNextPage and animation, then re-posts
        // the same data as a type 3 event for other subscribers.
        if (event.getType() == 7) {
            pushPage(15);
            pager.setCurrentItem(15, false);
            EventBus.getDefault().post(new EventMessage(3, event.getData()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard avoids the EventBus error on registering twice when onResume follows onPause
        // without onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: setupPager uses the pager and the history list created in bindViews.
        bindViews(view);
        setupPager();
    }

    private void bindViews(View view) {
        // A fresh history is made on each view creation; setupPager may replace it with the saved
        // one.
        this.pageHistory = new ArrayList();
        this.pager = (ViewPager2) view.findViewById(ViewIds.onboarding_pager);
        // The pager does not save or restore its own position; setupPager restores it from
        // preferences instead.
        this.pager.setSaveEnabled(false);
        // Keeps two pages on each side of the current one attached.
        this.pager.setOffscreenPageLimit(2);
        this.backgroundView = view.findViewById(ViewIds.onboarding_background);
        this.iconView = (ImageView) view.findViewById(ViewIds.onboarding_icon);
        this.nextButton = (LinearLayout) view.findViewById(ViewIds.onboarding_next_button);
        this.progressBar = (ProgressBar) view.findViewById(ViewIds.onboarding_progress);
        this.titleText = (TextView) view.findViewById(ViewIds.onboarding_title);
        // These views are found by the action_button and action_button_text ids. Each state's
        // subtitle is written into that label, and onBackButtonClick is bound to that view.
        this.backButton = view.findViewById(ViewIds.action_button);
        this.subtitleText = (TextView) view.findViewById(ViewIds.action_button_text);
        this.footerView = view.findViewById(ViewIds.onboarding_footer);
        this.cardView = (CardView) view.findViewById(ViewIds.onboarding_card);
    }

    private void setupPager() {
        if (getActivity() != null) {
            // -1 means nothing was saved, so the flow starts at page 0.
            int lastSaved = AppPreferences.getLastVisitedOnboardingOrDefault(getActivity());
            this.currentPage = lastSaved != -1 ? lastSaved : 0;

            BillingManager.getInstance(getActivity().getApplicationContext())
                    .setStepState(1);

            // Example: saved page 5 with a saved list [0, 3, 5] restores that list. Saved page 5
            // with an empty list gives [5], and nothing saved gives [0].
            if (lastSaved != -1) {
                // Copying keeps later edits from reaching the list that preferences returned.
                ArrayList savedHistory = new ArrayList<>(AppPreferences.getScreenViewList(getActivity()));
                if (!savedHistory.isEmpty()) {
                    this.pageHistory = new ArrayList(savedHistory);
                } else {
                    this.pageHistory.add(this.currentPage);
                }
            } else {
                this.pageHistory.add(this.currentPage);
            }

            // Swipes are off, so only the navigation methods here change pages.
            this.pager.setUserInputEnabled(false);

            MainPagerAdapter adapter = new MainPagerAdapter(
                    getActivity(),
                    new OnboardingFragment.OnboardingListener() {
                        @Override
                        public void onNextPressed() {
                            OnboardingFragment.this.goNext();
                        }

                        @Override
                        public void onBackPressed() {
                            OnboardingFragment.this.goBack();
                        }

                        // Adjacent pages scroll smoothly, and farther ones jump. Example: on page
                        // 3, a target of 4 that resolves to 7 is 4 away, so it jumps without
                        // animation.
                        @Override
                        public void onPageSelected(int targetPage) {
                            int resolvedPage = OnboardingFragment.this.resolveNextPage(targetPage);
                            boolean smoothScroll = Math.abs(resolvedPage - OnboardingFragment.this.pager.getCurrentItem()) == 1;
                            OnboardingFragment.this.pushPage(resolvedPage);
                            OnboardingFragment.this.pager.setCurrentItem(resolvedPage, smoothScroll);
                        }

                        @Override
                        public void onStateUpdated(OnboardDialog state) {
                            // Direction 1 forces left-to-right, -1 forces right-to-left, and any
                            // other value leaves it alone. The bar is reset to 0 only when the
                            // direction really changes, so a showing bar then animates up from 0
                            // below.
                            switch (state.direction) {
                                case 1:
                                    if (OnboardingFragment.this.rootView.getLayoutDirection() != View.LAYOUT_DIRECTION_LTR) {
                                        OnboardingFragment.this.rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                        OnboardingFragment.this.progressBar.setProgress(0);
                                    }
                                    break;
                                case -1:
                                    if (OnboardingFragment.this.rootView.getLayoutDirection() != View.LAYOUT_DIRECTION_RTL) {
                                        OnboardingFragment.this.rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                        OnboardingFragment.this.progressBar.setProgress(0);
                                    }
                                    break;
                            }

                            // backgroundColor and the progress drawables are resource ids resolved
                            // through the activity, so this needs the fragment attached.
                            OnboardingFragment.this.backgroundView.setBackgroundColor(
                                    ContextCompat.getColor(OnboardingFragment.this.getActivity(), state.backgroundColor));
                            OnboardingFragment.this.progressBar.setProgressDrawable(
                                    state.altProgress
                                            ? ContextCompat.getDrawable(OnboardingFragment.this.getActivity(), ResourceIds.progress_drawable_alt)
                                            : ContextCompat.getDrawable(OnboardingFragment.this.getActivity(), ResourceIds.progress_drawable));

                            // An iconRes of -1 hides the icon but keeps its space, and makes the
                            // next button unclickable. Otherwise the tag set here decides the
                            // button's action: "Next" makes onNextButtonClick call goNext, and an
                            // empty tag makes it call goBack.
                            if (state.iconRes == -1) {
                                OnboardingFragment.this.iconView.setVisibility(View.INVISIBLE);
                                OnboardingFragment.this.nextButton.setClickable(false);
                            } else {
                                OnboardingFragment.this.iconView.setVisibility(View.VISIBLE);
                                OnboardingFragment.this.iconView.setImageResource(state.iconRes);
                                OnboardingFragment.this.nextButton.setClickable(true);
                                if (state.nextTagged) {
                                    OnboardingFragment.this.nextButton.setTag("Next");
                                } else {
                                    OnboardingFragment.this.nextButton.setTag("");
                                }
                            }

                            // A progress of -1 hides the bar, and ProgressBar clamps the stored -1
                            // to its minimum.
                            if (state.progress == -1) {
                                OnboardingFragment.this.progressBar.setVisibility(View.INVISIBLE);
                                OnboardingFragment.this.progressBar.setProgress(state.progress);
                            } else {
                                // Visibility is read before it is changed, so only a bar that was
                                // already showing animates; a bar that was hidden jumps to the
                                // value. Example: from 40 to 70 over 350 ms, an animated value of
                                // 0.5 sets 40 + 15 = 55, and from 70 to 40 it sets 70 - 15 = 55.
                                // The accelerate curve makes the change slow at first.
                                int visibility = OnboardingFragment.this.progressBar.getVisibility();
                                OnboardingFragment.this.progressBar.setVisibility(View.VISIBLE);
                                if (visibility == View.VISIBLE) {
                                    int startProgress = OnboardingFragment.this.progressBar.getProgress();
                                    int endProgress = state.progress;
                                    ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                                    animator.setDuration(350L);
                                    animator.setInterpolator(new AccelerateInterpolator());
                                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            float fraction = (Float) animation.getAnimatedValue();
                                            if (startProgress < endProgress) {
                                                OnboardingFragment.this.progressBar.setProgress(startProgress + (int) ((endProgress - startProgress) * fraction));
                                            } else {
                                                OnboardingFragment.this.progressBar.setProgress(startProgress - (int) ((startProgress - endProgress) * fraction));
                                            }
                                        }
                                    });
                                    animator.start();
                                } else {
                                    OnboardingFragment.this.progressBar.setProgress(state.progress);
                                }
                            }

                            // A null title is hidden in a posted runnable, so it takes effect
                            // after the current main-thread work finishes. A non-null title is
                            // shown at once.
                            if (state.title == null) {
                                OnboardingFragment.this.titleText.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        OnboardingFragment.this.titleText.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                OnboardingFragment.this.titleText.setVisibility(View.VISIBLE);
                                OnboardingFragment.this.titleText.setText(state.title);
                            }

                            // A null subtitle hides the whole footer. Otherwise the card color
                            // follows highlightCard, and then the footer is shown with the text.
                            if (state.subtitle == null) {
                                OnboardingFragment.this.footerView.setVisibility(View.GONE);
                            } else {
                                OnboardingFragment.this.cardView.setCardBackgroundColor(
                                        ContextCompat.getColor(OnboardingFragment.this.getActivity(),
                                                state.highlightCard ? ColorIds.card_highlight : ColorIds.card_default));
                                OnboardingFragment.this.footerView.setVisibility(View.VISIBLE);
                                OnboardingFragment.this.subtitleText.setText(state.subtitle);
                            }

                            // Replaced with each state, so a state without a step listener clears
                            // it and the back button falls back to goNext.
                            OnboardingFragment.this.stepListener = state.getStepListener();

                            // Screen views are logged only for states that name a screen.
                            if (state.screenName != null) {
                                OnboardingFragment.this.logScreenView(state.screenName);
                            }
                        }
                    });
            this.pager.setAdapter(adapter);
            // The restored start page is shown without animation.
            this.pager.setCurrentItem(this.currentPage, false);

            new ClickBinder(this.backButton, true)
                    .bind(view -> OnboardingFragment.this.onBackButtonClick(view));
            new ClickBinder(this.nextButton, true)
                    .bind(view -> OnboardingFragment.this.onNextButtonClick(view));
        }
    }

    /**
     * Logs a Firebase Analytics screen_view with the given screen name and a fixed screen class,
     * and skips it when detached.
     */
    private void logScreenView(String screenName) {
        if (getActivity() != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SplashActivity");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
    }

    /**
     * The candidate is the page after the current one, passed through resolveNextPage. A result of
     * 22 or more ends onboarding through the host, which must then be a SplashActivity. Example:
     * on page 21 the candidate 22 finishes, and on page 3 the candidate 4 can resolve to 7, which
     * is not adjacent and so jumps.
     */
    public final void goNext() {
        int nextStep = resolveNextPage(this.pager.getCurrentItem() + 1);
        if (nextStep < 22) {
            boolean smoothScroll = Math.abs(nextStep - this.pager.getCurrentItem()) == 1;
            pushPage(nextStep);
            // The history is updated before the move, and landing on page 4 or on pages 12 to 15
            // hides the footer first.
            switch (nextStep) {
                case 4:
                case 12:
                case 13:
                case 14:
                case 15:
                    this.footerView.setVisibility(View.GONE);
                    break;
            }
            try {
                this.pager.setCurrentItem(nextStep, smoothScroll);
            } catch (Exception ignored) {
            }
        } else if (getActivity() != null) {
            ((SplashActivity) getActivity()).finishOnboarding();
        }
    }

    /**
     * Needs an attached activity, since -1 finishes it directly.
     */
    public final void goBack() {
        // popPage drops the trail back past the previous page and pushPage adds that page again,
        // so the net effect removes only the last entry. Example: [0, 3, 5] pops to [0] and
        // returns 3, then becomes [0, 3]. [0, 5] pops to an empty list and returns 0, then becomes
        // [0].
        int previousStep = popPage();
        if (previousStep == -1) {
            getActivity().finish();
        } else {
            // Adjacent pages scroll and farther ones jump. The move is skipped if no adapter is
            // set, while the history is updated either way.
            boolean smoothScroll = Math.abs(previousStep - this.pager.getCurrentItem()) == 1;
            pushPage(previousStep);
            if (this.pager.getAdapter() != null) {
                this.pager.setCurrentItem(previousStep, smoothScroll);
            }
        }
    }

    /**
     * Skips pages that do not apply and returns the page to show for the requested one.
     */
    public final int resolveNextPage(int targetPage) {
        // Each case either keeps the page or resolves to a higher one, recursing so chained skips
        // apply. Side effects run on every call, including calls from onPageSelected. Example:
        // target 12 for an age-10 user with no offer resolves to 17, and for a premium user 17
        // then resolves to 21.
        switch (targetPage) {
            // Page 2 is skipped for page 3 when a subscription is available and the device is
            // supported. Before that it clears any pending purchase and, once the language is
            // ready, reports an item inserted at 4. Page 3 is returned directly, so the callback
            // in case 3 does not run on this path.
            case 2:
                if (AppUtils.isSubscriptionAvailable(getActivity()) && new DeviceChecker().isDeviceSupported(getActivity())) {
                    AppUtils.clearPendingPurchase(getActivity());
                    new DefaultLanguageProvider().runOnLanguageReady(getActivity(),
                            () -> OnboardingFragment.this.notifyPageInsertedFromTrial());
                    return 3;
                }
                break;
            // Page 3 is kept, and once the language is ready the adapter is told an item was
            // inserted at 4.
            case 3:
                new DefaultLanguageProvider().runOnLanguageReady(getActivity(),
                        () -> OnboardingFragment.this.notifyPageInsertedFromDialog());
                break;
            case 4:
                // Page 4 resolves to 7 for subscription type 0, without querying products.
                // Otherwise it also resolves to 7 when either offer is not available (its product
                // was not loaded), optional steps are skipped, the course is inactive, or there is
                // no default language. A null product does not count as unavailable.
                if (AppUtils.getSubscriptionType(getActivity()) == 0) {
                    return resolveNextPage(7);
                } else {
                    SubscriptionProduct p1M = SubscriptionManager.getInstance(getActivity()).getProductById("com.fel.one.subscription").getSubscriptionProduct();
                    SubscriptionProduct p12MTrial = SubscriptionManager.getInstance(getActivity()).getProductById("com.fel.one.family").getSubscriptionProduct();
                    boolean isCourseInactive = SubscriptionManager.getInstance(getActivity())
                            .isCourseInactive(AppUtils.getCurrentCourseId(getActivity()));
                    if ((p1M != null && !p1M.getOffer1m().isAvailable()) ||
                            (p12MTrial != null && !p12MTrial.getOffer12mTrial7().isAvailable()) ||
                            ((SplashActivity) getActivity()).skipsOptionalSteps() ||
                            isCourseInactive ||
                            new DefaultLanguageProvider().getDefaultLanguage(getActivity()) == null) {
                        return resolveNextPage(7);
                    }
                }
                break;
            case 5:
            // Pages 5 and 6 are shown only for language id 7; any other id resolves to 7.
            case 6:
                if (new DefaultLanguageProvider().getLanguageId(getActivity()) != 7) {
                    return resolveNextPage(7);
                }
                break;
            case 11:
                // Below Android 13 (API 33, TIRAMISU) page 11 is skipped for 12.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    return resolveNextPage(12);
                }
                break;
            case 12:
                // Page 12 is kept only for users older than 13 who do not skip optional steps, and
                // then the footer is hidden here. At age 13 or below it goes to 14 when eligible
                // for the offer, else to 17.
                if (AppPreferences.getUserAge(getActivity()) > 13 && !((SplashActivity) getActivity()).skipsOptionalSteps()) {
                    this.footerView.setVisibility(View.GONE);
                } else {
                    return resolveNextPage(AppUtils.isEligibleForOffer(getActivity()) ? 14 : 17);
                }
                break;
            case 17:
                // Page 17 resolves to 21 for premium users, when ads should not be shown, or when
                // the second stat for the current course is above zero. The stats array must have
                // at least two entries.
                int[] progress = new GameStats().getStats(getActivity(), AppUtils.getCurrentCourseId(getActivity()));
                if (AppUtils.isPremiumUser(getActivity()) || !AppUtils.shouldShowAds(getActivity()) || progress[1] > 0) {
                    return resolveNextPage(21);
                }
                break;
        }
        return targetPage;
    }

    /**
     * Appends and saves only pages not yet in the history, so revisiting a page leaves the order
     * and preferences unchanged. Example: [0, 3] stays [0, 3] when 3 is pushed again.
     */
    public final void pushPage(int page) {
        Integer pageValue = page;
        if (!this.pageHistory.contains(pageValue)) {
            this.pageHistory.add(pageValue);
            AppPreferences.setScreenViewList(getActivity(), this.pageHistory);
        }
    }

    /**
     * Drops the last pages from the history and returns the page to go back to, or -1 to leave.
     */
    public int popPage() {
        if (this.pageHistory.size() > 1) {
            Integer lastPage = (Integer) this.pageHistory.get(this.pageHistory.size() - 1);
            // A last page of 7 means leave, and a last page of 4 means go to 7; both return
            // without changing or saving the history. Example: [0, 4] returns 7, goBack pushes it
            // to make [0, 4, 7], and the next back press leaves.
            if (lastPage == 7) {
                return -1;
            } else if (lastPage == 4) {
                return 7;
            } else {
                int previousPage;
                // Otherwise the last two entries are dropped and the second-to-last is returned.
                // With exactly two entries the first entry is returned and the history becomes
                // empty.
                if (this.pageHistory.size() == 2) {
                    previousPage = (Integer) this.pageHistory.get(0);
                    this.pageHistory = new ArrayList();
                } else {
                    previousPage = (Integer) this.pageHistory.get(this.pageHistory.size() - 2);
                    this.pageHistory = new ArrayList(this.pageHistory.subList(0, this.pageHistory.size() - 2));
                }
                AppPreferences.setScreenViewList(getActivity(), this.pageHistory);
                return previousPage;
            }
        } else {
            // With one entry or none there is nowhere to go back to, so the list is saved
            // unchanged and -1 tells goBack to finish.
            AppPreferences.setScreenViewList(getActivity(), this.pageHistory);
            return -1;
        }
    }

    /**
     * Both notify methods report one item inserted at position 4. They run from language-ready
     * callbacks, and the check skips the call while no adapter is set.
     */
    public final void notifyPageInsertedFromDialog() {
        if (this.pager.getAdapter() != null) {
            this.pager.getAdapter().notifyItemInserted(4);
        }
    }

    public final void notifyPageInsertedFromTrial() {
        if (this.pager.getAdapter() != null) {
            this.pager.getAdapter().notifyItemInserted(4);
        }
    }

    /**
     * Set from the latest page state; onBackButtonClick passes backButton to it.
     */
    public BaseFragment.StepListener stepListener;

    /**
     * With a step listener the click is handed to it. Without one, the button moves forward
     * through goNext.
     */
    public final boolean onBackButtonClick(View view) {
        if (this.stepListener != null) {
            this.stepListener.onStepClick(this.backButton);
        } else {
            goNext();
        }
        return false;
    }

    /**
     * Only the tag "Next" moves forward. An empty or missing tag, as before any state with an icon
     * arrives, moves back through goBack.
     */
    public final boolean onNextButtonClick(View view) {
        if (this.nextButton.getTag() != null && this.nextButton.getTag().equals("Next")) {
            goNext();
        } else {
            goBack();
        }
        return false;
    }

    /**
     * Both jumps skip resolveNextPage and animation, but the page is still recorded in the
     * history.
     */
    public void showPage18() {
        pushPage(18);
        this.pager.setCurrentItem(18, false);
    }

    public void showPage21() {
        pushPage(21);
        this.pager.setCurrentItem(21, false);
    }

    /**
     * Callbacks given to MainPagerAdapter; setupPager implements all four against this fragment's
     * navigation and chrome.
     */
    public interface OnboardingListener extends OnboardingHost.Navigator {
        void onNextPressed();

        void onBackPressed();

        void onPageSelected(int pageIndex);

        void onStateUpdated(OnboardDialog onboardDialog);
    }
}

/*
 * Supplies the 22 onboarding pages of a ViewPager2. Each page's fragment is built on demand from
 * its position, and every fragment gets the same navigator that was passed in at construction.
 * Position 4 is the only page whose fragment class is decided at runtime. It comes from a stored
 * preference flag or, failing that, from a trial variant number read through a language provider.
 * Both lookups use the activity held in contextRef.
 */
package app.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.core.DefaultLanguageProvider;
import app.onboarding.ChooseCourseFragment;
import app.onboarding.ConsentFragment;
import app.onboarding.DailyGoalFragment;
import app.onboarding.FallbackPlanFragment;
import app.onboarding.FamilyMembersPageFragment;
import app.onboarding.ForgotPasswordFragment;
import app.onboarding.FreeTrialFragment;
import app.onboarding.GetStartedFragment;
import app.onboarding.LoginFragment;
import app.onboarding.NativeLanguageFragment;
import app.onboarding.NotificationPromptFragment;
import app.onboarding.OnboardAgeFragment;
import app.onboarding.OnboardFinalFragment;
import app.onboarding.OnboardPlansFragment;
import app.onboarding.OnboardTrialFragment;
import app.onboarding.OnboardingHost;
import app.onboarding.OnboardingPageFragment;
import app.onboarding.PlacementResultsFragment;
import app.onboarding.RegisterFragment;
import app.onboarding.ReminderFragment;
import app.onboarding.ReviewGameFragment;
import app.onboarding.ReviewsFragment;
import app.onboarding.SlideshowFragment;
import app.onboarding.SubscriptionFragment;
import app.onboarding.SubscriptionFragment2;
import app.onboarding.SubscriptionOfferFragment;
import app.onboarding.TrialFragment;
import app.onboarding.TrialOfferFragment;
import app.base.BaseFragment;

import com.norvotix.utils.AppPreferences;

import java.lang.ref.WeakReference;

public class MainPagerAdapter extends FragmentStateAdapter {

    /**
     * Held weakly so the adapter does not keep the activity alive. get() returns null once the
     * activity has been collected, and that null is passed as it is to the preference and variant
     * lookups.
     */
    public final WeakReference<Context> contextRef;
    /**
     * Shared by every fragment this adapter creates and set on each one in createFragment.
     */
    public final OnboardingHost.Navigator callback;

    public MainPagerAdapter(@NonNull FragmentActivity activity, OnboardingHost.Navigator callback) {
        super(activity);

        this.contextRef = new WeakReference<>(activity);
        this.callback = callback;
    }

    /**
     * Each call builds a new fragment, so the position-4 choice reflects the preferences at the
     * moment the pager makes the call.
     */
    @NonNull
    @Override
    public Fragment createFragment(int position) {
        BaseFragment fragment;

        switch (position) {
            case 1:
                fragment = new NativeLanguageFragment();
                break;
            case 2:
                fragment = new ChooseCourseFragment();
                break;
            case 3:
                fragment = new ReviewsFragment();
                break;
            case 4:
                // When the offer flag is set it wins over any trial variant, and the variant is
                // only read otherwise.
                if (AppPreferences.isNewOnBoardingOfferSet(contextRef.get())) {
                    fragment = new SubscriptionOfferFragment();
                } else {
                    // Pick the subscription page variant for this user
                    DefaultLanguageProvider provider = new DefaultLanguageProvider();
                    int trialVariant = provider.getTrialVariant(contextRef.get());

                    // Variants 1–4 map in pairs, and 5 and 7 map singly. Any other value, such as
                    // 6, 0 or a negative, falls through to FallbackPlanFragment.
                    if (trialVariant == 1 || trialVariant == 2) {
                        fragment = new TrialFragment();
                    } else if (trialVariant == 3 || trialVariant == 4) {
                        fragment = new OnboardPlansFragment();
                    } else if (trialVariant == 5) {
                        fragment = new SubscriptionFragment2();
                    } else if (trialVariant == 7) {
                        fragment = new SubscriptionFragment();
                    } else {
                        fragment = new FallbackPlanFragment();
                    }
                }
                break;
            case 5:
                fragment = new TrialOfferFragment();
                break;
            case 6:
                fragment = new OnboardTrialFragment();
                break;
            case 7:
                fragment = new OnboardFinalFragment();
                break;
            case 8:
                fragment = new OnboardAgeFragment();
                break;
            case 9:
                fragment = new DailyGoalFragment();
                break;
            case 10:
                fragment = new ReminderFragment();
                break;
            case 11:
                fragment = new NotificationPromptFragment();
                break;
            case 12:
                fragment = new RegisterFragment();
                break;
            case 13:
                fragment = new FamilyMembersPageFragment();
                break;
            case 14:
                fragment = new ConsentFragment();
                break;
            case 15:
                fragment = new LoginFragment();
                break;
            case 16:
                fragment = new ForgotPasswordFragment();
                break;
            case 17:
                fragment = new ReviewGameFragment();
                break;
            case 18:
                fragment = new PlacementResultsFragment();
                break;
            case 19:
                fragment = new FreeTrialFragment();
                break;
            case 20:
                fragment = new OnboardingPageFragment();
                break;
            case 21:
                fragment = new GetStartedFragment();
                break;
            // Position 0 and any position outside 1–21 yield the slideshow, so an out-of-range
            // position does not throw here.
            case 0:
            default:
                fragment = new SlideshowFragment();
                break;
        }

        // Every branch assigns a BaseFragment subclass, so each page has its navigator before the
        // pager receives it.
        fragment.setNavigator(callback);

        return fragment;
    }

    @Override
    public int getItemCount() {
        // Fixed count, so the pager asks only for positions 0–21, which are the cases handled in
        // createFragment.
        return 22;
    }
}

/*
 * Shows an onboarding page of reviews in a ViewPager2 whose pages advance on their own every three
 * seconds, with a page indicator kept in step with the selected page. onViewCreated builds the
 * views, the adapter and a runnable that reposts itself. onResume fills the texts, starts the loop
 * and records onboarding step 3, and onPause stops it. The autoScrolling flag is shared by start,
 * stop and the runnable. The runnable only reposts while the flag is true, so clearing it ends the
 * loop even when a run is already queued.
 */
package app.onboarding;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import app.adapters.TopicPagerAdapter;
import app.res.R;

import app.base.BaseFragment;
import app.base.OnboardDialog;

import com.norvotix.utils.AppPreferences;
import com.rd.PageIndicatorView;

public class ReviewsFragment extends BaseFragment {

    public LinearLayout reviewsLayout;
    public TextView usersCountText, subtitleText;
    public ViewPager2 reviewsPager;

    public Handler scrollHandler;
    public Runnable scrollRunnable;

    /**
     * Read by scrollRunnable before each step. When false, a pending run does nothing and does not
     * repost itself.
     */
    public boolean autoScrolling;

    /**
     * Delay in milliseconds between automatic page steps, used for the first post and for every
     * repost.
     */
    public final int scrollDelay = 3000;

    /**
     * Tells the onboarding listener this page is shown, passing a dialog entry with this page's
     * key, image and description text.
     */
    @Override
    public void trackScreenView() {
        onboardingListener.onScreenShown(new OnboardDialog("onboard_reviews", R.drawable.onboard_reviews, 135, null, getString(R.string.popup_reviews_description)));
    }

    /**
     * Any touch on the reviews layout halts auto-scroll until the next resume. Returning false
     * leaves the event unconsumed by this listener.
     */
    private boolean onReviewsTouch(View v, MotionEvent event) {
        stopAutoScroll();
        return false;
    }

    private void startAutoScroll() {
        autoScrolling = true;

        // The handler and runnable exist only after onViewCreated, so before that only the flag is
        // set.
        if (scrollHandler != null && scrollRunnable != null) {
            scrollHandler.postDelayed(scrollRunnable, scrollDelay);
        }
    }

    private void stopAutoScroll() {
        autoScrolling = false;

        // Removing the queued callback and clearing the flag together stop any further automatic
        // step.
        if (scrollHandler != null && scrollRunnable != null) {
            scrollHandler.removeCallbacks(scrollRunnable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboard_reviews, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        stopAutoScroll();

        // After 100 ms the pager moves one page forward without animation, wrapping from the last
        // page to page 0. The checks skip this when the fragment has no activity or the pager has
        // no adapter.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                if (reviewsPager == null || reviewsPager.getAdapter() == null) return;

                if (reviewsPager.getCurrentItem() < reviewsPager.getAdapter().getItemCount() - 1) {
                    reviewsPager.setCurrentItem(reviewsPager.getCurrentItem() + 1, false);
                } else {
                    reviewsPager.setCurrentItem(0, false);
                }
            }
        }, 100);
    }

    @Override
    public void onResume() {
        super.onResume();

        usersCountText.setText(getString(R.string.reviews_users_count_text, "500K+"));
        subtitleText.setText(getString(R.string.description_title));

        startAutoScroll();

        // Records step 3 of onboarding in preferences each time this page resumes.
        AppPreferences.setOnboardingStep(getActivity(), 3);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        reviewsLayout = view.findViewById(R.id.reviews_layout);

        usersCountText = view.findViewById(R.id.users_count_text);
        subtitleText = view.findViewById(R.id.subtitle_text);

        reviewsLayout.setOnTouchListener((v, event) -> onReviewsTouch(v, event));

        reviewsPager = view.findViewById(R.id.reviews_pager);

        TopicPagerAdapter adapter = new TopicPagerAdapter(getActivity());
        reviewsPager.setAdapter(adapter);

        PageIndicatorView pageIndicatorView = view.findViewById(R.id.page_indicator);
        pageIndicatorView.setCount(adapter.getItemCount());

        // Keeps the indicator's selected dot equal to the pager position, whether the page changed
        // by a swipe or by the runnable.
        reviewsPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                pageIndicatorView.setSelection(position);
            }
        });

        scrollHandler = new Handler();
        scrollRunnable = new Runnable() {
            // The item count is captured once, when the runnable is created in onViewCreated.
            final int pageCount = adapter.getItemCount();

            @Override
            public void run() {
                if (autoScrolling) {
                    // Steps forward with animation. For example, with 4 pages it goes 0, 1, 2, 3
                    // and then jumps back to 0 without animation.
                    if (reviewsPager.getCurrentItem() < pageCount - 1) {
                        reviewsPager.setCurrentItem(reviewsPager.getCurrentItem() + 1, true);
                    } else {
                        reviewsPager.setCurrentItem(0, false);
                    }

                    scrollHandler.postDelayed(this, scrollDelay);
                }
            }
        };
    }
}

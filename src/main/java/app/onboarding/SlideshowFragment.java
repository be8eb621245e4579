/*
 * Shows the intro slideshow, whose pager advances by itself every delayMs milliseconds while the
 * fragment is resumed. onViewCreated builds the pager, the page indicator and the
 * self-rescheduling slideRunnable on a Handler. onResume starts the cycle; onStop, a touch on the
 * slider, the skip label and the header button stop it. The autoScrolling flag and the Handler are
 * shared by these paths, so every stop both clears the flag and removes any pending post.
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

import app.adapters.PricePagerAdapter;
import app.core.ClickBinder;
import app.res.ResourceIds;
import app.res.StringIds2;
import app.res.ViewIds;

import app.base.BaseFragment;
import app.base.OnboardDialog;

import com.norvotix.activities.SignInActivity;
import com.norvotix.utils.AppPreferences;
import com.rd.PageIndicatorView;

public class SlideshowFragment extends BaseFragment {

    public Handler handler;
    public Runnable slideRunnable;
    public final int delayMs = 3000;
    /**
     * slideRunnable checks this on every tick, so once it is false the chain ends even if a post
     * was already dequeued.
     */
    public boolean autoScrolling;

    /**
     * Removing before posting keeps a single pending tick, so repeated onResume calls don't stack
     * chains that would advance faster than every 3000 ms. Before onViewCreated has built the
     * handler, only the flag is set.
     */
    public final void startAutoScroll() {
        autoScrolling = true;
        if (handler != null && slideRunnable != null) {
            handler.removeCallbacks(slideRunnable);
            handler.postDelayed(slideRunnable, delayMs);
        }
    }

    private void stopAutoScroll() {
        autoScrolling = false;
        if (handler != null && slideRunnable != null) {
            handler.removeCallbacks(slideRunnable);
        }
    }

    /**
     * Any touch stops auto-scrolling until the next onResume. Returning false leaves the event
     * unconsumed, so the slider still handles it.
     */
    public final boolean onSliderTouch(View slider, MotionEvent event) {
        stopAutoScroll();
        return false;
    }

    @Override
    public void configureHeader() {
        OnboardDialog dialog = new OnboardDialog("onboard_introduction", -1, -1, getString(StringIds2.intro_primary_text), getString(StringIds2.intro_secondary_text));
        dialog.setButtonListener(new BaseFragment.ButtonListener() {
            @Override
            public void onButtonClick(View view) {
                // The cast requires the host activity to be a SignInActivity.
                if (getActivity() != null) {
                    ((SignInActivity) getActivity()).logOnboardingNewUser();
                };
                stopAutoScroll();
                if (navigator != null) {
                    navigator.complete();
                }
            }
        });
        navigator.setHeader(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ViewIds.intro_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LinearLayout slider = (LinearLayout) view.findViewById(ResourceIds.slider_layout);

        slider.setOnTouchListener((slider2, event) -> onSliderTouch(slider2,event));

        ViewPager2 pager = (ViewPager2) view.findViewById(ResourceIds.slider_pager);
        // Pager state is not saved with the parent, so a recreated view is not restored to the
        // page it last showed.
        pager.setSaveFromParentEnabled(false);

        PricePagerAdapter adapter = new PricePagerAdapter(getActivity());
        pager.setAdapter(adapter);

        PageIndicatorView pageIndicatorView = (PageIndicatorView) view.findViewById(ResourceIds.page_indicator);
        // The indicator takes the adapter's page count, and onPageSelected below keeps its
        // selection in step with auto-scroll as well as swipes.
        pageIndicatorView.setCount(adapter.getItemCount());

        // Register a new callback to receive updates on page changes
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // When swiped between pages, select the
                // corresponding page in the page view
                pageIndicatorView.setSelection(position);
            }
        });

        // The no-argument Handler binds to the current thread's Looper, here the main thread, so
        // the runnable can move the pager directly.
        handler = new Handler();
        slideRunnable = new Runnable() {
            // The count is captured once, when the runnable is created, so later changes to the
            // adapter are not seen.
            public final int pageCount = adapter.getItemCount(); // Count of pages
            @Override
            public void run() {
                if (!autoScrolling) {
                    // Auto-scrolling has been stopped
                    handler.removeCallbacks(this);
                    return;
                }
                int currentItem = pager.getCurrentItem();
                // With 3 pages the ticks go from 0 to 1 to 2, then jump back to 0 and repeat.
                if (currentItem < pageCount - 1) {
                    // If it's not the last item, move to the next item
                    pager.setCurrentItem(currentItem + 1, true);
                } else {
                    // If it's the last item, move back to the first item without animation
                    pager.setCurrentItem(0, false);
                }
                // Schedule the next runnable
                handler.postDelayed(this, delayMs);
            }
        };

        TextView lblSkip = (TextView) view.findViewById(ResourceIds.skip_text);
        ClickBinder clickBinder = new ClickBinder(lblSkip, true);
        clickBinder.setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                stopAutoScroll();
                // The timer is stopped before goTo(15) hands control to the navigator.
                navigator.goTo(15);
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        startAutoScroll();
        // Each resume restarts the cycle and records onboarding step 0.
        AppPreferences.setOnboardingStep(getActivity(), 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        stopAutoScroll();
    }
}

package com.norvotix.widgets;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/** Slides the bottom bar out of sight and back: on request, and while content scrolls down or up. */
public class BottomNavigationBehavior extends CoordinatorLayout.Behavior<View> {

    public void hideView(View view) {
        view.animate().translationY(view.getHeight()).setDuration(200).start();
    }

    public void showView(View view) {
        view.animate().translationY(0).setDuration(200).start();
    }

    /** Puts the bar back in place at once. */
    public void restoreView(View view) {
        view.animate().cancel();
        view.setTranslationY(0);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View directTarget,
                                       @NonNull View target, int axes, int type) {
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View target,
                                  int dx, int dy, @NonNull int[] consumed, int type) {
        if (dy > 0) {
            hideView(child);
        } else if (dy < 0) {
            showView(child);
        }
    }
}

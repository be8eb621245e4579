// Stands in for CarouselLayoutManager's CarouselZoomPostLayoutListener
// (com.mig35.carousellayoutmanager, not served by any registry).
package com.mig35.carousellayoutmanager;

import android.view.View;

/**
 * Shrinks each item by scaleMultiplier per item of distance from the centre.
 */
public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {
    private final float scaleMultiplier;

    public CarouselZoomPostLayoutListener(float scaleMultiplier) {
        this.scaleMultiplier = scaleMultiplier;
    }

    @Override
    public void transformChild(View child, float itemPositionToCenterDiff, int orientation) {
        float scale = Math.max(0.1f, 1 - scaleMultiplier * Math.abs(itemPositionToCenterDiff));
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}

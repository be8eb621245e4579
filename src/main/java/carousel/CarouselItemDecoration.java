/*
 * Puts an 8 dp gap above and below every item, with no side inset.
 */
package carousel;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the plan cards of a vertical carousel apart.
 */
public class CarouselItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // For example, density 2.75 gives round(8 × 2.75) = 22 px.
        int gap = Math.round(8 * view.getResources().getDisplayMetrics().density);
        outRect.set(0, gap, 0, gap);
    }
}

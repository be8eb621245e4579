/*
 * Adds a scroll listener that asks the carousel layout manager for the view at its centre position
 * and hands it on when scrolling comes to rest. Each call adds one more listener, which stays on
 * the RecyclerView.
 */
package carousel;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mig35.carousellayoutmanager.CarouselLayoutManager;

/**
 * Tells a listener which item of a carousel ends up in the centre when scrolling stops.
 */
public class CarouselHelper {

    public interface OnItemCenteredListener {
        void onItemCentered(RecyclerView recyclerView, CarouselLayoutManager layoutManager, View centeredView);
    }

    public static void attachCenterItemListener(OnItemCenteredListener listener, RecyclerView recyclerView, CarouselLayoutManager layoutManager) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int state) {
                // The lookup runs on every state change, but the view is reported only when idle.
                // When the centre position has no laid-out view, findViewByPosition returns null
                // and nothing is reported.
                View centered = layoutManager.findViewByPosition(layoutManager.getCenterItemPosition());
                if (state == RecyclerView.SCROLL_STATE_IDLE && centered != null) {
                    listener.onItemCentered(view, layoutManager, centered);
                }
            }
        });
    }
}

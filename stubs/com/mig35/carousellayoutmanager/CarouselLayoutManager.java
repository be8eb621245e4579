// Stands in for CarouselLayoutManager (com.mig35.carousellayoutmanager, not served by any
// registry): a RecyclerView layout of items in one row or column around a centre item.
package com.mig35.carousellayoutmanager;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out items centred in the RecyclerView's padded area, one item size apart along the
 * orientation; scrolling moves them, and when scrolling stops the nearest item snaps to the
 * centre. With circleLayout the items wrap around. The post-layout listener transforms each item
 * by its distance from the centre; the selection listeners hear, after the layout pass, when another item is centred.
 */
public class CarouselLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private final int orientation;
    private final boolean circleLayout;
    private PostLayoutListener postLayoutListener;
    private final List<OnCenterItemSelectionListener> selectionListeners = new ArrayList<>();
    private RecyclerView recyclerView;
    private int scrollOffset;
    private int itemSize;
    private int pendingPosition = RecyclerView.NO_POSITION;
    private int centerItemPosition = RecyclerView.NO_POSITION;

    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        this.orientation = orientation;
        this.circleLayout = circleLayout;
    }

    public interface PostLayoutListener {
        void transformChild(View child, float itemPositionToCenterDiff, int orientation);
    }

    public interface OnCenterItemSelectionListener {
        void onCenterItemChanged(int adapterPosition);
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    public void addOnItemSelectionListener(OnCenterItemSelectionListener listener) {
        selectionListeners.add(listener);
    }

    public int getCenterItemPosition() {
        return centerItemPosition;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView view, RecyclerView.State state, int position) {
        int distance = position * itemSize - scrollOffset;
        view.smoothScrollBy(orientation == HORIZONTAL ? distance : 0, orientation == VERTICAL ? distance : 0);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler, state);
    }

    /**
     * The layout manager snaps the nearest item to the centre itself once scrolling stops, whereas
     * in the library an app gets this by adding a CenterScrollListener to the RecyclerView.
     */
    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE && recyclerView != null && itemSize > 0) {
            int toCenter = Math.round(scrollOffset / (float) itemSize) * itemSize - scrollOffset;
            if (toCenter != 0) {
                recyclerView.smoothScrollBy(orientation == HORIZONTAL ? toCenter : 0, orientation == VERTICAL ? toCenter : 0);
            }
        }
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (count == 0 || itemSize == 0) {
            return 0;
        }
        int before = scrollOffset;
        scrollOffset = circleLayout ? scrollOffset + delta : Math.max(0, Math.min(scrollOffset + delta, (count - 1) * itemSize));
        fill(recycler, count);
        return scrollOffset - before;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (count == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        detachAndScrapAttachedViews(recycler);
        View first = recycler.getViewForPosition(0);
        addView(first);
        measureChildWithMargins(first, 0, 0);
        itemSize = orientation == VERTICAL ? getDecoratedMeasuredHeight(first) : getDecoratedMeasuredWidth(first);
        detachAndScrapView(first, recycler);
        if (pendingPosition != RecyclerView.NO_POSITION) {
            scrollOffset = Math.max(0, Math.min(pendingPosition, count - 1)) * itemSize;
            pendingPosition = RecyclerView.NO_POSITION;
        } else if (!circleLayout) {
            scrollOffset = Math.max(0, Math.min(scrollOffset, (count - 1) * itemSize));
        }
        fill(recycler, count);
    }

    private void fill(RecyclerView.Recycler recycler, int count) {
        detachAndScrapAttachedViews(recycler);
        if (itemSize <= 0) {
            return;
        }
        float center = scrollOffset / (float) itemSize;
        int space = orientation == VERTICAL ? getHeight() : getWidth();
        int reach = space / itemSize / 2 + 2;
        int from = Math.round(center) - reach;
        int to = Math.round(center) + reach;
        if (circleLayout) {
            from = Math.max(from, Math.round(center) - (count - 1) / 2);
            to = Math.min(to, Math.round(center) + count / 2);
        } else {
            from = Math.max(from, 0);
            to = Math.min(to, count - 1);
        }
        int areaWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int areaHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = from; i <= to; i++) {
            View child = recycler.getViewForPosition(Math.floorMod(i, count));
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int width = getDecoratedMeasuredWidth(child);
            int height = getDecoratedMeasuredHeight(child);
            int shift = Math.round((i - center) * itemSize);
            int left = getPaddingLeft() + (areaWidth - width) / 2 + (orientation == HORIZONTAL ? shift : 0);
            int top = getPaddingTop() + (areaHeight - height) / 2 + (orientation == VERTICAL ? shift : 0);
            layoutDecoratedWithMargins(child, left, top, left + width, top + height);
            if (postLayoutListener != null) {
                postLayoutListener.transformChild(child, i - center, orientation);
            }
        }
        for (RecyclerView.ViewHolder unused : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(unused.itemView);
        }
        int centered = Math.floorMod(Math.round(center), count);
        if (centered != centerItemPosition) {
            centerItemPosition = centered;
            // Told after the layout pass, so that listeners may change the adapter.
            new Handler(Looper.getMainLooper()).post(() -> {
                for (OnCenterItemSelectionListener listener : new ArrayList<>(selectionListeners)) {
                    listener.onCenterItemChanged(centered);
                }
            });
        }
    }
}

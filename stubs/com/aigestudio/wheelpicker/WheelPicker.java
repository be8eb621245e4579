// Stands in for WheelPicker (com.aigestudio.wheelpicker, not served by any registry): a small
// wheel of items that is turned by dragging.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the selected item in the middle with its neighbours above and below. A drag turns the
 * wheel one item per row height; on release the item in the middle is selected and the listener
 * is told. setSelectedItemPosition selects without telling it.
 */
public class WheelPicker extends View {
    private List data = new ArrayList();
    private int selected;
    private int visibleItemCount = 7;
    private boolean curtain, atmospheric, curved;
    private int curtainColor = 0x88EEEEEE;
    private int itemTextColor = Color.DKGRAY;
    private float dragStartY, dragOffset;
    private OnItemSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(List data) {
        this.data = data;
        selected = Math.max(0, Math.min(selected, data.size() - 1));
        requestLayout();
        invalidate();
    }

    public List getData() {
        return data;
    }

    public void setSelectedItemPosition(int position) {
        selected = Math.max(0, Math.min(position, data.size() - 1));
        invalidate();
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = count;
        requestLayout();
    }

    public void setCurtain(boolean hasCurtain) {
        curtain = hasCurtain;
        invalidate();
    }

    public void setCurtainColor(int color) {
        curtainColor = color;
        invalidate();
    }

    public void setAtmospheric(boolean hasAtmospheric) {
        atmospheric = hasAtmospheric;
        invalidate();
    }

    public void setCurved(boolean isCurved) {
        curved = isCurved;
        invalidate();
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        invalidate();
    }

    public void setItemTextSize(int size) {
        paint.setTextSize(size);
        requestLayout();
    }

    private float rowHeight() {
        return paint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = paint.getTextSize() * 4;
        for (Object item : data) {
            width = Math.max(width, paint.measureText(String.valueOf(item)));
        }
        setMeasuredDimension(resolveSize((int) width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (rowHeight() * visibleItemCount) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        if (curtain) {
            paint.setColor(curtainColor);
            canvas.drawRect(0, centerY - row / 2, getWidth(), centerY + row / 2, paint);
        }
        float textSize = paint.getTextSize();
        int half = visibleItemCount / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int position = selected + i;
            if (position < 0 || position >= data.size()) {
                continue;
            }
            float y = centerY + i * row + dragOffset;
            float distance = Math.min(1f, Math.abs(y - centerY) / (row * (half + 1)));
            paint.setColor(itemTextColor);
            if (atmospheric) {
                paint.setAlpha((int) (255 * (1 - distance)));
            }
            if (curved) {
                // Curved mode here only shrinks the text toward the edges, down to half size,
                // whereas the library's curved mode tilts each item in 3D so the wheel looks like
                // a cylinder.
                paint.setTextSize(textSize * (1 - distance / 2));
            }
            canvas.drawText(String.valueOf(data.get(position)), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
            paint.setTextSize(textSize);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragStartY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getY() - dragStartY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release this stub snaps straight to the nearest row, with no fling or
                // settling animation; the library's wheel keeps scrolling with the drag's speed
                // before it settles on an item.
                int position = Math.max(0, Math.min(selected - Math.round((event.getY() - dragStartY) / rowHeight()), data.size() - 1));
                dragOffset = 0;
                invalidate();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                if (position != selected) {
                    selected = position;
                    if (listener != null) {
                        listener.onItemSelected(this, data.get(position), position);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}

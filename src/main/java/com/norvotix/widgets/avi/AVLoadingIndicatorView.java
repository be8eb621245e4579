/*
 * Draws three dots in a row, driven by a repeating animator whose value runs from 0 to 3 over 900
 * ms and picks the dot drawn at full size. show builds the animator once and starts it. hide and
 * detaching cancel it, and reattaching restarts it only while the view is visible. phase links the
 * animator callback to onDraw.
 */
package com.norvotix.widgets.avi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A loading indicator: three dots that pulse in turn while it is shown. */
public class AVLoadingIndicatorView extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ValueAnimator animator;
    public float phase;

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    public void show() {
        setVisibility(VISIBLE);
        if (animator == null) {
            // The integer part of the value names the dot: 0 up to just under 1 is dot 0, and so
            // on. At exactly 3 no dot matches, so all three are drawn small.
            animator = ValueAnimator.ofFloat(0f, 3f);
            animator.setDuration(900);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(a -> {
                phase = (float) a.getAnimatedValue();
                invalidate();
            });
        }
        animator.start();
    }

    public void hide() {
        if (animator != null) animator.cancel();
        setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animator != null && getVisibility() == VISIBLE && !animator.isStarted()) animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 40 dp square, e.g. 120 px at density 3; the parent's measure specs may shrink
        // or override it.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The radius lets three diameters fit across the width and one across the height; dot i is
        // centred at (2i+1)·r.
        float r = Math.min(getWidth() / 6f, getHeight() / 2f);
        for (int i = 0; i < 3; i++) {
            // The dot whose turn it is is drawn full size, the others at half.
            float scale = (int) phase == i ? 1f : 0.5f;
            canvas.drawCircle(r + i * 2 * r, getHeight() / 2f, r * scale, paint);
        }
    }
}

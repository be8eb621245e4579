/*
 * A pulsing microphone indicator. show() builds a hint text, five filled circles of decreasing
 * size and a mic icon, then starts a chain of scale animations that runs from the innermost ring
 * outward and repeats through Handler tasks. hide() fades the view out and resets it after 300 ms.
 * resetView cancels every queued task and removes the children, which ends the loop. configure
 * only stores the colours and size, so it has to run before show() to have any effect. The handler
 * and the three runnables are state shared between these methods.
 */
package com.norvotix.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvotix.widgets.textview.TextViewCustom;

import androidx.core.content.ContextCompat;

import app.res.R;

public class speechMicView extends RelativeLayout {
    public int idleColor;
    public int activeColor;
    public Handler handler;
    public Runnable pulseTask, resetTask;
    private Runnable hideTask;
    public final int defaultIconRes = R.drawable.ic_speaker;
    /**
     * Field initialisers run before the constructor body, so this and peakColor start at 0
     * (transparent), not the colours initColors loads; only configure changes them.
     */
    public int circleColor = idleColor;
    public int peakColor = activeColor;
    public int micIconRes = defaultIconRes;
    /**
     * Outer diameter in pixels of the largest circle; the default of 500 is used when configure
     * isn't called.
     */
    public int micSize = 500;

    public speechMicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors(context);
    }

    public final void animateStep(int step) {
        // new Handler() binds to the looper of the thread that makes the first call.
        if (handler == null) handler = new Handler();

        // Child 0 is the hint, so with the full set of seven children steps 1 to 5 run. After
        // resetView removes the children, any pending step does nothing and the chain stops.
        if (getChildCount() - 1 > 0 && step < getChildCount() - 1) {

            // Step 5 gives 1.175, then 1.15, 1.125, 1.1 and 1.075 for steps 4 down to 1.
            // Each ring later shrinks back to 1 from the scale its own step gave it.
            float scale = 1.15f - (float) (4 - step) * 0.025f;
            // On step 5 the mic icon (child 6) also grows to 1.175 and back, over 300 ms each way.
            if (step == 5) {
                ScaleAnimation anim = new ScaleAnimation(1f, scale, 1f, scale,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                anim.setRepeatCount(1);
                anim.setRepeatMode(ScaleAnimation.REVERSE);
                anim.setDuration(300);
                anim.setInterpolator(new AccelerateInterpolator());
                ImageView view = (ImageView) getChildAt(6);
                if (view != null) view.startAnimation(anim);
            }

            ScaleAnimation anim = new ScaleAnimation(1f, scale, 1f, scale,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            // fillAfter keeps each ring at its enlarged size until a later shrink animation starts
            // from that size.
            anim.setFillAfter(true);
            // With a 150 ms delay and 150 ms duration, child 5 reaches its full size at 300 ms,
            // when the icon reaches its largest.
            if (step == 5) anim.setStartOffset(150);
            anim.setDuration(step == 5 ? 150 : 100);
            anim.setInterpolator(new LinearInterpolator());

            ImageView view = (ImageView) getChildAt(step);
            if (view != null) view.startAnimation(anim);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Each end handler shrinks a ring and starts the next lower step; step 4 only
                    // starts step 3, so child 4 stays enlarged until step 3 ends.
                    switch (step) {
                        case 5: {
                            ScaleAnimation anim = new ScaleAnimation(scale, 1f, scale, 1f,
                                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                            anim.setFillAfter(true);
                            anim.setInterpolator(new DecelerateInterpolator());
                            anim.setDuration(300);
                            ImageView view = (ImageView) getChildAt(5);
                            if (view != null) view.startAnimation(anim);

                            animateStep(4);
                            break;
                        }
                        case 4: {
                            animateStep(3);
                            break;
                        }
                        case 3: {
                            ScaleAnimation anim = new ScaleAnimation(1.15f, 1f, 1.15f, 1f,
                                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                            anim.setFillAfter(true);
                            anim.setInterpolator(new LinearInterpolator());
                            anim.setDuration(100);
                            ImageView view = (ImageView) getChildAt(4);
                            if (view != null) view.startAnimation(anim);

                            animateStep(2);
                            break;
                        }
                        case 2: {
                            ScaleAnimation anim = new ScaleAnimation(1.125f, 1f, 1.125f, 1f,
                                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                            anim.setFillAfter(true);
                            anim.setInterpolator(new LinearInterpolator());
                            anim.setDuration(100);
                            ImageView view = (ImageView) getChildAt(3);
                            if (view != null) view.startAnimation(anim);

                            animateStep(1);
                            break;
                        }
                        case 1: {
                            ScaleAnimation anim = new ScaleAnimation(1.1f, 1f, 1.1f, 1f,
                                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                            anim.setFillAfter(true);
                            anim.setInterpolator(new LinearInterpolator());
                            anim.setDuration(100);
                            ImageView view = (ImageView) getChildAt(2);
                            if (view != null) view.startAnimation(anim);

                            // After a 100 ms pause, child 1 shrinks, and 450 ms later the cycle
                            // restarts. Step 5 ends at 300 ms and steps 4 to 1 take 100 ms each,
                            // so a full cycle lasts about 1250 ms.
                            pulseTask = new Runnable() {
                                @Override
                                public void run() {
                                    ScaleAnimation anim = new ScaleAnimation(1.075f, 1f, 1.075f, 1f,
                                            ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                                    anim.setFillAfter(true);
                                    anim.setInterpolator(new LinearInterpolator());
                                    anim.setDuration(100);
                                    ImageView view = (ImageView) getChildAt(1);
                                    if (view != null) view.startAnimation(anim);

                                    // Restart the pulse cycle from the outer ring
                                    resetTask = new Runnable() {
                                        @Override
                                        public void run() {
                                            animateStep(5);
                                        }
                                    };
                                    handler.postDelayed(resetTask, 450);
                                }
                            };
                            handler.postDelayed(pulseTask, 100);
                            break;
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    public final void initColors(Context context) {
        // Both colours come from the same resource.
        idleColor = ContextCompat.getColor(context, R.color.blue);
        activeColor = ContextCompat.getColor(context, R.color.blue);
    }

    /**
     * Cancels the pending tasks before removing the children. Otherwise a queued task would
     * restart animateStep on a rebuilt view.
     */
    public final void resetView() {
        setVisibility(INVISIBLE);
        setBackground(null);

        if (handler != null) {
            if (pulseTask != null) handler.removeCallbacks(pulseTask);
            if (resetTask != null) handler.removeCallbacks(resetTask);
            if (hideTask != null) handler.removeCallbacks(hideTask);
        }

        // Runs after the callbacks are cancelled; with no children left, animateStep's guard also
        // stops any animation listener that is still running.
        removeAllViewsInLayout();
    }

    public void configure(int circleColor, int peakColor, int size) {
        this.circleColor = circleColor;
        this.peakColor = peakColor;
        this.micSize = size;
    }

    public void show() {
        if (getContext() == null) return;

        // Clears earlier children and queued tasks, including a pending hide, so calling show()
        // twice doesn't add a second set of circles or a second loop.
        resetView();

        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_ripple_mic));

        TextViewCustom hint = new TextViewCustom(getContext());
        // The hint is added first, which makes it child 0 and is why the circles are counted from
        // 1.
        addView(hint, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        hint.setText(getResources().getString(R.string.speak_now));
        hint.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        hint.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_transparent_to_white));
        hint.setNewTextSize(7);
        hint.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.view_size_l));
        hint.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        try {

            // With micSize 500, viewSize is 250 and offset is 50, so the sizes run 400, 350, 300,
            // 250, 200 for children 1 to 5, then 150 for the icon.
            int viewSize = micSize / 2;

            // Children 1-5 are shrinking circles, child 6 is the mic icon
            for (int i = 1; i < 7; i++) {

                int offset = (micSize - viewSize) / 5;
                int size = micSize - (offset * (i + 1));
                int rad = size / 2;

                ImageView img = new ImageView(getContext());

                if (i == 6) {
                    img.setImageResource(micIconRes);
                    // The icon is reduced further, so 150 becomes 88.
                    size = (int) (size / 1.7f);
                } else {
                    Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(bitmap);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    // Child 5, the smallest circle, gets the peak colour; the larger circles use
                    // circleColor.
                    paint.setColor(i == 5 ? peakColor : circleColor);
                    c.drawCircle(rad, rad, rad, paint);

                    img.setImageBitmap(bitmap);
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);

                // Adding at index i keeps each child's index equal to i, and animateStep looks up
                // rings by that index.
                addView(img, i, params);
            }

            animateStep(5);

        } catch (OutOfMemoryError | Exception ignored) {
        }

        setVisibility(VISIBLE);

        // Fades the view in over 300 ms.
        Animation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(300);
        startAnimation(anim);
    }

    public void hide() {
        new StringBuilder().append("stopMicAnimation: ").append(getVisibility()).append("");

        // A visible view fades out over 300 ms and is reset when the fade ends; a view that isn't
        // visible is reset at once.
        if(getVisibility() == VISIBLE) {
            Animation anim = new AlphaAnimation(1f, 0f);
            anim.setDuration(300);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    new StringBuilder().append("onAnimationEnd: ").append(getVisibility()).append("");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            startAnimation(anim);

            if (handler == null) handler = new Handler();
            // Stored in a field so that resetView, which show() calls, can cancel a pending reset
            // if show() runs within the 300 ms.
            hideTask = new Runnable() {
                @Override
                public void run() {
                    resetView();
                }
            };
            handler.postDelayed(hideTask, 300);
        } else {
            resetView();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces a square of the smaller measured side, so 300 by 500 becomes 300 by 300.
        if (getMeasuredHeight() > getMeasuredWidth()) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        } else if (getMeasuredWidth() > getMeasuredHeight()) setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
    }
}

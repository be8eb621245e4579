/*
 * A horizontal progress bar with an optional star icon that sits at the end of the filled part.
 * createViews rebuilds every child from the public fields each time it runs. setUpProgress stores
 * the colour, progress and star flag but draws an empty bar. showProgress then redraws with the
 * stored progress, animated or not, and makes the view visible. The star follows the fill because
 * it is end-aligned to an invisible marker view whose width is the same fraction of the layout as
 * the progress.
 */
package com.norvotix.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norvotix.utils.AppUtils;

import animations.ProgressAnimation;

import androidx.core.content.ContextCompat;

import app.res.R;

public class StarProgressView extends ConstraintLayout {
    public int progressDrawable = R.drawable.progress_blue;
    public float progress = 0.5f;
    public boolean showStar = true;
    public int starSize = AppUtils.dpToPx(28);

    public StarProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createViews(false, progress);
    }

    public final void createViews(boolean animate, float prog) {
        // Clears earlier children so repeated calls don't stack bars and stars.
        removeAllViewsInLayout();

        ProgressBar progressBar = new ProgressBar(getContext(), null, R.attr.progressBarStyleHorizontal);
        // A max of 1000 maps a 0..1 fraction to thousandths, so 0.5 becomes 500.
        progressBar.setMax(1000);
        progressBar.setProgress(0);
        // Mirrors the bar so the fill grows from the right in right-to-left layouts.
        if(AppUtils.isRtl(getContext())) progressBar.setRotation(180);
        progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), progressDrawable));

        // A size of 0 with all four edges tied to the parent (id 0) makes the bar fill the layout.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, 0);
        layoutParams.startToStart = 0;
        layoutParams.topToTop = 0;
        layoutParams.endToEnd = 0;
        layoutParams.bottomToBottom = 0;

        addView(progressBar, layoutParams);

        // Width 0 lets matchConstraintPercentWidth set the marker's width as a fraction of the
        // parent, and -1 is MATCH_PARENT height.
        final ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, -1);
        params.startToStart = 0;
        params.topToTop = 0;
        params.bottomToBottom = 0;
        // Starts the marker almost empty, so the star sits at the start edge until the progress is
        // applied.
        params.matchConstraintPercentWidth = 0.0001f;

        final View viewStart = new View(getContext());
        viewStart.setId(R.id.view_start);
        addView(viewStart, params);

        if(showStar) {
            ImageView startIcon = new ImageView(getContext());
            startIcon.setImageResource(R.drawable.ic_star_yellow);
            // -2 is WRAP_CONTENT width, and the height of 0 stretches the icon between the
            // marker's top and bottom.
            ConstraintLayout.LayoutParams layoutParamsIcon = new ConstraintLayout.LayoutParams(-2, 0);
            layoutParamsIcon.endToEnd = R.id.view_start;
            layoutParamsIcon.topToTop = R.id.view_start;
            layoutParamsIcon.bottomToBottom = R.id.view_start;
            // Pulls the icon 5dp in from the marker's end in left-to-right layouts.
            layoutParamsIcon.rightMargin = AppUtils.dpToPx(5);

            addView(startIcon, layoutParamsIcon);
        }
        
        if (animate) {
            // The bar and the marker use the same 1000 ms duration and the same interpolator, so
            // the star moves with the fill.
            ProgressAnimation anim = new ProgressAnimation(progressBar, 0, 1000 * prog);
            anim.setDuration(1000);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            progressBar.startAnimation(anim);

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, prog);
            valueAnimator.setDuration(1000);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // Values of 0 and values above 1 are skipped, so with prog above 1 the marker
                    // stops at full width.
                    if (value > 0 && value <= 1) {
                        params.matchConstraintPercentWidth = value;
                        viewStart.setLayoutParams(params);
                    }
                }
            });
            valueAnimator.start();
        } else {

            // For example, 0.4567 becomes 456.7, which rounds to 457.
            progressBar.setProgress(Math.round(1000 * prog));

            params.matchConstraintPercentWidth = prog;

            viewStart.setLayoutParams(params);
        }
    }

    public void setUpProgress(int type, float prog, boolean showStar) {
        this.showStar = showStar;
        this.progress = prog;

        // Types 2 to 6 choose a colour; any other type, including 1, gives blue.
        switch (type) {
            case 2: {
                progressDrawable = R.drawable.progress_green;
                break;
            }
            case 3: {
                progressDrawable = R.drawable.progress_violet;
                break;
            }
            case 4: {
                progressDrawable = R.drawable.progress_orange;
                break;
            }
            case 5: {
                progressDrawable = R.drawable.progress_red;
                break;
            }
            case 6: {
                progressDrawable = R.drawable.progress_yellow;
                break;
            }
            default: {
                progressDrawable = R.drawable.progress_blue;
            }
        }

        // Draws an empty bar; the stored progress is applied only when showProgress runs.
        createViews(false, 0);

    }

    public void showProgress(boolean animate) {

        createViews(animate, progress);

        setVisibility(VISIBLE);
    }
}

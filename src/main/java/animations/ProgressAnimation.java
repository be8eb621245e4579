/*
 * On each frame, linearly interpolates between from and to and writes the result as the bar's
 * integer progress.
 */
package animations;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

/** Moves a progress bar's value from one number to another over the animation's time. */
public class ProgressAnimation extends Animation {

    public final ProgressBar progressBar;
    public final float from;
    public final float to;

    public ProgressAnimation(ProgressBar progressBar, float from, float to) {
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // The cast truncates toward zero: from 0 to 10 at time 0.55 gives 5.5, which shows as 5.
        progressBar.setProgress((int) (from + (to - from) * interpolatedTime));
    }
}

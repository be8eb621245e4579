package anim;

import android.view.View;

/**
 * Fades a view in from transparent.
 */
public class FadeInHelper {
    public void fadeIn(View view, long duration, long delay) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(duration).setStartDelay(delay).start();
    }
}

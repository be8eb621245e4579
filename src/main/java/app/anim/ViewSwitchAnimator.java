package app.anim;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ViewSwitcher;

/**
 * Turns a two-sided card (a ViewSwitcher) over: the shown side folds to an edge and the other side
 * unfolds from it, each half taking the given time.
 */
public class ViewSwitchAnimator {

    /** The way the card turns: left to right shows the face, right to left the back. */
    public enum SwitchDirection {
        LEFT_RIGHT, RIGHT_LEFT
    }

    public static void flip(ViewSwitcher switcher, SwitchDirection direction, long duration) {
        float pivot = direction == SwitchDirection.LEFT_RIGHT ? 1f : 0f;
        Animation out = new ScaleAnimation(1f, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF, pivot, Animation.RELATIVE_TO_SELF, 0.5f);
        out.setDuration(duration);
        Animation in = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, pivot, Animation.RELATIVE_TO_SELF, 0.5f);
        in.setDuration(duration);
        in.setStartOffset(duration);
        switcher.setOutAnimation(out);
        switcher.setInAnimation(in);
        switcher.setDisplayedChild(direction == SwitchDirection.LEFT_RIGHT ? 1 : 0);
    }
}

package anim;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves the end screen's list indicator under the pressed button. State 1 opens the button's list,
 * 3 switches to it from the other list (the indicator slides across), 2 closes it (the indicator
 * fades). The other button stays full only while its list (count) has words.
 */
public class SwapAnimation extends Animation {
    public final View selected, other, background;
    public final int offset, state, count;
    public float startX, startAlpha;

    public SwapAnimation(Context context, View root, View selected, View other, View background, int offset, int state, int count) {
        this.selected = selected;
        this.other = other;
        this.background = background;
        this.offset = offset;
        this.state = state;
        this.count = count;
        startX = background.getTranslationX();
        startAlpha = background.getAlpha();
    }

    @Override
    protected void applyTransformation(float time, Transformation t) {
        float endX = selected.getX() - background.getLeft();
        background.setTranslationX(state == 2 ? startX : startX + (endX - startX) * time);
        background.setAlpha(state == 2 ? startAlpha * (1 - time) : startAlpha + (1 - startAlpha) * time);
        if (time >= 1f) {
            other.setAlpha(count > 0 ? 1f : 0.5f);
        }
    }
}

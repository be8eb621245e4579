package anim;

import android.view.animation.Interpolator;

/** A damped spring: overshoots the end and settles, the faster the smaller the amplitude. */
public class ShakeInterpolator implements Interpolator {

    public final double amplitude;
    public final double frequency;

    public ShakeInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}

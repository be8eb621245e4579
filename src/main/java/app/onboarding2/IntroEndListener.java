/*
 * When the one-shot intro clip on the shared animation view ends, this listener drops every
 * animator listener and swaps in a looping clip, so it fires once and the next segment repeats
 * until SetupStepRunner replaces it.
 */
package app.onboarding2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.airbnb.lottie.LottieDrawable;

public class IntroEndListener extends AnimatorListenerAdapter {
    private final SetupStepRunner runner;

    public IntroEndListener(SetupStepRunner runner) {
        this.runner = runner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        runner.animationView.removeAllAnimatorListeners();
        runner.animationView.pauseAnimation();
        runner.animationView.setAnimation("stup_2b_3x4.json");
        runner.animationView.setRepeatCount(LottieDrawable.INFINITE);
        runner.animationView.playAnimation();
    }
}

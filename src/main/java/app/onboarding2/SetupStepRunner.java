/*
 * Advances the intro animation on each step from an AnimationSequencer, choosing the clip by the
 * fragment's tapCount. Clip endings are handled by IntroEndListener and StepCompleteListener,
 * which read this runner's fields.
 */
package app.onboarding2;

import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

import app.core.AnimationSequencer;

public class SetupStepRunner implements AnimationSequencer.Step {
    final PurchaseOfferFragment fragment;
    final LottieAnimationView animationView;
    private final AnimationSequencer stepper;
    final View rootView;

    public SetupStepRunner(PurchaseOfferFragment fragment,
                           LottieAnimationView animationView,
                           AnimationSequencer stepper, View rootView) {
        this.fragment = fragment;
        this.animationView = animationView;
        this.stepper = stepper;
        this.rootView = rootView;
    }

    @Override
    public void onStep() {
        // Traced over successive calls: tapCount 0 plays the one-shot "2a" clip, 1 does nothing,
        // and 2 or more advances the sequencer and plays "2c". Old listeners are removed first, so
        // a stale end listener cannot fire.
        if (fragment.tapCount == 0) {
            animationView.pauseAnimation();
            animationView.removeAllAnimatorListeners();
            animationView.addAnimatorListener(new IntroEndListener(this));
            animationView.setAnimation("stup_2a_3x4.json");
            animationView.setRepeatCount(0);
            animationView.playAnimation();
        } else if (fragment.tapCount > 1) {
            stepper.next();
            animationView.removeAllAnimatorListeners();
            animationView.pauseAnimation();
            animationView.setAnimation("stup_2c_3x4.json");
            animationView.setRepeatCount(0);
            animationView.addAnimatorListener(new StepCompleteListener(this));
            animationView.playAnimation();
        }

        fragment.tapCount++;
    }
}

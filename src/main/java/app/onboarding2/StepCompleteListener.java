/*
 * When the final one-shot intro clip ends, this listener stops the animation, bumps a stored offer
 * index and switches the fragment to its purchase panel.
 */
package app.onboarding2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.norvotix.utils.AppPreferences;

public class StepCompleteListener extends AnimatorListenerAdapter {
    private final SetupStepRunner runner;


    public StepCompleteListener(SetupStepRunner runner) {
        this.runner = runner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        runner.animationView.removeAllAnimatorListeners();
        runner.animationView.cancelAnimation();
        // Reads the stored index for this product type, adds one and writes it back through
        // setShakeOfferShowIndex.
        AppPreferences.setShakeOfferShowIndex(runner.fragment.getContext(), runner.fragment.selectedProduct.getOffer().isSubscription(), AppPreferences.getShakeOfferIndex(runner.fragment.getContext(), runner.fragment.selectedProduct.getOffer().isSubscription()) + 1);
        runner.fragment.bindPurchaseView(runner.rootView);
    }
}

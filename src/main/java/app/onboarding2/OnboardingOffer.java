package app.onboarding2;

import android.content.Context;

/**
 * The in-app offer's pause: postponeOffer keeps the offer away for the given time, counted from
 * now (key "offer_postponed_until" in the app's preferences).
 */
public class OnboardingOffer {
    public void postponeOffer(Context context, long millis) {
        context.getSharedPreferences("languages_preferences", Context.MODE_PRIVATE).edit()
                .putLong("offer_postponed_until", System.currentTimeMillis() + millis).apply();
    }
}

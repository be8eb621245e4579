package app.onboarding2;

import android.content.Context;

/**
 * Remembers that the user has been through the onboarding help on points (flower) subscriptions.
 */
public class OnboardingHelper {

    public void markShown(Context context) {
        context.getSharedPreferences("languages_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("onboarding_helper_shown", true).apply();
    }
}

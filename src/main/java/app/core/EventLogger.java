package app.core;

import android.content.Context;

import kb.AnalyticsTracker;

/**
 * Logs named app events (a finished game, a finished lesson) to the app's analytics.
 */
public class EventLogger {

    public void logEvent(Context context, String name) {
        new AnalyticsTracker().trackEvent(context, name, 1);
    }
}

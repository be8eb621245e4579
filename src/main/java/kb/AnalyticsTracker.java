package kb;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Usage analytics of the app: events and user properties. No analytics service is linked to this
 * build, so each record goes to the log under the tag "Analytics".
 */
public class AnalyticsTracker {

    public static final String TAG = "Analytics";

    public void trackEvent(Context context, String name, int value) {
        Log.i(TAG, "event " + name + "=" + value);
    }

    public void logEvent(Context context, String name, int value) {
        trackEvent(context, name, value);
    }

    public void setUserProperty(Context context, String name, int value) {
        Log.i(TAG, "property " + name + "=" + value);
    }

    public void updateNativeLanguage(Context context, Integer languageId) {
        setUserProperty(context, "nl", languageId != null ? languageId : -1);
    }

    /** time holds hour and minute. */
    public void trackReminderSet(Context context, String name, int[] time) {
        Log.i(TAG, "event " + name + "=" + Arrays.toString(time));
    }

    public void logSession(Context context) {
        Log.i(TAG, "event session");
    }

    public void logLimitReached(Context context) {
        Log.i(TAG, "event limit_reached");
    }
}

package app.core;

import android.content.Context;

import com.norvotix.utils.AppPreferences;

/**
 * What the dashboard records at each start: the first start and first run times (kept once), a
 * new session id and the session counts.
 */
public class StartupTask {

    public void run(Context context) {
        AppPreferences.setFirstStartAppTimestampIfNotSet(context);
        AppPreferences.setFirstRunAppTime(context);
        AppPreferences.setAppSessionId(context);
        AppPreferences.incrementAppSessionCount(context);
        AppPreferences.incrementStartAppSession(context);
    }
}

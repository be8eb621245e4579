package constants;

import android.content.pm.ActivityInfo;

/**
 * Screen orientation values the word pages ask their host for.
 */
public class ScreenOrientation {
    public static final int UNSPECIFIED = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
}

package app.core;

import android.content.Context;

import com.norvotix.utils.AppPreferences;

/**
 * The result of the placement test, as the onboarding reads it: the level the last placement
 * reached (AppPreferences' placement level, -1 before any placement).
 */
public class PlacementTracker {

    private static PlacementTracker instance;
    public final Context context;

    private PlacementTracker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PlacementTracker getInstance(Context context) {
        if (instance == null) {
            instance = new PlacementTracker(context);
        }
        return instance;
    }

    public int getPlacementCount() {
        return AppPreferences.getPlacementLevelReady(context);
    }
}

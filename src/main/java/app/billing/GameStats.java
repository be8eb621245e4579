package app.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.norvotix.utils.AppPreferences;

import database.DatabaseProvider;

/**
 * The learner's game statistics, read from the word progress rows of the content database.
 */
public class GameStats {

    /** For the course: the words answered, and the words answered right at least once. */
    public int[] getStats(Context context, int courseId) {
        try (Cursor cursor = DatabaseProvider.getInstance(context).rawQuery(
                "SELECT COUNT(*), SUM(Correct > 0) FROM WordProgress WHERE StageID = ?", String.valueOf(courseId))) {
            cursor.moveToFirst();
            return new int[]{cursor.getInt(0), cursor.getInt(1)};
        }
    }

    /** A played game's flowers go to the user's flowers and its bees to the app's bees. */
    public void saveResult(Context context, int appId, int flowers, int bees) {
        AppPreferences.addFlowers(context, flowers);
        SharedPreferences preferences = context.getSharedPreferences("game_stats", Context.MODE_PRIVATE);
        preferences.edit().putInt("bees_" + appId, preferences.getInt("bees_" + appId, 0) + bees).apply();
    }
}

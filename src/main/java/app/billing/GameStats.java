package app.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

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

    /** The user's points: [0] the flowers earned in games. */
    public int[] getPoints(Context context) {
        return new int[]{AppPreferences.getFlowers(context)};
    }

    /** A played game's flowers go to the user's flowers and its bees to the app's bees. */
    public void saveResult(Context context, int appId, int flowers, int bees) {
        AppPreferences.addFlowers(context, flowers);
        SharedPreferences preferences = context.getSharedPreferences("game_stats", Context.MODE_PRIVATE);
        preferences.edit().putInt("bees_" + appId, preferences.getInt("bees_" + appId, 0) + bees).apply();
    }

    /** The course's progress points: its words answered right at least once. */
    public int getProgressPoints(Context context) {
        return getStats(context, AppUtils.getCurrentCourse(context))[1];
    }

    /** Hints of the word and phrase games: [0] free hints left, [1] hints used. */
    public int[] getHintStats(Context context, int courseId) {
        return new int[]{AppPreferences.getFreeHintsValues(context, 1) + AppPreferences.getFreeHintsValues(context, 2),
                AppPreferences.getHintsTemp(context, 1) + AppPreferences.getHintsTemp(context, 2)};
    }

    /** A lesson's stars count per kind of lesson (mode); its flowers go to the user's flowers. */
    public void saveRewards(Context context, int mode, int stars, int flowers) {
        AppPreferences.addFlowers(context, flowers);
        SharedPreferences preferences = context.getSharedPreferences("game_stats", Context.MODE_PRIVATE);
        preferences.edit().putInt("stars_" + mode, preferences.getInt("stars_" + mode, 0) + stars).apply();
    }
}

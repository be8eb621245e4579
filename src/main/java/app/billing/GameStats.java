package app.billing;

import android.content.Context;
import android.database.Cursor;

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
}

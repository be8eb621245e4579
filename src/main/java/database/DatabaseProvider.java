package database;

import android.content.Context;

/**
 * Hands out the content database (DatabaseHelper) to the queries that read Media and its tables.
 */
public class DatabaseProvider {
    public static AppDatabase getInstance(Context context) {
        return DatabaseHelper.getInstance(context);
    }

    public static AppDatabase getDatabase(Context context) {
        return DatabaseHelper.getInstance(context);
    }
}

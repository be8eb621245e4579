package database;

import android.content.Context;

/**
 * The one open content database of the app.
 */
public class DatabaseHelper extends AppDatabase {
    public static DatabaseHelper instance;

    public DatabaseHelper(Context context) {
        super(context);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        // A new application context (a new process) opens the database again.
        if (instance == null || instance.context != context.getApplicationContext()) {
            if (instance != null) {
                instance.close();
            }
            instance = new DatabaseHelper(context);
        }
        return instance;
    }
}

/*
 * Opens user_data.db through one shared helper and makes sure the current user's purchase table
 * exists before handing the helper out. getInstance closes and replaces the helper when the
 * application context differs, and creates each user's table at most once per helper. onCreate and
 * onUpgrade do nothing, so the tables come only from getInstance. The other methods pass straight
 * to the writable database.
 */
package e8;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvotix.utils.AppUtils;

import java.util.HashSet;

/**
 * The user data database. Each user has a purchase table of their own (AppUtils.getUserTableName),
 * made when that user first reaches it.
 */
public class AppDatabase extends SQLiteOpenHelper {
    public static AppDatabase instance;
    public final Context context;
    /**
     * User table names already created through this helper; a new helper starts empty and so
     * creates each table again once.
     */
    public final HashSet<String> tables = new HashSet<>();

    public AppDatabase(Context context) {
        super(context.getApplicationContext(), "user_data.db", null, 1);
        this.context = context.getApplicationContext();
    }

    /**
     * Null without a context.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (context == null) {
            return null;
        }
        // A different application context closes the old helper before a new one opens.
        if (instance == null || instance.context != context.getApplicationContext()) {
            if (instance != null) {
                instance.close();
            }
            instance = new AppDatabase(context);
        }
        String table = AppUtils.getUserTableName(context);
        // add returns false for a name already seen, so the CREATE runs only on a user's first
        // call.
        if (instance.tables.add(table)) {
            instance.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + table + " (courseId INTEGER, productId TEXT,"
                    + " platform INTEGER, access INTEGER, period INTEGER, renew INTEGER, autoResume INTEGER, state INTEGER,"
                    + " uploaded INTEGER, productDetails TEXT)");
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor rawQuery(String sql) {
        return getWritableDatabase().rawQuery(sql, null);
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        return getWritableDatabase().update(table, values, where, args);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    public int delete(String table, String where, String[] args) {
        return getWritableDatabase().delete(table, where, args);
    }
}

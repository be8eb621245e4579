package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;

import app.res.R;

/**
 * The course content database (Media, IPA, WordParameters, language tables) with the player's word
 * progress. It is built at first use from res/raw/content.sql. Translation databases
 * ("Words_<group>") are separate files, built from res/raw/word_translations.sql when first
 * attached.
 */
public class AppDatabase extends SQLiteOpenHelper {
    public static final String NAME = "content.db";
    public final Context context;
    public final HashSet<String> attached = new HashSet<>();

    public AppDatabase(Context context) {
        super(context.getApplicationContext(), NAME, null, 1);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        runScript(context, db, R.raw.content);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor rawQuery(String sql) {
        return getWritableDatabase().rawQuery(sql, null);
    }

    public Cursor rawQuery(String sql, String... args) {
        return getWritableDatabase().rawQuery(sql, args);
    }

    public Cursor query(String sql) {
        return rawQuery(sql);
    }

    public void execute(String sql, Object... args) {
        getWritableDatabase().execSQL(sql, args);
    }

    /**
     * Attaches the database file of that name under the same schema name, building it first when
     * it does not exist yet. A name already attached is left as it is.
     */
    public void attachDatabase(Context context, String name) {
        if (attached.contains(name)) {
            return;
        }
        java.io.File file = context.getDatabasePath(name);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            runScript(context, db, R.raw.word_translations);
            db.close();
        }
        getWritableDatabase().execSQL("ATTACH DATABASE ? AS " + name, new Object[]{file.getPath()});
        attached.add(name);
    }

    /**
     * Runs a raw SQL script whose statements each end a line with ';'.
     */
    public static void runScript(Context context, SQLiteDatabase db, int rawId) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(rawId), StandardCharsets.UTF_8))) {
            StringBuilder statement = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                statement.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

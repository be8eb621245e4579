package database;

import android.content.Context;
import android.database.Cursor;

/**
 * The learner's stored levels of each course, kept in the content database: letters
 * (Alphabet_Levels_Info.available), words and phrases (Words_ and Phrases_Levels_Info).
 */
public class LocalDatabase {
    public final DatabaseHelper db;

    public LocalDatabase(DatabaseHelper db) {
        this.db = db;
        db.execute("CREATE TABLE IF NOT EXISTS Alphabet_Levels_Info (language_id INTEGER PRIMARY KEY, available INTEGER)");
    }

    public static LocalDatabase getInstance(Context context) {
        return new LocalDatabase(DatabaseHelper.getInstance(context));
    }

    public Cursor query(String sql) {
        return db.query(sql);
    }

    public void saveLanguageFlag(int languageId, int available) {
        db.execute("INSERT OR REPLACE INTO Alphabet_Levels_Info (language_id, available) VALUES (?, ?)", languageId, available);
    }

    /** The words levels of the course; place is its position in the language table. */
    public void saveFirstDescriptor(int languageId, int place, int translationLevel, int audioLevel) {
        saveLevels("Words_Levels_Info", languageId, translationLevel, audioLevel);
    }

    /** The phrases levels of the course. */
    public void saveSecondDescriptor(int languageId, int place, int translationLevel, int audioLevel) {
        saveLevels("Phrases_Levels_Info", languageId, translationLevel, audioLevel);
    }

    private void saveLevels(String table, int languageId, int translationLevel, int audioLevel) {
        db.execute("DELETE FROM " + table + " WHERE language_id = ?", languageId);
        db.execute("INSERT INTO " + table + " (language_id, translation_level, audio_level) VALUES (?, ?, ?)", languageId, translationLevel, audioLevel);
    }
}

package loaders;

import android.content.Context;
import android.database.Cursor;

import app.media.MediaQueries;
import database.DatabaseProvider;
import db.GoalManager;
import model.WpDescription;

/**
 * Loads a word page's description from the content database: the word's Media row (InfoS1 word,
 * InfoS2 prefix, InfoS3 IPA, InfoS4 transliteration, InfoS5 suffix, InfoN3 app), its picture
 * shipped with the course (images/<app>/<word>.png) and its translation from the translation
 * group's words table.
 */
public class WordPlayLoader {
    public final Context context;
    public final int gameType, languageId, nativeLanguageId;
    public final GoalManager settings;

    public WordPlayLoader(Context context, int gameType, int languageId, int nativeLanguageId, GoalManager settings) {
        this.context = context;
        this.gameType = gameType;
        this.languageId = languageId;
        this.nativeLanguageId = nativeLanguageId;
        this.settings = settings;
    }

    public WpDescription load(int wordId, int groupId) {
        WpDescription wp = new WpDescription();
        Cursor cursor = DatabaseProvider.getInstance(context).rawQuery("Select MediaID, InfoN3, InfoS1, InfoS2, InfoS3, InfoS4, InfoS5, InfoN4"
                + " from Media where MediaID = ? and LanguageID = ?", String.valueOf(wordId), String.valueOf(languageId));
        if (cursor.moveToFirst()) {
            wp.id = cursor.getInt(0);
            wp.appId = cursor.getInt(1);
            wp.word = cursor.getString(2);
            wp.prefix = cursor.getString(3);
            wp.ipa = cursor.getString(4).isEmpty() ? null : cursor.getString(4);
            wp.transliteration = cursor.getString(5).isEmpty() ? null : cursor.getString(5);
            wp.suffix = cursor.getString(6);
            wp.media = "images/" + wp.appId + "/" + wp.id + ".png";
            wp.translation = new MediaQueries().getTranslationFromWordsTable(context, groupId, cursor.getInt(7));
        }
        cursor.close();
        return wp;
    }
}

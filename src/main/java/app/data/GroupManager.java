package app.data;

import android.content.Context;
import android.database.Cursor;

import database.DatabaseHelper;

/**
 * The learner's favourite groups of words and phrases, kept in the content database
 * (FavoriteItems: course language, app, group and item).
 */
public class GroupManager {
    public final Context context;
    public final int languageId;

    public GroupManager(Context context, int languageId) {
        this.context = context;
        this.languageId = languageId;
        DatabaseHelper.getInstance(context).execute("CREATE TABLE IF NOT EXISTS FavoriteItems (LanguageID INTEGER, AppID INTEGER, GroupID INTEGER, ItemID INTEGER)");
    }

    /**
     * True while the word is in one of the app's favourite groups of the course.
     */
    public boolean isFavorite(Context context, int appId, int wordId) {
        Cursor cursor = DatabaseHelper.getInstance(context).rawQuery("Select 1 from FavoriteItems where LanguageID = ? and AppID = ? and ItemID = ?",
                String.valueOf(languageId), String.valueOf(appId), String.valueOf(wordId));
        boolean favorite = cursor.getCount() > 0;
        cursor.close();
        return favorite;
    }
}

package repository;

import android.content.Context;
import android.database.Cursor;

import com.norvotix.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;

import app.media.MediaQueries;
import database.DatabaseProvider;
import db.GoalManager;
import models.GameItem;
import models.WordEntry;

/**
 * Reads a lesson's words from the content database and builds the games of a round. A word is a
 * Media row of type 3 under its subtopic (type 2, under a topic of type 1): InfoS1 holds the word,
 * InfoN3 its app (2 words, 3 phrases) and InfoN4 the link to its translation. A word counts as
 * answered once the player got it right.
 */
public class GameDataLoader {
    public static final String WORD_QUERY = "Select m.MediaID, m.InfoS1, m.InfoN3, ifnull(p.Correct, 0) from Media as m"
            + " left join WordProgress as p on p.WordID = m.MediaID and p.AppID = m.InfoN3 and p.StageID = ?"
            + " where m.TypeID = 3 and m.LanguageID = ?";
    public final Context context;
    public final int gameType, stageId, mode, topicId, subtopicId;
    public final String languageCode;
    public final GoalManager settings;

    public GameDataLoader(Context context, int gameType, int stageId, int mode, String languageCode, int topicId, int subtopicId, GoalManager settings) {
        this.context = context;
        this.gameType = gameType;
        this.stageId = stageId;
        this.mode = mode;
        this.languageCode = languageCode;
        this.topicId = topicId;
        this.subtopicId = subtopicId;
        this.settings = settings;
    }

    /**
     * The title of a topic or subtopic; null when there is none.
     */
    public String loadTitle(int mediaId) {
        String title = null;
        Cursor cursor = DatabaseProvider.getInstance(context).rawQuery("Select InfoS1 from Media where MediaID = ?", String.valueOf(mediaId));
        if (cursor.moveToFirst()) {
            title = cursor.getString(0);
        }
        cursor.close();
        return title;
    }

    /**
     * The words of the subtopic for the app in stored order; without a subtopic, every word of the
     * app in the course.
     */
    public ArrayList loadWords(int appId) {
        String sql = WORD_QUERY + " and m.InfoN3 = ? and (cast(? as integer) = 0 or m.ParentMediaID = ?) order by m.ParentMediaID, m.OrderID";
        return readWords(DatabaseProvider.getInstance(context).rawQuery(sql, String.valueOf(stageId), String.valueOf(stageId),
                String.valueOf(appId), String.valueOf(subtopicId), String.valueOf(subtopicId)));
    }

    public ArrayList loadWordsByIds(int appId, ArrayList<Integer> ids) {
        ArrayList words = new ArrayList<>();
        for (Integer id : ids) {
            words.addAll(readWords(DatabaseProvider.getInstance(context).rawQuery(WORD_QUERY + " and m.InfoN3 = ? and m.MediaID = ?",
                    String.valueOf(stageId), String.valueOf(stageId), String.valueOf(appId), String.valueOf(id))));
        }
        return words;
    }

    public final ArrayList readWords(Cursor cursor) {
        ArrayList<WordEntry> words = new ArrayList<>();
        MediaQueries queries = new MediaQueries();
        while (cursor.moveToNext()) {
            words.add(new WordEntry(cursor.getInt(0), cursor.getInt(2), cursor.getString(1),
                    queries.getLinkedTranslation(context, cursor.getInt(0)), cursor.getInt(3) > 0));
        }
        cursor.close();
        return words;
    }

    /**
     * A lesson's circle: the session (201 or 301) followed by its listening and quiz games. Any
     * other round id has no games, so the host opens that screen by itself.
     */
    public ArrayList<GameItem> buildGames(int appId, ArrayList words, int circleGameId, int gameRoundId, boolean keepOrder) {
        int[] ids = gameRoundId == 201 ? new int[]{201, 208, 214} : gameRoundId == 301 ? new int[]{301, 302, 303} : new int[0];
        return buildGames(appId, words, gameRoundId, ids, keepOrder);
    }

    /**
     * The typing circle of an app: the spelling game and the games that need the keyboard.
     */
    public ArrayList<GameItem> buildInputGames(int appId, ArrayList words, boolean keepOrder) {
        return appId == 2 ? buildGames(appId, words, 216, new int[]{209, 212, 213}, keepOrder)
                : buildGames(appId, words, 312, new int[]{304, 305, 306}, keepOrder);
    }

    /**
     * A circle-game variant that names a game plays that game alone; any other variant plays the
     * app's lesson circle.
     */
    public ArrayList<GameItem> buildVariantGames(int appId, ArrayList words, int gameVariant) {
        if (gameVariant >= 200) {
            return buildGames(appId, words, gameVariant, new int[]{gameVariant}, true);
        }
        int circle = appId == 2 ? 201 : 301;
        return buildGames(appId, words, circle, circle, true);
    }

    /**
     * One game per chosen id (the favourites' selected games); with none chosen, the circle game
     * alone.
     */
    public ArrayList<GameItem> buildGamesFromIds(ArrayList words, int circleGameId, int[] ids) {
        if (ids.length == 0 && circleGameId > 0) {
            ids = new int[]{circleGameId};
        }
        int appId = words != null && !words.isEmpty() ? ((WordEntry) words.get(0)).getAppId() : 2;
        return buildGames(appId, words, circleGameId, ids, true);
    }

    public final ArrayList<GameItem> buildGames(int appId, ArrayList words, int circleGameId, int[] ids, boolean keepOrder) {
        ArrayList<GameItem> games = new ArrayList<>();
        for (int id : ids) {
            ArrayList<WordEntry> gameWords = new ArrayList<>(words);
            if (!keepOrder) {
                Collections.shuffle(gameWords);
            }
            games.add(new GameItem(appId, id, circleGameId, AppUtils.getGameTitle(context, appId, id), gameWords));
        }
        return games;
    }
}

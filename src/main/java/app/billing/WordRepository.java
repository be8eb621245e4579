package app.billing;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import database.AppDatabase;
import database.DatabaseProvider;
import models.GameResult;

/**
 * The player's progress on the course's words (WordProgress in the content database): saving a
 * session's answers, and the share of a lesson's words that are new, learned and reviewed.
 */
public class WordRepository {
    public final Context context;
    public final int stageId;
    public ArrayList<GameResult> results;
    public int gameType, progressKey;
    public String subtopicIds;
    public SaveCallback callback;

    public WordRepository(Context context, int stageId) {
        this.context = context;
        this.stageId = stageId;
    }

    public WordRepository(Context context, int stageId, ArrayList<GameResult> results, int gameType, int progressKey, String subtopicIds) {
        this(context, stageId);
        this.results = results;
        this.gameType = gameType;
        this.progressKey = progressKey;
        this.subtopicIds = subtopicIds;
    }

    public void setCallback(SaveCallback callback) {
        this.callback = callback;
    }

    /**
     * Adds each answer to its word: a right answer (1 or 2) to Correct, a wrong one to Wrong.
     */
    public void execute() {
        AppDatabase db = DatabaseProvider.getInstance(context);
        for (int i = 0; i < results.size(); i++) {
            GameResult result = results.get(i);
            boolean right = result.getAnswer() == 1 || result.getAnswer() == 2;
            db.execute("INSERT OR IGNORE INTO WordProgress (StageID, AppID, WordID) VALUES (?, ?, ?)", stageId, result.getAppId(), result.getWordId());
            db.execute("UPDATE WordProgress SET Correct = Correct + ?, Wrong = Wrong + ? WHERE StageID = ? AND AppID = ? AND WordID = ?",
                    right ? 1 : 0, right ? 0 : 1, stageId, result.getAppId(), result.getWordId());
            if (callback != null) {
                callback.onProgress((i + 1) * 100 / results.size());
            }
        }
        if (callback != null) {
            callback.onSaved();
        }
    }

    /**
     * Splits a lesson's words into new (never right), learned (right once) and reviewed (right
     * more than once), as shares of its word count. A lesson without words gives zeros.
     */
    public class ProgressCalculator {
        public float[] getPhases(int appId, int topicId, int subtopicId, String languageCode) {
            float[] phases = new float[3];
            Cursor cursor = DatabaseProvider.getInstance(context).rawQuery("Select ifnull(p.Correct, 0) from Media as m"
                    + " left join WordProgress as p on p.WordID = m.MediaID and p.AppID = m.InfoN3 and p.StageID = ?"
                    + " where m.TypeID = 3 and m.LanguageID = ? and m.InfoN3 = ? and m.ParentMediaID = ?",
                    String.valueOf(stageId), String.valueOf(stageId), String.valueOf(appId), String.valueOf(subtopicId));
            int count = cursor.getCount();
            while (cursor.moveToNext()) {
                phases[Math.min(cursor.getInt(0), 2)] += 1f / count;
            }
            cursor.close();
            return phases;
        }
    }

    public interface SaveCallback {
        void onSaved();

        void onProgress(int progress);
    }
}

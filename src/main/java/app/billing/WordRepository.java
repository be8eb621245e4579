package app.billing;

import android.content.Context;
import android.database.Cursor;

import com.norvotix.utils.AppUtils;

import java.util.ArrayList;

import app.data.ForgottenWord;
import app.data.LearnedItem;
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
            db.execute("UPDATE WordProgress SET Correct = Correct + ?, Wrong = Wrong + ?, Reviewed = ? WHERE StageID = ? AND AppID = ? AND WordID = ?",
                    right ? 1 : 0, right ? 0 : 1, AppUtils.getCurrentTime(), stageId, result.getAppId(), result.getWordId());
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

    /** The words answered wrong more often than right, by lesson. */
    public ArrayList<ForgottenWord> getForgottenWords(int appId, String courseCode) {
        ArrayList<ForgottenWord> list = new ArrayList<>();
        Cursor cursor = DatabaseProvider.getInstance(context).rawQuery("Select m.ParentMediaID, p.WordID from WordProgress as p"
                + " join Media as m on m.MediaID = p.WordID where p.StageID = ? and p.AppID = ? and p.Wrong > p.Correct order by m.ParentMediaID",
                String.valueOf(stageId), String.valueOf(appId));
        while (cursor.moveToNext()) {
            if (list.isEmpty() || list.get(list.size() - 1).lessonId != cursor.getInt(0)) {
                list.add(new ForgottenWord(cursor.getInt(0)));
            }
            list.get(list.size() - 1).getWordIds().add(cursor.getString(1));
        }
        cursor.close();
        return list;
    }

    /** The words last answered on the day that lies that many days from today (-7: a week ago). */
    public ArrayList<String> getWordIdsForDays(int appId, int days, String courseCode) {
        long from = AppUtils.getDayStart() + days * 86400000L;
        ArrayList<String> ids = new ArrayList<>();
        Cursor cursor = DatabaseProvider.getInstance(context).rawQuery("Select WordID from WordProgress where StageID = ? and AppID = ?"
                + " and Reviewed >= ? and Reviewed < ?", String.valueOf(stageId), String.valueOf(appId), String.valueOf(from), String.valueOf(from + 86400000L));
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
        }
        cursor.close();
        return ids;
    }

    /** The words answered right, by lesson within topic, from the first topics up to that many. */
    public ArrayList<LearnedItem> getLearnedItems(int appId, String courseCode, int maxTopics) {
        ArrayList<LearnedItem> topics = new ArrayList<>();
        Cursor cursor = DatabaseProvider.getInstance(context).rawQuery("Select l.ParentMediaID, l.MediaID, p.WordID from WordProgress as p"
                + " join Media as m on m.MediaID = p.WordID join Media as l on l.MediaID = m.ParentMediaID"
                + " where p.StageID = ? and p.AppID = ? and p.Correct > 0 order by l.ParentMediaID, l.MediaID",
                String.valueOf(stageId), String.valueOf(appId));
        while (cursor.moveToNext()) {
            if (topics.isEmpty() || topics.get(topics.size() - 1).mediaId != cursor.getInt(0)) {
                if (topics.size() == maxTopics) {
                    break;
                }
                topics.add(new LearnedItem(cursor.getInt(0)));
            }
            ArrayList<LearnedItem> lessons = topics.get(topics.size() - 1).getItems();
            if (lessons.isEmpty() || lessons.get(lessons.size() - 1).mediaId != cursor.getInt(1)) {
                lessons.add(new LearnedItem(cursor.getInt(1)));
            }
            lessons.get(lessons.size() - 1).getWordIds().add(cursor.getString(2));
        }
        cursor.close();
        return topics;
    }

    public interface SaveCallback {
        void onSaved();

        void onProgress(int progress);
    }
}

package helpers;

import android.content.Context;
import android.database.Cursor;

import com.norvotix.utils.AppUtils;

import java.util.ArrayList;

import database.DatabaseProvider;

/**
 * The placement test's queue of games. prepare builds it from the course content: one game per
 * lesson in course order, over the lesson's first words. The game activity plays the queue,
 * records each answer here, and at the end takes the level the answers give.
 */
public class SessionManager {
    public static final int WORDS_PER_GAME = 2;
    public static SessionManager instance;
    /**
     * Each step is {appId, gameId}; stepWords holds the word ids of the same step.
     */
    public final ArrayList<int[]> steps = new ArrayList<>();
    public final ArrayList<ArrayList<Integer>> stepWords = new ArrayList<>();
    public int position, answers, rightAnswers;

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Starts a new test. Words lessons take turns between the quiz, listening and spelling games;
     * phrases lessons between their quiz, listening and spelling games.
     */
    public void prepare(Context context) {
        steps.clear();
        stepWords.clear();
        position = 0;
        answers = 0;
        rightAnswers = 0;
        int[][] games = {{}, {}, {214, 208, 209}, {303, 302, 304}};
        Cursor lessons = DatabaseProvider.getInstance(context).rawQuery("Select s.MediaID, t.InfoN3 from Media as s join Media as t on s.ParentMediaID = t.MediaID"
                + " where s.TypeID = 2 and t.TypeID = 1 and t.LanguageID = ? order by t.OrderID, s.OrderID", String.valueOf(AppUtils.getLanguageId(context)));
        while (lessons.moveToNext()) {
            int appId = lessons.getInt(1);
            ArrayList<Integer> ids = new ArrayList<>();
            Cursor words = DatabaseProvider.getInstance(context).rawQuery("Select MediaID from Media where TypeID = 3 and ParentMediaID = ? order by OrderID limit ?",
                    String.valueOf(lessons.getInt(0)), String.valueOf(WORDS_PER_GAME));
            while (words.moveToNext()) {
                ids.add(words.getInt(0));
            }
            words.close();
            if (!ids.isEmpty()) {
                steps.add(new int[]{appId, games[appId][steps.size() % 3]});
                stepWords.add(ids);
            }
        }
        lessons.close();
    }

    /**
     * Moves to the next game of the queue; false when the last one has been played.
     */
    public boolean hasNextGame() {
        if (position + 1 < steps.size()) {
            position++;
            return true;
        }
        return false;
    }

    public int getAppId() {
        return steps.isEmpty() ? 2 : steps.get(position)[0];
    }

    public int getGameId() {
        return steps.isEmpty() ? 0 : steps.get(position)[1];
    }

    public ArrayList<Integer> getWordIds(int appId) {
        return steps.isEmpty() ? new ArrayList<>() : stepWords.get(position);
    }

    public void recordAnswer(int appId, int wordId, int answer) {
        answers++;
        if (answer == 1 || answer == 2) {
            rightAnswers++;
        }
    }

    /**
     * The level the answers give: 1 below a third right, 2 below two thirds, 3 above.
     */
    public int getResult() {
        return answers == 0 ? 1 : 1 + Math.min(2, rightAnswers * 3 / answers);
    }
}

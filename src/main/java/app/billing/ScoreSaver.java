package app.billing;

import android.content.Context;

import java.util.ArrayList;

import database.DatabaseProvider;
import j8.AnswerItem;
import l8.GameItem;

/**
 * Keeps a rules lesson's score: each answered word's right and wrong count in the word progress of
 * the course (WordProgress), where the review and find-pairs choices read it.
 */
public class ScoreSaver {
    public void saveScore(Context context, ArrayList<GameItem> gameItems, float progress, ArrayList<AnswerItem> answers) {
        String stage = String.valueOf(com.norvotix.utils.AppUtils.getLanguageId(context));
        for (AnswerItem answer : answers) {
            DatabaseProvider.getInstance(context).execute("INSERT OR IGNORE INTO WordProgress (StageID, AppID, WordID) VALUES (?, ?, ?)", stage, 1, answer.getWordId());
            DatabaseProvider.getInstance(context).execute("UPDATE WordProgress SET Correct = Correct + ?, Wrong = Wrong + ?, Reviewed = ? WHERE StageID = ? AND AppID = ? AND WordID = ?",
                    answer.getOpenKeyboardCount(), answer.getMistakes(), com.norvotix.utils.AppUtils.getCurrentTime(), stage, 1, answer.getWordId());
        }
    }
}

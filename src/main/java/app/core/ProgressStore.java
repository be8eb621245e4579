package app.core;

import android.content.Context;

import com.norvotix.utils.AppUtils;

import database.DatabaseHelper;

/**
 * Word progress of the current course (WordProgress rows of the content database).
 */
public class ProgressStore {
    public final Context context;

    public ProgressStore(Context context) {
        this.context = context;
    }

    /** Adds to the word's count of right answers. */
    public void addProgress(int appId, int wordId, float value) {
        String stage = String.valueOf(AppUtils.getLanguageId(context));
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        db.execute("Insert or ignore into WordProgress (StageID, AppID, WordID) values (?, ?, ?)", stage, appId, wordId);
        db.execute("Update WordProgress set Correct = Correct + ?, Reviewed = ? where StageID = ? and AppID = ? and WordID = ?", value, AppUtils.getCurrentTime(), stage, appId, wordId);
    }
}

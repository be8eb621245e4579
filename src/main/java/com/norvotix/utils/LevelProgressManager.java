package com.norvotix.utils;

import android.content.Context;

import database.LocalDatabase;

/**
 * Moves the learner on to a level of a course: the words (app 2) or phrases (app 3) level is
 * stored as reached, for translation and audio alike.
 */
public class LevelProgressManager {
    public final Context context;
    public final boolean purchased;

    public LevelProgressManager(Context context, boolean purchased) {
        this.context = context;
        this.purchased = purchased;
    }

    public static LevelProgressManager getInstance(Context context, boolean purchased) {
        return new LevelProgressManager(context, purchased);
    }

    public void unlockLevel(int appId, int courseId, int level, int placementCount) {
        LocalDatabase db = LocalDatabase.getInstance(context);
        if (appId == 2) {
            db.saveFirstDescriptor(courseId, AppUtils.getLanguagePlace(context), level, level);
        } else {
            db.saveSecondDescriptor(courseId, AppUtils.getLanguagePlace(context), level, level);
        }
    }
}

package db;

import android.content.Context;

import app.billing.PurchaseStore;
import app.core.DefaultLanguageProvider;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

/**
 * The learning settings of the current user and course, as AppPreferences.getSettings assembles
 * them from the stored keys (so, sr, go, ch, la, js, sm, tr, kb, dp, sf, rs, t, dm, cg). The
 * setters store a value for the current course (or user) and keep it in this object too.
 */
public class GoalManager {

    public int soundOn = 1;
    public float speechRate = 0.6F, speechRateWords = 1.0F, speechRatePhrases = 1.0F;
    public int goal = 1;
    /** 1 in kids mode (age 13 or less). */
    public int kidsMode = 0;
    public int version = 1;
    public int latinMode = 1;
    public int pronunciationMode = 0;
    public int iconMode = 0;
    public int translationMode = 1;
    public int keyboard = 0;
    /** 1 shows transliteration, 0 the phonetic alphabet. */
    public int phoneticMode = 0;
    public int soundEffects = 0;
    public int reminderStatus = 1;
    public int[] reminderTime = {-1, -1};
    public int muteMode = -1;
    public int gamesChanged = 0;

    public GoalManager() {
    }

    public GoalManager(int soundOn, float speechRate, float speechRateWords, float speechRatePhrases, int goal, int kidsMode,
                       int version, int latinMode, int pronunciationMode, int iconMode, int translationMode, int keyboard,
                       int phoneticMode, int soundEffects, int reminderStatus, int[] reminderTime, int muteMode, int gamesChanged) {
        this.soundOn = soundOn;
        this.speechRate = speechRate;
        this.speechRateWords = speechRateWords;
        this.speechRatePhrases = speechRatePhrases;
        this.goal = goal;
        this.kidsMode = kidsMode;
        this.version = version;
        this.latinMode = latinMode;
        this.pronunciationMode = pronunciationMode;
        this.iconMode = iconMode;
        this.translationMode = translationMode;
        this.keyboard = keyboard;
        this.phoneticMode = phoneticMode;
        this.soundEffects = soundEffects;
        this.reminderStatus = reminderStatus;
        this.reminderTime = reminderTime;
        this.muteMode = muteMode;
        this.gamesChanged = gamesChanged;
    }

    public int getSelectedGoal() {
        return goal;
    }

    public void setGoal(Context context, int goal) {
        this.goal = goal;
        AppPreferences.setCourseSetting(context, AppUtils.getCurrentCourse(context), "go", goal);
    }

    /** Minutes of daily study for goal 1 to 4. */
    public int getGoalValue(Context context, int goal) {
        return new DefaultLanguageProvider().getDailyGoal(context, goal);
    }

    public int getKidsMode() {
        return kidsMode;
    }

    public void setKidsMode(Context context, int kidsMode) {
        this.kidsMode = kidsMode;
        AppPreferences.setGlobalSetting(context, "ch", kidsMode);
    }

    public int[] getReminderTime() {
        return reminderTime;
    }

    /** time holds hour and minute. */
    public void setReminderTime(Context context, int[] time) {
        this.reminderTime = time;
        AppPreferences.setCourseSetting(context, AppUtils.getCurrentCourse(context), "t", time);
    }

    public void setReminderStatus(Context context, int status) {
        this.reminderStatus = status;
        AppPreferences.setCourseSetting(context, AppUtils.getCurrentCourse(context), "rs", status);
    }

    public int getLatinMode() {
        return latinMode;
    }

    public int getPronunciationMode() {
        return pronunciationMode;
    }

    public int getPhoneticMode(Context context) {
        return phoneticMode;
    }

    public int getIconMode() {
        return iconMode;
    }

    public int getKeyboardMode() {
        return keyboard;
    }

    /** Minutes of study a day the chosen goal (1 to 4) asks for: 5, 10, 15 or 20. */
    public int getDailyGoalMinutes(Context context) {
        return 5 * goal;
    }

    /** 1 while the user owns a lifetime premium product. */
    public int getPremiumStatus() {
        for (String product : AppUtils.getPurchasedProducts()) {
            if (AppUtils.isLifetimeProduct(product)) {
                return 1;
            }
        }
        return 0;
    }

    /** 1 while the current course's subscription is active. */
    public int getSubscriptionStatus(Context context) {
        return new PurchaseStore(context).isUnlocked(2, AppUtils.getLanguageId(context)) ? 1 : 0;
    }
}

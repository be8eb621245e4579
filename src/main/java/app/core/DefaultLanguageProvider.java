package app.core;

import android.content.Context;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import db.GamePackageValues;
import db.UserSettings;

/**
 * Values the app takes from its remote configuration: paywall variant, family size, coins per
 * invite, thresholds and counts. A value stored with AppPreferences.setRemoteConfigJson under its
 * key wins; otherwise the default written here is used.
 */
public class DefaultLanguageProvider {

    public String getValue(Context context, String key, String defaultValue) {
        String value = context != null ? AppPreferences.getRemoteConfigJson(context, key) : null;
        return value != null && !value.isEmpty() ? value : defaultValue;
    }

    public int getInt(Context context, String key, int defaultValue) {
        try {
            return Integer.parseInt(getValue(context, key, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Which paywall page the onboarding shows (1 to 7). */
    public int getTrialVariant(Context context) {
        return getInt(context, "trial_variant", 1);
    }

    public int getVariant(Context context) {
        return getTrialVariant(context);
    }

    /** "monthly" or "yearly": the plan the trial paywall prices. */
    public String getPeriod(Context context) {
        return getValue(context, "trial_period", "yearly");
    }

    /** The store's plan layout: 1 hides the alternate plan. */
    public int getPlanVariant(Context context) {
        return getInt(context, "plan_variant", 3);
    }

    /** "single" or "family": the plan offered first. */
    public String getPlanType(Context context) {
        return getValue(context, "plan_type", "single");
    }

    /** 7 adds the trial offer pages to the onboarding. */
    public int getLanguageId(Context context) {
        return getInt(context, "offer_language", 0);
    }

    /** The course offered when the user has not chosen one; null without a course. */
    public String getDefaultLanguage(Context context) {
        return AppUtils.getCode(AppUtils.getLanguageId(context));
    }

    /** The configuration is built in, so it is always ready. */
    public void runOnLanguageReady(Context context, Runnable action) {
        action.run();
    }

    /** Keeps the course in use as the current user's course. */
    public void saveLanguage(Context context) {
        AppPreferences.setCurrentCourseCode(context, AppUtils.getLanguageId(context));
    }

    public String getLanguageName(Context context) {
        return AppUtils.getLanguageName(context, AppUtils.getLanguageId(context));
    }

    /** Coins earned per invited friend. */
    public String getLanguage(Context context) {
        return getValue(context, "coins_per_invite", "5");
    }

    public int getFamilySize(Context context) {
        return getInt(context, "family_size", 6);
    }

    public int getFamilyMembersCount(Context context) {
        return getFamilySize(context);
    }

    /** The most members a family may have. */
    public int get(Context context) {
        return getFamilySize(context);
    }

    /** Number of course languages on offer: those sold as courses (enabled). */
    public int getCount(Context context) {
        LanguageCodes codes = new LanguageCodes();
        int count = 0;
        for (int i = 0; i < codes.languageMap.size(); i++) {
            count += codes.languageMap.valueAt(i).getEnabled() ? 1 : 0;
        }
        return getInt(context, "languages_count", count);
    }

    /** Minutes of daily study for goal level 1 to 4. */
    public int getDailyGoal(Context context, int goal) {
        return getInt(context, "daily_goal_" + goal, 5 * Math.max(1, Math.min(goal, 4)));
    }

    /** Lowest game result that leads to the review prompt. */
    public int getRatingThreshold(Context context) {
        return getInt(context, "rating_threshold", 4);
    }

    /** Above this many games of both kinds the free limit is reached. */
    public int getLimitCount(Context context) {
        return getInt(context, "limit_count", 50);
    }

    /** Default of a per-game setting that was never stored. */
    public int getDefaultValue(Context context) {
        return getInt(context, "setting_default", 0);
    }

    /** Package offer: bonus percent and the game count it applies to. */
    public int[] getOfferValues(Context context) {
        return new int[]{getInt(context, "package_offer_percent", 20), getInt(context, "package_offer_games", 50)};
    }

    public GamePackageValues getGamePackageValues(Context context) {
        return new GamePackageValues();
    }

    /** Limits of the favourites screens. */
    public UserSettings getSettings(Context context) {
        UserSettings settings = new UserSettings();
        settings.maxLevel = getInt(context, "favorites_max_level", settings.maxLevel);
        settings.maxGroupLevel = getInt(context, "favorites_max_group_level", settings.maxGroupLevel);
        settings.searchLimit = getInt(context, "favorites_search_limit", settings.searchLimit);
        settings.wordsPerSession = getInt(context, "favorites_words_per_session", settings.wordsPerSession);
        return settings;
    }

    /** The limits with the words per session the user chose (UnitsPerSessionFragment). */
    public UserSettings loadSettings(Context context) {
        UserSettings settings = getSettings(context);
        settings.wordsPerSession = AppPreferences.getInt(context, "favorites_words_per_session", settings.wordsPerSession);
        return settings;
    }
}

/*
 * Keeps the app's persisted state as static getters and setters over several private
 * SharedPreferences files. Most keys live in "languages_preferences". Settings live in
 * "languages_user_settings", sync flags in "languages_fireBase", course notification flags in
 * "languages_courses", tutorial counters in "tutorial_state", the daily challenge in
 * "languages_challenge", and some flags that are only read here come from "UserPreferences". Every
 * accessor resolves its file from the Context on each call, and most fall back to a fixed default
 * when the Context is null. Many keys get the current user database name from getCurrentUserDb
 * appended, so the value setCurrentUserDb stores decides whose flowers, streaks, settings and
 * timestamps are read and written. getSettings gathers the settings file into one GoalManager
 * value.
 */
package com.norvotix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import db.GoalManager;
import db.OfferItem;

import app.core.DefaultLanguageProvider;

import kb.AnalyticsTracker;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Declared abstract and holding only static members, so callers use it without an instance and
 * pass the Context each call needs.
 */
public abstract class AppPreferences {

    /**
     * Backing file for nearly every accessor here; a null Context gives null, which most callers
     * turn into their own default instead of failing.
     */
    public static SharedPreferences getLanguagesPreferences(Context context) {
        return context != null ? context.getSharedPreferences("languages_preferences", Context.MODE_PRIVATE) : null;
    }

    /**
     * Separate file holding the keys written by setSetting and read by getSetting, getSettingInt,
     * getSettingFloat, getReminderTime and getSettings, plus the family member lists.
     */
    public static SharedPreferences getUserSettingsPreferences(Context context) {
        return context != null ? context.getSharedPreferences("languages_user_settings", Context.MODE_PRIVATE) : null;
    }

    /**
     * Holds only the per-course, per-game synchronization flags; clearFireBasePreferences empties
     * this whole file, so any other key placed here would be wiped with them.
     */
    public static SharedPreferences getFireBasePreferences(Context context) {
        return context != null ? context.getSharedPreferences("languages_fireBase", Context.MODE_PRIVATE) : null;
    }

    /**
     * Used only by setCourseNotification and isCourseNotification.
     */
    public static SharedPreferences getCoursesPreferences(Context context) {
        return context != null ? context.getSharedPreferences("languages_courses", Context.MODE_PRIVATE) : null;
    }

    /**
     * Holds the per-scene tutorial counters and the tutorial_st switch; clearTutorialPreferences
     * empties it as a whole.
     */
    public static SharedPreferences getTutorialPreferences(Context context) {
        return context != null ? context.getSharedPreferences("tutorial_state", Context.MODE_PRIVATE) : null;
    }

    /**
     * Holds the daily challenge word, its id, its day, the hint slot and the per-word times.
     */
    public static SharedPreferences getChallengePreferences(Context context) {
        return context != null ? context.getSharedPreferences("languages_challenge", Context.MODE_PRIVATE) : null;
    }

    /**
     * Returns 0 both when nothing was stored and when the Context is null, so callers cannot tell
     * those cases apart.
     */
    public static int getReviewLastApp(Context context) {
        int app = 0;
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            app = pref.getInt("review_last_app", 0);
        }
        return app;
    }

    public static void setReviewLastApp(Context context, int app) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("review_last_app", app);
                editor.apply();
            }
        }
    }

    /**
     * Returns the set stored under all_user_purchases, or null when none was ever saved; per the
     * SharedPreferences contract the returned set must not be modified, which is why
     * addUserPurchase copies it before adding.
     */
    public static Set getAllUserPurchases(Context context) {
        Set purchases = null;
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            purchases = pref.getStringSet("all_user_purchases", null);
        }
        return purchases;
    }

    /**
     * One token per product under purchases_<productId>; a second call for the same product
     * replaces the earlier token.
     */
    public static void setPurchase(Context context, String productId, String purchaseToken) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("purchases_" + productId, purchaseToken);
            editor.apply();
        }
    }

    /**
     * Null when no token was stored or after clearPurchase removed it.
     */
    public static String getPurchase(Context context, String productId) {
        String purchase = null;
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            purchase = pref.getString("purchases_" + productId, null);
        }
        return purchase;
    }

    /**
     * Milliseconds of the last setPurchasesLastTryTime call, 0 before the first; the primitive is
     * boxed into the Long result.
     */
    public static Long getPurchasesLastTryTime(Context context) {
        long time = 0;
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            time = pref.getLong("purchases_last_try_time", 0);
        }
        return time;
    }

    /**
     * Takes the time from Calendar, the device clock, rather than from
     * AppUtils.getCurrentTimeMillis as most other timestamps in this class do.
     */
    public static void setPurchasesLastTryTime(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong("purchases_last_try_time", Calendar.getInstance().getTimeInMillis());
            editor.apply();
        }
    }

    /**
     * False outright for a null Context or offer; otherwise the answer is isNotPurchased for the
     * offer's product id and offer string.
     */
    public static boolean isPurchaseAvailable(Context context, SubscriptionProduct.PlanOffer offer) {
        if (context == null || offer == null) {
            return false;
        }

        return isNotPurchased(context, offer.getProductId(), offer.getOffer());
    }

    /**
     * A hidden item is never available; a visible one is checked through isNotPurchased with its
     * product id and an empty offer string.
     */
    public static boolean isOfferAvailable(Context context, OfferItem item) {
        if (context == null || item == null) {
            return false;
        }

        if (item.isHidden()) {
            return false;
        }

        return isNotPurchased(context, item.getProductId(), "");
    }

    /**
     * Starts from true and becomes false only when all of these hold: the Context and offer are
     * non-null, AppUtils.isOfferValid accepts the offer, the stored purchase set is non-empty, and
     * the product is in that set or in AppUtils.getPurchasedProducts. Any failed condition leaves
     * true, so a product known only to AppUtils.getPurchasedProducts still reads as not purchased
     * while the stored set is empty or absent.
     */
    public static boolean isNotPurchased(Context context, String productId, String offer) {
        boolean answer = true;

        if (context != null && offer != null && AppUtils.isOfferValid(offer)) {
            Set purchases = getAllUserPurchases(context);
            if (purchases != null && !purchases.isEmpty()) {
                // Either source is enough once the stored set is non-empty; e.g. stored {"a"} and
                // AppUtils listing "b" makes both "a" and "b" purchased.
                if (purchases.contains(productId) || AppUtils.getPurchasedProducts().contains(productId)) {
                    answer = false;
                }
            }
        }

        return answer;
    }

    /**
     * Putting null through the editor removes the key, so getPurchase returns null afterwards.
     */
    public static void clearPurchase(Context context, String productId) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("purchases_" + productId, null);
            editor.apply();
        }
    }

    /**
     * Zeroes both counters that addPurchaseHintInform accumulates and getPurchaseHintInform
     * reports.
     */
    public static void resetPurchaseHintInform(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("purchase_hint_inform_1", 0);
            editor.putInt("purchase_hint_inform_2", 0);
            editor.apply();
        }
    }

    /**
     * Adds hints[0] and hints[1] to the two stored counters, so the array must hold at least two
     * elements; a null Context skips the update. Example: stored 3 and 1 with hints {2, 0} stores
     * 5 and 1.
     */
    public static void addPurchaseHintInform(Context context, int[] hints) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            int hint0 = pref.getInt("purchase_hint_inform_1", 0);
            int hint1 = pref.getInt("purchase_hint_inform_2", 0);

            hint0 += hints[0];
            hint1 += hints[1];

            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("purchase_hint_inform_1", hint0);
            editor.putInt("purchase_hint_inform_2", hint1);
            editor.apply();
        }
    }

    /**
     * Always returns a new two-element array, {0, 0} when there is no store or nothing was added.
     */
    public static int[] getPurchaseHintInform(Context context) {
        int[] hints = {0, 0};

        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            hints[0] = pref.getInt("purchase_hint_inform_1", 0);
            hints[1] = pref.getInt("purchase_hint_inform_2", 0);
        }
        return hints;
    }

    /**
     * The stored address is what getEmail reads back.
     */
    public static void setUserMail(Context context, String mail) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("pref_user_mail", mail);
                editor.apply();
            }
        }
    }

    /**
     * Reads the file without a null check, so it needs a non-null Context; empty string when no
     * name was stored.
     */
    public static String getUserNormalName(Context context) {
        return getLanguagesPreferences(context).getString("pref_user_normal_name", "");
    }

    public static void setUserNormalName(Context context, String name) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("pref_user_normal_name", name);
                editor.apply();
            }
        }
    }

    /**
     * Same pattern as getUserNormalName: non-null Context required, empty string when unset.
     */
    public static String getUserNickName(Context context) {
        return getLanguagesPreferences(context).getString("pref_user_nick_name", "");
    }

    /**
     * The value reaches the store unchanged, spaces included; only the editor write affects what
     * getUserNickName later returns.
     */
    public static void setUserNickName(Context context, String nickName_) {
        String nickName = nickName_;

        if (nickName != null) {
            if (nickName.contains(" ")) {
                nickName.indexOf(" ");
            }
        }

        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("pref_user_nick_name", nickName);
                editor.apply();
            }
        }
    }

    public static void setUserSignInType(Context context, int type) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("pref_user_sign_in_type", type);
                editor.apply();
            }
        }
    }

    /**
     * Defaults to 3 when nothing was stored; reads without a null check, so the Context must be
     * non-null.
     */
    public static int getUserSignInType(Context context) {
        return getLanguagesPreferences(context).getInt("pref_user_sign_in_type", 3);
    }

    /**
     * One-way flag: only true is ever written to rate_app_state. The int overload setRateAppState
     * near the end writes the separate key rate_app_prompt_state, so the two are independent.
     */
    public static void setRateAppState(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("rate_app_state", true);
                editor.apply();
            }
        }
    }

    public static boolean isRateAppState(Context context) {
        boolean result = false;
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            result = pref.getBoolean("rate_app_state", false);
        }
        return result;
    }

    /**
     * Per-level variant of the same flag, keyed rate_app_state_<level>, e.g. level 2 uses
     * rate_app_state_2.
     */
    public static void setRateAppStateFor(Context context, int level) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("rate_app_state_" + level, true);
                editor.apply();
            }
        }
    }

    public static boolean isRateAppStateFor(Context context, int level) {
        boolean result = false;
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            result = pref.getBoolean("rate_app_state_" + level, false);
        }
        return result;
    }


    /**
     * The key joins game and level with dashes, e.g. game 2 and level 3 give rate_app_earning-2-3;
     * getRateAppEarningSum reads exactly this pattern.
     */
    public static void setRateAppEarning(Context context, int game, int level, int val) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("rate_app_earning-" + game + "-" + level, val);
                editor.apply();
            }
        }
    }

    /**
     * Sums only levels 0 to 3 of the game, so a value stored for level 4 or higher is never
     * counted. Example: levels holding 5, 0, 2 and unset sum to 7.
     */
    public static int getRateAppEarningSum(Context context, int game) {
        int sum = 0;
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            for (int i = 0; i < 4; i++) // there 4 level for each game
            {
                sum += pref.getInt("rate_app_earning-" + game + "-" + i, 0);
            }
        }
        return sum;
    }

    public static boolean isWasSendPurchaseState(Context context) {
        boolean result = false;
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            result = pref.getBoolean("was_send_purchase_state", false);
        }
        return result;
    }

    /**
     * One-way flag read by isWasSendPurchaseState; nothing here writes false.
     */
    public static void setPurchaseStateSent(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("was_send_purchase_state", true);
                editor.apply();
            }
        }
    }


    public static boolean isAudioSpeechDenied(Context context) {
        boolean result = false;
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {

            result = pref.getBoolean("pref_audio_speech_denied", false);

        }
        return result;
    }

    /**
     * One-way: only true is written, so once set isAudioSpeechDenied stays true.
     */
    public static void setAudioSpeechDenied(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_audio_speech_denied", true);
                editor.apply();
            }
        }
    }

    public static void setPhrasesDatabaseExists(Context context, boolean dbExists) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_phrases_database_exists", dbExists);
                editor.apply();
            }
        }
    }

    /**
     * False until setPhrasesDatabaseExists stores true, and false with a null Context.
     */
    public static boolean isPhrasesDatabaseExists(Context context) {
        boolean result = false;
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {

            result = pref.getBoolean("pref_phrases_database_exists", false);

        }
        return result;
    }


    /**
     * Returns 1 until setPhrasesDatabaseVersion runs; that setter always writes 29, so these are
     * the only two values this pair can produce.
     */
    public static int getPhrasesDatabaseVersion(Context context) {
        int result = 1;
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {

            result = pref.getInt("pref_phrases_database_version", 1);

        }
        return result;
    }


    /**
     * Takes no version argument and stamps the literal 29; changing the recorded version means
     * editing this literal.
     */
    public static void setPhrasesDatabaseVersion(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("pref_phrases_database_version", 29);
                editor.apply();
            }
        }
    }

    /**
     * One-way flag; only true is written.
     */
    public static void setCheckDeviceRam(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_check_device_ram", true);
                editor.apply();
            }
        }
    }

    public static boolean isCheckDeviceRam(Context context) {
        boolean result = false;
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {

            result = pref.getBoolean("pref_check_device_ram", false);

        }
        return result;
    }

    /**
     * Image placement reads as enabled until this stores false; only false is ever written.
     */
    public static void disablePhrasesImagePlacement(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_phrases_image_placement", false);
                editor.apply();
            }
        }
    }

    /**
     * The two defaults differ: an unset key gives true, while a null Context gives false.
     */
    public static boolean isPhrasesImagePlacement(Context context) {
        boolean answer = false;

        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            answer = pref.getBoolean("pref_phrases_image_placement", true);
        }

        return answer;
    }


    /**
     * Per-id switch, keyed pref_phrases_audio_placement<id> without a separator, e.g. id 12 gives
     * pref_phrases_audio_placement12.
     */
    public static void disablePhrasesAudioPlacement(Context context, int id) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_phrases_audio_placement" + id, false);
                editor.apply();
            }
        }
    }

    /**
     * True for any id never disabled; false with a null Context.
     */
    public static boolean isPhrasesAudioPlacement(Context context, int id) {
        boolean answer = false;

        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            answer = pref.getBoolean("pref_phrases_audio_placement" + id, true);
        }

        return answer;
    }


    /**
     * Turns off the placement test for one course id; nothing here turns it back on.
     */
    public static void disablePlacementTestForCourse(Context context, int id) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_placement_test_for_course" + id, false);
                editor.apply();
            }
        }
    }

    /**
     * True for any course never disabled; false with a null Context.
     */
    public static boolean isPlacementTestForCourse(Context context, int id) {
        boolean answer = false;

        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            answer = pref.getBoolean("pref_placement_test_for_course" + id, true);
        }
        return answer;
    }


    public static void setWordsDatabaseExists(Context context, boolean dbExists) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_words_database_exists", dbExists);
                editor.apply();
            }
        }
    }

    /**
     * False until setWordsDatabaseExists stores true.
     */
    public static boolean isWordsDatabaseExists(Context context) {
        boolean result = false;
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {

            result = pref.getBoolean("pref_words_database_exists", false);

        }
        return result;
    }


    /**
     * Stamps the literal 33; getWordsDatabaseVersion reads 1 until this runs.
     */
    public static void setWordsDatabaseVersion(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("pref_words_database_version", 33);
                editor.apply();
            }
        }
    }

    /**
     * Writes 17, the same threshold isPhrasesLevelsDatabaseUpToDate compares against, so a single
     * call makes that check true.
     */
    public static void setPhrasesLevelsDatabaseVersion(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("pref_last_phrases_levels_database_version", 17);
                editor.apply();
            }
        }
    }

    /**
     * An unset key reads 0 and counts as out of date; a null Context also gives false.
     */
    public static boolean isPhrasesLevelsDatabaseUpToDate(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);

        return pref != null && pref.getInt("pref_last_phrases_levels_database_version", 0) >= 17;
    }

    /**
     * Writes 18, the threshold isWordsLevelsDatabaseUpToDate uses.
     */
    public static void setWordsLevelsDatabaseVersion(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("pref_last_words_levels_database_version", 18);
                editor.apply();
            }
        }
    }

    /**
     * Up to date once the stored value reaches 18; unset or no store gives false.
     */
    public static boolean isWordsLevelsDatabaseUpToDate(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);

        return pref != null && pref.getInt("pref_last_words_levels_database_version", 0) >= 18;
    }

    /**
     * 1 until setWordsDatabaseVersion stores 33.
     */
    public static int getWordsDatabaseVersion(Context context) {
        int result = 1;
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {

            result = pref.getInt("pref_words_database_version", 1);

        }
        return result;
    }

    /**
     * Only false is ever written; the key reads true until then.
     */
    public static void disableWordsImagePlacement(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_words_image_placement", false);
                editor.apply();
            }
        }
    }

    /**
     * True when never set, false with a null Context.
     */
    public static boolean isWordsImagePlacement(Context context) {
        boolean answer = false;

        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            answer = pref.getBoolean("pref_words_image_placement", true);
        }

        return answer;
    }


    /**
     * Per-id key without a separator, e.g. id 4 gives pref_words_audio_placement4.
     */
    public static void disableWordsAudioPlacement(Context context, int id) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_words_audio_placement" + id, false);
                editor.apply();
            }
        }
    }

    public static boolean isWordsAudioPlacement(Context context, int id) {
        boolean answer = false;

        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            answer = pref.getBoolean("pref_words_audio_placement" + id, true);
        }

        return answer;
    }


    /**
     * One order value per course, keyed words_order_<course>; not tied to the current user.
     */
    public static void setWordsOrder(Context context, int course, int order) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("words_order_" + course, order);
                editor.apply();
            }
        }
    }

    /**
     * 0 when the course has no stored order.
     */
    public static int getWordsOrder(Context context, int course) {
        int result = 0;
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            result = pref.getInt("words_order_" + course, 0);
        }
        return result;
    }

    /**
     * Stamps 2; getAlphabetResourcesVersion reports 1 until then.
     */
    public static void setAlphabetResourcesVersion(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("pref_alphabet_resources_version", 2);
                editor.apply();
            }
        }
    }

    public static int getAlphabetResourcesVersion(Context context) {
        int result = 1;
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {

            result = pref.getInt("pref_alphabet_resources_version", 1);

        }
        return result;
    }


    /**
     * Only false is written, so once called the app no longer counts as on its first start-up.
     */
    public static void disableFirstApplicationStartUp(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_first_application_start_up", false);
                editor.apply();
            }
        }
    }

    /**
     * True until disableFirstApplicationStartUp runs, and also true when there is no store.
     */
    public static boolean isFirstApplicationStartUp(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            return pref.getBoolean("pref_first_application_start_up", true);
        } else {
            return true;
        }
    }

    /**
     * Writes a key of its own, separate from pref_first_application_start_up.
     */
    public static void disableFirstApplicationStartUpFirstSession(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_first_application_start_up_first_session", false);
                editor.apply();
            }
        }
    }

    /**
     * The default 1785 is the same literal setWhatsNewBuildNumber stores, so a fresh install and
     * one that called the setter read the same; any exception while reading is swallowed and
     * leaves the default.
     */
    public static int getWhatsNewBuildNumber(Context context) {
        int result = 1785;
        try {
            SharedPreferences pref = getLanguagesPreferences(context);
            if (pref != null) {
                result = pref.getInt("whats_new_build_number", 1785);
            }
        } catch (Exception err) {

        }

        return result;
    }

    /**
     * Stamps the literal 1785; exceptions are swallowed, so a failed write leaves the old value
     * silently.
     */
    public static void setWhatsNewBuildNumber(Context context) {
        try {
            SharedPreferences pref = getLanguagesPreferences(context);
            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();
                if (editor != null) {
                    editor.putInt("whats_new_build_number", 1785);
                    editor.apply();
                }
            }
        } catch (Exception err) {

        }
    }


    /**
     * 0 until incrementSkipEndGameAnimation runs.
     */
    public static int getSkipEndGameAnimation(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        int result = 0;

        if (pref != null) {
            result = pref.getInt("skip_end_game_animation", 0);
        }

        return result;
    }

    /**
     * Reads through getSkipEndGameAnimation and writes count + 1, so two calls on a fresh store
     * leave 2.
     */
    public static void incrementSkipEndGameAnimation(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            int count = getSkipEndGameAnimation(context);

            if (editor != null) {
                editor.putInt("skip_end_game_animation", count + 1);
                editor.apply();
            }

        }
    }


    /**
     * Write-only here; the value is stored under invite_and_earn_top.
     */
    public static void setInviteAndEarnTop(Context context, boolean enable) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("invite_and_earn_top", enable);
                editor.apply();
            }
        }
    }

    /**
     * Stores AppUtils.getCurrentTimeMillis, which isLastSeenToday compares by calendar date.
     */
    public static void setLastSeenTodayTasks(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putLong("pref_last_seen_today_tasks", AppUtils.getCurrentTimeMillis());
                editor.apply();
            }
        }
    }

    /**
     * Turns both the stored time and the current AppUtils time into dates in the device's default
     * time zone and compares only the dates, so 23:59 and 00:01 of the next day differ. An unset
     * key reads -1, which maps to a date at the epoch and so never equals today.
     * getLastSeenTodayTasks reads without a null check, so the Context must be non-null.
     */
    public static boolean isLastSeenToday(Context context) {
        LocalDate localDate = Instant.ofEpochMilli(getLastSeenTodayTasks(context)).atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate currenntlocalDate = Instant.ofEpochMilli(AppUtils.getCurrentTimeMillis()).atZone(ZoneId.systemDefault()).toLocalDate();
        return localDate.equals(currenntlocalDate);
    }

    /**
     * -1 when unset; reads without a null check and boxes the result into a Long.
     */
    public static Long getLastSeenTodayTasks(Context context) {
        return getLanguagesPreferences(context).getLong("pref_last_seen_today_tasks", -1L);
    }

    /**
     * 0 until setFirstStartAppTimestampIfNotSet records a time.
     */
    public static long getFirstStartAppTimestamp(Context context) {
        long value = 0;
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            value = pref.getLong("first_start_app_timestamp", 0);
        }
        return value;
    }

    /**
     * Writes only while the stored value is 0, so the first recorded time survives every later
     * call.
     */
    public static void setFirstStartAppTimestampIfNotSet(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                if (pref.getLong("first_start_app_timestamp", 0) == 0) {
                    editor.putLong("first_start_app_timestamp", AppUtils.getCurrentTimeMillis());
                    editor.apply();
                }
            }
        }
    }

    public static void setTextFontDimension(Context context, int val) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("text_font_dimension", val);
                editor.apply();
            }
        }
    }

    /**
     * 1 when unset or when there is no store.
     */
    public static int getTextFontDimension(Context context) {
        int text_font_dimension = 1;
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            text_font_dimension = pref.getInt("text_font_dimension", 1);

        }
        return text_font_dimension;
    }


    public static void setNewAlphabetSoundFull(Context context, boolean full) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_new_alphabet_sound_full", full);
                editor.apply();
            }
        }
    }

    public static boolean isNewAlphabetSoundFull(Context context) {
        boolean answer = false;

        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            answer = pref.getBoolean("pref_new_alphabet_sound_full", false);
        }

        return answer;
    }


    /**
     * Stores the language for the current user through setNativeLanguage, then reports it with a
     * new AnalyticsTracker; setNativeLanguageFromFirebase does the same without the report.
     */
    public static void setNativeLanguageAndSync(Context context, Integer id) {
        setNativeLanguage(context, id);
        new AnalyticsTracker().updateNativeLanguage(context, id);
    }

    /**
     * Same as setNativeLanguageAndSync minus the AnalyticsTracker call.
     */
    public static void setNativeLanguageFromFirebase(Context context, Integer id) {
        setNativeLanguage(context, id);
    }

    /**
     * AppUtils.applyNativeLanguage runs first and runs even when the store is missing. The key
     * carries the current user database, so each user keeps its own native language; id must be
     * non-null because putInt unboxes it.
     */
    public static void setNativeLanguage(Context context, Integer id) {
        AppUtils.applyNativeLanguage(context, id);
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("pref_native_language_code_" + getCurrentUserDb(context), id);
                editor.apply();
            }
        }
    }

    /**
     * Three-step fallback: the device language from AppUtils, then, for a non-default user, the
     * code stored under the default database, then the current user's own code. Example: device 5,
     * default user 7, current user unset gives 7; once the current user stores 9 it gives 9.
     */
    public static int getNativeLanguageCodeForUser(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        int result = AppUtils.getDeviceNativeLanguage(context);
        if (pref != null) {
            String current_user_db = getCurrentUserDb(context);

            // The default database's code is only a fallback for other users; for the default user
            // the next line reads that same key anyway.
            if (!current_user_db.equalsIgnoreCase("languages_user_data.db")) {
                result = pref.getInt("pref_native_language_code_languages_user_data.db", result);
            }

            result = pref.getInt("pref_native_language_code_" + current_user_db, result);
        }
        return result;
    }

    /**
     * With native_acc true the stored value is skipped and AppUtils.getDefaultNativeLanguage is
     * returned; otherwise the current user's stored code is read with that default as fallback.
     */
    public static int getNativeLanguageCode(Context context, boolean native_acc) {
        SharedPreferences pref = getLanguagesPreferences(context);
        int result = AppUtils.getDefaultNativeLanguage(context);
        if (pref != null) {
            if (!native_acc) {
                result = pref.getInt("pref_native_language_code_" + getCurrentUserDb(context), result);
            }
        }
        return result;
    }

    /**
     * An unset key reads as -1; a null Context also counts as not set.
     */
    public static boolean isNativeLanguageNotSet(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref == null || pref.getInt("pref_native_language_code_" + getCurrentUserDb(context), -1) == -1;
    }

    /**
     * True until resetNeedToRewriteProgress stores false; false when there is no store.
     */
    public static boolean isNeedToRewriteProgress(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null && pref.getBoolean("need_to_rewrite_progress", true);
    }

    public static void resetNeedToRewriteProgress(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("need_to_rewrite_progress", false);
                editor.apply();
            }
        }
    }

    /**
     * Independent of the first flag: resetting one leaves the other true.
     */
    public static boolean isNeedToRewriteProgressV2(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null && pref.getBoolean("need_to_rewrite_progress_v2", true);
    }

    public static void resetNeedToRewriteProgressV2(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("need_to_rewrite_progress_v2", false);
                editor.apply();
            }
        }
    }

    /**
     * Storing 0 also sets the hot offer state to false; any other value leaves the state flag as
     * it was.
     */
    public static void setHotOffer(Context context, long millis) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putLong("hot_offer", millis);
                editor.apply();
            }
        }
        if (millis == 0) {
            setHotOfferState(context, false);
        }
    }

    public static long getHotOffer(Context context) {
        long result = 0;
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            result = pref.getLong("hot_offer", 0);
        }

        return result;
    }

    /**
     * True until setHotOfferState stores false, and false without a store.
     */
    public static boolean isHotOfferState(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null && pref.getBoolean("hot_offer_state", true);
    }

    public static void setHotOfferState(Context context, boolean hot_offer_state) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("hot_offer_state", hot_offer_state);
                editor.apply();
            }
        }
    }


    /**
     * Writes true, which equals the default isLevelWarningSession already reports for an unset
     * key.
     */
    public static void setLevelWarningSession(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_level_warning_session", true);
                editor.apply();
            }
        }
    }

    /**
     * True when never set; false only after disableLevelWarningSession or with a null Context.
     */
    public static boolean isLevelWarningSession(Context context) {
        boolean answer = false;

        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            answer = pref.getBoolean("pref_level_warning_session", true);
        }

        return answer;
    }

    public static void disableLevelWarningSession(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_level_warning_session", false);
                editor.apply();
            }
        }
    }


    /**
     * The key appends the user id and type with no separator, e.g. id "ab" and type 1 give
     * pref_profile_images_uploaded_ab1.
     */
    public static void setProfileImagesUploaded(Context context, String facebookUserID, int type, boolean uploaded) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_profile_images_uploaded_" + facebookUserID + type, uploaded);
                editor.apply();
            }
        }
    }

    /**
     * False until stored true for that exact user id and type.
     */
    public static boolean isProfileImagesUploaded(Context context, String facebookUserID, int type) {
        SharedPreferences pref = getLanguagesPreferences(context);

        return pref != null && pref.getBoolean("pref_profile_images_uploaded_" + facebookUserID + type, false);
    }


    public static void setLevelWarningShow(Context context, boolean levelWarning) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_level_warning_show", levelWarning);
                editor.apply();
            }
        }
    }

    /**
     * Defaults to true when unset.
     */
    public static boolean isLevelWarningShow(Context context) {
        boolean answer = false;

        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            answer = pref.getBoolean("pref_level_warning_show", true);
        }

        return answer;
    }

    public static void setLastOpenTime(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putLong("pref_last_open_time", AppUtils.getCurrentTimeMillis());
                editor.apply();
            }
        }
    }

    /**
     * Buckets the time since setLastOpenTime into 1 (under 7 days), 2 (7 to 30 days) or 3 (30 days
     * or more). An unset key is 0, so the gap is the whole epoch time and the result is 3.
     * Example: last open 10 days ago is 864000000 ms, at least 604800000 but under 2592000000,
     * giving 2. Reads without a null check, so the Context must be non-null.
     */
    public static int getDaysSinceLastOpen(Context context) {
        long timeOpen = getLanguagesPreferences(context).getLong("pref_last_open_time", 0);
        // Uses System.currentTimeMillis, while setLastOpenTime stored
        // AppUtils.getCurrentTimeMillis.
        long timeNow = System.currentTimeMillis();

        if (timeNow - timeOpen >= 2592000000L) {
            return 3; // >= 30days
        }
        if (timeNow - timeOpen >= 604800000L) {
            return 2; // >= 7days
        }
        return 1; // < 7days
    }

    public static void setWhatsNewState(Context context, boolean whatsNewState) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_show_whats_new_screen", whatsNewState);
                editor.apply();
            }
        }
    }

    /**
     * Keyed by current user database and alphabet id, e.g. alphabet_migrated_u1.db_3.
     */
    public static void setAlphabetMigrated(Context context, int id) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            String current_user_db = getCurrentUserDb(context);
            if (editor != null) {
                editor.putBoolean("alphabet_migrated_" + current_user_db + "_" + id, true);
                editor.apply();
            }
        }
    }

    /**
     * False for any user and id not yet marked migrated.
     */
    public static boolean isAlphabetMigrated(Context context, int id) {
        SharedPreferences pref = getLanguagesPreferences(context);
        String current_user_db = getCurrentUserDb(context);
        return pref != null && pref.getBoolean("alphabet_migrated_" + current_user_db + "_" + id, false);
    }

    /**
     * One free-hint value per game, keyed free_hints_values_<game>.
     */
    public static void setFreeHintsValues(Context context, int game, int hints) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("free_hints_values_" + game, hints);
                editor.apply();
            }
        }
    }

    /**
     * Resets only games 1 and 2; values stored for other game numbers stay.
     */
    public static void resetFreeHintsValues(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("free_hints_values_1", 0);
                editor.putInt("free_hints_values_2", 0);
                editor.apply();
            }
        }
    }

    /**
     * 0 when the game has no stored value or there is no store.
     */
    public static int getFreeHintsValues(Context context, int game) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            return pref.getInt("free_hints_values_" + game, 0);
        }
        return 0;
    }

    /**
     * Stored per current user database under val_20k_time_<db>.
     */
    public static void setVal20kTime(Context context, long value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            String current_user_db = getCurrentUserDb(context);
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putLong("val_20k_time_" + current_user_db, value);
                editor.apply();
            }
        }
    }

    /**
     * 0 when unset or without a store.
     */
    public static long getVal20kTime(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        String current_user_db = getCurrentUserDb(context);
        return pref != null ? pref.getLong("val_20k_time_" + current_user_db, 0) : 0;
    }

    /**
     * Reads the current user's flowers_temp_ counter that addFlowersTemp accumulates; 0 when
     * unset.
     */
    public static int getVal0(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        int flowers = 0;
        if (pref != null) {
            flowers = pref.getInt("flowers_temp_" + getCurrentUserDb(context), flowers);
        }
        return flowers;
    }

    /**
     * Write-only here; stored under trial_offer.
     */
    public static void setTrialOffer(Context context, long millis) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putLong("trial_offer", millis);
                editor.apply();
            }
        }
    }

    public static void setFirebaseMessageToken(Context context, String fs_token) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("firebase_message_token", fs_token);
                editor.apply();
            }
        }
    }

    /**
     * Reads without a null check, so it needs a non-null Context; empty string when unset or after
     * clearFirebaseMessageToken.
     */
    public static String getFirebaseMessageToken(Context context) {
        return getLanguagesPreferences(context).getString("firebase_message_token", "");
    }

    /**
     * Reads the same key the same way as getFirebaseMessageToken.
     */
    public static String getFirebaseMessageTokenValue(Context context) {
        return getLanguagesPreferences(context).getString("firebase_message_token", "");
    }

    /**
     * Clears by storing an empty string, not by removing the key.
     */
    public static void clearFirebaseMessageToken(Context context) {
        setFirebaseMessageToken(context, "");
    }

    public static void setFirebaseMessageActionUrl(Context context, String fs_action_url) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("firebase_message_action_url", fs_action_url);
                editor.apply();
            }
        }
    }

    /**
     * Needs a non-null Context; empty string when unset or cleared.
     */
    public static String getFirebaseMessageActionUrl(Context context) {
        return getLanguagesPreferences(context).getString("firebase_message_action_url", "");
    }

    public static void clearFirebaseMessageActionUrl(Context context) {
        setFirebaseMessageActionUrl(context, "");
    }

    public static boolean isShowPushNotificationAboutTrial(Context context) {
        boolean result = false;

        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            result = pref.getBoolean("pref_show_push_notification_about_trial", false);
        }

        return result;
    }

    public static void setShowPushNotificationAboutTrial(Context context, boolean showNotification) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_show_push_notification_about_trial", showNotification);
                editor.apply();
            }
        }
    }

    /**
     * Records the first showing only: the write happens only while the stored time is still 0.
     */
    public static void setPrefTrialDialogShowedTime(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null && pref.getLong("pref_trial_dialog_showed_time", 0) == 0) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putLong("pref_trial_dialog_showed_time", AppUtils.getCurrentTimeMillis());
                editor.apply();
            }
        }
    }

    public static long getTrialDialogShowedTime(Context context) {
        long result = 0;

        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            result = pref.getLong("pref_trial_dialog_showed_time", 0);
        }

        return result;
    }

    /**
     * Keyed by the raw user id; getUserCreationTime looks up the current database name with ".db"
     * removed, so the two meet when the same name was passed to setCurrentUserDb.
     */
    public static void setUserCreationTime(Context context, String userID, long timeMills) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putLong("user_creation_time" + userID, timeMills);
                editor.apply();
            }
        }
    }

    /**
     * Strips ".db" from the database name, e.g. "u1.db" becomes "u1" and the default becomes
     * "languages_user_data". Falls back to the current time when nothing was stored or there is no
     * store.
     */
    public static long getUserCreationTime(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        String current_user_db = getCurrentUserDb(context);
        current_user_db = current_user_db.replace(".db", "");
        return pref != null ? pref.getLong("user_creation_time" + current_user_db, AppUtils.getCurrentTimeMillis()) : AppUtils.getCurrentTimeMillis();
    }

    public static void setSurveyLastShowTime(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putLong("survey_last_show_time", AppUtils.getCurrentTimeMillis());
                editor.apply();
            }
        }
    }

    public static long getSurveyLastShowTime(Context context) {
        long result = 0;

        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            result = pref.getLong("survey_last_show_time", 0);
        }

        return result;
    }

    /**
     * Stores the caller's value as is; getShowSurvey reads 0 until then.
     */
    public static void setShowSurvey(Context context, int showSurvey) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("pref_show_survey", showSurvey);
                editor.apply();
            }
        }
    }

    public static int getShowSurvey(Context context) {
        int result = 0;

        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            result = pref.getInt("pref_show_survey", 0);
        }

        return result;
    }

    /**
     * Accumulates: the stored count for this user, game and level grows by bees rather than being
     * replaced. Skipped while the current database is the default one, so the default user's count
     * stays 0. Example: stored 4, bees 3 stores 7.
     */
    public static void setBeesTemp(Context context, int game, int level, int bees) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            String current_user_db = getCurrentUserDb(context);
            if (editor != null && !current_user_db.equalsIgnoreCase("languages_user_data.db")) {
                int temp = pref.getInt("bees_temp_" + current_user_db + "_" + game + "_" + level, 0);
                temp += bees;
                editor.putInt("bees_temp_" + current_user_db + "_" + game + "_" + level, temp);
                editor.apply();
            }
        }
    }

    /**
     * Reads the same per-user, game and level key setBeesTemp writes; 0 when unset.
     */
    public static int getBeesTemp(Context context, int game, int level) {
        SharedPreferences pref = getLanguagesPreferences(context);
        int temp = 0;
        if (pref != null) {
            temp = pref.getInt("bees_temp_" + getCurrentUserDb(context) + "_" + game + "_" + level, temp);
        }
        return temp;
    }

    /**
     * Same accumulate-and-skip rule as setBeesTemp, per user and game: stored 2 with hints 5
     * becomes 7, and nothing is written for the default database.
     */
    public static void setHintsTemp(Context context, int game, int hints) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            String current_user_db = getCurrentUserDb(context);
            if (editor != null && !current_user_db.equalsIgnoreCase("languages_user_data.db")) {
                int temp = pref.getInt("hints_temp_" + current_user_db + "_" + game, 0);
                temp += hints;
                editor.putInt("hints_temp_" + current_user_db + "_" + game, temp);
                editor.apply();
            }
        }
    }

    public static int getHintsTemp(Context context, int game) {
        SharedPreferences pref = getLanguagesPreferences(context);
        int temp = 0;
        if (pref != null) {
            temp = pref.getInt("hints_temp_" + getCurrentUserDb(context) + "_" + game, temp);
        }
        return temp;
    }

    /**
     * Overwrites the current user's balance; addFlowers adds to it instead.
     */
    public static void setFlowers(Context context, int flovers) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("flowers_" + getCurrentUserDb(context), flovers);
                editor.apply();
            }
        }
    }

    public static int getFlowers(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        int flowers = 0;
        if (pref != null) {
            flowers = pref.getInt("flowers_" + getCurrentUserDb(context), flowers);
        }
        return flowers;
    }

    /**
     * Adds val, which may be negative, to the current user's balance read through getFlowers, then
     * clamps at 0. Example: 10 plus -15 stores 0.
     */
    public static void addFlowers(Context context, int val) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                String current_user_db = getCurrentUserDb(context);

                int current_flowers = getFlowers(context) + val;
                if (current_flowers < 0) {
                    current_flowers = 0;
                }
                editor.putInt("flowers_" + current_user_db, current_flowers);
                editor.apply();
            }
        }
    }

    /**
     * Adds val without clamping, so negative totals are possible; skipped for the default
     * database.
     */
    public static void addFlowersTemp(Context context, int val) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                String current_user_db = getCurrentUserDb(context);
                if (!current_user_db.equalsIgnoreCase("languages_user_data.db")) {
                    int current_flowers_temp = pref.getInt("flowers_temp_" + current_user_db, 0);
                    current_flowers_temp += val;
                    editor.putInt("flowers_temp_" + current_user_db, current_flowers_temp);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Reads the default database's balance whichever user is current.
     */
    public static int getDefaultUserFlowers(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            return pref.getInt("flowers_languages_user_data.db", 0);
        }
        return 0;
    }

    /**
     * Zeroes the default database's balance only; other users keep theirs.
     */
    public static void resetDefaultUserFlowers(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("flowers_languages_user_data.db", 0);
                editor.apply();
            }
        }
    }

    /**
     * Key is last_flowers_earned followed directly by the database name, with no separator.
     */
    public static void setLastFlowersEarned(Context context, int flowers) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("last_flowers_earned" + getCurrentUserDb(context), flowers);
                editor.apply();
            }
        }
    }

    public static int getLastFlowersEarned(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        int flowers = 0;
        if (pref != null) {
            flowers = pref.getInt("last_flowers_earned" + getCurrentUserDb(context), flowers);
        }
        return flowers;
    }

    /**
     * Toggles the flag: writes the negation of isHandsFreePlayOn, so two calls restore the
     * original value.
     */
    public static void setHandsFreePlayState(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_hands_free_play_state", !isHandsFreePlayOn(context));
                editor.apply();
            }
        }
    }

    /**
     * Sets the same key the toggle above flips, to an explicit value.
     */
    public static void setHandsFreePlayOn(Context context, boolean playing) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_hands_free_play_state", playing);
                editor.apply();
            }
        }
    }

    public static boolean isHandsFreePlayOn(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null && pref.getBoolean("pref_hands_free_play_state", false);
    }

    public static void setHandsFreeViewed(Context context, boolean viewed) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_hands_free_viewed", viewed);
                editor.apply();
            }
        }
    }


    public static boolean isHandsFreeViewed(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null && pref.getBoolean("pref_hands_free_viewed", false);
    }

    /**
     * setHandsFreePlayNext and disableHandsFreePlayNext write true and false to one key that
     * isHandsFreePlayNext reads.
     */
    public static void setHandsFreePlayNext(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_hands_free_play_next", true);
                editor.apply();
            }
        }
    }

    public static void disableHandsFreePlayNext(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_hands_free_play_next", false);
                editor.apply();
            }
        }
    }

    public static boolean isHandsFreePlayNext(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null && pref.getBoolean("pref_hands_free_play_next", false);
    }

    /**
     * Same pairing as the next flag, for pref_hands_free_play_prev.
     */
    public static void setHandsFreePlayPrev(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_hands_free_play_prev", true);
                editor.apply();
            }
        }
    }

    public static void disableHandsFreePlayPrev(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_hands_free_play_prev", false);
                editor.apply();
            }
        }
    }

    public static boolean isHandsFreePlayPrev(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null && pref.getBoolean("pref_hands_free_play_prev", false);
    }

    public static void setHandsFreeSettingStart(Context context, boolean start) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_hands_free_setting_start", start);
                editor.apply();
            }
        }
    }

    public static boolean isHandsFreeSettingStart(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null && pref.getBoolean("pref_hands_free_setting_start", false);
    }

    public static boolean isHandsFreeSettingsPauseRepeatLoop(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null && pref.getBoolean("pref_hands_free_settings_pause_repeat_loop", false);
    }

    public static void setHandsFreeSettingsPauseRepeatLoop(Context context, boolean rep_loop) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_hands_free_settings_pause_repeat_loop", rep_loop);
                editor.apply();
            }
        }
    }

    /**
     * Pause per language and course, 2.0 when unset or without a store.
     */
    public static float getHandsFreePause(Context context, int language, int course) {
        float result = 2f;
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            result = pref.getFloat("pref_hands_free_settings_pause_" + language + "_" + course, result);
        }
        return result;
    }

    public static void setHandsFreePause(Context context, int language, int course, float val) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putFloat("pref_hands_free_settings_pause_" + language + "_" + course, val);
                editor.apply();
            }
        }
    }

    /**
     * Keyed by language only, unlike pause, order, filter and pronunciation, which are per
     * language and course.
     */
    public static int getHandsFreeRepeatCount(Context context, int language) {
        int result = 1;
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            result = pref.getInt("pref_hands_free_settings_repeat_count_" + language, result);
        }
        return result;
    }

    public static void setHandsFreeRepeatCount(Context context, int language, int val) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("pref_hands_free_settings_repeat_count_" + language, val);
                editor.apply();
            }
        }
    }

    /**
     * 1 when unset; the key adds language and course, e.g. pref_hands_free_settings_order_2_5.
     */
    public static int getHandsFreeOrder(Context context, int language, int course) {
        int result = 1;
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            result = pref.getInt("pref_hands_free_settings_order_" + language + "_" + course, result);
        }
        return result;
    }

    public static void setHandsFreeOrder(Context context, int language, int course, int order) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("pref_hands_free_settings_order_" + language + "_" + course, order);
                editor.apply();
            }
        }
    }

    /**
     * 1 when unset, keyed per language and course.
     */
    public static int getHandsFreeFilter(Context context, int language, int course) {
        int result = 1;
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            result = pref.getInt("pref_hands_free_settings_filter_" + language + "_" + course, result);
        }
        return result;
    }

    public static void setHandsFreeFilter(Context context, int language, int course, int filter) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("pref_hands_free_settings_filter_" + language + "_" + course, filter);
                editor.apply();
            }
        }
    }

    /**
     * 1 when unset, keyed per language and course.
     */
    public static int getHandsFreePronunciation(Context context, int language, int course) {
        int result = 1;
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            result = pref.getInt("pref_hands_free_settings_pronunciation_" + language + "_" + course, result);
        }
        return result;
    }

    public static void setHandsFreePronunciation(Context context, int language, int course, int pron) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("pref_hands_free_settings_pronunciation_" + language + "_" + course, pron);
                editor.apply();
            }
        }
    }

    /**
     * 0 when unset or without a store.
     */
    public static int getHandsFreeHidden(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        int result = 0;
        if (pref != null) {
            result = pref.getInt("pref_hands_free_hidden", result);
        }
        return result;
    }

    public static void setHandsFreeHidden(Context context, int hidden) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("pref_hands_free_hidden", hidden);
                editor.apply();
            }
        }
    }

    /**
     * Prepends word to the course's list and keeps at most the first 10 entries, so index 0 is the
     * newest and the oldest drops out; duplicates are kept. Writes with commit, so it waits for
     * the disk write. Uses the file without a null check, so the Context must be non-null.
     */
    public static void addSearchSuggestion(Context context, int course, String word) {
        SharedPreferences pref = getLanguagesPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        JSONArray array = new JSONArray();
        ArrayList data = getSearchSuggestions(context, course);

        data.add(0, word);

        // Trims once the list reaches 10: e.g. 10 saved plus the new word is 11, cut to the new
        // word and the previous 9 newest.
        if (data.size() > 9) {
            data = new ArrayList<>(data.subList(0, 10));
        }

        for (int i = 0; i < data.size(); i++) {
            array.put(data.get(i));
        }

        editor.putString("pref_search_suggestion_" + course, array.toString());
        editor.commit();
    }

    /**
     * Parses the stored JSON array into a new mutable list of strings, which addSearchSuggestion
     * edits in place. Unreadable JSON prints a stack trace and yields an empty list; needs a
     * non-null Context.
     */
    public static ArrayList getSearchSuggestions(Context context, int course) {
        SharedPreferences pref = getLanguagesPreferences(context);
        String jsonAutofill0 = pref.getString("pref_search_suggestion_" + course, null);
        ArrayList data = new ArrayList();
        if (jsonAutofill0 != null) {
            try {
                JSONArray jsonArray = new JSONArray(jsonAutofill0);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optString turns each item into text, so non-string entries come back as
                    // their string form.
                    data.add(jsonArray.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public static boolean isScreenState(Context context) {
        boolean result = false;
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            result = pref.getBoolean("screen_state", false);
        }
        return result;
    }

    public static void setScreenState(Context context, boolean state) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("screen_state", state);
                editor.apply();
            }
        }
    }

    /**
     * Stores the cycle value as given; getShareAndEarnDialogCycle reads 0 until then.
     */
    public static void setShareAndEarnDialogCycle(Context context, int cycle) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("share_and_earn_dialog_cycle", cycle);
                editor.apply();
            }
        }
    }

    public static int getShareAndEarnDialogCycle(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        int result = 0;
        if (pref != null) {
            result = pref.getInt("share_and_earn_dialog_cycle", result);
        }
        return result;
    }

    /**
     * Saved scroll position, read by getMoreMenuScrollY with 0 as default.
     */
    public static void setMoreMenuScrollY(Context context, int scroll) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("more_menu_scroll_y", scroll);
                editor.apply();
            }
        }
    }

    public static int getMoreMenuScrollY(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        int scroll = 0;
        if (pref != null) {
            scroll = pref.getInt("more_menu_scroll_y", scroll);
        }
        return scroll;
    }

    /**
     * Write-only here; stored under store_last_tab.
     */
    public static void setStoreLastTab(Context context, int pos) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("store_last_tab", pos);
                editor.apply();
            }
        }
    }

    /**
     * One version per resource name, keyed available_resource_<resource>.
     */
    public static void setAvailableResource(Context context, String resource, int version) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("available_resource_" + resource, version);
                editor.apply();
            }
        }
    }

    /**
     * 0 for any resource never stored.
     */
    public static int getAvailableResource(Context context, String resource) {
        SharedPreferences pref = getLanguagesPreferences(context);
        int version = 0;
        if (pref != null) {
            version = pref.getInt("available_resource_" + resource, version);
        }
        return version;
    }

    public static void setLastVisitedOnboarding(Context context, int tutorialScene) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("pref_last_visited_onboarding", tutorialScene);
                editor.apply();
            }
        }
    }

    /**
     * -1 when unset; reads without a null check, so the Context must be non-null.
     */
    public static int getLastVisitedOnboardingOrDefault(Context context) {
        return getLanguagesPreferences(context).getInt("pref_last_visited_onboarding", -1);
    }

    public static void setOnboardingShowLanguageShort(Context context, boolean showShort) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_onboarding_show_language_short", showShort);
                editor.apply();
            }
        }
    }

    /**
     * True when never set, false with a null Context.
     */
    public static boolean isOnboardingShowLanguageShort(Context context) {
        boolean result = false;

        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            result = pref.getBoolean("pref_onboarding_show_language_short", true);
        }

        return result;
    }

    /**
     * Stores the current AppUtils time; getLastErrorReport reads 0 until then.
     */
    public static void setLastErrorReport(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putLong("last_error_report", AppUtils.getCurrentTimeMillis());
                editor.apply();
            }
        }
    }

    public static long getLastErrorReport(Context context) {
        long result = 0;

        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            result = pref.getLong("last_error_report", 0);
        }

        return result;
    }

    /**
     * Key carries user database, course and game, e.g. timeStamp_u1.db_2_7.
     */
    public static void setTimeStamp(Context context, int course, int game, long timeStamp) {

        String key = "timeStamp_" + getCurrentUserDb(context) + "_" + course + "_" + game;
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putLong(key, timeStamp);
                editor.apply();
            }
        }
    }

    /**
     * 0 when unset or without a store.
     */
    public static long getTimeStamp(Context context, int course, int game) {
        String key = "timeStamp_" + getCurrentUserDb(context) + "_" + course + "_" + game;
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            return pref.getLong(key, 0);
        }
        return 0;
    }

    public static void setInfoToolbarTimestamp(Context context, long timestamp) {

        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putLong("info_toolbar_timestamp", timestamp);
                editor.apply();
            }
        }
    }

    public static long getInfoToolbarTimestamp(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        long result = 0;

        if (pref != null) {
            result = pref.getLong("info_toolbar_timestamp", 0);
        }

        return result;
    }

    public static void setInfoToolbarTimestampWarning(Context context, boolean showWarning) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("info_toolbar_timestamp_warning", showWarning);
                editor.apply();
            }
        }
    }

    public static boolean isInfoToolbarTimestampWarning(Context context) {

        SharedPreferences pref = getLanguagesPreferences(context);
        boolean result = false;

        if (pref != null) {
            result = pref.getBoolean("info_toolbar_timestamp_warning", false);
        }

        return result;
    }

    public static void setPurchaseEnd(Context context, boolean state) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("purchase_end", state);
                editor.apply();
            }
        }
    }

    public static boolean isPurchaseEnd(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        boolean result = false;

        if (pref != null) {
            result = pref.getBoolean("purchase_end", false);
        }

        return result;
    }

    public static void setAppearanceState(Context context, int value) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("appearance_state", value);
                editor.apply();
            }
        }
    }

    /**
     * -1 both when unset and without a store.
     */
    public static int getAppearanceState(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            return pref.getInt("appearance_state", -1);
        }

        return -1;
    }

    public static void setAppAnimationsState(Context context, boolean value) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("app_animations_state", value);
                editor.apply();
            }
        }
    }

    /**
     * On only when the stored flag, true by default, is on and AppUtils.isAnimationsDisabled
     * reports false; false with a null Context.
     */
    public static boolean isAppAnimationsOn(Context context) {
        boolean result = false;

        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            result = pref.getBoolean("app_animations_state", true) && !AppUtils.isAnimationsDisabled();
        }

        return result;
    }

    /**
     * True until setEndGameFavorite stores false.
     */
    public static boolean isEndGameFavorite(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        boolean result = false;

        if (pref != null) {
            result = pref.getBoolean("end_game_favorite", true);
        }

        return result;
    }

    public static void setEndGameLevel(Context context, boolean level) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("end_game_level", level);
                editor.apply();
            }
        }
    }

    /**
     * True until setEndGameLevel stores false.
     */
    public static boolean isEndGameLevel(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        boolean result = false;

        if (pref != null) {
            result = pref.getBoolean("end_game_level", true);
        }

        return result;
    }

    public static void setEndGameInvite(Context context, boolean invite) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("end_game_invite", invite);
                editor.apply();
            }
        }
    }

    /**
     * True until setEndGameInvite stores false.
     */
    public static boolean isEndGameInvite(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        boolean result = false;

        if (pref != null) {
            result = pref.getBoolean("end_game_invite", true);
        }

        return result;
    }

    public static void setEndGameInviteSession(Context context, boolean invite) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("end_game_invite_session", invite);
                editor.apply();
            }
        }
    }

    /**
     * True until setEndGameInviteSession stores false; a separate key from end_game_invite.
     */
    public static boolean isEndGameInviteSession(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        boolean result = false;

        if (pref != null) {
            result = pref.getBoolean("end_game_invite_session", true);
        }

        return result;
    }

    public static void setEndGameRate(Context context, long rate) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putLong("end_game_rate", rate);
                editor.apply();
            }
        }
    }

    /**
     * 0 when setEndGameRate never ran.
     */
    public static long getEndGameRate(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        long result = 0L;

        if (pref != null) {
            result = pref.getLong("end_game_rate", 0);
        }

        return result;
    }

    /**
     * 0 when setLifetimeOffer never ran.
     */
    public static long getLifetimeOffer(Context context) {
        long result = 0;

        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            result = pref.getLong("lifetime_offer", 0);
        }

        return result;
    }

    public static void setLifetimeOffer(Context context, long offer) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putLong("lifetime_offer", offer);
                editor.apply();
            }
        }
    }

    /**
     * 0 when setFamilyOffer never ran.
     */
    public static long getFamilyOffer(Context context) {
        long result = 0;

        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            result = pref.getLong("family_offer", 0);
        }

        return result;
    }

    public static void setFamilyOffer(Context context, long offer) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putLong("family_offer", offer);
                editor.apply();
            }
        }
    }

    /**
     * False when unset or without a store.
     */
    public static boolean isDialogPriorityState(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            return pref.getBoolean("dialog_priority_state", false);
        }

        return false;
    }

    public static void setDialogPriorityState(Context context, boolean value) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("dialog_priority_state", value);
                editor.apply();
            }
        }
    }

    /**
     * Stores each item's String.valueOf form in a set, which drops order and duplicates;
     * getScreenViewList parses each entry with Integer.parseInt, so the items must print as
     * integers.
     */
    public static void setScreenViewList(Context context, List list) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            Set<String> set = new HashSet<>();
            for (int i = 0; i < list.size(); i++) {
                set.add(String.valueOf(list.get(i)));
            }

            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putStringSet("screen_view_list", set);
                editor.apply();
            }
        }
    }

    /**
     * Returns a new list of the parsed integers, empty when nothing was stored; the set has no
     * order, so neither does the list.
     */
    public static List getScreenViewList(Context context) {
        List<Integer> list = new ArrayList<>();

        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            Set<String> res = pref.getStringSet("screen_view_list", null);
            if (res != null) {
                Iterator it = res.iterator();
                while (it.hasNext()) {
                    list.add(Integer.parseInt((String) it.next()));
                }
            }
        }

        return list;
    }


    public static void setNeedToUploadOldAppData(Context context, boolean uploadOldAppData) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("need_to_upload_old_app_data", uploadOldAppData);
                editor.apply();
            }
        }
    }

    /**
     * False until setNeedToUploadOldAppData stores true.
     */
    public static boolean isNeedToUploadOldAppData(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null && pref.getBoolean("need_to_upload_old_app_data", false);

    }

    public static void setNeedToSynchroniseOldApp(Context context, boolean synchroniseOldApp) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("need_to_synchronise_old_app", synchroniseOldApp);
                editor.apply();
            }
        }
    }

    /**
     * False until setNeedToSynchroniseOldApp stores true.
     */
    public static boolean isNeedToSynchroniseOldApp(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null && pref.getBoolean("need_to_synchronise_old_app", false);

    }

    public static void setEndGameFavorite(Context context, boolean favorite) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("end_game_favorite", favorite);
                editor.apply();
            }
        }
    }

    /**
     * False until setShowRuleExp stores true.
     */
    public static boolean isShowRuleExp(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);

        return pref != null && pref.getBoolean("show_rule_exp", false);

    }

    public static void setShowRuleExp(Context context, boolean showExp) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("show_rule_exp", showExp);
                editor.apply();
            }
        }
    }


    /**
     * False until setSaveImagesInDevices stores true.
     */
    public static boolean isSaveImagesInDevices(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);

        return pref != null && pref.getBoolean("pref_save_images_in_devices", false);

    }

    public static void setSaveImagesInDevices(Context context, boolean showExp) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_save_images_in_devices", showExp);
                editor.apply();
            }
        }
    }

    /**
     * False until setSaveSoundsInDevices stores true.
     */
    public static boolean isSaveSoundsInDevices(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);

        return pref != null && pref.getBoolean("pref_save_sounds_in_devices", false);

    }

    public static void setSaveSoundsInDevices(Context context, boolean showExp) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_save_sounds_in_devices", showExp);
                editor.apply();
            }
        }
    }

    /**
     * Stored per current user database under ad_offer_dashboard_<db>.
     */
    public static void setAdOfferDashboard(Context context, String samples) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            String current_user_db = getCurrentUserDb(context);
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("ad_offer_dashboard_" + current_user_db, samples);
                editor.apply();
            }
        }
    }

    /**
     * Null when unset or without a store.
     */
    public static String getAdOfferDashboard(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        String current_user_db = getCurrentUserDb(context);
        return pref != null ? pref.getString("ad_offer_dashboard_" + current_user_db, null) : null;
    }

    /**
     * Reads the session counter stored beside the dashboard value,
     * ad_offer_dashboard_<db>_session; 0 when unset.
     */
    public static int getAdOfferDashboardSession(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        String current_user_db = getCurrentUserDb(context);

        return pref != null ? pref.getInt("ad_offer_dashboard_" + current_user_db + "_session", 0) : 0;
    }

    /**
     * Cycles through 1, 2, 3: from unset 0 successive calls store 1, 2, 3 and then 1 again,
     * because a read above 2 is reset to 0 before adding one.
     */
    public static void incrementAdOfferDashboardSession(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            String current_user_db = getCurrentUserDb(context);

            SharedPreferences.Editor editor = pref.edit();

            int session = getAdOfferDashboardSession(context);
            if (session > 2) {
                session = 0;
            }
            if (editor != null) {
                editor.putInt("ad_offer_dashboard_" + current_user_db + "_session", session + 1);
                editor.apply();
            }
        }
    }

    /**
     * Stores AppUtils.getCurrentDayMillis per current course; isGoalTimeChanged compares against
     * that same source.
     */
    public static void setLastGoalTime(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putLong("last_goal_time_" + AppUtils.getCurrentCourse(context), AppUtils.getCurrentDayMillis());
                editor.apply();
            }
        }
    }

    /**
     * True while the stored value differs from AppUtils.getCurrentDayMillis, including when
     * nothing was stored; false right after setLastGoalTime until that value changes.
     */
    public static boolean isGoalTimeChanged(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);

        long currentTime = AppUtils.getCurrentDayMillis();
        long lastGoalTime = pref != null ? pref.getLong("last_goal_time_" + AppUtils.getCurrentCourse(context), 0) : 0;
        return currentTime != lastGoalTime;
    }

    /**
     * Same comparison as isGoalTimeChanged on the key last_streak_time_<course>; an unset key
     * reads 0.
     */
    public static boolean isStreakTimeChanged(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);

        long currentTime = AppUtils.getCurrentDayMillis();
        long lastStreakTime = pref != null ? pref.getLong("last_streak_time_" + AppUtils.getCurrentCourse(context), 0) : 0;
        return currentTime != lastStreakTime;
    }

    public static void setLastTrackedUserId(Context context, String userId) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("last_tracked_user_id", userId);
                editor.apply();
            }
        }
    }

    /**
     * Null when unset or without a store.
     */
    public static String getLastTrackedUserId(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);

        String result = null;

        if (pref != null) {
            result = pref.getString("last_tracked_user_id", null);
        }

        return result;
    }

    public static void setStartOfWeek(Context context, String value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("start_of_week", value);
                editor.apply();
            }
        }
    }

    /**
     * Same storage as setScreenViewList, but per current user: values become strings in a set,
     * losing order and duplicates.
     */
    public static void setLearnGames(Context context, List value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            Set<String> set = new HashSet<>();
            for (int i = 0; i < value.size(); i++) {
                set.add(String.valueOf(value.get(i)));
            }
            String current_user_db = getCurrentUserDb(context);
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putStringSet("learn_games_" + current_user_db, set);
                editor.apply();
            }
        }
    }

    /**
     * Parses each stored string with Integer.parseInt into a new list; empty when nothing was
     * stored for the current user.
     */
    public static List getLearnGames(Context context) {
        List<Integer> list = new ArrayList<>();
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            String current_user_db = getCurrentUserDb(context);
            Set<String> set = pref.getStringSet("learn_games_" + current_user_db, null);
            if (set != null) {
                Iterator it = set.iterator();
                while (it.hasNext()) {
                    list.add(Integer.parseInt((String) it.next()));
                }
            }
        }
        return list;
    }

    public static void setShowNoSoundPerSession(Context context, boolean value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_show_no_sound_per_session", value);
                editor.apply();
            }
        }
    }

    /**
     * Returns the flag and clears it in one call: true the first time or after
     * setShowNoSoundPerSession(true), false on later calls. Without a store it returns true and
     * clears nothing.
     */
    public static boolean popNoSoundPerSession(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        boolean result = true;

        if (pref != null) {
            result = pref.getBoolean("pref_show_no_sound_per_session", true);
            setShowNoSoundPerSession(context, false);
        }

        return result;
    }

    /**
     * Reads from the separate UserPreferences file rather than the main store; false when unset or
     * the Context is null.
     */
    public static boolean isUlu(Context context) {
        boolean ulu = false;
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
            if (pref != null) {
                ulu = pref.getBoolean("ulu", ulu);
            }
        }
        return ulu;
    }

    /**
     * Also reads the UserPreferences file; false when unset or the Context is null.
     */
    public static boolean isUp(Context context) {
        boolean result = false;
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
            if (pref != null) {
                result = pref.getBoolean("up", result);
            }
        }
        return result;
    }

    /**
     * UserPreferences flag, false when unset.
     */
    public static boolean isUserApplyTagForChildren(Context context) {
        boolean result = false;
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
            if (pref != null) {
                result = pref.getBoolean("user_apply_tag_for_children", result);
            }
        }
        return result;
    }

    /**
     * 1 when unset or the Context is null.
     */
    public static int getUserDifficulty(Context context) {
        int result = 1;
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
            if (pref != null) {
                result = pref.getInt("uDiff", result);
            }
        }
        return result;
    }

    /**
     * Uses the sentinel "+++" as the default, so any stored string counts as set and only a
     * missing key reads false.
     */
    public static boolean isUserLangCodeSet(Context context) {
        boolean result = false;
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
            if (pref != null) {
                result = !pref.getString("uLangCode", "+++").equals("+++");
            }
        }
        return result;
    }

    /**
     * "en" when unset or the Context is null.
     */
    public static String getUserLangCode(Context context) {
        String langCode = "en";
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
            if (pref != null) {
                langCode = pref.getString("uLangCode", langCode);
            }
        }
        return langCode;
    }

    /**
     * Returns 0 when the stored iet time is unset or not in the future. Otherwise it takes the
     * whole hours left, divides by 24 and adds 1. Examples: 30 hours gives 2, exactly 24 hours
     * gives 2, 5 hours gives 1.
     */
    public static int getDaysUntilIet(Context context) {
        int days = 0;

        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
            if (pref != null) {
                long iet = pref.getLong("iet", 0);
                if (iet <= System.currentTimeMillis()) {
                    return days;
                }

                Calendar currentCalendar = new GregorianCalendar();

                Calendar limitCalendar = new GregorianCalendar();
                limitCalendar.setTimeInMillis(iet);

                long currentTimestamp = currentCalendar.getTimeInMillis();
                long limitTimestamp = limitCalendar.getTimeInMillis();

                // Integer division drops partial hours before the day count, e.g. 90 minutes
                // counts as 1 hour.
                long hours = (limitTimestamp - currentTimestamp) / 1000 / 60 / 60;
                int difference = (int) hours;

                days = (difference / 24) + 1;
            }
        }

        return days;
    }

    /**
     * Turns tutorials off as a whole; from then on getTutorialCount reports 10 until
     * clearTutorialPreferences removes the flag.
     */
    public static void disableTutorialSt(Context context) {
        SharedPreferences pref = getTutorialPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("tutorial_st", false);
                editor.apply();
            }
        }
    }

    /**
     * Clears every key in the tutorial file, counters and tutorial_st alike, so all counts read 0
     * again.
     */
    public static void clearTutorialPreferences(Context context) {
        SharedPreferences pref = getTutorialPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.clear();
                editor.apply();
            }
        }
    }

    /**
     * Stored counter per scene and game, 0 when unset; with a null Context it also gives 10.
     */
    public static int getTutorialCount(Context context, int scene, int game) {
        SharedPreferences pref = getTutorialPreferences(context);
        // once the tutorials are switched off every count reads as 10
        return pref != null && pref.getBoolean("tutorial_st", true) ? pref.getInt("tutorial_" + scene + "_" + game, 0) : 10;
    }

    public static void setTutorialCount(Context context, int scene, int game, int count) {
        SharedPreferences pref = getTutorialPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("tutorial_" + scene + "_" + game, count);
                editor.apply();
            }
        }
    }

    /**
     * Read-then-write through the two methods above; while tutorial_st is false the read returns
     * 10, so it stores 11.
     */
    public static void incrementTutorialCount(Context context, int scene, int game) {
        setTutorialCount(context, scene, game, getTutorialCount(context, scene, game) + 1);
    }

    /**
     * Kept in the main file, not the tutorial file, so clearTutorialPreferences leaves these flags
     * untouched.
     */
    public static void setTutorialScene(Context context, int scene, boolean value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("tutorial_scene_" + scene, value);
                editor.apply();
            }
        }
    }

    /**
     * Scene 4 is always true; scene 2 defaults to true and every other scene to false until
     * stored. Example: unset scene 2 gives true, unset scene 3 gives false.
     */
    public static boolean isTutorialScene(Context context, int scene) {
        if (scene == 4) {
            return true;
        }
        boolean result = scene == 2;
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            result = pref.getBoolean("tutorial_scene_" + scene, result);
        }
        return result;
    }

    /**
     * Read from UserPreferences; false when unset or the Context is null.
     */
    public static boolean isAdvancedPurchased(Context context) {
        boolean result = false;
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
            if (pref != null) {
                result = pref.getBoolean("advanced_purchased", result);
            }
        }
        return result;
    }

    /**
     * Read from UserPreferences; false when unset or the Context is null.
     */
    public static boolean isIntermediatePurchased(Context context) {
        boolean result = false;
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
            if (pref != null) {
                result = pref.getBoolean("intermediate_purchased", result);
            }
        }
        return result;
    }

    /**
     * Per user database; false until setUserAccessGranted runs for that user.
     */
    public static boolean isUserAccessGranted(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            return pref.getBoolean("user_access_" + getCurrentUserDb(context), false);
        }
        return false;
    }

    public static void setUserAccessGranted(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("user_access_" + getCurrentUserDb(context), true);
                editor.apply();
            }
        }
    }

    /**
     * Lifetime and yearly counters are kept apart and per user, e.g.
     * skip_shake_days__lifeTime_u1.db; the "_" before the type string doubles the underscore.
     */
    public static void setSkipShakeDays(Context context, boolean lifeTime, int skipDays) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            String current_user_db = getCurrentUserDb(context);
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("skip_shake_days_" + ((lifeTime) ? "_lifeTime_" : "_yearly_") + current_user_db, skipDays);
                editor.apply();
            }
        }
    }

    /**
     * 0 when unset or without a store.
     */
    public static int getSkipShakeDays(Context context, boolean lifeTime) {
        SharedPreferences pref = getLanguagesPreferences(context);
        String current_user_db = getCurrentUserDb(context);
        return pref != null ? pref.getInt("skip_shake_days_" + ((lifeTime) ? "_lifeTime_" : "_yearly_") + current_user_db, 0) : 0;
    }

    /**
     * Stores today's AppUtils.getCurrentDay for the lifetime or yearly variant of the current
     * user.
     */
    public static void setShakeShowDay(Context context, boolean lifeTime) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            String current_user_db = getCurrentUserDb(context);

            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("shake_show_day_" + ((lifeTime) ? "_lifeTime_" : "_yearly_") + current_user_db, AppUtils.getCurrentDay());
                editor.apply();
            }
        }
    }

    public static int getShakeShowDay(Context context, boolean lifeTime) {
        SharedPreferences pref = getLanguagesPreferences(context);
        String current_user_db = getCurrentUserDb(context);

        return pref != null ? pref.getInt("shake_show_day_" + ((lifeTime) ? "_lifeTime_" : "_yearly_") + current_user_db, 0) : 0;
    }

    /**
     * Per variant and per user, same key pattern as the skip days.
     */
    public static void setShakeOfferShowIndex(Context context, boolean lifeTime, int show_index) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            String current_user_db = getCurrentUserDb(context);

            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("shake_offer_show_index_" + ((lifeTime) ? "_lifeTime_" : "_yearly_") + current_user_db, show_index);
                editor.apply();
            }
        }
    }

    /**
     * 0 when unset.
     */
    public static int getShakeOfferShowIndex(Context context, boolean lifeTime) {
        SharedPreferences pref = getLanguagesPreferences(context);
        String current_user_db = getCurrentUserDb(context);

        return pref != null ? pref.getInt("shake_offer_show_index_" + ((lifeTime) ? "_lifeTime_" : "_yearly_") + current_user_db, 0) : 0;
    }

    /**
     * Per variant and per user.
     */
    public static void setShakeOfferIndex(Context context, boolean lifeTime, int index) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            String current_user_db = getCurrentUserDb(context);

            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("shake_offer_index_" + ((lifeTime) ? "_lifeTime_" : "_yearly_") + current_user_db, index);
                editor.apply();
            }
        }
    }

    /**
     * 0 when unset.
     */
    public static int getShakeOfferIndex(Context context, boolean lifeTime) {
        SharedPreferences pref = getLanguagesPreferences(context);
        String current_user_db = getCurrentUserDb(context);

        return pref != null ? pref.getInt("shake_offer_index_" + ((lifeTime) ? "_lifeTime_" : "_yearly_") + current_user_db, 0) : 0;
    }

    public static void setNewOnBoardingOffer(Context context, String offerID) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("new_on_boarding_offer", offerID);
                editor.apply();
            }
        }
    }

    /**
     * Empty string when unset or without a store.
     */
    public static String getNewOnBoardingOffer(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);

        return pref != null ? pref.getString("new_on_boarding_offer", "") : "";
    }

    /**
     * True once a non-empty offer id has been stored.
     */
    public static boolean isNewOnBoardingOfferSet(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);

        return pref != null && !pref.getString("new_on_boarding_offer", "").isEmpty();
    }

    /**
     * One-way flag; only true is written.
     */
    public static void setDialogHiddenWpState(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("dialog_hidden_wp_state", true);
                editor.apply();
            }
        }
    }

    /**
     * Starts a new session: the id gets the current AppUtils time and the count is reset to 1 in
     * the same apply, so the two stay consistent.
     */
    public static void setAppSessionId(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putLong("app_session_id", AppUtils.getCurrentTimeMillis());
                editor.putInt("app_session_id_count", 1);
                editor.apply();
            }
        }
    }

    /**
     * 0 before setAppSessionId first runs.
     */
    public static long getAppSessionId(Context context) {
        long result = 0L;

        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            result = pref.getLong("app_session_id", 0);
        }

        return result;
    }

    /**
     * 1 when unset, matching the value setAppSessionId writes.
     */
    public static int getAppSessionIdCount(Context context) {
        int result = 1;

        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            result = pref.getInt("app_session_id_count", 1);
        }

        return result;
    }

    /**
     * Raises app_session_count, a separate key from app_session_id_count.
     */
    public static void incrementAppSessionCount(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("app_session_count", getAppSessionCount(context) + 1);
                editor.apply();
            }
        }
    }

    public static int getAppSessionCount(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        int result = 0;
        if (pref != null) {
            result = pref.getInt("app_session_count", 0);
        }
        return result;
    }

    /**
     * Reads through getStartAppSession and writes one more, e.g. 4 becomes 5.
     */
    public static void incrementStartAppSession(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            int count = getStartAppSession(context);

            if (editor != null) {
                editor.putInt("start_app_session", count + 1);
                editor.apply();
            }

        }
    }

    public static int getStartAppSession(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        int result = 0;
        if (pref != null) {
            result = pref.getInt("start_app_session", 0);
        }
        return result;
    }

    /**
     * One counter per language code, keyed val_general_session_count_<code>; getSessionCount near
     * the end reads the same keys.
     */
    public static void resetGeneralSessionCount(Context context, String languageCode) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("val_general_session_count_" + languageCode, 0);
                editor.apply();
            }
        }
    }

    /**
     * Read-then-write: stored 2 for a code becomes 3.
     */
    public static void incrementValGeneralSessionCount(Context context, String languageCode) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            int count = getValGeneralSessionCount(context, languageCode);
            if (editor != null) {
                editor.putInt("val_general_session_count_" + languageCode, count + 1);
                editor.apply();
            }
        }
    }

    public static int getValGeneralSessionCount(Context context, String languageCode) {
        SharedPreferences pref = getLanguagesPreferences(context);
        int result = 0;
        if (pref != null) {
            result = pref.getInt("val_general_session_count_" + languageCode, 0);
        }
        return result;
    }

    public static void setLastApp(Context context, int lastApp) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("last_app", lastApp);
                editor.apply();
            }
        }
    }

    /**
     * 2 when unset or without a store.
     */
    public static int getLastApp(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        int result = 2;
        if (pref != null) {
            result = pref.getInt("last_app", result);
        }
        return result;
    }

    /**
     * One flag per app number, keyed dash_first_start_<app>.
     */
    public static void setDashFirstStart(Context context, int app, boolean set) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("dash_first_start_" + app, set);
                editor.apply();
            }
        }
    }

    public static boolean isDashFirstStart(Context context, int app) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null && pref.getBoolean("dash_first_start_" + app, false);
    }

    /**
     * False for any app never enabled.
     */
    public static boolean isDashTabApp(Context context, int app) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            return pref.getBoolean("dash_tab_app_" + app, false);
        }
        return false;
    }

    public static void enableDashTabApp(Context context, int app) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("dash_tab_app_" + app, true);
                editor.apply();
            }
        }
    }

    public static void disableDashTabApp(Context context, int app) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("dash_tab_app_" + app, false);
                editor.apply();
            }
        }
    }

    /**
     * Resets only apps 1, 2 and 3; flags for other app numbers are left as they are.
     */
    public static void resetDashTabApps(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("dash_tab_app_1", false);
                editor.putBoolean("dash_tab_app_2", false);
                editor.putBoolean("dash_tab_app_3", false);
                editor.apply();
            }
        }
    }

    public static void setIntermediateFlowersOldApp(Context context, int set) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("intermediate_flowers_old_app", set);
                editor.apply();
            }
        }
    }

    public static void setBeginnerFlowersOldApp(Context context, int set) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("beginner_flowers_old_app", set);
                editor.apply();
            }
        }
    }

    public static void setAdvancedFlowersOldApp(Context context, int set) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("advanced_flowers_old_app", set);
                editor.apply();
            }
        }
    }

    /**
     * Copies the stored set into a new HashSet before adding, because the set SharedPreferences
     * returns must not be modified; writing a new set instance is what makes the change persist.
     * Adding an id already present leaves the set unchanged.
     */
    public static void addUserPurchase(Context context, String purchaseId) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();

            Set<String> set = pref.getStringSet("all_user_purchases", null);
            Set<String> newSet = new HashSet<>();
            if (set != null && !set.isEmpty()) {
                newSet.addAll(set);
            }
            newSet.add(purchaseId);
            if (editor != null) {
                editor.putStringSet("all_user_purchases", newSet);
                editor.apply();
            }
        }
    }

    /**
     * Same copy-then-add rule on all_user_purchases_order; a null id is ignored.
     */
    public static void addUserPurchaseOrder(Context context, String purchaseId) {
        if (purchaseId != null) {
            SharedPreferences pref = getLanguagesPreferences(context);
            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();

                Set<String> set = pref.getStringSet("all_user_purchases_order", null);
                Set<String> newSet = new HashSet<>();
                if (set != null && !set.isEmpty()) {
                    newSet.addAll(set);
                }
                newSet.add(purchaseId);
                if (editor != null) {
                    editor.putStringSet("all_user_purchases_order", newSet);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Clears the profile-image upload flags of that user id for types 1, 2 and 3; no other keys
     * are touched.
     */
    public static void resetUserPurchaseFlags(Context context, String userId) {
        setProfileImagesUploaded(context, userId, 1, false);
        setProfileImagesUploaded(context, userId, 2, false);
        setProfileImagesUploaded(context, userId, 3, false);
    }

    /**
     * Removes the key, so getSavedFavorite returns null afterwards.
     */
    public static void removeSavedFavorite(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {

            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.remove("saved_favorite");
                editor.apply();
            }
        }
    }

    /**
     * Null when nothing is saved or there is no store.
     */
    public static String getSavedFavorite(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        String result = null;
        if (pref != null) {
            result = pref.getString("saved_favorite", null);
        }
        return result;
    }

    public static void setSavedFavorite(Context context, String name) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("saved_favorite", name);
                editor.apply();
            }
        }
    }

    /**
     * Null when unset or without a store.
     */
    public static String getCurrentUserId(Context context) {
        String result = null;
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            result = pref.getString("current_user_id", null);
        }
        return result;
    }

    public static void setCurrentUserId(Context context, String user) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("current_user_id", user);
                editor.apply();
            }
        }
    }

    /**
     * Every per-user key depends on this value; it is "languages_user_data.db" until
     * setCurrentUserDb runs, and also without a store.
     */
    public static String getCurrentUserDb(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null ? pref.getString("current_user_db", "languages_user_data.db") : "languages_user_data.db";
    }

    /**
     * Appends ".db" to the given name, so pass the bare name: "u1" is stored as "u1.db", while
     * "u1.db" would become "u1.db.db".
     */
    public static void setCurrentUserDb(Context context, String user_db) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("current_user_db", user_db + ".db");
                editor.apply();
            }
        }
    }

    /**
     * Per user database; -1 when unset or without a store.
     */
    public static int getCurrentCourseCode(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        String current_user_db = getCurrentUserDb(context);
        return pref != null ? pref.getInt("current_course_code_" + current_user_db, -1) : -1;
    }

    public static void setCurrentCourseCode(Context context, int course_code) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("current_course_code_" + getCurrentUserDb(context), course_code);
                editor.apply();
            }
        }
    }

    /**
     * Keyed by course and language only, not by user.
     */
    public static int getLastOpenedTopic(Context context, int course, int language) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null ? pref.getInt("lastOpenedTopic_" + course + "_" + language, -1) : -1;
    }

    public static void setLastOpenedTopic(Context context, int course, int language, int topic) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("lastOpenedTopic_" + course + "_" + language, topic);
                editor.apply();
            }
        }
    }

    /**
     * One-way flag; only true is written.
     */
    public static void setOldProgressDialogShown(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("old_progress_dialog", true);
                editor.apply();
            }
        }
    }

    public static boolean isOldProgressDialog(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null && pref.getBoolean("old_progress_dialog", false);
    }

    /**
     * Records the first run only: the write happens while the stored time is still 0.
     * getReminderTime uses this time as its last fallback.
     */
    public static void setFirstRunAppTime(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            if (pref.getLong("first_run_app_time", 0) == 0) {
                SharedPreferences.Editor editor = pref.edit();
                if (editor != null) {
                    editor.putLong("first_run_app_time", AppUtils.getCurrentTimeMillis());
                    editor.apply();
                }
            }
        }
    }

    /**
     * Overwritten on every call, unlike setFirstRunAppTime.
     */
    public static void setLastRunAppTime(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putLong("last_run_app_time", AppUtils.getCurrentTimeMillis());
                editor.apply();
            }
        }
    }

    public static long getFirstRunAppTime(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null ? pref.getLong("first_run_app_time", 0) : 0;
    }

    public static long getLastRunAppTime(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null ? pref.getLong("last_run_app_time", 0) : 0;
    }

    /**
     * Accepts two kinds of write: the first positive value while nothing is stored, and -1 once a
     * value exists. Anything else is ignored, e.g. 0 on an empty store or 700 over a stored 500.
     * After -1 is stored neither condition can hold again, since the stored value is then neither
     * 0 nor positive, so -1 is final.
     */
    public static void setFirstOpenAppTimestamp(Context context, long first_open_app_timestamp) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                long stored_first_open_app_timestamp = pref.getLong("first_open_app_timestamp", 0);

                if ((stored_first_open_app_timestamp == 0 && first_open_app_timestamp > 0) || (stored_first_open_app_timestamp > 0 && first_open_app_timestamp == -1)) {
                    editor.putLong("first_open_app_timestamp", first_open_app_timestamp);
                    editor.apply();
                }
            }
        }
    }

    public static long getFirstOpenAppTimestamp(Context context) {
        long result = 0L;

        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            result = pref.getLong("first_open_app_timestamp", 0);
        }

        return result;
    }

    /**
     * The local named user holds the current course; the key is per user database and course, e.g.
     * challenge_last_changes_u1.db_2.
     */
    public static long getChallengeLastChanges(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        String current_user_db = getCurrentUserDb(context);
        int user = AppUtils.getCurrentCourse(context);
        long result = 0L;

        if (pref != null) {
            result = pref.getLong("challenge_last_changes_" + current_user_db + "_" + user, 0);
        }

        return result;
    }

    /**
     * Writes the same per user and course key the getter reads.
     */
    public static void setChallengeLastChanges(Context context, long time) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            String current_user_db = getCurrentUserDb(context);
            int user = AppUtils.getCurrentCourse(context);
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putLong("challenge_last_changes_" + current_user_db + "_" + user, time);
                editor.apply();
            }
        }
    }

    /**
     * Per user database and current course, same layout as the challenge changes.
     */
    public static long getFavoritesLastChanges(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        String current_user_db = getCurrentUserDb(context);
        int user = AppUtils.getCurrentCourse(context);
        long result = 0L;

        if (pref != null) {
            result = pref.getLong("favorites_last_changes_" + current_user_db + "_" + user, 0);
        }

        return result;
    }

    public static void setFavoritesLastChanges(Context context, long time) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            String current_user_db = getCurrentUserDb(context);
            int user = AppUtils.getCurrentCourse(context);
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putLong("favorites_last_changes_" + current_user_db + "_" + user, time);
                editor.apply();
            }
        }
    }

    /**
     * False until setFavoritesSync stores true for this user and course.
     */
    public static boolean isFavoritesSync(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        String current_user_db = getCurrentUserDb(context);
        int user = AppUtils.getCurrentCourse(context);
        return pref != null && pref.getBoolean("favorites_sync_" + current_user_db + "_" + user, false);

    }

    public static void setFavoritesSync(Context context, boolean sync) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            String current_user_db = getCurrentUserDb(context);
            int user = AppUtils.getCurrentCourse(context);
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("favorites_sync_" + current_user_db + "_" + user, sync);
                editor.apply();
            }
        }
    }

    /**
     * 0 when unset or without a store.
     */
    public static long getOneSignalTimestamp(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        long result = 0L;

        if (pref != null) {
            result = pref.getLong("one_signal_timeStamp", 0);
        }

        return result;
    }

    public static void setOneSignalTimestamp(Context context, long timeStamp) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putLong("one_signal_timeStamp", timeStamp);
                editor.apply();
            }
        }
    }

    /**
     * One int per caller-given key, prefixed one_signal_; 0 when unset.
     */
    public static int getOneSignal(Context context, String key) {
        SharedPreferences pref = getLanguagesPreferences(context);

        int result = 0;

        if (pref != null) {
            result = pref.getInt("one_signal_" + key, 0);
        }

        return result;
    }

    public static void setOneSignal(Context context, String key, int value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("one_signal_" + key, value);
                editor.apply();
            }
        }
    }

    /**
     * Streak values are kept per user database and course with a suffix naming the field, e.g.
     * best_streak_u1.db_2_current.
     */
    public static void setBestStreakCurrent(Context context, int course, int value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            String current_user_db = getCurrentUserDb(context);
            if (editor != null) {
                editor.putInt("best_streak_" + current_user_db + "_" + course + "_current", value);
                editor.apply();
            }
        }
    }

    /**
     * 0 when unset for this user and course.
     */
    public static int getBestStreakCurrent(Context context, int course) {
        SharedPreferences pref = getLanguagesPreferences(context);
        String current_user_db = getCurrentUserDb(context);
        int result = 0;

        if (pref != null) {
            result = pref.getInt("best_streak_" + current_user_db + "_" + course + "_current", 0);
        }

        return result;
    }

    /**
     * Stored under the _best suffix, beside _current.
     */
    public static void setBestStreakBest(Context context, int course, int value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            String current_user_db = getCurrentUserDb(context);
            if (editor != null) {
                editor.putInt("best_streak_" + current_user_db + "_" + course + "_best", value);
                editor.apply();
            }
        }
    }

    public static int getBestStreakBest(Context context, int course) {
        SharedPreferences pref = getLanguagesPreferences(context);
        String current_user_db = getCurrentUserDb(context);
        int result = 0;

        if (pref != null) {
            result = pref.getInt("best_streak_" + current_user_db + "_" + course + "_best", 0);
        }

        return result;
    }

    /**
     * Stored as a long under the _last_day suffix.
     */
    public static void setBestStreakLastDay(Context context, int course, long value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            String current_user_db = getCurrentUserDb(context);
            if (editor != null) {
                editor.putLong("best_streak_" + current_user_db + "_" + course + "_last_day", value);
                editor.apply();
            }
        }
    }

    public static long getBestStreakLastDay(Context context, int course) {
        SharedPreferences pref = getLanguagesPreferences(context);
        String current_user_db = getCurrentUserDb(context);
        long result = 0;

        if (pref != null) {
            result = pref.getLong("best_streak_" + current_user_db + "_" + course + "_last_day", 0);
        }

        return result;
    }

    /**
     * Stored under _best_last_day.
     */
    public static void setBestStreakBestLastDay(Context context, int course, long value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            String current_user_db = getCurrentUserDb(context);
            if (editor != null) {
                editor.putLong("best_streak_" + current_user_db + "_" + course + "_best_last_day", value);
                editor.apply();
            }
        }
    }

    /**
     * Stored under _total_duration.
     */
    public static void setBestStreakTotalDuration(Context context, int course, int value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            String current_user_db = getCurrentUserDb(context);
            if (editor != null) {
                editor.putInt("best_streak_" + current_user_db + "_" + course + "_total_duration", value);
                editor.apply();
            }
        }
    }

    public static int getBestStreakTotalDuration(Context context, int course) {
        SharedPreferences pref = getLanguagesPreferences(context);
        String current_user_db = getCurrentUserDb(context);
        int result = 0;

        if (pref != null) {
            result = pref.getInt("best_streak_" + current_user_db + "_" + course + "_total_duration", 0);
        }

        return result;
    }

    /**
     * Saves the word, its id and today's AppUtils.getCurrentDay together under a key per current
     * course; unlike the hint keys it is not tied to the user database. The getters return these
     * values only while that day is still current.
     */
    public static void setChallengeWord(Context context, int wordID, String word) {
        SharedPreferences pref = getChallengePreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            String key = "challenge_" + AppUtils.getCurrentCourse(context);
            if (editor != null) {
                editor.putInt(key + "_day", AppUtils.getCurrentDay());
                editor.putInt(key + "_worID", wordID);
                editor.putString(key + "_word", word);
                editor.apply();
            }
        }
    }

    /**
     * Null once the stored day differs from today, even though the old word stays stored.
     */
    public static String getChallengeWord(Context context) {
        SharedPreferences pref = getChallengePreferences(context);
        String result = null;
        if (pref != null) {
            int day = AppUtils.getCurrentDay();

            String key = "challenge_" + AppUtils.getCurrentCourse(context);

            // An unset day reads 0, which differs from any real current day, so nothing is
            // returned before the first setChallengeWord.
            if (pref.getInt(key + "_day", 0) == day) {
                result = pref.getString(key + "_word", null);
            }
        }
        return result;
    }

    /**
     * 0 when the saved day is not today.
     */
    public static int getChallengeWordId(Context context) {
        SharedPreferences pref = getChallengePreferences(context);
        int result = 0;
        if (pref != null) {
            int day = AppUtils.getCurrentDay();

            String key = "challenge_" + AppUtils.getCurrentCourse(context);

            if (pref.getInt(key + "_day", 0) == day) {
                result = pref.getInt(key + "_worID", 0);
            }
        }
        return result;
    }

    /**
     * A single hint slot per user database and course; a new call replaces the id, word and hint
     * together.
     */
    public static void setChallengeHint(Context context, int wordID, String word, String hint) {
        SharedPreferences pref = getChallengePreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            String key = "challenge_" + getCurrentUserDb(context) + "_" + AppUtils.getCurrentCourse(context) + "_hint_";
            if (editor != null) {
                editor.putInt(key + "wordID", wordID);
                editor.putString(key + "word", word);
                editor.putString(key + "wordHint", hint);
                editor.apply();
            }
        }
    }

    /**
     * Returns the hint only when both the id and the word, compared case-insensitively, match what
     * setChallengeHint saved; otherwise "". word must be non-null because equalsIgnoreCase is
     * called on it.
     */
    public static String getChallengeHint(Context context, int wordID, String word) {
        SharedPreferences pref = getChallengePreferences(context);
        String result = "";
        if (pref != null) {
            String key = "challenge_" + getCurrentUserDb(context) + "_" + AppUtils.getCurrentCourse(context) + "_hint_";
            int wordId = pref.getInt(key + "wordID", 0);
            String wordVal = pref.getString(key + "word", null);
            if (wordId == wordID && word.equalsIgnoreCase(wordVal)) {
                result = pref.getString(key + "wordHint", null);
            }
        }
        return result;
    }

    /**
     * One time per word id, keyed challenge_words_time_<id> in the challenge file.
     */
    public static void setChallengeWordsTime(Context context, int wordID, long time) {
        SharedPreferences pref = getChallengePreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            String key = "challenge_words_time_" + wordID;
            if (editor != null) {
                editor.putLong(key, time);
                editor.apply();
            }
        }
    }

    public static long getChallengeWordsTime(Context context, int wordID) {
        SharedPreferences pref = getChallengePreferences(context);
        long result = 0;
        if (pref != null) {
            String key = "challenge_words_time_" + wordID;
            result = pref.getLong(key, 0);

        }
        return result;
    }

    /**
     * State 2 ignores any stored boolean and is decided by time. After the first day it is true
     * when the last showing, stored as a day start, lies before today's
     * AppUtils.getDayStartMillis. If state 1 was never set, firstDialogTime is 0, elapsed is huge,
     * and only that daily rule applies. Every other state reads a per-state boolean that defaults
     * to true.
     */
    public static boolean isChallengeDialogState(Context context, int state) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (state == 2) {
            int course = AppUtils.getCurrentCourse(context);
            long now = AppUtils.getCurrentTimeMillis();
            long lastShown = pref != null ? pref.getLong("challenge_dialog_state_" + course + "_" + state + "_time", 0L) : 0L;
            long firstDialogTime = pref != null ? pref.getLong("challenge_dialog_state_1_time", 0L) : 0L;
            long elapsed = now - firstDialogTime;
            // during the first day after the first dialog, show the popup once, not before 5 minutes have passed
            if (elapsed < 86400000L) {
                // With no store firstPopup is false, so the first-day branch returns false.
                boolean firstPopup = pref != null && pref.getBoolean("challenge_dialog_state_" + course + "_" + state + "_firstPopup", true);
                return firstPopup && elapsed >= 300000L;
            }
            // False after setChallengeDialogState(2) until the next day's start moves past the
            // stored value.
            return lastShown < AppUtils.getDayStartMillis();
        }
        return pref != null && pref.getBoolean("challenge_dialog_state_" + state, true);
    }

    /**
     * State 1 also stamps the time the first-day rule measures from. State 2 stores today's start
     * for the current course and clears its first-popup flag, ignoring value. Only states 1 and 3
     * store value; for other states the apply writes nothing.
     */
    public static void setChallengeDialogState(Context context, int state, boolean value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                if (state == 1) {
                    editor.putLong("challenge_dialog_state_" + state + "_time", AppUtils.getCurrentTimeMillis());
                }
                if (state == 2) {
                    editor.putLong("challenge_dialog_state_" + AppUtils.getCurrentCourse(context) + "_" + state + "_time", AppUtils.getDayStartMillis());
                    editor.putBoolean("challenge_dialog_state_" + AppUtils.getCurrentCourse(context) + "_" + state + "_firstPopup", false);
                }
                if (state == 1 || state == 3) {
                    editor.putBoolean("challenge_dialog_state_" + state, value);
                }
                editor.apply();
            }
        }
    }

    /**
     * One value per course, keyed except_order_id_<course>.
     */
    public static void setExceptOrderId(Context context, int course, int value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("except_order_id_" + course, value);
                editor.apply();
            }
        }
    }

    /**
     * -1 when unset or without a store.
     */
    public static int getExceptOrderId(Context context, int course) {
        SharedPreferences pref = getLanguagesPreferences(context);
        int result = -1;
        if (pref != null) {
            result = pref.getInt("except_order_id_" + course, -1);
        }
        return result;
    }

    /**
     * Per user database; 0 when unset.
     */
    public static int getGuestCount(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        int result = 0;
        if (pref != null) {
            result = pref.getInt("guest_count_" + getCurrentUserDb(context), 0);
        }
        return result;
    }

    public static void setGuestCount(Context context, int value_) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("guest_count_" + getCurrentUserDb(context), value_);
                editor.apply();
            }
        }
    }

    /**
     * Key is offer_text_id followed directly by the database name.
     */
    public static void setOfferTextId(Context context, int value) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            String current_user_db = getCurrentUserDb(context);
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("offer_text_id" + current_user_db, value);
                editor.apply();
            }
        }
    }

    public static int getOfferTextId(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        int result = 0;

        if (pref != null) {
            String current_user_db = getCurrentUserDb(context);
            result = pref.getInt("offer_text_id" + current_user_db, 0);
        }

        return result;
    }

    /**
     * One JSON string per config key, prefixed remote_config_json_; stored as given, without
     * parsing.
     */
    public static void setRemoteConfigJson(Context context, String key, String value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("remote_config_json_" + key, value);
                editor.apply();
            }
        }
    }

    /**
     * Null when that key was never stored.
     */
    public static String getRemoteConfigJson(Context context, String key) {
        SharedPreferences pref = getLanguagesPreferences(context);
        String result = null;
        if (pref != null) {
            result = pref.getString("remote_config_json_" + key, null);
        }
        return result;
    }

    public static void setReferUserId(Context context, String userId) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("refer_user_id", userId);
                editor.apply();
            }
        }
    }

    /**
     * "not_referred" when unset or without a store.
     */
    public static String getReferUserId(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        String result = "not_referred";
        if (pref != null) {
            result = pref.getString("refer_user_id", result);
        }
        return result;
    }

    /**
     * Adds value to the stored count instead of replacing it: stored 3 with value 2 gives 5.
     * resetReferredCount sets it back to 0.
     */
    public static void setReferredCount(Context context, int value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            String current_user_db = getCurrentUserDb(context);
            int current_referred = getReferredCount(context);
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("referred_count" + current_user_db, current_referred + value);
                editor.apply();
            }
        }
    }

    public static void resetReferredCount(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            String current_user_db = getCurrentUserDb(context);
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("referred_count" + current_user_db, 0);
                editor.apply();
            }
        }
    }

    public static int getReferredCount(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        String current_user_db = getCurrentUserDb(context);

        return pref != null ? pref.getInt("referred_count" + current_user_db, 0) : 0;
    }

    /**
     * Overwrites the total, unlike setReferredCount, which adds.
     */
    public static void setReferredTotalCount(Context context, int value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            String current_user_db = getCurrentUserDb(context);
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("referred_total_count" + current_user_db, value);
                editor.apply();
            }
        }
    }

    public static int getReferredTotalCount(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        String current_user_db = getCurrentUserDb(context);

        return pref != null ? pref.getInt("referred_total_count" + current_user_db, 0) : 0;
    }

    public static void setLastDbVersion(Context context, int value) {
        SharedPreferences pref = getLanguagesPreferences(context);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("last_db_version", value);
                editor.apply();
            }
        }
    }

    /**
     * 0 when unset or without a store.
     */
    public static int getLastDbVersion(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);

        return pref != null ? pref.getInt("last_db_version", 0) : 0;
    }

    /**
     * One-way flag read by isUpgradeOldNewAppDialogShown.
     */
    public static void setValDialogUpgradeOldNewApp(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("val_dialog_upgrade_old_new_app", true);
                editor.apply();
            }
        }
    }

    public static boolean isUpgradeOldNewAppDialogShown(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            return pref.getBoolean("val_dialog_upgrade_old_new_app", false);
        }
        return false;
    }

    public static void setFavoriteChooseGamesScreen(Context context, boolean value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            String current_user_db = getCurrentUserDb(context);
            if (editor != null) {
                editor.putBoolean("favorite_choose_games_screen_" + current_user_db, value);
                editor.apply();
            }
        }
    }

    /**
     * True when unset for the current user; false without a store.
     */
    public static boolean isFavoriteChooseGamesScreen(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        String current_user_db = getCurrentUserDb(context);

        return pref != null && pref.getBoolean("favorite_choose_games_screen_" + current_user_db, true);
    }

    /**
     * Keyed by the course string only, not per user; values become strings in a set, so order and
     * duplicates are lost.
     */
    public static void setFavoriteGames(Context context, String course, List value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            Set<String> set = new HashSet<>();
            for (int i = 0; i < value.size(); i++) {
                set.add(String.valueOf(value.get(i)));
            }

            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putStringSet("favorite_games_" + course, set);
                editor.apply();
            }
        }
    }

    /**
     * Filters while parsing. When AppUtils.isNewGamesEnabled is false, ids 209 and 304 are
     * dropped. When the global setting dm reads 1, each id must also pass AppUtils.isGameAllowed.
     * The stored set has no order, so neither does the returned list.
     */
    public static List getFavoriteGames(Context context, String course) {
        List<Integer> list = new ArrayList<>();
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            Set<String> set = pref.getStringSet("favorite_games_" + course, null);
            if (set != null) {
                boolean need_to_check_42 = AppUtils.isNewGamesEnabled(context);
                // 0 here means dm is 1 and the allowed-game filter applies; any other dm value,
                // including the default -1, gives 1 and skips it.
                int need_to_check_38 = getSetting(context, 0, "dm") == 1 ? 0 : 1;
                Iterator it = set.iterator();
                while (it.hasNext()) {
                    int val = Integer.parseInt((String) it.next());

                    if (!need_to_check_42) {
                        if (val == 209 || val == 304) {
                            continue;
                        }
                    }
                    if (need_to_check_38 == 0) {
                        if (!AppUtils.isGameAllowed(val)) {
                            continue;
                        }
                    }
                    list.add(val);
                }
            }
        }
        return list;
    }

    public static void setFavoriteGamesChanged(Context context, String course, boolean value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("favorite_games_" + course + "_changed", value);
                editor.apply();
            }
        }
    }

    /**
     * True when unset, so a course reads as changed until setFavoriteGamesChanged stores false.
     */
    public static boolean isFavoriteGamesChanged(Context context, String course) {
        SharedPreferences pref = getLanguagesPreferences(context);

        return pref != null && pref.getBoolean("favorite_games_" + course + "_changed", true);
    }

    public static void setNeedResetFreeHints(Context context, boolean value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("need_reset_free_hints", value);
                editor.apply();
            }
        }
    }

    /**
     * False until setNeedResetFreeHints stores true.
     */
    public static boolean isNeedResetFreeHints(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);

        return pref != null && pref.getBoolean("need_reset_free_hints", false);
    }

    /**
     * One scroll position per tab index.
     */
    public static void setGamesScrollY(Context context, int tab_index, int scroll) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("games_scroll_y_" + tab_index, scroll);
                editor.apply();
            }
        }
    }

    public static int getGamesScrollY(Context context, int tab_index) {
        SharedPreferences pref = getLanguagesPreferences(context);
        int result = 0;
        if (pref != null) {
            result = pref.getInt("games_scroll_y_" + tab_index, result);
        }
        return result;
    }

    /**
     * One float per course and game; write-only here.
     */
    public static void setStatsBattery(Context context, int course, int game, float battery) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putFloat("stats_battery_" + course + "_" + game, battery);
                editor.apply();
            }
        }
    }

    /**
     * Stores product id, time, sku and discount in one apply, so a reader never sees half of a new
     * offer.
     */
    public static void setDeepLinkOffer(Context context, String productId, long time, String sku, int discount) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("deep_link_offer__productId", productId);
                editor.putLong("deep_link_offer__time", time);
                editor.putString("deep_link_offer__sku", sku);
                editor.putInt("deep_link_offer__discount", discount);
                editor.apply();
            }
        }
    }

    /**
     * Falls back to a fixed product id string when unset or without a store.
     */
    public static String getDeepLinkOfferProductId(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null ? pref.getString("deep_link_offer__productId", "com.fel.all.subscription") : "com.fel.all.subscription";
    }

    /**
     * Null when unset.
     */
    public static String getDeepLinkOfferSku(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null ? pref.getString("deep_link_offer__sku", null) : null;
    }

    /**
     * 0 when unset.
     */
    public static long getDeepLinkOfferTime(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null ? pref.getLong("deep_link_offer__time", 0L) : 0L;
    }

    public static void setDeepLinkOnboardingCatched(Context context, boolean value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("deep_link_onboarding_catched", value);
                editor.apply();
            }
        }
    }

    /**
     * False until setDeepLinkOnboardingCatched stores true.
     */
    public static boolean isDeepLinkOnboardingCatched(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            return pref.getBoolean("deep_link_onboarding_catched", false);
        }
        return false;
    }

    /**
     * Key is deep_link_param_onboard followed directly by param.
     */
    public static void setDeepLinkParamOnboard(Context context, String param, int value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("deep_link_param_onboard" + param, value);
                editor.apply();
            }
        }
    }

    /**
     * 1 when the parameter was never stored.
     */
    public static int getDeepLinkParamOnboard(Context context, String param) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            return pref.getInt("deep_link_param_onboard" + param, 1);
        }
        return 1;
    }

    public static void setNeedShowGoogleInAppReview(Context context, boolean value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("need_show_google_in_app_review", value);
                editor.apply();
            }
        }
    }

    /**
     * False until setNeedShowGoogleInAppReview stores true.
     */
    public static boolean isNeedShowGoogleInAppReview(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            return pref.getBoolean("need_show_google_in_app_review", false);
        }
        return false;
    }

    public static void setNativeLanguageGroupsCreatedForPhrases(Context context, int value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("pref_native_language_groups_created_for_phrases", value);
                editor.apply();
            }
        }
    }

    /**
     * -1 when unset, which a caller can tell apart from any stored value of 0 or more.
     */
    public static int getNativeLanguageGroupsCreatedForPhrases(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null ? pref.getInt("pref_native_language_groups_created_for_phrases", -1) : -1;
    }

    public static void setNativeLanguageGroupsCreatedForWords(Context context, int value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("pref_native_language_groups_created_for_words", value);
                editor.apply();
            }
        }
    }

    /**
     * -1 when unset.
     */
    public static int getNativeLanguageGroupsCreatedForWords(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null ? pref.getInt("pref_native_language_groups_created_for_words", -1) : -1;
    }

    public static void setCourseLanguageGroupsCreatedForPhrases(Context context, int value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("pref_course_language_groups_created_for_phrases", value);
                editor.apply();
            }
        }
    }

    /**
     * -1 when unset.
     */
    public static int getCourseLanguageGroupsCreatedForPhrases(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null ? pref.getInt("pref_course_language_groups_created_for_phrases", -1) : -1;
    }

    public static void setCourseLanguageGroupsCreatedForWords(Context context, int value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("pref_course_language_groups_created_for_words", value);
                editor.apply();
            }
        }
    }

    /**
     * -1 when unset.
     */
    public static int getCourseLanguageGroupsCreatedForWords(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null ? pref.getInt("pref_course_language_groups_created_for_words", -1) : -1;
    }

    public static void setFlowersTransferCountTransferred(Context context, int value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("flowers_transfer_count_transferred", value);
                editor.apply();
            }
        }
    }

    /**
     * 0 when unset.
     */
    public static int getFlowersTransferCountTransferred(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null ? pref.getInt("flowers_transfer_count_transferred", 0) : 0;
    }

    public static void setFlowersTransferCount(Context context, int value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("flowers_transfer_count", value);
                editor.apply();
            }
        }
    }

    /**
     * 0 when unset.
     */
    public static int getFlowersTransferCount(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null ? pref.getInt("flowers_transfer_count", 0) : 0;
    }

    public static void setFlowersSubscriptionPrice(Context context, int price) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("flowers_subscription_price", price);
                editor.apply();
            }
        }
    }

    /**
     * A stored 0 or an unset key reads as 20000, so 0 cannot be kept as a real price.
     */
    public static int getFlowersSubscriptionPrice(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        int price = 0;
        if (pref != null) {
            price = pref.getInt("flowers_subscription_price", 0);
        }
        return price == 0 ? 20000 : price;
    }

    /**
     * One-way flag; only true is written.
     */
    public static void setIntegrityCheckCompleted(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("integrity_check_completed", true);
                editor.apply();
            }
        }
    }

    public static boolean isIntegrityCheckCompleted(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null && pref.getBoolean("integrity_check_completed", false);
    }

    public static void setIntegrityCheckResult(Context context, String value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("integrity_check_result", value);
                editor.apply();
            }
        }
    }

    /**
     * Empty string when unset or without a store.
     */
    public static String getIntegrityCheckResult(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null ? pref.getString("integrity_check_result", "") : "";
    }

    /**
     * Written only when the current database is not the default one; the getter has no such check,
     * so the default user always reads 0.
     */
    public static void setCnlTimestamp(Context context, String key, long timestamp) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null && !getCurrentUserDb(context).equalsIgnoreCase("languages_user_data.db")) {
                editor.putLong("cnl_timestamp_" + getCurrentUserDb(context) + "_" + key, timestamp);
                editor.apply();
            }
        }
    }

    /**
     * Key is per user database and caller key, e.g. cnl_timestamp_u1.db_x.
     */
    public static long getCnlTimestamp(Context context, String key) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            return pref.getLong("cnl_timestamp_" + getCurrentUserDb(context) + "_" + key, 0L);
        }
        return 0L;
    }

    public static void setNotificationAskPermission(Context context, int day) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("pref_notification_ask_permission", day);
                editor.apply();
            }
        }
    }

    /**
     * Stores today's AppUtils.getCurrentDay as the last ask.
     */
    public static void setNotificationAskPermissionToday(Context context) {
        setNotificationAskPermission(context, AppUtils.getCurrentDay());
    }

    /**
     * Each true answer also records the day. The first ever call stores day - 9, so the next true
     * comes one day later, not ten: day 100 stores 91, then day 101 gives 10 and returns true,
     * storing 101. Without a store it returns false.
     */
    public static boolean shouldAskNotificationPermission(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            int day = AppUtils.getCurrentDay();
            int lastDay = pref.getInt("pref_notification_ask_permission", 0);
            if (lastDay == 0) {
                setNotificationAskPermission(context, day - 9);
                return true;
            }
            // ask again at most every 10 days
            if (day - lastDay >= 10) {
                setNotificationAskPermission(context, day);
                return true;
            }
        }
        return false;
    }

    public static void setNotificationEarningFbLike(Context context, int value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("pref_notification_earning_fb_like", value);
                editor.apply();
            }
        }
    }

    /**
     * 0 when unset.
     */
    public static int getNotificationEarningFbLike(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            return pref.getInt("pref_notification_earning_fb_like", 0);
        }
        return 0;
    }

    public static void setNotificationEarningFbShare(Context context, int value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("pref_notification_earning_fb_share", value);
                editor.apply();
            }
        }
    }

    /**
     * 0 when unset.
     */
    public static int getNotificationEarningFbShare(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            return pref.getInt("pref_notification_earning_fb_share", 0);
        }
        return 0;
    }

    public static void setNotificationEarningInsFollow(Context context, int value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("pref_notification_earning_ins_follow", value);
                editor.apply();
            }
        }
    }

    /**
     * 0 when unset.
     */
    public static int getNotificationEarningInsFollow(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            return pref.getInt("pref_notification_earning_ins_follow", 0);
        }
        return 0;
    }

    /**
     * Write-only here; stored under pref_notification_earning_ins_share.
     */
    public static void setNotificationEarningInsShare(Context context, int value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("pref_notification_earning_ins_share", value);
                editor.apply();
            }
        }
    }

    public static void setFamilySubscriptionOfferId(Context context, String offerId) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("family_subscription_offer_id", offerId);
                editor.apply();
            }
        }
    }

    /**
     * Empty string when unset.
     */
    public static String getFamilySubscriptionOfferId(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null ? pref.getString("family_subscription_offer_id", "") : "";
    }

    /**
     * Kept in the user settings file, not the main one; the key is family_members followed
     * directly by the caller's key.
     */
    public static void setFamilyMembers(Context context, String key, String members) {
        SharedPreferences pref = getUserSettingsPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("family_members" + key, members);
                editor.apply();
            }
        }
    }

    /**
     * Null when that key was never stored.
     */
    public static String getFamilyMembers(Context context, String key) {
        SharedPreferences pref = getUserSettingsPreferences(context);
        return pref != null ? pref.getString("family_members" + key, null) : null;
    }

    public static void setUserAge(Context context, int age) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("user_age", age);
                editor.apply();
            }
        }
    }

    /**
     * 0 when unset.
     */
    public static int getUserAge(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            return pref.getInt("user_age", 0);
        }
        return 0;
    }

    public static void setCountryCode(Context context, String countryCode) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("pref_country_code", countryCode);
                editor.apply();
            }
        }
    }

    /**
     * Empty string when unset or without a store.
     */
    public static String getCountryCode(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null ? pref.getString("pref_country_code", "") : "";
    }

    /**
     * Kept in the courses file, keyed per course and language.
     */
    public static void setCourseNotification(Context context, int course, int language, boolean value) {
        SharedPreferences pref = getCoursesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("course_notif_" + course + "_" + language, value);
                editor.apply();
            }
        }
    }

    /**
     * False until enabled for that course and language.
     */
    public static boolean isCourseNotification(Context context, int course, int language) {
        SharedPreferences pref = getCoursesPreferences(context);
        return pref != null && pref.getBoolean("course_notif_" + course + "_" + language, false);
    }

    public static void setSynchronizationStatus(Context context, int course, int game, boolean status) {
        SharedPreferences pref = getFireBasePreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("synchronization_status_" + course + "_" + game, status);
                editor.apply();
            }
        }
    }

    /**
     * Adds a null check for the Context before writing true.
     */
    public static void markSynchronized(Context context, int course, int game) {
        if (context != null) {
            setSynchronizationStatus(context, course, game, true);
        }
    }

    /**
     * False for any course and game not yet marked, and after clearFireBasePreferences.
     */
    public static boolean isSynchronizationStatus(Context context, int course, int game) {
        SharedPreferences pref = getFireBasePreferences(context);
        return pref != null && pref.getBoolean("synchronization_status_" + course + "_" + game, false);
    }

    /**
     * Removes every key in the sync file, so all synchronization flags read false again.
     */
    public static void clearFireBasePreferences(Context context) {
        SharedPreferences pref = getFireBasePreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.clear();
                editor.apply();
            }
        }
    }

    public static void setPlacementLevelReady(Context context, int level) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("pref_placement_level_ready", level);
                editor.apply();
            }
        }
    }

    /**
     * -1 when unset.
     */
    public static int getPlacementLevelReady(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null ? pref.getInt("pref_placement_level_ready", -1) : -1;
    }

    public static void resetShowAdCount(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("show_ad_count", 0);
                editor.apply();
            }
        }
    }

    /**
     * Reads the stored count and writes the next value in the cycle; with no store nothing
     * happens.
     */
    public static void incrementShowAdCount(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            int count = 0;
            int current = pref.getInt("show_ad_count", 0);
            // wraps back to 0 after 5
            if (current <= 4) {
                count = current + 1;
            }
            if (editor != null) {
                editor.putInt("show_ad_count", count);
                editor.apply();
            }
        }
    }

    /**
     * 0 when unset.
     */
    public static int getShowAdCount(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            return pref.getInt("show_ad_count", 0);
        }
        return 0;
    }

    public static void setConsentScreenShow(Context context, boolean value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_consent_screen_show", value);
                editor.apply();
            }
        }
    }

    /**
     * False until setConsentScreenShow stores true.
     */
    public static boolean isConsentScreenShow(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null && pref.getBoolean("pref_consent_screen_show", false);
    }

    /**
     * One flag per consent type, keyed pref_consent_settings-<type> with a dash.
     */
    public static void setConsentSettings(Context context, boolean value, int type) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_consent_settings-" + type, value);
                editor.apply();
            }
        }
    }

    public static boolean isConsentSettings(Context context, int type) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null && pref.getBoolean("pref_consent_settings-" + type, false);
    }

    /**
     * Stores the current AppUtils time.
     */
    public static void setLastPatchFileDownload(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putLong("pref_last_patch_file_download", AppUtils.getCurrentTimeMillis());
                editor.apply();
            }
        }
    }

    public static long getLastPatchFileDownload(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null ? pref.getLong("pref_last_patch_file_download", 0L) : 0L;
    }

    /**
     * Stores AppUtils.getCurrentCourse at the time of the call.
     */
    public static void setLastSavedCourseForPatch(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("pref_last_saved_course_for_patch", AppUtils.getCurrentCourse(context));
                editor.apply();
            }
        }
    }

    /**
     * -1 when unset.
     */
    public static int getLastSavedCourseForPatch(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null ? pref.getInt("pref_last_saved_course_for_patch", -1) : -1;
    }

    /**
     * Moves the per-user, per-game step by one and clamps it to 0 through 5, exactly the index
     * range of the table in getFindPairsSkipValue. Example: step 5 increased stays 5; step 0
     * decreased stays 0.
     */
    public static void changeFindPairsSkipStep(Context context, int game, boolean increase) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            String current_user_db = getCurrentUserDb(context);
            int step = pref.getInt("find_pairs_skip_" + current_user_db + "_" + game + "_step", 0);
            int newStep;
            if (increase) {
                step++;
                newStep = Math.min(5, step);
            } else {
                step--;
                newStep = Math.max(0, step);
            }
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("find_pairs_skip_" + current_user_db + "_" + game + "_step", newStep);
                editor.apply();
            }
        }
    }

    /**
     * Maps step 0 to 5 up to step 5 to 30, which is 5 × (step + 1); a missing store or unset step
     * gives 5. A stored step outside 0 to 5 would throw ArrayIndexOutOfBoundsException.
     */
    public static int getFindPairsSkipValue(Context context, int game) {
        SharedPreferences pref = getLanguagesPreferences(context);
        String current_user_db = getCurrentUserDb(context);
        return (new int[]{5, 10, 15, 20, 25, 30})[pref != null
                ? pref.getInt("find_pairs_skip_" + current_user_db + "_" + game + "_step", 0) : 0];
    }

    /**
     * Same per user and game prefix as the step, with a _timestamp suffix.
     */
    public static void setFindPairsSkipTimestamp(Context context, int game, long timestamp) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            String current_user_db = getCurrentUserDb(context);
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putLong("find_pairs_skip_" + current_user_db + "_" + game + "_timestamp", timestamp);
                editor.apply();
            }
        }
    }

    public static long getFindPairsSkipTimestamp(Context context, int game) {
        SharedPreferences pref = getLanguagesPreferences(context);
        String current_user_db = getCurrentUserDb(context);
        return pref != null ? pref.getLong("find_pairs_skip_" + current_user_db + "_" + game + "_timestamp", 0L) : 0L;
    }

    public static void setLastPaidSku(Context context, int sku) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("last_paid_sku", sku);
                editor.apply();
            }
        }
    }

    /**
     * 0 when unset.
     */
    public static int getLastPaidSku(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            return pref.getInt("last_paid_sku", 0);
        }
        return 0;
    }

    public static void setUserLevelsAvailability(Context context, boolean value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_user_levels_availability", value);
                editor.apply();
            }
        }
    }

    /**
     * False until setUserLevelsAvailability stores true.
     */
    public static boolean isUserLevelsAvailability(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null && pref.getBoolean("pref_user_levels_availability", false);
    }

    /**
     * Only false is written; isCleanOldAlphabetData reads true until then.
     */
    public static void disableCleanOldAlphabetData(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_clean_old_alphabet_data", false);
                editor.apply();
            }
        }
    }

    /**
     * True when unset; false without a store.
     */
    public static boolean isCleanOldAlphabetData(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null && pref.getBoolean("pref_clean_old_alphabet_data", true);
    }

    public static void setCoursesDatabaseExists(Context context, boolean dbExists) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean("pref_courses_database_exists", dbExists);
                editor.apply();
            }
        }
    }

    public static boolean isCoursesDatabaseExists(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null && pref.getBoolean("pref_courses_database_exists", false);
    }

    /**
     * Stamps the literal 13; getCoursesDatabaseVersion reads 1 until then.
     */
    public static void setCoursesDatabaseVersion(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("pref_courses_database_version", 13);
                editor.apply();
            }
        }
    }

    public static int getCoursesDatabaseVersion(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null ? pref.getInt("pref_courses_database_version", 1) : 1;
    }

    /**
     * Reads the kb key for the current course from the settings file, the same key setSetting
     * writes for "kb"; 0 when unset.
     */
    public static int getKeyboardSetting(Context context) {
        SharedPreferences pref = getUserSettingsPreferences(context);
        if (pref != null) {
            return pref.getInt("setting_" + getCurrentUserDb(context) + "_" + AppUtils.getCurrentCourse(context) + "_kb", 0);
        }
        return 0;
    }

    /**
     * Builds a settings key from the current user database and then stores by key family. value
     * must have the type its branch casts to, or a ClassCastException is thrown. Example: database
     * u1.db, course 3, key go, value 2 writes setting_u1.db_3_go = 2.
     */
    public static void setSetting(Context context, int course, int game, String key, int index, Object value) {
        SharedPreferences pref = getUserSettingsPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                String current_user_db = getCurrentUserDb(context);
                switch (key) {
                    case "t": {
                        // "t" needs an int array of at least two elements, hour first and minute
                        // second, stored as _t_h and _t_m; getReminderTime reads them back.
                        int[] time = (int[]) value;
                        editor.putInt("setting_" + current_user_db + "_" + course + "_" + key + "_h", time[0]);
                        editor.putInt("setting_" + current_user_db + "_" + course + "_" + key + "_m", time[1]);
                        break;
                    }
                    case "go":
                    case "js":
                    case "kb":
                    case "la":
                    case "rs":
                    case "sf":
                    case "sm":
                    case "tr": {
                        // These eight keys are stored per user and course; getSetting reads them
                        // from the same key.
                        editor.putInt("setting_" + current_user_db + "_" + course + "_" + key, (Integer) value);
                        break;
                    }
                    case "ir": {
                        // With game 0, "ir" uses the per-course key getSetting reads; otherwise
                        // the key adds game and index, the one getSettingInt reads.
                        if (game == 0) {
                            editor.putInt("setting_" + current_user_db + "_" + course + "_" + key, (Integer) value);
                            break;
                        }
                        editor.putInt("setting_" + current_user_db + "_" + course + "_" + game + "_" + key + "_" + index, (Integer) value);
                        break;
                    }
                    case "sr": {
                        // "sr" is a float: with game 0 it is a single value per user, otherwise
                        // per course and game, the key getSettingFloat and getSettings read.
                        if (game == 0) {
                            editor.putFloat("setting_" + current_user_db + "_" + key, (Float) value);
                            break;
                        }
                        editor.putFloat("setting_" + current_user_db + "_" + course + "_" + game + "_" + key, (Float) value);
                        break;
                    }
                    default: {
                        // Any other key is a single int per user, not per course, e.g.
                        // setting_u1.db_dm.
                        editor.putInt("setting_" + current_user_db + "_" + key, (Integer) value);
                        break;
                    }
                }
                editor.apply();
            }
        }
    }

    /**
     * Wrapper that passes index 0.
     */
    public static void setSettingForGame(Context context, int course, int game, String key, Object value) {
        setSetting(context, course, game, key, 0, value);
    }

    /**
     * Wrapper that passes game 0 and index 0, so ir and sr take their course-level or global keys.
     */
    public static void setCourseSetting(Context context, int course, String key, Object value) {
        setSetting(context, course, 0, key, 0, value);
    }

    /**
     * Wrapper with course 0 and game 0; for the per-course keys this means course 0.
     */
    public static void setGlobalSetting(Context context, String key, Object value) {
        setSetting(context, 0, 0, key, 0, value);
    }

    /**
     * Reads the same layouts setSetting writes for per-course ints, including ir at game 0, and
     * for global ints. Defaults: go and rs 1; dm -1; so 1; everything else 0. Without a store only
     * go reports 1. sr and t have no branch here, so asking for them reads a global int key
     * setSetting never writes.
     */
    public static int getSetting(Context context, int course, String key) {
        SharedPreferences pref = getUserSettingsPreferences(context);
        if (pref != null) {
            String current_user_db = getCurrentUserDb(context);
            switch (key) {
                case "go":
                case "ir":
                case "js":
                case "kb":
                case "la":
                case "rs":
                case "sf":
                case "sm":
                case "tr":
                    return pref.getInt("setting_" + current_user_db + "_" + course + "_" + key,
                            key.equalsIgnoreCase("go") || key.equalsIgnoreCase("rs") ? 1 : 0);
                default:
                    return pref.getInt("setting_" + current_user_db + "_" + key,
                            key.equalsIgnoreCase("dm") ? -1 : key.equalsIgnoreCase("so") ? 1 : 0);
            }
        }
        return key.equalsIgnoreCase("go") ? 1 : 0;
    }

    /**
     * The default when unset comes from DefaultLanguageProvider.getDefaultValue whatever the key;
     * without a store the go rule applies instead.
     */
    public static int getSettingInt(Context context, int course, int game, String key, int index) {
        SharedPreferences pref = getUserSettingsPreferences(context);
        if (pref != null) {
            return pref.getInt("setting_" + getCurrentUserDb(context) + "_" + course + "_" + game + "_" + key + "_" + index,
                    new DefaultLanguageProvider().getDefaultValue(context));
        }
        return key.equalsIgnoreCase("go") ? 1 : 0;
    }

    /**
     * Caps the stored value at 2.0 and defaults to 1.0; e.g. a stored 3.5 reads as 2.0, and 0.5
     * stays 0.5.
     */
    public static float getSettingFloat(Context context, int course, int game, String key) {
        SharedPreferences pref = getUserSettingsPreferences(context);
        if (pref != null) {
            return Math.min(pref.getFloat("setting_" + getCurrentUserDb(context) + "_" + course + "_" + game + "_" + key, 1.0F), 2.0F);
        }
        return 1.0F;
    }

    /**
     * Lookup order: the current user's hour and minute for the course; if either is missing, the
     * default database's; if those exist they are also written for the current user through
     * GoalManager.setReminderTime; otherwise the hour of the first run with minute 0. Example: a
     * first run at 19:42 gives {19, 0}.
     */
    public static int[] getReminderTime(Context context, int course) {
        int[] time = new int[2];
        SharedPreferences pref = getUserSettingsPreferences(context);
        if (pref != null) {
            String current_user_db = getCurrentUserDb(context);
            time[0] = pref.getInt("setting_" + current_user_db + "_" + course + "_t_h", -1);
            time[1] = pref.getInt("setting_" + current_user_db + "_" + course + "_t_m", -1);
        }
        // Starts with both slots at 0 when there is no store, so this fallback runs only when a
        // value is explicitly -1, i.e. missing from the file.
        if (time[0] == -1 || time[1] == -1) {
            // fall back to the guest user's time, else to the hour of the first run
            time[0] = pref.getInt("setting_languages_user_data.db_" + course + "_t_h", -1);
            time[1] = pref.getInt("setting_languages_user_data.db_" + course + "_t_m", -1);
            if (time[0] != -1 && time[1] != -1) {
                new GoalManager().setReminderTime(context, time);
            } else {
                // An unset first-run time is 0, so the hour then comes from epoch time in
                // AppUtils.getCalendar's zone.
                long firstRun = getFirstRunAppTime(context);
                Calendar calendar = AppUtils.getCalendar();
                calendar.setTimeInMillis(firstRun);
                time[0] = calendar.get(Calendar.HOUR_OF_DAY);
                time[1] = 0;
            }
        }
        return time;
    }

    /**
     * Settings for the course AppUtils.getCurrentCourse reports.
     */
    public static GoalManager getCurrentSettings(Context context) {
        return getSettings(context, AppUtils.getCurrentCourse(context));
    }

    /**
     * Reads every setting for the course and passes them positionally to the GoalManager
     * constructor, so their order must match that constructor; the seventh argument is fixed at 1.
     * getReminderTime may write the reminder time as a side effect. Without a store an empty new
     * GoalManager is returned.
     */
    public static GoalManager getSettings(Context context, int course) {
        GoalManager settings = new GoalManager();
        SharedPreferences pref = getUserSettingsPreferences(context);
        if (pref != null) {
            String current_user_db = getCurrentUserDb(context);
            int settingSo = pref.getInt("setting_" + current_user_db + "_so", 1);
            // The global sr default is 0.6, while the per-game values below default to 1.0 and are
            // capped at 2.0.
            float settingSr = pref.getFloat("setting_" + current_user_db + "_sr", 0.6F);
            float settingSr2 = Math.min(pref.getFloat("setting_" + current_user_db + "_" + course + "_2_sr", 1.0F), 2.0F);
            float settingSr3 = Math.min(pref.getFloat("setting_" + current_user_db + "_" + course + "_3_sr", 1.0F), 2.0F);
            int goal = pref.getInt("setting_" + current_user_db + "_" + course + "_go", -1);
            // The goal falls back to the default database's value and then to 1, and that result
            // is written back through GoalManager.setGoal, so later reads find it stored.
            if (goal == -1) {
                goal = pref.getInt("setting_languages_user_data.db_" + course + "_go", -1);
                if (goal == -1) {
                    goal = 1;
                }
                new GoalManager().setGoal(context, goal);
            }
            int settingRs = pref.getInt("setting_" + current_user_db + "_" + course + "_rs", 1);
            int[] reminderTime = getReminderTime(context, course);
            int settingCh = pref.getInt("setting_" + current_user_db + "_ch", 0);
            int settingLa = pref.getInt("setting_" + current_user_db + "_" + course + "_la", 1);
            int settingDm = pref.getInt("setting_" + current_user_db + "_dm", -1);
            // js is forced to 0 whenever dm is 1, matching the dm check in getFavoriteGames.
            int settingJs = settingDm == 1 ? 0 : pref.getInt("setting_" + current_user_db + "_" + course + "_js", 0);
            int settingSm = pref.getInt("setting_" + current_user_db + "_" + course + "_sm", 0);
            int settingTr = pref.getInt("setting_" + current_user_db + "_" + course + "_tr", 1);
            int settingKb = pref.getInt("setting_" + current_user_db + "_" + course + "_kb", 0);
            int settingSf = pref.getInt("setting_" + current_user_db + "_" + course + "_sf", 0);
            // The stored keyboard value is kept only when AppUtils.isKeyboardCourse accepts the
            // course; otherwise 0 is passed.
            int keyboard = AppUtils.isKeyboardCourse(course) ? settingKb : 0;
            int settingDp = pref.getInt("setting_" + current_user_db + "_dp", 0);
            int settingCg = pref.getInt("setting_" + current_user_db + "_cg", 0);
            settings = new GoalManager(settingSo, settingSr, settingSr2, settingSr3, goal, settingCh, 1, settingLa, settingJs,
                    settingSm, settingTr, keyboard, settingDp, settingSf, settingRs, reminderTime, settingDm, settingCg);
        }
        return settings;
    }

    // Members the callers use that the store did not have.

    public static GoalManager getCurrentTrainingSettings(Context context) {
        // Same result as getCurrentSettings.
        return getCurrentSettings(context);
    }

    /**
     * Returns the stored normal name, so it shares that method's non-null Context requirement.
     */
    public static String getDisplayName(Context context) {
        return getUserNormalName(context);
    }

    /**
     * Returns the stored nickname.
     */
    public static String getUsername(Context context) {
        return getUserNickName(context);
    }

    /**
     * Reads the key setUserMail writes, with a null check that the name getters lack; empty string
     * when unset.
     */
    public static String getEmail(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null ? pref.getString("pref_user_mail", "") : "";
    }

    /**
     * Same result as getSetting.
     */
    public static int getSettingValue(Context context, int course, String key) {
        return getSetting(context, course, key);
    }

    /** A purchase was started and its status is not refreshed yet (purchase_end). */
    public static boolean isPurchasePending(Context context) {
        return isPurchaseEnd(context);
    }

    /**
     * Generic int accessors over the main file; the helpers below use them to build per-user keys.
     */
    public static void setInt(Context context, String key, int value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            pref.edit().putInt(key, value).apply();
        }
    }

    /**
     * Returns defaultValue both when the key is unset and when there is no store.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null ? pref.getInt(key, defaultValue) : defaultValue;
    }

    /**
     * Private long and boolean counterparts of setInt and getInt, on the same main file.
     */
    private static void setLong(Context context, String key, long value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            pref.edit().putLong(key, value).apply();
        }
    }

    private static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null ? pref.getLong(key, defaultValue) : defaultValue;
    }

    private static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            pref.edit().putBoolean(key, value).apply();
        }
    }

    private static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences pref = getLanguagesPreferences(context);
        return pref != null ? pref.getBoolean(key, defaultValue) : defaultValue;
    }

    /** 1 until a canceled subscription was announced once. */
    public static int getCancelNoticeState(Context context) {
        // 1 when unset or without a store.
        return getInt(context, "cancel_notice_state", 1);
    }

    public static void setCancelNoticeState(Context context, int state) {
        setInt(context, "cancel_notice_state", state);
    }

    /**
     * Stored counters: "courses", "words", "phrases" of the content, or per app (1, 2). Unless a
     * count was stored, the courses are those on offer (DefaultLanguageProvider.getCount) and the
     * words and phrases those of the current course's content.
     */
    public static int getCount(Context context, String key) {
        // The fallback is computed on every call, even when a count is stored, because it is the
        // default argument. words pass 2 and phrases pass 3 to AppUtils.getContentCount; any other
        // key, including app numbers, falls back to 0.
        int counted = key.equals("courses") ? new DefaultLanguageProvider().getCount(context)
                : key.equals("words") || key.equals("phrases") ? AppUtils.getContentCount(context, key.equals("words") ? 2 : 3) : 0;
        return getInt(context, "count_" + key, counted);
    }

    /**
     * The app number becomes the key string, e.g. app 1 reads count_1 with fallback 0.
     */
    public static int getCount(Context context, int app) {
        return getCount(context, String.valueOf(app));
    }

    /**
     * Per user database; false until setLimitReached stores true.
     */
    public static boolean isLimitReached(Context context) {
        return getBoolean(context, "limit_reached_" + getCurrentUserDb(context), false);
    }

    public static void setLimitReached(Context context, boolean value) {
        setBoolean(context, "limit_reached_" + getCurrentUserDb(context), value);
    }

    /** Hints already counted for the course, taken off the hint total. */
    public static int getHintsOffset(Context context, int course) {
        // Per user database and course; 0 when unset.
        return getInt(context, "hints_offset_" + getCurrentUserDb(context) + "_" + course, 0);
    }

    /**
     * Per user database; 0 when unset.
     */
    public static int getBonusValue(Context context) {
        return getInt(context, "bonus_value_" + getCurrentUserDb(context), 0);
    }

    public static void setBonusValue(Context context, int value) {
        setInt(context, "bonus_value_" + getCurrentUserDb(context), value);
    }

    /** When the daily reward became due; -1 or 0 when none is due. */
    public static long getDailyRewardTime(Context context) {
        // Per user database; 0 when unset.
        return getLong(context, "daily_reward_time_" + getCurrentUserDb(context), 0L);
    }

    public static void setDailyRewardTime(Context context, long time) {
        setLong(context, "daily_reward_time_" + getCurrentUserDb(context), time);
    }

    /**
     * Per user database; 0 when unset.
     */
    public static int getPendingCoins(Context context) {
        return getInt(context, "pending_coins_" + getCurrentUserDb(context), 0);
    }

    /** A store document to open once the pending purchase is done; "" for none. */
    public static String getPendingDocument(Context context) {
        SharedPreferences pref = getLanguagesPreferences(context);
        // Empty string when unset or without a store.
        return pref != null ? pref.getString("pending_document", "") : "";
    }

    public static void setPendingDocument(Context context, String document) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            pref.edit().putString("pending_document", document).apply();
        }
    }

    /** State of the rate-the-app prompt: 0 never shown, 2 shown. */
    public static int getRateAppState(Context context) {
        // Independent of the boolean key rate_app_state that isRateAppState reads.
        return getInt(context, "rate_app_prompt_state", 0);
    }

    public static void setRateAppState(Context context, int state) {
        setInt(context, "rate_app_prompt_state", state);
    }

    /**
     * False unless the key was stored true.
     */
    public static boolean isHintsOfferDisabled(Context context) {
        return getBoolean(context, "hints_offer_disabled", false);
    }

    /**
     * True unless the key was stored false.
     */
    public static boolean isUpgradeOfferEnabled(Context context) {
        return getBoolean(context, "upgrade_offer_enabled", true);
    }

    public static void setPlacementCount(Context context, int count) {
        // Per user database.
        setInt(context, "pref_placement_count_" + getCurrentUserDb(context), count);
    }

    /** A newer privacy policy than the one the user saw. */
    public static boolean isPrivacyUpdated(Context context) {
        // Compares the stored version with the one setPrivacyShown copied; both are 0 when unset,
        // so nothing reads as updated until setPrivacyVersion stores a value larger than the shown
        // one.
        return getLong(context, "privacy_version", 0) > getLong(context, "privacy_version_shown", 0);
    }

    /** The privacy page's version: the time its file in Storage was last updated. */
    public static void setPrivacyVersion(Context context, long version) {
        // The value must grow for isPrivacyUpdated to see a newer page.
        setLong(context, "privacy_version", version);
    }

    /**
     * False unless stored true.
     */
    public static boolean isPrivacyAccepted(Context context) {
        return getBoolean(context, "privacy_accepted", false);
    }

    public static void setPrivacyShown(Context context) {
        // Copies the current version, so isPrivacyUpdated reads false until a larger version is
        // stored.
        setLong(context, "privacy_version_shown", getLong(context, "privacy_version", 0));
    }

    public static void setStoreWarningShownTime(Context context, long time) {
        setLong(context, "store_warning_shown_time", time);
    }

    /** The store warning stays closed for a day after the user closed it. */
    public static boolean isStoreWarningDismissed(Context context) {
        // Uses AppUtils.getCurrentTime here, where other timestamps use getCurrentTimeMillis; an
        // unset time is 0, which reads as dismissed only while the current time is less than a day
        // past 0.
        return AppUtils.getCurrentTime() - getLong(context, "store_warning_shown_time", 0L) < 86400000L;
    }

    /** Records a shown offer: product, where it was shown, offer and discount. */
    public static void logOfferShown(Context context, String productId, String source, String offerId, int discount) {
        SharedPreferences pref = getLanguagesPreferences(context);
        if (pref != null) {
            // One entry per product and offer, overwritten by each showing; the value is source,
            // discount and the current time joined with semicolons, e.g. "home;20;" followed by
            // the time.
            pref.edit().putString("offer_shown_" + productId + "_" + offerId, source + ";" + discount + ";" + AppUtils.getCurrentTimeMillis()).apply();
        }
    }

    /** The known-words list changed and must be synchronised. */
    public static void notifyKnownChanged(Context context) {
        // Stores the current time per user database; the store itself is only a timestamp.
        setLong(context, "known_last_changes_" + getCurrentUserDb(context), AppUtils.getCurrentTimeMillis());
    }

    public static void resetGameStart(Context context) {
        // Stores 0 rather than removing the key.
        setLong(context, "game_start_time", 0L);
    }

    /** How many times the counter of that name was raised (end screens of the games). */
    public static int getSessionCount(Context context, String key) {
        // Reads the val_general_session_count_<key> counter that resetGeneralSessionCount can
        // zero.
        return getValGeneralSessionCount(context, key);
    }

    /**
     * Adds one to that same counter.
     */
    public static void incrementSessionCount(Context context, String key) {
        incrementValGeneralSessionCount(context, key);
    }

    /** The screen the app is in (1 lessons) and its detail. */
    public static void saveAppState(Context context, int state, int detail) {
        // Two separate applies: the state and its detail are written one after the other.
        setInt(context, "app_state", state);
        setInt(context, "app_state_detail", detail);
    }

    public static void saveStarsBarSeen(Context context) {
        // Per user database; only true is written.
        setBoolean(context, "stars_bar_seen_" + getCurrentUserDb(context), true);
    }

    public static int getMoreBadgeCount(Context context) {
        // 0 when unset.
        return getInt(context, "more_badge_count", 0);
    }

    public static void setMoreBadgeCount(Context context, int count) {
        setInt(context, "more_badge_count", count);
    }

    /** The onboarding step reached (0 intro, 3 reviews, 4 paywall). */
    public static void setOnboardingStep(Context context, int step) {
        // Stores the step as given.
        setInt(context, "onboarding_step", step);
    }

    /** Counts game starts; every interval-th start is due for a promo. */
    public static boolean shouldShowPromo(Context context, int interval) {
        // Increments and stores the counter on every call, even when interval is 0 or negative,
        // which always return false. Example: interval 3 returns true on the 3rd, 6th and 9th
        // call.
        int count = getInt(context, "promo_game_count", 0) + 1;
        setInt(context, "promo_game_count", count);
        return interval > 0 && count % interval == 0;
    }
}

package com.norvotix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.icu.util.ULocale;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.SpeechRecognizer;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.core.LanguageCodes;
import app.core.LocaleUtils;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import app.res.R;
import db.AnalyticsEvent;
import levels.LevelInfo;
import events.EventMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * Static helpers shared by the whole app: the current course and language, clock and calendar,
 * prices, product ids, screen and network state, and small view chores.
 * The course being learned is a language id (the ids of LanguageCodes); the native language is
 * also the language of the app's own texts.
 */
public abstract class AppUtils {

    /** Course used until the user picks one. */
    public static final int DEFAULT_COURSE_ID = 53;
    /** App language used when the device language has no id. */
    public static final int DEFAULT_NATIVE_LANGUAGE_ID = 16;
    public static final long DAY_MILLIS = 86400000L;

    public static final ArrayList<String> SUBSCRIPTION_SKUS = new ArrayList<>(Arrays.asList(
            "com.fel.one.subscription", "com.fel.all.subscription", "com.fel.one.family", "com.fel.all.family"));
    /** Lifetime premium for all courses. */
    public static final ArrayList<String> MAIN_SKUS = new ArrayList<>(Arrays.asList(
            "com.fel.premium.lifetime", "com.fel.premium.lifetime.30off", "com.fel.premium.lifetime.50off"));
    /** Lifetime premium for one course. */
    public static final ArrayList<String> COURSE_SKUS = new ArrayList<>(Arrays.asList(
            "com.fel.one.premium.lifetime", "com.fel.one.premium.lifetime.30off",
            "com.fel.one.premium.lifetime.50off", "com.fel.one.premium.lifetime.70off"));
    /** Older subscription ids with one fixed plan each; the months are in the id. */
    public static final ArrayList<String> DETAILS_SUBSCRIPTION_IDS = new ArrayList<>(Arrays.asList(
            "com.fel.all.subscription.12month.30off", "com.fel.all.subscription.12month.50off",
            "com.fel.all.subscription.6month.50off"));

    /** Products bought in this run, as reported by the store. */
    public static final ArrayList<String> purchasedProducts = new ArrayList<>();

    public static int gameMode = 0;
    public static int offerScreen = 0;
    public static boolean offerClosed = false;
    public static boolean needsRefresh = true;

    // ---- course and languages

    public static int getLanguageId(Context context) {
        int course = AppPreferences.getCurrentCourseCode(context);
        return course > 0 ? course : DEFAULT_COURSE_ID;
    }

    public static int getCurrentCourse(Context context) {
        return getLanguageId(context);
    }

    public static int getCurrentCourseId(Context context) {
        return getLanguageId(context);
    }

    public static int getCurrentCourseId(Context context, boolean stored) {
        return getLanguageId(context);
    }

    public static int getCourseId(Context context) {
        return getLanguageId(context);
    }

    public static int getCourseIdNoCache(Context context) {
        return getLanguageId(context);
    }

    public static int getCurrentLanguageId(Context context) {
        return getLanguageId(context);
    }

    public static int getCurrentLanguage(Context context) {
        return getLanguageId(context);
    }

    public static int getTargetLanguageId(Context context) {
        return getLanguageId(context);
    }

    public static int getCourseLanguageId(Context context, boolean stored) {
        return getLanguageId(context);
    }

    /** A key for the course's stored progress of one app (letters, words, phrases). */
    public static String getCourseCode(Context context, int appId) {
        return getLanguageId(context) + "_" + appId;
    }

    /** Position of the course in the language table. */
    public static int getLanguagePlace(Context context) {
        return new LanguageCodes().languageMap.indexOfKey(getLanguageId(context));
    }

    public static int getNativeLanguageId(Context context) {
        return AppPreferences.getNativeLanguageCodeForUser(context);
    }

    /** The language of the app's texts and translations: the native language. */
    public static int getLanguage(Context context) {
        return getNativeLanguageId(context);
    }

    public static int getSecondaryLanguageId(Context context) {
        return getNativeLanguageId(context);
    }

    public static int getOriginLanguageId(Context context) {
        return getNativeLanguageId(context);
    }

    public static int getDisplayLanguage(Context context) {
        return getNativeLanguageId(context);
    }

    public static int getLanguageIndex(Context context) {
        return getNativeLanguageId(context);
    }

    public static String getLanguageCode(Context context) {
        return getCode(getNativeLanguageId(context));
    }

    /** The device language as a language id. */
    public static int getDeviceNativeLanguage(Context context) {
        int id = findLanguageId(Locale.getDefault());
        return id > 0 ? id : DEFAULT_NATIVE_LANGUAGE_ID;
    }

    public static int getDefaultNativeLanguage(Context context) {
        return getDeviceNativeLanguage(context);
    }

    /** The native language is the app's language: its locale becomes the app locale. */
    public static void applyNativeLanguage(Context context, Integer id) {
        if (id != null && getCode(id) != null) {
            LocaleUtils.setCurrentLocale(toLocale(getCode(id)));
        }
    }

    /** Applies a locale code to the context's resources and returns the new configuration. */
    public static Configuration applyLocale(Context context, String code) {
        Locale locale = toLocale(code);
        LocaleUtils.setCurrentLocale(locale);
        Resources res = context.getResources();
        Configuration configuration = new Configuration(res.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        res.updateConfiguration(configuration, res.getDisplayMetrics());
        return configuration;
    }

    public static String getLocaleCode(Context context) {
        String code = getCode(getNativeLanguageId(context));
        return code != null ? code : Locale.getDefault().toString();
    }

    public static String getCode(int languageId) {
        LanguageCodes.LanguageEntry entry = new LanguageCodes().getLanguage(languageId);
        return entry != null ? entry.getCode() : null;
    }

    /** "pt_BR" → pt-BR; LanguageCodes keeps the old codes "iw" and "in", which Locale reads. */
    public static Locale toLocale(String code) {
        String[] parts = code.split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /** The id whose code matches the locale, first with the country, then by language alone. */
    public static int findLanguageId(Locale locale) {
        LanguageCodes codes = new LanguageCodes();
        int byLanguage = -1;
        for (int i = 0; i < codes.languageMap.size(); i++) {
            Locale candidate = toLocale(codes.languageMap.valueAt(i).getCode());
            if (candidate.getLanguage().equals(new Locale(locale.getLanguage()).getLanguage())) {
                if (candidate.getCountry().equalsIgnoreCase(locale.getCountry())) {
                    return codes.languageMap.keyAt(i);
                }
                if (byLanguage == -1 || candidate.getCountry().isEmpty()) {
                    byLanguage = codes.languageMap.keyAt(i);
                }
            }
        }
        return byLanguage;
    }

    /** The course whose favourites a table holds: a table is named by the course's code. */
    public static int getTableKey(String table) {
        return findLanguageId(toLocale(table));
    }

    /** The language's name in the app language, e.g. "Spanish". */
    public static String getLanguageName(Context context, int languageId) {
        String code = getCode(languageId);
        if (code == null) {
            return "";
        }
        Locale app = LocaleUtils.currentLocale != null ? LocaleUtils.currentLocale : Locale.getDefault();
        String name = toLocale(code).getDisplayName(app);
        return name.isEmpty() ? name : name.substring(0, 1).toUpperCase(app) + name.substring(1);
    }

    public static String getCourseName(Context context, int courseId) {
        return getLanguageName(context, courseId);
    }

    public static boolean isLanguageSupported(Context context, int languageId) {
        LanguageCodes.LanguageEntry entry = new LanguageCodes().getLanguage(languageId);
        return entry != null && entry.getEnabled();
    }

    public static boolean isLanguageSupported(Context context, String code) {
        return code != null && isLanguageSupported(context, findLanguageId(toLocale(code)));
    }

    /** True when the app language is written right to left. */
    public static boolean isRtl(Context context) {
        return isRtlLanguage(context, getNativeLanguageId(context));
    }

    public static boolean isRtlLanguage(Context context, int languageId) {
        String code = getCode(languageId);
        return code != null && TextUtils.getLayoutDirectionFromLocale(toLocale(code)) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isRightToLeft(Context context, int languageId) {
        return isRtlLanguage(context, languageId);
    }

    /** True when the language is not written in Latin letters. */
    public static boolean hasAlphabet(Context context, int languageId) {
        String code = getCode(languageId);
        return code != null && !"Latn".equals(ULocale.addLikelySubtags(new ULocale(code)).getScript());
    }

    /** Courses in another script have their own keyboard. */
    public static boolean isKeyboardCourse(int course) {
        return hasAlphabet(null, course);
    }

    public static boolean hasLanguageFlag(Context context, int languageId) {
        return getDrawableId(context, "flag_" + languageId) != 0;
    }

    /** Currency of the country the language is spoken in, else of the device. */
    public static String getCurrency(Context context, int languageId) {
        String code = getCode(languageId);
        try {
            Locale locale = code != null ? ULocale.addLikelySubtags(new ULocale(code)).toLocale() : Locale.getDefault();
            return Currency.getInstance(locale).getCurrencyCode();
        } catch (Exception e) {
            return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        }
    }

    // ---- clock and calendar

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getNowMillis() {
        return System.currentTimeMillis();
    }

    /** There is no time server: the device clock stands for it. */
    public static long getServerTime() {
        return System.currentTimeMillis();
    }

    public static boolean useLocalTime(Context context) {
        return true;
    }

    public static long getCurrentDate() {
        return System.currentTimeMillis();
    }

    /** Milliseconds since boot, for measuring durations. */
    public static long getElapsedTime() {
        return SystemClock.elapsedRealtime();
    }

    /** A calendar set to now on the app's clock. */
    public static Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getCurrentTimeMillis());
        return calendar;
    }

    /** Start of today, local time. */
    public static long getDayStartMillis() {
        Calendar calendar = getCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getCurrentDayMillis() {
        return getDayStartMillis();
    }

    public static long getDayStart() {
        return getDayStartMillis();
    }

    public static long getToday() {
        return getDayStartMillis();
    }

    /** Number of the local calendar day, counted from 1970-01-01. */
    public static int getCurrentDay() {
        Calendar calendar = getCalendar();
        long local = calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        return (int) (local / DAY_MILLIS);
    }

    /** Records older than this time are no longer recent (30 days). */
    public static long getRecentThresholdMillis() {
        return getCurrentTimeMillis() - 30 * DAY_MILLIS;
    }

    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    // ---- prices

    public static String formatPrice(Context context, String currencyCode, long priceMicros) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currencyCode));
        return format.format(priceMicros / 1000000d);
    }

    /** The price spread over the plan's months: the price of one month. */
    public static String formatPrice(Context context, String currencyCode, long priceMicros, int months) {
        return formatPrice(context, currencyCode, months > 0 ? priceMicros / months : priceMicros);
    }

    public static String formatPrice(Context context, long priceMicros, String currencyCode, int months) {
        return formatPrice(context, currencyCode, priceMicros, months);
    }

    public static String formatMonthlyPrice(Context context, String currencyCode, long priceMicros, int months) {
        return formatPrice(context, currencyCode, priceMicros, months);
    }

    public static String formatStrikePrice(Context context, String currencyCode, long priceMicros, int months) {
        return formatPrice(context, currencyCode, priceMicros, months);
    }

    /** The price of the whole plan period. */
    public static String formatPriceForPeriod(Context context, long priceMicros, String currencyCode, int planId) {
        return formatPrice(context, currencyCode, priceMicros);
    }

    public static String getPeriodPriceText(Context context, String currencyCode, long priceMicros) {
        return formatPrice(context, currencyCode, priceMicros);
    }

    public static String getPriceDescription(Context context, String currencyCode, long priceMicros, int months) {
        return formatPrice(context, currencyCode, priceMicros, months);
    }

    // ---- offers and their texts

    public static int getDiscountValue(Context context, SubscriptionProduct.PlanOffer base, SubscriptionProduct.PlanOffer offer) {
        return getDiscountPercent(context, base, offer);
    }

    /** The store warning; with a date it also says when access ends. */
    public static String getStoreWarningText(Context context, int value, String date) {
        return date != null ? context.getString(R.string.store_warning_text_date, date) : context.getString(R.string.store_warning_text);
    }

    /** A subscription that is canceled (2), in its grace period (3) or paused (5) gets the store warning. */
    public static boolean shouldShowStoreWarning(Context context, u9.SubscriptionInfo info) {
        return info != null && (info.getStatus() == 2 || info.getStatus() == 3 || info.getStatus() == 5);
    }

    /** The dashboard offer panel's title, subtitle (lifetime, the one course, or months of every course) and price. */
    public static String[] getOfferTexts(Context context, OfferUtils.Offer offer) {
        String subtitle = offer.plan.isLifetime() ? context.getString(R.string.store_lifetime)
                : offer.getProductId().startsWith("com.fel.one.") ? getSubtitleText(context, getCourseId(context))
                : context.getString(R.string.dash_offer_subtitle, offer.getPeriod());
        return new String[]{context.getString(R.string.dash_offer_title), subtitle, offer.plan.getFormattedPrice()};
    }

    // ---- product ids

    public static ArrayList<String> getSubscriptionSkus() {
        return SUBSCRIPTION_SKUS;
    }

    public static ArrayList<String> getMainSkus() {
        return MAIN_SKUS;
    }

    public static ArrayList<String> getCourseSkus() {
        return COURSE_SKUS;
    }

    public static ArrayList<String> getDetailsSubscriptionIds() {
        return DETAILS_SUBSCRIPTION_IDS;
    }

    public static ArrayList<String> getPurchasedProducts() {
        return purchasedProducts;
    }

    /** Months of a fixed-plan id such as "com.fel.all.subscription.6month.50off", else 0. */
    public static int getProductMonths(String productId) {
        if (productId != null) {
            for (String part : productId.split("\\.")) {
                if (part.endsWith("month")) {
                    try {
                        return Integer.parseInt(part.substring(0, part.length() - 5));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return 0;
    }

    public static boolean isLifetimeProduct(String productId) {
        return MAIN_SKUS.contains(productId) || COURSE_SKUS.contains(productId);
    }

    public static boolean isLifetimeSku(String productId) {
        return isLifetimeProduct(productId);
    }

    public static boolean isSingleCourseSku(String productId) {
        return COURSE_SKUS.contains(productId);
    }

    public static boolean isSingleCourseSubscriptionSku(String productId) {
        return "com.fel.one.subscription".equals(productId) || "com.fel.one.family".equals(productId);
    }

    /** A course bought on its own: its product id is the course id. */
    public static boolean isPremiumPlanSku(String productId) {
        return productId != null && productId.matches("\\d+");
    }

    /** Game packages are used up in the app and never reported to the server. */
    public static boolean isNonUploadableSku(String productId) {
        return productId != null && productId.startsWith("com.fel.all.gamepackage");
    }

    /** The course id a purchase was made for (its obfuscated profile id), else -1. */
    public static int parseCourseId(String profileId) {
        try {
            return Integer.parseInt(profileId.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /** Offers a purchase is checked against: the base plan and the named offers. */
    public static boolean isOfferValid(String offer) {
        return Arrays.asList("", "default", "freetrial", "freetrial3", "30off", "50off", "70off",
                "permanent-discount", "permanent-discount-trial").contains(offer);
    }

    public static String formatPrice(Context context, SubscriptionProduct.PlanOffer offer) {
        return formatPrice(context, offer.getPriceCurrencyCode(), offer.getPriceAmountMicros());
    }

    /** How much cheaper the offer is than the base plan, in whole percent; 0 without a base price. */
    public static int getDiscountPercent(Context context, SubscriptionProduct.PlanOffer base, SubscriptionProduct.PlanOffer offer) {
        return base.getPriceAmountMicros() == 0 ? 0 : Math.round(100f - 100f * offer.getPriceAmountMicros() / base.getPriceAmountMicros());
    }

    public static int getOfferDiscountPercent(Context context, SubscriptionProduct.PlanOffer base, SubscriptionProduct.PlanOffer offer) {
        return getDiscountPercent(context, base, offer);
    }

    /** The same for two one-time products, a regular one and its discounted variant. */
    public static int getDiscountPercent(SubscriptionProduct regular, SubscriptionProduct discounted) {
        return getDiscountPercent(null, regular.getOneTimeOffer(), discounted.getOneTimeOffer());
    }

    /** What a buy button says: a free trial names its days, any other offer its price. */
    public static String getPurchaseButtonText(Context context, SubscriptionProduct.PlanOffer offer) {
        return offer.isFreeTrial() ? context.getString(app.res.R.string.offer_button_trial, offer.getTrialDays())
                : context.getString(app.res.R.string.offer_button_price, offer.getFormattedPrice());
    }

    /** The store's buy button for the selected plan; a lifetime or points row has none. */
    public static String getOfferText(Context context, SubscriptionProduct.PlanOffer offer, int styleVariant) {
        return offer == null ? context.getString(R.string.store_buy) : getPurchaseButtonText(context, offer);
    }

    /**
     * The store's header: what the user has (tab {access, courseId, state} of getCurrentTab,
     * access -1 for none) or, without premium, what the tab sells: mode 1 the current course,
     * mode 2 all courses.
     */
    public static void updateStoreHeaderMode(Context context, View header, int[] tab, int mode) {
        if (header instanceof TextView) {
            ((TextView) header).setText(tab[0] != -1 ? context.getString(R.string.store_header_owned) : mode == 2
                    ? context.getString(R.string.store_header_all)
                    : context.getString(R.string.store_header_free, getLanguageName(context, getCurrentLanguageId(context))));
        }
    }

    public static void updateStoreHeader(Context context, View header, int[] tab) {
        updateStoreHeaderMode(context, header, tab, 1);
    }

    /** A trial button in one of three wordings (variant 0 to 2), with the trial days and the price after it. */
    public static String getTrialButtonText(Context context, SubscriptionProduct.PlanOffer offer, int variant) {
        int[] texts = {app.res.R.string.trial_button_text_0, app.res.R.string.trial_button_text_1, app.res.R.string.trial_button_text_2};
        return context.getString(texts[variant], offer.getTrialDays(), offer.getFormattedPrice());
    }

    /** The subscription page's subtitle: what premium gives for the course. */
    public static String getSubtitleText(Context context, int courseId) {
        return context.getString(app.res.R.string.plan_subtitle, getCourseName(context, courseId));
    }

    /** The message for an error code a purchase callable answers with. */
    public static String getErrorMessage(Context context, int code) {
        return context.getString(app.res.R.string.purchase_error, String.valueOf(code));
    }

    /** The subscription expiry warning shows unless the user closed it within the last day. */
    public static boolean shouldShowExpiryWarning(Context context, u9.SubscriptionInfo status) {
        return !AppPreferences.isStoreWarningDismissed(context);
    }

    // ---- user and state

    /** Signed in with an account (an anonymous user does not count). */
    public static boolean isLoggedIn(Context context) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user != null && !user.isAnonymous();
    }

    public static String getUserDocumentId(Context context, FirebaseUser user) {
        return user.getUid();
    }

    public static boolean isSignedIn(Context context) {
        return isLoggedIn(context);
    }

    /** 1 while the account service can be reached, else 0. */
    public static int getLoginState(Context context) {
        return isNetworkAvailable(context) ? 1 : 0;
    }

    /** A user in the first day since the app's first start. */
    public static boolean isNewUser(Context context) {
        long first = AppPreferences.getFirstStartAppTimestamp(context);
        return first == 0 || getCurrentTimeMillis() - first < DAY_MILLIS;
    }

    /** Table of the current user's purchases, named after the signed-in user or the data file. */
    public static String getUserTableName(Context context) {
        String user = AppPreferences.getCurrentUserId(context);
        return "purchases_" + (user != null ? user : AppPreferences.getCurrentUserDb(context)).replaceAll("[^A-Za-z0-9]", "_");
    }

    public static void updateLastOpen(Context context) {
        AppPreferences.setLastOpenTime(context);
    }

    public static void setNeedsRefresh(Context context, boolean value) {
        needsRefresh = value;
    }

    public static boolean isAnimationsDisabled() {
        return false;
    }

    public static boolean isSavingDisabled() {
        return false;
    }

    public static boolean isDebugMode(Context context) {
        return (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebugLogEnabled(Context context) {
        return context != null && isDebugMode(context);
    }

    public static int getCurrentVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    /** Play Games sign-in needs the Play Games app on the device. */
    public static boolean isPlayGamesUnavailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.play.games", 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    public static void clearPendingPurchase(Context context) {
        AppPreferences.setPurchaseEnd(context, false);
    }

    /** Bought anything: a subscription, a lifetime or a course. */
    public static boolean isPremiumUser(Context context) {
        Set purchases = AppPreferences.getAllUserPurchases(context);
        return purchases != null && !purchases.isEmpty();
    }

    public static boolean isEligibleForOffer(Context context) {
        return !isPremiumUser(context);
    }

    /** A user carried over from the old app. */
    public static boolean isLegacyUser(Context context) {
        return AppPreferences.isNeedToSynchroniseOldApp(context);
    }

    /** Usage tracking needs the user's consent (consent type 1). */
    public static boolean isTrackingAllowed(Context context) {
        return AppPreferences.isConsentSettings(context, 1);
    }

    /** The More tab has news while its badge count is above 0. */
    public static boolean hasMenuUpdates(Context context) {
        return AppPreferences.getMoreBadgeCount(context) > 0;
    }

    /** 1 while the user may still be asked to rate the app, 0 once that was handled. */
    public static int getRateStatus(Context context) {
        return AppPreferences.isRateAppState(context) ? 0 : 1;
    }

    /** Leaving the rate dialog handles the rating prompt. */
    public static void handleDialogExit(Context context) {
        AppPreferences.setRateAppState(context);
    }

    public static boolean isTranslationHidden(Context context) {
        return AppPreferences.getCurrentSettings(context).translationMode == 0;
    }

    /** Without a username the part of the e-mail before "@" becomes it. */
    public static void onUsernameMissing(Context context) {
        String email = AppPreferences.getEmail(context);
        if (email.contains("@")) {
            AppPreferences.setUserNickName(context, email.substring(0, email.indexOf('@')));
        }
    }

    /** The placement test was done for the course (its level is recorded). */
    public static boolean isPlacementSkipped(Context context) {
        return AppPreferences.getPlacementLevelReady(context) != -1;
    }

    public static boolean isPlacementAvailable(Context context) {
        return isNetworkAvailable(context) || AppPreferences.isWordsDatabaseExists(context);
    }

    /** The word list comes before the placement games until the course's test is done. */
    public static boolean needsPlacementList(Context context) {
        return AppPreferences.isPlacementTestForCourse(context, getLanguageId(context));
    }

    /** Remembers the running app version; an update shows as a new version code. */
    public static void checkAppVersion(Context context) {
        AppPreferences.setInt(context, "app_version_code", getCurrentVersionCode(context));
    }

    public static boolean isChallengeEnabled(Context context) {
        return true;
    }

    /** The onboarding is over: the pages do not come back at the next start. */
    public static void markOnboardingDone(Context context) {
        AppPreferences.disableFirstApplicationStartUp(context);
    }

    /** The user's level in an app of a course: the level the placement test found, else 1. */
    public static LevelInfo getLevelInfo(Context context, int appId, int courseId) {
        int level = AppPreferences.getPlacementLevelReady(context);
        return new LevelInfo(appId, courseId, level > 0 ? level : 1);
    }

    /** Titles of a topic and its subtopic in the course content: {topic, subtopic}, "" when absent. */
    public static String[] getTopicTitles(Context context, int appId, int topicId, int subtopicId, int languageId) {
        return new String[]{getMediaTitle(context, topicId), getMediaTitle(context, subtopicId)};
    }

    /** The title (InfoS1) of a Media row of the course content, "" when there is none. */
    public static String getMediaTitle(Context context, int mediaId) {
        android.database.Cursor cursor = database.DatabaseHelper.getInstance(context)
                .rawQuery("Select InfoS1 from Media where MediaID = ?", String.valueOf(mediaId));
        String title = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return title;
    }

    /** The words (app 2) or phrases (app 3) the current course's content holds. */
    public static int getContentCount(Context context, int appId) {
        android.database.Cursor cursor = database.DatabaseHelper.getInstance(context).rawQuery("Select count(*) from Media where TypeID = 3 and LanguageID = ? and InfoN3 = ?",
                String.valueOf(getLanguageId(context)), String.valueOf(appId));
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    // ---- games

    /** Spelling games and input circles are typed. */
    public static boolean needsKeyboard(int gameId) {
        return gameId == 209 || gameId == 304 || gameId == 216 || gameId == 312;
    }

    /** Games left out when speaking is turned off: the speech sessions. */
    public static boolean isGameAllowed(int gameId) {
        return gameId != 201 && gameId != 301;
    }

    /** A game inside the dashboard hides the bottom bar (event 6) until it ends (event 7). */
    public static void setGameMode(FragmentActivity activity, int mode) {
        gameMode = mode;
        EventBus.getDefault().post(new AnalyticsEvent(6));
    }

    public static void clearGameMode(FragmentActivity activity) {
        gameMode = 0;
        EventBus.getDefault().post(new AnalyticsEvent(7));
    }

    // ---- offers

    public static String getOfferSource() {
        return String.valueOf(offerScreen);
    }

    public static void setOfferScreen(FragmentActivity activity, int screen) {
        offerScreen = screen;
        offerClosed = false;
    }

    public static void markOfferClosed(FragmentActivity activity) {
        offerClosed = true;
        EventBus.getDefault().post(new EventMessage(9));
    }

    /** Closes the offer screen. */
    public static void setOfferFragment(FragmentActivity activity, Fragment fragment) {
        removeFragment(activity, fragment);
    }

    // ---- app configuration (no remote configuration is fetched: these are the built-in values)

    public static boolean isSubscriptionAvailable(Context context) {
        return true;
    }

    /** 0 skips the paywall pages of the onboarding. */
    public static int getSubscriptionType(Context context) {
        return 1;
    }

    /** The app sells all courses, not a single one. */
    public static boolean isSingleCourse(Context context) {
        return false;
    }

    public static boolean isSeparateApp(Context context) {
        return false;
    }

    public static boolean isCourseMappingEnabled(Context context) {
        return false;
    }

    public static boolean isNewGamesEnabled(Context context) {
        return true;
    }

    public static boolean useNewToolsDesign(Context context) {
        return true;
    }

    /** Users without a purchase are shown ads (AdsHelper serves none here). */
    public static boolean shouldShowAds(Context context) {
        return true;
    }

    public static boolean shouldSkipUpgradeOffer() {
        return false;
    }

    public static boolean isFlowersHidden(Context context) {
        return false;
    }

    /** Game points a course costs in the store. */
    public static int getPointsLimit(Context context) {
        return 20000;
    }

    /** Notification texts come in one file per app language. */
    public static int getConfigFileId(Context context) {
        return getNativeLanguageId(context);
    }

    public static int getCourseForAlarm(Context context) {
        return getCurrentCourse(context);
    }

    /** Paying with game points needs an account. */
    public static boolean isSubscribeAllowed(Context context) {
        return isLoggedIn(context);
    }

    /** The rating and favourites end screens show at most once a day. */
    public static boolean canShowEndScreens(Context context) {
        return getCurrentTimeMillis() - AppPreferences.getEndGameRate(context) >= DAY_MILLIS;
    }

    /** The word and phrase games (2xx, 3xx) earn flowers and bees while they are played. */
    public static boolean isRewardGame(int resultCode) {
        return resultCode > 200 && resultCode < 400;
    }

    public static int normalizeHintCount(int hints) {
        return Math.max(0, hints);
    }

    /** The pause before the next game grows with the share of wrong answers. */
    public static long getNextGameDelay(Context context, long delay, Object unused, int percentOfTrueAnswers) {
        return delay + Math.max(0, 100 - percentOfTrueAnswers) * 10L;
    }

    /** The first character, or ' ' for an empty text. */
    public static char toLetterChar(String text) {
        return text != null && !text.isEmpty() ? text.charAt(0) : ' ';
    }

    /** 1 while the context is a live activity, else 0. */
    public static int getAppState(Context context) {
        return context instanceof Activity && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed() ? 1 : 0;
    }

    /** True while the device's lock screen is shown. */
    public static boolean isLocked(Context context) {
        android.app.KeyguardManager keyguard = (android.app.KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    /** Lessons play sound: the volume keys control the media volume. */
    public static void prepareActivity(Activity activity) {
        activity.setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
    }

    // ---- device, network, screen

    /** 0 without a connection, 1 on Wi-Fi, 2 on mobile data, 3 on any other network. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnected()) {
            return 0;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return 1;
        }
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? 2 : 3;
    }

    public static int getConnectionState(Context context) {
        return getNetworkType(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != 0;
    }

    /** Store actions need a connection. */
    public static int getAvailableSlots(Context context) {
        return getNetworkType(context);
    }

    public static int getBillingState(Context context) {
        return getNetworkType(context);
    }

    /** 1 when the device offers speech recognition, else 0. */
    public static int getSpeechServiceStatus(Context context) {
        return SpeechRecognizer.isRecognitionAvailable(context) ? 1 : 0;
    }

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isTabletLayout(Context context) {
        return isTablet(context);
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static int getScreenOrientation(Context context) {
        return getOrientation(context);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isDarkMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isDarkTheme(Context context) {
        return isDarkMode(context);
    }

    public static void createDirectory(String path) {
        new File(path).mkdirs();
    }

    // ---- views and resources

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** A pixel size as a text size in sp. */
    public static float toScaledSize(int px) {
        return px / Resources.getSystem().getDisplayMetrics().scaledDensity;
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getImageResourceId(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static Spanned fromHtml(String source) {
        return Html.fromHtml(source != null ? source : "", Html.FROM_HTML_MODE_LEGACY);
    }

    public static void tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.mutate().setTint(color);
        }
    }

    /** The theme's accent colour (1) or primary colour (other kinds) as "#RRGGBB". */
    public static String getThemeColor(Context context, int kind) {
        TypedValue value = new TypedValue();
        int attr = kind == 1 ? androidx.appcompat.R.attr.colorAccent : androidx.appcompat.R.attr.colorPrimary;
        context.getTheme().resolveAttribute(attr, value, true);
        return String.format("#%06X", value.data & 0xFFFFFF);
    }

    public static String getAccentColorHex(Context context) {
        return getThemeColor(context, 1);
    }

    /** Style 2 underlines the text, as for a link. */
    public static void applyTextStyle(Context context, TextView view, int style) {
        if (view != null && style == 2) {
            view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    /** Effect 2 dims the view while it is pressed. */
    public static void applyClickEffect(Context context, View view, int effect) {
        if (view != null && effect == 2) {
            view.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                }
                return false;
            });
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void removeFragment(FragmentActivity activity, Fragment fragment) {
        removeFragment(activity, fragment, false);
    }

    /** Removes the fragment; with animate it fades out. */
    public static void removeFragment(FragmentActivity activity, Fragment fragment, boolean animate) {
        if (activity != null && fragment != null && !activity.isFinishing()) {
            activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(animate ? android.R.anim.fade_in : 0, animate ? android.R.anim.fade_out : 0)
                    .remove(fragment).commitAllowingStateLoss();
        }
    }

    public static void removeFragmentByTag(FragmentActivity activity, String tag, boolean animate) {
        if (activity != null) {
            removeFragment(activity, activity.getSupportFragmentManager().findFragmentByTag(tag), animate);
        }
    }

    // ---- word games

    /** The title of a game screen: the learning session, listening, quiz, spelling, or its number. */
    public static String getGameTitle(Context context, int appId, int gameId) {
        switch (gameId) {
            case 201:
            case 301:
                return context.getString(app.res.R.string.game_title_session);
            case 208:
            case 302:
                return context.getString(app.res.R.string.game_title_listen);
            case 214:
            case 303:
                return context.getString(app.res.R.string.game_title_quiz);
            case 209:
            case 304:
                return context.getString(app.res.R.string.game_title_spell);
            default:
                return context.getString(app.res.R.string.game_title_other, gameId);
        }
    }

    /** The translations group of the course's words: the native language's. */
    public static int getWordsDatabaseId(Context context) {
        return getNativeLanguageId(context);
    }

    /** The text named key_id among the app's strings, or "" when there is none. */
    public static String getLocalizedString(Context context, String key, int id) {
        int res = context.getResources().getIdentifier(key + "_" + id, "string", context.getPackageName());
        return res != 0 ? context.getString(res) : "";
    }

    public static String getTranslation(model.WpDescription wp) {
        return wp.getTranslation();
    }

    /** The word with its prefix (an article) and suffix. */
    public static String getWordText(model.WpDescription wp) {
        return wp.getPrefix() + wp.getWord() + wp.getSuffix();
    }

    public static String getWordText(Context context, int appId, int wordId) {
        return new loaders.WordPlayLoader(context, 0, getLanguageId(context), getNativeLanguageId(context), null).load(wordId, getWordsDatabaseId(context)).getWord();
    }

    public static String getAnswerText(Context context, int appId, int mode, int wordId) {
        return new loaders.WordPlayLoader(context, 0, getLanguageId(context), mode, null).load(wordId, getWordsDatabaseId(context)).getTranslation();
    }

    /** The word's IPA, or "". */
    public static String getAnswerExtra(Context context, int stageId, int appId, int wordId) {
        String ipa = new loaders.WordPlayLoader(context, 0, stageId, getNativeLanguageId(context), null).load(wordId, getWordsDatabaseId(context)).getIpa();
        return ipa != null ? ipa : "";
    }

    /** Keeps whether the player marked the word as known; true once stored. */
    public static boolean saveKnownState(Context context, int languageId, int appId, int wordId, boolean known) {
        return context.getSharedPreferences("known_words", Context.MODE_PRIVATE).edit()
                .putBoolean(languageId + "_" + appId + "_" + wordId, known).commit();
    }

    /**
     * Flowers and bees for an answer: a first right answer to a word earns a flower, a right
     * answer to a word already learned a bee. Missing a word that was missed before gives -1
     * flowers, which sends it back for review; any other wrong answer earns nothing.
     */
    public static int[] computeScore(Context context, int appId, int circleId, int gameId, int wordId, String text, int answer) {
        int correct = 0, wrong = 0;
        android.database.Cursor cursor = database.DatabaseProvider.getInstance(context).rawQuery("Select Correct, Wrong from WordProgress where StageID = ? and AppID = ? and WordID = ?",
                String.valueOf(getLanguageId(context)), String.valueOf(appId), String.valueOf(wordId));
        if (cursor.moveToFirst()) {
            correct = cursor.getInt(0);
            wrong = cursor.getInt(1);
        }
        cursor.close();
        if (answer == 1 || answer == 2) {
            return correct == 0 ? new int[]{1, 0} : new int[]{0, 1};
        }
        return new int[]{wrong > 0 ? -1 : 0, 0};
    }

    public static ArrayList toIdList(ArrayList words) {
        ArrayList<Integer> ids = new ArrayList<>();
        if (words != null) {
            for (Object word : words) {
                ids.add(((models.WordEntry) word).getWordId());
            }
        }
        return ids;
    }

    /** Favourites with no words to practise close with the exit dialog (2); others play (0). */
    public static int getListMode(Context context, int languageId, ArrayList entries) {
        return entries == null || entries.isEmpty() ? 2 : 0;
    }

    /** A player or circle game with no words shows the word list (1); others play (0). */
    public static int getAppListMode(Context context, int appId, int languageId, ArrayList entries) {
        return entries == null || entries.isEmpty() ? 1 : 0;
    }

    /**
     * Lessons of the app finished since the level screen last showed: each one opens a level.
     */
    public static int getUnlockCount(Context context, int appId, int stageId, String languageCode) {
        int finished = new repository.ProgressHelper(context, stageId).getBonusLevels(context)[0];
        return finished - AppPreferences.getSessionCount(context, "levels_unlocked_" + stageId);
    }

    /** A lesson that earned at least the reward's flowers gets the bonus screen, once a day. */
    public static boolean shouldShowBonus(Context context, int flowers, int rewardFlowers) {
        if (flowers < rewardFlowers || AppPreferences.getInt(context, "bonus_screen_day", 0) == getCurrentDay()) {
            return false;
        }
        AppPreferences.setInt(context, "bonus_screen_day", getCurrentDay());
        return true;
    }

    /** A bonus level waits while more lessons are finished than bonus screens were shown. */
    public static boolean hasBonusLevel(Context context, boolean locked, int bonusLevels) {
        return !locked && bonusLevels > AppPreferences.getSessionCount(context, "bonus_levels_shown");
    }

    /** The result icon of an app's content: none while unlocked, the lock (3) otherwise. */
    public static int getResultIconType(Context context, int appId, int stageId) {
        return new app.billing.PurchaseStore(context).isUnlocked(appId, stageId) ? 0 : 3;
    }

    /** The title of a purchase record: its course's name. */
    public static String getPurchaseTitle(Context context, int appId, int mode, int recordId) {
        return getCourseName(context, recordId);
    }
}

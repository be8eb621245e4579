/*
 * Builds a fixed table that maps integer ids to language codes, each with an on or off flag, and
 * looks entries up by id through getLanguage. The constructor fills languageMap once, and
 * LanguageEntry carries the code string and its flag.
 */
package app.core;

import android.util.SparseArray;

import java.util.Locale;

public class LanguageCodes {

    /**
     * Keyed by language id; SparseArray maps int keys without boxing and finds them by binary
     * search over its sorted keys.
     */
    public final SparseArray<LanguageEntry> languageMap = new SparseArray<>();

    public LanguageCodes() {
        populateLanguages();
    }

    /**
     * Returns null for any id with no entry, such as 5, 22 or 50, which the table skips, so
     * callers must handle a missing language.
     */
    public LanguageEntry getLanguage(int id) {
        if (languageMap != null) {
            return languageMap.get(id);
        }

        return null;
    }

    /**
     * Keys arrive out of numeric order, such as 80, then 16, then 1. SparseArray.append falls back
     * to a sorted insert whenever a key is not above the current largest, so lookups still work,
     * and a repeated id would replace the earlier entry. The Locale constants give codes like
     * en_US, en_GB, zh_TW and zh_CN, and region variants such as pt_BR or es_MX are written
     * directly in the same underscore form.
     */
    public final void populateLanguages() {
        languageMap.append(80, new LanguageEntry(Locale.US.toString()));
        languageMap.append(16, new LanguageEntry(Locale.UK.toString()));
        languageMap.append(1, new LanguageEntry("af"));
        // Entries built with false, like this one, have their flag off; entries made with the
        // one-argument constructor have it on.
        languageMap.append(2, new LanguageEntry("sq", false));
        languageMap.append(66, new LanguageEntry("am", false));
        languageMap.append(3, new LanguageEntry("ar"));
        languageMap.append(4, new LanguageEntry("az", false));
        languageMap.append(7, new LanguageEntry("be", false));
        languageMap.append(6, new LanguageEntry("bn", false));
        languageMap.append(67, new LanguageEntry("bs", false));
        languageMap.append(65, new LanguageEntry("pt_BR"));
        languageMap.append(8, new LanguageEntry("bg"));
        languageMap.append(11, new LanguageEntry(Locale.TRADITIONAL_CHINESE.toString()));
        languageMap.append(9, new LanguageEntry("ca"));
        languageMap.append(10, new LanguageEntry(Locale.SIMPLIFIED_CHINESE.toString()));
        languageMap.append(12, new LanguageEntry("hr"));
        languageMap.append(13, new LanguageEntry("cs"));
        languageMap.append(14, new LanguageEntry("da"));
        languageMap.append(15, new LanguageEntry("nl"));
        languageMap.append(17, new LanguageEntry("eo", false));
        languageMap.append(18, new LanguageEntry("et", false));
        languageMap.append(19, new LanguageEntry("tl"));
        languageMap.append(20, new LanguageEntry("fi"));
        languageMap.append(21, new LanguageEntry("fr"));
        languageMap.append(23, new LanguageEntry("ka", false));
        languageMap.append(24, new LanguageEntry("de"));
        languageMap.append(25, new LanguageEntry("el"));
        languageMap.append(28, new LanguageEntry("iw"));
        languageMap.append(29, new LanguageEntry("hi"));
        languageMap.append(30, new LanguageEntry("hu"));
        languageMap.append(31, new LanguageEntry("is"));
        languageMap.append(70, new LanguageEntry("ig", false));
        languageMap.append(32, new LanguageEntry("in"));
        languageMap.append(33, new LanguageEntry("ga", false));
        languageMap.append(34, new LanguageEntry("it"));
        languageMap.append(35, new LanguageEntry("ja"));
        languageMap.append(74, new LanguageEntry("jv", false));
        languageMap.append(71, new LanguageEntry("kk", false));
        languageMap.append(75, new LanguageEntry("km", false));
        languageMap.append(37, new LanguageEntry("ko"));
        languageMap.append(76, new LanguageEntry("es_US"));
        languageMap.append(39, new LanguageEntry("lv", false));
        languageMap.append(40, new LanguageEntry("lt"));
        languageMap.append(41, new LanguageEntry("mk", false));
        languageMap.append(42, new LanguageEntry("ms"));
        languageMap.append(77, new LanguageEntry("es_MX"));
        languageMap.append(69, new LanguageEntry("mn", false));
        languageMap.append(72, new LanguageEntry("ne", false));
        languageMap.append(44, new LanguageEntry("no"));
        languageMap.append(45, new LanguageEntry("fa"));
        languageMap.append(46, new LanguageEntry("pl"));
        languageMap.append(47, new LanguageEntry("pt_PT"));
        languageMap.append(48, new LanguageEntry("ro"));
        languageMap.append(49, new LanguageEntry("ru"));
        languageMap.append(81, new LanguageEntry("sr"));
        languageMap.append(51, new LanguageEntry("sk"));
        languageMap.append(52, new LanguageEntry("sl"));
        languageMap.append(53, new LanguageEntry("es"));
        languageMap.append(54, new LanguageEntry("sw", false));
        languageMap.append(55, new LanguageEntry("sv"));
        languageMap.append(58, new LanguageEntry("th"));
        languageMap.append(59, new LanguageEntry("tr"));
        languageMap.append(60, new LanguageEntry("uk"));
        languageMap.append(61, new LanguageEntry("ur", false));
        languageMap.append(62, new LanguageEntry("vi"));
        languageMap.append(78, new LanguageEntry("yo", false));
        languageMap.append(79, new LanguageEntry("zu"));
    }

    /**
     * Holds a code in Locale.toString form and one flag; the fields are public and mutable, so a
     * change made through any reference shows up in the shared table.
     */
    public static class LanguageEntry {
        public String code;
        public boolean enabled;

        /**
         * Defaults the flag to true.
         */
        public LanguageEntry(String code) {
            this(code, true);
        }

        public LanguageEntry(String code, boolean enabled) {
            this.code = code;
            this.enabled = enabled;
        }

        public String getCode() {
            return this.code;
        }

        public boolean getEnabled() {
            return this.enabled;
        }

        /**
         * Returns the same enabled flag as getEnabled, so changing enabled changes both answers.
         */
        public boolean isSpeechSupported() {
            return this.enabled;
        }
    }
}

/*
 * Keeps one process-wide chosen locale and applies it, with the stored appearance setting, as an
 * override configuration on a ContextThemeWrapper. setCurrentLocale must run before
 * applyConfiguration for the locale to be included, and setActivity only forwards to
 * applyConfiguration.
 */
package app.core;

import android.content.res.Configuration;
import android.os.Build;
import android.view.ContextThemeWrapper;

import com.norvotix.utils.AppPreferences;

import java.lang.ref.WeakReference;
import java.util.Locale;

abstract public class LocaleUtils {

    /**
     * Shared by all callers; while it is null, no locale is put into the override.
     */
    public static Locale currentLocale;

    public static void setCurrentLocale(Locale locale) {
        currentLocale = locale;
        if (locale != null) {
            // A null locale is stored, but the JVM default stays unchanged.
            Locale.setDefault(locale);
        }
    }

    public static void setActivity(WeakReference<? extends ContextThemeWrapper> contextRef) {
        applyConfiguration(contextRef);
    }

    public static void applyConfiguration(WeakReference<? extends ContextThemeWrapper> contextRef) {
        // Runs only on API 29 and later, and only while the referenced context exists.
        // applyOverrideConfiguration must come before the wrapper first uses its resources;
        // otherwise it throws, and the catch below drops the change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && contextRef.get() != null) {
            int appearanceMode = AppPreferences.getAppearanceState(contextRef.get().getBaseContext());
            try {
                Configuration overrideConfiguration = new Configuration();
                if (currentLocale != null) {
                    overrideConfiguration.setLocale(currentLocale);
                    overrideConfiguration.setLayoutDirection(currentLocale);
                }
                String logText = "LocalUtils: " + appearanceMode;
                // Appearance values 0 and 1 both select day mode and 2 selects night; any other
                // value leaves uiMode undefined, so the system value is kept.
                if (appearanceMode == 0) {
                    overrideConfiguration.uiMode = Configuration.UI_MODE_NIGHT_NO;
                } else if (appearanceMode == 1) {
                    overrideConfiguration.uiMode = Configuration.UI_MODE_NIGHT_NO;
                } else if (appearanceMode == 2) {
                    overrideConfiguration.uiMode = Configuration.UI_MODE_NIGHT_YES;
                }

                contextRef.get().applyOverrideConfiguration(overrideConfiguration);
            } catch (Exception x) {
                String errorText = "x: " + x.getMessage();
            }
        }
    }
}

package helpers;

import android.view.ContextThemeWrapper;

import java.lang.ref.WeakReference;

import app.core.LocaleUtils;

/**
 * Registers a screen as it is built: the app's locale and day/night setting are applied to it
 * (LocaleUtils), through a weak reference so the screen is not kept alive.
 */
public abstract class ActivityRegistry {

    public static void register(WeakReference<? extends ContextThemeWrapper> activityRef) {
        LocaleUtils.applyConfiguration(activityRef);
    }
}

/*
 * Checks that language ids map to locale codes and back, and that the chosen native language and
 * appearance reach an activity's configuration. Screen calls LocaleUtils.applyConfiguration from
 * attachBaseContext, so its resources already carry the app's locale, layout direction and night
 * mode when it starts. Native language 3 gives Arabic, right-to-left layout, and night mode for
 * appearance 2. Appearance 1 switches night mode off. After each test the current locale is
 * cleared and the JVM default is restored, so the locale change does not leak into other tests.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;

/** Language ids map to locale codes, and the chosen app language and day/night mode reach a screen. */
@RunWith(RobolectricTestRunner.class)
public class LocaleUtilsTest {

    /** A screen that takes the app configuration as soon as it has a context. */
    public static class Screen extends Activity {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            LocaleUtils.applyConfiguration(new WeakReference<>(this));
        }
    }

    /**
     * Captured when the test object is built, before any test changes the default locale.
     */
    private final java.util.Locale before = java.util.Locale.getDefault();

    @After
    public void resetLocale() {
        LocaleUtils.setCurrentLocale(null);
        java.util.Locale.setDefault(before);
    }

    @Test
    public void languageIdsGiveLocaleCodes() {
        LanguageCodes codes = new LanguageCodes();
        // Id 65 gives pt_BR and id 28 gives iw, an id with no language gives null, and the reverse
        // lookup from pt-BR gives 65 again.
        assertEquals("pt_BR", codes.getLanguage(65).getCode());
        assertEquals("iw", codes.getLanguage(28).getCode());
        assertNull(codes.getLanguage(99));
        assertEquals(65, AppUtils.findLanguageId(new java.util.Locale("pt", "BR")));
    }

    @Test
    public void nativeLanguageAndNightModeApplyToAScreen() {
        Context app = RuntimeEnvironment.getApplication();
        AppPreferences.setNativeLanguage(app, 3);
        AppPreferences.setAppearanceState(app, 2);
        // A new Screen is built for each setting, since the configuration is applied only when the
        // activity attaches its context.
        Configuration config = Robolectric.buildActivity(Screen.class).setup().get().getResources().getConfiguration();
        assertEquals("ar", config.getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, config.getLayoutDirection());
        assertEquals(Configuration.UI_MODE_NIGHT_YES, config.uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertTrue(AppUtils.isRtl(app));

        AppPreferences.setAppearanceState(app, 1);
        config = Robolectric.buildActivity(Screen.class).setup().get().getResources().getConfiguration();
        assertEquals(Configuration.UI_MODE_NIGHT_NO, config.uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }
}

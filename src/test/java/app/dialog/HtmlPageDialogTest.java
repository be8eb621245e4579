/*
 * Checks which local HTML page HtmlPageDialog loads into its WebView, depending on the locale that
 * each test's Config qualifier sets. shownPage builds a fresh activity, shows the page, and drains
 * the main looper so the dialog is up. It then returns the last URL that the WebView's shadow
 * recorded.
 */
package app.dialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.res.R;

/** The updated-terms page: the app language's page from storage, else the default page. */
@RunWith(RobolectricTestRunner.class)
public class HtmlPageDialogTest {

    private String shownPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new HtmlPageDialog(activity).showPage();
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only the URL handed to the WebView is checked, not the page content.
        return shadowOf((WebView) dialog.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    @Config(qualifiers = "de")
    public void showsThePageOfTheAppLanguage() {
        String page = shownPage();
        // With the "de" locale, the language-specific page file is chosen.
        assertTrue(page, page.endsWith("html_pages/oldapp_newapp/24.html"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void fallsBackToTheDefaultPage() {
        String page = shownPage();
        // The "fr" locale gets the default page file, so French has no page of its own.
        assertTrue(page, page.endsWith("html_pages/oldapp_newapp/16.html"));
    }
}

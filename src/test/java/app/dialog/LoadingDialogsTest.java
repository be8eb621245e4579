/*
 * Drives LoadingDialog and LoadingDialog2 on a plain activity, moving the paused main looper
 * forward by fixed times so that delayed shows and posted work run. ShadowDialog.getShownDialogs
 * lists every dialog shown during the test, open or not. So its size grows by one for each new
 * window and never drops on dismiss.
 */
package app.dialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.res.R;

/** The loading dialogs show (once, after their delay), and close from their buttons or dismiss. */
@RunWith(RobolectricTestRunner.class)
public class LoadingDialogsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void later(long ms) {
        // Runs only the main-thread tasks that fall due within the given time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void delayedShowIgnoresASecondShowUntilDismissed() {
        LoadingDialog loading = new LoadingDialog();
        loading.showDelayed(activity, 500);
        // Ignored because a show is already pending: at 100 ms nothing is shown, and the 500 ms
        // show appears alone.
        loading.showDelayed(activity, 0);
        later(100);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        later(400);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // A show while the dialog is up adds no second window, and the count stays 1.
        loading.show(activity);
        later(100);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        loading.dismiss();
        assertFalse(shown.isShowing());
        // After dismiss, show works again and opens a new window, bringing the count to 2.
        loading.show(activity);
        later(10);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        ShadowDialog.getLatestDialog().findViewById(R.id.close_button).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        loading.disableProgress();
        loading.show(activity);
        later(10);
        // After disableProgress the close button is GONE, so this third window can only be closed
        // by dismiss().
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.close_button).getVisibility());
        loading.dismiss();
        loading.showDelayed(activity, 300);
        // Dismissing before the 300 ms delay cancels the pending show, so the count stays at 3
        // after 400 ms.
        loading.dismiss();
        later(400);
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void secondLoadingDialogClosesFromItsButton() {
        LoadingDialog2 loading = new LoadingDialog2();
        loading.show(activity);
        // Time is advanced after each step so the dialog's posted work finishes before its state
        // is checked.
        later(400);
        assertTrue(loading.dialog.isShowing());
        loading.dialog.findViewById(R.id.loading_close_button).performClick();
        later(400);
        assertFalse(loading.dialog.isShowing());
        loading.show(activity);
        // close() right after show() still leaves the dialog hidden once the looper runs.
        loading.close();
        later(400);
        assertFalse(loading.dialog.isShowing());
    }
}

/*
 * Tests the daily word challenge screens in a bare FragmentActivity. The screens are the grid of
 * attempts, which shares itself as an image and then closes, the invitation dialog, and the
 * results sheet. showGrid stores the word "gato" for challenge 7 and three attempts, the last one
 * correct, then shows the grid. ChallengeData reads those attempts back for the grid's rows, the
 * letter statuses, the level and the time. Listener callbacks append to answer, so a single string
 * assertion checks which callbacks ran and in what order.
 */
package app.challenge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.norvotix.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.challenge.model.ChallengeItem;
import app.res.R;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
    final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    final ChallengeData data = new ChallengeData();
    /**
     * Callbacks append with a trailing space or none, so the expected strings encode the order of
     * calls.
     */
    String answer = "";

    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    DailyChallengeFragment showGrid() {
        AppPreferences.setChallengeWord(activity, 7, "gato");
        // Attempts are stored in order; "gato" matches the word and ends the day's challenge.
        data.addAttempt(activity, "toga");
        data.addAttempt(activity, "pato");
        data.addAttempt(activity, "gato");
        DailyChallengeFragment grid = new DailyChallengeFragment();
        grid.showFragment(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    @Test
    public void theGridHasARowPerAttemptAndIsSharedAsAnImage() {
        DailyChallengeFragment grid = showGrid();
        LinearLayout rows = grid.rootView.findViewById(R.id.ya);
        // One row per attempt, and one cell per letter of the four-letter word.
        assertEquals(3, rows.getChildCount());
        assertEquals(4, ((LinearLayout) rows.getChildAt(0)).getChildCount());
        assertEquals(3, data.getLevel(activity));
        // In "toga", 't' is in "gato" at another place and gets 2. In "pato", 'p' is not in "gato"
        // and gets 3, while 'a' is at the same place in both and gets 1.
        ChallengeItem t = data.getChallengeGroups(activity, 7, 4).get(0).getItems().get(0);
        assertEquals("t", t.getValue());
        assertEquals(2, t.getStatus());
        assertEquals(3, data.getChallengeGroups(activity, 7, 4).get(1).getItems().get(0).getStatus());
        assertEquals(1, data.getChallengeGroups(activity, 7, 4).get(1).getItems().get(1).getStatus());
        assertTrue(data.getChallengeTime(activity) > 0);
        // The share is posted after the grid is drawn, so idling starts the chooser that wraps an
        // ACTION_SEND with the image Uri, and the grid removes itself.
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertFalse(grid.isAdded());
    }

    @Test
    public void sharingAgainTheSameDayKeepsOneImage() {
        Uri[] shared = new Uri[2];
        // Two shares on the same day must reuse the same image Uri rather than write a second
        // file.
        for (int i = 0; i < 2; i++) {
            showGrid();
            idle();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            shared[i] = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        }
        assertNotNull(shared[0]);
        assertEquals(shared[0], shared[1]);
    }

    @Test
    public void belowAndroid13WithoutStorageItAsksAndSharesNothing() {
        // Faking an older SDK makes the grid request storage with code 10 and start no chooser.
        // The finally block restores the static field even if an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            DailyChallengeFragment grid = showGrid();
            idle();
            assertEquals(10, shadowOf(activity).getLastRequestedPermission().requestCode);
            // Drains every started activity, since none of them may be a chooser.
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                assertNotEquals(Intent.ACTION_CHOOSER, started.getAction());
            }
            assertFalse(grid.isAdded());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void theInvitationAcceptsOnCancelAndDeclinesOnSubmit() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setResultListener(new ConfirmDialog.ConfirmListener() {
            public void onDecline() {
                answer += "decline ";
            }

            public void onAccept() {
                answer += "accept ";
            }
        });
        dialog.showDialog();
        // The invitation text contains "6".
        assertTrue(((TextView) dialog.dialog.findViewById(R.id.sg)).getText().toString().contains("6"));
        // Three actions give two callbacks: the ci click declines, the dismiss callback accepts,
        // and the o8 click afterwards adds nothing.
        dialog.dialog.findViewById(R.id.ci).performClick();
        dialog.createDismissCallback().onDismiss();
        dialog.dialog.findViewById(R.id.o8).performClick();
        assertEquals("decline accept ", answer);
    }

    @Test
    public void theResultsCountSolvedChallengesAndRememberTheToggle() {
        showGrid();
        idle();
        ResultFragment results = new ResultFragment();
        // Mode 1 after one solved challenge shows "1" in S8. The M3 row toggles the I1 box and
        // stores false for dialog state 3, and Q1 accepts and closes the sheet.
        results.showWithMode(activity.getSupportFragmentManager(), 1);
        results.setListener(new ResultFragment.ResultListener() {
            public void onAccept() {
                answer += "accept";
            }

            public void onDecline() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        View view = results.getView();
        assertEquals("1", ((TextView) view.findViewById(R.id.S8)).getText().toString());
        view.findViewById(R.id.M3).performClick();
        assertTrue(((CheckBox) view.findViewById(R.id.I1)).isChecked());
        assertFalse(AppPreferences.isChallengeDialogState(activity, 3));
        view.findViewById(R.id.Q1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("accept", answer);
        assertFalse(results.isAdded());

        ResultFragment accepted = new ResultFragment();
        // Mode 2 hides both the Ce view and the M3 toggle row.
        accepted.showWithMode(activity.getSupportFragmentManager(), 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, accepted.getView().findViewById(R.id.Ce).getVisibility());
        assertEquals(View.GONE, accepted.getView().findViewById(R.id.M3).getVisibility());
    }
}

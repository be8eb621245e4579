/*
 * Robolectric tests for two share flows: a result fragment added to a bare activity, and a share
 * dialog shown for an achievement card. Each test advances the main looper with later(), then uses
 * shared() to read the chooser the flow started. shared() checks that the chooser wraps a share
 * intent with a stream extra. Each test compares that intent's text with a resource string that
 * ends with the store page of this package. After sharing, neither test expects a fragment to be
 * left behind, and the result card test also expects a last click to remove the card.
 */
package app.onboarding2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.billing.TimeTracker;
import app.core.AchievementManager;
import app.res.R;

@RunWith(RobolectricTestRunner.class)
public class ResultCardTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own activity,
     * already set up to the resumed state, to host the fragments and serve as their context.
     */
    final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    void later() {
        // Moves the paused main looper's clock 300 ms ahead and runs what falls due in that span,
        // so posted and short delayed work finishes before the asserts read the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    Intent shared() {
        // Takes the next started intent off the shadow's queue, so each call consumes one start;
        // if nothing was started it is null and getAction throws a NullPointerException.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent in EXTRA_INTENT, and the shared file travels
        // as a Uri in EXTRA_STREAM.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        return share;
    }

    @Test
    public void theStreakCardShowsTheStudyDaysAndIsSharedAsAnImage() {
        // Records time through the tracker before the card is created, so the card can read it
        // when it first lays out; the asserts below expect the count "1".
        new TimeTracker().addTime(activity, 53, 60000L);
        ResultFragment card = new ResultFragment();
        Bundle args = new Bundle();
        args.putInt("GameID", 30);
        card.setArguments(args);
        // commitNow attaches the fragment synchronously, so its view exists right after this line,
        // and later() then lets its posted work run.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        later();
        assertEquals("1", ((TextView) card.getView().findViewById(R.id.Qj)).getText().toString());
        assertEquals(activity.getString(R.string.qh, "1"), ((TextView) card.getView().findViewById(R.id.Nj)).getText().toString());
        assertEquals(7, ((RecyclerView) card.getView().findViewById(R.id.cg)).getAdapter().getItemCount());
        card.getView().findViewById(R.id.Ua).performClick();
        later();
        // The expected text is a resource string, a space, the store page for this package name
        // and a closing newline.
        assertEquals(activity.getString(R.string.Ud) + " https://play.google.com/store/apps/details?id=" + activity.getPackageName() + "\n",
                shared().getStringExtra(Intent.EXTRA_TEXT));
        // Sharing is expected to leave no child fragment behind, so any helper shown during the
        // share must already be removed.
        assertEquals(0, card.getChildFragmentManager().getFragments().size());
        card.getView().findViewById(R.id.Q1).performClick();
        later();
        assertFalse(card.isAdded());
    }

    @Test
    public void anAchievementCardIsSharedWithItsText() {
        AchievementManager.AchievementData data = new AchievementManager().getAchievementData(activity, 2);
        new ShareDialogFragment().showForCard(activity.getSupportFragmentManager(), 37, data);
        later();
        // The expected text formats a resource string with "1" and the store page, which is the
        // same suffix as the card share above.
        assertEquals(activity.getString(R.string.v3, "1", " https://play.google.com/store/apps/details?id=" + activity.getPackageName() + "\n"),
                shared().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(0, activity.getSupportFragmentManager().getFragments().size());
    }
}

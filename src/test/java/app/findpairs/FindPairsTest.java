/*
 * Exercises the find-pairs game: the generator that deals a deck from learned words, and the
 * fragment that plays a given deck tap by tap. All tests share one Robolectric activity, and the
 * main looper is advanced by hand with idle and idleFor, so flips and delayed turn-backs happen
 * only when a test moves time on. Learned words are recorded through ProgressStore, and study time
 * through TimeTracker, before a load, and together they decide whether a deck is dealt.
 */
package app.findpairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.norvotix.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import app.billing.TimeTracker;
import app.core.ProgressStore;
import app.res.R;

@RunWith(RobolectricTestRunner.class)
public class FindPairsTest {
    final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    /**
     * play deals the first six ids, and load marks the first learned ones as learned.
     */
    final int[] words = {1001, 1002, 1003, 1004, 1011, 1012, 1013};
    /**
     * Set by the load listener, and null when the generator hands back no deck.
     */
    ArrayList deck;
    boolean loaded;
    FindPairsFragment game;

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Records progress 1 under key 2 for the first learned words, then loads asynchronously and
     * polls up to 100 times at 20 ms (about two seconds), idling the main looper each time so a
     * listener posted there can run. The assertion fails if the listener never fires. Callers
     * reset loaded before loading a second time.
     */
    void load(int learned, boolean force) throws Exception {
        for (int i = 0; i < learned; i++) {
            new ProgressStore(activity).addProgress(2, words[i], 1f);
        }
        PairsGenerator generator = new PairsGenerator(activity);
        generator.setLoadListener(list -> {
            deck = list;
            loaded = true;
        });
        generator.loadCardsAsync(activity, force);
        for (int i = 0; i < 100 && !loaded; i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(loaded);
    }

    @Test
    public void aDeckHoldsSixWordsAsTextAndPictureCards() throws Exception {
        load(7, true);
        assertEquals(12, deck.size());
        // Index 0 stays unused because positions run from 1 to 12.
        int[] seen = new int[13];
        int texts = 0;
        for (Object o : deck) {
            PairCard card = (PairCard) o;
            seen[card.getPosition()]++;
            texts += card.getText() != null ? 1 : 0;
            // Every word id must appear on exactly two cards.
            assertEquals(2, deck.stream().filter(c -> ((PairCard) c).getWordId() == card.getWordId()).count());
        }
        // Six text cards out of twelve, so the other six are the picture halves.
        assertEquals(6, texts);
        for (int p = 1; p <= 12; p++) {
            assertEquals(1, seen[p]);
        }
    }

    @Test
    public void noDeckTooSoonOrWithTooFewWords() throws Exception {
        // With no study time recorded, an unforced load deals nothing even with seven learned
        // words.
        load(7, false);
        assertNull(deck);
        // Five minutes of study later the offer may come, but five learned words make no deck.
        new TimeTracker().addTime(activity, 53, 300000L);
        loaded = false;
        // After the added time, the unforced load deals from the seven words learned earlier in
        // this test.
        load(0, false);
        assertNotNull(deck);
        // Negative progress takes two of the seven words back, leaving five, so even a forced load
        // returns null.
        new ProgressStore(activity).addProgress(2, 1013, -1f);
        new ProgressStore(activity).addProgress(2, 1011, -1f);
        loaded = false;
        load(0, true);
        assertNull(deck);
    }

    void play() {
        // Builds a fixed board: position 2i+1 holds word i as the text "wi" and position 2i+2
        // holds the same word as a picture, so each odd position pairs with the next even one. The
        // fragment is committed with commitNow and the looper idled so its views exist before any
        // tap.
        ArrayList<PairCard> cards = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            cards.add(new PairCard(2 * i + 1, words[i], "w" + i));
            cards.add(new PairCard(2 * i + 2, words[i]));
        }
        game = new FindPairsFragment();
        Bundle args = new Bundle();
        args.putSerializable("list", new CardList(cards));
        game.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, game, "FindPairsFragment").commitNow();
        idle();
    }

    void tap(int position) {
        // Cards are found by the tag "item_" plus their 1-based position.
        game.rootView.findViewWithTag("item_" + position).performClick();
    }

    int state(int position) {
        // game.cards is 0-based, hence position - 1; as the assertions use them, 0 is face down, 1
        // turned up and 2 matched.
        return ((PairCard) game.cards.get(position - 1)).getState();
    }

    void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void matchesStayUpMismatchesTurnBackAndAllMatchedEndsTheRound() {
        int flowers = AppPreferences.getFlowers(activity);
        play();
        ImageView picture = game.rootView.findViewWithTag("item_2").findViewById(R.id.ivWordIcon);
        // The picture card at position 2 must hold a decoded bitmap.
        assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
        tap(1);
        tap(2);
        // 1 and 2 are the same word, so after 200 ms card 1 stays in the matched state.
        later(200);
        assertEquals(2, state(1));
        tap(3);
        // 3 and 6 hold different words (the second and third), and right after the second tap card
        // 3 is still turned up.
        tap(6);
        assertEquals(1, state(3));
        // After a second the mismatched pair has turned back face down.
        later(1000);
        assertEquals(0, state(3));
        assertEquals(0, state(6));
        // Matches pairs 3-4 through 11-12 to finish the board; the 1500 ms wait lets the delayed
        // result show, which adds 20 flowers, opens a question dialog and removes the fragment.
        for (int p = 3; p <= 12; p += 2) {
            tap(p);
            tap(p + 1);
            later(200);
        }
        later(1500);
        assertEquals(flowers + 20, AppPreferences.getFlowers(activity));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.question_positive));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FindPairsFragment"));
    }

    @Test
    public void leavingAFinishedBoardBeforeTheResultShowsDoesNotCrash() {
        play();
        for (int p = 1; p <= 12; p += 2) {
            tap(p);
            tap(p + 1);
            later(200);
        }
        // Back is pressed after the last match but before the 1500 ms result delay has run out.
        game.getView().findViewById(R.id.btnBack).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FindPairsFragment"));
        // Runs the result callbacks still pending after the fragment is gone, and the test passes
        // only if they do not throw.
        later(1500);
    }

    @Test
    public void aMismatchAfterAnEarlyResolvedMatchTurnsBack() {
        play();
        // No time passes between taps: 1-2 match, 3 and 6 mismatch, and tapping 5 before their
        // delay ends turns 3 and 6 back at once while 5 stays up.
        tap(1);
        tap(2);
        tap(3);
        tap(6);
        tap(5);
        assertEquals(0, state(3));
        assertEquals(0, state(6));
        assertEquals(1, state(5));
    }

    @Test
    public void backAsksBeforeLeavingAnUnfinishedRound() {
        play();
        // On an unfinished round Back opens a question dialog, and its positive button removes the
        // fragment.
        game.getView().findViewById(R.id.btnBack).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.question_positive).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FindPairsFragment"));
    }
}

/*
 * Runs MediaQueries against the database from DatabaseProvider: the words for game 1 and topic 41,
 * distractor letters, and word pairs. One test first writes extra Media and alphabetWordsState
 * rows into that database, so its expected count depends on those inserts together with the rows
 * already there.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import database.AppDatabase;
import database.DatabaseProvider;
import letter.LetterItem;
import model.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class MediaQueriesTest {
    final Context context = RuntimeEnvironment.getApplication();
    final MediaQueries queries = new MediaQueries();

    @Test
    public void gameWordsComeFromTheTopicsFormulasInStoredOrder() {
        // Called twice to show that a repeated load returns the same words in the same order.
        for (int call = 0; call < 2; call++) {
            ArrayList<Integer> ids = new ArrayList<>();
            for (Object item : queries.loadGameWords(context, 1, 41)) {
                ids.add(((MediaItem) item).getMediaId());
            }
            assertEquals(Arrays.asList(51, 52, 53, 54, 55), ids);
        }
        // The translation linked to media 51.
        assertEquals("mum", queries.getLinkedTranslation(context, 51));
    }

    @Test
    public void aFormulaAfterOthersWithMissedWordsStillTakesSix() {
        AppDatabase db = DatabaseProvider.getInstance(context);
        // Adds formula 46 under topic 41 with OrderID 3, then eight words 461 to 468 of type 14
        // beneath it, so any id above 460 comes from this formula.
        db.execute("INSERT INTO Media (MediaID, ParentMediaID, LanguageID, TypeID, OrderID, InfoS1) VALUES (46, 41, 53, 11, 3, 'la')");
        for (int i = 1; i <= 8; i++) {
            db.execute("INSERT INTO Media (MediaID, ParentMediaID, LanguageID, TypeID, OrderID, InfoS1) VALUES (?, 46, 53, 14, ?, 'la')", 460 + i, i);
        }
        for (int word : new int[]{51, 52, 54, 55}) {
            // Records words 51 and 52 under formula 43 and words 54 and 55 under formula 44 for
            // game 1 and topic 41.
            db.execute("INSERT INTO alphabetWordsState (WordID, GameID, TopicID, FormulaID) VALUES (?, 1, 41, ?)", word, word < 54 ? 43 : 44);
        }
        int fromThirdFormula = 0;
        for (Object item : queries.loadGameWords(context, 1, 41)) {
            fromThirdFormula += ((MediaItem) item).getMediaId() > 460 ? 1 : 0;
        }
        // Six of the eight added words must be taken even though words of the earlier formulas are
        // already recorded.
        assertEquals(6, fromThirdFormula);
    }

    @Test
    public void distractorsLeaveOutTheAskedLetter() {
        // Asks for three letters to go with the letter 'a', and none of them may be 'a'.
        ArrayList letters = queries.loadWrongLetters(context, new LetterItem(20, "a", 'a', 'A', "a", "vowel", 11), 3);
        assertEquals(3, letters.size());
        for (Object letter : letters) {
            assertTrue(((LetterItem) letter).getLetter() != 'a');
        }
        String[] pair = queries.findRandomWordPair(context, 41, "mamá", 43, "ma", "a");
        // The second word of the returned pair must be one of two known words.
        assertTrue(Arrays.asList("oso", "solo").contains(pair[1]));
    }

    @Test
    public void aWordWithAnApostropheStillFindsAPair() {
        // Same query as above but with a word holding an apostrophe, which must still return a
        // pair the same way.
        String[] pair = queries.findRandomWordPair(context, 41, "l'eau", 43, "ma", "a");
        assertTrue(Arrays.asList("oso", "solo").contains(pair[1]));
    }
}

/*
 * Tests WordPlayFragment.isSpokenAnswerCorrect on fragments that are never attached: page loads
 * one item by id with WordPlayLoader and copies its app id onto the fragment.
 */
package app.wordplay.speech;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import loaders.WordPlayLoader;

@RunWith(RobolectricTestRunner.class)
public class WordPlayFragmentTest {
    WordPlayFragment page(int wordId) {
        WordPlayFragment page = new WordPlayFragment();
        page.wp = new WordPlayLoader(RuntimeEnvironment.getApplication(), 8, 53, 16, null).load(wordId, 16);
        page.appId = page.wp.getAppId();
        return page;
    }

    @Test
    public void wordsMustBeSaidExactlyWithOrWithoutTheirArticle() {
        // Word 1011: case, a trailing period and a leading "el" are accepted, a partial word is
        // not, and empty or null input gives false, not an exception.
        WordPlayFragment page = page(1011);
        assertTrue(page.isSpokenAnswerCorrect("Pan."));
        assertTrue(page.isSpokenAnswerCorrect("el pan"));
        assertFalse(page.isSpokenAnswerCorrect("pa"));
        assertFalse(page.isSpokenAnswerCorrect(""));
        assertFalse(page.isSpokenAnswerCorrect(null));
    }

    @Test
    public void phrasesMayMissOneLetterInTen() {
        // Phrase 1032: the whole phrase passes, its first word alone does not.
        WordPlayFragment page = page(1032);
        assertTrue(page.isSpokenAnswerCorrect("buenos dias"));
        assertFalse(page.isSpokenAnswerCorrect("buenos"));
    }
}

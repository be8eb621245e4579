package vocabularygames;

import gamebase.BaseGameFragment;

/**
 * Vocabulary game 306 of the phrases circle.
 */
public class VocabularyGameFragment306 extends BaseGameFragment {
}

package vocabularygames;

import gamebase.BaseGameFragment;

/**
 * Vocabulary game 308 of the phrases circle.
 */
public class VocabularyGameFragment308 extends BaseGameFragment {
}

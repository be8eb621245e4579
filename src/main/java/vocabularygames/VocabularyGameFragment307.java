package vocabularygames;

import gamebase.BaseGameFragment;

/**
 * Vocabulary game 307 of the phrases circle.
 */
public class VocabularyGameFragment307 extends BaseGameFragment {
}

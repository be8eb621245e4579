package vocabularygames;

import gamebase.BaseGameFragment;

/**
 * Vocabulary game 310 of the phrases circle.
 */
public class VocabularyGameFragment310 extends BaseGameFragment {
}

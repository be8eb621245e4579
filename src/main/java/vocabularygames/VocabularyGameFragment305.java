package vocabularygames;

import gamebase.BaseGameFragment;

/**
 * Vocabulary game 305 of the phrases circle.
 */
public class VocabularyGameFragment305 extends BaseGameFragment {
}

package vocabularygames;

import gamebase.BaseGameFragment;

/**
 * Vocabulary game 309 of the phrases circle.
 */
public class VocabularyGameFragment309 extends BaseGameFragment {
}

package vocabularygames;

import gamebase.BaseGameFragment;

/**
 * Vocabulary game 311 of the phrases circle.
 */
public class VocabularyGameFragment311 extends BaseGameFragment {
}

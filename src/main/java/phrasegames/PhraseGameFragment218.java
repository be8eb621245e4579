package phrasegames;

import gamebase.BaseGameFragment;

/**
 * Word game 218 of the words circle.
 */
public class PhraseGameFragment218 extends BaseGameFragment {
}

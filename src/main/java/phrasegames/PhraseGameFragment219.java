package phrasegames;

import gamebase.BaseGameFragment;

/**
 * Word game 219 of the words circle.
 */
public class PhraseGameFragment219 extends BaseGameFragment {
}

package phrasegames;

import gamebase.BaseGameFragment;

/**
 * Word game 213 of the words circle.
 */
public class PhraseGameFragment213 extends BaseGameFragment {
}

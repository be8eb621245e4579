package phrasegames;

import gamebase.BaseGameFragment;

/**
 * Word game 202 of the words circle.
 */
public class PhraseGameFragment202 extends BaseGameFragment {
}

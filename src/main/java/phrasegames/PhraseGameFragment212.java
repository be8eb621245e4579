package phrasegames;

import gamebase.BaseGameFragment;

/**
 * Word game 212 of the words circle.
 */
public class PhraseGameFragment212 extends BaseGameFragment {
}

package phrasegames;

import gamebase.BaseGameFragment;

/**
 * Word game 217 of the words circle.
 */
public class PhraseGameFragment217 extends BaseGameFragment {
}

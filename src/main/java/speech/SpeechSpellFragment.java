package speech;

import gamebase.BaseGameFragment;

/**
 * Spelling game (209, 304), in the plain form the game screens share.
 */
public class SpeechSpellFragment extends BaseGameFragment {
}

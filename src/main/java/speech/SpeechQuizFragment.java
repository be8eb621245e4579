package speech;

import gamebase.BaseGameFragment;

/**
 * Quiz game (214, 303), in the plain form the game screens share.
 */
public class SpeechQuizFragment extends BaseGameFragment {
}

package speech;

import gamebase.BaseGameFragment;

/**
 * Listening game (208, 302), in the plain form the game screens share.
 */
public class SpeechListenFragment extends BaseGameFragment {
}

package challenge;

import speech.SpeechGameFragment;

/**
 * Results of the daily challenge: closing them ends the challenge.
 */
public class ChallengeGameFragment extends SpeechGameFragment {
    @Override
    public void onClose() {
        host.finishGame();
    }
}

package challenge;

import android.view.View;

import speech.SpeechGameFragment;

/**
 * End screen of the daily challenge: it shows no counts (the challenge keeps none; its results are
 * the dashboard's popup with the grid), and closing it ends the challenge.
 */
public class ChallengeGameFragment extends SpeechGameFragment {
    @Override
    public void setUp() {
        showInfo("");
        nextButton.setVisibility(View.GONE);
    }

    @Override
    public void onClose() {
        host.finishGame();
    }
}

package challenge;

import gamebase.BaseGameFragment;

import app.res.R;

/**
 * Daily challenge intro (36): how many words today's challenge asks. Start plays them in the quiz
 * game (214 for words, 303 for phrases).
 */
public class ChallengeIntroFragment extends BaseGameFragment {
    @Override
    public void setUp() {
        showInfo(getString(R.string.challenge_intro_text, host.words.size()));
        nextButton.setText(R.string.game_start);
    }

    @Override
    public void onNext() {
        gameHost.onCircleGameSelected(host.appId == 2 ? 214 : 303, 1);
    }
}

package speech;

import android.view.View;

import gamebase.BaseGameFragment;
import models.AnswerItem;
import models.AnswerListSerializable;

import app.res.R;

/**
 * Results screen (24): right and wrong answers, the flowers and bees earned, and the words of
 * each list. In a lesson (gameType 8) it offers the next lesson, except in a trial game.
 */
public class SpeechGameFragment extends BaseGameFragment {
    public boolean trialMode;

    public void enableTrialMode() {
        trialMode = true;
    }

    @Override
    public void setUp() {
        StringBuilder text = new StringBuilder(getString(R.string.results_summary, args.getInt("correctAnswers"),
                args.getInt("wrongAnswers"), args.getInt("localFlowers"), args.getInt("localBees")));
        appendList(text, R.string.results_right_words, (AnswerListSerializable) args.getSerializable("listCorrectWords"));
        appendList(text, R.string.results_wrong_words, (AnswerListSerializable) args.getSerializable("listWrongWords"));
        showInfo(text.toString());
        nextButton.setText(R.string.results_next);
        nextButton.setVisibility(host.gameType == 8 && !trialMode ? View.VISIBLE : View.GONE);
    }

    public void appendList(StringBuilder text, int title, AnswerListSerializable list) {
        if (list != null && !list.getItems().isEmpty()) {
            text.append("\n\n").append(getString(title));
            for (AnswerItem item : list.getItems()) {
                text.append('\n').append(item.getText());
            }
        }
    }

    @Override
    public void onNext() {
        gameHost.loadGameData();
    }
}

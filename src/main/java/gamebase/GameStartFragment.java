package gamebase;

import app.res.R;

/**
 * Start screen of a lesson (23): the topic, the subtopic and its words. Start opens the lesson's
 * circle (201 for words, 301 for phrases).
 */
public class GameStartFragment extends BaseGameFragment {
    @Override
    public void setUp() {
        showInfo(getString(R.string.game_start_text, args.getString("TopicTitleGame", host.topicTitle),
                args.getString("SubtopicTitleGame", host.subtopicTitle), listWords(words)));
        nextButton.setText(R.string.game_start);
    }

    @Override
    public void onNext() {
        gameHost.onCircleGameSelected(host.appId == 2 ? 201 : 301, 1);
    }
}

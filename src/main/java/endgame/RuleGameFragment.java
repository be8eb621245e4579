package endgame;

import com.norvotix.activities.baseGames.RulesActivity;

import org.greenrobot.eventbus.EventBus;

import gamebase.BaseGameFragment;
import l8.GameResultEvent;
import p8.RuleItem;

/**
 * A game of a rules or alphabet lesson, on the plain game screen: the level's words one by one.
 * Its result goes to the lesson; a level without mistakes earns a star, and outside the repeat
 * round a level with mistakes comes back in it.
 */
public class RuleGameFragment extends BaseGameFragment {
    public RuleItem level;

    @Override
    public void setUp() {
        level = (RuleItem) args.getSerializable("alphabetLearnLevelsData");
        words = level.getWords();
        super.setUp();
    }

    @Override
    public void showWord() {
        if (position < words.size()) {
            super.showWord();
            return;
        }
        RulesActivity lesson = (RulesActivity) getActivity();
        lesson.recordGameResult(lesson.topicId, lesson.subtopicId, level.getRuleId(), 2, right.size(), wrong.size());
        if (wrong.isEmpty()) {
            lesson.sessionPoints++;
        } else if (!args.getBoolean("RepeatingGamesState")) {
            lesson.failedLevels.add(level);
        }
        lesson.onGameFinished(100 * right.size() / Math.max(1, words.size()), 1000L);
    }

    /** Closing a game asks the lesson as its back key does (GameResultEvent 1). */
    @Override
    public void onClose() {
        EventBus.getDefault().post(new GameResultEvent(1));
    }
}

package endgame;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.core.AchievementManager;
import j8.AnswerItem;
import l8.GameItem;

/**
 * Base of the rules lesson's end screen: the lesson's answers, and the host that holds its results
 * and takes it on from the end screen (back, finish, the achievement reached).
 */
public class BaseGameFragment extends Fragment {

    /** What the end screen reads from, and hands back to, its lesson. */
    public interface GameData {
        ArrayList<GameItem> getGameItems();

        ArrayList<AnswerItem> getAnswerItems();

        int getEarnedStars();

        int getEarnedFlowers();

        long getGameTime();

        void onResultsSaved();

        void goBack();

        void finishGame(int result, int extra);

        void finishWithResult(AchievementManager.AchievementData data);
    }

    public GameData gameData;
    public ArrayList<AnswerItem> answerItems;
    /** The lesson's rule (its Media row), whose syllable groups hold the answered words. */
    public int parentMediaId, levelId;
    /** 2 for a rules lesson (words), 1 for letters. */
    public int mediaType, mode;
    public int maxStars = 3;
    public boolean animate = true, waitingForTap = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        gameData = (GameData) context;
        answerItems = gameData.getAnswerItems();
        y7.BaseActivity lesson = (y7.BaseActivity) context;
        parentMediaId = lesson.subtopicId;
        levelId = lesson.topicId;
        mode = lesson.learningMode;
        mediaType = mode == 2 ? 2 : 1;
    }

    /** A tap on one of the screen's list buttons. */
    public void onButtonClick(int button) {
    }
}

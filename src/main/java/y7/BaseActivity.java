package y7;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.norvotix.activities.baseGames.AbstractActivity;
import com.norvotix.utils.AppUtils;

import java.util.ArrayList;

import app.core.AchievementManager;
import database.DatabaseProvider;
import db.GoalManager;
import endgame.BaseGameFragment;
import j8.AnswerItem;
import l8.GameItem;
import models.WordEntry;
import p8.RuleItem;

/**
 * Base of the rules and alphabet lessons. A lesson on a rules topic (Media TypeID 8, passed as
 * SubtopicID) lets the player choose one of its rules (learning mode 2); any other lesson plays
 * the letters of the topics in TopicsID (mode 1). It builds the levels from the course content,
 * answers the game screens (GameHost) and hands the end screen the lesson's results.
 */
public abstract class BaseActivity extends AbstractActivity implements gamebase.GameHost, BaseGameFragment.GameData {
    public int currentRule, languageId, learningMode = 1, sessionPoints, sessionBonus;
    public boolean firstRule, hasExtraLevel;
    public Fragment restoredFragment;
    /** The flowers a lesson must earn for its bonus screen. */
    public int rewardData = 10;
    public GoalManager goalSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appId = 1;
        languageId = AppUtils.getLanguageId(this);
        goalSettings = settings;
        Cursor cursor = DatabaseProvider.getInstance(this).rawQuery("Select TypeID from Media where MediaID = ?", String.valueOf(subtopicId));
        if (cursor.moveToFirst() && cursor.getInt(0) == 8) {
            learningMode = 2;
        }
        cursor.close();
    }

    public abstract void onGameFinished(int percentOfTrueAnswers, long delayTime);

    public abstract void recordWrongWord(int type, int currentGame, int currentRuleId, int idStep, int word, boolean isOpenKeyboard);

    public abstract ArrayList getUserGameData();

    public abstract ArrayList getWrongWords();

    public abstract long getInAppDuration();

    public abstract void showAchievement(AchievementManager.AchievementData achievementData);

    public abstract void handleBack();

    public abstract void resetSessionTimer();

    /**
     * The chosen rule (subtopicId): its explanation, one game per syllable group under it (the
     * group's InfoN4 names the game, 102 when it has none), and a review of all its words when
     * there are several groups.
     */
    public ArrayList buildRuleLevels() {
        ArrayList<RuleItem> levels = new ArrayList<>();
        ArrayList<WordEntry> all = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        Cursor groups = DatabaseProvider.getInstance(this).rawQuery("Select MediaID, InfoS1, InfoN4 from Media where TypeID = 11 and ParentMediaID = ? order by OrderID",
                String.valueOf(subtopicId));
        while (groups.moveToNext()) {
            ArrayList<WordEntry> words = new ArrayList<>();
            Cursor cursor = DatabaseProvider.getInstance(this).rawQuery("Select MediaID, InfoS1, InfoS2 from Media where TypeID = 14 and ParentMediaID = ? order by OrderID",
                    String.valueOf(groups.getInt(0)));
            while (cursor.moveToNext()) {
                words.add(new WordEntry(cursor.getInt(0), appId, cursor.getString(1), cursor.getString(2), false));
            }
            cursor.close();
            text.append(groups.getString(1)).append(": ");
            for (int i = 0; i < words.size(); i++) {
                text.append(i > 0 ? ", " : "").append(words.get(i).getWord());
            }
            text.append('\n');
            all.addAll(words);
            levels.add(new RuleItem(groups.getInt(2) > 0 ? groups.getInt(2) : 102, groups.getInt(0), groups.getString(1), "", words));
        }
        groups.close();
        String title = AppUtils.getMediaTitle(this, subtopicId);
        levels.add(0, new RuleItem(101, subtopicId, title, text.toString().trim(), new ArrayList<>()));
        hasExtraLevel = levels.size() > 2;
        if (hasExtraLevel) {
            levels.add(new RuleItem(121, subtopicId, title, "", all));
        }
        return levels;
    }

    /**
     * For each topic, its letters (Media TypeID 7 under it or under its groups): the letters to
     * read, then a game asking each letter for its capital and sound.
     */
    public ArrayList buildTopicLevels(ArrayList topicIds) {
        ArrayList<RuleItem> levels = new ArrayList<>();
        for (Object id : topicIds) {
            ArrayList<WordEntry> letters = new ArrayList<>();
            StringBuilder text = new StringBuilder();
            Cursor cursor = DatabaseProvider.getInstance(this).rawQuery("Select MediaID, InfoS1, InfoS2, InfoS4 from Media where TypeID = 7 and (ParentMediaID = ?"
                    + " or ParentMediaID in (Select MediaID from Media where ParentMediaID = ?)) order by ParentMediaID, OrderID", (String) id, (String) id);
            while (cursor.moveToNext()) {
                String prompt = (cursor.getString(2) + " /" + cursor.getString(3) + "/").trim();
                letters.add(new WordEntry(cursor.getInt(0), appId, cursor.getString(1), prompt, false));
                text.append(cursor.getString(1)).append("  ").append(prompt).append('\n');
            }
            cursor.close();
            if (!letters.isEmpty()) {
                String title = AppUtils.getMediaTitle(this, Integer.parseInt((String) id));
                levels.add(new RuleItem(101, Integer.parseInt((String) id), title, text.toString().trim(), new ArrayList<>()));
                levels.add(new RuleItem(108, Integer.parseInt((String) id), title, "", letters));
            }
        }
        return levels;
    }

    public void updateHeader(int appId, int ruleId, String title, boolean animate) {
        setGameTitle(appId, ruleId, title, animate);
    }

    public void updateProgressBar(boolean animate, float progress) {
        super.setProgress(animate, progress);
    }

    public void closeGames() {
        finishGame();
    }

    /** A dialog screen laid over the lesson (a share card). */
    public DialogFragment findPopup() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    public boolean hasOpenPopup() {
        return findPopup() != null;
    }

    public void closePopup() {
        findPopup().dismiss();
    }

    // GameHost: the lesson's game screens

    /**
     * Every answer is kept with its word's syllable group (or letter group): a right answer (typed)
     * as a keyboard answer, a wrong one as a mistake. A right answer earns a flower.
     */
    @Override
    public void onAnswerRecorded(int appId, int indexGame, int circleId, int gameId, int wordId, String text, int answer) {
        if (answer == 1) {
            addFlowers(1);
            refreshCounters();
        }
        Cursor cursor = DatabaseProvider.getInstance(this).rawQuery("Select ParentMediaID from Media where MediaID = ?", String.valueOf(wordId));
        int parentId = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        recordWrongWord(learningMode == 2 ? 2 : 1, subtopicId, topicId, parentId, wordId, answer == 1);
    }

    @Override
    public void onAnswerScored(int appId, int gameId, int wordId, String text, int answer) {
    }

    @Override
    public void incrementProgress(boolean animationLock) {
    }

    /** A game screen that ends by itself goes on with the lesson. */
    @Override
    public void onLevelComplete(int appId, int currentIndex, ArrayList filteredCorrectWords, ArrayList filteredIncorrectWords, boolean isNavigatingForward) {
        onGameFinished(100, 0L);
    }

    @Override
    public void onCircleGameSelected(int newCircleGameId, int direction) {
    }

    /** Leaving an end screen (goal, bonus, achievement) goes on with the lesson. */
    @Override
    public void onGameExit(int appId, int resultCode) {
        onGameFinished(100, 0L);
    }

    @Override
    public void loadGameData() {
    }

    @Override
    public void openGameByType() {
    }

    // GameData: the end screen

    @Override
    public ArrayList<GameItem> getGameItems() {
        return getUserGameData();
    }

    @Override
    public ArrayList<AnswerItem> getAnswerItems() {
        return getWrongWords() != null ? getWrongWords() : new ArrayList<>();
    }

    @Override
    public int getEarnedStars() {
        return sessionPoints;
    }

    @Override
    public int getEarnedFlowers() {
        return getFlowers();
    }

    @Override
    public long getGameTime() {
        return getInAppDuration();
    }

    /** The end screen saved the lesson's time: the session clock starts again. */
    @Override
    public void onResultsSaved() {
        resetSessionTimer();
    }

    @Override
    public void goBack() {
        handleBack();
    }

    /**
     * The end screen is done: the lesson goes on to what follows it, or ends. The end screen may
     * call from the thread that looked for an achievement.
     */
    @Override
    public void finishGame(int result, int extra) {
        runOnUiThread(() -> onGameFinished(100, 0L));
    }

    @Override
    public void finishWithResult(AchievementManager.AchievementData data) {
        runOnUiThread(() -> showAchievement(data));
    }

    @Override
    public void onEndGameDataLoaded() {
        runOnUiThread(super::onEndGameDataLoaded);
    }
}

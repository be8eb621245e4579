/*
 * Robolectric tests of RulesActivity, which runs a rules lesson as a chain of screens in
 * games_container: a subtopic list, an explanation, levels that each carry a rule id, repeats of
 * failed levels, a streak card, an end screen and achievement screens. Each test starts the
 * activity with SubtopicID and optional TopicsID extras, then taps views in the current screen and
 * advances the main looper after each step. It checks the screen shown, the level's rule id, the
 * flowers and stars saved to preferences and the per-game results the activity records. The
 * helpers share the controller and activity fields, so start() must run before any of them.
 */
package com.norvotix.activities.baseGames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvotix.utils.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import app.onboarding2.AchievementFragment;
import app.onboarding2.AlphabetGameFragment;
import app.res.R;
import endgame.RuleGameFragment;
import endgame.RulesEndGameFragment;
import gamebase.BaseGameFragment;
import l8.GameItem;
import m8.SubtopicFragment;
import model.WordGroup;
import models.WordEntry;
import p8.RuleItem;
import q8.GameFragmentType101;

@RunWith(RobolectricTestRunner.class)
public class RulesActivityTest {
    final Context context = RuntimeEnvironment.getApplication();
    ActivityController<RulesActivity> controller;
    RulesActivity activity;

    void start(int topic, String... topics) {
        // The topic ids go in as a String array; with none given, the extra is an empty array.
        Intent intent = new Intent(context, RulesActivity.class).putExtra("SubtopicID", topic).putExtra("TopicsID", topics);
        // setup() runs create, start and resume, and later(0) then runs the work that attaches the
        // first screen.
        controller = Robolectric.buildActivity(RulesActivity.class, intent).setup();
        activity = controller.get();
        later(0);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    void later(long ms) {
        // With 0 ms, only tasks already due run; larger values move the test clock so that delayed
        // level changes fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    Fragment screen() {
        // Each screen of the lesson replaces the previous one in this container, so this is always
        // the one on display.
        return activity.getSupportFragmentManager().findFragmentById(R.id.games_container);
    }

    void tap(int id) {
        // The id must exist in the current screen's view, and the click's posted work runs before
        // the method returns.
        screen().getView().findViewById(id).performClick();
        later(0);
    }

    /** Answers the level's words, the first ones wrong, then waits for the next level. */
    void play(int wrong) {
        // This works only while a game level is on screen; any other fragment fails the cast.
        BaseGameFragment game = (BaseGameFragment) screen();
        // A copy is iterated, so changes the fragment makes to its own words list while answers
        // are checked do not disturb the loop.
        for (Object o : new ArrayList<>(game.words)) {
            ((EditText) game.getView().findViewById(R.id.game_answer)).setText(wrong-- > 0 ? "x" : ((WordEntry) o).getWord());
            game.getView().findViewById(R.id.game_check).performClick();
        }
        // Three seconds of test time let the delayed move to the next screen happen.
        later(3000);
    }

    /** Next on the end screen once it has looked for an achievement. */
    void next() {
        RulesEndGameFragment end = (RulesEndGameFragment) screen();
        // This waits at most 200 × 10 ms = 2 s of real time while finishAction is 1. parkNanos
        // does not run main-looper tasks, so only work on another thread can end the wait early,
        // and the tap happens either way.
        for (int i = 0; i < 200 && end.finishAction == 1; i++) {
            java.util.concurrent.locks.LockSupport.parkNanos(10_000_000);
        }
        tap(R.id.next_button);
    }

    static ArrayList<String> letters(ArrayList<WordGroup> groups) {
        ArrayList<String> letters = new ArrayList<>();
        for (WordGroup group : groups) {
            // The text of every word is flattened into one list, group by group in list order.
            group.getWords().forEach(word -> letters.add(word.getText()));
        }
        return letters;
    }

    int rule() {
        // The current screen must carry a RuleItem under this argument key, otherwise the call
        // throws.
        return ((RuleItem) screen().getArguments().getSerializable("alphabetLearnLevelsData")).getRuleId();
    }

    @Test
    public void aRulesLessonPlaysItsLevelsRepeatsTheFailedAndEndsWithItsRewards() {
        // The baseline is read before start, so the later checks compare gains rather than
        // absolute totals.
        int flowers = AppPreferences.getFlowers(context);
        start(40);
        assertTrue(screen() instanceof SubtopicFragment);
        // The tag rule_41 picks rule 41 in the subtopic list, which opens its explanation screen.
        screen().getView().findViewWithTag("rule_41").performClick();
        later(0);
        assertTrue(screen() instanceof GameFragmentType101);
        assertTrue(((TextView) screen().getView().findViewById(R.id.game_screen_text)).getText().toString().contains("mamá"));
        tap(R.id.game_next);
        assertEquals(102, rule());
        // Levels 102, 105 and 121 follow one another here, played with one wrong answer, one wrong
        // answer and none.
        play(1);
        assertEquals(105, rule());
        play(1);
        assertEquals(121, rule());
        play(0);
        // Two failed levels: one of them comes back.
        assertTrue(activity.repeatingGamesState);
        assertTrue(rule() == 102 || rule() == 105);
        // The repeated level's word count enters the expected flower total below.
        int repeat = ((RuleGameFragment) screen()).words.size();
        play(0);
        // No study time today yet: the streak card comes before the end screen.
        assertTrue(screen() instanceof AlphabetGameFragment);
        tap(R.id.Q1);
        later(3000);
        RulesEndGameFragment end = (RulesEndGameFragment) screen();
        assertEquals(flowers + 8 + repeat, AppPreferences.getFlowers(context));
        assertEquals("+2", ((TextView) end.getView().findViewById(R.id.stars_number)).getText().toString());
        assertEquals(2, context.getSharedPreferences("game_stats", 0).getInt("stars_2", 0));
        // Of the three levels, only 121 had no wrong answer, which gives one correct level and two
        // wrong ones.
        assertEquals(1, end.correctCount);
        assertEquals(2, end.wrongCount);
        next();
        // The first lesson of its kind reaches an achievement, and its flowers the day's bonus screen.
        tap(R.id.game_next);
        later(3000);
        assertEquals(35, rule());
        tap(R.id.game_next);
        later(3000);
        // The achievement and later screens leave the flowers unchanged.
        assertEquals(flowers + 8 + repeat, AppPreferences.getFlowers(context));
        assertTrue(screen() instanceof SubtopicFragment);
        // The rule chosen again starts over from its explanation.
        screen().getView().findViewWithTag("rule_41").performClick();
        later(0);
        assertTrue(screen() instanceof GameFragmentType101);
    }

    @Test
    public void anAlphabetLessonAsksTheLettersOfItsTopicsAndListsTheAnswers() {
        // A minute of study time is recorded first, so unlike the first test no streak card comes
        // between the level and the end screen.
        new app.billing.TimeTracker().addTime(context, 53, 60000L);
        start(10, "10");
        // Giving a TopicsID puts the activity in this learning mode.
        assertEquals(1, activity.learningMode);
        assertTrue(screen() instanceof GameFragmentType101);
        tap(R.id.game_next);
        assertEquals(108, rule());
        assertEquals("a", ((RuleGameFragment) screen()).level.getWords().get(0).getWord());
        // The first three words are answered wrong and the rest right.
        play(3);
        // The end screen counts the groups of letters answered wrong and right, and lists them.
        RulesEndGameFragment end = (RulesEndGameFragment) screen();
        // The level's first words are a, e and o, so they form the one wrong group and the
        // remaining m, s and ñ form the one correct group.
        assertEquals("1 [a, e, o] 1 [m, s, ñ]", end.wrongCount + " " + letters(end.wrongWords) + " " + end.correctCount + " " + letters(end.correctWords));
        next();
        // The first lesson of its kind reaches an achievement; after it the lesson ends.
        assertTrue(screen() instanceof AchievementFragment);
        tap(R.id.game_next);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondResultForTheSameGameIsAddedToTheFirst() {
        start(40);
        activity.addFlowers(2);
        // Two results for game 102 merge into one item: 3 + 1 = 4 right, 0 + 2 = 2 wrong, and 2 +
        // 2 = 4 flowers. Game 105 gets its own item, which makes two items.
        activity.recordGameResult(40, 41, 102, 2, 3, 0);
        activity.recordGameResult(40, 41, 102, 2, 1, 2);
        activity.recordGameResult(40, 41, 105, 2, 1, 0);
        assertEquals(2, activity.getUserGameData().size());
        GameItem item = (GameItem) activity.getUserGameData().get(0);
        assertEquals(4, item.getTrueAnswers());
        assertEquals(2, item.getWrongAnswers());
        assertEquals(4, item.getFlowers());
    }

    @Test
    public void quittingAStartedLessonAsksFirst() {
        start(40);
        screen().getView().findViewWithTag("rule_41").performClick();
        later(0);
        tap(R.id.game_next);
        play(0);
        // Back in the middle of a started lesson opens a question dialog instead of leaving.
        activity.getOnBackPressedDispatcher().onBackPressed();
        later(0);
        // Declining the dialog keeps the lesson going, and after the delay the level after 102 is
        // on screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.question_negative).performClick();
        later(3000);
        assertEquals(105, rule());
        tap(R.id.game_close);
        // The close button asks the same way; confirming returns to the subtopic list.
        ShadowDialog.getLatestDialog().findViewById(R.id.question_positive).performClick();
        later(3000);
        assertTrue(screen() instanceof SubtopicFragment);
    }

    @Test
    @org.robolectric.annotation.Config(instrumentedPackages = "com.norvotix.utils")
    public void timeBeforeAContinuedQuitDialogCountsOnce() {
        // The app's clock (com.norvotix.utils, instrumented) runs on the test clock.
        start(40);
        screen().getView().findViewWithTag("rule_41").performClick();
        later(0);
        tap(R.id.game_next);
        play(0);
        // Ten seconds of test time pass while level 105 is open. The dialog is then dismissed at
        // once, so it adds nothing to the time checked below.
        later(10000);
        activity.getOnBackPressedDispatcher().onBackPressed();
        later(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.question_negative).performClick();
        later(0);
        play(0);
        // Level 105 was open for about 12 s before the dialog, and not while it showed.
        GameItem item = (GameItem) activity.getUserGameData().get(1);
        assertEquals(105, item.getGameId());
        assertTrue(item.getTimeInGame() + " ms", item.getTimeInGame() >= 10000 && item.getTimeInGame() < 15000);
    }

    @Test
    public void aLevelTurnedMidwayStillCountsItsEarlierAnswers() {
        start(40);
        screen().getView().findViewWithTag("rule_41").performClick();
        later(0);
        tap(R.id.game_next);
        RuleGameFragment game = (RuleGameFragment) screen();
        ((EditText) game.getView().findViewById(R.id.game_answer)).setText("x");
        tap(R.id.game_check);
        // recreate() destroys and rebuilds the activity as a configuration change does, so
        // activity and the screen are read again from the controller.
        controller.recreate();
        activity = controller.get();
        later(0);
        game = (RuleGameFragment) screen();
        // The remaining words are answered from the recreated fragment's position to the end of
        // its list, which finishes level 102.
        while (game.position < game.words.size()) {
            ((EditText) game.getView().findViewById(R.id.game_answer)).setText(((WordEntry) game.words.get(game.position)).getWord());
            tap(R.id.game_check);
        }
        // The wrong answer given before the rotation is in the level's result.
        GameItem item = (GameItem) activity.getUserGameData().get(0);
        assertEquals(102, item.getGameId());
        assertEquals(1, item.getWrongAnswers());
    }
}

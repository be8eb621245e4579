/*
 * Runs one session of rule and alphabet games in a single fragment container. The session is a
 * list of RuleItem levels, built from a chosen rule (learning mode 2) or from the topic ids in the
 * intent; openGame maps each rule id to a fragment. When a game finishes, onGameFinished advances
 * currentGameIndex and posts openGame on a Handler. On the last level it appends a repeat round
 * taken from failedLevels, then an end screen (rule 109), which can be preceded by streak and goal
 * screens and followed by a bonus screen. Level lists, indexes, timers and collected results are
 * written to and restored from the instance-state bundle under matching keys. EventBus events with
 * action 1 are handled like a back press.
 */
package com.norvotix.activities.baseGames;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import com.google.firebase.perf.metrics.Trace;

import database.DatabaseProvider;

import logging.Logger;

import com.google.firebase.perf.FirebasePerformance;

import app.core.AchievementManager;
import app.core.LocaleUtils;

import j8.AnswerItem;
import j8.WrongWordsHolder;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.dialog.ConfirmDialog;

import l8.GameItem;
import l8.GameResultEvent;
import l8.GameResultsHolder;

import m8.SubtopicFragment;

import app.billing.TimeTracker;

import endgame.GameFragmentType102;
import endgame.GameFragmentType105;
import endgame.GameFragmentType106;
import endgame.GameFragmentType107;
import endgame.GameFragmentType108;
import endgame.GameFragmentType121;
import endgame.RulesEndGameFragment;

import org.greenrobot.eventbus.ThreadMode;

import p8.LevelsHolder;
import p8.RuleItem;

import q8.GameFragmentType101;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.onboarding2.AchievementFragment;
import app.onboarding2.AlphabetGameFragment;
import app.onboarding2.GameFragmentType31;
import app.onboarding2.GameFragmentType35;

import app.res.DrawableIds;
import app.res.ImageIds;
import app.res.ResourceIds;
import app.res.StringIds2;

import y7.BaseActivity;

public class RulesActivity extends BaseActivity {

    /**
     * Reset to 0 whenever a new level list is started, and recomputed from the list size each time
     * a repeat round is appended.
     */
    public int repeatStartIndex = 0;
    /**
     * Index into levels of the game on screen, or of the next one while a switch is pending;
     * onGameFinished increments it before scheduling, so the delayed runnable opens the new index.
     */
    public int currentGameIndex = 0;

    /**
     * AnswerItem entries built by recordWrongWord; null until the first record and again after
     * resetState.
     */
    public ArrayList wrongWords;
    /**
     * levels is the ordered RuleItem list of screens, and null means "not built yet", which makes
     * displayCurrentGame call loadLevels; failedLevels holds the levels queued for the repeat
     * round, half of which onGameFinished appends.
     */
    public ArrayList levels, failedLevels;
    /**
     * Tag of the fragment that was on screen, read back from saved state to find that fragment
     * again or to recognise the rules chooser.
     */
    public String fragmentTag;
    /**
     * Passed to every game fragment; becomes true once a repeat round of failed levels has been
     * appended.
     */
    public boolean repeatingGamesState;
    /**
     * timeInGame holds the milliseconds of the current game collected across pauses, and
     * timeOnStart is when the running stretch began; recordGameResult adds the two parts together.
     */
    public long timeInGame, timeOnStart;

    /**
     * GameItem results collected by recordGameResult, one entry per topic, subtopic, game and game
     * type.
     */
    public ArrayList userGameData;

    /**
     * Two-element int array that is only stored, restored and exchanged through the getter and
     * setter.
     */
    public int[] answersInRow = new int[2];
    /**
     * Number of games counted towards progress, set by loadLevels; recordGameResult divides a full
     * score by it.
     */
    public int iterationsSize = 0;

    /**
     * String ids from the "TopicsID" extra, handed to buildTopicLevels when the mode is not 2.
     */
    public ArrayList topicIds = new ArrayList();

    /**
     * Taken from the intent's TopicID and SubtopicID; dashboardSubtopicId later becomes topicId
     * for the chooser and the alphabet tutorial.
     */
    public int dashboardTopicId, dashboardSubtopicId;

    /**
     * shouldOpenNextGame stays true from scheduling until the next game opens, so onResume can
     * post the switch again after onPause cancelled it.
     */
    public boolean shouldOpenNextGame, tutorialAlphabet;

    /**
     * Created lazily by scheduleNextGame and set back to null by the runnable once it has opened
     * the next game.
     */
    public Handler delayHandler;
    public Runnable delayedRunnable;

    /**
     * inAppDuration is foreground time in milliseconds not yet handed to TimeTracker;
     * sessionStartTime is when the current stretch began, and 0 means no stretch is open.
     */
    public long inAppDuration = 0L;
    public long sessionStartTime = 0L;
    /**
     * Once set, these stop the streak and goal screens from being inserted again; resetState does
     * not clear them.
     */
    public boolean showStreak = false;
    public boolean showGoal = false;
    /**
     * Set to 109 when the last level has finished, after which updateProgress reports full
     * progress.
     */
    public int iteration = 0;

    /**
     * Locale configuration is applied in the constructor, through a weak reference, before any
     * lifecycle callback runs.
     */
    public RulesActivity() {
        LocaleUtils.applyConfiguration(new WeakReference<>(this));
        Logger.getInstance().setCustomKey("LocaleUtils", "LocaleUtils");
    }

    // Currently active fragment
    public Fragment currentFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The performance trace covers all of onCreate, including state restore and opening the
        // first screen, and is stopped at its end.
        Trace trace = FirebasePerformance.startTrace("RulesActivity");
        super.onCreate(savedInstanceState);

        AppUtils.prepareActivity(this);

        // tutorialAlphabet and the topic ids come from the extras on every creation, including
        // recreation, because they are not part of the saved state.
        if (getIntent() != null && getIntent().getExtras() != null) {
            tutorialAlphabet = getIntent().getExtras().getBoolean("tutorialAlphabet", false);

            String[] topicsId = getIntent().getExtras().getStringArray("TopicsID");
            if (topicsId != null && topicsId.length > 0) {
                this.topicIds = new ArrayList(Arrays.asList(topicsId));
            }
        }

        AppPreferences.saveAppState(this, 1, 0);

        if (tutorialAlphabet) {
            // The screen stays on for the whole alphabet tutorial.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Restores each field that onSaveInstanceState wrote, using the same keys; the list
        // holders may carry null lists.
        if (savedInstanceState != null) {
            LevelsHolder holder = (LevelsHolder) savedInstanceState.getSerializable("alphabet_data_levels");
            if (holder != null) {
                levels = holder.getLevels();
            }
            LevelsHolder holderFalse = (LevelsHolder) savedInstanceState.getSerializable("alphabet_data_levels_false");
            if (holderFalse != null) {
                this.failedLevels = holderFalse.getLevels();
            }
            currentGameIndex = savedInstanceState.getInt("currentGameIndex");
            fragmentTag = savedInstanceState.getString("fragmentTAG");

            repeatingGamesState = savedInstanceState.getBoolean("RepeatingGamesState");

            timeInGame = savedInstanceState.getLong("TimeInGame");
            timeOnStart = savedInstanceState.getLong("TimeOnStart");

            iterationsSize = savedInstanceState.getInt("iterations_size");

            dashboardTopicId = savedInstanceState.getInt("DashboardTopicID");
            dashboardSubtopicId = savedInstanceState.getInt("DashboardSubtopicId");
            topicId = savedInstanceState.getInt("TopicID");
            subtopicId = savedInstanceState.getInt("SubtopicID");

            GameResultsHolder holderData = (GameResultsHolder) savedInstanceState.getSerializable("UserDataDB");
            if (holderData != null) {
                userGameData = holderData.getResults();
            }

            WrongWordsHolder wrongWordsHolder = (WrongWordsHolder) savedInstanceState.getSerializable("UserWrongWords");
            if (wrongWordsHolder != null) {
                wrongWords = wrongWordsHolder.getWrongWords();
            }

            shouldOpenNextGame = savedInstanceState.getBoolean("shouldOpenNextGame");

            answersInRow = savedInstanceState.getIntArray("AnswersInRow");
            inAppDuration = savedInstanceState.getLong("inAppDuration", 0L);
            showStreak = savedInstanceState.getBoolean("showStreak", false);
            showGoal = savedInstanceState.getBoolean("showGoal", false);

            // The chooser fragment itself is never stored in the bundle, so it is built again
            // without the slide animation.
            if ("RulesChooseRule".equalsIgnoreCase(this.fragmentTag)) {
                openRulesChooser(false);
            } else {
                FragmentManager fManager = getSupportFragmentManager();
                // Finds the fragment that onSaveInstanceState stored with putFragment under its
                // own tag and re-attaches it under that tag.
                currentFragment = fManager.getFragment(savedInstanceState, fragmentTag);

                if (currentFragment != null) {
                    fManager.beginTransaction().replace(ResourceIds.games_container, currentFragment, fragmentTag).commit();
                }
            }

        } else {

            // On a fresh start, the dashboard ids default to the inherited topicId and subtopicId
            // when the intent lacks them.
            if (getIntent() != null && getIntent().getExtras() != null) {
                dashboardTopicId = getIntent().getExtras().getInt("TopicID", topicId);
                dashboardSubtopicId = getIntent().getExtras().getInt("SubtopicID", subtopicId);
            }
            startRulesFlow();
        }


        // Registered on both paths, so back presses always go through handleBack.
        registerBackHandler();

        trace.stop();
    }

    /**
     * In mode 2 outside the tutorial, a rule must be picked in the chooser before levels exist;
     * every other case opens the games directly.
     */
    public final void startRulesFlow() {
        if (learningMode == 2 && !tutorialAlphabet) {
            openRulesChooser(true);
        } else {

            // The tutorial uses the dashboard subtopic as its topic and selects, as subtopic, the
            // first Media row of type 9 under it by OrderID; with no row, subtopicId keeps its
            // value.
            if (tutorialAlphabet) {
                topicId = dashboardSubtopicId;
                Cursor cs = DatabaseProvider.getInstance(this).query("Select MediaID, InfoS1, InfoS2 from Media where LanguageID = " +
                        languageId + " and TypeID = 9 and ParentMediaID = " + topicId + " order by OrderID ASC Limit 1");
                if (cs != null) {
                    if (cs.getCount() > 0) {
                        cs.moveToFirst();
                        subtopicId = cs.getInt(0);
                    }
                    cs.close();
                }
            }

            displayCurrentGame();
        }
    }

    /**
     * The callback is enabled from the start and tied to this activity's lifecycle, so system back
     * always reaches handleBack.
     */
    private void registerBackHandler() {
        OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBack();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    /**
     * Three cases: no list yet, which starts a fresh list and indexes and lets loadLevels open the
     * first game; a list without a fragment, which opens the current index; or an existing
     * fragment, which is re-attached without tag or animation.
     */
    private void displayCurrentGame() {
        if (levels == null) {
            levels = new ArrayList();
            failedLevels = new ArrayList();
            repeatStartIndex = 0;
            currentGameIndex = 0;
            loadLevels();
        } else if (currentFragment == null){
            // Reached when a list exists but no fragment does, for example when the chooser's
            // listener runs after a rebuild.
            openGame(currentGameIndex);
        } else {
            FragmentManager fManager = getSupportFragmentManager();
            FragmentTransaction fTransaction = fManager.beginTransaction();

            fTransaction.replace(ResourceIds.games_container, currentFragment);
            fTransaction.commit();
        }
    }

    /**
     * Adds the open stretch and then zeroes the start time, so a second call before onResume adds
     * nothing; a start at 10000 and a call at 25000 add 15000 ms.
     */
    private void accumulateInAppTime() {
        if (sessionStartTime > 0L) {
            inAppDuration += AppUtils.getCurrentTime() - sessionStartTime;
            sessionStartTime = 0L;
        }
    }

    /**
     * Before the end screen, inserts the streak and daily goal screens when they are due
     * and stores the in-app time of this session.
     */
    private void checkStreakAndGoal(int ruleId) {
        // Runs only when the end screen is about to open and neither extra screen has been added
        // yet.
        if (ruleId == 109 && !showStreak && !showGoal) {
            accumulateInAppTime();
            TimeTracker timeTracker = new TimeTracker();
            long studyTime = timeTracker.getSavedTime(this, languageId, AppUtils.getToday());
            if (studyTime == 0L && AppPreferences.isStreakTimeChanged(this)) {
                showStreak = true;
                // Inserting before the last entry pushes the end screen back; openGame then
                // re-reads the same position and opens this new screen first, so [a, b, 109] at
                // position 2 becomes [a, b, 30, 109] and rule 30 opens.
                levels.add(levels.size() - 1, new RuleItem(30));
            }
            // Today's saved study time plus this session's time is compared with the goal; a
            // 10-minute goal gives 600000 ms.
            long totalTime = studyTime + getInAppDuration();
            long goalTime = goalSettings.getDailyGoalMinutes(this) * 60000L;
            if (!showGoal && AppPreferences.isGoalTimeChanged(this) && totalTime >= goalTime) {
                showGoal = true;
                // Goes before the end screen as well, so with both screens added the order is 30,
                // 31, 109.
                levels.add(levels.size() - 1, new RuleItem(31));
            }
            // Hands the session time to TimeTracker and restarts the timer, so the same
            // milliseconds are not added again later.
            if (getInAppDuration() > 0L) {
                timeTracker.addTime(this, languageId, getInAppDuration());
                resetSessionTimer();
            }
        }
        // Appends the bonus screen after the end screen at most once, because the last entry is
        // checked for 35; onGameFinished then leaves the session when 35 finishes.
        if (ruleId == 109 && ((RuleItem) levels.get(levels.size() - 1)).getRuleId() != 35
                && AppUtils.shouldShowBonus(this, getFlowers(), rewardData)) {
            levels.add(new RuleItem(35));
        }
    }

    /**
     * Rule 121 always waits 1500 ms; every other rule gets its delay from AppUtils, based on the
     * requested delay and the share of correct answers.
     */
    private long getGameDelay(int ruleId, int percentOfTrueAnswers, long delayTime) {
        if (ruleId == 121) {
            return 1500L;
        }
        return AppUtils.getNextGameDelay(this, delayTime, null, percentOfTrueAnswers);
    }

    /**
     * Delivered on the main thread while registered, that is between onStart and onStop; only
     * action 1 has an effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GameResultEvent gameResultEvent) {
        if (gameResultEvent != null) {
            new StringBuilder().append(gameResultEvent.getAction()).append("");

            if (gameResultEvent.getAction() == 1) {
                handleBack();
            }
        }
    }

    public final void openRulesChooser(boolean playWindowAnimation) {
        // Rule 10 marks the chooser; handleBack and advanceToNext test for it.
        currentRule = 10;
        topicId = dashboardSubtopicId;

        updateHeader(1, 10, "", true);

        Bundle bundle = new Bundle();
        bundle.putInt("DashboardSubtopicId", dashboardSubtopicId);
        bundle.putInt("position", 2);

        // Tagged "RulesChooseRule", the tag that onCreate and onSaveInstanceState check to rebuild
        // the chooser instead of saving it.
        currentFragment = new SubtopicFragment();
        currentFragment.setArguments(bundle);

        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (playWindowAnimation) {
                // Slides from the opposite side to replaceFragment, mirrored for right-to-left
                // layouts.
                fragmentTransaction.setCustomAnimations(AppUtils.isRtl(this) ? DrawableIds.slide_in_right : DrawableIds.slide_in_left, AppUtils.isRtl(this) ? DrawableIds.slide_out_left : DrawableIds.slide_out_right);
            }

            fragmentTransaction.replace(ResourceIds.games_container, currentFragment, "RulesChooseRule");
            fragmentTransaction.commit();

            ((SubtopicFragment) currentFragment).setSubtopicListener(new SubtopicFragment.SubtopicSelectListener() {
                @Override
                public void onSubtopicSelected(int id, boolean fromButton) {
                    // Clearing levels makes displayCurrentGame build a new list for the selected
                    // subtopic; fromButton is passed to the games as firstRule.
                    levels = null;
                    subtopicId = id;
                    firstRule = fromButton;


                    displayCurrentGame();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens fragment for current level
     */
    public void openGame(int position) {


        // Nothing opens while the list is missing or empty.
        if (levels == null || levels.size() <= 0) {
            return;
        }

        // checkStreakAndGoal may insert screens at this position, so the rule id is read again
        // afterwards instead of being kept in a variable.
        checkStreakAndGoal(((RuleItem) levels.get(position)).getRuleId());

        Bundle bundle = new Bundle();

        // Computed before currentRule is overwritten: the header animates only when moving from a
        // rule 101 game to another rule.
        boolean playWindowAnimation = currentRule == 101 && ((RuleItem) levels.get(position)).getRuleId() != 101;

        currentRule = ((RuleItem) levels.get(position)).getRuleId();

        // Rule 101 games leave the header untouched; the end screen in learning mode 4 gets the
        // results title instead of a game title.
        if (currentRule != 101) {
            if (currentRule == 109 && learningMode == 4) {
                updateHeader(1, ((RuleItem) levels.get(position)).getRuleId(), getResources().getString(StringIds2.results_title), playWindowAnimation);
            } else {
                updateHeader(1, ((RuleItem) levels.get(position)).getRuleId(), AppUtils.getGameTitle(this, 1, ((RuleItem) levels.get(position)).getRuleId()), playWindowAnimation);
            }
        }
        try {
            bundle.putSerializable("alphabetLearnLevelsData", (Serializable) levels.get(position));
            bundle.putInt("position", position);
            bundle.putBoolean("RepeatingGamesState", repeatingGamesState);
            bundle.putInt("iterations_size", iterationsSize);
            bundle.putBoolean("firstRule", firstRule);

            bundle.putBoolean("tutorialAlphabet", tutorialAlphabet);

            bundle.putInt("NotifWordID", -1);
            bundle.putInt("NotifRuleID", -1);

            // Each game starts with an empty time counter, which recordGameResult and onPause
            // build on.
            timeInGame = 0;
            timeOnStart = AppUtils.getCurrentTime();

            // A rule id without a case opens nothing and leaves the previous fragment on screen.
            switch (currentRule) {

                case 30:
                    bundle.putInt("AppID", 1);
                    bundle.putInt("gameType", 2);

                    currentFragment = new AlphabetGameFragment();
                    currentFragment.setArguments(bundle);

                    replaceFragment(currentFragment, position);
                    break;

                case 31:
                    bundle.putInt("AppID", 1);
                    bundle.putInt("gameType", 2);

                    currentFragment = new GameFragmentType31();
                    currentFragment.setArguments(bundle);

                    replaceFragment(currentFragment, position);
                    break;

                case 35:
                    bundle.putInt("AppID", 1);
                    bundle.putInt("gameType", 2);

                    currentFragment = new GameFragmentType35();
                    currentFragment.setArguments(bundle);

                    replaceFragment(currentFragment, position);
                    break;

                case 37:
                    bundle.putInt("AppID", 1);
                    bundle.putInt("gameType", 2);

                    currentFragment = new AchievementFragment();
                    currentFragment.setArguments(bundle);

                    replaceFragment(currentFragment, position);

                    break;

                case 101:
                    currentFragment = new GameFragmentType101();
                    currentFragment.setArguments(bundle);

                    replaceFragment(currentFragment, position);
                    break;

                case 102:
                    currentFragment = new GameFragmentType102();
                    currentFragment.setArguments(bundle);

                    replaceFragment(currentFragment, position);
                    break;

                case 105:
                    currentFragment = new GameFragmentType105();
                    currentFragment.setArguments(bundle);

                    replaceFragment(currentFragment, position);
                    break;

                case 106:
                    currentFragment = new GameFragmentType106();
                    currentFragment.setArguments(bundle);

                    replaceFragment(currentFragment, position);
                    break;

                case 107:
                    currentFragment = new GameFragmentType107();
                    currentFragment.setArguments(bundle);

                    replaceFragment(currentFragment, position);
                    break;

                case 108:
                    currentFragment = new GameFragmentType108();
                    currentFragment.setArguments(bundle);

                    replaceFragment(currentFragment, position);
                    break;


                case 109:
                    // The in-app time is collected before the end screen, so the value it can read
                    // through getInAppDuration is up to date.
                    accumulateInAppTime();

                    currentFragment = new RulesEndGameFragment();
                    currentFragment.setArguments(bundle);

                    replaceFragment(currentFragment, position);
                    break;

                case 121:
                    currentFragment = new GameFragmentType121();
                    currentFragment.setArguments(bundle);

                    replaceFragment(currentFragment, position);
                    break;
            }

        } catch (RuntimeException ex) {
            // Runtime errors while building or showing the fragment are only logged, leaving the
            // previous screen in place.
            Log.e("exception", "" + ex);
        }

    }

    /**
     * The fragment is tagged with its level position as a string, which onSaveInstanceState later
     * uses as the bundle key.
     */
    public void replaceFragment(Fragment fragment, int position) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.setCustomAnimations(AppUtils.isRtl(this) ? DrawableIds.slide_in_left : DrawableIds.slide_in_right, AppUtils.isRtl(this) ? DrawableIds.slide_out_right : DrawableIds.slide_out_left);
            fragmentTransaction.replace(ResourceIds.games_container, fragment, Integer.toString(position));
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void resetSessionTimer() {
        inAppDuration = 0L;
        sessionStartTime = AppUtils.getCurrentTime();
    }

    public void setCurrentRule(int currentRule) {
        this.currentRule = currentRule;
    }

    public void setAnswersInRow(int[] answersInRow) {
        this.answersInRow = answersInRow;
    }

    public int[] getAnswersInRow() {
        return answersInRow;
    }

    /**
     * Progress is currentGameIndex divided by the list size plus half of failedLevels, matching
     * the half that becomes the repeat round; 10 levels and 4 failed give 12, so index 3 shows
     * 0.25.
     */
    public void updateProgress(boolean animate) {
        if (levels != null && !levels.isEmpty()) {
            int repeatSize;
            if (failedLevels != null && !failedLevels.isEmpty()) {
                repeatSize = failedLevels.size() / 2;
            } else {
                repeatSize = 0;
            }
            float size = levels.size() + repeatSize;
            float progress;
            // Once the last level has finished, the bar is always full, whatever the index.
            if (iteration == 109) {
                progress = 1.0f;
            } else {
                progress = currentGameIndex / size;
            }
            new StringBuilder().append("iteration: ").append(iteration).append(", repSize: ").append(repeatSize)
                    .append(", currentSize: ").append(levels.size()).append(", size: ").append(size).append(", index: ")
                    .append(currentGameIndex).append(", progress: ").append(progress);
            updateProgressBar(animate, progress);
        }
    }

    public void setProgress(boolean animate, float progress) {
        updateProgressBar(animate, progress);
    }

    /**
     * Adds the result of a finished game to {@code userGameData}. An earlier entry with the same
     * topic, subtopic, game and game type is merged with the new result; otherwise a new entry is appended.
     */
    public void recordGameResult(int topicId, int subtopicId, int gameId, int gameType, int trueAnswers, int wrongAnswers) {
        // Elapsed time is the paused total plus the running stretch.
        long timeSpent = timeInGame + (AppUtils.getCurrentTime() - timeOnStart);
        int flowers = getFlowers();
        int bees = getBees();
        float progress = 0f;

        // Subtopic 101 records no time and no progress; any wrong answer also gives 0 progress.
        if (subtopicId == 101) {
            timeSpent = 0;
        } else if (wrongAnswers == 0) {
            if (gameId == 121) {
                progress = trueAnswers > 0 ? 0.1f : 0f;
            } else {
                progress = (hasExtraLevel ? 0.9f : 1f) / (float) iterationsSize;
            }
        }

        // Games of a minute or longer are counted as 30 seconds
        if ((timeSpent / 1000L) >= 60L) {
            timeSpent = 30000L;
        }

        new StringBuilder().append(timeInGame).append(" ").append(timeOnStart).append(" ").append(timeSpent)
                .append(" ").append(wrongAnswers).append(" ").append(progress).append(" ").append(iterationsSize);

        if (userGameData == null || userGameData.isEmpty()) {
            if (userGameData == null) {
                userGameData = new ArrayList<>();
            }
            userGameData.add(new GameItem(topicId, subtopicId, gameId, gameType, flowers, bees, progress, trueAnswers, wrongAnswers, timeSpent, dashboardTopicId));
        } else {
            // The loop has no break, so with several matches the last matching entry is merged.
            int position = -1;
            for (int i = 0; i < userGameData.size(); i++) {
                if (((GameItem) userGameData.get(i)).getGameId() == gameId
                        && ((GameItem) userGameData.get(i)).getTopicId() == topicId
                        && ((GameItem) userGameData.get(i)).getSubtopicId() == subtopicId
                        && ((GameItem) userGameData.get(i)).getGameType() == gameType) {
                    position = i;
                }
            }

            // The merged entry sums flowers, bees, progress, answers and time, and takes the
            // current dashboardTopicId.
            if (position != -1) {
                userGameData.set(position, new GameItem(topicId, subtopicId, gameId, gameType,
                        ((GameItem) userGameData.get(position)).getFlowers() + flowers, ((GameItem) userGameData.get(position)).getBees() + bees,
                        ((GameItem) userGameData.get(position)).getProgress() + progress, ((GameItem) userGameData.get(position)).getTrueAnswers() + trueAnswers,
                        ((GameItem) userGameData.get(position)).getWrongAnswers() + wrongAnswers, ((GameItem) userGameData.get(position)).getTimeInGame() + timeSpent, dashboardTopicId));
            } else {
                userGameData.add(new GameItem(topicId, subtopicId, gameId, gameType, flowers, bees, progress, trueAnswers, wrongAnswers, timeSpent, dashboardTopicId));
            }
        }

        new StringBuilder().append("GameID: ").append(gameId).append(" TopicID ").append(topicId).append(" SubtopicID ").append(subtopicId)
                .append(" GameType ").append(gameType).append(" flowers ").append(flowers).append(" bees ").append(bees)
                .append(" percent ").append(progress).append(" TRUE_ANSWERS ").append(trueAnswers).append(" WRONG_ANSWERS ").append(wrongAnswers)
                .append(" TIME_IN_GAME ").append(timeSpent);
    }

    /**
     * resetState sets levels to null, so displayCurrentGame builds and opens a fresh list.
     */
    public void restartGames() {
        resetState();
        displayCurrentGame();
    }

    /**
     * Clears the session's lists, indexes and counters; currentRule, the topic ids, the streak and
     * goal flags and the in-app timer keep their values.
     */
    public final void resetState() {
        repeatingGamesState = false;
        currentFragment = null;
        fragmentTag = null;

        currentGameIndex = 0;

        levels = null;
        failedLevels = null;
        userGameData = null;

        wrongWords = null;

        timeInGame = 0;
        timeOnStart = 0;

        repeatStartIndex = 0;
        iterationsSize = 0;

        answersInRow = new int[2];

        sessionPoints = 0;

        sessionBonus = 0;

        hasExtraLevel = false;

        delayHandler = null;
        delayedRunnable = null;
        shouldOpenNextGame = false;

        restoredFragment = null;

        iteration = 0;
    }

    public boolean isPaused = false;

    @Override
    public void onPause() {
        super.onPause();

        // Cancels a pending switch to the next game; shouldOpenNextGame stays true so onResume can
        // post it again.
        if (delayHandler != null && delayedRunnable != null) {
            delayHandler.removeCallbacks(delayedRunnable);
        }

        isPaused = true;
        // Folds the running stretch into the game time and closes the in-app stretch; onResume
        // opens both again.
        timeInGame += AppUtils.getCurrentTime() - timeOnStart;
        accumulateInAppTime();

    }

    /**
     * handleBack and the quit dialog also call this directly, which restarts both timers and posts
     * a pending switch again.
     */
    @Override
    public void onResume() {
        isPaused = false;
        timeOnStart = AppUtils.getCurrentTime();


        // A switch interrupted by onPause runs 500 ms after resuming instead of with its original
        // delay.
        if (shouldOpenNextGame) {
            scheduleNextGame(500L);
        }

        sessionStartTime = AppUtils.getCurrentTime();

        super.onResume();
    }

    /**
     * Writes the fields that onCreate restores, using the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        bundle.putSerializable("alphabet_data_levels", new LevelsHolder(levels));
        bundle.putSerializable("alphabet_data_levels_false", new LevelsHolder(failedLevels));
        bundle.putInt("currentGameIndex", currentGameIndex);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is recorded only if it has a tag and is still held by the fragment manager.
        if (currentFragment != null && currentFragment.getTag() != null && fragmentManager.findFragmentByTag(currentFragment.getTag()) != null) {
            bundle.putString("fragmentTAG", currentFragment.getTag());
            // The chooser's tag is saved but not the fragment, since onCreate rebuilds the chooser
            // from the tag.
            if (!currentFragment.getTag().equalsIgnoreCase("RulesChooseRule")) {
                fragmentManager.putFragment(bundle, currentFragment.getTag(), currentFragment);
            }
        }

        bundle.putBoolean("RepeatingGamesState", repeatingGamesState);

        bundle.putLong("TimeInGame", timeInGame);
        bundle.putLong("TimeOnStart", timeOnStart);
        bundle.putInt("iterations_size", iterationsSize);

        bundle.putSerializable("UserDataDB", new GameResultsHolder(userGameData));

        bundle.putBoolean("shouldOpenNextGame", shouldOpenNextGame);
        bundle.putIntArray("AnswersInRow", answersInRow);

        bundle.putSerializable("UserWrongWords", new WrongWordsHolder(wrongWords));

        bundle.putLong("inAppDuration", inAppDuration);
        bundle.putBoolean("showStreak", showStreak);
        bundle.putBoolean("showGoal", showGoal);

        bundle.putInt("DashboardTopicID", dashboardTopicId);
        bundle.putInt("DashboardSubtopicId", dashboardSubtopicId);
        bundle.putInt("TopicID", topicId);
        bundle.putInt("SubtopicID", subtopicId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids a second registration, which EventBus would reject; onStop unregisters,
        // so events arrive only while the activity is visible.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public ArrayList getUserGameData() {
        return userGameData;
    }

    public long getInAppDuration() {
        return inAppDuration;
    }

    public ArrayList getWrongWords() {
        return wrongWords;
    }

    /**
     * Returns to the rules chooser, or closes the games when there is no chooser to return to.
     */
    public void advanceToNext() {
        // Resets the index in both branches before the session is left.
        currentGameIndex = 0;

        // Mode 2 outside the tutorial returns to the chooser unless the chooser is already
        // showing; every other case closes the games.
        if (learningMode == 2 && currentRule != 10 && !tutorialAlphabet) {
            resetState();
            openRulesChooser(true);
        } else {
            closeGames();
        }
    }

    /**
     * Builds the list with the inherited builders, opens its first game or re-attaches
     * restoredFragment, and sets iterationsSize.
     */
    public final void loadLevels() {

        if (learningMode == 2) {
            levels = buildRuleLevels();
        } else {
            levels = buildTopicLevels(topicIds);
        }

        if (levels != null && !levels.isEmpty()) {

            // Without a restored fragment, the first level's rule becomes currentRule before
            // openGame runs, so the header test there sees it.
            if (restoredFragment == null) {
                currentRule = ((RuleItem) levels.get(0)).getRuleId();
                openGame(currentGameIndex);
            } else {
                FragmentManager fManager = getSupportFragmentManager();
                FragmentTransaction fTransaction = fManager.beginTransaction();

                fTransaction.replace(ResourceIds.games_container, restoredFragment);
                fTransaction.commit();
            }

            // In mode 2 the last entry is left out of the count, and one more with an extra level:
            // 8 levels give 7, or 6 with an extra level.
            if (learningMode == 2) {
                iterationsSize = levels.size() - 1;
                if (hasExtraLevel) {
                    iterationsSize = levels.size() - 2;
                }
            } else {
                iterationsSize = levels.size();
            }
        }
    }

    public void onGameFinished(int percentOfTrueAnswers, long delayTime) {
        if (levels == null || levels.isEmpty()) return;

        // On the last level, half of the shuffled failed levels are appended for a repeat round
        if (currentGameIndex == levels.size() - 1) {
            // At least two failed levels are needed, because half of one rounds down to nothing; 5
            // failed levels are shuffled and the first 2 appended.
            if (failedLevels != null && !failedLevels.isEmpty() && failedLevels.size() > 1) {
                Collections.shuffle(failedLevels);
                levels.addAll(new ArrayList(failedLevels.subList(0, failedLevels.size() / 2)));
                repeatingGamesState = true;
                repeatStartIndex = levels.size() + 1 - repeatStartIndex;
                failedLevels.clear();
            }
        }

        // While a level follows, the index moves on and the next game is posted after the computed
        // delay; a rule 101 game moves on immediately.
        if (currentGameIndex < levels.size() - 1) {
            long delay = getGameDelay(((RuleItem) levels.get(currentGameIndex)).getRuleId(), percentOfTrueAnswers, delayTime);
            if (((RuleItem) levels.get(currentGameIndex)).getRuleId() == 101) {
                delay = 0L;
            }
            currentGameIndex++;
            scheduleNextGame(delay);
        } else if (currentGameIndex == levels.size() - 1) {
            // Marks completion, so updateProgress shows a full bar from here on.
            iteration = 109;

            // If the last level is already the end screen, or the bonus screen that follows it, the
            // flow is left. Otherwise an entry with rule 109 is appended and opened after 2 s.
            if (((RuleItem) levels.get(currentGameIndex)).getRuleId() == iteration || ((RuleItem) levels.get(currentGameIndex)).getRuleId() == 35) {
                advanceToNext();
            } else {
                levels.add(new RuleItem(iteration));
                ((RuleItem) levels.get(levels.size() - 1)).setRuleId(iteration);
                currentGameIndex++;
                scheduleNextGame(2000L);
            }

        }
    }

    /**
     * Progress is updated before the switch, except while a rule 101 game is current.
     */
    private void scheduleNextGame(long delay) {
        if (currentRule != 101) {
            updateProgress(true);
        }

        shouldOpenNextGame = true;

        // If a runnable is still pending, it is reused, so a second call posts the same one again
        // instead of creating a new one.
        if (delayHandler == null) {
            delayHandler = new Handler();
        }

        if (delayedRunnable == null) {
            delayedRunnable = new Runnable() {
                @Override
                public void run() {
                    // The index is read when the runnable runs, not when it is posted; with no
                    // levels, nothing opens and the flags stay as they are.
                    if (levels != null && levels.size() > 0) {
                        shouldOpenNextGame = false;
                        openGame(currentGameIndex);
                        delayedRunnable = null;
                        delayHandler = null;
                    }
                }
            };
        }

        // The delay is in milliseconds on the handler created on the calling thread.
        delayHandler.postDelayed(delayedRunnable, delay);
    }

    /**
     * Shows the achievement screen outside the level list, with the same argument keys as the rule
     * 37 case and tag "1".
     */
    public void showAchievement(AchievementManager.AchievementData achievementData) {
        Bundle bundle = new Bundle();
        bundle.putInt("AppID", 1);
        bundle.putInt("gameType", 2);
        bundle.putSerializable("achievementData", achievementData);

        currentFragment = new AchievementFragment();
        currentFragment.setArguments(bundle);

        replaceFragment(currentFragment, 1);
    }

    /**
     * Asks for confirmation before leaving a game that already has results; otherwise leaves at once.
     */
    public void handleBack() {
        // An open popup is closed first, and the back press does nothing else.
        if (hasOpenPopup()) {
            closePopup();
        } else {
            // A confirmation is needed only when results exist and the screen is neither the end
            // screen nor the chooser.
            if (userGameData != null && !userGameData.isEmpty()) {
                int rule = currentRule;
                if (rule != 109 && rule != 10) {
                    // Folds the elapsed time in and restarts the stretch, so the onPause call
                    // below adds about nothing and no time is counted twice.
                    timeInGame += AppUtils.getCurrentTime() - timeOnStart;
                    timeOnStart = AppUtils.getCurrentTime();
                    onPause();
                    ConfirmDialog confirmDialog = new ConfirmDialog(this);
                    // The message changes when the session has earned points.
                    confirmDialog.show(getResources().getString(StringIds2.quit_dialog_title),
                            getResources().getString(sessionPoints > 0 ? StringIds2.quit_dialog_progress_message : StringIds2.quit_dialog_message),
                            getResources().getString(StringIds2.quit_dialog_action), getResources().getString(StringIds2.dialog_positive_button),
                            getResources().getString(StringIds2.dialog_negative_button), false, ImageIds.quit_dialog_icon);
                    // Continue resumes timers and any pending switch; quit leaves through
                    // advanceToNext.
                    confirmDialog.setListener(new ConfirmDialog.Listener() {
                        @Override
                        public boolean onContinue() {
                            RulesActivity.this.onResume();
                            return false;
                        }

                        @Override
                        public boolean onQuit() {
                            RulesActivity.this.advanceToNext();
                            return false;
                        }
                    });
                    return;
                }
            }
            advanceToNext();
        }
    }

    /**
     * Records a wrong answer or an answer given with the keyboard, merging it with the first
     * earlier entry for the same word.
     */
    public void recordWrongWord(int type, int currentGame, int currentRuleId, int idStep, int word, boolean isOpenKeyboard) {
        // A keyboard answer counts as a keyboard use and not as a mistake; any other call counts
        // one mistake.
        int mistakes = !isOpenKeyboard ? 1 : 0;

        new StringBuilder().append(isOpenKeyboard).append(" ").append(type).append(" ").append(currentGame).append(" ")
                .append(idStep).append(" ").append(word);

        if (wrongWords == null) {
            wrongWords = new ArrayList();
        }

        if (wrongWords.isEmpty()) {
            wrongWords.add(new AnswerItem(type, currentGame, currentRuleId, idStep, word, mistakes, isOpenKeyboard ? 1 : 0, isOpenKeyboard));
        } else {
            int position = -1;

            // An entry matches only if all five fields match, and the first match ends the search.
            for (int i = 0; i < wrongWords.size(); i++) {
                if (((AnswerItem) wrongWords.get(i)).getType() == type && ((AnswerItem) wrongWords.get(i)).getCurrentGame() == currentGame
                        && ((AnswerItem) wrongWords.get(i)).getCurrentRuleId() == currentRuleId
                        && ((AnswerItem) wrongWords.get(i)).getIdStep() == idStep && ((AnswerItem) wrongWords.get(i)).getWord() == word) {
                    position = i;
                    break;
                }
            }

            // A match keeps its fields and adds the new counts, so two mistakes on the same word
            // give mistakes 2; the keyboard flag takes the latest value.
            if (position != -1) {
                wrongWords.set(position, new AnswerItem(type, currentGame, currentRuleId, idStep,
                        ((AnswerItem) wrongWords.get(position)).getWord(), ((AnswerItem) wrongWords.get(position)).getMistakes() + mistakes,
                        ((AnswerItem) wrongWords.get(position)).getOpenKeyboardCount() + (isOpenKeyboard ? 1 : 0), isOpenKeyboard));
            } else {
                wrongWords.add(new AnswerItem(type, currentGame, currentRuleId, idStep, word, mistakes, isOpenKeyboard ? 1 : 0, isOpenKeyboard));
            }
        }
    }

}

/*
 * Hosts the game screens. It turns the chosen words into a list of games, opens each game or end
 * screen as a fragment in one container, records answers into session and overall result lists,
 * and saves progress and in-app time when the results screen is requested. Control runs from
 * onCreate through setupGame to loadWords, which builds the games and calls openWordAt. openWordAt
 * and openNewFragment lead to openNewFragmentFull, which may divert to a word list, save progress,
 * let adjustResultType pick an extra screen and post a GameLauncher. Fragments report back through
 * the GameHost methods and ImeBackEvent messages, and onSaveInstanceState and onCreate carry the
 * lists, flags and current fragment across recreation.
 */
package com.norvotix.activities.baseGames;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.MediaPlayerService;
import com.norvotix.widgets.SmartEditText;
import com.google.firebase.perf.metrics.Trace;

import dashboard.DashboardItem;
import dashboard.DashboardListParcelable;
import dashboard.DashboardSubItem;

import db.AnalyticsEvent;

import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialog3;

import endscreens.ReviewPrompter;

import events.EventMessage;

import app.data.GroupManager;

import gamebase.GameHost;

import helpers.ActivityRegistry;
import app.core.EventLogger;
import helpers.SessionManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import logging.Logger;

import models.AnswerItem;
import models.GameItem;
import models.GameListParcelable;
import models.GameResult;
import events.ImeBackEvent;
import models.ResultListHolder;
import models.WordEntry;
import models.WordListParcelable;

import org.greenrobot.eventbus.ThreadMode;

import parsers.IdListParser;

import com.google.firebase.perf.FirebasePerformance;

import phrasegames.PhraseGameFragment202;
import phrasegames.PhraseGameFragment212;
import phrasegames.PhraseGameFragment213;

import placement.PlacementResultFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import repository.GameDataLoader;
import repository.ProgressHelper;
import app.billing.PurchaseStore;
import app.billing.SubscriptionManager;
import app.billing.TimeTracker;
import app.billing.WordRepository;
import repository.WordsTask;

import app.res.AnimIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds2;

import speech.SpeechListenFragment;
import speech.SpeechQuizFragment;
import speech.SpeechSessionFragment;
import speech.SpeechSpellFragment;

import vocabularygames.VocabularyGameFragment305;
import vocabularygames.VocabularyGameFragment306;
import vocabularygames.VocabularyGameFragment307;
import vocabularygames.VocabularyGameFragment308;
import vocabularygames.VocabularyGameFragment309;
import vocabularygames.VocabularyGameFragment310;
import vocabularygames.VocabularyGameFragment311;

import wordlist.WordListFragment;

/**
 * Activity that runs the word and phrase games.
 * <p>
 * It handles:
 * <ul>
 *     <li>Game loading and switching between different circle games</li>
 *     <li>User progress tracking (answers, results, streaks, flowers/bees)</li>
 *     <li>Purchase validation for the played content</li>
 *     <li>Interactions with fragments and UI components</li>
 *     <li>Session timing</li>
 * </ul>
 *
 * Extends {@link AbstractActivity} and implements {@link GameHost} for game callbacks.
 */
public class wpActivity extends AbstractActivity implements GameHost {
    /**
     * Set to true when state is restored, and 2000 ms after each onResume.
     */
    public boolean readyForInput;
    /**
     * Sum of the second and third progress phases for gameType 8, passed to the results screen as
     * currentSubtopicProgress.
     */
    public float subtopicProgress;
    /**
     * Created by connectMediaBrowser for variant-111 sessions and disconnected in onDestroy.
     */
    public MediaBrowserCompat mediaBrowser;
    /**
     * The WordsTask in use. A new spelling or 306 launch cancels the previous one, and onDestroy
     * cancels it as well.
     */
    public WordsTask wordsTask;
    /**
     * Last input handed to showSoftKeyboard; a later call with null reuses it.
     */
    public SmartEditText inputText;
    /**
     * Fragment shown in linear_data_container, tagged "game_" plus gameId. onSaveInstanceState
     * stores it under that tag and onCreate restores it by the same key.
     */
    public Fragment currentFragment;
    /**
     * Its inner ProgressCalculator returns the progress phases read by setupGame,
     * handleResultAction and loadGameData. It is created in onCreate.
     */
    public WordRepository scoreCalculator;
    /**
     * Positions in dashboardList where updateCurrentPosition starts its search. They are read from
     * the intent for gameType 8 and saved across recreation.
     */
    public int topicPosition;
    public int subtopicPosition;
    public int subtopicRowPosition;
    /**
     * Dashboard topics, each a DashboardItem whose sub-items are subtopics. When null,
     * loadGameData does nothing and resetGame keeps its result lists.
     */
    public ArrayList dashboardList;
    /**
     * Kept so onResume can reopen the same dialog while pauseDialogOpened is set.
     */
    public ConfirmDialog currentDialog;
    /**
     * Builds the word lists and game lists. It is created in onCreate before setupGame or
     * openGameByType use it, and recreated by loadGameData for a new subtopic.
     */
    public GameDataLoader gameDataLoader;

    /**
     * List of games currently available in this session.
     */
    public ArrayList<GameItem> games = new ArrayList<>();

    /**
     * Stores game results for the current play session only.
     */
    public ArrayList<GameResult> sessionResults = new ArrayList<>();

    /**
     * Stores all game results across the entire session.
     */
    public ArrayList<GameResult> allResults = new ArrayList<>();

    /**
     * Saved across recreation. onResume reopens the pause dialog while it is set, and onGameExit
     * does not open a second one.
     */
    public boolean pauseDialogOpened = false;
    /**
     * Set when adjustResultType picks the unlock screen (27), which keeps that screen from being
     * picked again until the results launch resets the flag.
     */
    public boolean levelFrOpened = false;
    /**
     * Milliseconds of use not yet added to the TimeTracker.
     */
    public long inAppDuration = 0L;
    /**
     * Elapsed-time start of the running interval, or 0 when no interval is open.
     */
    public long sessionStartTime = 0L;
    /**
     * One-shot flags raised when the results screen is requested. adjustResultType consumes them,
     * turning a results request into the streak (30) or goal (31) screen.
     */
    public boolean showStreak = false;
    public boolean showGoal = false;

    /**
     * curSesFavCount is the favourite count already shown to the user, used as the baseline;
     * matchedCount is the latest count from adjustResultType.
     */
    public int curSesFavCount = 0;
    public int matchedCount = 0;

    /**
     * Steps taken so far, divided by countWords for the progress bar. The start and results
     * launches reset it to 0.
     */
    public int currentWpIndex = 0;
    /**
     * 0 when no save has started for the current results, 1 while a WordRepository save runs, and
     * 2 once it reports success. Only state 0 starts a save; clearSessionResults and the results
     * launch set it back to 0.
     */
    public int progressSaveState = 0;

    /**
     * Registered through a weak reference, which by itself does not keep the activity alive.
     */
    public wpActivity() {
        ActivityRegistry.register(new WeakReference<>(this));
        Logger.getInstance().log("LocaleUtils", "LocaleUtils");
    }

    /**
     * Counts the words not yet answered. A null or empty list gives 0, which setupGame and
     * handleResultAction treat the same as every word answered.
     */
    private int countUnanswered() {
        int wrongCount = 0;
        if (words != null && !words.isEmpty()) {
            for (WordEntry word : (ArrayList<WordEntry>) words) {
                if (!word.isAnswered()) {
                    wrongCount++;
                }
            }
        }
        return wrongCount;
    }

    /**
     * These static accessors let GameLauncher and the load callbacks read and write this
     * activity's fields. Each setter returns the value it stored.
     */
    public static MediaBrowserCompat getMediaBrowser(wpActivity activity) {
        return activity.mediaBrowser;
    }

    public static int getProgressSaveState(wpActivity activity) {
        return activity.progressSaveState;
    }

    public static Fragment getCurrentFragment(wpActivity activity) {
        return activity.currentFragment;
    }

    public static Fragment setCurrentFragment(wpActivity activity, Fragment fragment) {
        activity.currentFragment = fragment;
        return fragment;
    }

    public static int setProgressSaveState(wpActivity activity, int state) {
        activity.progressSaveState = state;
        return state;
    }

    public static ArrayList filterAnswersStatic(wpActivity activity, ArrayList correctWords, ArrayList wrongWords, boolean isCorrect) {
        return activity.filterAnswers(correctWords, wrongWords, isCorrect);
    }

    public static ArrayList getSessionResults(wpActivity activity) {
        return activity.sessionResults;
    }

    public static float getSubtopicProgress(wpActivity activity) {
        return activity.subtopicProgress;
    }

    public static void handleResultActionStatic(wpActivity activity, int appId, int id) {
        activity.handleResultAction(appId, id);
    }

    public static void showKeyboardStatic(wpActivity activity, SmartEditText input) {
        activity.showSoftKeyboard(input);
    }

    public static int setCurrentWpIndex(wpActivity activity, int index) {
        activity.currentWpIndex = index;
        return index;
    }

    public static void openFragmentStatic(wpActivity activity, int appId, FragmentTransaction transaction, Fragment fragment, Bundle args, int nextGame, Boolean typing) {
        activity.showFragment(appId, transaction, fragment, args, nextGame, typing);
    }

    public static void connectMediaBrowserStatic(wpActivity activity) {
        activity.connectMediaBrowser();
    }

    public static WordsTask getWordsTask(wpActivity activity) {
        return activity.wordsTask;
    }

    public static WordsTask setWordsTask(wpActivity activity, WordsTask task) {
        activity.wordsTask = task;
        return task;
    }

    public static ArrayList getGames(wpActivity activity) {
        return activity.games;
    }

    public static int getCurSesFavCount(wpActivity activity) {
        return activity.curSesFavCount;
    }

    public static int setCurSesFavCount(wpActivity activity, int count) {
        activity.curSesFavCount = count;
        return count;
    }

    public static int getMatchedCount(wpActivity activity) {
        return activity.matchedCount;
    }

    public static boolean setLevelFrOpened(wpActivity activity, boolean opened) {
        activity.levelFrOpened = opened;
        return opened;
    }

    /**
     * Adds the time since sessionStartTime and closes the interval, so a second call adds nothing.
     * For example, a start of 10,000 and a current time of 25,000 add 15,000 ms and set the start
     * to 0.
     */
    private void accumulateInAppTime() {
        if (sessionStartTime > 0) {
            inAppDuration += AppUtils.getElapsedTime() - sessionStartTime;
            sessionStartTime = 0;
        }
    }

    // Getters
    public int getAppId() {
        return appId;
    }

    public int getCircleGameId() {
        return circleGameId;
    }

    public int getColorTheme() {
        return colorTheme;
    }

    /**
     * Reads the preference stored for subtopicIds and parses it into an id array. loadWords uses
     * it to build games for game types without a branch of their own.
     */
    public final int[] getSubtopicIds() {
        return IdListParser.parse(AppPreferences.getFavoriteGames(this, subtopicIds));
    }

    public int getGameId() {
        return gameId;
    }

    public int getGameType() {
        return gameType;
    }

    public ArrayList getAllResults() {
        return allResults;
    }

    public long getInAppDuration() {
        return inAppDuration;
    }

    public int getStageId() {
        return stageId;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Turns a results request (24) into one of the extra screens. Each check fires only while the
     * result is still 24, so earlier checks win: unlock 27, goal 31, streak 30, rating 32,
     * favourites 34, then bonus 28. Any other request passes through unchanged. The unlock, goal
     * and streak checks consume their flags, so leaving such a screen and requesting 24 again
     * moves on to the next check.
     */
    public final int adjustResultType(int appId, int resultType) {
        // Level unlock screen
        int finalResultType = resultType;
        // The unlock screen needs all of these: a non-challenge, unlocked game; the "ch" setting
        // at 0; circle 201 or 301; the end-game level preference; and no unlock screen shown yet.
        if (gameType != 13 && !gameLocked && (AppPreferences.getSettingValue(this, 0, "ch") == 0) && (resultType == 24) && !levelFrOpened &&
                (circleGameId == 201 || circleGameId == 301) && AppPreferences.isEndGameLevel(this)) {
            // On the first qualifying results screen the counter is 0, so it is only raised. The
            // unlock screen can appear from the next such screen on, and only when getUnlockCount
            // is above 0.
            int execCount = AppPreferences.getSessionCount(this, "vocabulary_end_game_premium");
            if (execCount > 0) {
                int unlockPercent = AppUtils.getUnlockCount(this, appId, stageId, languageCode);
                if (unlockPercent > 0) {
                    levelFrOpened = true;
                    finalResultType = 27;
                }
            } else {
                AppPreferences.incrementSessionCount(this, "vocabulary_end_game_premium");
            }
        }

        // A pending goal wins over a pending streak; the streak flag then stays set for a later
        // results request.
        if (finalResultType == 24 && showGoal) {
            showGoal = false;
            finalResultType = 31;
        }

        // Trial games never get the streak screen, and for them the flag stays set.
        if (finalResultType == 24 && showStreak && !isTrialGame) {
            showStreak = false;
            finalResultType = 30;
        }

        // App Rate
        if (finalResultType == 24 &&
                !isTrialGame &&
                AppPreferences.isEndGameInvite(this) &&
                AppPreferences.isEndGameInviteSession(this) &&
                (AppUtils.getRateStatus(this) != 0) &&
                AppUtils.canShowEndScreens(this)) {
            // Rating screen when both invite preferences hold, the rate status is not 0 and end
            // screens may be shown. No flag is consumed here.
            finalResultType = 32;
        }

        String state = circleGameId + " " + finalResultType + " " + AppPreferences.isEndGameFavorite(this);
        // Favourites: each current word in the favourite group counts towards matchedCount. Screen
        // 34 opens outside trial only when that count exceeds the baseline curSesFavCount, for
        // example 5 matched against 2.
        if (finalResultType == 24 &&
                (circleGameId == 201 || circleGameId == 301) &&
                AppPreferences.isEndGameFavorite(this) &&
                AppUtils.canShowEndScreens(this) &&
                SubscriptionManager.getInstance(this).isCourseActive(AppUtils.getLanguageId(this))) {
            matchedCount = 0;
            GroupManager groupManager = new GroupManager(this, AppUtils.getLanguageId(this));
            for (WordEntry word : (ArrayList<WordEntry>) words) {
                if (groupManager.isFavorite(this, appId, word.getWordId())) {
                    matchedCount++;
                }
            }

            String counts = curSesFavCount + " " + matchedCount;

            if (!isTrialGame && (matchedCount - curSesFavCount > 0)) {
                finalResultType = 34;
            }
        }

        // Bonus level
        if (finalResultType == 24 && beesCount > 0 && gameType == 8) {
            // The bonus check uses the first entry of the bonus levels.
            if (AppUtils.hasBonusLevel(this, gameLocked, progressInfo.getBonusLevels(this)[0])) {
                finalResultType = 28;
            }
        }

        return finalResultType;
    }

    public boolean isGameLocked() {
        return gameLocked;
    }

    public int getSubtopicId() {
        return subtopicId;
    }

    public int getTopicId() {
        return topicId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Builds a list of answers that match the given correctness filter and current topic/subtopic IDs.
     * <p>
     * Iterates through session results and filters them based on:
     *   -  Game type (topicId/subtopicId match unless gameType == 9)
     *   -  Answer correctness (answer 1 or 2 if correctOnly is true, 0 otherwise)
     *
     * @param correctOnly if true, include only correct answers; if false, include only wrong answers
     * @return the filtered list of AnswerItem objects
     */
    public final ArrayList buildWordList(boolean correctOnly) {
        ArrayList<AnswerItem> answers = new ArrayList<>();
        if (sessionResults != null && !sessionResults.isEmpty()) {
            for (GameResult word : sessionResults) {
                // Answers other than 0, 1 or 2 land in neither list. For gameType 9, results from
                // every topic count.
                if ((gameType == 9 || (topicId == word.getTopicId() && subtopicId == word.getSubtopicId())) &&
                        ((correctOnly && (word.getAnswer() == 1 || word.getAnswer() == 2)) || (!correctOnly && (word.getAnswer() == 0)))) {
                    // Each AnswerItem holds the word id and the recorded text, plus the answer
                    // text and extra looked up for the current mode and stage.
                    answers.add(new AnswerItem(word.getWordId(), word.getText(), AppUtils.getAnswerText(this, word.getAppId(), mode, word.getWordId()), AppUtils.getAnswerExtra(this, stageId, word.getAppId(), word.getWordId())));
                }
            }
        }

        return answers;
    }

    /**
     * Total words over all games, used as the progress denominator: games of 5, 5 and 10 words
     * give 20.
     */
    public final int countWords() {
        int total = 0;
        for (GameItem a : games) {
            total += a.getWords().size();
        }

        return total;
    }

    public final void hideKeyboard() {
        // Acts only in keyboard mode 1, and hides the keyboard through the content view's window
        // token.
        if (settings.getKeyboardMode() == 1) {
            View root = findViewById(android.R.id.content);
            if (root != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(root.getWindowToken(), 1);
                }
            }
        }
    }

    /**
     * Picks the first screen for the current game type. gameType 8 shows the start screen (23)
     * while the first phase is positive and words remain, and otherwise goes straight to circle
     * 201 for app 2 or 301 for other apps. gameType 9 shows the start screen for special games,
     * and gameType 13 opens the challenge intro (36). Any other type plays gameId, switched to the
     * circle game when levelType is 11.
     */
    public final void setupGame() {
        // gameType 8 loads the words itself when none were passed in.
        if ((words == null || words.isEmpty()) && gameType == 8) {
            words = gameDataLoader.loadWords(appId);
        }

        setTopBarVisible(false);
        setProgressBarVisible(false);

        String msg = gameType + " " + levelType + " " + appId + " " + gameVariant;

        if (gameType == 8) {
            float[] phases = scoreCalculator.new ProgressCalculator().getPhases(appId, getTopicId(), getSubtopicId(), languageCode);

            String phasesMessage = phases[0] + " " + phases[1] + " " + phases[2] + " " + getTopicId() + " " + getSubtopicId();

            // Written as !(x <= 0), so a NaN first phase also leads to the start screen.
            if (!(phases[0] <= 0) && countUnanswered() != 0) {
                gameId = 23;
                setGameTitle(appId, 23, getResources().getString(StringIds2.game_start_title), false);
                openNewFragment(appId, gameId, -1, 1, true);
            } else {
                int type = 301;
                if (appId == 2) {
                    type = 201;
                }
                gameId = type;
                circleGameId = type;
                loadWords(type, 0);
            }
        } else if (gameType == 9) {
            if (!isSpecialGame()) {
                loadWords(gameId, 0);
            } else {
                gameId = 23;
                setGameTitle(appId, 23, getResources().getString(StringIds2.game_start_title), false);
                openNewFragment(appId, gameId, -1, 1, true);
            }
        } else if (gameType == 13) {
            openNewFragment(appId, 36, -1, 1, true);
        } else {
            if (levelType == 11) {
                int type = 301;
                // Needs at least one word, because the circle follows the first word's app id.
                if (((WordEntry) words.get(0)).getAppId() == 2) {
                    type = 201;
                }
                gameId = type;
                circleGameId = type;
            }

            loadWords(gameId, 0);
        }
    }

    /**
     * Connects to MediaPlayerService and, once connected, installs a MediaControllerCompat for the
     * session token on this activity. Failure and suspension are ignored, and onDestroy
     * disconnects.
     */
    public final void connectMediaBrowser() {
        mediaBrowser = new MediaBrowserCompat(this,
                new ComponentName(this, MediaPlayerService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        MediaControllerCompat mediaController = new MediaControllerCompat(wpActivity.this, mediaBrowser.getSessionToken());
                        MediaControllerCompat.setMediaController(wpActivity.this, mediaController);
                    }

                    @Override
                    public void onConnectionFailed() {
                    }

                    @Override
                    public void onConnectionSuspended() {
                    }
                }, null);
        mediaBrowser.connect();
    }

    /**
     * True if a counted result exists for the word. onAnswerRecorded relies on this so that a
     * circle word earns rewards only once.
     */
    public final boolean hasAnsweredWord(int wordId) {
        for (GameResult result : sessionResults) {
            String message = result.getText() + " " + result.isCounted();
            if (result.getWordId() == wordId && result.isCounted()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stores a result once per key in each list. allResults keys on circle, game and word.
     * sessionResults uses the same key, except in input rounds (216, 312), where the game id is
     * ignored. So word 7 answered in games 3 and 4 of circle 216 enters allResults twice but
     * sessionResults once. An earlier result always wins over a later one.
     */
    public final void addResult(GameResult resultWord) {
        if (allResults.isEmpty()) {
            allResults.add(resultWord);
        } else {
            boolean containsId = false;
            for (int i = 0; i < allResults.size(); i++) {
                if ((allResults.get(i).getCircleId() == resultWord.getCircleId() &&
                            allResults.get(i).getGameId() == resultWord.getGameId() &&
                            allResults.get(i).getWordId() == resultWord.getWordId())) {
                    containsId = true;
                }
            }

            if (!containsId)
                allResults.add(resultWord);
        }

        if (!sessionResults.isEmpty()) {
            boolean containsId = false;
            for (int i = 0; i < sessionResults.size(); i++) {
                if (circleGameId == 216 || circleGameId == 312) {
                    if ((sessionResults.get(i).getCircleId() == resultWord.getCircleId() &&
                            sessionResults.get(i).getWordId() == resultWord.getWordId())) {
                        containsId = true;
                    }
                } else {
                    if ((sessionResults.get(i).getCircleId() == resultWord.getCircleId() &&
                            sessionResults.get(i).getGameId() == resultWord.getGameId() &&
                            sessionResults.get(i).getWordId() == resultWord.getWordId())) {
                        containsId = true;
                    }
                }
            }

            String message = containsId + " " + resultWord.getText();

            if (!containsId)
                sessionResults.add(resultWord);
        } else {
            resultWord.getText();
            sessionResults.add(resultWord);
        }
    }

    /**
     * Special games are variant-9 games with variant 3 or 6. They get the start screen and take
     * the circle-game branch of loadWords.
     */
    public boolean isSpecialGame() {
        return gameType == 9 && (gameVariant == 3 || gameVariant == 6);
    }

    /**
     * Makes the chosen circle current before loadWords builds its games, since buildGames reads
     * circleGameId.
     */
    public void onCircleGameSelected(int newCircleGameId, int direction) {
        circleGameId = newCircleGameId;

        String message = "onCircleGameSelected: " + circleGameId;

        loadWords(newCircleGameId, direction);
    }

    public void onLevelComplete(int appId, int currentIndex, ArrayList filteredCorrectWords, ArrayList filteredIncorrectWords, boolean isNavigatingForward) {
        // Placement sessions (gameType 11) open the next placement game, or else disable the
        // placement test and show its result. Other types go to the next game, with -1 after the
        // last so openWordAt opens the results: 3 games and currentIndex 2 give -1.
        if (gameType == 11) {
            if (SessionManager.getInstance(this).hasNextGame()) {
                openGameByType();
            } else {
                AppPreferences.disablePlacementTestForCourse(this, AppUtils.getLanguageId(this));
                showPlacementResult();
            }
        } else {
            int selectedIndex = (currentIndex >= games.size() - 1) ? -1 : currentIndex + 1;
            openWordAt(selectedIndex, isNavigatingForward);
        }

    }

    /**
     * loadWords rebuilds the games first, so index opens directly only when no games can be built
     * for it.
     */
    public void openFragmentAt(int index, int direction) {
        String message = circleGameId + " openFragment: " + index + "";
        loadWords(index, direction);
    }

    /**
     * Only screen 37 uses the given bundle. Any other index reloads the start screen (23) and
     * ignores the bundle.
     */
    public void openFragmentWithBundle(int index, int direction, Bundle args) {
        String message = circleGameId + " openFragment: " + index + "";

        if (index == 37) {
            openNewFragmentFull(-1, index, -1, 1, true, args);
        } else {
            loadWords(23, direction);
        }
    }

    /**
     * Adjusts the icon type for premium or subscribed users. Type 5 becomes 4 for them and 3 for
     * everyone else; type 3 becomes 0 for them. Other types pass through.
     */
    @Override
    public Integer getResultIcon(int appId) {
        int type = AppUtils.getResultIconType(this, appId, stageId);
        if (type == 5) {
            if (settings.getPremiumStatus() == 1 || (settings.getSubscriptionStatus(this) == 1)) {
                type = 4;
            } else {
                type = 3;
            }
        } else if (type == 3 && (settings.getPremiumStatus() == 1 || (settings.getSubscriptionStatus(this) == 1))) {
            type = 0;
        }

        return type;
    }

    public void openNewFragment(int appId, int index, int editTextId, int direction, boolean needKeyboard) {
        // Each call starts from an empty bundle.
        openNewFragmentFull(appId, index, editTextId, direction, needKeyboard, new Bundle());
    }

    @Override
    public void onBackPressedAction() {
        handleBackPressed();
    }

    /**
     * Central step before any screen opens. It begins a transaction with slide animations, and may
     * divert to a word list or exit dialog for list modes and locked content. It then fills the
     * bundle with the game's data, saves progress and time on the results screen, lets
     * adjustResultType swap in an extra screen, and posts a GameLauncher with the result.
     */
    public void openNewFragmentFull(int appId, int index, int nextEditTextId, int firstTime, boolean needKeyboard, Bundle externalArgs) {
        if (!isFinishing()) {
            String message = appId + " " + circleGameId + " openNewFragment: " + index;
            String type = gameType + " " + index + " " + nextEditTextId + " " + firstTime + " " + showStreak + " " + showGoal;

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Only keyboard launches animate. firstTime 1 slides in from the bottom (from the top
            // in right-to-left layouts), except for the start screen; other values slide the
            // opposite way.
            if (needKeyboard) {
                if (firstTime == 1) {
                    if ((index != 23)) {
                        transaction.setCustomAnimations(AppUtils.isRtl(this) ? AnimIds.slide_in_top : AnimIds.slide_in_bottom,
                                AppUtils.isRtl(this) ? AnimIds.slide_out_bottom : AnimIds.slide_out_top);
                    }
                } else {
                    transaction.setCustomAnimations(AppUtils.isRtl(this) ? AnimIds.slide_in_bottom : AnimIds.slide_in_top,
                            AppUtils.isRtl(this) ? AnimIds.slide_out_top : AnimIds.slide_out_bottom);
                }
            }

            // Phrase games (gameType 10): list modes 1 and 3 show the word list instead of the
            // game, and mode 2 asks to exit. Any other mode carries on below.
            if (gameType == 10) {
                int headerId = AppUtils.getLanguageId(this);
                ArrayList entries = AppUtils.toIdList(words);
                int num = AppUtils.getListMode(this, headerId, entries);

                String numMessage = num + " ";

                switch (num) {
                    case 1:
                    case 3:

                        if (AppPreferences.popNoSoundPerSession(this))
                            AppPreferences.setShowNoSoundPerSession(this, false);

                        setGameTitle(appId, 100, getResources().getString(StringIds2.word_list_title), true);

                        externalArgs.putInt("resource_arg_1", appId);
                        externalArgs.putInt("resource_arg_2", index);
                        externalArgs.putInt("resource_arg_3", firstTime);
                        externalArgs.putInt("resource_arg_4", 1);
                        externalArgs.putInt("resource_arg_5", headerId);

                        WordListFragment fragment = new WordListFragment();
                        fragment.setWords(entries);
                        showFragment(appId, transaction, fragment, externalArgs, index, false);
                        return;
                    case 2:
                        if (AppPreferences.popNoSoundPerSession(this))
                            AppPreferences.setShowNoSoundPerSession(this, false);
                        showExitDialog();
                        return;
                }
            }

            // Variant 111 uses the target language id and gameType 9 the source one. List modes 1
            // and 3 again show the word list instead of the game.
            if ((gameVariant == 111) || (gameType == 9)) {
                int headerId = gameVariant == 111 ? AppUtils.getTargetLanguageId(this) : AppUtils.getLanguageId(this);
                ArrayList entries = AppUtils.toIdList(words);
                int num = AppUtils.getAppListMode(this, appId, headerId, entries);
                if (num == 1 || num == 3) {
                    setGameTitle(appId, 100, getResources().getString(StringIds2.word_list_title), true);

                    externalArgs.putInt("resource_arg_1", appId);
                    externalArgs.putInt("resource_arg_2", index);
                    externalArgs.putInt("resource_arg_3", firstTime);
                    externalArgs.putInt("resource_arg_4", 3);
                    externalArgs.putInt("resource_arg_5", headerId);

                    WordListFragment fragment = new WordListFragment();
                    fragment.setWords(entries);
                    showFragment(appId, transaction, fragment, externalArgs, index, false);
                    return;
                }
            }

            // nextEditTextId is a position in games. The next game's id, or 0 for the last game,
            // goes into the bundle with this game's title, circle and words: 3 games and position
            // 2 give nextGameID 0.
            if (nextEditTextId > -1) {
                int nextGameIndex = (nextEditTextId + 1) < games.size() ? games.get(nextEditTextId + 1).getGameId() : 0;
                externalArgs.putInt("nextGameID", nextGameIndex);
                externalArgs.putInt("indexGame", nextEditTextId);
                externalArgs.putString("TitleGame", games.get(nextEditTextId).getTitle());
                externalArgs.putInt("CircleGameID", games.get(nextEditTextId).getCircleGameId());
                externalArgs.putParcelable("ListWords", new WordListParcelable(games.get(nextEditTextId).getWords()));

                boolean changed = (this.gameId != index);
                // The header uses the first word's id, so words must not be empty here. changed
                // tells whether this game differs from the current one.
                setGameHeader(appId, index, games.get(nextEditTextId).getTitle(), changed, ((WordEntry) words.get(0)).getWordId());
            } else {
                externalArgs.putInt("indexGame", 0);
                externalArgs.putInt("CircleGameID", circleGameId);
                externalArgs.putParcelable("ListWords", new WordListParcelable(words));
            }

            // Locked content shows the word list instead, except for the start screen and for
            // variants 111 and 36.
            if (index != 23 && !isWordGameUnlocked(index) && gameVariant != 111 && gameVariant != 36) {
                setGameTitle(appId, 100, getResources().getString(StringIds2.word_list_title), true);

                externalArgs.putInt("resource_arg_1", appId);
                externalArgs.putInt("resource_arg_2", index);
                externalArgs.putInt("resource_arg_3", firstTime);
                showFragment(appId, transaction, new WordListFragment(), externalArgs, index, false);
                return;
            }

            // With saving disabled, nothing is saved, the streak and goal flags are neither set
            // nor passed, and adjustResultType is not applied.
            if (!AppUtils.isSavingDisabled()) {
                if (index == 24) {
                    // One save per results screen: it starts only at state 0 with results present,
                    // and variant 8 never saves. The WordRepository gets a copy of the session
                    // results, which GameLauncher clears afterwards.
                    if (sessionResults != null && !sessionResults.isEmpty() && progressSaveState == 0 && gameVariant != 8 && !AppUtils.isSavingDisabled()) {
                        progressSaveState = 1;

                        WordRepository progressRepo = new WordRepository(this,
                                stageId,
                                new ArrayList<>(sessionResults),
                                gameType,
                                progressKey,
                                subtopicIds);

                        progressRepo.setCallback(new WordRepository.SaveCallback() {
                            @Override
                            public void onSaved() {
                                if (AppUtils.isDebugMode(wpActivity.this)) {
                                    Toast.makeText(wpActivity.this, "Progress saved!", Toast.LENGTH_SHORT).show();
                                }

                                // Moves to 2 only if nothing reset the state while the save was
                                // running.
                                if (progressSaveState == 1) {
                                    progressSaveState = 2;
                                }
                            }

                            @Override
                            public void onProgress(int progress) {

                            }
                        });

                        progressRepo.execute();
                    }

                    // Time is added and the flags are checked only while no streak or goal screen
                    // is pending.
                    if (!showStreak && !showGoal) {
                        accumulateInAppTime();

                        long dayTime = AppUtils.getDayStart();

                        TimeTracker tracker = new TimeTracker();
                        long savedTime = tracker.getSavedTime(this, stageId, dayTime);

                        // The streak screen is due when nothing has been saved for today yet and
                        // the streak preference has changed.
                        if (savedTime == 0 && AppPreferences.isStreakTimeChanged(this)) {
                            showStreak = true;
                        }

                        long maxScreenTime = savedTime + getInAppDuration();

                        // The goal is in milliseconds: 10 minutes give 600,000. With 450,000 saved
                        // plus 200,000 now, the total of 650,000 reaches the goal, so the goal
                        // screen is due.
                        long goalTimeNow = settings.getDailyGoalMinutes(this) * 60000L;
                        if (!showGoal && AppPreferences.isGoalTimeChanged(this) && maxScreenTime >= goalTimeNow) {
                            showGoal = true;
                        }

                        // The session time is stored and the timer restarted, so the same time is
                        // not added twice.
                        if (getInAppDuration() > 0) {
                            tracker.addTime(this, stageId, getInAppDuration());
                            resetSessionTimer();
                        }
                    }
                }

                externalArgs.putInt("gameType", gameType);
                externalArgs.putBoolean("showStreak", showStreak);
                externalArgs.putBoolean("showGoal", showGoal);
                // Challenges keep their requested screen.
                if (gameType != 13)
                    index = adjustResultType(appId, index);
            }

            // An index of -1 opens nothing.
            if (index != -1) {
                openGameRunnable(appId, index, transaction, externalArgs, firstTime, nextEditTextId);
            }
        }
    }

    /**
     * Updates the bees and the game state only; unlike onAnswerRecorded, no result is stored.
     */
    @Override
    public void onAnswerScored(int appId, int gameId, int wordId, String text, int answer) {
        int[] gameStatus = AppUtils.computeScore(this, appId, circleGameId, gameId, wordId, text, answer);
        showBees(gameStatus[1]);
        refreshGameState(appId, gameId, true);
    }

    /**
     * Opens the game fragment for the given game index
     *
     * @param index         the position of the game in the `games` list
     * @param animationLock whether the transition is animated
     */
    public final void openWordAt(int index, boolean animationLock) {
        String message = index + " " + animationLock + " " + games.size();
        // Out-of-range positions open the results screen, with appId -1 for variant 111 and
        // gameType 10.
        if (index == -1 && gameVariant == 111) {
            openNewFragment(-1, 24, -1, 1, true);
        } else if (games != null && !games.isEmpty() && index >= 0 && index < games.size()) {
            openNewFragment(games.get(index).getAppId(), games.get(index).getGameId(), index, 1, animationLock);
        } else {
            if (gameType == 10) {
                openNewFragment(-1, 24, -1, 1, true);
            } else {
                openNewFragment(appId, 24, -1, 1, true);
            }
        }
    }

    /**
     * Moves on to the next subtopic of the dashboard and reloads its words, or, when the
     * content is not available, shows a dialog about the expired purchases.
     */
    public void loadGameData() {
        if (dashboardList != null) {
            // A next subtopic was found, so the session is cleared and gameType 8 recomputes its
            // progress. A new loader then loads that subtopic's words for setupGame.
            if (updateCurrentPosition(appId)) {
                if (sessionResults != null)
                    sessionResults.clear();
                resetCounters();

                if (gameType == 8) {
                    if (scoreCalculator != null) {
                        float[] phases = scoreCalculator.new ProgressCalculator().getPhases(appId, topicId, subtopicId, languageCode);
                        subtopicProgress = phases[1] + phases[2];
                    }
                }
                gameDataLoader = new GameDataLoader(this, gameType, stageId, mode, languageCode, topicId, subtopicId, settings);
                words = gameDataLoader.loadWords(appId);
                setupGame();
            } else {
                // Records with status 2 count as expired. When no record has another status,
                // including when there are no records at all, the all-expired dialog is shown.
                boolean allPuchasesExpired = true;
                int numPurchasesExpired = 0;
                String expiredGameTitle = "";

                PurchaseStore store = new PurchaseStore(this);
                ArrayList<PurchaseStore.Record> records = store.getRecords(stageId, appId);
                for (PurchaseStore.Record record : records) {
                    if (record.getStatus() != 2) {
                        allPuchasesExpired = false;
                    }
                    if (record.getStatus() == 2) {
                        numPurchasesExpired++;
                        // With several expired records the last title is kept, but it is shown
                        // only when exactly one record expired.
                        expiredGameTitle = AppUtils.getPurchaseTitle(this, appId, mode, record.getId());
                    }
                }

                ConfirmDialog dialog = new ConfirmDialog(this);
                if (allPuchasesExpired) {
                    ConfirmDialog.ConfirmDialogCallback callback = new ConfirmDialog.ConfirmDialogCallback() {
                        @Override
                        public boolean onConfirm() {
                            // The analytics event is posted 500 ms later on a Handler, while
                            // finishGame runs at once.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus bus = EventBus.getDefault();
                                    bus.post(new AnalyticsEvent(13));
                                }
                            }, 500);
                            finishGame();
                            return false;
                        }

                        @Override
                        public boolean onCancel() {
                            return false;
                        }
                    };

                    dialog.show(
                            getResources().getString(StringIds2.expired_title),
                            getResources().getString(StringIds2.expired_message),
                            getResources().getString(StringIds2.dialog_positive),
                            getResources().getString(StringIds2.dialog_negative),
                            true);
                    dialog.setCallback(callback);
                } else {
                    ConfirmDialog.ConfirmDialogCallback callback = new ConfirmDialog.ConfirmDialogCallback() {
                        @Override
                        public boolean onConfirm() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus bus = EventBus.getDefault();
                                    // Event 10 for app 2, and 11 for any other app.
                                    bus.post(new AnalyticsEvent((appId == 2) ? 10 : 11));
                                }
                            }, 500);
                            finishGame();
                            return false;
                        }

                        @Override
                        public boolean onCancel() {
                            return false;
                        }
                    };

                    dialog.show(
                            getResources().getString(StringIds2.expired_some_title),
                            (numPurchasesExpired == 1) ?
                                    getResources().getString(StringIds2.expired_one_message, expiredGameTitle) :
                                    getResources().getString(StringIds2.expired_many_message),
                            getResources().getString(StringIds2.dialog_positive),
                            getResources().getString(StringIds2.dialog_negative),
                            true);
                    dialog.setCallback(callback);
                }
            }
        }
    }

    /**
     * Displays the pause dialog, with rewards info for word games.
     * Resumes keyboard input after it is dismissed, or leaves the game.
     *
     * @param id Game ID used to handle dialog result actions.
     */
    public void showStartDialog(final int id) {
        // Word and phrase games (8, 10) get the rewards dialog, with the bees message when bees
        // were collected. All other games get the plain pause dialog.
        currentDialog = new ConfirmDialog(this);
        if (gameType != 8 && gameType != 10) {
            currentDialog.showWithLayout(
                    getResources().getString(StringIds2.pause_title),
                    getResources().getString(StringIds2.pause_message),
                    getResources().getString(StringIds2.dialog_negative),
                    getResources().getString(StringIds2.dialog_positive),
                    false,
                    LayoutIds.pause_dialog);
        } else {
            currentDialog.showWithExtra(getResources().getString(StringIds2.pause_rewards_title),
                    (beesCount > 0) ? getResources().getString(StringIds2.pause_rewards_bees_message) : getResources().getString(StringIds2.pause_rewards_message),
                    getResources().getString(StringIds2.pause_rewards_note),
                    getResources().getString(StringIds2.dialog_negative),
                    getResources().getString(StringIds2.dialog_positive),
                    false,
                    LayoutIds.pause_dialog);
        }
        // Marked open so that onResume and a recreated activity show it again.
        setDialogOpened(true);
        // Confirm and dismiss both close the dialog and show the keyboard after 400 ms. Cancel
        // leaves the game through handleResultAction with the given id.
        currentDialog.setCallback(new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public boolean onConfirm() {
                {
                    setDialogOpened(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showKeyboardStatic(wpActivity.this, null);
                        }
                    }, 400);
                    return false;
                }
            }

            @Override
            public boolean onCancel() {
                setDialogOpened(false);
                handleResultActionStatic(wpActivity.this, appId, id);
                return false;
            }

            @Override
            public void onDismissed() {
                onConfirm();
            }
        });
    }

    /**
     * Resets the game by clearing session data and reloading words.
     */
    public void resetGame() {
        // The counters are zeroed and levelType is set to 12, so loadWords takes no levelType 11
        // branch.
        flowersCount = 0;
        beesCount = 0;
        levelType = 12;

        // The result lists are cleared only when a dashboard list exists.
        if (dashboardList != null) {
            if (sessionResults != null)
                sessionResults.clear();
            if (allResults != null)
                allResults.clear();
        }
        loadWords(gameId, 0);
    }

    /**
     * Launches the screen for the given game type on the UI thread.
     *
     * @param appId       identifier of the application
     * @param gameIndex   game type to open
     * @param transaction fragment transaction used to display the new fragment
     * @param args        arguments to pass to the new fragment
     * @param direction   direction of the transition
     * @param index       index in the list of available games, or -1
     */
    public final void openGameRunnable(final int appId,
                                       final int gameIndex,
                                       final FragmentTransaction transaction,
                                       final Bundle args,
                                       final int direction,
                                       final int index) {
        // runOnUiThread runs the launcher at once when already on the UI thread, and posts it
        // otherwise.
        wpActivity.this.runOnUiThread(new GameLauncher(this, gameIndex, appId, args, direction, transaction, index));
    }

    public void onGameExit(int appId, int resultCode) {
        String message1 = appId + " " + resultCode;

        // Decides what leaving a screen does, from the game type and the code of the screen being
        // left.
        if (gameType == 11) {
            // Placement from topic 666 asks first: cancel finishes with result 888, confirm stays.
            // Other placement sessions finish at once.
            if (topicId == 666) {
                currentDialog = new ConfirmDialog(this);
                currentDialog.showWithExtra(
                        getResources().getString(StringIds2.placement_exit_title),
                        getResources().getString(StringIds2.placement_exit_message),
                        null,
                        getResources().getString(StringIds2.placement_exit_positive),
                        getResources().getString(StringIds2.placement_exit_negative),
                        false, LayoutIds.pause_dialog);
                currentDialog.setCallback(new ConfirmDialog.ConfirmDialogCallback() {
                    @Override
                    public boolean onConfirm() {
                        return false;
                    }

                    @Override
                    public boolean onCancel() {
                        setResult(888);
                        finishGame();
                        return false;
                    }

                    @Override
                    public void onDismissed() {
                    }
                });
            } else {
                finishGame();
            }
        } else if (resultCode == 23) {
            // Leaving the start screen asks for confirmation when allowed; otherwise it resets the
            // game start and finishes.
            if (canConfirmQuit()) {
                showQuitConfirmation();
            } else {
                AppPreferences.resetGameStart(this);
                finishGame();
            }
        } else {
            // Leaving an extra screen requests the results screen again, where adjustResultType
            // picks the next pending screen. For example, with goal and streak both pending, 31
            // comes first and 30 follows.
            if ((resultCode == 31) ||
                    (resultCode == 28) ||
                    (resultCode == 32) ||
                    (resultCode == 29) ||
                    (resultCode == 34) ||
                    (resultCode == 27) ||
                    (resultCode == 33) ||
                    (resultCode == 30) ||
                    (resultCode == 35)) {
                openNewFragment(appId, 24, -1, 1, true);
            } else {
                // Reward games with flowers or bees show the pause dialog unless it is already
                // open; other screens leave at once.
                if (shouldShowRewards(resultCode)) {
                    if (!pauseDialogOpened)
                        showStartDialog(resultCode);
                } else {
                    handleResultAction(appId, resultCode);
                }
            }
        }
    }

    /**
     * Handles leaving the current game screen.
     * <p>
     * Clears the session results, then depending on the game either returns to the
     * game start screen, lets the current session fragment continue, or finishes the game.
     */
    public final void handleResultAction(int appId, int id) {
        // The abandoned round's results leave both lists before any navigation.
        clearSessionResults();

        // Variant 111: codes 24 and 0 finish, and any other code returns the session fragment to
        // its session.
        if (gameVariant == 111) {
            boolean openLastScreen = (id == 24 || id == 0);
            if (!openLastScreen) {
                Fragment fragment = currentFragment;
                if (fragment != null && fragment instanceof SpeechSessionFragment) {
                    ((SpeechSessionFragment) fragment).returnToSession();
                }
            } else {
                finishGame();
            }
        } else {
            // gameType 8 decides by phase and answers; 10 and 13 finish; 9 returns special games
            // to the start screen and finishes the rest. Any other type only clears results.
            if (gameType == 8) {
                float[] phases = scoreCalculator.new ProgressCalculator().getPhases(appId, getTopicId(), getSubtopicId(), languageCode);

                boolean isWordsOpened = (phases[0] <= 0);
                // Leaving circle game 201 or 301 finishes when the words are open (phase[0] <= 0)
                // or all answered. Any other exit goes back to the start screen.
                if (!((id == 201 || id == 301) && (isWordsOpened || countUnanswered() == 0))) {
                    // The fragment is removed only while state is not yet saved, since commit
                    // throws after onSaveInstanceState.
                    if (currentFragment != null && !getSupportFragmentManager().isStateSaved())
                        getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
                    openFragmentAt(23, -1);
                } else {
                    finishGame();
                }
            } else if (gameType == 10 || gameType == 13) {
                finishGame();
            } else if (gameType == 9) {
                if (isSpecialGame()) {
                    openFragmentAt(23, -1);
                } else {
                    finishGame();
                }
            }
        }
    }

    /**
     * Removes duplicate entries from a list based on word id.
     */
    public final ArrayList removeDuplicates(ArrayList<AnswerItem> originalList) {
        // Keeps the first item for each word id and preserves order: ids 5, 7, 5 give 5, 7.
        ArrayList<AnswerItem> returnList = new ArrayList<>();
        for (int i=0; i<originalList.size(); i++) {
            boolean contains = false;
            if (!returnList.isEmpty()) {
                for (int j = 0; j < returnList.size(); j++) {
                    if (originalList.get(i).getWordId() == returnList.get(j).getWordId()) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    returnList.add(originalList.get(i));
                }
            } else {
                returnList.add(originalList.get(i));
            }
        }

        return returnList;
    }

    /**
     * Zeroes the pending time and opens a new interval from now.
     */
    public void resetSessionTimer() {
        inAppDuration = 0L;
        sessionStartTime = AppUtils.getElapsedTime();
    }

    // Opens the next game of the placement session
    public void openGameByType() {
        // Takes the app, game type and word ids from the placement session and overwrites appId.
        // gameDataLoader must already exist, which onCreate ensures before its first call. Unknown
        // types open nothing.
        int sessionAppId = SessionManager.getInstance(this).getAppId();
        appId = sessionAppId;
        int type = SessionManager.getInstance(this).getGameId();
        words = gameDataLoader.loadWordsByIds(appId, SessionManager.getInstance(this).getWordIds(appId));
        Bundle externalArgs = new Bundle();
        externalArgs.putParcelable("ListWords", new WordListParcelable(words));
        setGameTitle(sessionAppId, type, AppUtils.getGameTitle(this, sessionAppId, type), true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(AppUtils.isRtl(wpActivity.this) ? AnimIds.slide_in_top : AnimIds.slide_in_bottom,
                AppUtils.isRtl(wpActivity.this) ? AnimIds.slide_out_bottom : AnimIds.slide_out_top);
        switch (type) {
            case 201:
            case 301:
                showFragment(sessionAppId, transaction, new SpeechSessionFragment(), externalArgs, type, true);
                break;
            case 202:
                showFragment(sessionAppId, transaction, new PhraseGameFragment202(), externalArgs, type, true);
                break;
            case 208:
            case 302:
                showFragment(sessionAppId, transaction, new SpeechListenFragment(), externalArgs, type, true);
                break;
            case 209:
            case 304:
                showFragment(sessionAppId, transaction, new SpeechSpellFragment(), externalArgs, type, true);
                break;
            case 212:
                showFragment(sessionAppId, transaction, new PhraseGameFragment212(), externalArgs, type, true);
                break;
            case 213:
                showFragment(sessionAppId, transaction, new PhraseGameFragment213(), externalArgs, type, true);
                break;
            case 214:
            case 303:
                showFragment(sessionAppId, transaction, new SpeechQuizFragment(), externalArgs, type, true);
                break;
            case 305:
                showFragment(sessionAppId, transaction, new VocabularyGameFragment305(), externalArgs, type, true);
                break;
            case 306:
                showFragment(sessionAppId, transaction, new VocabularyGameFragment306(), externalArgs, type, true);
                break;
            case 307:
                showFragment(sessionAppId, transaction, new VocabularyGameFragment307(), externalArgs, type, true);
                break;
            case 308:
                showFragment(sessionAppId, transaction, new VocabularyGameFragment308(), externalArgs, type, true);
                break;
            case 309:
                showFragment(sessionAppId, transaction, new VocabularyGameFragment309(), externalArgs, type, true);
                break;
            case 310:
                showFragment(sessionAppId, transaction, new VocabularyGameFragment310(), externalArgs, type, true);
                break;
            case 311:
                showFragment(sessionAppId, transaction, new VocabularyGameFragment311(), externalArgs, type, true);
                break;
            default:
                break;
        }
    }

    public void setDialogOpened(boolean opened) {
        pauseDialogOpened = opened;
    }

    /**
     * Updates the progress UI for the current game based on the list size and current index.
     *
     * @param wordsCount   Total number of items in the current game session
     * @param position     The current progress index
     * @param needCallBack Passed on to the progress update
     */
    public void updateProgress(int wordsCount, int position, boolean needCallBack) {
        // Get progress percent
        float progress = (float) position / wordsCount;

        // progress is position divided by wordsCount in float, so 3 of 20 gives 0.15. A wordsCount
        // of 0 yields Infinity, or NaN when position is also 0, because float division does not
        // throw.
        String msg = "size: " + wordsCount + " index: " + position + " progress: " + progress;

        // Invoke progress update
        setProgress(needCallBack, progress);
    }

    /**
     * Initializes the activity, loads previous state if available, prepares game data and UI,
     * and either starts the game or shows the placement word list depending on context.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Add performance monitoring
        Trace ret = FirebasePerformance.startTrace("wpActivity");

        super.onCreate(savedInstanceState);

        // The loader is built before any branch below, since setupGame, loadWords and
        // openGameByType rely on it.
        gameDataLoader = new GameDataLoader(this, gameType, stageId, mode, languageCode, topicId, subtopicId, settings);

        // Update initial score
        scoreCalculator = new WordRepository(this, stageId);
        if (gameType == 8) {
            float[] phases = scoreCalculator.new ProgressCalculator().getPhases(appId, topicId, subtopicId, languageCode);
            subtopicProgress = phases[1] + phases[2];
        }

        // Reset the games scroll position
        AppPreferences.setGamesScrollY(this, appId, 0);

        // Restoring reads the keys that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            GameListParcelable loadedGameList = savedInstanceState.getParcelable("listGames");
            if (loadedGameList != null) {
                games = loadedGameList.getGames();
            }
            ResultListHolder holderSessionResults = (ResultListHolder) savedInstanceState.getSerializable("gameResultSessionList");
            if (holderSessionResults != null) {
                sessionResults = holderSessionResults.getResults();
            }
            ResultListHolder holderAllResults = (ResultListHolder) savedInstanceState.getSerializable("gameResultAllList");
            if (holderAllResults != null) {
                allResults = holderAllResults.getResults();
            }

            topicPosition = savedInstanceState.getInt("topicPosition");
            subtopicPosition = savedInstanceState.getInt("subtopicPosition");
            subtopicRowPosition = savedInstanceState.getInt("subtopicRowPosition");

            DashboardListParcelable parcelableList = savedInstanceState.getParcelable("wpDashboardListData");
            if (parcelableList != null) {
                dashboardList = parcelableList.getItems();
            }

            levelFrOpened = savedInstanceState.getBoolean("levFrOpened", false);
            gameId = savedInstanceState.getInt("GameID");
            pauseDialogOpened = savedInstanceState.getBoolean("dialogPauseOpened");
            inAppDuration = savedInstanceState.getLong("inAppDuration", 0);

            FragmentManager fragManager = getSupportFragmentManager();
            // gameId is restored first because the fragment key is "game_" plus gameId, matching
            // the tag that showFragment and the results launch gave the fragment.
            currentFragment = fragManager.getFragment(savedInstanceState, "game_" + gameId);
            showStreak = savedInstanceState.getBoolean("showStreak", false);
            showGoal = savedInstanceState.getBoolean("showGoal", showGoal);
            curSesFavCount = savedInstanceState.getInt("curSesFavCount", 0);
            currentWpIndex = savedInstanceState.getInt("currentWpIndex", 0);
            progressSaveState = savedInstanceState.getInt("progressSaveState", 0);

            readyForInput = true;

            WordListParcelable listWordsID = savedInstanceState.getParcelable("listWordsID");
            if (listWordsID != null) {
                words = listWordsID.getWords();
            }
            // The restored fragment is put back into the container.
            if (currentFragment != null)
                fragManager.beginTransaction().replace(ResourceIds.linear_data_container, currentFragment, "game_" + gameId).commit();
        } else {
            // Placement either shows the word list for app 2 and game 201 in the target language,
            // or opens the first placement game.
            if (gameType == 11) {
                if (AppUtils.needsPlacementList(this)) {
                    setGameTitle(2,
                            100,
                            getResources().getString(StringIds2.word_list_title),
                            true);

                    Bundle externalArgs = new Bundle();
                    externalArgs.putInt("resource_arg_1", 2);
                    externalArgs.putInt("resource_arg_2", 201);
                    externalArgs.putInt("resource_arg_3", 1);
                    externalArgs.putInt("resource_arg_4", 2);
                    externalArgs.putInt("resource_arg_5", AppUtils.getTargetLanguageId(this));
                    WordListFragment fragment = new WordListFragment();
                    fragment.setWords(null);
                    showFragment(0, getSupportFragmentManager().beginTransaction(), fragment, externalArgs, 0, false);
                } else {
                    openGameByType();
                }
            } else {
                // Phrase games count their favourite words at the start; adjustResultType compares
                // later counts against this baseline.
                if ((gameType == 10) && words != null && !words.isEmpty()) {
                    GroupManager groupManager = new GroupManager(this, AppUtils.getLanguageId(this));
                    for (WordEntry word : (ArrayList<WordEntry>) words) {
                        if (groupManager.isFavorite(this, appId, word.getWordId())) {
                            curSesFavCount++;
                        }
                    }
                }

                // Only gameType 8 reads the dashboard position and list from the intent.
                if (getIntent().getExtras() != null && gameType == 8) {
                    topicPosition = getIntent().getExtras().getInt("topicPosition");
                    subtopicPosition = getIntent().getExtras().getInt("subtopicPosition");
                    subtopicRowPosition = getIntent().getExtras().getInt("subtopicRowPosition");

                    DashboardListParcelable parcelableList = getIntent().getExtras().getParcelable("wpDashboardListData");
                    if (parcelableList != null) {
                        dashboardList = parcelableList.getItems();
                    }
                }

                setupGame();

                if (pauseDialogOpened)
                    showStartDialog(gameId);
            }
        }

        // Stop performance monitoring
        ret.stop();
    }

    /**
     * Cleans up resources, cancels async tasks, and unregisters from EventBus when activity is destroyed.
     */
    @Override
    public void onDestroy() {
        // Cleanup order: cancel the task, stop receiving events, remove the fragment even after
        // state was saved, post a sticky message for challenges, and disconnect media after
        // super.onDestroy.
        if (wordsTask != null)
            wordsTask.cancel(true);

        EventBus.getDefault().unregister(this);

        if (currentFragment != null)
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();

        if (gameType == 13) {
            // A sticky event stays with EventBus for subscribers that register later.
            EventBus.getDefault().postSticky(new EventMessage(200));
        }

        super.onDestroy();

        if (mediaBrowser != null) {
            mediaBrowser.disconnect();
        }
    }

    /**
     * Delivered on the main thread while registered, from onStart to onDestroy. Type 1 leaves the
     * screen with the event's game id, 2 shows the keyboard for the event's input, 3 hides it and
     * 5 finishes; other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImeBackEvent event) {
        if (event != null) {
            String message = event.getType() + "";
            switch (event.getType()) {
                case 1:
                    onGameExit(appId, event.getGameId());
                    break;
                case 2:
                    showSoftKeyboard(event.getEditText());
                    break;
                case 3:
                    hideKeyboard();
                    break;
                case 5:
                    finishGame();
            }
        }
    }

    /**
     * Handles the pause state of the activity and accumulates the total in-app usage time.
     * Called when the user navigates away or the activity goes into the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // Closes the running time interval.
        accumulateInAppTime();
    }

    /**
     * Handles the resume state of the activity and restores time tracking.
     * Also re-enables input and restores dialogs if needed.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;

        // A pause dialog that was open before is reopened, or rebuilt when the dialog object is
        // gone.
        if (pauseDialogOpened) {
            if (currentDialog != null) {
                currentDialog.reopen();
            } else {
                showStartDialog(gameId);
            }
        }

        // Starts a new time interval; input is marked ready after 2000 ms.
        sessionStartTime = AppUtils.getElapsedTime();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                readyForInput = true;
            }
        }, 2000);
    }

    /**
     * Saves the current game state to the outState Bundle.
     * Ensures persistence of session data, fragments, and tracking info.
     *
     * @param outState Bundle to store the saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("listGames", new GameListParcelable(games));
        outState.putSerializable("gameResultSessionList", new ResultListHolder(sessionResults));
        outState.putSerializable("gameResultAllList", new ResultListHolder(allResults));
        outState.putBoolean("dialogPauseOpened", pauseDialogOpened);
        outState.putInt("GameID", gameId);

        outState.putInt("topicPosition", topicPosition);
        outState.putInt("subtopicPosition", subtopicPosition);
        outState.putInt("subtopicRowPosition", subtopicRowPosition);

        outState.putParcelable("wpDashboardListData", new DashboardListParcelable(dashboardList));
        outState.putBoolean("levFrOpened", levelFrOpened);
        outState.putLong("inAppDuration", inAppDuration);
        outState.putBoolean("showStreak", showStreak);
        outState.putBoolean("showGoal", showGoal);

        outState.putInt("curSesFavCount", curSesFavCount);

        outState.putParcelable("listWordsID", new WordListParcelable(words));
        outState.putInt("currentWpIndex", currentWpIndex);
        outState.putInt("progressSaveState", progressSaveState);

        FragmentManager fragManager = getSupportFragmentManager();
        // The fragment is stored only when it has a tag and the manager still holds it, since
        // putFragment needs a fragment the manager holds.
        if (currentFragment != null && currentFragment.getTag() != null) {
            if (fragManager.findFragmentByTag(currentFragment.getTag()) != null)
                fragManager.putFragment(outState, currentFragment.getTag(), currentFragment);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Advances one step: with 20 words, moving the index from 4 to 5 gives 0.25.
     */
    public void incrementProgress(boolean animationLock) {
        currentWpIndex++;

        // Update progress for visual indicator
        int wordsCount = countWords();
        updateProgress(wordsCount, currentWpIndex, animationLock);
    }

    /**
     * Called when an answer is submitted for a word in the game.
     * Updates the flowers and bees, may show the review prompt,
     * and stores the result in the session and overall result lists.
     *
     * @param appId     Application the word belongs to
     * @param indexGame Index of the game; -2 for a first answer in input games
     * @param circleId  Circle game ID
     * @param gameId    Game ID
     * @param wordId    Unique identifier of the word being answered
     * @param text      Text of the word
     * @param answer    Answer value
     */
    public void onAnswerRecorded(int appId, int indexGame, int circleId, int gameId, int wordId, String text, int answer) {
        int[] indices = AppUtils.computeScore(this, appId, circleId, gameId, wordId, text, answer);
        // Phrase games (gameType 10) never earn flowers.
        int flowerAdded = (gameType == 10) ? 0 : indices[0];
        int beeIndex = indices[1];
        if (gameType == 11) {
            SessionManager.getInstance(this).recordAnswer(appId, wordId, answer);
        }
        // A negative flower value outside placement opens the review prompt.
        if (gameType != 11 && flowerAdded < 0) {
            new ReviewPrompter().prompt(this);
        }
        String message = flowerAdded + " " + beeIndex + " indexGame:" + indexGame + " rAnswer: " + answer + " " + circleId + " " + gameId + " " + wordId;
        // Null lists are recreated before anything is stored.
        if (sessionResults == null) {
            sessionResults = new ArrayList<>();
        }
        if (allResults == null) {
            allResults = new ArrayList<>();
        }
        // Outside circles 201 and 301, every answer earns its rewards and is stored as counted.
        if (gameId != 201 && gameId != 301) {
            addResult(new GameResult(appId, topicId, subtopicId, circleId, gameId, wordId, text, answer, true));
            addFlowers(flowerAdded);
            addBees(beeIndex);
            refreshGameState(appId, gameId, true);
        } else {
            // In circles, only a first answer (indexGame -2) for a word with no counted result
            // earns rewards and is stored as counted. Later answers are stored uncounted while
            // isAnswerRecorded allows it, and addResult then drops any whose key is already
            // stored.
            if (indexGame == -2 && !hasAnsweredWord(wordId)) {
                addFlowers(flowerAdded);
                addBees(beeIndex);
                refreshGameState(appId, gameId, true);
                addResult(new GameResult(appId, topicId, subtopicId, circleId, gameId, wordId, text, answer, true));
            } else if (isAnswerRecorded(wordId, answer)) {
                addResult(new GameResult(appId, topicId, subtopicId, circleId, gameId, wordId, text, answer, false));
            }
        }
    }

    /**
     * Replaces the current fragment with the given game fragment.
     * When {@code typing} is set, also updates the word state of the first word.
     *
     * @param appId       the ID of the current application module
     * @param transaction the {@link FragmentTransaction} used to replace fragments
     */
    public final void showFragment(int appId, FragmentTransaction transaction, Fragment curF, Bundle externalArgs, int nextGame, Boolean typing) {
        // Does nothing while finishing, for a fragment that is already added, or without a
        // transaction.
        if (!isFinishing() && !curF.isAdded()) {
            if (transaction != null) {
                currentFragment = curF;
                currentFragment.setArguments(externalArgs);
                gameId = nextGame;
                // && binds before ||, so non-special variant-9 games and phrase games take
                // nextGame as their circle.
                if (gameType == 9 && !isSpecialGame() ||
                        (gameType == 10)) {
                    circleGameId = nextGame;
                }
                transaction.replace(ResourceIds.linear_data_container, currentFragment, "game_" + gameId).commitAllowingStateLoss();
                // Games that need no keyboard hide it through an ImeBackEvent of type 3.
                if (!AppUtils.needsKeyboard(nextGame)) {
                    EventBus.getDefault().post(new ImeBackEvent(3));
                }

                // Typing launches score the first word with answer 1, and a flower value of 0 or
                // less marks it ok. The word state is then updated for the game id, or for the
                // circle id in input rounds 216 and 312.
                if (typing) {
                    int id = 0;
                    if (words != null && !words.isEmpty()) {
                        id = ((WordEntry) words.get(0)).getWordId();
                    }

                    String translated = "";
                    if (words != null && !words.isEmpty()) {
                        translated = AppUtils.getWordText(this, appId, ((WordEntry) words.get(0)).getWordId());
                    }

                    boolean resultOk = false;

                    if (id != 0) {
                        int[] indices = AppUtils.computeScore(this, appId, circleGameId, nextGame, id, translated, 1);
                        if (indices[0] <= 0) {
                            resultOk = true;
                        }
                    }

                    int newCircleId = (circleGameId != 216 && circleGameId != 312) ? gameId : circleGameId;
                    updateWordState(appId, newCircleId, false, resultOk);
                }
            }
        }
    }

    /**
     * Checks if all words in the current session have been answered.
     *
     * @return {@code true} if all words have been answered, {@code false} otherwise
     */
    public final boolean allWordsAnswered() {
        // A null or empty list gives false, so loadWords does not restart a round that has no
        // words.
        if (words != null && !words.isEmpty()) {
            for (WordEntry word : (ArrayList<WordEntry>) words) {
                String message = word.isAnswered() + " ";
                if (!word.isAnswered()) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Displays the software keyboard and focuses the given EditText view.
     *
     * @param input the {@link SmartEditText} to focus and show keyboard for
     */
    public final void showSoftKeyboard(SmartEditText input) {
        String message = "showSoftKeyboard " + (input == null) + " " + gameId;
        // Acts only for games that need a keyboard. A null input reuses the last one, and the
        // keyboard shows only if focus was taken.
        if (AppUtils.needsKeyboard(gameId)) {
            if (input != null) {
                inputText = input;
            }

            if (inputText != null && inputText.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(inputText, 1);
                }
            }
        }
    }

    public final void showPlacementResult() {
        setPlacementResult(SessionManager.getInstance(this).getResult());

        // Topic 666 finishes with result 999; otherwise the result fragment opens, so splash is
        // always false there.
        if (topicId == 666) {
            setResult(999);
            finishGame();
        } else {
            Bundle externalArgs = new Bundle();
            externalArgs.putBoolean("splash", topicId == 666);

            Fragment result = new PlacementResultFragment();
            result.setArguments(externalArgs);
            getSupportFragmentManager().beginTransaction().replace(ResourceIds.linear_data_container, result, "placement_result_fragment_tag").commit();
        }
    }

    /**
     * Checks whether a specific word game is unlocked in the purchase store.
     * <ul>
     *   <li>If {@code gameType == 8} or {@code gameType == 9}, checks the current app.</li>
     *   <li>If {@code id == 36}, checks app 2.</li>
     *   <li>Otherwise, both apps 2 and 3 have to be unlocked.</li>
     * </ul>
     *
     * @param id The unique identifier of the game to check.
     * @return {@code true} if the game is unlocked and accessible, {@code false} otherwise.
     */
    public final boolean isWordGameUnlocked(int id) {
        // Without a purchase store, every game counts as locked.
        if (purchaseStore != null) {
            if (gameType == 8 || gameType == 9) {
                return purchaseStore.isUnlocked(appId, stageId);
            } else if (id == 36) {
                return purchaseStore.isUnlocked(2, stageId);
            } else {
                boolean result = purchaseStore.isUnlocked(2, stageId);
                if (result)
                    result = purchaseStore.isUnlocked(3, stageId);
                return result;
            }
        }

        return false;
    }

    /**
     * Accept finishes with result 888; decline only closes the dialog.
     */
    public void showExitDialog() {
        ConfirmDialog3 dialog = new ConfirmDialog3(this);
        dialog.show(true);
        dialog.setCallback(new ConfirmDialog3.ConfirmCallback() {
            @Override
            public boolean onAccept() {
                setResult(888);
                finishGame();
                return false;
            }

            @Override
            public boolean onDecline() {
                return false;
            }
        });
    }

    /**
     * Checks whether the answer still has to be recorded for the given word ID.
     *
     * @param wordId ID of the word whose answer is checked
     * @param answer answer value
     * @return false if the word is already in the session results and the answer is 1 or 2
     */
    public final boolean isAnswerRecorded(int wordId, int answer) {
        // Returns false once the word has any session result and the answer is 1 or 2; answer 0
        // always gives true. For example, with word 7 stored, answer 1 gives false and answer 0
        // gives true.
        for (GameResult result : sessionResults) {
            if (result.getWordId() == wordId &&
                    (answer == 1 || answer == 2)) {
                return false;
            }
        }

        return true;
    }

    public final void clearSessionResults() {
        // Remove the session results from allResults
        if (sessionResults != null &&
                !sessionResults.isEmpty() &&
                allResults != null &&
                !allResults.isEmpty()) {
            // Walks backwards so that a removal does not shift entries still to be visited. An
            // entry goes when a session result shares its circle, game and word.
            for (int i = allResults.size() - 1; i >= 0; i--) {
                GameResult wordAll = allResults.get(i);
                for (GameResult wordSession : sessionResults) {
                    if (wordAll.getCircleId() == wordSession.getCircleId() &&
                            wordAll.getGameId() == wordSession.getGameId() &&
                            wordAll.getWordId() == wordSession.getWordId()) {
                        allResults.remove(i);
                        break;
                    }
                }
            }
        }

        // The session list is then emptied, and a new save is allowed.
        if (sessionResults != null && !sessionResults.isEmpty()) {
            sessionResults.clear();
        }

        progressSaveState = 0;
    }

    /**
     * Calculates the exclusive list of `AnswerItem` objects
     * depending on game type and flag.
     * For game type 8, returns one of the input lists directly depending on `isCorrect`.
     * Otherwise, the correct list drops the words that are also in the wrong list.
     */
    public final ArrayList filterAnswers(ArrayList correctWords,
                                         ArrayList wrongWords,
                                         boolean isCorrect) {
        ArrayList<AnswerItem> listNew = new ArrayList<>();
        ArrayList<AnswerItem> listCorrect = new ArrayList<>(removeDuplicates(correctWords));
        ArrayList<AnswerItem> listWrong = new ArrayList<>(removeDuplicates(wrongWords));

        if (gameType == 8) {
            return !isCorrect ? listWrong : listCorrect;
        }

        // Filter depending on list will be correct or not
        if (isCorrect) {
            boolean contains;
            // Keeps the correct items whose word is not also wrong: correct 3, 5, 7 and wrong 5
            // give 3, 7.
            for (int i = 0; i < listCorrect.size(); i++) {
                contains = false;
                for (int j = 0; j < listWrong.size(); j++) {
                    if (listCorrect.get(i).getWordId() == listWrong.get(j).getWordId()) {
                        contains = true;
                        break;
                    }
                }

                if (!contains) {
                    listNew.add(listCorrect.get(i));
                }
            }
        } else {
            // The wrong list is returned as it is, with duplicates already removed.
            listNew = listWrong;
        }

        return listNew;
    }

    /**
     * Determines whether rewards (flowers/bees) should be displayed for the given game result.
     *
     * @param resultCode the game result code
     * @return true if rewards should be shown, false otherwise
     */
    public boolean shouldShowRewards(int resultCode) {
        // True for reward games with any flowers or bees.
        return AppUtils.isRewardGame(resultCode) && (getBees() > 0 || getFlowers() > 0);
    }

    /**
     * Updates the current subtopic and topic position based on the user's progress.
     * <p>
     * This method iterates through the dashboard structure to determine the next
     * available subtopic to continue learning. It skips completed subtopics and topics
     * without subtopics until an appropriate next target is found.
     *
     * @return true if the result was found.
     */
    public final boolean updateCurrentPosition(int appId) {
        boolean result = false;
        // Check data
        if (dashboardList == null || dashboardList.isEmpty()) {
            // With nothing to search, no position or topic changes.
            return result;
        }

        ProgressHelper ph = new ProgressHelper(this, stageId);

        // Iterate through topics
        for (int i = topicPosition; i < dashboardList.size(); i++) {
            DashboardItem itemLoaded = (DashboardItem) dashboardList.get(i);
            itemLoaded.setSubItems(ph.loadSubItems(this, itemLoaded, itemLoaded.getId(), appId, languageCode, false));
            int startFrom = 0;
            if (itemLoaded.getSubItems() != null) {
                boolean contains = false;
                // In the saved topic, the search starts at the saved subtopic position.
                if (i == topicPosition) {
                    startFrom = subtopicPosition;
                }
                // Iterate through subtopics
                for (int j = startFrom; j < itemLoaded.getSubItems().size(); j++) {
                    DashboardSubItem subItem = (DashboardSubItem) itemLoaded.getSubItems().get(j);
                    if (subItem.getId() == -146) {
                        continue;
                    }

                    // Find the first incomplete subtopic
                    if (i == topicPosition) {
                        // In the saved topic, only subtopics after the current one qualify; if the
                        // current id is not found, none in this topic do.
                        if (subItem.getId() == subtopicId) {
                            contains = true;
                        } else {
                            if (contains) {
                                float progressSubtopic = subItem.getProgress().getLearned() + subItem.getProgress().getReviewed();
                                String message1 = "1. " + itemLoaded.getTitle() + " " + subItem.getTitle() + " " + progressSubtopic + " " + subItem.getProgress().getReviewed();

                                // Learned plus reviewed below 1 qualifies: 0.6 + 0.3 = 0.9 is
                                // chosen, while 0.7 + 0.3 = 1.0 is skipped.
                                if (progressSubtopic < 1) {
                                    topicId = itemLoaded.getId();
                                    subtopicId = subItem.getId();
                                    topicTitle = itemLoaded.getTitle();
                                    subtopicTitle = subItem.getTitle();
                                    topicPosition = i;
                                    subtopicPosition = j;
                                    subtopicRowPosition = j;
                                    result = true;
                                    break;
                                }
                            }
                        }
                    } else {
                        float progressSubtopic = subItem.getProgress().getLearned() + subItem.getProgress().getReviewed();
                        String message1 = "2. " + itemLoaded.getTitle() + " " + subItem.getTitle() + " " + progressSubtopic + " " + subItem.getProgress().getReviewed();

                        // In later topics, the first subtopic below 1 is chosen.
                        if (progressSubtopic < 1) {
                            topicId = itemLoaded.getId();
                            subtopicId = subItem.getId();
                            topicTitle = itemLoaded.getTitle();
                            subtopicTitle = subItem.getTitle();
                            topicPosition = i;
                            subtopicPosition = j;
                            subtopicRowPosition = j;
                            result = true;
                            break;
                        }
                    }
                }
            }

            if (result)
                break;
        }

        // Set to the top if it was not found
        if (!result) {
            // Nothing found: the positions reset to the first subtopic of the first topic, which
            // must have one. false is still returned, so loadGameData shows its purchase dialogs.
            topicPosition = 0;
            subtopicPosition = 0;
            subtopicRowPosition = 0;

            DashboardItem first = (DashboardItem) dashboardList.get(0);
            if (first.getSubItems() == null || first.getSubItems().isEmpty()) {
                first.setSubItems(ph.loadSubItems(this, first, first.getId(), appId, languageCode, false));
            }
            topicId = first.getId();
            subtopicId = ((DashboardSubItem) first.getSubItems().get(0)).getId();
            topicTitle = first.getTitle();
            subtopicTitle = ((DashboardSubItem) first.getSubItems().get(0)).getTitle();
        }

        // Logged on every search.
        EventLogger eventLogger = new EventLogger();
        eventLogger.logEvent(this, (appId == 2) ? "Vocabulary Game - Words" : "Vocabulary Game - Phrases");

        return result;
    }

    /**
     * Rebuilds the games for the round and opens the first one. If none can be built, it restarts
     * in the circle game or opens the round's own screen.
     */
    public void loadWords(int gameRoundId, int direction) {
        games = new ArrayList<>();

        // gameType 8 and special games build from the words, as input games for rounds 216 and
        // 312.
        if (gameType == 8 || isSpecialGame()) {
            if (gameRoundId == 216 || gameRoundId == 312) {
                games = gameDataLoader.buildInputGames(appId, words, true);
            } else {
                games = gameDataLoader.buildGames(appId, words, circleGameId, gameRoundId, true);
                String message = (words == null || words.isEmpty()) + " " + true;
            }
        } else if (gameType == 9) {
            games = gameDataLoader.buildVariantGames(appId, words, gameVariant);
            if (!games.isEmpty()) {
                String message = "CircleGameID: " + circleGameId + " " + games.get(0).getGameId();
                // Variant games take their circle from the first game; when there are none, the
                // start screen is opened.
                circleGameId = games.get(0).getGameId();
            } else {
                openNewFragment(appId, 23, -1, 1, true);
            }
        } else if (levelType == 11) {
            // Level-11 games play circle 201 for app 2 and 301 for any other app.
            int type = (appId == 2) ? 201 : 301;
            circleGameId = type;
            games = gameDataLoader.buildGames(appId, words, type, gameRoundId, true);
        } else {
            // Other types build from the words, the circle and the saved subtopic ids.
            games = gameDataLoader.buildGamesFromIds(words, circleGameId, getSubtopicIds());
        }

        if (games != null && !games.isEmpty()) {
            openWordAt(0, true);
        } else {
            // With nothing left to play and every word answered, the round restarts in circle game
            // 201 for app 2, or 301 for any other app, unless this round already is that circle.
            // Otherwise the requested screen is opened directly.
            if (allWordsAnswered() && gameRoundId != 23 && gameRoundId != ((appId == 2) ? 201 : 301)) {
                // The retry uses the circle id, which fails the second check, so the recursion
                // ends after one step. For example, app 3 with round 305 empty and every word
                // answered calls loadWords(301); if 301 is empty too, 301 opens directly.
                loadWords((appId == 2) ? 201 : 301, direction);
            } else {
                openNewFragment(appId, gameRoundId, -1, direction, true);
            }
        }

    }
}

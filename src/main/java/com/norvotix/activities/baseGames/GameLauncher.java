/*
 * Opens the screen for one game type on the UI thread. wpActivity.openGameRunnable posts an
 * instance carrying the type, a shared argument Bundle and a FragmentTransaction begun by
 * openNewFragmentFull, and run() switches on the type. Most cases set the title, add keys to the
 * bundle and pass a new fragment to wpActivity.openFragmentStatic. The results screen (24) builds
 * its answer lists and commits the transaction itself. The spelling cases (209, 304) and case 306
 * may hand the launch to a background WordsTask, whose callback later reads this object's public
 * fields to finish it. Cases 216 and 312 rebuild the games through host.loadWords instead of using
 * the transaction.
 */
package com.norvotix.activities.baseGames;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import challenge.ChallengeGameFragment;
import challenge.ChallengeIntroFragment;

import app.dialog.LoadingDialog;

import endscreens.GameFragmentType27;
import endscreens.GameFragmentType28;
import endscreens.GameFragmentType29;
import endscreens.GameFragmentType30;
import app.onboarding2.GameFragmentType31;
import endscreens.GameFragmentType32;
import endscreens.GameFragmentType33;
import endscreens.GameFragmentType34;
import app.onboarding2.GameFragmentType35;
import endscreens.GameFragmentType37;

import gamebase.BaseGameFragment;
import gamebase.GameStartFragment;

import java.util.ArrayList;
import java.util.Collections;

import models.AllWordsParcelable;
import models.AnswerListSerializable;
import models.GameItem;
import events.ImeBackEvent;
import models.ResultListHolder;
import models.WordListParcelable;

import phrasegames.PhraseGameFragment202;
import phrasegames.PhraseGameFragment212;
import phrasegames.PhraseGameFragment213;
import phrasegames.PhraseGameFragment217;
import phrasegames.PhraseGameFragment218;
import phrasegames.PhraseGameFragment219;

import org.greenrobot.eventbus.EventBus;

import repository.WordsTask;

import app.res.ResourceIds;
import app.res.StringIds2;

import speech.SpeechGameFragment;
import speech.SpeechListenFragment;
import speech.SpeechPhraseFragment;
import speech.SpeechQuizFragment;
import speech.SpeechSessionFragment;
import speech.SpeechSpellFragment;

import vocabularydata.DataListParcelable;

import vocabularygames.VocabularyGameFragment305;
import vocabularygames.VocabularyGameFragment306;
import vocabularygames.VocabularyGameFragment307;
import vocabularygames.VocabularyGameFragment308;
import vocabularygames.VocabularyGameFragment309;
import vocabularygames.VocabularyGameFragment310;
import vocabularygames.VocabularyGameFragment311;

public class GameLauncher implements Runnable {
    /**
     * Activity whose fields and static accessors the cases read and update.
     */
    public final wpActivity host;
    public final int type;
    public final int appId;
    /**
     * Bundle shared by all cases and by the deferred callbacks, which add their list to it before
     * the fragment receives it. Keys that openNewFragmentFull already put in, such as ListWords or
     * CircleGameID, may be overwritten here.
     */
    public final Bundle args;
    /**
     * Holds the firstTime value from openNewFragmentFull, which openGameRunnable passes on as
     * direction. Only the start screen copies it into the bundle.
     */
    public final int direction;
    /**
     * Committed at most once, by openFragmentStatic, by the results case or by a deferred
     * callback. Branches that break early leave it uncommitted: cases 216 and 312, the skipped
     * results screen, and an index of -1.
     */
    public final FragmentTransaction transaction;
    /**
     * Position in host.games of the launched game, or -1 when none was chosen. The word-list cases
     * use it to fetch that game's words and open nothing when it is -1.
     */
    public final int index;

    public GameLauncher(wpActivity host,
                        int type,
                        int appId,
                        Bundle args,
                        int direction,
                        FragmentTransaction transaction,
                        int index) {
        this.host = host;
        this.type = type;
        this.appId = appId;
        this.args = args;
        this.direction = direction;
        this.transaction = transaction;
        this.index = index;
    }

    /**
     * Shows the results title by calling setGameTitle with type 24. run() schedules this with
     * runOnCommit, so the title changes only once the results fragment has been committed.
     */
    public final void showGameMessage(int appId, String m1) {
        host.setGameTitle(appId, 24, m1, true);
    }

    @Override
    public void run() {
        // 23 and 24 are the start and results screens. 27 to 37 are extra screens such as the
        // unlock, streak, goal, rating, favourites and challenge-intro screens. The 2xx and 3xx
        // values are the games themselves.
        switch (type) {
            // Start screen: the progress index returns to 0 and the host's counters are reset
            // before GameStartFragment opens with the topic, subtopic, theme and word list.
            case 23:
                wpActivity.setCurrentWpIndex(host, 0);
                host.resetCounters();

                host.setGameTitle(appId, type, host.getResources().getString(StringIds2.game_start_title), true);
                // The topic and word arguments are added only when the activity's intent carried
                // extras. Otherwise GameStartFragment gets the bundle as it came from
                // openNewFragmentFull.
                if (host.getIntent() != null && host.getIntent().getExtras() != null) {
                    args.putInt("AppID", appId);
                    args.putString("TopicTitleGame", host.topicTitle);
                    args.putString("SubtopicTitleGame", host.subtopicTitle);
                    args.putInt("direction", direction);
                    args.putInt("colorTheme", host.colorTheme);
                    args.putParcelable("ListWords", new WordListParcelable(host.words));
                }

                wpActivity.openFragmentStatic(
                        host,
                        appId,
                        transaction,
                        new GameStartFragment(),
                        args,
                        type,
                        Boolean.TRUE
                );
                break;
            // Results screen: it collects this round's answers into the bundle and clears the
            // session state. It commits the fragment here rather than through openFragmentStatic,
            // so showFragment's word-state update does not run.
            case 24:
                wpActivity.setCurrentWpIndex(host, 0);
                // Special variant-9 games of circle 201 or 301 skip the results and go back to the
                // start screen through loadWords(23, 1), leaving this transaction unused.
                if (host.isSpecialGame() && (host.circleGameId == 201 || host.circleGameId == 301)) {
                    host.openFragmentAt(23, 1);
                    break;
                }
                // An ImeBackEvent of type 3 makes wpActivity.onMessageEvent hide the keyboard.
                EventBus.getDefault().post(new ImeBackEvent(3));
                String message = host.gameType + " " + host.circleGameId + " " + type;
                wpActivity.setLevelFrOpened(host, false);

                // Level-11 phrase games (gameType 10, levelType 11) get SpeechPhraseFragment,
                // challenges (gameType 13) get ChallengeGameFragment, and everything else gets
                // SpeechGameFragment.
                wpActivity.setCurrentFragment(host, (host.gameType == 10 && host.levelType == 11) ? new SpeechPhraseFragment() :
                        ((host.gameType == 13) ? new ChallengeGameFragment() : new SpeechGameFragment()));
                // Trial mode applies only to SpeechGameFragment.
                if (wpActivity.getCurrentFragment(host) instanceof SpeechGameFragment) {
                    if (host.isTrialGame)
                        ((SpeechGameFragment) wpActivity.getCurrentFragment(host)).enableTrialMode();
                }

                // Challenges carry no answer lists. For the others, filterAnswers drops duplicate
                // words, and outside gameType 8 a word found in both lists counts only as wrong.
                // For example, correct [5, 7] and wrong [7] give correctAnswers 1 and wrongAnswers
                // 1.
                if (host.gameType != 13) {
                    ArrayList correctWords = host.buildWordList(true);
                    ArrayList wrongWords = host.buildWordList(false);
                    ArrayList rightAnswers = wpActivity.filterAnswersStatic(host, correctWords, wrongWords, true);
                    ArrayList wrongAnswers = wpActivity.filterAnswersStatic(host, correctWords, wrongWords, false);

                    args.putInt("CircleGameID", host.circleGameId);
                    args.putSerializable("listCorrectWords", new AnswerListSerializable(rightAnswers));
                    args.putSerializable("listWrongWords", new AnswerListSerializable(wrongAnswers));
                    args.putInt("correctAnswers", rightAnswers.size());
                    args.putInt("wrongAnswers", wrongAnswers.size());
                    args.putInt("localFlowers", host.getFlowers());
                    args.putInt("localBees", host.getBees());
                    // The session results are copied into a new list before the clearing below, so
                    // the fragment keeps this round's results.
                    args.putSerializable("gameResultSessionList", new ResultListHolder(new ArrayList<>(wpActivity.getSessionResults(host))));
                    args.putFloat("currentSubtopicProgress", wpActivity.getSubtopicProgress(host));
                    args.putParcelable("ListWords", new WordListParcelable(host.words));
                    String message1 = "localFlowers: " + host.getFlowers() + " " + host.getBees();
                    // Once the counts have been read and handed over, the session results are
                    // cleared and the counters reset. progressSaveState goes back to 0, the only
                    // state in which openNewFragmentFull starts a save, so the next results screen
                    // can save again.
                    if (wpActivity.getSessionResults(host) != null && !wpActivity.getSessionResults(host).isEmpty()) {
                        wpActivity.getSessionResults(host).clear();
                        wpActivity.setProgressSaveState(host, 0);
                        host.resetCounters();
                    }
                }

                // Set before the tag is built, so the results fragment, the challenge's too, is
                // stored as "game_24".
                host.gameId = type;
                wpActivity.getCurrentFragment(host).setArguments(args);
                // Circle games of gameType 9 outside trial use the circle results title; all other
                // games use the general results title.
                final String m1 = host.getResources().getString(((host.gameType == 9 && !host.isTrialGame) ?
                        StringIds2.results_circle_title : StringIds2.results_title));
                transaction.runOnCommit(() -> showGameMessage(appId, m1));
                // The tag "game_24" is the key under which onSaveInstanceState stores this
                // fragment and under which onCreate looks it up after recreation.
                transaction.replace(ResourceIds.linear_data_container, wpActivity.getCurrentFragment(host), "game_" + host.gameId).commitAllowingStateLoss();
                break;
            // Level-unlock screen, picked by adjustResultType when its unlock conditions hold.
            case 27:
                host.setGameTitle(appId, type, "", true);
                args.putInt("AppID", appId);
                args.putInt("CircleGameID", host.circleGameId);
                wpActivity.openFragmentStatic(host, appId, transaction, new GameFragmentType27(), args, type, Boolean.TRUE);
                break;
            // Bonus-level screen, picked by adjustResultType for gameType 8 when bees were
            // collected.
            case 28:
                host.setGameTitle(appId, type, host.getResources().getString(StringIds2.results_title), true);
                wpActivity.openFragmentStatic(host, appId, transaction, new GameFragmentType28(), args, type, Boolean.TRUE);
                break;
            case 29:
                host.setGameTitle(appId, type, host.getResources().getString(StringIds2.results_title), true);
                args.putInt("TopicID", host.topicId);
                args.putInt("SubtopicID", host.subtopicId);
                args.putInt("colorTheme", host.colorTheme);
                wpActivity.openFragmentStatic(host, appId, transaction, new GameFragmentType29(), args, type, Boolean.TRUE);
                break;
            // The streak screen (30) here, and the daily-goal (31) and rating (32) screens below,
            // are the ones adjustResultType picks from its showStreak, showGoal and app-rate
            // checks.
            case 30:
                args.putInt("AppID", appId);
                host.setGameTitle(appId, type, host.getResources().getString(StringIds2.streak_title), true);
                wpActivity.openFragmentStatic(host, appId, transaction, new GameFragmentType30(), args, type, Boolean.TRUE);
                break;
            case 31:
                host.setGameTitle(appId, type, host.getResources().getString(StringIds2.daily_goal_title), true);
                wpActivity.openFragmentStatic(host, appId, transaction, new GameFragmentType31(), args, type, Boolean.TRUE);
                break;
            case 32:
                host.setGameTitle(appId, type, host.getResources().getString(StringIds2.app_rate_title), true);
                wpActivity.openFragmentStatic(host, appId, transaction, new GameFragmentType32(), args, type, Boolean.TRUE);
                break;
            case 33:
                host.setGameTitle(appId, type, host.getResources().getString(StringIds2.end_screen_33_title), true);
                wpActivity.openFragmentStatic(host, appId, transaction, new GameFragmentType33(), args, type, Boolean.TRUE);
                break;
            // Favourites screen: the bundle gets the baseline from before this screen, then
            // matchedCount becomes the new baseline. adjustResultType therefore offers screen 34
            // again only when more favourites turn up. For example, with baseline 2 and 5 matched,
            // the screen opens with 2 and the baseline becomes 5.
            case 34:
                host.setGameTitle(appId, type, host.getResources().getString(StringIds2.favorites_title), true);
                args.putInt("curSesFavCount", wpActivity.getCurSesFavCount(host));
                wpActivity.openFragmentStatic(host, appId, transaction, new GameFragmentType34(), args, type, Boolean.TRUE);
                wpActivity.setCurSesFavCount(host, wpActivity.getMatchedCount(host));
                break;
            case 35:
                args.putInt("AppID", appId);
                host.setGameTitle(appId, type, host.getResources().getString(StringIds2.end_screen_35_title), true);
                wpActivity.openFragmentStatic(host, appId, transaction, new GameFragmentType35(), args, type, Boolean.TRUE);
                break;
            case 36:
                host.setGameTitle(appId, type, host.getResources().getString(StringIds2.challenge_title), true);
                wpActivity.openFragmentStatic(host, appId, transaction, new ChallengeIntroFragment(), args, type, Boolean.TRUE);
                break;
            case 37:
                args.putInt("AppID", appId);
                host.setGameTitle(appId, type, host.getResources().getString(StringIds2.end_screen_37_title), true);
                wpActivity.openFragmentStatic(host, appId, transaction, new GameFragmentType37(), args, type, Boolean.TRUE);
                break;
            // Circle sessions: variant 111 connects the media browser first and switches the
            // fragment to player mode before it is opened.
            case 201:
            case 301:
                BaseGameFragment fragment = new SpeechSessionFragment();
                if (host.gameVariant == 111) {
                    wpActivity.connectMediaBrowserStatic(host);
                    fragment.enablePlayerMode();
                }
                wpActivity.openFragmentStatic(host, appId, transaction, fragment, args, type, Boolean.TRUE);
                break;
            case 202:
                wpActivity.openFragmentStatic(host, appId, transaction, new PhraseGameFragment202(), args, type, Boolean.TRUE);
                break;
            case 208:
            case 302:
                wpActivity.openFragmentStatic(host, appId, transaction, new SpeechListenFragment(), args, type, Boolean.TRUE);
                break;
            // Spelling games: any running WordsTask is cancelled, then a task for the chosen
            // game's words supplies the full word list. Under 100 words this happens
            // synchronously, otherwise in the background: 99 words open at once, while 100 words
            // show the loading dialog first.
            case 209:
            case 304:
                if (wpActivity.getWordsTask(host) != null) {
                    wpActivity.getWordsTask(host).cancel(true);
                }
                if (index != -1) {
                    ArrayList betterList = ((GameItem) wpActivity.getGames(host).get(index)).getWords();

                    wpActivity.setWordsTask(host, new WordsTask(host, appId, host.gameType, host.stageId, host.mode, host.topicId,
                            host.subtopicId, host.settings, betterList));

                    if (betterList.size() < 100) {
                        args.putParcelable("allListWords", new AllWordsParcelable(wpActivity.getWordsTask(host).getAllWords()));
                        wpActivity.openFragmentStatic(host, appId, transaction, new SpeechSpellFragment(), args, type, Boolean.TRUE);
                    } else {
                        LoadingDialog dialog = new LoadingDialog();
                        dialog.showDelayed(host, 500L);
                        // Loading the whole word list runs in the background
                        wpActivity.setWordsTask(host, new WordsTask(host, appId, host.gameType, host.stageId, host.mode, host.topicId,
                                host.subtopicId, host.settings, betterList));

                        // The callback gets this launcher so it can finish the launch later with
                        // the same host, app id, bundle and uncommitted transaction; execute(type)
                        // then starts the task.
                        wpActivity.getWordsTask(host).setCallback(new AllWordsLoadedCallback(this, dialog, type));
                        wpActivity.getWordsTask(host).execute(type);
                    }
                }
                break;
            case 212:
                wpActivity.openFragmentStatic(host, appId, transaction, new PhraseGameFragment212(), args, type, Boolean.TRUE);
                break;
            case 213:
                wpActivity.openFragmentStatic(host, appId, transaction, new PhraseGameFragment213(), args, type, Boolean.TRUE);
                break;
            case 214:
            case 303:
                wpActivity.openFragmentStatic(host, appId, transaction, new SpeechQuizFragment(), args, type, Boolean.TRUE);
                break;
            // Input rounds do not open from here: loadWords rebuilds the games, as input games
            // when gameType is 8 or the game is special, and opens the first one with a new
            // transaction.
            case 216:
                host.loadWords(216, 1);
                break;
            case 217:
                wpActivity.openFragmentStatic(host, appId, transaction, new PhraseGameFragment217(), args, type, Boolean.TRUE);
                break;
            case 218:
                wpActivity.openFragmentStatic(host, appId, transaction, new PhraseGameFragment218(), args, type, Boolean.TRUE);
                break;
            case 219:
                wpActivity.openFragmentStatic(host, appId, transaction, new PhraseGameFragment219(), args, type, Boolean.TRUE);
                break;
            case 305:
                wpActivity.openFragmentStatic(host, appId, transaction, new VocabularyGameFragment305(), args, type, Boolean.TRUE);
                break;
            // Same pattern as the spelling case, with VocabularyGameFragment306 and the data list
            // in place of the full word list.
            case 306:
                if (wpActivity.getWordsTask(host) != null) {
                    wpActivity.getWordsTask(host).cancel(true);
                }
                if (index != -1) {
                    ArrayList betterList = ((GameItem) wpActivity.getGames(host).get(index)).getWords();

                    wpActivity.setWordsTask(host, new WordsTask(host, appId, host.gameType, host.stageId, host.mode, host.topicId,
                            host.subtopicId, host.settings, betterList));

                    if (betterList.size() < 100) {
                        // Shuffles in place the list getDataList returns, before it is wrapped for
                        // the fragment.
                        Collections.shuffle(wpActivity.getWordsTask(host).getDataList());
                        args.putParcelable("dataList", new DataListParcelable(wpActivity.getWordsTask(host).getDataList()));
                        wpActivity.openFragmentStatic(host, appId, transaction, new VocabularyGameFragment306(), args, type, Boolean.TRUE);
                    } else {
                        LoadingDialog dialog = new LoadingDialog();
                        dialog.showDelayed(host, 500L);
                        wpActivity.setWordsTask(host, new WordsTask(host, appId, host.gameType, host.stageId, host.mode, host.topicId,
                                host.subtopicId, host.settings, betterList));

                        // DataListLoadedCallback dismisses the dialog and opens
                        // VocabularyGameFragment306 when the task reports its database.
                        wpActivity.getWordsTask(host).setCallback(new DataListLoadedCallback(this, dialog, type));
                        wpActivity.getWordsTask(host).execute(type);
                    }
                }
                break;
            case 307:
                wpActivity.openFragmentStatic(host, appId, transaction, new VocabularyGameFragment307(), args, type, Boolean.TRUE);
                break;
            case 308:
                wpActivity.openFragmentStatic(host, appId, transaction, new VocabularyGameFragment308(), args, type, Boolean.TRUE);
                break;
            case 309:
                wpActivity.openFragmentStatic(host, appId, transaction, new VocabularyGameFragment309(), args, type, Boolean.TRUE);
                break;
            case 310:
                wpActivity.openFragmentStatic(host, appId, transaction, new VocabularyGameFragment310(), args, type, Boolean.TRUE);
                break;
            case 311:
                wpActivity.openFragmentStatic(host, appId, transaction, new VocabularyGameFragment311(), args, type, Boolean.TRUE);
                break;
            case 312:
                host.loadWords(312, 1);
                break;
            // Unknown types open nothing, and the transaction stays uncommitted.
            default:
                break;
        }
    }
}

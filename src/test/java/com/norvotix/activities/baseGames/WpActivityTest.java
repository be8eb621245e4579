/*
 * Robolectric tests of wpActivity, which runs word rounds as screens in linear_data_container,
 * chosen by intent extras such as gameTypeFlag, TopicID and SubtopicID. A round passes through a
 * start screen, session pages, word games, end screens and a results screen. The file also tests
 * the daily challenge started from the MainActivity dashboard. Helpers build the extras from
 * key/value pairs, grant a purchase through the billing classes, tap views in the current screen
 * or latest dialog and idle the main looper after each step, so every assertion sees the state
 * after posted work has run. playChallenge hands the challenge intent from the dashboard to a new
 * wpActivity, then passes that activity's result code back.
 */
package com.norvotix.activities.baseGames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.PaidBilling;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.SubscriptionProductTest;
import com.norvotix.widgets.linearLayout.imageView.ImageViewer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.billing.SubscriptionManager;
import app.billing.TimeTracker;
import app.challenge.ui.ChallengeData;
import app.challenge.ui.DailyChallengeFragment;
import app.res.R;
import app.res.ViewIds;
import dashboard.DashboardItem;
import dashboard.DashboardListParcelable;
import database.DatabaseProvider;
import endscreens.EndScreenFragment;
import gamebase.BaseGameFragment;
import gamebase.GameStartFragment;
import helpers.SessionManager;
import models.WordEntry;
import models.WordListParcelable;
import speech.SpeechGameFragment;
import speech.SpeechQuizFragment;
import speech.SpeechSessionFragment;
import wordlist.WordListFragment;

@RunWith(RobolectricTestRunner.class)
public class WpActivityTest {
    final Context context = RuntimeEnvironment.getApplication();
    ActivityController<wpActivity> controller;
    wpActivity activity;

    void start(Object... extras) {
        Bundle bundle = new Bundle();
        // Extras alternate key and value. An odd count throws on the missing value, and a value
        // that is neither Integer nor String must be a Parcelable or the cast fails.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                bundle.putInt((String) extras[i], (Integer) extras[i + 1]);
            } else if (extras[i + 1] instanceof String) {
                bundle.putString((String) extras[i], (String) extras[i + 1]);
            } else {
                bundle.putParcelable((String) extras[i], (android.os.Parcelable) extras[i + 1]);
            }
        }
        // setup() runs create, start and resume on an intent carrying the bundle.
        controller = Robolectric.buildActivity(wpActivity.class, new Intent(context, wpActivity.class).putExtras(bundle)).setup();
        activity = controller.get();
        idle();
    }

    void startLesson(int subtopicId, Object... more) {
        pay();
        // The fixed pairs come first, so a pair with the same key passed in more overwrites them
        // in the bundle.
        ArrayList<Object> extras = new ArrayList<>(Arrays.asList("gameTypeFlag", 8, "TopicID", 100, "SubtopicID", subtopicId));
        extras.addAll(Arrays.asList(more));
        start(extras.toArray());
    }

    @Before
    public void setUp() {
        // The singleton is cleared before each test so that an instance built in an earlier test,
        // paid or not, is not reused.
        SubscriptionManager.instance = null;
    }

    @After
    public void tearDown() {
        controller.destroy();
        app.StandIns.reset();
    }

    void pay() {
        PaidBilling.pay();
        // The purchase is launched from a throwaway activity with the one-time offer of the first
        // loaded product. idle() then runs the work the purchase posted.
        BillingManager.getInstance(context).launchPurchase(Robolectric.buildActivity(Activity.class).setup().get(),
                SubscriptionProductTest.load(context, "com.fel.premium.lifetime").get(0).getSubscriptionProduct().getOneTimeOffer());
        idle();
    }

    void idle() {
        // This runs every task due now without moving the clock, unlike the idleFor calls used for
        // delayed work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.linear_data_container);
    }

    String text(int id) {
        // The id must name a TextView in the current screen.
        return ((TextView) screen().getView().findViewById(id)).getText().toString();
    }

    void tap(int id) {
        screen().getView().findViewById(id).performClick();
        idle();
    }

    /** Types the word asked for, or a wrong one, and checks it. */
    void answer(boolean right) {
        BaseGameFragment game = (BaseGameFragment) screen();
        // The word asked for is the one at game.position in the game's list. A wrong answer is
        // that word plus "x", which the challenge test relies on when it compares the attempts.
        String word = ((WordEntry) game.words.get(game.position)).getWord();
        ((EditText) game.getView().findViewById(R.id.game_answer)).setText(right ? word : word + "x");
        tap(R.id.game_check);
    }

    /** Plays the round from the start screen: the session's pages, then every game; the end screens seen. */
    String playRound(boolean... answers) {
        // The first tap leaves the start screen, and the loop then skips every session page.
        tap(R.id.game_next);
        while (screen() instanceof SpeechSessionFragment) {
            tap(R.id.game_next);
        }
        int i = 0;
        while (!(screen() instanceof SpeechGameFragment) && !(screen() instanceof EndScreenFragment)) {
            // Answers cycle through the given flags with i % length: (true, true, true, false)
            // answers right, right, right, wrong, and then starts over.
            answer(answers[i++ % answers.length]);
        }
        String ends = "";
        // At most five end screens are read, each contributing its class name from the 17th
        // character on. The loop stops at the first screen that is not an end screen.
        for (int e = 0; e < 5 && screen() instanceof EndScreenFragment; e++) {
            ends += screen().getClass().getSimpleName().substring(16);
            tap(R.id.game_next);
        }
        return ends;
    }

    void tapDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * This holds the last fragment attached to the dashboard, set by the listener the challenge
     * test registers and read by sharedGridRows.
     */
    Fragment shown;

    /** Taps the Learn tab's challenge row: the day's word downloads, then the game or a popup opens. */
    public static void tapChallenge(MainActivity dashboard) {
        dashboard.findViewById(R.id.dash_menu_learn).performClick();
        // The wait lets the Learn tab's rows be built before they are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        android.view.ViewGroup rows = dashboard.findViewById(R.id.dash_screen_content);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Every row is read as a TextView, and each row whose text equals the challenge title
            // is clicked.
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(dashboard.getString(R.string.challenge_title))) {
                rows.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The next screen the dashboard started that the test waits for; others (a permission request) pass. */
    static Intent started(Activity from, java.util.function.Predicate<Intent> wanted) {
        Intent next;
        // Started intents that fail the test are discarded, such as a permission request, and the
        // loop stops at the first one that passes.
        while (!wanted.test(next = shadowOf(from).getNextStartedActivity())) {
        }
        return next;
    }

    /** Plays the challenge the row opens, the day's word typed right or wrong, and goes back to the dashboard. */
    void playChallenge(ActivityController<MainActivity> dashboard, boolean right) {
        tapChallenge(dashboard.get());
        // The challenge game is the started intent with gameTypeFlag 13.
        Intent game = started(dashboard.get(), next -> next.getIntExtra("gameTypeFlag", 0) == 13);
        // The dashboard is paused and stopped as it would be under the game activity.
        dashboard.pause().stop();
        controller = Robolectric.buildActivity(wpActivity.class, game).setup();
        activity = controller.get();
        idle();
        assertEquals("Today's challenge: 9 words", text(R.id.game_screen_text));
        tap(R.id.game_next);
        // Nine answers, one per word named on the start screen.
        for (int i = 0; i < 9; i++) {
            BaseGameFragment quiz = (BaseGameFragment) screen();
            // On a wrong play, only the day's challenge word is answered wrong and the others
            // right.
            answer(right || ((WordEntry) quiz.words.get(quiz.position)).getWordId() != AppPreferences.getChallengeWordId(context));
        }
        // Its end screen shows no counts: the results are the dashboard's popup.
        assertEquals("", text(R.id.game_screen_text));
        tap(R.id.game_close);
        // The game's result code goes back to the dashboard the way onActivityResult would deliver
        // it, and the dashboard then restarts and resumes so it can react to it.
        shadowOf(dashboard.get()).receiveResult(game, shadowOf(activity).getResultCode(), null);
        dashboard.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The rows of the challenge grid the dashboard showed last, which shared itself as an image. */
    int sharedGridRows(MainActivity dashboard) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Sharing starts a chooser whose wrapped intent must carry a stream extra.
        Intent chooser = started(dashboard, next -> Intent.ACTION_CHOOSER.equals(next.getAction()));
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).hasExtra(Intent.EXTRA_STREAM));
        // The child views of the grid in the last DailyChallengeFragment are counted. The test
        // expects one per attempt so far: 1 after the first try and 2 after the second.
        return ((android.view.ViewGroup) ((DailyChallengeFragment) shown).rootView.findViewById(R.id.ya)).getChildCount();
    }

    @Test
    @org.robolectric.annotation.Config(instrumentedPackages = "com.norvotix.utils")
    public void dailyChallengeFromTheDashboardIsPlayedSharedAndRenewedTheNextDay() {
        // The app's calendar (com.norvotix.utils, instrumented) runs on the test clock from now on.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        pay();
        // An account is created through FirebaseAuth before the dashboard starts.
        com.google.firebase.auth.FirebaseAuth.getInstance().createUserWithEmailAndPassword("player@mail.test", "secret1");
        ActivityController<MainActivity> dashboard = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The dialog the dashboard shows at first start is closed with its keep button.
        tapDialog(R.id.keep_button);
        // A new user sees the privacy page once on the next return to the dashboard, and closes it.
        dashboard.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.web_view));
        ShadowDialog.getLatestDialog().onBackPressed();
        // From here on, every fragment the dashboard attaches is kept in shown for sharedGridRows.
        dashboard.get().getSupportFragmentManager().addFragmentOnAttachListener((manager, fragment) -> shown = fragment);
        // Before the day's word is there, no invitation; after a wrong try it shows that try.
        assertEquals(null, dashboard.get().adManager.feedbackDialog);
        playChallenge(dashboard, false);
        // The day's word is read after the first play so that the next day's word can be compared
        // with it.
        String word = AppPreferences.getChallengeWord(context);
        // The popup after the failed try is accepted with its o8 button, which shares the grid.
        tapDialog(R.id.o8);
        assertEquals(1, sharedGridRows(dashboard.get()));
        // Solved at the second try: the row now shows the day's results, whose accept shares both tries.
        playChallenge(dashboard, true);
        // The attempts are stored in order: the wrong try (the word plus "x") first, then the
        // right one.
        assertEquals(Arrays.asList(word + "x", word), new ChallengeData().getAttempts(context, AppPreferences.getChallengeWordId(context)));
        tapChallenge(dashboard.get());
        // The results popup's Q1 accept shares the grid, now with two rows.
        dashboard.get().adManager.ratingDialog2.getView().findViewById(R.id.Q1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sharedGridRows(dashboard.get()));
        // The next day has another word; the row opens its game after the offer that every third game shows. Back in
        // the middle of the game asks about the rewards, and leaving goes back to the dashboard.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofDays(1));
        tapChallenge(dashboard.get());
        assertFalse(AppPreferences.getChallengeWord(context).equals(word));
        tapChallenge(dashboard.get());
        // This activity gets no controller of its own, so tearDown still destroys the one left by
        // the last playChallenge.
        activity = Robolectric.buildActivity(wpActivity.class, started(dashboard.get(), next -> next.getIntExtra("gameTypeFlag", 0) == 13)).setup().get();
        tap(R.id.game_next);
        answer(true);
        // Back after one answer asks first, and declining finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        tapDialog(R.id.question_negative);
        assertTrue(activity.isFinishing());
        dashboard.pause().stop().destroy();
    }

    @Test
    public void backOnTheChallengeResultsEndsTheChallenge() {
        pay();
        // Flag 13 starts the challenge directly, without the dashboard.
        start("gameTypeFlag", 13);
        tap(R.id.game_next);
        while (!(screen() instanceof SpeechGameFragment)) {
            answer(true);
        }
        // The results screen is game 24, no game with rewards: back leaves without asking.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void favouritesOpenTheFirstSelectedGameWithTheirWords() {
        pay();
        // Games 305 and 214 are stored as the favourites table's selected games, with 305 first.
        AppPreferences.setFavoriteGames(context, "favorites_words", Arrays.asList(305, 214));
        // The last constructor flag differs between the two words, and only the second is set.
        ArrayList<WordEntry> words = new ArrayList<>(Arrays.asList(new WordEntry(1001, 2, "hola", "hello", false),
                new WordEntry(1012, 2, "agua", "water", true)));
        start("gameTypeFlag", 10, "favoriteType", 12, "favoriteParent", 4, "listWordsID", new WordListParcelable(words),
                "favoriteTable", "favorites_words");
        assertTrue(screen() instanceof SpeechQuizFragment);
        // The quiz shows the translation of the first word.
        assertEquals("hello", text(R.id.game_word));
        answer(true);
        answer(false);
        // After the two words, the round goes on to the first selected game.
        assertTrue(screen().getClass().getSimpleName().equals("VocabularyGameFragment305"));
    }

    @Test
    public void favouritesWithoutGamesAndAllAnsweredOpenTheSession() {
        pay();
        ArrayList<WordEntry> words = new ArrayList<>(Arrays.asList(new WordEntry(1001, 2, "hola", "hello", true)));
        start("gameTypeFlag", 10, "listWordsID", new WordListParcelable(words), "favoriteTable", "t");
        // No game is chosen and every word is answered: the round restarts in the session circle once.
        assertTrue(screen() instanceof SpeechSessionFragment);
    }

    @Test
    public void emptyFavouritesCloseWithTheExitDialog() {
        pay();
        // An empty word list opens the exit dialog at once.
        start("gameTypeFlag", 10, "listWordsID", new WordListParcelable(new ArrayList<>()), "favoriteTable", "t");
        tapDialog(ViewIds.confirm_accept_button);
        // The result code asserted here is also the one the locked lesson and the quit placement
        // test return.
        assertEquals(888, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lessonRoundEndsOnResultsWithFlowersAndSavesProgressOnce() {
        startLesson(110);
        assertTrue(screen() instanceof GameStartFragment);
        // The start screen lists each word and its translation joined by an en dash.
        assertTrue(text(R.id.game_screen_text).contains("hola \u2013 hello"));
        playRound(true, true, true, false);
        assertTrue(screen() instanceof SpeechGameFragment);
        assertTrue(text(R.id.game_screen_text).startsWith("Right: 3, wrong: 1\nFlowers: 6, bees: 0"));
        // The sums run over all WordProgress rows, so the counts include every word saved in this
        // round.
        Cursor cursor = DatabaseProvider.getInstance(context).rawQuery("Select sum(Correct), sum(Wrong) from WordProgress");
        cursor.moveToFirst();
        assertEquals(6, cursor.getInt(0));
        assertEquals(2, cursor.getInt(1));
        cursor.close();
        // Again: the words already learned now earn bees, the missed one its flowers.
        tap(R.id.game_close);
        playRound(true);
        assertTrue(text(R.id.game_screen_text).startsWith("Right: 4, wrong: 0\nFlowers: 2, bees: 6"));
    }

    @Test
    public void theDailyGoalScreenComesOnceADay() {
        // An hour of study time is recorded for today before the round.
        new TimeTracker().addTime(context, 53, 3600000L);
        startLesson(110);
        // The end screens seen are joined into one string in the order they appeared.
        assertEquals("312732", playRound(true));
        tap(R.id.game_close);
        // The second round of the same day must not include that part of the first round's
        // sequence.
        assertFalse(playRound(true).contains("31"));
    }

    @Test
    public void lockedLessonOpensTheWordListWhichOffersTheStore() {
        // No purchase here, so the lesson is locked.
        start("gameTypeFlag", 8, "TopicID", 100, "SubtopicID", 110);
        tap(R.id.game_next);
        assertTrue(screen() instanceof WordListFragment);
        assertTrue(text(R.id.game_screen_text).contains("adiós \u2013 goodbye"));
        // Moving on from the word list of a locked lesson leaves with the same result code as the
        // exit dialog.
        tap(R.id.game_next);
        assertEquals(888, shadowOf(activity).getResultCode());
    }

    @Test
    public void resultsGoOnToTheNextSubtopicOrTellThatTheContentExpired() {
        DashboardItem topic = new DashboardItem(100, "Basics");
        // The dashboard list passed in holds topic 100, which gives the next subtopic's start
        // screen its title.
        startLesson(110, "wpDashboardListData", new DashboardListParcelable(new ArrayList<>(Arrays.asList(topic))));
        playRound(true);
        // Next on the results screen opens the following subtopic's start screen.
        tap(R.id.game_next);
        assertTrue(screen() instanceof GameStartFragment);
        assertTrue(text(R.id.game_screen_text).startsWith("Basics: Food"));
        playRound(true);
        PaidBilling.unpaid();
        // The purchase is withdrawn and the cached instance cleared, so the next step sees content
        // that is no longer paid for.
        SubscriptionManager.instance = null;
        tap(R.id.game_next);
        tapDialog(R.id.question_positive);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingAGameWithRewardsAsksFirstAndTheStartScreenQuits() {
        startLesson(120);
        // Four taps on game_next pass the screens before the first game of subtopic 120, where one
        // answer is given.
        tap(R.id.game_next);
        tap(R.id.game_next);
        tap(R.id.game_next);
        tap(R.id.game_next);
        answer(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.question_title);
        assertEquals(context.getString(R.string.pause_rewards_title), title.getText().toString());
        tapDialog(R.id.question_negative);
        // Declining the dialog lands on the start screen, and back there finishes without asking.
        assertTrue(screen() instanceof GameStartFragment);
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wordPageShowsTheWordWithItsPictureAndASpokenWordCountsAsItsAnswer() {
        startLesson(110);
        tap(R.id.game_next);
        // The word page lives in the game screen's own child fragment manager, not the activity's.
        Fragment page = screen().getChildFragmentManager().findFragmentById(R.id.game_page_container);
        assertEquals("hola", ((TextView) page.getView().findViewById(R.id.primary_text)).getText().toString());
        assertEquals("hello", ((TextView) page.getView().findViewById(R.id.secondary_text)).getText().toString());
        // The picture must be loaded as a bitmap into the ImageViewer's image view.
        assertNotNull(((BitmapDrawable) ((ImageViewer) page.getView().findViewById(R.id.image_viewer)).imageView.getDrawable()).getBitmap());
        // Audio permission and a service answering RecognitionService.SERVICE_INTERFACE are
        // registered so that speech recognition can be created when game_say is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ComponentName service = new ComponentName("speech.recognizer", "speech.recognizer.Service");
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(context.getPackageManager()).addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        tap(R.id.game_say);
        // Two results are fed to the latest recognizer: "ola" first, then "Hola!" with a capital
        // and punctuation. Together they give one flower and two entries in the suggestions list.
        for (String speech : new String[]{"ola", "Hola!"}) {
            Bundle results = new Bundle();
            results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(speech)));
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
            idle();
        }
        assertEquals(1, activity.getFlowers());
        assertEquals(2, ((RecyclerView) page.getView().findViewById(R.id.suggestions_list)).getAdapter().getItemCount());
    }

    @Test
    public void placementTestReturns999WhenFinished() {
        // The session is prepared before the placement test starts.
        SessionManager.getInstance(context).prepare(context);
        start("reviewAppID", 2, "gameTypeFlag", 11, "reviewType", 77, "TopicID", 666);
        assertTrue(screen() instanceof WordListFragment);
        tap(R.id.game_next);
        assertTrue(screen() instanceof SpeechQuizFragment);
        // Every word is answered right until the activity finishes by itself.
        while (!activity.isFinishing()) {
            answer(true);
        }
        assertEquals(999, shadowOf(activity).getResultCode());
        // A finished test also stores the placement level as ready.
        assertEquals(3, AppPreferences.getPlacementLevelReady(context));
    }

    @Test
    public void placementTestReturns888WhenQuit() {
        SessionManager.getInstance(context).prepare(context);
        start("reviewAppID", 2, "gameTypeFlag", 11, "reviewType", 77, "TopicID", 666);
        tap(R.id.game_next);
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // Declining the back dialog quits the placement test, with a different result code than
        // finishing it.
        tapDialog(R.id.question_negative);
        assertEquals(888, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}

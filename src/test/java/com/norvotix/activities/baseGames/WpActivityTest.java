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

import java.util.ArrayList;
import java.util.Arrays;

import app.billing.SubscriptionManager;
import app.billing.TimeTracker;
import app.challenge.ui.ChallengeData;
import app.res.R;
import app.res.ViewIds;
import challenge.ChallengeIntroFragment;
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
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                bundle.putInt((String) extras[i], (Integer) extras[i + 1]);
            } else if (extras[i + 1] instanceof String) {
                bundle.putString((String) extras[i], (String) extras[i + 1]);
            } else {
                bundle.putParcelable((String) extras[i], (android.os.Parcelable) extras[i + 1]);
            }
        }
        controller = Robolectric.buildActivity(wpActivity.class, new Intent(context, wpActivity.class).putExtras(bundle)).setup();
        activity = controller.get();
        idle();
    }

    void startLesson(int subtopicId, Object... more) {
        pay();
        ArrayList<Object> extras = new ArrayList<>(Arrays.asList("gameTypeFlag", 8, "TopicID", 100, "SubtopicID", subtopicId));
        extras.addAll(Arrays.asList(more));
        start(extras.toArray());
    }

    @Before
    public void setUp() {
        SubscriptionManager.instance = null;
    }

    @After
    public void tearDown() {
        controller.destroy();
        app.StandIns.reset();
    }

    void pay() {
        PaidBilling.pay();
        BillingManager.getInstance(context).launchPurchase(Robolectric.buildActivity(Activity.class).setup().get(),
                SubscriptionProductTest.load(context, "com.fel.premium.lifetime").get(0).getSubscriptionProduct().getOneTimeOffer());
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.linear_data_container);
    }

    String text(int id) {
        return ((TextView) screen().getView().findViewById(id)).getText().toString();
    }

    void tap(int id) {
        screen().getView().findViewById(id).performClick();
        idle();
    }

    /** Types the word asked for, or a wrong one, and checks it. */
    void answer(boolean right) {
        BaseGameFragment game = (BaseGameFragment) screen();
        String word = ((WordEntry) game.words.get(game.position)).getWord();
        ((EditText) game.getView().findViewById(R.id.game_answer)).setText(right ? word : word + "x");
        tap(R.id.game_check);
    }

    /** Plays the round from the start screen: the session's pages, then every game; the end screens seen. */
    String playRound(boolean... answers) {
        tap(R.id.game_next);
        while (screen() instanceof SpeechSessionFragment) {
            tap(R.id.game_next);
        }
        int i = 0;
        while (!(screen() instanceof SpeechGameFragment) && !(screen() instanceof EndScreenFragment)) {
            answer(answers[i++ % answers.length]);
        }
        String ends = "";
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

    @Test
    public void dailyChallengeOpensItsIntroAndPlaysTheCourseWords() {
        pay();
        AppPreferences.setChallengeWord(context, 1001, "hola");
        start("gameTypeFlag", 13);
        assertTrue(screen() instanceof ChallengeIntroFragment);
        assertEquals("Today's challenge: 9 words", text(R.id.game_screen_text));
        tap(R.id.game_next);
        assertTrue(screen() instanceof SpeechQuizFragment);
        assertEquals(9, ((BaseGameFragment) screen()).words.size());
        for (int i = 0; i < 9; i++) {
            answer(false);
        }
        assertEquals(Arrays.asList("holax"), new ChallengeData().getAttempts(context, 1001));
    }

    @Test
    public void favouritesOpenTheFirstSelectedGameWithTheirWords() {
        pay();
        AppPreferences.setFavoriteGames(context, "favorites_words", Arrays.asList(305, 214));
        ArrayList<WordEntry> words = new ArrayList<>(Arrays.asList(new WordEntry(1001, 2, "hola", "hello", false),
                new WordEntry(1012, 2, "agua", "water", true)));
        start("gameTypeFlag", 10, "favoriteType", 12, "favoriteParent", 4, "listWordsID", new WordListParcelable(words),
                "favoriteTable", "favorites_words");
        assertTrue(screen() instanceof SpeechQuizFragment);
        assertEquals("hello", text(R.id.game_word));
        answer(true);
        answer(false);
        assertTrue(screen().getClass().getSimpleName().equals("VocabularyGameFragment305"));
    }

    @Test
    public void emptyFavouritesCloseWithTheExitDialog() {
        pay();
        start("gameTypeFlag", 10, "listWordsID", new WordListParcelable(new ArrayList<>()), "favoriteTable", "t");
        tapDialog(ViewIds.confirm_accept_button);
        assertEquals(888, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lessonRoundEndsOnResultsWithFlowersAndSavesProgressOnce() {
        startLesson(110);
        assertTrue(screen() instanceof GameStartFragment);
        assertTrue(text(R.id.game_screen_text).contains("hola \u2013 hello"));
        playRound(true, true, true, false);
        assertTrue(screen() instanceof SpeechGameFragment);
        assertTrue(text(R.id.game_screen_text).startsWith("Right: 3, wrong: 1\nFlowers: 6, bees: 0"));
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
        new TimeTracker().addTime(context, 53, 3600000L);
        startLesson(110);
        assertEquals("312732", playRound(true));
        tap(R.id.game_close);
        assertFalse(playRound(true).contains("31"));
    }

    @Test
    public void lockedLessonOpensTheWordListWhichOffersTheStore() {
        start("gameTypeFlag", 8, "TopicID", 100, "SubtopicID", 110);
        tap(R.id.game_next);
        assertTrue(screen() instanceof WordListFragment);
        assertTrue(text(R.id.game_screen_text).contains("adiós \u2013 goodbye"));
        tap(R.id.game_next);
        assertEquals(888, shadowOf(activity).getResultCode());
    }

    @Test
    public void resultsGoOnToTheNextSubtopicOrTellThatTheContentExpired() {
        DashboardItem topic = new DashboardItem(100, "Basics");
        startLesson(110, "wpDashboardListData", new DashboardListParcelable(new ArrayList<>(Arrays.asList(topic))));
        playRound(true);
        tap(R.id.game_next);
        assertTrue(screen() instanceof GameStartFragment);
        assertTrue(text(R.id.game_screen_text).startsWith("Basics: Food"));
        playRound(true);
        PaidBilling.unpaid();
        SubscriptionManager.instance = null;
        tap(R.id.game_next);
        tapDialog(R.id.question_positive);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingAGameWithRewardsAsksFirstAndTheStartScreenQuits() {
        startLesson(120);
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
        assertTrue(screen() instanceof GameStartFragment);
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wordPageShowsTheWordWithItsPictureAndASpokenWordCountsAsItsAnswer() {
        startLesson(110);
        tap(R.id.game_next);
        Fragment page = screen().getChildFragmentManager().findFragmentById(R.id.game_page_container);
        assertEquals("hola", ((TextView) page.getView().findViewById(R.id.primary_text)).getText().toString());
        assertEquals("hello", ((TextView) page.getView().findViewById(R.id.secondary_text)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageViewer) page.getView().findViewById(R.id.image_viewer)).imageView.getDrawable()).getBitmap());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ComponentName service = new ComponentName("speech.recognizer", "speech.recognizer.Service");
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(context.getPackageManager()).addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        tap(R.id.game_say);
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
        SessionManager.getInstance(context).prepare(context);
        start("reviewAppID", 2, "gameTypeFlag", 11, "reviewType", 77, "TopicID", 666);
        assertTrue(screen() instanceof WordListFragment);
        tap(R.id.game_next);
        assertTrue(screen() instanceof SpeechQuizFragment);
        while (!activity.isFinishing()) {
            answer(true);
        }
        assertEquals(999, shadowOf(activity).getResultCode());
        assertEquals(3, AppPreferences.getPlacementLevelReady(context));
    }

    @Test
    public void placementTestReturns888WhenQuit() {
        SessionManager.getInstance(context).prepare(context);
        start("reviewAppID", 2, "gameTypeFlag", 11, "reviewType", 77, "TopicID", 666);
        tap(R.id.game_next);
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        tapDialog(R.id.question_negative);
        assertEquals(888, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}

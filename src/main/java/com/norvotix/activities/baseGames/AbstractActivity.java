package com.norvotix.activities.baseGames;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.StarProgressView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import app.billing.PurchaseStore;
import app.core.LanguageCodes;
import app.dialog.ConfirmDialog;
import app.dialog.ErrorDialog;
import app.dialog.LoadingDialog;
import app.res.R;
import db.GoalManager;
import events.ImeBackEvent;
import gamebase.GameHost;
import listeners.WordPlayHost;
import model.WpDescription;
import models.WordListParcelable;
import repository.GameDataLoader;
import repository.ProgressHelper;

/**
 * Base of the game activities. It reads the game from the intent extras (gameTypeFlag, AppID or
 * reviewAppID, TopicID, SubtopicID, reviewType and the favourites keys), keeps the game state the
 * screens share, and draws the header: title, flowers, bees and the progress bar.
 */
public abstract class AbstractActivity extends AppCompatActivity implements WordPlayHost {
    public int appId = 2, gameId, gameType = 8, gameVariant, circleGameId, stageId, mode, topicId, subtopicId;
    public int colorTheme, levelType, beesCount, flowersCount, progressKey;
    public String languageCode, topicTitle, subtopicTitle;
    /**
     * The favourites table the game was started from; its selected games are stored under it.
     */
    public String subtopicIds;
    public ArrayList words = new ArrayList<>();
    public boolean isTrialGame, gameLocked, paused;
    public GoalManager settings;
    public PurchaseStore purchaseStore;
    public ProgressHelper progressInfo;
    public TextView titleView, flowersView, beesView;
    public View topBar;
    public ProgressBar progressBar;
    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        topBar = findViewById(R.id.game_top_bar);
        titleView = findViewById(R.id.game_title);
        flowersView = findViewById(R.id.game_flowers);
        beesView = findViewById(R.id.game_bees);
        progressBar = findViewById(R.id.game_progress);

        stageId = AppUtils.getLanguageId(this);
        mode = AppUtils.getNativeLanguageId(this);
        languageCode = new LanguageCodes().getLanguage(stageId).getCode();
        settings = AppPreferences.getSettings(this, stageId);
        purchaseStore = new PurchaseStore(this);
        progressInfo = new ProgressHelper(this, stageId);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            gameType = extras.getInt("gameTypeFlag", gameType);
            appId = extras.getInt("AppID", extras.getInt("reviewAppID", appId));
            topicId = extras.getInt("TopicID", topicId);
            subtopicId = extras.getInt("SubtopicID", subtopicId);
            levelType = extras.getInt("favoriteType", extras.getInt("reviewType", levelType));
            progressKey = extras.getInt("favoriteParent", progressKey);
            subtopicIds = extras.getString("favoriteTable");
            Parcelable list = extras.getParcelable("listWordsID");
            if (list instanceof WordListParcelable && ((WordListParcelable) list).getWords() != null) {
                words = ((WordListParcelable) list).getWords();
            }
        }

        GameDataLoader loader = new GameDataLoader(this, gameType, stageId, mode, languageCode, topicId, subtopicId, settings);
        topicTitle = loader.loadTitle(topicId);
        subtopicTitle = loader.loadTitle(subtopicId);
        // The daily challenge plays the course's words.
        if (gameType == 13) {
            words = loader.loadWords(appId);
        }
        gameLocked = !purchaseStore.isUnlocked(appId, stageId);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackPressedAction();
            }
        });
        refreshCounters();
    }

    public void onBackPressedAction() {
        handleBackPressed();
    }

    /**
     * Back leaves the current screen the way its own back key does: the game hears an exit
     * request for the screen that is open.
     */
    public void handleBackPressed() {
        EventBus.getDefault().post(new ImeBackEvent(appId, gameId, 1));
    }

    public void setGameTitle(int appId, int type, String text, boolean animate) {
        titleView.setText(text);
    }

    public void setGameHeader(int appId, int index, String title, boolean changed, int wordId) {
        if (changed || titleView.getText().length() == 0) {
            titleView.setText(title);
        }
    }

    public void setTopBarVisible(boolean visible) {
        topBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setProgressBarVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setProgress(boolean animate, float progress) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(Math.round(Math.max(0f, Math.min(1f, progress)) * progressBar.getMax()));
    }

    public void finishGame() {
        finish();
    }

    public void closeActivity() {
        finish();
    }

    /**
     * Leaves the game for the store: the caller opens it on result 888.
     */
    public void openShop() {
        setResult(888);
        finishGame();
    }

    /**
     * Asks before leaving only when this session has earned flowers or bees.
     */
    public boolean canConfirmQuit() {
        return flowersCount > 0 || beesCount > 0;
    }

    public void showQuitConfirmation() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show(getString(R.string.quit_dialog_title),
                getString(R.string.quit_dialog_progress_message),
                getString(R.string.quit_dialog_action),
                getString(R.string.dialog_negative),
                true);
        dialog.setCallback(new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public boolean onConfirm() {
                finishGame();
                return false;
            }

            @Override
            public boolean onCancel() {
                return false;
            }
        });
    }

    public void resetCounters() {
        flowersCount = 0;
        beesCount = 0;
        refreshCounters();
    }

    public void addFlowers(int flowers) {
        flowersCount += flowers;
    }

    public void addBees(int bees) {
        beesCount += bees;
    }

    public int getFlowers() {
        return flowersCount;
    }

    public int getBees() {
        return beesCount;
    }

    public void refreshGameState(int appId, int gameId, boolean animate) {
        refreshCounters();
    }

    public void refreshCounters() {
        flowersView.setText(getString(R.string.game_flowers_count, flowersCount));
        beesView.setText(getString(R.string.game_bees_count, beesCount));
    }

    /**
     * Marks in the header whether the first word of the new screen is already known.
     */
    public void updateWordState(int appId, int circleId, boolean animate, boolean known) {
        titleView.setAlpha(known ? 0.6f : 1f);
    }

    public void showBees(int bees) {
        if (bees > 0) {
            Toast.makeText(this, getString(R.string.game_bees_earned, bees), Toast.LENGTH_SHORT).show();
        }
        refreshCounters();
    }

    public void setPlacementResult(int level) {
        AppPreferences.setPlacementLevelReady(this, level);
    }

    public Integer getResultIcon(int appId) {
        return 0;
    }

    /**
     * Word pages of the words app show the IPA line with phoneme chips (3); other apps show the
     * phonetic line only (1).
     */
    @Override
    public int getWpType(int appId) {
        return appId == 2 ? 3 : 1;
    }

    /**
     * The microphone takes over: playback of the player session pauses.
     */
    @Override
    public void onSpeechStarted() {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
        if (controller != null) {
            controller.getTransportControls().pause();
        }
    }

    /**
     * A correctly spoken word counts as a first answer in the session game it was said in.
     */
    @Override
    public void onCorrectAnswer(int appId, int gameId, int wordId, String word, int answer) {
        if (this instanceof GameHost) {
            ((GameHost) this).onAnswerRecorded(appId, -2, circleGameId, gameId, wordId, word, answer);
        }
    }

    public void showExplanation(int appId, WpDescription wp) {
        String text = wp.getTranslation() + (wp.getIpa() != null ? "\n/" + wp.getIpa() + "/" : "");
        new ErrorDialog().show(this, wp.getPrefix() + wp.getWord(), text);
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
        }
        loadingDialog.show(this);
    }

    public void onEndGameDataLoaded() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Fills the star bar of an end screen and then shows its stars button, separator and buttons.
     */
    public void showStarsAnimation(LottieAnimationView animation, float progress, boolean animate, StarProgressView starBar,
                                   RelativeLayout starsButton, View separator, LinearLayout buttons) {
        starBar.progress = progress;
        starBar.createViews(animate, progress);
        starBar.setVisibility(View.VISIBLE);
        starsButton.setVisibility(View.VISIBLE);
        separator.setVisibility(View.VISIBLE);
        buttons.setVisibility(View.VISIBLE);
        if (animate) {
            animation.playAnimation();
        }
    }
}

/*
 * Shows the end-of-game results screen for a rules game and lets the player browse the words
 * answered right or wrong. On first creation, setupViews sums item progress, saves rewards, score
 * and play time, and builds both word lists from the database; after recreation it reads the same
 * values back from the saved Bundle instead. setupButtons wires two toggle buttons whose
 * open/closed state lives in selectedButton and buttonState and is animated by SwapAnimation,
 * while showWordList fills the RecyclerView. A background thread started in onViewCreated loads
 * achievement data, and the finishAction and finishOnBack fields, guarded by the fragment's own
 * lock, decide whether that thread or the "next" tap ends the game.
 */
package endgame;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.activities.SignInActivity;
import com.norvotix.activities.baseGames.AbstractActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.StarProgressView;
import com.norvotix.widgets.textview.TextViewCustom;
import com.google.firebase.perf.metrics.Trace;

import app.core.AchievementManager;
import app.core.ClickBinder;
import app.core.EventLogger;
import app.billing.GameStats;
import app.billing.ScoreSaver;
import app.billing.TimeTracker;
import app.dialog.LoadingDialog;
import app.media.MediaInfoReader;
import app.res.DimenIds;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.ResourceIds;
import app.res.StringIds2;
import app.res.ViewIds;

import database.DatabaseProvider;
import database.AppDatabase;
import com.google.firebase.perf.FirebasePerformance;
import adapter.ResultListAdapter;
import anim.FadeInHelper;
import anim.StaggerItemAnimator;
import anim.SwapAnimation;
import j8.AnswerItem;
import l8.GameItem;
import model.MediaInfo;
import model.SerializableList;
import model.WordGroup;
import model.WordItem;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fragment for the rules end-game screen; relies on base-class state such as gameData,
 * answerItems, mode, mediaType, levelId, parentMediaId, maxStars, animate and waitingForTap.
 */
public class RulesEndGameFragment extends BaseGameFragment {


    public View rootView;
    public Context hostActivity;
    /**
     * Created fresh in setupViews, set to null when restoring from a Bundle, and dismissed in
     * onSaveInstanceState when present.
     */
    public LoadingDialog soundPlayer;
    /**
     * Stays -1 until setupViews reads the configuration; the layout listener compares it with
     * portrait to pick how indicatorOffset is measured.
     */
    public int orientation = -1;
    /**
     * 1 while achievement data is still loading; the worker thread sets it to 2. It is read and
     * written only under the fragment's monitor, together with finishOnBack.
     */
    public int finishAction = 1;
    /**
     * Set to true by the "next" tap. If the worker thread sees it after loading, the thread
     * finishes the game itself.
     */
    public boolean finishOnBack = false;
    /**
     * Written by the worker thread and read by the "next" handler; a null value makes either side
     * call finishGame(-1, 0) instead of finishWithResult.
     */
    public AchievementManager.AchievementData endGameResult;

    public ArrayList<GameItem> gameItems = new ArrayList<>();
    /**
     * Only saved and restored here; nothing in this class assigns it from results.
     */
    public boolean isPassed;
    /**
     * Sum of every game item's progress; it feeds the star bar, the stars animation and
     * ScoreSaver.
     */
    public float progress;


    /**
     * Word groups for the two lists, one group per parent media title; they are saved in the
     * Bundle so a rotation does not query the database again.
     */
    public ArrayList<WordGroup> correctWords = new ArrayList<>();
    public ArrayList<WordGroup> wrongWords = new ArrayList<>();

    /**
     * Always set from the list sizes in setupViews. A zero count dims its button to half opacity
     * and blocks opening that list.
     */
    public int correctCount = 0;
    public int wrongCount = 0;
    /**
     * selectedButton is 0 when no list is open, 1 for the correct list and 2 for the wrong list.
     * buttonState is 0 before any tap, 1 or 3 while a list is open (3 when switched over from the
     * other list) and 2 after closing.
     */
    public int selectedButton = 0;
    public int buttonState = 0;

    /**
     * Distance handed to SwapAnimation; it is computed once in the layout listener because
     * measured sizes are zero before layout.
     */
    public int indicatorOffset;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates without attaching to the container; all wiring happens in onViewCreated once
        // the view exists.
        return inflater.inflate(ViewIds.rules_end_game, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The word lists are wrapped in SerializableList so they fit in the Bundle; setupViews
        // reads them back under the same keys.
        super.onSaveInstanceState(outState);

        outState.putSerializable("listCorrect", new SerializableList(correctWords));
        outState.putSerializable("listWrong", new SerializableList(wrongWords));
        outState.putBoolean("pos", isPassed);
        outState.putFloat("progress", progress);
        outState.putInt("selectedBtn", selectedButton);

        // After a restore soundPlayer is null, so the check avoids dismissing a dialog that was
        // never created.
        if (soundPlayer != null)
            soundPlayer.dismiss();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The performance trace covers only the synchronous setup; it stops right after the worker
        // thread starts, not when loading ends.
        Trace rulesTrace = FirebasePerformance.startTrace("RulesEndGame");

        super.onViewCreated(view, savedInstanceState);

        // hostActivity and rootView must be assigned before setupViews, which reads both of them.
        hostActivity = getActivity();
        rootView = view;

        setupViews(savedInstanceState);

        // Loads the end game result off the main thread; finishes right away if "next" was already tapped
        new Thread() {
            public void run() {
                // This runs on the worker thread, so the database and achievement work stays off
                // the UI thread.
                endGameResult = new AchievementManager().getAchievementData(RulesEndGameFragment.this.getContext(), mode);
                boolean finishNow;
                // The "next" handler sets finishOnBack and reads finishAction under this same
                // lock. Whichever side runs second sees the other's write, so the game is finished
                // exactly once. For example, if next is tapped first it sees finishAction 1 and
                // only shows loading, and this thread then sees finishOnBack true and finishes.
                synchronized (RulesEndGameFragment.this) {
                    finishAction = 2;
                    finishNow = finishOnBack;
                }

                // getContext() is null once the fragment is detached; in that case the host
                // notification is skipped.
                if (getContext() != null) {
                    ((AbstractActivity) getContext()).onEndGameDataLoaded();
                }

                // This is true only when "next" was tapped while the data was still loading.
                if (finishNow) {
                    if (endGameResult != null)
                        gameData.finishWithResult(endGameResult);
                    else
                        gameData.finishGame(-1, 0);
                }
            }
        }.start();

        // Stops the trace started at the top of this method.
        rulesTrace.stop();
    }

    /**
     * Builds word groups for the child media of parentMediaId in the current language. For each
     * Media row, it scans all answerItems for ones matching levelId, parentMediaId, that row's
     * MediaID and mediaType, then keeps each word by its mistake count. Each kept word is looked
     * up in WordParameters, and the words for one row become a WordGroup titled from that row's
     * InfoS1. Rows with no kept words add no group, and a null or empty answerItems gives an empty
     * list.
     */
    public final ArrayList<WordGroup> loadWordGroupsByMedia(boolean isCorrect) {
        ArrayList<WordGroup> rulesItems = new ArrayList<>();
        ArrayList<WordItem> wordItems = new ArrayList<>();

        // Returns early so no database query runs when there are no answers to match.
        if (answerItems == null || answerItems.isEmpty())
            return rulesItems;

        String sqlQuery = "Select MediaID, InfoS1 from Media where LanguageID = " + AppUtils.getLanguageId(hostActivity);

        sqlQuery += " and ParentMediaID = " + parentMediaId;

        AppDatabase appDatabase = DatabaseProvider.getDatabase(hostActivity);

        Cursor cursor = appDatabase.rawQuery(sqlQuery);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    for (int i = 0; i < answerItems.size(); i++) {
                        // The whole answer list is rescanned for every Media row, so the cost
                        // grows as rows times answers.
                        if (answerItems.get(i).getLevelId() == levelId && answerItems.get(i).getParentMediaId() == parentMediaId && answerItems.get(i).getMediaId() == cursor.getInt(0) && answerItems.get(i).getMediaType() == mediaType) {
                            // -1 means the answer belongs to the other list; for isCorrect true,
                            // an answer with 0 mistakes is kept and one with 2 mistakes is
                            // skipped.
                            int wordId = -1;

                            if (isCorrect && answerItems.get(i).getMistakes() <= 0)
                                wordId = answerItems.get(i).getWordId();
                            else if (!isCorrect && answerItems.get(i).getMistakes() > 0)
                                wordId = answerItems.get(i).getWordId();

                            if (wordId != -1) {
                                // One query per kept word, and only the first row of its result is
                                // used.
                                Cursor cursorGroupWord = appDatabase.rawQuery("SELECT WordID, wordRep FROM WordParameters where WordID = " + wordId);

                                if (cursorGroupWord != null) {
                                    if (cursorGroupWord.getCount() > 0) {
                                        cursorGroupWord.moveToFirst();

                                        wordItems.add(new WordItem(cursorGroupWord.getInt(0), cursorGroupWord.getString(1)));
                                    }

                                    cursorGroupWord.close();
                                }

                            }
                        }
                    }

                    // wordItems is reused across Media rows, so it is copied into the group and
                    // then cleared to start the next row empty.
                    if (!wordItems.isEmpty()) {
                        // The group title comes from the row's InfoS1 via MediaInfoReader, or is
                        // an empty string when the reader returns null.
                        MediaInfo info = new MediaInfoReader(hostActivity).read(cursor.getString(1));
                        rulesItems.add(new WordGroup(new ArrayList<>(wordItems), info != null ? info.getTitle() : ""));

                        wordItems.clear();
                    }

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return rulesItems;
    }

    /**
     * Groups answers under their parent media instead of a fixed parent. It collects the answer
     * media ids into a comma list, for example ids 5 and 9 give "5, 9", and selects the parent
     * rows of those ids in the current language. For each parent, it walks its child media,
     * gathers word ids of answers whose isCorrect() matches, and fetches all those words in one IN
     * query. The words become a group titled from the parent's InfoS1.
     */
    public final ArrayList<WordGroup> loadWordGroupsByIds(boolean isCorrect) {
        String parentIds = "";
        for (int i = 0; i < answerItems.size(); i++) {
            parentIds += answerItems.get(i).getMediaId();

            if (i < answerItems.size() - 1)
                parentIds += ", ";
        }

        ArrayList<WordGroup> rulesItems = new ArrayList<>();
        ArrayList<WordItem> wordItems = new ArrayList<>();

        String sqlQuery = "Select MediaID, InfoS1 from Media where LanguageID = " + AppUtils.getLanguageId(hostActivity);

        // The subquery turns the answered media ids into their ParentMediaID values, so each
        // parent row appears once however many of its children were answered.
        sqlQuery += " and MediaID in (Select ParentMediaID from Media where LanguageID = " + AppUtils.getLanguageId(hostActivity) + " and MediaID in (" + parentIds + "))";

        AppDatabase appDatabase = DatabaseProvider.getDatabase(hostActivity);

        Cursor cursorParent = appDatabase.rawQuery(sqlQuery);

        if (cursorParent != null) {
            if (cursorParent.getCount() > 0) {
                cursorParent.moveToFirst();

                while (!cursorParent.isAfterLast()) {
                    ArrayList<String> wordsIds = new ArrayList<>();

                    // Lists every child of the current parent; the language filter applies only to
                    // the outer parent query.
                    Cursor cursorChild = appDatabase.rawQuery("Select MediaID from Media where ParentMediaID = " + cursorParent.getInt(0));

                    if (cursorChild != null) {
                        if (cursorChild.getCount() > 0) {
                            cursorChild.moveToFirst();

                            while (!cursorChild.isAfterLast()) {
                                for (int i = 0; i < answerItems.size(); i++) {
                                    // Here the side is chosen by isCorrect() on the answer, while
                                    // loadWordGroupsByMedia uses the mistake count.
                                    if (answerItems.get(i).isCorrect() == isCorrect && answerItems.get(i).getMediaId() == cursorChild.getInt(0)) {
                                        wordsIds.add(String.valueOf(answerItems.get(i).getWordId()));
                                    }
                                }

                                cursorChild.moveToNext();
                            }
                        }

                        cursorChild.close();
                    }

                    if (!wordsIds.isEmpty()) {
                        // Arrays.toString renders ["3","7"] as "[3, 7]", and the bracket
                        // replacements turn it into "(3, 7)" for the IN clause.
                        Cursor cursorGroupWords = appDatabase.rawQuery("SELECT WordID, wordRep FROM WordParameters where WordID in " + Arrays.toString(wordsIds.toArray(new String[wordsIds.size()])).replace("[", "(").replace("]", ")"));

                        if (cursorGroupWords != null) {
                            if (cursorGroupWords.getCount() > 0) {
                                cursorGroupWords.moveToFirst();

                                while (!cursorGroupWords.isAfterLast()) {
                                    wordItems.add(new WordItem(cursorGroupWords.getInt(0), cursorGroupWords.getString(1)));

                                    cursorGroupWords.moveToNext();
                                }
                            }

                            cursorGroupWords.close();
                        }

                        // A parent whose ids found no WordParameters rows adds no group; the
                        // shared wordItems is cleared after copying, as in the other loader.
                        if (!wordItems.isEmpty()) {
                            MediaInfo info = new MediaInfoReader(hostActivity).read(cursorParent.getString(1));
                            rulesItems.add(new WordGroup(new ArrayList<>(wordItems), info != null ? info.getTitle() : ""));

                            wordItems.clear();
                        }
                    }

                    cursorParent.moveToNext();
                }
            }

            cursorParent.close();
        }

        return rulesItems;
    }


    /**
     * Fills the counts and icons of the two list buttons and dims empty ones. It registers a
     * one-shot layout listener that measures indicatorOffset and, after recreation, reopens the
     * saved list. It also installs click handlers that move selectedButton and buttonState through
     * their states and run SwapAnimation.
     */
    public final void setupButtons(final View view, final Bundle savedInstanceState) {
        final ConstraintLayout buttonsBlock = view.findViewById(ResourceIds.buttons_block);

        final RelativeLayout correctBtn = view.findViewById(ResourceIds.correct_button);
        final RelativeLayout wrongBtn = view.findViewById(ResourceIds.wrong_button);
        final RelativeLayout background = view.findViewById(ResourceIds.indicator_background);
        final ImageView correctImage = view.findViewById(ResourceIds.correct_image);
        final ImageView wrongImage = view.findViewById(ResourceIds.wrong_image);
        final TextViewCustom correctText = view.findViewById(ResourceIds.correct_count_text);
        final TextViewCustom wrongText = view.findViewById(ResourceIds.wrong_count_text);

        correctImage.setImageResource(LayoutIds.correct_icon);
        wrongImage.setImageResource(LayoutIds.wrong_icon);

        // A list with no groups shows its button at half opacity; its click handler also refuses
        // to open it.
        if (correctCount <= 0)
            correctBtn.setAlpha(0.5f);
        if (wrongCount <= 0)
            wrongBtn.setAlpha(0.5f);

        correctText.setText(String.valueOf(correctCount));
        wrongText.setText(String.valueOf(wrongCount));

        // Sizes are only known after layout, so the offset math waits for the first global layout
        // pass.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The fragment may be detached by the time layout runs, and getResources() would
                // then fail.
                if (!isAdded() || view.getViewTreeObserver() == null)
                    return;

                // Removing the listener first makes the measurement and restore happen only once,
                // not on every later layout pass.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                View separatorView = view.findViewById(ResourceIds.separator);

                // The horizontal layout is used only when neither the current orientation nor the
                // screen_orientation resource is portrait. The offset is then the width left after
                // the buttons block, the separator and two margins: 1000 - (300 + 20 + 2*40) =
                // 600. Otherwise it is simply the block's height.
                if (orientation != Configuration.ORIENTATION_PORTRAIT && getResources().getInteger(MenuIds.screen_orientation) != Configuration.ORIENTATION_PORTRAIT)
                    indicatorOffset = view.getMeasuredWidth() - (buttonsBlock.getMeasuredWidth() + separatorView.getMeasuredWidth() + 2 * getResources().getDimensionPixelSize(DimenIds.indicator_margin));
                else
                    indicatorOffset = buttonsBlock.getMeasuredHeight();

                // Restores the previously opened list without animating
                if (savedInstanceState != null) {

                    // setupViews left buttonState at 2 for a restored open list. Here it is set to
                    // 1 and a zero-length SwapAnimation snaps the buttons straight to the open
                    // position.
                    if (selectedButton == 1 || selectedButton == 2) {
                        if (selectedButton == 1) {
                            showWordList(true);
                            buttonState = 1;

                            Animation swapAnimation = new SwapAnimation(hostActivity, view, correctBtn, wrongBtn, background
                                    , indicatorOffset, buttonState, correctCount);

                            // A zero duration applies the animation's end state at once, so a
                            // restore does not replay the slide.
                            swapAnimation.setDuration(0);

                            correctBtn.startAnimation(swapAnimation);
                        } else {
                            showWordList(false);
                            buttonState = 1;

                            Animation swapAnimation = new SwapAnimation(hostActivity, view, wrongBtn, correctBtn, background
                                    , indicatorOffset, buttonState, wrongCount);

                            swapAnimation.setDuration(0);

                            wrongBtn.startAnimation(swapAnimation);
                        }
                    }
                }
            }
        });


        correctBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View clickedView) {
                // A tap is accepted when the correct list has entries, or when it is the list
                // currently open, so it can still be closed.
                if (correctCount > 0 || (selectedButton == 1 && (buttonState == 1 || buttonState == 3))) {
                    onButtonClick(1);
                    showWordList(true);

                    // Toggles the list open/closed, or switches to it from the other list
                    if (selectedButton == 1 || selectedButton == 0) {
                        if (buttonState == 0) {
                            buttonState = 1;
                            selectedButton = 1;
                        } else if (buttonState == 1) {
                            buttonState = 2;
                            selectedButton = 0;
                        } else if (buttonState == 2) {
                            buttonState = 1;
                            selectedButton = 1;
                        } else if (buttonState == 3) {
                            buttonState = 2;
                            selectedButton = 0;
                        }
                    } else {
                        buttonState = 3;
                        selectedButton = 1;
                    }

                    // SwapAnimation takes the tapped button first and the other button second; the
                    // wrong handler passes them in the opposite order.
                    Animation swapAnimation = new SwapAnimation(hostActivity, view, correctBtn, wrongBtn, background
                            , indicatorOffset, buttonState, wrongCount);
                    // Runs for 360 ms with ease-in-out, unlike the zero-length restore animation.
                    swapAnimation.setDuration(360);
                    swapAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                    clickedView.startAnimation(swapAnimation);
                    swapAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Puts the half opacity back on an empty button once its animation has
                            // finished.
                            if (correctCount == 0)
                                correctBtn.setAlpha(0.5f);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
        });


        // Mirrors the correct-button handler, with selectedButton 2 meaning the wrong list is
        // open.
        wrongBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View clickedView) {
                if (wrongCount > 0 || (selectedButton == 2 && (buttonState == 1 || buttonState == 3))) {
                    onButtonClick(1);
                    showWordList(false);

                    if (selectedButton == 2 || selectedButton == 0) {
                        if (buttonState == 0) {
                            buttonState = 1;
                            selectedButton = 2;
                        } else if (buttonState == 1) {
                            buttonState = 2;
                            selectedButton = 0;
                        } else if (buttonState == 2) {
                            buttonState = 1;
                            selectedButton = 2;
                        } else if (buttonState == 3) {
                            buttonState = 2;
                            selectedButton = 0;
                        }
                    } else {
                        buttonState = 3;
                        selectedButton = 2;
                    }


                    Animation swapAnimation = new SwapAnimation(hostActivity, view, wrongBtn, correctBtn, background
                            , indicatorOffset, buttonState, correctCount);
                    swapAnimation.setDuration(360);
                    swapAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                    clickedView.startAnimation(swapAnimation);

                    swapAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (wrongCount == 0)
                                wrongBtn.setAlpha(0.5f);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Reads views, computes or restores results and counts, starts the stars presentation, fills
     * the reward labels and binds back, next and skip taps. It then calls setupButtons last,
     * because that method depends on the counts set here.
     */
    public void setupViews(Bundle savedInstanceState) {
        final RelativeLayout correctFinishLayout = rootView.findViewById(ResourceIds.finish_layout);
        final StarProgressView starProgressBar = rootView.findViewById(ResourceIds.star_progress);
        final View separatorView = rootView.findViewById(ResourceIds.wallet_separator);
        final LottieAnimationView rewardAnimation = rootView.findViewById(ResourceIds.reward_animation);
        final LinearLayout flowersLin = rootView.findViewById(ResourceIds.flowers_layout);
        final LinearLayout starsLin = rootView.findViewById(ResourceIds.stars_layout);
        final TextView textFlowersNumber = rootView.findViewById(ResourceIds.flowers_number);
        final TextView textStarsNumber = rootView.findViewById(ResourceIds.stars_number);
        final RelativeLayout starsButton = rootView.findViewById(ResourceIds.stars_button);
        final View separator = rootView.findViewById(ResourceIds.separator);
        final LinearLayout buttonsLayout = rootView.findViewById(ResourceIds.buttons_layout);
        final View back = rootView.findViewById(ResourceIds.back_button);
        final View next = rootView.findViewById(ResourceIds.next_button);

        soundPlayer = new LoadingDialog();

        orientation = getResources().getConfiguration().orientation;

        // gameItems can be null, so the progress loop below checks for that.
        gameItems = gameData.getGameItems();

        if (mediaType == 4)
            back.setVisibility(View.GONE);

        // Every side effect (saving rewards, score and time, logging, notifying gameData) sits in
        // this branch, so recreating the fragment never records a game twice.
        if (savedInstanceState == null) {

            if (gameItems != null) {
                for (int i = 0; i < gameItems.size(); i++) {
                    // Accumulates onto the field, which starts at 0; items with progress 0.5 and
                    // 1.0 give 1.5.
                    progress += gameItems.get(i).getProgress();
                }
            }

            if (gameData.getEarnedStars() > 0 || gameData.getEarnedFlowers() > 0) {
                // Rewards are saved only when at least one star or flower was earned;
                // SignInActivity hosts also get the star count pushed to them.
                new GameStats().saveRewards(hostActivity, mode, gameData.getEarnedStars(), gameData.getEarnedFlowers());

                if (hostActivity instanceof SignInActivity)
                    ((SignInActivity) hostActivity).updateStars(gameData.getEarnedStars());
            }

            // mediaType 2 selects the loader for one fixed parent; every other type groups by each
            // answer's parent media.
            correctWords = mediaType == 2 ? loadWordGroupsByMedia(true) : loadWordGroupsByIds(true);
            wrongWords = mediaType == 2 ? loadWordGroupsByMedia(false) : loadWordGroupsByIds(false);

            if (mediaType == 2)
                new ScoreSaver().saveScore(hostActivity, gameItems, progress, answerItems);

            new TimeTracker().addTime(hostActivity, AppUtils.getLanguageId(hostActivity), gameData.getGameTime());

            // Runs after rewards, word lists, score and time have been handled.
            gameData.onResultsSaved();

            new EventLogger().logEvent(getActivity(), "End Game - Alphabet Rules");
        } else {
            soundPlayer = null;

            progress = savedInstanceState.getFloat("progress");

            isPassed = savedInstanceState.getBoolean("pos");

            SerializableList list = (SerializableList) savedInstanceState.getSerializable("listCorrect");
            if (list != null)
                correctWords = list.getList();

            list = (SerializableList) savedInstanceState.getSerializable("listWrong");
            if (list != null)
                wrongWords = list.getList();

            selectedButton = savedInstanceState.getInt("selectedBtn");

            // A list was open before recreation; the layout listener in setupButtons reopens it
            // without animation.
            if (selectedButton == 1 || selectedButton == 2)
                buttonState = 2;
        }

        // Both branches reach this point, so the counts always match the current lists.
        correctCount = correctWords.size();
        wrongCount = wrongWords.size();

        starProgressBar.setUpProgress(maxStars, progress, true);

        boolean needHideWallet = false;

        // On first display the bar, stars button, separator and buttons start invisible. The
        // host's stars animation receives them, and the skip tap below makes them visible.
        if (savedInstanceState == null) {
            starProgressBar.setVisibility(View.INVISIBLE);
            starsButton.setVisibility(View.INVISIBLE);
            separator.setVisibility(View.INVISIBLE);
            buttonsLayout.setVisibility(View.INVISIBLE);
            ((AbstractActivity) hostActivity).showStarsAnimation(rewardAnimation, progress, animate
                    , starProgressBar, starsButton, separator, buttonsLayout);

            if (!animate) {
                starProgressBar.showProgress(false);
            }
        } else {
            ((AbstractActivity) hostActivity).showStarsAnimation(rewardAnimation, progress, false
                    , starProgressBar, starsButton, separator, buttonsLayout);

            starProgressBar.showProgress(false);
        }

        // The flowers block is hidden when no flowers were earned or the app has flowers hidden.
        if (gameData.getEarnedFlowers() <= 0 || AppUtils.isFlowersHidden(hostActivity))
            needHideWallet = true;

        if (needHideWallet) {
            flowersLin.setVisibility(View.GONE);
        } else {
            String plus = "+";
            // Prefixes a plus sign, so 3 earned flowers shows "+3".
            textFlowersNumber.setText(plus + gameData.getEarnedFlowers());
        }

        if (gameData.getEarnedStars() <= 0) {
            starsLin.setVisibility(View.GONE);
        } else {
            String plus = "+";
            textStarsNumber.setText(plus + gameData.getEarnedStars());
        }

        // The wallet separator goes away only when both the flowers block and the stars block are
        // hidden.
        if (needHideWallet && gameData.getEarnedStars() <= 0)
            separatorView.setVisibility(View.GONE);

        new ClickBinder(back, true).setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {
                // waitingForTap is cleared before acting, so only the first tap on back or next
                // has any effect.
                if (waitingForTap) {
                    waitingForTap = false;
                    gameData.goBack();
                }

                return false;
            }
        });

        new ClickBinder(next, true).setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {
                // The context check guards the cast to AbstractActivity for the loading indicator.
                if (waitingForTap && getContext() != null) {
                    waitingForTap = false;
                    boolean stillLoading;
                    synchronized (RulesEndGameFragment.this) {
                        finishOnBack = true;
                        // true means the worker thread has not yet set finishAction to 2, so it
                        // will handle finishing itself.
                        stillLoading = finishAction == 1;
                    }

                    // The result is still loading; the loading thread finishes the game when done
                    if (stillLoading) {
                        ((AbstractActivity) getContext()).showLoading();
                    } else {
                        // Loading already finished, so this tap ends the game with the loaded
                        // result or the fallback.
                        if (endGameResult != null)
                            gameData.finishWithResult(endGameResult);
                        else
                            gameData.finishGame(-1, 0);
                    }
                }

                return false;
            }
        });

        // Tapping the screen skips the stars bar animation
        correctFinishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts while the stars bar animation view still exists; it is removed below,
                // so later taps do nothing.
                final LottieAnimationView starsBarLottie = rootView.findViewById(ResourceIds.stars_bar_lottie);
                if (starsBarLottie != null) {

                    AppPreferences.saveStarsBarSeen(hostActivity);

                    rewardAnimation.setVisibility(View.VISIBLE);
                    // Starts the reward animation from the point the bar animation had reached,
                    // then plays it.
                    rewardAnimation.setProgress(starsBarLottie.getProgress());
                    rewardAnimation.playAnimation();
                    // Removes the bar animation's parent container rather than the animation view
                    // alone.
                    correctFinishLayout.removeView((View) starsBarLottie.getParent());
                    starProgressBar.showProgress(false);

                    starsButton.setVisibility(View.VISIBLE);
                    separator.setVisibility(View.VISIBLE);
                    buttonsLayout.setVisibility(View.VISIBLE);
                    // Both restored views fade in over 350 ms with no delay.
                    new FadeInHelper().fadeIn(starsButton, 350, 0);
                    new FadeInHelper().fadeIn(buttonsLayout, 350, 0);

                    RelativeLayout overlayLotLayout = correctFinishLayout.findViewById(ResourceIds.overlay_lottie_layout);
                    if (overlayLotLayout != null)
                        correctFinishLayout.removeView(overlayLotLayout);
                }
            }
        });

        // Runs after correctCount and wrongCount are set, since setupButtons reads them for alpha,
        // labels and click rules.
        setupButtons(rootView, savedInstanceState);
    }

    /**
     * Copies the chosen list, sets the matching title and attaches a new adapter on every call,
     * with the stagger animator keyed 1 for correct and 2 for wrong. An empty list makes the
     * RecyclerView invisible, and nothing happens when rootView is null.
     */
    public final void showWordList(boolean correctIndicator) {
        ArrayList<WordGroup> list = new ArrayList<>();

        if (rootView != null) {
            TextView text = rootView.findViewById(ResourceIds.list_title);

            if (correctIndicator) {
                list.addAll(correctWords);
                text.setText(getResources().getString(StringIds2.correct_words));
            } else {
                list.addAll(wrongWords);
                text.setText(getResources().getString(StringIds2.wrong_words));
            }

            RecyclerView recyclerView = rootView.findViewById(ResourceIds.words_list);

            if (list.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
                recyclerView.setItemAnimator(new StaggerItemAnimator(correctIndicator ? 1 : 2));
                ResultListAdapter adapter = new ResultListAdapter(hostActivity, list);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setVisibility(View.INVISIBLE);
            }
        }
    }
}

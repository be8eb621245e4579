package gamebase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvotix.activities.baseGames.AbstractActivity;
import com.norvotix.utils.AppPreferences;

import java.util.ArrayList;

import app.challenge.ui.ChallengeData;
import app.res.R;
import models.WordEntry;
import models.WordListParcelable;

/**
 * The plain screen the games and end screens of the word-game activity share. A game screen asks
 * for the round's words ("ListWords") one at a time: it shows the translation, the player types
 * the word, and each answer goes to the host, which scores it. After the last word the host opens
 * the next game or the results. Screens without questions override setUp to show their text,
 * with a continue and a close button.
 */
public class BaseGameFragment extends Fragment {
    public AbstractActivity host;
    public GameHost gameHost;
    public Bundle args;
    public int gameId, indexGame, circleGameId, position;
    public ArrayList words;
    public ArrayList right = new ArrayList(), wrong = new ArrayList();
    public boolean playerMode;
    public TextView titleText, bodyText, wordText, feedbackText;
    public EditText answerField;
    public Button checkButton, sayButton, nextButton, closeButton;

    public void enablePlayerMode() {
        playerMode = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        host = (AbstractActivity) getActivity();
        gameHost = (GameHost) getActivity();
        args = getArguments() != null ? getArguments() : new Bundle();
        gameId = savedInstanceState != null ? savedInstanceState.getInt("gameId") : host.gameId;
        position = savedInstanceState != null ? savedInstanceState.getInt("position") : 0;
        indexGame = args.getInt("indexGame", -1);
        circleGameId = args.getInt("CircleGameID", host.circleGameId);
        WordListParcelable list = args.getParcelable("ListWords");
        words = list != null && list.getWords() != null ? list.getWords() : host.words;
        // The answers given before a rotation are kept as the words themselves, since a screen
        // may pick its words only in setUp.
        if (savedInstanceState != null && savedInstanceState.getSerializable("right") != null) {
            right = (ArrayList) savedInstanceState.getSerializable("right");
            wrong = (ArrayList) savedInstanceState.getSerializable("wrong");
        }

        titleText = view.findViewById(R.id.game_screen_title);
        bodyText = view.findViewById(R.id.game_screen_text);
        wordText = view.findViewById(R.id.game_word);
        answerField = view.findViewById(R.id.game_answer);
        feedbackText = view.findViewById(R.id.game_feedback);
        checkButton = view.findViewById(R.id.game_check);
        sayButton = view.findViewById(R.id.game_say);
        nextButton = view.findViewById(R.id.game_next);
        closeButton = view.findViewById(R.id.game_close);

        titleText.setText(args.getString("TitleGame", ""));
        checkButton.setOnClickListener(v -> checkAnswer());
        nextButton.setOnClickListener(v -> onNext());
        closeButton.setOnClickListener(v -> onClose());
        sayButton.setOnClickListener(v -> onSay());
        sayButton.setVisibility(View.GONE);
        setUp();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("gameId", gameId);
        outState.putInt("position", position);
        outState.putSerializable("right", right);
        outState.putSerializable("wrong", wrong);
    }

    /**
     * A game screen: no text body and no continue button, the first open word is asked.
     */
    public void setUp() {
        bodyText.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        showWord();
    }

    /**
     * A screen without questions: its text, and the continue button.
     */
    public void showInfo(String text) {
        bodyText.setText(text);
        wordText.setVisibility(View.GONE);
        answerField.setVisibility(View.GONE);
        checkButton.setVisibility(View.GONE);
        feedbackText.setVisibility(View.GONE);
    }

    public void showWord() {
        if (position >= words.size()) {
            gameHost.onLevelComplete(getAppId(), indexGame, right, wrong, true);
            return;
        }
        wordText.setText(((WordEntry) words.get(position)).getTranslation());
        answerField.setText("");
    }

    /**
     * The typed word is right when it matches the word, ignoring case and outer spaces.
     */
    public void checkAnswer() {
        if (position >= words.size()) {
            return;
        }
        WordEntry word = (WordEntry) words.get(position);
        int answer = answerField.getText().toString().trim().equalsIgnoreCase(word.getWord()) ? 1 : 0;
        feedbackText.setText(answer == 1 ? getString(R.string.game_right) : getString(R.string.game_wrong, word.getWord()));
        (answer == 1 ? right : wrong).add(word);
        // In the daily challenge, what is typed for the day's word is an attempt at it (its grid).
        if (host.gameType == 13 && word.getWordId() == AppPreferences.getChallengeWordId(getContext())) {
            new ChallengeData().addAttempt(getContext(), answerField.getText().toString());
        }
        gameHost.onAnswerRecorded(word.getAppId(), indexGame, circleGameId, gameId, word.getWordId(), word.getWord(), answer);
        gameHost.incrementProgress(true);
        position++;
        showWord();
    }

    public int getAppId() {
        return words != null && !words.isEmpty() ? ((WordEntry) words.get(0)).getAppId() : host.appId;
    }

    public void onNext() {
    }

    public void onSay() {
    }

    /**
     * Leaving a screen goes through the host's exit rules for the screen that is open.
     */
    public void onClose() {
        gameHost.onGameExit(host.appId, gameId);
    }

    /**
     * The word list of the screen's words, one per line, with their translations.
     */
    public String listWords(ArrayList list) {
        StringBuilder text = new StringBuilder();
        for (Object item : list) {
            WordEntry word = (WordEntry) item;
            text.append('\n').append(word.getWord()).append(" \u2013 ").append(word.getTranslation());
        }
        return text.toString();
    }
}

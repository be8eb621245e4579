package gamebase;

import java.util.ArrayList;

/**
 * What the game screens ask of the word-game activity: record and score answers, move the
 * progress bar, go on to the next game, circle or subtopic, and leave a screen.
 */
public interface GameHost {
    void onAnswerRecorded(int appId, int indexGame, int circleId, int gameId, int wordId, String text, int answer);

    void onAnswerScored(int appId, int gameId, int wordId, String text, int answer);

    void incrementProgress(boolean animationLock);

    void onLevelComplete(int appId, int currentIndex, ArrayList filteredCorrectWords, ArrayList filteredIncorrectWords, boolean isNavigatingForward);

    void onCircleGameSelected(int newCircleGameId, int direction);

    void onGameExit(int appId, int resultCode);

    void loadGameData();

    void openGameByType();

    Integer getResultIcon(int appId);

    void onBackPressedAction();
}

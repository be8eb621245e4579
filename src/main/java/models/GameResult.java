package models;

import java.io.Serializable;

/**
 * One recorded answer: where it was given (topic, subtopic, circle and game), the word, and the
 * answer value (0 wrong, 1 or 2 right). Uncounted results earn no flowers or bees.
 */
public class GameResult implements Serializable {
    public final int appId, topicId, subtopicId, circleId, gameId, wordId, answer;
    public final String text;
    public final boolean counted;

    public GameResult(int appId, int topicId, int subtopicId, int circleId, int gameId, int wordId, String text, int answer, boolean counted) {
        this.appId = appId;
        this.topicId = topicId;
        this.subtopicId = subtopicId;
        this.circleId = circleId;
        this.gameId = gameId;
        this.wordId = wordId;
        this.text = text;
        this.answer = answer;
        this.counted = counted;
    }

    public int getAppId() {
        return appId;
    }

    public int getTopicId() {
        return topicId;
    }

    public int getSubtopicId() {
        return subtopicId;
    }

    public int getCircleId() {
        return circleId;
    }

    public int getGameId() {
        return gameId;
    }

    public int getWordId() {
        return wordId;
    }

    public String getText() {
        return text;
    }

    public int getAnswer() {
        return answer;
    }

    public boolean isCounted() {
        return counted;
    }
}

/*
 * Holds one game's outcome as an immutable value: every field is final and set once by the
 * constructor. Being Serializable lets a list of these travel in saved state through
 * GameResultsHolder.
 */
package l8;

import java.io.Serializable;

/**
 * The result of one game of a rules lesson: where it was played, the flowers and bees, the progress
 * it added, its right and wrong answers and the time spent.
 */
public class GameItem implements Serializable {
    public final int topicId, subtopicId, gameId, gameType, flowers, bees;
    public final float progress;
    public final int trueAnswers, wrongAnswers;
    /**
     * A long, unlike the other counts. Its unit is whatever the code building the item uses.
     */
    public final long timeInGame;
    public final int dashboardTopicId;

    /**
     * Takes eleven positional values, nine of them int. A caller that swaps two ints, for example
     * trueAnswers and wrongAnswers, still compiles but stores wrong results, so keep call sites in
     * step with this order.
     */
    public GameItem(int topicId, int subtopicId, int gameId, int gameType, int flowers, int bees, float progress,
                    int trueAnswers, int wrongAnswers, long timeInGame, int dashboardTopicId) {
        this.topicId = topicId;
        this.subtopicId = subtopicId;
        this.gameId = gameId;
        this.gameType = gameType;
        this.flowers = flowers;
        this.bees = bees;
        this.progress = progress;
        this.trueAnswers = trueAnswers;
        this.wrongAnswers = wrongAnswers;
        this.timeInGame = timeInGame;
        this.dashboardTopicId = dashboardTopicId;
    }

    public int getTopicId() {
        return topicId;
    }

    public int getSubtopicId() {
        return subtopicId;
    }

    public int getGameId() {
        return gameId;
    }

    public int getGameType() {
        return gameType;
    }

    public int getFlowers() {
        return flowers;
    }

    public int getBees() {
        return bees;
    }

    public float getProgress() {
        return progress;
    }

    public int getTrueAnswers() {
        return trueAnswers;
    }

    public int getWrongAnswers() {
        return wrongAnswers;
    }

    public long getTimeInGame() {
        return timeInGame;
    }
}

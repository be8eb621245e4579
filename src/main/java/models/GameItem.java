package models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One game of a round: which game screen opens (gameId), the circle it belongs to, its title and
 * the words it plays.
 */
public class GameItem implements Serializable {
    public final int appId;
    public final int gameId;
    public final int circleGameId;
    public final String title;
    public final ArrayList<WordEntry> words;

    public GameItem(int appId, int gameId, int circleGameId, String title, ArrayList<WordEntry> words) {
        this.appId = appId;
        this.gameId = gameId;
        this.circleGameId = circleGameId;
        this.title = title;
        this.words = words;
    }

    public int getAppId() {
        return appId;
    }

    public int getGameId() {
        return gameId;
    }

    public int getCircleGameId() {
        return circleGameId;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<WordEntry> getWords() {
        return words;
    }
}

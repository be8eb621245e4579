package models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Carries a list of GameResult in a Bundle.
 */
public class ResultListHolder implements Serializable {
    public final ArrayList<GameResult> results;

    public ResultListHolder(ArrayList<GameResult> results) {
        this.results = results;
    }

    public ArrayList<GameResult> getResults() {
        return results;
    }
}

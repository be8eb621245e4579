package l8;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Carries a lesson's game results (GameItem) through the saved instance state.
 */
public class GameResultsHolder implements Serializable {
    public final ArrayList results;

    public GameResultsHolder(ArrayList results) {
        this.results = results;
    }

    public ArrayList getResults() {
        return results;
    }
}

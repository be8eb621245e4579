package app.challenge.model;

import java.util.ArrayList;

/**
 * One row of the daily challenge grid: an attempt at the day's word, one item per letter.
 */
public class ChallengeGroup {
    public final ArrayList<ChallengeItem> items;

    public ChallengeGroup(ArrayList<ChallengeItem> items) {
        this.items = items;
    }

    public ArrayList<ChallengeItem> getItems() {
        return items;
    }
}

package app.challenge.model;

/**
 * One cell of the daily challenge grid: a letter of an attempt and how it stands against the day's
 * word (1 in its place, 2 elsewhere in the word, 3 not in it).
 */
public class ChallengeItem {
    public final String value;
    public final int status;

    public ChallengeItem(String value, int status) {
        this.value = value;
        this.status = status;
    }

    public String getValue() {
        return value;
    }

    public int getStatus() {
        return status;
    }
}

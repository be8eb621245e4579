package model;

import java.io.Serializable;

/**
 * A word of the end screen's lists: its id and how it is written (split into syllables).
 */
public class WordItem implements Serializable {
    public final int wordId;
    public final String text;

    public WordItem(int wordId, String text) {
        this.wordId = wordId;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

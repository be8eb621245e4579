package model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of the end screen's lists: the words answered under one syllable group, with its title.
 */
public class WordGroup implements Serializable {
    public final ArrayList<WordItem> words;
    public final String title;

    public WordGroup(ArrayList<WordItem> words, String title) {
        this.words = words;
        this.title = title;
    }

    public ArrayList<WordItem> getWords() {
        return words;
    }

    public String getTitle() {
        return title;
    }
}

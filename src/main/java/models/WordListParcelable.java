package models;

import java.util.ArrayList;

/**
 * Carries the words of a round (WordEntry) in a Bundle.
 */
public class WordListParcelable extends ListParcelable {
    public static final Creator<WordListParcelable> CREATOR = creator(WordListParcelable::new, WordListParcelable[]::new);

    public WordListParcelable(ArrayList list) {
        super(list);
    }

    public ArrayList getWords() {
        return list;
    }
}

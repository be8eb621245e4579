package j8;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Carries a lesson's wrong words (AnswerItem) through the saved instance state.
 */
public class WrongWordsHolder implements Serializable {
    public final ArrayList wrongWords;

    public WrongWordsHolder(ArrayList wrongWords) {
        this.wrongWords = wrongWords;
    }

    public ArrayList getWrongWords() {
        return wrongWords;
    }
}

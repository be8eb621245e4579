package app.data;

import java.util.ArrayList;

/**
 * The words of one lesson that the learner got wrong more often than right.
 */
public class ForgottenWord {
    public final int lessonId;
    public final ArrayList<String> wordIds = new ArrayList<>();

    public ForgottenWord(int lessonId) {
        this.lessonId = lessonId;
    }

    public ArrayList<String> getWordIds() {
        return wordIds;
    }
}

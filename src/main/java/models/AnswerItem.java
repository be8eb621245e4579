package models;

import java.io.Serializable;

/**
 * A word as listed on the results screen: its text, the answer text and an extra line.
 */
public class AnswerItem implements Serializable {
    public final int wordId;
    public final String text;
    public final String answerText;
    public final String answerExtra;

    public AnswerItem(int wordId, String text, String answerText, String answerExtra) {
        this.wordId = wordId;
        this.text = text;
        this.answerText = answerText;
        this.answerExtra = answerExtra;
    }

    public int getWordId() {
        return wordId;
    }

    public String getText() {
        return text;
    }
}

package models;

import java.io.Serializable;

/**
 * One word or phrase of a game round: its id, the app it belongs to (2 words, 3 phrases), its text
 * and translation, and whether the player has already answered it correctly.
 */
public class WordEntry implements Serializable {
    public final int wordId;
    public final int appId;
    public final String word;
    public final String translation;
    public boolean answered;

    public WordEntry(int wordId, int appId, String word, String translation, boolean answered) {
        this.wordId = wordId;
        this.appId = appId;
        this.word = word;
        this.translation = translation;
        this.answered = answered;
    }

    public int getWordId() {
        return wordId;
    }

    public int getAppId() {
        return appId;
    }

    public String getWord() {
        return word;
    }

    public String getTranslation() {
        return translation;
    }

    public boolean isAnswered() {
        return answered;
    }
}

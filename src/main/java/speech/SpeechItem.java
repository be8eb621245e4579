package speech;

import java.io.Serializable;

/**
 * One spoken answer on a word page: what was heard, the word asked for and whether it matched.
 */
public class SpeechItem implements Serializable {
    public final int wordId;
    public final String speech;
    public final String word;
    public final boolean correct;

    public SpeechItem(int wordId, String speech, String word, boolean correct) {
        this.wordId = wordId;
        this.speech = speech;
        this.word = word;
        this.correct = correct;
    }
}

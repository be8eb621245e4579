package events;

/** Bus event about a word's learning state (102: its known state changed). */
public class LearningEvent {

    public final int appId;
    public final int type;
    public final int wordId;

    public LearningEvent(int appId, int type, int wordId) {
        this.appId = appId;
        this.type = type;
        this.wordId = wordId;
    }
}

package letter;

/**
 * A letter of the alphabet from the Media table: its text, the letter and its second form (' '
 * when it has none), transcription, type ("vowel" or "cons") and parent group.
 */
public class LetterItem {
    public final int id, parentId;
    public final String text, transcription, type;
    public final char letter, secondLetter;

    public LetterItem(int id, String text, char letter, char secondLetter, String transcription, String type, int parentId) {
        this.id = id;
        this.text = text;
        this.letter = letter;
        this.secondLetter = secondLetter;
        this.transcription = transcription;
        this.type = type;
        this.parentId = parentId;
    }

    public int getId() {
        return id;
    }

    public char getLetter() {
        return letter;
    }

    public char getSecondLetter() {
        return secondLetter;
    }

    public String getTranscription() {
        return transcription;
    }

    public String getType() {
        return type;
    }
}

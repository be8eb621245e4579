package speech;

/**
 * A phoneme chip of the word page: the IPA row id and the sound it stands for.
 */
public class PhonemeItem {
    public final int id;
    public final String text;

    public PhonemeItem(int id, String text) {
        this.id = id;
        this.text = text;
    }
}

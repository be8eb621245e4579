package speech;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Carries the spoken answers of a word page (SpeechItem) in a Bundle.
 */
public class SpeechHistory implements Serializable {
    public final ArrayList items;

    public SpeechHistory(ArrayList items) {
        this.items = items;
    }

    public ArrayList getItems() {
        return items;
    }
}

package app.media;

import model.WordLabel;

/**
 * Reads the label texts stored in Media rows.
 */
public class MediaInfoReader {
    public WordLabel buildLabel(String main, String second) {
        return new WordLabel(main, second);
    }
}

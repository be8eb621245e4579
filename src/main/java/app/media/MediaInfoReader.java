package app.media;

import android.content.Context;

import model.MediaInfo;
import model.WordLabel;

/**
 * Reads the label texts stored in Media rows.
 */
public class MediaInfoReader {
    public MediaInfoReader() {
    }

    public MediaInfoReader(Context context) {
    }

    /** The info text of a row is its title; null when there is none. */
    public MediaInfo read(String info) {
        return info != null && !info.isEmpty() ? new MediaInfo(info) : null;
    }

    public WordLabel buildLabel(String main, String second) {
        return new WordLabel(main, second);
    }
}

package model;

/**
 * What a Media row's info text says: its title.
 */
public class MediaInfo {
    public final String title;

    public MediaInfo(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}

package app.data;

import java.util.ArrayList;

/**
 * Learned words of the course: a topic holds its lessons as items, a lesson holds the ids of its
 * words answered right.
 */
public class LearnedItem {
    public final int mediaId;
    public final ArrayList<LearnedItem> items = new ArrayList<>();
    public final ArrayList<String> wordIds = new ArrayList<>();

    public LearnedItem(int mediaId) {
        this.mediaId = mediaId;
    }

    public ArrayList<LearnedItem> getItems() {
        return items;
    }

    public ArrayList<String> getWordIds() {
        return wordIds;
    }
}

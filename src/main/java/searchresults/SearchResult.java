package searchresults;

import java.util.ArrayList;

/**
 * The words (type 2) or phrases (type 3) picked in a search.
 */
public class SearchResult {
    public final int type;
    public final ArrayList<Integer> ids;

    public SearchResult(int type, ArrayList<Integer> ids) {
        this.type = type;
        this.ids = ids;
    }

    public int getType() {
        return type;
    }

    public ArrayList<Integer> getIds() {
        return ids;
    }
}

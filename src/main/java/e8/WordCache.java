package e8;

import java.util.HashMap;

/**
 * Word data kept in memory between screens; MainActivity empties it on start, on destroy and when
 * memory runs low.
 */
public class WordCache {
    public static final HashMap<Integer, Object> items = new HashMap<>();

    public static void clear() {
        items.clear();
    }
}

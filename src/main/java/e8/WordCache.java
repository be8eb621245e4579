package e8;

import java.util.HashMap;

/**
 * Content kept in memory between screens; MainActivity empties it on start, on destroy and when
 * memory runs low. The phrase, alphabet, grammar, lesson, game and image caches are this one under
 * the names MainActivity clears.
 */
public class WordCache {
    public static final HashMap<Integer, Object> items = new HashMap<>();

    public static void clear() {
        items.clear();
    }
}

package loaderparams;

import java.util.ArrayList;

/**
 * What a WordListLoader loads: {id, app, times answered right} of each word, in session order.
 */
public class WordListParams {
    public final ArrayList<int[]> words;

    public WordListParams(ArrayList<int[]> words) {
        this.words = words;
    }
}

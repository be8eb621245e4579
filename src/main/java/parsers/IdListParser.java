package parsers;

import java.util.Arrays;
import java.util.List;

/**
 * Turns a stored list of game ids (numbers or their strings) into a sorted int array.
 */
public class IdListParser {
    public static int[] parse(List list) {
        int[] ids = new int[list == null ? 0 : list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = Integer.parseInt(String.valueOf(list.get(i)));
        }
        Arrays.sort(ids);
        return ids;
    }
}

/*
 * Checks which option rows the favourites options dialog builds, both directly through
 * buildOptions and through the adapter that a shown dialog fills. Row ids are compared as the
 * string form of a list, so one assertion checks both which rows appear and their order.
 */
package app.favorite;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.adapter.OptionAdapter;
import app.model.OptionItem;
import app.res.R;

/** The rows the favourites options dialog offers for each group level. */
@RunWith(RobolectricTestRunner.class)
public class GroupOptionsDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Collects each row's id in list order and returns the list's toString, so three rows give
     * "[10, 1, 2]" and no rows give "[]".
     */
    private static String ids(List<? extends OptionItem> rows) {
        List<Integer> ids = new ArrayList<>();
        for (OptionItem row : rows) {
            ids.add(row.getId());
        }
        return ids.toString();
    }

    /** The rows shown for the menu (level 8) of group groupId at that depth. */
    private String menu(int groupId, int depth) {
        GroupOptionsDialog dialog = new GroupOptionsDialog(activity);
        // Only groupId and depth vary between calls; 8 is the level the helper's doc calls the
        // menu.
        dialog.show("es", 0, 8, 0, groupId, depth);
        // Reads the items off the recycler's adapter, so the result is what the shown dialog
        // actually holds.
        return ids(((OptionAdapter) ((RecyclerView) dialog.dialog.findViewById(R.id.options_recycler)).getAdapter()).items);
    }

    @Test
    public void rowsFollowTheLevelTheRowCountAndTheDepth() {
        GroupOptionsDialog dialog = new GroupOptionsDialog(activity);
        // Each call changes one argument against the first, and the rows that are added or
        // inserted follow from it.
        assertEquals("[10, 1, 2]", ids(dialog.buildOptions(0, 1, 1)));
        assertEquals("[10, 1, 2, 5, 6]", ids(dialog.buildOptions(0, 1, 2)));
        assertEquals("[10, 4, 1, 11, 12, 2]", ids(dialog.buildOptions(0, 3, 0)));
        assertEquals("[7, 8, 9]", menu(1, 3));
        assertEquals("[8, 9]", menu(1, 4));
        // A group id with no rows yields an empty list instead of failing.
        assertEquals("[]", menu(99, 1));
    }
}

package ta;

import app.res.R;
import dashboard.ScreenFragment;

/**
 * The placement test offered after a course is added, laid over the tabs.
 */
public class PlacementFragment extends ScreenFragment {

    public PlacementFragment() {
        super(R.string.dash_placement_title, true);
    }
}

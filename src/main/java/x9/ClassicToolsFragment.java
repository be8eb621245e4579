package x9;

import app.res.R;
import dashboard.ScreenFragment;

/**
 * The Tools tab in the classic design; the argument "action" is the tool to open, -1 for none.
 */
public class ClassicToolsFragment extends ScreenFragment {

    public ClassicToolsFragment() {
        super(R.string.dash_tools_classic_title, false);
    }
}

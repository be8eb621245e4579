package x9;

import app.res.R;
import dashboard.ScreenFragment;

/**
 * The Tools tab in the new design; the argument "action" is the tool to open, -1 for none.
 */
public class ToolsFragment extends ScreenFragment {

    public ToolsFragment() {
        super(R.string.dash_tools_title, false);
    }
}

package x9;

import app.res.R;
import dashboard.ScreenFragment;
import favoritescreens.FavoriteFragment;

/**
 * The Tools tab in the new design; the argument "action" is the tool to open, -1 for none.
 */
public class ToolsFragment extends ScreenFragment {

    public ToolsFragment() {
        super(R.string.dash_tools_title, false);
    }

    @Override
    public void fill() {
        addRow(getString(R.string.favorites_title), v -> FavoriteFragment.open(requireActivity())).setId(R.id.tools_favorites);
    }
}

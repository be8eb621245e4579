package o9;

import app.res.R;
import dashboard.ScreenFragment;

/**
 * The menu laid over the tabs (flag 37).
 */
public class MenuFragment extends ScreenFragment {

    public MenuFragment() {
        super(R.string.dash_menu_title, true);
    }
}

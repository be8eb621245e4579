package s9;

import app.res.R;
import dashboard.ScreenFragment;

/**
 * The search laid over the tabs from the header; mode 2 is the dashboard's search.
 */
public class SearchFragment extends ScreenFragment {

    public int mode;

    public SearchFragment() {
        super(R.string.dash_search_title, true);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}

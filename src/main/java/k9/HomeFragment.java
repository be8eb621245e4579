package k9;

import app.res.R;
import dashboard.ScreenFragment;

/**
 * The home screen of the Learn tab. Like DashboardFragment, it may stay visible while MainActivity
 * shows an interstitial.
 */
public class HomeFragment extends ScreenFragment {

    public HomeFragment() {
        super(R.string.dash_home_title, false);
    }
}

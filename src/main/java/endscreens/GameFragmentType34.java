package endscreens;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

/**
 * Favourites screen (34): more of the round's words are favourites now. Showing it keeps the
 * rating and favourites screens away for a day.
 */
public class GameFragmentType34 extends EndScreenFragment {
    @Override
    public void setUp() {
        super.setUp();
        AppPreferences.setEndGameRate(getContext(), AppUtils.getCurrentTimeMillis());
    }
}

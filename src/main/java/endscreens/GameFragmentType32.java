package endscreens;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

/**
 * App rating screen (32). Showing it keeps the rating and favourites screens away for a day.
 */
public class GameFragmentType32 extends EndScreenFragment {
    @Override
    public void setUp() {
        super.setUp();
        AppPreferences.setEndGameRate(getContext(), AppUtils.getCurrentTimeMillis());
    }
}

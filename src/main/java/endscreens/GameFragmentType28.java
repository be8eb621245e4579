package endscreens;

import com.norvotix.utils.AppPreferences;

/**
 * Bonus level screen (28): the bees opened a bonus level; continuing counts it as shown.
 */
public class GameFragmentType28 extends EndScreenFragment {
    @Override
    public void onNext() {
        AppPreferences.incrementSessionCount(getContext(), "bonus_levels_shown");
        super.onNext();
    }
}

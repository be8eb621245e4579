package endscreens;

import com.norvotix.utils.AppPreferences;

/**
 * Level unlock screen (27): a finished lesson opens a level; continuing counts it as shown.
 */
public class GameFragmentType27 extends EndScreenFragment {
    @Override
    public void onNext() {
        AppPreferences.incrementSessionCount(getContext(), "levels_unlocked_" + host.stageId);
        super.onNext();
    }
}

package placement;

import android.view.View;

import com.norvotix.utils.AppPreferences;

import app.res.R;
import gamebase.BaseGameFragment;

/**
 * The placement test's result: the level it found. Closing ends the test.
 */
public class PlacementResultFragment extends BaseGameFragment {
    @Override
    public void setUp() {
        showInfo(getString(R.string.placement_result_text, AppPreferences.getPlacementLevelReady(getContext())));
        nextButton.setVisibility(View.GONE);
    }

    @Override
    public void onClose() {
        host.finishGame();
    }
}

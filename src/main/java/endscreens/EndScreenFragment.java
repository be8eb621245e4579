package endscreens;

import gamebase.BaseGameFragment;

import app.res.R;

/**
 * An end screen shown after the results (level unlock, bonus, streak, goal, rating, favourites):
 * continuing returns to the results, which show the next pending end screen.
 */
public class EndScreenFragment extends BaseGameFragment {
    @Override
    public void setUp() {
        showInfo(getString(R.string.end_screen_text));
        closeButton.setVisibility(android.view.View.GONE);
    }

    @Override
    public void onNext() {
        onClose();
    }
}

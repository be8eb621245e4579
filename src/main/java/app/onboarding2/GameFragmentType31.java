package app.onboarding2;

import com.norvotix.utils.AppPreferences;

import endscreens.EndScreenFragment;

/**
 * Daily goal screen (31). Once shown, today's goal is marked reached, so the games do not show it
 * again that day.
 */
public class GameFragmentType31 extends EndScreenFragment {
    @Override
    public void setUp() {
        super.setUp();
        AppPreferences.setLastGoalTime(getContext());
    }
}

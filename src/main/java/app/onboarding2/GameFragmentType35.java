package app.onboarding2;

import endscreens.EndScreenFragment;

/**
 * End screen 35.
 */
public class GameFragmentType35 extends EndScreenFragment {
}

package app.onboarding2;

import endscreens.EndScreenFragment;

/**
 * Daily goal screen (31).
 */
public class GameFragmentType31 extends EndScreenFragment {
}

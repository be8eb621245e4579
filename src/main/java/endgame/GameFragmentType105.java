package endgame;

/**
 * Rules game 105.
 */
public class GameFragmentType105 extends RuleGameFragment {
}

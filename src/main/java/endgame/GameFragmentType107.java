package endgame;

/**
 * Rules game 107.
 */
public class GameFragmentType107 extends RuleGameFragment {
}

package endgame;

/**
 * Rules game 106.
 */
public class GameFragmentType106 extends RuleGameFragment {
}

package endgame;

/**
 * Rules game 102: a syllable group's words.
 */
public class GameFragmentType102 extends RuleGameFragment {
}

package endgame;

/**
 * Alphabet game 108: each letter of a group from its capital and sound.
 */
public class GameFragmentType108 extends RuleGameFragment {
}

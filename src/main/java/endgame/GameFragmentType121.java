package endgame;

/**
 * Rules game 121: the review of all the rule's words, the lesson's extra level.
 */
public class GameFragmentType121 extends RuleGameFragment {
}

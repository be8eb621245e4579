package endscreens;

/**
 * Topic results screen (29).
 */
public class GameFragmentType29 extends EndScreenFragment {
}

package endscreens;

/**
 * Streak screen (30).
 */
public class GameFragmentType30 extends EndScreenFragment {
}

package endscreens;

/**
 * End screen 33.
 */
public class GameFragmentType33 extends EndScreenFragment {
}

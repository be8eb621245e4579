package endscreens;

/**
 * End screen 37.
 */
public class GameFragmentType37 extends EndScreenFragment {
}

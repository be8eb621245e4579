package bc;

/**
 * Keys of values kept with AppPreferences.setInt.
 */
public class PreferenceKeys {
    /** The Learn tab's last state; -1 once another tab is opened. */
    public static final String LEARN_STATE = "learn_state";
}

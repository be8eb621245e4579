/*
 * Keeps drawable and animation resource IDs as non-final public static ints, read as
 * DrawableIds.name and reassignable by any code. The numbered fields are literals, and the aliases
 * copy R values when the class is first initialized.
 */
package app.res;

/** Drawables */
public abstract class DrawableIds {
	public static int drawable1 = 2130837525;
	public static int drawable2 = 2130837526;
	public static int drawable3 = 2130837527;
	public static int drawable4 = 2130837528;
	/**
	 * drawable1 to drawable4 are 2130837525 to 2130837528, and drawable5 restarts at 2130837542,
	 * skipping 13 values.
	 */
	public static int drawable5 = 2130837542;
	public static int drawable6 = 2130837543;
	public static int drawable7 = 2130837544;
	public static int drawable8 = 2130837545;

	/** Aliases of the resources that aapt numbers, read by the code under these names. */
	public static int bg_group_button = R.drawable.bg_group_button;
	public static int bg_remove_button = R.drawable.bg_remove_button;
	/**
	 * These four aliases, and the slide_ ones below, read R.anim rather than R.drawable.
	 */
	public static int enterLtr = R.anim.enterltr_res;
	public static int enterRtl = R.anim.enterrtl_res;
	public static int exitLtr = R.anim.exitltr_res;
	public static int exitRtl = R.anim.exitrtl_res;
	public static int hands_free = R.drawable.hands_free;
	public static int hands_free_active = R.drawable.hands_free_active;
	public static int ic_close = R.drawable.ic_close;
	public static int ic_options = R.drawable.ic_options;
	public static int mic_background = R.drawable.mic_background;
	public static int slide_in_left = R.anim.slide_in_left;
	public static int slide_in_right = R.anim.slide_in_right;
	public static int slide_out_left = R.anim.slide_out_left;
	public static int slide_out_right = R.anim.slide_out_right;
	public static int speaker_background = R.drawable.speaker_background;
	public static int suggestions_background = R.drawable.suggestions_background;
}

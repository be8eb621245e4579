/*
 * Exposes color-related resource identifiers as public static ints: one literal number, plus
 * aliases copied from the generated R class so that callers can use these names.
 */
package app.res;

public abstract class ColorIds {
	public static int COLOR_A = 2131886089;

	/** Aliases of the resources that aapt numbers, read by the code under these names. */
	public static int activeText = R.color.activeText;
	/**
	 * Each alias takes its R value once, when this class initializes; the fields are not final, so
	 * later assignments replace them.
	 */
	public static int card_default = R.color.card_default;
	public static int card_highlight = R.color.card_highlight;
	public static int expiredText = R.color.expiredText;
	public static int inactiveText = R.color.inactiveText;
	public static int mic_primary = R.color.mic_primary;
	public static int mic_secondary = R.color.mic_secondary;
	public static int result_lottie = R.raw.result_lottie;
	public static int text_highlight = R.color.text_highlight;
	public static int text_normal = R.color.text_normal;
	public static int transition_background = R.color.transition_background;
}

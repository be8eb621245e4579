package app.res;

/** Integers */
public abstract class IntegerIds {
	/**
	 * The fields are non-final. integer3 is 2131034120, not integer2 + 1, so the fields are not
	 * contiguous.
	 */
	public static int integer1 = 2131034117;
	public static int integer2 = 2131034118;
	public static int integer3 = 2131034120;

	/**
	 * This field is not final, so it is read at run time and cannot be a switch case label.
	 */
	public static int INT_A = 2131689472;

	/** Aliases of the resources that aapt numbers, read by the code under these names. */
	public static int largeLayout = R.integer.largeLayout;
	public static int speaker_alignment = R.integer.speaker_alignment;
}

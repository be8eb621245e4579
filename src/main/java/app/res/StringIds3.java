package app.res;

public abstract class StringIds3 {
	/**
	 * The values are unevenly spaced: STRING_A is 2132017152 and STRING_B is 2132017164, a gap of
	 * 12. Never derive one from another.
	 */
	public static int STRING_A = 2132017152;
	public static int STRING_B = 2132017164;
	public static int STRING_C = 2132017452;
	public static int STRING_D = 2132017470;
	public static int STRING_E = 2132017471;
	public static int STRING_F = 2132017507;

	/** Aliases of the resources that aapt numbers, read by the code under these names. */
	public static int d = R.style.d;
	public static int dialog_animation = R.style.dialog_animation;
	public static int e = R.style.e;
}

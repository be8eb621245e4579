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
}

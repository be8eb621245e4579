package app.res;

public abstract class ColorIds {
	/**
	 * This field is mutable and static. A reassignment anywhere is visible to every later reader.
	 */
	public static int COLOR_A = 2131886089;
}

package app.res;

public abstract class IntegerIds2 {
	/**
	 * This field is not final, so it is read at run time and cannot be a switch case label.
	 */
	public static int INT_A = 2131689472;
}

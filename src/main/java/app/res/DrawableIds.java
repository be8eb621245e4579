package app.res;

/** Drawables */
public abstract class DrawableIds {
	/**
	 * The fields are non-final, so they are read at run time and cannot be switch labels. Values
	 * skip after drawable4: 2130837528 is followed by 2130837542.
	 */
	public static int drawable1 = 2130837525;
	public static int drawable2 = 2130837526;
	public static int drawable3 = 2130837527;
	public static int drawable4 = 2130837528;
	public static int drawable5 = 2130837542;
	public static int drawable6 = 2130837543;
	public static int drawable7 = 2130837544;
	public static int drawable8 = 2130837545;
}

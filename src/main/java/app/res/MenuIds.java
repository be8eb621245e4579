package app.res;

/** Menu directory */
public abstract class MenuIds {
	/**
	 * The fields are non-final, so they are read at run time and cannot be switch labels. Values
	 * rise with gaps: menu1 is 2131427341 and menu2 is 2131427344.
	 */
	public static int menu1 = 2131427341;
	public static int menu2 = 2131427344;
	public static int menu3 = 2131427345;
	public static int menu4 = 2131427347;
	public static int menu5 = 2131427384;
	public static int menu6 = 2131427410;

	/** Aliases of the resources that aapt numbers, read by the code under these names. */
	public static int screen_orientation = R.integer.screen_orientation;
}

/*
 * Gives code fixed names for the animation resources; each field holds the id copied from R.anim
 * when the class initializes.
 */
package app.res;

/** Resource ids read by the code under these names: aliases of the resources that aapt numbers. */
public abstract class AnimIds {
	/**
	 * The back and game transitions come in pairs with an _rtl twin; the options and slide ones
	 * have none.
	 */
	public static int back_enter = R.anim.back_enter;
	public static int back_enter_rtl = R.anim.back_enter_rtl;
	public static int back_exit = R.anim.back_exit;
	public static int back_exit_rtl = R.anim.back_exit_rtl;
	public static int game_enter = R.anim.game_enter;
	public static int game_enter_rtl = R.anim.game_enter_rtl;
	public static int game_exit = R.anim.game_exit;
	public static int game_exit_rtl = R.anim.game_exit_rtl;
	public static int options_enter = R.anim.options_enter;
	public static int options_exit = R.anim.options_exit;
	public static int slide_in_bottom = R.anim.slide_in_bottom;
	public static int slide_in_top = R.anim.slide_in_top;
	public static int slide_out_bottom = R.anim.slide_out_bottom;
	public static int slide_out_top = R.anim.slide_out_top;
}

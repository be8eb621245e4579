package app.res;

/** Resource ids read by the code under these names: aliases of the resources that aapt numbers. */
public abstract class AnimatorIds {
	public static int forward_enter = R.anim.forward_enter;
	public static int forward_enter_rtl = R.anim.forward_enter_rtl;
	public static int forward_exit = R.anim.forward_exit;
	public static int forward_exit_rtl = R.anim.forward_exit_rtl;
}

package app.res;

/** Resource ids read by the code under these names: aliases of the resources that aapt numbers. */
public abstract class StyleIds {
	public static int d = R.style.d;
	public static int dialog_animation = R.style.dialog_animation;
	public static int e = R.style.e;
}

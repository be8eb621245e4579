package app.res;

/** Resource ids read by the code under these names: aliases of the resources that aapt numbers. */
public abstract class StyleIds {
	public static int dialog_animation = R.style.dialog_animation;
}

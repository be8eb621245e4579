package app.res;

/** Resource ids read by the code under these names: aliases of the resources that aapt numbers. */
public abstract class ImageIds {
	public static int quit_dialog_icon = R.drawable.quit_dialog_icon;
}

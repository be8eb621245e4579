package app.res;

/** Resource ids read by the code under these names: aliases of the resources that aapt numbers. */
public abstract class StyleableIds {
	public static int[] circleProgressView = R.styleable.circleProgressView;
	public static int circleProgressViewMode = R.styleable.circleProgressView_mode;
}

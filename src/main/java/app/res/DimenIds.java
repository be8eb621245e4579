/*
 * Keeps dimension resource IDs as non-final public static ints on an abstract class that is only
 * read statically. The numbered fields are fixed literals. The alias fields copy R.dimen values
 * once, when DimenIds is first initialized, so when R is regenerated only the aliases pick up new
 * numbers.
 */
package app.res;

/** Dimensions */
public abstract class DimenIds {
	/**
	 * The number in a field name does not follow value order. dimen1 (2131166085) and dimen2
	 * (2131166098) are larger than dimen3 to dimen24, which start back at 2131165270.
	 */
	public static int dimen1 = 2131166085;
	public static int dimen2 = 2131166098;
	public static int dimen3 = 2131165270;
	public static int dimen4 = 2131165271;
	public static int dimen5 = 2131165272;
	public static int dimen6 = 2131165288;
	public static int dimen7 = 2131165289;
	public static int dimen8 = 2131165290;
	public static int dimen9 = 2131165291;
	public static int dimen10 = 2131165292;
	public static int dimen11 = 2131165296;
	public static int dimen12 = 2131165324;
	public static int dimen13 = 2131165383;
	public static int dimen14 = 2131165384;
	public static int dimen15 = 2131165385;
	public static int dimen16 = 2131165386;
	public static int dimen17 = 2131165387;
	public static int dimen18 = 2131165404;
	public static int dimen19 = 2131165407;
	public static int dimen20 = 2131165835;
	public static int dimen21 = 2131166039;
	public static int dimen22 = 2131166062;
	public static int dimen23 = 2131166063;
	public static int dimen24 = 2131166064;
	/**
	 * dimen25 to dimen28 run from 2131166081 to 2131166084, so dimen1 at 2131166085 continues that
	 * run.
	 */
	public static int dimen25 = 2131166081;
	public static int dimen26 = 2131166082;
	public static int dimen27 = 2131166083;
	public static int dimen28 = 2131166084;

	/** Aliases of the resources that aapt numbers, read by the code under these names. */
	public static int bar_item_height = R.dimen.bar_item_height;
	public static int bar_padding = R.dimen.bar_padding;
	public static int indicator_margin = R.dimen.indicator_margin;
	public static int infoSpacing = R.dimen.infoSpacing;
	public static int login_button_margin = R.dimen.login_button_margin;
	public static int picker_text_size = R.dimen.picker_text_size;
	public static int picker_text_size_large = R.dimen.picker_text_size_large;
	public static int ringMargin = R.dimen.ringMargin;
	public static int text_padding_horizontal = R.dimen.text_padding_horizontal;
	public static int text_padding_vertical = R.dimen.text_padding_vertical;
	public static int v = R.dimen.v;
}

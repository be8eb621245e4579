/*
 * Keeps attribute and animation resource IDs as public static int fields of an abstract class, so
 * `new AttrIds()` does not compile and callers read them as AttrIds.name. None of the fields is
 * final, so each is read at run time instead of being inlined, none can be a switch case label,
 * and any code can reassign them.
 */
package app.res;

/** Attributes */
public abstract class AttrIds {
	public static int attr1 = 2130771980;
	public static int attr2 = 2130771981;
	public static int attr3 = 2130771982;
	public static int attr4 = 2130771983;
	public static int attr5 = 2130771984;
	public static int attr6 = 2130771985;
	public static int attr7 = 2130771986;
	public static int attr8 = 2130771987;
	public static int attr9 = 2130771988;
	public static int attr10 = 2130771989;
	public static int attr11 = 2130771990;
	public static int attr12 = 2130771991;
	/**
	 * attr1 to attr12 step by one from 2130771980 to 2130771991; attr13 skips two values to
	 * 2130771994, and attr15 jumps to 2130772031.
	 */
	public static int attr13 = 2130771994;
	public static int attr14 = 2130771995;
	public static int attr15 = 2130772031;
	public static int attr16 = 2130772032;
	public static int attr17 = 2130772033;
	public static int attr18 = 2130772034;
	public static int attr19 = 2130772035;
	public static int attr20 = 2130772036;
	public static int attr21 = 2130772037;
	public static int attr22 = 2130772038;
	public static int attr23 = 2130772039;
	public static int attr24 = 2130772041;

	/** Aliases of the resources that aapt numbers, read by the code under these names. */
	public static int enterAnim = R.anim.enteranim_res;
	public static int enterAnimation = R.anim.enteranimation_res;
	public static int exitAnim = R.anim.exitanim_res;
	public static int exitAnimation = R.anim.exitanimation_res;
	public static int fragment_enter = R.anim.fragment_enter;
	public static int fragment_exit = R.anim.fragment_exit;
	public static int p = R.anim.p;
	public static int shake = R.anim.shake;
	public static int t = R.anim.t;
}

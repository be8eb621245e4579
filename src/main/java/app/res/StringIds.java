/*
 * Keeps string and color resource IDs as public static ints on an abstract class that is only read
 * statically. It holds three groups: numbered stringN literals, named aliases copied from
 * app.res.R when StringIds is first initialized, and the literals STRING_A to STRING_F. None is
 * final, so any code can reassign them, reads happen at run time, and none can serve as a switch
 * case label. The literals stay fixed if R is regenerated; only the aliases follow it.
 */
package app.res;

/** Strings */
public abstract class StringIds {
	/**
	 * From string1 to string16 the fields alternate between two runs. Odd ones rise from
	 * 2131099836 to 2131099933, and even ones climb by one from 2131100783 to 2131100790. The
	 * number in a name gives the field's position, not the order of its value, so find an ID by
	 * its value.
	 */
	public static int string1 = 2131099836;
    public static int string2 = 2131100783;
	public static int string3 = 2131099912;
    public static int string4 = 2131100784;
	public static int string5 = 2131099916;
    public static int string6 = 2131100785;
	public static int string7 = 2131099917;
    public static int string8 = 2131100786;
	public static int string9 = 2131099921;
    public static int string10 = 2131100787;
    public static int string11 = 2131099928;
    public static int string12 = 2131100788;
	public static int string13 = 2131099930;
    public static int string14 = 2131100789;
	public static int string15 = 2131099933;
    public static int string16 = 2131100790;
    /**
     * string17 to string34 break the alternation and rise within a single run, from 2131100602 to
     * 2131100670. That is below the even values that resume at string36 with 2131100682.
     */
    public static int string17 = 2131100602;
    public static int string18 = 2131100609;
    public static int string19 = 2131100612;
    public static int string20 = 2131100613;
    public static int string21 = 2131100618;
    public static int string22 = 2131100622;
    public static int string23 = 2131100623;
    public static int string24 = 2131100626;
	public static int string25 = 2131100631;
	public static int string26 = 2131100632;
	public static int string27 = 2131100633;
	public static int string28 = 2131100651;
	public static int string29 = 2131100652;
	public static int string30 = 2131100655;
	public static int string31 = 2131100656;
	public static int string32 = 2131100665;
	public static int string33 = 2131100666;
	public static int string34 = 2131100670;
	/**
	 * From string35 the alternation resumes. Odd fields rise from 2131099675 to 2131099832 at
	 * string85, and even ones rise from 2131100682 to 2131100782 at string86. string42 is
	 * 2131100690 and string43 is 2131099690: the two runs share trailing digits, but their leading
	 * digits differ, so they never share a value.
	 */
	public static int string35 = 2131099675;
	public static int string36 = 2131100682;
	public static int string37 = 2131099676;
	public static int string38 = 2131100685;
	public static int string39 = 2131099683;
	public static int string40 = 2131100687;
	public static int string41 = 2131099688;
	public static int string42 = 2131100690;
    public static int string43 = 2131099690;
	public static int string44 = 2131100717;
	public static int string45 = 2131099708;
	public static int string46 = 2131100718;
	public static int string47 = 2131099757;
	public static int string48 = 2131100719;
	public static int string49 = 2131099785;
	public static int string50 = 2131100720;
	public static int string51 = 2131099786;
	public static int string52 = 2131100721;
	public static int string53 = 2131099787;
	public static int string54 = 2131100722;
	public static int string55 = 2131099797;
	public static int string56 = 2131100723;
	public static int string57 = 2131099799;
	public static int string58 = 2131100731;
	public static int string59 = 2131099800;
	public static int string60 = 2131100732;
	public static int string61 = 2131099801;
	public static int string62 = 2131100733;
	public static int string63 = 2131099802;
	public static int string64 = 2131100735;
	public static int string65 = 2131099803;
	public static int string66 = 2131100737;
	public static int string67 = 2131099804;
	public static int string68 = 2131100741;
	public static int string69 = 2131099805;
	public static int string70 = 2131100742;
	public static int string71 = 2131099806;
	public static int string72 = 2131100744;
	public static int string73 = 2131099807;
	public static int string74 = 2131100745;
	public static int string75 = 2131099808;
	public static int string76 = 2131100748;
	public static int string77 = 2131099809;
	public static int string78 = 2131100755;
	public static int string79 = 2131099810;
	public static int string80 = 2131100758;
	public static int string81 = 2131099811;
	public static int string82 = 2131100763;
	public static int string83 = 2131099831;
	public static int string84 = 2131100769;
	public static int string85 = 2131099832;
	/**
	 * string86 at 2131100782 sits one below string2 at 2131100783. string85 at 2131099832 sits
	 * four below string1 at 2131099836.
	 */
	public static int string86 = 2131100782;

	/** Aliases of the resources that aapt numbers, read by the code under these names. */
	public static int allCoursesTab = app.res.R.string.allCoursesTab;
	/**
	 * The aliases are sorted by name, ignoring case. Each copies its app.res.R value once, at
	 * class initialization. Reassigning an alias here does not change R, and code that kept an
	 * earlier copy keeps the old number.
	 */
	public static int bannerActiveAction = app.res.R.string.bannerActiveAction;
	public static int bannerActiveStatus = app.res.R.string.bannerActiveStatus;
	public static int bannerInactiveAction = app.res.R.string.bannerInactiveAction;
	public static int bannerInactiveStatus = app.res.R.string.bannerInactiveStatus;
	public static int bannerResubscribe = app.res.R.string.bannerResubscribe;
	public static int bannerUnsubscribe = app.res.R.string.bannerUnsubscribe;
	/**
	 * From cardBackground on, several aliases copy R.color entries rather than R.string ones. The
	 * class name alone does not tell which resource type an alias holds, so check the R group on
	 * the right before resolving it.
	 */
	public static int cardBackground = app.res.R.color.cardBackground;
	public static int cardText = app.res.R.color.cardText;
	public static int cyclePrice = app.res.R.string.cyclePrice;
	public static int delete_cancel = app.res.R.string.delete_cancel;
	public static int delete_message = app.res.R.string.delete_message;
	public static int delete_ok = app.res.R.string.delete_ok;
	public static int delete_title = app.res.R.string.delete_title;
	public static int deselect_all = app.res.R.string.deselect_all;
	public static int discard_cancel = app.res.R.string.discard_cancel;
	public static int discard_message = app.res.R.string.discard_message;
	public static int discard_ok = app.res.R.string.discard_ok;
	public static int discard_title = app.res.R.string.discard_title;
	public static int discountLabel = app.res.R.string.discountLabel;
	public static int edit_title = app.res.R.string.edit_title;
	public static int errorTitle = app.res.R.string.errorTitle;
	public static int familyDescription = app.res.R.string.familyDescription;
	public static int familyDiscountLabel = app.res.R.string.familyDiscountLabel;
	public static int familyTitle = app.res.R.string.familyTitle;
	public static int group_button = app.res.R.string.group_button;
	public static int group_title = app.res.R.string.group_title;
	public static int have_account_title = app.res.R.string.have_account_title;
	public static int invalid_email_message = app.res.R.string.invalid_email_message;
	public static int invalid_email_title = app.res.R.string.invalid_email_title;
	public static int invite_default_message = app.res.R.string.invite_default_message;
	public static int invite_default_title = app.res.R.string.invite_default_title;
	public static int invite_error_title = app.res.R.string.invite_error_title;
	/**
	 * invite_status_10 sorts before invite_status_2 because names compare character by character,
	 * and '1' precedes '2'.
	 */
	public static int invite_status_10_message = app.res.R.string.invite_status_10_message;
	public static int invite_status_10_title = app.res.R.string.invite_status_10_title;
	public static int invite_status_2_message = app.res.R.string.invite_status_2_message;
	public static int invite_status_2_title = app.res.R.string.invite_status_2_title;
	public static int invite_status_5_message = app.res.R.string.invite_status_5_message;
	public static int invite_status_5_title = app.res.R.string.invite_status_5_title;
	public static int invite_status_6_message = app.res.R.string.invite_status_6_message;
	public static int invite_status_6_title = app.res.R.string.invite_status_6_title;
	public static int invite_status_8_message = app.res.R.string.invite_status_8_message;
	public static int invite_status_8_title = app.res.R.string.invite_status_8_title;
	public static int J = app.res.R.color.J;
	public static int link_color = app.res.R.color.link_color;
	public static int link_text_color = app.res.R.color.link_text_color;
	public static int login_button = app.res.R.string.login_button;
	public static int m = app.res.R.color.m;
	public static int n = app.res.R.color.n;
	public static int noConnectionMessage = app.res.R.string.noConnectionMessage;
	public static int noConnectionTitle = app.res.R.string.noConnectionTitle;
	public static int notEnoughPoints = app.res.R.string.notEnoughPoints;
	public static int o = app.res.R.color.o;
	public static int offerDescription = app.res.R.string.offerDescription;
	public static int P = app.res.R.color.P;
	/**
	 * P and p, like R and r below, are separate fields because Java names are case-sensitive. Each
	 * copies the R.color entry with its own exact spelling.
	 */
	public static int p = app.res.R.color.p;
	public static int picker_curtain = app.res.R.color.picker_curtain;
	public static int picker_text = app.res.R.color.picker_text;
	public static int plans_dialog_color = app.res.R.color.plans_dialog_color;
	public static int premiumTitle = app.res.R.string.premiumTitle;
	public static int purchaseErrorMessage = app.res.R.string.purchaseErrorMessage;
	public static int purchaseErrorTitle = app.res.R.string.purchaseErrorTitle;
	public static int q = app.res.R.color.q;
	/**
	 * A field named R obscures the class R for every simple name R inside StringIds, because Java
	 * reads such a name as the variable. That is why each alias here spells out app.res.R. A bare
	 * R.string.x written in this class would resolve to this int field and fail to compile.
	 */
	public static int R = app.res.R.color.R;
	public static int r = app.res.R.color.r;
	public static int remove_button = app.res.R.string.remove_button;
	public static int remove_dialog_cancel = app.res.R.string.remove_dialog_cancel;
	public static int remove_dialog_message = app.res.R.string.remove_dialog_message;
	public static int remove_dialog_ok = app.res.R.string.remove_dialog_ok;
	public static int remove_dialog_title = app.res.R.string.remove_dialog_title;
	public static int remove_title = app.res.R.string.remove_title;
	public static int request_error_title = app.res.R.string.request_error_title;
	public static int restoreCancel = app.res.R.string.restoreCancel;
	public static int restoreConfirm = app.res.R.string.restoreConfirm;
	public static int restoreMessage = app.res.R.string.restoreMessage;
	public static int restoreTitle = app.res.R.string.restoreTitle;
	public static int select_all = app.res.R.string.select_all;
	public static int sixMonthPrice = app.res.R.string.sixMonthPrice;
	public static int specialOfferTitle = app.res.R.string.specialOfferTitle;
	public static int subscribeCancel = app.res.R.string.subscribeCancel;
	public static int subscribeConfirm = app.res.R.string.subscribeConfirm;
	public static int subscribeLockedCancel = app.res.R.string.subscribeLockedCancel;
	public static int subscribeLockedConfirm = app.res.R.string.subscribeLockedConfirm;
	public static int subscribeLockedMessage = app.res.R.string.subscribeLockedMessage;
	public static int subscribeLockedTitle = app.res.R.string.subscribeLockedTitle;
	public static int subscribeMessage = app.res.R.string.subscribeMessage;
	public static int subscribeTitle = app.res.R.string.subscribeTitle;
	public static int subscriptionErrorTitle = app.res.R.string.subscriptionErrorTitle;
	public static int trialPrice = app.res.R.string.trialPrice;
	public static int u0 = app.res.R.color.u0;
	public static int unsubscribeCancel = app.res.R.string.unsubscribeCancel;
	public static int unsubscribeConfirm = app.res.R.string.unsubscribeConfirm;
	public static int unsubscribeMessage = app.res.R.string.unsubscribeMessage;
	public static int unsubscribeTitle = app.res.R.string.unsubscribeTitle;
	public static int wordTextColor = app.res.R.string.wordTextColor;
	public static int Y = app.res.R.color.Y;

	/**
	 * STRING_A to STRING_F are literals above every stringN value: the smallest, 2132017152,
	 * exceeds the largest stringN, string16 at 2131100790. Only STRING_D and STRING_E are
	 * adjacent, at 2132017470 and 2132017471. Like the stringN fields, they do not follow changes
	 * in R.
	 */
	public static int STRING_A = 2132017152;
	public static int STRING_B = 2132017164;
	public static int STRING_C = 2132017452;
	public static int STRING_D = 2132017470;
	public static int STRING_E = 2132017471;
	public static int STRING_F = 2132017507;
}

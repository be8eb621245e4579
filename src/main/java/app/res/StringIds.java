package app.res;

/** Strings */
public abstract class StringIds {
	/**
	 * These fields are public static and not final. Readers get the current value at run time, any
	 * class can overwrite it, and none can be a switch case label.
	 */
	public static int string1 = 2131099836;
    /**
     * Declaration order does not follow value order. Through string16, the fields alternate
     * between two bands: string1 is 2131099836 and string2 is 2131100783. So neither sorted lookup
     * nor offset arithmetic on the field number gives a valid value.
     */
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
     * From string17 to string34 the values stay in the higher band. string35 then drops back to
     * 2131099675.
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
	public static int string86 = 2131100782;
}

package app.res;

/**
 * Only static fields and no instance state, so the class is used by name, as in ViewIds.VIEW_A.
 * The fields are not final, so they are not compile-time constants. Callers read them at run time.
 * A new value here reaches callers without recompiling them. A write from any code is seen by
 * every later reader. None of them can serve as a switch case label.
 */
public abstract class ViewIds {
	/**
	 * Names that look sequential do not hold sequential values. VIEW_A is 2131558455 and VIEW_B is
	 * 2131558457, a gap of 2, so VIEW_A + 1 is not VIEW_B. Look up each value by its field name
	 * instead of stepping from a neighbour.
	 */
	public static int VIEW_A = 2131558455;
	/**
	 * The digit rows also jump unevenly. VIEW_A0 is 2131558536, VIEW_A1 is 2131558607 and VIEW_A2
	 * is 2131558665. No offset between one row and the next holds for every letter.
	 */
	public static int VIEW_A0 = 2131558536;
	public static int VIEW_A1 = 2131558607;
	public static int VIEW_A2 = 2131558665;
	public static int VIEW_A3 = 2131558750;
	public static int VIEW_A4 = 2131558854;
	public static int VIEW_A5 = 2131558911;
	public static int VIEW_A6 = 2131558973;
	public static int VIEW_B = 2131558457;
	public static int VIEW_B0 = 2131558537;
	public static int VIEW_B1 = 2131558608;
	public static int VIEW_B2 = 2131558666;
	public static int VIEW_B3 = 2131558751;
	public static int VIEW_B4 = 2131558856;
	public static int VIEW_B5 = 2131558912;
	public static int VIEW_B6 = 2131558974;
	public static int VIEW_C = 2131558458;
	public static int VIEW_C0 = 2131558538;
	public static int VIEW_C1 = 2131558609;
	public static int VIEW_C2 = 2131558668;
	public static int VIEW_C3 = 2131558753;
	public static int VIEW_C4 = 2131558857;
	public static int VIEW_C5 = 2131558913;
	public static int VIEW_C6 = 2131558975;
	public static int VIEW_D = 2131558459;
	public static int VIEW_D0 = 2131558539;
	public static int VIEW_D1 = 2131558610;
	public static int VIEW_D2 = 2131558673;
	public static int VIEW_D3 = 2131558754;
	public static int VIEW_D4 = 2131558858;
	public static int VIEW_D5 = 2131558914;
	public static int VIEW_D6 = 2131558976;
	public static int VIEW_E = 2131558460;
	public static int VIEW_E0 = 2131558540;
	public static int VIEW_E1 = 2131558611;
	public static int VIEW_E2 = 2131558674;
	public static int VIEW_E3 = 2131558755;
	public static int VIEW_E4 = 2131558859;
	public static int VIEW_E5 = 2131558915;
	public static int VIEW_E6 = 2131558977;
	public static int VIEW_F = 2131558461;
	/**
	 * Within a row the step can grow as well. VIEW_E0 is 2131558540 but VIEW_F0 is 2131558557, a
	 * gap of 17, while the earlier letters in this row differ by 1.
	 */
	public static int VIEW_F0 = 2131558557;
	public static int VIEW_F1 = 2131558612;
	public static int VIEW_F2 = 2131558675;
	public static int VIEW_F3 = 2131558756;
	public static int VIEW_F4 = 2131558860;
	public static int VIEW_F5 = 2131558916;
	public static int VIEW_F6 = 2131558978;
	public static int VIEW_G = 2131558462;
	public static int VIEW_G0 = 2131558558;
	public static int VIEW_G1 = 2131558613;
	public static int VIEW_G2 = 2131558676;
	public static int VIEW_G3 = 2131558757;
	public static int VIEW_G4 = 2131558861;
	public static int VIEW_G5 = 2131558917;
	public static int VIEW_G6 = 2131558979;
	public static int VIEW_H = 2131558463;
	public static int VIEW_H0 = 2131558559;
	public static int VIEW_H1 = 2131558614;
	public static int VIEW_H2 = 2131558677;
	public static int VIEW_H3 = 2131558758;
	public static int VIEW_H4 = 2131558862;
	public static int VIEW_H5 = 2131558918;
	public static int VIEW_H6 = 2131558980;
	public static int VIEW_I = 2131558464;
	public static int VIEW_I0 = 2131558560;
	public static int VIEW_I1 = 2131558615;
	public static int VIEW_I2 = 2131558678;
	public static int VIEW_I3 = 2131558759;
	public static int VIEW_I4 = 2131558863;
	public static int VIEW_I5 = 2131558919;
	public static int VIEW_I6 = 2131558981;
	public static int VIEW_J = 2131558466;
	public static int VIEW_J0 = 2131558561;
	public static int VIEW_J1 = 2131558616;
	public static int VIEW_J2 = 2131558679;
	public static int VIEW_J3 = 2131558760;
	public static int VIEW_J4 = 2131558865;
	public static int VIEW_J5 = 2131558920;
	public static int VIEW_J6 = 2131558982;
	public static int VIEW_K = 2131558467;
	public static int VIEW_K0 = 2131558562;
	public static int VIEW_K1 = 2131558617;
	public static int VIEW_K2 = 2131558680;
	public static int VIEW_K3 = 2131558761;
	public static int VIEW_K4 = 2131558866;
	public static int VIEW_K5 = 2131558921;
	/**
	 * VIEW_K6 is 2131558985, while VIEW_J6 is 2131558982 and VIEW_L6 is 2131558993. Even adjacent
	 * letters within one digit row can differ by 3 or 8.
	 */
	public static int VIEW_K6 = 2131558985;
	public static int VIEW_L = 2131558468;
	public static int VIEW_L0 = 2131558563;
	public static int VIEW_L1 = 2131558618;
	public static int VIEW_L2 = 2131558681;
	public static int VIEW_L3 = 2131558762;
	public static int VIEW_L4 = 2131558867;
	public static int VIEW_L5 = 2131558922;
	public static int VIEW_L6 = 2131558993;
	public static int VIEW_M = 2131558469;
	public static int VIEW_M0 = 2131558564;
	public static int VIEW_M1 = 2131558619;
	public static int VIEW_M2 = 2131558682;
	public static int VIEW_M3 = 2131558763;
	public static int VIEW_M4 = 2131558868;
	public static int VIEW_M5 = 2131558925;
	public static int VIEW_M6 = 2131558994;
	public static int VIEW_N = 2131558470;
	public static int VIEW_N0 = 2131558565;
	public static int VIEW_N1 = 2131558620;
	public static int VIEW_N2 = 2131558684;
	public static int VIEW_N3 = 2131558765;
	public static int VIEW_N4 = 2131558869;
	public static int VIEW_N5 = 2131558926;
	public static int VIEW_N6 = 2131558995;
	public static int VIEW_O = 2131558471;
	public static int VIEW_O0 = 2131558566;
	public static int VIEW_O1 = 2131558621;
	public static int VIEW_O2 = 2131558685;
	public static int VIEW_O3 = 2131558766;
	public static int VIEW_O4 = 2131558870;
	public static int VIEW_O5 = 2131558927;
	public static int VIEW_O6 = 2131558996;
	public static int VIEW_P = 2131558472;
	public static int VIEW_P0 = 2131558567;
	public static int VIEW_P1 = 2131558622;
	public static int VIEW_P2 = 2131558686;
	public static int VIEW_P3 = 2131558767;
	public static int VIEW_P4 = 2131558871;
	public static int VIEW_P5 = 2131558928;
	public static int VIEW_P6 = 2131558997;
	public static int VIEW_Q = 2131558473;
	public static int VIEW_Q0 = 2131558568;
	public static int VIEW_Q1 = 2131558623;
	public static int VIEW_Q2 = 2131558687;
	public static int VIEW_Q3 = 2131558768;
	public static int VIEW_Q4 = 2131558873;
	public static int VIEW_Q5 = 2131558929;
	public static int VIEW_Q6 = 2131558998;
	public static int VIEW_R = 2131558474;
	public static int VIEW_R0 = 2131558569;
	public static int VIEW_R1 = 2131558624;
	public static int VIEW_R2 = 2131558688;
	public static int VIEW_R3 = 2131558769;
	public static int VIEW_R4 = 2131558874;
	public static int VIEW_R5 = 2131558931;
	public static int VIEW_R6 = 2131558999;
	public static int VIEW_S = 2131558475;
	public static int VIEW_S0 = 2131558570;
	public static int VIEW_S1 = 2131558625;
	public static int VIEW_S2 = 2131558689;
	public static int VIEW_S3 = 2131558770;
	public static int VIEW_S4 = 2131558875;
	public static int VIEW_S5 = 2131558932;
	public static int VIEW_S6 = 2131559000;
	public static int VIEW_T = 2131558476;
	public static int VIEW_T0 = 2131558571;
	public static int VIEW_T1 = 2131558626;
	public static int VIEW_T2 = 2131558690;
	public static int VIEW_T3 = 2131558771;
	public static int VIEW_T4 = 2131558876;
	public static int VIEW_T5 = 2131558933;
	public static int VIEW_T6 = 2131559001;
	public static int VIEW_U = 2131558477;
	public static int VIEW_U0 = 2131558572;
	public static int VIEW_U1 = 2131558627;
	public static int VIEW_U2 = 2131558691;
	public static int VIEW_U3 = 2131558772;
	public static int VIEW_U4 = 2131558877;
	public static int VIEW_U5 = 2131558934;
	public static int VIEW_U6 = 2131559003;
	public static int VIEW_V = 2131558478;
	public static int VIEW_V0 = 2131558573;
	public static int VIEW_V1 = 2131558628;
	public static int VIEW_V2 = 2131558692;
	public static int VIEW_V3 = 2131558773;
	public static int VIEW_V4 = 2131558878;
	public static int VIEW_V5 = 2131558935;
	public static int VIEW_V6 = 2131559006;
	public static int VIEW_W = 2131558479;
	public static int VIEW_W0 = 2131558574;
	public static int VIEW_W1 = 2131558629;
	public static int VIEW_W2 = 2131558693;
	public static int VIEW_W3 = 2131558774;
	public static int VIEW_W4 = 2131558879;
	public static int VIEW_W5 = 2131558936;
	public static int VIEW_W6 = 2131559007;
	public static int VIEW_X = 2131558480;
	public static int VIEW_X0 = 2131558575;
	public static int VIEW_X1 = 2131558630;
	public static int VIEW_X2 = 2131558694;
	public static int VIEW_X3 = 2131558776;
	public static int VIEW_X4 = 2131558880;
	public static int VIEW_X5 = 2131558937;
	public static int VIEW_X6 = 2131559008;
	public static int VIEW_Y = 2131558481;
	public static int VIEW_Y0 = 2131558576;
	public static int VIEW_Y1 = 2131558631;
	public static int VIEW_Y2 = 2131558695;
	public static int VIEW_Y3 = 2131558777;
	public static int VIEW_Y4 = 2131558881;
	public static int VIEW_Y5 = 2131558939;
	public static int VIEW_Y6 = 2131559009;
	public static int VIEW_Z = 2131558482;
	public static int VIEW_Z0 = 2131558577;
	public static int VIEW_Z1 = 2131558633;
	public static int VIEW_Z2 = 2131558704;
	public static int VIEW_Z3 = 2131558812;
	public static int VIEW_Z4 = 2131558882;
	public static int VIEW_Z5 = 2131558940;
	public static int VIEW_Z6 = 2131559013;
	/**
	 * Java names are case-sensitive, so the lowercase fields are separate from the uppercase ones
	 * with different values. view_a is 2131558428, while VIEW_A is 2131558455. A rename that
	 * changes only the case of a letter points callers at another value. Declaration order is not
	 * numeric order: view_a holds the smallest value in the class although it is declared after
	 * every uppercase field.
	 */
	public static int view_a = 2131558428;
	/**
	 * The lowercase rows use digits 0 to 6, plus 7 for a few letters. view_a0 is 2131558483, which
	 * is above VIEW_Z at 2131558482. Uppercase and lowercase values therefore interleave, and no
	 * single cut-off value separates the two groups.
	 */
	public static int view_a0 = 2131558483;
	public static int view_a1 = 2131558578;
	public static int view_a2 = 2131558634;
	public static int view_a3 = 2131558705;
	public static int view_a4 = 2131558813;
	public static int view_a5 = 2131558883;
	public static int view_a6 = 2131558941;
	/**
	 * Only view_a7, view_b7, view_c7 and view_d7 exist. A name such as view_e7 does not resolve,
	 * so code that builds or expects a full 7 row would fail for letters e to z.
	 */
	public static int view_a7 = 2131559014;
	public static int view_b = 2131558429;
	public static int view_b0 = 2131558484;
	public static int view_b1 = 2131558579;
	public static int view_b2 = 2131558635;
	public static int view_b3 = 2131558706;
	public static int view_b4 = 2131558827;
	public static int view_b5 = 2131558885;
	public static int view_b6 = 2131558942;
	public static int view_b7 = 2131559015;
	public static int view_c = 2131558430;
	public static int view_c0 = 2131558498;
	public static int view_c1 = 2131558580;
	public static int view_c2 = 2131558638;
	public static int view_c3 = 2131558707;
	public static int view_c4 = 2131558828;
	public static int view_c5 = 2131558887;
	public static int view_c6 = 2131558946;
	public static int view_c7 = 2131559017;
	public static int view_d = 2131558431;
	public static int view_d0 = 2131558499;
	public static int view_d1 = 2131558581;
	public static int view_d2 = 2131558639;
	public static int view_d3 = 2131558724;
	public static int view_d4 = 2131558829;
	public static int view_d5 = 2131558888;
	public static int view_d6 = 2131558947;
	/**
	 * view_d7, at 2131559018, is the largest value here, and view_a, at 2131558428, is the
	 * smallest. Every value lies in that span of 590 and is positive, well inside the int range.
	 */
	public static int view_d7 = 2131559018;
	public static int view_e = 2131558432;
	public static int view_e0 = 2131558503;
	public static int view_e1 = 2131558582;
	public static int view_e2 = 2131558640;
	public static int view_e3 = 2131558725;
	public static int view_e4 = 2131558830;
	public static int view_e5 = 2131558889;
	public static int view_e6 = 2131558948;
	public static int view_f = 2131558433;
	public static int view_f0 = 2131558504;
	public static int view_f1 = 2131558583;
	public static int view_f2 = 2131558641;
	public static int view_f3 = 2131558726;
	public static int view_f4 = 2131558831;
	public static int view_f5 = 2131558890;
	public static int view_f6 = 2131558949;
	public static int view_g = 2131558434;
	public static int view_g0 = 2131558508;
	public static int view_g1 = 2131558585;
	public static int view_g2 = 2131558642;
	public static int view_g3 = 2131558727;
	public static int view_g4 = 2131558832;
	public static int view_g5 = 2131558891;
	public static int view_g6 = 2131558950;
	public static int view_h = 2131558435;
	public static int view_h0 = 2131558509;
	public static int view_h1 = 2131558586;
	public static int view_h2 = 2131558643;
	public static int view_h3 = 2131558730;
	public static int view_h4 = 2131558833;
	public static int view_h5 = 2131558892;
	public static int view_h6 = 2131558951;
	public static int view_i = 2131558436;
	public static int view_i0 = 2131558510;
	public static int view_i1 = 2131558587;
	public static int view_i2 = 2131558644;
	public static int view_i3 = 2131558731;
	public static int view_i4 = 2131558834;
	public static int view_i5 = 2131558893;
	public static int view_i6 = 2131558952;
	public static int view_j = 2131558437;
	public static int view_j0 = 2131558511;
	public static int view_j1 = 2131558588;
	public static int view_j2 = 2131558645;
	public static int view_j3 = 2131558732;
	public static int view_j4 = 2131558835;
	public static int view_j5 = 2131558894;
	public static int view_j6 = 2131558953;
	public static int view_k = 2131558439;
	public static int view_k0 = 2131558512;
	public static int view_k1 = 2131558589;
	public static int view_k2 = 2131558646;
	public static int view_k3 = 2131558733;
	public static int view_k4 = 2131558837;
	public static int view_k5 = 2131558895;
	public static int view_k6 = 2131558954;
	public static int view_l = 2131558440;
	public static int view_l0 = 2131558513;
	public static int view_l1 = 2131558590;
	public static int view_l2 = 2131558647;
	public static int view_l3 = 2131558734;
	public static int view_l4 = 2131558838;
	public static int view_l5 = 2131558896;
	public static int view_l6 = 2131558955;
	public static int view_m = 2131558441;
	public static int view_m0 = 2131558514;
	public static int view_m1 = 2131558591;
	public static int view_m2 = 2131558648;
	public static int view_m3 = 2131558735;
	public static int view_m4 = 2131558839;
	public static int view_m5 = 2131558897;
	public static int view_m6 = 2131558956;
	public static int view_n = 2131558442;
	public static int view_n0 = 2131558515;
	public static int view_n1 = 2131558592;
	public static int view_n2 = 2131558649;
	public static int view_n3 = 2131558736;
	public static int view_n4 = 2131558840;
	public static int view_n5 = 2131558898;
	public static int view_n6 = 2131558957;
	public static int view_o = 2131558443;
	public static int view_o0 = 2131558516;
	public static int view_o1 = 2131558593;
	public static int view_o2 = 2131558651;
	public static int view_o3 = 2131558737;
	public static int view_o4 = 2131558841;
	public static int view_o5 = 2131558899;
	public static int view_o6 = 2131558958;
	public static int view_p = 2131558444;
	public static int view_p0 = 2131558522;
	public static int view_p1 = 2131558594;
	public static int view_p2 = 2131558652;
	public static int view_p3 = 2131558738;
	public static int view_p4 = 2131558842;
	public static int view_p5 = 2131558900;
	public static int view_p6 = 2131558959;
	public static int view_q = 2131558445;
	public static int view_q0 = 2131558523;
	public static int view_q1 = 2131558595;
	public static int view_q2 = 2131558653;
	public static int view_q3 = 2131558739;
	public static int view_q4 = 2131558843;
	public static int view_q5 = 2131558901;
	public static int view_q6 = 2131558960;
	public static int view_r = 2131558446;
	public static int view_r0 = 2131558525;
	public static int view_r1 = 2131558596;
	public static int view_r2 = 2131558655;
	public static int view_r3 = 2131558740;
	public static int view_r4 = 2131558845;
	public static int view_r5 = 2131558902;
	public static int view_r6 = 2131558961;
	public static int view_s = 2131558447;
	public static int view_s0 = 2131558526;
	public static int view_s1 = 2131558597;
	public static int view_s2 = 2131558657;
	public static int view_s3 = 2131558741;
	public static int view_s4 = 2131558846;
	public static int view_s5 = 2131558903;
	public static int view_s6 = 2131558965;
	public static int view_t = 2131558448;
	public static int view_t0 = 2131558527;
	public static int view_t1 = 2131558599;
	public static int view_t2 = 2131558658;
	public static int view_t3 = 2131558742;
	public static int view_t4 = 2131558847;
	public static int view_t5 = 2131558904;
	public static int view_t6 = 2131558966;
	public static int view_u = 2131558449;
	public static int view_u0 = 2131558530;
	public static int view_u1 = 2131558600;
	public static int view_u2 = 2131558659;
	public static int view_u3 = 2131558743;
	public static int view_u4 = 2131558848;
	public static int view_u5 = 2131558905;
	public static int view_u6 = 2131558967;
	public static int view_v = 2131558450;
	public static int view_v0 = 2131558531;
	public static int view_v1 = 2131558601;
	public static int view_v2 = 2131558660;
	public static int view_v3 = 2131558744;
	public static int view_v4 = 2131558849;
	public static int view_v5 = 2131558906;
	public static int view_v6 = 2131558968;
	public static int view_w = 2131558451;
	public static int view_w0 = 2131558532;
	public static int view_w1 = 2131558602;
	public static int view_w2 = 2131558661;
	public static int view_w3 = 2131558745;
	public static int view_w4 = 2131558850;
	public static int view_w5 = 2131558907;
	public static int view_w6 = 2131558969;
	public static int view_x = 2131558452;
	public static int view_x0 = 2131558533;
	public static int view_x1 = 2131558603;
	public static int view_x2 = 2131558662;
	public static int view_x3 = 2131558746;
	public static int view_x4 = 2131558851;
	public static int view_x5 = 2131558908;
	public static int view_x6 = 2131558970;
	public static int view_y = 2131558453;
	public static int view_y0 = 2131558534;
	public static int view_y1 = 2131558605;
	public static int view_y2 = 2131558663;
	public static int view_y3 = 2131558748;
	public static int view_y4 = 2131558852;
	public static int view_y5 = 2131558909;
	public static int view_y6 = 2131558971;
	public static int view_z = 2131558454;
	public static int view_z0 = 2131558535;
	public static int view_z1 = 2131558606;
	public static int view_z2 = 2131558664;
	public static int view_z3 = 2131558749;
	public static int view_z4 = 2131558853;
	public static int view_z5 = 2131558910;
	public static int view_z6 = 2131558972;
}

/*
 * Names int ids as static final fields. Lettered names come in sets: a plain letter, then that
 * letter with suffix 0 and 1, and for lowercase A to X also with suffix 2. Literal-initialized
 * fields are constant variables, so readers copy the numbers in at compile time and need
 * recompiling after a change. Ten lettered entries, and every name in the second set, take their
 * values from the generated drawable ids instead of literals. The literals rise by set rather than
 * by declaration order: plain lowercase, plain uppercase, lowercase 0, uppercase 0, lowercase 1,
 * uppercase 1, then lowercase 2.
 */
package analytics;

/**
 * A class that holds the integer ids of the application's strings.
 */
public final class StringIds {
    /**
     * Plain uppercase ids rise with the letter, but only C to Z step by one; A and B, at
     * 2131235300 and 2131235531, stand apart from that run and from each other.
     */
    public static final int stringIdUpperA = 2131235300;
    /**
     * The uppercase 0 set runs unbroken from A0 = 2131235674 to Z0 = 2131235699, starting one
     * above the lowercase 0 set's Z0 = 2131235673.
     */
    public static final int stringIdUpperA0 = 2131235674;
    /**
     * The uppercase 1 set likewise steps by one, from A1 = 2131235726 to Z1 = 2131235751, right
     * after the lowercase 1 set's Z1 = 2131235725.
     */
    public static final int stringIdUpperA1 = 2131235726;
    public static final int stringIdUpperB = 2131235531;
    public static final int stringIdUpperB0 = 2131235675;
    public static final int stringIdUpperB1 = 2131235727;
    /**
     * Worked check: UpperC = 2131235624, and UpperZ is 23 letters later, so 2131235624 + 23 =
     * 2131235647, its declared value.
     */
    public static final int stringIdUpperC = 2131235624;
    public static final int stringIdUpperC0 = 2131235676;
    public static final int stringIdUpperC1 = 2131235728;
    public static final int stringIdUpperD = 2131235625;
    public static final int stringIdUpperD0 = 2131235677;
    public static final int stringIdUpperD1 = 2131235729;
    public static final int stringIdUpperE = 2131235626;
    public static final int stringIdUpperE0 = 2131235678;
    public static final int stringIdUpperE1 = 2131235730;
    public static final int stringIdUpperF = 2131235627;
    public static final int stringIdUpperF0 = 2131235679;
    public static final int stringIdUpperF1 = 2131235731;
    public static final int stringIdUpperG = 2131235628;
    public static final int stringIdUpperG0 = 2131235680;
    public static final int stringIdUpperG1 = 2131235732;
    public static final int stringIdUpperH = 2131235629;
    public static final int stringIdUpperH0 = 2131235681;
    public static final int stringIdUpperH1 = 2131235733;
    public static final int stringIdUpperI = 2131235630;
    public static final int stringIdUpperI0 = 2131235682;
    public static final int stringIdUpperI1 = 2131235734;
    public static final int stringIdUpperJ = 2131235631;
    public static final int stringIdUpperJ0 = 2131235683;
    public static final int stringIdUpperJ1 = 2131235735;
    public static final int stringIdUpperK = 2131235632;
    public static final int stringIdUpperK0 = 2131235684;
    public static final int stringIdUpperK1 = 2131235736;
    public static final int stringIdUpperL = 2131235633;
    public static final int stringIdUpperL0 = 2131235685;
    public static final int stringIdUpperL1 = 2131235737;
    public static final int stringIdUpperM = 2131235634;
    /**
     * Worked check for the 0 set: M is twelve letters after A, so M0 = 2131235674 + 12 =
     * 2131235686.
     */
    public static final int stringIdUpperM0 = 2131235686;
    public static final int stringIdUpperM1 = 2131235738;
    public static final int stringIdUpperN = 2131235635;
    public static final int stringIdUpperN0 = 2131235687;
    public static final int stringIdUpperN1 = 2131235739;
    public static final int stringIdUpperO = 2131235636;
    public static final int stringIdUpperO0 = 2131235688;
    public static final int stringIdUpperO1 = 2131235740;
    public static final int stringIdUpperP = 2131235637;
    public static final int stringIdUpperP0 = 2131235689;
    public static final int stringIdUpperP1 = 2131235741;
    public static final int stringIdUpperQ = 2131235638;
    public static final int stringIdUpperQ0 = 2131235690;
    public static final int stringIdUpperQ1 = 2131235742;
    public static final int stringIdUpperR = 2131235639;
    public static final int stringIdUpperR0 = 2131235691;
    public static final int stringIdUpperR1 = 2131235743;
    public static final int stringIdUpperS = 2131235640;
    public static final int stringIdUpperS0 = 2131235692;
    public static final int stringIdUpperS1 = 2131235744;
    public static final int stringIdUpperT = 2131235641;
    public static final int stringIdUpperT0 = 2131235693;
    public static final int stringIdUpperT1 = 2131235745;
    public static final int stringIdUpperU = 2131235642;
    public static final int stringIdUpperU0 = 2131235694;
    public static final int stringIdUpperU1 = 2131235746;
    public static final int stringIdUpperV = 2131235643;
    public static final int stringIdUpperV0 = 2131235695;
    public static final int stringIdUpperV1 = 2131235747;
    public static final int stringIdUpperW = 2131235644;
    public static final int stringIdUpperW0 = 2131235696;
    public static final int stringIdUpperW1 = 2131235748;
    public static final int stringIdUpperX = 2131235645;
    public static final int stringIdUpperX0 = 2131235697;
    public static final int stringIdUpperX1 = 2131235749;
    public static final int stringIdUpperY = 2131235646;
    public static final int stringIdUpperY0 = 2131235698;
    public static final int stringIdUpperY1 = 2131235750;
    public static final int stringIdUpperZ = 2131235647;
    public static final int stringIdUpperZ0 = 2131235699;
    /**
     * UpperZ1 = 2131235751 is one below LowerA2 = 2131235752, so the uppercase 1 set leads
     * straight into the lowercase 2 set.
     */
    public static final int stringIdUpperZ1 = 2131235751;
    /**
     * Plain lowercase ids rise with the letter in uneven steps, from A = 2131234243 to Z =
     * 2131235270; only B to H step by one, 2131234250 to 2131234256.
     */
    public static final int stringIdLowerA = 2131234243;
    /**
     * The lowercase 0 set starts at 2131235648, one above UpperZ = 2131235647, and steps by one
     * per letter through Z0 = 2131235673.
     */
    public static final int stringIdLowerA0 = 2131235648;
    /**
     * The lowercase 1 set starts at 2131235700, one above UpperZ0, and steps by one per letter
     * wherever a literal is given.
     */
    public static final int stringIdLowerA1 = 2131235700;
    /**
     * The lowercase 2 set steps by one from A2 = 2131235752 to O2 = 2131235766; from P2 on the
     * literals jump, and U2 to X2 step by one again from 2131236652 to 2131236655.
     */
    public static final int stringIdLowerA2 = 2131235752;
    public static final int stringIdLowerB = 2131234250;
    public static final int stringIdLowerB0 = 2131235649;
    /**
     * B1, C1 and D1 read generated drawable ids, so the 1 set's literals go from A1 = 2131235700
     * straight to E1 = 2131235704.
     */
    public static final int stringIdLowerB1 = com.cyridor.dispatch.R.drawable.string_id_lower_b1;
    public static final int stringIdLowerB2 = 2131235753;
    public static final int stringIdLowerC = 2131234251;
    public static final int stringIdLowerC0 = 2131235650;
    public static final int stringIdLowerC1 = com.cyridor.dispatch.R.drawable.string_id_lower_c1;
    public static final int stringIdLowerC2 = 2131235754;
    public static final int stringIdLowerD = 2131234252;
    public static final int stringIdLowerD0 = 2131235651;
    public static final int stringIdLowerD1 = com.cyridor.dispatch.R.drawable.string_id_lower_d1;
    public static final int stringIdLowerD2 = 2131235755;
    public static final int stringIdLowerE = 2131234253;
    public static final int stringIdLowerE0 = 2131235652;
    public static final int stringIdLowerE1 = 2131235704;
    public static final int stringIdLowerE2 = 2131235756;
    public static final int stringIdLowerF = 2131234254;
    public static final int stringIdLowerF0 = 2131235653;
    /**
     * Worked check: F1 = A1 + 5 = 2131235700 + 5 = 2131235705, so the step-by-one rule holds
     * across the B1 to D1 gap.
     */
    public static final int stringIdLowerF1 = 2131235705;
    public static final int stringIdLowerF2 = 2131235757;
    public static final int stringIdLowerG = 2131234255;
    public static final int stringIdLowerG0 = 2131235654;
    public static final int stringIdLowerG1 = 2131235706;
    public static final int stringIdLowerG2 = 2131235758;
    public static final int stringIdLowerH = 2131234256;
    public static final int stringIdLowerH0 = 2131235655;
    public static final int stringIdLowerH1 = 2131235707;
    public static final int stringIdLowerH2 = 2131235759;
    public static final int stringIdLowerI = 2131234267;
    public static final int stringIdLowerI0 = 2131235656;
    public static final int stringIdLowerI1 = 2131235708;
    public static final int stringIdLowerI2 = 2131235760;
    public static final int stringIdLowerJ = 2131234269;
    public static final int stringIdLowerJ0 = 2131235657;
    public static final int stringIdLowerJ1 = 2131235709;
    public static final int stringIdLowerJ2 = 2131235761;
    public static final int stringIdLowerK = 2131234271;
    public static final int stringIdLowerK0 = 2131235658;
    /**
     * K1 is another generated drawable id; the 1 set's literals jump from J1 = 2131235709 to L1 =
     * 2131235711 around it.
     */
    public static final int stringIdLowerK1 = com.cyridor.dispatch.R.drawable.string_id_lower_k1;
    public static final int stringIdLowerK2 = 2131235762;
    public static final int stringIdLowerL = 2131234274;
    public static final int stringIdLowerL0 = 2131235659;
    public static final int stringIdLowerL1 = 2131235711;
    public static final int stringIdLowerL2 = 2131235763;
    public static final int stringIdLowerM = 2131234276;
    public static final int stringIdLowerM0 = 2131235660;
    public static final int stringIdLowerM1 = 2131235712;
    public static final int stringIdLowerM2 = 2131235764;
    public static final int stringIdLowerN = 2131234372;
    public static final int stringIdLowerN0 = 2131235661;
    public static final int stringIdLowerN1 = 2131235713;
    public static final int stringIdLowerN2 = 2131235765;
    public static final int stringIdLowerO = 2131234457;
    public static final int stringIdLowerO0 = 2131235662;
    public static final int stringIdLowerO1 = 2131235714;
    public static final int stringIdLowerO2 = 2131235766;
    public static final int stringIdLowerP = 2131234628;
    public static final int stringIdLowerP0 = 2131235663;
    public static final int stringIdLowerP1 = 2131235715;
    /**
     * P2 breaks the 2 set's step-by-one run: O2 is 2131235766, but P2 is 2131235883.
     */
    public static final int stringIdLowerP2 = 2131235883;
    public static final int stringIdLowerQ = 2131234716;
    public static final int stringIdLowerQ0 = 2131235664;
    public static final int stringIdLowerQ1 = 2131235716;
    /**
     * Q2, and R1, S1 and S2 below it, read generated drawable ids; R1 and S1 leave the gap from Q1
     * = 2131235716 to T1 = 2131235719.
     */
    public static final int stringIdLowerQ2 = com.cyridor.dispatch.R.drawable.string_id_lower_q2;
    public static final int stringIdLowerR = 2131234732;
    public static final int stringIdLowerR0 = 2131235665;
    public static final int stringIdLowerR1 = com.cyridor.dispatch.R.drawable.string_id_lower_r1;
    /**
     * R2 = 2131235898 and T2 = 2131235908 keep rising but not by one, with S2 between them read
     * from the generated ids.
     */
    public static final int stringIdLowerR2 = 2131235898;
    public static final int stringIdLowerS = 2131234742;
    public static final int stringIdLowerS0 = 2131235666;
    public static final int stringIdLowerS1 = com.cyridor.dispatch.R.drawable.string_id_lower_s1;
    public static final int stringIdLowerS2 = com.cyridor.dispatch.R.drawable.string_id_lower_s2;
    public static final int stringIdLowerT = 2131234787;
    public static final int stringIdLowerT0 = 2131235667;
    public static final int stringIdLowerT1 = 2131235719;
    public static final int stringIdLowerT2 = 2131235908;
    /**
     * LowerU is the only plain-letter name in this class that reads a generated drawable id; the
     * plain literals around it are T = 2131234787 and V = 2131234808.
     */
    public static final int stringIdLowerU = com.cyridor.dispatch.R.drawable.string_id_lower_u;
    public static final int stringIdLowerU0 = 2131235668;
    public static final int stringIdLowerU1 = 2131235720;
    public static final int stringIdLowerU2 = 2131236652;
    public static final int stringIdLowerV = 2131234808;
    public static final int stringIdLowerV0 = 2131235669;
    public static final int stringIdLowerV1 = 2131235721;
    public static final int stringIdLowerV2 = 2131236653;
    public static final int stringIdLowerW = 2131235105;
    public static final int stringIdLowerW0 = 2131235670;
    public static final int stringIdLowerW1 = 2131235722;
    public static final int stringIdLowerW2 = 2131236654;
    public static final int stringIdLowerX = 2131235128;
    /**
     * X0 is the only lowercase 0 name without a literal, leaving the gap between W0 = 2131235670
     * and Y0 = 2131235672.
     */
    public static final int stringIdLowerX0 = com.cyridor.dispatch.R.drawable.string_id_lower_x0;
    public static final int stringIdLowerX1 = 2131235723;
    public static final int stringIdLowerX2 = 2131236655;
    /**
     * Y and Z have plain, 0 and 1 names but no 2 name, unlike A to X.
     */
    public static final int stringIdLowerY = 2131235265;
    public static final int stringIdLowerY0 = 2131235672;
    public static final int stringIdLowerY1 = 2131235724;
    public static final int stringIdLowerZ = 2131235270;
    public static final int stringIdLowerZ0 = 2131235673;
    /**
     * Z1 = 2131235725 ends the lowercase 1 set, one below UpperA1 = 2131235726.
     */
    public static final int stringIdLowerZ1 = 2131235725;

    /** Names read by the code that have no literal id above: the app's generated ids. */
    public static final int clearIcon = com.cyridor.dispatch.R.drawable.clear_icon;
    /**
     * Every name in this set, like the ten lettered ones above, holds a drawable id as assigned by
     * the generated class for the build.
     */
    public static final int divider = com.cyridor.dispatch.R.drawable.divider;
    public static final int errorIcon = com.cyridor.dispatch.R.drawable.error_icon;
    public static final int passwordHiddenIcon = com.cyridor.dispatch.R.drawable.password_hidden_icon;
    public static final int passwordVisibleIcon = com.cyridor.dispatch.R.drawable.password_visible_icon;
    public static final int selected_option = com.cyridor.dispatch.R.drawable.selected_option;
    public static final int stampAnimation = com.cyridor.dispatch.R.drawable.stamp_animation;
    public static final int stampAnimationLowDensity = com.cyridor.dispatch.R.drawable.stamp_animation_low_density;
    public static final int successIcon = com.cyridor.dispatch.R.drawable.success_icon;
    public static final int trailingIcon = com.cyridor.dispatch.R.drawable.trailing_icon;
}

/*
 * Every field holds the id of the R.string resource with exactly its own name; for example,
 * sandboxError is R.string.sandboxError. A rename in res therefore needs the same rename here. The
 * value is only an id, and the text is loaded from Resources at run time in the device's language.
 */
package analytics;

/**
 * Ids of the strings these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class StringRes {
    public static final int errorIconDescription = com.cyridor.dispatch.R.string.errorIconDescription;
    public static final int sandboxError = com.cyridor.dispatch.R.string.sandboxError;
    /**
     * The stringResLower fields come before the stringResUpper ones, and each group is sorted by
     * its final letter, so the list stays in alphabetical order.
     */
    public static final int stringResLowerA = com.cyridor.dispatch.R.string.stringResLowerA;
    public static final int stringResLowerT = com.cyridor.dispatch.R.string.stringResLowerT;
    public static final int stringResLowerU = com.cyridor.dispatch.R.string.stringResLowerU;
    public static final int stringResLowerV = com.cyridor.dispatch.R.string.stringResLowerV;
    public static final int stringResLowerW = com.cyridor.dispatch.R.string.stringResLowerW;
    public static final int stringResLowerX = com.cyridor.dispatch.R.string.stringResLowerX;
    public static final int stringResLowerY = com.cyridor.dispatch.R.string.stringResLowerY;
    public static final int stringResLowerZ = com.cyridor.dispatch.R.string.stringResLowerZ;
    /**
     * The upper-case group runs without a gap from B to L, eleven fields in all, and each points
     * at the resource of the same name.
     */
    public static final int stringResUpperB = com.cyridor.dispatch.R.string.stringResUpperB;
    public static final int stringResUpperC = com.cyridor.dispatch.R.string.stringResUpperC;
    public static final int stringResUpperD = com.cyridor.dispatch.R.string.stringResUpperD;
    public static final int stringResUpperE = com.cyridor.dispatch.R.string.stringResUpperE;
    public static final int stringResUpperF = com.cyridor.dispatch.R.string.stringResUpperF;
    public static final int stringResUpperG = com.cyridor.dispatch.R.string.stringResUpperG;
    public static final int stringResUpperH = com.cyridor.dispatch.R.string.stringResUpperH;
    public static final int stringResUpperI = com.cyridor.dispatch.R.string.stringResUpperI;
    public static final int stringResUpperJ = com.cyridor.dispatch.R.string.stringResUpperJ;
    public static final int stringResUpperK = com.cyridor.dispatch.R.string.stringResUpperK;
    public static final int stringResUpperL = com.cyridor.dispatch.R.string.stringResUpperL;
}

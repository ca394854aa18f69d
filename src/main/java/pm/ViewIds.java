/*
 * Gives the generated view ids short Java names for screen code, so they can be used without the
 * app's R class. Each constant holds the same int as its R.id field and is read when the class
 * loads.
 */
package pm;

/**
 * Ids of the view and fragment-container ids these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class ViewIds {
    /**
     * The constants are sorted by name, not by key value.
     */
    public static final int addKey = com.cyridor.dispatch.R.id.addKey;
    public static final int decimalKey = com.cyridor.dispatch.R.id.decimalKey;
    public static final int doubleZeroKey = com.cyridor.dispatch.R.id.doubleZeroKey;
    public static final int eightKey = com.cyridor.dispatch.R.id.eightKey;
    public static final int fiveKey = com.cyridor.dispatch.R.id.fiveKey;
    public static final int fourKey = com.cyridor.dispatch.R.id.fourKey;
    public static final int keyText = com.cyridor.dispatch.R.id.keyText;
    public static final int nineKey = com.cyridor.dispatch.R.id.nineKey;
    public static final int oneKey = com.cyridor.dispatch.R.id.oneKey;
    public static final int primaryIconId = com.cyridor.dispatch.R.id.primaryIconId;
    /**
     * Two names differ from their resource. secondaryBottom and secondaryTop map to
     * amount_secondary_text_view_bottom and amount_secondary_text_view_top, so searching the
     * layouts for the Java name will not find them.
     */
    public static final int secondaryBottom = com.cyridor.dispatch.R.id.amount_secondary_text_view_bottom;
    public static final int secondaryIconId = com.cyridor.dispatch.R.id.secondaryIconId;
    public static final int secondaryTop = com.cyridor.dispatch.R.id.amount_secondary_text_view_top;
    public static final int sevenKey = com.cyridor.dispatch.R.id.sevenKey;
    public static final int sixKey = com.cyridor.dispatch.R.id.sixKey;
    public static final int threeKey = com.cyridor.dispatch.R.id.threeKey;
    public static final int twoKey = com.cyridor.dispatch.R.id.twoKey;
    public static final int zeroKey = com.cyridor.dispatch.R.id.zeroKey;
}

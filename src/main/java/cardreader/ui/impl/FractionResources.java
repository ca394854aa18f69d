package cardreader.ui.impl;

/**
 * Ids of the fractions these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class FractionResources {
    public static final int a = com.cyridor.dispatch.R.fraction.tip_selection_fraction;
}

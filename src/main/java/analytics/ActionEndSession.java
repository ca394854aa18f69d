package analytics;

/**
 * The raw animation ids of the product tiers an illustration movie plays (app.ui.style.ProductTier),
 * under the names it uses. Each is the id aapt generates for the animation in src/main/res/raw.
 */
public final class ActionEndSession {
    public static final int PRODUCT_LIB = com.cyridor.dispatch.R.raw.tier_product_lib;
    public static final int QUICK_PAYMENTS = com.cyridor.dispatch.R.raw.tier_quick_payments;
    public static final int SMART_POINT_OF_SALE = com.cyridor.dispatch.R.raw.tier_smart_point_of_sale;
    public static final int START_RUN_GROW = com.cyridor.dispatch.R.raw.tier_start_run_grow;
    public static final int TEAMWORK = com.cyridor.dispatch.R.raw.tier_teamwork;
}

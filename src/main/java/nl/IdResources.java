package nl;

/**
 * Ids of the view and fragment-container ids these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class IdResources {
    public static final int activationBottomSheet = com.cyridor.dispatch.R.id.activationBottomSheet;
    public static final int activationDetailBody = com.cyridor.dispatch.R.id.activationDetailBody;
    public static final int activationDetailTitle = com.cyridor.dispatch.R.id.activationDetailTitle;
    public static final int activationPagerView = com.cyridor.dispatch.R.id.activationPagerView;
    public static final int bottomSheetContentContainer = com.cyridor.dispatch.R.id.bottomSheetContentContainer;
    public static final int bottomSheetHeaderContainer = com.cyridor.dispatch.R.id.bottomSheetHeaderContainer;
    public static final int pagerContainer = com.cyridor.dispatch.R.id.pagerContainer;
    public static final int pagerIndicator = com.cyridor.dispatch.R.id.pagerIndicator;
    public static final int toolbar = com.cyridor.dispatch.R.id.toolbar;
    public static final int viewPager = com.cyridor.dispatch.R.id.viewPager;
}

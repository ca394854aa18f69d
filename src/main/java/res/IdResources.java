/*
 * Constants that copy view ids from the generated R.id class, so code in this package names them
 * without importing the app's R; each is read when the class loads, and the fields are sorted by
 * name.
 */
package res;

/**
 * Ids of the view and fragment-container ids these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class IdResources {
    public static final int contentContainer = com.cyridor.dispatch.R.id.contentContainer;
    /**
     * Points at the fragmentContainer resource, which is different from
     * FragmentIds.FRAGMENT_CONTAINER; the two ids are not interchangeable in findViewById or
     * fragment transactions.
     */
    public static final int fragmentContainer = com.cyridor.dispatch.R.id.fragmentContainer;
    public static final int headerActionButton = com.cyridor.dispatch.R.id.headerActionButton;
    public static final int headerProgressBar = com.cyridor.dispatch.R.id.headerProgressBar;
    public static final int headerSubtitle = com.cyridor.dispatch.R.id.headerSubtitle;
    public static final int headerTitle = com.cyridor.dispatch.R.id.headerTitle;
    public static final int headerToggle = com.cyridor.dispatch.R.id.headerToggle;
    public static final int infoMenuItem = com.cyridor.dispatch.R.id.infoMenuItem;
    public static final int itemIllustration = com.cyridor.dispatch.R.id.itemIllustration;
    public static final int itemText = com.cyridor.dispatch.R.id.itemText;
    /**
     * A separate id from contentContainer; each matches only the view that declares it.
     */
    public static final int paymentContentContainer = com.cyridor.dispatch.R.id.paymentContentContainer;
    public static final int paymentStatusIcon = com.cyridor.dispatch.R.id.paymentStatusIcon;
    public static final int paymentStatusSubtitle = com.cyridor.dispatch.R.id.paymentStatusSubtitle;
    public static final int paymentStatusTitle = com.cyridor.dispatch.R.id.paymentStatusTitle;
    public static final int qrCodeImage = com.cyridor.dispatch.R.id.qrCodeImage;
    public static final int qrCodeSubtitle = com.cyridor.dispatch.R.id.qrCodeSubtitle;
    public static final int qrCodeTotalAmount = com.cyridor.dispatch.R.id.qrCodeTotalAmount;
    /**
     * The sheet ids below each name a distinct view resource; renaming one in a layout means the
     * matching line here must change, or the build fails on the missing R field.
     */
    public static final int sheetContainer = com.cyridor.dispatch.R.id.sheetContainer;
    public static final int sheetDivider = com.cyridor.dispatch.R.id.sheetDivider;
    public static final int sheetDividerShadow = com.cyridor.dispatch.R.id.sheetDividerShadow;
    public static final int sheetDragIndicator = com.cyridor.dispatch.R.id.sheetDragIndicator;
    public static final int sheetHandle = com.cyridor.dispatch.R.id.sheetHandle;
    public static final int sheetScrollView = com.cyridor.dispatch.R.id.sheetScrollView;
    public static final int sheetShadow = com.cyridor.dispatch.R.id.sheetShadow;
    public static final int sheetToggle = com.cyridor.dispatch.R.id.sheetToggle;
    /**
     * Same resource as Ids.toolbar, so both constants hold one value.
     */
    public static final int toolbar = com.cyridor.dispatch.R.id.toolbar;
}

package resources;

/**
 * Ids of the view and fragment-container ids these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class IdResources {
    public static final int contentContainer = com.cyridor.dispatch.R.id.contentContainer;
    public static final int dismissBtn = com.cyridor.dispatch.R.id.dismissBtn;
    public static final int paymentFlowContainer = com.cyridor.dispatch.R.id.paymentFlowContainer;
    public static final int refundFragmentContainer = com.cyridor.dispatch.R.id.refundFragmentContainer;
    public static final int subTitleText = com.cyridor.dispatch.R.id.subTitleText;
    public static final int titleText = com.cyridor.dispatch.R.id.titleText;
    public static final int toolbar = com.cyridor.dispatch.R.id.toolbar;
}

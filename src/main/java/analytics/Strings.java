/*
 * Every field holds the id of the R.string resource with its own name; for example, successRefund
 * is R.string.successRefund. The text is loaded from Resources at run time, in the device's
 * language, so editing wording in res needs no change here.
 */
package analytics;

/**
 * Ids of the strings these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class Strings {
    /**
     * The fields are sorted alphabetically. cancelledByCustomer and walletCancelledByCustomer are
     * separate resources, so each can carry its own text.
     */
    public static final int cancelledByCustomer = com.cyridor.dispatch.R.string.cancelledByCustomer;
    public static final int insufficientFunds = com.cyridor.dispatch.R.string.insufficientFunds;
    public static final int notRefundable = com.cyridor.dispatch.R.string.notRefundable;
    public static final int paymentNotFound = com.cyridor.dispatch.R.string.paymentNotFound;
    /**
     * paymentTechnicalError, refundTechnicalError and walletTechnicalError are three separate ids,
     * so changing one text leaves the other two as they are.
     */
    public static final int paymentTechnicalError = com.cyridor.dispatch.R.string.paymentTechnicalError;
    /**
     * processingSubtitle sorts before processingTitle by name only; the order of the fields says
     * nothing about how a screen lays them out.
     */
    public static final int processingSubtitle = com.cyridor.dispatch.R.string.processingSubtitle;
    public static final int processingTitle = com.cyridor.dispatch.R.string.processingTitle;
    public static final int refundFailed = com.cyridor.dispatch.R.string.refundFailed;
    public static final int refundNotFound = com.cyridor.dispatch.R.string.refundNotFound;
    public static final int refundTechnicalError = com.cyridor.dispatch.R.string.refundTechnicalError;
    public static final int successPaid = com.cyridor.dispatch.R.string.successPaid;
    public static final int successPayPalRefund = com.cyridor.dispatch.R.string.successPayPalRefund;
    public static final int successRefund = com.cyridor.dispatch.R.string.successRefund;
    public static final int successVenmoRefund = com.cyridor.dispatch.R.string.successVenmoRefund;
    public static final int successWithPayPal = com.cyridor.dispatch.R.string.successWithPayPal;
    public static final int successWithVenmo = com.cyridor.dispatch.R.string.successWithVenmo;
    public static final int walletCancelledByCustomer = com.cyridor.dispatch.R.string.walletCancelledByCustomer;
    public static final int walletTechnicalError = com.cyridor.dispatch.R.string.walletTechnicalError;
}

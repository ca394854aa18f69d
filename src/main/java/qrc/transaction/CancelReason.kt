/*
 * Lists why a QR payment can fail or be cancelled, as a sealed hierarchy of singleton objects plus
 * two amount-limit classes that carry the offending amount. Each case passes a fixed label that
 * toString returns. Logged reasons therefore show only the case name, never the amount.
 */
package qrc.transaction

public sealed class CancelReason(private val label: String) {
    public object CancelledByBuyer : CancelReason("CancelledByBuyer")
    public object CancelledByMerchant : CancelReason("CancelledByMerchant")
    public object Timeout : CancelReason("Timeout")
    public object TechnicalError : CancelReason("TechnicalError")
    public object NetworkError : CancelReason("NetworkError")
    public object NotAuthenticated : CancelReason("NotAuthenticated")
    public object ActivationNotCompleted : CancelReason("ActivationNotCompleted")
    public object LocationFetchFailed : CancelReason("LocationFetchFailed")
    public object ProductWithoutDescription : CancelReason("ProductWithoutDescription")
    public object BackendError : CancelReason("BackendError")
    public object SellerDataError : CancelReason("SellerDataError")
    public object FeatureNotEnabled : CancelReason("FeatureNotEnabled")
    /**
     * These are plain classes, not objects or data classes, so each instance is distinct and two
     * equal amounts do not compare equal.
     */
    public class AboveMaximum(public val amount: Long) : CancelReason("AboveMaximum")
    public class BelowMinimum(public val amount: Long) : CancelReason("BelowMinimum")

    override fun toString(): String = label
}

package payment.analytics

/**
 * The screens and actions of one QR-code refund. The empty companion object gives the factory
 * extension a place to live.
 */
interface RefundReporter {
    fun viewClientError()
    fun viewSellerDataError()
    fun viewRefundInfo()
    fun viewNetworkError()
    fun cancelRefund()
    fun viewBackendError()
    fun viewRefund()

    companion object
}

package payment.analytics

import qrc.transaction.CancelReason

/**
 * The events of one QR-code payment flow, from the info screen to the payment confirmed or
 * stopped. The empty companion object gives the factory extension a place to live.
 */
internal interface Analytics {
    fun onInfoScreenViewed()
    fun onInfoScreenClosed()
    fun onQrCodeViewed()
    fun onQrCodeScanned()
    fun onTransactionInitializing()
    fun onQrCodeGenerationFailed()
    fun onPaymentAckStarted()
    fun onPaymentInfoViewed(value: String?)
    fun onAmountAboveMaximum()
    fun onAmountBelowMinimum()
    fun onTransactionError(reason: CancelReason)
    fun onTransactionStopped(reason: CancelReason)
    fun onCancelledByBuyer()
    fun onCancelledByMerchant()
    fun onPaymentConfirmed()
    fun onNoLocationAvailable()
    fun onWebsocketTimeout()
    fun onWebsocketError(errorType: String)

    /** The paid payment's result is being fetched from the service. */
    fun onFetchingResult()

    /** The payment's socket closed: the events sent once per QR code may be sent again. */
    fun reset()

    companion object
}

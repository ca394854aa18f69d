/*
 * Reporter contract for the payment-info screen, plus the flow names the factory chooses per
 * payment type.
 */
package payment.analytics

interface PaymentInfoAnalyticsReporter {
    fun onViewed()
    fun onAccepted()
    fun onClosed()

    fun onError()

    companion object
}

internal const val paypalPaymentInfoFlowName = "PayPalQRC"
internal const val venmoPaymentInfoFlowName = "VenmoQRC"

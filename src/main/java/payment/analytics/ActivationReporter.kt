package payment.analytics

import qrc.activation.FailureReason2

/**
 * The screens and taps of one QR-code payment activation. The empty companion object gives the
 * factory extension a place to live.
 */
interface ActivationReporter {
    fun clickPaymentTerms()
    fun clickReadMore()
    fun clickGeneralTerms()
    fun clickPrivacyPolicy()
    fun viewActivationScreen()
    fun viewActivationDetails()
    fun viewFeatureNotEnabled()
    fun startCarouselScrolling()
    fun clickActivateButton()
    fun viewCarouselLastPage()
    fun viewActivationCompleted()
    fun trackToggle(on: Boolean)
    fun trackError(error: FailureReason2)

    companion object
}

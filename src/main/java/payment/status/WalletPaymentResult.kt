/*
 * Wallet payment outcomes with their display strings: a success for each wallet, a customer
 * cancellation and a technical error. Each is exposed through NameResProvider.
 */
package payment.status

import analytics.Strings

enum class WalletPaymentResult(private val nameResId: Int) : NameResProvider {

    SuccessWithPayPal(
        nameResId = Strings.successWithPayPal,
    ),
    SuccessWithVenmo(
        nameResId = Strings.successWithVenmo,

    ),
    CancelledByCustomer(
        nameResId = Strings.walletCancelledByCustomer,
    ),
    TechnicalError(
        nameResId = Strings.walletTechnicalError,
    ),
    ;

    override fun getNameResId(): Int {
        return nameResId
    }
}

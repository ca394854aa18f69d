/*
 * Wallet refund outcomes with their display strings: a success for each wallet plus three failure
 * cases. Each is exposed through NameResProvider so it can be listed as an option.
 */
package payment.status

import analytics.Strings

enum class WalletRefundResult(private val nameResId: Int) : NameResProvider {

    SuccessPayPalRefund(
        nameResId = Strings.successPayPalRefund,
    ),
    SuccessVenmoRefund(
        nameResId = Strings.successVenmoRefund,
    ),
    RefundNotFound(
        nameResId = Strings.refundNotFound,
    ),
    InsufficientFunds(
        nameResId = Strings.insufficientFunds,
    ),
    RefundFailed(
        nameResId = Strings.refundFailed,
    );

    override fun getNameResId(): Int {
        return nameResId
    }
}

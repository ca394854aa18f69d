/*
 * Refund outcomes, each carrying its label string. TechnicalError here uses a refund-specific
 * string that is separate from the one in PaymentResult.
 */
package payment.status

import analytics.Strings

enum class RefundResult2(private val nameResId: Int) : NameResProvider {
    SuccessRefund(
        nameResId = Strings.successRefund,
    ),
    PaymentNotFound(
        nameResId = Strings.paymentNotFound,
    ),
    NotRefundable(
        nameResId = Strings.notRefundable,
    ),
    TechnicalError(
        nameResId = Strings.refundTechnicalError,
    );

    override fun getNameResId(): Int {
        return nameResId
    }
}

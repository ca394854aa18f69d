/*
 * Payment outcomes, each mapped to a display string through NameResProvider so that
 * OptionListFragment can list them as options.
 */
package payment.status

import analytics.Strings

enum class PaymentResult(private val nameResId: Int) : NameResProvider {
    SuccessPaid(
        nameResId = Strings.successPaid,
    ),
    CancelledByCustomer(
        nameResId = Strings.cancelledByCustomer,
    ),
    TechnicalError(
        nameResId = Strings.paymentTechnicalError,
    );

    override fun getNameResId(): Int {
        return nameResId
    }
}

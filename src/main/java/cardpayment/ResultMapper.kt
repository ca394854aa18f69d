/*
 * Sorts the payment library's failure reasons into the card screen's result. Seven
 * cancellation-like reasons become Canceled, five known reasons get a matching Failed reason, and
 * any other reason becomes a technical error.
 */
package cardpayment

import com.torlatro.sdk.feature.cardreader.payment.FailureReason
import com.torlatro.sdk.feature.cardreader.payment.FailureReason.*
import com.zalsavel.payments.android.ui.payment.CardPaymentResult
import com.zalsavel.payments.android.ui.payment.FailureReason as CardFailureReason

/**
 * The older screen's result of a failed payment, as the newer screen maps the same reasons.
 */
object ResultMapper {
    /**
     * Unlisted reasons fall to TechnicalError carrying the class's simple name with a trailing
     * Failure removed, so a reason class named FooFailure gives Foo.
     */
    @JvmStatic
    fun map(status: FailureReason): CardPaymentResult = when (status) {
        is UserCancelledFailure, is ReaderCancelledFailure, is CancelledFailure, is AbortedFailure,
        is TimedOutFailure, is InterruptedFailure, is TransactionCancelledFailure -> CardPaymentResult.Canceled()
        is IllegalArgumentsFailure -> CardPaymentResult.Failed(CardFailureReason.IllegalArguments())
        is NetworkFailure -> CardPaymentResult.Failed(CardFailureReason.NetworkError())
        is NotAuthorizedFailure -> CardPaymentResult.Failed(CardFailureReason.NotAuthorized())
        is AboveMaximumFailure -> CardPaymentResult.Failed(CardFailureReason.AboveMaximum())
        is BelowMinimumFailure -> CardPaymentResult.Failed(CardFailureReason.BelowMinimum())
        else -> CardPaymentResult.Failed(CardFailureReason.TechnicalError(status.javaClass.simpleName.removeSuffix("Failure")))
    }
}

/*
 * Builds refund results for stubbed card reader flows: each failure reason gets a
 * TranslationsAdapter over the given Context, and refundPayload wraps the two amounts with a fixed
 * identifier, card type and masked card number.
 */
package cardreader.stubs

import android.content.Context
import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundFailureReason
import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundPayload

class RefundFailureFactory {
    fun notRefundable(context: Context) = RefundFailureReason.NotRefundable(TranslationsAdapter(context))
    fun notFound(context: Context) = RefundFailureReason.NotFound(TranslationsAdapter(context))
    fun technicalError(context: Context) = RefundFailureReason.TechnicalError(TranslationsAdapter(context))

    fun refundPayload(originalAmount: Long, refundedAmount: Long) = RefundPayload(
        originalAmount,
        refundedAmount,
        "2420db84-6041-11ed-a687-0fe1acbcd38a",
        "VISA",
        "************0119"
    )
}

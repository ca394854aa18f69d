/*
 * Builds a QrcRefund from the given wallet type, reference and amount. The original amount and
 * both IDs are fixed values.
 */
package refund.ui

import com.torlatro.sdk.feature.qrc.ui.refund.QrcRefund

class DevModeRefundFactory() {

    fun createRefund(type: String, reference: String, amount: Long): QrcRefund {
        return QrcRefund(
            walletType = type,
            amount = amount,
            originalAmount = 1000L,
            reference = reference,
            transactionId = "6VE826082H938612A",
            paymentId = "c1ee606d-5b54-11ed-8c7e-9873cea95625"
        )
    }
}

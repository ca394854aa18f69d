/*
 * Each call returns a new QrcPaymentImpl, and nothing is cached or checked.
 */
package qrc.ui

import com.torlatro.sdk.feature.qrc.model.QrcPayment
import com.torlatro.sdk.feature.qrc.model.QrcPaymentDetailsImpl
import com.torlatro.sdk.feature.qrc.model.QrcPaymentImpl

class QrcPaymentFactory {
    // Builds a payment with fixed sample values for the given type and amount
    fun createPayment(type: String, amount: Long): QrcPayment {
        // Arguments are positional, so their order must match the QrcPaymentImpl constructor;
        // amount is passed as given, so zero or negative values are not rejected here.
        return QrcPaymentImpl(
            "",
            type,
            "3702b69c-5b53-11ed-bb53-e32a574ae480",
            "20deed0e-8387-11e9-9a65-0647a8fe5804",
            amount,
            "GBP",
            "GB",
            "TN2WYN6SON",
            null,
            "2020-07-08T12:53:58.000+0000",
            null,
            QrcPaymentDetailsImpl("5RD45483J23141148", null)
        )
    }
}

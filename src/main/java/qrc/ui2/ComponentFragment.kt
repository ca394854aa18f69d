/*
 * Payment fragment whose texts come from the shared QrcPaymentConfigs configuration.
 */
package qrc.ui2

import app.payment.qrc.QrcPaymentConfigs
import qrc.ui.PaymentFragment

internal class ComponentFragment : PaymentFragment() {
    private val dependencies = QrcPaymentConfigs.config

    override val texts
        get() = dependencies
}

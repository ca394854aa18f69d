/*
 * Exposes the string form of QrcPaymentType.PayPal, used as the service lookup label.
 */
package app.qrc.activation

import com.torlatro.sdk.feature.qrc.model.QrcPaymentType

internal object PayPalLabelHolder {
    private val LABEL = QrcPaymentType.PayPal.toString()

    val label: String
        get() = LABEL
}

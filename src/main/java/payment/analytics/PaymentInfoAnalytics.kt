/*
 * Builds the payment-info screen reporter for a QRC payment type, pairing a screen name with a
 * flow name taken from the constants beside the interface. The screen name spells Paypal
 * differently from the PayPal flow constant, so the two strings are not interchangeable.
 */
package payment.analytics

import analytics2.AnalyticsTracker
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType.Klarna
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType.PayPal
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType.Venmo
import device.DeviceInfo
import java.util.UUID

internal fun PaymentInfoAnalyticsReporter.Companion.createPaymentInfoReporter(
    id: UUID,
    qrcPaymentType: QrcPaymentType,
    appInfo: DeviceInfo,
    analytics: AnalyticsTracker
): PaymentInfoAnalyticsReporter {

    val paymentInfoScreen = when (qrcPaymentType) {
        PayPal -> "PaypalQRC"
        Venmo -> "VenmoQRC"
        // Klarna throws IllegalArgumentException, so no reporter exists for it.
        Klarna -> throw IllegalArgumentException("PaymentInfoAnalyticsReporter doesn't handle Klarna yet")
    }

    val flowName = when (qrcPaymentType) {
        PayPal -> paypalPaymentInfoFlowName
        Venmo -> venmoPaymentInfoFlowName
        Klarna -> throw IllegalArgumentException("PaymentInfoAnalyticsReporter doesn't handle Klarna yet")
    }
    val ids = InfoScreenIds(paymentInfoScreen, flowName)
    return InfoScreenTracker(id.toString(), ids, appInfo, analytics)
}

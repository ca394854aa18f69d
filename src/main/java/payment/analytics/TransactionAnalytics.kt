/*
 * Builds the transaction reporter for a QRC payment type. A screen name and a flow name go into
 * TrackingIds, and the UUID's string form becomes the reporter's default payment session id.
 */
package payment.analytics

import analytics2.AnalyticsTracker
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType.Klarna
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType.PayPal
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType.Venmo
import device.DeviceInfo
import java.util.UUID

internal fun Analytics.Companion.createTransactionReporter(
    id: UUID,
    qrcPaymentType: QrcPaymentType,
    appInfo: DeviceInfo,
    analytics: AnalyticsTracker
): Analytics {
    val transactionScreen = when (qrcPaymentType) {
        PayPal -> "PaypalQRC"
        Venmo -> "VenmoQRC"
        // Klarna throws IllegalArgumentException, so callers must not request a transaction
        // reporter for it.
        Klarna -> throw IllegalArgumentException("TransactionAnalyticsReporter doesn't handle Klarna yet")
    }

    val flowName = when (qrcPaymentType) {
        PayPal -> "PayPalQRC"
        Venmo -> "VenmoQRC"
        Klarna -> throw IllegalArgumentException("TransactionAnalyticsReporter doesn't handle Klarna yet")
    }
    val ids = TrackingIds(transactionScreen, flowName)
    return TransactionAnalyticsReporterImpl(id.toString(), ids, appInfo, analytics)
}

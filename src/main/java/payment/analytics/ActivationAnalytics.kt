/*
 * Turns activation failures into event names and builds the activation reporter for a QRC payment
 * type. The factory picks a screen name and a flow name from the type, bundles them in
 * ScreenFlowIds, and hands them with the id's string form to ActivationTracker.
 */
@file:JvmName("ActivationErrorNames")

package payment.analytics

import analytics2.AnalyticsTracker
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType.Klarna
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType.PayPal
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType.Venmo
import device.DeviceInfo
import qrc.activation.FailureReason2 as FailureReason
import java.util.UUID

/**
 * The when covers every failure subtype with no else, so a new subtype will not compile until it
 * gets a name here; TechnicalError shares the seller-data error name.
 */
internal fun FailureReason.errorEventName() = when (this) {
    is FailureReason.BackendError -> "ViewedBackendError"
    is FailureReason.FeatureNotEnabled -> "ViewedFeatureNotEnabled"
    is FailureReason.LocationFetchFailed -> "ViewedNoLocationAvailable"
    is FailureReason.NetworkError -> "ViewedNetworkError"
    is FailureReason.TechnicalError -> "ViewedSellerDataError"
}

internal fun ActivationReporter.Companion.createActivationReporter(
    id: UUID,
    qrcPaymentType: QrcPaymentType,
    appInfo: DeviceInfo,
    analytics: AnalyticsTracker
): ActivationReporter {

    val activationScreen = when (qrcPaymentType) {
        PayPal -> "PaypalQRC"
        Venmo -> "VenmoQRC"
        // Klarna throws here, so the flow-name choice below is never reached for it.
        Klarna -> throw IllegalArgumentException("ActivationAnalyticsReporter doesn't handle Klarna yet")
    }

    val flowName = when (qrcPaymentType) {
        PayPal -> "PayPalQRCActivation"
        Venmo -> "VenmoQRCActivation"
        Klarna -> throw IllegalArgumentException("ActivationAnalyticsReporter doesn't handle Klarna yet")
    }
    val ids = ScreenFlowIds(activationScreen, flowName)
    return ActivationTracker(id.toString(), ids, appInfo, analytics)
}

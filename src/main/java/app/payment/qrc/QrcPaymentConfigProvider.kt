/*
 * Holds one shared pair of PayPal logo and background resources.
 */
package app.payment.qrc

import app.paypal.PayPalStrings
import app.result.TitleResources

internal object QrcPaymentConfigProvider {

    val config = TitleResources(
        PayPalStrings.logo,
        PayPalStrings.background,
    )
}

/*
 * Holds one shared completion content built from the PayPal completion title.
 */
package app.payment.qrc

import app.paypal.PayPalStrings
import app.result.CompletionContent

internal object QrcCardConfigProvider {

    val config = CompletionContent(
        PayPalStrings.completionTitle,
    )
}

/*
 * Holds a 12-hour timeout (43,200,000 ms) and one lazily created PaymentConfiguration logger.
 */
package app.payment.config

import app.logging3.Logger as Logger2
import java.util.concurrent.TimeUnit

internal val timeout = TimeUnit.HOURS.toMillis(12)
internal val Logger2.Companion.paymentConfiguration by lazy {
    Logger2.create("PaymentConfiguration")
}

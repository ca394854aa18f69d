/*
 * Provides a lazily created, named logger used by the view model's dispatch.
 */
package app.refunds2

import app.logging3.Logger as Logger2

val Logger2.Companion.PaymentRefundsViewModel: Logger2 by lazy {
    Logger2.getLogger("PaymentRefundsViewModel")
}

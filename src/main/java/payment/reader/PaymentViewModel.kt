/*
 * Shared logger named PaymentViewModel, created lazily once on first access.
 */
package payment.reader

import app.logging3.Logger as Logger2

val Logger2.Companion.paymentViewModel: Logger2 by lazy { Logger2.create("PaymentViewModel") }

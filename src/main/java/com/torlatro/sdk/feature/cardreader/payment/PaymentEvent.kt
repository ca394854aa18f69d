/*
 * Payment command events; the app event carries a transaction UUID and an app id.
 */
package com.torlatro.sdk.feature.cardreader.payment

import cardreader.Command2
import java.util.UUID

sealed class PaymentEvent2 : Command2 {
    class AppPaymentEvent(val transactionId: UUID, val appId: Int) : PaymentEvent2()
}

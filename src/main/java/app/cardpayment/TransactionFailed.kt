/*
 * Command2 carrying the failed PaymentConfig itself and its FailureReason2.
 */
package app.cardpayment

import cardreader.Command2
import com.torlatro.sdk.feature.cardreader.payment.FailureReason2

class TransactionFailed (val transaction: PaymentConfig, val failureReason: FailureReason2): Command2

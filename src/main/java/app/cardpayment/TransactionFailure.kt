/*
 * Command2 naming the failed transaction by UUID only, with its FailureReason2.
 */
package app.cardpayment

import cardreader.Command2
import com.torlatro.sdk.feature.cardreader.payment.FailureReason2
import java.util.UUID

class TransactionFailure(val transactionId: UUID, val reason: FailureReason2): Command2

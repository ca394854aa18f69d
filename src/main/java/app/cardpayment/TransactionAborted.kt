/*
 * Command2 carrying an aborted transaction's UUID and its FailureReason2.
 */
package app.cardpayment

import cardreader.Command2
import com.torlatro.sdk.feature.cardreader.payment.FailureReason2
import java.util.UUID

class TransactionAborted (val id: UUID, val reason: FailureReason2): Command2

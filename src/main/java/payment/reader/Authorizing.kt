/*
 * The authorizing step keeps the card entry mode, which AuthorizingStateBase also exposes as
 * entryMode. It does not carry the CancellableState marker.
 */
package payment.reader

import app.cardpayment.EntryMode
import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.PaymentViewModelImpl.HasTransaction
import payment.reader.ReaderStateMachine.ReaderState.AuthorizingStateBase

internal class Authorizing(
    override val info: PaymentConfig,
    override val cardReaderInfo: ReaderInfo,
    override val cardEntryMode: EntryMode,
    override val transaction: Transaction,
) : AuthorizingStateBase, HasTransaction {
    override fun toString(): String = "Authorizing"
}

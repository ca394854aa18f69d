/*
 * A cancellable step listing installment options together with the config and transaction. The
 * chosen option comes back in SelectInstallmentEvent.
 */
package payment.reader

import app.cardpayment.InstallmentOption
import app.cardpayment.PaymentConfig
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.PaymentViewModelImpl.HasTransaction
import payment.reader.ReaderStateMachine.ReaderState.SelectingInstallmentState

internal class SelectInstallment(override val options: List<InstallmentOption>, override val info: PaymentConfig, override val transaction: Transaction) :
    SelectingInstallmentState,
    HasTransaction, ReaderStateMachine.CancellableState {
        override fun toString(): String = "SelectInstallment"
    }

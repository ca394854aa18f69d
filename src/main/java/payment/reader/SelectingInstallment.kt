/*
 * State that holds an installment option together with the config and transaction, but no
 * ReaderInfo.
 */
package payment.reader

import app.cardpayment.InstallmentOption
import app.cardpayment.PaymentConfig
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import payment.reader.ReaderStateMachine.ReaderState

class SelectingInstallment(
    val installmentOption: InstallmentOption,
    override val info: PaymentConfig,
    override val transaction: Transaction,
) : ReaderState, ReaderStateMachine.TransactionHolder, ReaderStateMachine.InfoHolder, PaymentViewModelImpl.HasTransaction {
    /**
     * Unlike its sibling states, the name includes the option. For example, with 3 installments
     * the text ends in ", 3]", after the card type.
     */
    override fun toString(): String = "SelectingInstallment[${installmentOption.cardType}, ${installmentOption.installments}]"
}

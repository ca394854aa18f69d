/*
 * The transaction step of the older card payment screen, built through FACTORY.
 */
package cardpayment

import com.cyridor.dispatch.R

class TransactionFragment : CardPaymentFragment(R.string.card_payment_step_transaction) {
    companion object {
        @JvmField
        val FACTORY: () -> TransactionFragment = { TransactionFragment() }
    }
}

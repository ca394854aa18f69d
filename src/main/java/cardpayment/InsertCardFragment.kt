/*
 * The insert-card step of the older card payment screen, built through FACTORY.
 */
package cardpayment

import com.cyridor.dispatch.R

class InsertCardFragment : CardPaymentFragment(R.string.card_payment_step_insert_card) {
    companion object {
        @JvmField
        val FACTORY: () -> InsertCardFragment = { InsertCardFragment() }
    }
}

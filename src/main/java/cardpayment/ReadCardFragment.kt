/*
 * The read-card step of the older card payment screen, built through FACTORY.
 */
package cardpayment

import com.cyridor.dispatch.R

class ReadCardFragment : CardPaymentFragment(R.string.card_payment_step_read_card) {
    companion object {
        @JvmField
        val FACTORY: () -> ReadCardFragment = { ReadCardFragment() }
    }
}

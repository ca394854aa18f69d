/*
 * The confirm step of the older card payment screen, built through FACTORY.
 */
package cardpayment

import com.cyridor.dispatch.R

class ConfirmFragment : CardPaymentFragment(R.string.card_payment_step_confirm) {
    companion object {
        @JvmField
        val FACTORY: () -> ConfirmFragment = { ConfirmFragment() }
    }
}

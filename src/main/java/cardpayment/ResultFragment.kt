/*
 * The result step of the older card payment screen, built through FACTORY.
 */
package cardpayment

import com.cyridor.dispatch.R

class ResultFragment : CardPaymentFragment(R.string.card_payment_step_result) {
    companion object {
        @JvmField
        val FACTORY: () -> ResultFragment = { ResultFragment() }
    }
}

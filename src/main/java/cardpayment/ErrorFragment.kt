/*
 * The error step of the older card payment screen, built through FACTORY.
 */
package cardpayment

import com.cyridor.dispatch.R

class ErrorFragment : CardPaymentFragment(R.string.card_payment_step_error) {
    companion object {
        @JvmField
        val FACTORY: () -> ErrorFragment = { ErrorFragment() }
    }
}

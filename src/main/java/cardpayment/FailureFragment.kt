/*
 * The failure step of the older card payment screen, built through FACTORY.
 */
package cardpayment

import com.cyridor.dispatch.R

class FailureFragment : CardPaymentFragment(R.string.card_payment_step_failure) {
    companion object {
        @JvmField
        val FACTORY: () -> FailureFragment = { FailureFragment() }
    }
}

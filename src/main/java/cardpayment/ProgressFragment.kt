/*
 * The progress step of the older card payment screen, built through FACTORY.
 */
package cardpayment

import com.cyridor.dispatch.R

class ProgressFragment : CardPaymentFragment(R.string.card_payment_step_progress) {
    companion object {
        @JvmField
        val FACTORY: () -> ProgressFragment = { ProgressFragment() }
    }
}

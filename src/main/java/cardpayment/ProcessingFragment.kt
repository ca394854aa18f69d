/*
 * The processing step of the older card payment screen, built through FACTORY.
 */
package cardpayment

import com.cyridor.dispatch.R

class ProcessingFragment : CardPaymentFragment(R.string.card_payment_step_processing) {
    companion object {
        @JvmField
        val FACTORY: () -> ProcessingFragment = { ProcessingFragment() }
    }
}

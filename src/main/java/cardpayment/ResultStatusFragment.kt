/*
 * The result status step of the older card payment screen, built through FACTORY.
 */
package cardpayment

import com.cyridor.dispatch.R

class ResultStatusFragment : CardPaymentFragment(R.string.card_payment_step_result_status) {
    companion object {
        @JvmField
        val FACTORY: () -> ResultStatusFragment = { ResultStatusFragment() }
    }
}

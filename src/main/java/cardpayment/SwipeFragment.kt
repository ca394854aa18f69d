/*
 * The swipe step of the older card payment screen, built through FACTORY.
 */
package cardpayment

import com.cyridor.dispatch.R

class SwipeFragment : CardPaymentFragment(R.string.card_payment_step_swipe) {
    companion object {
        @JvmField
        val FACTORY: () -> SwipeFragment = { SwipeFragment() }
    }
}

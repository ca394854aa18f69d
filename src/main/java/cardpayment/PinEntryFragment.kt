/*
 * The PIN entry step of the older card payment screen, built through FACTORY.
 */
package cardpayment

import com.cyridor.dispatch.R

class PinEntryFragment : CardPaymentFragment(R.string.card_payment_step_pin_entry) {
    companion object {
        @JvmField
        val FACTORY: () -> PinEntryFragment = { PinEntryFragment() }
    }
}

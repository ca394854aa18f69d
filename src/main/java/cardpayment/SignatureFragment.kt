/*
 * The signature step of the older card payment screen, built through FACTORY.
 */
package cardpayment

import com.cyridor.dispatch.R

class SignatureFragment : CardPaymentFragment(R.string.card_payment_step_signature) {
    companion object {
        @JvmField
        val FACTORY: () -> SignatureFragment = { SignatureFragment() }
    }
}

/*
 * Sealed receipt variants share tip, extras and footer, so a when over Receipt is exhaustive. Card
 * receipts validate their number at construction; LastFourFactory pads four digits into a full
 * number, and ReceiptFactory picks the variant from a trip payment type.
 */
package quanetro

import app.messages.TripDetail
import app.text.TextDocument

sealed class Receipt (
    val tip: Money,
    val extras: List<PriceItem>,
    val footerText: String) {

    class CashReceipt(
            tip: Money = Money.zero(),
            extras: List<PriceItem> = listOf(),
            footerText: String = "") : Receipt(tip, extras, footerText)

    class PrepaidBadgeReceipt(
            tip: Money = Money.zero(),
            extras: List<PriceItem> = listOf(),
            footerText: String = "") : Receipt(tip, extras, footerText)

    // Note: A credit card receipt may contain a printable receipt.
    class CreditCardReceipt constructor(
            val cardNumber: String,
            val expiryDate: String,
            private val authorization: String,
            private val corporateCard: Boolean,
            val receiptContent: TextDocument? = null,
            tip: Money = Money.zero(),
            extras: List<PriceItem> = listOf(),
            footerText: String = "") : Receipt(tip, extras, footerText) {

        init {
            // Only letters are checked here: a letter other than 'X' fails, while digits and 'X'
            // pass; e.g. "1234XXXXXXXX5678" passes both checks.
            if (!cardNumber.none { it.isLetter() && it != 'X' }) {
                throw IllegalArgumentException("Invalid creditcard number format. Only digits and 'X' is allowed.")
            }
            if (cardNumber.length != 16) {
                throw IllegalArgumentException("Creditcard number need to be of size 16. Creditcard: $cardNumber")
            }
        }

        companion object LastFourFactory {
            fun fromLastFourDigits(
                    lastFourDigits: String,
                    corporateCard: Boolean,
                    receiptContent: TextDocument?,
                    tip: Money,
                    extras: List<PriceItem>,
                    footerText: String) : CreditCardReceipt {

                if (lastFourDigits.length != 4){
                    throw IllegalArgumentException("Last 4 digit string need to be of lenght 4")
                }

                // Pads the four digits with twelve '1's to meet the 16-character check and uses a
                // fixed expiry and empty authorization; e.g. "4242" becomes "1111111111114242".
                return CreditCardReceipt("111111111111$lastFourDigits", "0808", "", corporateCard, receiptContent, tip, extras, footerText)
            }
        }
    }

    class TipReceipt(
            extras: List<PriceItem> = listOf(),
            footerText: String = "") : Receipt(Money.zero(), extras, footerText)

    companion object ReceiptFactory {


        // TODO: Add named params
        fun create(
                type: TripDetail.PaymentType2,
                creditCardNumber: String,
                expiryDate: String,
                authorization: String): Receipt = when (type) {

            // Card details are ignored for cash and prepaid badge; as the when has no else branch,
            // it covers every PaymentType2 value.
            TripDetail.PaymentType2.Cash -> CashReceipt()
            TripDetail.PaymentType2.PrepaidBadge -> PrepaidBadgeReceipt()
            // Corporate and commercial cards differ only in the corporateCard flag; the card
            // number must pass the 16-character check or this throws.
            TripDetail.PaymentType2.CorporateCreditCard -> CreditCardReceipt(creditCardNumber, expiryDate, authorization, true)
            TripDetail.PaymentType2.CommercialCreditCard -> CreditCardReceipt(creditCardNumber, expiryDate, authorization, false)
        }
    }
}

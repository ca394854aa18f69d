/*
 * Lists how a card was read: contactless, chip or magnetic stripe.
 */
package app.cardpayment

enum class EntryMode {
    Contactless,
    Chip,
    Magstripe
}

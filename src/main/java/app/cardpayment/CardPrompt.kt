/*
 * Enumerates the card prompts a payment step can raise, with None meaning no prompt.
 */
package app.cardpayment

enum class CardPrompt {
    None,
    TryAnotherCard,
    PresentChip,
    ScaChallenge,
    OnDeviceCVMRequired
}
